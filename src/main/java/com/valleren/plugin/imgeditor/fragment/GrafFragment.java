/*
 * Loads one image, scales it to the screen, and lets the user draw freehand lines, arrows,
 * rectangles, circles and text over it on a SurfaceView in a chosen color, with undo and a
 * zoomable preview. Touches on the UI thread turn into shapes appended to the shared history list,
 * while a DrawThread repaints the surface in a loop by replaying that list; both sides lock the
 * same SurfaceHolder. renderLayer rasterizes the history into layerBitmap, which saveTempBitmap
 * merges with the source image into a PNG for the preview. initViews must run before initData, and
 * the pause, stop and destroy callbacks stop the drawing thread.
 */
package com.valleren.plugin.imgeditor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.valleren.plugin.AppResources;
import com.valleren.plugin.imgeditor.ColorAdapter;
import com.valleren.plugin.imgeditor.ShapeAdapter;
import com.valleren.plugin.imgeditor.fragment.base.BaseFragment;
import com.valleren.plugin.imgeditor.listener.ItemClickListener;
import com.valleren.plugin.imgeditor.shape.BaseShape;
import com.valleren.plugin.imgeditor.shape.DualPointShape;
import com.valleren.plugin.imgeditor.shape.LineShape;
import com.valleren.plugin.imgeditor.shape.PathHistory;
import com.valleren.plugin.imgeditor.shape.PathShape;
import com.valleren.plugin.imgeditor.shape.RectShape;
import com.valleren.plugin.imgeditor.shape.ShapePoint;
import com.valleren.plugin.imgeditor.shape.TextShape;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 涂鸦功能
 */
public class GrafFragment extends BaseFragment implements ItemClickListener {


    /**
     * Created in initData and added to tabContent; its thread is stopped from onPause, onStop and
     * onDestroyView.
     */
    private DrawView drawView;  //画布
    private Canvas canvas;
    /**
     * Rebuilt from scratch by every renderLayer call, which recycles the previous one;
     * saveTempBitmap needs it to be non-null, and onDraw draws it only in mode 6.
     */
    private Bitmap layerBitmap = null;
    private Bitmap sourceBitmap;        //原图
    /**
     * Composite of sourceBitmap and layerBitmap made by saveTempBitmap; the move button shows it
     * in the zoom preview, and onDestroyView recycles it.
     */
    private Bitmap resultBitmap;
    private Rect displayRect; // 基于屏幕的缩放矩形(跟随原始图片位置而缩放)
    private Bitmap eraseMask; // 普通橡皮擦
    private int bitmapWidth, bitmapHeight; // 图片大小
    private RelativeLayout tabContent;      //上面的绘画区
    private ImageView cancelButton, moveButton, zoomButton;
    private PhotoViewAttacher photoAttacher;
    private int mode;      //1,自由线;2,箭头;3,矩形;4,圆;6,擦除;7,写字;-1,不可用

