/*
 * Runs the screen for one member of a chat group: the current account can hide that member's
 * messages, mute or unmute them, grant or revoke admin, or remove them, and on its own entry it
 * can quit the group. initParams reads the group and member ids and loadMember loads the group and
 * picks a layout. initViews then files each view in a ViewHolder under an integer key and calls
 * refreshMemberViews, which compares admin flags to decide which controls show. Each server action
 * goes through RoomApi behind a waiting dialog: on success it updates the local GroupMember, saves
 * the group and refreshes the views, and on failure it shows a toast. The event bus is registered
 * in initWidgetsAfter and unregistered in onRelease, and group-info events reload everything.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.application.GroupApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupMemberManagerAct extends AbsBaseFragmentActivity
		implements View.OnClickListener {
	/**
	 * Loaded by loadMember and owns the GroupMember held in member, so changes to member reach
	 * storage through saveGroup(chatGroup).
	 */
	private ChatGroup chatGroup;
	private ViewHolder viewHolder;
	/**
	 * Local store for the comma-separated list of member ids whose messages are hidden in this
	 * group.
	 */
	private ChatHistoryClearer settingStore;
	private GroupMember member;
	private long groupId;
	private long memberId;
	/**
	 * Starts as the layout for other members; loadMember switches it to the self layout, and that
	 * only takes effect if done before getLayoutId reads it.
	 */
	private int layoutId;
	/**
	 * Tells onActionClicked what the bottom button does: 0 quit, 1 remove member, 2 dissolve.
	 * refreshMemberViews and updateOperationViews set it.
	 */
	private int actionType = 0;

	public GroupMemberManagerAct() {
		layoutId = R.layout.act_im_group_member_manager_others;
	}

	private void unmuteMember() {
		showWaiting();
		RoomApi.deleteBanPerson(groupId, memberId, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject json) {
				// A ban time of 0 is always in the past, so the mute row reads "禁言设置" again after
				// refreshMemberViews.
				member.setBanTime(0);
				ChatGroupManager.getInstance().saveGroup(context, chatGroup);
				dismissLoadingDialog();
				refreshMemberViews();
			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				dismissLoadingDialog();
				LogToast.showToast(context, "" + errMsg);
			}
		});
	}

	private void grantAdmin() {
		ArrayList<Long> list = new ArrayList<Long>();
		list.add(member.getAccountId());
		showWaiting();
		RoomApi.addAdmin(groupId, list, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject json) {
				member.setAdminFlag(1);
				ChatGroupManager.getInstance().saveGroup(context, chatGroup);
				dismissLoadingDialog();
				refreshMemberViews();

			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				LogToast.showToast(context, "" + errMsg);
				// The checkbox was ticked by onClick before this request, so it is cleared here to
				// match the server.
				viewHolder.getViewAs(7, CheckBox.class).setChecked(false);
				dismissLoadingDialog();
			}
		});
	}

	private void showRevokeAdminDialog() {
		DialogBuilder dialog = new DialogBuilder.Builder(this)
				.setMessage("确认撤销" + member.getName() + "的管理员权限吗？")
				.setPositiveListener(new DialogBuilder.Builder.ButtonClickListener() {

					@Override
					public void onClick(DialogInterface dialog, View view) {
						revokeAdmin();
					}
				}).create();
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Unticks the box before the request so the UI looks done at once; onFailure ticks it again.
	 */
	private void revokeAdmin() {
		viewHolder.getViewAs(7, CheckBox.class).setChecked(false);
		showWaiting();
		RoomApi.deleteAdmin(groupId, member.getAccountId(),
				new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject json) {
						member.setAdminFlag(0);
						ChatGroupManager.getInstance().saveGroup(context,
								chatGroup);
						dismissLoadingDialog();
						refreshMemberViews();

					}

					@Override
					public void onFailure(Object tag, String errMsg) {
						LogToast.showToast(context, "" + errMsg);
						viewHolder.getViewAs(7, CheckBox.class).setChecked(true);
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * Case 2 only shows a toast, so an owner's button never dissolves the group.
	 */
	private void onActionClicked() {
		switch (actionType) {
		case 1:// 踢人
			kickFromGroup();
			break;
		case 2:// 解散群
			LogToast.showToast(context, "暂时不允许解散群");
			break;
		case 0:
			quitGroup();
			break;
		}
	}

	private void kickFromGroup() {
		new DialogBuilder.Builder(context).setMessage("确定将" + member.getName() + "踢出该群吗？")
				.setPositiveButton("确定", new DialogBuilder.Builder.ButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialog, View view) {
						showWaiting();
						RoomApi.deletePerson(chatGroup.getId(), memberId,
								new RoomApi.ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject json) {
										finishAfterKick();
										dismissLoadingDialog();
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										LogToast.showToast(context, ""
												+ errMsg);
										dismissLoadingDialog();
									}
								});
					}
				}).create().show();
	}

	/**
	 * Posts the broadcast-style intent on the event bus so other screens can react, then closes
	 * this one.
	 */
	private void finishAfterKick() {
		eventBus.post(new Intent("com.valleren.calendar.ACTION_FINISH_FOR_KICK_PERSON"));
		finish();
	}

	private void quitGroup() {
		new DialogBuilder.Builder(context)
				.setMessage("您将退出群 " + chatGroup.getName() + "(" + chatGroup.getId()
						+ ") " + "退出后您将不再接收该群的消息！")
				.setPositiveButton("退出", new DialogBuilder.Builder.ButtonClickListener() {

					@Override
					public void onClick(DialogInterface dialog, View view) {
						showWaiting();
						RoomApi.leaveRoom(chatGroup.getId(),
								new RoomApi.ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject json) {
										finishAfterQuit();
										dismissLoadingDialog();
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										LogToast.showToast(context, ""
												+ errMsg);
										dismissLoadingDialog();
									}
								});
					}

				}).create().show();

	}

	/**
	 * Clears the group's unread counters, deletes the local copy of the group for the current
	 * account and tells the group list and group detail screens to update or close. Then it
	 * finishes.
	 */
	private void finishAfterQuit() {
		GroupApplication.getInstance().getUnreadManager()
				.clearImUnreadCount(this, 0L, chatGroup.getId(), 0);
		ImMessageManager.clearNewMsgCount(this, 0L, chatGroup.getId());
		ChatGroupManager.getInstance().deleteGroup(context,
				BaseApplication.getInstance().getAccountId(), chatGroup.getId());
		eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_CHAT_GROUP_LIST"));
		eventBus.post(new Intent("com.valleren.zq.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT"));
		finish();
	}

	/**
	 * If the group is missing it toasts and finishes, and member is set to null so
	 * refreshMemberViews returns early. If the member is not in the group, member stays null and
	 * the activity finishes. Viewing your own entry selects the self layout.
	 */
	private void loadMember() {
		settingStore = ChatHistoryClearer.getInstance(context,
				BaseApplication.getInstance().getAccountId());

		chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(
				BaseApplication.getInstance().getAccountId(), groupId, 0,
				false, null);
		if (chatGroup == null) {
			LogToast.showToast3(context, "该群不存在");
			finish();
			member = null;
			return;
		}
		member = chatGroup.findMember(memberId);
		if (member == null) {
			finish();
		} else if (memberId == BaseApplication.getInstance().getAccountId()) {
			layoutId = R.layout.act_im_group_member_manager_self;
		}
	}

	/**
	 * flag is the viewer's admin flag and adminFlag the shown member's, as passed by
	 * refreshMemberViews. Example: viewer 2, member 0 gives comp 2, which shows the mute row, the
	 * second section, the admin row and a "移出该群" button. Viewer 1, member 0 gives comp 1, which
	 * shows the same minus the admin row. Equal or lower rank hides all four.
	 */
	private void updateOperationViews(int flag, int adminFlag) {
		int comp = flag - adminFlag;
		if (comp > 0) {// 有权利禁言和踢出群,判断权利大的成员Tab显示状态
			viewHolder.getView(4).setVisibility(View.VISIBLE);
			viewHolder.getView(13).setVisibility(View.VISIBLE);

			long banTime = member.getBanTime();
			long curMs = System.currentTimeMillis();
			// banTime is an absolute epoch time in milliseconds; a time now past it means the
			// member is not muted, so the row offers muting.
			if (curMs > banTime) {
				viewHolder.getTextView(14).setText("禁言设置");
			} else {
				viewHolder.getTextView(14).setText("解除禁言");
			}

			if (flag == 2) {
				viewHolder.getView(6).setVisibility(View.VISIBLE);
			} else {
				viewHolder.getView(6).setVisibility(View.GONE);
			}

			viewHolder.getViewAs(12, Button.class).setVisibility(View.VISIBLE);
			// Arms the bottom button to remove the member.
			actionType = 1;
			viewHolder.getViewAs(12, Button.class).setText("移出该群");
		} else if (comp == 0) {// 相同时
			viewHolder.getView(13).setVisibility(View.GONE);
			viewHolder.getView(4).setVisibility(View.GONE);
			viewHolder.getView(6).setVisibility(View.GONE);
			viewHolder.getViewAs(12, Button.class).setVisibility(View.GONE);
		} else {
			viewHolder.getView(4).setVisibility(View.GONE);
			viewHolder.getView(6).setVisibility(View.GONE);
			viewHolder.getView(13).setVisibility(View.GONE);
			viewHolder.getViewAs(12, Button.class).setVisibility(View.GONE);
		}
	}

	private void muteMember(final long banTime, String banStr) {
		showWaiting();
		RoomApi.banPerson(groupId, memberId, banTime, banStr,
				new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject json) {
						// The server gets a duration, but locally the end time is stored as now
						// plus that duration. Choosing one hour stores now + 3,600,000.
						member.setBanTime(System.currentTimeMillis() + banTime);
						ChatGroupManager.getInstance().saveGroup(context,
								chatGroup);
						dismissLoadingDialog();
						refreshMemberViews();
					}

					@Override
					public void onFailure(Object tag, String errMsg) {
						dismissLoadingDialog();
						LogToast.showToast(context, "" + errMsg);
					}
				});
	}

	/**
	 * Only index 0 is handled, and the top bar passes a single "举报" label, so selecting it calls
	 * BitmapUtils.report.
	 */
	private void showMenu(String[] labels) {
		ListDialog listDialog = new ListDialog(context, labels);
		listDialog
				.setOnItemClickListener(new ListDialog.ItemClickListener() {
					@Override
					public void onItemClick(BaseAdapter adapter, int which) {
						switch (which) {
						case 0:
							BitmapUtils.report(context);
							break;
						}
					}
				});
		listDialog.showDialog();
	}

	/**
	 * On your own entry only the bottom button changes: flag 2 makes it dissolve, anything else
	 * makes it quit. On another member's entry the checkboxes and the rank-based controls are
	 * refreshed. Join time, inviter and join type are then filled in for both.
	 */
	private void refreshMemberViews() {
		if (member == null) {
			return;
		}
		int userFlag = chatGroup.getMemberAdminFlag(memberId);
		int infoFlag = chatGroup.getMemberAdminFlag(BaseApplication
				.getInstance().getAccountId());
		if (memberId == BaseApplication.getInstance().getAccountId()) {
			viewHolder.getViewAs(12, Button.class).setVisibility(View.VISIBLE);
			if (userFlag == 2) {
				actionType = 2;
				viewHolder.getViewAs(12, Button.class).setText("解散该群");
			} else {
				actionType = 0;
				viewHolder.getViewAs(12, Button.class).setText("退出该群");
			}
		} else {
			initMemberViews();
			// 设置不看其发言
			refreshNotWatchCheckbox();
			// 管理员设置
			refreshAdminCheckbox();
			updateOperationViews(infoFlag, userFlag);
		}
		refreshJoinTime();
		refreshInvitePerson();
		refreshJoinTypeView();
	}

	/**
	 * Members with flag 2 have the join-type row hidden; anyone else has it shown with their join
	 * type text.
	 */
	private void refreshJoinTypeView() {
		GroupMember groupMember = chatGroup.findMember(memberId);
		if (groupMember == null) {
			LogToast.showToast(context, "该成员已不在此群");
			finish();
		} else {
			int flag = chatGroup.getMemberAdminFlag(memberId);
			if (flag == 2) {
				viewHolder.getView(15).setVisibility(View.GONE);
			} else {
				viewHolder.getView(15).setVisibility(View.VISIBLE);
				viewHolder.getTextView(16).setText(groupMember.getJoinTypeStr());
			}
		}
	}

	/**
	 * Reads, edits and rewrites the stored id list. Example: stored "12,34" with memberId 56
	 * checked becomes [12,34,56], then "12,34,56," and finally "12,34,56" after the trailing comma
	 * is removed. An empty store skips parsing.
	 */
	private void updateNotWatch(boolean isChecked) {
		String key = SettingKeys.buildKey(groupId, "KEY_GROUP_NOT_WATCH_IDS");
		String ids = settingStore.getString(key, "");
		ArrayList<Long> list = new ArrayList<Long>();
		if (!TextUtils.isEmpty(ids)) {
			String[] split = ids.split(",");
			for (int i = 0; i < split.length; i++) {
				list.add(Long.parseLong(split[i]));
			}
			// Already listed and still checked means nothing changes, so the method returns
			// without rewriting or adding a duplicate.
			if (list.contains(memberId) && isChecked) {
				return;
			}
		}
		if (isChecked) {
			list.add(memberId);
		} else {
			// Boxing the id calls remove(Object), which drops the first matching value rather than
			// treating the id as an index.
			list.remove(new Long(memberId));
		}
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str += list.get(i) + ",";
		}
		str = StringUtil.removeTrailingComma(str);
		settingStore.putString(context, key, str);
	}

	private void refreshInvitePerson() {
		GroupMember groupMember = chatGroup.findMember(memberId);
		if (groupMember == null) {
			LogToast.showToast(context, "该成员已不在此群");
			finish();
		} else {
			int flag = chatGroup.getMemberAdminFlag(memberId);

			// The inviter row is hidden for flag 2, and below also whenever there is no invite
			// person, whatever the flag.
			if (flag == 2) {
				viewHolder.getView(10).setVisibility(View.GONE);
			} else {
				viewHolder.getView(10).setVisibility(View.VISIBLE);
			}

			CloudContact person = groupMember.getInvitePerson();
			if (person == null) {
				viewHolder.getTextView(11).setText("");
				viewHolder.getView(10).setVisibility(View.GONE);
			} else {
				viewHolder.getTextView(11).setText(person.getName());
			}
		}
	}

	private void refreshJoinTime() {
		GroupMember groupMember = chatGroup.findMember(memberId);
		if (groupMember == null) {
			LogToast.showToast(context, "该成员已不在此群");
			finish();
		} else {
			long time = groupMember.getJoinTime();
			// A join time of 0 is shown as "未知" rather than formatted as a date.
			if (time == 0) {
				viewHolder.getTextView(9).setText("未知");
			} else {
				viewHolder.getTextView(9).setText(DateUtil.formatDate(time));
			}
			groupMember.getInvitePerson();
			chatGroup.getMemberAdminFlag(memberId);
		}
	}

	private void refreshAdminCheckbox() {
		int flag = chatGroup.getMemberAdminFlag(memberId);
		// Only flag 1 ticks the box; flag 2 and 0 both leave it clear.
		if (flag == 1) {
			viewHolder.getViewAs(7, CheckBox.class).setChecked(true);
		} else {
			viewHolder.getViewAs(7, CheckBox.class).setChecked(false);
		}
	}

	private void initMemberViews() {
	}

	/**
	 * Parses the same comma-separated format that updateNotWatch writes and ticks box 3 only if
	 * memberId is in it.
	 */
	private void refreshNotWatchCheckbox() {
		String key = SettingKeys.buildKey(groupId, "KEY_GROUP_NOT_WATCH_IDS");
		String ids = settingStore.getString(key, "");
		if (TextUtils.isEmpty(ids)) {
			viewHolder.getViewAs(3, CheckBox.class).setChecked(false);
		} else {
			ArrayList<Long> list = new ArrayList<Long>();
			String[] split = ids.split(",");
			for (int i = 0; i < split.length; i++) {
				list.add(Long.parseLong(split[i]));
			}
			if (list.contains(memberId)) {
				viewHolder.getViewAs(3, CheckBox.class).setChecked(true);
			} else {
				viewHolder.getViewAs(3, CheckBox.class).setChecked(false);
			}
		}
	}

	private void setupTopbar() {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		viewHolder.putView(topbar, 1000);
		// The top bar view is also stored under key 1000. Its left click opens the report menu and
		// its right click closes the screen.
		topbar.setTitleFlags("更多", true, false, true);
		topbar.setIconRes(R.drawable.top_point_menu, 4);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onLeftClick(View v) {
				showMenu(new String[] { "举报" });
			}
		});
	}

	private void onMuteClicked() {
		long banTime = member.getBanTime();
		long curMs = System.currentTimeMillis();
		if (curMs > banTime) {
			// items and durations are matched by index: 600,000, 3,600,000 and 86,400,000 ms. The
			// label minus "禁言" goes to the server as text, so "禁言1小时" sends "1小时" with 3,600,000.
			final String[] items = { "禁言10分钟", "禁言1小时", "禁言1天" };
			ListDialog listDialog = new ListDialog(context, items);
			final long[] durations = { 10 * 60 * 1000,
					60 * 60 * 1000, 24 * 60 * 60 * 1000 };
			listDialog
					.setOnItemClickListener(new ListDialog.ItemClickListener() {
						@Override
						public void onItemClick(BaseAdapter adapter, int which) {
							String string = items[which].replace("禁言", "");
							long duration = durations[which];
							muteMember(duration, string);
						}
					});
			listDialog.showDialog();
			return;
		} else {
			// A ban still in force means a click on the row lifts it at once, with no
			// confirmation.
			unmuteMember();
		}
	}

	@Override
	protected void initParams(Bundle bundle) {
		groupId = bundle.getLong("ARG_GROUP_ID");
		memberId = bundle.getLong("ARG_MEMBER_ID");
		// Runs before initViews, so chatGroup, member and the layout choice are ready when views
		// are set up.
		loadMember();
	}

	@Override
	protected void initViews(View view) {
		viewHolder = new ViewHolder();
		// These integer keys are the ones every other method reads: 2 and 3 hide-messages, 4 and
		// 14 mute, 6 and 7 admin, 9 join time, 10 and 11 inviter, 12 bottom button, 13 second
		// section, 15 and 16 join type.
		viewHolder.putView(this.findView(R.id.group_member_block_talk_frame), 2);
		viewHolder.putView(this.findView(R.id.checkbox_block_talk), 3);
		viewHolder.putView(this.findView(R.id.group_member_silent_setting_frame), 4);
		viewHolder.putView(this.findView(R.id.group_member_set_manager_frame), 6);
		viewHolder.putView(this.findView(R.id.checkbox_set_manager), 7);
		viewHolder.putView(this.findView(R.id.group_member_join_group_time_frame), 8);
		viewHolder.putView(this.findView(R.id.group_member_join_group_time), 9);
		viewHolder.putView(this.findView(R.id.group_member_invite_person_frame), 10);
		viewHolder.putView(this.findView(R.id.group_member_invite_person), 11);
		viewHolder.putView(this.findView(R.id.button), 12);
		viewHolder.putView(this.findView(R.id.group_member_second_part_frame), 13);
		viewHolder.putView(this.findView(R.id.title_name_silent), 14);
		viewHolder.putView(this.findView(R.id.group_member_join_type_frame), 15);
		viewHolder.putView(this.findView(R.id.group_member_join_type), 16);

		// A listener is attached only if findView returned a view, so a key missing from the
		// chosen layout is skipped.
		if (viewHolder.getView(2) != null) {
			viewHolder.getView(2).setOnClickListener(this);
		}
		if (viewHolder.getView(4) != null) {
			viewHolder.getView(4).setOnClickListener(this);
		}
		if (viewHolder.getView(6) != null) {
			viewHolder.getView(6).setOnClickListener(this);
		}
		if (viewHolder.getView(12) != null) {
			viewHolder.getView(12).setOnClickListener(this);
		}

		setupTopbar();
		refreshMemberViews();
	}

	@Override
	protected int getLayoutId() {
		return layoutId;
	}

	@Override
	public void onClick(View v) {
		// 设置屏蔽
		if (v == viewHolder.getView(2)) {
			CheckBox notWatchCheckBox = viewHolder.getViewAs(3, CheckBox.class);
			// The box flips before the request and checked captures the new state. On success that
			// state is saved and the box is re-read from storage.
			notWatchCheckBox.setChecked(!notWatchCheckBox.isChecked());
			final boolean checked = notWatchCheckBox.isChecked();
			RoomApi.ResponseCallback callback = new RoomApi.ResponseCallback() {
				@Override
				public void onSuccess(Object tag, JSONObject json) {
					dismissLoadingDialog();
					updateNotWatch(checked);
					refreshNotWatchCheckbox();
				}

				@Override
				public void onFailure(Object tag, String errMsg) {
					dismissLoadingDialog();
					LogToast.showToast(context, "" + errMsg);
				}
			};
			showWaiting();
			if (checked) {
				RoomApi.setNotChatPerson(groupId, memberId, callback);
			} else {
				RoomApi.deleteNotChatPerson(groupId, memberId, callback);
			}
		}
		// 禁言设置
		if (v == viewHolder.getView(4)) {
			onMuteClicked();
		}
		// 管理员设置
		if (v == viewHolder.getView(6)) {
			CheckBox adminCheckBox = viewHolder.getViewAs(7, CheckBox.class);
			boolean checked = adminCheckBox.isChecked();
			// A ticked box means the member is admin now, so a click asks to revoke. An unticked
			// box is ticked first and then granted.
			if (checked) {
				showRevokeAdminDialog();
			} else {
				CheckBox view = viewHolder.getViewAs(7, CheckBox.class);
				boolean boxChecked = view.isChecked();
				view.setChecked(boxChecked ? false : true);
				grantAdmin();
			}
		}
		// 移除或退群
		if (v == viewHolder.getView(12)) {
			onActionClicked();
		}
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.valleren.help.action.update.group.info".equals(action)) {
			long todoId = intent.getLongExtra("roomId", 0L);
			// A roomId of 0 counts as any group; otherwise only events for this group reload the
			// member and redraw the views.
			if (todoId == 0 || todoId == groupId) {
				loadMember();
				refreshMemberViews();
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
