/*
 * Shows an image passed in the fragment arguments in a zoomable clip view with a border overlay,
 * and lets the user rotate it in 90-degree steps or undo all rotation at once. initData stores the
 * screen size first. It then builds the bitmap through loadBitmap, which reads that screen size.
 * The result goes to the clip view, and a horizontal padding converted from dp goes to both views.
 * onClick keeps the running rotation total in step with each bitmap it replaces.
 */
package com.valleren.plugin.imgeditor.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valleren.plugin.AppResources;
import com.valleren.plugin.imgeditor.fragment.base.BaseFragment;
import com.valleren.plugin.widget.view.clipview.ClipBitmapUtil;
import com.valleren.plugin.widget.view.clipview.ClipImageBorderView;
import com.valleren.plugin.widget.view.clipview.ClipZoomImageView;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;

public class ClipFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = ClipFragment.class.getSimpleName();

	/**
	 * Current displayed bitmap; loadBitmap and every rotate or restore tap replace it.
	 */
	private Bitmap bitmap;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Set twice: loadBitmap stores the source file's size here, then initData overwrites both with
	 * the transformed bitmap's size.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	private final int maxSize = 1024;
	private ImageBean imageBean;
	/**
	 * Sum of rotate taps in degrees, e.g. three taps give 270; restore rotates back by its
	 * negation and resets it to 0.
	 */
	private float rotation = 0;
	/**
	 * Holds 100 in dp until initData converts it to pixels in place.
	 */
	private int padding = 100;

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.fragment_clip;
	}

	@Override
	protected void initViews() {
		rotateText = findView(AppResources.PluginId.tv_rotate);
		restoreText = findView(AppResources.PluginId.tv_restore);
		squareText = findView(AppResources.PluginId.tv_squre);
		clipImageView = findView(AppResources.PluginId.iv_clip);
		clipBorderView = findView(AppResources.PluginId.mClipImageView);
	}
	
	@Override
	protected void initData() {
		rotateText.setOnClickListener(this);
		restoreText.setOnClickListener(this);
		squareText.setOnClickListener(this);

		// Must be set before loadBitmap, which divides them by the decoded bitmap's size.
		viewWidth = AndroidSysUtil.getScreenWidth(appContext);
		viewHeight = AndroidSysUtil.getScreenHeight(appContext);

		Bundle bundle = getArguments();
		// getArguments must be non-null and carry an ImageBean under the key "imagePath", or this
		// line throws.
		imageBean = (ImageBean) bundle.getSerializable("imagePath");
		bitmap = loadBitmap(imageBean.getPath());
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		clipImageView.setImageBitmap(bitmap);

		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				padding, getResources().getDisplayMetrics());
		clipImageView.setHorizontalPadding(padding);
		clipBorderView.setHorizontalPadding(padding);

	}

	/**
	 * 根据比例进行缩放、旋转，并不进行压缩
	 * @param imagePath
	 * @return
	 */
	private Bitmap loadBitmap(String imagePath) {
		// The bitmap is decoded at roughly screen size; the scale factors below come from the
		// decoded bitmap's dimensions, to which the matrix is applied.
		bitmap = BitmapUtil.decodeScaledBitmap(imagePath, viewWidth, viewHeight);
	    BitmapUtil.ImageSize imageSize = BitmapUtil.getImageSize(imagePath);
	    bitmapWidth = imageSize.width;
	    bitmapHeight = imageSize.height;
		// Both ratios use the decoded bitmap's size, not the file size read above; the file size
		// only decides the rotation.
		float widthScale = (float) viewWidth / (float) bitmap.getWidth();
		float heightScale = (float) viewHeight / (float) bitmap.getHeight();

		Matrix matrix = new Matrix();
		// Rotates 90 degrees only when the source file is larger than the screen in both width and
		// height.
		if (bitmapWidth > viewWidth && bitmapHeight > viewHeight) {
			matrix.setRotate(90);
		}

		// Example with a 1080x1920 screen: a 540x1440 bitmap gives 2.0 and 1.33, so it scales by
		// 2.0; a 2160x2400 bitmap gives 0.5 and 0.8, so it scales by 0.8; any other mix, such as
		// 0.5 and 1.2, falls through to widthScale.
		if (widthScale > heightScale && heightScale >= 1) {
			// postScale runs after any setRotate, so factors computed from the unrotated sides are
			// applied to the rotated image.
			matrix.postScale(widthScale, widthScale);
		} else if (widthScale < heightScale && heightScale <= 1) {
			matrix.postScale(heightScale, heightScale);
		} else {
			matrix.postScale(widthScale, widthScale);
		}
		
		// The filter flag smooths the scaled pixels; the result replaces the field and is also
		// returned.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	private TextView rotateText;
	private TextView restoreText;
	private TextView squareText;
	private ClipZoomImageView clipImageView;
	private ClipImageBorderView clipBorderView;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.PluginId.tv_rotate) {
			rotation = rotation + 90;
			bitmap = ClipBitmapUtil.rotateBitmap(bitmap, +90.0f);
			clipImageView.setImageBitmap(bitmap);

		} else if (id == AppResources.PluginId.tv_restore) {
			// Undoes all taps in one rotation by the negated total before the counter is cleared.
			bitmap = ClipBitmapUtil.rotateBitmap(bitmap, -rotation);
			clipImageView.setImageBitmap(bitmap);
			rotation = 0;

		} else if (id == AppResources.PluginId.tv_squre) {

		}
	}
}
