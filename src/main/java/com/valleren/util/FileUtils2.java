package com.valleren.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

public class FileUtils2 {

	/**
	 * Names are compared after lowercasing in the default locale.
	 */
	public static Comparator<File> NAME_COMPARATOR = new Comparator<File>() {

		@Override
		public int compare(File f1, File f2) {
			return f1.getName().toLowerCase()
					.compareTo(f2.getName().toLowerCase());
		}
	};
	/**
	 * A file filter that accepts files only (not directories). Files are exclude if they are hidden.
	 */
	public static FileFilter FILE_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			String filename = file.getName();
			// Names starting with "." count as hidden.
			return file.isFile() && !filename.startsWith(".");
		}
	};
	/**
	 * A file filter that accepts directory only. Directories are exclude if they are hidden.
	 */
	public static FileFilter DIR_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			String filename = file.getName();
			return file.isDirectory() && !filename.startsWith(".");
		}
	};
	
	/**
	 * Returns false for a null or empty path, and also when the check throws.
	 */
	public static boolean fileExists(String path){
		boolean ret = false;
		if(!TextUtils.isEmpty(path)){
			try{
				File file = new File(path);
				ret = file.exists();
			}catch(Exception ex){
			}
		}
		return ret;
	}
	
	public static long getDuration(String path){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Exceptions from setDataSource, such as a bad path, are not caught here.
		retriever.setDataSource(path);
		long duration = 0;
		String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try{
			// The duration is in milliseconds. A missing key gives null, the parse fails, and 0 is
			// returned.
			duration = Long.parseLong(d);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return duration;
	}
}
