/*
 * Keeps one process-wide set of post ids seen during this run. record adds ids in first-seen
 * order, skips duplicates and ignores a null array.
 */
package com.valleren.util;

import java.util.LinkedHashSet;

/**
 * 记录本次运行中已展示过的帖子id
 */
public class PostViewRecorder {
	private static PostViewRecorder instance;
	private final LinkedHashSet<Long> viewedIds = new LinkedHashSet<Long>();

	public static synchronized PostViewRecorder getInstance() {
		if (instance == null) {
			instance = new PostViewRecorder();
		}
		return instance;
	}

	public synchronized void record(long[] postIds) {
		if (postIds == null) {
			return;
		}
		for (long id : postIds) {
			viewedIds.add(id);
		}
	}
}
