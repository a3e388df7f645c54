/*
 * Base for an outgoing item: fixed sequences call the subclass hooks in a set order, and every
 * completion path reports either the server response or "-1" through onResult. sendLocal runs only
 * the local steps (beforeSend, showProgress, markSending), and sendIm does the network part
 * synchronously for ImSendThread. sendAll and sendNew do both, sending on a background path.
 */
package com.valleren.plugin.send;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.plugin.im.IM;
import com.valleren.util.StringUtil;

public abstract class SendTask<T> {
	public T payload;

	public abstract String getPayload();
	public abstract void beforeSend();
	public abstract boolean needsUpload();
	public abstract void showProgress();


	public abstract void prepareData();
	public abstract void onResult(String result);
	public abstract boolean sendRequest(String payload, HttpCallback callback);
	
	public abstract void markSending();
	public abstract void onFailure();
	
	public SendTask(T paylod) {
		this.payload = paylod;
	}
	
	public final void sendAll() {
		beforeSend();
		showProgress();
		markSending();
		sendInBackground();	
	}
	
	public final void sendLocal() {
		beforeSend();
		showProgress();
		markSending();
	}
	
	/**
	 * Requires payload to be an IM, and turns off its change notification before sending.
	 */
	public final boolean sendIm() {
		IM im = (IM) payload;
		im.setNeedNotifyChange(false);
		return sendSync();
	}

	public final void sendNew() {
		beforeSend();
		prepareData();
		markSending();
		sendInBackground();
	}

	/**
	 * When needsUpload is true, getPayload runs on a new thread and an empty result fails at once;
	 * otherwise sendRequest gets an empty string, and its return value is ignored.
	 */
	private void sendInBackground() {
		if (needsUpload()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String payload = getPayload();
					if(StringUtil.isNotEmpty(payload)){
						sendAndNotify(payload, false);
					}else{
						SendManager.getInstance().resumeIm();
						onResult("-1");
						onFailure();
					}
				}
			}).start();
		} else {
			sendRequest("", new HttpCallback() {
				@Override
				public void onSuccess(Object id, String response) {
					SendManager.getInstance().resumeIm();
					onResult(response);
					SendTask.this.onFailure();
				}

				@Override
				public void onFailure(Object id, HTTPException exception) {
					SendManager.getInstance().resumeIm();
					onResult("-1");
					SendTask.this.onFailure();
				}
			});
		}
	}

	/**
	 * The boolean from sendRequest, or false for an empty payload, tells ImSendThread whether to
	 * wait for resumeIm. On the empty-payload path, resumeIm only sets the flag, because the
	 * thread will not wait.
	 */
	private boolean sendSync() {
		boolean result;
		if (needsUpload()) {
			String payload = getPayload();
			if(StringUtil.isNotEmpty(payload)){
				result = sendAndNotify(payload, true);
			}else{
				SendManager.getInstance().resumeIm();
				onResult("-1");
				onFailure();
				result = false;
			}
		} else {
			result = sendRequest("", new HttpCallback() {
				@Override
				public void onSuccess(Object id, String response) {
					SendManager.getInstance().resumeIm();
					onResult(response);
					SendTask.this.onFailure();
				}

				@Override
				public void onFailure(Object id, HTTPException exception) {
					SendManager.getInstance().resumeIm();
					onResult("-1");
					SendTask.this.onFailure();
				}
			});
		}

		return result;
	}

	/**
	 * With notify true, as from sendSync, resumeIm runs after onResult; with notify false, as from
	 * the background path, it is not called.
	 */
	private boolean sendAndNotify(String payload, final boolean notify) {
		return sendRequest(payload, new HttpCallback() {

			@Override
			public void onSuccess(Object id, String response) {
				onResult(response);
				SendTask.this.onFailure();
				if (notify) {
					SendManager.getInstance().resumeIm();
				}
			}

			@Override
			public void onFailure(Object id, HTTPException exception) {
				onResult("-1");
				SendTask.this.onFailure();
				if (notify) {
					SendManager.getInstance().resumeIm();
				}
			}
		});
	}
}
