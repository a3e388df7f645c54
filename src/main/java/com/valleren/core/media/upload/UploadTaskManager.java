/*
 * Keeps a running count of active uploads in one shared instance; every access locks the instance,
 * so start and finish calls from different threads don't lose updates.
 */
package com.valleren.core.media.upload;

/**
 * Counts the media uploads (MediaUploader batches) still running.
 */
public class UploadTaskManager {
	private static UploadTaskManager instance;
	private int taskCount;

	public static synchronized UploadTaskManager getInstance() {
		if (instance == null) {
			instance = new UploadTaskManager();
		}
		return instance;
	}

	public synchronized int getTaskCount() {
		return taskCount;
	}

	public synchronized void onTaskStarted() {
		taskCount++;
	}

	public synchronized void onTaskFinished() {
		// A finish call with no matching start cannot push the count below zero.
		if (taskCount > 0) {
			taskCount--;
		}
	}
}
