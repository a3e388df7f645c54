/*
 * Thin front over ImageUrls. The full-url methods pass a path and an optional host straight
 * through; buildUrl is the same call as the two-argument getFullUrl. The sized methods ask for a
 * sized url at DISPLAY_SIZE unless a size is given.
 */
package com.valleren.util;

import android.text.TextUtils;

/**
 * 把服务端返回的文件路径补全为可加载的地址，并按尺寸选取图片
 */
public class UrlUtil {
	// 帖子等处显示图片所用的边长
	private static final int DISPLAY_SIZE = 360;

	public static String getFullUrl(String path) {
		return ImageUrls.getFullUrl(path);
	}

	public static String getFullUrl(String path, String host) {
		return ImageUrls.getFullUrl(path, host);
	}

	public static String buildUrl(String path, String baseUrl) {
		return ImageUrls.getFullUrl(path, baseUrl);
	}

	/**
	 * Calls ImageUrls.resolveUrl, a different method from the getFullUrl used by the other
	 * host-taking variants.
	 */
	public static String resolveUrl(String path, String domain) {
		return ImageUrls.resolveUrl(path, domain);
	}

	public static String getImageUrl(String path) {
		return ImageUrls.getFullUrl(path);
	}

	public static String toImageUrl(String path) {
		return ImageUrls.getFullUrl(path);
	}

	public static String getOriginalUrl(String path) {
		return ImageUrls.getOriginalUrl(path);
	}

	public static String getThumbnailUrl(String url) {
		return ImageUrls.getSizedUrl(url, DISPLAY_SIZE);
	}

	public static String toDisplayUrl(String url) {
		return ImageUrls.getSizedUrl(url, DISPLAY_SIZE);
	}

	public static String getCompressedUrl(String url) {
		return ImageUrls.getSizedUrl(url, DISPLAY_SIZE);
	}

	public static String toThumbnailUrl(String url, int size) {
		return ImageUrls.getSizedUrl(url, size);
	}

	public static String getThumbUrl(String url, int size) {
		return ImageUrls.getSizedUrl(url, size);
	}

	public static String getSizedImageUrl(String url, int size) {
		// Only this variant checks for empty input: null or "" is returned as is, without calling
		// ImageUrls.
		return TextUtils.isEmpty(url) ? url : ImageUrls.getSizedUrl(url, size);
	}
}
