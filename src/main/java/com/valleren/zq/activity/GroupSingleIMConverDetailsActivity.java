/*
 * Runs a one-to-one chat screen on top of IMConverDetailsAct. Results from the location,
 * contact/group picker and home picker screens become outgoing IM messages with file types 8, 6, 7
 * and 14. Each send method raises the cursor count, stores the message with insertMessage, adopts
 * the returned id as groupId and dispatches it. Three of the send methods first pass the message
 * through onMessageUpdated, which stamps the source group given by the "fromGroupId" extra into
 * extJson. Event-bus intents start the location and home pickers, hide the bottom bar or switch
 * the session id, and scenes and unread counts follow resume, pause and destroy.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.CusMapView;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.IMConverDetailsAct;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.SceneController;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.service.core.ImMessageDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupSingleIMConverDetailsActivity extends IMConverDetailsAct {
	/**
	 * Read from the "fromGroupId" extra, with 0 when the extra is absent; any non-zero value makes
	 * resendMessage add source-group fields.
	 */
	protected long fromGroupId;

	ArrayList<IM> imList = new ArrayList<IM>();

	/**
	 * 发地图信息
	 */
	private void sendLocation(double lon, double lat, String location) {
		// The map image URL is built from the coordinates and later set as the message's file
		// path.
		String filePath = CusMapView.buildMapUrl(lon, lat);
		increaseCursorCount(1);
		final IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		im.setToAccount(getTargetId());
		im.setFileType(8);
		// The body is JSON with lng, lat and location, the same keys onCardMessage reads back.
		JSONObject json = new JSONObject();
		try {
			json.put("lng", lon);
			json.put("lat", lat);
			json.put("location", location);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setMsg(json.toString());
		im.setDate(System.currentTimeMillis());
		im.setStatus(0);
		// Called before insertMessage, so the stored record already carries any source-group
		// fields.
		onMessageUpdated(im);
		// The id returned by insertMessage becomes both the activity's groupId and the message's
		// own group id.
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		im.setNeedToUpload(false);
		im.setFilePath(filePath);
		dispatchMessage(im);
	}

	/**
	 * 发送名片
	 */
	private void sendContactCard(BaseContact contact) {
		// extJson takes the shape {"friendcard":{"friendProfileSimple":{...},"friendcardaid":id}},
		// and the message text is the contact's account ID.
		increaseCursorCount(1);
		final IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		im.setToAccount(getTargetId());
		im.setFileType(6);
		im.setDate(System.currentTimeMillis());
		// 生成扩展字段json
		JSONObject json = new JSONObject();
		JSONObject cardjson = new JSONObject();
		JSONObject profilejson = new JSONObject();
		try {
			profilejson.put("gender", contact.getGender());
			profilejson.put("name", contact.getName());
			profilejson.put("logo", contact.getLogo());
			profilejson.put("", contact.getAccountId());
			profilejson.put("age", contact.getAge());
			cardjson.put("friendProfileSimple", profilejson);
			cardjson.put("friendcardaid", contact.getAccountId());
			json.put("friendcard", cardjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setExtJson(json.toString());
		im.setMsg("" + contact.getAccountId());
		im.setStatus(0);
		onMessageUpdated(im);
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		dispatchMessage(im);
	}

	/**
	 * 发送群名片
	 */
	private void sendGroupCard(ChatGroup chatGroup) {
		// Builds a group card whose extJson holds "quncard" with the room id and room details.
		increaseCursorCount(1);
		final IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setRoomType(getRoomType());
		im.setToAccount(getTargetId());
		im.setFileType(7);
		im.setDate(System.currentTimeMillis());
		// 生成扩展字段json
		JSONObject json = new JSONObject();
		JSONObject cardjson = new JSONObject();
		JSONObject groupjson = new JSONObject();
		try {
			groupjson.put("createDate", chatGroup.getCreateDate());
			groupjson.put("areacode", chatGroup.getAreacode());
			groupjson.put("des", chatGroup.getDesc());
			groupjson.put("", chatGroup.getId());
			groupjson.put("logo", chatGroup.getRealLogo());
			groupjson.put("name", chatGroup.getName());
			groupjson.put("privacy", chatGroup.getPrivacy());
			groupjson.put("type", chatGroup.getRoomType());
			groupjson.put("type_b", chatGroup.getTypeB());
			// The room details are stored as a JSON string under "quncardroom", not as a nested
			// object.
			cardjson.put("quncardroom", groupjson.toString());
			cardjson.put("quncardroomid", chatGroup.getId());
			json.put("quncard", cardjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setExtJson(json.toString());
		im.setMsg("" + chatGroup.getId());
		im.setStatus(0);
		onMessageUpdated(im);
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		dispatchMessage(im);
	}
	
	/**
	 * Sends a home card that also sets the sender name and marks extJson for sending. Its keys
	 * home_name, home_logo and home_id are the ones onBindMessage reads. It does not go through
	 * onMessageUpdated, so no source-group fields are added.
	 */
	private void sendHomeCard(VirtualHomeInfo home) {
		increaseCursorCount(1);
		final IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(accountId);
		im.setFromAccount(accountId);
		im.setFromAccountName(BaseApplication.getInstance().getAccountName());
		im.setRoomType(getRoomType());
		im.setToAccount(getTargetId());
		im.setFileType(14);
		// 生成扩展字段json
		JSONObject json = new JSONObject();
		try {
			json.put("home_name", home.getName());
			json.put("home_logo", home.getLogo());
			json.put("home_id", home.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setExtJson(json.toString());
		im.setSendExtJson(true);
		im.setMsg("" + home.getId());
		im.setStatus(0);
		groupId = insertMessage(im);
		im.setGroupId(groupId);
		dispatchMessage(im);
	}

	/**
	 * 在扩展字段中写入来源群信息
	 */
	private void resendMessage(IM im) {
		// Does nothing when fromGroupId is 0. Otherwise it merges into the existing extJson,
		// adding "srcroomid" and a "srcroomjson" object with type_b, name and id. A group missing
		// from ChatGroupManager gives empty strings and 0. If the existing extJson cannot be
		// parsed, the exception leaves it unchanged.
		if (fromGroupId != 0) {
			ChatGroup group = ChatGroupManager.getInstance().getGroupById(
					fromGroupId);
			im.setSrcRoomId(fromGroupId);
			JSONObject json = null;
			String extJson = im.getExtJson();
			try {
				if (TextUtils.isEmpty(extJson)) {
					json = new JSONObject();
				} else {
					json = new JSONObject(extJson);
				}
				json.put("srcroomid", fromGroupId);
				JSONObject jsonRoom = new JSONObject();
				jsonRoom.put("type_b", group == null ? "" : group.getTypeB());
				jsonRoom.put("name", group == null ? "" : group.getName());
				jsonRoom.put("", group == null ? 0L : group.getId());
				json.put("srcroomjson", jsonRoom);
				im.setExtJson(json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void afterResume() {
		// Opens the scene for the target's org room key under the current account; afterPause
		// closes the same key, so the two must stay symmetric.
		SceneController.switchScene(
				BaseApplication.getInstance().getAccountId()).openScene(
				ImMessageManager.makeOrgRoomKey(getTargetId()));
	}

	@Override
	protected void afterPause() {
		SceneController.switchScene(
				BaseApplication.getInstance().getAccountId()).closeScene(
				ImMessageManager.makeOrgRoomKey(getTargetId()));
	}

	@Override
	protected void registerSession() {
		super.registerSession();
		// Unread counts are cleared asynchronously here and again synchronously in onDestroy.
		GroupApplication.getInstance().getUnreadManager()
				.clearImUnreadCountAsync(this, toAccountId, imGroupId, getRoomType());
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		fromGroupId = getIntent().getLongExtra("fromGroupId", 0);
	}

	@Override
	protected void onTopbarSettingsClick() {
		Intent intent = new Intent();
		intent.setClass(context, SingleIMSettingAct.class);
		intent.putExtra("ARG_TOACCOUNT_ID", toAccountId);
		ActivityNavigator.startIntent(context, intent);
	}

	@Override
	public void updateTitle() {
		super.updateTitle();
		adapter.setEditMode(false);
		adapter.notifyDataSetChanged();
		boolean isFriend = ContactController.isContact(toAccountId);
		topbar.setSectionsVisible(true, !isFriend, true);
		topbar.setupButtons(0, 0, R.drawable.top_person_icon);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
				if (adapter.getDataSource().isEditMode()) {
					exitEditMode(true);
				}
				onTopbarSettingsClick();
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
				GroupApi.followPerson(toAccountId,
						new RoomApi.ErrorToastCallback() {

							@Override
							public void onSuccess(Object userInfo,
									JSONObject json) {
								topbar.setSectionsVisible(true, false, true);
								topbar.setupButtons(0, 0,
										R.drawable.top_person_icon);
							}
						});

			}
		});
		if (!isFriend) {
			// For non-contacts the third layout's text is replaced by a centred 16sp TextView
			// padded 5dp horizontally and 4dp vertically, with dp2px converting the padding to
			// pixels.
			RelativeLayout r2m = topbar.hideLayoutText(3);
			TextView tv = new TextView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv.setLayoutParams(params);
			tv.setText("");
			tv.setTextColor(context.getResources().getColor(
					R.color.public_txt_color_f0853d));
			tv.setTextSize(16);
			tv.setPadding(DensityUtil.dp2px(context, 5),
					DensityUtil.dp2px(context, 4), DensityUtil.dp2px(context, 5),
					DensityUtil.dp2px(context, 4));
			r2m.addView(tv);
		}

	}

	@Override
	protected void onHistoryLoaded(int sceneHashCode, long oldestIMId) {
		// Older history is fetched from the server starting at the oldest loaded id, with the
		// callback tied to the requesting scene's hash.
		RoomApi.getChatList(0, toAccountId, imGroupId, 0, oldestIMId,
				createLoadCallback(sceneHashCode, 0));
	}

	@Override
	protected void onMessagesLoaded(List<IM> IMs) {
		// Messages loaded from the server are saved locally as one batch.
		new ImMessageDispatcher().saveMessageBatch(IMs);
	}

	@Override
	public boolean handleAvatarClick(IM im) {
		ActivityNavigator.startPersonInfo(context, im.getFromAccount());
		return true;
	}

	@Override
	protected void onSessionChanged(long newGroupId) {
		ActivityNavigator.startGroupPersonalFromSource(context, newGroupId, "2");
	}

	@Override
	protected void onBindMessage(IM message) {
		// home_id is read from the extJson written by sendHomeCard.
		long homeId = JsonUtils.getJsonValueFromString(message.getExtJson(), "home_id", Long.class);
		ActivityNavigator.openVillageHome(context, homeId);
	}
	
	@Override
	protected void setupSession() {
		super.setupSession();
		// extraId is scrolled to once and then reset, so later setups do not jump back to it.
		if (extraId != 0) {
			scrollToMsgId(extraId);
			extraId = 0;
		}
	}

	@Override
	protected void onCardMessage(IM message) {
		// For a location message the text is the JSON written by sendLocation. Missing coordinates
		// come out as NaN from optDouble, and a parse error is only printed.
		String msg = message.getMsg();
		try {
			JSONObject json = new JSONObject(msg);
			double lat = json.optDouble("lat");
			double lon = json.optDouble("lng");
			String location = json.optString("location");
			ActivityNavigator.startSearchLocation(context, 0, lat, lon,
					location, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMessageUpdated(IM message) {
		resendMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK never reach the superclass or any of the handlers below.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 9000) {
				// 定位返回
				String address = data.getStringExtra("key_return_title2");
				double lat = data.getDoubleExtra("key_return_position_lat",
						-180);
				double lon = data.getDoubleExtra("key_return_position_lng",
						-180);
				// The -180 defaults detect a missing coordinate; for example, an absent lat extra
				// gives -180, so a toast is shown and nothing is sent.
				if (lat == -180 || lon == -180) {
					LogToast.showToast(context, "");
					return;
				}
				sendLocation(lon, lat, address);
			}
			if (requestCode == 8007) {
				// 发送名片
				CloudContact contact = (CloudContact) data
						.getSerializableExtra("RETURN_KEY_CONTACT");
				// A returned contact takes precedence, and the group extra is read only when no
				// contact came back.
				if (contact != null) {
					sendContactCard(contact);
				} else {
					ChatGroup chatGroup = (ChatGroup) data
							.getSerializableExtra("RETURN_KEY_GROUP");
					if (chatGroup != null) {
						sendGroupCard(chatGroup);
					}
				}
			}
			if (requestCode == 1050) {
				// This is the result of the home picker started by the event handler with request
				// code 1050.
				VirtualHomeInfo home = (VirtualHomeInfo) data
						.getSerializableExtra("KEY_VIRTUAL_HOME_INFO");
				sendHomeCard(home);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The synchronous clear runs after super.onDestroy has finished.
		GroupApplication.getInstance().getUnreadManager()
				.clearImUnreadCount(this, toAccountId, imGroupId, getRoomType());
	}

	@Override
	public void onEventMainThread(Intent intent) {
		super.onEventMainThread(intent);
		if (intent != null) {
			String action = intent.getAction();
			if ("com.valleren.lx.help.group.ACTION_CHANGE_GROUP_ID".equals(action)) {
				// The new session id comes from the intent, and the current one is kept when the
				// extra is missing; recent messages and media are then reloaded.
				groupId = intent.getLongExtra("groupId", groupId);
				queryRecent();
				refreshMediaAsync();
			}
			if ("com.valleren.calendar.action.im.location".equals(action)) {
				// 定位
				ActivityNavigator.startLocationSearch(context, 9000);
			}
			if ("com.valleren.help.action.hide.bottom.bar".equals(action)) {
				// Closes the menu and the bottom panels and hides the soft keyboard.
				bottomBar.setMenuShown(false);
				bottomBar.hideBottomPanels();
				bottomBar.setSoftInputVisible(false);
			}
			if ("com.valleren.action.send.im.data.set.change".equals(action)) {
				adapter.notifyDataSetChanged();
			}
			if ("com.valleren.calendar.ACTION_SELECT_VIRTUAL_HOME_CARD".equals(action)) {
				// 发村庄卡片
				Intent i = new Intent(context, MyHomelandAct.class);
				// The flag asks MyHomelandAct to return the chosen home; 1050 matches the home
				// branch in onActivityResult.
				i.putExtra("KEY_RETURN_VIRTUAL_HOME_INFO", true);
				ActivityNavigator.startIntentForResult(context, i, 1050);
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Registration here is paired with unregister in onRelease, so the event handlers run only
		// between the two.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
