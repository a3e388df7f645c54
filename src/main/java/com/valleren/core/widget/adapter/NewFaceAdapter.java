/*
 * Binds FaceObject items into grid cells in one of three modes. Mode 1 shows a drawable resource,
 * mode 2 shows emoji text with an image only for the delete entry, and mode 3 loads an image from
 * a file path through Glide. The mode picks the item layout at construction and the branch in
 * bindFace, which BaseQuickAdapter reaches through convert for each row. setAvailableWidth
 * recomputes itemHeight from the panel width, and applyItemLayout applies it to mode-1 and mode-2
 * cells. Clicks and long clicks go to an optional OnFaceClickListener.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.AppResources;
import com.valleren.core.config.AppConfig;
import com.valleren.core.model.FaceObject;
import com.valleren.util.DimenUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.UrlUtil;

import java.util.List;

public class NewFaceAdapter extends BaseQuickAdapter {

	private Context context;
	/**
	 * Expected to be 1, 2 or 3; any other value gets the mode-1 layout, but bindFace then sets no
	 * content and no size.
	 */
	private int mode = 1;
	private int defaultHeight = 45;
	/**
	 * Height in dp for mode-1 and mode-2 cells, replaced by computeItemHeight once
	 * setAvailableWidth is called.
	 */
	private int itemHeight = 55;
	private int columnCount = 4;
	private int itemMargin = 10;
	private int textItemHeight = 58;
	/**
	 * Height in dp used instead of itemHeight for mode-3 cells.
	 */
	private int imageItemHeight = 80;
	private int imageItemMargin = 4;

	public NewFaceAdapter(Context context, List<FaceObject> datas, int mode) {
		// this(...) must be the first statement, so the layout is chosen from mode here; the
		// constructor it calls stores context and mode.
		this(context, datas, mode, getSmileyResId(mode));
	}

	public NewFaceAdapter(Context context, List<FaceObject> faceList, int mode,
                          int itemRes) {
		super(itemRes, faceList);
		this.context = context;
		this.mode = mode;

	}

	/**
	 * Sets the view height from dp to pixels: itemHeight plus a top margin of itemMargin for modes
	 * 1 and 2, or imageItemHeight with margins untouched otherwise. The view's params must already
	 * be RelativeLayout.LayoutParams or the cast throws.
	 */
	private void applyItemLayout(RelativeLayout layout, View view, int mode) {
		int dh = defaultHeight;
		int th = itemHeight;
		int cc = columnCount;
		int rm = itemMargin;
		if (!(mode == 1 || mode == 2)) {
			dh = textItemHeight;
			th = imageItemHeight;
			cc = imageItemMargin;
			rm = 0;
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp.height = DimenUtil.dp2px(context, th);
		if (mode == 1 || mode == 2) {
			lp.setMargins(0, DimenUtil.dp2px(context, rm), 0, 0);
		}
		view.setLayoutParams(lp);
	}

	/**
	 * Unknown modes fall back to the mode-1 layout.
	 */
	private static int getSmileyResId(int mode) {
		int res;
		if (mode == 1) {
			res = AppResources.layout.im_smiley_item_1;
		} else if (mode == 2) {
			res = AppResources.layout.im_smiley_item_2;
		} else if (mode == 3) {
			res = AppResources.layout.im_smiley_item_3;
		} else {
			res = AppResources.layout.im_smiley_item_1;
		}
		return res;
	}

	private OnFaceClickListener listener;

	public void setOnFaceClickListener(OnFaceClickListener listener) {
		this.listener = listener;
	}

	public interface OnFaceClickListener {
		public void onFaceClick(FaceObject face);

		public boolean onFaceLongClick(FaceObject face, View v, int position);
	}

	// scales the item height of a 298 x 241 dp panel to the given width
	private void computeItemHeight(int w) {
		if (w == 0) {
			w = DimenUtil.dp2px(context, 298.0F);
		}
		int origW = 298;
		int origH = 241;
		// The height shrinks by as much as the width, converted back to dp, falls short of 298 dp;
		// e.g. 250 dp gives a delta of 48 and expH 193.
		int wDelta = origW - DimenUtil.px2dp(context, w);
		int expH = origH - wDelta;

		// After taking off 20 dp, the height is split over 2 rows in mode 3 or 3 rows otherwise,
		// less 1 and itemMargin: 250 dp in mode 1 gives 173 / 3 - 1 - 10 = 46 dp, and the 298 dp
		// default gives 221 / 3 - 11 = 62 dp, or 221 / 2 - 11 = 99 dp in mode 3.
		int expIH = expH - 20;
		if (mode == 3){
			int rc = 2;
			itemHeight = (expIH / rc) - 1 - itemMargin;
		}else{
			int rc = 3;
			itemHeight = (expIH / rc) - 1 - itemMargin;
		}
		columnCount = 2;

	}

	public void setAvailableWidth(int width) {
		computeItemHeight(width);
	}

	protected void bindFace(BaseViewHolder helper, final FaceObject face) {
		final ImageView iv = helper
				.getView(AppResources.id.item_iv_face);
		final TextView tv = helper
				.getView(AppResources.id.item_tv_face);
		final RelativeLayout layout = (RelativeLayout) helper
				.getView(AppResources.id.item_iv_face_parent);

		// 表情
		if (mode == 1) {
			if (face.getResourceId() == AppResources.drawable.selector_face_delete) {
				iv.setImageResource(face.getResourceId());
			} else {
				// A resource id of 0 shows a transparent colour, so padding cells stay blank.
				if (face.getResourceId() == 0){
					iv.setImageResource(AppResources.color.transparent);
				}else{
					iv.setImageResource(face.getResourceId());
				}
			}
		} else if (mode == 2) {
			if (face.getResourceId() == AppResources.drawable.selector_face_delete) {
				iv.setImageResource(AppResources.drawable.selector_face_delete);
				iv.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(face.getEmoji());
				iv.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				// The hidden image is still reset, so a reused holder that last showed the delete
				// icon keeps no stale drawable.
				iv.setImageResource(AppResources.color.transparent);
			}
		} else if (mode == 3) {
			if (StringUtil.isNotEmpty(face.getFilePath())) {
				String url = UrlUtil.toImageUrl(face.getFilePath());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// File type 2 loads a thumbnail URL built with AppConfig.THUMBNAIL_PARAM and fits
				// it inside the cell instead of cropping.
				if (face.getFileType() == 2) {
					// 缩小
					url = UrlUtil.toThumbnailUrl(face.getFilePath(), AppConfig.THUMBNAIL_PARAM);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				Glide.with(context).load(url)
						.placeholder(AppResources.drawable.app_default_search_logo)
						.error(AppResources.drawable.app_default_search_logo_false)
						.into(iv);
			} else {
				iv.setImageResource(AppResources.color.transparent);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

		}

		// Mode 2 sizes the text view, and modes 1 and 3 size the image view.
		if (mode == 1 || mode == 3) {
			applyItemLayout(layout, iv, mode);
		} else if (mode == 2) {
			applyItemLayout(layout, tv, mode);
		}

		// Listeners are set on every bind so they capture this item. The long click reads the
		// position when it fires and returns false without a listener, leaving the event
		// unconsumed.
		layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return listener == null ? false : listener.onFaceLongClick(
						face, layout, helper.getAdapterPosition());
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFaceClick(face);
				}
			}
		});
	}

	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		// The raw adapter passes Object, so every item in the list must be a FaceObject.
		FaceObject face = (FaceObject) item;
		bindFace(helper, face);
	}

}
