/*
 * Binds picked images into rows whose selection checkbox is always hidden. A path to a local file
 * is loaded through the shared ImageLoader, which needs the context to be an Activity. Any other
 * path is treated as relative to the server, prefixed with the current domain and loaded with
 * Glide. An empty path leaves the image view as it was.
 */
package com.valleren.zq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class ImagePickAdapter extends SwipeListAdapter {


	public ImagePickAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.cus_picture_selection_item;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object itemObj) {
		bindImage(holder, (ImageBean)itemObj);
	}

	public void bindImage(ViewHolder holder, ImageBean bean) {
		holder.findView(R.id.child_checkbox).setVisibility(View.GONE);
		String path = bean.getPath();
		if (StringUtil.isNotEmpty(path)) {
			if (ImageUrls.isLocalFile(path)) {
				ImageLoader.getInstance().display((Activity) context, (ImageView) holder.findView(R.id.child_image), path);
			} else {
				// The domain is prepended as plain text, e.g. /upload/a.jpg becomes currentDomain
				// followed by /upload/a.jpg.
				path = ServerConfig.currentDomain + path;
				Glide.with(context).load(path).into((ImageView) holder.findView(R.id.child_image));
			}
		}
	}
}
