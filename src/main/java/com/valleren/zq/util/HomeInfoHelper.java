/*
 * Thin static helpers: two forward to VirtualHomeUtils.postHomeUpdate and PageLauncher.start, and
 * one posts a refresh request for the home list.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.content.Intent;

import com.valleren.zq.model.VirtualHomeInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 圈子信息变化后的通知和带圈子信息打开页面
 */
public class HomeInfoHelper {

    public static void notifyHomeInfoChanged(VirtualHomeInfo homeInfo, EventBus eventBus) {
        VirtualHomeUtils.postHomeUpdate(homeInfo, eventBus);
    }

    public static void startWithHomeInfo(Context context, VirtualHomeInfo homeInfo, Class<?> target) {
        PageLauncher.start(context, homeInfo, target);
    }

    /**
     * 申请提交成功：圈子列表刷新
     */
    public static void notifyApplySuccess(Context context, long homeId) {
        Intent intent = new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST");
        intent.putExtra("homeId", homeId);
        // The Intent is posted on the default EventBus rather than sent as a system broadcast, so
        // only EventBus subscribers that take an Intent receive it.
        EventBus.getDefault().post(intent);
    }
}
