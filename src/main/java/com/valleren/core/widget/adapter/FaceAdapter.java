/*
 * Feeds a grid of face items in one of three modes fixed at construction: FACE_RESOURCE shows
 * drawables, FACE_EMOJI shows emoji text or a delete icon, and FACE_CUSTOM loads images from file
 * paths with Glide. getView inflates a layout for the mode, binds the item, then applyItemLayout
 * sets the bound view's height and top margin in dp. setWidth recomputes the size used for
 * resource and emoji items from the width available.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valleren.core.AppResources;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.FaceObject;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

import java.util.List;

/**
 * 表情适配器
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private List<FaceObject> faces;
	private LayoutInflater inflater;
	private int viewType = FaceObject.FACE_RESOURCE;

	/**
	 * Sizes in dp. For resource and emoji items, itemWidth becomes the view height and margin its
	 * top margin; custom items take bottomItemHeight as their height.
	 */
	private int itemHeightDp = 45;
	private int itemWidth = 55;
	private int spacing = 4;
	private int margin = 10;
	private int topItemHeight = 58;
	private int bottomItemHeight = 80;
	private int padding = 4;


	public FaceAdapter(Context context, List<FaceObject> faces, int viewType) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.faces = faces;
		this.viewType = viewType;
	}

	private void applyItemLayout(RelativeLayout parentLayout, View view,
			int viewType) {
		int topMarginDp = 0;
		int heightDp = 0;
		int param1 = 0;
		int param2 = 0;

		if (viewType == FaceObject.FACE_RESOURCE || viewType == FaceObject.FACE_EMOJI) {
			param1 = itemHeightDp;
			heightDp = itemWidth;
			param2 = spacing;
			topMarginDp = margin;
		} else {
			param1 = topItemHeight;
			heightDp = bottomItemHeight;
			param2 = padding;
			topMarginDp = 0;
		}

		// The view must sit in a RelativeLayout, or this cast throws ClassCastException. Only the
		// height changes, plus the top margin for resource and emoji items.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.height = DensityUtil.dpToPx(context, heightDp);

		if (viewType == FaceObject.FACE_RESOURCE || viewType == FaceObject.FACE_EMOJI)
			layoutParams.setMargins(0,
					DensityUtil.dpToPx(context, topMarginDp), 0, 0);
		//当前设置是 imageView
		view.setLayoutParams(layoutParams);

	}

	// 按可用宽度计算表情项的尺寸
	private void computeLayout(int width) {
		// A width of 0 falls back to 298dp, giving justX 0 and correctLayout 221; resource and
		// emoji items then get 221 / 3 - 1 - 10 = 62dp and custom items 99dp. A 268dp width gives
		// 191 / 3 - 1 - 10 = 52dp.
		if (width == 0) {
			width = DensityUtil.floatDpToPx(context, 298f);
		}
		int justX = 298 - DensityUtil.pxToDp(context, width);
		int correctLayout = 241 - justX - 20;

		int spanX = correctLayout
				/ (viewType == FaceObject.FACE_CUSTOM ? 2 : 3) - 1
				- margin;
		// Views bound earlier keep their old height until they are bound again.
		spacing = 2;
		itemWidth = spanX;
	}

	public void setWidth(int width) {
		computeLayout(width);
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaceObject face = faces.get(position);
		FaceViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new FaceViewHolder();

			// Any other viewType inflates the first layout and binds no image, and the later
			// branches skip it.
			if (viewType == FaceObject.FACE_RESOURCE) {
				view = inflater.inflate(AppResources.Layout.im_smiley_item_1, null);
				holder.faceImage = (ImageView) view
						.findViewById(AppResources.Id.item_iv_face);
			} else if (viewType == FaceObject.FACE_EMOJI) {
				view = inflater.inflate(AppResources.Layout.im_smiley_item_2, null);
				holder.faceText = (TextView) view.findViewById(AppResources.Id.item_tv_face);
				holder.faceImage = (ImageView) view.findViewById(AppResources.Id.item_iv_face);
			} else if (viewType == FaceObject.FACE_CUSTOM) {
				view = inflater.inflate(AppResources.Layout.im_smiley_item_3, null);
				holder.faceImage = (ImageView) view.findViewById(AppResources.Id.item_iv_face);
			} else {
				view = inflater.inflate(AppResources.Layout.im_smiley_item_1, null);
			}
			holder.faceParent=(RelativeLayout)view.findViewById(AppResources.Id.item_iv_face_parent);
			view.setTag(holder);
		} else {
			holder = (FaceViewHolder) convertView.getTag();
			view = convertView;
		}

		if (viewType == FaceObject.FACE_RESOURCE) {
			if (face.getResourceId() == AppResources.CalendarResources.selector_face_delete) {
				holder.faceImage.setImageResource(face.getResourceId());
			} else {
				// A resource id of 0 gets a transparent image, so a recycled cell shows nothing
				// instead of its old face.
				if (face.getResourceId() == 0) {
					holder.faceImage.setImageResource(AppResources.DrawableResources.transparent);
				} else {
					holder.faceImage.setImageResource(face.getResourceId());
				}
			}
		} else if (viewType == FaceObject.FACE_EMOJI) {
			// The delete key shows as an image; other emoji show as text, with the image cleared
			// and hidden.
			if (face.getResourceId() == AppResources.CalendarResources.selector_face_delete) {
				holder.faceImage.setImageResource(AppResources.CalendarResources.selector_face_delete);
				holder.faceImage.setVisibility(View.VISIBLE);
				holder.faceText.setVisibility(View.GONE);
			} else {
				holder.faceText.setText(face.getEmoji());
				holder.faceImage.setVisibility(View.GONE);
				holder.faceText.setVisibility(View.VISIBLE);
				holder.faceImage.setImageResource(AppResources.DrawableResources.transparent);
			}
		} else if (viewType == FaceObject.FACE_CUSTOM) {
			// The scale type is set on each bind because recycled views keep the old one. fileType
			// 2 resolves the path against the current server domain and fits the image inside;
			// other types use the medium-size URL and crop.
			if (StringUtil.isNotEmpty(face.getFilePath())) {
				String imgUrl = ImageUrls.getMediumUrl(face.getFilePath());
				holder.faceImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (face.getFileType() == 2) {
					imgUrl = ImageUrls.resolveUrl(face.getFilePath(),ServerConfig.currentDomain);
					holder.faceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				Glide.with(context).load(
						imgUrl)
						.placeholder(AppResources.CalendarResources.app_default_search_logo)
						.error(AppResources.CalendarResources.app_default_search_logo_false)
						.into(holder.faceImage);
			} else {
				holder.faceImage.setImageResource(AppResources.DrawableResources.transparent);
				holder.faceImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
		// Emoji cells size both the text and the image, since either one may be the visible one.
		if (viewType == FaceObject.FACE_RESOURCE || viewType == FaceObject.FACE_CUSTOM) {
			applyItemLayout(holder.faceParent, holder.faceImage, viewType);
		} else if (viewType == FaceObject.FACE_EMOJI) {
			applyItemLayout(holder.faceParent, holder.faceText, viewType);
			applyItemLayout(holder.faceParent, holder.faceImage, viewType);
		}
		return view;
	}

	class FaceViewHolder {
		private TextView faceText;
		private ImageView faceImage;
		private RelativeLayout faceParent;
	}
}