    /**
     * color is the current drawing color, stamped onto each new shape through setLayerIndex;
     * padding is the inset that onLayout keeps around the fitted image.
     */
    private int color = Color.RED, padding, margin, screenWidth, screenHeight;
    /**
     * Also sets the arrowhead size in drawArrow, so changing it changes both line width and head
     * shape.
     */
    private float strokeWidth = 10f;
    private Path freehandPath;          //自由线的路径
    private Paint paint;
    private BaseShape currentShape;
    /**
     * List order is drawing order; undo removes the last entry, and renderLayer and drawShapes
     * replay it from index 0.
     */
    private ArrayList<BaseShape> history;   //历史记录
    /**
     * Only read in mode 6, where it chooses whether a new PathShape gets alpha 0 or alpha 1.
     */
    private boolean clearMode = true; // 清除模式:清除或者涂鸦

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.fragment_graf;
    }

    private RecyclerView shapeRecycler, colorRecycler;
    private LinearLayoutManager shapeLayoutManager, colorLayoutManager;
    private ShapeAdapter shapeAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Entry order matches positions 0 to 6 in onItemClick: freehand, arrow, rectangle, circle,
     * eraser, mosaic, text.
     */
    private List<Integer> shapeIds = new ArrayList<>(Arrays.asList(AppResources.KeyWordPicIds.shape_freehand_select, AppResources.KeyWordPicIds.shape_arrow_select,
            AppResources.KeyWordPicIds.shape_rect_select, AppResources.KeyWordPicIds.shape_circle_select, AppResources.KeyWordPicIds.shape_eraser_select, AppResources.KeyWordPicIds.shape_mosaic_select,
            AppResources.KeyWordPicIds.shape_text_select));
    /**
     * Entry order matches the colorAdapter indexes 0 to 4 that cases 10 to 14 of onItemClick
     * select.
     */
    private List<Integer> colorIds = new ArrayList<>(Arrays.asList(AppResources.KeyWordPicIds.color_red_select, AppResources.KeyWordPicIds.color_green_select, AppResources.KeyWordPicIds.color_blue_select,
            AppResources.KeyWordPicIds.color_yellow_select, AppResources.KeyWordPicIds.color_brown_select));
    /**
     * Read when each text shape is drawn, not stored in it, so a change here would resize text
     * that has already been placed.
     */
    private int textSize = 39;      //字体尺寸
    private float textX, textY;            //字体坐标
    /**
     * Deserialized from the "imagePath" argument; its path is used both to decode the bitmap and
     * to read the original image size.
     */
    private ImageBean imageBean;


    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Every stroked shape uses this one Paint; the replay loops overwrite its color for each
        // shape, and only text gets a Paint of its own.
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true); //抗锯齿
        paint.setDither(true); //防抖动
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);  //连接处
        paint.setStrokeCap(Paint.Cap.ROUND);  //端点处圆形
        paint.setColor(color);
    }

    /**
     * 画箭头
     */
    public void drawArrow(Canvas canvas, int sx, int sy, int ex, int ey) {
        // With the default strokeWidth of 10, H is 20 and L is 8, so the head's half-angle is
        // atan(0.4), about 0.38 rad, and each side is sqrt(464), about 21.5 pixels long.
        double H = 2 * strokeWidth;  //箭头高度
        double L = strokeWidth - 2;  //底边的一半
        double awrad = Math.atan(L / H);  //箭头角度
        double arraow_len = Math.sqrt(L * L + H * H);  //箭头的长度
        // The shaft vector from start to tip is turned by plus and minus the half-angle and scaled
        // to the side length; subtracting each result from the tip gives the two back corners of
        // the head.
        double[] arrXY_1 = rotatePoint(ex - sx, ey - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotatePoint(ex - sx, ey - sy, -awrad, true, arraow_len);
        double x_1 = ex - arrXY_1[0];
        double y_1 = ey - arrXY_1[1];
        double x_2 = ex - arrXY_2[0];
        double y_2 = ey - arrXY_2[1];
        // Boxing and intValue truncate toward zero, so the corners snap to whole pixels, like the
        // int end points.
        Double X1 = new Double(x_1);
        int x1 = X1.intValue();
        Double Y1 = new Double(y_1);
        int y1 = Y1.intValue();
        Double X2 = new Double(x_2);
        int x2 = X2.intValue();
        Double Y2 = new Double(y_2);
        int y2 = Y2.intValue();
        // The shaft is drawn to the tip itself, and the closed triangle is then stroked on top of
        // it with the same paint.
        canvas.drawLine(sx, sy, ex, ey, paint);
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo(x1, y1);
        triangle.lineTo(x2, y2);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }

    /**
     * 旋转向量;isChLen为true时缩放到newLen长度,否则返回零向量
     */
    public double[] rotatePoint(int x, int y, double rotate, boolean isChLen, double newLen) {
        double[] XY = new double[2];
        // Standard 2D rotation by the given angle in radians. For example, (10, 0) turned by pi/2
        // gives (0, 10).
        double x1 = x * Math.cos(rotate) - y * Math.sin(rotate);
        double y1 = x * Math.sin(rotate) + y * Math.cos(rotate);
        // Normalizing by the rotated length L and multiplying by newLen keeps the direction but
        // sets the length, for example (0, 10) with newLen 5 becomes (0, 5).
        if (isChLen) {
            double L = Math.sqrt(x1 * x1 + y1 * y1);
            XY[0] = x1 / L * newLen;
            XY[1] = y1 / L * newLen;
        }
        return XY;
    }


    /**
     * Dereferences the buttons, recyclers and container found in initViews, so it relies on
     * initViews having run first.
     */
    @Override
    protected void initData() {
        screenWidth = AndroidSysUtil.getScreenWidth(appContext);
        screenHeight = AndroidSysUtil.getScreenHeight(appContext);
        LinearLayout.LayoutParams cancleParams = new LinearLayout.LayoutParams(screenWidth / 8, screenWidth / 8);
        cancelButton.setLayoutParams(cancleParams);
        LinearLayout.LayoutParams moveParams = new LinearLayout.LayoutParams(screenWidth / 8, screenWidth / 8);
        moveButton.setLayoutParams(moveParams);
        shapeLayoutManager = new LinearLayoutManager(appContext);
        shapeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeRecycler.setLayoutManager(shapeLayoutManager);
        shapeRecycler.setHasFixedSize(true);
        shapeAdapter = new ShapeAdapter(appContext, shapeIds, screenWidth);
        shapeRecycler.setAdapter(shapeAdapter);
        shapeAdapter.setItemClickListener(this);
        colorLayoutManager = new LinearLayoutManager(appContext);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorRecycler.setHasFixedSize(true);
        colorAdapter = new ColorAdapter(appContext, colorIds, screenWidth);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setItemClickListener(this);
        imageBean = (ImageBean) getArguments().getSerializable("imagePath");
        // Decodes a copy sampled down toward the screen size. The sizes of this copy, not of the
        // file, are what the scale factors below are computed from.
        sourceBitmap = BitmapUtil.decodeSampledBitmap(imageBean.getPath(), screenWidth, screenHeight);
        padding = DensityUtil.dp2px(appContext, 6);
        margin = DensityUtil.dp2px(appContext, 5);
        // These are the original file's dimensions. They are used only for the rotation test below
        // and are then overwritten with the final bitmap size.
        BitmapUtil.ImageSize bitmapSize = BitmapUtil.getImageSize(imageBean.getPath());
        bitmapWidth = bitmapSize.width;
        bitmapHeight = bitmapSize.height;
        displayRect = new Rect();
        // screen and screen2 are how far the sampled bitmap must be stretched to match the screen
        // width and the screen height.
        float screen = (float) screenWidth / (float) sourceBitmap.getWidth();
        float screen2 = (float) screenHeight / (float) sourceBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Rotates by 90 degrees only when the original image is larger than the screen in both
        // directions. For example, a 4000x3000 file on a 1080x1920 screen is rotated, while a
        // 1000x3000 file is not, because its width does not exceed 1080.
        if (bitmapWidth > screenWidth && bitmapHeight > screenHeight) {
            matrix.setRotate(90);
        }

        // screen and screen2 come from the sampled bitmap's size, which is what they are applied to.
        // Example on a 1080x1920 screen: a 540x1200 bitmap gives 2 and 1.6, so this branch scales by
        // 2.
        if (screen > screen2 && screen2 >= 1) {
            matrix.postScale(screen, screen);
        } else if (screen < screen2 && screen2 <= 1) {
            matrix.postScale(screen2, screen2);
        } else {
            // Every other combination, including equal factors, scales uniformly by the width
            // factor.
            matrix.postScale(screen, screen);
        }
        //旋转后
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), matrix, true);
        // From here on, bitmapWidth and bitmapHeight describe the rotated and scaled bitmap.
        // onLayout, renderLayer, saveTempBitmap and the touch mapping all rely on these values.
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        //初始化
        canvas = new Canvas();
        // Must exist before drawing starts, because onItemClick, drawArrow and both replay loops
        // write to it.
        paint = new Paint();
        initPaint();
        //画一层bitmap在画布上
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        // currentShape starts as a plain BaseShape, so a touch in an unhandled mode still has an
        // object to stamp with the color.
        history = new ArrayList<>();
        currentShape = new BaseShape();

        // The view is sized to the final bitmap, so raw touch coordinates line up with the source
        // image that onDraw draws at (0, 0).
        drawView = new DrawView(appContext);
        drawView.setLayoutParams(new ViewGroup.LayoutParams(bitmapWidth, bitmapHeight));
        mode = 1;
        color = Color.RED;
        drawView.setBackgroundColor(Color.WHITE);
        // Gives pinch zoom and pan to the image shown in zoomButton, which serves as the composite
        // preview.
        photoAttacher = new PhotoViewAttacher(zoomButton);
        tabContent.addView(drawView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any undo first closes an open zoom preview and deselects the move button.
                if (zoomButton.getVisibility() == View.VISIBLE) {
                    zoomButton.setVisibility(View.GONE);
                    moveButton.setSelected(false);
                }
                // On empty history this does nothing. Otherwise it drops the newest shape and
                // rebuilds layerBitmap without it.
                if (history.size() > 0) {
                    history.remove(history.size() - 1);
                    drawView.renderLayer();
                    drawView.invalidate();
                }
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview only when it is not already open; clicking while it is
                // selected does nothing, and it is closed by undo or by picking a tool.
                if (!moveButton.isSelected()) {
                    // Index -1 clears the tool highlight while the preview is shown. mode itself
                    // is left unchanged.
                    shapeAdapter.setSelectedIndex(-1);
                    shapeAdapter.notifyDataSetChanged();
                    // Resets the previous zoom so each new preview starts unscaled.
                    photoAttacher.setScale(1.0f);
                    zoomButton.setVisibility(View.VISIBLE);
                    moveButton.setSelected(true);
                    // renderLayer must run before saveTempBitmap, because it creates the
                    // layerBitmap that saveTempBitmap needs; it also refreshes resultBitmap before
                    // it is shown.
                    drawView.renderLayer();
                    saveTempBitmap();
                    zoomButton.setImageBitmap(resultBitmap);
                }
            }
        });
    }

    /**
     * 合成原图与涂鸦层并保存到外部存储,返回文件路径,失败时返回空串
     */
    public String saveTempBitmap() {
        // Stays empty when either bitmap is null. In that case nothing is written and resultBitmap
        // keeps its previous value.
        String path = "";
        if (sourceBitmap != null && layerBitmap != null) {
            // Both layers are drawn at (0, 0) into a bitmap of the final image size, with the
            // drawing layer above the photo.
            resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            canvas.drawBitmap(layerBitmap, 0, 0, null);
            canvas.save();
            try {
                // Always writes to the same file at the root of external storage, so each call
                // replaces the previous preview.
                File f = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "tempBitmap.png");
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileOutputStream outStream = null;
                outStream = new FileOutputStream(f);
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
            // The path is returned only after the PNG has been written and the stream closed. An
            // IOException returns an empty string instead.
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + "tempBitmap.png";
        }
        return path;
    }


    @Override
    protected void initViews() {
        // Only looks up views. The layout comes from getLayoutId.
        tabContent = (RelativeLayout) findView(AppResources.PluginId.realtabcontent);
        shapeRecycler = (RecyclerView) findView(AppResources.PluginId.recycle_view);
        colorRecycler = (RecyclerView) findView(AppResources.PluginId.color_recycle);
        cancelButton = (ImageView) findView(AppResources.PluginId.iv_cancle);
        moveButton = (ImageView) findView(AppResources.PluginId.iv_move);
        zoomButton = (ImageView) findView(AppResources.PluginId.iv_zoom);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each bitmap is recycled only if it was created, since layerBitmap and resultBitmap exist
        // only after a render or a preview.
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        if (layerBitmap != null) {
            layerBitmap.recycle();
        }
        if (eraseMask != null) {
            eraseMask.recycle();
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        // Stops the drawing thread after the bitmaps are recycled. surfaceDestroyed sets the
        // running flag to false and waits for the thread to end.
        drawView.surfaceDestroyed(drawView.getHolder());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the repaint loop while the fragment is paused. surfaceCreated starts a new thread
        // when the surface comes back.
        drawView.surfaceDestroyed(drawView.getHolder());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calling this again after onPause is harmless: join returns at once for a thread that has
        // already finished.
        drawView.surfaceDestroyed(drawView.getHolder());
    }

    @Override
    public void onItemClick(View view, Object item) {
        int position = (int) item;
        // Picking any tool or color closes an open zoom preview.
        if (zoomButton.getVisibility() == View.VISIBLE) {
            zoomButton.setVisibility(View.GONE);
            moveButton.setSelected(false);
        }
        // Positions 0 to 6 pick tools and map to mode values 1, 2, 3, 4, -1, -1 and 7. Positions
        // 10 to 14 pick colors. Any other value does nothing.
        switch (position) {
            case 0:
                mode = 1;
                shapeAdapter.setSelectedIndex(0);
                shapeAdapter.notifyDataSetChanged();
                break;
            case 1:
                mode = 2;
                shapeAdapter.setSelectedIndex(1);
                shapeAdapter.notifyDataSetChanged();
                break;
            case 2:
                mode = 3;
                shapeAdapter.setSelectedIndex(2);
                shapeAdapter.notifyDataSetChanged();
                break;
            case 3:
                mode = 4;
                shapeAdapter.setSelectedIndex(3);
                shapeAdapter.notifyDataSetChanged();
                break;
            case 4:
                // Mode -1 shows a toast and highlights the item, but onTouchEvent adds no shape in
                // that mode.
                mode = -1;
                Toast.makeText(appContext, "开发中,尽请期待...", Toast.LENGTH_SHORT).show();
                shapeAdapter.setSelectedIndex(4);
                shapeAdapter.notifyDataSetChanged();
                break;
            case 5:
                mode = -1;
                Toast.makeText(appContext, "开发中,尽请期待...", Toast.LENGTH_SHORT).show();
                shapeAdapter.setSelectedIndex(5);
                shapeAdapter.notifyDataSetChanged();
                break;
            case 6:
                mode = 7;
                shapeAdapter.setSelectedIndex(6);
                shapeAdapter.notifyDataSetChanged();
                break;
            // Both the stored color for new shapes and the shared paint are updated. The replay
            // loops still apply each shape's own stored color.
            case 10:
                color = Color.RED;
                paint.setColor(Color.RED);
                colorAdapter.setSelectedIndex(0);
                colorAdapter.notifyDataSetChanged();
                break;
            case 11:
                color = Color.GREEN;
                paint.setColor(Color.GREEN);
                colorAdapter.setSelectedIndex(1);
                colorAdapter.notifyDataSetChanged();
                break;
            case 12:
                color = Color.BLUE;
                paint.setColor(Color.BLUE);
                colorAdapter.setSelectedIndex(2);
                colorAdapter.notifyDataSetChanged();
                break;
            case 13:
                color = Color.YELLOW;
                paint.setColor(Color.YELLOW);
                colorAdapter.setSelectedIndex(3);
                colorAdapter.notifyDataSetChanged();
                break;
            case 14:
                color = 0xFFFF7F00;
                paint.setColor(0xFFFF7F00);
                colorAdapter.setSelectedIndex(4);
                colorAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Surface that shows the image and shapes. Its touch handler edits history, and its DrawThread
     * calls onDraw over and over.
     */
    class DrawView extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * Replaced in surfaceCreated once it has been started, because a Java Thread cannot be
         * started twice.
         */
        public DrawThread drawThread;

        /**
         * 创建SurfaceView的时候回调
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Skips starting a thread when one is already marked as running.
            if (!drawThread.isRunning()) {
                // A thread that has already run cannot be restarted, so a new one is made for the
                // same holder. The first thread is still NEW and is reused.
                if (drawThread.getState() != Thread.State.NEW) {
                    drawThread = new DrawThread(getHolder(), this);
                }
                drawThread.setRunning(true);
                drawThread.start();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        /**
         * 销毁SurfaceView的时候回调
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clears the flag so run leaves its loop after the current frame, then waits for it.
            // join is retried after an interrupt, so this returns only once the thread has ended.
            boolean retry = true;
            drawThread.setRunning(false);
            while (retry) {
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }

        public DrawView(Context context) {
            super(context);
            getHolder().addCallback(this);
            // The thread is created here but not started; surfaceCreated starts it once the
            // surface exists.
            drawThread = new DrawThread(getHolder(), this);
            setFocusable(true);
            setDrawingCacheEnabled(true);
        }

        /**
         * Rebuilds layerBitmap from the whole history. It is called after undo and before a
         * preview is saved.
         */
        private void renderLayer() {
            if (bitmapWidth <= 0 || bitmapHeight <= 0)
                return;
            // The old layer is recycled before it is replaced, so any earlier reference to
            // layerBitmap must not be drawn afterwards.
            if (layerBitmap != null) {
                layerBitmap.recycle();
            }
            // Both bitmaps are sized to the image, not the view, so shapes are rasterized in the
            // same coordinates that drawShapes uses.
            layerBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Bitmap tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            // Once the mode != 6 step has switched tempCanvas to layerBitmap, it keeps drawing
            // there. Shapes after the first are drawn straight onto layerBitmap, and tempBitmap is
            // drawn over it again each time.
            for (int i = 0; i < history.size(); i++) {
                BaseShape shape = history.get(i);
                if (shape instanceof PathHistory) {
                    for (int j = 0; j < ((PathHistory) shape).getPaths().size(); j++) {
                        Path path = ((PathHistory) shape).getPaths().get(j);
                        // The layer index holds the shape's color, stamped from color when the
                        // shape was created.
                        paint.setColor(shape.getLayerIndex());
                        tempCanvas.drawPath(path, paint);
                    }
                } else if (shape instanceof TextShape) {
                    // Text gets its own fill-and-stroke Paint with a thin white shadow, sized by
                    // the current textSize.
                    ShapePoint p = ((TextShape) shape).getPoints();
                    String text = ((TextShape) shape).getText();
                    Paint paint = new Paint();
                    paint.setTextSize(textSize);
                    paint.setStrokeWidth(1);
                    paint.setShadowLayer(1, 0, 1, Color.WHITE);
                    paint.setAntiAlias(true); //抗锯齿
                    paint.setDither(true); //防抖动
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);  //连接处
                    paint.setStrokeCap(Paint.Cap.ROUND);  //端点处圆形
                    paint.setColor(shape.getLayerIndex());
                    tempCanvas.drawText(text, p.getX(), p.getY(), paint);
                } else if (shape instanceof LineShape) {
                    // Arrow end points are truncated to ints before drawArrow. The path the shape
                    // collected while moving is not used here.
                    int x = (int) ((LineShape) shape).getStartPoints().getX();
                    int y = (int) ((LineShape) shape).getStartPoints().getY();
                    int ex = (int) ((LineShape) shape).getEndPoints().getX();
                    int ey = (int) ((LineShape) shape).getEndPoints().getY();
                    paint.setColor(shape.getLayerIndex());
                    drawArrow(tempCanvas, x, y, ex, ey);
                } else if (shape instanceof DualPointShape) {
                    ShapePoint p1 = ((DualPointShape) shape).getLeftPoints();
                    ShapePoint p2 = ((DualPointShape) shape).getRightPoints();
                    paint.setColor(shape.getLayerIndex());
                    // Left and right points are the opposite corners that onTouchEvent keeps
                    // sorted while dragging.
                    RectF rect = new RectF(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                    tempCanvas.drawRect(rect, paint);
                } else if (shape instanceof RectShape) {
                    // For a circle, width and height hold the center and rotation holds the
                    // radius, as set during ACTION_MOVE in mode 4.
                    float cx = ((RectShape) shape).getWidth();
                    float cy = ((RectShape) shape).getHeight();
                    float radius = ((RectShape) shape).getRotation();
                    paint.setColor(shape.getLayerIndex());
                    tempCanvas.drawCircle(cx, cy, radius, paint);
                } else if (shape instanceof PathShape) {
                    // Stroke-only round paint, 20 pixels wide, for the PathShape the code adds in
                    // mode 6.
                    Paint mMosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mMosaicPaint.setStyle(Paint.Style.STROKE);
                    mMosaicPaint.setAntiAlias(true);
                    mMosaicPaint.setStrokeJoin(Paint.Join.ROUND); // 线条连接处
                    mMosaicPaint.setStrokeCap(Paint.Cap.ROUND); // 端点处成圆形
                    // 路径转角处平滑过渡
                    mMosaicPaint.setPathEffect(new CornerPathEffect(10));
                    mMosaicPaint.setStrokeWidth(20);
                    mMosaicPaint.setColor(Color.BLUE);
                    Path sds = ((PathShape) shape).getPath();
                    tempCanvas.drawPath(sds, mMosaicPaint);
                    // The stroke is drawn to tempBitmap first. Then the canvas is pointed at
                    // layerBitmap, eraseMask is drawn onto it, and tempBitmap is combined with
                    // that.
                    tempCanvas.setBitmap(layerBitmap);
                    tempCanvas.drawARGB(0x00, 0, 0, 0);
                    tempCanvas.drawBitmap(eraseMask, 0, 0, null);
                    mMosaicPaint.reset();
                    mMosaicPaint.setAntiAlias(true);
                    // DST_IN只保留与路径图层相交的部分
                    mMosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    tempCanvas.drawBitmap(tempBitmap, 0, 0, mMosaicPaint);
                    // 完成模式后，需将Xfermode设置为null
                    mMosaicPaint.setXfermode(null);
                } else {
                    paint.setColor(shape.getLayerIndex());
                    tempCanvas.drawPath(shape.getPath(), paint);
                }
                // drawARGB with alpha 0 under the default blend leaves existing pixels as they
                // are. tempBitmap is then drawn onto layerBitmap with the paint's color.
                if (mode != 6) { // 非擦除模式时,把临时图层画到涂鸦层上
                    tempCanvas.setBitmap(layerBitmap);
                    tempCanvas.drawARGB(0x00, 0, 0, 0);
                    paint.setColor(shape.getLayerIndex());
                    tempCanvas.drawBitmap(tempBitmap, 0, 0, paint);
                }
                tempCanvas.save();
            }
        }

        /**
         * Draws history straight onto the surface canvas for every frame outside mode 6, in the
         * raw view coordinates the touches were recorded in.
         */
        private void drawShapes(Canvas canvas) {
            for (int i = 0; i < history.size(); i++) {
                BaseShape shape = history.get(i);

                if (shape instanceof PathHistory) {
                    for (int j = 0; j < ((PathHistory) shape).getPaths().size(); j++) {
                        Path path = ((PathHistory) shape).getPaths().get(j);
                        // Uses the shared paint, so its color afterwards is the last shape's
                        // color. Each stroked shape sets its color again before drawing.
                        paint.setColor(shape.getLayerIndex());
                        canvas.drawPath(path, paint);
                    }
                } else if (shape instanceof TextShape) {
                    ShapePoint p = ((TextShape) shape).getPoints();
                    String text = ((TextShape) shape).getText();
                    Paint paint = new Paint();
                    paint.setTextSize(textSize);
                    paint.setStrokeWidth(1);
                    paint.setAntiAlias(true); //抗锯齿
                    paint.setDither(true); //防抖动
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);  //连接处
                    paint.setStrokeCap(Paint.Cap.ROUND);  //端点处圆形
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawText(text, p.getX(), p.getY(), paint);
                } else if (shape instanceof LineShape) {
                    int x = (int) ((LineShape) shape).getStartPoints().getX();
                    int y = (int) ((LineShape) shape).getStartPoints().getY();
                    int ex = (int) ((LineShape) shape).getEndPoints().getX();
                    int ey = (int) ((LineShape) shape).getEndPoints().getY();
                    paint.setColor(shape.getLayerIndex());
                    drawArrow(canvas, x, y, ex, ey);
                } else if (shape instanceof DualPointShape) {
                    ShapePoint p1 = ((DualPointShape) shape).getLeftPoints();
                    ShapePoint p2 = ((DualPointShape) shape).getRightPoints();
                    paint.setColor(shape.getLayerIndex());
                    RectF rect = new RectF(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                    canvas.drawRect(rect, paint);
                } else if (shape instanceof RectShape) {
                    float cx = ((RectShape) shape).getWidth();
                    float cy = ((RectShape) shape).getHeight();
                    float radius = ((RectShape) shape).getRotation();
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawCircle(cx, cy, radius, paint);
                } else {
                    paint.setColor(shape.getLayerIndex());
                    canvas.drawPath(shape.getPath(), paint);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Fits the bitmap inside the view minus padding on each side, keeping its aspect
            // ratio, and centers it.
            int dhWidth = right - left, dhHeight = bottom - top;
            int cwidth = dhWidth - padding * 2, cheight = dhHeight - padding * 2;
            float scaleWidth = (float) cwidth / bitmapWidth;
            float scaleHeight = (float) cheight / bitmapHeight;
            // Using the smaller factor keeps both sides inside. For example, a 1080x1440 view with
            // padding 12 and a 1080x1920 bitmap gives 0.978 and 0.7375, so 0.7375 is chosen.
            float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
            // 基于屏幕的缩放比例
            int destw = (int) (bitmapWidth * scale), desth = (int) (bitmapHeight * scale);
            // Continuing the example, the image becomes 796x1416 and sits at left 142 and top 12,
            // so displayRect is (142, 12, 938, 1428).
            int deslt = (dhWidth - destw) / 2, destop = (dhHeight - desth) / 2;
            displayRect.set(deslt, destop, deslt + destw, destop + desth);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Clears the whole frame first, since the surface keeps no content between frames.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);

            // Mode 6 shows the source and layerBitmap scaled into displayRect, on top of the
            // unscaled source drawn at (0, 0). Every other mode replays the shapes directly.
            if (mode == 6) {
                if (sourceBitmap != null)
                    canvas.drawBitmap(sourceBitmap, null, displayRect, null);
                if (layerBitmap != null)
                    canvas.drawBitmap(layerBitmap, null, displayRect, null);
            } else {
                drawShapes(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Holds the same lock that DrawThread takes around onDraw, so history and currentShape
            // are not changed in the middle of a frame.
            synchronized (drawThread.getHolder()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // 屏幕坐标到图片坐标的缩放比例
                float x_ratio = (displayRect.right - displayRect.left) / (float) bitmapWidth;
                int cur_x = (int) ((x - displayRect.left) / x_ratio);
                int cur_y = (int) ((y - displayRect.top) / x_ratio);
                // cur_x and cur_y are image coordinates used only in mode 6. With the onLayout
                // example (ratio 0.737, left 142, top 12), a touch at (500, 400) maps to (485,
                // 526). Every other mode stores raw view coordinates.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mode == 2) {
                        currentShape = new LineShape();
                        ((LineShape) currentShape).getStartPoints().setX(event.getX());
                        ((LineShape) currentShape).getStartPoints().setY(event.getY());
                    }
                    // Freehand starts with a zero-length segment, so a single tap still leaves a
                    // round dot with the round cap.
                    if (mode == 1) {
                        currentShape = new PathHistory();
                        ((PathHistory) currentShape).getPath().moveTo(event.getX(), event.getY());
                        ((PathHistory) currentShape).getPath().lineTo(event.getX(), event.getY());
                    }
                    // The touch-down point becomes the rectangle's left point. During ACTION_MOVE
                    // the corners are worked out from getCenterPoints.
                    if (mode == 3) {
                        currentShape = new DualPointShape();
                        ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(event.getX(), event.getY()));
                    }
                    // Only the touch-down point is stored for a circle. Center and radius are set
                    // on the first move, so a tap alone leaves them at their initial values.
                    if (mode == 4) {
                        currentShape = new RectShape();
                        ((RectShape) currentShape).getPoints().setX(event.getX());
                        ((RectShape) currentShape).getPoints().setY(event.getY());
                    }
                    // Image-space path used only in mode 6. It is added to history at once and
                    // then extended by later moves.
                    if (mode == 6) {
                        freehandPath = new Path();
                        freehandPath.moveTo(cur_x, cur_y);
                        PathShape shape = new PathShape();
                        // Both branches add the same path. They differ only in the alpha stored on
                        // the shape.
                        if (clearMode) {
                            shape.setPath(freehandPath);
                            shape.setAlpha(0);
                            history.add(shape);
                        } else {
                            shape.setPath(freehandPath);
                            shape.setAlpha(1);
                            history.add(shape);
                        }
                    }
                    // Text needs no shape yet. The position is kept until ACTION_UP opens the
                    // input dialog.
                    if (mode == 7) {
                        textX = event.getX();
                        textY = event.getY();
                    }
                    // The new shape goes into history on touch-down and is then changed in place
                    // by later moves, so it is drawn live while dragging.
                    if (mode != 7 && mode != -1) {
                        currentShape.setLayerIndex(color);
                        history.add(currentShape);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // getPaths gets one more entry on every move event, and both replay loops
                    // stroke every entry.
                    if (mode == 1) {
                        ((PathHistory) currentShape).getPath().lineTo(event.getX(), event.getY());
                        ((PathHistory) currentShape).getPaths().add(((PathHistory) currentShape).getPath());
                    }
                    // Each move updates the end point and adds a start-to-end segment to the
                    // shape's path, but rendering uses only the start and end points.
                    if (mode == 2) {
                        ((LineShape) currentShape).getEndPoints().setX(event.getX());
                        ((LineShape) currentShape).getEndPoints().setY(event.getY());
                        ShapePoint start = ((LineShape) currentShape).getStartPoints();
                        ShapePoint end = ((LineShape) currentShape).getEndPoints();
                        ((LineShape) currentShape).setStartPoints(start);
                        ((LineShape) currentShape).getPath().moveTo(start.getX(), start.getY());
                        ((LineShape) currentShape).getPath().lineTo(end.getX(), end.getY());
                    }
                    // Keeps the left point at the top-left and the right point at the
                    // bottom-right. For example, with an anchor at (200, 300) and a move to (250,
                    // 260), left becomes (200, 260) and right becomes (250, 300).
                    if (mode == 3) {// 矩形
                        float clickx = ((DualPointShape) currentShape).getCenterPoints().getX();
                        float clicky = ((DualPointShape) currentShape).getCenterPoints().getY();
                        float ux = event.getX();
                        float uy = event.getY();
                        // When the move lies exactly on the anchor's x or y, no branch matches and
                        // the corners stay as they were.
                        if (clickx < ux && clicky > uy) {
                            ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(clickx, uy));
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(ux, clicky));
                        }
                        if (clickx < ux && clicky < uy) {
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(event.getX(), event.getY()));
                        }
                        if (clickx > ux && clicky > uy) {
                            ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(ux, uy));
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(clickx, clicky));
                        }
                        // Only this quadrant also adds the rectangle to the shape's path. The
                        // replay uses the two points.
                        if (clickx > ux && clicky < uy) {
                            ((DualPointShape) currentShape).setLeftPoints(new ShapePoint(ux, clicky));
                            ((DualPointShape) currentShape).setRightPoints(new ShapePoint(clickx, uy));
                            ((DualPointShape) currentShape).getPath()
                                    .addRect(ux, clicky, clickx, uy, Path.Direction.CW);
                        }
                    }
                    // The touch-down point and the current point span a diameter. For example,
                    // (100, 100) and (160, 180) give center (130, 140) and radius 50.
                    if (mode == 4) {
                        float cenx = ((RectShape) currentShape).getPoints().getX();
                        float ceny = ((RectShape) currentShape).getPoints().getY();
                        float ux = event.getX();
                        float uy = event.getY();
                        // Half the distance between the two points is the radius.
                        float dis = (float) Math.sqrt(Math.pow((cenx - ux), 2) + Math.pow((ceny - uy), 2)) / 2;
                        float cx = (cenx + ux) / 2;
                        float cy = (ceny + uy) / 2;
                        ((RectShape) currentShape).setWidth(cx);
                        ((RectShape) currentShape).setHeight(cy);
                        ((RectShape) currentShape).setRotation(dis);
                    }
                    // Extends the image-space path that was added to history on touch-down.
                    if (mode == 6) {
                        freehandPath.lineTo(cur_x, cur_y);
                    }
                    // Requests a redraw after each move. DrawThread also repaints continuously on
                    // its own.
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On finger lift in text mode, asks for the text. A shape is added only when
                    // the user confirms with non-blank input; cancelling adds nothing.
                    if (mode == 7) {
                        final View dialogView = LayoutInflater.from(appContext).inflate(
                                AppResources.LayoutIds.dialog_edittext, null);
                        new AlertDialog.Builder(appContext)
                                .setTitle("请输入文字")
                                .setView(dialogView)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EditText editText = (EditText) dialogView
                                                .findViewById(AppResources.PluginId.et_text);
                                        // Surrounding whitespace is trimmed, so input made only of
                                        // spaces counts as empty and is ignored.
                                        String text = editText.getText().toString().trim();
                                        // The stored position and the current color are read when
                                        // the user confirms, not when the finger lifted.
                                        if (!TextUtils.isEmpty(text)) {
                                            TextShape textShape = new TextShape();
                                            textShape.getPoints().setX(textX);
                                            textShape.getPoints().setY(textY);
                                            textShape.setText(text);
                                            textShape.setLayerIndex(color);
                                            history.add(textShape);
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

    /**
     * Render loop for DrawView. It locks the surface canvas, calls onDraw while holding the holder
     * lock, and posts the frame.
     */
    class DrawThread extends Thread {
        private SurfaceHolder holder;
        private DrawView drawView;
        /**
         * Set by setRunning from surfaceCreated and surfaceDestroyed. The loop checks it before
         * each frame.
         */
        private boolean isRun = false;

        public DrawThread(SurfaceHolder holder, DrawView drawing) {
            this.holder = holder;
            this.drawView = drawing;
        }

        public void setRunning(boolean run) {
            isRun = run;
        }

        public boolean isRunning() {
            return isRun;
        }

        public SurfaceHolder getHolder() {
            return holder;
        }

        @SuppressLint("WrongCall")
        @Override
        public void run() {
            Canvas c;
            // Repaints as fast as lockCanvas allows, with no wait between frames, until the
            // running flag is cleared.
            while (isRun) {
                c = null;
                try {
                    // The canvas is locked outside the synchronized block, and the holder lock is
                    // taken only for drawing.
                    c = holder.lockCanvas();
                    // Same monitor as onTouchEvent, so a frame never sees half-applied touch
                    // changes.
                    synchronized (holder) {
                        drawView.onDraw(c);
                    }
                } finally {
                    // The canvas is posted in finally, so the surface is released even if onDraw
                    // throws.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }
}
