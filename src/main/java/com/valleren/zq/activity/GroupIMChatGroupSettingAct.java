/*
 * Specializes the shared IM group settings screen by filling in its hooks: clearing unread counts,
 * opening related pages, dismissing the group and inviting contacts. For groups whose lianyiId is
 * above 0, initViews shows a dedicated info view and hides the normal setting frames. It also
 * wires an add-friend frame whose text shows a per-group flag kept in settingStore. Dismissal runs
 * a confirm dialog, then password verification, then RoomApi.leaveRoom before exitGroup. Inviting
 * starts a contact picker with request code 1000, and onActivityResult joins the returned account
 * ids and sends them to GroupApi.inviteToRoom.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.ImOptionLists;
import com.valleren.plugin.im.IMGroupSettingAct;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.location.PasswordVerifier;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.PwdAuthCodeAct;
import com.valleren.zq.view.CusLianyiGroupInfoViewInSettingPage;
import com.valleren.zq.view.TransGroupInfoView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupIMChatGroupSettingAct extends IMGroupSettingAct {

	private CusLianyiGroupInfoViewInSettingPage lianyiInfoView;

	/**
	 * These two views are assigned only in the lianyiId branch of initViews; onLianyiGroup,
	 * refreshCardName and onClick use them afterwards.
	 */
	private TextView addFriendText;

	private View addFriendFrame;

	@Override
	protected void onGroupIdChanged(long groupId) {
		// 清除未读消息数
		GroupApplication.getInstance().getUnreadManager().clearImUnreadCount(this, contactAccountId, groupId, 0);
		// Unread state is held in two places here, so both are cleared for this group.
		ImMessageManager.clearNewMsgCount(this, contactAccountId, groupId);
	}

	@Override
	protected void initViews(View view) {
		// Runs before the lianyi changes so they are applied on top of the base setup.
		super.initViews(view);
		// lianyiId 大于 0 时显示专用信息视图，并隐藏普通群的设置项
		if (group != null && group.getLianyiId() > 0) {
			lianyiInfoView = (CusLianyiGroupInfoViewInSettingPage) findViewById(R.id.lianyi_group_info_view);
			lianyiInfoView.setVisibility(View.VISIBLE);
			lianyiInfoView.setListener(new CusLianyiGroupInfoViewInSettingPage.CancelListener() {
				@Override
				public void onCancel() {
					// The waiting dialog is dismissed in both callbacks; only a successful
					// cancelRelation leads to exitGroup.
					showWaiting();
					RoomApi.cancelRelation(group.getId(), new RoomApi.ResponseCallback() {
						@Override
						public void onSuccess(Object data, JSONObject json) {
							dismissLoadingDialog();
							exitGroup();
						}

						@Override
						public void onFailure(Object msg, String response) {
							dismissLoadingDialog();
							LogToast.showToast(activity, response);
						}
					});
				}
			});

			// 部分不显示
			viewHolder.getView(27).setVisibility(View.GONE);
			findViewById(R.id.normal_group_frame_1).setVisibility(View.GONE);
			findViewById(R.id.normal_group_frame_2).setVisibility(View.GONE);
			findViewById(R.id.normal_group_frame_3).setVisibility(View.GONE);

			addFriendFrame = findViewById(R.id.group_member_add_friend_frame);
			addFriendText = (TextView) findViewById(R.id.text_member_add_friend);
			// This activity is the click listener, so onClick routes taps on the frame to
			// refreshScore.
			addFriendFrame.setOnClickListener(this);
		}
	}

	@Override
	protected void setupTopbar() {
		super.setupTopbar();
		// Same lianyiId test as initViews, so only those groups get the changed title flags.
		if (group != null && group.getLianyiId() > 0) {
			Topbar topbar = viewHolder.getViewAs(1000, Topbar.class);
			topbar.setTitleFlags("群设置", true, false, false);
		}
	}

	@Override
	protected void onLianyiGroup() {
		lianyiInfoView.bind(group);
		// An admin flag below 2 hides the frame: a member with flag 1 sees no add-friend option,
		// one with flag 2 does.
		if (group.getMemberAdminFlag(BaseApplication.getInstance().getAccountId()) < 2) {
			addFriendFrame.setVisibility(View.GONE);
		} else {
			addFriendFrame.setVisibility(View.VISIBLE);
		}

		// Shows the stored flag as soon as the group is bound.
		this.refreshCardName();
	}

	@Override
	protected void onBindPhoneRequired() {
		// 必须先绑定手机号码才能解散群
		DialogBuilder builder = new DialogBuilder.Builder(activity).setMessage("为了保证您的数据安全，请先绑定手机号码，再来解散群吧")
				.setPositiveButton("去绑定", new DialogBuilder.Builder.ButtonClickListener() {
					@Override
					public void onClick(DialogInterface arg0, View arg1) {
						// The positive button only leads to the binding list; dismissal itself is
						// not retried from here.
						ActivityNavigator.startGroupBindList(activity, null);
					}
				}).create();
		builder.show();
	}

	@Override
	protected void dismissWithPassword() {
		final TransGroupInfoView view = new TransGroupInfoView(activity);

		long now = System.currentTimeMillis();
		HashMap<Long, CloudContact> contacts = ContactController.loadGroupContacts(activity,
				BaseApplication.getInstance().getAccountId());
		ArrayList<GroupMember> yearMembers = group.getMembersExceptSelf();
		final ArrayList<GroupMember> sevendays = new ArrayList<GroupMember>();
		// Members who are contacts are removed from yearMembers, leaving non-friends for the logo
		// row. Those who became friends at least 7 days ago go into sevendays as transfer
		// candidates. With no contacts map, nothing is removed and sevendays stays empty.
		if (contacts != null) {
			for (int i = 0; i < yearMembers.size(); i++) {
				GroupMember member = yearMembers.get(i);
				CloudContact contact = contacts.get(member.getAccountId());
				if (contact != null) {
					yearMembers.remove(i);
					// Stepping back one keeps the element that shifted into slot i from being
					// skipped after the removal.
					i--;

					long being = contact.getTimeBecomeFriend();
					// 7 * 24 * 3600 * 1000 is 604,800,000, inside int range, so the product does
					// not overflow before the long subtraction.
					if (now - being >= 7 * 24 * 3600 * 1000) {
						sevendays.add(member);
					}
				}
			}
		}

		view.setLogos(yearMembers);

		final DialogBuilder builder = new DialogBuilder.Builder(activity)
				.setMessage("解散群我们的友谊就不再了，你真的忍心吗？").setPositiveButton("解散", new DialogBuilder.Builder.ButtonClickListener() {
					@Override
					public void onClick(DialogInterface arg0, View arg1) {
						// Confirming opens a password dialog; a blank entry only toasts, otherwise
						// the password is verified before the room is left.
						final LXDialog_Deprecated dialog = new LXDialog_Deprecated(activity, "验证原密码",
								"为保障你的数据安全，修改密码前请填写原密码。");
						dialog.getEditText().setVisibility(View.VISIBLE);

						dialog.setListener(new LXDialog_Deprecated.DialogListener() {
							@Override
							public void onPositive() {
								final String pwd = dialog.getInput();
								if (StringUtil.isEmpty(pwd)) {
									showToast("请输入密码");
								} else {
									showWaiting();
									PasswordVerifier.verifyPassword(pwd, new RoomApi.ResponseCallback() {
										@Override
										public void onSuccess(Object arg0, JSONObject arg1) {
											RoomApi.leaveRoom(group.getId(), new RoomApi.ResponseCallback() {
												@Override
												public void onSuccess(Object arg0, JSONObject arg1) {
													// The group is left locally only after the server
													// accepts leaveRoom.
													exitGroup();
													dismissLoadingDialog();
												}

												@Override
												public void onFailure(Object arg0, String arg1) {
													LogToast.showToast(activity, "" + arg1);
													dismissLoadingDialog();
												}
											});
										}

										@Override
										public void onFailure(Object arg0, String arg1) {
											dismissLoadingDialog();
											LogToast.showToast(activity, "" + arg1);
										}

										@Override
										public void onMessageError(Object a, String b, String json) {
											int errorCode = JsonUtils.getJsonValueFromString(json, "code", Integer.class);
											// Error code -2 from the verify call sends the user to
											// PwdAuthCodeAct with the typed password; other codes
											// are not handled here.
											if (errorCode == -2) {
												Intent intent = new Intent(activity, PwdAuthCodeAct.class);
												intent.putExtra("password", pwd);
												activity.startActivity(intent);
											}
										}

									});
								}
							}

							@Override
							public void onNegative() {

							}
						});
						dialog.show();
					}
				}).create();

		builder.show();

		view.setOnViewClickListener(new TransGroupInfoView.TransGroupClickListener() {
			@Override
			public void onTransGroupClick(int pos) {
				// Only position 0 starts the transfer page, which gets the seven-day friends and
				// this group's id; the confirm dialog is then dismissed.
				if (pos == 0) {
					Intent intent = new Intent("com.valleren.action.view");
					intent.putExtra("ARG_TITLE_PREFIX", "转让群");
					intent.putExtra("ARG_CONTACT_DATA", sevendays);
					intent.putExtra("ARG_GROUP_ID", group.getId());
					intent.setData(Uri.parse("lianxizq://trans_group_member/detail"));
					ActivityNavigator.startActivityWithContext(activity, intent);

					builder.dismiss();
				}
			}
		});
	}

	/**
	 * 邀请到房间
	 * 
	 * @param contacts
	 */
	private void setMembers(ArrayList<CloudContact> contacts) {
		// Account ids are comma-joined in list order, e.g. ids 11, 22, 33 give "11,22,33"; a null
		// or empty list sends no request.
		if (contacts != null && contacts.size() > 0) {
			String members = "";
			for (int i = 0; i < contacts.size(); i++) {
				if (i == 0) {
					members = "" + contacts.get(i).getAccountId();
				} else {
					members = members + "," + contacts.get(i).getAccountId();
				}
			}

			uploadLogo(members);
		}
	}

	/**
	 * 邀请到房间
	 * 
	 * @param members
	 */
	private void uploadLogo(String members) {
		showWaiting();
		// Both outcomes show a toast and hide the waiting dialog; nothing is reloaded here.
		GroupApi.inviteToRoom(group.getId(), members, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object arg0, JSONObject arg1) {
				LogToast.showToast2(activity, "邀请成功");
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Object arg0, String arg1) {
				LogToast.showToast2(activity, "" + arg1);
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * needRemove is true when ChatGroupManager finds the contact's account among this group's
	 * members.
	 */
	static class MyFilter extends AbsFilter<CloudContact> {

		@Override
		public boolean needRemove(CloudContact param) {
			GroupMember member = ChatGroupManager.getInstance().findMember(group.getId(), param.getAccountId());
			return member != null;
		}
	}

	@Override 
	protected void inviteMembers() {
		ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
		ArrayList<GroupMember> members = group.getMembers();
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				CloudContact contact = members.get(i).toCloudContact();
				contacts.add(contact);
			}
		}

		MyFilter myFilter = new MyFilter();

		// Request code 1000 is what onActivityResult matches to read the picked contacts.
		ActivityNavigator.startSelectContacts(activity, 0, myFilter, 1000);
	}

	@Override
	protected void openLogoPicker() {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(group.getLogo());
		Intent intent = new Intent(activity, GroupLogoPreviewAct.class);
		intent.putExtra("images_urls", urls);
		intent.putExtra("position", 0);
		intent.putExtra("roomId", group.getId());
		activity.startActivity(intent);
	}

	@Override
	protected void openNotice() {
		Intent intent = new Intent(activity, GroupNoticeListAct.class);
		intent.putExtra("ARG_ROOM_ID", group.getId());
		ActivityNavigator.startActivityWithContext(activity, intent);
	}

	@Override
	protected void openPosition() {
		double lat = group.getLat();
		double lng = group.getLng();
		String address = group.getAddress();
		// Only admin flag 2 gets request code 1003 and a true last argument; any other flag starts
		// with code 0 and false.
		int requestCode = myAdminFlag == 2 ? 1003 : 0;
		ActivityNavigator.startSearchLocation(activity, requestCode, lat, lng, address, (myAdminFlag == 2));
	}

	@Override
	protected void openRatingPage() {
		ActivityNavigator.startGroupCommentList(activity, group.getId(), group.getName(), group.getLogo(),
				group.getRoomScore());
	}

	@Override
	protected void openMine() {
		ActivityNavigator.startNoopTarget(activity, group.getId(), BaseApplication.getInstance().getAccountId(), 0);
	}

	@Override
	protected void openFriendSetting() {
		Intent intent = new Intent(activity, GroupAutoAddFriendSettingAct.class);
		intent.putExtra("roomId", group.getId());
		activity.startActivity(intent);
	}

	private void refreshScore() {
		ListDialog dialog = new ListDialog(activity, ImOptionLists.mutualFriendNames);
		dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, final int position) {
				showWaiting();
				// Item positions are 0-based while flags start at 1, so tapping the second item
				// sends flag 2. On success the flag is saved locally and the text refreshed; on
				// failure nothing is stored.
				RoomApi.changeAllowTargetFriendFlag(group.getId(), position + 1, new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object data, JSONObject json) {
						dismissLoadingDialog();
						saveMessageFlag(position + 1);
						refreshCardName();
					}

					@Override
					public void onFailure(Object msg, String response) {
						dismissLoadingDialog();
						LogToast.showToast(activity, response);
					}
				});
			}
		});
		dialog.showDialog();
	}

	private void refreshCardName() {
		String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_ALLOW_TARGET_FRIEND_FLAG");
		// Reads the same per-group key saveMessageFlag writes, falling back to 1 when nothing is
		// stored.
		int flag = settingStore.getValue(key, Integer.class, 1);
		addFriendText.setText(ImOptionLists.getMutualFriendText(flag));
	}

	private void saveMessageFlag(int flag) {
		String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_ALLOW_TARGET_FRIEND_FLAG");
		// The key must match refreshCardName's, or the refreshed text would not reflect the new
		// flag.
		settingStore.putValue(activity, key, flag);
	}

	@Override
	public void onClick(View view) {
		// The base handler runs first for its own views; only the add-friend frame is handled
		// here.
		super.onClick(view);

		if (view == this.addFriendFrame) {
			refreshScore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 1000 matches inviteMembers' request; the picked contacts come back under
			// "selected_friend".
			if (requestCode == 1000) {
				@SuppressWarnings("unchecked")
				ArrayList<CloudContact> contacts = (ArrayList<CloudContact>) data
						.getSerializableExtra("selected_friend");
				this.setMembers(contacts);

			}
		}
	}

}
