/*
 * Feedback chat screen built on the group/single conversation screen: it ignores loaded messages,
 * sends each outgoing message through SendManager with type 7, and scrolls to the bottom after
 * submitting.
 */
package com.valleren.zq.activity;

import com.valleren.plugin.im.IM;
import com.valleren.plugin.send.SendManager;

import java.util.List;

/**
 * 意见反馈
 *
 */
public class FeedBackIMConverDetailActivity extends GroupSingleIMConverDetailsActivity {

	@Override
	protected void onMessagesLoaded(List<IM> msgs) {
	}

	@Override
	protected void onHistoryLoaded(int loadWay, long lastId) {
		// Ends the pull-to-refresh after 500 ms whatever the history load returned.
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				finishRefresh();
			}
		}, 500);
	}

	@Override
	protected void dispatchMessage(IM msg) {
		SendManager.getInstance().submit(context, 7, msg);
		forceScrollToBottom();
	}

	@Override
	protected void sendPluginMessage(IM msg) {
		SendManager.getInstance().createTask(context, 7, msg).sendAll();
	}
	
	
}
