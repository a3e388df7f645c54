/*
 * Starts the target activity with the home stored under the "homeInfo" extra, the same key
 * HomeApplyPresenter uses for its apply page.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.content.Intent;

import com.valleren.zq.model.VirtualHomeInfo;

/**
 * 打开一个读取 "homeInfo" 的圈子页面
 */
public class PageLauncher {

    public static void start(Context context, VirtualHomeInfo homeInfo, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.putExtra("homeInfo", homeInfo);
        context.startActivity(intent);
    }
}
