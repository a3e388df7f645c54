/*
 * Restartable one-shot timer: each scheduleUnlessSkipped call cancels the pending timeout and
 * reposts it, so onExpired(token) fires only after delayMillis passes with no further call;
 * skipNextCall makes the next call only cancel.
 */
package com.valleren.util;

import android.os.Handler;

public class DelayedCallbackTask {
	public interface Callback {
		void onExpired(int token);
	}

	private int token;
	private long delayMillis;
	private Callback callback;
	private boolean skipNext = false;

	private Handler handler;
	private Runnable timeoutTask;

	public DelayedCallbackTask(int token, long delayMillis) {
		this.token = token;
		this.delayMillis = delayMillis;

		// Handler() binds to the constructing thread's Looper, and the timeout runs on that
		// thread.
		handler = new Handler();
		timeoutTask = new Runnable() {

			@Override
			public void run() {
				callback.onExpired(DelayedCallbackTask.this.token);
			}
		};
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public boolean scheduleUnlessSkipped() {
		handler.removeCallbacks(timeoutTask);

		if (skipNext) {
			skipNext = false;
			return true;
		} else {
			handler.postDelayed(timeoutTask, delayMillis);
		}

		return false;
	}

	public void skipNextCall() {
		skipNext = true;
	}
}
