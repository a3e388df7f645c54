/*
 * Shows the settings screen of one IM group: a member preview grid, member count, group name,
 * creator, mute and pin toggles, chat search, report and quit. initParams reads the room id and
 * loads the group into homeInfo through VirtualHomeManager, while initViews stores views in a
 * ViewHolder under integer keys and refreshViews fills them from homeInfo. The mute toggle edits a
 * comma-separated id list in ChatHistoryClearer, and the pin toggle writes the conversation row's
 * type column. Renaming goes through an edit screen and onActivityResult, and quitting calls the
 * server before clearing local data. Event bus intents, received between initWidgetsAfter and
 * onRelease, reload the group or close the screen.
 */
package com.valleren.zq.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.controller.VirtualHomeManager;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * IM群聊详细
 */
public class TalkGroupIMSettingAct extends AbsBaseFragmentActivity implements
		View.OnClickListener, CusSettingBar.CheckBoxStateListener {

	protected InputMethodManager inputMethodManager;
	/**
	 * Maps integer keys to this screen's views. initViews registers them and every other method
	 * looks views up by the same keys, so a key changed in one place must change everywhere it is
	 * used.
	 */
	private ViewHolder viewHelper;
	/**
	 * Each instance of this activity holds its own id, set in initParams and used for search
	 * and quit.
	 */
	private long roomId;
	/**
	 * Read once in initParams, it scopes the conversation queries, the settings store and the
	 * VirtualHomeManager instance.
	 */
	protected long accountId;

	private TalkGroupMemberAdapter memberAdapter;
	/**
	 * Set by loadGroupInfo's callback, then read by initTopbar, refreshViews, the toggles and the
	 * report, rename and quit handlers, so it must hold a group before they run.
	 */
	private VirtualHomeInfo homeInfo;
	private int retryCount = 0;
	/**
	 * Stays true until the first successful load, so only that load passes true to refreshMembers.
	 */
	private boolean firstLoad = true;
	/**
	 * Per-account key-value store that holds the mute id list under
	 * SettingKeys.getDisturbGroupsKey().
	 */
	private ChatHistoryClearer groupSettings;

	@Override
	protected void initParams(Bundle params) {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		accountId = BaseApplication.getInstance().getAccountId();
		// Defaults to 0 when the intent has no ARG_ROOM_ID extra, and the group lookup below uses
		// this value.
		roomId = getIntent().getLongExtra("ARG_ROOM_ID", 0);
		groupSettings = ChatHistoryClearer.getInstance(context, accountId);
		// Runs before initViews, and the loaded group reaches homeInfo through the callback in
		// loadGroupInfo.
		loadGroupInfo();
	}

	@Override
	protected void initViews(View rootView) {
		viewHelper = new ViewHolder();
		// 群成员列表
		viewHelper.putView(findView(R.id.talk_group_member_grid_view), 1);
		viewHelper.putView(findView(R.id.member_count), 2);
		viewHelper.putView(findView(R.id.quan_name_edit), 4);// 可编辑圈子名字
		viewHelper.putView(findView(R.id.quan_name), 5);// 不可编辑圈子名字
		viewHelper.putView(findView(R.id.creator_logo), 20);// 创建者头像
		viewHelper.putView(findView(R.id.creator_name), 21);// 创建者名字
		// 设置免打扰
		viewHelper.putView(findView(R.id.group_disturb_frame), 7);
		// 设置置顶
		viewHelper.putView(findView(R.id.group_send_top_frame), 9);
		// 点击查找聊天记录
		viewHelper.putView(findView(R.id.group_search_history_frame), 15);
		// 退出按钮
		viewHelper.putView(findView(R.id.button), 18);
		// 点击举报
		viewHelper.putView(findView(R.id.group_report_frame), 17);// 举报

		// Only these keys get this activity as click listener, and onClick tells them apart by
		// view identity. The setting bars at keys 7 and 9 report through onCheckBoxStateChanged
		// instead.
		viewHelper.setClickListeners(this, 17, 21, 20, 4, 15, 18);
		viewHelper.getViewAs(7, CusSettingBar.class)
				.setCheckBoxStateChangeListener(this);
		viewHelper.getViewAs(9, CusSettingBar.class)
				.setCheckBoxStateChangeListener(this);
		initTopbar();
		// Needs initTopbar to have stored the top bar under key 1000 first, because refreshViews
		// fetches it from there.
		refreshViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_talk_group_setting;
	}

	/**
	 * 设置topbar
	 */
	private void initTopbar() {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		// Key 1000 lets refreshViews and the rename callback find the top bar again.
		viewHelper.putView(topbar, 1000);
		topbar.setTitleFlags(homeInfo.getName(), true, false, false);
		// Only the right button acts, closing the screen; the left and second-right callbacks do
		// nothing.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View v) {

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

	/**
	 * 显示举报对话框
	 */
	private void showReportDialog() {
		final String items[] = { "垃圾营销", "有害信息", "违法信息", "淫秽色情" };
		ListDialog dlg = new ListDialog(this, items);
		dlg.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				// The chosen string itself is sent as the report reason, so the dialog text is
				// what the server receives.
				reportGroup(items[position]);
			}
		});
		dlg.show();
	}

	/**
	 * 退出群聊
	 * */
	private void quitGroup(final long recrodId, final long imGroupId) {
		// recrodId is the conversation row's _id, or 0 when no row was found, and imGroupId is the
		// room to leave. None of the local cleanup below runs unless the server reports success.
		showWaiting();
		GroupApi.exitGroup(imGroupId, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object token, JSONObject obj) {
				dismissLoadingDialog();
				// 清除缓存ui上的未读消息计数器
				GroupApplication.getInstance().getUnreadManager()
						.clearImUnreadCount(context, 0L, imGroupId, 1);
				// Also resets ImMessageManager's stored new-message count for this group,
				// alongside the UI counter above.
				ImMessageManager.clearNewMsgCount(context, 0L, imGroupId);
				// 删除列表
				context.getContentResolver().delete(
						ConversationUris.getConversationUri(context),
						"_id = ?", new String[] { "" + recrodId });
				// Removes message rows whose groupid column equals recrodId, passed as a string
				// argument.
				context.getContentResolver().delete(
						ImContentUri.buildImUri(context), "groupid = ?",
						new String[] { "" + recrodId });
				VirtualHomeManager.getInstance(accountId).removeHome(imGroupId);
				// Posts this action on the event bus for listening screens before this one
				// finishes.
				eventBus.post(new Intent(
						"com.valleren.zq.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT"));
				finish();
			}

			@Override
			public void onFailure(Object token, String msg) {
				dismissLoadingDialog();
				LogToast.showToast(context, "" + msg);
			}
		});
	}

	private void loadGroupInfo() {
		// On success the callback stores the group and asks the manager to refresh its members. On
		// failure the screen shows a toast and closes.
		VirtualHomeManager.getInstance(accountId).getInfo(roomId,
				new VirtualHomeManager.VirtualHomeCallback() {
					@Override
					public void onLoaded(VirtualHomeInfo home) {
						TalkGroupIMSettingAct.this.homeInfo = home;
						VirtualHomeManager.getInstance(accountId)
								.refreshMembers(home.getId(), firstLoad);
						firstLoad = false;
					}

					@Override
					public void onFailure() {
						LogToast.showToast(context, "获取圈子信息失败");
						finish();
					}
				});
	}

	/******************************** 群聊信息刷新 start ************************************/
	/**
	 * 刷新ViewHolder
	 */
	private void refreshViews() {
		Topbar topbar = viewHelper.getViewAs(1000, Topbar.class);
		topbar.setTitle(homeInfo.getName());
		// Builds a new adapter on each call, so a reload replaces the member grid instead of
		// updating the old adapter.
		initMemberGrid();
		refreshMemberCount();
		refreshDisturbSetting();
		refreshSendTopSetting();
		initPlaceholder();
		fillGroupName();
		fillCreatorInfo();
	}

	/**
	 * 群举报
	 * */
	private void reportGroup(String reportReason) {
		showWaiting();
		HomeApi.reportHome(homeInfo.getId(), reportReason, new HttpCallback() {
			@Override
			public void onSuccess(Object obj, String jsonString) {
				dismissLoadingDialogIfShown();
				try {
					// The reply is JSON with ok and msg. A body that fails to parse shows the same
					// network-error toast as a transport failure.
					JSONObject jo = new JSONObject(jsonString);
					// optBoolean gives false when ok is missing, so such a reply shows msg, which
					// optString turns into an empty string when absent.
					boolean ok = jo.optBoolean("ok");
					String msg = jo.optString("msg");
					if (ok) {
						showToast("举报成功！我们会尽快处理您的举报");
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}

			@Override
			public void onFailure(Object obj, HTTPException e) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}
		});
	}

	private void fillCreatorInfo() {
		viewHelper.getViewAs(21, TextView.class).setText(
				homeInfo.getCreator().getName());

		ImageView imageView = (ImageView) viewHelper.getView(20);

		ImageLoader.getInstance().display(context, imageView,
				homeInfo.getCreator().getLogo());
		// Only the creator sees the editable name entry at key 4. For anyone else it is GONE, so
		// its branch in onClick cannot be reached by a tap.
		if (homeInfo.getCreatorAid() == BaseApplication.getInstance().getAccountId()) {
			viewHelper.getView(4).setVisibility(View.VISIBLE);
		} else {
			viewHelper.getView(4).setVisibility(View.GONE);
		}

	}

	private void fillGroupName() {
		TextView groupName = viewHelper.getViewAs(5, TextView.class);
		groupName.setText("圈子名称：" + homeInfo.getName());
	}

	private void initPlaceholder() {

	}

	/**
	 * 置顶会话信息
	 */

	private void refreshSendTopSetting() {
		CusSettingBar sendTopBar = viewHelper.getViewAs(9, CusSettingBar.class);
		String whereClause = "accountid =? and (imgroupid =? )";
		String[] whereConditionArgs = { "" + accountId,
				"" + homeInfo.getId() };
		// Reads the pin state from the first matching conversation row: type 1 means pinned and
		// any other value unpinned, the same encoding onCheckBoxStateChanged writes. With no row
		// the bar keeps its current state.
		Cursor cursor = context.getContentResolver().query(
				ConversationUris.getConversationUri(context), null, whereClause,
				whereConditionArgs, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			if (type == 1) {
				sendTopBar.setCheckBoxState(true);
			} else {
				sendTopBar.setCheckBoxState(false);
			}
			cursor.close();
		}
	}

	/**
	 * 刷新免打扰会话信息
	 * */
	private void refreshDisturbSetting() {
		CusSettingBar disturbBar = viewHelper.getViewAs(7, CusSettingBar.class);
		// 获取免打扰会话信息
		String settingKey = SettingKeys.getDisturbGroupsKey();
		// Stored as comma-separated ids and matched as whole entries. For example, "12,134" holds
		// 12 and 134, so id 34 matches neither.
		String groups = groupSettings.getString(settingKey,
				"");
		// 按整项比较，避免id的部分匹配
		if (StringUtil.containsId(groups, homeInfo.getId())) {
			disturbBar.setCheckBoxState(true);
		} else {
			disturbBar.setCheckBoxState(false);
		}
	}

	private void refreshMemberCount() {
		TextView textView = viewHelper.getViewAs(2, TextView.class);
		// Shows the group's total member number in brackets, for example 12 gives "(12)". It can
		// differ from the number of grid cells, which getCount caps.
		textView.setText("(" + homeInfo.getTotalNum() + ")");
	}

	private void initMemberGrid() {
		NoScrollGridView gridView = viewHelper.getViewAs(1,
				NoScrollGridView.class);
		memberAdapter = new TalkGroupMemberAdapter(context);
		memberAdapter.setItems(homeInfo.getMemberList());
		gridView.setAdapter(memberAdapter);
	}

	// 成员适配器
	class TalkGroupMemberAdapter extends SwipeListAdapter {

		/**
		 * Cap on member cells. A cell at this position or later shows the "全部" entry instead of a
		 * member.
		 */
		private int maxShown = 5;

		public TalkGroupMemberAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_talk_group_member_list;
		}

		public void bindItem(
				com.valleren.core.widget.adapter.ViewHolder vHolder,
				final VirtualHomeMember member) {
			int position = vHolder.getPosition();
			CircularImage headIma = (CircularImage) vHolder.findView(R.id.logo);
			TextView name = (TextView) vHolder.findView(R.id.name);
			// A member is drawn only when the item is not null and its position is below maxShown.
			// A null item, as getMember returns past the list end, also falls to the "全部" branch,
			// so with 3 members position 3 shows it.
			if (member != null && position < maxShown) {
				String memberHeadUrl = ImageUrls.getMediumUrl(member.getLogo());
				ImageLoader.getInstance().display(context, headIma,
						memberHeadUrl);
				name.setText(member.getName());
				// Tapping a face opens that member's profile in the context of this group.
				headIma.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityNavigator.startPersonInfoForHome(context,
								member.getAccountId(), homeInfo.getId());
					}
				});
			} else {
				// 末尾项或超出显示数量时显示"全部"入口
				name.setText("全部");
				ImageLoader.getInstance().displayResource(context, headIma,
						R.drawable.private_quan_all_person_icon);
				headIma.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    Intent intent = new Intent(context, TalkGroupAllMembersAct.class);
					    // The full member screen receives the group id under the homeId extra.
					    intent.putExtra("homeId", homeInfo.getId());
						ActivityNavigator.startActivityWithContext(
								context, intent);
					}
				});
			}
		}

		public VirtualHomeMember getMember(int position) {
			// Handles the extra slot that getCount adds past the list end by returning null
			// instead of indexing out of range.
			if (items == null || items.size() == 0 || position >= items.size()) {
				return null;
			} else {
				return (VirtualHomeMember) items.get(position);
			}
		}

		@Override
		public void bindItemView(
				com.valleren.core.widget.adapter.ViewHolder vHolder, Object item) {
			VirtualHomeMember member = (VirtualHomeMember) item;
			bindItem(vHolder, member);
		}

		@Override
		protected boolean shouldInterceptItem() {
			return true;
		}

		@Override
		public int getCount() {
			// One extra slot holds the "全部" entry, and an empty or null list shows nothing at all.
			// For example, 3 members give 4 cells, and 8 members give 6 cells, of which only
			// position 5 shows "全部".
			return items != null && !items.isEmpty() ? Math.min(super.getCount(), maxShown) + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return getMember(position);
		}

	}

	/******************************* 群聊信息刷新 over ***************************************/

	@Override
	public void onCheckBoxStateChanged(final CusSettingBar cusSettingBar,
			CheckBox checkBox, final boolean checkState) {
		// Both setting bars share this listener, so the sender is compared with the views stored
		// under keys 7 and 9.
		if (cusSettingBar == viewHelper.getView(7)) {
			String settingKey = SettingKeys.getDisturbGroupsKey();
			String groups = groupSettings
					.getString(settingKey, "");
			// 判断是否已免打扰过
			String temp = "";
			// With no stored list and the box checked, temp starts as this group's id alone. In
			// every other case the stored text is used unchanged, and the add and remove steps
			// below do the rest.
			if (TextUtils.isEmpty(groups)) {
				if (checkState) {
					temp = groups + homeInfo.getId();
				} else {
					temp = groups;
				}
			} else {
				temp = groups;
			}
			// For example, "12,134" splits into "12" and "134". Checking group 34 adds "34", and
			// the list is written back through joinWithComma.
			List<String> items = Arrays.asList(temp
					.split(","));
			ArrayList<String> disturbGroupIds = new ArrayList<String>(items);

			// Entries are compared as whole strings, so unchecking group 34 leaves "134" in place.
			if(disturbGroupIds.contains(""+homeInfo.getId()) && checkState == false){
				disturbGroupIds.remove(""+homeInfo.getId());
			}
			
			// The contains check keeps an id from being added twice when it is already in the
			// list.
			if (!disturbGroupIds.contains(""+homeInfo.getId()) && checkState == true) {
				disturbGroupIds.add(""+homeInfo.getId());
			}
			// 存储更新的会话id到本地
			String updateSetting = StringUtil.joinWithComma(disturbGroupIds);
			groupSettings.putString(context,
					settingKey, updateSetting);

		}
		if (cusSettingBar == viewHelper.getView(9)) {
			String whereConditionArgs[] = { "" + accountId, "" + homeInfo.getId() };
			ContentValues values1 = new ContentValues();
			// Pin state lives in the conversation's type column, 1 for pinned and 0 for not
			// pinned, which refreshSendTopSetting reads back.
			values1.put("type", checkState ? 1 : 0);
			context.getContentResolver().update(
					ConversationUris.getConversationUri(context), values1,
					"accountid =? and (imgroupid =? )", whereConditionArgs);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 1000 is the request code that onClick uses to start the name editor, and the new
			// name comes back under return_value.
			if (requestCode == 1000) {
				final String newName = data.getStringExtra("return_value");
				// An empty or unchanged name sends no request to the server.
				if (!TextUtils.isEmpty(newName)
						&& !homeInfo.getName().equals(newName)) {
					showWaiting();
					GroupApi.updateGroupName(homeInfo.getId(), newName,
							new RoomApi.ResponseCallback() {
								@Override
								public void onSuccess(Object token, JSONObject obj) {
									dismissLoadingDialog();
									// The local name changes only after the server accepts it. It
									// is then cached and announced through notifyRoomUpdated, and
									// both the name label and the title are redrawn.
									homeInfo.setName(newName);
									VirtualHomeManager.saveToCache();
									VirtualHomeManager.getInstance(accountId)
											.notifyRoomUpdated(
													homeInfo.getId());
									fillGroupName();
									Topbar topbar = viewHelper.getViewAs(
											1000, Topbar.class);
									topbar.setTitleFlags(homeInfo.getName(),
											true, false, false);
								}

								@Override
								public void onFailure(Object token, String msg) {
									dismissLoadingDialog();
									LogToast.showToast(context, "" + msg);
								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// These are separate if checks, but the keys hold different views, so one tap matches one
		// branch at most.
		if (v == viewHelper.getView(20)) {
			ActivityNavigator.startPersonInfoForHome(context,
					homeInfo.getCreatorAid(), homeInfo.getId());
		}
		if (v == viewHelper.getView(4)) {
			// 可编辑圈子名称
			ActivityNavigator.startEditActivityFull(TalkGroupIMSettingAct.this,
					1000, 1, 8, "圈子名称", "圈子名称", homeInfo.getName(), "", "保存");
		}
		if (v == viewHelper.getView(15)) {
			// Opens chat search through an action and URI pair, passing the room id from the
			// intent as imGroupId.
			Intent intent = new Intent("com.valleren.action.view");
			Uri uri = Uri.parse("lianxizq://search/detail");
			intent.putExtra("imGroupId", roomId);
			intent.setData(uri);
			ActivityNavigator.startActivityWithContext(context, intent);

		}
		if (v == viewHelper.getView(17)) {
			showReportDialog();
		}
		if (v == viewHelper.getView(18)) {
			new DialogBuilder.Builder(context).setMessage("确定退出圈子？")
					.setOnConfirmListener(new DialogBuilder.Builder.ButtonClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								View button) {
							// The same conversation query as refreshSendTopSetting looks up the
							// row _id that quitGroup deletes after leaving. With no row, 0 is
							// passed.
							String whereClause = "accountid =? and (imgroupid =? )";
							String[] whereConditionArgs = { "" + accountId,
									"" + homeInfo.getId() };
							Cursor cursor = context
									.getContentResolver().query(
											ConversationUris.getConversationUri(context),
											null, whereClause,
											whereConditionArgs, null);
							if (cursor != null
									&& cursor.getCount() != 0) {
								cursor.moveToFirst();
								long records = cursor.getLong(cursor
										.getColumnIndex("_id"));
								// The room id passed here is the field, not homeInfo's id.
								quitGroup(records, roomId);
								cursor.close();
							} else {
								quitGroup(0L, roomId);
							}
						}
					}).create().show();
		}

	}

	// 通信
	@Override
	public void onEventMainThread(Intent data) {
		// Receives the intents posted on the event bus while this activity is registered, and
		// ignores a null intent.
		if (data == null) {
			return;
		}
		String action = data.getAction();
		// 更新群组信息
		if ("com.valleren.help.action.update.group.info".equals(action)) {
			long roomId = data.getLongExtra("roomId", 0);
			// This local roomId shadows the field. An id of 0 refreshes regardless of which
			// room is shown.
			if (roomId == 0 || roomId == homeInfo.getId()) {
				// loadGroupInfo delivers through its callback, and refreshViews then redraws from
				// homeInfo as it stands at this call.
				loadGroupInfo();
				refreshViews();
			}
		}
		// 被踢出圈子
		if ("com.valleren.ACTION_KICK_FROM_QUAN_ZI".equals(action)) {
			long roomId = data.getLongExtra("roomId", 0);
			// Only a kick for the group on screen closes it, and a missing roomId extra reads as
			// 0.
			if (roomId == homeInfo.getId()) {
				finish();
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Registered here and unregistered in onRelease, so onEventMainThread only receives
		// intents posted between the two calls.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
