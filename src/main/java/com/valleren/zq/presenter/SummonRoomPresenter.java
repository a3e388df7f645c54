/*
 * Joins a summon room and fills it with home details and a role-ranked member list, reporting the
 * outcome to an optional SummonCallback. The static entry points create a presenter per call;
 * joining runs joinSummon, then fetchHomeInfo, then loadRoomMembers, each started from the
 * previous success callback. LiveImStore holds the summon room from the start of a join and is
 * cleared when the join or member request fails.
 */
package com.valleren.zq.presenter;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.MiniHomeInfoInPlugin;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.JsonUtils;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.LiveImStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummonRoomPresenter {
	private SummonCallback listener = null;

	public SummonRoomPresenter(SummonCallback callback) {
		this.listener = callback;
	}

	/**
	 * Ranks members as creator (flag 2), admin (1), then common (0); an account already taken
	 * keeps its first, higher role. Example: account 7 listed under both admin and common yields
	 * one entry with flag 1. Creators are not checked against each other, and any entry that fails
	 * to parse is skipped silently.
	 */
	private ArrayList<GroupMember> parseMembers(JSONObject obj) {
		ArrayList<GroupMember> memberList = new ArrayList<GroupMember>();
		ArrayList<Long> userIdList = new ArrayList<Long>();
		// 先获取创建者
		JSONArray creatorArr = JsonUtils.getTypedJsonValue(obj, "creator",
				JSONArray.class);
		if (creatorArr != null && creatorArr.length() > 0) {
			for (int i = 0; i < creatorArr.length(); i++) {
				try {
					JSONObject member = creatorArr.getJSONObject(i);
					GroupMember groupMember = new GroupMember(member);
					groupMember.setAdminFlag(2);
					memberList.add(groupMember);
					userIdList.add(groupMember.getAccountId());
				} catch (Exception e) {
				}
			}
		}
		// 再获取管理员
		JSONArray adminArr = JsonUtils.getTypedJsonValue(obj, "admin",
				JSONArray.class);
		if (adminArr != null && adminArr.length() > 0) {
			for (int i = 0; i < adminArr.length(); i++) {
				try {
					JSONObject member = adminArr.getJSONObject(i);
					GroupMember groupMember = new GroupMember(member);
					if (!userIdList.contains(groupMember.getAccountId())) {
						groupMember.setAdminFlag(1);
						memberList.add(groupMember);
						userIdList.add(groupMember.getAccountId());
					}
				} catch (Exception e) {
				}
			}
		}
		// 最后获取普通人
		JSONArray commonArr = JsonUtils.getTypedJsonValue(obj, "common",
				JSONArray.class);
		if (commonArr != null && commonArr.length() > 0) {
			for (int i = 0; i < commonArr.length(); i++) {
				try {
					JSONObject member = commonArr.getJSONObject(i);
					GroupMember groupMember = new GroupMember(member);
					if (!userIdList.contains(groupMember.getAccountId())) {
						groupMember.setAdminFlag(0);
						memberList.add(groupMember);
						userIdList.add(groupMember.getAccountId());
					}
				} catch (Exception e) {
				}
			}
		}
		return memberList;
	}

	public static void enterSummonRoom(AbsBaseFragmentActivity activity,
			SummonRoom vSummonRoom) {
		enterSummonRoomWithCallback(activity, vSummonRoom, null);
	}

	public static void enterSummonRoomWithCallback(
			AbsBaseFragmentActivity activity, SummonRoom vSummonRoom,
			SummonCallback callback) {
		// Returns without joining or dismissing any dialog whenever isDeviceSupported reports true
		// for this activity.
		if (BaseApplication.getInstance().isDeviceSupported(activity)) {
			return;
		}
		// A matching live id means this room is already the current one, so only the waiting
		// dialog is dismissed and a notice shown.
		if (LiveImStore.getInstance().getLiveId() == vSummonRoom.getId()) {
			// 您已经在该房间中
			activity.dismissLoadingDialog();

			LogToast.showToast(activity, "你已经在该召唤中");
		} else {
			SummonRoomPresenter presenter = new SummonRoomPresenter(callback);
			presenter.joinSummonRoom(activity, vSummonRoom);
		}
	}

	/**
	 * 一般不用， 请使用enterSummonRoom 除非已经在房间中，想要手动加载房间信息
	 * 
	 * @param activity
	 * @param vSummonRoom
	 */
	public static void loadSummonRoom(AbsBaseFragmentActivity activity,
			SummonRoom vSummonRoom) {
		// No callback and isLoadMember false: only the home name and type are refreshed; no join
		// and no member request is made.
		SummonRoomPresenter presenter = new SummonRoomPresenter(null);
		presenter.fetchHomeInfo(activity, vSummonRoom, false);
	}

	private void joinSummonRoom(final AbsBaseFragmentActivity activity,
			final SummonRoom summonRoom) {
		// Stored before the request so the store already refers to this room; a failed join clears
		// it again.
		LiveImStore.getInstance().setSummonRoom(summonRoom);
		activity.showWaiting();
		SummonApi.joinSummon(summonRoom.getId(), new RoomApi.ResponseCallback() {
			@Override
			public void onFailure(Object data, String message) {
				activity.dismissLoadingDialog();
				LiveImStore.getInstance().clearAll();
				LogToast.showToast(activity, message);

				if (listener != null) {
					listener.onFailure();
				}
			}

			@Override
			public void onSuccess(Object data, JSONObject obj) {
				// 只有加入成功，才允许拉取人员列表
				fetchHomeInfo(activity, summonRoom, true);
			}
		});
	}

	private void loadRoomMembers(final AbsBaseFragmentActivity activity,
			final SummonRoom summonRoom) {
		RoomApi.getRoomPersonList(summonRoom.getRoomId(),
				new RoomApi.ResponseCallback() {

					@Override
					public void onFailure(Object data, String message) {
						activity.dismissLoadingDialog();
						LogToast.showToast(activity, message);
						// 如果进入召唤失败，暂时退出
						SummonApi.leaveSummon(summonRoom.getId(), null);
						// Both the summon membership and the stored room are dropped, so a failed
						// member load undoes the join; the leave request gets no callback.
						LiveImStore.getInstance().clearAll();
						if (listener != null) {
							listener.onFailure();
						}
					}

					@Override
					public void onSuccess(Object data, JSONObject obj) {

						// The listener hears of success before the dialog closes and before
						// members are parsed.
						if (listener != null) {
							listener.onSuccess();
						}
						activity.dismissLoadingDialog();
						// 将成员也加入到召唤中
						ArrayList<GroupMember> memberList = parseMembers(obj);
						summonRoom.setMembers(memberList);

						// Type 1 rooms also open the IM screen for the room id; other types only
						// get their members set.
						if (summonRoom.getType() == 1) {
							ImIntents.openIm(activity, summonRoom.getRoomId());
						}
					}
				});
	}

	/**
	 * 获取首页 群等信息
	 * 
	 * @param activity
	 * @param summonRoom
	 * @param isLoadMember
	 *            是否加载群聊成员
	 */
	public void fetchHomeInfo(final AbsBaseFragmentActivity activity,
			final SummonRoom summonRoom, final boolean isLoadMember) {
		// Attached before any request, so the room carries this object even if the detail call
		// fails or is skipped.
		final MiniHomeInfoInPlugin chatGroupHomeInfo = new MiniHomeInfoInPlugin();
		chatGroupHomeInfo.setHomeId(summonRoom.getHomeId());
		summonRoom.setMiniHomeInfoInPlugin(chatGroupHomeInfo);
		// A home id of 0 skips the detail request; in every case isLoadMember alone decides
		// whether members load next, so a failed detail lookup never stops the join.
		if (summonRoom.getHomeId() != 0) {
			GroupApi.getHomeDetail(summonRoom.getHomeId(),
					new RoomApi.ResponseCallback() {

						@Override
						public void onFailure(Object data, String message) {
							if (isLoadMember) {
								loadRoomMembers(activity, summonRoom);
							}
						}

						@Override
						public void onSuccess(Object data, JSONObject obj) {
							String name = obj.optString("name");
							int type = obj.optInt("type");
							chatGroupHomeInfo.setHomeName(name);
							chatGroupHomeInfo.setHomeType(type);
							if (isLoadMember) {
								loadRoomMembers(activity, summonRoom);
							}
						}
					});
		} else {
			if (isLoadMember) {
				loadRoomMembers(activity, summonRoom);
			}
		}
	}

	public static interface SummonCallback {
		public void onSuccess();

		public void onFailure();
	}
}
