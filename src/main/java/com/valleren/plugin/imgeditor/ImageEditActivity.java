/*
 * Runs a two-tab image editor: on one tab the user draws freehand strokes, arrows, rectangles,
 * circles and text over a loaded picture, and on the other the flattened picture is rotated and
 * cropped, with either result saved as a JPEG whose path goes back to the caller. initData decodes
 * and scales the picture into baseBitmap and adds a SurfaceView whose DrawThread keeps locking the
 * surface and calling onDraw. onTouchEvent appends shapes to the shared shapes list while holding
 * the same holder lock. The mode field, set by the tool clicks in onItemClick, decides what each
 * touch creates. Before a save, a tab switch or a zoom preview, drawShapesToBuffer renders the
 * shapes into drawnBitmap and mergeBitmaps lays that over baseBitmap in mergedBitmap.
 */
package com.valleren.plugin.imgeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.imgeditor.listener.ItemClickListener;
import com.valleren.plugin.imgeditor.shape.BaseShape;
import com.valleren.plugin.imgeditor.shape.DualPointShape;
import com.valleren.plugin.imgeditor.shape.LineShape;
import com.valleren.plugin.imgeditor.shape.PathHistory;
import com.valleren.plugin.imgeditor.shape.PathShape;
import com.valleren.plugin.imgeditor.shape.RectShape;
import com.valleren.plugin.imgeditor.shape.ShapePoint;
import com.valleren.plugin.imgeditor.shape.TextShape;
import com.valleren.plugin.widget.view.clipview.ClipBitmapUtil;
import com.valleren.plugin.widget.view.clipview.ClipImageBorderView;
import com.valleren.plugin.widget.view.clipview.ClipZoomImageView;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as the click listener for its own buttons and as the item listener for both the shape and
 * the color adapter.
 */
public class ImageEditActivity extends AbsBaseFragmentActivity implements View.OnClickListener, ItemClickListener {

    /**
     * Computed once when the class loads; every file that saveBitmap writes lands in this
     * directory.
     */
    private static String doodleDir = StorageUtils.getRootPath() + File.separator + "image"
            + File.separator + "doodle";
    /**
     * Device screen height in pixels, set in initData; it bounds the decode in loadScaledBitmap.
     */
    private int screenHeight;


    /**
     * Writes b as a JPEG at quality 100 into doodleDir and returns its absolute path, or "" if
     * writing or the media insert fails. Missing parent directories are created. Two saves in the same millisecond get the same name, and the second
     * overwrites the first.
     */
    public static String saveBitmap(Context context, Bitmap b, boolean isUpdateMedia) {
        File throwoutFile = new File(doodleDir);
        if (!throwoutFile.exists()) {
            throwoutFile.mkdirs();
        }
        String fileName = "acme" + System.currentTimeMillis() + ".jpg";
        File f = new File(throwoutFile, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // The media-store copy and the scan broadcast happen only on request; the send button
        // calls complete(false), so it skips both.
        if (isUpdateMedia) {
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        f.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            }
            // A scan-file broadcast with a file URI asks the media scanner to index the newly
            // written JPEG.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + f.getAbsolutePath())));
        }
        return f.getAbsolutePath();
    }

    private TextView cancelText;
    private LinearLayout grafLayout;
    private TextView grafText;
    private LinearLayout clipLayout;
    private TextView clipText;
    private TextView sendText;
    private RelativeLayout contentLayout;
    private ImageView cancelIcon;
    private ImageView moveIcon;
    private ImageView zoomIcon;
    private TextView rotateText;
    private TextView restoreText;
    private TextView squareText;
    private ClipZoomImageView clipView;
    private ClipImageBorderView borderView;

    /**
     * Resolves every widget once; initData reads these references, so it must run after this
     * method.
     */
    private void initViews() {
        cancelText = (TextView) findView(AppResources.PluginId.tv_cancle);
        grafLayout = (LinearLayout) findView(AppResources.PluginId.ll_graf);
        grafText = (TextView) findView(AppResources.PluginId.tv_graf);
        clipLayout = (LinearLayout) findView(AppResources.PluginId.ll_clip);
        clipText = (TextView) findView(AppResources.PluginId.tv_clip);
        sendText = (TextView) findView(AppResources.PluginId.tv_send);
        contentLayout = (RelativeLayout) findView(AppResources.PluginId.realtabcontent);
        shapeList = (RecyclerView) findView(AppResources.PluginId.recycle_view);
        colorList = (RecyclerView) findView(AppResources.PluginId.color_recycle);
        cancelIcon = (ImageView) findView(AppResources.PluginId.iv_cancle);
        moveIcon = (ImageView) findView(AppResources.PluginId.iv_move);
        zoomIcon = (ImageView) findView(AppResources.PluginId.iv_zoom);
        rotateText = (TextView) findView(AppResources.PluginId.tv_rotate);
        restoreText = (TextView) findView(AppResources.PluginId.tv_restore);
        squareText = (TextView) findView(AppResources.PluginId.tv_squre);
        clipView = (ClipZoomImageView) findView(AppResources.PluginId.iv_clip);
        borderView = (ClipImageBorderView) findView(AppResources.PluginId.mClipImageView);
    }

