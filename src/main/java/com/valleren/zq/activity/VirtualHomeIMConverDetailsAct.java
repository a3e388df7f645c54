package com.valleren.zq.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.controller.TimerManager;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.fragment.SampleFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusTopSelectionPager;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.BaseImAdapter;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImChatItemRenderer;
import com.valleren.plugin.im.ImCursorListAdapter;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.send.SendManager;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.ListFooterHelper;
import com.valleren.zq.api.TopicMessageAdapter;
import com.valleren.zq.fragment.GroupIMDetailFragment;
import com.valleren.zq.fragment.TopicFragment;
import com.valleren.zq.fragment.VirtualHomeFragment;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.service.core.ImMessageDispatcher;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.view.CommentBlackBoard;
import com.valleren.zq.view.GroupAtPersonMessageBar;
import com.valleren.zq.view.HallCommentListView;
import com.valleren.zq.view.HomeInfoTopBar;
import com.valleren.zq.view.HomeIMDetailsLogosBarView;
import com.valleren.zq.view.PersonIsWritingView;
import com.valleren.zq.view.QuanFansDanmuSwitcherView;
import com.valleren.zq.view.TargetCommentIMView;
import com.valleren.zq.view.TopicNumPlusInfoView;
import com.valleren.zq.view.UnreadIMCounterView;
import com.valleren.zq.view.UnreadTipsView;
import com.valleren.zq.view.VillageJoinDialog;
import com.valleren.zq.view.VirtualHomeFansIncomingView;
import com.valleren.zq.view.VirtualHomeGuestIncomingView;
import com.valleren.zq.view.WelcomeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat screen for one virtual home. Messages live in the VirtualHomeImManager singleton, and the
 * list adapter shows a copy of them.
 */
public class VirtualHomeIMConverDetailsAct extends GroupIMConverDetailsActivity implements ImChatItemRenderer.ItemClickListener, UnreadIMCounterView.UnreadCountListener {

	protected LinearLayout topLayout;

	protected VirtualHomeInfo homeInfo;

	protected long homeId;

	protected TargetCommentIMView targetCommentView;

	protected CommentBlackBoard commentBlackBoard;

	/**
	 * Only the first dataset-change event for this room scrolls to the newest end.
	 */
	private boolean firstRefresh = true;

	protected boolean autoLoadHistory = true;

	protected HallCommentListView commentListView;

	private boolean noNeedHistoryTitle = false;

	/**
	 * Size of the next history request. It is 10 for the initial load and the unread count after
	 * the unread tip is tapped, and it is reset to 50 after each request.
	 */
	private int pageSize = 50;

	/**
	 * Used only as the item count for the scroll duration.
	 */
	private int savedListPosition = 0;

	private ListFooterHelper slideHelper;

	private HomeIMDetailsLogosBarView logosBarView;

	private LinearLayout footLayout;

	private VirtualHomeFansIncomingView fansIncomingView;

	private QuanFansDanmuSwitcherView danmuSwitcherView;

	private VirtualHomeGuestIncomingView guestIncomingView;
	
	private PersonIsWritingView writingView;

	private TopicNumPlusInfoView topicInfoView;

	private ImageView praiseImageView;

	private UnreadTipsView newMessageHelper;

	private UnreadIMCounterView unreadCounterView;

	/**
	 * Holds the unread-tip update until unreadCounterView exists. readIntentExtras can request the
	 * tip before setupSession creates the view, and setupSession flushes it.
	 */
	private Runnable pendingUnreadTask;

	private int unreadCount;// 记录未读IM信息的条数

	/**
	 * Set by removeLoaded and consumed once by the next successful history page.
	 */
	private boolean scrollToUnreadPending = false;

	public static final String[] tabNames = { "圈聊", "专栏", "提问", "留言薄" };

	/**
	 * Managers get the speak input, and everyone else gets the comment input and hint.
	 */
	private void checkMuteState() {
		if (VirtualHomeImManager.getInstance().isManager()) {
			bottomBar.enableVoiceToggle();
			bottomBar.setButtonVisibility(false, true);
		} else {
			bottomBar.disableVoiceToggle();
			bottomBar.setButtonVisibility(false, false);
		}

		if (VirtualHomeImManager.getInstance().isManager()) {
			bottomBar.setHintText("我要说两句...");
		} else {
			bottomBar.setHintText("在评论区留言...");
		}
	}

