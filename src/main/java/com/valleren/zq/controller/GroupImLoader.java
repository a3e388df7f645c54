/*
 * Hands out chat messages for one group discussion one at a time from a queue. The constructor
 * loads stored messages of type 1 for the current account, oldest first, and reports ready. Each
 * next() call takes the head of the queue; once three or fewer remain, it fetches 15 more from the
 * server, starting after the last fetched id. The state field moves between ready, loading,
 * empty-while-loading and error, and the Listener is told of each change.
 */
package com.valleren.zq.controller;

import android.content.Context;
import android.database.Cursor;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupImLoader {

	public static interface Listener {
		public void onLoading();//正在加载

		public void onEmpty();

		public void onDone();//基本上不会走到这一步

		public void onReady();//准备就绪

		public void onError();//错误
	}

	private long groupId;
	private long discussId;
	/**
	 * Id of the last message in the latest remote page. It starts at 0 and is sent as the paging
	 * cursor for the next fetch.
	 */
	private long lastImId;
	private Context context;
	private ArrayList<IM> pendingIms = new ArrayList<IM>();
	private boolean busy = false;
	// -1 未初始化, 0 就绪, 1 加载中, 2 加载中且队列为空, 3 完成, 4 错误
	private int state = -1;
	private Listener listener;

	public GroupImLoader(Context context, long groupId, long discussId, Listener listener) {
		this.context = context;
		this.groupId = groupId;
		this.discussId = discussId;
		this.listener = listener;
		init();
	}

	private void notifyState(int state) {
		if (listener != null) {
			if (state == 0) {
				listener.onReady();
			}
			if (state == 1) {
				listener.onLoading();
			}
			if (state == 2) {
				listener.onEmpty();
			}
			if (state == 3) {
				listener.onDone();
			}
			if (state == 4) {
				listener.onError();
			}
		}
	}

	private void init() {
		loadLocalIms();
	}

	private void loadLocalIms() {
		Cursor cursor = context.getContentResolver().query(ImContentUri.buildImUri(context), null, "accountid =? and imgroupid =? and discussId =? and mtype =?",
				new String[] { BaseApplication.getInstance().getAccountId() + "", groupId + "", discussId + "", "1" }, "date asc");
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				IM im = new IM(cursor);
				pendingIms.add(im);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		state = 0;
		dispatchState();
	}

	/**
	 * If parsing fails, the whole page is dropped, because remote messages join the queue only
	 * after all of them are built.
	 */
	private void loadRemoteIms() {
		RoomApi.getTopicChatList(groupId, discussId, lastImId, 15, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tagFlag, JSONObject joResponse) {
				try {
					ArrayList<IM> remoteIms = new ArrayList<IM>();
					JSONArray chatArray = JsonUtils.getTypedJsonValue(joResponse, "list", JSONArray.class);
					if (chatArray != null && chatArray.length() > 0) {
						for (int i = 0; i < chatArray.length(); i++) {
							JSONObject joIm = chatArray.getJSONObject(i);
							IM im = new IM(joIm, true);
							remoteIms.add(im);
							if (i == chatArray.length() - 1) {
								lastImId = im.getImId();
							}
						}
					}
					for (int i = 0; i < remoteIms.size(); i++) {
						IM im = remoteIms.get(i);
						// Type 0 marks messages sent by the current account and 1 marks those from
						// others.
						if (im.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
							im.setType(0);
						} else {
							im.setType(1);
						}
					}
					pendingIms.addAll(remoteIms);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If next() found the queue empty during this load, the listener hears onEmpty
				// once more before onReady.
				if (state == 2) {
					dispatchState();
				}
				state = 0;
				dispatchState();
			}

			@Override
			public void onFailure(Object tagFlag, String errorMsg) {
				// A failure reports onError and then returns to ready, so a later next() can start
				// the fetch again.
				state = 4;
				dispatchState();
				state = 0;
				dispatchState();
			}
		});
	}

	private void dispatchState() {
		notifyState(state);
	}

	public synchronized IM next() {
		IM im = null;
		if (state != -1) {
			// An empty queue only repeats the current state. During a load, the first such call
			// reports onLoading and moves to state 2, so later calls report onEmpty.
			if (pendingIms.size() == 0) {
				dispatchState();
				if (state == 1) {
					state = 2;
				}
			} else {
				im = pendingIms.remove(0);
				notifyState(0);
				prefetchIfNeeded();
			}
		}
		return im;
	}

	/**
	 * This runs only when ready, so one fetch is in flight at a time. With 5 queued, two next()
	 * calls bring the queue to 3 and start the fetch. It is public because next() does not call it
	 * on an empty queue, so callers must start the first fetch when the local store held nothing.
	 */
	public synchronized void prefetchIfNeeded() {
		if (state == 0 && pendingIms.size() <= 3) {
			state = 1;
			loadRemoteIms();
		}
	}

}
