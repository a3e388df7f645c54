/*
 * Android Handler that passes each message it handles to the listener given at construction; with
 * a null listener, messages are dropped.
 */
package com.valleren.core.message;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {

	public static interface MessageListener {
		public void onMessage(Message msg);
	}

	private MessageListener listener;

	public MessageHandler(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (listener != null) {
			listener.onMessage(msg);
		}
	}
}
