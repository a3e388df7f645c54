/*
 * Shows and edits the settings of one chat group, or of a single-chat contact when a contact
 * account id is given, by overriding the hooks of AbsBaseFragmentActivity. loadGroup fills the
 * member list from a local or remote group, or from the contact. setMembers then sorts that list
 * and runs refreshViews, which redraws every row from the static group, the stored per-group
 * settings and the member list. Row taps go through onClick to dialogs, RoomApi calls, or other
 * screens whose results come back in onActivityResult. Successful server calls update the group,
 * save it through ChatGroupManager and post EventBus intents, which onEventMainThread also
 * receives in order to reload or redraw. Several protected no-op hooks are left for subclasses to
 * fill.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.controller.ViewHolder;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.TwoLinesLogoView;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.location.PasswordVerifier;
import com.valleren.plugin.share.ShareMenuDialog;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Listens to its own rows: every clickable row registers this instance, and onClick tells them
 * apart by comparing the tapped view against the views stored in viewHolder.
 */
public class IMGroupSettingAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate from the system input method service.
	 */
	protected InputMethodManager inputManager;
	
	/**
	 * Above zero when the screen was opened from a single chat; loadGroup then builds the member
	 * list from that contact instead of from a group.
	 */
	protected long contactAccountId;
	/**
	 * Current account id, read once in initParams; used when the edited group card is written into
	 * the group.
	 */
	protected long selfAccountId;
	/**
	 * Per-account key-value store for group settings; every key used here is built from the group
	 * id with SettingKeys.buildKey, so each group keeps its own values.
	 */
	protected ChatHistoryClearer settingStore;
	
	/**
	 * 我在群中的身份
	 */
	protected int myAdminFlag = 0;

	/**
	 * Static, so one group object is shared by every instance of this class and its subclasses; it
	 * is set by setupTopbar, loadGroup and refreshViews, and read by almost every refresh and
	 * click handler.
	 */
	protected static ChatGroup group;
	
	/**
	 * Members shown in the avatar strip; setMembers replaces this list only with a non-empty one
	 * and sorts it by admin flag, and refreshMembers may add a placeholder for the current user.
	 */
	private ArrayList<GroupMember> members = new ArrayList<GroupMember>();

	/**
	 * Maps integer slots to views; the slot numbers assigned in initViews and setupTopbar are the
	 * keys that every other method uses.
	 */
	protected ViewHolder viewHolder;

	/**
	 * Group id taken from the imGroupId extra; zero when the extra is absent.
	 */
	private long groupId;

	/**
	 * Hook run when the rating row (slot 36) is tapped.
	 */
	protected void openRatingPage() {
		// 子类实现
	}

	/**
	 * Hook run when the allow-friend row (slot 12) is tapped.
	 */
	protected void openFriendSetting() {
		// 子类实现
	}

	/**
	 * Hook run when the position row (slot 22) is tapped; refreshAddress makes that row
	 * unclickable when there is no address and the user is a common member.
	 */
	protected void openPosition() {
		// 子类实现
	}

	/**
	 * Hook run when the member strip reports its show-more action, which is set up in
	 * refreshMembers.
	 */
	protected void inviteMembers() {
		// 子类实现
	}

	/**
	 * Hook run by exitGroup with each group id just before that group is deleted locally.
	 */
	protected void onGroupIdChanged(long newGroupId) {
		// 子类实现
	}

	@Override
	protected void initParams(Bundle params) {
		// The account id comes from the application session rather than from the extras.
		selfAccountId = BaseApplication.getInstance().getAccountId();
		// Both ids default to zero; a non-zero toAccountId selects the single-chat path in
		// loadGroup.
		contactAccountId = params.getLong("toAccountId", 0);
		groupId = params.getLong("imGroupId", 0);
		settingStore = ChatHistoryClearer.getInstance(context, selfAccountId);
	}

	@Override
	protected void initViews(View view) {
		// Slots are keys, not positions, so gaps such as 2 and 7 are allowed; every later lookup
		// must use the same number that is registered here.
		viewHolder = new ViewHolder();
		viewHolder.putView(findView(AppResources.PluginId.group_content_parent), 0);
		viewHolder.putView(findView(AppResources.PluginId.group_setting_logo), 1);
		viewHolder.putView(findView(AppResources.PluginId.group_id_frame), 3);
		viewHolder.putView(findView(AppResources.PluginId.group_id), 4);
		viewHolder.putView(findView(AppResources.PluginId.group_member_frame), 5);
		viewHolder.putView(findView(AppResources.PluginId.group_member_count), 6);
		viewHolder.putView(findView(AppResources.PluginId.group_card_frame), 8);
		viewHolder.putView(findView(AppResources.PluginId.group_card_name), 9);
		viewHolder.putView(findView(AppResources.PluginId.group_msg_notify_frame), 10);
		viewHolder.putView(findView(AppResources.PluginId.checkbox_group_msg_notify_type), 11);
		viewHolder.putView(findView(AppResources.PluginId.group_allow_be_friend_frame), 12);
		viewHolder.putView(findView(AppResources.PluginId.text_allow_be_friend), 13);
		viewHolder.putView(findView(AppResources.PluginId.group_chat_history_frame), 14);
		viewHolder.putView(findView(AppResources.PluginId.group_share_frame), 15);
		viewHolder.putView(findView(AppResources.PluginId.group_introduce_frame), 16);
		viewHolder.putView(findView(AppResources.PluginId.group_introduce), 17);
		viewHolder.putView(findView(AppResources.PluginId.member_logo), 18);
		viewHolder.putView(findView(AppResources.PluginId.take_photo), 19);
		viewHolder.putView(findView(AppResources.PluginId.group_name_frame), 20);
		viewHolder.putView(findView(AppResources.PluginId.group_name), 21);
		viewHolder.putView(findView(AppResources.PluginId.group_position_frame), 22);
		viewHolder.putView(findView(AppResources.PluginId.group_position), 23);
		viewHolder.putView(findView(AppResources.PluginId.my_logo), 24);
		viewHolder.putView(findView(AppResources.PluginId.my_name), 25);
		viewHolder.putView(findView(AppResources.PluginId.group_allow_dynamic_public_frame), 27);
		viewHolder.putView(findView(AppResources.PluginId.checkbox_allow_dynamic_public_cb), 28);
		viewHolder.putView(findView(AppResources.PluginId.group_transmit_frame), 29);
		viewHolder.putView(findView(AppResources.PluginId.group_dismiss_frame), 30);
		viewHolder.putView(findView(AppResources.PluginId.dismiss_title_name), 31);
		viewHolder.putView(findView(AppResources.PluginId.group_notice_frame), 32);
		viewHolder.putView(findView(AppResources.PluginId.group_notice_new_point), 33);
		viewHolder.putView(findView(AppResources.PluginId.mine_frame), 34);
		viewHolder.putView(findView(AppResources.PluginId.tail_img), 35);
		// Slot 26 is registered out of numeric order; the order of puts does not matter because
		// lookups are by key.
		viewHolder.putView(findView(AppResources.PluginId.reputation), 26);
		viewHolder.putView(findView(AppResources.PluginId.group_rating_frame), 36);
		// 关联班级/院团
		viewHolder.putView(findView(AppResources.PluginId.group_relation_room_frame), 37);
		viewHolder.putView(findView(AppResources.PluginId.text_relation_room_name), 38);
		// 所属宿舍
		viewHolder.putView(findView(AppResources.PluginId.group_sushe_frame), 39);
		viewHolder.putView(findView(AppResources.PluginId.text_sushe_name), 40);
		// 管理
		viewHolder.putView(findView(AppResources.PluginId.group_mana_frame), 41);
		viewHolder.putView(findView(AppResources.PluginId.text_mana_number), 42);

		viewHolder.putView(findView(AppResources.PluginId.group_setting_logo_parent), -1);
		viewHolder.putView(findView(AppResources.PluginId.title_name_score), 44);
		viewHolder.putView(findView(AppResources.PluginId.ratingbar_group_setting), 43);



		// Each of these rows is matched to a branch in onClick; a slot added here without a
		// matching branch does nothing when tapped.
		viewHolder.getView(1).setOnClickListener(this);
		viewHolder.getView(3).setOnClickListener(this);
		viewHolder.getView(5).setOnClickListener(this);
		viewHolder.getView(8).setOnClickListener(this);
		viewHolder.getView(10).setOnClickListener(this);
		viewHolder.getView(12).setOnClickListener(this);
		viewHolder.getView(14).setOnClickListener(this);
		viewHolder.getView(15).setOnClickListener(this);
		viewHolder.getView(17).setOnClickListener(this);
		viewHolder.getView(19).setOnClickListener(this);
		viewHolder.getView(22).setOnClickListener(this);
		viewHolder.getView(27).setOnClickListener(this);
		viewHolder.getView(29).setOnClickListener(this);
		viewHolder.getView(30).setOnClickListener(this);
		viewHolder.getView(32).setOnClickListener(this);
		viewHolder.getView(34).setOnClickListener(this);
		viewHolder.getView(16).setOnClickListener(this);
		viewHolder.getView(20).setOnClickListener(this);
		viewHolder.getView(36).setOnClickListener(this);
		viewHolder.getView(37).setOnClickListener(this);
		viewHolder.getView(39).setOnClickListener(this);
		viewHolder.getView(41).setOnClickListener(this);

		// setupTopbar also looks up the group by id and finishes the activity when the group is
		// missing.
		setupTopbar();
		// group may already hold a value here, set by loadGroup or by an earlier screen through
		// the static field; the two relation refreshes read it without their own null check, hence
		// this guard.
		if (group != null) {
			refreshRelationRoom();
			refreshSchoolInfo();
		}
	}

	/**
	 * Re-reads the group each time it runs, because refreshAdminViews calls it again on every
	 * refreshViews.
	 */
	protected void setupTopbar() {
		final Topbar topbar = (Topbar) findView(AppResources.PluginId.topbar);
		viewHolder.putView(topbar, 1000);
		
		topbar.setTitleFlags("", true, false, true);
		
		// Looked up locally by groupId; when the group is absent, the screen shows a toast and
		// closes.
		group = ChatGroupManager.getInstance().getGroupById(groupId);
		if (group == null) {
			LogToast.showToast(context, "");
			finish();
		} else {
			// Captured as a final for the listener below, so the topbar action reflects the role
			// at the moment the topbar was last set up.
			final int adminFlag = group.getMemberAdminFlag(BaseApplication
					.getInstance().getAccountId());
			
			//显示正确的右侧图标
			if (adminFlag > 0) {
				// Members with any admin flag above zero get a text action instead of the overflow
				// icon.
				topbar.setRightText("", 4);
			} else {
				topbar.setIconRes(AppResources.KeyWordPicIds.top_point_menu, 4);
			}
			
			//设置点击监听器
			topbar.setmListener(new Topbar.OnTopbarClickListener() {
				
				@Override
				public void onRightClick(View v) {
					// The right action only closes the screen.
					finish();
				}
				
				@Override
				public void onRight2Click(View v) {
					
				}
				
				@Override
				public void onLeftClick(View v) {
					// Single-item menu; with minFlag 4, the first item (which 0) maps to item 4 in
					// showMenu, which opens the top menu page.
					String[] menuItems = {""};
					
					if (adminFlag > 0) {
						// Admins go to the group manager screen, which receives the group id.
						Intent intent = new Intent(context, IMGroupManagerAct.class);
						intent.putExtra("ARG_GROUP_ID", group.getId());
						
						startActivity(intent);
					} else {
						showMenu(menuItems, 4);
					}
				}
			});
		}
	}

	protected void onLianyiGroup() {
		// 子类实现
	}

	protected void onBindPhoneRequired() {
		// 子类实现
	}

	/**
	 * Groups with a positive lianyi id are handed to onLianyiGroup and skip all of the redraw
	 * below.
	 */
	protected void refreshViews() {

		if (group != null && group.getLianyiId() > 0) {
			onLianyiGroup();
			return;
		}

		if (group != null) {
			// 刷新群组信息
			group = ChatGroupManager.getInstance().findGroup(group.getId());
			
			// The group was just re-read by id, so each refresh below sees the latest saved copy.
			refreshCardName();
			
			refreshLogo();

			setRefreshPending(true);
			// The group id is shown as plain digits, e.g. id 1024 becomes the text 1024.
			viewHolder.getTextView(4).setText("" + group.getId());

			refreshMembers();
			refreshMessageFlag();
			refreshFriendFlag();

			refreshDesc();
			// Order matters: refreshAdminViews recomputes myAdminFlag from members, and
			// refreshAddress and refreshMyInfo, which run after it, read that flag.
			refreshAdminViews();
			refreshName();
			refreshAddress();
			refreshMyInfo();
			refreshDynamicPublic();
			refreshNoticePoint();
			refreshRelationRoom();
			refreshSchoolInfo();
			refreshScore();
		} else if (members != null && !members.isEmpty()) {
			// Reached on the single-chat path, where there is no group but setMembers has supplied
			// the contact.
			viewHolder.getViewAs(1000, Topbar.class).setText("");
		}
	}

	/**
	 * Shows the rating count in the score title and the room score on the rating bar, casting the
	 * score from double to float.
	 */
	private void refreshScore() {
		int scoreNumber = group.getRoomScoreNum();
		double scoreTotal = group.getRoomScore();

		viewHolder.getTextView(44).setText(
				"" + scoreNumber + ")");
		viewHolder.getViewAs(43, RatingBar.class)
				.setRating((float) scoreTotal);
	}

	private void refreshNoticePoint() {
		// Called from onResume and from notice-refresh events, so it first checks that the views
		// are bound before touching slot 33.
		if (viewHolder == null || viewHolder.getView(33)==null) {
			return;
		}


		// The dot stays visible while the group has an unread top-priority notice; INVISIBLE
		// rather than GONE keeps the row's layout unchanged.
		if (group != null
				&& group.getTopPriorityUnreadNotice() != null
		) {
			viewHolder.getView(33).setVisibility(View.VISIBLE);
		} else {
			viewHolder.getView(33).setVisibility(View.INVISIBLE);
		}
	}

	private void refreshDynamicPublic() {
		// A privacy value of 2 hides the whole hide-dynamic row.
		if (group.getPrivacy() == 2) {
			viewHolder.getView(27).setVisibility(View.GONE);
		} else {
			viewHolder.getView(27).setVisibility(View.VISIBLE);
            String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_HIDE_DYNAMIC");
            // The stored value defaults to 1 when unset; only the value 2 checks the box, so a
            // group with nothing saved shows it unchecked.
            int storedValue = settingStore.get(key, Integer.class, 1);
			
            viewHolder.getViewAs(28, CheckBox.class)
					.setChecked((storedValue==2?true:false));
		}
	}

	private void refreshMyInfo() {
		
		final ImageView logoView = viewHolder
				.getViewAs(24, CircularImage.class);
		
		ImageLoader.getInstance().loadImage(context, logoView,
				BaseApplication.getInstance().getAccountLogo());
		// Name and avatar come from the session, not from the group record.
		viewHolder.getTextView(25).setText(BaseApplication.getInstance().getAccountName());
		GroupMember selfData = ChatGroupManager.getInstance().findMember(group.getId(),
				BaseApplication.getInstance().getAccountId());
		// The reputation and the role badge need the user's own member record in this group;
		// without one, both keep their previous state.
		if (selfData != null) {
			viewHolder
					.getViewAs(26, CusFameLayout.class)
					.setReputations(selfData.getReputations(), ChatGroupManager.getInstance().getNonRecommendGroupKeys());

			final ImageView iv = viewHolder.getImageView(35);
			// The badge relies on myAdminFlag, so refreshAdminViews must run first.
			if (myAdminFlag == GroupMember.ADMIN_FLAG_CREATOR) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(AppResources.KeyWordPicIds.icon_flag_creator);
			} else if (myAdminFlag == GroupMember.ADMIN_FLAG_ADMIN) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(AppResources.KeyWordPicIds.icon_flag_manager);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An admin flag of exactly 2 takes the dismiss path, which needs a bound mobile number and
	 * then a password; every other flag takes the plain quit confirmation.
	 */
	private void onDismissClick() {
		if (group.getMemberAdminFlag(BaseApplication.getInstance()
				.getAccountId()) == 2) {
			final CloudContact userInfo=BaseApplication.getInstance().getCloudContact();
			
			if (!TextUtils.isEmpty(userInfo.getMobile())) {
				dismissWithPassword();
			} else {
				onBindPhoneRequired();
			}
		} else {
			showQuitDialog();
		}
	}

	/**
	 * Confirmation for leaving the group; on server success, exitGroup removes the group locally
	 * and closes the screen.
	 */
	private void showQuitDialog() {
		DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
		builder.setMessage("" + group.getName() + "(" + group.getId()
				+ ") 退出后您将不再接收该群的消息！");
		builder.setPositiveButton("", new DialogBuilder.Builder.ButtonClickListener() {

			@Override
			public void onClick(DialogInterface dialog, View view) {
				// The loading dialog shown here is dismissed in both callbacks.
				showWaiting();
				RoomApi.leaveRoom(group.getId(), new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object attachment, JSONObject json) {
						exitGroup();//退群
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Object attachment, String errorMessage) {
						LogToast.showToast(context, "" + errorMessage);
						dismissLoadingDialog();
					}
				});				
			}
		});
		
		builder.create().show();
	}
	
	protected void openMine() {
		// 子类实现
	}

	/**
	 * Opens the transfer screen by URI, passing the group id and a MyFilter whose needRemove drops
	 * members who have not been saved contacts for at least seven days.
	 */
	private void openTransferGroup() {
		MyFilter filter = new MyFilter();
		Intent intent = new Intent("com.valleren.action.view");
		intent.putExtra("ARG_TITLE", "");
		intent.putExtra("ARG_FILTER", filter);
		intent.putExtra("ARG_GROUP_ID", group.getId());
		intent.setData(Uri.parse("lianxizq://trans_group_member/detail"));

		SystemSettingsJumper.startActivityWithContext(context, intent);
	}

	private void refreshAddress() {
		viewHolder.getTextView(23).setText(group.getAddress());
		// A common member with an empty address cannot open the position row; creators and admins
		// always can.
		if (group.getAddress().equals("") && myAdminFlag == GroupMember.ADMIN_FLAG_COMMON) {
			viewHolder.getView(22).setClickable(false);
		} else {
			viewHolder.getView(22).setClickable(true);
		}
	}

	/**
	 * Builds a styled string: the group type name colored with the bottom-menu color, followed by
	 * the group name.
	 */
	private void refreshName() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String typeName = group.getTypeB();
		SpannableString type = new SpannableString(typeName);
		ForegroundColorSpan typenameSpan = new ForegroundColorSpan(context
				.getResources().getColor(AppResources.PluginColor.public_bottom_menu));
		// The span runs from 0 to the full length of the type name; SPAN_EXCLUSIVE_EXCLUSIVE keeps
		// it from spreading over the text appended after it.
		type.setSpan(typenameSpan, 0, typeName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(type);
		builder.append("");
		builder.append(group.getName());
		viewHolder.getTextView(21).setText(builder);
	}

	/**
	 * 刷新管理权限
	 */
	private void refreshAdminViews() {
		// The topbar is rebuilt first so that its action matches the current role.
		setupTopbar();

		// Reset to 0, then taken from the first member whose id equals the current account; it
		// stays 0 when the user is not in members.
		myAdminFlag = 0;
		for (int i = 0; i < members.size(); i++) {
			GroupMember member = members.get(i);
			if (member.getId() == BaseApplication.getInstance().getAccountId()) {
				myAdminFlag = member.getAdminFlag();
				break;
			}
		}

		// Defaults for non-creators: the transfer row is hidden and the name and description rows
		// get non-pressable backgrounds; the creator branch below overrides these.
		viewHolder.getView(29).setVisibility(View.GONE);
		viewHolder
				.getView(20)
				.setBackgroundResource(
						AppResources.KeyWordPicIds.public_full_margin_15dp_divider_blank_normal);
		viewHolder
				.getView(16)
				.setBackgroundResource(
						AppResources.KeyWordPicIds.public_full_margin_15dp_divider_one_or_last_normal);
		// Creators get the photo button, the transfer row, narrow dismiss-button margins and
		// pressable backgrounds, matching onClick, which lets only creators edit the name and the
		// description.
		if (myAdminFlag == GroupMember.ADMIN_FLAG_CREATOR) {

			viewHolder.getView(19).setVisibility(View.VISIBLE);
			viewHolder.getView(29).setVisibility(View.VISIBLE);
			((ViewGroup.MarginLayoutParams) viewHolder.getView(30).getLayoutParams()).leftMargin = DensityUtil
					.dip2px(context, 12.5f);
			((ViewGroup.MarginLayoutParams) viewHolder.getView(30).getLayoutParams()).rightMargin = DensityUtil
					.dip2px(context, 5f);
			viewHolder.getTextView(31).setText("");
			viewHolder
					.getView(20)
					.setBackgroundResource(
							AppResources.KeyWordPicIds.public_full_margin_15dp_divider_blank_selector);
			viewHolder
					.getView(16)
					.setBackgroundResource(
							AppResources.KeyWordPicIds.public_full_margin_15dp_divider_one_or_last_selector);
		} else if (myAdminFlag == GroupMember.ADMIN_FLAG_ADMIN) {
			// Admins and common members see no photo button and a dismiss button inset 50dp on
			// both sides.
			viewHolder.getView(19).setVisibility(View.GONE);
			viewHolder.getView(29).setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams) viewHolder.getView(30).getLayoutParams()).leftMargin = DensityUtil
					.dip2px(context, 50f);
			((ViewGroup.MarginLayoutParams) viewHolder.getView(30).getLayoutParams()).rightMargin = DensityUtil
					.dip2px(context, 50f);
			viewHolder.getTextView(31).setText("");
		} else {
			// Unlike the admin branch, slot 29 is not set here, but the defaults above have
			// already hidden it.
			viewHolder.getView(19).setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams) viewHolder.getView(30).getLayoutParams()).leftMargin = DensityUtil
					.dip2px(context, 50f);
			((ViewGroup.MarginLayoutParams) viewHolder.getView(30).getLayoutParams()).rightMargin = DensityUtil
					.dip2px(context, 50f);
			viewHolder.getTextView(31).setText("");
		}
	}

	/**
	 * 刷新关联班级信息
	 */
	private void refreshRelationRoom() {
		// A relation flag of 1 is the linked case; the else-if below covers every remaining case,
		// including a missing relation.
		if (group.getRelationRoomInfo() != null
				&& group.getRelationRoomInfo().getFlag() == 1) {
			viewHolder.getTextView(38).setText(
					"");
		} else if (group.getRelationRoomInfo() == null
				|| group.getRelationRoomInfo() != null
				&& group.getRelationRoomInfo().getFlag() != 1) {
			viewHolder.getTextView(38).setText("");
		}
	}

	/**
	 * 刷新关联班级中学校信息
	 */
	private void refreshSchoolInfo() {
		// Uses the same flag-1 split as refreshRelationRoom, but fills the dormitory text.
		if (group.getRelationRoomInfo() != null
				&& group.getRelationRoomInfo().getFlag() == 1) {
			if (!TextUtils.isEmpty(group.getRelationRoomInfo().getIdentity())
					&& "".equals(group.getRelationRoomInfo().getIdentity())) {
				viewHolder.getTextView(40).setText("");
			} else {
				String school = group.getRelationRoomInfo().getSchool();
				String number = group.getRelationRoomInfo().getNumber();
				String gender = group.getRelationRoomInfo().getGender() == 1 ? ""
						: "";

				// Joins the school, number and gender text with two spaces between each part.
				StringBuilder sb = new StringBuilder();
				sb.append(school);
				sb.append("  ");
				sb.append(number);
				sb.append("  ");
				sb.append(gender);
				viewHolder.getTextView(40).setText(sb.toString());
			}
		} else if (group.getRelationRoomInfo() == null
				|| group.getRelationRoomInfo() != null
				&& group.getRelationRoomInfo().getFlag() != 1) {
			viewHolder.getTextView(40).setText("");
		}
	}

	private void showCardNameDialog() {
		// The editor is bound to this group's id and cannot be dismissed by touching outside it.
		GroupCardEditDialog dialog = new GroupCardEditDialog(context, group.getId());
		dialog.setTitle("");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setListener(new GroupCardEditDialog.OnCardEditListener() {
			
			@Override
			public void onConfirm(final String newCardName) {
				
				int curEnabled;
				
				// Reads the stored card-enable flag; a missing or non-numeric value makes parseInt
				// throw NumberFormatException, and the catch falls back to 2.
				try {
					final String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_CARD_ENABLE");
					final String storedEnabledString = settingStore.getString(key);
					curEnabled = Integer.parseInt(storedEnabledString);
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
					
					curEnabled = 2;
				}

				// Example: a stored 1 sends 1, while a stored 3 or no stored value sends 2.
				final int newEnabled = (curEnabled == 1) ? curEnabled : 2;//一旦启用，则不允许禁用
				
				// No waiting dialog is opened before this request, so both callbacks dismiss the
				// loading dialog only if it is shown.
				RoomApi.changeCard(group.getId(), newCardName, newEnabled, new HttpCallback() {
						@Override
						public void onFailure(Object tag, HTTPException e) {
							dismissLoadingDialogIfShown();
							showToast("");
						}
						
						@Override
						public void onSuccess(Object tag, String content) {
							dismissLoadingDialogIfShown();

							try {
								JSONObject json = new JSONObject(content);
								// Success is the boolean ok field; a missing field counts as
								// false, and a body that is not JSON falls into the catch below.
								boolean success = json.optBoolean("ok");
								json.optString("msg");
								
								if (success) {
									
									showToast("");
									
									// The new card is written into the group member and saved,
									// then cached under KEY_GROUP_MY_CARD, which refreshCardName
									// prefers over the group nickname.
									group.changePersonCardName(selfAccountId, newCardName);
									ChatGroupManager.getInstance().saveGroup(context, group);
									
                                    String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_MY_CARD");
                                    settingStore.put(context, key, newCardName);

									refreshCardName();
									
									// Posted on EventBus as an Intent so that screens listening
									// for this action can refresh.
									Intent intent = new Intent("com.valleren.action.send.im.data.set.change");
									EventBus.getDefault().post(intent);
								} else {
									showToast("");
								}
								
							} catch (Exception e) {
								showToast("");
							}
						}
				});
			}
			
			@Override
			public void onCancel() {
			}
		});
		
		dialog.show();
	}

    /**
     * A non-empty cached card overrides the nickname found in the group; an empty or missing
     * cached card falls back to that nickname.
     */
    private void refreshCardName() {
        final String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_MY_CARD");
        String defaultName = group.findSelfNickName();
        String cardName = settingStore.getString(key);
        if(!TextUtils.isEmpty(cardName)) defaultName = cardName;
        viewHolder.getTextView(9).setText(defaultName);
    }
	

	/**
	 * The loader receives the privacy value and the room type along with the logo path.
	 */
	private void refreshLogo() {
		ImageView logoView = viewHolder.getImageView(1);
		GroupIconLoader.loadGroupImage(context,
				group.getLogo(),
				group.getPrivacy(),
				group.getRoomType(),
				logoView);
	}

	/**
	 * The stored receive mode defaults to 2 and is turned into display text by ImOptionLists;
	 * saveMessageFlag writes this same key after a successful change.
	 */
	private void refreshMessageFlag() {
        String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_MY_MESSAGE_FLAG");
        int modeIndex = settingStore.get(key, Integer.class, 2);
		String modeName = ImOptionLists.getReceiveModeText(modeIndex);
		viewHolder.getViewAs(11, TextView.class).setText(modeName);
	}
	
	/**
	 * The friend-add mode defaults to 1 when nothing is stored.
	 */
	private void refreshFriendFlag() {
        String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_MY_FRIEND_FLAG");
        int modeIndex = settingStore.get(key, Integer.class, 1);
		String modeName = ImOptionLists.getFriendAddModeText(modeIndex);
		viewHolder.getTextView(13).setText(modeName);
	}

	private void refreshDesc() {
		viewHolder.getTextView(17).setText(group.getDesc());
	}


	/**
	 * minFlag为第一个菜单项对应的编号
	 */
	private void showMenu(String[] menu, final int minFlag) {
		
		// One callback is shared by all menu items; the chosen flag travels in its attachment
		// field and comes back through onFlagResult on success.
		final RoomApi.ResponseCallback callback = new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject json) {
				dismissLoadingDialog();
				onFlagResult(minFlag, attachment);
			}

			@Override
			public void onFailure(Object tag, String errorMessage) {
				dismissLoadingDialog();
				LogToast.showMessage(context, "" + errorMessage);
			}
		};
		
		final ListDialog listDialog = new ListDialog(context, menu);

		listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, int which) {
				
				// which is the tapped index, and which+minFlag is the item number: 1 to 3 are
				// receive modes, 4 is the top menu page, 5 is take photo and 6 is pick from media.
				// Example: the receive-mode menu (minFlag 1) tapped at index 2 gives item 3 and
				// sends flag 3.
				if (which+minFlag >= 1 && which+minFlag <= 3) {
					// The flag sent is which+1, which equals the item number when minFlag is 1.
					int flag = which + 1;
					callback.attachment = flag;
					showWaiting();
					RoomApi.changeMyMessageFlag(group.getId(), flag, callback);
				}
				// With the topbar menu (minFlag 4), index 0 lands here.
				if (which+minFlag == 4) {
					BitmapUtils.openTopMenuPage(context);
				}
				// The photo menu uses minFlag 5, so index 0 takes a photo and index 1 reaches item
				// 6.
				if (which+minFlag == 5) {
					GroupIconLoader.getGroupIconLoader().takePhoto(context);
				}
				if (which+minFlag == 6) {
					GroupIconLoader.getGroupIconLoader().openDefaultMedia(context);
				}
			}
		});
		
		listDialog.showDialog();
	}

	/**
	 * 根据菜单编号处理请求结果
	 */
	private void onFlagResult(int minFlag, Object attachment) {
		// Only the receive-mode menu (minFlag 1) has a server result to store; it saves the flag,
		// then redraws the mode text.
		switch (minFlag) {
		case 1:
			saveMessageFlag((Integer) attachment);
			refreshMessageFlag();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Compares the tapped view with each slot in turn; the branches are independent ifs, so a view
	 * that matches none of them does nothing.
	 */
	@Override
	public void onClick(View view) {
		//我的信息
		if (view == viewHolder.getView(34)) {
			openMine();
		}
		
		//聊天头像
		if (view == viewHolder.getView(1)) {
			openLogoPicker();
		}
		
		//群二维码名片
		if (view == viewHolder.getView(3)) {
			// The whole group object is passed as an extra to the QR code screen.
			Intent intent = new Intent(context, IMConverGroupQrcodeAct.class);
			intent.putExtra("group", group);
			context.startActivity(intent);
		}
		
		//群成员
		if (view == viewHolder.getView(5)) {
			// With an empty member list, the tap is ignored.
			if (group.getMembers().isEmpty()) {
				return;
			}
			
			BitmapUtils.openGroupMembers(context,
					group.getId());
		}
		
		//群名片
		if (view == viewHolder.getView(8)) {
			showCardNameDialog();
		}
		
		//消息免打扰
		if (view == viewHolder.getView(10)) {
			// The receive-mode names start at item 1, so the tapped index i maps to flag i+1.
			showMenu(ImOptionLists.receiveModeNames, 1);
		}
		
		//允许将我加为好友
		if (view == viewHolder.getView(12)) {
			openFriendSetting();
		}
		
		//聊天记录
		if (view == viewHolder.getView(14)) {
			Intent intent = new Intent("com.valleren.action.view");
			
			Uri uri = Uri.parse("lianxizq://search/detail");
			
			int SEARCH_AREA_GROUP_IMDATA = 2;
			int searchArea = SEARCH_AREA_GROUP_IMDATA;
			// Passes search area 2 together with this group's id to the search screen.
			intent.putExtra("search_area", searchArea);
			intent.putExtra("imGroupId", groupId);
			
			intent.setData(uri);
			context.startActivity(intent);		
		}
		
		//分享
		if (view == viewHolder.getView(15)) {
			new ShareMenuDialog(context,
					groupId).showAtBottom();
		}

		//介绍
		if (view == viewHolder.getView(16)) {
			// Only the creator may edit; for everyone else, the tap is ignored.
			if (myAdminFlag == GroupMember.ADMIN_FLAG_CREATOR) {
				editDesc();
			}
		}
		
		//群名称
		if (view == viewHolder.getView(20)) {
			if (myAdminFlag == GroupMember.ADMIN_FLAG_CREATOR) {
				editName();
			}
		}
		
		if (view == viewHolder.getView(36)) {
			openRatingPage();
		}
		
		// Passes the current relation info and the address to the join-zone screen.
		if (view == viewHolder.getView(37)) {
			//关联班级
			ImIntents.openJoinZone(context, groupId, group.getRelationRoomInfo(),
					group.getAddress(), false);
		}
		
		if (view == viewHolder.getView(39)) {
			//所属宿舍，暂无操作
		}
		
		if (view == viewHolder.getView(41)) {
			// The management row only shows a toast here.
			LogToast.showToast(context, "");
		}
		
		if (view == viewHolder.getView(19)) {
			// Two localized items, take photo and pick from local, shown with minFlag 5.
			String[] menuItems = {
				context.getResources().getString(AppResources.StringIds.photos_wall_menu_title_take_photo),
				context.getResources().getString(AppResources.StringIds.photos_wall_menu_title_take_photo_from_local)
			};
			
			showMenu(menuItems, 5);
		}
		
		if (view == viewHolder.getView(22)) {
			openPosition();
		}
		
		if (view == viewHolder.getView(27)) {
			//是否隐藏动态
			
			final CheckBox checkBox = viewHolder.getViewAs(28, CheckBox.class);
			// The box is flipped before the request, so the flag sent reflects the new state; on
			// failure, refreshDynamicPublic restores the box from the stored value, which has not
			// changed.
			checkBox.setChecked(!checkBox.isChecked()?true:false);
			final int flag = ImOptionLists.invertedBooleanToMode(checkBox.isChecked());
			
			//请求接口
			showWaiting();
			RoomApi.setHideDynamic(group.getId(), flag, new RoomApi.ResponseCallback() {
				
				@Override
				public void onSuccess(Object attachment, JSONObject json) {
					dismissLoadingDialog();
					
					// The value is saved only after server success, and then the box is redrawn
					// from the saved value.
					saveHideDynamicFlag(flag);
					
					refreshDynamicPublic();
				}
				
				@Override
				public void onFailure(Object attachment, String errorMessage) {
					dismissLoadingDialog();
					
					refreshDynamicPublic();
					
					LogToast.showMessage(context, ""+errorMessage);
				}
			});
		}
		
		if (view == viewHolder.getView(29)) {
			openTransferGroup();
		}
		
		if (view == viewHolder.getView(30)) {
			// Dismiss or quit, chosen by role in onDismissClick.
			onDismissClick();
		}
		
		if (view == viewHolder.getView(32)) {
			openNotice();
		}
	}

	protected void openNotice() {
		// 打开群公告
	}

	protected void openLogoPicker() {
		// 子类实现
	}

	/**
	 * Writes the receive mode that refreshMessageFlag reads.
	 */
	private void saveMessageFlag(int flag) {
        String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_MY_MESSAGE_FLAG");
        settingStore.put(context, key, flag);
	}

	/**
	 * Writes the hide-dynamic value that refreshDynamicPublic reads.
	 */
	private void saveHideDynamicFlag(int flag) {
        String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_HIDE_DYNAMIC");
        settingStore.put(context, key, flag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled results are ignored. Request codes 1000 and 1002 come from editName and
		// editDesc, 7014 and 7015 bring an image to crop, and 7011 and 7012 return the cropped
		// image.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
				String name = intent.getStringExtra("return_value");
				// Only a non-empty name that differs from the current one is sent, so saving
				// unchanged text makes no request.
				if (!TextUtils.isEmpty(name) && !name.equals(group.getName())) {
					updateName(name);
				}
				break;

			case 1002:
				String desc = intent.getStringExtra("return_value");

				// Same rule as for the name: empty or unchanged descriptions are not sent.
				if (!TextUtils.isEmpty(desc) && !desc.equals(group.getDesc())) {
					updateDesc(desc);
				}
				break;

			case 1003:
				String address = intent.getStringExtra("key_return_title2");

				// -180 is the default for both coordinates and serves as the missing marker; if
				// either coordinate is missing, a toast is shown instead of an update.
				double lat = intent.getDoubleExtra("key_return_position_lat",
						-180);
				double lng = intent.getDoubleExtra("key_return_position_lng",
						-180);

				if (lat != -180 && lng != -180) {
					updateLocation(lat, lng, address);
				} else {
					LogToast.showToast(context, "");
				}
				break;

			case 7011:
			case 7012: {
				if (intent != null) {
					String path = intent
							.getStringExtra("image-path");
					
					Log.v("test", "PHOTO_CROP path =" + path);

					if (StringUtil.isNotEmpty(path)) {
						if (!path.startsWith("file://")) {
							path = "file://" + path;
						}
						uploadLogo(path);
					}
				}else {
					LogToast.showToast(context, "");
				}
				break;
			}

			case 7014: {
				// Camera result: the file recorded by GroupIconLoader must exist; it is then
				// cropped with request code 7011, which comes back to the case above.
				if (GroupIconLoader.getGroupIconLoader().getCameraFile() == null
						|| !GroupIconLoader.getGroupIconLoader().getCameraFile().exists()) {
					LogToast.showToast(context, "");
				} else {
					String imagePath = GroupIconLoader.getGroupIconLoader()
							.getCameraFile().getPath();
					
					GroupIconLoader.getGroupIconLoader().cropPhoto(context,
							null,
							imagePath,
							7011);
				}
				break;
			}

			case 7015: {
				if (intent != null) {
					String imagePath = intent
							.getStringExtra("back_with_photo");

					if (StringUtil.isNotEmpty(imagePath)) {
						// Media result: the chosen path is cropped with request code 7012, which
						// also comes back to the upload case.
						GroupIconLoader.getGroupIconLoader().cropPhoto(context,
								null,
								imagePath,
								7012);
					} else {
						LogToast.showToast(context, "");
					}
				}else {
					LogToast.showToast(context, "");
				}
				break;
			}

			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Loading starts at creation; its results arrive through setMembers, possibly later from a
		// network or contact callback.
		loadGroup();
	}

	/**
	 * Two steps: a confirmation dialog, then a password dialog whose input is checked with
	 * PasswordVerifier before the user leaves the room.
	 */
	protected void dismissWithPassword() {
		DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
		builder.setMessage("解散群我们的友谊就不再了，你真的忍心吗？");
		builder.setPositiveButton("",
				new DialogBuilder.Builder.ButtonClickListener() {

					@Override
					public void onClick(DialogInterface dialog, View view) {
						final LXDialog_Deprecated dialog2 = new LXDialog_Deprecated(
								context,
								"",
								"为保障你的数据安全，解散群之前请填写原密码。");
						dialog2.getEditText().setVisibility(View.VISIBLE);
						dialog2.setListener(new LXDialog_Deprecated.DialogListener() {

							@Override
							public void onNegative() {
							}

							@Override
							public void onPositive() {
								final String password = dialog2.getInput();
								// Empty input shows a toast and sends nothing.
								if (StringUtil.isEmpty(password)) {
									showToast("");
								} else {
									showWaiting();// 验证密码
									PasswordVerifier.verifyPassword(password,
											new RoomApi.ResponseCallback() {

												@Override
												public void onMessageError(
														Object attachment,
														String header,
														String body) {
													int code = JsonUtils
															.getJsonValueFromString(
																	body,
																	"code",
																	Integer.class);
													// An error body with code -2 opens another screen
													// and hands it the typed password.
													if (code == -2) {

														Intent intent = new Intent(
																"com.valleren.action.view");
														Uri uri = Uri.parse("");
														intent.putExtra(
																"password",
																password);
														intent.setData(uri);
														// The password goes to this app's own screens only.
														intent.setPackage(context.getPackageName());
														context.startActivity(intent);
													}
												}

												@Override
												public void onSuccess(
														Object attachment,
														JSONObject json) {
													// A verified password leads to the same leaveRoom
													// call that the quit dialog makes, ending in
													// exitGroup.
													RoomApi.leaveRoom(
															group.getId(),
															new RoomApi.ResponseCallback() {

																@Override
																public void onSuccess(
																		Object attachment,
																		JSONObject json) {
																	exitGroup();//退群
																	dismissLoadingDialog();
																}

																@Override
																public void onFailure(
																		Object attachment,
																		String errorMessage) {
																	LogToast.showToast(
																			context,
																			""
																					+ errorMessage);
																	dismissLoadingDialog();
																}
															});
												}

												@Override
												public void onFailure(
														Object attachment,
														String errorMessage) {
													dismissLoadingDialog();
													LogToast.showToast(context, ""
															+ errorMessage);
												}
											});
								}
							}
						});
						dialog2.show();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Related groups are removed first, each announced through onGroupIdChanged before its
	 * deletion, then the group itself; the two posted intents refresh the group list and close the
	 * chat screen before this screen finishes.
	 */
	protected void exitGroup() {// 接口成功后

		if (group.getAllRelationsGroupList().size() > 0) {
			for (int i = 0; i < group.getAllRelationsGroupList().size(); i++) {
				ChatGroup relationGroup = group.getAllRelationsGroupList().get(i);

				onGroupIdChanged(relationGroup.getId());
				ChatGroupManager.getInstance().deleteGroup(context,
						BaseApplication.getInstance().getAccountId(),
						relationGroup.getId());
			}
		}

		onGroupIdChanged(group.getId());
		ChatGroupManager.getInstance().deleteGroup(context,
				BaseApplication.getInstance().getAccountId(), group.getId());

		eventBus.post(new Intent(
				"com.valleren.zq.ACTION_UPDATE_CHAT_GROUP_LIST"));// 更新群聊列表
		eventBus.post(new Intent("com.valleren.zq.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT"));// 关闭聊天界面
		finish();
	}

    /**
     * Null or empty input keeps the current members; the remaining steps always run and reveal the
     * content that loadGroup hid.
     */
    private void setMembers(ArrayList<GroupMember> newMembers) {
        if (newMembers != null && newMembers.size() > 0) {
            members = newMembers;
        }
        sortMembers();
        refreshViews();
        hideLoadingView();
        viewHolder.getView(0).setVisibility(View.VISIBLE);
    }

    private void setRefreshPending(boolean pending) {
    }

    /**
     * Fills the member count and the avatar strip from members, with one overlay icon per member
     * for creators and admins.
     */
    private void refreshMembers() {
        if (members != null) {
            ArrayList<String> logos = new ArrayList<String>();

            //成员为空时用自己作为群主占位
            if(members.size()==0){
                // The placeholder self entry is added to members itself, so later redraws see it
                // too and the count shows 1.
                GroupMember self = new GroupMember(BaseApplication.getInstance().getCloudContact());
                self.setAdminFlag(GroupMember.ADMIN_FLAG_CREATOR);
                members.add(self);
            }

            for (int i = 0; i < members.size(); i++) {
                GroupMember member = members.get(i);
                logos.add(member.getLogo());
            }
            viewHolder.getTextView(6).setText(
                    "" + members.size());

            TwoLinesLogoView memberLayout = viewHolder
                    .getViewAs(18, TwoLinesLogoView.class);

            memberLayout.enableCircleCut();
            memberLayout.setAllowClick(false);

            final int adminFlag = group.getMemberAdminFlag(BaseApplication
                    .getInstance().getAccountId());


            final String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_INVITE_FLAG");
            final int storedValue = settingStore.get(key, Integer.class, 1);
            
            // The invite button is hidden only for a user with an admin flag of 0 or less when the
            // stored invite flag is not 1; an unset flag defaults to 1, so the button shows by
            // default.
            if (adminFlag <= 0 && storedValue != 1) {
                memberLayout.setIsRightButtonAlwaysShow(false);
                memberLayout.setNeedRightButton(false);
            } else {
                memberLayout.setIsRightButtonAlwaysShow(true);
            }

            // flags runs parallel to logos, index for index; 0 means no overlay.
            int[] flags = new int[members.size()];
            for (int i = 0; i < members.size(); i++) {
                GroupMember member = members.get(i);
                if (member.getAdminFlag() == GroupMember.ADMIN_FLAG_CREATOR)// 群主
                {
                    flags[i] = AppResources.KeyWordPicIds.icon_flag_creator;
                } else if (member.getAdminFlag() == GroupMember.ADMIN_FLAG_ADMIN)// 管理员
                {
                    flags[i] = AppResources.KeyWordPicIds.icon_flag_manager;
                } else {
                    flags[i] = 0;
                }
            }
            memberLayout.setImagesWithOverlays(logos,
                    null,
                    CircularImage.class,
                    null,
                    null,
                    flags);
            memberLayout
                    .setOnShowMoreListener(new TwoLinesLogoView.OnShowMoreListener() {

                        @Override
                        public void onShowMore(int moreCount) {
                            inviteMembers();
                        }
                    });
        }
    }

    /**
     * Sorts members in descending order of admin flag, e.g. flags 0, 2, 1 become 2, 1, 0;
     * Collections.sort is stable, so members with equal flags keep their order.
     */
    private void sortMembers() {
        // 按管理权限从高到低排序
        Comparator<GroupMember> comparator = new Comparator<GroupMember>() {
            private int compareMembers(GroupMember o1, GroupMember o2) {
                int rs = 0;
                if (o1.getAdminFlag() > o2.getAdminFlag()) {
                    rs = -1;
                } else if (o1.getAdminFlag() < o2.getAdminFlag()) {
                    rs = 1;
                }
                return rs;
            }

            @Override
            public int compare(GroupMember o1, GroupMember o2) {
                return compareMembers(o1, o2);
            }
        };
        Collections.sort(members, comparator);
    }

	private void updateName(String name) {
		showWaiting();
		// Only the name argument is non-null; on success, the local group is updated and saved,
		// and the posted update intent comes back to onEventMainThread, which reloads the group.
		RoomApi.updateRoom(groupId, -1, -1, name, null, null, null, new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object attachment, JSONObject json) {
						group.setName(name);
						ChatGroupManager.getInstance().saveGroup(context, group);
						eventBus.post(new Intent(
								"com.valleren.help.action.update.group.info"));

						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Object attachment,
										  String errorMessage) {
						LogToast.showToast(context, "");
						dismissLoadingDialog();
					}
				});
	}

	private void editName() {
		// Uses request code 1000 and prefills the current name; the result is handled in
		// onActivityResult.
		SystemSettingsJumper.startEditActivityFull(this,
				1000,
				1,
				20,
				"",
				"",
				group.getName(),
				"",
				"");
	}

	private void updateDesc(String desc) {

		showWaiting();

		// Same flow as updateName, but with the description as the only non-null text argument.
		RoomApi.updateRoom(groupId,
				-1,
				-1,
				null,
				null,
				null,
				desc,
				new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object attachment, JSONObject json) {

						group.setDesc(desc);
						ChatGroupManager.getInstance().saveGroup(context, group);
						eventBus.post(new Intent(
								"com.valleren.help.action.update.group.info"));

						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Object attachment,
										  String errorMessage) {
						LogToast.showToast(context, "");
						dismissLoadingDialog();
					}
				});
	}

	private void editDesc() {
		// Uses request code 1002, handled in onActivityResult; 200 is passed where editName passes
		// 20.
		SystemSettingsJumper.startEditActivityFull(this,
				1002,
				2,
				200,
				"",
				"",
				group.getDesc(),
				"",
				"");
	}

	private void updateLocation(final double lat, final double lng,
								final String addrName) {
		showWaiting();

		// Uses the overload that takes coordinates and an address; the local fields change only
		// after success, and a failure shows the server's own error text.
		RoomApi.updateRoom(groupId,
				-1,
				-1,
				null,
				null,
				null,
				null,
				lat,
				lng,
				addrName,
				new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object attachment, JSONObject json) {
						group.setLat(lat);
						group.setLng(lng);
						group.setAddress(addrName);
						ChatGroupManager.getInstance().saveGroup(context, group);
						eventBus.post(new Intent(
								"com.valleren.help.action.update.group.info"));

						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Object attachment,
										  String errorMessage) {
						LogToast.showToast(context, errorMessage);
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * Two server calls in sequence: the file upload, then updateRoom with the returned filePath as
	 * the logo; each failure path dismisses the loading dialog.
	 */
	private void uploadLogo(final String imgFileName) {
		showWaiting();
		try {
			HttpRequest.uploadAsync(GroupIconLoader.getGroupIconLoader().getUploadUrl(),
					imgFileName,
					new RoomApi.ResponseCallback() {

						@Override
						public void onFailure(Object attachment,
											  String errorMessage) {
							showToast("头像上传失败");
							dismissLoadingDialog();
						}

						@Override
						public void onSuccess(Object attachment,
											  JSONObject json) {
							final String name = JsonUtils
									.getTypedJsonValue(json,
											"filePath",
											String.class);

							// A response without filePath counts as a failed upload, and no room
							// update is made.
							if (TextUtils.isEmpty(name)) {
								showToast("头像上传失败");
								dismissLoadingDialog();
								return;
							}

							RoomApi.updateRoom(group.getId(),
									-1,
									-1,
									null, name, null, null,
									new RoomApi.ResponseCallback() {

										@Override
										public void onSuccess(
												Object attachment,
												JSONObject json) {
											group.setLogo(name);
											
											ChatGroupManager.getInstance().saveGroup(context, group);

											// A full redraw so that the new logo shows.
											refreshViews();

											dismissLoadingDialog();
										}

										@Override
										public void onFailure(
												Object attachment,
												String errorMessage) {
											showToast("" + errorMessage);
											dismissLoadingDialog();
										}
									});
						}
					}, null);

		} catch (IOException e) {
			e.printStackTrace();
			// uploadAsync can throw IOException before any callback runs, so the dialog is closed
			// here.
			dismissLoadingDialogIfShown();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The notice state may have changed on another screen while this one was paused.
		refreshNoticePoint();
	}
	
	@Override
	public void onRelease() {
		// Pairs with the register call in initWidgetsAfter.
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if(intent==null) return;
		
		// A roomId of 0 means the intent is not tied to a room, and it is handled; any other id
		// must equal this group's id. Example: roomId 5 with group 7 is ignored.
		long roomId=intent.getLongExtra("roomId", 0);
		if(roomId!=0 && roomId!=group.getId()){
			return;
		}
		
		final String action = intent.getAction();

		if ("com.valleren.lx.help.group.ACTION_GROUP_NOTICE_REFRESH".equals(action)) {
			refreshNoticePoint();
		}
		if ("com.valleren.help.action.update.group.info".equals(action)) {
			// Update events, including the ones this class posts after its own edits, reload the
			// group and its members.
			loadGroup();
		}
		if ("com.valleren.action.im.card.template.add.and.set.card".equals(action)) {
			refreshCardName();
		}
		
	}
	
	@Override
	public void initWidgetsAfter() {
		eventBus.register(this);
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_group_setting;
	}

	private void loadGroup() {
		// Shows the loading view and hides the content; setMembers reverses both when data
		// arrives.
		showLoadingView();
		//直接隐藏
		viewHolder.getView(0).setVisibility(View.INVISIBLE);
		
		final ArrayList<GroupMember> list=new ArrayList<GroupMember>();
		
		// Single chat: fetchContact may return a contact at once and may also call back; each path
		// adds a member to the same list and calls setMembers.
		if (contactAccountId > 0) {
			//单聊进入

			final CloudContact contact = ContactHelper.getInstance()
					.fetchContact(contactAccountId, 0, 
							new ContactHelper.ContactCallback() {
												
				@Override
				public void onContactLoaded(CloudContact contact) {
					GroupMember member=new GroupMember(contact);
					
					list.add(member);
					
					setMembers(list);		
				}
			});
							
			if(contact!=null){

				GroupMember member=new GroupMember(contact);
				list.add(member);
				setMembers(list);
			}
		}else {
			//群聊进入
			group = ChatGroupManager.getInstance().getGroupById(groupId);

			// Group not cached: it is requested remotely and built from the returned JSON; the
			// failure callback takes no action.
			if (group==null) {//本地不存在，需要远程获取
				
				ChatGroupManager.getInstance().requestGroup(context,
						groupId, 0, new RoomApi.ResponseCallback() {

							@Override
							public void onSuccess(Object attachment,
									JSONObject json) {
								group = new ChatGroup(json);
								
								setMembers(group.getMembers());

							}

							@Override
							public void onFailure(Object attachment,
									String errorMessage) {
							}
						});	
			}else {

				setMembers(group.getMembers());	
			}
		}
	}
	
	/**
	 * Removal filter for the transfer screen: it keeps a member only if the current account's
	 * saved contacts include them and they became friends at least seven days before the filter
	 * was created.
	 */
	static class MyFilter extends AbsFilter<GroupMember> {

		/**
		 * The reference time is fixed when the filter is built, not when needRemove runs.
		 */
		long curTime = System.currentTimeMillis();

		/**
		 * 7*24*60*60*1000 is 604,800,000 ms; it is computed in int, which it fits, and then
		 * widened to long.
		 */
		final long TIME_7_DAYS = 7 * 24 * 60 * 60 * 1000;

		/**
		 * The contacts are loaded once, when the filter is built, keyed by account id.
		 */
		HashMap<Long, CloudContact> directContactListFromFile = ContactController
				.loadGroupContacts(
						BaseApplication.getInstance(),BaseApplication.getInstance().getAccountId());

		@Override
		public boolean needRemove(GroupMember src) {
			// With no contact map, every member is removed.
			if (directContactListFromFile == null) {
				return true;
			} else {
				CloudContact c = directContactListFromFile.get(src
						.getAccountId());

				if (c == null) {
					return true;
				} else {
					long old = c.getTimeBecomeFriend();
					// Example: a friend of three days gives a difference below 604,800,000 and is
					// removed; a friend of ten days is kept.
					if ((curTime - old) < TIME_7_DAYS) {
						return true;
					}
				}
			}

			return false;
		}

	}
}
