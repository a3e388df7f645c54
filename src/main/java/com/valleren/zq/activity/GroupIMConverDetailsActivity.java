/*
 * Group chat conversation screen built on the shared IM conversation activity. It hosts a
 * three-tab pager whose first tab wraps the chat view and bottom input bar, and it reacts to
 * event-bus Intents whose roomId is zero or matches this room. Outgoing messages such as location,
 * vote, contact card, group card and quote messages are built locally, stored with insertMessage
 * to get their groupId, then handed to dispatchMessage. onMessageUpdated stamps an outgoing IM
 * with mention ids, the pending quote and the anonymous identity. Mute state combines a stored
 * group flag with a per-room countdown in TimerManager, whose ticks re-run parseGiftInfo.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valleren.core.settings.SettingKeys;
import com.valleren.core.controller.TimerManager;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.MediaResource;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusEditableLayout;
import com.valleren.core.widget.view.CusTopSelectionPager;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.TopMsgBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatDiscuss;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.CusMapView;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.IMConverDetailsAct;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.ImSearchState;
import com.valleren.plugin.im.Notice;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.plugin.sqlite.ServerPushMessageDbUtil;
import com.valleren.plugin.widget.view.BottomIMBar;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.JsonUtils;
import com.valleren.util.SceneController;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.RecommendCache;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.fragment.GroupChatDiscussListFragment;
import com.valleren.zq.fragment.GroupIMDetailFragment;
import com.valleren.zq.photoswall.PhotosWallFragment;
import com.valleren.zq.room.notification.NotificationManager2;
import com.valleren.zq.service.core.ImMessageDispatcher;
import com.valleren.zq.view.GroupAtPersonMessageBar;
import com.valleren.zq.view.TextImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the room's TimerManager callback through onTick, and as the listener for clicks on the
 * @-mention bar through onAtItemSelected and onAtItemChanged.
 */
public class GroupIMConverDetailsActivity extends IMConverDetailsAct implements TimerManager.TimerCallback, GroupAtPersonMessageBar.OnClickMessageBarListener {
	/**
	 * The array length sets how many fragments initGroupViews creates, and index 0 is the title
	 * shown while the chat tab is current.
	 */
	public static final String[] tabTitles = new String[]{"", "", ""};
	protected CusTopSelectionPager topSelectionPager;
	protected NotificationManager2 noticeManager;
	protected ViewGroup talkCellView;
	protected GroupAtPersonMessageBar atPersonMessageBar;
	protected TopMsgBar topMessageBar;
	/**
	 * Set when the member picker is opened so that the next onPause keeps the edit focus; onPause
	 * resets it each time, so it covers a single pause.
	 */
	protected boolean returningFromSelect;
	protected ArrayList<AbsBaseFragment> fragments = new ArrayList<>();
	protected Object[] tempArgs = new Object[1];
	/**
	 * Lets refreshGroupInfo disable anonymous mode and persist the group only on its first call.
	 */
	protected boolean firstLoad = true;
	/**
	 * While true, the next updateTitle with a loaded group fetches notices and flips it to false,
	 * so that fetch happens once per activity instance.
	 */
	protected boolean noticesLoaded = true;
	/**
	 * Rebuilt from the input's TextImageSpan ids on every text change, and read then cleared by
	 * saveMessageToDb when the message is stamped.
	 */
	protected ArrayList<Long> atAccountIds = new ArrayList<>();
	/**
	 * Holds the pending quote; a quotedImId of 0 means nothing is quoted.
	 */
	protected QuotedMessage quote = new QuotedMessage();

	@Override
	protected void afterResume() {
		// The scene key is derived from the room id, and a zero room id skips opening a scene.
		if (imGroupId != 0) {
			SceneController.switchScene(BaseApplication.getInstance().getAccountId()).
					openScene(ImMessageManager.makeRoomKey(imGroupId));
		}
	}

	@Override
	protected void afterPause() {
		// Pairs with afterResume, closing the same room scene whenever the screen leaves the
		// foreground.
		SceneController.switchScene(BaseApplication.getInstance().getAccountId()).closeScene(
				ImMessageManager.makeRoomKey(imGroupId));
	}

	@Override
	protected void afterDestroy() {
		SceneController.switchScene(BaseApplication.getInstance().getAccountId()).
				resetScene(ImMessageManager.makeRoomKey(imGroupId));
	}

	@Override
	protected void registerSession() {
		super.registerSession();
		// Unread counts for this conversation are cleared asynchronously when the session
		// registers, and synchronously in releaseResources.
		GroupApplication.getInstance().getUnreadManager().clearImUnreadCountAsync(this, toAccountId, imGroupId, getRoomType());
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		GroupApplication.getInstance().getUnreadManager().clearImUnreadCount(this, toAccountId, imGroupId, getRoomType());
	}

	@Override
	protected void onInputCleared() {
		bottomBar.getCusEditableLayout().hideTitle();
	}

	@Override
	public void onTopbarSettingsClick() {
		Intent intent = new Intent();
		intent.setClass(activity, GroupIMChatGroupSettingAct.class);
		intent.putExtra("officeId", organizationId);
		intent.putExtra("roomType", getRoomType());
		// The settings screen receives getTargetId under imGroupId for group chats and under
		// toAccountId otherwise, so it can tell which kind of target it was given.
		if (isGroupChat()) {
			intent.putExtra("imGroupId", getTargetId());
		} else {
			intent.putExtra("toAccountId", getTargetId());
		}
		SystemSettingsJumper.startActivityWithContext(activity, intent);
	}

	@Override
	public void updateTitle() {
		if (chatGroup != null) {
			// One-shot notice fetch, guarded by noticesLoaded; later notice updates arrive through
			// the ACTION_NEW_GROUP_NOTICE event instead.
			if (noticesLoaded) {
				noticesLoaded = false;
				loadNotices(true);
			}
			if (noticeManager != null) {
				noticeManager.refreshNotification();
			}
			refreshStatus();
			if (adapter != null) {
				// For a group with a positive lianyi id, the data source is switched to
				// multi-source mode and given both original room ids, so it reads messages from
				// both.
				if (chatGroup.getLianyiId() > 0) {
					adapter.getDataSource().setMultiSourceMode(true);
					adapter.getDataSource().
							setSourceRoomIds(chatGroup.getOriMyIdWhenLianyi(), chatGroup.getOriTargetIdWhenLianyi());
				}
			}
			// The top bar is only reconfigured while the chat tab is current, so other tabs keep
			// whatever bar they set themselves.
			if (topSelectionPager.getCurrentFragmentIndex() == 0) {
				super.updateTitle();
				topbar.setSectionsVisible(true, false, true);
				topbar.setupButtons(0, 0, R.drawable.top_point_menu);
				topbar.setTitle(tabTitles[0]);
				// The left button leaves message edit mode before opening settings, and the right
				// button closes the screen.
				topbar.setmListener(new Topbar.OnTopbarClickListener() {
					@Override
					public void onLeftClick(View v) {
						if (adapter.getDataSource().isEditMode()) {
							exitEditMode(true);
						}
						onTopbarSettingsClick();
					}

					@Override
					public void onRight2Click(View v) {
					}

					@Override
					public void onRightClick(View v) {
						finish();
					}
				});
			}
		}
	}

	@Override
	protected boolean consumeBack() {
		// Without the pager, back handling falls to the base class. On the chat tab a ready
		// fragment consumes back, otherwise the base class decides. On other tabs the fragment's
		// readiness is returned directly.
		if (topSelectionPager == null) {
			return super.consumeBack();
		}
		if (topSelectionPager.getCurrentFragmentIndex() == 0) {
			if (topSelectionPager.isCurrentFragmentReady()) {
				return true;
			}
			return super.consumeBack();
		}
		return topSelectionPager.isCurrentFragmentReady();
	}