    /**
     * Decodes a screen-bounded sample of the file, then rotates and scales it. As side effects it
     * assigns baseBitmap, imageWidth and imageHeight. Both scale factors come from the sampled
     * bitmap's size, which is what they are applied to. Example on a 1080x1920 screen: a 2000x3000 file
     * gives scaleW 0.54 and scaleH 0.64, so the second branch scales by 0.64. A 540x960 file gives
     * 2 for both, and the else branch scales by 2.
     */
    private Bitmap loadScaledBitmap(String path) {
        baseBitmap = BitmapUtil.decodeSampledBitmap(path, screenWidth, screenHeight);
        // For a moment imageWidth and imageHeight hold the file's own pixel size, and the rotation
        // test below compares that size, not the sampled one, with the screen.
        BitmapUtil.ImageSize imageSize = BitmapUtil.getImageSize(path);
        imageWidth = imageSize.width;
        imageHeight = imageSize.height;
        float scaleW = ((float) screenWidth / (float) baseBitmap.getWidth());
        float scaleH = ((float) screenHeight / (float) baseBitmap.getHeight());

        // 图片宽高都超过屏幕时旋转90°
        Matrix matrix = new Matrix();
        if (imageWidth > screenWidth && imageHeight > screenHeight) {
            matrix.setRotate(90f);
        }
        if ((scaleW) > (scaleH) && scaleH >= 1) {
            matrix.postScale(scaleW, scaleW);
        } else if ((scaleW) < (scaleH) && scaleH <= 1) {
            matrix.postScale(scaleH, scaleH);
        } else {
            matrix.postScale(scaleW, scaleW);
        }
        // Filtering is on, so scaled pixels are smoothed; the new bitmap replaces the field and is
        // also returned.
        baseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(),
                baseBitmap.getHeight(), matrix, true);
        return baseBitmap;
    }

    /**
     * Loads the picture, sizes the widgets and builds the paint, adapters and drawing view; the
     * steps depend on each other in the order they appear.
     */
    private void initData() {
        context = this;
        // The caller passes the picture as a serializable ImageBean under the extra key imagePath,
        // and only its path is used afterwards.
        imageBean = (ImageBean) getIntent().getSerializableExtra("imagePath");

        // The editor opens on the drawing tab, with the clip controls hidden but still taking
        // space.
        grafText.setSelected(true);
        grafText.setTextSize(20);
        clipLayout.setVisibility(View.INVISIBLE);

        cancelText.setOnClickListener(this);
        grafText.setOnClickListener(this);
        clipText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        moveIcon.setOnClickListener(this);
        rotateText.setOnClickListener(this);
        restoreText.setOnClickListener(this);
        squareText.setOnClickListener(this);

        // The screen size has to be known before the icon sizes, the adapters and loadScaledBitmap
        // use it.
        screenWidth = AndroidSysUtil.getScreenWidth(context);
        screenHeight = AndroidSysUtil.getScreenHeight(context);

        // The undo and move icons are squares one eighth of the screen wide, for example 135 px on
        // a 1080 px wide screen.
        cancelIcon.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 8, screenWidth / 8));
        moveIcon.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 8, screenWidth / 8));

        shapeLayoutManager = new LinearLayoutManager(context); // 创建线性布局
        shapeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // 设置为水平布局
        shapeList.setLayoutManager(shapeLayoutManager);
        shapeList.setHasFixedSize(true); // 设置固定大小
        shapeAdapter = new ShapeAdapter(context, shapeIcons, screenWidth);
        shapeList.setAdapter(shapeAdapter);
        shapeAdapter.setItemClickListener(this);

        colorLayoutManager = new LinearLayoutManager(context); // 创建线性布局
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // 设置为水平布局
        colorList.setLayoutManager(colorLayoutManager);
        colorList.setHasFixedSize(true); // 设置固定大小
        colorAdapter = new ColorAdapter(context, colorIcons, screenWidth);
        colorList.setAdapter(colorAdapter);
        colorAdapter.setItemClickListener(this);

        // padding is the margin onLayout keeps around the picture; mosaicBlockSize has to be set
        // here, before initPaint calls createMosaic.
        padding = DensityUtil.dip2px(context, 6);
        mosaicBlockSize = DensityUtil.dip2px(context, 5);

        // These file dimensions are overwritten twice below, first inside loadScaledBitmap and
        // then by the scaled bitmap's size.
        BitmapUtil.ImageSize imageSize = BitmapUtil.getImageSize(imageBean.getPath());
        imageWidth = imageSize.width;
        imageHeight = imageSize.height;
        displayRect = new Rect();

        baseBitmap = loadScaledBitmap(imageBean.getPath());
        // loadScaledBitmap also assigns baseBitmap, so after this call baseBitmap and
        // rotatedBitmap refer to the same bitmap from the second decode.
        rotatedBitmap = loadScaledBitmap(imageBean.getPath());

        // From here on imageWidth and imageHeight are the scaled bitmap's size, which is the pixel
        // space of drawnBitmap, mosaicBitmap and mergedBitmap.
        imageWidth = baseBitmap.getWidth();
        imageHeight = baseBitmap.getHeight();
        canvas = new Canvas();
        paint = new Paint();
        // initPaint builds the mosaic from baseBitmap and the image size, so it must come after
        // both are set.
        initPaint();
        canvas.drawBitmap(baseBitmap, 0, 0, paint);
        shapes = new ArrayList<BaseShape>();
        currentShape = new BaseShape();
        drawView = new DrawView(context);
        // The drawing view is given exactly the scaled image size, and onLayout fits the picture
        // inside it.
        drawView.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
        // Freehand drawing is the starting tool.
        mode = 1;
        drawView.setBackgroundColor(Color.WHITE);

        // Gives zoomIcon pinch-zoom and panning; the move button fills it with the merged picture.
        photoAttacher = new PhotoViewAttacher(zoomIcon);
        contentLayout.addView(drawView);

        // Converts the field's starting value from dp to pixels, for example 100 dp at density 3
        // gives 300 px; running this twice would convert an already converted value.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                horizontalPadding, getResources().getDisplayMetrics());
        clipView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);

    }

    /**
     * Horizontal inset of the crop frame, in dp until initData converts it to pixels.
     */
    private int horizontalPadding = 100;


    /**
     * Saves the picture of the tab in use, returns its path to the caller with result code 101
     * under the extra "path", and closes the activity.
     */
    private void complete(boolean isUpdateMedia) {
        String path;
        // The selected tab picks the source: the drawing tab saves base plus shapes, and the clip
        // tab saves the crop.
        if (grafText.isSelected()) {
            if (zoomIcon.getVisibility() == View.VISIBLE) {
                zoomIcon.setVisibility(View.GONE);
                moveIcon.setSelected(false);
            }
            // The shapes are rendered first because mergeBitmaps returns null while drawnBitmap is
            // missing.
            drawView.drawShapesToBuffer();
            path = saveMergedBitmap(isUpdateMedia);
        } else {
            path = saveBitmap(context, clipView.clip(), isUpdateMedia);
        }

        // On a failed write the path is an empty string, and that empty value is still shown and
        // returned.
        Toast.makeText(context, "图片保存在:" + path, Toast.LENGTH_LONG).show();
        Intent data = new Intent();
        data.putExtra("path", path);
        setResult(101, data);
        finish();
    }

    private Context context;
    private Bitmap baseBitmap;
    /**
     * Color that new shapes take on; it is stored in each shape's layer index when the shape
     * starts.
     */
    private int paintColor = Color.RED;
    /**
     * Width of the shared paint's strokes and the size unit for the arrowhead in drawArrow.
     */
    private float strokeWidth = 10;
    private Paint paint;
    private ImageBean imageBean;
    private int imageHeight;
    private int imageWidth;
    private Canvas canvas;
    /**
     * Shapes in drawing order; undo removes the last one. The UI thread changes the list and the
     * draw thread reads it, both under the holder lock in onTouchEvent.
     */
    private ArrayList<BaseShape> shapes;
    /**
     * Shape being dragged, which the ACTION_MOVE branches update in place; it starts as a plain
     * BaseShape.
     */
    private BaseShape currentShape;
    private DrawView drawView;
    /**
     * Active tool: 1 freehand, 2 arrow, 3 rectangle, 4 circle, 6 path drawn into the buffer, 7
     * text, -1 adds nothing.
     */
    private int mode;
    /**
     * Point of the last ACTION_DOWN in text mode, later used as the text's baseline start.
     */
    private float downX;
    private float downY;
    /**
     * Text size in pixels for text shapes, both on screen and in the buffer.
     */
    private int textSize = 39;
    /**
     * Picks the alpha, 0 when true and 1 when false, given to each path shape created in mode 6.
     */
    private boolean penMode = true;

    /**
     * Sets the shared paint up for round-ended outline strokes in the current color.
     */
    private void initPaint() {
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);// 设置抗锯齿
        paint.setDither(true);// 设置防抖动
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置笔触的样式
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(paintColor);
        // The mosaic is built here, so it reflects baseBitmap as it was at setup time.
        mosaicBitmap = createMosaic();
    }

    /**
     * Recycles the bitmaps this activity created; nothing may draw them after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mergedBitmap != null) {
            mergedBitmap.recycle();
        }
        if (drawnBitmap != null) {
            drawnBitmap.recycle();
        }
        if (mosaicBitmap != null) {
            mosaicBitmap.recycle();
        }
        if (baseBitmap != null) {
            baseBitmap.recycle();
        }
        // Stops the draw thread; join returns at once for a thread that has already ended, so this
        // works even after onPause and onStop have stopped it.
        drawView.surfaceDestroyed(drawView.getHolder());
    }

    /**
     * Surface view whose frames come from a DrawThread instead of the normal view drawing pass.
     */
    class DrawView extends SurfaceView implements SurfaceHolder.Callback {
        public DrawThread drawThread;

        /**
         * Registers itself as the holder callback, so surface creation and destruction start and
         * stop the draw thread.
         */
        public DrawView(Context context) {
            super(context);
            getHolder().addCallback(this);
            drawThread = new DrawThread(getHolder(), this);
            setFocusable(true);
            setDrawingCacheEnabled(true);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        /**
         * Starts drawing whenever the surface appears, including after the activity returns to the
         * foreground.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!drawThread.isRunning()) {
                // A Java thread cannot be started twice, so a thread that has already ended is
                // replaced by a fresh one on the same holder.
                if (drawThread.getState() != Thread.State.NEW) {
                    drawThread = new DrawThread(holder, this);
                }
                drawThread.setRunning(true);
                drawThread.start();
            }
        }

        /**
         * Stops the render loop and blocks until the thread has left run.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            boolean retry = true;
            drawThread.setRunning(false);
            // Keeps calling join through interrupts; because run checks the flag after every
            // frame, the wait lasts at most about one frame.
            while (retry) {
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException e) {

                }
            }
        }

        /**
         * Rebuilds drawnBitmap at imageWidth x imageHeight from the whole shapes list. The old
         * buffer is recycled first, so nothing may hold on to it across calls. If either size is
         * zero or negative it returns before touching the previous buffer. mergeBitmaps depends
         * on this having run.
         */
        private void drawShapesToBuffer() {
            if (imageWidth <= 0 || imageHeight <= 0) {
                return;
            }
            if (drawnBitmap != null) {
                drawnBitmap.recycle();
            }
            drawnBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Bitmap maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            // Each shape is first drawn onto the mask bitmap through this canvas, which is later
            // pointed at drawnBitmap.
            Canvas canvas = new Canvas(maskBitmap);
            for (int index = 0; index < shapes.size(); index++) {
                BaseShape shape = shapes.get(index);
                if (shape instanceof PathHistory) {
                    List<Path> paths = ((PathHistory) shape).getPaths();
                    for (Path path : paths) {
                        // The layer index carries the shape's ARGB color. Drawing changes the
                        // shared paint's color per shape, which is why new shapes read paintColor
                        // and not paint.
                        paint.setColor(shape.getLayerIndex());
                        canvas.drawPath(path, paint);
                    }
                } else if (shape instanceof TextShape) {
                    ShapePoint shapePoint = ((TextShape) shape).getPoints();
                    String text = ((TextShape) shape).getText();
                    Paint paint1 = new Paint();
                    paint1.setTextSize(textSize);//设置字体大小
                    paint1.setStrokeWidth(1.0f);
                    // Only the buffer version gives text a white shadow; the live drawing in
                    // drawShapes does not.
                    paint1.setShadowLayer(1f, 0f, 1f, Color.WHITE);//设置白色阴影
                    paint1.setAntiAlias(true);// 设置抗锯齿
                    paint1.setDither(true);// 设置防抖动
                    paint1.setStyle(Paint.Style.FILL_AND_STROKE); // 设置填充并描边
                    paint1.setStrokeJoin(Paint.Join.ROUND); // 设置笔触的样式
                    paint1.setStrokeCap(Paint.Cap.ROUND);
                    paint1.setColor(shape.getLayerIndex());
                    canvas.drawText(text,
                            shapePoint.getX(), shapePoint.getY(), paint1);
                } else if (shape instanceof LineShape) {
                    int startX = (int) ((LineShape) shape).getStartPoints().getX();
                    int startY = (int) ((LineShape) shape).getStartPoints().getY();
                    int endX = (int) ((LineShape) shape).getEndPoints().getX();
                    int endY = (int) ((LineShape) shape).getEndPoints().getY();
                    paint.setColor(shape.getLayerIndex());
                    drawArrow(canvas, startX, startY, endX, endY);
                } else if (shape instanceof DualPointShape) {
                    ShapePoint leftPoint = ((DualPointShape) shape).getLeftPoints();
                    ShapePoint rightPoint = ((DualPointShape) shape).getRightPoints();
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawRect(new RectF(leftPoint.getX(), leftPoint.getY(), rightPoint.getX(), rightPoint.getY()), paint);
                } else if (shape instanceof RectShape) {
                    // RectShape holds a circle here: its width is the center x, its height the
                    // center y and its rotation the radius.
                    float centerX = ((RectShape) shape).getWidth();
                    float centerY = ((RectShape) shape).getHeight();
                    float radius = ((RectShape) shape).getRotation();
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawCircle(centerX, centerY, radius, paint);
                } else if (shape instanceof PathShape) {
                    // A path shape reveals the mosaic: its stroke is drawn onto the mask, and the
                    // mask then cuts the mosaic down to the stroke.
                    Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pathPaint.setStyle(Paint.Style.STROKE);
                    pathPaint.setAntiAlias(true);
                    pathPaint.setStrokeJoin(Paint.Join.ROUND);
                    pathPaint.setStrokeCap(Paint.Cap.ROUND);
                    pathPaint.setPathEffect(new CornerPathEffect(10));
                    pathPaint.setStrokeWidth(20);

                    // The color is only there for coverage; DST_IN keeps destination pixels scaled
                    // by the mask's alpha, so blue never reaches the output.
                    pathPaint.setColor(Color.BLUE);
                    canvas.drawPath(((PathShape) shape).getPath(), pathPaint);

                    // 只保留马赛克图中被路径覆盖的部分
                    canvas.setBitmap(drawnBitmap);
                    canvas.drawARGB(0, 0, 0, 0);
                    canvas.drawBitmap(mosaicBitmap, 0, 0, null);
                    pathPaint.reset();
                    pathPaint.setAntiAlias(true);
                    pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(maskBitmap, 0, 0, pathPaint);
                    pathPaint.setXfermode(null);
                } else {
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawPath(shape.getPath(), paint);
                }

                // Outside mode 6 the canvas is pointed at drawnBitmap and the mask is copied onto
                // it after each shape, so later shapes in the loop draw straight into drawnBitmap.
                if (mode != 6) {
                    canvas.setBitmap(drawnBitmap);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawBitmap(maskBitmap, 0, 0, paint);
                }
                canvas.save();
            }

        }

        /**
         * Draws the shapes live on the surface in view coordinates. It has no path-shape branch,
         * so a PathShape falls through to the final branch and draws its own path with the shared
         * paint.
         */
        private void drawShapes(Canvas canvas) {
            for (int index = 0; index < shapes.size(); index++) {
                BaseShape shape = shapes.get(index);
                if (shape instanceof PathHistory) {
                    List<Path> paths = ((PathHistory) shape).getPaths();
                    for (Path path : paths) {
                        paint.setColor(shape.getLayerIndex());
                        canvas.drawPath(path, paint);
                    }
                } else if (shape instanceof TextShape) {
                    ShapePoint shapePoint = ((TextShape) shape).getPoints();
                    String text = ((TextShape) shape).getText();
                    Paint paint1 = new Paint();
                    paint1.setTextSize(textSize);//设置字体大小
                    paint1.setStrokeWidth(1.0f);
                    paint1.setAntiAlias(true);// 设置抗锯齿
                    paint1.setDither(true);// 设置防抖动
                    paint1.setStyle(Paint.Style.FILL_AND_STROKE); // 设置填充并描边
                    paint1.setStrokeJoin(Paint.Join.ROUND); // 设置笔触的样式
                    paint1.setStrokeCap(Paint.Cap.ROUND);
                    paint1.setColor(shape.getLayerIndex());
                    canvas.drawText(text,
                            shapePoint.getX(), shapePoint.getY(), paint1);
                } else if (shape instanceof LineShape) {
                    int startX = (int) ((LineShape) shape).getStartPoints().getX();
                    int startY = (int) ((LineShape) shape).getStartPoints().getY();
                    int endX = (int) ((LineShape) shape).getEndPoints().getX();
                    int endY = (int) ((LineShape) shape).getEndPoints().getY();
                    paint.setColor(shape.getLayerIndex());
                    drawArrow(canvas, startX, startY, endX, endY);
                } else if (shape instanceof DualPointShape) {
                    ShapePoint leftPoint = ((DualPointShape) shape).getLeftPoints();
                    ShapePoint rightPoint = ((DualPointShape) shape).getRightPoints();
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawRect(new RectF(leftPoint.getX(), leftPoint.getY(), rightPoint.getX(), rightPoint.getY()), paint);
                } else if (shape instanceof RectShape) {
                    float centerX = ((RectShape) shape).getWidth();
                    float centerY = ((RectShape) shape).getHeight();
                    float radius = ((RectShape) shape).getRotation();
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawCircle(centerX, centerY, radius, paint);
                } else {
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawPath(shape.getPath(), paint);
                }
            }
        }

        /**
         * The draw thread calls this with the locked surface canvas; the view system does not,
         * because the view is a SurfaceView.
         */
        @Override
        public void onDraw(Canvas canvas) {
            // Each frame starts from white and the base picture at the origin, because the surface
            // keeps no content between frames.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(baseBitmap, 0, 0, paint);
            // In mode 6 the picture and the buffer are stretched into displayRect, matching the
            // image coordinates that onTouchEvent records in that mode.
            if (mode == 6) {
                if (baseBitmap != null) {
                    canvas.drawBitmap(baseBitmap, null, displayRect, null);
                }
                if (drawnBitmap != null) {
                    canvas.drawBitmap(drawnBitmap, null, displayRect, null);
                }
            } else {
                drawShapes(canvas);
            }
        }

        /**
         * Works out displayRect, the largest centered rectangle with the image's aspect ratio that
         * fits inside the padding.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int viewWidth = right - left;
            int viewHeight = bottom - top;
            int validWidth = viewWidth - padding * 2;
            int validHeight = viewHeight - padding * 2;
            float scale = (float) validWidth / imageWidth;
            float validScale = (float) validHeight / imageHeight;
            // 取较小的缩放比，使图片完整显示
            if (!(scale < validScale)) {
                scale = validScale;
            }
            int validDisplayWidth = (int) (imageWidth * scale);
            int validDisplayHeight = (int) (scale * imageHeight);
            // Centers the image; in that example the display is 823x1464, so the offsets are
            // (1080-823)/2 = 128 and (1500-1464)/2 = 18.
            int validOffsetX = (viewWidth - validDisplayWidth) / 2;
            int validOffsetY = (viewHeight - validDisplayHeight) / 2;
            displayRect.set(validOffsetX, validOffsetY, validDisplayWidth + validOffsetX,
                    validDisplayHeight + validOffsetY);
        }

        /**
         * Turns touches into shapes for the active mode. It returns true for every event so that
         * the MOVE and UP events of the gesture keep arriving.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Uses the same holder lock as DrawThread.run, so no frame is drawn while the shapes
            // list or a shape is half updated.
            synchronized (drawThread.getHolder()) {

                int viewX = (int) event.getX();
                int viewY = (int) event.getY();
                // Maps view pixels to image pixels. With displayRect from 40 to 540 and imageWidth
                // 1000 the scale is 0.5, so a touch at x = 290 gives (290-40)/0.5 = 500; only mode
                // 6 uses these values.
                float scale = (float) (displayRect.right - displayRect.left) / imageWidth;
                int imageX = (int) ((viewX - displayRect.left) / scale);
                int imageY = (int) ((viewY - displayRect.top) / scale);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mode == 2) {
                        currentShape = new LineShape();
                        ((LineShape) currentShape).getStartPoints().setX(event.getX());
                        ((LineShape) currentShape).getStartPoints().setY(event.getY());
                    }

                    // moveTo and lineTo to the same point start the stroke, so even a short touch
                    // has a first segment.
                    if (mode == 1) {
                        currentShape = new PathHistory();
                        ((PathHistory) currentShape).getPath().moveTo(event.getX(), event.getY());
                        ((PathHistory) currentShape).getPath().lineTo(event.getX(), event.getY());
                    }
                    if (mode == 3) {
                        currentShape = new DualPointShape();
                        ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(event.getX(), event.getY()));
                    }
                    if (mode == 4) {
                        currentShape = new RectShape();
                        ((RectShape) currentShape).getPoints().setX(event.getX());
                        ((RectShape) currentShape).getPoints().setY(event.getY());
                    }
                    // Mode 6 records its path in image coordinates and adds the path shape to the
                    // list right away.
                    if (mode == 6) {
                        freehandPath = new Path();
                        freehandPath.moveTo(imageX, imageY);
                        PathShape pathShape = new PathShape();
                        if (penMode) {
                            pathShape.setPath(freehandPath);
                            pathShape.setAlpha(0);
                            shapes.add(pathShape);
                        } else {
                            pathShape.setPath(freehandPath);
                            pathShape.setAlpha(1);
                            shapes.add(pathShape);
                        }
                    }
                    if (mode == 7) {
                        downX = event.getX();
                        downY = event.getY();
                    }

                    // Text mode adds its shape only after the dialog, and mode -1 adds nothing;
                    // every other mode adds the new shape at touch-down.
                    if (mode != 7 && mode != -1) {
                        // The color chosen now stays with the shape, so later color picks do not
                        // recolor it.
                        currentShape.setLayerIndex(paintColor);
                        shapes.add(currentShape);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each move extends the stroke and adds the current path to the shape's list,
                    // which is what both drawing methods iterate.
                    if (mode == 1) {
                        ((PathHistory) currentShape).getPath().lineTo(event.getX(), event.getY());
                        ((PathHistory) currentShape).getPaths().add(((PathHistory) currentShape).getPath());
                    }
                    // The rendered arrow uses only the start and end points; the path built here
                    // is not read by either drawing method.
                    if (mode == 2) {
                        ((LineShape) currentShape).getEndPoints().setX(event.getX());
                        ((LineShape) currentShape).getEndPoints().setY(event.getY());
                        ShapePoint startPoints = ((LineShape) currentShape).getStartPoints();
                        ShapePoint endPoints = ((LineShape) currentShape).getEndPoints();
                        ((LineShape) currentShape).setStartPoints(startPoints);
                        ((LineShape) currentShape).getPath().moveTo(startPoints.getX(), startPoints.getY());
                        ((LineShape) currentShape).getPath().lineTo(endPoints.getX(), endPoints.getY());
                    }
                    // Orders the corners by quadrant against the shape's center point. With the
                    // center at (100,100) and the finger at (150,50) the first case applies,
                    // giving left (100,50) and right (150,100); when the finger is level with the
                    // center on either axis, no case matches and the corners stay as they were.
                    if (mode == 3) {
                        float centerX = ((DualPointShape) currentShape).getCenterPoints().getX();
                        float centerY = ((DualPointShape) currentShape).getCenterPoints().getY();
                        float currentX = event.getX();
                        float currentY = event.getY();
                        if (centerX < currentX && centerY > currentY) {
                            ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(centerX, currentY));
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(currentX, centerY));
                        }
                        if (centerX < currentX && centerY < currentY) {
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(event.getX(), event.getY()));
                        }
                        if (centerX > currentX && centerY > currentY) {
                            ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(currentX, currentY));
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(centerX, centerY));
                        }
                        if (centerX > currentX && centerY < currentY) {
                            ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(currentX, centerY));
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(centerX, currentY));
                            ((DualPointShape) currentShape).getPath().addRect(currentX, centerY,
                                    centerX, currentY, Path.Direction.CW);
                        }
                    }
                    if (mode == 4) {
                        float centerX = ((RectShape) currentShape).getPoints().getX();
                        float centerY = ((RectShape) currentShape).getPoints().getY();
                        float currentX = event.getX();
                        float currentY = event.getY();
                        // The drag is the circle's diameter: a down at (0,0) and a finger at
                        // (60,80) give a distance of 100, so radius 50 and center (30,40).
                        float radius = (float) Math.sqrt(Math.pow(centerX - currentX, 2.0)
                                + Math.pow(centerY - currentY, 2.0)) / 2.0f;
                        ((RectShape) currentShape).setWidth((centerX + currentX) / 2.0f);
                        ((RectShape) currentShape).setHeight((centerY + currentY) / 2.0f);
                        ((RectShape) currentShape).setRotation(radius);
                    }
                    // Mode 6 rebuilds the whole buffer on every move, so the cost grows with the
                    // number of shapes.
                    if (mode == 6) {
                        freehandPath.lineTo(imageX, imageY);
                        drawShapesToBuffer();
                    }
                    // Requests a redraw, although the draw thread also repaints continuously.
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Text mode asks for the text when the finger lifts and places it at the
                    // recorded touch-down point.
                    if (mode == 7) {
                        final View dialogView = LayoutInflater.from(context).inflate(
                                AppResources.LayoutIds.dialog_edittext, null);
                        new AlertDialog.Builder(context)
                                .setTitle("请输入文字")
                                .setView(dialogView)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The input is trimmed, and empty or blank text adds
                                                // no shape.
                                                String text = ((EditText) dialogView
                                                        .findViewById(AppResources.PluginId.et_text)).getText().toString().trim();
                                                if (!TextUtils.isEmpty(text)) {
                                                    TextShape textShape = new TextShape();
                                                    textShape.getPoints().setX(downX);
                                                    textShape.getPoints().setY(downY);
                                                    textShape.setText(text);
                                                    textShape.setLayerIndex(paintColor);
                                                    shapes.add(textShape);
                                                    invalidate();
                                                }

                                            }
                                        }).setCancelable(true).show();
                    }
                }
                return true;
            }

        }
    }

    private ColorAdapter colorAdapter;

    /**
     * Render loop that repaints the surface as fast as lockCanvas allows for as long as running is
     * true.
     */
    class DrawThread extends Thread {
        private ImageEditActivity.DrawView view;
        /**
         * Cleared by surfaceDestroyed to end the loop; surfaceCreated checks it to avoid starting
         * a second thread.
         */
        private boolean running = false;
        private SurfaceHolder holder;

        public DrawThread(SurfaceHolder holder, ImageEditActivity.DrawView view) {
            this.holder = holder;
            this.view = view;
        }

        public void setRunning(boolean run) {
            this.running = run;
        }

        public boolean isRunning() {
            return running;
        }


        public SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        @SuppressLint("WrongCall")
        public void run() {
            Canvas c;
            while (running) {
                c = null;
                try {
                    // Drawing happens under the holder lock so it cannot interleave with
                    // onTouchEvent's changes.
                    c = holder.lockCanvas();
                    synchronized (holder) {
                        view.onDraw(c);
                    }
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }

    /**
     * Device screen width in pixels, used for decode bounds, icon sizes and adapter item sizes.
     */
    private int screenWidth;
    private RecyclerView shapeList;
    private LinearLayoutManager shapeLayoutManager;
    private LinearLayoutManager colorLayoutManager;
    private RecyclerView colorList;
    private ShapeAdapter shapeAdapter;

    /**
     * Draws a line from the start point to the end point with a triangular head at the end. With
     * strokeWidth 10, from (0,0) to (100,0) the head corners are (80,-8) and (80,8), so the head
     * is 20 long and 16 wide.
     */
    public void drawArrow(Canvas canvas, int sx, int sy, int ex, int ey) {
        // The head's length H and half base L both follow strokeWidth: 20 and 8 for the default
        // width of 10.
        double H = strokeWidth * 2; // 箭头高度
        double L = strokeWidth - 2; // 底边的一半
        int x3 = 0;
        int y3 = 0;
        int x4 = 0;
        int y4 = 0;

        // Half-angle of the head, atan(8/20) ≈ 0.38 rad, and the edge length sqrt(8² + 20²) ≈ 21.5
        // for the defaults.
        double awrad = Math.atan(L / H); // 箭头角度
        double arraow_len = Math.sqrt(L * L + H * H);
        // 箭头的长度
        double[] arrXY_1 = rotatePoint(ex - sx, ey - sy, awrad, true,
                arraow_len);
        double[] arrXY_2 = rotatePoint(ex - sx, ey - sy, -awrad, true,
                arraow_len);
        // The shaft direction rotated by ±angle and scaled to the edge length is subtracted from
        // the tip, which places both base corners back along the shaft.
        double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = ey - arrXY_2[1];

        // Double.intValue truncates toward zero, so corner coordinates can be off by under one
        // pixel toward zero.
        Double X3 = new Double(x_3);
        x3 = X3.intValue();
        Double Y3 = new Double(y_3);
        y3 = Y3.intValue();
        Double X4 = new Double(x_4);
        x4 = X4.intValue();
        Double Y4 = new Double(y_4);
        y4 = Y4.intValue();
        // 画线
        canvas.drawLine(sx, sy, ex, ey, paint);
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.close();
        // The shared paint is in stroke style, so the head is drawn as an outline in whatever
        // color the caller set.
        canvas.drawPath(triangle, paint);
    }

    /**
     * The order matches the tool indices 0 to 6 handled in onItemClick.
     */
    private List<Integer> shapeIcons = new ArrayList<Integer>(Arrays.asList(
            AppResources.KeyWordPicIds.shape_freehand_select,
            AppResources.KeyWordPicIds.shape_arrow_select,
            AppResources.KeyWordPicIds.shape_rect_select,
            AppResources.KeyWordPicIds.shape_circle_select,
            AppResources.KeyWordPicIds.shape_eraser_select,
            AppResources.KeyWordPicIds.shape_mosaic_select,
            AppResources.KeyWordPicIds.shape_text_select));
    /**
     * The order matches color indices 10 to 14 in onItemClick; the adapter's selected position is
     * the index minus 10.
     */
    private List<Integer> colorIcons = new ArrayList<Integer>(Arrays.asList(
            AppResources.KeyWordPicIds.color_red_select,
            AppResources.KeyWordPicIds.color_green_select,
            AppResources.KeyWordPicIds.color_blue_select,
            AppResources.KeyWordPicIds.color_yellow_select,
            AppResources.KeyWordPicIds.color_brown_select));
    /**
     * Margin in pixels that onLayout keeps on each side of the picture.
     */
    private int padding;
    /**
     * Where the image is drawn inside the view, in view pixels; it is also used to map touches
     * into image pixels.
     */
    private Rect displayRect;
    /**
     * Transparent-backed image-sized layer holding the rendered shapes; it is recreated by each
     * drawShapesToBuffer call.
     */
    private Bitmap drawnBitmap = null;
    private int mosaicBlockSize;
    /**
     * Block-averaged copy of the picture at image size, created in initPaint and revealed by path
     * shapes.
     */
    private Bitmap mosaicBitmap;
    /**
     * Path of the current mode 6 stroke, in image coordinates.
     */
    private Path freehandPath;

    /**
     * Builds a pixelated copy of baseBitmap. With imageWidth 1000 and a block size of 15 there are
     * ceil(66.7) = 67 columns, and the last column, starting at 990, is clipped to 10 px wide. It
     * returns null when either size is zero or negative.
     */
    private Bitmap createMosaic() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        int blockCountX = (int) Math.ceil((float) imageWidth / mosaicBlockSize);
        int blockCountY = (int) Math.ceil((float) imageHeight / mosaicBlockSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (int blockX = 0; blockX < blockCountX; blockX++) {
            for (int blockY = 0; blockY < blockCountY; blockY++) {
                int left = blockX * mosaicBlockSize;
                int top = blockY * mosaicBlockSize;
                int right = left + mosaicBlockSize;
                if (right > imageWidth) {
                    right = imageWidth;
                }
                int bottom = top + mosaicBlockSize;
                if (bottom > imageHeight) {
                    bottom = imageHeight;
                }
                // Each block takes the color of its top-left pixel; left and top stay below the
                // bitmap size because every block starts inside the image.
                int pixel = baseBitmap.getPixel(left, top);
                Rect srcRect = new Rect(left, top, right, bottom);
                paint.setColor(pixel);
                canvas.drawRect(srcRect, paint);
            }
        }
        canvas.save();
        return resultBitmap;
    }

    /**
     * Latest merged picture, shared by the clip view, rotatedBitmap, the zoom preview and
     * saveMergedBitmap.
     */
    private Bitmap mergedBitmap;

    /**
     * Paints baseBitmap and then drawnBitmap onto a new image-sized bitmap, so the shapes sit on
     * top. It returns null when either layer is missing, and otherwise replaces mergedBitmap.
     */
    public Bitmap mergeBitmaps() {
        if (baseBitmap == null || drawnBitmap == null) {
            return null;
        }
        mergedBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(drawnBitmap, 0, 0, null);
        canvas.save();
        return mergedBitmap;
    }

    /**
     * Rotates the vector (x, y) by theta radians and, when isChLen is true, scales it to length
     * newLen.
     */
    public double[] rotatePoint(int x, int y, double theta, boolean isChLen,
                                double newLen) {
        double[] result = new double[2];
        double x1 = (x * Math.cos(theta) - y * Math.sin(theta));
        double y1 = (x * Math.sin(theta) + y * Math.cos(theta));
        // When isChLen is false the result stays at the array default of {0, 0}.
        if (isChLen) {
            // A zero vector, which happens when an arrow starts and ends on the same point,
            // divides by zero here; the NaN results later become 0 through Double.intValue.
            double len = Math.sqrt(x1 * x1 + y1 * y1);
            result[0] = x1 / len * newLen;
            result[1] = y1 / len * newLen;
        }
        return result;
    }

    /**
     * Callers must run drawShapesToBuffer first, because a null from mergeBitmaps would reach
     * saveBitmap's compress call; both callers in this class do so.
     */
    public String saveMergedBitmap(boolean isUpdateMedia) {
        return saveBitmap(context, mergeBitmaps(), isUpdateMedia);
    }

    /**
     * Base-class setup hook: widget lookup must come before initData, which uses the widgets.
     */
    @Override
    protected void initViews(View rootView) {
        initViews();
        initData();
    }

    /**
     * Handles tool and color picks; data is the Integer index the adapters report.
     */
    @Override
    public void onItemClick(View view, Object data) {
        int index = (Integer) data;
        // Any pick closes the zoom preview and clears the move button first.
        if (zoomIcon.getVisibility() == View.VISIBLE) {
            zoomIcon.setVisibility(View.GONE);
            moveIcon.setSelected(false);
        }
        switch (index) {
            case 0: {
                mode = 1;
                shapeAdapter.setSelectedIndex(0);
                shapeAdapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                mode = 2;
                shapeAdapter.setSelectedIndex(1);
                shapeAdapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                mode = 3;
                shapeAdapter.setSelectedIndex(2);
                shapeAdapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                mode = 4;
                shapeAdapter.setSelectedIndex(3);
                shapeAdapter.notifyDataSetChanged();
                break;
            }
            case 4: {
                // The eraser and mosaic entries set mode -1, in which touches create no shape.
                mode = -1;
                Toast.makeText(context, "开发中,尽请期待...", Toast.LENGTH_SHORT).show();
                shapeAdapter.setSelectedIndex(4);
                shapeAdapter.notifyDataSetChanged();
                break;
            }
            case 5: {
                mode = -1;
                Toast.makeText(context, "开发中,尽请期待...", Toast.LENGTH_SHORT).show();
                shapeAdapter.setSelectedIndex(5);
                shapeAdapter.notifyDataSetChanged();
                break;
            }
            case 6: {
                // Text entry uses mode 7, which waits for the finger to lift before asking for
                // text.
                mode = 7;
                shapeAdapter.setSelectedIndex(6);
                shapeAdapter.notifyDataSetChanged();
                break;
            }
            // Color picks update both paintColor, which is read for new shapes, and the shared
            // paint.
            case 10: {
                paintColor = Color.RED;
                paint.setColor(Color.RED);
                colorAdapter.setSelectedIndex(0);
                colorAdapter.notifyDataSetChanged();
                break;
            }
            case 11: {
                paintColor = Color.GREEN;
                paint.setColor(Color.GREEN);
                colorAdapter.setSelectedIndex(1);
                colorAdapter.notifyDataSetChanged();
                break;
            }
            case 12: {
                paintColor = Color.BLUE;
                paint.setColor(Color.BLUE);
                colorAdapter.setSelectedIndex(2);
                colorAdapter.notifyDataSetChanged();
                break;
            }
            case 13: {
                paintColor = Color.YELLOW;
                paint.setColor(Color.YELLOW);
                colorAdapter.setSelectedIndex(3);
                colorAdapter.notifyDataSetChanged();
                break;
            }
            case 14: {
                paintColor = 0xFFFF7F00;
                paint.setColor(0xFFFF7F00);
                colorAdapter.setSelectedIndex(4);
                colorAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Bitmap shown in the clip view; every rotate replaces it with a rotated copy.
     */
    private Bitmap rotatedBitmap;
    /**
     * Total clockwise rotation in degrees since the clip tab was opened or last restored.
     */
    private float rotation = 0;

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.act_image_edit;
    }

    /**
     * Dispatches the top bar, drawing-tab and clip-tab buttons by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.PluginId.tv_cancle) {
            finish();
        } else if (id == AppResources.PluginId.tv_graf) {
            // Selection and text size mark the active tab; the inactive panel is made invisible,
            // so the layout does not shift.
            grafText.setSelected(true);
            grafText.setTextSize(20);
            clipText.setSelected(false);
            clipText.setTextSize(18);
            grafLayout.setVisibility(View.VISIBLE);
            clipLayout.setVisibility(View.INVISIBLE);


        } else if (id == AppResources.PluginId.tv_clip) {

            // The shapes must be rendered to the buffer before composing. Otherwise
            // mergeBitmaps returns null and the clip view shows whatever mergedBitmap held
            // before.
            drawView.drawShapesToBuffer();
            showWaiting();
            mergeBitmaps();
            dismissLoadingDialogIfShown();
            clipView.setImageBitmap(mergedBitmap);
            rotatedBitmap = mergedBitmap;
            rotation = 0;

            clipText.setSelected(true);
            clipText.setTextSize(20);
            grafText.setSelected(false);
            grafText.setTextSize(18);
            grafLayout.setVisibility(View.INVISIBLE);
            clipLayout.setVisibility(View.VISIBLE);
        } else if (id == AppResources.PluginId.tv_send) {
            // Send saves without adding the picture to the media store.
            complete(false);
        } else if (id == AppResources.PluginId.iv_cancle) {
            if (zoomIcon.getVisibility() == View.VISIBLE) {
                zoomIcon.setVisibility(View.GONE);
                moveIcon.setSelected(false);
            }
            // Undo returns to freehand, drops the most recent shape and rebuilds the buffer; with
            // no shapes only the tool reset happens.
            mode = 1;
            shapeAdapter.setSelectedIndex(0);
            shapeAdapter.notifyDataSetChanged();
            if (shapes.size() > 0) {
                shapes.remove(shapes.size() - 1);
                drawView.drawShapesToBuffer();
                drawView.invalidate();
            }

        } else if (id == AppResources.PluginId.iv_move) {
            // The preview opens only from the unselected state; pressing again while it is open
            // does nothing until a tool pick, undo or send closes it.
            if (!moveIcon.isSelected()) {
                shapeAdapter.setSelectedIndex(-1);
                shapeAdapter.notifyDataSetChanged();
                photoAttacher.setScale(1.0f);
                zoomIcon.setVisibility(View.VISIBLE);
                moveIcon.setSelected(true);

                drawView.drawShapesToBuffer();
                showWaiting();
                // The save is used only to refresh mergedBitmap, which the preview shows; the
                // temporary file is deleted right away.
                String tempPath = saveMergedBitmap(false);
                dismissLoadingDialogIfShown();
                zoomIcon.setImageBitmap(mergedBitmap);
                new File(tempPath).delete();
            }
        } else if (id == AppResources.PluginId.tv_rotate) {
            // Each press turns the current crop source by another 90 degrees and resets the crop
            // view to the new bitmap.
            rotation = rotation + 90;
            rotatedBitmap = ClipBitmapUtil.rotateBitmap(rotatedBitmap, 90f);
            clipView.setImageBitmap(rotatedBitmap);
            clipView.reset();

        } else if (id == AppResources.PluginId.tv_restore) {
            // Rotating back by the total undoes every press at once: after three presses rotation
            // is 270, and -270 restores the first orientation.
            rotatedBitmap = ClipBitmapUtil.rotateBitmap(rotatedBitmap, -rotation);
            clipView.setImageBitmap(rotatedBitmap);
            clipView.reset();
            rotation = 0;
        } else if (id == AppResources.PluginId.tv_squre) {
        }
    }

    private PhotoViewAttacher photoAttacher;

    /**
     * Stops the draw thread once the activity is no longer visible; surfaceCreated starts a new
     * one when the surface comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        drawView.surfaceDestroyed(drawView.getHolder());
    }

    /**
     * Stops rendering as soon as the activity leaves the foreground, before the surface itself is
     * destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        drawView.surfaceDestroyed(drawView.getHolder());
    }


}
