/*
 * Base screen for one conversation: a group chat when imGroupId is above zero, otherwise a
 * one-to-one chat with toAccountId. Its messages come from a content-provider query and are shown
 * through a cursor adapter in a pull-to-refresh list. onCreate runs setup in a fixed order: theme
 * before super, the handler before views so later callbacks can post to it, then initViews (intent
 * extras, top and bottom bars, draft restore, list and adapter) and setupSession (chat target,
 * receivers, gallery paths). The counters loadedCount and cursorCount size the page that
 * queryRecent reads; pulling down grows them and swaps in a new cursor, and sending bumps them
 * before the row is inserted and dispatched. Broadcast receivers and event-bus intents refresh the
 * title, the gallery path lists and the scroll position, while draft text and input mode persist
 * in SharedPreferences between visits.
 */
package com.valleren.plugin.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.message.WeakHandler;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.FaceObject;
import com.valleren.core.model.MediaResource;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.voice.VoiceRecorder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.SwipeBackLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.guide.GuideOverlay;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.plugin.pulltorefresh.library.GestureEnabledPullToRefreshListView;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.qrcode.QrCodeDecoder;
import com.valleren.plugin.send.SendManager;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.plugin.util.TranscribeHelper;
import com.valleren.plugin.util.VoiceRecognizer;
import com.valleren.plugin.widget.view.BottomIMBar;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ClipboardUtil;
import com.valleren.util.CustomFaceManager;
import com.valleren.util.FileUtils2;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.util.TextLinkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMConverDetailsAct extends AbsBaseFragmentActivity implements
		View.OnCreateContextMenuListener, AbsListView.OnScrollListener, ImChatItemRenderer.ItemActionListener,
		PullToRefreshBase.OnSizeChangeFinishListener, BottomIMBar.ContactSelectListener {

	private static final String TAG = IMConverDetailsAct.class.getSimpleName();

	public static final int[] EMPTY_INT_ARRAY = new int[]{};

	/**
	 * Signed-in account, taken from BaseApplication in readIntentExtras; every query below filters
	 * on it as accountid.
	 */
	protected long accountId;

	/**
	 * Peer account for a one-to-one chat; zero when the intent carries no toAccountId extra.
	 */
	protected long toAccountId;

	/**
	 * Starts as the intent's groupId extra, but sendMessage overwrites it with whatever
	 * insertMessage returns, so later calls to buildWhereClause and saveMessageToDb use the new
	 * value.
	 */
	protected long groupId;

	/**
	 * Any value above zero makes this a group chat (see isGroupChat); it then serves as the target
	 * id instead of toAccountId.
	 */
	protected long imGroupId;

	protected Topbar topbar;

	/**
	 * Created in registerReceivers and unregistered in unregisterReceivers; the null checks there
	 * allow teardown even if registration never ran.
	 */
	private ImReceiveReceiver imReceiver;

	private ImActionReceiver actionReceiver;

	private GroupUpdateReceiver groupReceiver;

	protected long organizationId;

	protected GestureEnabledPullToRefreshListView listView;

	private ImageView chatBackground;

	/**
	 * Left at -1 when the intent has no roomType extra.
	 */
	protected int roomType = -1;

	protected CloudContact contact;

	protected View rootViewScroll;

	protected ImageView rootView;

	protected boolean initFlag = true;

	protected boolean isLoading = false;

	protected ImCursorListAdapter adapter = null;

	protected BottomIMBar bottomBar;

	private int historyCount = 0;

	/**
	 * The four share fields come from the intent bundle and are read only when a fileType 82
	 * message is built in sendMessage; Bundle.getString returns null for a missing key, replacing
	 * these empty defaults.
	 */
	private String shareUrl = "";

	private String shareTitle = "";

	private String shareContent = "";

	private String shareImage = "";

	private String extraText = "";

	protected VoiceRecorder audioPlayer;

	/**
	 * Row limit for the page that queryRecent reads. It starts at 40 and is reset to 40 in
	 * initViews, and queryCursor overwrites it with the real row count after each saving query, so
	 * a short result shrinks it.
	 */
	protected int loadedCount = 40;

	protected ChatGroup chatGroup;

	/**
	 * Row count of the last saved cursor. loadMore compares its value before and after a re-query
	 * to tell whether older local rows appeared.
	 */
	protected int cursorCount = 0;

	/**
	 * Set by deleteMessage and cleared when the delete broadcast reaches ImActionReceiver; while
	 * it is true, onMessageClick ignores taps.
	 */
	private boolean busy = false;

	protected long extraId;

	private final int BATCH_SIZE = 50;

	/**
	 * filePaths, imageSizes and thumbPaths are parallel lists that loadMediaPaths fills with one
	 * entry per image row, so index i in each refers to the same message; showGallery feeds them
	 * to the preview.
	 */
	private ArrayList<String> filePaths = new ArrayList<>();

	private ArrayList<String> imageSizes = new ArrayList<>();

	private ArrayList<String> thumbPaths = new ArrayList<>();

	/**
	 * Created in onCreate for the signed-in account; saveDraft writes the input text through it as
	 * well as to SharedPreferences.
	 */
	protected ChatHistoryClearer draftManager;

	private GuideOverlay contextPopup;

	/**
	 * Elapsed-time counter in milliseconds for the voice playback tick; each tick adds 50 and
	 * compares the result with fileTimeMs.
	 */
	private int loadLimit;

	/**
	 * Duration of the voice message being played, in milliseconds, computed from getFileTime as
	 * seconds times 1000.
	 */
	private int fileTimeMs;

	@SuppressLint("HandlerLeak")
	protected WeakHandler<Activity> uiHandler;

	protected boolean showSendGift = true;

	private int retryCount = 0;
	/**
	 * When true, the next onPause leaves ImThreadHelper's current-chat markers set; onPause always
	 * resets it to false afterwards.
	 */
	protected boolean keepState = false;
	protected SwipeBackLayout swipeBackLayout;

	/**
	 * Message to jump to, read from the intent. While it is above zero, buildQuery selects from
	 * that imid onward with no limit; queryCursor sets it back to zero after its first query.
	 */
	protected long msgId;

	private int defaultStep = 5;

	private int stepIndex = 0;

	protected void afterResume() {
	}

	protected void afterPause() {
	}

	protected void afterDestroy() {
	}

	/**
	 * Called from onCreate and again from onDestroy, so the unread count for this chat is cleared
	 * on entry and on exit.
	 */
	protected void registerSession() {
		ImMessageManager.clearNewMsgCountAsync(activity, toAccountId, imGroupId);
	}

	protected void unregisterReceivers() {
		if (imReceiver != null) {
			this.unregisterReceiver(imReceiver);
		}
		if (actionReceiver != null) {
			this.unregisterReceiver(actionReceiver);
		}
		if (groupReceiver != null) {
			this.unregisterReceiver(groupReceiver);
		}
	}

	/**
	 * saveDraft runs first, while the bottom bar still holds the text. Shared ImStateManager state
	 * (observers, selection, pending queue) is then emptied so the next screen starts clean, and
	 * the adapter's cursor is replaced with null.
	 */
	protected void releaseResources() {
		this.saveDraft();
		if (contextPopup != null) {
			contextPopup.dismiss();
		}
		unregisterReceivers();
		ImStateManager.getInstance().deleteObservers();
		ImStateManager.getInstance().clearSelection();
		ImStateManager.getInstance().clearPending();
		ImMessageManager.clearNewMsgCount(activity, toAccountId, imGroupId);
		try {
			if (adapter != null) {
				adapter.changeCursor(null);
			}
			if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
				cachedBitmap.recycle();
				cachedBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing long extras default to zero and roomType to -1. The share strings are read only when
	 * the intent has any extras bundle.
	 */
	protected void readIntentExtras() {
		this.accountId = BaseApplication.getInstance().getAccountId();
		this.groupId = getIntent().getLongExtra("groupId", 0L);
		this.imGroupId = getIntent().getLongExtra("imGroupId", 0L);
		this.toAccountId = getIntent().getLongExtra("toAccountId", 0L);
		roomType = getIntent().getIntExtra("roomType", -1);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shareUrl = bundle.getString("shareURL");
			shareTitle = bundle.getString("title");
			shareContent = bundle.getString("cotent");
			shareImage = bundle.getString("imgstr");
		}
	}

	/**
	 * Reads the per-target keys that saveDraft writes: a group is keyed by imGroupId and a single
	 * chat by toAccountId. For example, imGroupId 42 reads TEMP_GROUP_42 and TEMP_GROUP_STATE_42.
	 * Mode 1 switches the bar to voice input and mode 2 to text input with panels hidden; any
	 * other value leaves the bar as it is.
	 */
	protected void restoreDraft() {
		SharedPreferences sp = getSharedPreferences("im_draft_1", MODE_PRIVATE);
		String tempSingle = "";
		int flagMode = 0;
		if (imGroupId > 0) {
			tempSingle = sp.getString("TEMP_GROUP_" + imGroupId, "");
			flagMode = sp.getInt("TEMP_GROUP_STATE_" + imGroupId, 0);
			bottomBar.setFlagMode(flagMode);
		} else {
			tempSingle = sp.getString("TEMP_" + toAccountId, "");
			flagMode = sp.getInt("TEMP_STATE_" + toAccountId, 0);
			bottomBar.setFlagMode(flagMode);
		}
		// The stored text is run through TextLinkUtil.formatText before being placed in the edit
		// box; an empty draft leaves the box untouched.
		if (StringUtil.isNotEmpty(tempSingle)) {
			SpannableString sp_bottom = TextLinkUtil.formatText(tempSingle,
					activity, bottomBar.getIM_Text_Edit());
			bottomBar.setFirstInit(true);
			bottomBar.setEditString(sp_bottom);
		}
		if (flagMode == 1) {
			bottomBar.switchToVoiceMode();
			bottomBar.hideBottomPanels();
		} else if (flagMode == 2) {
			bottomBar.hideBottomPanels();
			bottomBar.hideFacePanel();
			bottomBar.switchToTextMode();
		}
	}

	protected void setupPullToRefresh() {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setNeedOverScrollBottom(true);
	}

	/**
	 * Runs on a worker thread. It widens the page by 20 and re-queries. If cursorCount did not
	 * change, there are no older local rows, so it scans for the first non-zero imid and hands it
	 * to onHistoryLoaded; that branch does not complete the refresh itself. Otherwise it swaps in
	 * the cursor on the UI thread and keeps the old top row in place.
	 */
	protected void loadMore() {
		new Thread() {
			@Override
			public void run() {
				stopAutoScroll();
				// Captured before increaseLoaded, because queryRecent later resets loadedCount to
				// the new row count; the difference between the two is the number of prepended
				// rows.
				int countBefore = loadedCount;
				increaseLoaded(20);
				final int beforeCursorCount = cursorCount;
				final IM headIm;
				if (adapter.getCount() > 0) {
					headIm = new IM((Cursor) adapter.getItem(0));
				} else {
					headIm = null;
				}
				final Cursor cursor = queryRecent();
				// Equal counts mean the wider query returned no new local rows. That cursor is
				// closed here because it is not handed to the adapter.
				if (beforeCursorCount == cursorCount) {
					long localId = 0;
					if (cursor != null && cursor.getCount() > 0
							&& cursor.moveToFirst()) {
						localId = cursor.getLong(cursor
								.getColumnIndex("imid"));
					}
					// Rows whose imid is zero are skipped, so onHistoryLoaded receives the first
					// non-zero imid, or zero if none exists.
					while (localId == 0 && cursor != null
							&& cursor.moveToNext()) {
						localId = cursor.getLong(cursor
								.getColumnIndex("imid"));
					}
					if (cursor != null) {
						cursor.close();
					}
					onHistoryLoaded(cursorCount, localId);
				} else {
					try {
						int anim = 0;
						// Compares the old first row's date with the row at index cursorCount −
						// beforeCursorCount − 1. If they are under 300000 ms apart, the anchor
						// offset gains getTimeFrameHeight.
						if (null != headIm && null != cursor
								&& cursor.moveToPosition(cursorCount
								- beforeCursorCount - 1)) {
							IM im = new IM(cursor);
							if (headIm.getDate() - im.getDate() < 300000) {
								anim = ImChatItemRenderer.getTimeFrameHeight();
							}
						}
						// The 500 ms pause on the worker thread delays the cursor swap after the
						// pull gesture.
						Thread.sleep(500);
						// Worked example: loadedCount 40 becomes 60, and the query returns 55
						// rows, so loadSize = 55 − 40 = 15. Selecting item 16 (one past the
						// header) with the header height plus the extra offset keeps the
						// previously visible first message where it was.
						final int loadSize = cursorCount - countBefore;
						final int ad = anim;
						listView.post(new Runnable() {
							@Override
							public void run() {
								adapter.changeCursor(cursor);
								listView.setPositionToScroll(loadSize);
								listView.getRefreshableView()
										.setSelectionFromTop(
												loadSize + 1,
												listView.getHeaderLoadingLayoutHeight() + ad);
								listView.onRefreshComplete();
								cursorCount = cursor.getCount();
							}
						});
						startAutoScroll();
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the spinner is still closed on the UI thread, so the list
						// never stays stuck in refreshing state.
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Default extra id passed to RoomApi.markDeleteIm; subclasses can override it.
	 */
	protected long getExtraId() {
		return 0;
	}

	/**
	 * Restores normal transcript mode, letting the list follow new rows at the bottom again.
	 * startAutoScroll posts it 400 ms later, and stopAutoScroll cancels it and disables transcript
	 * mode so a cursor swap does not jump to the bottom.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			listView.getRefreshableView()
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
	};

	protected void finishRefresh() {
		startAutoScroll();
		listView.onRefreshComplete();
	}

	public void sendInput() {
		sendInputText(bottomBar.getEditString());
	}

	protected void onInputCleared() {
	}

	protected void onTopbarSettingsClick() {
	}

	/**
	 * In a group chat the title is the group name followed by the member count, for example
	 * Team(5), with a null or empty name giving just (5). The mute icon is shown or hidden to
	 * match isMute; a single chat shows the contact's name once it is loaded.
	 */
	public void updateTitle() {
		if (topbar != null) {
			if (isGroupChat() && chatGroup != null) {
				String displayName = chatGroup.getName();
				int count = chatGroup.getMembers().size();
				if (StringUtil.isEmpty(displayName)) {
					displayName = "";
				}
				topbar.setTitle(displayName + "(" + count + ")");
				if (chatGroup.isMute()) {
					topbar.getImage2().setVisibility(View.VISIBLE);
					topbar.getImage2().setBackgroundResource(
							AppResources.KeyWordPicIds.chat_mute_in_im_list);
				} else {
					topbar.getImage2().setVisibility(View.GONE);
				}
			} else if (contact != null) {
				topbar.setTitle(contact.getName());
			}
		}
	}

	/**
	 * Writes two stores. draftManager gets a key built from imGroupId plus toAccountId (only when
	 * imGroupId is zero). SharedPreferences gets the TEMP_ keys that restoreDraft reads. commit
	 * writes synchronously, so the draft is stored before releaseResources goes on to tear down
	 * the screen.
	 */
	protected void saveDraft() {
		String group_key = SettingKeys.buildDraftKey(imGroupId,
				imGroupId == 0 ? toAccountId : 0,
				"KEY_HIGH_LIGHT_DRAFT");
		draftManager.saveDraft(activity, group_key, bottomBar.getEditString());
		SharedPreferences sp = getSharedPreferences("im_draft_1", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (isGroupChat()) {
			editor.putString("TEMP_GROUP_" + getTargetId(),
					bottomBar.getEditString());
			editor.putInt("TEMP_GROUP_STATE_" + getTargetId(),
					bottomBar.flagMode);
		} else {
			editor.putString("TEMP_" + getTargetId(), bottomBar.getEditString());
			editor.putInt("TEMP_STATE_" + getTargetId(), bottomBar.flagMode);
		}
		editor.commit();
	}

	/**
	 * Selecting index count, one past the last data row because of the header, opens the list at
	 * the newest message. pendingMsgId was set by queryCursor during queryRecent, so a jump target
	 * from the intent is scrolled to only after the adapter exists.
	 */
	public void setupAdapter() {
		final Cursor cursor = queryRecent();
		adapter = createAdapter(cursor);
		adapter.getDataSource().setActionListener(this);
		listView.setAdapter(adapter);
		listView.getRefreshableView().setSelection(cursor == null ? 0
				: cursor.getCount());
		if (pendingMsgId > 0) {
			scrollToMsgId(pendingMsgId);
			pendingMsgId = 0;
		}
	}

	/**
	 * Always reads from offset 0 with the current loadedCount as limit, and through queryCursor it
	 * saves the resulting counts.
	 */
	public Cursor queryRecent() {
		Cursor cursor = queryCursor(0, loadedCount);
		return cursor;
	}

	/**
	 * Selects only image rows (filetype 1 or 2) for the gallery lists. A group matches either
	 * groupid or imgroupid. A single chat with no thread id matches messages in either direction
	 * with the peer; otherwise it matches by groupid.
	 */
	protected String buildWhereClause() {
		String where = "";
		if (isGroupChat()) {
			where = "(groupid = " + groupId + " or imgroupid = " + getTargetId()
					+ ") and accountid = " + accountId
					+ " and status > -999 and (filetype = 1 or filetype = 2)";
		} else {
			if (groupId <= 0) {
				where = " _id in (select _id from t_im where (fromaccountid = "
						+ getTargetId() + " or toacccountid = " + getTargetId()
						+ ")  and accountid = " + accountId
						+ " and (filetype = 1 or filetype = 2))";
			} else {
				where = "groupid = " + groupId + " and accountid = " + accountId
						+ " and (filetype = 1 or filetype = 2)";
			}
		}
		return where;
	}

	public void refreshMediaAsync() {
		loadMediaPathsAsync(getRoomType());
	}

	public void refreshMedia() {
		loadMediaPaths(getRoomType());
	}

	protected void stopAutoScroll() {
		listView.removeCallbacks(scrollTask);
		listView.getRefreshableView()
				.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
	}

	protected void startAutoScroll() {
		listView.postDelayed(scrollTask, 400);
	}

	/**
	 * Closes the topmost thing in order: the popup, then the face and bottom panels (both hide
	 * calls run even if the first returns true), then edit mode. It returns false only when
	 * nothing was open, so onBackPressed falls through to the default back action.
	 */
	protected boolean consumeBack() {
		boolean handled = true;
		if (contextPopup != null && contextPopup.isShowing()) {
			contextPopup.dismiss();
			contextPopup = null;
		} else {
			boolean hasFacePanel = bottomBar.hideFacePanel();
			boolean hasBottom = bottomBar.hideBottomPanels();
			if (!hasFacePanel && !hasBottom) {
				if (adapter.isSelectAll()) {
					exitEditMode(true);
				} else {
					handled = false;
				}
			}
		}
		return handled;
	}

	/**
	 * When the screen was opened to jump to a message, the first ready callback skips the scroll
	 * to bottom and only clears the flag; later calls scroll normally.
	 */
	@Override
	public void onListReady() {
		if (jumpToMsg) {
			jumpToMsg = false;
		} else {
			scrollToBottomDefault();
		}
	}

	/**
	 * The max argument is not used; this overload always saves the counts.
	 */
	public Cursor queryCursor(int offset, int limit, int max) {
		return this.queryCursor(offset, limit, max, true);
	}

	/**
	 * Records msgId as pendingMsgId so setupAdapter can scroll to it. A jump query that yields
	 * fewer than 20 rows is repeated with msgId cleared, which makes buildQuery fall back to the
	 * limited page. For example, 12 rows from the jump query lead to a "limit 0,40" query instead.
	 * msgId is cleared either way, so later queries are normal pages.
	 */
	public Cursor queryCursor(int offset, int limit, int max,
							  boolean saveCounts) {
		String where = buildQuery(offset, limit);
		Cursor c = getContentResolver().query(ImContentUri.buildImUri(activity),
				null, where, null, "");
		pendingMsgId = msgId;
		if (msgId > 0 && c != null && c.getCount() < 20) {
			msgId = 0;
			String wh = buildQuery(offset, limit);
			c = getContentResolver().query(ImContentUri.buildImUri(activity),
					null, wh, null, "");
		}
		msgId = 0;
		// Both counters take the real row count. For example, a 60-row cursor sets cursorCount and
		// loadedCount to 60 whatever loadedCount was before.
		if (c != null && saveCounts) {
			cursorCount = c.getCount();
			loadedCount = cursorCount;
		}
		return c;
	}

	/**
	 * Set in initParams when the intent carries a msgId; onListReady consumes it once.
	 */
	protected boolean jumpToMsg = false;

	/**
	 * Callback for a server page request. On success, a worker thread turns the list array into
	 * IMs, passes them to onMessagesLoaded, re-queries, and anchors the view as loadMore does. An
	 * empty list or any exception only closes the refresh after the same 500 ms pause.
	 */
	protected RoomApi.ResponseCallback createLoadCallback(final int offset,
														  final int limit) {
		return new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, final JSONObject object) {
				new Thread() {
					@Override
					public void run() {
						try {
							ArrayList<IM> msgList = new ArrayList<IM>();
							JSONArray arr = JsonUtils.getTypedJsonValue(object,
									"list", JSONArray.class);
							if (arr != null && arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									msgList.add(new IM(obj, true));
								}
								int anim = 0;
								if (adapter.getCount() > 0) {
									IM headIm = new IM(
											(Cursor) adapter.getItem(0));
									IM im = msgList.get(0);
									if (headIm.getDate() - im.getDate() < 300000) {
										anim = ImChatItemRenderer
												.getTimeFrameHeight();
									}
								}
								onMessagesLoaded(msgList);
								// These bumps are transient: queryRecent right after overwrites
								// both counters with the real row count.
								increaseLoaded(arr.length());
								increaseCursorCount(arr.length());
								final Cursor cursor = queryRecent();
								refreshMedia();
								Thread.sleep(500);
								// Example: offset 40 and a re-query returning 60 rows give
								// loadSize 20, so item 21 is selected and the older messages
								// appear above the one the user was viewing.
								final int loadSize = cursorCount - offset;
								final int ad = anim;
								listView.post(new Runnable() {
									@Override
									public void run() {
										adapter.changeCursor(cursor);
										listView.setPositionToScroll(loadSize);
										listView.getRefreshableView()
												.setSelectionFromTop(
														loadSize + 1,
														listView.getHeaderLoadingLayoutHeight() + ad);
										listView.onRefreshComplete();
										cursorCount = cursor.getCount();
										finishRefresh();
									}
								});
							} else {
								Thread.sleep(500);
								listView.post(new Runnable() {
									@Override
									public void run() {
										finishRefresh();
									}
								});
							}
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
			public void onFailure(Object tag, String message) {
				finishRefresh();
			}
		};
	}

	/**
	 * Hook for subclasses; the default adapter gets the organization id, this activity and the
	 * initial cursor.
	 */
	protected ImCursorListAdapter createAdapter(Cursor cursor) {
		return new ImMessageAdapter(organizationId, this, cursor, true);
	}

	/**
	 * Called before super.onCreate, because Android applies a theme only if it is set before the
	 * views are inflated.
	 */
	protected void applyTheme() {
		setTheme(AppResources.StyleIds.Theme_AppCompat_Translucent);
	}

	/**
	 * Receives the current cursorCount and the first non-zero imid of the local page, or zero,
	 * when pulling down found no older local rows.
	 */
	protected abstract void onHistoryLoaded(int count, long localId);

	/**
	 * While getPositionForId returns -2, the page grows by 20 rows and the cursor is replaced,
	 * then the lookup repeats. Once the position is zero or more, the selection is posted to the
	 * list and the adapter is refreshed.
	 */
	protected void scrollToMsgId(final long msgId) {
		if (adapter != null) {
			int position = adapter.getPositionForId(msgId);
			if (position == -2) {
				while (position == -2) {
					increaseLoaded(20);
					adapter.changeCursor(queryRecent());
					position = adapter.getPositionForId(msgId);
				}
			}
			if (adapter.getPositionForId(msgId) >= 0) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.getRefreshableView()
								.setSelection(adapter.getPositionForId(msgId));
						adapter.removeById(msgId);
						listView.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}, 0);
			}
		}
	}

	/**
	 * The pos argument is ignored; only the id is used.
	 */
	protected void scrollToMsgIdAt(long msgId, long pos) {
		scrollToMsgId(msgId);
	}

	/**
	 * Hook called by onCreateContextMenu after the built-in items and before the edit and forward
	 * entries.
	 */
	protected void addExtraMenuItems(ContextMenu menu, IM msg) {
	}

	protected long pendingMsgId;

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_im_conver_detail;
	}

	@Override
	protected void initViews(View view) {
		rootView = (ImageView) findView(AppResources.PluginId.im_root_view);
		rootViewScroll = findView(AppResources.PluginId.im_root_view_scroll);
	}

	private void setupBackground() {
	}

	/**
	 * jumpToMsg follows msgId, so a zero or missing msgId keeps the normal scroll to bottom.
	 */
	@Override
	protected void initParams(Bundle parameters) {
		super.initParams(parameters);
		Intent intent = getIntent();
		if (intent != null) {
			msgId = intent.getLongExtra("msgId", 0L);
			jumpToMsg = msgId > 0;
		}
	}

	/**
	 * Ignored while a delete is pending. Otherwise it closes the keyboard and panels, then lets
	 * onBeforeOpen and interceptClick act before the built-in handling by fileType. Any exception
	 * thrown by a branch is caught and printed.
	 */
	@Override
	public void onMessageClick(final View view, IM im, final int position) {
		if (busy) {
			return;
		}
		try {
			bottomBar.setSoftInputVisible(false);
			bottomBar.hideFacePanel();
			bottomBar.hideBottomPanels();
			int fileType = im.getFileType();
			onBeforeOpen(im);
			if (interceptClick(view, im, fileType)) {
				return;
			}
			String path = im.getFilePath();
			final String localPath = im.getTempFilePath();
			// Images open in the gallery with the picture or gif frame as the zoom origin; only a
			// non-empty remote path qualifies.
			if ((fileType == 1 || fileType == 2)
					&& StringUtil.isNotEmpty(path)) {
				View imageView = view
						.findViewById(AppResources.PluginId.chat_pic);
				View gifView = view
						.findViewById(AppResources.PluginId.gif_frame);
				imageView = imageView != null ? imageView : gifView;
				showGallery(im, imageView);
			} else if (fileType == 0 && StringUtil.isNotEmpty(path)) {
				Toast.makeText(activity,
						"", 0)
						.show();
			} else if (fileType == 3) {
				openMessage(im, position, localPath);
			} else if (fileType == 5
					|| fileType == 5) {
				// Autoscroll is stopped around the launch, and the message is written back through
				// saveMessageToDb. Video and cover paths are resolved to full URLs, the video
				// against ServerConfig.currentDomain. A toast is shown if starting the player
				// throws.
				try {
					stopAutoScroll();
					saveMessageToDb(im);
					String videoPath = ImageUrls.resolveUrl(path,
							ServerConfig.currentDomain);
					String imagePath = ImageUrls.resolveUrl(im
							.getFileImagePath());
					SystemSettingsJumper.openMediaPlayerDetail(activity,
							videoPath, imagePath, "");
					startAutoScroll();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity,
							"手机上没有找到可响应的程序", 0).show();
				}
			} else if (fileType == 81 || fileType == 82) {
				// Link messages open their path in the browser only when they carry no share list.
				if (im.getShareList() == null || im.getShareList().isEmpty()) {
					AndroidSysUtil.openUrl(activity, path);
				}
			} else if (fileType == 9999) {
				String giftInfo = parseGiftInfo(im.getShareUrls());
				boolean isOther = im.getFromAccount() != toAccountId;
				if (isOther) {
					if (im.getMsg().split(",").length < 4) {
						giftInfo.split(",");
					}
				} else {
					giftInfo.split(",");
				}
			} else if (fileType == 6) {
				openFriendProfile(im);
			} else if (fileType == 7) {
				openGroupCard(im);
			} else if (100 == fileType) {
				onExtMessage(im);
			} else if (13 == fileType) {
				joinSummonRoom(im);
			} else if (18 == fileType) {
				onLinkMessage(im);
			} else if (14 == fileType) {
				onBindMessage(im);
			} else if (8 == fileType) {
				onCardMessage(im);
			} else if (19 == fileType) {
				onMessageRemoved(im);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays on STREAM_MUSIC; playMedia uses STREAM_VOICE_CALL for the same message.
	 */
	protected void openMessage(IM im, int position, String localPath) {
		playVoice(im, position, localPath, VoiceRecorder.STREAM_MUSIC);
	}

	/**
	 * Without storage permission it only requests it, and the user must tap again. With
	 * permission, the local file is played, or downloaded first and then this method is retried
	 * with the resolved path.
	 */
	protected void playVoice(final IM im, final int position, final String localPath, final int STREAM) {
		if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
			requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
		} else {
			stopAutoScroll();
			// Example: a 3-second message gives fileTimeMs 3000; the 1010 tick then runs until
			// loadLimit passes 3000, about 60 ticks of 50 ms.
			fileTimeMs = (int) im.getFileTime() * 1000;
			saveMessageToDb(im);
			loadVoiceFile(im, position, localPath, new Runnable() {
				@Override
				public void run() {
					// If the adapter's getSelectedCount equals this position, the tap stops
					// playback and clears the selection. Otherwise any running playback is stopped
					// and this message starts, with the tick restarted from loadLimit 0.
					if (adapter.hasSelection()) {
						if (adapter.getSelectedCount() == position) {
							audioPlayer.stopPlaying();
							adapter.setSelectedPosition(-1);
							adapter.setShowCheckBox(false);
							uiHandler.removeCallbacks(loadThread);
							loadLimit = 0;
						} else {
							uiHandler.removeCallbacks(loadThread);
							audioPlayer.stopPlaying();
							adapter.setSelectedPosition(position);
							loadLimit = 0;
							audioPlayer.play(localPath, STREAM);
							uiHandler.postDelayed(loadThread, 50);
						}
					} else {
						// First playback with nothing selected: the tick starts from loadLimit 50.
						adapter.setShowCheckBox(true);
						loadLimit = 50;
						audioPlayer.play(localPath, STREAM);
						adapter.setSelectedPosition(position);
						uiHandler.postDelayed(loadThread, 50);
					}
					adapter.notifyDataSetChanged();
				}
			}, new Runnable() {
				@Override
				public void run() {
					String path = ImMessageManager.resolveFilePath(im);
					playVoice(im, position, path, STREAM);
				}
			});
			startAutoScroll();
		}
	}

	/**
	 * r runs synchronously when the local file exists. An empty remote path only shows a toast.
	 * Otherwise a worker thread downloads the file to the path ImMessageManager.resolveFilePath
	 * gives once the IM's filePath is cleared. On success both paths are stored in the database
	 * and onComplete runs on the UI thread unless the activity is finishing; failure codes go to
	 * the handler as what 1011.
	 */
	protected void loadVoiceFile(final IM im, int position, String localPath,
								 final Runnable r, final Runnable onComplete) {
		if (StringUtil.isNotEmpty(localPath) && new File(localPath).exists()) {
			if (r != null) {
				r.run();
			}
		} else {
			if (TextUtils.isEmpty(im.getFilePath())) {
				Toast.makeText(activity,
						"获取语音文件失败", 0).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String httpPath = im.getFilePath();
							im.setFilePath("");
							String path = ImMessageManager.resolveFilePath(im);
							int code = StorageUtils.copyFile(ImageUrls
									.resolveUrl(httpPath), path);
							// copyFile reports success with a code above zero; any other code is
							// forwarded to the handler unchanged.
							if (code > 0) {
								ContentValues values = new ContentValues(1);
								values.put("filepath", httpPath);
								values.put("filelocalpath", path);
								ImMessageManager.updateById(activity, im.getId(),
										values);
								onLocalFileSaved(im, path);
								if (!activity.isFinishing() && onComplete != null) {
									activity.runOnUiThread(onComplete);
								}
							} else {
								Message.obtain(uiHandler, 1011, code).sendToTarget();
							}
						} catch (Exception e) {
						}
					}
				}).start();
			}
		}
	}

	/**
	 * A send (to the database or the network) refreshes the gallery paths. A delete also lowers
	 * both counters by one and clears busy, which re-enables message taps after deleteMessage.
	 */
	class ImActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& (intent.getAction().equals("com.valleren.action.send.im.db") || intent
					.getAction().equals("com.valleren.action.send.im.net"))) {
				refreshMediaAsync();
			} else if (intent != null
					&& intent.getAction().equals(
					"com.valleren.action.del.im.db")) {
				removeLoaded(1);
				refreshMediaAsync();
				busy = false;
			}
		}
	}

	/**
	 * Acts only on intents for this chat: a non-zero roomId must equal imGroupId, and a zero
	 * roomId needs singleChatUid equal to toAccountId. Only an unknown type (-1) or image types 1
	 * and 2 trigger a gallery refresh.
	 */
	class ImReceiveReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || adapter == null) {
				return;
			}
			long singleid = intent.getLongExtra("singleChatUid", 0);
			long chatid = intent.getLongExtra("roomId", 0);
			if ((chatid != 0 && chatid == imGroupId)
					|| (chatid == 0 && singleid == toAccountId)) {
				int fileType = intent.getIntExtra("fileType", -1);
				if (fileType == -1 || fileType == 1 || fileType == 2) {
					refreshMediaAsync();
				}
			}
		}
	}

	/**
	 * Drops the current chat from the forward-target list, matching model uids of the form
	 * account_0 or 0_group; for example, toAccountId 7 removes the model whose uid is 7_0.
	 */
	private static class TransmitTargetFilter extends AbsFilter<AbsModel> {

		long toAccountId, imGroupId;

		@Override
		public boolean needRemove(AbsModel object) {
			String modelId = object.getModelUid();
			if ((toAccountId + "_" + 0).equals(modelId)
					|| ("0_" + imGroupId).equals(modelId)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Handles group-level broadcasts: a title refresh, closing the screen, re-reading the group
	 * from ChatGroupManager (to retitle, or to redraw rows), and marking the group unavailable.
	 * Each check repeats intent != null, so a null intent does nothing.
	 */
	class GroupUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
					"com.valleren.action.im.update_group_info")) {
				updateTitle();
			} else if (intent != null
					&& intent.getAction().equals(
					"com.valleren.action.im.finish_im")) {
				finish();
			} else if (intent != null
					&& intent.getAction().equals(
					"updata_group_ring_icon")) {
				if (chatGroup != null) {
					ChatGroup group = ChatGroupManager.getInstance()
							.findGroup(chatGroup.getId());
					if (group != null) {
						chatGroup = group;
						updateTitle();
					}
				}
			} else if (intent != null
					&& intent.getAction().equals(
					"updata_group_name_display")) {
				if (chatGroup != null) {
					ChatGroup group = ChatGroupManager.getInstance()
							.findGroup(chatGroup.getId());
					if (group != null) {
						chatGroup = group;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (intent != null
					&& intent.getAction().equals(
					"com.valleren.action.change_imgroup_ava")) {
				// Marking the group UNAVAILABLE and saving it makes sendMessage refuse new
				// messages in this chat.
				if (isGroupChat()
						&& intent.getLongExtra("groupId", 0) == getTargetId() && chatGroup != null) {
					chatGroup.setStatus(ChatGroup.UNAVAILABLE);
					ChatGroupManager.getInstance().saveGroup(context,
							chatGroup);
				}
			} else if (intent != null
					&& intent.getAction().equals("com.valleren.action.add.new.notif")
					&& contact != null) {
				String messageBody = "" + contact.getName() + "已成为联系人";
				ImMessageManager.sendMessage(context, organizationId,
						getTargetId(), messageBody, System.currentTimeMillis());
				adapter.notifyDataSetChanged();
			} else if (intent != null
					&& intent.getAction().equals(
					"com.valleren.help.action.update.remark")) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Ticks every 50 ms while a voice message plays, until its duration is reached.
	Thread loadThread = new Thread() {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1010);
			super.run();
		}
	};

	/**
	 * Case 1010 keeps re-posting loadThread every 50 ms until loadLimit passes fileTimeMs, then
	 * clears the playing row's selection and redraws. Case 1011 receives the download result code
	 * in msg.obj and shows a toast that depends on its sign.
	 */
	private void initHandler() {
		uiHandler = new WeakHandler<Activity>(activity,
				new WeakHandler.MessageCallback() {
					@Override
					public void onMessage(Message msg) {
						switch (msg.what) {
							case 1010:
								if (fileTimeMs >= loadLimit) {
									loadLimit = loadLimit + 50;
									uiHandler.postDelayed(loadThread, 50);
								} else {
									stopAutoScroll();
									adapter.setShowCheckBox(false);
									adapter.setSelectedPosition(-1);
									loadLimit = 50;
									adapter.notifyDataSetChanged();
									startAutoScroll();
								}
								break;
							case 1011:
								if ((Integer) msg.obj > 0) {
									Toast.makeText(
											activity,
											"",
											Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(
											activity,
											"",
											Toast.LENGTH_SHORT)
											.show();
								}
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * Runs only while ImStateManager reports sending enabled, and disables it first so a second
	 * call does nothing. It drains the whole pending queue and dispatches only the basic file
	 * types before leaving edit mode.
	 */
	private void resendSelected() {
		if (ImStateManager.getInstance().isSendEnabled()) {
			ImStateManager.getInstance().setSendEnabled(false);
			adapter.setSelectAll(false);
			adapter.notifyDataSetChanged();
			bottomBar.hideEditPanel();
			IM im = null;
			while ((im = ImStateManager.getInstance().pollPending()) != null) {
				if (ImStateManager.getInstance().isBasicFileType(im)) {
					prepareAndSend(im);
				}
			}
			Toast.makeText(activity,
					"", 0).show();
			exitEditMode(true);
		}
	}

	/**
	 * Skipped while the recorder is recording. Otherwise it stops playback and resets the
	 * playing-row state and the tick counter, so a paused screen does not keep ticking.
	 */
	private void cancelPlayback() {
		if (audioPlayer != null && !audioPlayer.isRecording()) {
			audioPlayer.stopPlaying();
			audioPlayer.finishRecording();
			adapter.setSelectedPosition(-1);
			adapter.setShowCheckBox(false);
			uiHandler.removeCallbacks(loadThread);
			loadLimit = 0;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	private Bitmap cachedBitmap;

	private void initData() {
	}

	/**
	 * firstPos is the last row index minus the last visible data position, so zero or less means
	 * the final row is on screen. For example, 30 rows with last visible 30 and one header give 29
	 * − 29 = 0. It scrolls, after 100 ms, only when the last child's bottom edge exactly equals
	 * the list's bottom edge.
	 */
	private void scrollToBottomIfNeeded() {
		final boolean needScroll;
		int count = adapter.getCount();
		if (count - 1 < 0) {
			count = 0;
		} else {
			count = count - 1;
		}
		final int position = count + 10;
		int firstPos = count
				- (listView.getRefreshableView()
				.getLastVisiblePosition()
				- listView.getRefreshableView()
				.getHeaderViewsCount());
		if (firstPos <= 0) {
			AbsListView view = listView.getRefreshableView();
			View vLast = view.getChildAt(view.getChildCount() - 1);
			int[] location = new int[2];
			vLast.getLocationOnScreen(location);
			int y = location[1];
			int bottom = y + vLast.getHeight();
			view.getLocationOnScreen(location);
			int listTop = location[1];
			int vHeight = view.getHeight();
			int listBottom = listTop + vHeight;
			if (listBottom == bottom) {
				needScroll = true;
			} else {
				needScroll = false;
			}
		} else {
			needScroll = false;
		}
		if (needScroll) {
			this.listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.getRefreshableView()
							.setSelection(position);
				}
			}, 100);
		}
	}

	/**
	 * Sets status 0 through the content resolver, passing the id as the only selection argument
	 * with an empty selection string; retryFailed calls it before resending.
	 */
	private void markRead(long id) {
		ContentValues values = new ContentValues();
		values.put("status", 0);
		activity.getContentResolver().update(
				ImContentUri.buildImUri(activity), values, "",
				new String[]{"" + id});
	}

	/**
	 * Files larger than 20 × 1024 × 1024 = 20,971,520 bytes are refused with a toast; others are
	 * sent as type 5 with the duration FileUtils2 reports.
	 */
	private void sendFile(String path) {
		if (StringUtil.isNotEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				long size = file.length();
				if (size > 20 * 1024 * 1024) {
					Toast.makeText(activity,
							"文件大小超过20M,操作失败", 0).show();
				} else {
					sendMessage("", 5, path, FileUtils2.getDuration(path));
				}
			} else {
				Toast.makeText(activity,
						"", 0).show();
			}
		} else {
			Toast.makeText(activity,
					"", 0).show();
		}
	}

	/**
	 * Builds logo,name,num,total from the first element of the share JSON array, where total is
	 * num times giftValue; for example num 3 and giftValue 10 end in ,3,30. Only JSONException is
	 * caught here, so a non-numeric num or giftValue throws NumberFormatException to the caller.
	 */
	private String parseGiftInfo(String shareUrl) {
		String str = "";
		if (StringUtil.isNotEmpty(shareUrl)) {
			try {
				JSONArray array = new JSONArray(shareUrl);
				JSONObject object = array.optJSONObject(0);
				str = str + object.optString("giftLogo") + ",";
				str = str + object.optString("giftName") + ",";
				str = str + object.optString("num") + ",";
				str = str
						+ Integer.parseInt(object.optString("num"))
						* Integer.parseInt(object.optString("giftValue"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	private void decreaseLoaded(int count) {
		loadedCount -= count;
	}

	/**
	 * Lowers both cursorCount and loadedCount by the given amount.
	 */
	private void removeLoaded(int loadedCount) {
		cursorCount -= loadedCount;
		decreaseLoaded(loadedCount);
	}

	/**
	 * Same as a normal voice tap, but played on STREAM_VOICE_CALL.
	 */
	private void playMedia(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		final IM im = new IM(cursor);
		playVoice(im, position, im.getTempFilePath(),
				VoiceRecorder.STREAM_VOICE_CALL);
	}

	private void reportMessage(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		long id = im.getImId();
		RoomApi.reportRoomIm(id, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject object) {
				LogToast.showToast(activity, "");
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.showToast(activity, "" + message);
			}
		});
	}

	/**
	 * Re-queues the message through SendManager and broadcasts the send-again action with the IM
	 * as an extra.
	 */
	private void resendMessage(IM im) {
		sendPluginMessage(im);
		broadcastAction(im, "com.valleren.action.send.im.again");
	}

	/**
	 * Fetches the voice file if needed, then starts transcription with audio_source set to -2.
	 * After a download, onRetry calls this method again so the transcription runs on the local
	 * file.
	 */
	private void playAudio(final int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		final IM im = new IM(cursor);
		Runnable onTranscribe = new Runnable() {
			@Override
			public void run() {
				VoiceRecognizer.getInstance().getRecognizer()
						.setParameter("audio_source", "-2");
				TranscribeHelper.getInstance().transcribe(im,
						VoiceRecognizer.getInstance().getRecognizer());
			}
		};
		Runnable onRetry = new Runnable() {
			@Override
			public void run() {
				playAudio(position);
			}
		};
		loadVoiceFile(im, position, im.getTempFilePath(), onTranscribe, onRetry);
	}

	/**
	 * Reads the friendProfileSimple object from the message's ext JSON and passes the account id
	 * read from it to onSessionChanged.
	 */
	private void openFriendProfile(IM im) {
		JSONObject object = JsonUtils.getJsonValueFromString(im.getExtJson(),
				"friendProfileSimple", JSONObject.class);
		long accountId = JsonUtils.getTypedJsonValue(object, "",
				Long.class);
		this.onSessionChanged(accountId);
	}

	protected void onSessionChanged(long accountId) {
	}

	/**
	 * On server success the local row is deleted by imid and a local notice is added to the same
	 * single or group chat. The context menu offers this only for one's own messages of type 5 or
	 * lower within 120 seconds.
	 */
	private void recallMessage(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		final long id = im.getImId();
		RoomApi.revocationIm(id, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject object) {
				ImMessageManager.deleteByImId(activity, id);
				if (imGroupId == 0) {
					ImMessageManager.sendGroupMessageOrg(activity, toAccountId,
							"你撤回了一条消息", System.currentTimeMillis());
				} else {
					if (imGroupId > 0) {
						ImMessageManager.sendGroupMessage(activity, imGroupId,
								"你撤回了一条消息", System.currentTimeMillis());
					}
				}
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.showToast(activity, "" + message);
			}
		});
	}

	/**
	 * Reads the room id from the quncard object in the ext JSON and opens the group detail for it.
	 */
	private void openGroupCard(final IM im) {
		JSONObject object = JsonUtils.getJsonValueFromString(im.getExtJson(),
				"quncard", JSONObject.class);
		long roomid = JsonUtils.getTypedJsonValue(object, "quncardroomid",
				Long.class);
		this.openGroupDetail(roomid);
	}

	/**
	 * Turns on selection mode and preselects the long-pressed row when isFullFileType accepts it;
	 * the posted intent makes onEventMainThread update the bottom bar's send state from the
	 * pending count.
	 */
	private void enterEditMode(int position) {
		adapter.setSelectAll(true);
		bottomBar.showEditPanel();
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		if (ImStateManager.getInstance().isFullFileType(im)) {
			ImStateManager.getInstance().setSelected(im.getId(), im.getImId(),
					true);
			ImStateManager.getInstance().addPending(im);
			eventBus.post(new Intent("com.valleren.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE"));
		}
		adapter.notifyDataSetChanged();
		onEnterEditMode();
	}

	/**
	 * Messages from others get status 3 before the write. The adapter's last row is read on the
	 * calling thread, moving the shared cursor to the end. A worker thread then stores the IM and,
	 * when it is that last row, also sets status 3 on the conversation row keyed by groupId.
	 */
	private void saveMessageToDb(final IM im) {
		if (im.getFromAccount() != BaseApplication.getInstance()
				.getAccountId()) {
			im.setStatus(3);
		}
		final IM last;
		if (adapter == null || adapter.getCursor() == null) {
			last = null;
		} else {
			adapter.getCursor().moveToLast();
			last = new IM(adapter.getCursor());
		}
		new Thread() {
			@Override
			public void run() {
				try {
					ContentValues values = im.toDB();
					activity.getContentResolver().update(
							ImContentUri.buildImUri(activity), values, "",
							new String[]{"" + im.getId()});
					if (adapter != null && adapter.getCursor() != null) {
						if (last != null && last.getId() == im.getId()) {
							ContentValues values1 = new ContentValues();
							values1.put("status", 3);
							activity.getContentResolver().update(
									ConversationUris
											.getConversationUri(activity),
									values1, "",
									new String[]{"" + groupId});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Produces a one-element JSON array for the custom-face upload. Width and height come from
	 * clientJson.imageSize in the ext JSON, for example 640,480, and fall back to 0,0 when missing
	 * or unparseable.
	 */
	private String buildMediaJson(IM im) {
		if (im == null) {
			return "";
		}
		List<MediaResource> resources = new ArrayList<MediaResource>();
		int width = 0, height = 0;
		try {
			JSONObject object = new JSONObject(im.getExtJson());
			if (object != null) {
				JSONObject clientJson = object.optJSONObject("clientJson");
				if (clientJson != null) {
					JSONObject jsonObject = clientJson
							.optJSONObject("imageSize");
					if (jsonObject != null) {
						width = jsonObject.optInt("width");
						height = jsonObject.optInt("height");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MediaResource resource = new MediaResource();
		resource.setFileName("");
		resource.setFilePath(im.getFilePath());
		resource.setFileSize(im.getFileSize());
		resource.setFileTime(0);
		resource.setImageSize(width + "," + height);
		resource.setFileImagePath("");
		resource.setSourcePathType(0);
		resource.setFileType(im.getFileType());
		resource.setPageJSon("");
		resource.setFileImagePath("");
		resources.add(resource);
		return new Gson().toJson(resources);
	}

	/**
	 * On success the same message is added locally as a custom face built by toFaceObject; on
	 * failure only the waiting dialog is closed and a toast shown.
	 */
	private void uploadFace(int position) {
		showWaiting();
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		final IM im = new IM(cursor);
		RoomApi.addUserDefinedFace(0, buildMediaJson(im),
				new HttpCallback() {

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissLoadingDialogIfShown();
						showToast("");

					}

					@Override
					public void onSuccess(Object tag, String data) {
						dismissLoadingDialogIfShown();
						CustomFaceManager.addCustomFace(activity,
								toFaceObject(im));
					}
				});
	}

	/**
	 * Mirrors buildMediaJson field by field, so the locally stored face matches what was uploaded.
	 */
	private FaceObject toFaceObject(IM im) {
		if (im == null) {
			return new FaceObject();
		}
		int width = 0, height = 0;
		try {
			JSONObject object = new JSONObject(im.getExtJson());
			if (object != null) {
				JSONObject clientJson = object.optJSONObject("clientJson");
				if (clientJson != null) {
					JSONObject jsonObject = clientJson
							.optJSONObject("imageSize");
					if (jsonObject != null) {
						width = jsonObject.optInt("width");
						height = jsonObject.optInt("height");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		FaceObject resource = new FaceObject();
		resource.setFileName("");
		resource.setFilePath(im.getFilePath());
		resource.setFileSize(im.getFileSize());
		resource.setFileTime(0);
		resource.setImageSize(width + "," + height);
		resource.setFileImagePath("");
		resource.setSouecePathType(0);
		resource.setFileType(im.getFileType());
		resource.setPageJSon("");
		resource.setFileImagePath("");
		return resource;
	}

	/**
	 * Decodes the medium-size version of the image and passes the result to showResult even when
	 * decoding failed.
	 */
	private void scanQrCode(final int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		QrCodeDecoder.getInstance().decodeImage(activity,
				ImageUrls.getMediumUrl(im.getFilePath()),
				new QrCodeDecoder.QrCodeCallback() {
					@Override
					public void onDecode(boolean success, Result result) {
						QrCodeDecoder.getInstance().showResult(activity,
								result);
					}
				});
	}

	/**
	 * Queues the row in the pending list and opens the target picker with request code 1000. The
	 * filter excludes this chat, and the result comes back through onActivityResult to
	 * resendSelected.
	 */
	private void forwardMessage(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		ImStateManager.getInstance().addPending(im);
		Intent intent = new Intent(activity, SelectTransmitTargetAct.class);
		TransmitTargetFilter filt = new TransmitTargetFilter();
		filt.toAccountId = toAccountId;
		filt.imGroupId = imGroupId;
		intent.putExtra("ARG_TOACCOUNT_ID", toAccountId);
		intent.putExtra("ARG_FILTER", filt);
		SystemSettingsJumper.startActivityWithSlideAt(activity, intent, 1000);
	}

	/**
	 * Types 1, 2 and 5 get needToUpload cleared before dispatch; other types keep their flag.
	 */
	private void prepareAndSend(IM im) {
		if (im.getFileType() == 1
				|| im.getFileType() == 5
				|| im.getFileType() == 2) {
			im.setNeedToUpload(false);
		}
		dispatchMessage(im);
	}

	/**
	 * Sets busy until the delete broadcast arrives. It removes the local row, asks the server to
	 * mark the imid deleted, and stops playback if this row was playing. Context-menu positions
	 * include header views, hence the subtraction before comparing with the adapter's selection.
	 */
	private void deleteMessage(int position) {
		busy = true;
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		long id = cursor.getLong(cursor
				.getColumnIndex(""));
		long msgid = cursor.getLong(cursor
				.getColumnIndex("imid"));
		ImMessageManager.deleteById(activity, id);
		RoomApi.markDeleteIm(isGroupChat() ? 1 : 0,
				isGroupChat() ? 0 : toAccountId, imGroupId, getExtraId(),
				"" + msgid, null);

		int listPosition = position - listView.getRefreshableView()
				.getHeaderViewsCount();
		if (adapter.hasSelection() && adapter.getSelectedCount() == listPosition) {
			audioPlayer.stopPlaying();
			adapter.setSelectedPosition(-1);
			adapter.setShowCheckBox(false);
			uiHandler.removeCallbacks(loadThread);
			loadLimit = 0;
		}
	}

	private void retryFailed(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		markRead(im.getId());
		resendMessage(im);
	}

	/**
	 * Text is copied when present; otherwise link messages of type 81 or 82 with no share URLs
	 * copy their path.
	 */
	private void copyMessage(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		if (StringUtil.isNotEmpty(im.getMsg())) {
			ClipboardUtil.copyText(activity, im.getMsg());
		} else {
			if ((im.getFileType() == 81 || im.getFileType() == 82)
					&& StringUtil.isEmpty(im.getShareUrls())) {
				ClipboardUtil.copyText(activity, im.getFilePath());
			}
		}
	}

	/**
	 * needQuit controls whether the rows redraw immediately; the pending queue is emptied either
	 * way.
	 */
	protected void exitEditMode(boolean needQuit) {
		adapter.setSelectAll(false);
		ImStateManager.getInstance().clearPending();
		if (needQuit) {
			adapter.notifyDataSetChanged();
		}
		bottomBar.hideEditPanel();
		onStateRefresh();
	}

	/**
	 * The item ids match those added in onCreateContextMenu. When the item carries no menu info,
	 * the info saved in onCreateContextMenu supplies the position.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = 0;
		if (info != null) {
			position = info.position;
		} else {
			info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
			position = info.position;
		}
		switch (item.getItemId()) {
			case 0:
				retryFailed(position);
				break;
			case 3:
				copyMessage(position);
				break;
			case 5:
				forwardMessage(position);
				break;

			case 99:
				deleteMessage(position);
				break;
			case 12:
				playMedia(position);
				break;
			case 160:
				scanQrCode(position);
				break;
			case 200:
				enterEditMode(position);
				break;
			case 2:
				uploadFace(position);
				break;
			case 150:
				recallMessage(position);
				break;
			case 13:
				playAudio(position);
				break;
			case 100:
				reportMessage(position);
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Order matters only loosely: the chat target is resolved first so the title can be set, and
	 * receivers are registered before the first gallery refresh.
	 */
	protected void setupSession() {
		initChatTarget();
		registerReceivers();
		initData();
		retryCount = 0;
		refreshMediaAsync();
		onStateRefresh();
	}

	protected void onMessageRemoved(IM im) {
	}

	protected ContextMenu.ContextMenuInfo contextMenuInfo;

	/**
	 * Uses the same visibility test as scrollToBottomIfNeeded, or skips it when force is true. The
	 * jump is posted at six delays from 20 to 200 ms so it still lands if the list relays out in
	 * between.
	 */
	protected void scrollToBottom(boolean force) {
		int count = adapter.getCount();
		if (count - 1 < 0) {
			count = 0;
		} else {
			count = count - 1;
		}
		int position = count + 10;
		int firstPos = count
				- (listView.getRefreshableView()
				.getLastVisiblePosition()
				- listView.getRefreshableView()
				.getHeaderViewsCount());

		if (force || firstPos <= 0) {
			int[] delays = new int[]{20, 50, 80, 100, 150, 200};
			for (int i = 0; i < delays.length; i++) {
				final int fPos = position;
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.getRefreshableView()
								.setSelection(fPos);
					}
				}, delays[i]);
			}
		}
	}

	protected void scrollToBottomDefault() {
		scrollToBottom(false);
	}

	/**
	 * Type 0 is plain text with no file path.
	 */
	public boolean sendRawText(String text) {
		return sendMessage(text, 0, "", 0);
	}

	protected void onChatReady() {
	}

	protected void onCardMessage(IM im) {
	}

	/**
	 * Sent as type 1; sendMessage promotes it to type 2 when the image size can be read.
	 */
	public void sendImagePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			sendMessage("", 1, path, 0, false);
		}
	}

	protected void showBackgroundColor(int color) {
		if (rootView != null && rootViewScroll != null) {
			rootView.setVisibility(View.INVISIBLE);
			rootViewScroll.setBackgroundColor(activity.getResources().getColor(
					color));
		}
	}

	protected void onLinkMessage(IM im) {
	}

	public void onExtraText(String text) {
	}

	protected boolean isGroupChat() {
		return imGroupId > 0;
	}

	@Override
	public void onContactSelect() {
	}

	public void increaseLoaded(int inc) {
		loadedCount += inc;
	}

	protected void onBeforeOpen(IM im) {
	}

	/**
	 * Bumps cursorCount and loadedCount together by the same amount.
	 */
	protected void increaseCursorCount(int inc) {
		cursorCount += inc;
		increaseLoaded(inc);
	}

	public void loadMediaPathsAsync(final int roomType) {
		new Thread() {
			@Override
			public void run() {
				loadMediaPaths(roomType);
			}
		}.start();
	}

	protected void onExtMessage(IM im) throws JSONException {
	}

	/**
	 * synchronized so refresh threads started by receivers cannot rebuild the three lists at the
	 * same time. The lists are cleared only when the query returns rows, so an empty result keeps
	 * the previous paths. A row whose size cannot be read still adds 0,0, keeping the lists
	 * aligned by index.
	 */
	public synchronized void loadMediaPaths(int roomType) {
		try {
			String where = buildWhereClause();
			Cursor cursor = getContentResolver().query(ImContentUri.buildImUri(activity),
					new String[]{"filepath", "fileimagepath", "extJson"}, where, null, "");
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
			}
			if (count > 0) {
				filePaths.clear();
				thumbPaths.clear();
				imageSizes.clear();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					String path = cursor
							.getString(cursor.getColumnIndexOrThrow("filepath"));
					filePaths.add(path);
					String thumbPath = cursor.getString(cursor
							.getColumnIndexOrThrow("fileimagepath"));
					thumbPaths.add(thumbPath);
					String xml = cursor
							.getString(cursor.getColumnIndexOrThrow("extJson"));
					try {
						JSONObject object = JsonUtils.getJsonValueFromString(
								xml, "imageSize", JSONObject.class);
						int width = JsonUtils.getTypedJsonValue(object, "width",
								Integer.class);
						int height = JsonUtils.getTypedJsonValue(object, "height",
								Integer.class);
						imageSizes.add(width + "," + height);
					} catch (Exception e) {
						imageSizes.add("0,0");
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook checked by sendMessage only when storeSend is true.
	 */
	protected boolean canSend() {
		return true;
	}

	protected void onMessageUpdated(IM im) {
	}

	protected int getRoomType() {
		return 0;
	}

	/**
	 * Text messages also have their words recorded by KeyWordAnimationManager, keyed by group or
	 * by the single-chat uid. Every dispatch ends with a forced scroll to the bottom.
	 */
	protected void dispatchMessage(IM im) {
		SendManager.getInstance().submit(activity, 6, im);
		if (im.getFileType() == 0) {
			if (imGroupId == 0) {
				KeyWordAnimationManager.getInstance(activity, accountId)
						.recordKeyWords(activity, imGroupId,
								im.getSingleChatUid(), im.getMsg());
			} else {
				KeyWordAnimationManager.getInstance(activity, accountId)
						.recordKeyWords(activity, imGroupId, 0, im.getMsg());
			}
		}
		forceScrollToBottom();
	}

	/**
	 * The returned id becomes the message's groupId and replaces the activity's groupId in
	 * sendMessage.
	 */
	protected long insertMessage(IM im) {
		long tid = ImThreadHelper.getOrCreateThreadId(this, im, 0);
		return tid;
	}

	protected void sendPluginMessage(IM im) {
		SendManager.getInstance()
				.createTask(activity, 6, im)
				.sendAll();
	}

	/**
	 * The input is cleared only when the text is non-empty and sendRawText accepts it.
	 */
	public void sendInputText(String text) {
		if (!StringUtil.isEmpty(text) && sendRawText(text)) {
			bottomBar.setEditString("");
			onInputCleared();
		}
	}

	/**
	 * Any result other than RESULT_OK returns early without reaching super. Each request code maps
	 * to one source: 100002 camera preview, 7015 photo or video picker, 8004 contacts, 7014 camera
	 * file, 8005 recorded video, 8006 file picker, 100001 mention name, 8008 gift, and 1000
	 * forward target.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100002) {
			if (data.getIntExtra("send_image", 0) == 0)
				return;
			boolean isSelectedOriginal = data.getBooleanExtra("isSelectedOriginal", false);
			sendMessage(bottomBar.getCFilePath(), isSelectedOriginal);
		} else if (requestCode == 7015) {
			// Picker results are sent on a worker thread. Looper.prepare gives it a message queue,
			// which Android requires before a Toast can be created there, for example in sendFile.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					int type = data.getIntExtra("type", -1);
					if (type == 0) {
						List<ImageBean> imageBeans = (List<ImageBean>) data
								.getSerializableExtra("back_with_photo");
						boolean isSelectedOriginal = data.getBooleanExtra(
								"isSelectedOriginal", false);
						for (int i = 0; i < imageBeans.size(); i++) {
							if (!StringUtil.isEmpty(imageBeans.get(i).getPath())) {
								sendMessage(imageBeans.get(i).getPath(),
										isSelectedOriginal);
							}
						}
					} else if (type == 1) {
						String photoToken = data.getStringExtra("back_with_token_photo");
						boolean isSelectedOriginal = data.getBooleanExtra(
								"isSelectedOriginal", false);
						sendMessage(photoToken, isSelectedOriginal);
					} else if (type == 2) {
						String path = data.getStringExtra("back_with_sight");
						sendFile(path);
					}
					Looper.loop();
				}
			}.start();
		} else if (requestCode == 8004) {
			ArrayList<String> contacts = data.getStringArrayListExtra("list");
			if (contacts != null && contacts.size() > 0) {
				for (int i = 0; i < contacts.size(); i++) {
					if (!StringUtil.isEmpty(contacts.get(i))) {
						onExtraText(contacts.get(i));
					}
				}
			}
		} else if (requestCode == 7014) {
			String filePath2 = GroupIconLoader.getGroupIconLoader().getCameraFile().getPath();
			sendImagePath(filePath2);
		} else if (requestCode == 8005) {
			// Only videos whose parent directory equals BottomIMBar.FILE_ROOT plus video_cache are
			// sent; others are ignored.
			String path = data.getDataString();
			path = path.replace("file://", "");
			String aa = "";
			if (StringUtil.isNotEmpty(path)) {
				aa = path.substring(0, path.lastIndexOf("/"));
			}
			if (aa.equalsIgnoreCase(BottomIMBar.FILE_ROOT
					+ "video_cache")) {
				sendMessage("", 5, path, 0L);
			}
		} else if (requestCode == 8006) {
			// A file URI gives its path directly. For a content URI, column index 1 of the first
			// row is taken as the path.
			String filePath2 = null;
			String scheme = data.getData().getScheme();
			if (scheme.equalsIgnoreCase("file")) {
				filePath2 = data.getData().getPath();
			} else if (scheme.equalsIgnoreCase("content")) {
				Cursor cursor = activity.getContentResolver().query(data.getData(), null, null, null, null);
				cursor.moveToFirst();
				filePath2 = cursor.getString(1);
			}
			sendFile(filePath2);
		} else if (requestCode == 100001) {
			// The keyboard is reopened after 200 ms even when no name came back.
			bottomBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					bottomBar.setSoftInputVisible(true);
				}
			}, 200);
			String name = data.getStringExtra("name");
			if (TextUtils.isEmpty(name)) {
				return;
			}
			bottomBar.appendText(name);
		} else if (requestCode == 8008) {
			String giftName = data.getStringExtra("giftName");
			int giftCount = data.getIntExtra("giftCount", 0);
			long giftValue = data.getLongExtra("giftValue", 0);
			String myGiftPhotoString = data.getStringExtra("giftImgPath");
			// A zero or negative count sends nothing. Otherwise the total value passed on is
			// giftValue × giftCount, for example 5 × 4 = 20.
			if (giftCount <= 0) {
				return;
			}
			sendShareMessage(giftName, giftCount, myGiftPhotoString, giftValue
					* giftCount);
		} else if (requestCode == 1000) {
			resendSelected();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onEnterEditMode() {
	}

	/**
	 * moveY shifts the zoom origin so it lies within the visible list area. For example, a 1920
	 * screen with a 120 bar gives a limit of 1800; a view at 1700 with height 300 then gets moveY
	 * −(300 − 100) = −200. A view above the list top is shifted down by the gap instead.
	 */
	protected void showGallery(IM im, View view) {
		String httpPath = im.getFilePath();
		int moveY = 0;
		if (null != view) {
			int[] location = new int[2];
			int[] listLocation = new int[2];
			listView.getLocationOnScreen(listLocation);
			view.getLocationOnScreen(location);
			if (location[1] + view.getHeight() > AndroidSysUtil
					.getScreenHeight(activity) - bottomBar.getHeight()) {
				moveY = -(view.getHeight() - (AndroidSysUtil
						.getScreenHeight(activity) - bottomBar.getHeight() - location[1]));
			}
			if (location[1] < listLocation[1]) {
				moveY = listLocation[1] - location[1];
			}
		}

		// Without gallery lists, the clicked path is split on commas and shown on its own.
		if (filePaths == null || filePaths.isEmpty()) {
			String[] tt = httpPath.split(",");
			ArrayList<String> aa = new ArrayList<>(Arrays.asList(tt));
			if (view != null) {
				BitmapUtils.showPreview(activity, aa, imageSizes, 0, view,
						moveY);
			} else {
				BitmapUtils.showPreview(activity, aa, 0);

			}

		} else {
			// The start index is the last entry equal to the clicked path, and defaults to the
			// final entry when none matches.
			int index = filePaths.size() - 1;
			for (int i = 0; i < filePaths.size(); i++) {
				if (filePaths.get(i).equals(httpPath)) {
					index = i;
				}
			}

			if (view != null) {
				BitmapUtils.showPreview(activity, filePaths, thumbPaths,
						imageSizes, index, view, moveY);
			} else {
				BitmapUtils.showPreview(activity, filePaths, index);

			}
		}
	}

	protected void onLocalFileSaved(IM im, String packagePath) {
	}

	/**
	 * Stores the size under clientJson.imageSize, the same path buildMediaJson and toFaceObject
	 * read; a zero width or height stores nothing.
	 */
	protected void addImageSize(IM im, int[] outSize) {
		if (outSize != null && outSize[0] != 0 && outSize[1] != 0) {
			try {
				JSONObject object = new JSONObject();
				JSONObject imageSize = new JSONObject();
				imageSize.put("width", outSize[0]);
				imageSize.put("height", outSize[1]);
				object.put("imageSize", imageSize);
				im.addExtJsonNode("clientJson", object);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sent as type 9999 with storeSend false, which skips canSend; the body is
	 * photo,name,count,total.
	 */
	public void sendShareMessage(String giftName, int giftCount,
								 String myGiftPhotoString, long giftNumber) {
		sendLocalMessage(myGiftPhotoString + "," + giftName + "," + giftCount
						+ "," + giftNumber, 9999, "",
				0);
	}

	abstract protected void onMessagesLoaded(List<IM> msgList);

	/**
	 * Always consumes the long click and opens the list's context menu for that row.
	 */
	@Override
	public boolean onMessageLongClick(final View v, final int position) {
		listView.getRefreshableView().showContextMenuForChild(v);
		return true;
	}

	@Override
	public boolean handleAvatarClick(final IM im) {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!consumeBack()) {
			super.onBackPressed();
		}
	}

	/**
	 * The overloads chain down to the ten-argument form, filling defaults: httpPath empty, liveId
	 * 0, storeSend true, isNeedUpload true, no fallback size.
	 */
	public boolean sendMessage(String message, int type, String originalPath,
							   long time, boolean isSelectedOriginal) {
		return sendMessage(message, type, originalPath, "", time,
				isSelectedOriginal);
	}

	public boolean sendMessage(String message, int type, String originalPath,
							   String httpPath, long time, boolean isSelectedOriginal) {
		return sendMessage(message, type, originalPath, httpPath, time, 0,
				isSelectedOriginal);
	}

	public boolean sendMessage(String message, int type, String originalPath,
							   String httpPath, long time, int liveId, boolean isSelectedOriginal) {
		return sendMessage(message, type, originalPath, httpPath, time, liveId,
				isSelectedOriginal, true);
	}

	public boolean sendMessage(String messag, int type, String originalPath,
							   String httpPath, long time, int liveId, boolean isSelectedOriginal,
							   boolean storeSend) {
		return sendMessage(messag, type, originalPath, httpPath, time, liveId,
				isSelectedOriginal, storeSend, true, "");
	}

	/**
	 * Builds one outgoing IM, inserts it, and posts the dispatch to the UI handler. It returns
	 * true when the message was queued, and also when the group is unavailable (after a toast), so
	 * callers such as sendInputText clear the input in both cases.
	 */
	public boolean sendMessage(String messag, int type, String originalPath,
							   String httpPath, long time, int liveId, boolean isSelectedOriginal,
							   boolean storeSend, boolean isNeedUpload, String cImageSize) {
		if (isGroupChat() && null != chatGroup) {
			if (chatGroup.getStatus() == ChatGroup.UNAVAILABLE) {
				Toast.makeText(activity, "该群组已被删除", Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		}
		if (storeSend && !canSend()) {
			return false;
		}
		// The counters grow before the insert, so the next queryRecent page includes the new row.
		increaseCursorCount(1);
		final IM im = new IM();

		im.setSendToNet(storeSend);
		im.setNeedToUpload(isNeedUpload);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		if (isGroupChat()) {
			im.setImGroupId(getTargetId());
		} else {
			im.setToAccount(getTargetId());
		}
		im.setFileType(type);
		im.setMsg(messag);
		im.setSendSource(liveId);
		im.setFileTime(time);
		im.setUseOriginal(isSelectedOriginal);
		im.setOrganizationId(organizationId);
		im.setDate(System.currentTimeMillis());
		if (im.getFileType() == 82) {
			try {
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("title", shareTitle);
				jsonObject.put("url", shareUrl);
				jsonObject.put("image", shareImage);
				jsonObject.put("content", shareContent);
				jsonObject.put("createTime", System.currentTimeMillis());
				jsonArray.put(jsonObject);
				im.setShareUrls(jsonArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int[] outSize = new int[2];

		// A type 1 image becomes type 2 when StorageUtils.getImageSize reads its dimensions into
		// outSize.
		if (type == 1
				&& !TextUtils.isEmpty(originalPath)) {
			if (StorageUtils.getImageSize(originalPath, outSize)) {
				im.setFileType(2);
			}
		}
		if (im.getFileType() == 2) {

			// When the file gave no size, a fallback such as 200,150 in cImageSize is parsed. Only
			// exactly two comma-separated parts are used, and addImageSize still skips a zero
			// dimension.
			if ((outSize[0] == 0 || outSize[1] == 0)
					&& !TextUtils.isEmpty(cImageSize)) {
				String[] aa = cImageSize.split(",");
				if (aa.length == 2) {
					outSize[0] = Integer.parseInt(aa[0]);
					outSize[1] = Integer.parseInt(aa[1]);
				}
			}
			addImageSize(im, outSize);
		}
		im.setStatus(0);
		onMessageUpdated(im);
		// insertMessage's result replaces the activity's groupId, which buildWhereClause and
		// saveMessageToDb later read.
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		im.setTempFilePath(originalPath);
		im.setFilePath(httpPath);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatchMessage(im);
			}
		});
		return true;
	}

	public boolean sendMessage(String message, int type, String originalPath,
							   String httpPath, long time, boolean isSelectedOriginal, boolean storeSend) {
		return sendMessage(message, type, originalPath, httpPath, time, 0,
				isSelectedOriginal, storeSend);

	}

	/**
	 * The string is used as the local image path of a type 1 message, not as text.
	 */
	public boolean sendMessage(String message, boolean isSelectedOriginal) {

		return sendMessage("", 1, message, 0,
				isSelectedOriginal);
	}

	public boolean sendMessage(String message, int type, String originalPath,
							   long time) {
		return sendMessage(message, type, originalPath, "", time, false);
	}

	/**
	 * storeSend false marks the message as not sent to the network and skips the canSend check.
	 */
	public void sendLocalMessage(String message, int type, String originalPath,
							 long time) {
		sendMessage(message, type, originalPath, "", time, false, false);
	}

	/**
	 * Event-bus actions drive scroll checks, forced scrolls, the custom-face refresh, the send
	 * state in edit mode, and resends of an IM carried in the intent.
	 */
	@Override
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.valleren.lx.help.group.ACTION_CHECK_NEED_GO_TO_BOTTOM"
					.equals(action)) {
				scrollToBottomIfNeeded();
			}

			if ("com.valleren.lx.help.group.ACTION_FORCE_GO_TO_BOTTOM"
					.equals(action)) {
				forceScrollToBottom();
			}

			if ("com.valleren.zq.custom.face.success".equals(action)) {
				if (bottomBar != null) {
					bottomBar.refreshCustomFaces();
				}
			}

			if ("com.valleren.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE"
					.equals(action)) {
				if (bottomBar != null) {
					bottomBar.updateSendEnabled(ImStateManager.getInstance()
							.pendingCount());
				}
			}

			if ("com.valleren.lx.help.group.ACTION_REQUEST_RESENDING_IM"
					.equals(action)) {
				IM im = (IM) intent.getSerializableExtra("im");
				sendPluginMessage(im);
			}
		}
	}

	/**
	 * The new intent replaces the old one before recreate, so onCreate reads the new chat's
	 * extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		this.recreate();
	}

	/**
	 * position is the last row index plus 2, and firstPos is its distance from the last visible
	 * data row. Within 3 rows it jumps straight to position + 10. Farther away it smooth-scrolls
	 * over half of getScrollDuration, with pull-to-refresh disabled and scroll-state handling
	 * suppressed until the full duration plus 200 ms has passed. For example, 100 rows with last
	 * visible 60 and one header give 101 − 59 = 42, so it smooth-scrolls.
	 */
	protected void forceScrollToBottom() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = adapter.getCount();
				if (count - 1 < 0) {
					count = 0;
				} else {
					count = count - 1;
				}
				int position = count + 2;
				final int fPos = position + 10;
				int firstPos = position
						- (listView.getRefreshableView()
						.getLastVisiblePosition() - listView
						.getRefreshableView()
						.getHeaderViewsCount());
				if (firstPos <= 3) {
					listView.getRefreshableView()
							.setSelection(fPos);

				} else {
					suppressScroll = true;
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					int duration = ActivityViewUtil
							.getScrollDuration(firstPos) / 2;
					ActivityViewUtil.smoothScrollToPositionFromTop(
							listView.getRefreshableView(),
							position, duration);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							suppressScroll = false;
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}, ActivityViewUtil.getScrollDuration(firstPos) + 200);
				}
			}
		});
	}

	/**
	 * Always jumps to the last row index plus 12, whatever is visible.
	 */
	protected void scrollToEnd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = adapter.getCount();
				if (count - 1 < 0) {
					count = 0;
				} else {
					count = count - 1;
				}
				int position = count + 2;
				final int fPos = position + 10;
				int firstPos = position;
				firstPos = firstPos
						- (listView.getRefreshableView()
						.getLastVisiblePosition() - listView
						.getRefreshableView()
						.getHeaderViewsCount());
				listView.getRefreshableView().setSelection(fPos);
			}
		});
	}

	protected boolean interceptClick(final View v, final IM msg, int type) {
		return false;
	}

	/**
	 * fetchContact and getGroup may return a cached value at once and also call back later, so
	 * both paths update the title. In a group chat onChatReady can therefore run twice.
	 */
	protected void initChatTarget() {
		if (!isGroupChat()) {
			contact = ContactHelper.getInstance().fetchContact(getTargetId(),
					new ContactHelper.ContactCallback() {
						@Override
						public void onContactLoaded(
								final CloudContact loadedContact) {
							if (loadedContact != null) {
								contact = loadedContact;
								updateTitle();
							}
						}
					});
			if (null != contact) {
				updateTitle();
			}
		} else {
			chatGroup = ChatGroupManager.getInstance().getGroup(accountId,
					imGroupId, this.getRoomType(),
					new ChatGroupManager.GroupCallback() {
						@Override
						public void onFailure() {
						}

						@Override
						public void onSuccess(long tag, ChatGroup data, long imgroupid) {
							if (data != null) {
								chatGroup = data;
								onChatReady();
								updateTitle();
							}
						}
					});
			if (chatGroup != null) {
				onChatReady();
				updateTitle();
			}
		}
	}

	/**
	 * Row type 99 gets no items. Otherwise the menu offers delete always, retry for failed
	 * statuses -1 or -4 on resendable types, copy for text, recall for one's own recent messages,
	 * adding images as faces, QR scan, transcribe and earpiece playback for voice, subclass
	 * extras, edit mode, and forward for basic types.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		if (adapter != null) {
			// The pressed row's check state is applied here and reset by the list's touch listener
			// on up, down, cancel or outside.
			adapter.applyCheckState(true, v);
		}
		contextMenuInfo = menuInfo;
		menu.setHeaderTitle("");
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		Cursor cursor = (Cursor) listView.getRefreshableView()
				.getItemAtPosition(position);
		IM im = new IM(cursor);
		if (im.getType() == 99) {
			return;
		}
		int status = cursor.getInt(cursor
				.getColumnIndex("status"));
		int fileType = cursor.getInt(cursor
				.getColumnIndex("filetype"));
		im.getMsg();
		menu.add(1, 99, 99, "");
		if ((status == -1 || status == -4)
				&& (fileType == 0
				|| fileType == 6
				|| fileType == 1
				|| fileType == 3
				|| fileType == 5 || fileType == 5)) {
			menu.add(1, 0, 0, "");
		}
		if (fileType == 0) {
			menu.add(1, 3, 3, "");
		}
		if (im.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
			// The recall window is 1000 × 120 = 120000 ms, two minutes from the message date.
			if (fileType <= 5
					&& (System
					.currentTimeMillis() - im.getDate() <= 1000 * 120)) {
				menu.add(1, 150, 150, "");
			}
		}
		if (StringUtil.isNotEmpty(im.getFilePath())
				&& fileType == 2) {
			menu.add(1, 2, 2, "");
		}
		if (StringUtil.isNotEmpty(im.getFilePath())
				&& fileType == 1) {
			// The QR item is added from the decode callback and only on success, so it can appear
			// after the rest of the menu was built.
			QrCodeDecoder.getInstance().decodeImage(activity, im.getFilePath(),
					new QrCodeDecoder.QrCodeCallback() {
						@Override
						public void onDecode(boolean success, Result result) {
							if (success && result != null) {
								menu.add(1, 160, 160, "识别图中二维码");
							}
						}
					});
		}
		if (im.getFileType() == 3 && TextUtils.isEmpty(im.getMsg())) {
			menu.add(1, 13, 13, "");
		}
		if (im.getFileType() == 3) {
			menu.add(1, 12, 12, "");
		}
		addExtraMenuItems(menu, im);
		menu.add(1, 200, 200, "");
		if (ImStateManager.getInstance().isBasicFileType(im)) {
			menu.add(1, 5, 5, "");
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * setupSession needs the adapter and bottom bar built in initViews, and initHandler must come
	 * first because initViews and later sends post to uiHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyTheme();
		super.onCreate(savedInstanceState);
		activity = this;
		draftManager = ChatHistoryClearer.create(activity, BaseApplication.getInstance().getAccountId());
		ImSearchState.getInstance().reset();
		initHandler();
		initViews(savedInstanceState);
		setupSession();
		initSwipeBack();
		registerSession();
	}

	protected void initSwipeBack() {
		swipeBackLayout = new SwipeBackLayout(activity);
		swipeBackLayout.attachToActivity(this);
	}

	/**
	 * Returns imGroupId for a group and toAccountId otherwise; every query and draft key uses it.
	 */
	protected long getTargetId() {
		return isGroupChat() ? imGroupId : toAccountId;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	/**
	 * Three receivers cover message arrival and updates, send and delete results, and group
	 * changes; unregisterReceivers removes them in releaseResources.
	 */
	protected void registerReceivers() {
		imReceiver = new ImReceiveReceiver();
		IntentFilter im = new IntentFilter();
		im.addAction("com.valleren.message.receive.im");
		im.addAction("com.valleren.message.clear.im");
		im.addAction("com.valleren.message.update.im");
		this.registerReceiver(imReceiver, im);

		actionReceiver = new ImActionReceiver();
		IntentFilter ai = new IntentFilter();
		ai.addAction("com.valleren.action.send.im.db");
		ai.addAction("com.valleren.action.del.im.db");
		ai.addAction("com.valleren.action.send.im.net");
		this.registerReceiver(actionReceiver, ai);

		groupReceiver = new GroupUpdateReceiver();
		IntentFilter filt = new IntentFilter();
		filt.addAction("com.valleren.action.im.update_group_info");
		filt.addAction("com.valleren.action.im.finish_im");
		filt.addAction("com.valleren.action.change_imgroup_ava");
		filt.addAction("updata_group_ring_icon");
		filt.addAction("updata_group_name_display");
		filt.addAction("com.valleren.help.action.update.remark");
		registerReceiver(groupReceiver, filt);
	}

	protected void onStateRefresh() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		// A screen can close from readIntentExtras, before the bottom bar exists.
		if (bottomBar != null) {
			bottomBar.setSoftInputVisible(false);
		}
	}

	/**
	 * Voice recording is cancelled and playback stopped before pausing. The current-chat markers
	 * in ImThreadHelper are cleared unless keepState was set for this pause.
	 */
	@Override
	protected void onPause() {
		bottomBar.checkVoiceCancel();
		cancelPlayback();
		if (!keepState) {
			ImThreadHelper.setCurrentSingleChatUid(0L);
			ImThreadHelper.setCurrentGroupId(0L);
			ImThreadHelper.setCurrentChatType(0);
		}
		keepState = false;
		super.onPause();
		afterPause();
	}

	/**
	 * Marks this chat and its room type as current in ImThreadHelper, undoing what onPause
	 * cleared.
	 */
	@Override
	protected void onResume() {
		onStateRefresh();
		if (isGroupChat()) {
			ImThreadHelper.setCurrentGroupId(getTargetId());
		} else {
			ImThreadHelper.setCurrentSingleChatUid(getTargetId());
		}
		ImThreadHelper.setCurrentChatType(getRoomType());
		super.onResume();
		afterResume();
	}

	/**
	 * Teardown runs before super.onDestroy; the unread count is cleared once more afterwards.
	 */
	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
		registerSession();
		afterDestroy();
	}

	protected boolean suppressScroll = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * A drag or fling closes the keyboard and panels, except while forceScrollToBottom has set
	 * suppressScroll during its own smooth scroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!suppressScroll) {
			if (scrollState == SCROLL_STATE_FLING
					|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				bottomBar.setSoftInputVisible(false);
				bottomBar.hideFacePanel();
				bottomBar.hideBottomPanels();
			}
		}
	}

	/**
	 * Registers for the event-bus intents handled in onEventMainThread; onRelease unregisters.
	 */
	@Override
	public void initWidgetsAfter() {
		this.eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}

	/**
	 * Builds the selection for the visible message page; when jumping to a message
	 * (msgId > 0) everything from that message on is loaded instead of a limited page.
	 */
	protected String buildQuery(int offset, int limit) {
		if (isGroupChat()) {
			// Example without a jump target: offset 0 and limit 40 add limit 0,40 to the
			// date-descending subquery, selecting the 40 newest rows. The group form also drops
			// rows with status -999 or lower and filetype 20.
			return " _id in (select _id from t_im where (imgroupid = " + getTargetId()
					+ ") and accountid = " + accountId
					+ " and status > -999 and filetype != 20"
					+ (msgId > 0 ? " and imid >= " + msgId : "")
					+ " order by date desc "
					+ (msgId == 0 ? " limit " + offset + "," + limit : "") + ")";
		}
		// A single chat matches rows with no group in either direction between the account and the
		// target.
		return " _id in (select _id from t_im where accountid = " + accountId
				+ (msgId > 0 ? " and imid >= " + msgId : "")
				+ " and imgroupid=0 and (fromaccountid = " + getTargetId() + " or "
				+ "toacccountid = " + getTargetId() + ") order by date desc "
				+ (msgId == 0 ? " limit " + offset + "," + limit : "") + ")";
	}

	/**
	 * Saves counts through the four-argument overload.
	 */
	public Cursor queryCursor(int offset, int limit) {
		return queryCursor(offset, limit, 0);
	}

	/**
	 * Resets the page size to 40, then builds the top bar, the bottom bar and the list, and
	 * finally creates the adapter. restoreDraft runs only after the bottom bar is configured, and
	 * setupAdapter only after the list's listeners are in place.
	 */
	protected void initViews(Bundle savedInstanceState) {
		loadedCount = 40;
		readIntentExtras();
		topbar = (Topbar) findViewById(AppResources.PluginId.topbar);
		topbar.setTitleFlags("", true, false, true);
		topbar.setupButtons(0, 0, AppResources.KeyWordPicIds.topbar_icon_im_setting);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View view) {
				// The left button first leaves edit mode, then runs the settings hook.
				if (adapter.isSelectAll()) {
					exitEditMode(true);
				}
				onTopbarSettingsClick();
			}

			@Override
			public void onRight2Click(View view) {
			}

			@Override
			public void onRightClick(View view) {
				finish();
			}
		});
		bottomBar = (BottomIMBar) findViewById(AppResources.PluginId.bottom);
		bottomBar.setOnTouchEventInterceptor(new BottomIMBar.TouchInterceptor() {
			@Override
			public boolean intercept(MotionEvent event) {
				// Every touch on the bottom bar is swallowed until both audio and storage
				// permissions are granted; the request is made on ACTION_DOWN only, so one gesture
				// prompts once.
				if (!hasPermission(IPermissionEnum.PERMISSION.RECORD_AUDIO)
						|| !hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.RECORD_AUDIO,
								IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
					}
					return true;
				} else {
					return false;
				}
			}
		});

		if (imGroupId > 0) {
			bottomBar.setShowContactSelectListener(IMConverDetailsAct.this);
		}
		bottomBar.setShowSendGiftButton(showSendGift);
		bottomBar.setSessionIds(imGroupId, toAccountId, organizationId);
		audioPlayer = new VoiceRecorder(activity);

		this.restoreDraft();
		bottomBar
				.setOnOpenInputListener(new BottomIMBar.OpenInputListener() {
					@Override
					public void onInputOpened() {
						IMConverDetailsAct.this.scrollToBottomDefault();
					}
				});
		this.bottomBar
				.setSendListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sendInput();
					}
				});
		this.bottomBar.setOnDFaceItemClickListener(new BottomIMBar.FaceItemClickListener() {
		});

		bottomBar.setVoiceHandlerListener(new VoiceRecorder.RecordListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(int time, String localPath) {
				// A missing or zero-length recording is not sent; a toast posted through uiHandler
				// is shown instead.
				File file = new File(localPath);
				if (file.exists() && file.length() != 0) {
					sendMessage("", 3, localPath, time);
				} else {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									activity,
									"录音权限可能被禁用，请检查权限设置",
									0).show();
						}
					});
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onCancelState() {
			}

			@Override
			public void onStopping() {
			}

			@Override
			public void onPlayStart() {
			}

			@Override
			public void onPlayError() {
			}

			@Override
			public void onPlayStop() {
			}

			@Override
			public void onPlayComplete() {
			}
		});
		// Leaves edit mode without redrawing. It then deletes the selected local rows by id and
		// sends the comma-joined selected message ids to the server in one call.
		this.bottomBar.setDeleteRunnable(new Runnable() {
			@Override
			public void run() {
				exitEditMode(false);
				ArrayList<Long> tokens = ImStateManager.getInstance()
						.getSelectedIds();
				ArrayList<Long> msgList = ImStateManager.getInstance()
						.getSelectedGroupIds();
				ImMessageManager.deleteByIds(activity, tokens);
				String msgIds = StringUtil.joinWithComma(msgList);
				RoomApi.markDeleteIm(isGroupChat() ? 1 : 0, isGroupChat() ? 0
						: toAccountId, imGroupId, getExtraId(), msgIds,
						null);
			}

		});
		this.bottomBar.setTransmitRunnable(new Runnable() {
			@Override
			public void run() {
				// When the selection holds items that cannot be forwarded, a dialog warns first;
				// the picker opens only from its positive button.
				boolean hasUnsent = ImStateManager.getInstance()
						.hasUnsentPending();
				final Runnable startTransmit = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity,
								SelectTransmitTargetAct.class);
						TransmitTargetFilter filt = new TransmitTargetFilter();
						filt.toAccountId = toAccountId;
						filt.imGroupId = imGroupId;
						intent.putExtra("ARG_FILTER", filt);
						intent.putExtra("ARG_TOACCOUNT_ID", toAccountId);
						SystemSettingsJumper.startActivityWithSlideAt(activity,
								intent,
								1000);

					}
				};
				if (hasUnsent) {
					new DialogBuilder.Builder(activity)
							.setMessage("所选消息包含无法转发的类型，转发时将自动忽略")
							.setPositiveButton(new DialogBuilder.Builder.ButtonClickListener() {
								@Override
								public void onClick(DialogInterface dialog, View dialogView) {
									startTransmit.run();
								}
							}).create().show();
				} else {
					startTransmit.run();
				}

			}
		});
		this.listView = (GestureEnabledPullToRefreshListView) findViewById(AppResources.PluginId.IMList);
		this.chatBackground = (ImageView) findViewById(AppResources.PluginId.chat_background);
		this.setupBackground();
		this.listView.getRefreshableView()
				.setOnCreateContextMenuListener(this);
		this.listView.setLongClickable(false);
		listView.setOnSizeChangeFinishListener(this);
		listView.enableRefresh();
		setupPullToRefresh();
		this.listView.getRefreshableView().setDivider(null);

		this.listView.getRefreshableView()
				.setSelector(AppResources.PluginColor.transparent);
		this.listView.setOnScrollListener(IMConverDetailsAct.this);
		// Touching the inner list closes the keyboard and panels but returns false, so scrolling
		// and clicks still work.
		this.listView.getRefreshableView()
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent ev) {
						bottomBar.setSoftInputVisible(false);
						bottomBar.hideFacePanel();
						bottomBar.hideBottomPanels();
						return false;
					}
				});

		this.listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_CANCEL
						|| ev.getAction() == MotionEvent.ACTION_OUTSIDE
						|| ev.getAction() == MotionEvent.ACTION_UP
						|| ev.getAction() == MotionEvent.ACTION_DOWN) {
					if (adapter != null) {
						adapter.applyCheckState(false, view);
					}
				}
				return false;
			}
		});

		this.listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull, from either end since the mode is BOTH, runs loadMore.
						loadMore();
					}
				});

		bottomBar
				.setOnClickCustomFaceListener(new BottomIMBar.CustomFaceClickListener() {
					@Override
					public void onCustomFaceClick(FaceObject customFace) {
						// Custom faces are sent by their remote path with isNeedUpload false, with
						// the face's stored size as the fallback dimensions.
						sendMessage("",
								customFace.getFileType(),
								"",
								customFace.getFilePath(),
								0,
								0,
								false,
								true,
								false,
								customFace.getImageSize());
					}
				});
		this.setupAdapter();
		// After 500 ms, once layout has settled, the list's top on screen and the screen height
		// minus the bar height are passed to the adapter's data source.
		bottomBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				int bottom = AndroidSysUtil
						.getScreenHeight(IMConverDetailsAct.this.activity)
						- bottomBar.getHeight();
				int[] location = new int[2];
				IMConverDetailsAct.this.listView
						.getLocationOnScreen(location);
				int top = location[1];
				if (null != adapter) {
					adapter.getDataSource().setDisplayMode(top);
					adapter.getDataSource().setViewCount(bottom);
				}
			}
		}, 500);
	}

	protected void onBindMessage(IM im) {
	}

	protected void broadcastAction(IM im, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("im", im);
		sendBroadcast(intent);
	}

	/**
	 * Opens the group detail through ImIntents with type 2.
	 */
	protected void openGroupDetail(long roomId) {
		ImIntents.openApplyGroupByType(activity, roomId, 2);
	}

	/**
	 * Requires a non-zero summon_id in the ext JSON. It fetches the room, then invokes a static
	 * join method found by reflection on a class named by string, passing this activity and the
	 * room; any reflection failure is only printed.
	 */
	protected void joinSummonRoom(IM im) {
		Long summonId = JsonUtils.getJsonValueFromString(im.getExtJson(),
				"summon_id", Long.class);
		if (summonId != null && summonId != 0) {
			showWaiting();
			SummonApi.getSummon(summonId, new RoomApi.ResponseCallback() {
				@Override
				public void onSuccess(Object tag, JSONObject object) {
					SummonRoom room = new SummonRoom(object);
					try {
						Class.forName("com.valleren.zq.presenter.a")
								.getDeclaredMethod(
										"join",
										AbsBaseFragmentActivity.class,
										SummonRoom.class)
								.invoke(null, activity, room);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Object tag, String errorMsg) {
					dismissLoadingDialog();
					LogToast.showToast(activity, errorMsg);
				}
			});
		} else {
			LogToast.showToast(activity, "");
		}
	}

}
