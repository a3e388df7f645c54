/*
 * Maps a platform name string to a ShareChannel instance and returns null when no channel is
 * built. WeChat and QQ each get one class, with a boolean that selects moments or QZone mode.
 */
package com.valleren.plugin.share.myShare;

import android.content.Context;

/**
 * 
 * 分享方式创建工厂
 */
public class ShareFactory {

	/***
	 * 创建分享方式，不支持的方式返回null
	 */
	public static ShareChannel createShare(Context context, String share) {
		// Stays null for "TencentWeibo", "Email", any unlisted name and a null name. Callers must
		// check for null before calling share().
		ShareChannel result = null;
		// Calling equals on the literal keeps a null argument from throwing. Matching is
		// case-sensitive, so "qq" gives null.
		if ("WechatMoments".equals(share)) {
			// 微信朋友圈
			result = new WechatShare(context, true);
		} else if ("Wechat".equals(share)) {
			// 微信
			result = new WechatShare(context, false);
		} else if ("QQ".equals(share)) {
			// qq
			result = new QqShare(context, false);
		} else if ("QZone".equals(share)) {
			// qq空间
			result = new QqShare(context, true);
		} else if ("TencentWeibo".equals(share)) {
			// 腾讯微博
		} else if ("ShortMessage".equals(share)) {
			// 短信
			result = new SmsShare(context);
		} else if ("Email".equals(share)) {
			// email
		} else if ("Sinaweibo".equals(share)) {
			// 新浪微博
			result = new SinaWeiboShare(context);
		}

		return result;
	}
}
