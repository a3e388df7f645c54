/*
 * Shows MediaResource images as pager pages, one zoomable PhotoView each, with optional enter and
 * exit animations from a thumbnail rectangle. createPage, called from instantiateItem, picks the
 * URL (a stored original when OriginalPicStore marks one), sets a scale type from the declared
 * size and starts loadImage, which falls back to other URLs on failure. setStartRect arms a
 * one-shot enter animation that the next non-GIF page consumes. That page's URL and position are
 * kept so restoreTransform can later play the matching exit. Pages are kept by position in
 * photoViews.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.view.SmoothImageView;
import com.valleren.plugin.widget.view.previewphoto.attacher.PhotoViewAttacher.PreviewPhotoListener;
import com.valleren.plugin.widget.view.previewphoto.view.PhotoView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.OriginalPicStore;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	
	private Context context;
	
	private List<MediaResource> mediaList = new ArrayList<MediaResource>();
	
	private OriginalPicStore originalPicStore;
	
	private float screenWidth, screenHeight;
	
	private HashMap<Integer, PhotoView> photoViews = new HashMap<>();
	
	private PreviewPhotoListener tapListener;
	
	/**
	 * Set by setStartRect and cleared by the next non-GIF page that createPage builds, so each
	 * call animates one page.
	 */
	private boolean pendingTransform = false;
	
	private int startX, startY, startWidth, startHeight, startRotation;
	
	private SmoothImageView.OnTransformListener transformListener;
	
	public interface OnItemClickListener{
		
		public void onItemClick(final View v, int position);
	}
	
	protected OnItemClickListener itemClickListener;
	
	/**
	 * URL of the page that ran the enter animation, kept with its position below. restoreTransform
	 * only exits for this URL, and the empty start value never matches.
	 */
	private String transformUrl = "";
	
	private int currentPosition;
	
	public ImagePagerAdapter(final Context context, List<MediaResource> list){
		
		this.context = context;
		
		originalPicStore = OriginalPicStore.getInstance();
		originalPicStore.init(context);
		
		this.screenWidth = AndroidSysUtil.getScreenWidth(context);
		this.screenHeight = AndroidSysUtil.getScreenHeight(context);
		
		// A null list keeps the empty ArrayList, so getCount returns 0.
		if(list != null){
			mediaList = list;
		}
	}
	
	/**
	 * On failure this retries up to twice: first the URL from getMediumUrl(imgUrl) when isMedium
	 * is set, then the file image path when isUseFile is set. Each retry clears the flags it used.
	 * So createPage's call with (true, true, true) can become (false, true, false) and then
	 * (false, false, false), which ends the chain.
	 */
	private void loadImage(final MediaResource res, final String imgUrl, final PhotoView photoView, final boolean isMedium, final boolean isUseFile, final boolean isCacheOriginal){
		ImageLoader.getInstance().displayScaled(context, photoView, imgUrl, ScaleType.FIT_CENTER, isCacheOriginal, new RequestListener() {

			@Override
			public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
				if (isMedium) {
					loadImage(res, ImageUrls.getMediumUrl(imgUrl), photoView, false, isUseFile, false);
					// Returning true marks the failure handled, so Glide does not show its error
					// state while the retry loads.
					return true;
				} else if (isUseFile) {
					loadImage(res, ImageUrls.resolveUrl(res.getFileImagePath()),
							photoView, false, false, false);
					return true;
				} else {
				    photoView.setScaleType(ScaleType.FIT_CENTER);
				}
				return false;
			}

			@Override
			public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache,
					boolean isFirstResource) {
				try {
					if (resource instanceof GifDrawable) {
						photoView.setScaleType(ScaleType.FIT_CENTER);
					} else {
						int width = 0;
						int height = 0;
						if (resource instanceof GlideBitmapDrawable) {
							width = ((GlideBitmapDrawable) resource).getIntrinsicWidth();
							height = ((GlideBitmapDrawable) resource).getIntrinsicHeight();
						} else if (resource instanceof Bitmap) {
							width = ((Bitmap) resource).getWidth();
							height = ((Bitmap) resource).getHeight();
						}
						ScaleType scaleType = BitmapUtil.computeScaleType(context, photoView, width, height);
						// Only a CENTER_CROP result is acted on, by setting the go-to-top flag;
						// the scale type chosen in createPage stays.
						if (scaleType == ScaleType.CENTER_CROP) {
							photoView.setGotoTopFlag(true);
						}
					}
				} catch (Exception e) {
					// A failure while measuring switches off the hardware layer that createPage
					// enabled.
					AndroidSysUtil.setHardwareLayer(photoView, false);
				}
				return false;
			}

		});
	}
	
	public View createPage(ViewGroup parent, final int position) {
		
		final MediaResource res = mediaList.get(position);
		String imgUrl = res.getFilePath();
		final boolean isUseFile = !TextUtils.isEmpty(res.getFileImagePath());
		
		// These calls use the server file path, before imgUrl may be replaced by the original
		// below.
		originalPicStore.addChecked(imgUrl);
		boolean gif = res.getFileType() == 2;
		if(!TextUtils.isEmpty(originalPicStore.getOriginalPath(imgUrl)) && originalPicStore.isOriginal(imgUrl)){
			imgUrl = originalPicStore.getOriginalPath(imgUrl);
		}
		
		final PhotoView photoView = new PhotoView(parent.getContext());
		photoView.setOnViewTapListener(tapListener);
		photoView.setTargetImgUrl(imgUrl);
		photoViews.put(position, photoView);
		
		//图片的尺寸
		AndroidSysUtil.setHardwareLayer(photoView, true);
		
		String photoSize = res.getImageSize();
		// Pictures opened by path alone (MediaGalleryLauncher.openGallery) carry no size: unknown.
		if (TextUtils.isEmpty(photoSize)) {
			photoSize = "0,0";
		}
		
		// Size is expected as "width,height"; the "0,0" default above marks it unknown.
		int photoWidth =  Integer.parseInt(photoSize.split(",")[0]);
		int photoHeight = Integer.parseInt(photoSize.split(",")[1]);
		
		// Known size: a positive compareToScreen result gives CENTER_INSIDE, otherwise FIT_CENTER;
		// a 0 in either part gives CENTER_INSIDE.
		if(photoWidth != 0 && photoHeight != 0){
			if((BitmapUtil.compareToScreen(context, photoWidth, photoHeight) > 0)){
				photoView.setScaleType(ScaleType.CENTER_INSIDE);
			}else{
				photoView.setScaleType(ScaleType.FIT_CENTER);
			}
		}else{
			photoView.setScaleType(ScaleType.CENTER_INSIDE);
		}
		
		
		photoView.setImageResource(R.drawable.app_default_search_logo);
		if(gif){
			// GIF pages record the decoded frame size and the GIF flag on the view; loadImage
			// below runs for them too.
			ImageLoader.getInstance().display(context, photoView, imgUrl, new RequestListener() {

				@Override
				public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache,
						boolean isFirstResource) {
					photoView.setBackgroundResource(0);
					if(resource instanceof GifDrawable){
						GifDrawable gifDrawable = (GifDrawable)resource;
						photoView.setScaleType(ScaleType.CENTER_INSIDE);
						int w = gifDrawable.getIntrinsicWidth();
						int h = gifDrawable.getIntrinsicHeight();
						photoView.setRealWidth(w);
						photoView.setRealHeight(h);
						photoView.setGif(true);
						photoView.requestLayout();
					}
					return false;
				}

				@Override
				public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
					return false;
				}
			});
		}else{
			// The enter animation starts only on non-GIF pages, so a GIF page leaves
			// pendingTransform set for the next page built.
			if (pendingTransform) {
				pendingTransform = false;
				currentPosition = position;
				transformUrl = imgUrl;
				photoView.setOriginalRect(startWidth, startHeight, startX, startY, startRotation);
				// The wrapper reads transformListener as each state arrives, so a listener set
				// later still gets the enter states.
				photoView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
					
					@Override
					public void onTransform(int state) {
						if(transformListener != null)
							transformListener.onTransform(state);
					}
				});
				photoView.startEnter();
			}
		}
		
		loadImage(res, imgUrl, photoView, true, isUseFile, true);
		// -2 is WRAP_CONTENT for width and height.
		parent.addView(photoView, -2, -2);
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(itemClickListener != null){
					itemClickListener.onItemClick(v, position);
				}
				// Returning true consumes the long press, so the click listener does not run
				// the same callback on release.
				return true;
			}
		});

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(itemClickListener != null){
					itemClickListener.onItemClick(v, position);
				}
			}
		});
		
		return photoView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the photoViews entry for this position stays.
		container.removeView((View) object);
	}
	
	public PhotoView getPhotoView(int i) {
		return photoViews.get(i);
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, as createPage returns it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}
	
	public void setStartRect(int x, int y, int w, int h, int r){
		pendingTransform = true;
		startX = x;
		startY = y;
		startWidth = w;
		startHeight = h;
		startRotation = r;
	}
	
	public void setTransformListener(SmoothImageView.OnTransformListener listener){
		transformListener = listener;
	}
	
	public void setTapListener(PreviewPhotoListener listener) {
		this.tapListener = listener;
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	/**
	 * Returns true after starting the exit animation back to the stored start rectangle. This
	 * happens only if targetUrl equals transformUrl and that page's view is in photoViews. Unlike
	 * the enter wrapper, transformListener is passed directly here.
	 */
	public boolean restoreTransform(String targetUrl){
		if (!TextUtils.isEmpty(targetUrl) && targetUrl.equals(transformUrl)) {
			PhotoView view = getPhotoView(currentPosition);
			if (view == null) {
				return false;
			}
			view.setOriginalRect(startWidth, startHeight, startX, startY, startRotation);
			view.setOnTransformListener(transformListener);
			view.startExit();
			return true;
		}
		
		return false;
	}
	
}
