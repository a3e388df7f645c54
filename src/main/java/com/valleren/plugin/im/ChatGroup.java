/*
 * Models one group record built from server JSON. It holds the group's own fields, its member,
 * discussion and notice lists, and three lists of related groups. parseData fills every field
 * using the JSONObject opt* defaults. When a lianyi id is present, that id replaces the group id.
 * It then optionally builds the related groups, each a full ChatGroup registered with
 * ChatGroupManager. The mergeInfo overloads either re-parse JSON into this instance or adopt the
 * locally kept lists of an older instance. The mute flag is read from the per-account settings
 * store, and setMute writes through AvoidDisturbManager.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.text.TextUtils;

import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.Reputation;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.model.RelationRoomInfo;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroup extends AbsModel {
	private static final long serialVersionUID = -6931809800624732376L;
	/**
	 * Neither UNAVAILABLE nor AVAILABLE is read anywhere in this class.
	 */
	public static final int UNAVAILABLE = -1000;
	public static final int AVAILABLE = 0;
	/**
	 * Default cap used by getChatGroupLogos() and by getMultiLogos when callers pass it through.
	 */
	public static final int MAX_LOGO_NUM = 9;
	/**
	 * Default cap for getChatGroupNames(Context). Because the cut-off check runs after a name is
	 * appended, up to MAX_NAME_NUM + 1 names appear.
	 */
	public static final int MAX_NAME_NUM = 3;
	/**
	 * Returned by getAddress when the stored address is empty or the literal text "null".
	 */
	public static final String NO_ADDRESS = "未设置";
	/*
	 * 排序类型 ：0
	 */
	public static final int SORT_TYPE_NORMAL = 0;
	/**
	 * Both SORT_TYPE_RECOMMEND and SORT_TYPE_NORMAL are 0, so a sort type compared against either
	 * constant cannot tell the two apart.
	 */
	public static final int SORT_TYPE_RECOMMEND = SORT_TYPE_NORMAL;
	public static final int SEND_TOP_INDEX_START = 1000000;

	private long accountId;
	private String senderName;// 推送人的名字
	private long senderAccid;
	private int status;
	private String name;
	private String desc;
	/**
	 * After parsing, this holds the lianyi id whenever lianyi_id > 0; the server's own room id is
	 * then kept in oriTargetIdWhenLianyi.
	 */
	private long id;
	private int roomType;
	private String senderLogo;
	/**
	 * Stays null until setMembers, addPerson or mergeInfo(ChatGroup) assigns it. getMembers()
	 * hands back a fresh empty list while it is null, so items added to that result are not stored
	 * here.
	 */
	private ArrayList<GroupMember> members;
	private ArrayList<ChatDiscuss> chatDiscussList;
	private String names;
	private String logo;

	private String tags = "";
	private long version;
	private int privacy;
	private int searchCount;

	private long topNoticeId;
	private long createDate;
	private String areacode;
	private int typeA;
	/**
	 * Filled by parseData and setTypeB, but getTypeB always returns "" and never reads it.
	 */
	private String typeB;// 标签字符串
	private int level;
	private int onlineCount;
	private String address = "";
	private double lat;
	private double lng;
	private String searchDesc;
	private long creatorId;
	private Serializable homeObject;
	private double roomScore;// 群综合评分
	private int roomScoreNum;// 评分数量
	private double prestige;// 群声望
	private int nan;
	private int nv;
	private long lianyiExpireTime;

	private int sortIndex;// 排序索引值
	private boolean isExpand = true;// 作用于联谊话题时，用于标识是否展开

	private int atAllLeftTimes;

	private ArrayList<Notice> noticeList;

	public boolean isRecommendFlag() {
		return recommendFlag;
	}

	private boolean recommendFlag;

	public void setSearchDesc(String searchDesc) {
		this.searchDesc = searchDesc;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setTopNoticeId(long topNoticeId) {
		this.topNoticeId = topNoticeId;
	}

	private int memberCount;

	public ChatGroup() {
	}

	public long getAccountId() {
		return accountId;
	}

	public long getSenderAccid() {
		return senderAccid;
	}

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public long getId() {
		// Prefers lianyiId over id. parseData already copies lianyiId into id, but the setters can
		// make them differ: with id 10, setLianyiId(5) makes getId return 5 while getUid still
		// uses 10.
		return lianyiId > 0 ? lianyiId : id;// 初始化以联谊id为第一标识
	}

	public String getRealLogo() {
		return logo;
	}

	public String getSenderLogo() {
		return senderLogo;
	}

	/**
	 * Members of the initiating group in a lianyi room. The getter replaces null with a new empty
	 * list.
	 */
	private ArrayList<GroupMember> membersLianyiMyGroup;
	/**
	 * Members of the target group in a lianyi room. Unlike the sibling getter,
	 * getMembersLianyiTargetGroup returns null as is.
	 */
	private ArrayList<GroupMember> membersLianyiTargetGroup;

	/**
	 * 联谊发起人群的成员数组
	 * 
	 * @return
	 */
	public ArrayList<GroupMember> getMembersLianyiMyGroup() {
		// The empty list is created on each call and not stored, so callers should not add to it
		// expecting the group to change.
		return membersLianyiMyGroup == null ? new ArrayList<GroupMember>()
				: membersLianyiMyGroup;
	}

	/**
	 * 联谊目标群的成员数组
	 * 
	 * @return
	 */
	public ArrayList<GroupMember> getMembersLianyiTargetGroup() {
		return membersLianyiTargetGroup;
	}

	/**
	 * 成员数组
	 * 
	 * @return
	 */
	public ArrayList<GroupMember> getMembers() {
		return members == null ? new ArrayList<GroupMember>() : members;
	}

	/**
	 * 除自己以外的成员数组
	 * 
	 * @return
	 */
	public ArrayList<GroupMember> getMembersExceptSelf() {
		// Works on a copy so the stored member list is untouched. Self is matched by account id
		// through BaseApplication.isSelf, and only the first match is removed because of the
		// break.
		ArrayList<GroupMember> list = new ArrayList<GroupMember>();
		if (members != null) {
			list.addAll(members);
			for (int i = 0; i < list.size(); i++) {
				GroupMember m = list.get(i);
				if (BaseApplication.getInstance().isSelf(m.getAccountId())) {
					list.remove(i);
					break;
				}
			}
		}
		return list;
	}

	public ArrayList<ChatDiscuss> getDiscussArray() {
		return chatDiscussList == null ? new ArrayList<ChatDiscuss>()
				: chatDiscussList;
	}

	public String getNames() {
		return names;
	}

	private long lianyiId = 0;
	private long oriTargetIdWhenLianyi = 0;// 属于被邀请群，本群与原群相关联的ROOM_ID
	private long oriMyIdWhenLianyi = 0;// 属于被邀请群，本群对应的邀请群ROOM_ID

	public long getLianyiId() {
		return lianyiId;
	}

	public long getOriTargetIdWhenLianyi() {
		return oriTargetIdWhenLianyi;
	}

	public long getOriMyIdWhenLianyi() {
		return oriMyIdWhenLianyi;
	}

	public void setLianyiId(long lianyiId) {
		this.lianyiId = lianyiId;
	}

	public void setOriTargetIdWhenLianyi(long oriTargetIdWhenLianyi) {
		this.oriTargetIdWhenLianyi = oriTargetIdWhenLianyi;
	}

	public void setOriMyIdWhenLianyi(long oriMyIdWhenLianyi) {
		this.oriMyIdWhenLianyi = oriMyIdWhenLianyi;
	}

	/** 关联群类型 已关联 */
	public static final int RELATION_TYPE_ALLREADY = 1;
	/** 关联群类型 待确认（被邀请人尚未确认） */
	public static final int RELATION_TYPE_BE_INVITED = 2;
	/** 关联群类型 待确认（我尚未确认） */
	public static final int RELATION_TYPE_INVITE = 3;

	/**
	 * All three relation lists start non-null. initRelationsGroup clears and refills them in
	 * place, while the setters and mergeInfo(ChatGroup) may replace them with other lists or null.
	 */
	private ArrayList<ChatGroup> relationsGroupList = new ArrayList<ChatGroup>();// 关联群列表
	private ArrayList<ChatGroup> beInvitedGroupList = new ArrayList<ChatGroup>();// 被邀请关联群
																					// 必须获得群主允许才能关联
	private ArrayList<ChatGroup> invitedGroupList = new ArrayList<ChatGroup>();// 邀请关联群
																				// //必须获得被邀请方群主允许才能关联

	private int relationType = 0;
	private RelationRoomInfo relationRoomInfo;

	/**
	 * Handles the relation_rooms, be_invited_rooms and invite_rooms arrays in the same way. Each
	 * element becomes a full ChatGroup, whose constructor parses that element's own relation
	 * arrays too. The group is tagged with the matching RELATION_TYPE_* value, registered with
	 * ChatGroupManager under its lianyi id, and appended. A missing array still leaves its list
	 * empty, because clear() runs first.
	 */
	private void initRelationsGroup(JSONObject object) {
		// 初始化被关联群
		relationsGroupList.clear();
		JSONArray arrRelationRooms = JsonUtils.getTypedJsonValue(object,
				"relation_rooms", JSONArray.class);
		if (arrRelationRooms != null && arrRelationRooms.length() > 0) {
			for (int i = 0; i < arrRelationRooms.length(); i++) {
				JSONObject json = null;
				try {
					json = arrRelationRooms.getJSONObject(i);
					ChatGroup group = new ChatGroup(json);
					group.setRelationType(RELATION_TYPE_ALLREADY);
					// Only entries in relation_rooms are linked back to this group's effective id;
					// entries in the invite arrays keep oriMyIdWhenLianyi at whatever the child's
					// parse left it.
					group.setOriMyIdWhenLianyi(this.getId());
					ChatGroupManager.getInstance().putLianyiGroup(
							group.getLianyiId(), group);
					relationsGroupList.add(group);
				} catch (Exception e) {
					// A malformed element is logged and skipped, so the remaining entries still
					// load.
					e.printStackTrace();
					continue;
				}
			}
		}

		// 初始化被邀请
		this.beInvitedGroupList.clear();
		arrRelationRooms = JsonUtils.getTypedJsonValue(object,
				"be_invited_rooms", JSONArray.class);
		if (arrRelationRooms != null && arrRelationRooms.length() > 0) {
			for (int i = 0; i < arrRelationRooms.length(); i++) {
				JSONObject json = null;
				try {
					json = arrRelationRooms.getJSONObject(i);
					ChatGroup group = new ChatGroup(json);
					group.setRelationType(RELATION_TYPE_BE_INVITED);
					ChatGroupManager.getInstance().putLianyiGroup(
							group.getLianyiId(), group);
					beInvitedGroupList.add(group);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}

		// 初始化邀请
		this.invitedGroupList.clear();
		arrRelationRooms = JsonUtils.getTypedJsonValue(object, "invite_rooms",
				JSONArray.class);
		if (arrRelationRooms != null && arrRelationRooms.length() > 0) {
			for (int i = 0; i < arrRelationRooms.length(); i++) {
				JSONObject json = null;
				try {
					json = arrRelationRooms.getJSONObject(i);
					ChatGroup group = new ChatGroup(json);
					group.setRelationType(RELATION_TYPE_INVITE);
					ChatGroupManager.getInstance().putLianyiGroup(
							group.getLianyiId(), group);
					invitedGroupList.add(group);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}
	}
	
	/**
	 * Parses everything, including the three relation lists, and registers those groups with
	 * ChatGroupManager.
	 */
	public ChatGroup(JSONObject object) {
		parseData(object, true);
	}

	/**
	 * Every field is overwritten, not merged. Missing keys become "" for strings, 0 for numbers
	 * and false for flags, and lat, lng, roomScore and prestige become NaN, as optDouble does. A
	 * re-parse therefore erases values the new JSON lacks. Version, members, notices and
	 * discussions are not read here.
	 */
	private void parseData(JSONObject object, boolean initRelationsGroup) {
		desc = object.optString("des");
		id = object.optLong("id");
		name = object.optString("name");
		roomType = object.optInt("type");
		logo = object.optString("logo");
		status = object.optInt("status");
		tags = object.optString("tags");
		privacy = object.optInt("privacy");
		memberCount = object.optInt("memberCount");
		createDate = object.optLong("createDate");
		areacode = object.optString("areacode");
		typeA = object.optInt("type_a");
		typeB = object.optString("type_b");
		level = object.optInt("level", 0);
		onlineCount = object.optInt("onlineCount");
		// optString yields "null" for a JSON null value, which is why getAddress filters that
		// text.
		address = object.optString("address");
		topNoticeId = object.optLong("topNoticeId");
		lat = object.optDouble("lat");
		lng = object.optDouble("lng");
		creatorId = object.optLong("creator_id");
		recommendFlag = object.optBoolean("recommendFlag");
		lianyiId = object.optLong("lianyi_id");// 话题联谊时，的(发起群被生成的新群，此处为本地群)对应的目标群roomid,

		// Example: id 100 with lianyi_id 200 gives oriTargetIdWhenLianyi 100 and id 200. With
		// lianyi_id 0, both id and any previously merged oriTargetIdWhenLianyi are left as parsed
		// or kept.
		if (lianyiId > 0) {
			oriTargetIdWhenLianyi = id;
			id = lianyiId;// 联谊时以联谊id作为id

		}

		roomScore = object.optDouble("roomScore");
		roomScoreNum = object.optInt("roomScoreNum");
		prestige = object.optDouble("prestige");
		nan = object.optInt("nan");
		nv = object.optInt("nv");
		lianyiExpireTime = object.optLong("lianyi_expireTime");
		// relationRoomInfo is never null after parsing. A missing or unparsable relationRoomInfo_1
		// object yields an empty RelationRoomInfo.
		JSONObject jobRelationRoomInfo = object
				.optJSONObject("relationRoomInfo_1");
		if (jobRelationRoomInfo != null) {
			try {
				relationRoomInfo = new RelationRoomInfo(jobRelationRoomInfo);
			} catch (Exception e) {
				e.printStackTrace();
				relationRoomInfo = new RelationRoomInfo();
			}
		} else {
			relationRoomInfo = new RelationRoomInfo();
		}

		// Must follow the lianyiId assignment above, because the settings are saved under
		// lianyiId.
		replaceSomeValueByLianyiRoomInfo(object);

		// The mergeInfo(JSONObject) overload passes false here, so a plain refresh keeps the
		// existing relation lists.
		if (initRelationsGroup) {// 初始化关联群信息
			initRelationsGroup(object);
		}
	}

	/**
	 * 当存在联谊房间时。用联谊房间的属性覆盖原有属性
	 * 
	 * @param jsonData
	 */
	private void replaceSomeValueByLianyiRoomInfo(JSONObject jsonData) {
		// When a nested lianyi_room object exists, its settings are saved through RoomApi under
		// this group's lianyiId. The object is then parsed as a full ChatGroup, with its own
		// nested parsing and manager registration, only to take its createDate over this one.
		JSONObject jsonLianyi = jsonData.optJSONObject("lianyi_room");
		if (jsonLianyi != null) {
			RoomApi.saveGroupSettings(BaseApplication.getInstance(), jsonLianyi,lianyiId);
			// 读取联谊房间的createData属性
			ChatGroup lianyiRoom = new ChatGroup(jsonLianyi);
			setCreateDate(lianyiRoom.getCreateDate());
		}
	}

	public void mergeInfo(JSONObject object) {
		mergeInfo(object, false);
	}

	public void mergeInfo(JSONObject object, boolean initRelations) {
		parseData(object, initRelations);
	}

	public String getTags() {

		// optString never yields null, but setTags(null) can, so null and "" both come back as "".
		return TextUtils.isEmpty(tags) ? "" : tags;
	}

	public String getAddress() {
		return !TextUtils.isEmpty(address) && !address.equals("null") ? address
				: NO_ADDRESS;
	}

	/**
	 * 获取群组的头像的名字拼接
	 * 
	 * @param context
	 * @return
	 */
	public String getChatGroupNames(Context context) {
		return getChatGroupNames(context, MAX_NAME_NUM);
	}

	/**
	 * A non-empty name is returned only when members exist; with no members the result falls to
	 * the fixed fallback label. Otherwise names are joined with "、", and the trailing separator
	 * goes through StringUtil.trimTrailingSeparator. With max 3 and members A to E, the text
	 * before that call is "A、B、C、D、...". A max of 0 or less lists every member.
	 */
	public String getChatGroupNames(Context context, int max) {
		String chatname = "";
		if (getMembers() != null && !getMembers().isEmpty()) {
			if (StringUtil.isNotEmpty(getName())) {
				return getName();
			}
			int length = getMembers().size();
			long accountId = BaseApplication.getInstance().getAccountId();
			for (int i = 0; i < length; i++) {
				GroupMember groupMember = getMembers().get(i);
				if (groupMember.getId() == accountId) {
					// 不过滤掉自己
				}
				chatname += groupMember.getName();
				chatname += "、";
				if (max > 0 && i >= max) {
					chatname += "...";
					break;
				}
			}
			chatname = StringUtil.trimTrailingSeparator(chatname, "、");
		}
		if (StringUtil.isEmpty(chatname)) {
			chatname = "群聊";
		}

		return chatname;
	}

	/**
	 * 获取头像集合
	 * 
	 * @return
	 */
	public ArrayList<String> getChatGroupLogos() {
		return getChatGroupLogos(MAX_LOGO_NUM);
	}

	/**
	 * Takes the logos of the first max members in list order, self included. The loop still runs
	 * over the rest without adding, and a max of 0 or less gives an empty list.
	 */
	public ArrayList<String> getChatGroupLogos(int max) {
		ArrayList<String> logos = new ArrayList<String>();
		if (getMembers() != null && getMembers().size() > 0) {
			int length = getMembers().size();
			long accountId = BaseApplication.getInstance().getAccountId();
			for (int i = 0; i < length; i++) {
				GroupMember groupMember = getMembers().get(i);
				if (groupMember.getId() == accountId) {
					// 不过滤掉自己
				}
				if (max > 0 && i < max) {
					logos.add(groupMember.getLogo());
				}

			}

		}
		return logos;
	}

	/**
	 * 创建时间
	 * 
	 * @return
	 */
	public long getCreateDate() {
		return createDate;
	}

	public String getAreacode() {
		return areacode;
	}

	public int getTypeA() {
		return typeA;
	}

	public String getTypeB() {
		return "";
	}

	/**
	 * Uses the raw id field, not getId(): id 200 with roomType 1 gives "200_1".
	 */
	public String getUid() {
		return id + "_" + roomType;
	}

	/**
	 * Strictly older: an equal version is not old. version is set only through setVersion, never
	 * by parseData.
	 */
	public boolean isOld(long version) {
		return this.version < version;
	}

	public long getVersion() {
		return version;
	}

	public int getPrivacy() {
		return privacy;
	}

	public String getSenderName() {
		return senderName;
	}

	@Override
	public String getName() {
		return StringUtil.isEmpty(name) ? "" : name;
	}

	/**
	 * 获取话题的默认的分类
	 * 
	 * @return
	 */
	public ChatDiscuss getDefaultDiscuss() {
		// Returns the first discussion flagged as default, or null when the list is null or has no
		// such entry.
		if (chatDiscussList != null)
			for (int i = 0; i < chatDiscussList.size(); i++) {
				ChatDiscuss chatDiscuss = chatDiscussList.get(i);
				if (chatDiscuss.isDefaultFlag()) {
					return chatDiscuss;
				}
			}
		return null;
	}

	/**
	 * Matches on account id, while getPersonName, getPersonCardName, getPersonLogo, addPerson and
	 * removePerson match on getId().
	 */
	public GroupMember findMember(long accountId) {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember m = members.get(i);
				if (m.getAccountId() == accountId) {
					return m;
				}
			}
		}
		return null;
	}

	public String getPersonName(long id) {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember m = members.get(i);
				if (m.getId() == id) {
					return m.getName();
				}
			}
		}
		return null;
	}

	/**
	 * 获取用户名片
	 * 
	 * @param id
	 * @return
	 */
	public String getPersonCardName(long id) {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember m = members.get(i);
				if (m.getId() == id) {
					return m.getCard();
				}
			}
		}
		return null;
	}

	/**
	 * There is no break here, so every member with that id gets the new card name.
	 */
	public void changePersonCardName(long id, String name) {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember m = members.get(i);
				if (m.getId() == id) {
					m.setCard(name);
				}
			}
		}
	}

	public String getPersonLogo(long id) {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember m = members.get(i);
				if (m.getId() == id) {
					return m.getLogo();
				}
			}
		}
		return null;
	}

	/**
	 * A member with the same id is replaced at its current position, so list order is kept. A new
	 * member is appended at the end.
	 */
	public void addPerson(GroupMember user) {
		if (members == null) {
			members = new ArrayList<GroupMember>();
		}
		for (int i = 0; i < members.size(); i++) {
			GroupMember m = members.get(i);
			if (m.getId() == user.getId()) {
				members.set(i, user);
				return;
			}
		}
		members.add(user);
	}

	/**
	 * Removes only the first member with that id.
	 */
	public void removePerson(long id) {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember m = members.get(i);
				if (m.getId() == id) {
					members.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Returns the highest admin flag the account holds across the initiating-group, target-group
	 * and own member lists. The two lianyi lists are floored at 0. Example: my-group -1 becomes 0,
	 * target-group 2, own list 1, result 2. When members is null, 0 comes back even if the lianyi
	 * lists contain the account.
	 */
	public int getMemberAdminFlag(long accountId) {
		int lianyiMyGroupFlag = 0;
		int lianyiTargetGroupFlag = 0;
		ChatGroup chatGroup = this;
		if (members != null) {
			// getMembersLianyiMyGroup() never returns null, so this loop always runs, possibly
			// over an empty list.
			if (chatGroup.getMembersLianyiMyGroup() != null) {
				for (int i = 0; i < chatGroup.getMembersLianyiMyGroup().size(); i++) {
					GroupMember m = chatGroup.getMembersLianyiMyGroup().get(i);
					if (m.getAccountId() == accountId) {
						int adminFlag = m.getAdminFlag();
						lianyiMyGroupFlag = Math.max(adminFlag, 0);
						break;
					}
				}
			}

			if (chatGroup.getMembersLianyiTargetGroup() != null) {
				for (int i = 0; i < chatGroup.getMembersLianyiTargetGroup()
						.size(); i++) {
					GroupMember m = chatGroup.getMembersLianyiTargetGroup()
							.get(i);
					if (m.getAccountId() == accountId) {
						int adminFlag = m.getAdminFlag();
						lianyiTargetGroupFlag = Math.max(adminFlag, 0);
						break;
					}
				}
			}

			for (int i = 0; i < chatGroup.getMembers().size(); i++) {
				GroupMember m = chatGroup.getMembers().get(i);
				if (m.getAccountId() == accountId) {
					int normalFlag = m.getAdminFlag();
					return Math.max(Math.max(lianyiMyGroupFlag,
							lianyiTargetGroupFlag), normalFlag);
				}
			}
			return Math.max(lianyiMyGroupFlag, lianyiTargetGroupFlag);
		}
		return 0;
	}

	/** 只判断发起群的管理权限 */
	public int getMemberAdminFlagOnlyMyGroupForLianyi(long accountId) {
		int adminFlag = 0;
		if (membersLianyiMyGroup != null) {
			for (int i = 0; i < membersLianyiMyGroup.size(); i++) {
				GroupMember m = membersLianyiMyGroup.get(i);
				if (m.getAccountId() == accountId) {
					return Math.max(m.getAdminFlag(), 0);
				}
			}
		}
		return adminFlag;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setSenderAccid(long senderAccid) {
		this.senderAccid = senderAccid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSenderLogo(String senderLogo) {
		this.senderLogo = senderLogo;
	}

	public void setMembers(ArrayList<GroupMember> members) {
		this.members = members;
	}

	public void setMembersLianyiMyGroup(
			ArrayList<GroupMember> membersLianyiMyGroup) {
		this.membersLianyiMyGroup = membersLianyiMyGroup;
	}

	public void setMembersLianyiTargetGroup(
			ArrayList<GroupMember> membersLianyiTargetGroup) {
		this.membersLianyiTargetGroup = membersLianyiTargetGroup;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}

	public long getTopNoticeId() {
		return topNoticeId;
	}

	/**
	 * 获取置顶标识
	 * 
	 * @return
	 */
	public int getSortIndex() {
		return sortIndex;
	}

	/**
	 * 设置置顶标识
	 * 
	 * @param sortIndex
	 */
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	@Override
	public String toString() {
		return "ChatGroup{accountId=" + accountId + ", senderName='"
				+ senderName + "', senderAccid=" + senderAccid + ", status="
				+ status + ", name='" + name + "', desc='" + desc + "', id=" + id
				+ ", roomType=" + roomType + ", senderLogo='" + senderLogo
				+ "', members=" + members + ", names='" + names + "', logo='"
				+ logo + "', tags='" + tags + "', privacy=" + privacy
				+ ", searchCount=" + searchCount + "}";
	}

	public void setTypeA(int typeA) {
		this.typeA = typeA;
	}

	public void setTypeB(String typeB) {
		this.typeB = typeB;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public String getSearchDesc() {
		return searchDesc;
	}

	@Override
	public String getLogo() {
		// Returns the URL derived by ImageUrls.getMediumUrl, while getRealLogo returns the stored
		// value unchanged.
		return getSmallLogo();
	}

	public String getSmallLogo() {
		return ImageUrls.getMediumUrl(logo);
	}

	public Serializable getHomeObject() {
		return homeObject;
	}

	public void setHomeObject(Serializable homeObject) {
		this.homeObject = homeObject;
	}

	@Override
	public List<Reputation> getReputations() {
		return null;
	}

	@Override
	public int getPersonGender() {
		return 0;
	}

	@Override
	public ArrayList<String> getMultiLogos(int maxNum) {
		return getChatGroupLogos(maxNum);
	}

	public ArrayList<ChatGroup> getRelationsGroupList() {
		return relationsGroupList;
	}

	/**
	 * A new list in the order relations, invited, be-invited. The group objects themselves are
	 * shared, not copied.
	 */
	public ArrayList<ChatGroup> getAllRelationsGroupList() {
		ArrayList<ChatGroup> list = new ArrayList<ChatGroup>();
		if (relationsGroupList != null) {
			list.addAll(relationsGroupList);
		}
		if (invitedGroupList != null) {
			list.addAll(invitedGroupList);
		}
		if (beInvitedGroupList != null) {
			list.addAll(beInvitedGroupList);
		}
		return list;
	}

	public void setBeInvitedGroupList(
			ArrayList<ChatGroup> beInvitedGroupChatList) {
		this.beInvitedGroupList = beInvitedGroupChatList;
	}

	public void setInvitedGroupList(ArrayList<ChatGroup> groupchatlist) {
		this.invitedGroupList = groupchatlist;
	}

	public ArrayList<ChatGroup> getInvitedGroupList() {
		return invitedGroupList;
	}

	public ArrayList<ChatGroup> getBeInvitedGroupList() {
		return beInvitedGroupList;
	}

	public void setRelationsGroupList(ArrayList<ChatGroup> relationsGroupList) {
		this.relationsGroupList = relationsGroupList;
	}

	public double getRoomScore() {
		return roomScore;
	}

	public void setRoomScore(double roomScore) {
		this.roomScore = roomScore;
	}

	public int getRoomScoreNum() {
		return roomScoreNum;
	}

	public void setRoomScoreNum(int roomScoreNum) {
		this.roomScoreNum = roomScoreNum;
	}

	public double getPrestige() {
		return prestige;
	}

	public void setPrestige(double prestige) {
		this.prestige = prestige;
	}

	/**
	 * Mute state is the presence of getId(), the lianyi id when set, in an id string read from
	 * this account's settings under SettingKeys.getSettingsKey().
	 */
	public boolean isMute() {
		String ignoreGroupKey = SettingKeys.getSettingsKey();
		String idsString = ChatHistoryClearer.getSettings(
				BaseApplication.getInstance(),
				BaseApplication.getInstance().getAccountId()).getString(
				ignoreGroupKey, "");

		if (StringUtil.containsId(idsString, getId())) {
			return true;
		} else {
			return false;
		}
	}

	public int getNan() {
		return nan;
	}

	public int getNv() {
		return nv;
	}

	public void setNan(int nan) {
		this.nan = nan;
	}

	public void setNv(int nv) {
		this.nv = nv;
	}

	public void setMute(boolean isMute) {
		// Writes through AvoidDisturbManager with 0, the effective id and the room type. isMute
		// reads the settings store directly rather than asking that manager.
		AvoidDisturbManager.getInstance().setAvoidDisturb(0, getId(),
				getRoomType(), isMute);

	}

	/**
	 * Any discussion with the same id is removed first, then the given one is inserted at index 0,
	 * so the most recently updated discussion comes first.
	 */
	public void addOrUpdateDiscuss(ChatDiscuss chatDiscussBean) {
		if (chatDiscussList == null) {
			chatDiscussList = new ArrayList<ChatDiscuss>();
		}
		for (int i = 0; i < chatDiscussList.size(); i++) {
			ChatDiscuss chatDiscuss = chatDiscussList.get(i);
			if (chatDiscuss.getId() == chatDiscussBean.getId()) {
				chatDiscussList.remove(i);
				break;
			}
		}
		chatDiscussList.add(0, chatDiscussBean);
	}

	public ChatDiscuss findDiscuss(long discussId) {
		if (chatDiscussList != null) {
			for (int i = 0; i < chatDiscussList.size(); i++) {
				ChatDiscuss t = chatDiscussList.get(i);
				if (t.getId() == discussId) {
					return t;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public long getLianyiExpireTime() {
		return lianyiExpireTime;
	}

	public int getAtAllLeftTimes() {
		return atAllLeftTimes;
	}

	public void setAtAllLeftTimes(int atAllLeftTimes) {
		this.atAllLeftTimes = atAllLeftTimes;
	}

	public void setLianyiExpireTime(long lianyiExpireTime) {
		this.lianyiExpireTime = lianyiExpireTime;
	}

	public RelationRoomInfo getRelationRoomInfo() {
		return relationRoomInfo;
	}

	public int getRelationType() {
		return relationType;
	}

	public void setRelationRoomInfo(RelationRoomInfo relationRoomInfo) {
		this.relationRoomInfo = relationRoomInfo;
	}

	public void setRelationType(int relationType) {
		this.relationType = relationType;
	}

	public void readNotice(long noticeId) {
		Notice notice = findNoticeById(noticeId);
		if (notice != null) {
			notice.setRead(true);
		}
	}

	/**
	 * 读取所有的消息
	 */
	public void readAllNotice() {
		if (noticeList != null) {
			for (int i = 0; i < noticeList.size(); i++) {
				Notice temp = noticeList.get(i);
				temp.setRead(true);
			}
		}
	}

	/**
	 * 优先获取未读的公告中的最新消息
	 * 
	 * @return
	 */
	public Notice getTopPriorityUnreadNotice() {
		// Picks the highest id among unread notices. Example: ids 3 (read), 5 and 7 (unread) give
		// 7. When none is unread the search is for id 0, which returns a notice only if one has id
		// 0.
		if (noticeList != null) {
			long lastNoticeId = 0;
			for (int i = 0; i < noticeList.size(); i++) {
				Notice temp = noticeList.get(i);
				if (!temp.isRead()) {
					lastNoticeId = Math.max(lastNoticeId, temp.getId());
				}
			}
			return findNoticeById(lastNoticeId);
		} else {
			return null;
		}

	}

	public Notice findNoticeById(long noticeId) {
		if (noticeList != null) {
			for (int i = 0; i < noticeList.size(); i++) {
				Notice temp = noticeList.get(i);
				if (temp.getId() == noticeId) {
					return temp;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	/**
	 * Compares getId(), not getAccountId(), with the current account id. It falls back to the
	 * account name when members is null or no entry matches.
	 */
	public String findSelfNickName() {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember m = members.get(i);
				if (m.getId() == BaseApplication.getInstance().getAccountId()) {
					return m.getName();
				}
			}

			return BaseApplication.getInstance().getAccountName();
		} else {

			return BaseApplication.getInstance().getAccountName();
		}
	}

	/**
	 * Read flags are copied from existing notices onto incoming ones with the same id, then the
	 * incoming list replaces the old one. Example: old {1 read}, incoming {1, 2} keeps 1 read and
	 * 2 as received; old notices missing from the incoming list are dropped.
	 */
	public void mergeNotices(ArrayList<Notice> groupNotices) {
		if (noticeList == null || noticeList.isEmpty()) {
			noticeList = groupNotices;
		} else {
			for (int i = 0; i < groupNotices.size(); i++) {
				Notice notice = groupNotices.get(i);
				for (int j = 0; j < noticeList.size(); j++) {
					Notice temp = noticeList.get(j);
					if (temp.getId() == notice.getId()) {
						notice.setRead(temp.isRead());
						break;
					}
				}
			}
			noticeList = groupNotices;
		}

	}

	public ArrayList<Notice> getNotices() {
		return noticeList == null ? new ArrayList<Notice>() : noticeList;
	}

	/**
	 * 合并
	 * 
	 * @param chatGroupOld
	 */
	public void mergeInfo(ChatGroup chatGroupOld) {
		// Takes over the lists and UI state kept only on the device from an older instance,
		// typically after re-parsing, by sharing references rather than copying. The
		// null-replacing getters make members, discussions, notices and initiating-group members
		// non-null, while the target-group list and the relation lists pass through as they are.
		this.setMembers(chatGroupOld.getMembers());
		this.setDiscussArray(chatGroupOld.getDiscussArray());
		this.setNotices(chatGroupOld.getNotices());
		this.setSortIndex(chatGroupOld.getSortIndex());
		this.setExpand(chatGroupOld.isExpand());
		this.setMembersLianyiMyGroup(chatGroupOld.getMembersLianyiMyGroup());
		this.setMembersLianyiTargetGroup(chatGroupOld
				.getMembersLianyiTargetGroup());
		// Restoring the old lianyiId changes what getId() returns but leaves the id field as
		// parsed.
		this.setLianyiId(chatGroupOld.getLianyiId());
		this.setRelationsGroupList(chatGroupOld.getRelationsGroupList());
		this.setInvitedGroupList(chatGroupOld.getInvitedGroupList());
		this.setBeInvitedGroupList(chatGroupOld.getBeInvitedGroupList());

	}

	public void setNotices(ArrayList<Notice> noticeList) {
		this.noticeList = noticeList;
	}

	public void setDiscussArray(ArrayList<ChatDiscuss> discussArray) {
		this.chatDiscussList = discussArray;
	}

	/**
	 * Elements that fail to parse are skipped. The stored list is emptied and refilled in place
	 * only when the array is non-empty, so a null or empty array leaves the current discussions
	 * untouched.
	 */
	public void setDiscussArray(JSONArray arr) {
		ArrayList<ChatDiscuss> array = new ArrayList<ChatDiscuss>();
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json;
				try {
					json = arr.getJSONObject(i);
					ChatDiscuss group = new ChatDiscuss(json);
					array.add(group);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (chatDiscussList == null) {
				chatDiscussList = new ArrayList<ChatDiscuss>();
			}
			chatDiscussList.clear();
			chatDiscussList.addAll(array);
		}

	}
}
