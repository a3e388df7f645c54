/*
 * Converts a ShareData into a WBShareActivity.SinaShareData and starts WBShareActivity with it.
 * The data type code is chosen from which of the image URL and target URL are set.
 */
package com.valleren.plugin.share.myShare;

import android.content.Context;
import android.content.Intent;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.AppResources;
import com.valleren.util.StringUtil;

/**
 * 
 * @description 新浪微博分享
 */
public class SinaWeiboShare extends ShareChannel {

	public SinaWeiboShare(Context context) {
		super(context);
	}

	@Override
	public void share(ShareData data) {
		if (data != null) {

			Intent intent = new Intent(context, WBShareActivity.class);
			WBShareActivity.SinaShareData shareData = new WBShareActivity.SinaShareData();
			// Chooses the type code. With both image and target URL set it is 5, with only an
			// image it is 2, and otherwise it is 1. For example, an image URL with an empty target
			// URL gives 2, and the action URL is left unset.
			if (StringUtil.isNotEmpty(data.getImageUrl()) && StringUtil.isNotEmpty(data.getTargetUrl())) {
				shareData.shareDataType = 5;
				shareData.actionUrl = data.getTargetUrl();
				shareData.shareImageUrl = data.getImageUrl();
			} else if (StringUtil.isNotEmpty(data.getImageUrl())) {
				shareData.shareDataType = 2;
				shareData.shareImageUrl = data.getImageUrl();
			} else {
				shareData.shareDataType = 1;
			}

			// 纯文本分享时，将文本内容放入此处
			shareData.shareSummary = data.getSummary();
			// 纯文本分享时的默认文本内容
			shareData.defaultText = BaseApplication.getInstance().getResources().getString(AppResources.string.app_name);
			// 多媒体分享时，分享视频或者链接的标题
			shareData.mediaTitle = data.getTitle();
			// 多媒体分享时，分享视频或者链接的描述信息
			shareData.mediaDescription = StringUtil.isNotEmpty(data.getDescription()) ? data.getDescription() : "";
			intent.putExtra("key_share_data", shareData);
			context.startActivity(intent);
		}
	}
}
