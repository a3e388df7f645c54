package com.valleren.util;

import android.app.Activity;

/**
 * 页面初始化完成后的统一设置
 */
public class ActivityUtil {

	// 状态栏改为深色文字
	public static void setup(Activity activity) {
		StatusBarUtil.setDarkStatusBar(activity);
	}
}
