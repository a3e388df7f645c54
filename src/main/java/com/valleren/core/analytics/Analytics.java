/*
 * Forwards named events to the Umeng agent through one lazily created shared instance.
 */
package com.valleren.core.analytics;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.valleren.core.widget.session.BaseApplication;

/**
 * Counts click events through the Umeng analytics agent.
 */
public class Analytics {
	private static Analytics instance;

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void onEvent(String eventId) {
		// An empty or null id, or an application not yet created, drops the event silently instead
		// of reaching the agent.
		if (TextUtils.isEmpty(eventId) || BaseApplication.getInstance() == null) {
			return;
		}
		MobclickAgent.onEvent(BaseApplication.getInstance(), eventId);
	}
}
