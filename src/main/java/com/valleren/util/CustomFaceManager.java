/*
 * Keeps the current account's custom faces in a shared static list, mirrored to a per-account file
 * under the app's files directory through StorageUtils. loadCustomFaces, which initCustomFaces
 * calls, replaces the shared list with the file contents. addCustomFace and saveCustomFaces change
 * the list, write it back and post an Intent on the default EventBus so subscribers can refresh.
 * paginateFaces splits the list into fixed-size pages, reading the file first when the list is
 * empty.
 */
package com.valleren.util;

import android.content.Context;
import android.content.Intent;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.FaceObject;
import com.valleren.core.widget.session.BaseApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CustomFaceManager {
	/**
	 * Faces per page; paginateFaces pads the last page with blank entries up to this count.
	 */
	private static int pageSize = 8;

	private static ArrayList<FaceObject> customFaces = new ArrayList<FaceObject>();

	public static void initCustomFaces(Context context) {
		// 加载表情文件
		loadCustomFaces(context);
	}

	public static void addCustomFace(Context context, FaceObject item) {
		// 添加表情到内存列表然后持久化到文件
		customFaces.add(item);
		persistCustomFaces(context);
	}

	public static void saveCustomFaces(Context context,
			ArrayList<FaceObject> customfaces) {
		// 保存表情, 用于修改或者管理表情界面
		customFaces.clear();
		customFaces.addAll(customfaces);
		StorageUtils.writeObject(context.getFilesDir().getPath() + "/", "face_custom1"
				+ BaseApplication.getInstance().getAccountId(), customFaces);
		Intent intent = new Intent("com.valleren.zq.custom.face.success");
		EventBus.getDefault().post(intent);
	}

	public static ArrayList<ArrayList<FaceObject>> paginateFaces(Context context) {
		// 分页表情
		ArrayList<FaceObject> faces = new ArrayList<FaceObject>();
		ArrayList<ArrayList<FaceObject>> pageFaces = new ArrayList<ArrayList<FaceObject>>();

		if (customFaces == null || customFaces.isEmpty()) {
			faces = loadCustomFaces(context);
		} else {
			faces.addAll(customFaces);
		}
		if (faces != null && faces.size() > 0) {
			// Pages are rounded up and then filled to full size: with 10 faces and 8 per page,
			// pageNum is 2, maxSize is 16, and indexes 10 to 15 become blank FaceObject entries on
			// page 2.
			int pageNum = (int) Math.ceil(faces.size() / (double) pageSize);
			int maxSize = pageNum * pageSize;

			LogToast.logDebug("IM", "maxCount = " + maxSize);
			pageFaces.clear();

			try {
				for (int j = 0; j < pageNum; j++) {
					pageFaces.add(new ArrayList<FaceObject>());
				}

				int pageIndex = 1;
				for (int j = 0; j < maxSize; j++) {
					FaceObject item = new FaceObject();
					if (j < faces.size()) {
						item = faces.get(j);
					}

					// Moves to the next page once j reaches a multiple of pageSize, so j = 8
					// starts page 2.
					if (j == pageSize * pageIndex) {
						pageIndex++;
					}

					if (pageIndex > pageNum) {
						break;
					}

					pageFaces.get(pageIndex - 1).add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return pageFaces;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<FaceObject> loadCustomFaces(Context context) {
		// 加载自定义的表情文件
		String path = context.getFilesDir().getPath() + "/";
		ArrayList<FaceObject> customfaces = null;
		customfaces = (ArrayList<FaceObject>) StorageUtils.readObject(path
				+ "face_custom1" + BaseApplication.getInstance().getAccountId());
		// A null read becomes an empty list, so this method returns a non-null list and the shared
		// list is emptied.
		if (customfaces == null) {
			customfaces = new ArrayList<FaceObject>();
		}

		customFaces.clear();
		customFaces.addAll(customfaces);
		return customfaces;
	}

	private static void persistCustomFaces(Context context) {
		// 持久化表情信息到文件
		StorageUtils.writeObject(context.getFilesDir().getPath() + "/", "face_custom1"
				+ BaseApplication.getInstance().getAccountId(), customFaces);
		Intent intent = new Intent("com.valleren.zq.custom.face.success");
		EventBus.getDefault().post(intent);
	}
}