	/**
	 * Builds the text for the @-mention bar. Types 0, 3 and 4 give sender (type 0 only) plus a
	 * green span plus the message without its leading mention. Types 1 and 2 use the raw message,
	 * and any other type gives an empty builder. entry.getChild must be numeric or parseLong
	 * throws.
	 */
	protected SpannableStringBuilder buildAtMessage(RecommendCache.Entry entry) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		long discussId = Long.parseLong(entry.getChild());
		ChatDiscuss discuss = ChatGroupManager.getInstance().getDiscuss(imGroupId, discussId);
		if (discuss != null) {
			discuss.getName();
		}
		if (entry.getType() == 0 || entry.getType() == 3 || entry.getType() == 4) {
			if (entry.getType() == 0) {
				sb.append(entry.getFromWho());
			}
			SpannableString ss = new SpannableString("");
			ss.setSpan(new ForegroundColorSpan(activity.getResources().
							getColor(R.color.light_green)), 0, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(ss);
			sb.append("");
			// The regex ".* " is greedy, so it removes everything from the first @ up to the last
			// space: "@Ann @Bob hi there" becomes "there".
			sb.append(entry.getMsg().replaceFirst("@.* ", ""));
		}
		if (entry.getType() == 1 || entry.getType() == 2) {
			sb.append(entry.getMsg());
		}
		return sb;
	}

	/**
	 * Members come from three role arrays read in a fixed order: creator (flag 2), admin (flag 1)
	 * and common (flag 0). accountIds keeps the first role seen, so an account listed as both
	 * creator and admin becomes one member with flag 2. Malformed entries are skipped silently.
	 */
	protected ArrayList<GroupMember> parseMembers(JSONObject object) {
		ArrayList<GroupMember> members = new ArrayList<>();
		ArrayList<Long> accountIds = new ArrayList<>();
		JSONArray creatorsArray = JsonUtils.getTypedJsonValue(object, "creator", JSONArray.class);
		if (creatorsArray != null && creatorsArray.length() > 0) {
			for (int i = 0; i < creatorsArray.length(); i++) {
				try {
					JSONObject jsonObject = creatorsArray.getJSONObject(i);
					GroupMember member = new GroupMember(jsonObject);
					member.setAdminFlag(2);
					members.add(member);
					accountIds.add(member.getAccountId());
				} catch (Exception ex) {
				}
			}
		}
		JSONArray adminArray = JsonUtils.getTypedJsonValue(object, "admin", JSONArray.class);
		if (adminArray != null && adminArray.length() > 0) {
			for (int i = 0; i < adminArray.length(); i++) {
				try {
					JSONObject jsonObject = adminArray.getJSONObject(i);
					GroupMember member = new GroupMember(jsonObject);
					if (!accountIds.contains(member.getAccountId())) {
						member.setAdminFlag(1);
						members.add(member);
						accountIds.add(member.getAccountId());
					}
				} catch (Exception ex) {
				}
			}
		}
		JSONArray commonsArray = JsonUtils.getTypedJsonValue(object, "common", JSONArray.class);
		if (commonsArray != null && commonsArray.length() > 0) {
			for (int i = 0; i < commonsArray.length(); i++) {
				try {
					JSONObject jsonObject = commonsArray.getJSONObject(i);
					GroupMember member = new GroupMember(jsonObject);
					if (!accountIds.contains(member.getAccountId())) {
						member.setAdminFlag(0);
						members.add(member);
						accountIds.add(member.getAccountId());
					}
				} catch (Exception ex) {
				}
			}
		}
		// Watch entries add no members. For each watched account, true is stored in draftManager
		// under a key made from this room and that account id.
		JSONArray watchArray = JsonUtils.getTypedJsonValue(object, "watch", JSONArray.class);
		if (watchArray != null && watchArray.length() > 0) {
			for (int i = 0; i < watchArray.length(); i++) {
				try {
					CloudContact watchPerson = CloudContact.
							toCloudContact(watchArray.getJSONObject(i), "profileSimple");
					long memberAccountId = watchPerson.getAccountId();
					String valueLoweredKey = SettingKeys.getKey(imGroupId, memberAccountId);
					draftManager.saveValue(activity, valueLoweredKey, true);
				} catch (Exception ex) {
				}
			}
		}
		return members;
	}

	@Override
	protected void onHistoryLoaded(int loaded, long tempId) {
		// Asks the server for chat history anchored at tempId. The loaded count is passed into
		// createLoadCallback, which handles the reply.
		RoomApi.getChatList(1, 0L, imGroupId, 0L, tempId, createLoadCallback(loaded, 0));
	}

