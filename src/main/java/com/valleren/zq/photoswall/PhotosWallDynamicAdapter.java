/*
 * Binds photo-wall activity entries into swipe-list rows: the sender's avatar and name, the entry
 * date, a line with the number of uploaded photos, and the target album name. bindImages then
 * picks the picture layout: a single photo is shown large in one image view, and several photos go
 * into a grid backed by a new MediaResourceAdapter. Tapping either opens the gallery through
 * MediaGalleryLauncher on the photo paths, starting at the tapped index. toMediaResources and
 * toPaths build their lists in the same photo order, so a grid index matches a path index.
 */
package com.valleren.zq.photoswall;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MediaResourceAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotosWallDynamicAdapter extends SwipeListAdapter {

	public PhotosWallDynamicAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_photos_dynamic;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {
		bindDynamic(holder, (PhotosWallDynamic) item);
	}

	public void bindDynamic(ViewHolder holder, final PhotosWallDynamic dynamic) {
		TextView timeTv = (TextView) holder.findView(R.id.tv_time);

		final MyImageView photoImg = (MyImageView) holder.findView(R.id.child_image);
		final NoScrollGridView gridView = (NoScrollGridView) holder.findView(R.id.gridview);

		CircularImage userImg = (CircularImage) holder.findView(R.id.logo);
		TextView nickNameTv = (TextView) holder.findView(R.id.tv_name);
		TextView infoTv = (TextView) holder.findView(R.id.tv_num);
		TextView albumTv = (TextView) holder.findView(R.id.tv_wall_name);

		ImageLoader.getInstance().display(context, userImg, ImageUrls.resolveUrl(dynamic.getSender().getLogo(), ServerConfig.currentDomain));

		timeTv.setText(dynamic.getDate());
		nickNameTv.setText(dynamic.getSender().getName());
		// Reads "uploaded N photos to", with the album name shown after it on the row.
		infoTv.setText("上传" + dynamic.getPhotos().size() + "张照片到");
		albumTv.setText(dynamic.getAlbum().getName());

		// Always passes 0 as position, which every click forwards as the last argument of
		// openGallery.
		bindImages(dynamic, gridView, photoImg, 0);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void bindImages(final PhotosWallDynamic dynamic, NoScrollGridView gridView, final MyImageView photoImgView, final int position) {
		if (dynamic.getPhotos() != null) {
			MediaResourceAdapter adapter = new MediaResourceAdapter(context);

			// A single photo uses the large URL variant. An empty photo list takes the grid branch
			// and shows an empty grid.
			if (dynamic.getPhotos().size() == 1) {
				gridView.setVisibility(View.GONE);
				photoImgView.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().display(context, photoImgView, ImageUrls.resolveUrl(ImageUrls.getLargeUrl(dynamic.getPhotos().get(0).getPath()), ServerConfig.currentDomain));

				photoImgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> paths = new ArrayList<String>();
						paths.add(dynamic.getPhotos().get(0).getPath());
						MediaGalleryLauncher.openGallery(context, paths, 0, position);
					}

				});

			} else {
				gridView.setVisibility(View.VISIBLE);
				photoImgView.setVisibility(View.GONE);

				// A new adapter is built on every bind, so a recycled row never shows the previous
				// entry's grid contents.
				adapter.setItems(toMediaResources(dynamic));
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
						// Paths are rebuilt at tap time from the same entry, so the grid's "which"
						// selects the same photo in the gallery.
						ArrayList<String> paths = toPaths(dynamic);
						MediaGalleryLauncher.openGallery(context, paths, which, position);
					}
				});
			}
		} else {
			gridView.setVisibility(View.GONE);
			photoImgView.setVisibility(View.GONE);
		}

	}

	public static List<MediaResource> toMediaResources(PhotosWallDynamic dynamic) {
		List<MediaResource> mediaResources = new ArrayList<MediaResource>();
		if (dynamic.getPhotos() != null && dynamic.getPhotos().size() > 0) {
			for (int i = 0; i < dynamic.getPhotos().size(); i++) {
				MediaResource resource = dynamic.getPhotos().get(i).getMediaResource();
				// A photo whose resource has no file path is patched in place with type 1 and the
				// small URL of the photo path. The change stays on that MediaResource, so later
				// calls find a path and leave it alone.
				if (StringUtil.isEmpty(resource.getFilePath())) {
					resource.setFileType(1);
					resource.setFilePath(ImageUrls.getSmallUrl(dynamic.getPhotos().get(i).getPath()));
				}
				mediaResources.add(resource);
			}
		}

		return mediaResources;
	}

	/**
	 * Raw photo paths, not URL variants, in photo order.
	 */
	public static ArrayList<String> toPaths(PhotosWallDynamic dynamic) {
		ArrayList<String> paths = new ArrayList<String>();
		if (dynamic.getPhotos() != null && dynamic.getPhotos().size() > 0) {
			for (int i = 0; i < dynamic.getPhotos().size(); i++) {
				Photo photo = dynamic.getPhotos().get(i);
				paths.add(photo.getPath());
			}
		}

		return paths;
	}
}
