package com.valleren.plugin.widget.view.previewphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import com.valleren.core.controller.ProgressManager;
import com.valleren.core.widget.view.SmoothImageView;
import com.valleren.plugin.widget.view.previewphoto.attacher.PhotoViewAttacher;
import com.valleren.plugin.widget.view.previewphoto.attacher.PhotoViewInterface;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DensityUtil;

public class PhotoView extends SmoothImageView implements PhotoViewInterface
{

	private final PhotoViewAttacher attacher;

	private ScaleType pendingScaleType;
	private String targetImgUrl;
	private boolean isGif = false;
	private boolean gotoTopFlag = false;

	private Paint textPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private RectF progressBounds;
	private Context context;
	private Paint progressPaint;
	private int textSize;
	private int circleDiameter;
	private int circleRadius;
	private int strokeWidth;
	private int centerX;
	private int centerY;
	private float textBaselineY;

	private int realWidth;
	private int realHeight;

	public PhotoView(Context context)
	{
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr)
	{
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		// Bypasses this class's setScaleType so the view itself renders through a matrix; the
		// attacher keeps its own scale type, and getScaleType reports the attacher's value.
		super.setScaleType(ScaleType.MATRIX);
		this.context = context;
		attacher = new PhotoViewAttacher(this);

		// The super constructor can call setScaleType while attacher is still null, so the value
		// lands in pendingScaleType. The field has no initializer, so that value survives to this
		// point. Adding "= null" to the field would drop it.
		if (null != pendingScaleType)
		{
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
		backgroundPaint.setARGB(80, 0, 0, 0);
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(DensityUtil.toPx(context, 16.0F));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		// This runs before layout, so getWidth() and getHeight() are 0 here and the centers come
		// out as 0. dispatchDraw calls initState again once a center is 0 and the view has a size.
		initState();
	}

	/**
	 * 绘制
	 * 
	 */
	private void drawProgress(Canvas canvas, int progress)
	{
		// 绘制实心圆
		progressPaint.setColor(0x50000000);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(centerX, centerY, circleRadius, progressPaint);

		// 绘制圆圈，进度条背景
		progressPaint.setColor(Color.DKGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(centerX, centerY, circleRadius, progressPaint);

		// 绘制字符串
		progressPaint.setStrokeWidth(0);
		progressPaint.setColor(Color.WHITE);
		progressPaint.setTypeface(Typeface.MONOSPACE);
		progressPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "%", centerX, textBaselineY, progressPaint);

		// 绘制进度
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(Color.WHITE);
		// The sweep uses integer math and starts at 3 o'clock. For example, 50 gives 180 degrees
		// and 33 gives 118 degrees, because 11880 / 100 truncates.
		canvas.drawArc(progressBounds, 0, progress * 360 / 100, false, progressPaint);
		// 持续刷新进度
		postInvalidateDelayed(16);
	}

	/**
	 * Consumes gotoTopFlag once. The next image set after setGotoTopFlag(true) triggers
	 * attacher.gotoTop(), and later image sets do not.
	 */
	private void initPaint()
	{
		if (gotoTopFlag)
		{
			gotoTopFlag = false;
			if (null != attacher)
			{
				attacher.gotoTop();
			}
		}
	}

	/**
	 * All sizes scale with screen density. At density 2.0: text 28 px, diameter 100 px, radius 50
	 * px, stroke 14 px.
	 */
	private void initState()
	{
		float density = context.getResources().getDisplayMetrics().density;
		textSize = (int) (14 * density);// 字体大小
		circleDiameter = (int) (50 * density);// 绘制圆的直径
		strokeWidth = (int) (7 * density);// 圆弧宽度

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setTextSize(textSize);

		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		circleRadius = circleDiameter / 2;
		// Puts the text baseline 11/28 of the text size below the center, so the digits sit around
		// the middle of the ring. At text size 28 the offset is 11 px.
		textBaselineY = centerY + textSize * 11.0F / 28.0F;
		progressBounds = new RectF(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY
				+ circleRadius);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The attacher is released before the view is detached. The field is final, so a view that
		// is attached again keeps this same attacher.
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	/**
	 * Get the current {@link Matrix} used for displaying the image.
	 * 
	 * @return The Matrix used for displaying the image.
	 */
	public Matrix getDisplayMatrix()
	{
		return attacher.getDisplayMatrix();
	}

	/**
	 * Return the rectangle of the currently displayed image.
	 * 
	 * @return The display rectangle
	 */
	public RectF getDisplayRect()
	{
		return attacher.getDisplayRect();
	}

	/**
	 * @return the attacher that implements the photo view behaviour.
	 */
	public PhotoViewInterface getIPhotoViewImplementation()
	{
		return attacher;
	}

	/**
	 * Gets the maximum scale that the photo can be scaled to
	 * 
	 * @return float - max scale
	 */
	@Deprecated
	public float getMaxScale()
	{
		return getMaximumScale();
	}

	/**
	 * Gets the maximum scale that the photo can be scaled to
	 * 
	 * @return float - max scale
	 */
	public float getMaximumScale()
	{
		return attacher.getMaximumScale();
	}

	public float getMediumScale()
	{
		return attacher.getMediumScale();
	}

	/**
	 * Gets the mid scale that the photo can be scaled to
	 * 
	 * @return float - mid scale
	 */
	@Deprecated
	public float getMidScale()
	{
		return getMediumScale();
	}

	/**
	 * Gets the minimum scale that the photo can be scaled to
	 * 
	 * @return float - min scale
	 */
	@Deprecated
	public float getMinScale()
	{
		return getMinimumScale();
	}

	/**
	 * Gets the minimum scale that the photo can be scaled to
	 * 
	 * @return float - min scale
	 */
	public float getMinimumScale()
	{
		return attacher.getMinimumScale();
	}

	/**
	 * @return always null
	 */
	public PhotoViewAttacher.PhotoTapListener getOnPhotoTapListener()
	{
		return null;
	}

	/**
	 * @return OnViewTapListener currently set listener
	 */
	public PhotoViewAttacher.PreviewPhotoListener getOnViewTapListener()
	{
		return attacher.getOnViewTapListener();
	}

	public int getRealHeight()
	{
		return realHeight;
	}

	public int getRealWidth()
	{
		return realWidth;
	}

	/**
	 * Return the current scale level of the image.
	 * 
	 * @return The current scale level
	 */
	public double getScale()
	{
		return attacher.getScale();
	}

	@Override
	public ScaleType getScaleType()
	{
		return attacher.getScaleType();
	}

	/**
	 * @return 可见区域矩阵的bitmap
	 */
	public Bitmap getVisibleRectangleBitmap()
	{
		return attacher.getVisibleRectangleBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The fit scale applies only to GIFs whose real size was set to positive values
		// beforehand. Otherwise the attacher's scale is left as is.
		if (isGif)
		{
			if (realWidth > 0 && realHeight > 0)
			{
				float scale = BitmapUtil.computeFitScale(context, widthMeasureSpec, heightMeasureSpec, realWidth, realHeight);
				setScale(scale);
			}
		}
	}

	/**
	 * Whether to allow the ImageView's parent to intercept the touch event when
	 * the photo is scroll to it's horizontal edge.
	 */
	public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge)
	{
		attacher.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
	}

	public void setGif(boolean isGif)
	{
		this.isGif = isGif;
	}

	public void setGotoTopFlag(boolean gotoTopFlag)
	{
		this.gotoTopFlag = gotoTopFlag;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		// attacher is null when the super constructor sets an image from XML attributes. That
		// image then skips update() and initPaint().
		if (null != attacher)
		{
			attacher.update();
			initPaint();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		if (null != attacher)
		{
			attacher.update();
			initPaint();
		}
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		if (null != attacher)
		{
			attacher.update();
			initPaint();
		}
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
		if (null != attacher)
		{
			attacher.update();
			initPaint();
		}
	}

	/**
	 * Sets the maximum scale that the photo can be scaled to.
	 * 
	 * @deprecated Use {@link #setMaximumScale(float maximumScale)}
	 * @param maxScale
	 *            - Maximum zoom level
	 */
	@Deprecated
	public void setMaxScale(float maxScale)
	{
		setMaximumScale(maxScale);
	}

	/**
	 * Sets the maximum scale that the photo can be scaled to.
	 * 
	 * @param maximumScale
	 *            - Maximum zoom level
	 */
	public void setMaximumScale(float maximumScale)
	{
		attacher.setMaximumScale(maximumScale);
	}

	public void setMediumScale(float mediumScale)
	{
		attacher.setMediumScale(mediumScale);
	}

	/**
	 * Sets the mid scale that the photo can be scaled to.
	 * 
	 * @param midScale
	 *            - Medium zoom level
	 * @deprecated Use {@link #setMediumScale(float mediumScale)} instead
	 */
	@Deprecated
	public void setMidScale(float midScale)
	{
		setMediumScale(midScale);
	}

	/**
	 * Sets the minimum scale that the photo can be scaled to.
	 * 
	 * @deprecated Use {@link #setMinimumScale(float minimumScale)}
	 * @param minScale
	 *            - Minimum zoom level
	 */
	@Deprecated
	public void setMinScale(float minScale)
	{
		setMinimumScale(minScale);
	}

	/**
	 * Sets the minimum scale that the photo can be scaled to.
	 * 
	 * @param minimumScale
	 *            - Minimum zoom level
	 */
	public void setMinimumScale(float minimumScale)
	{
		attacher.setMinimumScale(minimumScale);
	}

	/**
	 * Register a callback to be invoked when the Photo displayed by this View
	 * is double-tapped.
	 * 
	 * @param newOnDoubleTapListener
	 *            - Listener to be registered.
	 */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener)
	{
		attacher.setOnDoubleTapListener(newOnDoubleTapListener);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener)
	{
		attacher.setOnLongClickListener(listener);
	}

	/**
	 * Matrix change listeners are not supported; the listener is ignored.
	 * 
	 * @param listener
	 *            - Ignored.
	 */
	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener)
	{

	}

