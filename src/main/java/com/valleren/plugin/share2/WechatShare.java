/*
 * Sends content to WeChat through the Tencent open SDK. Each share builds a WXMediaMessage around
 * an image, webpage or text object and wraps it in a SendMessageToWX.Req with a timestamped
 * transaction and a session or timeline scene. The request goes out through a newly created and
 * registered IWXAPI. Image and webpage shares run on a new thread, because they scale bitmaps and
 * the webpage share also downloads its icon. compressBitmap turns the thumbnail into PNG bytes.
 */
package com.valleren.plugin.share2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valleren.core.config.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;

public class WechatShare {
	/**
	 * A new API object is created and registered with the app id from ServerConfig on every call;
	 * true asks the SDK to check the app signature.
	 */
	public static IWXAPI createApi(Context context) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, ServerConfig.wxAppId,
				true);
		wxApi.registerApp(ServerConfig.wxAppId);
		return wxApi;
	}

	/**
	 * Appends the current time in milliseconds to the type, so "img" gives "img" followed by that
	 * number; a null type gives only the number.
	 */
	public static String buildTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	public static void shareImage(final Context context, String title,
			final Bitmap bitmap, final boolean toTimeline) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					WXImageObject imgObj = new WXImageObject(bitmap);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					// The caller's bitmap is recycled right after the thumbnail is made, so the
					// caller must not use it after calling this method.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 80,
							80, true);
					bitmap.recycle();
					msg.thumbData = compressBitmap(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
							: SendMessageToWX.Req.WXSceneSession;
					createApi(context).sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void shareWebpage(final Context context, final String url,
			final String title, final String desc,
			final String headerIconURL, final boolean toTimeline) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					WXWebpageObject webPage = new WXWebpageObject();
					webPage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webPage);
					msg.title = title;
					msg.description = desc;

					// The icon is downloaded on this thread. If the stream fails or decodes to
					// null, the resulting exception lands in the catch and nothing is sent.
					Bitmap bmp = BitmapFactory.decodeStream(new URL(headerIconURL)
									.openStream());
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80,
							true);
					bmp.recycle();
					msg.thumbData = compressBitmap(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
							: SendMessageToWX.Req.WXSceneSession;
					createApi(context).sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the calling thread, because there is no image work. content fills both the text
	 * object and the description.
	 */
	public static void shareText(Context context, String title, String content,
			boolean isTimelineCb) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = content;
		msg.title = title;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		createApi(context).sendReq(req);

	}

	/**
	 * 将图片压缩为 PNG 字节数组
	 */
	public static byte[] compressBitmap(Bitmap bmp, boolean needRecycle) {
		// PNG is lossless, so the quality value of 100 has no effect. When needRecycle is true the
		// input bitmap is freed once encoded, so callers passing true must not reuse it.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static void authorize(Context context) {
		// Requests the snsapi_userinfo scope; the state string comes back with the SDK's auth
		// response.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "get_auth_wx_calendar";
		createApi(context).sendReq(req);
	}

	/**
	 * 判断当前手机是否安装微信客户端
	 * 
	 * @param ctx
	 * @return true：已安装 false:未安装
	 */
	public static boolean isWeChatInstalled(Context ctx) {
		// Scans every installed package for the WeChat package name; a null package list gives
		// false.
		boolean isInstalled = false;
		List<PackageInfo> packageInfo = ctx.getPackageManager()
				.getInstalledPackages(0);
		if (packageInfo != null) {
			for (int i = 0; i < packageInfo.size(); i++) {
				String name = packageInfo.get(i).packageName;
				if (name.equals("com.tencent.mm")) {
					isInstalled = true;
					break;
				}
			}
		}
		return isInstalled;
	}

	/**
	 * 判断当前手机是否安装QQ客户端
	 * 
	 * @param ctx
	 * @return true：已安装 false:未安装
	 */
	public static boolean isQQInstalled(Context ctx) {
		// Same scan as the WeChat check, but it looks for the QQ package name.
		boolean isInstalled = false;
		List<PackageInfo> packageInfo = ctx.getPackageManager()
				.getInstalledPackages(0);
		if (packageInfo != null) {
			for (int i = 0; i < packageInfo.size(); i++) {
				String name = packageInfo.get(i).packageName;
				if (name.equals("com.tencent.mobileqq")) {
					isInstalled = true;
					break;
				}
			}
		}
		return isInstalled;
	}
}
