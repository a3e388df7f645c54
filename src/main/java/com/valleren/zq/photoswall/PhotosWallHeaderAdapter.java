/*
 * Binds a list of Photo objects to a RecyclerView, one small image per item, loaded through
 * ImageLoader. The overridden RecyclerView callbacks only cast and delegate to createHolder and
 * bindHolder. An optional click listener receives the bound position.
 */
package com.valleren.zq.photoswall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;

import java.util.ArrayList;

public class PhotosWallHeaderAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Photo> photos;
	private OnPhotoClickListener itemClickListener;

	public interface OnPhotoClickListener {

		public void onPhotoClick(View view, int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Caches the parent's context and inflater, which bindHolder reuses for image loading;
	 * RecyclerView always creates a holder before binding it.
	 */
	public ViewHolder createHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.item_photos_image_item, parent, false);
		ViewHolder holder = new ViewHolder(itemView);
		holder.imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
		return holder;
	}

	/**
	 * Turns the photo path into the small-image URL. The click listener is attached only if it was
	 * set before binding, and it reports the position captured at bind time.
	 */
	public void bindHolder(final ViewHolder holder, final int position) {
		ImageLoader.getInstance().display(context, holder.imageView,
				ImageUrls.getSmallUrl(photos.get(position).getPath()));
		if (itemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClickListener.onPhotoClick(holder.itemView, position);
				}
			});
		}
	}

	public void setOnPhotoClickListener(OnPhotoClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