	/**
	 * Handles INTENT_CHANGE_HIGHER. The board is made visible first; 50 ms later the foot is
	 * hidden with zero duration so the change happens without animation.
	 */
	private void showDismissedDialog() {
		footLayout.setVisibility(View.VISIBLE);
		commentBlackBoard.setVisibility(View.VISIBLE);

		commentBlackBoard.postDelayed(new Runnable() {

			@Override
			public void run() {

				slideHelper.setDuration(0);
				slideHelper.hideFoot(true);
				commentBlackBoard.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Restores the normal 300 ms slide once the instant hide has run, so user
						// toggles still animate.
						slideHelper.setDuration(300);
					}
				}, 200);
			}
		}, 50);
	}

	/**
	 * Handles INTENT_CHANGE_LOWER: the foot is shown instantly and the duration goes back to 300
	 * ms right after.
	 */
	private void refreshGroupInfo() {
		footLayout.setVisibility(View.GONE);
		commentBlackBoard.scrollToBottom();

		slideHelper.setDuration(0);
		slideHelper.showFoot(true);
		slideHelper.setDuration(300);

		commentBlackBoard.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 50);
	}

	@Override
	protected void registerSession() {
	}

	/**
	 * homeInfo must already be set; initParams takes it from VirtualHomeImManager.
	 */
	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();


		this.imGroupId = homeInfo.getId();
		this.homeId = homeInfo.getId();
		unreadCount = homeInfo.getUnreadImCount();

		// A flagged message opens the view at that message, so the plain unread counter is not
		// shown.
		if (homeInfo.getFlagImId() > 0l) {
			unreadCount = 0;
		}

		// Clearing the stored count keeps the tip from showing again the next time the home is
		// opened.
		homeInfo.setUnreadImCount(0);
		if (unreadCount > 0) {
			showUnreadTip(unreadCount, 0);
		}

	}

	@Override
	protected void restoreDraft() {
	}

	/**
	 * Position 0 is the newest end throughout (scrollToEnd and forceScrollToBottom both go to 0),
	 * so history is pulled from the end.
	 */
	@Override
	protected void setupPullToRefresh() {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setNeedOverScrollTop(true);
	}

	@Override
	protected void setupBackground() {

		if (writingView != null) {
			writingView.startWriting();
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onTopbarSettingsClick() {
	}

	@Override
	protected void loadMore() {

		stopAutoScroll();

		// Works on a snapshot, so changes to the manager's list during the scan do not affect it.
		List<IM> ims = new ArrayList<>(VirtualHomeImManager.getInstance().getImList());
		long flag = 0l;

		// the newest message that already has a server id
		if (!ims.isEmpty()) {
			// Scans from the last index back to the first message that has a server id, so [5, 0,
			// 7, 0] gives 7. If no message has an id, or the list is empty, flag stays 0.
			for (int i = ims.size() - 1; i >= 0; i--) {

				flag = ims.get(i).getImId();

				if (flag != 0l) {
					break;
				}
			}
		}

		// The current size is passed on as prevCount for the load callback.
		onHistoryLoaded(ims.size(), flag);
	}

	@Override
	protected void showKickedDialog() {
		DialogBuilder builder = new DialogBuilder.Builder(this).setMessage("您已经被圈主移出了圈子").setSingleButton(true).build();

		// The dialog cannot be cancelled, and any dismissal finishes the screen.
		builder.setCancelable(false);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		builder.show();
	}

	@Override
	protected void stopRoomSync() {
	}

	public void onPreload() {
		if (unreadCounterView != null) {
			unreadCounterView.reset();
		}

	}

	protected RoomApi.ResponseCallback loadHighlightFlags() {

		return new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject jo) {

				// Parsing and saving run on a worker thread; all view work is posted back through
				// listView.
				new Thread() {
					public void run() {
						try {
							final int newNum = jo.optInt("newNum");

							final List<IM> items = new ArrayList<IM>();
							final JSONArray jsonList = JsonUtils.getTypedJsonValue(jo, "list", JSONArray.class);
							if (jsonList != null && jsonList.length() > 0) {
								for (int i = 0; i < jsonList.length(); i++) {
									JSONObject jsonItem = jsonList.getJSONObject(i);
									IM im = new IM(jsonItem, true);
									items.add(im);

								}

								// The first returned message becomes the anchor for the
								// new-message tip.
								final long flagId = items.get(0).getImId();
								onMessagesLoaded(items);
								listView.postDelayed(new Runnable() {

									@Override
									public void run() {
										newMessageHelper.show(listView.getRefreshableView(), newNum, flagId, homeInfo.getId());
										adapter.getDataSource().setHighlightImId(homeInfo.getFlagImId());
										refreshAdapter();
										listView.postDelayed(new Runnable() {

											@Override
											public void run() {

												// Line up the flagged message with a small offset:
												// with it at index 10 and newNum 3 the target is 12;
												// with newNum 0 it is 11.
												int pos = VirtualHomeImManager.getInstance().indexOfIm(homeInfo.getFlagImId()) + (newNum > 0 ? 2 : 1);
												ActivityViewUtil.smoothScrollToPositionFromTop(listView.getRefreshableView(), pos, ActivityViewUtil
														.getScrollDuration(savedListPosition));
											}
										}, 400);

										listView.onRefreshComplete();
										finishRefresh();
									}
								}, 500);

							} else {
								// Nothing came back around the flagged id. Clearing the flag makes
								// the loadMore below take the normal history path in
								// onHistoryLoaded.
								LogToast.showDurationToast(context, "该消息未找到", Toast.LENGTH_SHORT);
								homeInfo.setFlagImId(0);
								loadMore();
							}

						} catch (Exception e) {
							// Any parse failure takes the same fallback as an empty response.
							homeInfo.setFlagImId(0);
							loadMore();
							e.printStackTrace();
						}

					};
				}.start();

			}

			@Override
			public void onFailure(Object tag, String err) {
				LogToast.showDurationToast(context, "该聊天已经被删除", Toast.LENGTH_SHORT);
				homeInfo.setFlagImId(0);
				loadMore();
			}
		};
	}

	/**
	 * Runs on every finish. The home is left and the manager reset unless both chat screens are
	 * still found on the activity stack.
	 */
	protected void refreshAtMessageBar() {
		
		if (writingView != null) {
			writingView.stopWriting();
		}
		
		String name1 = VirtualHomeIMConverDetailsAct.class.getName();
		String name2 = TopicIMConverDetailsAct.class.getName();

		Activity activity1 = ActivityStack.getInstance().findActivityByClassName(name1);
		Activity activity2 = ActivityStack.getInstance().findActivityByClassName(name2);

		if (activity1 == null || activity2 == null) {
			JoinAndQuitHomePresenter.quitHome(context, homeInfo);

			VirtualHomeImManager.getInstance().reset();
		}


	}

	/**
	 * 重写定义直播圈的adapter
	 * 
	 */
	private class IMListAdapter extends BaseImAdapter {

		ArrayList<IM> items = new ArrayList<IM>();

		public IMListAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public ImChatItemRenderer createHelper(Activity activity) {
			return new TopicMessageAdapter(activity);
		}

		public synchronized void refreshItems() {
			items.clear();
			items.addAll(VirtualHomeImManager.getInstance().getImList());
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getItemViewType(int position) {

			IM im = items.get(position);
			return helper.getViewType(im);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int count = items.size();
			IM im = items.get(position);
			// The last row has no following message and gets null.
			IM next = (position == count - 1) ? null : items.get(position + 1);

			VirtualHomeImManager.getInstance().setMaxDate(im.getDate());

			return helper.getView(position, convertView, parent, im, next);

		}

	}

	/**
	 * 重写定义直播圈的adapter
	 * 
	 */
	protected IMListAdapter createImListAdapter(Cursor c) {
		IMListAdapter listAdapter = new IMListAdapter(context);
		listAdapter.getDataSource().setEditMode(false);
		return listAdapter;
	}

	@Override
	protected ImCursorListAdapter createAdapter(Cursor c) {
		return createImListAdapter(c);
	}

	@Override
	protected void onHistoryLoaded(int prevCount, long flags) {

		int size = pageSize;

		// A page size under 50 with a flagged message opens the view around that message instead
		// of paging history. The initial load sets 10, so a flagged home takes this branch first.
		if (size < 50 && homeInfo.getFlagImId() > 0) {
			loadNewerIM();
		} else {
			// The requested size is used once and reset to 50. For example, removeLoaded(23) asks
			// for 23 messages and lowers the unread counter by 23, and the next page asks for 50
			// again.
			pageSize = 50;

			if (unreadCounterView != null) {
				unreadCounterView.decreaseCount(size);
			}

			autoLoadHistory = false;

			RoomApi.getChatList(1, 0l, imGroupId, 0l, flags, size, createLoadCallback(prevCount, size));
		}
	}

	@Override
	protected RoomApi.ResponseCallback createLoadCallback(final int prevCount, final int pageSize) {
		return new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject jo) {

				// Same threading as loadHighlightFlags: parse and save off the UI thread, refresh
				// through a posted runnable.
				new Thread() {
					public void run() {
						try {

							final List<IM> items = new ArrayList<IM>();
							final JSONArray jsonList = JsonUtils.getTypedJsonValue(jo, "list", JSONArray.class);
							if (jsonList != null && jsonList.length() > 0) {
								for (int i = 0; i < jsonList.length(); i++) {
									JSONObject jsonItem = jsonList.getJSONObject(i);
									IM im = new IM(jsonItem, true);
									items.add(im);

								}

								if (adapter.getCount() > 0) {
									IM firstIm = (IM) adapter.getItem(0);
									IM lastIm = items.get(0);
									if (firstIm.getDate() - lastIm.getDate() < 1000 * 60 * 5) {
										ImChatItemRenderer.getTimeFrameHeight();
									}
								}

								onMessagesLoaded(items);

								final int newImNum = VirtualHomeImManager.getInstance().getImList().size() - prevCount;

								listView.postDelayed(new Runnable() {

									@Override
									public void run() {

										refreshAdapter();

										if (scrollToUnreadPending) {
											scrollToUnreadPending = false;

											listView.postDelayed(new Runnable() {

												@Override
												public void run() {

													// 99999 is beyond any loaded count and is used to
													// reach the far end of the list, where the older
													// messages sit.
													ActivityViewUtil.smoothScrollToPositionFromTop(listView.getRefreshableView(), 99999, ActivityViewUtil
															.getScrollDuration(savedListPosition));
												}
											}, 300);

										}

										listView.onRefreshComplete();
										finishRefresh();

										updatePullMode(items.size(), pageSize);
									}

								}, 500);
							} else {

								// An empty page still waits 500 ms on the worker thread. Because 0
								// is less than the page size, pulling is then limited to the
								// start.
								Thread.sleep(500l);
								listView.post(new Runnable() {

									@Override
									public void run() {
										finishRefresh();
										updatePullMode(items.size(), pageSize);
									}
								});

							}

						} catch (Exception e) {
							// A parse failure only stops the refresh and leaves the pull mode
							// unchanged.
							listView.post(new Runnable() {

								@Override
								public void run() {
									finishRefresh();
								}
							});
							e.printStackTrace();
						}

					};
				}.start();
			}

			@Override
			public void onFailure(Object tag, String err) {

				finishRefresh();
			}
		};
	}

	/**
	 * Can be called from the worker threads because the copy and the notify run on the UI thread.
	 * It relies on adapter always being an IMListAdapter, which createAdapter guarantees.
	 */
	private void refreshAdapter() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((IMListAdapter) adapter).refreshItems();
			}
		});
	}

	/**
	 * A saved flag skips the initial history load on recreation. The welcome dialog is shown
	 * whenever this runs.
	 */
	@Override
	protected void initParams(Bundle savedInstanceState) {
		super.initParams(savedInstanceState);
		homeInfo = VirtualHomeImManager.getInstance().getHomeInfo();

		if (savedInstanceState != null) {
			noNeedHistoryTitle = savedInstanceState.getBoolean("KEY_REFRESH_TITLE_NO_NEED_HISTORY_IM", false);
		}

		checkBanTimer();
	}

	@Override
	public void updateTitle() {
		if (StringUtil.isEmpty(homeInfo.getName())) {
		}

		topbar.setSectionsVisible(true, false, true);
		topbar.setupButtons(0, 0, R.drawable.top_point_menu);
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

				if (adapter.isSelectAll()) {
					exitEditMode(true);
				}

				onTopbarSettingsClick();
			}
		});
	}

	@Override
	public void setupAdapter() {
		adapter = createImListAdapter(null);
		adapter.getDataSource().setActionListener(this);
		adapter.getDataSource().setItemClickListener(this);
		
		listView.setAdapter(adapter);
		refreshAdapter();
	}

	/**
	 * The base class handles back first, then an open comment list. Only when neither consumes it
	 * does back fall through.
	 */
	@Override
	protected boolean consumeBack() {
		boolean consumed = true;
		if (!super.consumeBack()) {

			if (commentListView != null && commentListView.isShown()) {
				commentListView.hide();
			} else {
				consumed = false;
			}
		}
		return consumed;
	}

	@Override
	public void onListReady() {
		if (jumpToMsg) {
			jumpToMsg = false;
		}
	}

	@Override
	protected void addExtraMenuItems(ContextMenu menu, IM im) {

	}

	@Override
	public void onMessageChildClick(View v, int id, IM im) {
		// Opening the comments clears the new-comment marker. Non-managers also see the message
		// quoted above the input.
		if (id == R.id.comment_num) {

			if (!VirtualHomeImManager.getInstance().isManager()) {
				targetCommentView.showMessage(im, 0, false);
			}

			commentListView.setDataType(1);
			commentListView.setTargetIm(im);
			commentListView.show();
			im.setHasNewComment(false);
			adapter.notifyDataSetChanged();
		}

		// Liking needs membership. The server's like count replaces the local one.
		if (id == R.id.num && !checkLoginBlocked()) {

			if (im.getCurLikeFlag() == 0) {
				RoomApi.likeIm(im.getImId(), new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject jo) {
						int like = JsonUtils.getTypedJsonValue(jo, "likeCount", Integer.class);

						im.setCurLikeCount(like);
						im.setCurLikeFlag(1);
						adapter.notifyDataSetChanged();

						playPraiseAnim();

					}

					@Override
					public void onFailure(Object tag, String err) {
						LogToast.showToast(err);
					}
				});
			} else {

				RoomApi.unlikeIm(im.getImId(), new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject jo) {
						int like = JsonUtils.getTypedJsonValue(jo, "likeCount", Integer.class);

						im.setCurLikeCount(like);
						im.setCurLikeFlag(0);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Object tag, String err) {
						LogToast.showToast(err);
					}
				});
			}
		}

	}

	private void playPraiseAnim() {
		praiseImageView.setVisibility(View.VISIBLE);
		AnimationDrawable anim = (AnimationDrawable) praiseImageView.getDrawable();
		anim.setVisible(true, true);
		anim.start();

		// Rapid likes restart the animation and keep it visible until 700 ms after the last tap.
		praiseImageView.removeCallbacks(hidePraiseRunnable);
		praiseImageView.postDelayed(hidePraiseRunnable, 700);
	}

	private Runnable hidePraiseRunnable = new Runnable() {

		@Override
		public void run() {

			AnimationDrawable anim = (AnimationDrawable) praiseImageView.getDrawable();
			anim.stop();

			praiseImageView.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void showGallery(IM im, View fromView) {
		int top = 0;

		String path = im.getFilePath();

		String path2 = im.getFileImagePath();
		if (TextUtils.isEmpty(path2)) {
			path2 = im.getTempFilePath();
		}

		if (fromView != null) {
			int[] mListLoc = new int[2];
			int[] loc = new int[2];
			listView.getLocationOnScreen(mListLoc);
			fromView.getLocationOnScreen(loc);
			int mTop = 0;

			// If the item runs under the bottom bar, the offset is the hidden part. For example,
			// with a 1920 screen, a 120 bar, and a view at 1700 with height 300, the offset is
			// -(300 - 100) = -200.
			if (loc[1] + fromView.getHeight() > AndroidSysUtil.getScreenHeight(context) - bottomBar.getHeight()) {
				mTop = -(fromView.getHeight() - (AndroidSysUtil.getScreenHeight(context) - bottomBar.getHeight() - loc[1]));
			}

			// An item cut off at the top overrides the bottom case, with a positive offset from
			// the list's top.
			if (loc[1] < mListLoc[1]) {
				mTop = mListLoc[1] - loc[1];
			}

			top = mTop;
		}

		ArrayList<String> listPath1 = new ArrayList<>(Arrays.asList(path.split(",")));
		ArrayList<String> listPath2 = new ArrayList<>(Arrays.asList(path2.split(",")));

		// 通过json获得原图片的宽高
		ArrayList<String> imgConfig = new ArrayList<>();
		String extJson = im.getExtJson();
		try {

			JSONObject imageSize = JsonUtils.getJsonValueFromString(extJson, "imageSize", JSONObject.class);
			// Only the first image's size is sent; a missing or unreadable size becomes "0,0".
			int w = JsonUtils.getTypedJsonValue(imageSize, "width", Integer.class);
			int h = JsonUtils.getTypedJsonValue(imageSize, "height", Integer.class);
			imgConfig.add(w + "," + h);
		} catch (Exception e) {
			imgConfig.add("0,0");
		}

		if (fromView != null) {
			BitmapUtils.openImagesFromView(context, listPath1, listPath2, imgConfig, 0, fromView, top);
		} else {
			BitmapUtils.openImages(context, listPath1, 0);
		}
	}

	@Override
	protected void onLocalFileSaved(final IM im, String path) {
		// showGallery falls back to this temp path when the message has no image path.
		im.setTempFilePath(path);
		VirtualHomeImManager.getInstance().replaceIm(im);
	}

	@Override
	protected void onMessagesLoaded(List<IM> items) {
		// Runs on the load workers, so saving the batch stays off the UI thread. Nothing is saved
		// once finishing.
		if (!isFinishing()) {
			ImMessageDispatcher ims = new ImMessageDispatcher();
			ims.saveMessageBatch(items);
		}
	}

	@Override
	public boolean onMessageLongClick(View view, int position) {
		listView.getRefreshableView().showContextMenuForChild(view);

		return true;
	}

	@Override
	protected int getRoomType() {
		return 0;
	}

	/**
	 * Near the top (first visible position up to 3) it jumps. Otherwise it scrolls at half the
	 * usual duration, with pulling disabled and scroll handling suppressed.
	 */
	@Override
	protected void forceScrollToBottom() {
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				int pos = listView.getRefreshableView().getFirstVisiblePosition();

				if (pos <= 3) {
					listView.getRefreshableView().setSelection(0);

				} else {

					suppressScroll = true;

					PullToRefreshBase.Mode prevMode = listView.getMode();
					listView.setMode(PullToRefreshBase.Mode.DISABLED);

					int duration = ActivityViewUtil.getScrollDuration(pos) / 2;
					ActivityViewUtil.smoothScrollToPositionFromTop(listView.getRefreshableView(), 0, duration);
					// The restore waits for the full duration plus 200 ms, after the half-length
					// scroll has ended. If getScrollDuration returns 800, the scroll takes 400 ms
					// and the restore runs at 1000 ms.
					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							suppressScroll = false;
							listView.setMode(prevMode);
						}
					}, ActivityViewUtil.getScrollDuration(pos) + 200);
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

	/**
	 * Handled in onEventMainThread, which loads that many older messages and scrolls to them.
	 */
	@Override
	public boolean onUnreadClick(int count, long imId) {

		Intent i = new Intent("com.valleren.calendar.action.im.ACTION_IM_SCROLL_TO_LAST_UNREAD_IM");
		i.putExtra("count", count);
		eventBus.post(i);
		unreadCounterView.reset();
		return true;

	}

	@Override
	protected void setupSession() {
		super.setupSession();

		// 好像listview外面被套过一层
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ((ViewGroup) listView.getParent()).getLayoutParams();
		params2.addRule(RelativeLayout.BELOW, R.id.topView);
		((ViewGroup) listView.getParent()).setLayoutParams(params2);

		praiseImageView = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dip2px(context, 50);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		praiseImageView.setLayoutParams(params);
		praiseImageView.setImageResource(R.drawable.anim_praise_im);
		((ViewGroup) listView.getParent()).addView(praiseImageView);
		praiseImageView.setVisibility(View.GONE);

		AnimationDrawable anim = (AnimationDrawable) praiseImageView.getDrawable();
		anim.setOneShot(true);

		topLayout = (LinearLayout) talkCellView.findViewById(R.id.topView);
		topLayout.setVisibility(View.VISIBLE);

		logosBarView = new HomeIMDetailsLogosBarView(context);
		logosBarView.setHomeInfo(homeInfo);
		// Members already in the home are added with animation off; it is turned back on 1500 ms
		// later for people who arrive afterwards.
		logosBarView.postDelayed(new Runnable() {

			@Override
			public void run() {

				logosBarView.setDisableAnim(true);

				for (int i = 0; i < homeInfo.getGuestList().size(); i++) {
					logosBarView.addGuestLogos(homeInfo.getGuestList().get(i));
				}

				for (int i = 0; i < homeInfo.getFansList().size(); i++) {
					logosBarView.addFansLogos(homeInfo.getFansList().get(i));
				}

				logosBarView.postDelayed(new Runnable() {

					@Override
					public void run() {
						logosBarView.setDisableAnim(false);
					}
				}, 1500);

			}
		}, 0);

		topLayout.addView(logosBarView);

		HomeInfoTopBar hiTopBar = new HomeInfoTopBar(context, homeInfo);
		ViewGroup topDefaultView = (ViewGroup) findViewById(R.id.topbar).getParent();
		// Replaces everything in the default top bar's container with the home's own bar.
		topDefaultView.removeAllViews();
		topDefaultView.addView(hiTopBar);

		targetCommentView = new TargetCommentIMView(context);
		targetCommentView.setListener(new TargetCommentIMView.CloseListener() {

			@Override
			public void onClose() {

				clearQuote();
			}
		});
		bottomBar.addHeaderView(targetCommentView);

		slideHelper = new ListFooterHelper(context, (RelativeLayout) listView.getParent(), listView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 160));
		slideHelper.setListener(new ListFooterHelper.FooterListener() {

			// Scroll handling is suppressed while the footer slides, so the list does not react to
			// the footer's movement.
			@Override
			public void onBeforeAnimate() {
				suppressScroll = true;
			}

			@Override
			public void onAfterAnimate() {
				suppressScroll = false;
			}
		});

		RelativeLayout parent = (RelativeLayout) talkCellView.findViewById(R.id.IMList_parent);

		parent = (RelativeLayout) parent.getParent();

		commentBlackBoard = new CommentBlackBoard(context);

		slideHelper.getFootFrame().addView(commentBlackBoard);
		commentBlackBoard.setRetryListener(new CommentBlackBoard.RetryListener() {

			@Override
			public void onRetry() {
				loadHistoryIM();
			}
		});
		loadHistoryIM();

		LinearLayout llRight = new LinearLayout(context);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.addRule(RelativeLayout.BELOW, R.id.topView);
		llRight.setLayoutParams(rllp);
		llRight.setOrientation(LinearLayout.VERTICAL);
		llRight.setGravity(Gravity.RIGHT);
		parent.addView(llRight);

		guestIncomingView = new VirtualHomeGuestIncomingView(context);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		plp.topMargin = DensityUtil.dip2px(context, 15);
		guestIncomingView.setLayoutParams(plp);
		llRight.addView(guestIncomingView);

		topicInfoView = new TopicNumPlusInfoView(context);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.topMargin = DensityUtil.dip2px(context, 15);
		topicInfoView.setLayoutParams(params5);
		llRight.addView(topicInfoView);
		
		writingView = new PersonIsWritingView(context);
		writingView.setHomeId(imGroupId);
		LinearLayout.LayoutParams plp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		plp3.topMargin = DensityUtil.dip2px(context, 15);
		writingView.setLayoutParams(plp3);
		llRight.addView(writingView);

		unreadCounterView = new UnreadIMCounterView(context);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params6.topMargin = DensityUtil.dip2px(context, 15);

		unreadCounterView.setLayoutParams(params6);
		unreadCounterView.setId(R.id.im_new_msg_view);
		unreadCounterView.setListener(this);
		llRight.addView(unreadCounterView);

		// Must stay after unreadCounterView is created so that a tip queued from readIntentExtras
		// is shown now.
		refreshHideNameIcon();

		danmuSwitcherView = new QuanFansDanmuSwitcherView(context);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		danmuSwitcherView.setLayoutParams(params3);
		parent.addView(danmuSwitcherView);
		commentBlackBoard.setQuanFansDanmuSwitcherView(danmuSwitcherView);
		commentBlackBoard.setShowCommentCmdStr("INTENT_SHOW_COMMENT_LIST");

		danmuSwitcherView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggle() returns 1 or 0 for the new state and -1 when nothing changed; unread is
				// cleared only on a real change.
				int index = slideHelper.toggle();
				if (index == 1) {
					commentBlackBoard.setCanShowNewMsgRedPoint(true);
				} else if (index == 0) {
					commentBlackBoard.setCanShowNewMsgRedPoint(false);
				}

				if (index != -1) {
					commentBlackBoard.clearUnread();
				}
			}
		});

		commentListView = new HallCommentListView(context);
		commentListView.setTopBgHeight(DensityUtil.dip2px(context, 90));
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		commentListView.setLayoutParams(params4);
		parent.addView(commentListView);
		commentListView.setIds(homeId, this.imGroupId, 0);
		commentListView.setOnCommentListener(new HallCommentListView.CommentListener() {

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
			public void onSend(String text) {
				sendInputText(text);
			}

			@Override
			public void onDelete(IM im) {

				RoomApi.deleteImComment(im.getImId(), new RoomApi.ErrorToastCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject jo) {
						VirtualHomeImManager.getInstance().onImRemoved(im);
						commentListView.removeComment(im);

						if (commentBlackBoard != null) {
							commentBlackBoard.setData(VirtualHomeImManager.getInstance().getDanmuIms());
						}
					}

				});
			}
		});

		footLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 100));
		params7.addRule(RelativeLayout.ABOVE, R.id.list_view_extend_foot_layout_helper_foot_frame);
		// The 100 dp strip is pulled 50 dp down, so its lower half overlaps the foot frame. The
		// two 50 dp images fill it.
		params7.bottomMargin = -DensityUtil.dip2px(context, 50);
		footLayout.setLayoutParams(params7);
		footLayout.setOrientation(LinearLayout.VERTICAL);

		slideHelper.addExtraView(footLayout);

		ImageView page1 = new ImageView(context);
		page1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
		page1.setScaleType(ImageView.ScaleType.FIT_XY);
		page1.setImageResource(R.drawable.im_page_cover_up);

		ImageView page2 = new ImageView(context);
		page2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
		page2.setScaleType(ImageView.ScaleType.FIT_XY);
		page2.setImageResource(R.drawable.im_page_cover_down);

		footLayout.addView(page1);
		footLayout.addView(page2);

		fansIncomingView = new VirtualHomeFansIncomingView(context);
		RelativeLayout.LayoutParams plp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		plp2.addRule(RelativeLayout.ABOVE, R.id.list_view_extend_foot_layout_helper_foot_frame);
		plp2.addRule(RelativeLayout.ALIGN_LEFT, R.id.list_view_extend_foot_layout_helper_foot_frame);
		plp2.bottomMargin = -DensityUtil.dip2px(context, 28);
		plp2.leftMargin = DensityUtil.dip2px(context, 13);
		fansIncomingView.setLayoutParams(plp2);

		slideHelper.addExtraView(fansIncomingView);

		// Must exist before loadHighlightFlags posts its tip.
		newMessageHelper = new UnreadTipsView(context);
	}

	private void loadHistoryIM() {
		commentBlackBoard.setFailed(false);
		commentBlackBoard.onShown();

		// Fetches 10 comments for the board and marks each one as history before handing them to
		// the manager.
		RoomApi.getHomeCommentList(this.imGroupId, 0, 0, 10, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				try {
					jo.optInt("moreNum");
					final ArrayList<IM> items = new ArrayList<IM>();
					final JSONArray jsonList = JsonUtils.getTypedJsonValue(jo, "list", JSONArray.class);
					if (jsonList != null && jsonList.length() > 0) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject jsonItem = jsonList.getJSONObject(i);
							IM im = new IM(jsonItem);
							im.setHistoryMsg(true);
							items.add(im);

						}
					}

					VirtualHomeImManager.getInstance().onDanmuHistoryLoaded(imGroupId, items);

					commentBlackBoard.onHidden();
				} catch (Exception e) {
					e.printStackTrace();
					commentBlackBoard.onHidden();
					commentBlackBoard.setFailed(true);
				}

			}

			// Codes of -16 or lower hide the board without the failed state, so no retry is
			// offered. Other codes show the failed state.
			@Override
			public void onMessageError(Object tag, String errorCode, String errorMsg) {

				int code = JsonUtils.getJsonValueFromString(errorMsg, "code", Integer.class);
				if (code <= -16) {
					commentBlackBoard.onHidden();
					commentBlackBoard.setFailed(false);
				} else {
					commentBlackBoard.onHidden();
					commentBlackBoard.setFailed(true);
				}
			}

			@Override
			public void onFailure(Object tag, String err) {
			}

		});
	}

	/**
	 * Called from onHistoryLoaded when a flagged message exists and the page size is under 50. It
	 * resets the size for later history pages.
	 */
	private void loadNewerIM() {

		pageSize = 50;
		autoLoadHistory = false;

		// loads the messages around the flagged one
		RoomApi.getChatList(1, 0l, imGroupId, 0l, homeInfo.getFlagImId(), 2, 30, loadHighlightFlags());
	}

	@Override
	protected void scrollToBottom(boolean smooth) {
		if (smooth) {
			int pos = listView.getRefreshableView().getFirstVisiblePosition() - listView.getRefreshableView().getHeaderViewsCount();

			if (smooth || pos <= 0) {

				// Repeats the jump several times within 200 ms so later layout passes still end at
				// position 0.
				int[] delays = new int[] { 20, 50, 80, 100, 150, 200 };

				for (int i = 0; i < delays.length; i++) {
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {

							listView.getRefreshableView().setSelection(0);

						}
					}, delays[i]);
				}
			}
		}
	}

	@Override
	protected void onChatReady() {

	}

	@Override
	protected void onBeforeOpen(IM im) {

	}

	@Override
	protected long insertMessage(IM im) {
		return 0L;
	}

	/**
	 * Runs the pending task at most once, and only after the counter view has been created.
	 */
	private synchronized void refreshHideNameIcon() {
		if (pendingUnreadTask != null && unreadCounterView != null) {
			pendingUnreadTask.run();
			pendingUnreadTask = null;
		}

	}

	/**
	 * Only the latest request is kept. A second call before the view exists replaces the first.
	 */
	public void showUnreadTip(final int count, final long _imId) {

		pendingUnreadTask = new Runnable() {

			@Override
			public void run() {

				unreadCounterView.setUnreadCount(count, _imId);
			}
		};

		refreshHideNameIcon();
	}

	@Override
	public void onEventMainThread(Intent i) {
		if (i != null) {
			String action = i.getAction();
			if ("INTENT_CHANGE_HIGHER".equals(action)) {
				// The foot is not hidden while the input panel is open.
				if (bottomBar.isInputPanelOpen()) {
					return;
				}
				showDismissedDialog();
			}

			if ("INTENT_CHANGE_LOWER".equals(action)) {
				refreshGroupInfo();
			}

			if ("com.valleren.action.ACTION_TOPIC_NUM_PLUS".equals(action) && i.getLongExtra("homeId", 0l) == this.imGroupId
					&& topicInfoView != null) {
				topicInfoView.onValueChanged(0);
			}

			if ("com.valleren.ACTION_KICK_FROM_QUAN_ZI".equals(action) && i.getLongExtra("roomId", 0l) == this.imGroupId) {
				showKickedDialog();
			}

			if ("HallIMListController_INTENT_REFRESH_TITLE_INFO".equals(action)) {
				this.updateTitle();
				this.checkMuteState();
				this.checkBanTimer();
			}

			if ("com.valleren.ACTION_FANS_OR_GUEST_QUIT_WATCH_QUAN_CHAT".equals(action)) {

				VirtualHomeMember member = (VirtualHomeMember) i.getSerializableExtra("member");

				long homeId = i.getLongExtra("homeId", 0);

				if (member == null || logosBarView == null || homeId != homeInfo.getId()
						|| TextUtils.isEmpty(member.getLogo()))
					return;

				// The member title must parse as an integer. Titles up to 3 count as guests,
				// higher ones as fans; decreaseLoaded sets "5", which counts as a fan.
				int role = Integer.parseInt(member.getTitle());

				if (role <= 3) {
					logosBarView.changeGuestNum(-1);
				} else {
					logosBarView.changeFansNum(-1);
				}
			}

			if ("com.valleren.ACTION_FANS_OR_GUEST_WATCH_QUAN_CHAT".equals(action)) {

				VirtualHomeMember member = (VirtualHomeMember) i.getSerializableExtra("member");
				long homeId = i.getLongExtra("homeId", 0);

				if (member == null || logosBarView == null || homeId != homeInfo.getId()
						|| TextUtils.isEmpty(member.getLogo()))
					return;

				String fansLogo = member.getLogo();

				int role = Integer.parseInt(member.getTitle());

				if (role <= 3) {
					guestIncomingView.bindMember(member);
					logosBarView.changeGuestNum(1);
				} else {
					logosBarView.changeFansNum(1);
					logosBarView.addFansLogo(fansLogo);
					fansIncomingView.showMember(member);
				}
			}

			if ("HallIMListController_INTENT_GUEST_SAY_SOMETHING".equals(action)) {
				IM im = (IM) i.getSerializableExtra("HallIMListController_KEY_IM");

				if (logosBarView == null || im == null || im.getImGroupId() != homeInfo.getId()) {
					return;
				}

				String guestLogo = im.getFromAccountLogo();
				logosBarView.addGuestLogo(guestLogo);
			}

			if ("com.valleren.action.send.im.data.set.change.summon_room".equals(action)) {
				VirtualHomeImManager.getInstance().sortAll();
				refreshAdapter();
			}

			if ("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE_ONLY_NOTIFY".equals(action) && adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if ("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE".equals(action)) {
				long roomId = i.getLongExtra("HallIMListController_KEY_ROOM_ID", 0l);

				if (roomId != this.imGroupId) {
					return;
				}

				refreshAdapter();

				// Only the first refresh for this room scrolls to the newest end.
				if (firstRefresh) {
					firstRefresh = false;
					scrollToBottom(true);
				}
			}

			if ("HallIMListController_INTENT_FINISH_ALL_PAGE".equals(action)) {

				finish();
			}

			if ("com.valleren.lx.help.group.ACTION_REQUEST_RESENDING_IM".equals(action)) {
				IM im = (IM) i.getSerializableExtra("im");
				sendPluginMessage(im);
			}

			if ("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE".equals(action) && commentBlackBoard != null) {
				commentBlackBoard.setData(VirtualHomeImManager.getInstance().getDanmuIms());
			}

			if ("INTENT_SHOW_COMMENT_LIST".equals(action)) {
				commentListView.show();
			}

			if ("com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO".equals(action)) {
				String nickname = i.getStringExtra("name");
				long aid = i.getLongExtra("accountId", 0l);
				if (aid != 0) {
					insertAtMention(nickname, aid, false);
				}
			}

			if ("com.valleren.action.action.ACTION_LEAVE_HALL".equals(action)) {

				finish();
			}

			if ("com.valleren.action.action.ACTION_QUAN_CLOSE_BY_ADMIN".equals(action)) {
				DialogBuilder builder = new DialogBuilder.Builder(context).setMessage("该圈子已被关闭").setSingleButton(true).build();
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						finish();

					}
				});
				builder.show();
			}

			if ("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE_ONE_BY_ONE".equals(action)) {
				IM im = (IM) i.getSerializableExtra("im");
				if (commentListView != null && commentListView.isShown()) {
					commentListView.addComment(im);
				}

			}

			if ("com.valleren.lx.help.group.ACTION_FLAG_IM_ID_SHOWN".equals(action)) {
				onPreload();
			}

			if ("com.valleren.calendar.action.im.ACTION_IM_SCROLL_TO_LAST_UNREAD_IM".equals(action)) {
				int removed = i.getIntExtra("count", 0);

				// Only a positive count triggers a load.
				if (removed > 0) {
					removeLoaded(removed);
				}
			}

			if ("com.valleren.action_clear_quote_im".equals(action) && targetCommentView != null) {
				targetCommentView.hide();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops every timer callback registered with the "topic" prefix and clears this home's
		// unread state.
		TimerManager.bindUser(context).stopCallbacksWithPrefix("topic");

		HallListMsgDisplayHelper.forAccount(accountId).clearUnread(homeInfo.getId());
	}

	@Override
	public void registerEventBus() {
		// initWidgetsAfter (GroupIMConverDetailsActivity) has already registered this screen.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
	}

	@Override
	public void unregisterEventBus() {
		eventBus.unregister(this);
	}

	@Override
	public void finish() {
		super.finish();

		// The screen finishes first; leaving the home follows, including after a kick or a close
		// by the admin.
		refreshAtMessageBar();
	}

	@Override
	protected void initStatusBar() {
		com.statusbar.util.StatusBarUtil.setColor(this, getResources().getColor(R.color.public_bg_ffd559), 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		super.initViews(savedInstanceState);
		bottomBar.initInputPanel();
		bottomBar.initExtraPanel();

		// Relies on the input and extra panels initialised just above.
		checkMuteState();

		if (!noNeedHistoryTitle) {
			loadInitialIM();
		} else {
			scrollToEnd();
		}

		updateTitle();
	}

	private void loadInitialIM() {
		pageSize = 10;
		// With no cached messages, no history request is made here.
		if (VirtualHomeImManager.getInstance().getImList().size() > 0) {
			loadMore();
		} else {
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setRefreshing();
				}
			}, 600);
		}
	}

	/**
	 * Only the id is reset. The other quote fields are read only while imId is non-zero.
	 */
	private void clearQuote() {
		quote.quotedImId = 0;
	}

	/**
	 * Returns true when the user is not in this home, and offers the join dialog instead.
	 */
	private boolean checkLoginBlocked() {
		if (!VirtualHomeImManager.getInstance().isInThisHome()) {
			deleteAtSymbol();
			return true;
		}
		return false;
	}

	private void checkBanTimer() {

		WelcomeDialog dialog = new WelcomeDialog(context);
		dialog.showWelcome(homeInfo);
	}

	private void deleteAtSymbol() {
		VillageJoinDialog dialog = new VillageJoinDialog(context);
		dialog.setListener(new VillageJoinDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				decreaseLoaded(0);
			}
		});

		dialog.show();
	}

	private void updatePullMode(int currItemCount, int mpageSize) {
		// A page shorter than requested means there is no more history. Asking for 50 and getting
		// 12 leaves only PULL_FROM_START; getting 50 keeps both directions.
		if (currItemCount < mpageSize) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * Joins the home. On success the local member record is updated and the title refresh is
	 * broadcast, which reruns checkMuteState and checkBanTimer.
	 */
	private void decreaseLoaded(int n) {
		showWaiting();
		GroupApi.joinHome(homeInfo.getId(), n, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissLoadingDialogIfShown();
				eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
				homeInfo.getHomePerson().setStatus(1);
				// 4 + 1 + "" is the string "5", not "41".
				homeInfo.getHomePerson().setTitle(4 + 1 + "");
				homeInfo.getHomePerson().setAccountId(BaseApplication.getInstance().getAccountId());

				VirtualHomeImManager.getInstance().setHomeMember(homeInfo.getHomePerson());

				HallListMsgDisplayHelper.postListRefresh();

				showToast("您已关注圈子");
				eventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO"));

			}

			@Override
			public void onFailure(Object tag, String err) {
				dismissLoadingDialogIfShown();
				showToast(err);
			}
		});
	}

	private void removeLoaded(int n) {
		// Loads exactly n older messages and scrolls to the far end afterwards. n also drives the
		// scroll duration.
		scrollToUnreadPending = true;
		this.pageSize = n;
		savedListPosition = n;
		loadMore();
	}

	/**
	 * A non-zero imId marks the quote as active for openFriendProfile.
	 */
	private void openGroupCard(IM im) {
		quote.quotedImId = im.getImId();// 开启引录标志位
		quote.quotedMsg = im.getMsg(); // 对应的消息内容
		quote.quotedSender = im.getFromAccountName();
		quote.quotedIm = im;
	}

	/**
	 * Path for managers. The message gets the manager's next date and is added to the list before
	 * it is submitted. Kind 8 with a comment id is used only when the quoted target has type 0;
	 * otherwise kind 6 is used.
	 */
	private void saveMessageToDb(IM im) {
		im.setInsertToDb(false);
		im.setDate(VirtualHomeImManager.getInstance().getNextDate());

		HallListMsgDisplayHelper.forAccount(BaseApplication.getInstance().getAccountId()).updateNodeWithIM(im, false);

		VirtualHomeImManager.getInstance().addIms(imGroupId, im);

		IM im2 = targetCommentView.getIm();
		if (im2 != null && targetCommentView.getType() == 0) {
			im.setCommentId(im2.getImId());
			im.setCommentType(1);
			SendManager.getInstance().submit(context, 8, im);
		} else {
			SendManager.getInstance().submit(context, 6, im);
		}

		if (logosBarView != null) {
			logosBarView.addGuestLogo(BaseApplication.getInstance().getAccountLogo());
		}

		forceScrollToBottom();
	}

	/**
	 * Path for non-managers. The message is always submitted as kind 8 with a comment id, and it
	 * is added to the list only after submission.
	 */
	private void buildMediaJson(IM im) {

		im.setInsertToDb(false);
		im.setDate(VirtualHomeImManager.getInstance().getNextDate());
		im.setLocalSend(true);
		im.setFromAccountName(BaseApplication.getInstance().getAccountName());
		IM im2 = targetCommentView.getIm();
		if (im2 != null) {
			im.setCommentId(im2.getImId());
			im.setCommentType(1);
			SendManager.getInstance().submit(context, 8, im);
		} else {
			if (!TextUtils.isEmpty(im.getNotifyAtIds())) {
				// The last visible row, corrected for header and footer views, picks the message
				// being commented on.
				int pos = listView.getRefreshableView().getLastVisiblePosition() - listView.getRefreshableView().getHeaderViewsCount() - listView.getRefreshableView().getFooterViewsCount();
				im.setCommentId(VirtualHomeImManager.getInstance().getLatestImAt(pos).getImId());
				im.setCommentType(1);
				SendManager.getInstance().submit(context, 8, im);
			} else {
				int pos = listView.getRefreshableView().getLastVisiblePosition() - listView.getRefreshableView().getHeaderViewsCount() - listView.getRefreshableView().getFooterViewsCount();
				// An open comment list's target takes precedence over the visible message.
				im.setCommentId(commentListView != null && commentListView.getTargetIm() != null ? commentListView.getTargetIm().getImId() : VirtualHomeImManager.getInstance().getLatestImAt(pos).getImId());
				im.setCommentType(1);
				SendManager.getInstance().submit(context, 8, im);
			}
		}

		VirtualHomeImManager.getInstance().addIms(imGroupId, im);
	}

	@Override
	protected void dispatchMessage(IM im) {
		if (!checkLoginBlocked()) {
			if (VirtualHomeImManager.getInstance().isManager()) {
				saveMessageToDb(im);

			} else {
				buildMediaJson(im);
			}

			// A shown quote closes itself if set to auto-close; otherwise the quote id is cleared
			// so the next message is not quoted.
			if (targetCommentView != null && targetCommentView.isShown()) {
				targetCommentView.closeIfAuto();
			} else {
				clearQuote();
			}
		}

	}

	@Override
	protected void sendPluginMessage(IM im) {
		im.setInsertToDb(false);
		super.sendPluginMessage(im);
	}

	@Override
	protected void openFriendProfile(IM im) {
		if (quote != null) {
			im.setQuote(quote.quotedImId);
		}

		// Only an active quote (imId other than 0) is copied into the "parentim" ext node, along
		// with the original sender's name, id and logo.
		if (quote != null && quote.quotedImId != 0) {

			try {
				JSONObject parentim = new JSONObject();
				parentim.put("msg", quote.quotedMsg);
				parentim.put("fileType", quote.quotedIm.getFileType());
				parentim.put("fileImagePath", quote.quotedIm.getFileImagePath());
				parentim.put("filePath", quote.quotedIm.getFilePath());
				parentim.put("fileTime", quote.quotedIm.getFileTime());

				JSONObject profile = new JSONObject();
				profile.put("name", quote.quotedSender);
				profile.put("aid", quote.quotedIm.getFromAccount());
				profile.put("logo", quote.quotedIm.getFromAccountLogo());
				parentim.put("sProfileSimple", profile);

				im.addExtJsonNode("parentim", parentim);

				if (quote.quotedIm.getTopicId() > 0l) {
					im.setTopicId(quote.quotedIm.getTopicId());
					im.setTopicJsonStr(quote.quotedIm.getTopicJsonStr());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The quote is consumed even if building the JSON failed.
			quote.quotedImId = 0l;
		}

	}

	@Override
	public boolean handleAvatarClick(IM im) {

		// A message with sender 0 is treated as the user's own.
		long aid = im.getFromAccount() == 0 ? BaseApplication.getInstance().getAccountId() : im.getFromAccount();
		BitmapUtils.openPersonHome(context, aid, 0);

		return true;

	}

	@Override
	public boolean onContextItemSelected(MenuItem mItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) mItem.getMenuInfo();

		if (menuInfo != null) {

			int headerViewsCount = listView.getRefreshableView().getHeaderViewsCount();
			// Header rows shift adapter positions; the result is clamped to 0 so a header row maps
			// to the first message.
			int position = Math.max(menuInfo.position - headerViewsCount, 0);

			// Menu ids 8 and 150 must match those added in onCreateContextMenu.
			if (mItem.getItemId() == 8) {
				IM im = VirtualHomeImManager.getInstance().getImAt(position);
				targetCommentView.showMessage(im, 1);
				openGroupCard(im);
				bottomBar.setSoftInputVisible(true);

			}

			if (mItem.getItemId() == 150) {

				final IM im = VirtualHomeImManager.getInstance().getImAt(position);
				final long imId = im.getImId();

				RoomApi.revocationIm(imId, new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject jo) {

						// After a recall succeeds, the message is removed from both the local
						// database and the in-memory list.
						ImMessageManager.deleteByImId(context, imId);
						VirtualHomeImManager.getInstance().removeImById(imId);
					}

					@Override
					public void onFailure(Object tag, String err) {
						LogToast.showContextToast(context, "" + err);
					}

				});

			}
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");

		AdapterView.AdapterContextMenuInfo mmenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = Math.max(mmenuInfo.position - listView.getRefreshableView().getHeaderViewsCount(), 0);

		IM im = VirtualHomeImManager.getInstance().getImAt(position);

		if (im.getType() != 99 && im.getFileType() != 15 && im.getFileType() != 5 && im.getFileType() != 5
				&& im.getFileType() != 3) {

			// own messages can be recalled within two minutes
			if (im.getFromAccount() == BaseApplication.getInstance().getAccountId() && im.getFileType() <= 5 && System.currentTimeMillis() - im.getDate() <= 2 * 60 * 1000) {
				menu.add(1, 150, 150, "撤回");
			}

			// Reply is offered only to managers, and only on other people's messages.
			if (VirtualHomeImManager.getInstance().isManager() && im.getFromAccount() != BaseApplication.getInstance().getAccountId()) {
				menu.add(1, 8, 8, "回复");
			}
		}
	}

	@Override
	protected void initChatTarget() {
		chatGroup = new ChatGroup();
	}

	@Override
	protected void initGroupViews(Bundle savedInstanceState) {


		atPersonMessageBar = (GroupAtPersonMessageBar) findViewById(R.id.at_person_message_bar);

		talkCellView = (ViewGroup) findView(R.id.im_cell_talk);

		((ViewGroup) talkCellView.getParent()).removeView(talkCellView);

		topSelectionPager = (CusTopSelectionPager) findView(R.id.CusTopSelectionPager);
		topSelectionPager.setVisibility(View.VISIBLE);
		topSelectionPager.setTitles(tabNames);
		topSelectionPager.setSelectorVisible(true);
		topSelectionPager.setNameViewVisible(false);
		topSelectionPager.setIndicatorEnabled(false);
		topSelectionPager.setLinearSelectorStyle(2);
		topSelectionPager.setItemsCountOneScreenInMonoSpaceMode(4);
		topSelectionPager.setTopMarginBetweenSelectorAndPager(-DensityUtil.dip2px(context, 10));

		AbsBaseFragment f;
		for (int i = 0; i < tabNames.length; i++) {

			/* the activity is being recreated, reuse the saved fragments */
			if (savedInstanceState != null) {
				String FRAGMENT_TAG = "saved_fragment_" + i;
				f = (AbsBaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_TAG);

				if (i == 0) {
					((GroupIMDetailFragment) f).setGroupView(talkCellView);
					((GroupIMDetailFragment) f).setBottomBar(bottomBar);
				}

			} else {
				// Tab order must match tabNames.
				if (i == 0) {
					f = new GroupIMDetailFragment();
					Bundle args = new Bundle();
					args.putLong("roomId", imGroupId);
					f.setArguments(args);

					((GroupIMDetailFragment) f).setGroupView(talkCellView);
					((GroupIMDetailFragment) f).setBottomBar(bottomBar);
				} else if (i == 1) {
					f = VirtualHomeFragment.newInstance(homeInfo, 0, 0);
					f.setPage(DensityUtil.dip2px(context, 10));
				} else if (i == 2) {
					f = new TopicFragment();
					f = TopicFragment.newInstance(homeInfo);
				} else if (i == 3) {
					f = VirtualHomeFragment.newInstance(homeInfo, 1, 0);
					f.setPage(DensityUtil.dip2px(context, 10));
				} else {
					f = new SampleFragment();
				}

			}
			fragments.add(f);
		}

		topSelectionPager.setFragments(this, fragments);


	}

	@Override
	protected void onResume() {
		super.onResume();
		VirtualHomeImManager.getInstance().markLatestInYourEyes();

	}

}
