/*
 * Lays a flat, time-ordered photo list out as list rows of up to three thumbnails, with a date
 * header above each row that starts a new day. setPhotos stores the list and calls buildGroups,
 * which cuts it into DateGroup rows. getCount and getView read only those rows, plus one extra
 * footer position. getView fills each row's three slots through loadImage, which sizes each
 * thumbnail from its stored pixel size within bounds derived from the screen width. Taps report
 * the row's first-photo index and the slot, so a listener recovers the photo as
 * photos.get(position + subPosition).
 */
package com.valleren.zq.photoswall;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.util.TimeUtil;
import com.valleren.zq.R;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
	private View footerView;
	private Activity activity;
	/**
	 * Pixel bounds computed once in the constructor: every thumbnail is itemWidth wide and between
	 * minHeight and maxHeight tall.
	 */
	private int minHeight, maxHeight, itemWidth;
	private OnPhotoClickListener listener;
	private ArrayList<Photo> photos;
	private boolean showFooter = true;
	private boolean collapsed = false;
	/**
	 * One entry per rendered row, rebuilt from scratch by buildGroups.
	 */
	private ArrayList<DateGroup> groups = new ArrayList<DateGroup>();
	private float scale = 1.0f;

	public PhotoGridAdapter(Activity activity) {
		this.activity = activity;
		// Three columns with four 15dp gaps, one at each edge and two between columns. If the 15dp
		// gap converts to 45px on a 1080px screen, itemWidth = (1080 - 180) / 3 = 300, giving
		// maxHeight 450 and minHeight 240.
		itemWidth = (AndroidSysUtil.getScreenWidth(this.activity) - DensityUtil.dip2px(this.activity, 15.0F) * 4) / 3;
		maxHeight = itemWidth * 15 / 10;
		minHeight = itemWidth * 8 / 10;
	}

	private class ViewHolder {
		MyImageView[] images = new MyImageView[3];
		ImageView[] selectedImages = new ImageView[3];
		View[] backgrounds = new View[3];
		View timeLayout;
		TextView timeText;
	}

	// Checks whether time2 falls on the same (UTC) day as time1.
	private boolean isWithinSameDayWindow(final long time1, final long time2) {
		// time1 % milliSecs is the milliseconds since time1's UTC midnight, and the two branches
		// test whether time2 lies no further back than that midnight or no further ahead than the
		// next one. Example: time1 at 10:00 UTC is 36,000,000 ms into its day, so a time2 eleven
		// hours earlier gives an interval of 39,600,000 and returns false.
		final long milliSecs = 24 * 60 * 60 * 1000;

		if (time2 < time1) {
			long timeForTargetDate = time1 % milliSecs;
			long interval = time1 - time2;
			if (interval > timeForTargetDate)
				return false;
			else
				return true;
		} else {
			long timeForTargetDate = time1 % milliSecs;
			long interval = time2 - time1;
			// Equality counts as the same day, so a time2 exactly at the next UTC midnight still
			// returns true.
			if (timeForTargetDate + interval > milliSecs)
				return false;
			else
				return true;
		}
	}

	// Splits the photos into rows of up to three; a new day starts a new row with a date header.
	private void buildGroups() {
		groups.clear();
		if (photos == null || photos.isEmpty())
			return;

		// oldTime 0 doubles as "no previous photo". The first photo, and any photo after one whose
		// createTime is 0, therefore always opens a new dated row.
		long oldTime = 0;
		DateGroup group = null;

		for (int i = 0; i < photos.size(); i++) {
			boolean withinSameDayWindow = false;
			Photo photo = photos.get(i);
			if (oldTime != 0L) {
				// Compares with the immediately preceding photo, not the row's first photo, so
				// days are only split correctly when the list is ordered by time.
				withinSameDayWindow = isWithinSameDayWindow(oldTime, photo.getCreateTime());
			}

			oldTime = photo.getCreateTime();
			// A row closes when it holds three photos (group is nulled below) or when the day
			// changes. Example with days A,A,A,A,B: the rows are [A,A,A] with a header, [A]
			// without one, and [B] with one.
			if (null == group || !withinSameDayWindow) {
				group = new DateGroup();

				if (!withinSameDayWindow) {
					group.isDateHeader = true;
					group.title = TimeUtil.formatDateText(photo.getCreateTime());
				} else {
					// Reached only when a full row is followed by a photo from the same day, so
					// the new row carries no header.
					group.title = "";
				}

				// Index in photos of this row's first photo; getView hands it to the click
				// listener.
				group.position = i;
				groups.add(group);
			}	

			group.photos.add(photo);

			if (group.photos.size() == 3) {
				group = null;
			}
		}
	}

	/**
	 * Clears the image loader's memory cache for this activity.
	 */
	public void pauseImageLoad() {
		ImageLoader.getInstance().clearMemory((Context) activity);
	}

	public void loadImage(Photo photo, MyImageView photoImage) {
		// Cancels any Glide request still bound to this recycled view, so an earlier row's image
		// cannot land on it.
		Glide.clear(photoImage);

		photoImage.setRealMovieWidth(0);
		photoImage.setRealMovieHeight(0);
		String thumbUrl = null;
		if (photo != null && photo.getMediaResource() != null && StringUtil.isNotEmpty(photo.getMediaResource().getFilePath())) {
			MediaResource mediaResource = photo.getMediaResource();
			// Resources of file type 5 take their thumbnail from getFileImagePath instead of
			// getFilePath. Either path is resolved against the current domain and turned into the
			// medium URL variant.
			if (mediaResource.getFileType() == 5) {
				thumbUrl = ImageUrls.getMediumUrl(ImageUrls.resolveUrl(mediaResource.getFileImagePath(), ServerConfig.currentDomain));
			} else {
				thumbUrl = ImageUrls.getMediumUrl(ImageUrls.resolveUrl(mediaResource.getFilePath(), ServerConfig.currentDomain));
			}
			try {
				// imageSize is parsed as "width,height". A null value, a missing comma or a
				// non-number throws and lands in the catch, which uses itemWidth by minHeight.
				String imageSize = mediaResource.getImageSize();
				int imageWidth = (int) (Integer.parseInt(imageSize.split(",")[0]) * scale);
				int imageHeight = (int) (Integer.parseInt(imageSize.split(",")[1]) * scale);
				int _itemHeight = (int) (imageHeight * BitmapUtil.getScaleRatio(itemWidth, maxHeight, imageWidth, imageHeight));
				photoImage.setRealMovieWidth(itemWidth);

				// The fitted height is clamped into [minHeight, maxHeight]; with the 300/240/450
				// bounds, a computed 75 becomes 240 and a computed 1200 becomes 450.
				if (_itemHeight < minHeight) {
					_itemHeight = minHeight;
				} else if (_itemHeight > maxHeight) {
					_itemHeight = maxHeight;
				}

				photoImage.setRealMovieHeight(_itemHeight);
			} catch (Exception e) {
				photoImage.setRealMovieWidth(itemWidth);
				photoImage.setRealMovieHeight(minHeight);
			}
			// The size is set and a layout requested before the loader is asked for an image
			// resized to the view's widget size.
			photoImage.requestLayout();
			ImageLoader.getInstance().displayResized(this.activity, photoImage, thumbUrl, photoImage.getWidgetWidth(), photoImage.getWidgetHeight());
		} else {
			// Without a media resource file path, the photo's own path is used at the minimum row
			// height.
			photoImage.setRealMovieWidth(itemWidth);
			photoImage.setRealMovieHeight(minHeight);
			photoImage.requestLayout();
			thumbUrl = ImageUrls.getMediumUrl(photo.getPath());
			ImageLoader.getInstance().displayResized(this.activity, photoImage, thumbUrl, photoImage.getWidgetWidth(), photoImage.getWidgetHeight());
		}
	}

	public void setOnPhotoClickListener(OnPhotoClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds the list reference and regroups at once; later edits to that list are not reflected
	 * until setPhotos runs again, and the list view only redraws once the caller notifies the
	 * adapter.
	 */
	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
		buildGroups();
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
		this.showFooter = true;
	}

	/**
	 * Empties the rows but keeps photos, so getCount then reports only the footer slot.
	 */
	public void clearGroups() {
		groups.clear();
	}

	@Override
	public int getCount() {
		// Rows plus one trailing footer slot. Example: 7 photos from one day make 3 rows and a
		// count of 4.
		return (null == groups ? 0 : groups.size()) + (showFooter ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every position past the last row is the footer, a single blank 62dp spacer that is
		// created once and reused.
		if (showFooter && position >= groups.size()) {
			if (footerView == null) {
				footerView = new View(this.activity);
				footerView.setClickable(false);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AndroidSysUtil.getScreenWidth(this.activity), DensityUtil.dip2px(this.activity, 62.0F));
				footerView.setLayoutParams(lp);
				footerView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
			}
			convertView = footerView;
		} else {
			ViewHolder holder = null;
			// The cached footer carries no ViewHolder tag, so it is never reused as a row; a fresh
			// row is inflated in its place.
			if (null == convertView || (null != convertView && convertView == footerView)) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.griditem_layout_photos_grid_item, null);

				holder = new ViewHolder();

				holder.images[0] = (MyImageView) convertView.findViewById(R.id.photos_image_0);
				holder.selectedImages[0] = (ImageView) convertView.findViewById(R.id.selected_image_0);
				holder.backgrounds[0] = convertView.findViewById(R.id.photos_bg_0);
				holder.images[1] = (MyImageView) convertView.findViewById(R.id.photos_image_1);
				holder.selectedImages[1] = (ImageView) convertView.findViewById(R.id.selected_image_1);
				holder.backgrounds[1] = convertView.findViewById(R.id.photos_bg_1);
				holder.images[2] = (MyImageView) convertView.findViewById(R.id.photos_image_2);
				holder.selectedImages[2] = (ImageView) convertView.findViewById(R.id.selected_image_2);
				holder.backgrounds[2] = convertView.findViewById(R.id.photos_bg_2);
				holder.timeLayout = convertView.findViewById(R.id.photos_time_layout);
				holder.timeText = (TextView) convertView.findViewById(R.id.photos_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DateGroup group = groups.get(position);
			// Header rows show the date at its natural height. Other rows keep a hidden 15dp strip
			// so the spacing between rows stays even.
			if (group.isDateHeader) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.timeLayout.setLayoutParams(lp);

				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.timeText.setText(group.title);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 15.0F));
				holder.timeLayout.setLayoutParams(lp);
				holder.timeLayout.setVisibility(View.INVISIBLE);
			}

			for (int i = 0; i < 3; i++) {
				// Empty slots in a short row stay INVISIBLE rather than GONE and keep the minimum
				// size, so filled slots stay in their columns. They are also disabled so they take
				// no clicks.
				if (i >= group.photos.size()) {
					holder.images[i].setRealMovieWidth(itemWidth);
					holder.images[i].setRealMovieHeight(minHeight);
					holder.images[i].requestLayout();
					holder.images[i].setVisibility(View.INVISIBLE);
					holder.selectedImages[i].setVisibility(View.GONE);
					holder.images[i].setEnabled(false);
					holder.backgrounds[i].setVisibility(View.INVISIBLE);
				} else {
					holder.images[i].setEnabled(true);
					holder.images[i].setVisibility(View.VISIBLE);
					holder.backgrounds[i].setVisibility(View.VISIBLE);

					final int index = i;
					holder.images[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (null != listener) {
								// group.position plus index is the tapped photo's index in photos.
								// Example: the second slot of a row starting at 3 reports (3, 1),
								// which is photos.get(4).
								listener.onPhotoClick(group.position, index);
							}
						}
					});

					final Photo photo = group.photos.get(i);
					loadImage(photo, holder.images[i]);
					// The tick is hidden first so a recycled row does not keep the previous
					// photo's selection mark.
					holder.selectedImages[i].setVisibility(View.GONE);
					if (photo.isSelected())
						holder.selectedImages[i].setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	/**
	 * One rendered row: up to three photos, an optional date title, and the index of its first
	 * photo in the flat list.
	 */
	class DateGroup {
		String title;
		boolean isDateHeader = false;
		int position;
		ArrayList<Photo> photos = new ArrayList<Photo>();
	}

	public interface OnPhotoClickListener {
		void onPhotoClick(int position, int subPosition);
	}

}
