/*
 * Shows one of six drawable icons, rotated by a set angle, in an ImageView that can fly along a
 * quadratic Bézier curve and then detach itself from its parent. setType picks the icon and starts
 * an asynchronous Glide load at once, so setAngle has to come first for the rotation to apply.
 * startAnimation drives a ValueAnimator whose PointEvaluator yields points on the curve.
 * onAnimationUpdate moves the view to each of those points, and the end listener removes the view
 * and reports its index. The img bounds are only stored here, for ProvokeImgLayout to read when it
 * lays out its children.
 */
package com.valleren.zq.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;

public class ProvokeImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener
{

	/**
	 * Optional; it is called after the view has already been removed from its parent at the end of
	 * the flight.
	 */
	private OnAnimationEndListener animationEndListener;

	// Start and end point of this animation.
	private Point startPoint;
	/**
	 * Both points must be set before startAnimation, which otherwise does nothing.
	 */
	private Point endPosition;

	/**
	 * Icon selector from 0 to 5; loadIcon maps any other value to the first icon.
	 */
	private int type;
	/**
	 * Degrees used to rotate the loaded bitmap itself, not the view.
	 */
	private int angle;
	private Context context;
	/**
	 * Child rectangle in the parent's coordinates, which ProvokeImgLayout.onLayout passes to
	 * layout().
	 */
	private int imgLeft, imgTop, imgRight, imgBottom;

	public ProvokeImageView(Context context)
	{
		this(context, null);
		
	}