	/**
	 * Register a callback to be invoked when the Photo displayed by this view
	 * is tapped with a single tap.
	 * 
	 * @param listener
	 *            - Listener to be registered.
	 */
	public void setOnPhotoTapListener(PhotoViewAttacher.PhotoTapListener listener)
	{
		attacher.setOnPhotoTapListener(listener);
	}

	/**
	 * Register a callback to be invoked when the View is tapped with a single
	 * tap.
	 * 
	 * @param listener
	 *            - Listener to be registered.
	 */
	public void setOnViewTapListener(PhotoViewAttacher.PreviewPhotoListener listener)
	{
		attacher.setOnViewTapListener(listener);
	}

	public void setPhotoViewRotation(float rotationDegree)
	{
		attacher.setRotationTo(rotationDegree);
	}

	public void setRealHeight(int realHeight)
	{
		this.realHeight = realHeight;
	}

	public void setRealWidth(int realWidth)
	{
		this.realWidth = realWidth;
	}

	/**
	 * Rotates the Photo by the given angle relative to its current rotation.
	 * 
	 * @param rotationDegree
	 *            The angle by which the Photo should be rotated, in degrees.
	 */
	public void setRotationBy(float rotationDegree)
	{
		attacher.setRotationBy(rotationDegree);
	}

