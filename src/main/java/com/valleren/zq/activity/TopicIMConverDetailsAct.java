/*
 * Shows one question topic's discussion inside a virtual home: a message list with a question
 * header, a slide-up comment board, a full-screen comment list, and input for replies and likes.
 * No cursor is read. TopicAdapter copies the topic's IMs from the VirtualHomeImManager singleton,
 * and each history page from RoomApi.getChatList is saved through ImMessageDispatcher before the
 * adapter reloads. Updates between views travel as Intents on eventBus and land in
 * onEventMainThread, which receives from initWidgetsAfter until onRelease. Sending goes through
 * dispatchMessage: managers post messages to the topic, everyone else posts comments tied to a
 * message, and both first need membership of the home. The topic set in initParams is read without
 * a null check by readIntentExtras, setupSession and the send paths.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.BaseImAdapter;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImChatItemRenderer;
import com.valleren.plugin.im.ImCursorListAdapter;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.send.SendManager;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.ListFooterHelper;
import com.valleren.zq.api.TopicMessageAdapter;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.service.core.ImMessageDispatcher;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.view.CommentBlackBoard;
import com.valleren.zq.view.CusJoinQuanFansView;
import com.valleren.zq.view.CusJoinQuanView;
import com.valleren.zq.view.GroupAtPersonMessageBar;
import com.valleren.zq.view.HallCommentListView;
import com.valleren.zq.view.QuanFansDanmuSwitcherView;
import com.valleren.zq.view.TargetCommentIMView;
import com.valleren.zq.view.UnreadIMCounterView;
import com.valleren.zq.view.VillageJoinDialog;
import com.valleren.zq.view.WelcomeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提问的讨论组
 */
