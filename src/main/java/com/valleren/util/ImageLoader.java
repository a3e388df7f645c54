package com.valleren.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.a_2;
import com.bumptech.glide.c_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.b.j;
import com.bumptech.glide.request.c;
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

/**
 * Singleton around Glide. The instance is built when the class is first loaded, so
 * BaseApplication.getInstance() must already be usable then.
 */
public class ImageLoader {
	private static final List<String> excludedActivities = Arrays
			.asList(new String[] { "com.valleren.calendar.activity.CalendarPersonalAct" });
	private static ImageLoader instance = new ImageLoader();
	private Options defaultOptions;
	private ArrayList<Object> pendingTargets = new ArrayList<Object>();

	/**
	 * Every image response body is wrapped so download progress is reported to ProgressManager,
	 * and this client is registered with Glide for InputStream loads.
	 */
	private ImageLoader() {
		// 为图片请求加上下载进度回调
		okhttp3.w client = OkHttpClientImpl.getInstance().getClient().y()
				.a(new okhttp3.t() {
					@Override
					public okhttp3.aa a(okhttp3.t.a chain)
							throws IOException {
						final okhttp3.aa response = chain
								.a(chain.a());
						final okhttp3.y request = chain
								.a();
						// Runs on every response, so finished entries are pruned before a new key
						// is registered.
						ProgressManager.getInstance().removeFinished();
						// Progress is tracked per request URL, so concurrent loads of the same URL
						// share one entry.
						final String key = request.a().toString();
						return response
								.g()
								.a(io.a.a.a.b.a(
										response.f(),
										new io.a.a.a.h() {
											@Override
											public void a() {
												super.a();
												ProgressManager
														.getInstance()
														.markCompleteByKey(
																key);
											}

											@Override
											public void a(long contentLength) {
												super.a(contentLength);
												ProgressManager
														.getInstance()
														.registerKey(key);
											}

											@Override
											public void a(
													long currentBytes,
													long contentLength,
													float percent,
													float speed) {
												// Progress is truncated to a whole number, so a
												// percent of 0.457 is stored as 45.
												ProgressManager
														.getInstance()
														.setProgressByKey(
																key,
																(int) (percent * 100));
											}
										})).a();
					}
				}).a();

		com.bumptech.glide.i.a(BaseApplication.getInstance()).a(com.bumptech.glide.load.b.d.class,
				InputStream.class, new com.bumptech.glide.integration.okhttp3.b.a(client));
		com.bumptech.glide.i.a(BaseApplication.getInstance()).a(MemoryCategory.NORMAL);
	}

	private j buildTarget(Context context, ImageView imageView, String url,
			int loadType, Options config, boolean resizeHeight, boolean resizeWidth,
			c requestListener) {
		return buildTargetWithOptions(context, imageView, url, loadType, config,
				resizeHeight, resizeWidth, true, requestListener);
	}

