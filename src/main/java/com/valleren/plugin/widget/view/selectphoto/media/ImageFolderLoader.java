/*
 * Queries the device's external MediaStore images for JPEG and PNG (and GIF when asked), newest
 * first. It groups the rows by parent folder name and turns each group into an AlbumBean. While
 * grouping it also appends every accepted image to the instance list images. That list keeps
 * growing across queries until clear() is called.
 */
package com.valleren.plugin.widget.view.selectphoto.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.widget.view.selectphoto.entity.AlbumBean;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片扫描
 */
public class ImageFolderLoader {
	/**
	 * Flat list of every image accepted by groupByFolder, across all folders and all queries since
	 * the last clear().
	 */
	List<ImageBean> images = new ArrayList<ImageBean>();

	/**
	 * 将图片按文件夹分组
	 */
	private HashMap<String, List<ImageBean>> groupByFolder(Cursor cursor) {
		HashMap<String, List<ImageBean>> hashMap = new HashMap<String, List<ImageBean>>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			long size = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Images.Media.SIZE));
			String title = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			// Rows with size 0 are skipped entirely.
			if (size != 0) {
				String fileParentName = new File(path).getParentFile()
						.getName();
				// Images whose parent folder is named "crop" are excluded from both the flat list
				// and the albums.
				if ("crop".equals(fileParentName)) {
					continue;
				}
				// The flat list and the folder group each get their own ImageBean built from the
				// same row values.
				images.add(new ImageBean(fileParentName, size, title, path,
						false));
				List<ImageBean> sets;
				if (hashMap.containsKey(fileParentName)) {
					sets = hashMap.get(fileParentName);
					sets.add(new ImageBean(fileParentName, size, title, path, false));

				} else {
					sets = new ArrayList<ImageBean>();
					sets.add(new ImageBean(fileParentName, size, title, path, false));
				}
				// Folders are keyed only by the parent directory's name, so two directories with
				// the same name on different paths merge into one album.
				hashMap.put(fileParentName, sets);
			}
		}
		return hashMap;

	}

	/**
	 * 按文件夹查询本地图片相册
	 * @param isSupportGif true 支持gif
	 */
	public List<AlbumBean> queryAlbums(boolean isSupportGif) {
		Cursor cursor;
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if(isSupportGif){
			cursor = BaseApplication.getInstance().getContentResolver().query(mImageUri, null,
					"mime_type=? or mime_type=? or mime_type=?",
					new String[] { "image/jpeg", "image/png", "image/gif" }, "date_modified desc");  //MediaStore.Images.Media.DATE_MODIFIED
		}else{
			cursor = BaseApplication.getInstance().getContentResolver().query(mImageUri, null,
					"mime_type=? or mime_type=?",
					new String[] { "image/jpeg", "image/png" }, "date_modified desc");
		}
		HashMap<String, List<ImageBean>> hashMap;
		// The cursor is closed even if grouping throws.
		try {
			hashMap = groupByFolder(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<AlbumBean> albums = new ArrayList<AlbumBean>();
		for (Map.Entry<String, List<ImageBean>> entry : hashMap.entrySet()) {
			String name = entry.getKey();
			ImageBean first = entry.getValue().get(0);
			// Folders come out in HashMap order, not by date. Each group's first element is its
			// newest image, given the date_modified desc sort, and becomes the thumbnail. The
			// count adds 1 for the placeholder inserted next: 4 images give a count of 5.
			AlbumBean album = new AlbumBean(name, entry.getValue().size() + 1,
					entry.getValue(), first.getPath());
			// An empty ImageBean is put at index 0 of every album's list. The thumbnail was taken
			// before this insertion, so it still points to a real image.
			album.sets.add(0, new ImageBean());
			albums.add(album);
		}
		return albums;
	}

	public void clear() {
		// Only the flat list is emptied; albums already returned are unaffected.
		images.clear();
	}

	public List<ImageBean> getImages() {
		return images;
	}

	public String getFirstImagePath() {
		// Returns an empty string when no images have been collected.
		return images.size() == 0 ? "" : images.get(0).getPath();
	}
}
