/*
 * Routes a ShareData to one of three static methods of the share2 WechatShare class: webpage,
 * image or text. The moments flag chosen in the factory is passed through to decide between
 * moments and chat.
 */
package com.valleren.plugin.share.myShare;

import android.content.Context;

import com.valleren.util.StringUtil;

/**
 * 
 * @description 微信分享
 * 
 */
public class WechatShare extends ShareChannel {

	private boolean moments = false;// 是否分享到朋友圈

	public WechatShare(Context context, boolean moments) {
		super(context);
		this.moments = moments;
	}

	@Override
	public void share(ShareData data) {
		if (data != null) {
			// A bitmap takes priority. A webpage share happens only when an image URL is set and
			// there is no bitmap. The webpage link comes from getWebUrl(), not from
			// getTargetUrl().
			if (StringUtil.isNotEmpty(data.getImageUrl()) && data.getBitmap() == null) {
				// 图文
				com.valleren.plugin.share2.WechatShare.shareWebpage(context, data.getWebUrl(), data.getTitle(),
						data.getSummary(), data.getImageUrl(), moments);
			} else if (data.getBitmap() != null) {
				// 图片
				com.valleren.plugin.share2.WechatShare.shareImage(context, data.getTitle(), data.getBitmap(), moments);
			} else {
				// 文本
				com.valleren.plugin.share2.WechatShare.shareText(context, data.getTitle(), data.getSummary(), moments);
			}
		}
	}

}
