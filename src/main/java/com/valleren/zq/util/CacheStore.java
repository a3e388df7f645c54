/*
 * Keeps one shared instance that serializes objects to files in the storage root's cache folder
 * and reads them back. Each file is named from a caller-given name, a user id and fixed suffixes,
 * so entries for different users stay apart.
 */
package com.valleren.zq.util;

import android.content.Context;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;

import java.io.File;

public class CacheStore {

	private static CacheStore instance;

	private Context context;
	private long userId;

	private CacheStore() {
		this.context = BaseApplication.getInstance();
		this.userId = BaseApplication.getInstance().getAccountId();
	}

	public static CacheStore getInstance() {
		if (instance == null) {
			instance = new CacheStore();
		}
		return instance;
	}

	/**
	 * 生成缓存的name
	 */
	private String buildCacheKey(String name, long userId, int bizId) {
		// For name "feed", user 42 and bizId 0, this yields "feed_42_0_3".
		return name + "_" + userId + "_" + bizId + "_3";
	}

	/**
	 * 缓存的存放位置
	 */
	private String getCacheDir() {
		return StorageUtils.getRootDir() + File.separator + "cache" + File.separator;
	}

	public Object readCache(Context context, String name, long userId) {
		// This finds what writeCache stored under the same name and userId, because both calls
		// pass bizId 0.
		return StorageUtils.readObject(getCacheDir() + buildCacheKey(name, userId, 0));
	}

	public void writeCache(Context context, String name, long userId,
			Object object) {
		StorageUtils.writeObject(getCacheDir(), buildCacheKey(name, userId, 0), object);
	}

}
