/*
 * Wraps Glide behind a single shared instance that loads URLs, GIFs and resource ids into
 * ImageViews. The private constructor routes Glide's network loads through an OkHttp client whose
 * interceptor reports download progress to ProgressManager, keyed by request URL. Most public
 * display, load and alias methods funnel into buildTargetFull, which returns the Glide Target for
 * cancelRequest. The rest go to displayFull, which also turns off transforms and, optionally,
 * animation, and returns nothing. Calls that pass no Options fall back to defaultOptions, so
 * setDefaultOptions must be called before them.
 */
package com.valleren.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.valleren.core.controller.ProgressManager;
import com.valleren.core.http.OkHttpClientImpl;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageLoader {
	private static final List<String> excludedActivities = Arrays
			.asList(new String[] { "com.valleren.calendar.activity.CalendarPersonalAct" });
	/**
	 * Created when the class loads, so the constructor's Glide registration runs before any caller
	 * gets the instance.
	 */
	private static ImageLoader instance = new ImageLoader();
	/**
	 * Fallback for calls that pass no Options; null until setDefaultOptions is called.
	 */
	private Options defaultOptions;
	private ArrayList<Object> pendingTargets = new ArrayList<Object>();

	private ImageLoader() {
		// 为图片请求加上下载进度回调
		okhttp3.OkHttpClient client = OkHttpClientImpl.getInstance().getClient().newBuilder()
				.addInterceptor(new okhttp3.Interceptor() {
					@Override
					public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain)
							throws IOException {
						// The response is obtained before wrapping, so progress is reported while
						// Glide reads the body stream, not while waiting for headers.
						final okhttp3.Response response = chain
								.proceed(chain.request());
						final okhttp3.Request request = chain
								.request();
						// Drops finished entries from ProgressManager before this download
						// registers its own key.
						ProgressManager.getInstance().removeFinished();
						// The full request URL is the key that ties start, progress and finish of
						// this download together in ProgressManager.
						final String key = request.url().toString();
						return response
								.newBuilder()
								.body(io.upload.progress.core.ProgressBodies.wrap(
										response.body(),
										new io.upload.progress.core.UploadProgressListener() {
											@Override
											public void onFinish() {
												super.onFinish();
												ProgressManager
														.getInstance()
														.markCompleteByKey(
																key);
											}

											@Override
											public void onStart(long contentLength) {
												super.onStart(contentLength);
												ProgressManager
														.getInstance()
														.registerKey(key);
											}

											@Override
											public void onProgress(
													long currentBytes,
													long contentLength,
													float percent,
													float speed) {
												// The percent is scaled by 100 and truncated to int,
												// so a percent of 0.425 is stored as 42.
												ProgressManager
														.getInstance()
														.setProgressByKey(
																key,
																(int) (percent * 100));
											}
										})).build();
					}
				}).build();

		// Registering the OkHttp loader for GlideUrl makes Glide's HTTP image fetches use the
		// progress-reporting client built above.
		com.bumptech.glide.Glide.get(BaseApplication.getInstance()).register(com.bumptech.glide.load.model.GlideUrl.class,
				InputStream.class, new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client));
		com.bumptech.glide.Glide.get(BaseApplication.getInstance()).setMemoryCategory(MemoryCategory.NORMAL);
	}

	/**
	 * Shortcut to buildTargetWithOptions with disk caching enabled.
	 */
	private Target buildTarget(Context context, ImageView imageView, String url,
			int loadType, Options config, boolean resizeHeight, boolean resizeWidth,
			RequestListener requestListener) {
		return buildTargetWithOptions(context, imageView, url, loadType, config,
				resizeHeight, resizeWidth, true, requestListener);
	}

	/**
	 * Builds and starts one Glide request and returns its Target, or null when no Options are
	 * available or building throws. The steps run in order: resolve the URL, pick the request type
	 * from loadType, attach an optional medium-size thumbnail, set the error image, the listener,
	 * the size override and the cache policy, and finally call into(imageView).
	 */
	private Target buildTargetFull(Context context, ImageView imageView, String url,
			int loadType, Options config, boolean isResized, boolean resizeWidth,
			boolean thumbnail, ScaleType scaleType, int width, int height,
			boolean isUseDiskCache, RequestListener requestListener) {
		// With neither an argument nor defaultOptions, only an error is logged and null is
		// returned.
		if (config == null && defaultOptions == null)
			LogToast.logError("Glide", "config不能为空,检查是否调用过initDefaultConfig");
		else {
			if (config == null) {
				config = defaultOptions;
			}
			url = ImageUrls.resolveUrl(url);
			Target target = null;

			try {
				GenericRequestBuilder builder;
				// 0: 默认, 1: l(), 其他: m()
				if (loadType == 0)
					builder = com.bumptech.glide.Glide
							.with(context).load(url);
				else if (loadType == 1) {
					builder = com.bumptech.glide.Glide
							.with(context).load(url)
							.asBitmap();
				} else {
					builder = com.bumptech.glide.Glide
							.with(context).load(url)
							.asGif();
				}

				// Thumbnails are skipped for .gif URLs and local files; other images first show
				// the 240-size variant from getMediumUrl while the full image loads.
				if ((thumbnail) && (!url.endsWith(".gif"))
						&& (!ImageUrls.isLocalFile(url))) {

					String strUrl = ImageUrls.getMediumUrl(url);

					GenericRequestBuilder builder1;
					if (loadType == 0)
						builder1 = com.bumptech.glide.Glide.with(context)
								.load(strUrl);
					else if (loadType == 1) {
						builder1 = com.bumptech.glide.Glide.with(context)
								.load(strUrl).asBitmap();
					} else {
						builder1 = com.bumptech.glide.Glide.with(context)
								.load(strUrl).asGif();
					}
					// Only the bitmap and drawable builders get centerCrop or fitCenter.
					// CENTER_CROP crops, and any other or null scaleType fits. A GIF thumbnail
					// builder matches neither and is left as is.
					if ((builder1 instanceof BitmapRequestBuilder))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((BitmapRequestBuilder) builder1).centerCrop();
						else {
							((BitmapRequestBuilder) builder1).fitCenter();
						}
					if ((builder1 instanceof DrawableRequestBuilder))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((DrawableRequestBuilder) builder1).centerCrop();
						else {
							((DrawableRequestBuilder) builder1).fitCenter();
						}
					builder.thumbnail(builder1);
				}

				// Passes config.width to error(int), which Glide reads as a drawable resource id
				// shown on failure; negative widths are not applied.
				if ((resizeWidth) && (config.width >= 0)) {
					builder.error(config.width);
				}

				if (requestListener != null) {
					builder.listener(requestListener);
				}

				// Both sizes must be positive to override; the 0 passed by buildTargetWithOptions
				// keeps Glide's sizing from the view.
				if ((width > 0) && (height > 0))
					builder.override(width, height);
				// Without disk caching the memory cache is skipped too, so each such request
				// fetches the source again.
				if (isUseDiskCache)
					builder.diskCacheStrategy(DiskCacheStrategy.ALL);
				else {
					builder.skipMemoryCache(true);
					builder.diskCacheStrategy(DiskCacheStrategy.NONE);
				}

				target =  builder
						.into(imageView);
			} catch (Exception e) {
				// Any failure while building is printed, and the method returns a null Target.
				e.printStackTrace();
			}

			return target;
		}
		return null;
	}

	/**
	 * Same as buildTargetFull without thumbnail, scale type or size override, leaving only the
	 * cache choice to the caller.
	 */
	private Target buildTargetWithOptions(Context context, ImageView imageView,
			String url, int loadType, Options config, boolean resizeHeight,
			boolean resizeWidth, boolean isUseDiskCache,
			RequestListener requestListener) {
		return buildTargetFull(context, imageView, url, loadType, config, resizeHeight,
				resizeWidth, false, null, 0, 0, isUseDiskCache, requestListener);
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Default path: loadType 0 with disk caching and defaultOptions, through the boolean overload.
	 */
	public Target display(Context context, ImageView imageView, String url) {
		return display(context, imageView, url, true);
	}

	public Target display(Context context, ImageView imageView, String url, int loadType) {
		return display(context, imageView, url, loadType, (RequestListener) null);
	}

	/**
	 * Loads as a bitmap (loadType 1) with defaultOptions and overrides the decoded size to width
	 * by height; if either is not positive the override is skipped.
	 */
	public Target displayResized(Context context, ImageView imageView,
			String url, int width, int height) {
		return buildTargetFull(context, imageView, url, 1, null, true, true,
				false, null, width, height, true, null);
	}

	public Target displayWithSize(Context context, ImageView imageView,
			String url, int loadType, int resizeHeight, int resizeWidth) {
		return displayWithSize(context, imageView, url, loadType, resizeHeight,
				resizeWidth, null);
	}

	public Target displayWithSize(Context context, ImageView imageView,
			String url, int loadType, int resizeHeight, int resizeWidth,
			RequestListener requestListener) {
		Target target = null;
		// -1 means not set; with both at -1 the call falls back to the default display.
		if ((resizeHeight == -1) && (resizeWidth == -1)) {
			target = display(context, imageView, url);
		} else {
			// Works on a copy, so defaultOptions is left unchanged, but defaultOptions must
			// already be set here. For resizeHeight -1 and resizeWidth 200, only width becomes 200
			// and only the width flag is true.
			Options config = defaultOptions.copy();

			if (resizeHeight >= 0)
				config.setHeight(resizeHeight);
			if (resizeWidth >= 0) {
				config.setWidth(resizeWidth);
			}

			target = buildTarget(context, imageView, url, loadType, config,
					resizeHeight == -1 ? false : true, resizeWidth == -1 ? false
							: true, requestListener);
		}

		return target;
	}

	public Target displayWithOptions(Context context,
			ImageView imageView, String url, int loadType, Options config,
			RequestListener requestListener) {
		return buildTarget(context, imageView, url, loadType, config, true, true,
				requestListener);
	}

	public Target displayWithOptions(Context context,
			ImageView imageView, String url, int loadType, Options config,
			boolean isUseDiskCache, RequestListener requestListener) {
		return buildTargetWithOptions(context, imageView, url, loadType, config, true,
				true, isUseDiskCache, requestListener);
	}

	public Target display(Context context, ImageView imageView, String url, int loadType,
			RequestListener requestListener) {
		return displayWithOptions(context, imageView, url, loadType, defaultOptions,
				requestListener);
	}

	public Target display(Context context, ImageView imageView, String url,
			int loadType, boolean isUseDiskCache) {
		return display(context, imageView, url, loadType, isUseDiskCache, (RequestListener) null);
	}

	public Target display(Context context, ImageView imageView, String url,
			int loadType, boolean isUseDiskCache, RequestListener requestListener) {
		return displayWithOptions(context, imageView, url, loadType, defaultOptions,
				isUseDiskCache, requestListener);
	}

	/**
	 * Loads with loadType 0 and a medium-size thumbnail scaled per scaleType, with disk caching;
	 * width and height override the size only when both are positive.
	 */
	public Target displayScaled(Context context, ImageView imageView,
			String url, ScaleType scaleType, int width, int height,
			RequestListener requestListener) {
		return buildTargetFull(context, imageView, url, 0, null, true, true,
				true, scaleType, width, height, true, requestListener);
	}

	public Target displayScaled(Context context, ImageView imageView,
			String url, ScaleType scaleType, RequestListener requestListener) {
		return buildTargetFull(context, imageView, url, 0, null, true, true,
				true, scaleType, 0, 0, true, requestListener);
	}

	/**
	 * Uses loadType 2, so the request is made with asGif().
	 */
	public Target display(Context context, ImageView imageView, String url,
			RequestListener requestListener) {
		return display(context, imageView, url, 2, requestListener);
	}

	public Target displayWithOptions(Context context,
			ImageView imageView, String url, Options config,
			RequestListener requestListener) {
		return displayWithOptions(context, imageView, url, 0, config,
				requestListener);
	}

	public Target display(Context context, ImageView imageView, String url,
			boolean isUseDiskCache) {
		return display(context, imageView, url, 0, isUseDiskCache);
	}

	public void bindActivity(Activity activity) {
	}

	/**
	 * Glide requires clearMemory to be called on the main thread.
	 */
	public void clearMemory(Context context) {
		com.bumptech.glide.Glide.get(context).clearMemory();
	}

	/**
	 * Loads a resource id with Glide's defaults; no Options, cache policy or listener apply.
	 */
	public void displayResource(Context context, ImageView imageView, int resId) {
		com.bumptech.glide.Glide.with(context)
				.load(Integer.valueOf(resId)).into(imageView);
	}

	/**
	 * Builds the same request as buildTargetFull, but also sets the placeholder from
	 * config.height, disables transformation, and disables animation for .gif URLs or when
	 * isAnimate is false; no Target is returned to the caller.
	 */
	public void displayFull(Context context, ImageView imageView, String url,
			int loadType, Options config, boolean isResizeHeight,
			boolean isResizeWidth, boolean thumbnail, ScaleType scaleType,
			int width, int height, boolean isUseDiskCache, boolean isAnimate,
			RequestListener requestListener) {
		if (config == null && this.defaultOptions == null)
			LogToast.logError("Glide", "config不能为空,检查是否调用过initDefaultConfig");
		else {
			if (config == null) {
				config = this.defaultOptions;
			}
			url = ImageUrls.resolveUrl(url);
			try {
				GenericRequestBuilder builder;
				if (loadType == 0)
					builder = com.bumptech.glide.Glide
							.with(context).load(url);
				else if (loadType == 1) {
					builder = com.bumptech.glide.Glide
							.with(context).load(url)
							.asBitmap();
				} else {
					builder = com.bumptech.glide.Glide
							.with(context).load(url)
							.asGif();
				}

				if ((thumbnail) && (!url.endsWith(".gif"))
						&& (!ImageUrls.isLocalFile(url))) {

					String strUrl = ImageUrls.getMediumUrl(url);

					GenericRequestBuilder builder1;
					if (loadType == 0)
						builder1 = com.bumptech.glide.Glide.with(context)
								.load(strUrl);
					else if (loadType == 1) {
						builder1 = com.bumptech.glide.Glide.with(context)
								.load(strUrl).asBitmap();
					} else {
						builder1 = com.bumptech.glide.Glide.with(context)
								.load(strUrl).asGif();
					}
					if ((builder1 instanceof BitmapRequestBuilder))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((BitmapRequestBuilder) builder1).centerCrop();
						else {
							((BitmapRequestBuilder) builder1).fitCenter();
						}
					if ((builder1 instanceof DrawableRequestBuilder))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((DrawableRequestBuilder) builder1).centerCrop();
						else {
							((DrawableRequestBuilder) builder1).fitCenter();
						}
					builder.thumbnail(builder1);
				}

				// config.height goes to placeholder(int) and config.width to error(int); Glide
				// reads both as resource ids.
				if ((isResizeHeight) && (config.height >= 0)) {
					builder.placeholder(config.height);
				}
				if ((isResizeWidth) && (config.width >= 0)) {
					builder.error(config.width);
				}

				if (requestListener != null) {
					builder.listener(requestListener);
				}

				if ((width > 0) && (height > 0))
					builder.override(width, height);
				if (isUseDiskCache)
					builder.diskCacheStrategy(DiskCacheStrategy.ALL);
				else {
					builder.skipMemoryCache(true);
					builder.diskCacheStrategy(DiskCacheStrategy.NONE);
				}
				// dontTransform drops fitting or cropping on the main image; the thumbnail keeps
				// the transformation set above.
				builder.dontTransform();

				if ((url.endsWith(".gif")) || (!isAnimate)) {
					builder.dontAnimate();
				}

				builder.into(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void displayScaled(Context context, ImageView imageView, String url,
			ScaleType scaleType, boolean isAnimate, RequestListener requestListener) {
		displayFull(context, imageView, url, 0, null, true, true, true,
				scaleType, 0, 0, true, isAnimate, requestListener);
	}

	/**
	 * downloadOnly fetches the source into Glide's disk cache and hands the File to g; exceptions
	 * while starting are printed and ignored.
	 */
	public void downloadFile(Context context, String url,
			com.bumptech.glide.request.target.SimpleTarget<File> g) {
		try {
			com.bumptech.glide.Glide.with(context)
					.load(url).downloadOnly(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null targets, as returned when a request failed to start, are ignored.
	 */
	public void cancelRequest(Target requestTag) {
		if (requestTag != null) {
			com.bumptech.glide.Glide.clear(requestTag);
		}
	}

	public void setDefaultOptions(Options defaultOptions) {
		this.defaultOptions = defaultOptions;
	}

	public Target displayThumbnail(Context context, ImageView imageView,
			String url) {
		return display(context, imageView, url, 1);
	}

	public Target displayThumbnail(Context context, ImageView imageView,
			String url, int width, int height) {
		return displayWithSize(context, imageView, url, 0, width, height);
	}

	public void unbindActivity(Activity activity) {
	}

	/**
	 * OriginalPicStore is reset at once on the caller's thread, while the disk cache is cleared on
	 * a new thread because Glide's clearDiskCache must not run on the main thread.
	 */
	public void clearCache(Context context) {
		OriginalPicStore.getInstance().reset();

		new Thread() {
			@Override
			public void run() {
				com.bumptech.glide.Glide.get(context)
						.clearDiskCache();
			}
		}
				.start();
	}

	/**
	 * buildTargetFull and displayFull pass width to error() and height to placeholder(); both
	 * default to 0.
	 */
	public static class Options {
		private int width;
		private int height;

		/**
		 * Returns a separate instance, so callers can adjust it without changing defaultOptions.
		 */
		public Options copy() {
			Options config = new Options();
			config.width = this.width;
			config.height = this.height;
			return config;
		}

		public Options setWidth(int w) {
			this.width = w;
			return this;
		}

		public Options setHeight(int h) {
			this.height = h;
			return this;
		}
	}

	public Target displayImage(Context context, ImageView imageView, String url) {
		return display(context, imageView, url);
	}

	public void displayImageResource(Context context, ImageView imageView, int resId) {
		displayResource(context, imageView, resId);
	}

	public Target load(Context context, ImageView imageView, String url) {
		return display(context, imageView, url);
	}

	public void load(Context context, ImageView imageView, int resId) {
		displayResource(context, imageView, resId);
	}

	/**
	 * Same as displayResized: bitmap load with a size override.
	 */
	public Target load(Context context, ImageView imageView, String url, int width, int height) {
		return displayResized(context, imageView, url, width, height);
	}

	public Target loadImage(Context context, ImageView imageView, String url) {
		return display(context, imageView, url);
	}

	public Target loadImage(Context context, ImageView imageView, String url, int width, int height) {
		return displayResized(context, imageView, url, width, height);
	}

	/**
	 * Listener variant with loadType 0, unlike display with only a listener, which uses 2.
	 */
	public Target loadImage(Context context, ImageView imageView, String url, RequestListener requestListener) {
		return display(context, imageView, url, 0, requestListener);
	}

	public Target loadWithSize(Context context, ImageView imageView, String url, int width, int height) {
		return displayResized(context, imageView, url, width, height);
	}

	public Target loadFullImage(Context context, ImageView imageView, String url) {
		return display(context, imageView, url);
	}

	/**
	 * Resource-id overloads all end in displayResource.
	 */
	public void display(Context context, ImageView imageView, int resId) {
		displayResource(context, imageView, resId);
	}

	public void loadResource(Context context, ImageView imageView, int resId) {
		displayResource(context, imageView, resId);
	}
}
