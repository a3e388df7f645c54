/*
 * Walks a directory tree for .mp4 files larger than 0 and under 50 MB and collects them as
 * VideoBeans. Results build up in a static list that each getInstance call replaces with a new
 * empty one. The usual order is getInstance, then scanVideos.
 */
package com.valleren.plugin.widget.view.selectphoto.media;

import android.content.Context;

import com.valleren.plugin.widget.view.selectphoto.entity.VideoBean;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地视频扫描
 */
public class VideoScanner {
	private static VideoScanner instance;

	/**
	 * Shared by all recursive scanVideos calls and by the single instance.
	 */
	static ArrayList<VideoBean> videos;

	// 最大50M
	private static final long maxLength = 1024 * 1024 * 50;

	private VideoScanner(Context context) {

	}

	public static VideoScanner getInstance(Context context) {
		if (instance == null) {
			instance = new VideoScanner(context);
		}
		// Runs on every call, so any previous scan results are discarded even though the instance
		// is reused.
		videos = new ArrayList<VideoBean>();
		return instance;
	}

	/**
	 * 判断视频是否小于最大值
	 */
	private boolean isValidSize(long fileSize) {
		// The bounds are strict: 1024 * 1024 * 50 = 52,428,800 bytes, so only sizes from 1 to
		// 52,428,799 pass.
		return (fileSize < maxLength) && (fileSize > 0);
	}

	/**
	 * 获取视频大小
	 */
	private long getFileSize(File f) {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				// Uses the byte count reported by available(). If the file is missing or opening
				// it fails, the size stays 0, which isValidSize rejects.
				size = fis.available();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return size;
	}

	/**
	 * 扫面视频
	 */
	public ArrayList<VideoBean> scanVideos(File f) {
		f.listFiles(new FileFilter() {
			public boolean accept(File file) {
				// sdCard找到视频名称
				String name = file.getName();
				// The extension is everything from the first dot, so "clip.mp4" passes but
				// "clip.final.mp4" gives ".final.mp4" and is skipped.
				int i = name.indexOf('.');
				if (i != -1) {
					name = name.substring(i);
					if (name.equalsIgnoreCase(".mp4")) {
						long fileSize = getFileSize(file);

						if (isValidSize(fileSize)) {
							VideoBean vi = new VideoBean();
							vi.setTitle(file.getName());
							vi.setPath(file.getAbsolutePath());
							videos.add(vi);
						}
						return true;
					}
				} else if (file.isDirectory()) {
					// Only entries whose names contain no dot are checked for being directories
					// and scanned recursively. Those recursive calls add to the same static list.
					scanVideos(file);
				}
				return false;
			}

		});
		// The listFiles result is ignored; matches are gathered in the shared list, which is
		// returned.
		return videos;
	}

	public void clear() {
		videos.clear();
	}
}
