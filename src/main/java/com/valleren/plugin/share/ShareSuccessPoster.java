/*
 * Broadcasts the string "share_suc" on the default EventBus so that String subscribers learn a
 * share succeeded.
 */
package com.valleren.plugin.share;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享
 */
public class ShareSuccessPoster{
	
	/**
	 * 分享成功
	 */
	public static void postSuccess(Context context){
		EventBus.getDefault().post("share_suc");
	}
	
}