public class TopicIMConverDetailsAct extends GroupIMConverDetailsActivity
		implements ImChatItemRenderer.ItemClickListener, UnreadIMCounterView.UnreadCountListener {

	/**
	 * When true, the board header shows a button that joins the topic's home; read from
	 * KEY_SHOW_GO_QUAN_BTN in initParams, default true.
	 */
	protected boolean showGoQuanButton = true;
	protected Topic topic;
	private ImageView praiseImage;
	protected TargetCommentIMView targetCommentView;
	/**
	 * Lets only the first dataset-change event for this topic scroll the list to its newest end.
	 */
	private boolean firstDataChange = true;
	protected CommentBlackBoard commentBlackBoard;
	protected VirtualHomeInfo homeInfo;
	protected HallCommentListView hallCommentList;
	/**
	 * Starts true and is cleared by each history request in onHistoryLoaded.
	 */
	protected boolean loading = true;
	private ListFooterHelper slideLayer;
	private LinearLayout coverLayout;
	/**
	 * When true, initViews skips the first history request and only jumps to position 0.
	 */
	private boolean refreshTitleWithoutHistory = false;
	/**
	 * Row count for the next history request. onHistoryLoaded uses it once as the limit and then
	 * puts it back to 50, so only the first page (10) and an unread jump (the unread count)
	 * differ.
	 */
	private int pageSize = 50;
	private int lastPosition = 0;
	private boolean hasMoreHistory = false;
	protected long hallId;
	private View simpleHeaderView;
	private View boardHeaderView;
	/**
	 * Reset to 0 in readIntentExtras.
	 */
	private int pendingUnread;
	/**
	 * Sent as the isDelete extra when the screen finishes; set only after the server confirms
	 * deleteTopic.
	 */
	private boolean topicDeleted = false;
	// The debate screen's collapsing header and the bars that stand in for its input; found in initViews
	// where the layout has them.
	protected AppBarLayout appBar;
	protected View headerView;
	protected int headerHeight;
	protected View topicContentView;
	protected View levelHintView;
	protected CusJoinQuanView homeInfoBar;
	protected CusJoinQuanFansView homeInfoView;

	/**
	 * Prepares a history request sized to the unread count, e.g. 37 unread gives a limit of 37 on
	 * the next onHistoryLoaded. setRefreshing is posted to the list so it runs on the UI thread
	 * after the current event has been handled.
	 */
	private void setPendingLoad(int pageSize, boolean moreNotLoaded) {
		hasMoreHistory = moreNotLoaded;
		this.pageSize = pageSize;
		lastPosition = pageSize;
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.setRefreshing();
			}
		});
	}

	/**
	 * Runs on each title-info refresh event, so the welcome dialog is built again with the current
	 * homeInfo every time.
	 */
	private void checkMuteState() {
		new WelcomeDialog(context).showWelcome(homeInfo);
	}

	/**
	 * Handles the "higher" event. It shows the cover strip and the comment board, then after 50 ms
	 * hides the list footer with zero duration so the change is instant. 200 ms later it restores
	 * the 300 ms animation time for later toggles.
	 */
	private void showDismissedDialog() {
		coverLayout.setVisibility(View.VISIBLE);
		commentBlackBoard.setVisibility(View.VISIBLE);
		commentBlackBoard.postDelayed(new Runnable() {

			@Override
			public void run() {
				slideLayer.setDuration(0L);
				slideLayer.hideFoot(true);
				commentBlackBoard.postDelayed(new Runnable() {

					@Override
					public void run() {
						slideLayer.setDuration(300L);
					}
				}, 200);
			}
		}, 50);
	}

	/**
	 * Reverse of the "higher" handler: hides the cover, scrolls the board to its end, and shows
	 * the footer instantly before restoring the 300 ms duration.
	 */
	private void refreshGroupInfo() {
		coverLayout.setVisibility(View.GONE);
		commentBlackBoard.scrollToBottom();
		slideLayer.setDuration(0L);
		slideLayer.showFoot(true);
		slideLayer.setDuration(300L);
		commentBlackBoard.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 50);
	}

	/**
	 * Gate for liking and sending. It returns true, after opening the join dialog, when the user
	 * is not in this home, and callers then stop.
	 */
	private boolean showLoginIfNeeded() {
		if (!VirtualHomeImManager.getInstance().isInThisHome()) {
			showLoginDialog();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Confirming the dialog joins the home through decreaseLoaded with 0 as the preferred value.
	 */
	private void showLoginDialog() {
		VillageJoinDialog join = new VillageJoinDialog(context);
		join.setListener(new VillageJoinDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				decreaseLoaded(0);
			}
		});
		join.show();
	}

	/**
	 * First page is 10 rows. loadMore finds the cursor, and onHistoryLoaded then resets pageSize
	 * to 50 for later pulls.
	 */
	private void loadInitialHistory() {
		pageSize = 10;
		loadMore();
	}

	/**
	 * Fetches the first 10 comments of this topic, from offset 0, for the comment board. Parsed
	 * entries are marked as history and passed to VirtualHomeImManager, which owns the board's
	 * data. On every exit path the board's loading state is hidden. Only failures set the failed
	 * flag, which the board's retry listener answers by calling this method again.
	 */
	private void loadCommentBoard() {
		commentBlackBoard.setFailed(false);
		commentBlackBoard.onShown();
		RoomApi.getHomeCommentList(imGroupId, topic.getId(), 0L, 10,
				new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject response) {
						try {
							response.optInt("moreNum");
							ArrayList<IM> list = new ArrayList<IM>();
							JSONArray array = JsonUtils.getJsonValueFromJo(response, "list",
									JSONArray.class);
							// A missing or empty "list" still reaches onDanmuHistoryLoaded, with
							// an empty list.
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									IM im = new IM(json);
									im.setHistoryMsg(true);
									list.add(im);
								}
							}
							VirtualHomeImManager.getInstance().onDanmuHistoryLoaded(
									imGroupId, list);
							commentBlackBoard.onHidden();
						} catch (Exception e) {
							e.printStackTrace();
							commentBlackBoard.onHidden();
							commentBlackBoard.setFailed(true);
						}
					}

					@Override
					public void onFailure(Object tag, String errorMsg) {
						commentBlackBoard.onHidden();
						commentBlackBoard.setFailed(true);
					}

					@Override
					public void onMessageError(Object tag, String errorMsg, String result) {
						// Error codes of -16 and below end without the failed state, so no retry
						// is offered; e.g. -16 hides quietly while -3 shows as failed.
						int code = JsonUtils.getJsonValueFromString(result, "code",
								Integer.class);
						if (code <= -16) {
							commentBlackBoard.onHidden();
							commentBlackBoard.setFailed(false);
						} else {
							commentBlackBoard.onHidden();
							commentBlackBoard.setFailed(true);
						}
					}
				});
	}

	/**
	 * Reload is posted to the UI thread because callers include the history callback, which runs
	 * its work on a background thread.
	 */
	private void refreshAdapter() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((TopicAdapter) adapter).reloadData();
			}
		});
	}

	/**
	 * Restarts the one-shot praise frames and shows the image. Any hide already queued is removed
	 * before a new one is posted, so quick repeated likes keep it visible until 700 ms after the
	 * last one.
	 */
	private void playPraiseAnim() {
		praiseImage.setVisibility(View.VISIBLE);
		AnimationDrawable animDrawable = (AnimationDrawable) praiseImage.getDrawable();
		animDrawable.setVisible(true, true);
		animDrawable.start();
		praiseImage.removeCallbacks(hidePraiseRunnable);
		praiseImage.postDelayed(hidePraiseRunnable, 700);
	}

	/**
	 * Shared instance so playPraiseAnim can cancel a queued hide with removeCallbacks.
	 */
	private Runnable hidePraiseRunnable = new Runnable() {

		@Override
		public void run() {
			((AnimationDrawable) praiseImage.getDrawable()).stop();
			praiseImage.setVisibility(View.GONE);
		}
	};

	/**
	 * Managers get the voice toggle and the second bottom-bar button and are prompted to speak.
	 * Other members get neither and are prompted to leave a comment, matching dispatchMessage,
	 * which sends their text as comments.
	 */
	protected void updateBottomBar() {
		// 输入模式
		if (VirtualHomeImManager.getInstance().isManager()) {
			bottomBar.enableVoiceToggle();
			bottomBar.setButtonVisibility(false, true);
		} else {
			bottomBar.disableVoiceToggle();
			bottomBar.setButtonVisibility(false, false);
		}

		// 输入框提示
		if (VirtualHomeImManager.getInstance().isManager()) {
			bottomBar.setHintText("我要说两句...");
		} else {
			bottomBar.setHintText("在评论区留言...");
		}
	}

	/**
	 * Builds two headers from the same topic. The compact one is laid over the list's parent with
	 * alpha 0, and onScroll fades it in. The full board header becomes a list header, so every
	 * list position read elsewhere has the header count subtracted.
	 */
	private void refreshHideNameIcon() {
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.IMList_parent);

		simpleHeaderView = LayoutInflater.from(context).inflate(
				R.layout.header_topic_im_details_info_simply, null);
		parent.addView(simpleHeaderView);
		simpleHeaderView.setAlpha(0);
		ImageView logoSimple = (ImageView) simpleHeaderView.findViewById(R.id.simply_logo);
		ImageLoader.getInstance().display(context, logoSimple, topic.getSmallSenderLogo());
		TextView contentSimple = (TextView) simpleHeaderView.findViewById(R.id.simply_content);
		contentSimple.setText(topic.getContent());

		boardHeaderView = LayoutInflater.from(context).inflate(
				R.layout.header_topic_im_details_info_board, null);
		TextView name = (TextView) boardHeaderView.findViewById(R.id.name);
		TextView content = (TextView) boardHeaderView.findViewById(R.id.content);
		View goQuan = boardHeaderView.findViewById(R.id.go_quan);
		ImageView logo = (ImageView) boardHeaderView.findViewById(R.id.logo);
		TextView topicTime = (TextView) boardHeaderView.findViewById(R.id.topic_time);
		TextView inviteTitle = (TextView) boardHeaderView.findViewById(R.id.invite_frame);
		TextView commentCount = (TextView) boardHeaderView.findViewById(R.id.comment_count);
		TextView memberCount = (TextView) boardHeaderView.findViewById(R.id.member_count);
		TextView watchCount = (TextView) boardHeaderView.findViewById(R.id.watch_count);

		topicTime.setText(DateUtil.formatDate(topic.getCreateTime()));
		String atPerson = topic.getAtPerson();
		if (TextUtils.isEmpty(atPerson)) {
			inviteTitle.setVisibility(View.GONE);
		} else {
			inviteTitle.setVisibility(View.VISIBLE);
			// Only the invited name is coloured. "邀请 " is 3 chars, so for atPerson "Ann" the span
			// covers indices 3 to 6 of "邀请 Ann 回答".
			SpannableString spanString = new SpannableString("邀请 " + atPerson + " 回答");
			spanString.setSpan(new ForegroundColorSpan(0xFFF0853D), "邀请 ".length(),
					("邀请 " + atPerson).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			inviteTitle.setText(spanString);
		}
		commentCount.setText(topic.getImCount() + "");
		memberCount.setText(topic.getPersonCount() + "");
		watchCount.setText(topic.getViewCount() + "");

		ImageLoader.getInstance().display(context, logo, topic.getSmallSenderLogo());
		name.setText(topic.getSenderName());
		content.setText(topic.getContent());
		if (showGoQuanButton) {
			goQuan.setVisibility(View.VISIBLE);
			goQuan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JoinAndQuitHomePresenter.joinHome(context, topic.getHid());
				}
			});
		} else {
			goQuan.setVisibility(View.GONE);
		}
		listView.getRefreshableView().addHeaderView(boardHeaderView);
	}

	/**
	 * Adapter whose rows are a snapshot of the topic's IMs in VirtualHomeImManager. Replacing the
	 * snapshot only in reloadData keeps getCount and getView consistent between reloads.
	 */
	protected class TopicAdapter extends BaseImAdapter {

		ArrayList<IM> imList = new ArrayList<IM>();

		public TopicAdapter(Activity act) {
			super(act);
		}

		@Override
		public ImChatItemRenderer createHelper(Activity act) {
			return new TopicMessageAdapter(act);
		}

		/**
		 * Synchronized so two posted reloads cannot interleave clear and addAll on imList.
		 */
		public synchronized void reloadData() {
			imList.clear();
			imList.addAll(VirtualHomeImManager.getInstance().getTopicIms(topic.getId()));
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imList.size();
		}

		@Override
		public Object getItem(int position) {
			return imList.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			IM im = imList.get(position);
			return helper.getViewType(im);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IM im = imList.get(position);
			// The last row has no following message, so the renderer gets null for it.
			IM nextIm = position == imList.size() - 1 ? null : imList.get(position + 1);

			// Every rendered row passes its date to the manager.
			VirtualHomeImManager.getInstance().setMaxDate(im.getDate());
			return helper.getView(position, convertView, parent, im, nextIm);
		}
	}

	/**
	 * Does not scroll directly. It posts the scroll-to-unread intent, which onEventMainThread
	 * turns into setPendingLoad(count, true) when count is above 0, and resets the counter badge.
	 */
	@Override
	public boolean onUnreadClick(int unreadCount, long unreadMid) {
		Intent sendIntent = new Intent("com.valleren.calendar.action.im.ACTION_IM_SCROLL_TO_LAST_UNREAD_IM");
		sendIntent.putExtra("count", unreadCount);
		eventBus.post(sendIntent);
		unreadCounterView.reset();
		return true;
	}

	@Override
	protected void restoreDraft() {
	}

	@Override
	protected void showKickedDialog() {
	};

	@Override
	public void registerSession() {
	}

	/**
	 * Without home info the screen shows an error toast and finishes. Otherwise both the IM group
	 * id and the hall id are taken from the topic's hid, so rooms and comment calls address the
	 * home, not the topic.
	 */
	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();

		homeInfo = VirtualHomeImManager.getInstance().getHomeInfo();
		if (homeInfo == null) {
			LogToast.showToast("圈子信息错误");
			finish();
		} else {
			imGroupId = topic.getHid();
			hallId = topic.getHid();
			pendingUnread = 0;
			if (pendingUnread > 0) {
				scrollToUnread(pendingUnread, 0);
			}
		}
	}

	/**
	 * Position 0 is where this screen puts its newest end. The selection is set again at six
	 * delays from 20 to 200 ms after the call. Non-smooth calls do nothing here.
	 */
	@Override
	protected void scrollToBottom(boolean smooth) {
		if (smooth == true) {
			int firstVisible = listView.getRefreshableView()
					.getFirstVisiblePosition()
					- listView.getRefreshableView().getHeaderViewsCount();
			if (smooth || firstVisible <= 0) {
				final int[] dura = new int[] { 20, 50, 80, 100, 150, 200 };
				for (int i = 0; i < dura.length; i++) {
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.getRefreshableView().setSelection(0);
						}
					}, dura[i]);
				}
			}
		}
	}

	/**
	 * Runs a queued unread update only once the counter view exists. setupSession calls this again
	 * right after creating the view, so an earlier scrollToUnread is not lost. Synchronized with
	 * the queueing side.
	 */
	private synchronized void checkBanTimer() {
		if (pendingRunnable != null && unreadCounterView != null) {
			pendingRunnable.run();
			pendingRunnable = null;
		}
	}

	private UnreadIMCounterView unreadCounterView;
	private Runnable pendingRunnable;

	/**
	 * Only the most recent request is kept; a second call before the view exists replaces the
	 * first.
	 */
	public void scrollToUnread(final int unreadCount, final long unreadMid) {
		pendingRunnable = new Runnable() {

			@Override
			public void run() {
				unreadCounterView.setUnreadCount(unreadCount, unreadMid);
			}
		};
		checkBanTimer();
	}

	/**
	 * History is pulled from the end; updatePullMode changes this after each page.
	 */
	@Override
	protected void setupPullToRefresh() {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setNeedOverScrollTop(true);
	}

	/**
	 * A page shorter than its request means no older history is left, so only pull-from-start
	 * stays on. E.g. len 12 with pageSize 50 gives PULL_FROM_START; len 50 gives BOTH.
	 */
	private void updatePullMode(int len, int pageSize) {
		if (pageSize > len) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	protected void onSendStatusChanged() {
	}

	/**
	 * Offset is the number of topic IMs held now. The cursor is the id of the last entry with a
	 * non-zero imId, scanning back from the end. Entries with id 0 are skipped, and with none left
	 * the cursor is 0.
	 */
	@Override
	protected void loadMore() {
		stopAutoScroll();
		long imId = 0;
		List<IM> list = new ArrayList<IM>(VirtualHomeImManager.getInstance().getTopicIms(
				topic.getId()));
		if (!list.isEmpty()) {
			for (int i = list.size() - 1; i >= 0; i--) {
				imId = list.get(i).getImId();
				if (imId != 0) {
					break;
				}
			}
		}
		onHistoryLoaded(list.size(), imId);
	}

	/**
	 * The callback is built with pageSize before it is reset, so the callback's page size equals
	 * the request limit. The unread badge is lowered by that limit, since those rows are about to
	 * load.
	 */
	@Override
	protected void onHistoryLoaded(int offset, long cursorMid) {
		final RoomApi.ResponseCallback calback = createLoadCallback(offset, pageSize);
		loading = false;
		int limit = pageSize;
		pageSize = 50;
		if (unreadCounterView != null) {
			unreadCounterView.decreaseCount(limit);
		}
		RoomApi.getChatList(1, 0L, imGroupId, topic.getId(), cursorMid, limit, calback);
	}

	/**
	 * Built through toItem and createAdapter with no cursor; the data comes from
	 * VirtualHomeImManager via reloadData.
	 */
	@Override
	public void setupAdapter() {
		adapter = toItem(null);
		((TopicMessageAdapter) adapter.getDataSource()).setHideTopicInfo(true);
		adapter.getDataSource().setActionListener(this);
		adapter.getDataSource().setItemClickListener(this);
		refreshAdapter();
	}

	@Override
	protected void onChatReady() {
	}

	@Override
	protected void stopRoomSync() {
	}

	/**
	 * Runs when an "IM shown" event arrives and clears the unread badge.
	 */
	public void onPreload() {
		if (unreadCounterView != null) {
			unreadCounterView.reset();
		}
	}

	/**
	 * Leaves the home and resets the manager's shared state unless both this kind of screen and
	 * the village screen are still found on ActivityStack.
	 */
	protected void loadHighlightFlags() {
		String villageName = VirtualHomeIMConverDetailsAct.class.getName();
		String topicName = TopicIMConverDetailsAct.class.getName();
		Activity village = ActivityStack.getInstance().findActivityByClassName(
				villageName);
		Activity topicAct = ActivityStack.getInstance().findActivityByClassName(
				topicName);
		if (village == null || topicAct == null) {
			JoinAndQuitHomePresenter.quitHome(context, homeInfo);
			VirtualHomeImManager.getInstance().reset();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * After super.finish, tells topic lists to refresh, with isDelete showing whether this topic
	 * was deleted, and then may leave the home through loadHighlightFlags.
	 */
	@Override
	public void finish() {
		super.finish();
		Intent intent = new Intent("com.valleren.action.ACTION_TOPIC_LIST_UPDATE");
		intent.putExtra("isDelete", topicDeleted);
		eventBus.post(intent);
		loadHighlightFlags();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		// Converts the menu position to a data index by removing header rows, clamped at 0. E.g.
		// one header and a press at position 0 gives index 0, not -1.
		int pos = Math.max(((AdapterView.AdapterContextMenuInfo) menuInfo).position
				- listView.getRefreshableView().getHeaderViewsCount(),
				0);
		IM im = VirtualHomeImManager.getInstance().getTopicImAt(pos, topic.getId());
		// Reply (group 1, id 8) is offered only to managers, only on other users' messages, and
		// not for message type 99 or file types 15, 5 or 3.
		if (im.getType() != 99 && im.getFileType() != 15 && im.getFileType() != 5
				&& im.getFileType() != 5 && im.getFileType() != 3
				&& VirtualHomeImManager.getInstance().isManager()
				&& im.getFromAccount() != BaseApplication.getInstance().getAccountId()) {
			menu.add(1, 8, 8, "回复");
		}
	}

	@Override
	protected void addExtraMenuItems(ContextMenu menu, IM im) {
	}

	/**
	 * Same header adjustment as the menu. Reply shows the message in the target bar as type 1,
	 * stores it as the quote for the next send, and closes the bottom panels. It always reports
	 * the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (menuInfo != null) {
			int pos = Math.max(menuInfo.position
					- listView.getRefreshableView().getHeaderViewsCount(),
					0);
			if (item.getItemId() == 8) { // 回复
				IM im = VirtualHomeImManager.getInstance().getTopicImAt(pos, topic.getId());
				targetCommentView.showMessage(im, 1);
				openGroupCard(im);
				bottomBar.hideBottomPanels();
			}
		}
		return true;

	}

	/**
	 * Central receiver for eventBus Intents. Each action is checked on its own, so one intent can
	 * match at most one branch only because the action strings differ.
	 */
	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Ignored while the input panel is open.
		if ("INTENT_CHANGE_HIGHER".equals(action)) {
			if (bottomBar.isInputPanelOpen()) {
				return;
			}
			showDismissedDialog();
		}
		if ("INTENT_CHANGE_LOWER".equals(action)) {
			refreshGroupInfo();
		}
		if ("HallIMListController_INTENT_REFRESH_TITLE_INFO".equals(action)) {
			updateTitle();
			updateBottomBar();
			checkMuteState();
		}
		if ("com.valleren.action.send.im.data.set.change.summon_room".equals(action)) {
			VirtualHomeImManager.getInstance().sortAll();
			refreshAdapter();
		}
		if ("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE".equals(action)) {
			// Events for other topics are dropped; a missing topic id reads as 0.
			if (intent.getLongExtra("HallIMListController_KEY_TOPIC_ID", 0) != topic.getId()) {
				return;
			}
			refreshAdapter();
			if (firstDataChange) {
				firstDataChange = false;
				scrollToBottom(true);
			}
		}
		if ("HallIMListController_INTENT_FINISH_ALL_PAGE".equals(action)) {
			finish();
		}
		if ("com.valleren.lx.help.group.ACTION_REQUEST_RESENDING_IM".equals(action)) {
			sendPluginMessage((IM) intent.getSerializableExtra("im"));
		}
		if ("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE".equals(action)) {
			if (commentBlackBoard != null) {
				commentBlackBoard.setData(VirtualHomeImManager.getInstance()
						.getDanmuImsByTopic(topic.getId()));
			}
		}

		if ("INTENT_SHOW_COMMENT_LIST_INNER".equals(action)) {
			hallCommentList.show();
		}
		if ("com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO".equals(action)) {
			String usrName = intent.getStringExtra("name");
			long usrId = intent.getLongExtra("accountId", 0);
			if (usrId != 0) {
				insertAtMention(usrName, usrId, false);
			}
		}
		if ("com.valleren.action.action.ACTION_LEAVE_HALL".equals(action)) {
			finish();
		}
		if ("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE_ONE_BY_ONE".equals(action)) {
			IM comment = (IM) intent.getSerializableExtra("im");
			if (hallCommentList != null && hallCommentList.isShown()) {
				hallCommentList.addComment(comment);
			}
		}
		if ("com.valleren.lx.help.group.ACTION_FLAG_IM_ID_SHOWN".equals(action)) {
			onPreload();
		}
		// Counts of 0 or less are ignored.
		if ("com.valleren.calendar.action.im.ACTION_IM_SCROLL_TO_LAST_UNREAD_IM".equals(action)) {
			int count = intent.getIntExtra("count", 0);
			if (count > 0) {
				setPendingLoad(count, true);
			}
		}
		if ("com.valleren.action_clear_quote_im".equals(action)) {
			if (targetCommentView != null) {
				targetCommentView.hide();
			}
		}
		if ("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE_ONLY_NOTIFY".equals(action)) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends the chosen report reason text as the body of a report on the whole topic; the result
	 * is shown as a toast.
	 */
	private void parseGiftInfo(final String messageBody) {
		GroupApi.reportTopic(topic.getId(), messageBody, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject response) {
				showToast("举报成功");
			}

			@Override
			public void onFailure(Object tag, String errorMsg) {
				showToast(errorMsg);
			}
		});
	}

	/**
	 * The home's creator and the topic's author get a single Delete item with a confirm dialog;
	 * everyone else gets Report and then a list of five reasons. A confirmed delete sets
	 * topicDeleted before finish, so finish reports the deletion.
	 */
	private void deleteAtSymbol() {
		boolean owner = homeInfo.getCreatorAid() == BaseApplication.getInstance().getAccountId()
				|| topic.getAid() == BaseApplication.getInstance().getAccountId();

		if (owner) {
			String[] itemList = new String[] { "删除" };
			ListDialog mdialog = new ListDialog(context, itemList);
			mdialog.setItemClickListener(new ListDialog.ItemClickListener() {

				@Override
				public void onItemClick(BaseAdapter mAdapter, int position) {
					new DialogBuilder.Builder(context).setMessage("确认删除？")
							.setPositiveButton("删除", new DialogBuilder.Builder.ButtonClickListener() {

								@Override
								public void onClick(DialogInterface dialog, View v) {
									GroupApi.deleteTopic(topic.getId(), new RoomApi.ResponseCallback() {

										@Override
										public void onSuccess(Object tag, JSONObject response) {
											topicDeleted = true;
											finish();
										}

										@Override
										public void onFailure(Object tag, String errorMsg) {
											showToast(errorMsg);
										}
									});
								}
							}).create().show();
				}
			});
			mdialog.show();
		} else {
			String[] itemList = new String[] { "举报" };
			ListDialog mdialog = new ListDialog(context, itemList);
			mdialog.setItemClickListener(new ListDialog.ItemClickListener() {

				@Override
				public void onItemClick(BaseAdapter mAdapter, int position) {
					final String[] itemList = new String[] { "广告骚扰", "黄赌毒", "辱骂/诅咒/人肉", "刷屏闹版",
							"政治敏感" };
					ListDialog mDialog = new ListDialog(context, itemList);
					mDialog.setItemClickListener(new ListDialog.ItemClickListener() {

						@Override
						public void onItemClick(BaseAdapter mAdapter, int position) {
							// The reason list is final so this inner listener can read the picked
							// label by position.
							parseGiftInfo(itemList[position]);
						}
					});
					mDialog.show();
				}
			});
			mdialog.show();
		}
	}

	// quote 相关
	private void clearQuote() {
		quote.quotedImId = 0l;
	}

	@Override
	protected void openFriendProfile(IM msg) {
		if (quote != null) {
			msg.setQuote(quote.quotedImId);
		}
		if (quote != null && quote.quotedImId != 0) {
			try {
				JSONObject extJo = new JSONObject();
				extJo.put("msg", quote.quotedMsg);
				extJo.put("fileType", quote.quotedIm.getFileType());
				extJo.put("fileImagePath", quote.quotedIm.getFileImagePath());
				extJo.put("filePath", quote.quotedIm.getFilePath());
				extJo.put("fileTime", quote.quotedIm.getFileTime());
				JSONObject sProfile = new JSONObject();
				sProfile.put("name", quote.quotedSender);
				sProfile.put("aid", quote.quotedIm.getFromAccount());
				sProfile.put("logo", quote.quotedIm.getFromAccountLogo());
				extJo.put("sProfileSimple", sProfile);
				msg.addExtJsonNode("parentim", extJo);

				if (quote.quotedIm.getTopicId() > 0) {
					msg.setTopicId(quote.quotedIm.getTopicId());
					msg.setTopicJsonStr(quote.quotedIm.getTopicJsonStr());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			quote.quotedImId = 0l;
		}
	}

	/**
	 * The right topbar button closes the screen and the left one opens the delete or report menu.
	 */
	@Override
	public void updateTitle() {
		topbar.setTitleFlags(getTitleText(), true, false, true);
		topbar.setIconRes(R.drawable.top_point_menu, 4);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				deleteAtSymbol();
			}
		});
	}

	// 弹键盘相关
	private void openGroupCard(IM msg) {
		quote.quotedImId = msg.getImId();
		quote.quotedMsg = msg.getMsg();
		quote.quotedSender = msg.getFromAccountName();
		quote.quotedIm = msg;
	}

	@Override
	protected void initData() {
	}

	/**
	 * The base handler goes first. Then an open comment list is closed and Back is consumed.
	 * Returns false only when neither applies.
	 */
	@Override
	protected boolean consumeBack() {
		if (!super.consumeBack()) {
			if (hallCommentList != null && hallCommentList.isShown()) {
				hallCommentList.hide();
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onListReady() {
		if (jumpToMsg) {
			jumpToMsg = false;
		}
	}

	/**
	 * Parsing runs on a new thread so JSON work stays off the UI thread, and all view updates are
	 * posted back to the list. An empty page waits 500 ms and then ends the refresh with len 0,
	 * which switches to pull-from-start. A full page is saved, and 500 ms later the adapter
	 * reloads and the pull mode is updated. Parse errors only end the refresh.
	 */
	@Override
	protected RoomApi.ResponseCallback createLoadCallback(int offset, final int pageSize) {

		return new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject response) {
				new Thread() {

					public void run() {
						try {
							List<IM> list = new ArrayList<IM>();
							JSONArray array = JsonUtils.getJsonValueFromJo(response, "list", JSONArray.class);
							if (array == null || array.length() <= 0) {
								Thread.sleep(500);
								listView.post(new Runnable() {

									@Override
									public void run() {
										finishRefresh();
										updatePullMode(list.size(), pageSize);
									}
								});
								return;
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								IM im = new IM(json, true);
								list.add(im);
							}
							onMessagesLoaded(list);
							listView.postDelayed(new Runnable() {

								@Override
								public void run() {
									refreshAdapter();
									listView.onRefreshComplete();
									finishRefresh();
									updatePullMode(list.size(), pageSize);
								}
							}, 500);
						} catch (Exception e) {
							listView.post(new Runnable() {

								@Override
								public void run() {
									finishRefresh();
								}
							});
							e.printStackTrace();
						}
					}
				}.start();
			}

			@Override
			public void onFailure(Object tag, String errorMsg) {
				finishRefresh();
			}
		};
	}

	/**
	 * The cursor is ignored and avatars are turned off for every row.
	 */
	protected TopicAdapter createTopicAdapter(Cursor cursor) {
		TopicAdapter result = new TopicAdapter(context);
		result.getDataSource().setShowAvatar(false);
		return result;
	}

	@Override
	protected ImCursorListAdapter createAdapter(Cursor cursor) {
		return createTopicAdapter(cursor);
	}

	protected ImCursorListAdapter toItem(Cursor cursor) {
		return createAdapter(cursor);
	}

	/** Puts the list in place before the base screen finds it; this screen keeps the layout's. */
	protected void initListView() {
	}

	/**
	 * Called with each AppBarLayout offset change; empty here.
	 */
	protected void adjustHeaderHeight(AppBarLayout appBarLayout, int verticalOffset) {
	}

	protected String getTitleText() {
		return "提问详情";
	}

	/** The debate's viewpoint counts and its chosen side; a question has none. */
	protected void refreshPkBar() {
	}

	/**
	 * Called once in setupSession after the headers are built; empty here.
	 */
	protected void refreshDebateView() {
	}

	/**
	 * Called once in setupSession right after the headers are built; empty here.
	 */
	protected void bindTopicContent() {
	}

	/** Extras that every message sent from this screen carries, sent as its extJson. */
	protected void fillIMExtras(IM im) {
		im.setSendExtJson(true);
	}

	/**
	 * Skipped while finishing so a late history page does not write after the screen is closing.
	 */
	@Override
	protected void onMessagesLoaded(List<IM> ims) {
		if (!isFinishing()) {
			new ImMessageDispatcher().saveMessageBatch(ims);
		}
	}

	/**
	 * The topic and both flags come only from this bundle; with a null bundle topic stays null.
	 */
	@Override
	protected void initParams(Bundle state) {
		super.initParams(state);
		if (state != null) {
			topic = (Topic) state.getSerializable("KEY_TOPIC");
			showGoQuanButton = state.getBoolean("KEY_SHOW_GO_QUAN_BTN", true);
			refreshTitleWithoutHistory = state.getBoolean("KEY_REFRESH_TITLE_NO_NEED_HISTORY_IM", false);
		}
	}

	/**
	 * initListView runs before super.initViews so a screen can put its own list in place first.
	 * The app bar parts are wired only when the layout has R.id.app_bar. The input panels must
	 * exist before updateBottomBar configures them. History loads unless
	 * refreshTitleWithoutHistory asks for a jump to position 0 instead.
	 */
	@Override
	protected void initViews(Bundle state) {
		initListView();
		super.initViews(state);
		appBar = (AppBarLayout) findViewById(R.id.app_bar);
		if (appBar != null) {
			// headerHeight stays 0 until a screen sets it: the header keeps its size while the bar scrolls.
			headerView = findViewById(R.id.header_view);
			levelHintView = findViewById(R.id.level_hint);
			homeInfoBar = new CusJoinQuanView(context);
			homeInfoView = new CusJoinQuanFansView(context);
			appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					adjustHeaderHeight(appBarLayout, verticalOffset);
				}
			});
		}
		bottomBar.initInputPanel();
		bottomBar.initExtraPanel();
		updateBottomBar();
		if (!refreshTitleWithoutHistory) {
			loadInitialHistory();
		} else {
			scrollToEnd();
		}
		updateTitle();
	}

	/**
	 * Long press opens the list's context menu, which onCreateContextMenu fills.
	 */
	@Override
	public boolean onMessageLongClick(View view, int position) {
		listView.getRefreshableView().showContextMenuForChild(view);
		return true;
	}

	/**
	 * Keeps the manager's copy in step, so showGallery can fall back to this temp path when no
	 * image path is set.
	 */
	@Override
	protected void onLocalFileSaved(IM msg, String fileName) {
		msg.setTempFilePath(fileName);
		VirtualHomeImManager.getInstance().replaceIm(msg);
	}

	/**
	 * downLength is how far the tapped view sits outside the visible area. If it reaches below the
	 * bottom bar the value is negative; if its top is above the list's top it is positive, and
	 * that check wins.
	 */
	@Override
	protected void showGallery(IM msg, View av) {
		String filePath = msg.getFilePath();
		String fileImagePath = msg.getFileImagePath();
		if (TextUtils.isEmpty(fileImagePath)) {
			fileImagePath = msg.getTempFilePath();
		}

		int downLength = 0;
		if (av != null) {
			int[] d = new int[2];
			int[] dTop = new int[2];
			listView.getLocationOnScreen(dTop);
			av.getLocationOnScreen(d);
			// E.g. screen 1920, bar 120, so the limit is 1800; a 200 px view at y 1700 ends at
			// 1900, giving -(200 - 100) = -100.
			if (d[1] + av.getHeight() > (AndroidSysUtil
					.getScreenHeight(context) - bottomBar.getHeight())) {
				downLength = -(av.getHeight() - ((AndroidSysUtil
						.getScreenHeight(context) - bottomBar.getHeight()) - d[1]));
			}
			if (d[1] < dTop[1]) {
				downLength = dTop[1] - d[1];
			}
		} else
			downLength = 0;
		// Paths are comma-separated lists, but sizeList gets only one entry, "width,height" from
		// extJson imageSize, or "0,0" when that parse fails. The viewer starts at index 0.
		List<String> originList = new ArrayList<String>(Arrays
				.asList(filePath.split(",")));
		List<String> list = new ArrayList<String>(Arrays.asList(fileImagePath.split(",")));
		List<String> sizeList = new ArrayList<String>();
		// 保存图片大小
		String inJson = msg.getExtJson();
		try {
			JSONObject jo = JsonUtils.getJsonValueFromString(inJson, "imageSize",
					JSONObject.class);
			int width = JsonUtils.getJsonValueFromJo(jo, "width", Integer.class);
			int height = JsonUtils.getJsonValueFromJo(jo, "height", Integer.class);
			sizeList.add(width + "," + height);
		} catch (Exception e) {
			sizeList.add("0,0");
		}
		if (av != null) {
			BitmapUtils.showPictures(context, originList, list, sizeList, 0, av, downLength);
		} else {
			BitmapUtils.showPictures(context, originList, 0);
		}
	}

	/**
	 * Paired with onRelease so onEventMainThread gets events only between the two.
	 */
	@Override
	public void initWidgetsAfter() {
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}

	/**
	 * A sender of 0 is treated as the current user, so the card shows their own account.
	 */
	@Override
	public boolean handleAvatarClick(IM msg) {
		long accountId = 0;
		if (msg.getFromAccount() == 0) {
			accountId = BaseApplication.getInstance().getAccountId();
		} else {
			accountId = msg.getFromAccount();
		}
		BitmapUtils.showPersonCard(context, accountId, 0);
		return true;
	}

	/**
	 * The case values are view ids passed in as position. Comment counts open the full comment
	 * list on that message; non-managers also get it in the target bar as type 0. Like toggles on
	 * the current flag: 0 likes, anything else unlikes. The returned likeCount is stored and an
	 * only-notify intent repaints the list.
	 */
	@Override
	public void onMessageChildClick(View v, int position, IM msg) {
		switch (position) {
		case R.id.comment_num:
			if (!VirtualHomeImManager.getInstance().isManager()) {
				targetCommentView.showMessage(msg, 0, false);
			}
			hallCommentList.setDataType(1);
			hallCommentList.setTargetIm(msg);
			hallCommentList.show();
			msg.setHasNewComment(false);
			adapter.notifyDataSetChanged();
			break;
		case R.id.num:
			if (showLoginIfNeeded()) {
				return;
			}
			if (msg.getCurLikeFlag() == 0) {
				RoomApi.likeIm(msg.getImId(), new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject response) {
						int count = JsonUtils.getJsonValueFromJo(response, "likeCount", Integer.class);
						msg.setCurLikeCount(count);
						msg.setCurLikeFlag(1);// 1代表已点赞 0代表未点赞
						eventBus.post(new Intent(
								"HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE_ONLY_NOTIFY"));
						playPraiseAnim();
					}

					@Override
					public void onFailure(Object tag, String errorMsg) {
						LogToast.showToast(errorMsg);
					}
				});
			} else {
				RoomApi.unlikeIm(msg.getImId(), new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject response) {
						int count = JsonUtils.getJsonValueFromJo(response, "likeCount", Integer.class);
						msg.setCurLikeCount(count);
						msg.setCurLikeFlag(0);
						eventBus.post(new Intent(
								"HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE_ONLY_NOTIFY"));
					}

					@Override
					public void onFailure(Object tag, String errorMsg) {
						LogToast.showToast(errorMsg);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the home with the given preferred value. On success it records the user as a member
	 * with status 1, pushes the member to the manager, refreshes hall lists, and posts the
	 * title-info intent, which redraws the title and bottom bar and shows the welcome dialog.
	 */
	private void decreaseLoaded(final int preferred) {
		showWaiting();
		RoomApi.ResponseCallback callback = new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject response) {
				dismissLoadingDialogIfShown();
				eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
				homeInfo.getHomePerson().setStatus(1);
				homeInfo.getHomePerson().setTitle("5");
				homeInfo.getHomePerson().setAccountId(
						BaseApplication.getInstance().getAccountId());
				VirtualHomeImManager.getInstance().setHomeMember(homeInfo.getHomePerson());

				HallListMsgDisplayHelper.refreshAll();

				showToast("您已关注圈子");
				eventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO"));
			}

			@Override
			public void onFailure(Object tag, String errorMsg) {
				dismissLoadingDialogIfShown();
				showToast(errorMsg);
			}
		};

		GroupApi.joinHome(homeInfo.getId(), preferred, callback);
	}

	@Override
	protected void initStatusBar() {
		com.statusbar.util.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

	}

	@Override
	protected long insertMessage(IM msg) {
		return 0;
	}

	/**
	 * Managers' messages become topic messages via saveMessageToDb; everyone else's become
	 * comments via buildMediaJson. Afterwards an open target bar may close itself; without one the
	 * quote is cleared.
	 */
	@Override
	protected void dispatchMessage(IM msg) {
		if (showLoginIfNeeded()) {
			return;
		}
		fillIMExtras(msg);
		if (VirtualHomeImManager.getInstance().isManager()) {
			saveMessageToDb(msg);
		} else {
			buildMediaJson(msg);
		}

		if (targetCommentView != null && targetCommentView.isShown()) {
			targetCommentView.closeIfAuto();
		} else {
			clearQuote();
		}
	}

	/**
	 * Marks plugin and resent messages as not inserted to the database before the base send.
	 */
	@Override
	protected void sendPluginMessage(IM msg) {
		msg.setInsertToDb(false);
		super.sendPluginMessage(msg);
	}

	/**
	 * Stamps the topic and a date from the manager, updates the user's hall list node, and adds
	 * the message to the manager before sending. A type-0 target in the target bar makes it a
	 * comment (kind 8 with a comment id); otherwise it is sent as kind 6.
	 */
	private void saveMessageToDb(IM msg) {
		msg.setTopicId(topic.getId());
		msg.setTopicJsonStr(topic.getBodyStr());
		msg.setInsertToDb(false);
		msg.setDate(VirtualHomeImManager.getInstance().getNextDate());
		HallListMsgDisplayHelper.forAccount(BaseApplication.getInstance().getAccountId())
				.updateNodeWithIM(msg, false);
		VirtualHomeImManager.getInstance().addIms(imGroupId, msg);
		IM im = targetCommentView.getIm();
		if (im != null && targetCommentView.getType() == 0) {
			msg.setCommentId(im.getImId());
			msg.setCommentType(1);
			SendManager.getInstance().submit(context, 8, msg);
		} else {
			SendManager.getInstance().submit(context, 6, msg);
		}
		forceScrollToBottom();
	}

	/**
	 * Within 3 rows of position 0 it jumps. Otherwise it smooth-scrolls over half the computed
	 * duration while pull-to-refresh is disabled and suppressScroll is on. Both are restored after
	 * the full duration plus 200 ms; e.g. 400 gives a 200 ms scroll and a restore at 600 ms.
	 */
	@Override
	protected void forceScrollToBottom() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int firstVisiblePosition = listView.getRefreshableView()
						.getFirstVisiblePosition();
				if (firstVisiblePosition <= 3) {
					listView.getRefreshableView().setSelection(0);
				} else {
					suppressScroll = true;
					final PullToRefreshBase.Mode mode = listView.getMode();
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					int duration = ActivityViewUtil.getScrollDuration(firstVisiblePosition) / 2;
					ActivityViewUtil.smoothScrollTo(listView.getRefreshableView(), 0,
							duration);
					rootView.postDelayed(new Runnable() {

						@Override
						public void run() {
							suppressScroll = false;
							listView.setMode(mode);
						}
					}, ActivityViewUtil.getScrollDuration(firstVisiblePosition) + 200);
				}
			}
		});
	}

	@Override
	protected void scrollToEnd() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listView.getRefreshableView().setSelection(0);
			}
		});
	}

	@Override
	protected int getRoomType() {
		return 0;
	}

	@Override
	protected void onBeforeOpen(IM msg) {
	}

	/**
	 * Every path sends kind 8 with a comment id. The target is the message in the target bar if
	 * set. Otherwise a message with @ ids targets the row at the last visible position minus
	 * header and footer counts. Otherwise it targets the comment list's current message, falling
	 * back to that same row. E.g. last visible 5, 1 header and 1 footer gives index 3.
	 */
	private void buildMediaJson(IM msg) {
		msg.setTopicId(topic.getId());
		msg.setInsertToDb(false);
		msg.setDate(VirtualHomeImManager.getInstance().getNextDate());
		msg.setLocalSend(true);
		msg.setFromAccountName(BaseApplication.getInstance().getAccountName());
		IM im = targetCommentView.getIm();
		if (im != null) {
			msg.setCommentId(im.getImId());
			msg.setCommentType(1);
			SendManager.getInstance().submit(context, 8, msg);
		} else if (!TextUtils.isEmpty(msg.getNotifyAtIds())) {
			int firstVisiblePosition = listView.getRefreshableView()
					.getLastVisiblePosition()
					- listView.getRefreshableView().getHeaderViewsCount()
					- listView.getRefreshableView().getFooterViewsCount();
			IM topIm = VirtualHomeImManager.getInstance().getLatestTopicImAt(
					firstVisiblePosition, topic.getId());
			msg.setCommentId(topIm.getImId());
			msg.setCommentType(1);
			SendManager.getInstance().submit(context, 8, msg);
		} else {
			int firstVisiblePosition = listView.getRefreshableView()
					.getLastVisiblePosition()
					- listView.getRefreshableView().getHeaderViewsCount()
					- listView.getRefreshableView().getFooterViewsCount();
			IM topIm = null;
			if (hallCommentList == null || hallCommentList.getTargetIm() == null) {
				topIm = VirtualHomeImManager.getInstance().getLatestTopicImAt(
						firstVisiblePosition, topic.getId());
			} else {
				topIm = hallCommentList.getTargetIm();
			}
			msg.setCommentId(topIm.getImId());
			msg.setCommentType(1);
			SendManager.getInstance().submit(context, 8, msg);
		}
		VirtualHomeImManager.getInstance().addIms(imGroupId, msg);
	}

	@Override
	protected void initChatTarget() {
		chatGroup = new ChatGroup();
	}

	@Override
	protected void initGroupViews(Bundle savedInstanceState) {
		atPersonMessageBar = (GroupAtPersonMessageBar) findViewById(R.id.at_person_message_bar);
	}

	/**
	 * Builds the screen's extra views in a set order. The target bar goes into the bottom bar, and
	 * the footer helper (150 dp) holds the comment board. The adapter is set before the headers
	 * are added. The unread counter is created before checkBanTimer replays any queued unread
	 * request.
	 */
	@Override
	protected void setupSession() {
		super.setupSession();

		targetCommentView = new TargetCommentIMView(context);
		targetCommentView.setListener(new TargetCommentIMView.CloseListener() {

			@Override
			public void onClose() {
				clearQuote();
			}
		});
		bottomBar.addHeaderView(targetCommentView);

		slideLayer = new ListFooterHelper(context, (RelativeLayout) listView.getParent(),
				listView, -1, DensityUtil.dpToPx(context, 150));
		// suppressScroll stays on while the footer animates.
		slideLayer.setListener(new ListFooterHelper.FooterListener() {

			@Override
			public void onBeforeAnimate() {
				suppressScroll = true;
			}

			@Override
			public void onAfterAnimate() {
				suppressScroll = false;
			}
		});
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.IMList_parent);
		RelativeLayout fatherLayout = (RelativeLayout) parent.getParent();
		praiseImage = new ImageView(context);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The praise image is centred 50 dp below the top of the list's parent and starts hidden;
		// it is one-shot so each like plays it once.
		para.topMargin = DensityUtil.dpToPx(context, 50);
		para.addRule(RelativeLayout.CENTER_HORIZONTAL);
		praiseImage.setLayoutParams(para);
		praiseImage.setImageResource(R.drawable.anim_praise_im);
		parent.addView(praiseImage);
		praiseImage.setVisibility(View.GONE);
		((AnimationDrawable) praiseImage.getDrawable()).setOneShot(true);
		commentBlackBoard = new CommentBlackBoard(context);
		slideLayer.getFootFrame().addView(commentBlackBoard);
		commentBlackBoard.setRetryListener(new CommentBlackBoard.RetryListener() {

			@Override
			public void onRetry() {
				loadCommentBoard();
			}
		});
		loadCommentBoard();
		listView.setAdapter(adapter);
		refreshHideNameIcon();
		bindTopicContent();
		refreshPkBar();
		refreshDebateView();
		QuanFansDanmuSwitcherView switcher = new QuanFansDanmuSwitcherView(context);
		RelativeLayout.LayoutParams pra = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pra.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pra.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		switcher.setLayoutParams(pra);
		fatherLayout.addView(switcher);

		commentBlackBoard.setQuanFansDanmuSwitcherView(switcher);
		commentBlackBoard
				.setShowCommentCmdStr("INTENT_SHOW_COMMENT_LIST_INNER");
		switcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggle returns 1 or 0 for the two footer states and -1 when nothing changed;
				// only a real change clears the board's unread mark.
				int toggleResult = slideLayer.toggle();
				if (toggleResult == 1) {
					commentBlackBoard.setCanShowNewMsgRedPoint(true);
				} else if (toggleResult == 0) {
					commentBlackBoard.setCanShowNewMsgRedPoint(false);
				}
				if (toggleResult != -1) {
					commentBlackBoard.clearUnread();
				}
			}
		});

		hallCommentList = new HallCommentListView(context);
		// Top gap is the 50 dp bar plus the status bar.
		hallCommentList.setTopBgHeight(DensityUtil.dpToPx(context, 50)
				+ ActivityViewUtil.getStatusBarHeight(context));
		RelativeLayout.LayoutParams argLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		hallCommentList.setLayoutParams(argLp);
		fatherLayout.addView(hallCommentList);
		hallCommentList.setIds(hallId, imGroupId, topic.getId());
		hallCommentList.setOnCommentListener(new HallCommentListView.CommentListener() {

			@Override
			public void onDismiss() {
				targetCommentView.hide();
				clearQuote();
			}

			@Override
			public void onReply(IM im) {
				targetCommentView.showMessage(im, 1);
				openGroupCard(im);
			}

			@Override
			public void onSend(String msg) {
				sendInputText(msg);
			}

			// After a confirmed delete the comment is removed from the manager, from the open list
			// and from the board's data.
			@Override
			public void onDelete(final IM im) {
				RoomApi.deleteImComment(im.getImId(), new RoomApi.ErrorToastCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject response) {
						VirtualHomeImManager.getInstance().onImRemoved(im);
						hallCommentList.removeComment(im);
						if (commentBlackBoard != null) {
							commentBlackBoard.setData(VirtualHomeImManager.getInstance()
									.getDanmuImsByTopic(topic.getId()));
						}

					}
				});
			}
		});

		unreadCounterView = new UnreadIMCounterView(context);
		RelativeLayout.LayoutParams tParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tParam.topMargin = DensityUtil.dpToPx(context, 20);
		tParam.addRule(RelativeLayout.BELOW, R.id.topView);
		unreadCounterView.setLayoutParams(tParam);
		unreadCounterView.setId(R.id.im_new_msg_view);
		unreadCounterView.setListener(this);
		fatherLayout.addView(unreadCounterView);
		checkBanTimer();

		// 100 dp strip of two 50 dp images placed above the footer frame; the -50 dp bottom margin
		// makes it overlap the frame's top 50 dp.
		coverLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams coverAr = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 100));
		coverAr.addRule(RelativeLayout.ABOVE,
				R.id.list_view_extend_foot_layout_helper_foot_frame);
		coverAr.bottomMargin = -DensityUtil.dpToPx(context, 50);
		coverLayout.setLayoutParams(coverAr);
		coverLayout.setOrientation(LinearLayout.VERTICAL);
		slideLayer.addExtraView(coverLayout);
		ImageView coverU = new ImageView(context);
		coverU.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 50)));
		coverU.setScaleType(ImageView.ScaleType.FIT_XY);
		coverU.setImageResource(R.drawable.im_page_cover_up);
		ImageView coverD = new ImageView(context);
		coverD.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 50)));
		coverD.setScaleType(ImageView.ScaleType.FIT_XY);
		coverD.setImageResource(R.drawable.im_page_cover_down);
		coverLayout.addView(coverU);
		coverLayout.addView(coverD);

	}

	/**
	 * Fades in the compact header over the last 45 dp of the board header leaving. With d = 45 dp
	 * in px and H the header height, percent = (top + H - d) / -d, clamped to 0..1. E.g. d 135, H
	 * 600: top 0 gives 0, top -465 gives 0, top -600 gives 1.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		LogToast.logError("asd", "HEAD " + boardHeaderView.getTop());
		int boardHeaderHeight = boardHeaderView.getHeight();
		int totalLength = boardHeaderHeight - DensityUtil.dpToPx(context, 45);
		float percent = (float) (boardHeaderView.getTop() - (-totalLength))
				/ (-DensityUtil.dpToPx(context, 45));
		if (percent < 0) {
			percent = 0;
		}
		if (percent > 1) {
			percent = 1;
		}
		simpleHeaderView.setAlpha(percent);
	};
}
