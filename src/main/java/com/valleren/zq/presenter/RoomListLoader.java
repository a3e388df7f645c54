/*
 * Fetches the user's room list from RoomApi and stores every room in it, notifying a LoadCallback
 * at start and finish. start builds a one-shot instance; the response is handed to a background
 * thread that waits 200 ms, pauses the cursor loader, writes each room, then returns to the UI
 * thread of the top activity to resume the loader and report completion. A failed request skips
 * the writes but still resumes the loader and calls onFinish.
 */
package com.valleren.zq.presenter;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.zq.model.MyCursorLoaderV4;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomListLoader {

	MyCursorLoaderV4 loader;
	LoadCallback callback;
	/**
	 * Overwritten with the group-list sync version at each update; every room in one response is
	 * saved with this same stamp.
	 */
	long syncTimestamp = 0;

	private RoomListLoader(MyCursorLoaderV4 loader) {
		this.loader = loader;
	}

	private void fetchRoomList() {
		if (callback != null) {
			callback.onStart();
		}
		RoomApi.getMyRoom(new RoomApi.ResponseCallback() {
			@Override
			public void onFailure(Object data, String message) {
				if (callback != null) {
					callback.onFinish();
				}
				loader.resume();

				LogToast.showToast(BaseApplication.getInstance(), message);
			}

			@Override
			public void onSuccess(Object data, JSONObject obj) {

				refreshAfterDelay(obj);
			}
		});
	}

	/**
	 * @param loader
	 *            MyCursorLoaderV4
	 */
	public static void start(MyCursorLoaderV4 loader, LoadCallback callback) {
		RoomListLoader roomListLoader = new RoomListLoader(loader);
		roomListLoader.callback = callback;
		roomListLoader.fetchRoomList();
	}

	private void refreshAfterDelay(final JSONObject obj) {
		new Thread() {
			@Override
			public void run() {
				try {
					// An interrupted sleep only prints the trace; the update still runs.
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The loader stays paused while rooms are written and is resumed only in
				// notifyLoaded, which runs even if updateRoomGroups caught an error.
				loader.pause();
				updateRoomGroups(obj);
				notifyLoaded();
			}
		}.start();
	}

	private void persistRoom(JSONObject json, long versionStamp) {
		RoomApi.mergeGroupInfo(BaseApplication.getInstance(), json,
				versionStamp, false);
		ChatGroupManager.getInstance().saveGroupFromJson(json, versionStamp);
	}

	private void notifyLoaded() {
		// Needs an activity on top of the stack to reach the UI thread.
		ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loader.resume();
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	private void updateRoomGroups(JSONObject obj) {
		syncTimestamp = RoomApi
				.syncGroupListVersion(BaseApplication.getInstance());
		long versionStamp = syncTimestamp;
		// One malformed entry ends the whole update, so rooms after it, in its array and in any
		// later array, are not saved.
		try {
			JSONArray roomArray = JsonUtils.getTypedJsonValue(obj,
					"publicRoom", JSONArray.class);
			if (roomArray != null && roomArray.length() > 0) {
				for (int i = 0; i < roomArray.length(); i++) {
					JSONObject room = roomArray.getJSONObject(i);
					persistRoom(room, versionStamp);
				}
			}
			JSONArray groupArray = JsonUtils.getTypedJsonValue(obj,
					"privateRoom", JSONArray.class);
			if (groupArray != null && groupArray.length() > 0) {
				for (int i = 0; i < groupArray.length(); i++) {
					JSONObject room = groupArray.getJSONObject(i);
					persistRoom(room, versionStamp);
				}
			}
			JSONArray chatArray = JsonUtils.getTypedJsonValue(obj,
					"chatGroup", JSONArray.class);
			if (chatArray != null && chatArray.length() > 0) {
				for (int i = 0; i < chatArray.length(); i++) {
					JSONObject room = chatArray.getJSONObject(i);
					persistRoom(room, versionStamp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogToast.logError("TEST", "群列表更新失败");
		}
	}

	public interface LoadCallback {
		public void onStart();
		public void onFinish();
	}

}
