/*
 * Shares a ShareData item to QQ or to QQ Zone, depending on the flag given at construction.
 * share() picks one of two builders. Each builder packs the fields into a Bundle and starts
 * QQCallBackAct with that bundle and some routing extras. QZone requests carry share_type 1 and a
 * one-item image list. Plain QQ requests carry share_type 0, a single image string, the app name
 * and the cflag value.
 */
package com.valleren.plugin.share.myShare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.activity.QQCallBackAct;

import java.util.ArrayList;

public class QqShare extends ShareChannel {

	/**
	 * Sent as "cflag" on plain QQ shares; nothing in this class assigns it, so it keeps its
	 * initial 0.
	 */
	private int shareFlags = 0;
	private boolean qZoneMode = false;// 是否分享到QQ空间

	public QqShare(Context context, boolean qZoneMode) {
		super(context);
		this.qZoneMode = qZoneMode;
	}

	/**
	 * Builds the QZone-style bundle, where images go in as a string list. "videoPath" is added
	 * only when share_type is 4, so the value in data_url is ignored for any other type.
	 */
	private void sendShareRequest(int share_type, String title, String summary, String targetUrl,
			ArrayList<String> imageUrl, String data_url) {
		Bundle reqBundle = new Bundle();
		reqBundle.putInt("req_type", share_type);
		reqBundle.putString("title", title);
		reqBundle.putString("summary", summary);
		reqBundle.putString("targetUrl", targetUrl);
		reqBundle.putStringArrayList("imageUrl", imageUrl);
		if (share_type == 4) {
			reqBundle.putString("videoPath", data_url);
		}
		// Both builders start the same activity with the same ACT_TYPE and RESPONSE_TYPE. Only the
		// share_type extra (1 here, 0 in sendNewsShare) and the bundle layout tell the two paths
		// apart.
		Intent act_intent = new Intent(context, QQCallBackAct.class);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_ACT_TYPE", 1);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_share_data", reqBundle);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_share_type", 1);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_RESPONSE_TYPE",
				"com.valleren.plugin.share.myShare_QQAndrQQZoneShare");
		context.startActivity(act_intent);
	}

	/**
	 * 图文分享
	 */
	private void sendNewsShare(String title, String iconUrl, String targetUrl, String summarystr) {
		Bundle reqBundle = new Bundle();
		reqBundle.putString("title", title);
		reqBundle.putString("targetUrl", targetUrl);
		reqBundle.putString("summary", summarystr);
		reqBundle.putString("imageUrl", iconUrl);
		// The app name is read from the application-wide resources rather than from the passed
		// context.
		reqBundle.putString("appName", BaseApplication.getInstance().getResources()
				.getString(AppResources.string.app_name));
		reqBundle.putInt("req_type", 1);
		reqBundle.putInt("cflag", shareFlags);
		Intent act_intent = new Intent(context, QQCallBackAct.class);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_ACT_TYPE", 1);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_share_data", reqBundle);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_share_type", 0);
		act_intent.putExtra("com.valleren.plugin.activity.QQCallBackAct_RESPONSE_TYPE",
				"com.valleren.plugin.share.myShare_QQAndrQQZoneShare");
		context.startActivity(act_intent);
	}

	/**
	 * 分享到QQ空间
	 */
	private void sendImageShare(String title, String summary, String targetUrl, String imagePath) {
		// Wraps the single image path in a list, because the QZone bundle expects "imageUrl" as a
		// string list. A null path still yields a one-element list holding null.
		ArrayList<String> images = new ArrayList<>();
		images.add(imagePath);
		sendShareRequest(1, title, summary, targetUrl, images, null);
	}

	@Override
	public void share(ShareData data) {
		// A null data does nothing; otherwise qZoneMode alone picks the path.
		if (data != null) {
			if (qZoneMode) {
				sendImageShare(data.getTitle(), data.getSummary(), data.getTargetUrl(), data.getImageUrl());
			} else {
				sendNewsShare(data.getTitle(), data.getImageUrl(), data.getTargetUrl(), data.getSummary());
			}
		}
	}

}
