/*
 * Handler that holds its target only through a weak reference and runs the callback for a message
 * only while that target is still reachable; exceptions from the callback are printed and
 * swallowed.
 */
package com.valleren.core.message;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

	public interface MessageCallback {
		public void onMessage(Message msg);
	}

	WeakReference<T> ref;
	MessageCallback callback;

	public WeakHandler(T ref, MessageCallback callback) {
		this.ref = new WeakReference<T>(ref);
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (ref.get() != null) {
			try {
				callback.onMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