	@Override
	protected void scrollToMsgIdAt(final long msgId, long millis) {
		super.scrollToMsgIdAt(msgId, millis);
		// Scrolls only if the message is already in the adapter. Its position is looked up again
		// inside the delayed runnable, because the list may change during the delay.
		if (adapter.getPositionForId(msgId) >= 0) {
			// new Handler() binds to the calling thread's looper, so this method has to run on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivityViewUtil.smoothScrollToPosition(listView.getRefreshableView(),
							adapter.getPositionForId(msgId));
				}
			}, millis);
		}
	}

	public void fillAtMessage(SpannableStringBuilder message, RecommendCache.Entry entry) {
		atPersonMessageBar.setContent(message, entry);
	}

	@Override
	protected void addExtraMenuItems(ContextMenu menu, IM im) {
		// Item ids map to onContextItemSelected: 6 pins the message, 10 opens discussion creation
		// with its text, 8 starts a quote, 9 sends a quote message and 7 opens the dynamic editor.
		// Id 100 is not handled in this class and goes to the base class.
		if (im.getFileType() == 0) {
			menu.add(1, 6, 6, "");
			menu.add(1, 10, 10, "");
		}
		if ((im.getFromAccount() != BaseApplication.getInstance().getAccountId())
				&& (im.getFileType() <= 5)) {
			menu.add(1, 8, 8, "");
			menu.add(1, 9, 9, "");
		}
		if ((im.getFromAccount() == BaseApplication.getInstance().getAccountId())
				&& (im.getFileType() <= 5) && (im.getFileType() != 3)) {
			menu.add(1, 7, 7, "");
		}
		// Id 100 appears only when both the sender and the current user have admin flag 0 in a
		// loaded group.
		if ((chatGroup != null)
				&& (im.getFromAccount() != BaseApplication.getInstance().getAccountId())
				&& (chatGroup.getMemberAdminFlag(im.getFromAccount()) == 0)
				&& (chatGroup.getMemberAdminFlag(BaseApplication.getInstance().getAccountId()) == 0)) {
			menu.add(1, 100, 100, "");
		}
	}

	protected void onDiscussChanged(ChatDiscuss discuss) {
	}

	@Override
	public void onTick(final String remainderDesp, long millisInFuture) {
		// Only ticks whose tag equals this room's id string are handled. The work is posted to the
		// UI thread because parseGiftInfo updates bottom-bar views.
		if (remainderDesp.equals("" + imGroupId)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					parseGiftInfo(remainderDesp);
				}
			});
		}
	}

	/**
	 * Inserts a mention chip for accountId at the end of the input. The keyboard is shown 250 ms
	 * after focus and selection are restored. An empty name inserts nothing.
	 */
	public void insertAtMention(String name, final long accountId, final boolean deleteCurrentSymbol) {
		bottomBar.requestFocus();
		bottomBar.restoreEditSelection();
		bottomBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				bottomBar.setSoftInputVisible(true);
			}
		}, 250L);
		if (!TextUtils.isEmpty(name)) {
			// An account already mentioned gets no second chip; only the typed @ is removed, or
			// the cursor is moved to the end.
			if (atAccountIds.contains(accountId)) {
				if (deleteCurrentSymbol) {
					deleteAtSymbol();
				} else {
					bottomBar.getIM_Text_Edit().
							setSelection(bottomBar.getIM_Text_Edit().getEditableText().length());
				}
			} else {
				StringBuilder result = new StringBuilder();
				result.append(name);
				SpannableString atspan = new SpannableString(result.toString());
				// The chip is a bitmap span carrying accountId, which collectAtSpans later reads
				// back with getId. The trailing space separates it from the text typed next.
				Bitmap atbitmap = TextImageSpan.
						createTextBitmap(activity, result.toString(), R.color.black);
				atspan.setSpan(new TextImageSpan(activity, atbitmap, accountId), 0,
						result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (deleteCurrentSymbol) {
					deleteAtSymbol();
				}
				bottomBar.appendSpannable(atspan);
				bottomBar.appendText(" ");
				bottomBar.getIM_Text_Edit().
						setSelection(bottomBar.getIM_Text_Edit().getEditableText().length());
			}
		}
	}

	@Override
	protected void onMessagesLoaded(List<IM> messages) {
		// Stores each batch of loaded messages through a new dispatcher instance.
		new ImMessageDispatcher().saveMessageBatch(messages);
	}

	protected boolean isGroupScene(SceneController.Scene scene) {
		// A scene belongs to this screen when its ustr equals the room key built from imGroupId.
		return (scene != null) && ImMessageManager.makeRoomKey(imGroupId).equals(scene.getUstr());
	}

	@Override
	protected boolean canSend() {
		boolean sendable = true;
		// With no group loaded, sending is always allowed.
		if (chatGroup == null) {
			return sendable;
		}
		if (chatGroup.getMemberAdminFlag(accountId) == 0) {
			// Only members with admin flag 0 are blocked, and only while the room countdown is
			// running.
			long secondsRemained = TimerManager.bindUser(activity).getRemainingTime("" + imGroupId);
			if ((secondsRemained > 0) &&
					(chatGroup.getMemberAdminFlag(accountId) == 0)) {
				sendable = false;
				// The remaining value is divided by 1000 and rounded up, so 4500 gives 5 and 1000
				// gives 2.
				LogToast.showToast(activity, "" + (secondsRemained / 1000L + 1L) + "");
			}
		}
		return sendable;
	}

	/**
	 * Sends a fileType 8 message whose body is JSON holding lng, lat and the location text. The
	 * cursor count is raised first so the new row stays within the loaded window.
	 */
	private void sendLocation(double lng, double lat, String locationDesp) {
		String mapURL = CusMapView.buildMapUrl(lng, lat);
		increaseCursorCount(1);
		IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		im.setImGroupId(getTargetId());
		im.setFileType(8);
		JSONObject mediaJson = new JSONObject();
		try {
			mediaJson.put("lng", lng);
			mediaJson.put("lat", lat);
			mediaJson.put("location", locationDesp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		im.setMsg(mediaJson.toString());
		im.setDate(System.currentTimeMillis());
		im.setStatus(0);
		// resendMessage does nothing in this class, so it only matters to subclasses that override
		// it.
		resendMessage(im);
		// insertMessage returns the local row id, which is stored both in the groupId field and on
		// the IM before dispatch.
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		im.setNeedToUpload(false);
		im.setFilePath(mapURL);
		dispatchMessage(im);
	}

	/**
	 * Rebuilds atAccountIds from the chip spans now in the text, in span order and without
	 * duplicates, so deleting a chip drops its id on the next edit.
	 */
	private void collectAtSpans(Editable content) {
		SpannableString sb = new SpannableString(content);
		TextImageSpan[] spans = sb.getSpans(0, sb.length(), TextImageSpan.class);
		atAccountIds.clear();
		if (spans != null && spans.length > 0) {
			for (int i = 0; i < spans.length; i++) {
				long accountId = spans[i].getId();
				if (!atAccountIds.contains(accountId)) {
					atAccountIds.add(accountId);
				}
			}
		}
	}

	/**
	 * Records a started vote as a fileType 13 message flagged not to go to the network. The title,
	 * options and vote id are nested under votecard then vote in the ext JSON.
	 */
	private void sendVote(long contentId, String title, String fields) {
		increaseCursorCount(1);
		IM im = new IM();
		im.setSendToNet(false);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		im.setImGroupId(getTargetId());
		im.setFileType(13);
		im.setDate(System.currentTimeMillis());
		JSONObject extJson = new JSONObject();
		JSONObject voteJson = new JSONObject();
		JSONObject detailsJson = new JSONObject();
		try {
			detailsJson.put("title", title);
			detailsJson.put("options", fields);
			detailsJson.put("", contentId);
			voteJson.put("vote", detailsJson);
			extJson.put("votecard", voteJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setExtJson(extJson.toString());
		im.setMsg("");
		im.setStatus(0);
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		dispatchMessage(im);
	}

	/**
	 * Counts unread server-push records stored for this room's id string. The count is posted so
	 * the pager can show it on tab 1 once the view is laid out.
	 */
	protected void initHandler() {
		if (topSelectionPager != null) {
			String unreadThreshold = "" + imGroupId;
			final int count = ServerPushMessageDbUtil.countUnread(BaseApplication.getInstance().
					getApplicationContext(), unreadThreshold);
			topSelectionPager.post(new Runnable() {
				@Override
				public void run() {
					topSelectionPager.scrollSelector(1, count);
				}
			});
		}
	}

	/**
	 * Fetches the room's member list, stores it on the group and persists it, then refreshes the
	 * title and list so that admin flags and names take effect. A failure is only logged.
	 */
	protected void resendSelected() {
		RoomApi.getRoomPersonList(imGroupId, new ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject dataJson) {
				ArrayList<GroupMember> members = parseMembers(dataJson);
				if (chatGroup != null) {
					chatGroup.setMembers(members);
					ChatGroupManager.getInstance().saveGroup(activity, chatGroup);
				}
				updateTitle();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.logError("获取群成员信息", "" + message);
			}
		});
	}

	protected void cancelPlayback() {
	}

	protected void setupBackground() {
	}

	/**
	 * Opens the member picker for this group, with MyFilter removing the current user.
	 * returningFromSelect stops onPause from clearing the input focus while the picker is open.
	 */
	protected void initData() {
		MyFilter filter = new MyFilter();
		BitmapUtils.startSelectMember(activity, chatGroup.getId(), filter,
				"", true, 10000, R.anim.anim_at_act_enter, R.anim.anim_at_act_exit);
		returningFromSelect = true;
	}

	protected void scrollToBottomIfNeeded() {
		// Runs on the create.dynamic event and opens the dynamic editor for this room with type 1.
		ActivityNavigator.startEditDynamicDragByType(activity, imGroupId, 1);
	}

	/**
	 * Opens discussion creation with no preset name; the result arrives in onActivityResult under
	 * request 10001.
	 */
	protected void openCreateDiscuss() {
		sendFile(null);
	}

	public void refreshQuoteBar() {
		atPersonMessageBar.clear();
	}

	/**
	 * Shows a loading dialog while the anonymous identity is requested. On success it stores the
	 * name and colour and switches the input bar into anonymous mode.
	 */
	protected void loadAnonymousIdentity() {
		showLoadingDialog("正在获取匿名身份");
		RoomApi.getAnonymousId(imGroupId, new ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject dataJson) {
				dismissLoadingDialog();
				final String name = JsonUtils.getTypedJsonValue(dataJson, "name", String.class);
				final int position = JsonUtils.getTypedJsonValue(dataJson, "namecolor", Integer.class);
				ImSearchState.getInstance().setText(name);
				// The server's namecolor is stored minus one, so 3 becomes position 2;
				// openGroupCard later sends this stored position.
				ImSearchState.getInstance().setPosition(position - 1);
				ImSearchState.getInstance().setEnabled(true);
				bottomBar.setAnonymousShareWays();
				bottomBar.buildSharePager();
				showBackgroundColor(R.color.im_hide_name_bg);
				adapter.notifyDataSetChanged();
				// Anonymous mode forces text input and disables the voice toggle; exitHideName
				// reverses both.
				bottomBar.switchToTextInput();
				bottomBar.disableVoiceToggle();
				bottomBar.setAnonymous(true);
			}

			@Override
			public void onFailure(Object tag, String message) {
				dismissLoadingDialog();
				LogToast.showToast(activity, "" + message);
			}
		});
	}

	/**
	 * Undoes loadAnonymousIdentity: it turns the state off, restores the normal share ways and
	 * voice toggle, resets the background and hides the subtitle.
	 */
	protected void exitHideName() {
		ImSearchState.getInstance().setEnabled(false);
		bottomBar.setupShareWays();
		bottomBar.buildSharePager();
		bottomBar.enableVoiceToggle();
		talkCellView.setBackgroundResource(R.color.public_bgd);
		adapter.notifyDataSetChanged();
		topbar.hideSubtitle();
		bottomBar.setAnonymous(false);
	}

	protected void refreshStatus() {
		try {
			// checkBanTimer runs before checkMuteState because it schedules the room timer whose
			// remaining time parseGiftInfo then reads. An exception stops the remaining steps but
			// is only printed.
			checkBanTimer();
			checkMuteState();
			refreshHideNameIcon();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void showKickedDialog() {
		// The builder is marked cancelable, then set non-cancelable, so the dialog cannot be
		// dismissed with back. Dismissing it closes this screen.
		DialogBuilder builder = new DialogBuilder.Builder(this).
				setMessage("您已被踢出该群").setCancelable(true).build();
		builder.setCancelable(false);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	protected void onSendStatusChanged() {
	}

	protected String getAtFilter() {
		return null;
	}

	protected void stopRoomSync() {
		// Marks the user offline in this room with no callback; onDestroy calls it after the base
		// class teardown.
		RoomApi.setOffline(imGroupId, null);
	}

	@Override
	protected void onSessionChanged(long accountId) {
		// Opens the personal page of the given account with source "2".
		ActivityNavigator.startGroupPersonalFromSource(activity, accountId, "2");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The base views such as bottomBar and topbar must exist before initGroupViews wires them
		// into the chat fragment.
		super.initViews(savedInstanceState);
		initGroupViews(savedInstanceState);
		// For this one fixed target account, the record action on the bottom bar is turned off.
		if (toAccountId == 9529L) {
			bottomBar.setIsNoRecordAction(true);
		}
		bottomBar.setShowContactSelectListener(new BottomIMBar.ContactSelectListener() {
			@Override
			public void onContactSelect() {
				// The cursor position is saved before the picker opens so that insertAtMention can
				// restore it on return.
				bottomBar.saveEditSelection();
				initData();
			}
		});
		bottomBar.setOnAfterTextChangedListener(new BottomIMBar.AfterTextChangedListener() {
			@Override
			public void onTextEdited(Editable content) {
				// Every edit rebuilds the mention id list from the spans, so atAccountIds always
				// matches the chips in the text.
				collectAtSpans(content);
				setupBackground();
			}
		});
		bottomBar.getCusEditableLayout().
				setOnTitleHideListener(new CusEditableLayout.OnTitleHideListener() {
					@Override
					public void onHide() {
						// Hiding the quote title cancels the pending quote, so openFriendProfile
						// attaches nothing to the next message.
						quote.quotedImId = 0L;
					}
				});
		// extraId is used once: the list scrolls to it after 1500 ms and then it is reset, so
		// later view setups do not jump again.
		if (extraId != 0L) {
			scrollToMsgIdAt(extraId, 1500L);
			extraId = 0L;
		}
	}

	@Override
	public void onAtItemSelected(RecommendCache.Entry entry) {
		// Types 0 and 2 jump to the mentioned message, and type 1 parses the child as a discussion
		// id for markRead. Every type then goes through onAtItemChanged, which removes the entry
		// and shows the next one.
		if ((entry.getType() == 0) || (entry.getType() == 2)) {
			scrollToMsgId(entry.getKeyId());
		}
		if (entry.getType() == 1) {
			markRead(Long.parseLong(entry.getChild()));
		}
		if (entry.getType() == 3) {
		}
		if (entry.getType() == 4) {
		}
		onAtItemChanged(entry);
	}

	@Override
	protected boolean interceptClick(View v, IM im, int position) {
		return false;
	}

	protected void initGroupViews(Bundle savedInstanceState) {
		// The talk cell is detached from its layout so the chat fragment can host it as its own
		// view.
		talkCellView = (ViewGroup) findView(R.id.im_cell_talk);
		((ViewGroup) talkCellView.getParent()).removeView(talkCellView);
		atPersonMessageBar = (GroupAtPersonMessageBar) talkCellView.findViewById(R.id.at_person_message_bar);
		atPersonMessageBar.setOnClickMessageBarListener(this);
		topMessageBar = (TopMsgBar) talkCellView.findViewById(R.id.top_message_bar);
		topSelectionPager = (CusTopSelectionPager) findView(R.id.CusTopSelectionPager);
		topSelectionPager.setVisibility(View.VISIBLE);
		topSelectionPager.setTitles(tabTitles);
		topSelectionPager.setSelectorVisible(false);
		topSelectionPager.setNameViewVisible(true);
		topSelectionPager.setIndicatorEnabled(true);
		topSelectionPager.setLinearSelectorStyle(1);
		AbsBaseFragment f;
		for (int i = 0; i < tabTitles.length; i++) {
			// On restore, fragments come back from the FragmentManager under the same
			// saved_fragment_ keys that onSaveInstanceState writes. Fragment 0 is given the view
			// and bottom bar again because those references are not saved.
			if (savedInstanceState != null) {
				f = (AbsBaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "saved_fragment_" + i);
				if (i == 0) {
					((GroupIMDetailFragment) f).setGroupView(talkCellView);
					((GroupIMDetailFragment) f).setBottomBar(bottomBar);
				}
			} else {
				// New fragments are ordered chat, discussion list and photo wall, and each
				// receives the room id as the roomId argument. List order must match tab order.
				if (i == 0) {
					f = new GroupIMDetailFragment();
					((GroupIMDetailFragment) f).setGroupView(talkCellView);
					((GroupIMDetailFragment) f).setBottomBar(bottomBar);
				} else if (i == 1) {
					f = new GroupChatDiscussListFragment();
				} else {
					f = new PhotosWallFragment();
				}
				Bundle args = new Bundle();
				args.putLong("roomId", imGroupId);
				f.setArguments(args);
			}
			fragments.add(f);
		}
		topSelectionPager.setPassThroughArr(topbar);
		topSelectionPager.setFragments(this, fragments);
	}

	/**
	 * Drops the handled entry, posts a group-info update that this screen also handles, then shows
	 * the next cached mention for the room or clears the bar if none is left.
	 */
	@Override
	public void onAtItemChanged(RecommendCache.Entry entry) {
		String conversationKey = "" + imGroupId;
		RecommendCache.getInstance().removeEntry(entry);
		mEventBus.post(new Intent("com.valleren.help.action.update.group.info"));
		RecommendCache.Entry topEntry =
				RecommendCache.getInstance().findEntry(conversationKey, getAtFilter());
		if (topEntry == null) {
			atPersonMessageBar.clear();
		} else {
			atPersonMessageBar.setContent(buildAtMessage(topEntry), topEntry);
		}
	}

	@Override
	protected void setupSession() {
		// The notification manager is obtained before the base session setup runs, and the mention
		// bar is refreshed after it.
		noticeManager = NotificationManager2.getInstance(activity, BaseApplication.getInstance().getAccountId());
		super.setupSession();
		refreshAtMessageBar();
	}

	protected void markRead(long discussId) {
	}

	@Override
	protected void onLinkMessage(IM im) {
		JsonUtils.getJsonValueFromString(im.getExtJson(), "appId", Long.class).longValue();
	}

	@Override
	protected void onChatReady() {
		// Once the chat is ready, members are fetched first; the other two hooks do nothing in
		// this class.
		resendSelected();
		prepareExtras();
		cancelPlayback();
	}

	/**
	 * Reads the message body as location JSON. optDouble returns NaN for a missing key. Parse
	 * errors are printed and nothing opens.
	 */
	@Override
	protected void onCardMessage(IM im) {
		String msg = im.getMsg();
		try {
			JSONObject object = new JSONObject(msg);
			double lat = object.optDouble("lat");
			double lng = object.optDouble("lng");
			String location = object.optString("location");
			ActivityNavigator.startLocationView(activity, 0, lat, lng, location, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onMessageRemoved(IM im) {
		im.getExtJsonNode("clientJson", "", Long.class).longValue();
	}

	@Override
	protected void onBeforeOpen(IM im) {
		// Only messages inside a discussion trigger anything. The discussion is looked up on the
		// group, reported to onDiscussChanged, and the user is marked online in it.
		if (im.getDiscussId() != 0L) {
			ChatDiscuss discuss = chatGroup.findDiscuss(im.getDiscussId());
			onDiscussChanged(discuss);
			RoomApi.setOnline(imGroupId, discuss.getId(), null);
		}
	}

	/**
	 * 打开创建讨论组页面
	 */
	protected void sendFile(String name) {
		// Request code 10001 routes the returned name to createDiscuss. A non-empty name is passed
		// in as a preset, as reportMessage does with message text.
		Intent intent = new Intent(activity, CreateChatDiscussAct.class);
		if (!TextUtils.isEmpty(name)) {
			intent.putExtra("KEY_NAME", name);
		}
		activity.startActivityForResult(intent, 10001);
		activity.overridePendingTransition(R.anim.anim_alpha_in, 0);
	}

	@Override
	protected void onExtMessage(IM im) throws JSONException {
		String extJson = im.getExtJson();
		long fromAccount = im.getFromAccount();
		JSONObject noticeJson = JsonUtils.getJsonValueFromString(extJson, "notice", JSONObject.class);
		Intent intent = new Intent(activity, NoticeDetailAct.class);
		intent.putExtra("roomId", im.getImGroupId());
		intent.putExtra("adminFlag", chatGroup.getMemberAdminFlag(BaseApplication.getInstance().getAccountId()));
		intent.putExtra("owner_name", chatGroup.getPersonName(fromAccount));
		intent.putExtra("notice", new Notice(noticeJson));
		activity.startActivity(intent);
	}

	@Override
	protected void onMessageUpdated(IM im) {
		// Mention ids are stamped first, then the pending quote, then the anonymous identity; each
		// step changes the IM in place.
		saveMessageToDb(im);
		openFriendProfile(im);
		openGroupCard(im);
	}

	@Override
	protected void dispatchMessage(IM im) {
		super.dispatchMessage(im);
	}

	protected void resendMessage(IM im) {
	}

	/**
	 * 附加被引用的消息
	 */
	protected void openFriendProfile(IM im) {
		// The quote id is always copied to the message, so it is 0 when nothing is quoted. A
		// non-zero id also attaches a parentim node with the quoted content and sender, then
		// clears the id so only one message carries the quote.
		if (quote != null) {
			im.setQuote(quote.quotedImId);
		}
		if (quote != null && quote.quotedImId != 0L) {
			try {
				JSONObject parentJson = new JSONObject();
				parentJson.put("msg", quote.quotedMsg);
				parentJson.put("fileType", quote.quotedIm.getFileType());
				parentJson.put("fileImagePath", quote.quotedIm.getFileImagePath());
				parentJson.put("filePath", quote.quotedIm.getFilePath());
				parentJson.put("fileTime", quote.quotedIm.getFileTime());
				JSONObject senderJson = new JSONObject();
				senderJson.put("name", quote.quotedSender);
				senderJson.put("", quote.quotedIm.getFromAccount());
				parentJson.put("sProfileSimple", senderJson);
				im.addExtJsonNode("parentim", parentJson);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			quote.quotedImId = 0L;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens unless the result is RESULT_OK, including the base handling and
		// forwarding to the pager's fragments.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			if (topSelectionPager != null) {
				topSelectionPager.forwardActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 9000) {
				String title = data.getStringExtra("key_return_title2");
				// -180.0 is the default returned when an extra is absent, so a missing latitude or
				// longitude shows a toast and sends nothing.
				double lat = data.getDoubleExtra("key_return_position_lat", -180.0);
				double lng = data.getDoubleExtra("key_return_position_lng", -180.0);
				if (lat == -180.0 || lng == -180.0) {
					LogToast.showToast(activity, "");
					return;
				}
				sendLocation(lng, lat, title);
			}
			if (requestCode == 8007) {
				// A returned contact card takes priority; a group card is sent only when no
				// contact is present.
				CloudContact contact = (CloudContact) data.getSerializableExtra("RETURN_KEY_CONTACT");
				if (contact != null) {
					sendContactCard(contact);
					return;
				}
				ChatGroup group = (ChatGroup) data.getSerializableExtra("RETURN_KEY_GROUP");
				if (group != null) {
					sendGroupCard(group);
					return;
				}
			}
			if (requestCode == 10001) {
				createDiscuss(data.getStringExtra("RETURN_KEY"));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// When the menu item carries no info, the position comes from the stored contextMenuInfo
		// field.
		int position = (menuInfo == null ? (AdapterView.AdapterContextMenuInfo) contextMenuInfo : menuInfo).position;
		if (item.getItemId() == 6) {
			removeLoaded(position);
		}
		if (item.getItemId() == 8) {
			playMedia(position);
		}
		if (item.getItemId() == 10) {
			reportMessage(position);
		}
		if (item.getItemId() == 9) {
			playAudio(position);
		}
		if (item.getItemId() == 7) {
			recallMessage(position);
		}
		// Every selection is also passed to the base class after the local handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		super.onEventMainThread(intent);
		if (intent == null) {
			return;
		}
		// A roomId of 0 is treated as meant for every room; otherwise the event must name this
		// room.
		long roomId = intent.getLongExtra("roomId", 0L);
		if ((roomId == 0L) || (roomId == imGroupId)) {
			String action = intent.getAction();
			if ("com.valleren.lx.help.group.ACTION_NEW_GROUP_NOTICE".equals(action)) {
				loadNotices(false);
			}
			if ("com.valleren.lx.help.group.ACTION_FLAG_IM_ID_SHOWN".equals(action)) {
			}
			// A positive unread count scrolls back to the first unread message, loading older rows
			// if needed.
			if ("com.valleren.calendar.action.im.ACTION_IM_SCROLL_TO_LAST_UNREAD_IM".equals(action)) {
				int count = intent.getIntExtra("count", 0);
				if (count > 0) {
					decreaseLoaded(count);
				}
			}
			if ("com.valleren.calendar.action.im.create.dynamic".equals(action)) {
				scrollToBottomIfNeeded();
			}
			if ("com.valleren.calendar.action.im.create.discuss".equals(action)) {
				openCreateDiscuss();
			}
			// Going to background marks the user offline while keeping the discussion. Coming back
			// re-enters the current discussion only when its id is non-zero.
			if ("com.valleren.action.ACTION_APP_IN_BACKGROUND".equals(action)) {
				RoomApi.setOfflineKeepingDiscuss(chatGroup.getId(), null);
				LogToast.logError("skip", "");
			}
			if ("com.valleren.action.ACTION_APP_IN_FOREGROUND".equals(action)) {
				if (RoomApi.currentDiscussId != 0L) {
					RoomApi.setOnline(chatGroup.getId(), RoomApi.currentDiscussId, null);
				}
				LogToast.logError("skip", "");
			}
			if ("com.valleren.lx.help.group.ACTION_UPDATE_BOTTOM_IM_BAR_DISCUSS_INFO".equals(action)) {
				long discussId = intent.getLongExtra("discussId", 0L);
				if (discussId != 0L) {
					onDiscussChanged(chatGroup.findDiscuss(discussId));
				}
			}
			// Mentions picked elsewhere arrive with a name and account id. Account 0 is ignored,
			// and the typed @ is left in place.
			if ("com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO".equals(action)) {
				String name = intent.getStringExtra("name");
				long accountId = intent.getLongExtra("accountId", 0L);
				if (accountId != 0L) {
					insertAtMention(name, accountId, false);
				}
			}
			if ("com.valleren.lx.help.group.ACTION_GROUP_VOTE_START_SUCCEED".equals(action)) {
				String title = intent.getStringExtra("title");
				String fields = intent.getStringExtra("selections");
				// voteId defaults to 0 when the extra is missing.
				sendVote(intent.getLongExtra("voteId", 0L), title, fields);
			}
			if ("com.valleren.calendar.action.im.quit.hide.name".equals(action)) {
				exitHideName();
			}
			if ("com.valleren.calendar.action.im.hide.name".equals(action)) {
				String name = SettingKeys.getKey(imGroupId, "KEY_GROUP_HIDE_FLAG");
				int flag = draftManager.loadValue(name, Integer.class, 1);
				loadAnonymousIdentity();
			}
			if ("com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON".equals(action)) {
				refreshAtMessageBar();
			}
			// Location search uses request 9000, which onActivityResult turns into a location
			// message.
			if ("com.valleren.calendar.action.im.location".equals(action)) {
				ActivityNavigator.startLocationSearch(activity, 9000);
			}
			if ("com.valleren.zq.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT".equals(action)) {
				finish();
			}
			if ("com.valleren.help.action.hide.bottom.bar".equals(action)) {
				bottomBar.setSoftInputVisible(false);
				bottomBar.hideFacePanel();
				bottomBar.hideBottomPanels();
			}
			if ("com.valleren.help.action.update.group.info".equals(action)) {
				refreshGroupInfo();
				updateTitle();
			}
			if ("com.valleren.action.send.im.data.set.change".equals(action)) {
				adapter.notifyDataSetChanged();
				onSendStatusChanged();
			}
			if ("com.valleren.action.kick.by.master".equals(action)) {
				showKickedDialog();
			}
			if ("com.valleren.action.chat.group.dismiss".equals(action)) {
				showDismissedDialog();
			}
		}
	}

	@Override
	public void onEventMainThread(TypedValue2 event) {
		// Only these two event types recount the unread server-push badge through initHandler.
		if ((event != null) && ((event.getType() == 1000001)
				|| (event.getType() == 1000002))) {
			initHandler();
		}
	}

	@Override
	public void onEventMainThread(SceneController.Scene maybeSelectedScene) {
		// For this room's scene, the assign-once value is parsed as a message id and queued as the
		// list's pending focus. A null or non-numeric value makes parseLong throw.
		if ((maybeSelectedScene != null) && isGroupScene(maybeSelectedScene)) {
			int type = maybeSelectedScene.getValue();
			String value = maybeSelectedScene.getObjAssignOnce();
			long richId = Long.parseLong(value);
			adapter.getDataSource().setPendingFocusImId(richId);
			LogToast.logDebug("skip", "" + type + "" + richId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Highlight flags are reset, then this screen is registered as the timer callback for the
		// room's id tag.
		loadHighlightFlags();
		TimerManager.bindUser(activity).setCallback("" + imGroupId, this);
		TimerManager.bindUser(activity).setCallback(imGroupId + "", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAtMessageBar();
	}

	@Override
	protected void onDestroy() {
		// The timer callbacks are removed before teardown so ticks no longer reach this screen.
		// The user is marked offline after the base class finishes.
		TimerManager.bindUser(activity).stopCallback("" + imGroupId);
		TimerManager.bindUser(activity).stopCallback(imGroupId + "");
		loadHighlightFlags();
		super.onDestroy();
		stopRoomSync();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each fragment is saved under saved_fragment_ plus its index for initGroupViews to
		// restore. Exceptions, such as a fragment that is not attached, are swallowed.
		try {
			for (int i = 0; i < fragments.size(); i++) {
				getSupportFragmentManager().putFragment(outState, "saved_fragment_" + i, fragments.get(i));
			}
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Focus is kept only when the pause comes from opening the member picker. The flag is then
		// reset so later pauses clear focus again.
		if (!returningFromSelect) {
			bottomBar.clearEditFocus();
		}
		returningFromSelect = false;
	}

	@Override
	public void initWidgetsAfter() {
		// Event-bus delivery to the onEventMainThread handlers runs from here until onRelease
		// unregisters.
		mEventBus.register(this);
	}

	@Override
	public void onRelease() {
		mEventBus.unregister(this);
	}

	/**
	 * Pending quote data. playMedia and playAudio set quotedIm and quotedImId together, and
	 * openFriendProfile relies on quotedIm whenever quotedImId is non-zero.
	 */
	public static class QuotedMessage {
		public IM quotedIm;
		public long quotedImId;
		public String quotedSender;
		public String quotedMsg;
	}

	/**
	 * 记录被@人的列表
	 */
	private void saveMessageToDb(IM im) {
		// Only text messages (fileType 0) with pending mentions are stamped. For ids 12 and 34 the
		// loop builds "12,34," and removeTrailingComma leaves "12,34".
		if ((im.getFileType() != 0)
				|| (atAccountIds == null) || atAccountIds.isEmpty()) {
			return;
		}
		String ids = "";
		for (int i = 0; i < atAccountIds.size(); i++) {
			long accountId = atAccountIds.get(i);
			ids += accountId + ",";
		}
		ids = StringUtil.removeTrailingComma(ids);
		// The joined text is checked for the substring -20, and a match replaces the whole list
		// with atAll. The list is then cleared so the next message starts without mentions.
		if (ids.contains("-20")) {
			im.setNotifyAtIds("atAll");
		} else {
			im.setNotifyAtIds(ids);
		}
		atAccountIds.clear();
	}

	private void deleteAtSymbol() {
		// Deletes the single character before the cursor, which is expected to be the typed @. At
		// position 0 the delete range starts at -1 and throws, which is caught and logged.
		Editable text = bottomBar.getIM_Text_Edit().getEditableText();
		if ((text != null) && (text.length() > 0)) {
			try {
				text.delete(bottomBar.getIM_Text_Edit().getSelectionStart() - 1,
						bottomBar.getIM_Text_Edit().getSelectionStart());
			} catch (Exception ex) {
				ex.printStackTrace();
				LogToast.logError("TEST", "@别人 -- 删除@符号失败");
			}
		}
	}

	private void prepareExtras() {
	}

	/**
	 * 检测当前房间禁言状态
	 */
	private void checkMuteState() {
		// Re-evaluates the all-member mute tip and the room countdown; the argument is not read by
		// parseGiftInfo.
		parseGiftInfo("");
	}

	private void showDismissedDialog() {
		// Built like showKickedDialog: it cannot be dismissed with back, and dismissing it closes
		// the screen.
		DialogBuilder builder = new DialogBuilder.Builder(this).
				setMessage("").setCancelable(true).build();
		builder.setCancelable(false);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	private void refreshGroupInfo() {
		if (chatGroup != null) {
			// Reloads the group from the manager by id. On the first call anonymous mode is turned
			// off and the group is persisted.
			chatGroup = ChatGroupManager.getInstance().findGroup(chatGroup.getId());
			if (firstLoad) {
				ImSearchState.getInstance().setEnabled(false);
				ChatGroupManager.getInstance().saveGroup(activity, chatGroup);
				firstLoad = false;
			}
		}
	}

	/**
	 * 处理全体禁言和成员禁言状态。
	 */
	private void parseGiftInfo(String remainderDesp) {
		// A stored flag of 2, the default, means the room is not muted. Any other value shows the
		// all-muted tip to members with admin flag 0 or lower and returns before the per-member
		// countdown is checked. Admins have the tip hidden.
		String disableKey = SettingKeys.getKey(chatGroup.getId(), "KEY_GROUP_DISABLE_CHAT");
		int disableFlag = draftManager.loadValue(disableKey, Integer.class, 2);
		if (disableFlag == 2) {
			bottomBar.hideSilentTips();
		} else {
			if (chatGroup.getMemberAdminFlag(accountId) <= 0) {
				bottomBar.showSilentTips("本群管理员开启了全体禁言");
				return;
			} else {
				bottomBar.hideSilentTips();
			}
		}
		// A running room countdown re-registers this screen for its ticks and shows the tip again.
		long remainderTime = TimerManager.bindUser(activity).getRemainingTime(imGroupId + "");
		if (remainderTime > 0L) {
			// 成员禁言
			TimerManager.bindUser(activity).setCallback(imGroupId + "", this);
			bottomBar.showSilentTips("");
		}
	}

	/**
	 * Creates a discussion in this group under the returned name and the user's name. The loading
	 * dialog is dismissed on both success and failure, and failures show the server message.
	 */
	private void createDiscuss(String name) {
		showLoadingDialog("");
		RoomApi.createDiscuss(chatGroup.getId(), name, BaseApplication.getInstance().getUserName(), new ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject dataJson) {
				dismissLoadingDialog();
				JsonUtils.getTypedJsonValue(dataJson, "", Long.class).longValue();
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.showToast(activity, "" + message);
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 回到上面的位置
	 */
	private void decreaseLoaded(int n) {
		// With fewer unread rows than are loaded, it scrolls to the first unread: 30 loaded and 5
		// unread gives position 25. Otherwise the missing rows are loaded (40 unread with 30
		// loaded loads 10 more), the cursor is replaced, the list scrolls to the top and
		// cursorCount is updated.
		if (n < cursorCount) {
			ActivityViewUtil.smoothScrollToPositionFromTop(
					listView.getRefreshableView(),
					cursorCount - n, ActivityViewUtil.getScrollDuration(cursorCount - n));
		} else {
			int offset = n - cursorCount;
			increaseLoaded(offset);
			Cursor cursor = queryRecent();
			adapter.changeCursor(cursor);
			ActivityViewUtil.smoothScrollToPositionFromTop(listView.getRefreshableView(),
					0, ActivityViewUtil.getScrollDuration(offset));
			cursorCount = cursor.getCount();
		}
	}

	private void removeLoaded(int position) {
		// Reads the long-pressed row and asks the server to set that message as the room's top
		// message; the outcome is shown as a toast.
		Cursor cursor = (Cursor) listView.getRefreshableView().getItemAtPosition(position);
		IM im = new IM(cursor);
		RoomApi.setTopIm(imGroupId, im.getImId(), new ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject dataJson) {
				LogToast.showToast(activity, "");
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.showToast(activity, "" + message);
			}
		});
	}

	private void playMedia(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView().getItemAtPosition(position);
		IM im = new IM(cursor);
		// Stores the long-pressed message as the pending quote and shows its text as the input
		// title. File types 1, 3 and 5 show an empty title instead. The keyboard then opens on the
		// input.
		quote.quotedImId = im.getImId();
		quote.quotedMsg = im.getMsg();
		quote.quotedSender = im.getFromAccountName();
		quote.quotedIm = im;
		String showedMsg = "" + im.getMsg();
		showedMsg = (quote.quotedIm.getFileType() == 1) ? "" : showedMsg;
		showedMsg = quote.quotedIm.getFileType() == 3 ? "" : showedMsg;
		showedMsg = quote.quotedIm.getFileType() == 5 ? "" : showedMsg;
		bottomBar.getCusEditableLayout().setTitle(showedMsg);
		bottomBar.getIM_Text_Edit().requestFocus();
		AndroidSysUtil.showKeyboardDelayed(activity, bottomBar.getIM_Text_Edit(), 0L);
	}

	private void reportMessage(int position) {
		// Opens discussion creation with the message text as the preset name.
		Cursor cursor = (Cursor) listView.getRefreshableView().getItemAtPosition(position);
		IM im = new IM(cursor);
		sendFile(im.getMsg());
	}

	private void playAudio(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView().getItemAtPosition(position);
		IM im = new IM(cursor);
		// Sends a fileType 15 message at once that quotes the long-pressed message.
		// openFriendProfile attaches the parentim node and clears the quote id, so the next
		// message is not quoted.
		increaseCursorCount(1);
		IM quoteIm = new IM();
		quoteIm.setAccountId(accountId);
		quoteIm.setFromAccount(accountId);
		quoteIm.setImGroupId(getTargetId());
		quote.quotedImId = im.getImId();
		quote.quotedMsg = im.getMsg();
		quote.quotedSender = im.getFromAccountName();
		quote.quotedIm = im;
		openFriendProfile(quoteIm);
		quoteIm.setFileType(15);
		quoteIm.setMsg("");
		quoteIm.setDate(System.currentTimeMillis());
		quoteIm.setStatus(0);
		groupId = insertMessage(quoteIm);
		quoteIm.setGroupId(groupId);
		quoteIm.setNeedToUpload(false);
		dispatchMessage(quoteIm);
	}

	private void recallMessage(int position) {
		Cursor cursor = (Cursor) listView.getRefreshableView().getItemAtPosition(position);
		IM im = new IM(cursor);
		// Maps the message into dynamic-editor content with sendMsgType 7 by default. Text becomes
		// the editor text, and file types 1 and 2 become media with an image size of width,height
		// taken from clientJson.imageSize.
		String text = "";
		ArrayList<MediaResource> mediaList = new ArrayList<>();
		int sendMsgType = 7;
		if (im.getFileType() == 0) {
			text = im.getMsg();
		}
		if (im.getFileType() == 1 || im.getFileType() == 2) {
			MediaResource resource = new MediaResource();
			resource.setFileType(im.getFileType());
			resource.setFilePath(im.getFilePath());
			JSONObject clientJson = JsonUtils.getJsonValueFromString(im.getExtJson(),
					"clientJson", JSONObject.class);
			JSONObject imageSize = JsonUtils.getTypedJsonValue(clientJson, "imageSize", JSONObject.class);
			int width = JsonUtils.getTypedJsonValue(imageSize, "width", Integer.class);
			int height = JsonUtils.getTypedJsonValue(imageSize, "height", Integer.class);
			resource.setImageSize(width + "," + height);
			mediaList.add(resource);
		}
		// File type 5 switches the editor to sendMsgType 8 and carries the thumbnail path and
		// duration. fileTime is multiplied by 1000, so 12 becomes 12000.
		if (im.getFileType() == 5 || im.getFileType() == 5) {
			sendMsgType = 8;

			MediaResource resource = new MediaResource();
			resource.setFileType(im.getFileType());
			resource.setFilePath(im.getFilePath());
			resource.setFileImagePath(im.getFileImagePath());
			resource.setFileTime(im.getFileTime() * 1000L);
			mediaList.add(resource);
		}
		ActivityNavigator.
				startEditDynamicDrag(activity, im.getImGroupId(), text, mediaList, sendMsgType, true);
	}

	private void openGroupCard(IM im) {
		// While anonymous mode is on, the message is flagged and given an anonymousjson node with
		// the stored name and colour position.
		if (ImSearchState.getInstance().isEnabled()) {
			im.setHideNameFlag(1);
			try {
				JSONObject extJson = new JSONObject();
				extJson.put("name", ImSearchState.getInstance().getText());
				extJson.put("namecolor", ImSearchState.getInstance().getPosition());
				im.addExtJsonNode("anonymousjson", extJson);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 发送名片
	 */
	private void sendContactCard(BaseContact contact) {
		// Sends a fileType 6 contact card. The body is the contact's account id, and the profile
		// fields plus friendcardaid sit under friendcard in the ext JSON.
		increaseCursorCount(1);
		IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		im.setImGroupId(getTargetId());
		im.setFileType(6);
		im.setDate(System.currentTimeMillis());
		JSONObject extJson = new JSONObject();
		JSONObject cardJson = new JSONObject();
		JSONObject detailsJson = new JSONObject();
		try {
			detailsJson.put("gender", contact.getGender());
			detailsJson.put("name", contact.getName());
			detailsJson.put("logo", contact.getLogo());
			detailsJson.put("", contact.getAccountId());
			detailsJson.put("age", contact.getAge());
			cardJson.put("friendProfileSimple", detailsJson);
			cardJson.put("friendcardaid", contact.getAccountId());
			extJson.put("friendcard", cardJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setExtJson(extJson.toString());
		im.setMsg("" + contact.getAccountId());
		im.setStatus(0);
		resendMessage(im);
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		dispatchMessage(im);
	}

	/**
	 * 发送群名片
	 */
	private void sendGroupCard(ChatGroup group) {
		// Sends a fileType 7 group card. The body is the group id, and quncard holds the room
		// details as a JSON string (not a nested object) plus quncardroomid.
		increaseCursorCount(1);
		IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		im.setImGroupId(getTargetId());
		im.setFileType(7);
		im.setDate(System.currentTimeMillis());
		JSONObject extJson = new JSONObject();
		JSONObject cardJson = new JSONObject();
		JSONObject detailsJson = new JSONObject();
		try {
			detailsJson.put("createDate", group.getCreateDate());
			detailsJson.put("areacode", group.getAreacode());
			detailsJson.put("des", group.getDesc());
			detailsJson.put("", group.getId());
			detailsJson.put("logo", group.getRealLogo());
			detailsJson.put("name", group.getName());
			detailsJson.put("privacy", group.getPrivacy());
			detailsJson.put("type", group.getRoomType());
			detailsJson.put("type_b", group.getTypeB());
			cardJson.put("quncardroom", detailsJson.toString());
			cardJson.put("quncardroomid", group.getId());
			extJson.put("quncard", cardJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setExtJson(extJson.toString());
		im.setMsg("" + group.getId());
		im.setStatus(0);
		resendMessage(im);
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		dispatchMessage(im);
	}

	/**
	 * 检测当前用户是否被禁言
	 */
	private void checkBanTimer() {
		// If the current member's ban end lies in the future, a room timer is scheduled for the
		// time left: a ban ending 60000 ms from now gives a 60000 ms timer whose ticks reach
		// onTick.
		GroupMember profile = chatGroup.findMember(BaseApplication.getInstance().getAccountId());
		if (profile != null) {
			long banTime = profile.getBanTime();
			long timeNow = System.currentTimeMillis();
			if (timeNow < banTime) {
				TimerManager.bindUser(activity).scheduleTimer(activity, (imGroupId + ""),
						banTime - timeNow, false, 10000L, this);
			}
		}
	}

	private void loadNotices(final boolean isUserClick) {
		// Fetches page 1 of the room's notices, skips malformed entries, merges the rest into the
		// group, saves it and posts a refresh event. Failures are ignored.
		GroupApi.
				getNoticeList(imGroupId, 1, new ResponseCallback() {
					@Override
					public void onSuccess(Object tag, JSONObject dataJson) {
						JSONArray noticeArray = JsonUtils.getTypedJsonValue(dataJson, "list", JSONArray.class);
						ArrayList<Notice> notices = new ArrayList<>();
						if (noticeArray != null && noticeArray.length() > 0) {
							for (int i = 0; i < noticeArray.length(); i++) {
								try {
									JSONObject jsonObject = noticeArray.getJSONObject(i);
									Notice notice = new Notice(jsonObject);
									notices.add(notice);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						chatGroup.mergeNotices(notices);
						ChatGroupManager.getInstance().saveGroup(activity, chatGroup);
						if (fragments != null && isUserClick) {

						}
						mEventBus.post(new Intent("com.valleren.lx.help.group.ACTION_GROUP_NOTICE_REFRESH"));
					}

					@Override
					public void onFailure(Object tag, String message) {
					}
				});
	}

	/**
	 * 重置高亮标记
	 */
	private void loadHighlightFlags() {
		// Clears the new-notice and concern highlight markers for this room. It runs both on
		// create and on destroy.
		String noticeKey = SettingKeys.getKey(imGroupId, 0L, "KEY_HIGH_LIGHT_NEW_NOTICE");
		draftManager.saveValue(activity, noticeKey, 0);
		String concernKey = SettingKeys.getKey(imGroupId, 0L, "KEY_HIGH_LIGHT_CONCERN");
		draftManager.saveValue(activity, concernKey, "");
	}

	private void refreshAtMessageBar() {
		String conversationKey = "" + imGroupId;
		// getAtFilter returns null here, so the newest cached mention for the room is shown, or
		// the bar is cleared when there is none.
		RecommendCache.Entry topEntry =
				RecommendCache.getInstance().findEntry(conversationKey, getAtFilter());
		if (topEntry == null) {
			refreshQuoteBar();
		} else {
			fillAtMessage(buildAtMessage(topEntry), topEntry);
		}
	}

	private void refreshHideNameIcon() {
		String key = SettingKeys.getKey(imGroupId, "KEY_GROUP_HIDE_FLAG");
		// A stored flag of 1, the default, gives the share entry its enabled icon. Any other value
		// leaves anonymous mode if it is on and shows the disabled icon.
		int flag = draftManager.loadValue(key, Integer.class, 1);
		if (flag == 1) {
			BottomIMBar.IMShareWay shareWay = bottomBar.findShareWay(-104L);
			// Without this share entry the method returns early and the share pager is not
			// rebuilt.
			if (shareWay == null) {
				return;
			}
			shareWay.setIcon(R.drawable.selector_bottomimbar_app_panel_hide_name_enable);
		} else {
			if (ImSearchState.getInstance().isEnabled()) {
				exitHideName();
			}
			BottomIMBar.IMShareWay shareWay = bottomBar.findShareWay(-104L);
			if (shareWay == null) {
				return;
			}
			shareWay.setIcon(R.drawable.img_app_panel_hide_name_disable);
		}
		bottomBar.buildSharePager();
	}

	/**
	 * Removes the current user from the member picker so users cannot mention themselves.
	 */
	static class MyFilter extends AbsFilter<GroupMember> {
		@Override
		public boolean needRemove(GroupMember object) {
			return (object.getAccountId() == BaseApplication.getInstance().getAccountId());
		}
	}
}
