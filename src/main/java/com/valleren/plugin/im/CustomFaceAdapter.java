/*
 * Binds FaceObject items to swipe-list rows that each hold an image and a checkbox; the base
 * adapter calls bindItemView, which casts the item and hands it to bindFaceItem. An item with id
 * -1 is drawn as an add button with its checkbox hidden and disabled, while other items load their
 * picture through Glide and show the item's checked flag in the checkbox. setShowCheckBox only
 * changes a field that is read during binding, so rows must be bound again before the change
 * shows. Checkbox changes go to the optional listener, first as a per-face call and then as a
 * general selection change.
 */
package com.valleren.plugin.im;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.FaceObject;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.AppResources;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;

public class CustomFaceAdapter extends SwipeListAdapter {

	public interface OnFaceSelectListener {
		void onFaceChecked(FaceObject face, boolean isChecked);

		void onSelectionChanged();
	}

	/**
	 * Read only inside bindFaceItem, so a new value affects rows bound after it is set.
	 */
	private boolean showCheckBox = false;

	private OnFaceSelectListener listener;


	public CustomFaceAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public void setOnFaceSelectListener(OnFaceSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemLayoutId() {
		return AppResources.layout.item_im_custom_face;
	}

	public void setShowCheckBox(boolean show) {
		showCheckBox = show;

	}

	/**
	 * Both axes run the same keyframes over 150 ms, so the view grows from half size to 1.3 times
	 * and settles back at its normal size of 1.0.
	 */
	private void animateScale(View view) {
		float[] values = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
				1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet animatorSet = new AnimatorSet();
		// 让图标循环变大-缩小-正常,形成跳动的效果
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", values),
				ObjectAnimator.ofFloat(view, "scaleY", values));
		animatorSet.setDuration(150);
		animatorSet.start();
	}

	public void bindFaceItem(ViewHolder holder, FaceObject faceWrapper) {
		final FaceObject face = faceWrapper;
		ImageView iv = (ImageView) holder
				.findView(AppResources.id.iv_image);
		final CheckBox checkBox = (CheckBox) holder
				.findView(AppResources.id.checkBox);

		// 判断当前条目是否为"+"按钮，如果不是则执行条件内的代码，否则执行else
		if (face.getId() != -1) {

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// 勾选框可见不可见的设置
			checkBox.setEnabled(true);
			if (showCheckBox) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}

			// The medium-size URL is the default; file type 2 replaces it with the full path
			// resolved against the current server domain and switches to CENTER_INSIDE so the
			// whole image fits.
			String imagePath = ImageUrls.getMediumUrl(face.getFilePath());
			if (face.getFileType() == 2) {
				imagePath = ImageUrls.resolveUrl(face.getFilePath(),
						ServerConfig.currentDomain);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			com.bumptech.glide.Glide.with(context).load(imagePath).
					placeholder(AppResources.drawable.app_default_search_logo)
					.error(AppResources.drawable.app_default_search_logo_false)
					.into(iv);

			// 选中图片
			checkBox.setOnCheckedChangeListener(null);
			// The listener was removed just above, so restoring the stored state here does not
			// report a change through a listener left from an earlier bind of this reused row.
			if (face.isChecked()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else {

			checkBox.setVisibility(View.GONE);
			checkBox.setEnabled(false);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setBackgroundResource(AppResources.color.transparent);
			ImageLoader.getInstance().displayResource(context,
					iv,
					AppResources.drawable.icon_face_add_custom);

		}

		// The handler does not change the face's own checked flag; onFaceChecked receives the new
		// state. Because it reads the stored flag, the animation plays only on a change from
		// stored unchecked to checked.
		checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// 新勾选时播放跳动动画
						if (!face.isChecked() && isChecked) {
							animateScale(checkBox);
						}

						if (listener != null) {
							listener.onFaceChecked(face, isChecked);
							listener.onSelectionChanged();
						}
					}
				});
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {

		// The item must be a FaceObject; any other type fails with ClassCastException.
		FaceObject face = (FaceObject) item;

		bindFaceItem(holder, face);
	}
}
