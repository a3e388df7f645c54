/*
 * Works out the external-storage folders the app writes to, with one folder for each logged-in
 * account.
 */
package com.valleren.util;

import android.os.Environment;

import com.valleren.core.widget.session.BaseApplication;

import java.io.File;

/**
 * 软件中要用到的存储设备的存储路径的类
 */
public class StoragePathUtil {

    /**
     * 存储文件的根目录
     */
    public static final String baseDir = Environment.getExternalStorageDirectory() + File.separator
            + "tixa" + File.separator + "YB";

    /**
     * 获取当前登录用户的存储文件的根目录 格式为： 外部存储目录/tixa/YB/$当前登录用户的ID
     * 
     * @return
     */
    public static String getYbDir() {
        // Appends the current account id on each call, so the folder follows whoever is logged in.
        // Example: for account 42 this is baseDir + "/42".
        return baseDir + File.separator + BaseApplication.getInstance().getAccountId();
    }
}
