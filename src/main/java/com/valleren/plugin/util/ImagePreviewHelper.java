/*
 * Opens the image viewer for an IM message's comma-separated image paths. With a target view it
 * also passes thumbnails, one size entry and a vertical offset, so the preview can start from the
 * view's on-screen position. Without a view it opens a plain preview at index 0.
 */
package com.valleren.plugin.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valleren.plugin.im.IM;
import com.valleren.util.BitmapUtils;
import com.valleren.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 图片预览帮助类
 */
public class ImagePreviewHelper {

	/**
	 * 显示图片列表
	 * @param activity 发起图片预览的Activity
	 * @param dest 显示图片的目标View,可为null
	 * @param offsetTop 可见区域上边界的屏幕纵坐标
	 * @param offsetBottom 可见区域下边界的屏幕纵坐标
	 */
	public static void showImagePreview(final Activity activity, final IM im,
			View dest,int offsetTop,int offsetBottom) {

		String paths = im.getFilePath();
		String thumbnailPaths = im.getFileImagePath();
		if(TextUtils.isEmpty(thumbnailPaths)){
			thumbnailPaths = im.getTempFilePath();
		}
		int preOffset = 0;
		if (dest != null) {
			int[] location = new int[2];
			dest.getLocationOnScreen(location);
			int topLimit = offsetTop;
			int bottomLimit = offsetBottom;
			// Example: a view top at y=900 with height 300 and bottomLimit 1000 gives preOffset
			// -(300-100) = -200, the part hidden below. A view above topLimit gets a positive
			// offset instead, and that check runs last, so it wins.
			if (location[1] + dest.getHeight() > bottomLimit) {
				preOffset = -(dest.getHeight() - (bottomLimit - location[1]));
			}

			if (location[1] < topLimit) {
				preOffset = topLimit - location[1];
			}
		}
		final ArrayList<String> pathlist = new ArrayList<String>(Arrays.asList(paths.split(",")));
		final ArrayList<String> imagePathlist = new ArrayList<String>(Arrays.asList(thumbnailPaths.split(",")));
		final ArrayList<String> imgsizelist = new ArrayList<String>();
		String extStr = im.getExtJson();
		// The list holds a single "width,height" entry from extJson's imageSize; any missing field
		// or parse error yields "0,0".
		try {
			JSONObject extData = JsonUtils.getJsonValueFromString(extStr, "imageSize",JSONObject.class);
			int width = JsonUtils.getTypedJsonValue(extData, "width",Integer.class);
			int heigh = JsonUtils.getTypedJsonValue(extData, "height",Integer.class);
			String widthAndHeight = width+","+heigh;
			imgsizelist.add(widthAndHeight);
		} catch (Exception e) {
			imgsizelist.add("0,0");
		}
		if (dest != null) {
			BitmapUtils.showPreview(activity, pathlist, imagePathlist,
					imgsizelist, 0, dest, preOffset);
		}else{
			BitmapUtils.showPreview(activity, pathlist, 0);
		}
	}
}
