/*
 * Sizes an ImageView from image dimensions supplied by the caller, ignoring the drawable and the
 * parent's measure specs. The caller stores the real width and height through the setters.
 * onMeasure then caps the width at the max_width attribute, scales the height by the same ratio
 * and clamps both to a fixed ceiling.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valleren.core.AppResources;

/**
 * 按最大宽度等比缩放gif图片尺寸的控件
 */
public class MyGifMovieView extends ImageView {
	/**
	 * Pixel limit read from the max_width attribute, or Integer.MAX_VALUE when the attribute is
	 * absent.
	 */
	private int maxWidth;
	private int viewWidth;// 视图显示的宽度
	private int viewHeight;// 视图显示的高度
	private int realMovieWidth;// gif图片的宽度
	private int realMovieHeight;// gif图片的高度
	// 屏幕显示上限值
	private static int maxViewWidth = 720;
	private static int maxViewHeight = 1280;

	public int getRealMovieHeight() {
		return realMovieHeight;
	}

	public int getRealMovieWidth() {
		return realMovieWidth;
	}

	public MyGifMovieView(Context context) {
		this(context, null);
	}

	public MyGifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 其他构造函数最终都会调用这个三个参数的构造函数
	 */
	public MyGifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs, defStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleables.MyGifMovieView);
		// 读取最大宽度，未设置时不限制
		maxWidth = a.getDimensionPixelSize(AppResources.Styleables.MyGifMovieView_max_width, Integer.MAX_VALUE);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 必须重写，不然就只是使用的imageview的测量函数了。
		int newWidth = realMovieWidth > maxWidth ? maxWidth : realMovieWidth;// 大尺寸图取最大宽度，小尺寸图取（原本）宽度
		int newHeight = realMovieHeight;

		// Until both real dimensions are set, the view takes its suggested minimum size.
		if (newWidth == 0 || newHeight == 0) {

			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
		else {
			// 高度按宽度的缩放比例等比缩放
			float aspect = (float) newWidth / (float) realMovieWidth;
			newHeight = (int) (((float) realMovieHeight) * aspect);

			this.viewWidth = newWidth;
			this.viewHeight = newHeight;
			// 不超过屏幕显示上限值
			if (this.viewWidth > maxViewWidth) this.viewWidth = maxViewWidth;
			if (this.viewHeight > maxViewHeight) this.viewHeight = maxViewHeight;

			setMeasuredDimension(viewWidth, viewHeight);
		}
	}

	/**
	 * Neither setter requests a layout, so new values take effect on the next measure pass.
	 */
	public void setRealMovieHeight(int realMovieHeight) {
		this.realMovieHeight = realMovieHeight;
	}

	public void setRealMovieWidth(int realMovieWidth) {
		this.realMovieWidth = realMovieWidth;
	}

}
