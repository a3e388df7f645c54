package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.ListDialog.ItemClickListener;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.Topbar.OnTopbarClickListener;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.room.notification.NotificationConstants.State;
import com.valleren.zq.room.notification.NotificationHugInfoNode;
import com.valleren.zq.room.notification.NotificationManager2;
import com.valleren.zq.room.notification.NotificationNode;
import com.valleren.zq.view.CusItemGroupInfoView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAssistantDetailAct extends AbsBaseFragmentActivity {
	private NotificationNode notification;
	private NotificationManager2 notificationHandler;
	private ViewHolder viewHelper;

	private void bindAdminDealedView() {
		viewHelper.getView(11).setVisibility(View.GONE);
		viewHelper.getView(14).setVisibility(View.GONE);
		viewHelper.getView(19).setVisibility(View.GONE);
		viewHelper.getView(24).setVisibility(View.VISIBLE);
		int dealType = notification.getDealType();
		if (dealType == 1) {
			viewHelper.getView(29).setVisibility(View.GONE);
		}
		String logo = notification.getRoomLogo();
		notification.getRoomPrivacy();
		notification.getRoomType();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(22), logo);

		String roomName = notification.getRoomName();
		viewHelper.getTextView(26).setText(roomName);

		String groupId = notification.getRoomId() + "";
		viewHelper.getTextView(28).setText(groupId);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		String byWhoAdminFlag = "";
		viewHelper.getTextView(8).setText(
				byWhoAdminFlag);
		String byWhoName = notification.getByWhoName();
		viewHelper.getTextView(9).setText(byWhoName);
		String byWhoLogo = notification.getByWhoLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(10), byWhoLogo);

		if (dealType != 2) {
			viewHelper.getView(17).setVisibility(View.GONE);
			viewHelper.getView(5).setVisibility(View.GONE);
		} else {
			viewHelper.getView(17).setVisibility(View.VISIBLE);
			String reason = notification.getRefuseReason();
			if (TextUtils.isEmpty(reason)) {
				viewHelper.getView(5).setVisibility(View.GONE);
			} else {
				viewHelper.getTextView(5).setText(reason);
			}
		}

		viewHelper.getView(7).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long accountId = notification.getByWhoAccountId();
						ActivityNavigator.startGroupPersonalFromSource(context,
								accountId, "2");
					}
				});
		viewHelper.getView(17).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String groupJsonString = notification.getRoomJsonStr();
						try {
							JSONObject obj = new JSONObject(groupJsonString);
							GroupModel groupModel = new GroupModel(obj);

							Intent intent = new Intent(context,
									GroupSearchApply.class);
							intent.putExtra("groupModel", groupModel);
							SystemSettingsJumper.startActivityWithContext(
									context, intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							LogToast.showToast(context,
									"");
						}
					}
				});
	}

	private void bindPendingInviteView() {
		viewHelper.getView(7)
				.setVisibility(View.GONE);
		viewHelper.getView(17).setVisibility(View.GONE);
		viewHelper.getView(29).setVisibility(View.GONE);
		viewHelper.getView(6).setVisibility(View.GONE);

		viewHelper.getView(23).setVisibility(View.VISIBLE);
		viewHelper.getView(33).setVisibility(View.VISIBLE);

		if (notification.isOutOfDate()
				|| notification.getState() != State.WAIT) {
			viewHelper.getView(14)
					.setVisibility(View.GONE);
			viewHelper.getView(19).setVisibility(
					View.VISIBLE);
			if (notification.getState() == State.AGREE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.REFUSE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.IGNORE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.DEAL_BY_OTHER) {
				viewHelper.getTextView(20).setText("已被其他管理员处理");
			} else if (notification.getState() == State.JUST_MSG) {
				viewHelper.getView(19)
						.setVisibility(View.GONE);
			} else if (notification.isOutOfDate()) {
				viewHelper.getTextView(20).setText("");
			}
		} else {
			viewHelper.getView(14)
					.setVisibility(View.VISIBLE);
			viewHelper.getView(19).setVisibility(
					View.GONE);
		}

		String logo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(21), logo);

		String name = notification.getName();
		viewHelper.getTextView(25).setText(name);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		((CusItemGroupInfoView) viewHelper.getView(36))
				.bindChatGroup(notification.getMyRoomObj());
		((CusItemGroupInfoView) viewHelper.getView(37))
				.bindChatGroup(notification.getTargetRoomObj());

		viewHelper.getView(16).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWaiting();
						ChatGroup targetRoom = notification.getTargetRoomObj();
						long targetRoomId = 0;
						if (targetRoom == null) {
							LogToast.showToast(context,
									"");
							dismissLoadingDialog();
							return;
						} else {
							targetRoomId = targetRoom.getId();
						}

						RoomApi.applyInviteReply(
								notification.getRoomId(),
								targetRoomId,
								((NotificationHugInfoNode) notification)
										.getRelationType(),
								1,
								null,
								notification.getAccountId(),
								new ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject obj) {
										dismissLoadingDialog();
										updateNodeState(notification,
												State.AGREE);
										eventBus.post(new Intent(
												"com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										LogToast.showToast(context, errMsg);
										dismissLoadingDialog();
									}
								});
					}
				});

		viewHelper.getView(15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupApplyRefuseAct.class);
				intent.putExtra("isShowNoMoreFrame", false);
				SystemSettingsJumper.startEditActivityForResult(context,
						intent, 1001);
			}
		});
	}

	private void bindRefusedApplyView() {
		viewHelper.getView(7)
				.setVisibility(View.VISIBLE);
		viewHelper.getView(17).setVisibility(View.GONE);
		viewHelper.getView(29).setVisibility(View.GONE);
		viewHelper.getView(11).setVisibility(View.GONE);
		viewHelper.getView(13).setVisibility(View.GONE);

		viewHelper.getView(24).setVisibility(View.VISIBLE);
		viewHelper.getView(33).setVisibility(View.VISIBLE);
		viewHelper.getView(34).setVisibility(View.GONE);

		String dealMsg = notification.getName() + "已拒绝该申请";
		viewHelper.getTextView(20).setText(dealMsg);

		String logo = notification.getRoomLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(22), logo);

		String roomName = notification.getRoomName();
		viewHelper.getTextView(26).setText(roomName);

		String groupId = notification.getRoomId() + "";
		viewHelper.getTextView(28).setText(groupId);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		String whoAdmin = "";
		viewHelper.getTextView(8).setText(whoAdmin);

		String fromWhoName = notification.getName();
		viewHelper.getTextView(9).setText(fromWhoName);
		String fromWhoLogo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(10), fromWhoLogo);

		((CusItemGroupInfoView) viewHelper.getView(37))
				.bindChatGroup(notification.getTargetRoomObj());

		viewHelper.getView(7).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long accountId = notification.getAccountId();
						long groupId = notification.getMyRoomObj().getId();
						ActivityNavigator.startGroupPersonal(context,
								accountId, groupId);
					}
				});
	}

	private void bindWaitingRoomView() {
		viewHelper.getView(7)
				.setVisibility(View.VISIBLE);
		viewHelper.getView(17).setVisibility(View.GONE);
		viewHelper.getView(29).setVisibility(View.GONE);
		viewHelper.getView(11).setVisibility(View.GONE);
		viewHelper.getView(13).setVisibility(View.VISIBLE);
		viewHelper.getView(24).setVisibility(View.VISIBLE);
		viewHelper.getView(33).setVisibility(View.GONE);

		if (notification.isOutOfDate()
				|| notification.getState() != State.WAIT) {
			viewHelper.getView(14)
					.setVisibility(View.GONE);
			viewHelper.getView(19).setVisibility(
					View.VISIBLE);
			if (notification.getState() == State.AGREE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.REFUSE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.IGNORE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.DEAL_BY_OTHER) {
				viewHelper.getTextView(20).setText("已被其他管理员处理");
			} else if (notification.getState() == State.JUST_MSG) {
				viewHelper.getView(19)
						.setVisibility(View.GONE);
			} else if (notification.isOutOfDate()) {
				viewHelper.getTextView(20).setText("");
			}
		} else {
			viewHelper.getView(14)
					.setVisibility(View.VISIBLE);
			viewHelper.getView(19).setVisibility(
					View.GONE);
		}

		String logo = notification.getRoomLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(22), logo);

		String roomName = notification.getRoomName();
		viewHelper.getTextView(26).setText(roomName);

		String groupId = notification.getRoomId() + "";
		viewHelper.getTextView(28).setText(groupId);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		String whoAdmin = "";
		viewHelper.getTextView(8).setText(whoAdmin);

		String fromWhoName = notification.getName();
		viewHelper.getTextView(9).setText(fromWhoName);
		String fromWhoLogo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(10), fromWhoLogo);

		viewHelper.getView(7).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long accountId = notification.getAccountId();
						long groupId = notification.getMyRoomObj().getId();
						ActivityNavigator.startGroupPersonal(context,
								accountId, groupId);
					}
				});

		viewHelper.getView(16).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWaiting();
						ChatGroup targetRoom = notification.getTargetRoomObj();
						long targetRoomId = 0;
						if (targetRoom == null) {
							LogToast.showToast(context,
									"");
							dismissLoadingDialog();
							return;
						} else {
							targetRoomId = targetRoom.getId();
						}

						RoomApi.inviteReply(
								notification.getMyRoomObj().getId(), targetRoomId,
								((NotificationHugInfoNode) notification)
										.getRelationType(), 1, null, 2,
								notification.getAccountId(),
								new ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject obj) {
										dismissLoadingDialog();
										updateNodeState(notification,
												State.AGREE);
										eventBus.post(new Intent(
												"com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										LogToast.showToast(context, errMsg);
										dismissLoadingDialog();
									}
								});
					}
				});

		viewHelper.getView(15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupApplyRefuseAct.class);
				intent.putExtra("isShowNoMoreFrame", true);
				SystemSettingsJumper.startEditActivityForResult(context,
						intent, 1002);
			}
		});
	}

	private void bindTargetRoomView() {
		viewHelper.getView(7)
				.setVisibility(View.VISIBLE);
		viewHelper.getView(17).setVisibility(View.GONE);
		viewHelper.getView(29).setVisibility(View.GONE);
		viewHelper.getView(11).setVisibility(View.GONE);
		viewHelper.getView(13).setVisibility(View.GONE);

		viewHelper.getView(24).setVisibility(View.VISIBLE);
		viewHelper.getView(33).setVisibility(View.GONE);

		String logo = notification.getTargetRoomObj().getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(22), logo);

		String roomName = notification.getTargetRoomObj().getName();
		viewHelper.getTextView(26).setText(roomName);

		String groupId = notification.getTargetRoomObj().getId() + "";
		viewHelper.getTextView(28).setText(groupId);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		String whoAdmin = "";
		viewHelper.getTextView(8).setText(whoAdmin);

		String fromWhoName = notification.getName();
		viewHelper.getTextView(9).setText(fromWhoName);
		String fromWhoLogo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(10), fromWhoLogo);

		viewHelper.getView(7).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long accountId = notification.getAccountId();
						long groupId = notification.getMyRoomObj().getId();
						ActivityNavigator.startGroupPersonal(context,
								accountId, groupId);
					}
				});

		viewHelper.getView(16).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWaiting();
						ChatGroup targetRoom = notification.getTargetRoomObj();
						long targetRoomId = 0;
						if (targetRoom == null) {
							LogToast.showToast(context,
									"");
							dismissLoadingDialog();
							return;
						} else {
							targetRoomId = targetRoom.getId();
						}

						RoomApi.inviteReply(
								notification.getMyRoomObj().getId(), targetRoomId,
								((NotificationHugInfoNode) notification)
										.getRelationType(), 1, null, 2,
								notification.getAccountId(),
								new ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject obj) {
										dismissLoadingDialog();
										updateNodeState(notification,
												State.AGREE);
										eventBus.post(new Intent(
												"com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										LogToast.showToast(context, errMsg);
										dismissLoadingDialog();
									}
								});
					}
				});

		viewHelper.getView(15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupApplyRefuseAct.class);
				intent.putExtra("isShowNoMoreFrame", true);
				SystemSettingsJumper.startEditActivityForResult(context,
						intent, 1002);
			}
		});
	}

	private void bindFriendApplyView() {
		viewHelper.getView(7).setVisibility(View.GONE);
		viewHelper.getView(17).setVisibility(View.GONE);
		viewHelper.getView(29).setVisibility(View.GONE);
		viewHelper.getView(11)
				.setVisibility(View.VISIBLE);
		viewHelper.getView(6).setVisibility(View.VISIBLE);
		viewHelper.getView(23).setVisibility(View.VISIBLE);
		viewHelper.getView(33).setVisibility(View.GONE);

		if (notification.isOutOfDate()
				|| notification.getState() != State.WAIT) {
			viewHelper.getView(14)
					.setVisibility(View.GONE);
			viewHelper.getView(19).setVisibility(
					View.VISIBLE);
			if (notification.getState() == State.AGREE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.REFUSE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.IGNORE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.DEAL_BY_OTHER) {
				viewHelper.getTextView(20).setText("已被其他管理员处理");
			} else if (notification.getState() == State.JUST_MSG) {
				viewHelper.getView(19)
						.setVisibility(View.GONE);
			} else if (notification.isOutOfDate()) {
				viewHelper.getTextView(20).setText("");
			}
		} else {
			viewHelper.getView(14)
					.setVisibility(View.VISIBLE);
			viewHelper.getView(19).setVisibility(
					View.GONE);
		}

		String logo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(21), logo);

		String name = notification.getName();
		viewHelper.getTextView(25).setText(name);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		String applyString = String.format("",
				notification.getMyRoomObj().getName(), notification
						.getTargetRoomObj().getName());
		viewHelper.getTextView(12).setText(applyString);

		viewHelper.getView(16).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWaiting();
						RoomApi.dealRoomAddFriend(
								notification.getAccountId(),
								notification.getByWhoAccountId(),
								1,
								null,
								notification.getRoomId(),
								notification.getTargetRoomObj().getId(),
								notification.getMyRoomObj().getId(),
								notification.getContent(),
								new ResponseCallback() {

									@Override
									public void onSuccess(Object tag,
											JSONObject obj) {
										dismissLoadingDialog();
										updateNodeState(notification,
												State.AGREE);
										eventBus.post(new Intent(
												"com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										LogToast.showToast(context, errMsg);
										dismissLoadingDialog();
									}
								});
					}
				});

		viewHelper.getView(15).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								GroupApplyRefuseAct.class);
						intent.putExtra("isShowNoMoreFrame", false);
						SystemSettingsJumper.startEditActivityForResult(
								context, intent, 1003);
					}
				});
	}

	private void bindMyRoomApplyView() {
		viewHelper.getView(7)
				.setVisibility(View.VISIBLE);
		viewHelper.getView(17).setVisibility(View.VISIBLE);
		viewHelper.getView(29).setVisibility(View.VISIBLE);
		viewHelper.getView(11).setVisibility(View.VISIBLE);
		viewHelper.getView(13).setVisibility(View.VISIBLE);
		viewHelper.getView(24).setVisibility(View.VISIBLE);
		viewHelper.getView(33).setVisibility(View.GONE);
		viewHelper.getView(14)
				.setVisibility(View.GONE);

		String logo = notification.getMyRoomObj().getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(22), logo);

		String roomName = notification.getMyRoomObj().getName();
		viewHelper.getTextView(26).setText(roomName);

		String groupId = notification.getMyRoomObj().getId() + "";
		viewHelper.getTextView(28).setText(groupId);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		if (notification.getFlag() == 1) {
			viewHelper.getView(17).setVisibility(View.GONE);
			viewHelper.getView(5).setVisibility(View.GONE);
		} else {
			viewHelper.getView(17).setVisibility(View.VISIBLE);
			String reason = notification.getRefuseReason();
			if (TextUtils.isEmpty(reason)) {
				viewHelper.getView(5).setVisibility(View.GONE);
			} else {
				viewHelper.getTextView(5).setText(reason);
			}
		}
		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		String applyString = String.format("",
				notification.getMyRoomObj().getName(), notification
						.getTargetRoomObj().getName());
		viewHelper.getTextView(12).setText(applyString);

		String whoAdmin = "";
		viewHelper.getTextView(8).setText(whoAdmin);

		String fromWhoName = notification.getName();
		viewHelper.getTextView(9).setText(fromWhoName);
		String fromWhoLogo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(10), fromWhoLogo);

		viewHelper.getView(7).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long accountId = notification.getAccountId();
						ActivityNavigator.startGroupPersonalFromSource(context,
								accountId, "2");
					}
				});

		viewHelper.getView(17).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityNavigator.startFriendShare(context, 1004, 1,
								30, buildShareText(), "",
								buildShareText(),
								getString(R.string.text_add_friend_desc), "");
					}
				});
	}

	private String buildShareText() {
		ChatGroup group = notification.getTargetRoomObj();
		String shareText = "";
		if (group != null) {
			shareText += ""
					+ group.getName()
					+ "";
		}
		shareText += BaseApplication.getInstance().getAccountName();
		return shareText;
	}

	private void initTopbar() {
		long type = notification.getNotificationType();
		Topbar topbar = (Topbar) findView(R.id.topbar);
		viewHelper.putView(topbar, 1000);
		if (type == 210001L) {
			topbar.setTitleFlags("", true, false, true);
			topbar.setIconRes(R.drawable.top_point_menu, 4);
		}
		if (type == 210011L) {
			topbar.setTitleFlags("", true, false, false);
		}
		if (type == 210007L) {
			topbar.setTitleFlags("", true, false, true);
			topbar.setIconRes(R.drawable.top_point_menu, 4);
		}
		if (type == 210005L) {
			topbar.setTitleFlags("", true, false, false);
		}
		if (type == 210003L) {
			topbar.setTitleFlags("", true, false, false);
		}
		if (type == 210008L) {
			topbar.setTitleFlags("", true, false, false);
		}
		if (type == 210021L
				|| type == 210022L
				|| type == 210023L) {
			topbar.setTitleFlags("", true, false, false);
		}
		if (type == 210024L) {
			boolean isAgree = (notification.getDealType() != 2);
			topbar.setTitleFlags(isAgree ? "" : "", true, false,
					false);
		}
		if (type == 210013L) {
			topbar.setTitleFlags("群内好友申请", true, false, false);
		}
		if (type == 210014L) {
			boolean isAgreeApply = (notification.getFlag() != -1);
			topbar.setTitleFlags(isAgreeApply ? "" : "", true, false,
					false);
		}
		topbar.setmListener(new OnTopbarClickListener() {
			@Override
			public void onLeftClick(View v) {
				showActionMenu();
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}
		});
	}

	private void updateNodeState(NotificationNode notification, State state) {
		notification.setState(state);
		notificationHandler.changeNodeState(context, notification.getRoomId(),
				notification.getUid(), state);
		notificationHandler.refreshNotification();
	}

	private void showActionMenu() {
		long type = notification.getNotificationType();
		if (type == 210007L) {
			showAgreeRefuseMenu();
		}
		if (type == 210001L) {
			showHandleMenu();
		}
	}

	private void showAgreeRefuseMenu() {
		String[] items = new String[] { "", "",
				"" };
		String[] items2 = new String[] { "" };
		int offset = 0;
		if (notification.getState() != State.WAIT) {
			offset = 2;
		}
		ListDialog menu = new ListDialog(context,
				notification.getState() == State.WAIT ? items : items2);
		final int offset2 = offset;
		menu.setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adpter, int position) {
				position = position + offset2;
				if (position == 0) {
					updateNodeState(notification, State.IGNORE);
				}
				if (position == 1) {
					showWaiting();

					ArrayList<Long> accountIds = new ArrayList<Long>();
					accountIds.add(notification.getAccountId());
					RoomApi.dealJoinRoom(notification.getRoomId(),
							accountIds, 2, "", 1, new ResponseCallback() {
								@Override
								public void onSuccess(Object tag, JSONObject obj) {
									dismissLoadingDialog();
									updateNodeState(notification, State.REFUSE);
								}

								@Override
								public void onFailure(Object tag, String errMsg) {
									LogToast.showToast(context, ""
											+ errMsg);
									dismissLoadingDialog();
								}

								@Override
								public void onMessageError(Object tag,
										String code, String message) {
									handleApplyResult(message);
								}
							});
				}
				if (position == 2) {
					ActivityNavigator.startReport(context,
							notification.getAccountId(),
							notification.getAccountId(),
							3);
				}
			}
		});
		menu.show();
	}

	private void handleApplyResult(String message) {
		int code = JsonUtils.getJsonValueFromString(message, "code",
				Integer.class);
		if (code == -3) {
			if (notification.getNotificationType() == 210001L
					|| notification.getNotificationType() == 210008L) {
				updateNodeState(notification, State.JUST_MSG);
			} else {
				updateNodeState(notification, State.DEAL_BY_OTHER);
			}
		}
	}

	private void showHandleMenu() {
		String[] items = new String[] { "", "",
				"" };
		String[] items2 = new String[] { "" };
		int offset = 0;
		if (notification.getState() != State.WAIT) {
			offset = 2;
		}

		ListDialog menu = new ListDialog(context,
				notification.getState() == State.WAIT ? items : items2);
		final int offset2 = offset;
		menu.setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adpter, int position) {
				position = position + offset2;
				if (position == 0) {
					updateNodeState(notification, State.IGNORE);
				}
				if (position == 1) {
					showWaiting();
					RoomApi.dealInviteToRoom(notification.getRoomId(),
							notification.getByWhoAccountId(), 2, "", 1,
							new ResponseCallback() {
								@Override
								public void onSuccess(Object tag, JSONObject obj) {
									dismissLoadingDialog();
									updateNodeState(notification, State.REFUSE);
								}

								@Override
								public void onFailure(Object tag, String errMsg) {
									dismissLoadingDialog();
									LogToast.showToast(context, ""
											+ errMsg);
								}

								@Override
								public void onMessageError(Object tag,
										String code, String message) {
									handleApplyResult(message);
								}
							});
				}
				if (position == 2) {
					ActivityNavigator.startReport(context,
							notification.getByWhoAccountId(),
							notification.getByWhoAccountId(),
							3);
				}
			}
		});
		menu.show();
	}

	private void bindViewByType() {
		long type = notification.getNotificationType();

		if (type == 210001L) {
			bindInviteView();
		}
		if (type == 210011L) {
			bindInviteReplyView();
		}
		if (type == 210007L) {
			bindJoinApplyView();
		}
		if (type == 210005L) {
			bindKickedView();
		}
		if (type == 210003L) {
			bindJoinTypeView();
		}
		if (type == 210008L) {
			bindAdminDealedView();
		}
		if (type == 210021L) {
			bindPendingInviteView();
		}

		if (type == 210022L) {
			bindRefusedApplyView();
		}
		if (type == 210023L) {
			bindWaitingRoomView();
		}
		if (type == 210024L) {
			bindTargetRoomView();
		}
		if (type == 210013L) {
			bindFriendApplyView();
		}
		if (type == 210014L) {
			bindMyRoomApplyView();
		}
	}

	private void bindInviteView() {
		viewHelper.getView(5).setVisibility(View.GONE);
		viewHelper.getView(11).setVisibility(View.GONE);
		viewHelper.getView(17).setVisibility(View.GONE);
		viewHelper.getView(24).setVisibility(View.VISIBLE);
		viewHelper.getView(29).setVisibility(View.GONE);
		viewHelper.getView(31).setVisibility(
				View.VISIBLE);

		if (notification.isOutOfDate()
				|| notification.getState() != State.WAIT) {
			viewHelper.getView(14)
					.setVisibility(View.GONE);
			viewHelper.getView(19).setVisibility(
					View.VISIBLE);
			if (notification.getState() == State.AGREE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.REFUSE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.IGNORE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.DEAL_BY_OTHER) {
				viewHelper.getTextView(20).setText("已被其他管理员处理");
			} else if (notification.getState() == State.JUST_MSG) {
				viewHelper.getView(19)
						.setVisibility(View.GONE);
			} else if (notification.isOutOfDate()) {
				viewHelper.getTextView(20).setText("");
			}
		} else {
			viewHelper.getView(14)
					.setVisibility(View.VISIBLE);
			viewHelper.getView(19).setVisibility(
					View.GONE);
		}

		String logo = notification.getRoomLogo();
		notification.getRoomPrivacy();
		notification.getRoomType();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(22), logo);

		String roomName = notification.getRoomName();
		viewHelper.getTextView(26).setText(roomName);

		String groupId = notification.getRoomId() + "";
		viewHelper.getTextView(28).setText(groupId);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		String byWhoAdminFlag = "";
		viewHelper.getTextView(8).setText(
				byWhoAdminFlag);
		String byWhoName = notification.getByWhoName();
		viewHelper.getTextView(9).setText(byWhoName);
		String byWhoLogo = notification.getByWhoLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(10), byWhoLogo);

		viewHelper.getView(7).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long accountId = notification.getByWhoAccountId();
						ActivityNavigator.startGroupPersonalFromSource(context,
								accountId, "2");
					}
				});

		viewHelper.getView(15).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWaiting();
						RoomApi.dealInviteToRoom(
								notification.getRoomId(),
								notification.getByWhoAccountId(),
								2,
								"",
								0,
								new ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject object) {
										dismissLoadingDialog();
										updateNodeState(notification,
												State.REFUSE);
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										dismissLoadingDialog();
										LogToast.showToast(context, ""
												+ errMsg);
									}

									@Override
									public void onMessageError(Object tag,
											String code, String message) {
										handleApplyResult(message);
									}
								});
					}
				});

		viewHelper.getView(16).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWaiting();
						boolean submitDynamicToFriend = viewHelper
								.getViewAs(32,
										CheckBox.class).isChecked();
						RoomApi.dealInviteToRoom(
								notification.getRoomId(),
								notification.getByWhoAccountId(),
								1,
								"",
								0,
								submitDynamicToFriend ? 2
										: 1,
								new ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject object) {
										dismissLoadingDialog();
										updateNodeState(notification,
												State.AGREE);
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										dismissLoadingDialog();
										LogToast.showToast(context, ""
												+ errMsg);
									}

									@Override
									public void onMessageError(Object tag,
											String code, String message) {
										handleApplyResult(message);
									}
								});
					}
				});
	}

	private void bindInviteReplyView() {
		bindInviteView();
	}

	private void bindJoinApplyView() {
		viewHelper.getView(7)
				.setVisibility(View.GONE);
		viewHelper.getView(17).setVisibility(View.GONE);
		viewHelper.getView(23).setVisibility(View.VISIBLE);

		if (notification.isOutOfDate()
				|| notification.getState() != State.WAIT) {
			viewHelper.getView(14)
					.setVisibility(View.GONE);
			viewHelper.getView(19).setVisibility(
					View.VISIBLE);
			if (notification.getState() == State.AGREE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.REFUSE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.IGNORE) {
				viewHelper.getTextView(20).setText("");
			} else if (notification.getState() == State.DEAL_BY_OTHER) {
				viewHelper.getTextView(20).setText("已被其他管理员处理");
			} else if (notification.getState() == State.JUST_MSG) {
				viewHelper.getView(19)
						.setVisibility(View.GONE);
			} else if (notification.isOutOfDate()) {
				viewHelper.getTextView(20).setText("");
			}
		} else {
			viewHelper.getView(14)
					.setVisibility(View.VISIBLE);
			viewHelper.getView(19).setVisibility(
					View.GONE);
		}

		String logo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(21), logo);

		String name = notification.getName();
		viewHelper.getTextView(25).setText(name);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);
		viewHelper.getTextView(30).setText("");
		String joinDes = notification.getJoinDes();
		if (TextUtils.isEmpty(joinDes)) {
			viewHelper.getTextView(5).setVisibility(View.GONE);
		} else {
			viewHelper.getTextView(5).setText(joinDes);
		}
		String joinTypeStr = notification.getJoinTypeStr();
		viewHelper.getTextView(12).setText(joinTypeStr);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));

		viewHelper.getView(16).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWaiting();
						ArrayList<Long> accountIds = new ArrayList<Long>();
						accountIds.add(notification.getAccountId());
						RoomApi.dealJoinRoom(notification.getRoomId(),
								accountIds, 1, "", 0, new ResponseCallback() {
									@Override
									public void onSuccess(Object tag,
											JSONObject object) {
										dismissLoadingDialog();
										updateNodeState(notification,
												State.AGREE);
									}

									@Override
									public void onFailure(Object tag,
											String errMsg) {
										LogToast.showToast(context, ""
												+ errMsg);
										dismissLoadingDialog();
									}

									@Override
									public void onMessageError(Object tag,
											String code, String message) {
										handleApplyResult(message);
									}
								});
					}
				});

		viewHelper.getView(15).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								GroupApplyRefuseAct.class);
						SystemSettingsJumper.startEditActivityForResult(
								context, intent, 1000);
					}
				});
	}

	private void bindKickedView() {
		viewHelper.getView(5).setVisibility(View.GONE);
		viewHelper.getView(7)
				.setVisibility(View.GONE);
		viewHelper.getView(13).setVisibility(
				View.GONE);
		viewHelper.getView(6).setVisibility(View.GONE);
		viewHelper.getView(23).setVisibility(View.VISIBLE);
		viewHelper.getView(29)
				.setVisibility(View.GONE);

		String logo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(21), logo);

		String name = notification.getName();
		viewHelper.getTextView(25).setText(name);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));
	}

	private void bindJoinTypeView() {
		viewHelper.getView(5).setVisibility(View.GONE);
		viewHelper.getView(7)
				.setVisibility(View.GONE);
		viewHelper.getView(13).setVisibility(View.GONE);
		viewHelper.getView(23).setVisibility(View.VISIBLE);
		viewHelper.getView(29)
				.setVisibility(View.GONE);

		String logo = notification.getLogo();
		ImageLoader.getInstance().display(context,
				viewHelper.getImageView(21), logo);

		String name = notification.getName();
		viewHelper.getTextView(25).setText(name);

		String customMsg = notification.getCustomMsg();
		viewHelper.getTextView(3).setText(customMsg);

		String joinTypeStr = notification.getJoinTypeStr();
		viewHelper.getTextView(12).setText(joinTypeStr);

		long timeMills = notification.getDate();
		viewHelper.getTextView(4).setText(DateUtil.formatTime(timeMills));
	}

	@Override
	protected void initParams(Bundle data) {
		if (data == null) {
			finish();
		} else {
			notification = (NotificationNode) data
					.getSerializable("ARG_NOTIFICATION_NODE");
			if (notification == null) {
				LogToast.showToast(context,
						"");
				finish();
			}
		}
	}

	@Override
	protected void initViews(View rootView) {
		notificationHandler = NotificationManager2.getInstance(context, BaseApplication
				.getInstance().getAccountId());
		viewHelper = new ViewHolder();
		// each view is kept under a fixed key that the bind methods look it up by
		viewHelper.putView(findView(R.id.msg_desc_title), 30);
		viewHelper.putView(findView(R.id.content_msg_line_2), 29);
		viewHelper.putView(findView(R.id.icon_group), 22);
		viewHelper.putView(findView(R.id.icon_people), 21);
		viewHelper.putView(findView(R.id.mode_group_frame), 24);
		viewHelper.putView(findView(R.id.mode_people_frame), 23);
		viewHelper.putView(findView(R.id.name_group), 26);
		viewHelper.putView(findView(R.id.name_people), 25);
		viewHelper.putView(findView(R.id.reputation), 27);
		viewHelper.putView(findView(R.id.group_id), 28);
		viewHelper.putView(findView(R.id.msg), 3);
		viewHelper.putView(findView(R.id.time), 4);
		viewHelper.putView(findView(R.id.msg_desc), 5);
		viewHelper.putView(findView(R.id.part_2), 6);
		viewHelper.putView(findView(R.id.content_from_who_frame), 7);
		viewHelper.putView(findView(R.id.from_who_admin_flag), 8);
		viewHelper.putView(findView(R.id.from_who_name), 9);
		viewHelper.putView(findView(R.id.from_who_logo), 10);
		viewHelper.putView(findView(R.id.content_from_what_frame), 11);
		viewHelper.putView(findView(R.id.from_what), 12);
		viewHelper.putView(findView(R.id.part_3), 13);
		viewHelper.putView(findView(R.id.content_btn_refuse_agree_frame), 14);
		viewHelper.putView(findView(R.id.refuse), 15);
		viewHelper.putView(findView(R.id.agree), 16);
		viewHelper.putView(findView(R.id.apply_again), 17);
		viewHelper.putView(findView(R.id.content_btn_deal_msg_frame), 19);
		viewHelper.putView(findView(R.id.deal_msg), 20);

		viewHelper.putView(findView(R.id.submit_dynamic_to_friend_frame), 31);
		viewHelper.putView(
				findView(R.id.checkbox_submit_dynamic_to_friend), 32);
		viewHelper.putView(findView(R.id.part_lianyi_info), 33);
		viewHelper.putView(findView(R.id.my_room_frame), 34);
		viewHelper.putView(findView(R.id.my_room), 36);
		viewHelper.putView(findView(R.id.target_room_frame), 35);
		viewHelper.putView(findView(R.id.target_room), 37);

		initTopbar();
		bindViewByType();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_assistant_detail;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				String refuseReason = data.getStringExtra("refuseReason");
				boolean isSettingNoMoreApplication = data.getBooleanExtra(
						"isNoMoreApplication", false);
				int noMoreApplication = isSettingNoMoreApplication ? 1 : 0;

				showWaiting();
				ArrayList<Long> accountIds = new ArrayList<Long>();
				accountIds.add(notification.getAccountId());
				RoomApi.dealJoinRoom(notification.getRoomId(),
						accountIds, 2, refuseReason, noMoreApplication,
						new ResponseCallback() {
							@Override
							public void onSuccess(Object tag, JSONObject object) {
								dismissLoadingDialog();
								updateNodeState(notification, State.REFUSE);
							}

							@Override
							public void onFailure(Object tag, String errMsg) {
								LogToast.showToast(context, ""
										+ errMsg);
								dismissLoadingDialog();
							}

							@Override
							public void onMessageError(Object tag, String code,
									String message) {
								handleApplyResult(message);
							}
						});
			}
			if (requestCode == 1001) {
				String refuseReason = data.getStringExtra("refuseReason");
				showWaiting();
				ChatGroup targetRoom = notification.getTargetRoomObj();
				long targetRoomId = 0;
				if (targetRoom == null) {
					LogToast.showToast(context,
							"");
					dismissLoadingDialog();
					return;
				} else {
					targetRoomId = targetRoom.getId();
				}
				RoomApi.applyInviteReply(notification.getMyRoomObj().getId(),
						targetRoomId,
						((NotificationHugInfoNode) notification)
								.getRelationType(), 2, refuseReason,
						notification.getAccountId(), new ResponseCallback() {
							@Override
							public void onSuccess(Object tag, JSONObject obj) {
								dismissLoadingDialog();
								updateNodeState(notification, State.REFUSE);
								eventBus.post(new Intent(
										"com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
							}

							@Override
							public void onFailure(Object tag, String errMsg) {
								LogToast.showToast(context, errMsg);
								dismissLoadingDialog();
							}
						});
			}
			if (requestCode == 1002) {
				String refuseReason = data.getStringExtra("refuseReason");
				boolean isSettingNoMoreApplication = data.getBooleanExtra(
						"isNoMoreApplication", false);
				int noMoreApplication = isSettingNoMoreApplication ? 1 : 2;

				showWaiting();
				ChatGroup targetRoom = notification.getTargetRoomObj();
				long targetRoomId = 0;
				if (targetRoom == null) {
					LogToast.showToast(context,
							"");
					dismissLoadingDialog();
					return;
				} else {
					targetRoomId = targetRoom.getId();
				}
				RoomApi.inviteReply(notification.getMyRoomObj().getId(),
						targetRoomId,
						((NotificationHugInfoNode) notification)
								.getRelationType(), 2, refuseReason,
						noMoreApplication, notification.getAccountId(),
						new ResponseCallback() {
							@Override
							public void onSuccess(Object tag, JSONObject obj) {
								dismissLoadingDialog();
								updateNodeState(notification, State.REFUSE);
								eventBus.post(new Intent(
										"com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
							}

							@Override
							public void onFailure(Object tag, String errMsg) {
								LogToast.showToast(context, errMsg);
								dismissLoadingDialog();
							}
						});
			}

			if (requestCode == 1003) {
				String refuseReason = data.getStringExtra("refuseReason");
				showWaiting();
				RoomApi.dealRoomAddFriend(notification.getAccountId(),
						notification.getByWhoAccountId(), -1, refuseReason,
						notification.getRoomId(), notification
								.getTargetRoomObj().getId(), notification
								.getMyRoomObj().getId(),
						notification.getContent(), new ResponseCallback() {
							@Override
							public void onSuccess(Object tag, JSONObject obj) {
								dismissLoadingDialog();
								updateNodeState(notification, State.REFUSE);
								eventBus.post(new Intent(
										"com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
							}

							@Override
							public void onFailure(Object tag, String errMsg) {
								LogToast.showToast(context, errMsg);
								dismissLoadingDialog();
							}
						});
			}

			if (requestCode == 1004) {
				String shareContent = data.getStringExtra("return_value");
				showWaiting();
				GroupApi.sendInvite("" + notification.getByWhoAccountId(), null,
						shareContent, null, "4:" + notification.getRoomId(),
						LocationHelper.getLatitude(context),
						LocationHelper.getLongitude(context), notification
								.getMyRoomObj().getId(), notification
								.getTargetRoomObj().getId(),
						new ResponseCallback() {
							@Override
							public void onSuccess(Object tag, JSONObject obj) {
								dismissLoadingDialog();
								LogToast.showToast(context,
										"");
							}

							@Override
							public void onFailure(Object tag, String errMsg) {
								dismissLoadingDialog();
								LogToast.showToast(context, errMsg);
							}
						});
			}
		}
	}

	@Override
	public void onEventMainThread(TypedValue2 event) {
		if (event != null
				&& event.getType() == 100) {
			initTopbar();
			bindViewByType();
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
