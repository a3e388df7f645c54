/*
 * Holds one notification parsed from a server JSON message and turns it into display text. The
 * constructor reads the join, room, sender and profile sections; subclasses pass null to skip it
 * and parse their own layout, but share these fields, the uid scheme and the message builders.
 * getCustomMsg and getCustomMsgForList pick text by type code and call getMyRoomObj, which only
 * subclasses implement. State starts as WAIT or JUST_MSG from canResponse and changes only through
 * setState. isRead is changed by NotificationRoom.
 */
package com.valleren.zq.room.notification;

import android.text.TextUtils;

import com.valleren.plugin.im.ChatGroup;
import com.valleren.util.HashUtils;
import com.valleren.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationNode implements Serializable{

	private static final long serialVersionUID = 2831702310064568779L;
	
	/**
	 * Set by generateId. NotificationRoom finds, reads and deletes nodes by this value, so nodes
	 * whose type, content and date all match share an id.
	 */
	protected String uid;
	protected long notificationType;
	protected NotificationConstants.State state;
	/**
	 * The whole source JSON text, kept so that room objects and online counts can be parsed again
	 * later.
	 */
	protected String msgJsonStr;
	protected String content;
	protected long date;
	/**
	 * Compared with System.currentTimeMillis in isOutOfDate; 0 means the node never lapses.
	 */
	protected long expire;
	/**
	 * A value above zero puts the node in WAIT. Zero disables the expiry check.
	 */
	protected int canResponse;
	/**
	 * The message builders show refusal wording when this is 2 and approval wording otherwise.
	 */
	protected int dealType;
	protected String refuseReason = "";
    protected String roomJsonStr = "";
	
	protected boolean isRead = false;
	
	protected long joinTime;
	protected int joinType;
	protected String joinDes;
	protected long roomId;
	protected String roomName;
	protected String roomLogo;
	protected int roomPrivacy;
	protected int roomType;
	/**
	 * When non-empty, getRoomName puts this in front of roomName.
	 */
	protected String roomTypeB;
	
	protected long byWhoAccountId;
	protected String byWhoName;
	protected String byWhoLogo;
	protected long accountId;
	protected String name;
	protected String logo;
	
	/**
	 * Only subclasses set this; it stays 0 for base nodes.
	 */
	protected int flag;
	
	public NotificationNode(long notificationType, JSONObject obj) {
		// Leaves every field at its default, which is what subclass constructors rely on before
		// they fill the fields themselves.
		if (obj == null) {
			return;
		}
		this.notificationType = notificationType;
		this.msgJsonStr = obj.toString();
		
		JSONObject join = JsonUtils.getTypedJsonValue(obj, "join", JSONObject.class);
		this.joinTime = JsonUtils.getTypedJsonValue(join, "joinTime", Long.class).longValue();
		this.joinType = JsonUtils.getTypedJsonValue(join, "joinType", Integer.class).intValue();
		this.joinDes = JsonUtils.getTypedJsonValue(join, "des", String.class);
		
		JSONObject room = JsonUtils.getTypedJsonValue(obj, "room", JSONObject.class);
        this.roomJsonStr = room.toString();
		this.roomId = JsonUtils.getTypedJsonValue(room, "id", Long.class).longValue();
		this.roomName = JsonUtils.getTypedJsonValue(room, "name", String.class);
		this.roomLogo = JsonUtils.getTypedJsonValue(room, "logo", String.class);
		this.roomPrivacy = JsonUtils.getTypedJsonValue(room, "privacy", Integer.class).intValue();
		this.roomType = JsonUtils.getTypedJsonValue(room, "type", Integer.class).intValue();
		this.roomTypeB = JsonUtils.getTypedJsonValue(room, "type_b", String.class);
		
		JSONObject sProfileSimple = JsonUtils.getTypedJsonValue(obj, "sProfileSimple", JSONObject.class);
		this.byWhoAccountId = JsonUtils.getTypedJsonValue(sProfileSimple, "aid", Long.class).longValue();
		this.byWhoName = JsonUtils.getTypedJsonValue(sProfileSimple, "name", String.class);
		this.byWhoLogo = JsonUtils.getTypedJsonValue(sProfileSimple, "logo", String.class);
		
		JSONObject profileSimple = JsonUtils.getTypedJsonValue(obj, "profileSimple", JSONObject.class);
		// Without a profileSimple section, the subject falls back to the sender, so accountId
		// equals byWhoAccountId.
		if(profileSimple == null){
		    profileSimple = JsonUtils.getTypedJsonValue(obj, "sProfileSimple", JSONObject.class);
		}
		this.accountId = JsonUtils.getTypedJsonValue(profileSimple, "aid", Long.class).longValue();
		this.name = JsonUtils.getTypedJsonValue(profileSimple, "name", String.class);
		this.logo = JsonUtils.getTypedJsonValue(profileSimple, "logo", String.class);
		this.content = JsonUtils.getTypedJsonValue(obj, "content", String.class);
		
		JSONObject im = JsonUtils.getTypedJsonValue(obj, "im", JSONObject.class);
		// The creation time feeds the uid hash in generateId.
		this.date = im.optLong("createTime");
		
		this.expire = JsonUtils.getTypedJsonValue(obj, "expire", Long.class).longValue();
		this.canResponse = JsonUtils.getTypedJsonValue(obj, "canResponse", Integer.class).intValue();
		this.dealType = JsonUtils.getTypedJsonValue(obj, "dealType", Integer.class).intValue();
		this.refuseReason = JsonUtils.getTypedJsonValue(obj, "reason", String.class);
		if(this.canResponse > 0){
			this.state = NotificationConstants.State.WAIT;
		}else{
			this.state = NotificationConstants.State.JUST_MSG;
		}
		
		this.generateId();
		
		
	}

	/**
	 * String concatenation turns the long into text. For example, type 210001, content "hi" and
	 * date 5 hash the string "210001hi5".
	 */
	protected synchronized void generateId() {
		this.uid = HashUtils.hash(notificationType + content + date);
	}

	
	
	
	public long getAccountId() {
		return accountId;
	}

	public long getByWhoAccountId() {
		return byWhoAccountId;
	}

	public String getByWhoLogo() {
		return byWhoLogo;
	}

	public String getByWhoName() {
		return byWhoName;
	}

	public String getContent() {
		return content;
	}
	
	/**
	 * Each check runs without else, so a later match overwrites an earlier one. Types with no
	 * block return an empty string.
	 */
	public String getCustomMsg(){
		String msg = "";
		
		if(notificationType == 210001){
			msg = String.format("%s 邀请你加入该群", getByWhoName());
		}
		if(notificationType == 210011){
			msg = String.format("%s 已邀请你加入该群", getByWhoName());
		}
		if(notificationType == 210007){
			msg = String.format("申请加入 [%s]", getRoomName());
		}
		if(notificationType == 210005){
			msg = String.format("退出了 [%s]", getRoomName());
		}
		if(notificationType == 210003){
			msg = String.format("已加入 [%s]", getRoomName());
		}
		if(notificationType == 210010){
			msg = String.format("您被管理员踢出群 [%s]", getRoomName());
		}
		if(notificationType == 210008){
			msg = String.format("管理员%s了您的加群申请", dealType == 2 ? "拒绝" : "通过");
		}
		// 210021 to 210023 show the raw content. 210024 instead builds text from flag and the room
		// name from getMyRoomObj.
		if(notificationType >= 210021 && notificationType <= 210024){ 
			msg = getContent();
			if(notificationType == 210024){
				msg = flag == 1 ? String.format("[%s]的群+申请已通过", getMyRoomObj().getName()) : String.format("拒绝与[%s]进行群+互动", getMyRoomObj().getName());
			}
		}
		if(notificationType == 210013){
			msg = String.format("申请添加[%s]的[%s]为好友", getMyRoomObj().getName(), getByWhoName());
		}
		if(notificationType == 210014){
			msg = getContent();
		}
		
		return msg;
	}
	
	/**
	 * Differs from getCustomMsg in three ways: there is no space after the name, 210007 appends
	 * the join description, and 210009 gets text only when dealType is 2.
	 */
	public String getCustomMsgForList(){
		String msg = "";
		
		if(notificationType == 210001){
			msg = String.format("%s邀请你加入该群", getByWhoName());
		}
		if(notificationType == 210011){
			msg = String.format("%s已邀请你加入该群", getByWhoName());
		}
		if(notificationType == 210007){
			// Adds a full-width colon and the join description only when the description is
			// non-empty. For example, room "A" with description "hi" ends in "[A]：hi".
			StringBuilder builder = new StringBuilder();
			builder.append("申请加入 [")
			.append(getRoomName())
			.append("]")
			.append(TextUtils.isEmpty(getJoinDes()) ? "" : "："+getJoinDes());
			msg = builder.toString();
		}
		if(notificationType == 210005){
			msg = String.format("退出了 [%s]", getRoomName());
		}
		if(notificationType == 210003){
			msg = String.format("已加入 [%s]", getRoomName());
		}
		if(notificationType == 210008){
			msg = String.format("管理员%s了您的加群申请", dealType == 2 ? "拒绝" : "通过");
		}
		if(notificationType == 210010){
			msg = String.format("您被管理员踢出群 [%s]", getRoomName());
		}
		if(notificationType == 210009 && dealType==2){
			msg = String.format("拒绝加入 [%s]", getRoomName());
		}
		if(notificationType >= 210021 && notificationType <= 210024){ 
			msg = getContent();
			if(notificationType == 210024){
				msg = flag == 1 ? String.format("[%s]的群+申请已通过", getMyRoomObj().getName()) : String.format("拒绝与[%s]群+互动", getMyRoomObj().getName());
			}
		}
		if(notificationType == 210013){
			msg = String.format("申请添加[%s]的[%s]为好友", getMyRoomObj().getName(), getByWhoName());
		}
		if(notificationType == 210014){
			msg = getContent();
		}
		
		return msg;
	}

	public long getDate() {
		return date;
	}

	public int getDealType() {
		return dealType;
	}

	public long getExpire() {
		return expire;
	}
	
	public int getFlag(){
		return this.flag;
	}

	public String getJoinDes() {
		return joinDes;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public int getJoinType() {
		return joinType;
	}
	
	/**
	 * Maps joinType 1 to 4 to labels. Any other value, including the default 0 when nothing was
	 * parsed, gives an empty string.
	 */
	public String getJoinTypeStr() {
        String joinTypeStr = "";
        switch (joinType) {
        case 1:
            joinTypeStr = "扫一扫";
            break;
        case 2:
            joinTypeStr = "精确查找";
            break;
        case 3:
            joinTypeStr = "系统推荐";
            break;
        case 4:
            joinTypeStr = "邀请";
            break;
        default:
            joinTypeStr = "";
            break;
        }
        return joinTypeStr;
    }

	public String getLogo() {
		return logo;
	}
	
	/**
	 * Types 210001, 210008, 210009, 210010 and 210011 show byWhoLogo. All other types show logo.
	 */
	public String getLogoByType(){
		if(notificationType == 210001 || notificationType == 210008 || notificationType == 210009
		|| notificationType == 210010 || notificationType == 210011){
			return getByWhoLogo();
		}
		return getLogo();
	}
	
	/**
	 * Returns null here. The message builders call getName on this result for 210013 and 210024,
	 * and addNotification builds subclasses for those types.
	 */
	public ChatGroup getMyRoomObj(){
		return null;
	}

	public ChatGroup getTargetRoomObj(){
        return null;
    }
	
	public String getName() {
		return name;
	}
	
	/**
	 * Strips the name only when the content begins with it. For example, name "Li" and content "Li
	 * joined" give " joined", keeping the space.
	 */
	public String getNoNameContent(){
		String content = getContent();
		String name = getName();
		
		if(!TextUtils.isEmpty(name) && content.startsWith(name)){
			return content.replace(name, "");
		}
		return content;
	}

	public long getNotificationType() {
		return notificationType;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public long getRoomId() {
		return roomId;
	}
	
	public String getRoomJsonStr() {
        return roomJsonStr;
    }

	public String getRoomLogo() {
		return roomLogo;
	}
	
	/**
	 * For example, type_b "VIP" and name "Chat" give "VIPChat".
	 */
	public String getRoomName() {
		if(TextUtils.isEmpty(roomTypeB)){
			return roomName;
		}else{
			return roomTypeB + roomName;
		}
	}
	
	/**
	 * Reads the top-level onlineCount and memberCount. A member count of 0 yields an empty string;
	 * otherwise, for example, 3 and 20 give "3 / 20".
	 */
	public String getRoomOnlineStr(){
		if(TextUtils.isEmpty(msgJsonStr)){
			return "";
		}
		
		int onlineCount = JsonUtils.getJsonValueFromString(msgJsonStr, "onlineCount", Integer.class).intValue();
		int memberCount = JsonUtils.getJsonValueFromString(msgJsonStr, "memberCount", Integer.class).intValue();
		
		if(memberCount == 0){
			return "";
		}
		
		return onlineCount + " / " + memberCount;
		
	}

	public int getRoomPrivacy() {
		return roomPrivacy;
	}
	public int getRoomType() {
		return roomType;
	}

	public String getRoomTypeB() {
		return roomTypeB;
	}

	public NotificationConstants.State getState() {
		return state;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Only nodes that can be answered and have a nonzero expire can lapse. For example, expire
	 * 1000 is out of date once the clock passes 1000 ms.
	 */
	public boolean isOutOfDate(){
		if(canResponse == 0 || expire == 0){
			return false;
		}else{
			long now = System.currentTimeMillis();
			return now > expire;
		}
	}
	
	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	

	/**
	 * States never change on their own; NotificationRoom.changeNotificationState calls this.
	 */
	public void setState(NotificationConstants.State state) {
		this.state = state;
	}
	
	
}
