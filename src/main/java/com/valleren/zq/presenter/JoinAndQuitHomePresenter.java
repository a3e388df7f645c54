/*
 * Moves the user into a virtual home or one of its topics through a chain of GroupApi requests,
 * each started from the previous success callback. joinHomeInternal resolves the topic and home
 * detail, enterHomeWithType stores the home in the VirtualHomeImManager singleton, requestJoinHome
 * fetches the current account's membership, and loadHomeDetails fetches watcher counts and lists
 * before opening either the topic screen or the home chat screen. JoinType picks the branch at
 * each step; failures dismiss the waiting dialog and show the message, and the membership and
 * watch steps also reset the manager.
 */
package com.valleren.zq.presenter;

import android.content.Intent;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.activity.HallForHistoryIMConverDetailsAct;
import com.valleren.zq.activity.TopicIMConverDetailsAct;
import com.valleren.zq.activity.VirtualHomeIMConverDetailsAct;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.VirtualHomeImManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JoinAndQuitHomePresenter {
	/**
	 * Only the three topic types and GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE_IGNORE_MEMBERS are
	 * tested in this class; FORCE, FORCE_IGNORE_MEMBERS, FORCE_UPDATE_MEMBERS and
	 * GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE take the same path as DEFAULT here.
	 */
	public enum JoinType {
		DEFAULT,
		FORCE,
		FORCE_IGNORE_MEMBERS,
		FORCE_UPDATE_MEMBERS,
		GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE,
		GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE_IGNORE_MEMBERS,
		// 从外部进入话题的详情页面（虚拟首页）
        GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE,
		// 从外部进入话题的详情页面（虚拟首页），但是已经发送了话题查看请求，不需要再发送第二次
        GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ,
		// 在虚拟首页里面跳转到其他话题
        GO_TO_TOPIC_DETAILS_FROM_IN_SIDE

	}

	public static void joinHome(final AbsBaseFragmentActivity activity,
			final long homeId) {
		joinHomeWithTopic(activity, homeId, JoinType.DEFAULT, null);
	}

    public static void joinHomeWithFlag(final AbsBaseFragmentActivity activity,
            final long homeId, long flagImId){
        // Skips any topic lookup and carries flagImId through to the home info; the other entry
        // points pass 0.
        joinHomeInternal(activity, homeId, JoinType.DEFAULT, null, false, flagImId);
    }
	
	public static void joinHomeWithTopic(final AbsBaseFragmentActivity activity,
			final long homeId, JoinType type, Topic topic) {
		joinHomeWithTopicOption(activity, homeId, type, topic, false);
	}

	public static void joinHomeWithTopicOption(final AbsBaseFragmentActivity activity,
			final long homeId, JoinType type, Topic topic, boolean needReReq ) {
		joinHomeInternal(activity, homeId, type, topic, needReReq, 0);
	}

	public static void joinHomeInternal(final AbsBaseFragmentActivity activity,
			final long homeId, JoinType type, Topic topic, boolean needReReq, long flagImId ) {
		// Handled apart from the join chain: topic must be non-null, no waiting dialog is shown,
		// and the home is neither fetched nor stored.
		if (type == JoinType.GO_TO_TOPIC_DETAILS_FROM_IN_SIDE) {
			//在虚拟首页里面查看其他话题
			GroupApi.viewTopic(topic.getId(), new RoomApi.ResponseCallback() {
				@Override
				public void onSuccess(Object data, JSONObject obj) {
					Intent intent = new Intent(activity,
							TopicIMConverDetailsAct.class);
					intent.putExtra("KEY_TOPIC", topic);
					intent.putExtra("KEY_SHOW_GO_QUAN_BTN", false);
					activity.startActivity(intent);
				}
				
				@Override
				public void onFailure(Object data, String message) {
					LogToast.showToast(message);
				}
			});
			return;
		}

		activity.showWaiting();
		// With needReReq the topic is fetched again and the whole call repeats with the fresh
		// Topic under the NONEED type, which goes straight to the home detail step without a
		// second view request; that repeat passes flagImId as 0.
		if (topic != null && needReReq ) {
			GroupApi.viewTopic(topic.getId(), new RoomApi.ResponseCallback() {

				@Override
				public void onFailure(Object data, String message) {
					activity.dismissLoadingDialog();
					activity.showToast(message);
				}

				@Override
				public void onSuccess(Object data, JSONObject obj) {
					Topic newTopic = new Topic(obj);
					joinHomeWithTopic( activity , homeId , JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ ,newTopic );
				}
				
			});
			return ;
		}
		GroupApi.getHomeDetail(homeId,new RoomApi.ResponseCallback() {

			@Override
			public void onFailure(Object data, String message) {
				activity.dismissLoadingDialog();
				activity.showToast(message);
			}

			@Override
			public void onSuccess(Object data, JSONObject obj) {

				VirtualHomeInfo info = new VirtualHomeInfo(obj);
				info.setFlagImId( flagImId );
				// Example: NONEED with a topic enters with type OUT_SIDE, so loadHomeDetails opens
				// the topic screen without another viewTopic; OUT_SIDE with a topic first calls
				// viewTopic and enters only after it succeeds.
				if( type == JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE_NONEED_VIEWTOPIC_REQ 
					&& topic != null ){
					info.setNowTopic( topic );
					enterHomeWithType(activity, info, JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE);
					return;
				}
				if( type == JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE
					&& topic != null ){	
					info.setNowTopic( topic );
					GroupApi.viewTopic(topic.getId(), new RoomApi.ResponseCallback() {

						@Override
						public void onFailure(Object data, String message) {
							activity.dismissLoadingDialog();
							activity.showToast(message);
						}
						
						@Override
						public void onSuccess(Object data, JSONObject obj) {

							enterHomeWithType(activity, info, type);
						}
					});
					return ;
				}

				enterHomeWithType(activity, info, type);
			}
		});
	}
	
	public static void enterHall(final AbsBaseFragmentActivity activity,final Hall hall) {
	}

	/**
	 * Opens the history screen directly, with no request and no dialog.
	 */
	public static void openHallHistory(AbsBaseFragmentActivity activity, Hall hall, long topicId, int imTotalCount){
		Intent intent = new Intent( activity , HallForHistoryIMConverDetailsAct.class );
		intent.putExtra( "KEY_HALL", hall);
		intent.putExtra( "KEY_TOPIC_ID", topicId);
		intent.putExtra( "KEY_IM_TOTAL_COUNT", imTotalCount);
		activity.startActivity( intent );
	}

	public static void enterHome(final AbsBaseFragmentActivity activity,
			final VirtualHomeInfo info) {

		enterHomeWithType( activity , info , JoinType.DEFAULT );
	}

	public static void enterHomeWithType(final AbsBaseFragmentActivity activity,
			final VirtualHomeInfo info , JoinType type ) {

		// Stored before any request, because loadHomeDetails reads the home back from the manager
		// rather than from its arguments.
		VirtualHomeImManager.getInstance().setHomeInfo(info);
		activity.showWaiting();
		enterHomeChat(activity, info, type);
	}

	/** 加入虚拟首页 */
	private static void enterHomeChat(final AbsBaseFragmentActivity activity,
			final VirtualHomeInfo info , JoinType type ) {
			requestJoinHome(activity, info, type);
	}

	private static void loadHomeDetails(final AbsBaseFragmentActivity activity,
			final long id , final JoinType type) {
		GroupApi.watchHome(id, new RoomApi.ResponseCallback() {

			@Override
			public void onFailure(Object data, String message) {
				VirtualHomeImManager.getInstance().reset();
				LogToast.showToast(activity, message);
				activity.dismissLoadingDialog();
			}

			@Override
			public void onSuccess(Object data, JSONObject obj) {
				
				activity.dismissLoadingDialog();
					VirtualHomeInfo info = VirtualHomeImManager.getInstance()
							.getHomeInfo();
					try {
						// Counts default to 0 when absent; a list is replaced only when its array
						// is non-empty, so a missing or empty array leaves the previous list on
						// the stored info.
						int watchGuest = obj.optInt("watchGuestNum");// 看客数量
						int watchFans = obj.optInt("watchFansNum");// 粉丝数量
						int watchVisitor = obj.optInt("watchVisitorNum");// 访客数量

						info.setWatchGuestNum(watchGuest);
						info.setWatchFansNum(watchFans);
						info.setWatchVisitorNum(watchVisitor);
						JSONArray guestList = obj.optJSONArray("guestList");
						if (guestList != null && guestList.length() > 0) {
							ArrayList<VirtualHomeMember> viewGuestList = new ArrayList<VirtualHomeMember>();
							for (int i = 0; i < guestList.length(); i++) {
								JSONObject jo = guestList.getJSONObject(i);
								VirtualHomeMember aPerson = VirtualHomeMember
										.homePersonJson(jo);
								viewGuestList.add(aPerson);
							}
							info.setGuestList(viewGuestList);
						}
						JSONArray fansList = obj.optJSONArray("fansList");
						if (fansList != null && fansList.length() > 0) {
							ArrayList<VirtualHomeMember> fList = new ArrayList<VirtualHomeMember>();
							for (int i = 0; i < fansList.length(); i++) {
								JSONObject jo = fansList.getJSONObject(i);
								VirtualHomeMember aPerson = VirtualHomeMember
										.homePersonJson(jo);
								fList.add(aPerson);
							}
							info.setFansList(fList);
						}
				} catch (Exception e) {
					// Parse errors are only printed, so the navigation below still happens with
					// whatever fields were set before the error.
					e.printStackTrace();
				}
				// OUT_SIDE opens the home's current topic with KEY_SHOW_GO_QUAN_BTN set true;
				// every other type opens the home chat screen.
				if( type == JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE ) {
					openTopicDetails(activity, info);
				}else {
					openHomeChat(activity, type);
				}	

				// Posted after the screen start on every successful watch, whichever screen was
				// opened.
				EventBus.getDefault().post( new Intent("ABOUT_TO_GO_INTO_HALL") );
			}
		} );
	}

	/**
	 * Sends the leave request for the home's id; both outcomes are ignored and the manager is not
	 * reset here.
	 */
	public static void quitHome(final AbsBaseFragmentActivity activity,
			final VirtualHomeInfo info) {
		GroupApi.leaveWatch(info.getId(), new RoomApi.ResponseCallback() {

			@Override
			public void onFailure(Object data, String message) {
			}

			@Override
			public void onSuccess(Object data, JSONObject obj) {
			}
		});
	}

	private static void openHomeChat(final AbsBaseFragmentActivity activity,
			JoinType type) {
			Intent intent = new Intent(activity,
					VirtualHomeIMConverDetailsAct.class);
			// Only this type adds the refresh-title flag; every other type starts the chat screen
			// with no extras.
			if( type == JoinType.GO_BACK_TO_ORI_PAGE_AND_REFRESH_TITLE_IGNORE_MEMBERS ){
				intent.putExtra("KEY_REFRESH_TITLE_NO_NEED_HISTORY_IM", true);
			}
			activity.startActivity(intent);
	}

	private static void requestJoinHome(final AbsBaseFragmentActivity activity,
			final VirtualHomeInfo info, final JoinType type) {
		// Looks up the current account's membership in the home; its title goes to onMessageEvent
		// and the member to the manager before the watch request starts, so the watch step runs
		// only after a successful lookup.
		GroupApi.getHomePerson(BaseApplication.getInstance().getAccountId(),
				info.getId(), new RoomApi.ResponseCallback() {

					@Override
					public void onFailure(Object data, String message) {
						VirtualHomeImManager.getInstance().reset();
						LogToast.showToast(activity, message);
						activity.dismissLoadingDialog();
					}

					@Override
					public void onSuccess(Object data, JSONObject obj) {
						VirtualHomeMember member = VirtualHomeMember
								.homePersonJson(obj);
						BaseApplication.getInstance().onMessageEvent(
								info.getId(), member.getTitle());
						VirtualHomeImManager.getInstance().setHomeMember(
								member);
						loadHomeDetails(activity, info.getId(),type);
					}

				});
	}
	
	private static void openTopicDetails(final AbsBaseFragmentActivity activity,
			final VirtualHomeInfo info){
		Intent intent = new Intent(activity, TopicIMConverDetailsAct.class);
		intent.putExtra("KEY_TOPIC", info.getNowTopic());
		intent.putExtra("KEY_SHOW_GO_QUAN_BTN", true);
		activity.startActivity(intent);
	}
}