	private j buildTargetFull(Context context, ImageView imageView, String url,
			int loadType, Options config, boolean isResized, boolean resizeWidth,
			boolean thumbnail, ScaleType scaleType, int width, int height,
			boolean isUseDiskCache, c requestListener) {
		// With no config and no default options, nothing loads and null is returned.
		// setDefaultOptions must be called first.
		if (config == null && defaultOptions == null)
			LogToast.logError("Glide", "config不能为空,检查是否调用过initDefaultConfig");
		else {
			if (config == null) {
				config = defaultOptions;
			}
			// The URL is resolved before the gif and local-file checks, so those checks see the
			// full URL.
			url = ImageUrls.resolveUrl(url);
			j target = null;

			try {
				e_2 builder;
				// 0: 默认, 1: l(), 其他: m()
				if (loadType == 0)
					builder = com.bumptech.glide.i
							.b(context).a(url);
				else if (loadType == 1) {
					builder = com.bumptech.glide.i
							.b(context).a(url)
							.l();
				} else {
					builder = com.bumptech.glide.i
							.b(context).a(url)
							.m();
				}

				// The thumbnail request uses the 240-size URL. It is skipped for .gif URLs and
				// local files.
				if ((thumbnail) && (!url.endsWith(".gif"))
						&& (!ImageUrls.isLocalFile(url))) {

					String strUrl = ImageUrls.getMediumUrl(url);

					e_2 builder1;
					if (loadType == 0)
						builder1 = com.bumptech.glide.i.b(context)
								.a(strUrl);
					else if (loadType == 1) {
						builder1 = com.bumptech.glide.i.b(context)
								.a(strUrl).l();
					} else {
						builder1 = com.bumptech.glide.i.b(context)
								.a(strUrl).m();
					}
					// The thumbnail gets a() only for CENTER_CROP. Any other or null scaleType
					// gets b().
					if ((builder1 instanceof a_2))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((a_2) builder1).a();
						else {
							((a_2) builder1).b();
						}
					if ((builder1 instanceof c_2))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((c_2) builder1).a();
						else {
							((c_2) builder1).b();
						}
					builder.b(builder1);
				}

				// Only the width from config is applied here. Default Options have width 0, which
				// passes the >= 0 check.
				if ((resizeWidth) && (config.width >= 0)) {
					builder.c(config.width);
				}

				if (requestListener != null) {
					builder.b(requestListener);
				}

				// An explicit size is set only when both values are positive, so 0 or negative
				// values leave it unset.
				if ((width > 0) && (height > 0))
					builder.b(width, height);
				if (isUseDiskCache)
					builder.b(DiskCacheStrategy.ALL);
				else {
					// Both calls are made only when disk caching is turned off.
					builder.b(true);
					builder.b(DiskCacheStrategy.NONE);
				}

				target =  builder
						.a(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return target;
		}
		return null;
	}

	private j buildTargetWithOptions(Context context, ImageView imageView,
			String url, int loadType, Options config, boolean resizeHeight,
			boolean resizeWidth, boolean isUseDiskCache,
			c requestListener) {
		return buildTargetFull(context, imageView, url, loadType, config, resizeHeight,
				resizeWidth, false, null, 0, 0, isUseDiskCache, requestListener);
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	public j display(Context context, ImageView imageView, String url) {
		// This delegates through the boolean overload to loadType 0 with disk caching on.
		return display(context, imageView, url, true);
	}

	public j display(Context context, ImageView imageView, String url, int loadType) {
		return display(context, imageView, url, loadType, (c) null);
	}

	public j displayResized(Context context, ImageView imageView,
			String url, int width, int height) {
		return buildTargetFull(context, imageView, url, 1, null, true, true,
				false, null, width, height, true, null);
	}

	public j displayWithSize(Context context, ImageView imageView,
			String url, int loadType, int resizeHeight, int resizeWidth) {
		return displayWithSize(context, imageView, url, loadType, resizeHeight,
				resizeWidth, null);
	}

	public j displayWithSize(Context context, ImageView imageView,
			String url, int loadType, int resizeHeight, int resizeWidth,
			c requestListener) {
		j target = null;
		// A value of -1 turns off resizing for that side. When both are -1, a plain display is
		// used.
		if ((resizeHeight == -1) && (resizeWidth == -1)) {
			target = display(context, imageView, url);
		} else {
			// The defaults are copied so per-call sizes never change defaultOptions.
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

	public j displayWithOptions(Context context,
			ImageView imageView, String url, int loadType, Options config,
			c requestListener) {
		return buildTarget(context, imageView, url, loadType, config, true, true,
				requestListener);
	}

	public j displayWithOptions(Context context,
			ImageView imageView, String url, int loadType, Options config,
			boolean isUseDiskCache, c requestListener) {
		return buildTargetWithOptions(context, imageView, url, loadType, config, true,
				true, isUseDiskCache, requestListener);
	}

	public j display(Context context, ImageView imageView, String url, int loadType,
			c requestListener) {
		return displayWithOptions(context, imageView, url, loadType, defaultOptions,
				requestListener);
	}

	public j display(Context context, ImageView imageView, String url,
			int loadType, boolean isUseDiskCache) {
		return display(context, imageView, url, loadType, isUseDiskCache, (c) null);
	}

	public j display(Context context, ImageView imageView, String url,
			int loadType, boolean isUseDiskCache, c requestListener) {
		return displayWithOptions(context, imageView, url, loadType, defaultOptions,
				isUseDiskCache, requestListener);
	}

	public j displayScaled(Context context, ImageView imageView,
			String url, ScaleType scaleType, int width, int height,
			c requestListener) {
		return buildTargetFull(context, imageView, url, 0, null, true, true,
				true, scaleType, width, height, true, requestListener);
	}

	public j displayScaled(Context context, ImageView imageView,
			String url, ScaleType scaleType, c requestListener) {
		return buildTargetFull(context, imageView, url, 0, null, true, true,
				true, scaleType, 0, 0, true, requestListener);
	}

	public j display(Context context, ImageView imageView, String url,
			c requestListener) {
		// With only a listener, loadType 2 is used, which takes the m() branch.
		return display(context, imageView, url, 2, requestListener);
	}

	public j displayWithOptions(Context context,
			ImageView imageView, String url, Options config,
			c requestListener) {
		return displayWithOptions(context, imageView, url, 0, config,
				requestListener);
	}

	public j display(Context context, ImageView imageView, String url,
			boolean isUseDiskCache) {
		return display(context, imageView, url, 0, isUseDiskCache);
	}

	public void bindActivity(Activity activity) {
	}

	public void clearMemory(Context context) {
		com.bumptech.glide.i.a(context).h();
	}

	public void displayResource(Context context, ImageView imageView, int resId) {
		com.bumptech.glide.i.b(context)
				.a(Integer.valueOf(resId)).a(imageView);
	}

	public void displayFull(Context context, ImageView imageView, String url,
			int loadType, Options config, boolean isResizeHeight,
			boolean isResizeWidth, boolean thumbnail, ScaleType scaleType,
			int width, int height, boolean isUseDiskCache, boolean isAnimate,
			c requestListener) {
		if (config == null && this.defaultOptions == null)
			LogToast.logError("Glide", "config不能为空,检查是否调用过initDefaultConfig");
		else {
			if (config == null) {
				config = this.defaultOptions;
			}
			url = ImageUrls.resolveUrl(url);
			try {
				e_2 builder;
				if (loadType == 0)
					builder = com.bumptech.glide.i
							.b(context).a(url);
				else if (loadType == 1) {
					builder = com.bumptech.glide.i
							.b(context).a(url)
							.l();
				} else {
					builder = com.bumptech.glide.i
							.b(context).a(url)
							.m();
				}

				if ((thumbnail) && (!url.endsWith(".gif"))
						&& (!ImageUrls.isLocalFile(url))) {

					String strUrl = ImageUrls.getMediumUrl(url);

					e_2 builder1;
					if (loadType == 0)
						builder1 = com.bumptech.glide.i.b(context)
								.a(strUrl);
					else if (loadType == 1) {
						builder1 = com.bumptech.glide.i.b(context)
								.a(strUrl).l();
					} else {
						builder1 = com.bumptech.glide.i.b(context)
								.a(strUrl).m();
					}
					if ((builder1 instanceof a_2))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((a_2) builder1).a();
						else {
							((a_2) builder1).b();
						}
					if ((builder1 instanceof c_2))
						if ((scaleType != null)
								&& (scaleType == ScaleType.CENTER_CROP))
							((c_2) builder1).a();
						else {
							((c_2) builder1).b();
						}
					builder.b(builder1);
				}

				// Unlike buildTargetFull, height is applied here as well as width.
				if ((isResizeHeight) && (config.height >= 0)) {
					builder.d(config.height);
				}
				if ((isResizeWidth) && (config.width >= 0)) {
					builder.c(config.width);
				}

				if (requestListener != null) {
					builder.b(requestListener);
				}

				if ((width > 0) && (height > 0))
					builder.b(width, height);
				if (isUseDiskCache)
					builder.b(DiskCacheStrategy.ALL);
				else {
					builder.b(true);
					builder.b(DiskCacheStrategy.NONE);
				}
				// i() is always applied, while j() is added for every .gif URL and whenever
				// isAnimate is false.
				builder.i();

				if ((url.endsWith(".gif")) || (!isAnimate)) {
					builder.j();
				}

				builder.a(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void displayScaled(Context context, ImageView imageView, String url,
			ScaleType scaleType, boolean isAnimate, c requestListener) {
		displayFull(context, imageView, url, 0, null, true, true, true,
				scaleType, 0, 0, true, isAnimate, requestListener);
	}

	public void downloadFile(Context context, String url,
			com.bumptech.glide.request.b.g<File> g) {
		try {
			com.bumptech.glide.i.b(context)
					.a(url).a(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelRequest(j requestTag) {
		if (requestTag != null) {
			com.bumptech.glide.i.a(requestTag);
		}
	}

	public void setDefaultOptions(Options defaultOptions) {
		this.defaultOptions = defaultOptions;
	}

	public j displayThumbnail(Context context, ImageView imageView,
			String url) {
		return display(context, imageView, url, 1);
	}

	public j displayThumbnail(Context context, ImageView imageView,
			String url, int width, int height) {
		return displayWithSize(context, imageView, url, 0, width, height);
	}

	public void unbindActivity(Activity activity) {
	}

	public void clearCache(Context context) {
		OriginalPicStore.getInstance().reset();

		// Cache clearing runs on a new thread so the caller is not blocked.
		new Thread() {
			@Override
			public void run() {
				com.bumptech.glide.i.a(context)
						.i();
			}
		}
				.start();
	}

	/**
	 * Both sizes default to 0. copy() duplicates the two fields into a new instance.
	 */
	public static class Options {
		private int width;
		private int height;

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
}