	/**
	 * Sets the rotational angle of the Photo to the specified value.
	 * 
	 * @param rotationDegree
	 *            Angle to rotate the Photo to, in degrees.
	 */
	public void setRotationTo(float rotationDegree)
	{
		attacher.setRotationTo(rotationDegree);
	}

	/**
	 * Changes the current scale of the Photo to the specified value
	 * 
	 * @param scale
	 *            Value to scale Photo to
	 */
	public void setScale(float scale)
	{
		attacher.setScale(scale);
	}

	/**
	 * Controls how the image should be resized or moved to match the size of
	 * the ImageView.
	 * 
	 * @param scaleType
	 *            - The desired scaling mode.
	 */
	@Override
	public void setScaleType(ScaleType scaleType)
	{
		// Calls made before the attacher exists are buffered. The constructor applies them once
		// the attacher is created.
		if (null != attacher)
		{
			attacher.setScaleType(scaleType);
		}
		else
		{
			pendingScaleType = scaleType;
		}
	}

	public void setTargetImgUrl(String targetImgUrl)
	{
		this.targetImgUrl = targetImgUrl;
	}

	/**
	 * Sets the speed to animate zoom gestures.
	 * 
	 * @param milliseconds
	 *            - Duration of animation in milliseconds
	 */
	public void setZoomTransitionDuration(int milliseconds)
	{
		attacher.setZoomTransitionDuration(milliseconds);
	}

	/**
	 * Allows you to enable/disable the zoom functionality on the ImageView.
	 * 
	 * @param zoomable
	 *            Whether the zoom functionality is enabled.
	 */
	public void setZoomable(boolean zoomable)
	{
		attacher.setZoomable(zoomable);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// The ring appears only when a target URL is set, enterDone is true and that URL's
		// progress is not 100. The URL is used as the ProgressManager key.
		if (!TextUtils.isEmpty(targetImgUrl))
		{
			if (enterDone)
			{
				int progress = ProgressManager.getInstance().getProgressByKey(targetImgUrl);
				if (progress != 100)
				{
					// A 0 center means initState ran before layout. The geometry is recomputed
					// from the current size, and only once a center is non-zero.
					if (centerX == 0 || centerY == 0)// 初始化
					{
						initState();
					}
					drawProgress(canvas, progress);
				}
			}
		}
	}

}
