/*
 * Saves a bitmap as a JPEG at quality 70, either to an explicit file path or to a timestamp-named
 * file inside a directory, creating missing directories first. Also reports the default
 * DCIM/Camera folder on external storage. The save and directory helpers are static; only
 * getCameraDirectory needs the lazily created shared instance.
 */
package com.valleren.plugin.util.stickercamera;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相册图片管理工具类
 */
public class PhotoStorage {

	private static PhotoStorage instance;

	public static PhotoStorage getInstance() {
		if (instance == null) {
			synchronized (PhotoStorage.class) {
				if (instance == null) {
					instance = new PhotoStorage();
				}
			}
		}
		return instance;
	}

	public static String savePhoto(String destinationFilePath, boolean isDir,
			Bitmap bitmap) throws FileNotFoundException {
		File f;
		if (isDir) {
			File dirFile = new File(destinationFilePath);
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// Names have one-second resolution, so two saves into the same directory within one
			// second use the same file, and the later one overwrites it.
			String fileName =  format.format(date) + ".jpg";
			if (!dirFile.exists()) {
				ensureDirectory(dirFile);
			}
			f = new File(dirFile, fileName);
		} else {
			f = new File(destinationFilePath);
			// With a plain file path the parent directory is created instead, and the given name
			// is used as-is.
			if (!f.getParentFile().exists()) {
				ensureDirectory(f.getParentFile());
			}
		}
		// If the target cannot be opened, for example because directory creation failed, the
		// FileNotFoundException goes to the caller.
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		StreamUtil.closeQuietly(out);
		return f.getPath();
	}

	/**
	 * 创建文件夹
	 */
	public static boolean ensureDirectory(File dirFile) {
		// Recurses upward first, so missing ancestors are created from the top down before this
		// one. The result reflects only the final mkdir.
		if (!dirFile.getParentFile().exists()) {
			ensureDirectory(dirFile.getParentFile());
		}
		return dirFile.mkdir();
	}

	/**
	 * 获取默认的照相目录
	 */
	public String getCameraDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/DCIM/Camera";
	}
}
