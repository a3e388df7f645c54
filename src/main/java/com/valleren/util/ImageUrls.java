package com.valleren.util;

import android.os.Environment;
import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpParams;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrls {
	public static boolean useSizedImages = true;
	public static final String uploadUrl = ServerConfig.baseUrlWithSlash + "file/upload";

	/**
	 * 构建文件上传的url
	 */
	public static String buildUploadUrl(int uploadModule, int uploadType, int originalFlag) {
		HttpParams params = new HttpParams();
		params.putInt("uploadModule", uploadModule);
		params.putInt("uploadType", uploadType);
		params.putInt("originalFlag", originalFlag);
		// Appends the three integers as query parameters to uploadUrl.
		return uploadUrl + "?" + params.toQueryString();
	}

	/**
	 * 链接不全的情况补全链接 以上传过的图片链接地址为主。不全路径 /opt/upload/image/2016/07/18/d0a6450d1a514b6c9a9a34bb2c3832fa.jpg
	 */
	public static String resolveUrl(String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
			if (imgUrl.startsWith("/upload")) {
				imgUrl = ServerConfig.currentDomain + imgUrl;
			} else {
				if (imgUrl.startsWith("upload"))
					imgUrl = ServerConfig.currentDomain + "/" + imgUrl;
				else {
					boolean isLocalFile = isLocalFile(imgUrl);
					if ((isLocalFile) && (!imgUrl.startsWith("file://"))) {
						imgUrl = "file://" + imgUrl;
					}else if (!(isLocalFile) && !imgUrl.startsWith("http")) {
						//去掉路径中的opt/，没有以/开头的补上/
						imgUrl = imgUrl.replace("opt/", "");
						if (!imgUrl.startsWith("/"))
							imgUrl = "/" + imgUrl;
						imgUrl = ServerConfig.currentDomain + imgUrl;
					}
				}
			}
		}
		return imgUrl;
	}

	/**
	 * 根据不同的Size获取不同分辨率的图片 imgUrl 原始图片名  size 图片的尺寸
	 */
	@Deprecated
	public static String getThumbnailUrl(String imgUrl, int size) {
		// Size 1 maps to 360 (suffix _4); any other value maps to 120 (suffix _2).
		return (size == 1) ? getSizedUrl(imgUrl, 360) : getSizedUrl(imgUrl,
				120);
	}

	public static String getThumbnailUrl(String imgUrl, int size,
			String currentDomain) {
		return (size == 1) ? getSizedUrl(imgUrl, 360, currentDomain)
				: getSizedUrl(imgUrl, 120, currentDomain);
	}

	public static String resolveUrl(String imgUrl, String currentDomain) {
		return resolveUrl(imgUrl);
	}

	public static String getSizedUrl(String imgUrl) {
		return getSizedUrl(imgUrl, 120);
	}

	public static String getSizedUrl(String imgUrl, int width) {
		return getSizedUrl(imgUrl, width, "");
	}
	/** 参考数值:
	size > 120 && size <= 240 则尺寸为 _3.图片
	size > 240 && size <= 360 则尺寸为 _4.图片
	size > 360 则尺寸为 _1.图片
	其他则为 _2.图片
	*/
	public static String getSizedUrl(String imgUrl, int size,
			String currentDomain) {
		// Default images are not resolved: they are replaced by currentDomain when that is
		// non-empty, and kept as given otherwise.
		String url = "";
		try {
			if (isDefaultImage(imgUrl)) {
				if (StringUtil.isNotEmpty(currentDomain))
					url = currentDomain;
				else
					url = imgUrl;
			}
			else {
				url = resolveUrl(imgUrl);
			}
			Pattern pattern = Pattern.compile("_\\d\\.");
			Matcher matcher = pattern.matcher(url);

			// Only the first match is replaced: for "a_1.jpg", size 240 gives "a_3.jpg" and size
			// 100 gives "a_2.jpg". URLs without the marker keep their name.
			if ((useSizedImages) && (matcher.find())) {
				if ((size > 120) && (size <= 240))
					url = url.replaceFirst("_\\d\\.", "_3.");
				else if ((size > 240) && (size <= 360))
					url = url.replaceFirst("_\\d\\.", "_4.");
				else if (size > 360)
					url = url.replaceFirst("_\\d\\.", "_1.");
				else {
					url = url.replaceFirst("_\\d\\.", "_2.");
				}
			}
		}
		catch (Exception e) {
		}
		// On an exception, the URL built so far is returned, possibly still empty.
		return url;
	}

	public static boolean isLocalFile(String url) {
		return !(StringUtil.isEmpty(url))
				&& ((new File(url)).exists()
						|| (url.startsWith(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath())) || (url.startsWith("file://")));
	}

	public static boolean isSameImage(String name1, String name2) {
		if ((TextUtils.isEmpty(name1)) || (TextUtils.isEmpty(name2))) {
			return false;
		}
		// Strips everything from the first _1. to _9. marker onward, so "a_1.jpg" and "a_3.png"
		// both become "a" and match.
		name1 = name1.replaceAll("_[1-9]\\..*", "");
		name2 = name2.replaceAll("_[1-9]\\..*", "");

		return name1.equals(name2);
	}

	@Deprecated
	public static String getThumbnailUrl(String imgUrl) {
		return getThumbnailUrl(imgUrl, 0);
	}

	public static String getDefaultThumbnailUrl(String imgUrl) {
		return getThumbnailUrl(imgUrl, 0, "");
	}

	public static String getAbsoluteUrl(String url) {
		try {
			if (isDefaultImage(url)) {
				return "";
			} else {
				// Every "/opt" is removed, then apiBaseUrl is prefixed unless the result already
				// starts with http or https. Default images and exceptions give an empty string.
				String absolutAddress = url.replace("/opt", "");
				if (needsServerPrefix(absolutAddress)) {
					absolutAddress = ServerConfig.apiBaseUrl + absolutAddress;
				}
				return absolutAddress;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean needsServerPrefix(String absolutAddress) {
		return !StringUtil.isEmpty(absolutAddress) && !absolutAddress.startsWith("http://")
				&& !absolutAddress.startsWith("https://");
	}

	public static boolean isDefaultImage(String imgUrl) {
		return StringUtil.isEmpty(imgUrl)
				|| imgUrl.contains("default1.png")
				|| imgUrl.contains("default2.png")
				|| imgUrl.contains("default.jpg")
				|| imgUrl.contains("default3.png")
				|| imgUrl.contains("DefaultLogo.png");
	}

	public static String normalizeSuffix(String url) {
		// Forces the first size marker to _3., the 240 bucket used by getMediumUrl.
		return (TextUtils.isEmpty(url)) ? url : url.replaceFirst("_[1-9]\\.",
				"_3.");
	}

	//获取最小的图片,120为边长
	public static String getSmallUrl(String url) {
		// In getSizedUrl, 120 maps to _2, 240 to _3 and 360 to _4.
		return getSizedUrl(url, 120);
	}

	//获取次小的图片，240为边长
	public static String getMediumUrl(String url) {
		return getSizedUrl(url, 240);
	}

	//获取较大的图片，360为边长
	public static String getLargeUrl(String url) {
		return getSizedUrl(url, 360);
	}

	public static String getFullUrl(String path) {
		return resolveUrl(path);
	}

	// 以host补全相对路径；本地文件加file://，完整地址不变
	public static String getFullUrl(String path, String host) {
		if (TextUtils.isEmpty(path) || path.startsWith("http") || path.startsWith("file://")) {
			return path;
		}
		if (isLocalFile(path)) {
			return "file://" + path;
		}
		// Without a host, falls back to resolveUrl and ServerConfig.currentDomain.
		if (TextUtils.isEmpty(host)) {
			return resolveUrl(path);
		}
		// Path "opt/upload/a.jpg" with host "h/" gives "h/upload/a.jpg": opt/ is removed, a
		// leading slash is ensured and the host's trailing slash is dropped.
		String relative = path.replace("opt/", "");
		if (!relative.startsWith("/")) {
			relative = "/" + relative;
		}
		return host.endsWith("/") ? host.substring(0, host.length() - 1) + relative : host + relative;
	}

	public static String getUrl(String path) {
		return resolveUrl(path);
	}

	// 原图地址：不改尺寸后缀
	public static String getOriginalUrl(String path) {
		return resolveUrl(path);
	}

	/**
	 * Pictures use the 360 bucket (_4).
	 */
	public static String getPictureUrl(String path) {
		return getLargeUrl(path);
	}

	public static String toLogoUrl(String logo) {
		return resolveUrl(logo);
	}

	public static boolean isLocalPath(String path) {
		return isLocalFile(path);
	}
}
