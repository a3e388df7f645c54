/*
 * Keeps one process-wide record of which booking ids the current user has booked, and sends save
 * or delete requests for them. setBooked posts the id, and only a successful response updates the
 * local list that isBooked reads. So isBooked reflects only changes confirmed in this process.
 */
package com.valleren.zq.controller;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomBookManager {

	private static RoomBookManager instance = new RoomBookManager();
	/**
	 * Booked ids in insertion order; updateBooked keeps each id at most once.
	 */
	private ArrayList<Long> bookedIds = new ArrayList<Long>();
	private static final String baseUrl = ServerConfig.baseUrl;
	private static final String saveBookUrl = baseUrl + "/room/saveBook";//预约
	private static final String deleteBookUrl = baseUrl + "/room/deleteBook";//取消预约
	private static final String getBookUrl = baseUrl + "/room/getRoomBook";

	public static RoomBookManager getInstance() {
		return instance;
	}

	private synchronized void updateBooked(long bookId, boolean flag) {
		if (flag) {
			if (!bookedIds.contains(bookId)) {
				bookedIds.add(bookId);
			}
		} else {
			// The long argument is boxed to Long, so this removes by value, not by index. An id
			// that is not present is ignored.
			bookedIds.remove(bookId);
		}

	}

	private void requestSaveBook(String ids, final RoomApi.ResponseCallback callback) {
		HttpParams bookParams = new HttpParams();
		bookParams.putString("ids", ids);
		HttpRequest.postAsync(saveBookUrl, bookParams, (HttpCallback) callback);
	}

	private void requestDeleteBook(String ids, final RoomApi.ResponseCallback callback) {
		HttpParams bookParams = new HttpParams();
		bookParams.putString("ids", ids);
		HttpRequest.postAsync(deleteBookUrl, bookParams, (HttpCallback) callback);
	}

	private RoomBookManager() {

	}

	/**
	 * The id is sent as its decimal string in the ids parameter. A successful save shows a toast.
	 * On delete, the caller's callback, when given, receives the server's success or failure.
	 */
	public void setBooked(final long bookId, boolean flag, final RoomApi.ResponseCallback callback) {
		if (flag) {
			requestSaveBook(bookId + "", new RoomApi.ResponseCallback() {

				@Override
				public void onSuccess(Object tagFlag, JSONObject joResponse) {
					ToastUtil.showToast("已保存到通讯录");
					updateBooked(bookId, true);
				}

				@Override
				public void onFailure(Object tagFlag, String errorMsg) {

				}
			});

		} else {
			requestDeleteBook(bookId + "", new RoomApi.ResponseCallback() {
				
				@Override
				public void onSuccess(Object tagFlag, JSONObject joResponse) {
					updateBooked(bookId, false);
					if (callback != null) {
						callback.onSuccess(tagFlag, joResponse);
					}
				}
				
				@Override
				public void onFailure(Object tagFlag, String errorMsg) {
					if (callback != null) {
						callback.onFailure(tagFlag, errorMsg);
					}
				}
			});
		}
	}

	public boolean isBooked(long bookId) {
		return bookedIds.contains(bookId);
	}
}
