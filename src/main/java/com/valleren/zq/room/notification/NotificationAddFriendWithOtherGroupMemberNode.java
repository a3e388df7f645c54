/*
 * Builds a notification node for types 210013 and 210014, which NotificationRoom.addNotification
 * routes here, from a message whose data sits under "im" and its "extJson" child. The base
 * constructor gets null and returns at once, so this constructor fills every shared field itself
 * and calls generateId last. The raw JSON is kept so getMyRoomObj and getTargetRoomObj can parse
 * "toRoom" and "fromRoom" again on each call.
 */
package com.valleren.zq.room.notification;

import com.valleren.plugin.im.ChatGroup;
import com.valleren.util.JsonUtils;

import org.json.JSONObject;

public class NotificationAddFriendWithOtherGroupMemberNode extends NotificationNode {

	public NotificationAddFriendWithOtherGroupMemberNode(long notificationType, JSONObject obj) {
		// A null object makes the base constructor skip all parsing, so only the field
		// initializers there apply before the code below runs.
		super(notificationType, null);
		
		this.notificationType = notificationType;
		this.msgJsonStr = obj.toString();
		
		JSONObject im = obj.optJSONObject("im");
		this.content = im.optString("content");
		this.date = im.optLong("createTime");
		this.expire = JsonUtils.getTypedJsonValue(im, "expire", Long.class).longValue();
		this.canResponse = JsonUtils.getTypedJsonValue(im, "canResponse", Integer.class).intValue();
		// Type 210014 ignores the JSON's canResponse. Its state is therefore JUST_MSG, and
		// isOutOfDate returns false for it.
		if(this.notificationType == 210014){
			this.canResponse = 0;
		}
		if(this.canResponse > 0){
			this.state = NotificationConstants.State.WAIT;
		}else{
			this.state = NotificationConstants.State.JUST_MSG;
		}
		
		JSONObject extJson = im.optJSONObject("extJson");
		JSONObject toRoom = extJson.optJSONObject("toRoom");
		this.roomName = JsonUtils.getTypedJsonValue(toRoom, "name", String.class);
		this.roomLogo = JsonUtils.getTypedJsonValue(toRoom, "logo", String.class);
		JSONObject sourceRoom = extJson.optJSONObject("sourceRoom");
		// roomId comes from sourceRoom, while the room name and logo shown come from toRoom.
		this.roomId = JsonUtils.getTypedJsonValue(sourceRoom, "id", Long.class).longValue();
		
		JSONObject sProfileSimple = JsonUtils.getTypedJsonValue(im, "sProfileSimple", JSONObject.class);
		this.accountId = JsonUtils.getTypedJsonValue(im, "sAid", Long.class).longValue();
		this.name = JsonUtils.getTypedJsonValue(sProfileSimple, "name", String.class);
		this.logo = JsonUtils.getTypedJsonValue(sProfileSimple, "logo", String.class);
		
		// For 210014, the values read from sProfileSimple and sAid above are replaced by those
		// under dProfileSimple and dAid.
		if(this.notificationType == 210014){
			sProfileSimple = JsonUtils.getTypedJsonValue(im, "dProfileSimple", JSONObject.class);
			this.accountId = JsonUtils.getTypedJsonValue(im, "dAid", Long.class).longValue();
			this.name = JsonUtils.getTypedJsonValue(sProfileSimple, "name", String.class);
			this.logo = JsonUtils.getTypedJsonValue(sProfileSimple, "logo", String.class);
		}
		
		
		// This profile is read from the top-level object, while rAid is read from im.
		JSONObject rProfileSimple = JsonUtils.getTypedJsonValue(obj, "rProfileSimple", JSONObject.class);
		this.byWhoAccountId = JsonUtils.getTypedJsonValue(im, "rAid", Long.class).longValue();
		this.byWhoName = JsonUtils.getTypedJsonValue(rProfileSimple, "name", String.class);
		this.byWhoLogo = JsonUtils.getTypedJsonValue(rProfileSimple, "logo", String.class);
		
		this.flag = JsonUtils.getTypedJsonValue(extJson, "status", Integer.class).intValue();
        this.refuseReason = JsonUtils.getTypedJsonValue(extJson, "des", String.class);
		
		// Must come last, because the id hashes the type, content and date set above.
		this.generateId();
	}
	
	@Override
	public ChatGroup getMyRoomObj(){
		// getCustomMsg uses this room's name for type 210013.
		JSONObject extJson = JsonUtils.getJsonValueFromString(this.msgJsonStr, "extJson", JSONObject.class);
		JSONObject obj = extJson.optJSONObject("toRoom");
		return new ChatGroup(obj);
	}

    @Override
    public ChatGroup getTargetRoomObj() {
        JSONObject extJson = JsonUtils.getJsonValueFromString(this.msgJsonStr, "extJson", JSONObject.class);
        JSONObject obj = extJson.optJSONObject("fromRoom");
        return new ChatGroup(obj);
    }

}