	public ProvokeImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ProvokeImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 加载表情包图标
	 */
	private void loadIcon()
	{
		int resId = R.drawable.icon_provoke_1;
		switch (type)
		{
		// Type 0 and any unknown type share the first icon.
		case 0:
		default:
			resId = R.drawable.icon_provoke_1;
			break;
		case 1:
			resId = R.drawable.icon_provoke_2;
			break;
		case 2:
			resId = R.drawable.icon_provoke_3;
			break;
		case 3:
			resId = R.drawable.icon_provoke_4;
			break;
		case 4:
			resId = R.drawable.icon_provoke_5;
			break;
		case 5:
			resId = R.drawable.icon_provoke_6;
			break;
		}
		
		try
		{
			// The bitmap arrives later in onResourceReady, so the view shows nothing until Glide
			// delivers it. Integer.MIN_VALUE for both target sizes asks Glide for the bitmap at
			// its original size.
			Glide.with(context).load(resId).asBitmap().transform(new RotateTransformation(context, angle))
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE)
			{

				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
				{
					setImageBitmap(resource);
				}

			});
		}
		catch (Exception e)
		{
			// Exceptions thrown while starting the load are only logged.
			e.printStackTrace();
		}
	}

	/**
	 * 沿贝塞尔曲线移动图片，结束后从父容器移除
	 * @param index 本图片的索引
	 */
	public void startAnimation(final int index)
	{
		if (startPoint != null && endPosition != null)
		{
			// 控制点的坐标
			int controllerPointX = (startPoint.x + endPosition.x) / 2;
			// The control point lies midway between the ends horizontally and 200 dp above the
			// start, so the path arcs upward. At density 1, start (0, 500) and end (400, 500) give
			// control (200, 300).
			int controllerPointY = startPoint.y - DensityUtil.dpToPx(context, 100) * 2;
			Point pointController = new Point(controllerPointX, controllerPointY);

			ValueAnimator valueAnim = ValueAnimator.ofObject(new PointEvaluator(pointController), startPoint, endPosition);

			// This view is its own update listener, so every frame moves it.
			valueAnim.addUpdateListener(this);
			valueAnim.setDuration(1000);
			valueAnim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					((ViewGroup) getParent()).removeView(ProvokeImageView.this);
					if(animationEndListener != null)
					{
						animationEndListener.onAnimationEnd(animation, index);
					}
				}

			});
			// With ease-in-out timing the view moves slowest near both ends of the curve.
			valueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			valueAnim.start();
		}
	}

	public void setImgBounds(int left, int top, int right, int bottom)
	{
		imgLeft = left;
		imgTop = top;
		imgRight = right;
		imgBottom = bottom;
	}

	public int getAngle()
	{
		return angle;
	}

	public int getImgBottom()
	{
		return imgBottom;
	}

	public int getImgLeft()
	{
		return imgLeft;
	}

	public int getImgRight()
	{
		return imgRight;
	}

	public int getImgTop()
	{
		return imgTop;
	}

	public int getType()
	{
		return type;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// setX and setY put the view's top-left corner on the curve point by changing its
		// translation from the laid-out position.
		Point point = (Point) animation.getAnimatedValue();
		setX(point.x);
		setY(point.y);
		invalidate();
	}

	public void setAngle(int angle)
	{
		this.angle = angle;
	}

	public void setEndPosition(Point endPosition)
	{
		this.endPosition = endPosition;
	}

	public void setImgBottom(int imgBottom)
	{
		this.imgBottom = imgBottom;
	}

	public void setImgLeft(int imgLeft)
	{
		this.imgLeft = imgLeft;
	}

	public void setImgRight(int imgRight)
	{
		this.imgRight = imgRight;
	}

	public void setImgTop(int imgTop)
	{
		this.imgTop = imgTop;
	}

	public void setOnAnimationEndLitener(OnAnimationEndListener onAnimationEndLitener)
	{
		this.animationEndListener = onAnimationEndLitener;
	}

	public void setStartPosition(Point startPosition)
	{
		// Lifts the start by 10 pixels. The caller's Point object is changed and kept, not copied,
		// so later changes to it move the start too.
		startPosition.y = startPosition.y - 10;
		this.startPoint = startPosition;
	}

	public void setType(int type)
	{
		// Loading begins immediately with the current angle, so set the angle before the type.
		this.type = type;
		loadIcon();
	}

	/**
	 * Raw TypeEvaluator that casts both ends to Point and bends the path through one fixed control
	 * point.
	 */
	private class PointEvaluator implements TypeEvaluator
	{

		private Point controlPoint;

		public PointEvaluator(Point controlPoint)
		{
			this.controlPoint = controlPoint;
		}

		/**
		 * 计算贝塞尔曲线动画点
		 * @param fraction 当前动画播放的分数。eg：从0.0到1.0
		 * @param startValue 动画起始点的值,曲线动画中将用到
		 * @param endValue 动画结束点的值,曲线动画中将用到
		 * @return 曲线上的点
		 */
		Point interpolate(float fraction, Point startValue, Point endValue)
		{
			// Quadratic Bézier (1-t)²·start + 2t(1-t)·control + t²·end, truncated to int. With the
			// example above, at fraction 0.5 y = 0.25·500 + 0.5·300 + 0.25·500 = 400, the top of
			// the arc.
			int x = (int) ((1 - fraction) * (1 - fraction) * startValue.x + (2 * fraction * (1 - fraction) * controlPoint.x) + fraction * fraction
					* endValue.x);
			int y = (int) ((1 - fraction) * (1 - fraction) * startValue.y + (2 * fraction * (1 - fraction) * controlPoint.y) + fraction * fraction
					* endValue.y);
			return new Point(x, y);
		}

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue)
		{
			return interpolate(fraction, (Point) startValue, (Point) endValue);
		}

	}

	/**
	 * Receives the finished animator and the index that was given to startAnimation.
	 */
	public interface OnAnimationEndListener
	{
		public void onAnimationEnd(Animator animation, int index);
	}
	
	/**
	 * Glide transformation that returns a new bitmap rotated by the angle. outWidth and outHeight
	 * are ignored, and the result is sized to the bounding box of the rotated source.
	 */
	private class RotateTransformation extends BitmapTransformation {

		  private float rotation=0.0f;

		  public RotateTransformation(Context context, float rotateRotationAngle) {
		    super(context);
		    rotation = rotateRotationAngle;
		  }

		  @Override protected Bitmap transform(BitmapPool pool,Bitmap toTransform, int outWidth, int outHeight) {
		    Matrix matrix = new Matrix();

		    matrix.postRotate(rotation);

		    return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),
		        toTransform.getHeight(), matrix, true);

		  }

		  @Override public String getId() {
		    // Part of Glide's cache key; putting the angle in it keeps bitmaps rotated by
		    // different angles from sharing an entry.
		    return "rotate"+rotation;
		  }
		}
}
