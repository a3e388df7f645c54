/*
 * Eager singleton that hands image picking to ImageCaptureHelper and builds the upload address
 * through GroupApi.
 */
package com.valleren.zq.util;

import android.app.Activity;

import com.valleren.util.ImageCaptureHelper;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;

/**
 * 评论配图：选图（结果 requestCode 7015）和图片上传地址
 */
public class UploadHelper {

    private static UploadHelper instance = new UploadHelper();

    public static UploadHelper getInstance() {
        return instance;
    }

    public void pickImage(Activity activity, boolean flag, boolean showVideo, int threadCount) {
        // Starts the picker with 0 and an empty list, and passes the other three arguments through
        // unchanged.
        ImageCaptureHelper.getInstance().openImageViewer(activity, 0, new ArrayList<Object>(), flag, showVideo, threadCount);
    }

    /**
     * 图片（类型 1）上传地址
     */
    public String getUploadUrl() {
        return GroupApi.getUploadUrl(1, 0, 2);
    }
}
