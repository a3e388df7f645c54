/*
 * Builds a notification node for types 210021 to 210024, which NotificationRoom.addNotification
 * routes here, from a message whose data sits under "im" and "im.extJson". As in the sibling node,
 * the base constructor gets null and returns immediately, so this constructor fills the shared
 * fields and calls generateId last. The stored JSON lets getMyRoomObj, getTargetRoomObj and
 * getRelationType parse extJson again when needed.
 */
package com.valleren.zq.room.notification;

import com.valleren.plugin.im.ChatGroup;
import com.valleren.util.JsonUtils;

import org.json.JSONObject;

public class NotificationHugInfoNode extends NotificationNode {

	public NotificationHugInfoNode(long notificationType, JSONObject obj) {
		super(notificationType, null);
		
		this.notificationType = notificationType;
		this.msgJsonStr = obj.toString();
		
		JSONObject im = obj.optJSONObject("im");
		this.content = im.optString("content");
		this.date = im.optLong("createTime");
		this.expire = JsonUtils.getTypedJsonValue(im, "expire", Long.class).longValue();
		this.canResponse = JsonUtils.getTypedJsonValue(im, "canResponse", Integer.class).intValue();
		if(this.canResponse > 0){
			this.state = NotificationConstants.State.WAIT;
		}else{
			this.state = NotificationConstants.State.JUST_MSG;
		}
		
		JSONObject extJson = im.optJSONObject("extJson");
		JSONObject myRoom = extJson.optJSONObject("myRoom");
		this.roomName = JsonUtils.getTypedJsonValue(myRoom, "name", String.class);
		this.roomLogo = JsonUtils.getTypedJsonValue(myRoom, "logo", String.class);
		JSONObject targetRoom = extJson.optJSONObject("targetRoom");
		// The name and logo always come from myRoom, but the id depends on type. For example,
		// 210022 takes myRoom's id, while 210023 takes targetRoom's id.
		if(this.notificationType == 210021 || this.notificationType == 210022){
		    this.roomId = JsonUtils.getTypedJsonValue(myRoom, "id", Long.class).longValue();
		}else{
		    this.roomId = JsonUtils.getTypedJsonValue(targetRoom, "id", Long.class).longValue();
		}
		
		JSONObject sProfileSimple = JsonUtils.getTypedJsonValue(im, "sProfileSimple", JSONObject.class);
		// Unlike the sibling node, the account id is read inside the profile object, as "aid".
		this.accountId = JsonUtils.getTypedJsonValue(sProfileSimple, "aid", Long.class).longValue();
		this.name = JsonUtils.getTypedJsonValue(sProfileSimple, "name", String.class);
		this.logo = JsonUtils.getTypedJsonValue(sProfileSimple, "logo", String.class);
		
		// The base class's getCustomMsg uses this for 210024: 1 gives the approval wording and any
		// other value gives the refusal wording.
		this.flag = JsonUtils.getTypedJsonValue(extJson, "flag", Integer.class).intValue();
		
		this.generateId();
	}
	
	@Override
	public ChatGroup getMyRoomObj(){
		JSONObject extJson = JsonUtils.getJsonValueFromString(this.msgJsonStr, "extJson", JSONObject.class);
		JSONObject obj = extJson.optJSONObject("myRoom");
		return new ChatGroup(obj);
	}
	
	/**
	 * Parses msgJsonStr again on every call and unboxes relation_type from extJson.
	 */
	public int getRelationType(){
		JSONObject extJson = JsonUtils.getJsonValueFromString(this.msgJsonStr, "extJson", JSONObject.class);
		return JsonUtils.getTypedJsonValue(extJson, "relation_type", Integer.class).intValue();
	}

    @Override
    public ChatGroup getTargetRoomObj() {
        JSONObject extJson = JsonUtils.getJsonValueFromString(this.msgJsonStr, "extJson", JSONObject.class);
        JSONObject obj = extJson.optJSONObject("targetRoom");
        return new ChatGroup(obj);
    }

}
