/*
 * Keeps a per-group count of reports in a static map behind one shared instance. forGroup must run
 * first: it selects the group and loads that group's saved map from the user's storage dir when
 * the id changes. Only after that do fetchReportCount and decrementReports have a map to read and
 * write. Each update writes a copy of the map in a background task and posts an update intent on
 * the EventBus.
 */
package com.valleren.zq.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.log.LogToast;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.StorageUtils;

public class GroupReportManager {

	private static GroupReportManager instance = new GroupReportManager();

	private GroupReportManager() {
	}

	/**
	 * Keyed by group id, and replaced rather than cleared whenever forGroup switches groups.
	 */
	private static HashMap<Long, Integer> reportCounts;

	private static long lastGroupId;

	/**
	 * courseId 0 starts an empty map without loading from storage and resets lastGroupId to 0; a
	 * new id loads that group's saved counts, or an empty map if none are stored.
	 */
	public static GroupReportManager forGroup(Context context, long courseId) {
		if (courseId == 0) {
			lastGroupId = 0;
			reportCounts = new HashMap<Long, Integer>();
		} else if (lastGroupId != courseId) {
			lastGroupId = courseId;
			String dir = StorageUtils.getUserDir(context, lastGroupId);
			@SuppressWarnings("unchecked")
			HashMap<Long, Integer> countMap = (HashMap<Long, Integer>) StorageUtils
					.readObject(dir + "groupReportManager1");
			if (countMap != null) {
				reportCounts = (HashMap<Long, Integer>) countMap;
			} else {
				reportCounts = new HashMap<Long, Integer>();
			}
		} else if (reportCounts == null) {
			reportCounts = new HashMap<Long, Integer>();
		}
		return instance;
	}

	/**
	 * The group id and a clone of the map are captured now, on the caller's thread, so the
	 * background save writes the state as of this call even if the map or the selected group
	 * changes before the job runs.
	 */
	private static void persistCounts(final Context context) {
		final long groupId = lastGroupId;
		final HashMap<Long, Integer> snapshot = copyCounts();
		Runnable job = new Runnable() {
			@Override
			public void run() {
				StorageUtils.saveObject(context, "groupReportManager1", groupId, snapshot);
			}
		};
		TaskDispatcher.getInstance().submit(104, job);
	}

	private static synchronized HashMap<Long, Integer> getCounts() {
		return reportCounts;
	}

	@SuppressWarnings("unchecked")
	private static synchronized HashMap<Long, Integer> copyCounts() {
		return (HashMap<Long, Integer>) getCounts().clone();
	}

	public void decrementReports(Context context, long groupId, int number) {
		int count = getCounts().get(groupId);
		// Clamped at zero: for example, a stored count of 2 minus 5 is saved as 0.
		count -= number;
		if (count < 0) {
			count = 0;
		}
		getCounts().put(groupId, count);
		persistCounts(context);
		EventBus.getDefault().post(
				new Intent("com.valleren.lx.help.group.ACTION_GROUP_REPORT_NUMBER_UPDATE"));
	}

	/**
	 * 获取举报列表个数
	 */
	public void fetchReportCount(final Context context, final long groupId) {
		GroupApi.getReportList(groupId, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject json) {
				JSONArray array = json.optJSONArray("list");
				try {
					// An absent or empty "list" array gives 0; otherwise the count is the number
					// of items returned.
					int count = 0;
					if (array != null && array.length() > 0) {
						count = array.length();
					}
					getCounts().put(groupId, count);
					persistCounts(context);

					EventBus.getDefault().post(
							new Intent(
									"com.valleren.lx.help.group.ACTION_GROUP_REPORT_NUMBER_UPDATE"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object tag, String msg) {
				LogToast.logError("DEBUG", "获取举报列表个数失败，" + msg);
			}
		});
	}
}
