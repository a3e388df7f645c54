/*
 * Builds and sends the HTTP requests behind group ("room"/圈子) features: searching, creating and
 * editing rooms, membership and admin actions, chat and comment lists, discussion groups, relation
 * networks, scores and prestige. Most methods share one shape: fill a fresh HttpParams with the
 * server's field names, optionally tag it, and pass it with a fixed endpoint URL and the caller's
 * callback to HttpRequest.postAsync, so results arrive only through that callback. A few methods
 * instead keep local state: group settings and a group-list version counter in the per-account
 * ChatHistoryClearer store, and the static currentDiscussId that the online/offline calls share.
 * The nested ResponseCallback turns a raw response string with ok, data and msg fields into
 * success or failure calls, and ErrorToastCallback adds a toast on failure.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 群相关服务：拉群，创建群，修改群信息
 * 
 */
public class RoomApi extends ContactController {
	/**
	 * Endpoints are built two ways: basePath joined to a path that starts with "/", or
	 * ServerConfig.baseUrlWithSlash joined to a path with no leading slash. A new endpoint has to
	 * follow the pattern of whichever base it uses.
	 */
	private final static String basePath = ServerConfig.baseUrl;
	// 创建圈
	private final static String createHomeUrl = basePath+"/home/createHome";

	// 创建圈子群组
	private final static String createRoomUrl = basePath+"/room/createRoom";

	// 获取群组列表
	private final static String getMyRoomUrl = basePath+"/room/getMyRoom";
	
	// 获取群组详细信息
	private final static String getRoomUrl = basePath+"/room/getRoom";

	//获取群组成员列表
	private final static String getRoomPersonUrl = basePath+"/room/getRoomPerson";
	
	private final static String getRoomPersonListUrl = basePath+"/room/getRoomPersonList";
	
	// 设置群组信息是否显示
	private final static String changeMyMessageFlagUrl = basePath+"/room/changeMyMessageFlag";

	// 是否显示群成员列表
	private final static String changeMyFriendFlagUrl = basePath+"/room/changeMyFriendFlag";
	
	// 改变群是否能直接加入
	private final static String changeJoinFlagUrl = basePath+"/room/changeJoinFlag";
	
	// 是否允许圈子邀请成员
	private final static String changeInviteFlagUrl = basePath+"/room/changeInviteFlag";
	
	// 是否允许成员私聊
	private final static String changeTempChatFlagUrl = basePath+"/room/changeTempChatFlag";
	
	private final static String changeHideFlagUrl = basePath+"/room/changeHideFlag";

	// 加入圈子
	private final static String joinRoomUrl = ServerConfig.baseUrlWithSlash+ "room/joinRoom";

	// 修改群名片样式
	private final static String changeCardExampleUrl = ServerConfig.baseUrlWithSlash+ "room/changeCardExample";

	// 修改群名片
	private final static String changeCardUrl = ServerConfig.baseUrlWithSlash+ "room/changeCard";
	
	// 修改聊天间隔
	private final static String changeChatRestrictionUrl = ServerConfig.baseUrlWithSlash+ "room/changeChatRestriction";
	
	// 全体禁言
	private final static String changeDisableChatFlagUrl = ServerConfig.baseUrlWithSlash+ "room/changeDisableChatFlag";
	
	//  修改群规则
	private final static String changeRuleUrl = ServerConfig.baseUrlWithSlash+ "room/changeRule";

	// 修改群信息
	private final static String updateRoomUrl = ServerConfig.baseUrlWithSlash+ "room/updateRoom";

	//添加管理员
	private final static String addAdminUrl = ServerConfig.baseUrlWithSlash+ "room/addAdmin";
	
//	撤销管理员
	private final static String deleteAdminUrl = ServerConfig.baseUrlWithSlash+ "room/deleteAdmin";
	
	// 离开群
	private final static String leaveRoomUrl = ServerConfig.baseUrlWithSlash+ "room/leaveRoom";

	// 查找群
	private final static String searchRoomUrl = ServerConfig.baseUrlWithSlash+ "room/searchRoom";
	
	// 查找feed
	private final static String searchFeedUrl = ServerConfig.baseUrlWithSlash+ "feed/searchFeed";
	
	// 查找圈子
	private final static String searchHomeListUrl = ServerConfig.baseUrlWithSlash+ "home/searchHomeList";
	
	//通过用户名查找用户
	public final static String searchAccountListUrl = ServerConfig.baseUrlWithSlash+ "account/searchAccountList";
	
	/**
	 * Public, unlike most endpoints here, so code outside this class can read it. Inside the class
	 * it is used only by searchAccountsByName, which adds keyword and paging fields.
	 */
	public final static String searchAccountListByNameUrl = ServerConfig.baseUrlWithSlash + "account/searchAccountListByName";
	//热门学校
	private final static String getHotSchoolUrl = ServerConfig.baseUrlWithSlash+ "relationRoom/getHotSchool";
	
	//查询学校
	private final static String searchSchoolUrl = ServerConfig.baseUrlWithSlash+ "relationRoom/searchSchool";

	//获取地区列表
	private final static String getAreaUrl = ServerConfig.baseUrlWithSlash + "relationRoom/getArea";

	//获取二级地区
	private final static String getChildAreaUrl = ServerConfig.baseUrlWithSlash + "area/getChildArea";

	//圈子搜索
	private final static String searchRoomByPersonTagUrl = ServerConfig.baseUrlWithSlash + "room/searchRoomByPersonTag";
	
	// 群/圈子分类
	private final static String getTypeListUrl = ServerConfig.baseUrlWithSlash + "room/getTypeList";
	
	//移除成员
	private final static String deletePersonUrl = ServerConfig.baseUrlWithSlash + "room/deletePerson";
	
	//处理申请入群
	private final static String dealJoinRoomUrl = ServerConfig.baseUrlWithSlash + "room/dealJoinRoom";
	
	//管理员处理邀请函
	private final static String dealInviteToRoomUrl =ServerConfig.baseUrlWithSlash + "room/dealInviteToRoom";
	
	//设为特别关注
	private final static String setWatchPersonUrl = ServerConfig.baseUrlWithSlash + "room/setWatchPerson";
	
	//取消特别关注
	private final static String deleteWatchPersonUrl = ServerConfig.baseUrlWithSlash + "room/deleteWatchPerson";
	
	//推崇
	private final static String recommendPersonUrl = ServerConfig.baseUrlWithSlash + "room/recommendPerson";
	
	//取消推崇
	private final static String deleteRecommendPersonUrl = ServerConfig.baseUrlWithSlash + "room/deleteRecommendPerson";
	
	//圈主禁言人
	private final static String setNotChatPersonUrl = ServerConfig.baseUrlWithSlash + "room/setNotChatPerson";
	
	//解除禁言
	private final static String deleteNotChatPersonUrl = ServerConfig.baseUrlWithSlash + "room/deleteNotChatPerson";
	
	//设置置顶
	private final static String setTopImUrl = ServerConfig.baseUrlWithSlash + "message/setTopIm";
	
	//获取官方标签列表
	private final static String getOfficalTagListUrl = basePath+"/room/getOfficalTagList";
	
	//转让群
	private final static String changeCreaterUrl = basePath+"/room/changeCreater";
	
//	禁言用户
	private final static String banPersonUrl = basePath+"/room/banPerson";

//	取消禁言
	private final static String deleteBanPersonUrl = basePath+"/room/deleteBanPerson";
	
//	获取个人表情库列表
	private final static String getUserDefinedFaceUrl = ServerConfig.baseUrlWithSlash + "message/getUserDefinedFace";
    
	//添加个人表情
	private final static String addUserDefinedFaceUrl = ServerConfig.baseUrlWithSlash + "message/addUserDefinedFace";
	
	//删除个人表情
	private final static String removeUserDefinedFaceUrl = ServerConfig.baseUrlWithSlash + "message/removeUserDefinedFace";
	
	//撤销Im
	private final static String revocationImUrl = ServerConfig.baseUrlWithSlash+"message/revocationIm";
	
	//申请匿名ID
	private final static String getAnonymousIdUrl = ServerConfig.baseUrlWithSlash + "message/getAnonymousID";
	
	//举报Im
	private final static String reportRoomImAutoUrl = ServerConfig.baseUrlWithSlash + "message/reportRoomImAuto";
	
	//获取@全圈次数
	private final static String getAtAllRemainUrl = ServerConfig.baseUrlWithSlash+"message/getAtAllRemain";
	
	//获取讨论组列表
	private final static String getDiscussListUrl = ServerConfig.baseUrlWithSlash + "discuss/getDiscussList";
	
	//创建群讨论组
	private final static String createDiscussUrl = ServerConfig.baseUrlWithSlash + "discuss/createDiscuss";
	
	//正在讨论组Id
	public static long currentDiscussId = 0;
	
	//设置讨论组在线
	private final static String setOnlineUrl = ServerConfig.baseUrlWithSlash + "room/setOnline";
	
	//设置讨论组不在线
	private final static String setOfflineUrl = ServerConfig.baseUrlWithSlash + "room/setOffline";
	
	//修改讨论组名称
	private final static String updateDiscussUrl = ServerConfig.baseUrlWithSlash + "discuss/updateDiscuss";

	//获取讨论组在线列表
	private final static String getDiscussOnlineListUrl = ServerConfig.baseUrlWithSlash + "discuss/getDiscussOnlineList";
	
	//再匹配
	private final static String searchRoomByPersonTagAgainUrl = ServerConfig.baseUrlWithSlash + "room/searchRoomByPersonTag";
	
	//讨论组邀请好友
	private final static String sendInviteNotificationUrl = ServerConfig.baseUrlWithSlash + "discuss/sendInviteNotification";
	
	//获取拒绝入群的人员列表
	private final static String getDeclinedPersonListUrl = ServerConfig.baseUrlWithSlash + "room/getDeclinedPersonList";
	//删除未加入群的人员
	private final static String deleteDeclinedPersonUrl = ServerConfig.baseUrlWithSlash + "room/deleteDeclinedPerson";
	
	//隐藏feed
	private final static String setHideDynamicUrl = ServerConfig.baseUrlWithSlash + "room/setHideDynamic";
	
	//公告置顶
	private final static String topNoticeUrl= ServerConfig.baseUrlWithSlash + "notice/topNotice";
	
	//取消公告置顶
	private final static String cancelTopNoticeUrl= ServerConfig.baseUrlWithSlash + "notice/cancelTopNotice";

	//获取Im列表
	private final static String getChatListUrl= ServerConfig.baseUrlWithSlash + "message/getChatList";

	/**
	 * Sits under the message/ path although its method takes a home id. getHomeCommentList sends
	 * its paging cursor under the key lastChatId, the same key the chat-list calls use.
	 */
	private final static String getHomeCommentListUrl = ServerConfig.baseUrlWithSlash + "message/getHomeCommentList";

	/**
	 * Used by markDeleteIm, which identifies the chat by a String chatId, unlike revocationIm,
	 * which takes a long.
	 */
	private final static String markDeleteImUrl= ServerConfig.baseUrlWithSlash + "message/markDeleteIm";
	
	//圈子统计信息
	private final static String getRoomStatisticUrl= ServerConfig.baseUrlWithSlash + "room/getRoomStatistic";
	
	//获取推荐账号
	private final static String getRecommendAccountUrl = ServerConfig.baseUrlWithSlash + "relation/getRecommendAccount";
	
	//忽略推荐圈子
	private final static String ignoreJoinRoomListUrl = ServerConfig.baseUrlWithSlash + "room/ignoreJoinRoomList";
	
	//获取推荐群组列表
	private final static String getJoinRoomListUrl = ServerConfig.baseUrlWithSlash + "room/getJoinRoomList";
	
	//获取圈子关系网
	private final static String getMyRelationRoomListUrl = ServerConfig.baseUrlWithSlash + "relationRoom/getMyRelationRoomList";
	
	//圈子邀请
	private final static String inviteUrl = ServerConfig.baseUrlWithSlash + "relationRoom/invite";
	
	//回复圈子邀请
	private final static String inviteReplyUrl = ServerConfig.baseUrlWithSlash + "relationRoom/inviteReply";
	
	//圈子申请
	private final static String applyInviteUrl = ServerConfig.baseUrlWithSlash + "relationRoom/applyInvite";
	
	//回复圈子申请
	private final static String applyInviteReplyUrl = ServerConfig.baseUrlWithSlash + "relationRoom/applyInviteReply";
	
	//获取评分列表
	private final static String getRoomScoreListUrl = ServerConfig.baseUrlWithSlash + "room/getRoomScoreList";
	
	//评分
	private final static String createRoomScoreUrl = ServerConfig.baseUrlWithSlash + "room/createRoomScore";
	
	//获取评分标签列表
	private final static String getRoomScoreTagTypeUrl = ServerConfig.baseUrlWithSlash + "room/getRoomScoreTagType";
	
	//标签点赞数
	private final static String getRoomScoreTagCountUrl = ServerConfig.baseUrlWithSlash + "room/getRoomScoreTagCount";
	
	//关系网详情
	private final static String getRelationRoomPersonListUrl = ServerConfig.baseUrlWithSlash + "relationRoom/getRelationRoomPersonList";
	
	//取消关系
	private final static String cancelRelationUrl = ServerConfig.baseUrlWithSlash + "relationRoom/cancelRelation";
	
	//是否允许加目标群
	private final static String changeAllowTargetFriendFlagUrl = ServerConfig.baseUrlWithSlash + "room/changeAllowTargetFriendFlag";
	
	//处理好友请求
	private final static String dealRoomAddFriendUrl = ServerConfig.baseUrlWithSlash + "relation/dealRoomAddFriend";
	
	//获取声望等级
	private final static String getRateUrl = ServerConfig.baseUrlWithSlash + "prestige/getRate";
	
	//获取声望列表
	private final static String getPrestigeListUrl = ServerConfig.baseUrlWithSlash + "prestige/getList";
	
	
	/**
	 * The parentheses change nothing: each of these five strings is basePath followed by a path
	 * that starts with "/", the same as the plain concatenations above.
	 */
	private final static String changeAutoApplyInviteFlagUrl = ((basePath)+"/room/changeAutoApplyInviteFlag");
	
	private final static String getImCommentListUrl = ((basePath)+"/message/getImCommentList");
	
	private final static String deleteImCommentUrl = ((basePath)+"/message/deleteImComment");
	
	private final static String likeImUrl = ((basePath)+"/message/likeIm");
	
	private final static String unlikeImUrl = ((basePath)+"/message/unlikeIm");
	
	
	/**
	 * 搜索圈子
	 * @param keyword：搜索关键字
	 * @param typeA：分类级别1
	 * @param typeB：分类级别2
	 * @param areaCode：地区编码（长度为2时表示省，6为市，9为县）
	 * @param lat：当前纬度
	 * @param lng：当前经度
	 */
	public static void searchRoom(double lat, double lng, String keyword, int typeA, String typeB, String areaCode,String existIds, HttpCallback callback) {
		// Convenience overload that passes an empty school, school gender 0, sort type 0 and
		// school flag 0. Because the flag is 0, school_flag is left out of the request, while
		// school "" and school_gender 0 are still sent.
		searchRoom(lat,lng,keyword,typeA,typeB,areaCode,existIds,"",0,0,0,callback);
	}
	
	/**
	 * Builds one search request. Keyword, both type levels, existIds, school, school_gender and
	 * sortType are always sent. The location filter is either an area code or the coordinates,
	 * never both.
	 */
	public static void searchRoom(double lat, double lng, String keyword, int typeA, String typeB, String areaCode,String existIds,String school,int schoolGenter,int sortType,int schoolFlag, HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putString("keyword", keyword);
		params.putInt("type_a", typeA);
		params.putString("type_b", typeB);
		// A non-empty areaCode replaces location. For example, areaCode "12" sends areaCode=12 and
		// no lat/lng, while a null or "" areaCode sends the lat and lng values instead.
		// searchRoomByContext relies on the empty case.
		if (!TextUtils.isEmpty(areaCode)) {
			params.putString("areaCode", areaCode);
		} else {
			params.putDouble("lat", lat);
			params.putDouble("lng", lng);
		}
		params.putString("existIds", existIds);
		// school_flag is added only when it is positive. Zero or negative means the server
		// receives no such field, which differs from receiving 0.
		if(schoolFlag>0){
			params.putInt("school_flag", schoolFlag);
		}
		params.putString("school", school);
		params.putInt("school_gender", schoolGenter);
		params.putInt("sortType", sortType);
		HttpRequest.postAsync(searchRoomUrl, params, callback);
	}
	
	/**
	 * Fullest chat-list overload. type, toAid, homeId, lastChatId, flag and num are always sent,
	 * so callers pass 0 for ids that do not apply. lastChatId together with num is the paging
	 * cursor.
	 */
	public static void getChatList(int type,long toAid,long homeId,long topicId,long lastChatId,int flag,int num, HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putInt("type", type);
		params.putLong("toAid", toAid);
		params.putLong("homeId", homeId);
		// topicId is omitted unless it is positive, so 0 or a negative value requests the chat
		// list without a topic filter.
		if(topicId>0){
			params.putLong("topicId", topicId);
		}
		params.putLong("lastChatId", lastChatId);
		params.putInt("flag", flag);
		params.putInt("num", num);
		HttpRequest.postAsync(getChatListUrl, params, callback);
	}
	
	/**
	 * Fills in flag = 0 and forwards to the full overload.
	 */
	public static void getChatList(int type,long toAid,long homeId,long topicId,long lastChatId,int num, HttpCallback callback) {
		getChatList(type,toAid,homeId,topicId,lastChatId,0,num, callback);
	}
	
	/**
	 * Shortest form: fills in a page size of 50, which the next overload turns into flag 0, num
	 * 50. For example, getChatList(1, 0, 42, 0, 0, cb) sends type 1, toAid 0, homeId 42,
	 * lastChatId 0, flag 0 and num 50, with no topicId.
	 */
	public static void getChatList(int type,long toAid,long homeId,long topicId,long lastChatId, HttpCallback callback) {
		getChatList(type,toAid,homeId,topicId,lastChatId,50, callback);
	}
	
	/**
	 * All five fields are always sent. The discussion id goes out under the lower-case key
	 * "discussid", so the key must be kept exactly as written when editing this method.
	 */
	public static void markDeleteIm(int type,long toAid,long roomId,long discussId,String chatId, HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putInt("type", type);
		params.putLong("toAid", toAid);
		params.putLong("roomId", roomId);
		params.putLong("discussid", discussId);
		params.putString("chatId", chatId);
		HttpRequest.postAsync(markDeleteImUrl, params, callback);
	}
	
	/**
	 * 获取官方标签列表
	 */
	public static void getOfficalTagList(int type, final HttpCallback callback) {
		// The tag is a fixed string, so every getOfficalTagList request carries the same label
		// whatever type is asked for.
		HttpParams params = new HttpParams();
		params.putInt("type", type);
		params.setTag("getOfficalTagList");
		HttpRequest.postAsync(getOfficalTagListUrl, params, callback);
	}
	
	/**
	 * 添加表情
	 * @param tag(0:静态 1:动态)
	 * @param picjar
	 */
	public static void addUserDefinedFace(int tag, String picjar, HttpCallback callback) {
		// Sends the same tag/picjar pair that removeUserDefinedFace takes, so a face added here
		// with tag 1 is removed by passing tag 1 and the same picjar.
		HttpParams params = new HttpParams();
		params.putInt("tag", tag);
		params.putString("picjar", picjar);
		HttpRequest.postAsync(addUserDefinedFaceUrl, params, callback);
	}
	
	/**
	 * 创建圈子
	 * @param name：群名称
	 * @param logo：群头像
	 * @param joinFlag：加群类型 1=可直接加 2=需要管理员确认 3=不能加群
	 * @param lat：当前纬度
	 * @param lng：当前经度
	 * @param address 当前位置
	 * @param typeA：分类级别1
	 * @param typeB：分类级别2
	 * @param callback
	 */
	public static void createRoom(int privacy, String name, String logo, int joinFlag, double lat, double lng, String address , String typeA, String typeB, final HttpCallback callback) {
		// Every argument is sent, including null or empty strings. The type levels are Strings
		// here, while searchRoom sends type_a as an int under the same key.
		HttpParams params = new HttpParams();
		params.putString("address", address);
		params.putString("type_a", typeA);
		params.putString("type_b", typeB);
		params.putString("name", name);
		params.putInt("privacy", privacy);
		params.putInt("joinFlag", joinFlag);
		params.putDouble("lat", lat);
		params.putDouble("lng", lng);
		params.putString("logo", logo);
		// Labels the request "creategroup", a name that differs from the endpoint's own path.
		params.setTag("creategroup");
		HttpRequest.postAsync(createRoomUrl, params, callback);
	}
	
/**
 * 评分
 * @param roomId
 * @param value
 * @param tag
 * @param callback
 */
public static void createRoomScore(long roomId, float value, String tag, final HttpCallback callback) {
	// The float score is widened to double by putDouble, so a value such as 4.5f is sent as 4.5
	// without loss.
	HttpParams params = new HttpParams();
	params.putLong("roomId", roomId);
	params.putDouble("value", value);
	params.putString("tag", tag);
	HttpRequest.postAsync(createRoomScoreUrl, params, callback);
	}

	/**
	 * 
	 * @param roomId
	 * @param privacy -1 为不改
	 * @param name
	 * @param logo 如果不改为null
	 * @param tags 如果不改为null
	 * @param des  如果不改为null
	 * @param lat   如果不改为-1
	 * @param lng   如果不改为-1
	 * @param address 如果不改为null
	 * @param callback
	 */
	public static void updateRoom(long roomId, int privacy, int type, String name, String logo, String tags, String des, double lat, double lng, String address, final HttpCallback callback) {
		// Partial update: roomId is always sent, and each other field is added only when it
		// differs from its "no change" marker. The markers are -1 for privacy, type, lat and lng,
		// and null for the strings. An empty string is still sent and so counts as a change.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		if (privacy != -1) {
			params.putInt("privacy", privacy);
		}
		if (type != -1) {
			params.putInt("type", type);
		}
		if (name != null) {
			params.putString("name", name);
		}
		if (logo != null) {
			params.putString("logo", logo);
		}
		if (tags != null) {
			params.putString("tags", tags);
		}
		if (des != null) {
			params.putString("des", des);
		}
		// The coordinates are compared with exactly -1. For example, lat 31.2 with lng -1.0 sends
		// lat but not lng, and any other negative value, such as -1.5, is sent as given.
		if (lat != -1) {
			params.putDouble("lat", lat);
		}
		if (lng != -1) {
			params.putDouble("lng", lng);
		}
		if (address != null) {
			params.putString("address", address);
		}
		HttpRequest.postAsync(updateRoomUrl, params, callback);
	}

	/**
	 * 修改群信息（不改位置和地址）
	 */
	public static void updateRoom(long roomId, int privacy, int type, String name, String logo, String tags, String des, final HttpCallback callback) {
		// Forwards -1.0 for both coordinates and null for the address, so location fields never
		// reach the request.
		updateRoom(roomId, privacy, type, name, logo, tags, des, -1.0, -1.0, null, callback);
	}

	/**
	 * 获取Im评论列表	
	 * @param imId
	 * @param lastCommentId
	 * @param num
	 * @param callback
	 */
	public static void getImCommentList(long imId,int type, long lastCommentId,int num, final ResponseCallback callback) {
		// The arguments are renamed on the wire: imId goes out as commentId, type as commentType,
		// and lastCommentId as lastChatId. Server-side field names therefore do not match the Java
		// parameter names.
		HttpParams params = new HttpParams();
		params.putLong("commentId", imId);
		params.putInt("commentType", type);
		params.putLong("lastChatId", lastCommentId);
		params.putInt("num", num);
		HttpRequest.postAsync(getImCommentListUrl, params, callback);
	}
	
	/**
	 * 获取声望列表
	 * @param showAccountId
	 * @param type(1:发出 2:收到)
	 * @param lastId
	 * @param num
	 */
	public static void getPrestigeList(long showAccountId,int type, long lastId,int num, final HttpCallback callback) {
		// Paged by lastId and num. The next page is usually requested with the id of the last item
		// already received, following the same cursor pattern as the chat lists.
		HttpParams params = new HttpParams();
		params.putLong("showAccountId", showAccountId);
		params.putInt("type", type);
		params.putLong("lastId", lastId);
		params.putInt("num", num);
		HttpRequest.postAsync(getPrestigeListUrl, params, callback);
	}
	
	/**
	 * 修改群消息间隔时间
	 * @param roomId
	 * @param second
	 */
	public static void changeChatRestriction(long roomId, int second, final HttpCallback callback){
		// second is sent unchecked, so zero or negative values reach the server as they are.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("second", second);
		HttpRequest.postAsync(changeChatRestrictionUrl, params, callback);
	}
	/**
	 * Takes a ResponseCallback, so the raw response is unpacked into onSuccess/onFailure. The
	 * fixed tag names the request after its endpoint.
	 */
	public static void changeMyMessageFlag(long roomId, int flag, final ResponseCallback callback){
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("flag", flag);
		params.setTag("changeMyMessageFlag");
		HttpRequest.postAsync(changeMyMessageFlagUrl,  params, callback);
	}
	
	
	/**
	 * 申请入群
	 * @param roomId
	 * @param joinType：1=预约 2=扫码 3=邀请
	 * @param des ：预约理由
	 * @param callback
	 */
	public static void joinRoom(long roomId, int joinType ,String des,int sendDynFlag, final HttpCallback callback) {
		// sendDynFlag is always sent and des is sent even when null or empty. The other join
		// paths, such as dealInviteToRoom, default this flag to 2.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("joinType", joinType);
		params.putString("des", des);
		params.putInt("sendDynFlag", sendDynFlag);
		HttpRequest.postAsync(joinRoomUrl, params, callback);
	}
	
	/**
	 * 圈子邀请回复信息 
	 * @param roomId 回复申请的圈子ID
	 * @param targetRoomId　　申请　的圈子ID（邀请，推荐的圈子ID）
	 * @param relationType 关系类型 1相关2交流3合作4从属5学生会
	 * @param flag　回复信息：1=同意，2=不同意
	 * @param reason 理由
	 * @param ignore 0=表示只有一个人，1=把这个操作应用到所有人（此时applyPersonId设置空）
	 * @param applyPersonId 申请者ID
	 * @param callback
	 */
	public static void inviteReply(long roomId,long targetRoomId,int relationType,int flag ,String reason, int ignore,long applyPersonId,HttpCallback callback) {
		// reason is left out when null or empty. applyPersonId is always sent, so when ignore is 1
		// the caller passes a placeholder value rather than omitting the field.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("targetRoomId", targetRoomId);
		params.putInt("relation_type", relationType);
		params.putInt("flag", flag);
		if(!TextUtils.isEmpty(reason)){
			params.putString("reason", reason);
		}
		params.putInt("ignore", ignore);
		params.putLong("applyPersonId", applyPersonId);
		HttpRequest.postAsync(inviteReplyUrl, params, callback);
	}
	
	
	/**
	 * 圈子申请信息
	 * @param roomId 回复申请的圈子ID
	 * @param targetRoomId　申请合作的圈子ID（邀请，推荐的圈子ID）
	 * @param relationType 关系类型 1相关2交流3合作4从属5学生会
	 * @param flag　回复信息：1=同意，2=不同意
	 * @param reason 理由
	 * @param applyPersonId 申请者id
	 * @param callback
	 */
	public static void applyInviteReply(long roomId,long targetRoomId,int relationType,int flag ,String reason,long applyPersonId,HttpCallback callback) {
		// Same request shape as inviteReply, but without an ignore field, so each call answers a
		// single applicant.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("targetRoomId", targetRoomId);
		params.putInt("relation_type", relationType);
		params.putInt("flag", flag);
		if(!TextUtils.isEmpty(reason)){
			params.putString("reason", reason);
		}
		params.putLong("applyPersonId", applyPersonId);
		HttpRequest.postAsync(applyInviteReplyUrl, params, callback);
	}
	
	/**
	 * 圈子申请信息
	 * @param roomId 回复申请的圈子ID
	 * @param targetRoomId　申请合作的圈子ID（邀请，推荐的圈子ID）
	 * @param relationType 关系类型 1相关2交流3合作4从属5学生会
	 * @param callback
	 */
	public static void applyInvite(long roomId,long targetRoomId,int relationType,HttpCallback callback) {
		// Sends only the two room ids and the relation type. The later reply goes through
		// applyInviteReply with the same relation_type values.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("targetRoomId", targetRoomId);
		params.putInt("relation_type", relationType);
		HttpRequest.postAsync(applyInviteUrl, params , callback);
	}
	
	
	
	/**
	 * 管理人员处理邀请函
	 * @param roomId
	 * @param invitePersonId  发出邀请函的人
	 * @param dealType 处理方式：1=同意，2=拒绝
	 * @param reason 拒接理由
	 * @param decline  0=表示只有一个人，1=把这个操作应用到所有人（此时invitePersonId设置空）
	 * @param callback
	 */
	public static void dealInviteToRoom(long roomId,long invitePersonId,int dealType,String reason,int decline,int sendDynFlag, final HttpCallback callback) {
		// Unlike the relation replies, reason is sent even when null or empty.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("invitePersonId", invitePersonId);
		params.putInt("dealType", dealType);
		params.putString("reason", reason);
		params.putInt("decline", decline);
		params.putInt("sendDynFlag", sendDynFlag);
		HttpRequest.postAsync(dealInviteToRoomUrl, params, callback);
	}
	
	/**
	 * 管理人员处理邀请函
	 * @param roomId
	 * @param invitePersonId  发出邀请函的人
	 * @param dealType 处理方式：1=同意，2=拒绝
	 * @param reason 拒接理由
	 * @param decline  0=表示只有一个人，1=把这个操作应用到所有人（此时invitePersonId设置空）
	 * @param callback
	 */
	public static void dealInviteToRoom(long roomId,long invitePersonId,int dealType,String reason,int decline, final HttpCallback callback) {
		// Forwards sendDynFlag = 2 as the default for callers that do not choose one.
		dealInviteToRoom(roomId,invitePersonId,dealType,reason,decline,2,callback) ;
	}
	
	/**
	 * 处理好友请求
	 * @param sAid  请求方
	 * @param rAid  接受方
	 * @param status 1同意  0拒绝  
	 * @param des   理由
	 * @param sourceRoomId  圈子id
	 * @param fromRoomId  
	 * @param toRoomId
	 * @param content
	 * @param callback
	 */
	public static void dealRoomAddFriend(long sAid,long rAid,int status,String des,long sourceRoomId,long fromRoomId,long toRoomId,String content, final HttpCallback callback) {
		// des is dropped when empty, but content is always sent. All three room ids go out, so
		// callers pass 0 for those that do not apply.
		HttpParams params = new HttpParams();
		params.putLong("sAid", sAid);
		params.putLong("rAid", rAid);
		params.putInt("status", status);
		if (!TextUtils.isEmpty(des)) {
			params.putString("des", des);
		}
		params.putLong("sourceRoomId", sourceRoomId);
		params.putLong("fromRoomId", fromRoomId);
		params.putLong("toRoomId", toRoomId);
		params.putString("content", content);
		HttpRequest.postAsync(dealRoomAddFriendUrl, params, callback);
	}
	
	/**
	 * 话题
	 * @param roomId
	 * @param topicId
	 * @param lastChatId
	 * @param num
	 * @param callback
	 */
	public static void getTopicChatList(long roomId,long topicId,long lastChatId,int num, final HttpCallback callback) {
		// Uses the chat-list endpoint with type fixed at 1 and the room under the key roomId.
		// getChatList instead sends homeId and always includes toAid and flag, so the two builders
		// produce different request bodies for the same URL.
		HttpParams params = new HttpParams();
		params.putInt("type", 1);
		params.putLong("roomId", roomId);
		params.putLong("topicId", topicId);
		params.putLong("lastChatId", lastChatId);
		params.putInt("num", num);
		HttpRequest.postAsync(getChatListUrl, params, callback);
	}
	
	/**
	 * 
	 * @param roomId
	 * @param personId
	 * @param time
	 * @param timeStr
	 * @param callback
	 */
	public static void recommendPerson(long roomId,long personId,long time,String timeStr, final HttpCallback callback) {
		// Both a numeric duration and its display text are sent. banPerson builds the same four
		// fields for a different endpoint.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("personId", personId);
		params.putLong("time", time);
		params.putString("timeStr", timeStr);
		HttpRequest.postAsync(recommendPersonUrl, params, callback);
	}
	public static void deleteAdmin(long roomId,long personId,HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("personId", personId);
		HttpRequest.postAsync(deleteAdminUrl, params, callback);
	}

	/**
	 * Uses the message/ path even though it is keyed by room id and message id.
	 */
	public static void setTopIm(long roomId,long imId,final ResponseCallback callback){
		  HttpParams params=new HttpParams();
		  params.putLong("roomId", roomId);
		  params.putLong("imId", imId);
		  HttpRequest.postAsync(setTopImUrl, params, callback);
	}
	
	/**
	 * 移出圈子
	 * @param roomId
	 * @param callback
	 */
	public static void leaveRoom(long roomId, final HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		HttpRequest.postAsync(leaveRoomUrl, params, callback);
	}
	
	/**
	 * 获取群组详细信息
	 * @param roomId
	 * @param callback
	 */
	public static void getRoom(long roomId, final ResponseCallback callback) {
		// Every getRoom request carries the same tag whatever roomId it asks for, unlike
		// getRoomPersonList, whose tag includes the room id.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.setTag("getRoom");
		HttpRequest.postAsync(getRoomUrl, params, callback);
	}
	
	/**
	 * 改变群名片
	 * @param roomId
	 * @param card
	 * @param enable 1：开启 0：关闭
	 * @param callback
	 */
	public static void changeCard(long roomId, String card, int enable, final HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putString("card", card);
		params.putInt("enable", enable);
		HttpRequest.postAsync(changeCardUrl, params, callback);
	}

	/**
	 * 修改讨论组名称
	 * @param roomId
	 * @param name 
	 * @param callback
	 */
	public static void updateDiscuss(long roomId,String name, final HttpCallback callback) {
		// The id parameter named roomId is sent under the plain key "id", because the discuss
		// endpoint names its target that way.
		HttpParams params = new HttpParams();
		params.putLong("id", roomId);
		params.putString("name", name);
		HttpRequest.postAsync(updateDiscussUrl, params, callback);
	}
	
	
	/**
	 * 改变群名片样式
	 * @param roomId
	 * @param format 格式
	 * @param example 例子
	 * @param enable 1：开启 0：关闭
	 * @param callback
	 */
	public static void changeCardExample(long roomId, String format, String example, int enable, final HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putString("format", format);
		params.putString("example", example);
		params.putInt("enable", enable);
		HttpRequest.postAsync(changeCardExampleUrl, params, callback);
	}

	/**
	 * messageType and strength are fixed at 1 and 0. Callers cannot choose them, and changing them
	 * here affects every discussion group created.
	 */
	public static void createDiscuss(long roomId,String name,String logo ,final HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putString("name", name);
		params.putString("logo", logo);
		params.putInt("messageType", 1);
		params.putInt("strength", 0);
		HttpRequest.postAsync(createDiscussUrl, params, callback);
	}
/**
 * 处理加群申请
 * @param roomId
 * @param ids
 * @param dealType 1=同意，2=拒绝
 * @param reason
 * @param decline  0：只处理一个人，1：处理所有
 */
	public static void dealJoinRoom(long roomId,ArrayList<Long> ids,int dealType,String reason,int decline, final HttpCallback callback) {
		// Joins the ids into one comma-separated string for the single personId field. A null list
		// throws NullPointerException at ids.size() before any request is made.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		String idStr="";
		// Each id is followed by a comma. For example, ids [7, 12, 30] build "7,12,30," before
		// StringUtil.removeTrailingComma is applied, and an empty list builds "".
		for(int i=0;i<ids.size();i++){
			idStr+=String.valueOf(ids.get(i))+",";
		}
		idStr = StringUtil.removeTrailingComma(idStr);
		params.putString("personId", idStr);
		params.putInt("dealType", dealType);
		params.putString("reason", reason);
		params.putInt("decline", decline);
		HttpRequest.postAsync(dealJoinRoomUrl, params, callback);
	}
	
	/**
	 * 添加管理员
	 */
	public static void addAdmin(long roomId,ArrayList<Long> aids,final HttpCallback callback){
		// Builds the personId string exactly as dealJoinRoom does: each id plus a comma, then
		// passed through StringUtil.removeTrailingComma.
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		String idStr = "";
		for(int i=0;i<aids.size();i++){
			idStr+=String.valueOf(aids.get(i))+",";
		}
		idStr = StringUtil.removeTrailingComma(idStr);
		params.putString("personId", idStr);
		HttpRequest.postAsync(addAdminUrl, params, callback);
	}
    
	/**
	 * 
	 * @param context
	 * @param keyword 关键词
	 * @param typeA	分类级别1
	 * @param typeB 分类级别2
	 * @param existIds 已有的圈子id
	 * @param callback
	 */
	public static void searchRoomByContext(Context context,String keyword,int typeA,String typeB,String existIds,final HttpCallback callback) {
		// Passes "" as the area code, so the search always filters by the device coordinates from
		// LocationHelper and never by area.
		searchRoom(LocationHelper.getLatitude(context), LocationHelper.getLongitude(context),keyword,typeA,typeB, "", existIds, callback);
	}
	

	
	public static void saveGroupInfo(Context context, JSONObject jobj) {
		// Reads the stored group-list version without incrementing it, unlike
		// syncGroupListVersion, and merges with the server-side image group id update turned off.
		long version = getGroupListVersion(context);
		mergeGroupInfo(context, jobj, version, false);
	}
	
	public static void saveGroupSettings(Context context, JSONObject jobj, long id){
		// Writes the room's settings into the per-account store for the account that is currently
		// signed in. Each value sits under a key built from the room id and a fixed name, so two
		// rooms never share an entry.
		ChatHistoryClearer setAssist = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId());
		
		// Text fields are read as String and flag or count fields as Integer. A new setting has to
		// pick the same type that later readers of the key expect.
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_TAGS"), JsonUtils.getTypedJsonValue(jobj, "tags", String.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_CARD_FORMAT"), JsonUtils.getTypedJsonValue(jobj, "cardFormat", String.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_CARD_ENABLE"), JsonUtils.getTypedJsonValue(jobj, "cardEnable", String.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_RULE"), JsonUtils.getTypedJsonValue(jobj, "rule", String.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_RULE_ENABLE"), JsonUtils.getTypedJsonValue(jobj, "ruleEnable", String.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_JOIN_FLAG"), JsonUtils.getTypedJsonValue(jobj, "joinFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_INVITE_FLAG"), JsonUtils.getTypedJsonValue(jobj, "inviteFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_FRIEND_FLAG"), JsonUtils.getTypedJsonValue(jobj, "friendFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_TEMP_CHAT_FLAG"), JsonUtils.getTypedJsonValue(jobj, "tempChatFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_CHAT_FREQUENCY"), JsonUtils.getTypedJsonValue(jobj, "chatFrequency", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_DISABLE_CHAT"), JsonUtils.getTypedJsonValue(jobj, "disableChat", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_HIDE_FLAG"), JsonUtils.getTypedJsonValue(jobj, "hideFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_SHARE_FLAG"), JsonUtils.getTypedJsonValue(jobj, "shareFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_MY_MESSAGE_FLAG"), JsonUtils.getTypedJsonValue(jobj, "myMessageFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_MY_FRIEND_FLAG"), JsonUtils.getTypedJsonValue(jobj, "myFriendFlag", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_MY_CARD"), JsonUtils.getTypedJsonValue(jobj, "myCard", String.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_NOT_WATCH_IDS"), JsonUtils.getTypedJsonValue(jobj, "notWatchIds", String.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_DEFAUL_TALBUM"), JsonUtils.getTypedJsonValue(jobj, "defaultAlbum", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_HIDE_DYNAMIC"), JsonUtils.getTypedJsonValue(jobj, "hideDyn", Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_ALLOW_TARGET_FRIEND_FLAG"), JsonUtils.getTypedJsonValue(jobj,"allowtargetfriendflag",Integer.class));
		setAssist.save(context, SettingKeys.buildGroupKey(id,"KEY_GROUP_RELATION_APPLY_FLAG"), JsonUtils.getTypedJsonValue(jobj,"autoapplyinviteFlag",Integer.class));
	}
	
	/**
	 * 合并群信息
	 * @param context
	 * @param jobj
	 * @param version
	 */
	public static void mergeGroupInfo(Context context, JSONObject jobj, long version, boolean ifUpdateImgrouupidToServer) {
		// A null context makes the whole merge a no-op. Nothing is forwarded, merged or saved.
		if (context == null)
			return;
		// The JSON is forwarded to ImMessageManager with the version first, before the in-memory
		// group and stored settings are updated.
		ImMessageManager.forwardJson(context, jobj, version);
		long id = JsonUtils.getTypedJsonValue(jobj, "id", Long.class);
		// The in-memory group is updated only if ChatGroupManager already holds one with this id.
		// A group it does not know about is not created here.
		ChatGroup groupinfo = ChatGroupManager.getInstance().findGroup(id);
		if (groupinfo != null) {
			groupinfo.mergeInfo(jobj,ifUpdateImgrouupidToServer);
		}
		// The settings are saved whether or not the in-memory group was found, so the store can
		// hold settings for rooms that are not loaded.
		saveGroupSettings(context, jobj, id);
	}
	
	/**
	 * 获取地区列表
	 * @param callback
	 */
	public static void getAreaList(final HttpCallback callback){
		// Sends an empty parameter set. The area list depends only on the endpoint, not on any
		// input.
		HttpParams params = new HttpParams();
		HttpRequest.postAsync(getAreaUrl, params, callback);
	}
	
	/**
	 * 获取群列表
	 * @param callback
	 */
	public static void getMyRoom(final ResponseCallback callback){
		HttpParams params = new HttpParams();
		params.setTag("getMyRoom");
		HttpRequest.postAsync(getMyRoomUrl, params, callback);
	}
	
	
	/**
	 * The tag repeats the endpoint name. Paging is by page number and page size, not by a last-id
	 * cursor.
	 */
	public static void searchAccountsByName(String keyword,int pageNum,int pageSize,final HttpCallback callback) {
		HttpParams params= new HttpParams();
		params.putString("keyword", keyword);
		params.putInt("pageNum", pageNum);
		params.putInt("pageSize", pageSize);
		params.setTag("searchAccountListByName");
		HttpRequest.postAsync(searchAccountListByNameUrl, params, callback);
	}
	
	/**
	 * The area code goes out under the lower-case key "areacode", while searchRoom uses
	 * "areaCode".
	 */
	public static void searchSchool(String keyword,String areaCode,HttpCallback callBack){
		HttpParams params= new HttpParams();
		params.putString("keyword", keyword);
		params.putString("areacode", areaCode);
		HttpRequest.postAsync(searchSchoolUrl, params, callBack);
	}
	
	/**
	 * 获取动画表情列表
	 * @param tag(0:静态 1:动态)
	 * @param callback
	 */
	public static void getUserDefinedFace(int tag, HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putInt("tag", tag);
		HttpRequest.postAsync(getUserDefinedFaceUrl, params, callback);
	}
	
	/**
	 * 移出个人表情
	 * @param tag
	 * @param picjar
	 * @param callback
	 */
	public static void removeUserDefinedFace(int tag, String picjar, final HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putInt("tag", tag);
		params.putString("picjar", picjar);
		HttpRequest.postAsync(removeUserDefinedFaceUrl, params, callback);
	}
	
	/**
	 * 全体禁言功能
	 * @param roomId
	 * @param flag（1：开启全体禁言 0：取消全体禁言）
	 * @param callback
	 */
	public static void changeDisableChatFlag(long roomId,int flag,final HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("flag", flag);
		HttpRequest.postAsync(changeDisableChatFlagUrl, params, callback);
	}
	
	/**
	 * Like the other flag toggles that take a ResponseCallback, this one tags the request with its
	 * endpoint name.
	 */
	public static void changeMyFriendFlag(long roomId,int flag,final ResponseCallback callback){
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("flag", flag);
		params.setTag("changeMyFriendFlag");
		HttpRequest.postAsync(changeMyFriendFlagUrl, params, callback);
	}
	
	/**
	 * 获取群打分列表
	 * @param roomId
	 * @param lastId
	 * @param num
	 * @param callback
	 */
	public static void getRoomScoreList(long roomId,long lastId,int num,HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("lastId", lastId);
		params.putInt("num", num);
		HttpRequest.postAsync(getRoomScoreListUrl, params, callback);
	}
	
/**
 * 获取圈子评论列表
 * @param homeId
 * @param topicId
 * @param lastId
 * @param num
 * @param callback
 */
  
  public static void getHomeCommentList(long homeId,long topicId,long lastId,int num,HttpCallback callback){
		  // topicId is always sent here, unlike getChatList, which omits a topicId that is not
		  // positive.
		  HttpParams params=new HttpParams();
		  params.putLong("homeId", homeId);
		  params.putLong("topicId", topicId);
		  params.putLong("lastChatId", lastId);
		  params.putInt("num", num);
		  
		   HttpRequest.postAsync(getHomeCommentListUrl, params, callback);
  }
	
  /**
   * 群禁言
   * @param roomId
   * @param personId
   * @param time
   * @param timeStr
   * @param callback
   */
  public static void banPerson(long roomId,long personId,long time,String timeStr,HttpCallback callback){
		  // Bans with a duration and its display text. Lifting it goes through deleteBanPerson,
		  // not deleteNotChatPerson, which undoes setNotChatPerson on different endpoints.
		  HttpParams params=new HttpParams();
		  params.putLong("roomId", roomId);
		  params.putLong("personId", personId);
		  params.putLong("time", time);
		  params.putString("timeStr", timeStr);
		  HttpRequest.postAsync(banPersonUrl, params, callback);
  }

  /**
   * Single-member removal. The list overload below posts to the same endpoint with a comma-joined
   * personId.
   */
  public static void deletePerson(long roomId,long personId,final HttpCallback callback){
	  HttpParams params= new HttpParams();
	  params.putLong("roomId", roomId);
	  params.putLong("personId", personId);
	  HttpRequest.postAsync(deletePersonUrl, params, callback);
  }
  
  public static void revocationIm(long chatId,HttpCallback callback){
	  HttpParams params=new HttpParams();
	  params.putLong("chatId", chatId);
	  HttpRequest.postAsync(revocationImUrl, params, callback);
  }

/**
 * The tag includes the room id, so requests for different rooms carry different labels, such as
 * "getRoomMember_42" for room 42.
 */
public static void getRoomPersonList(long roomId,final ResponseCallback callback){
	HttpParams params=new HttpParams();
	params.putLong("roomId", roomId);
	params.setTag("getRoomMember_"+roomId);
	HttpRequest.postAsync(getRoomPersonListUrl, params, callback);
}

/**
 * 修改群规则
 * @param roomId
 * @param rule
 * @param enabble
 * @param callback
 */
public static void changeRule(long roomId,String rule,int enabble,final HttpCallback callback){
	  HttpParams params= new HttpParams();
	  params.putLong("roomId", roomId);
	  params.putString("rule", rule);
	  params.putInt("enable", enabble);
	  HttpRequest.postAsync(changeRuleUrl, params, callback);
}

/**
 * 讨论组邀请好友
 * @param roomId
 * @param accounts
 * @param callback
 */
public static void sendInviteNotification(long roomId,String accounts,final HttpCallback callback){
	  HttpParams params= new HttpParams();
	  // The id is passed in as roomId but sent as discussId, and the invitees go as one string
	  // under "receiver".
	  params.putLong("discussId", roomId);
	  params.putString("receiver", accounts);
	  HttpRequest.postAsync(sendInviteNotificationUrl, params, callback);
}

/**
 * Here the ids are joined by StringUtil.joinWithComma rather than by the manual loop used in
 * dealJoinRoom and addAdmin.
 */
public static void deletePerson(long roomId,ArrayList<Long> aids,final HttpCallback callback){
	  HttpParams params= new HttpParams();
	  params.putLong("roomId", roomId);
	  params.putString("personId", StringUtil.joinWithComma(aids));
	  HttpRequest.postAsync(deletePersonUrl, params, callback);
}

/**
 * 获取二级地区列表
 * @param callback
 */
public static void getChildArea(final HttpCallback callback){
	HttpParams params = new HttpParams();
	HttpRequest.postAsync(getChildAreaUrl, params, callback);
}

/**
 * 圈子搜索
 * @param tag
 * @param callback
 */
public static void searchRoomByPersonTag(String tag,final HttpCallback callback) {
	 // Shares its endpoint path with searchRoomByPersonTagAgainUrl and sends only the tag.
	 HttpParams params=new HttpParams();
	 params.putString("tag", tag);
	 HttpRequest.postAsync(searchRoomByPersonTagUrl, params, callback);
}




/**
 * 获取群分类
 * @param callback
 */
public static void getTypeList(final HttpCallback callback) {
	HttpParams params=new HttpParams();
	HttpRequest.postAsync(getTypeListUrl, params, callback);
}


	/**
	 * 更新并返回圈子列表版本
	 * @param ctx
	 * @return
	 */
	public static long syncGroupListVersion(Context ctx) {
		// Produces the next group-list version for the current account and stores it. The next
		// value is the stored counter plus one, raised if needed so it exceeds the highest version
		// already in the conversation table.
		ChatHistoryClearer setAssist = ChatHistoryClearer.getInstance(ctx, BaseApplication.getInstance().getAccountId());
		String key = SettingKeys.buildKey("KEY_VERSION_GROUP_LIST");
		// A missing counter reads as 0, so the first call on a fresh account starts from 1 unless
		// the table holds more.
		long lgroupversion = setAssist.getLong(key,0);
		lgroupversion++;
		int dbGroupVersion = 0;
		String[] projection={"version"};
		// Limits the query to the current account's conversation rows whose imgroupid is above 0
		// and whose imgrouptype is below 1.
		String selection="accountid =? and imgroupid >? and imgrouptype <? ";
		String[] selectionArgs = new String[] { BaseApplication.getInstance().getAccountId() + "", "0", "1"};
		// Sorting by version in descending order puts the largest version on the first row, the
		// only row read.
		String sortOrder="version desc";
		Cursor cursor = ctx.getContentResolver().query(
				ConversationUris.getConversationUri(ctx), projection,
				selection, selectionArgs, sortOrder);
		// With a null or empty cursor, dbGroupVersion stays 0 and the incremented counter is used
		// as it is.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("version");
				dbGroupVersion = cursor.getInt(index);
			}
			cursor.close();
		}
		// The counter is raised past the database when it lags. For example, stored 4 becomes 5,
		// and a table maximum of 9 lifts it to 10. Stored 12 becomes 13, which already exceeds 9
		// and is kept.
		if (lgroupversion < dbGroupVersion) {
			LogToast.logDebug("skip","GroupList db colume Version int fixed from " + lgroupversion + " to "
					+ (dbGroupVersion + 1));
			lgroupversion = dbGroupVersion + 1;
		}
		// The new value is saved before it is returned, so two calls in a row never return the
		// same version.
		setAssist.save(ctx, key, lgroupversion);
		return lgroupversion;
	}
	
	/**
	 * dynFlag is fixed at 1, and value carries the caller's setting.
	 */
	public static void setHideDynamic(long roomId,int value,final HttpCallback callback){
		 HttpParams params = new HttpParams();
		 params.putLong("roomId", roomId);
		 params.putInt("value", value);
		 params.putInt("dynFlag", 1);
		 HttpRequest.postAsync(setHideDynamicUrl, params, callback);
	}
	
	/**
	 * Its request label matches the endpoint name, the same tagging pattern the other flag toggles
	 * use.
	 */
	public static void changeJoinFlag(long roomId, int flag, ResponseCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("flag", flag);
		params.setTag("changeJoinFlag");
		HttpRequest.postAsync(changeJoinFlagUrl, params, callback);

	}
	
	/**
	 * 取消推荐人员
	 * @param roomId
	 * @param personId
	 * @param callback
	 */
	public static void deleteRecommendPerson(long roomId,long personId,HttpCallback callback) {
		 HttpParams params= new HttpParams();
		 params.putLong("roomId", roomId);
		 params.putLong("personId", personId);
		 HttpRequest.postAsync(deleteRecommendPersonUrl, params, callback);
	}
	
	/**
	 * 得到匿名ID
	 * @param roomId
	 * @param callback
	 */
	public static void getAnonymousId(long roomId,final HttpCallback callback) {
		 HttpParams params= new HttpParams();
		 params.putLong("roomId", roomId);
		 HttpRequest.postAsync(getAnonymousIdUrl, params, callback);
	}
	
	/**
	 * 删除Im评论
	 * @param imId
	 * @param callback
	 */
	public static void deleteImComment(long imId,ResponseCallback callback){
		HttpParams params=new HttpParams();
		params.putLong("imId", imId);
		HttpRequest.postAsync(deleteImCommentUrl, params, callback);
	}
	
	/**
	 * 不推荐圈子
	 * @param roomIds
	 * @param callback
	 */
	public static void ignoreJoinRoomList(String roomIds,final HttpCallback callback) {
		 HttpParams params=new HttpParams();
		 params.putString("roomIds", roomIds);
		 HttpRequest.postAsync(ignoreJoinRoomListUrl, params, callback);
	}
	
	/**
	 * 获取群版本
	 * @param context
	 * @return
	 */
	public static long getGroupListVersion(Context context) {
		// Read-only counterpart of syncGroupListVersion. It returns the stored counter, or 0 if
		// none exists, without incrementing it or checking the database.
		ChatHistoryClearer setAssist = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId());
		return setAssist.getLong(SettingKeys.buildKey("KEY_VERSION_GROUP_LIST"),0);
	}
	
	/**
	 * 是否允许圈员能和除了老师、管理员、老板之外的圈员加好友
	 * @param roomId 圈子id
	 * @param flag 1：允许，2：不允许
	 * @param callback
	 */
	public static void changeAllowTargetFriendFlag(long roomId,int flag,final HttpCallback callback) {
		 HttpParams params=new HttpParams();
		 params.putLong("roomId", roomId);
		 params.putInt("flag", flag);
		 HttpRequest.postAsync(changeAllowTargetFriendFlagUrl, params, callback);
	}
	
	public static void changeInviteFlag(long roomId,int flag,final ResponseCallback callback){
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("flag", flag);
		params.setTag("changeInviteFlag");
		HttpRequest.postAsync(changeInviteFlagUrl, params, callback);
	}
	
	/**
	 * 设为不能聊天的人员
	 * @param roomId
	 * @param personId
	 * @param callback
	 */
	public static void setNotChatPerson(long roomId,long personId,final HttpCallback callback) {
		 HttpParams params= new HttpParams();
		 params.putLong("roomId", roomId);
		 params.putLong("personId", personId);
		 HttpRequest.postAsync(setNotChatPersonUrl, params, callback);
	}
	
	/**
	 * 举报Im
	 * @param chatRecordId
	 * @param callback
	 */
	public static void reportRoomIm(long chatRecordId,HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("chatRecordId", chatRecordId);
		params.setTag("reportRoomIm");
		HttpRequest.postAsync(reportRoomImAutoUrl, params, callback);
	}
	
	public static void likeIm(long imId,ResponseCallback callback){
		HttpParams params=new HttpParams();
		params.putLong("imId", imId);
		HttpRequest.postAsync(likeImUrl, params, callback);
	}



	public static void getRecommendAccount(HttpCallback callback) {
		HttpParams params=new HttpParams();
		HttpRequest.postAsync(getRecommendAccountUrl, params, callback);
	}
	
	public static void changeTempChatFlag(long roomId,int flag,ResponseCallback callback){
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("flag", flag);
		params.setTag("changeTempChatFlag");
		HttpRequest.postAsync(changeTempChatFlagUrl, params, callback);
	}
	
	/**
	 * 解除禁言
	 * @param roomId
	 * @param personId
	 * @param callback
	 */
	public static void deleteNotChatPerson(long roomId,long personId,final HttpCallback callback) {
		 HttpParams params= new HttpParams();
		 params.putLong("roomId", roomId);
		 params.putLong("personId", personId);
		 HttpRequest.postAsync(deleteNotChatPersonUrl, params, callback);
	}
	
	/**
	 * 获取@全圈次数
	 * @param roomId
	 * @param callback
	 */
	public static void getAtAllRemain(long roomId,HttpCallback callback){
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		HttpRequest.postAsync(getAtAllRemainUrl, params, callback);
	}
	
	public static void unlikeIm(long imId,ResponseCallback callback){
		HttpParams params=new HttpParams();
		params.putLong("imId", imId);
		HttpRequest.postAsync(unlikeImUrl, params, callback);
	}

	public static void getJoinRoomList(HttpCallback callback) {
		HttpParams params=new HttpParams();
		HttpRequest.postAsync(getJoinRoomListUrl, params, callback);
	}
	
	/**
	 * 自动接受申请
	 * @param roomId
	 * @param flag
	 * @param callback
	 */
	public static void changeAutoApplyInviteFlag(long roomId,int flag,ResponseCallback callback){
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putInt("flag", flag);
		HttpRequest.postAsync(changeAutoApplyInviteFlagUrl, params, callback);
	}

	public static void changeCreater(long roomId,long personId,final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("personId", personId);
		HttpRequest.postAsync(changeCreaterUrl, params, callback);
	}

	public static void getDiscussList(long roomId, final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		HttpRequest.postAsync(getDiscussListUrl, params, callback);
	}

	public static void getMyRelationRoomList(HttpCallback callback) {
		HttpParams params=new HttpParams();
		HttpRequest.postAsync(getMyRelationRoomListUrl, params, callback);
	}

	
	
	public static void deleteBanPerson(long roomId,long personId,HttpCallback callback){
		 HttpParams params = new HttpParams();
		 params.putLong("roomId", roomId);
		 params.putLong("personId", personId);
		 HttpRequest.postAsync(deleteBanPersonUrl, params, callback);
	}

	public static void setOffline(long roomId, final HttpCallback callback) {
		// Posts only when a discussion group was recorded by setOnline. Calling it again, with
		// currentDiscussId already 0, sends nothing and never invokes the callback.
		if(currentDiscussId!=0){
			// The shared id is cleared before the request is sent and regardless of its outcome,
			// so a failed offline request still counts as offline here.
			currentDiscussId = 0;
			HttpParams params=new HttpParams();
			params.putLong("roomId", roomId);
			HttpRequest.postAsync(setOfflineUrl, params, callback);
		}
	}
	
	
	/**
	 * 获取评分标签
	 * @param callback
	 */
	public static void getRoomScoreTagType(HttpCallback callback) {
		HttpParams params=new HttpParams();
		HttpRequest.postAsync(getRoomScoreTagTypeUrl, params, callback);
	}

	public static void setOnline(long roomId,long discussId, final HttpCallback callback) {
		// Recorded before the request is sent and whatever the request's outcome. setOffline and
		// setOfflineKeepingDiscuss test this static field.
		currentDiscussId = discussId;
		// The discussion id is sent with the room id. Both offline calls send only roomId, relying
		// on the server to know which discussion group was joined.
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("discussId", discussId);
		HttpRequest.postAsync(setOnlineUrl, params, callback);
	}
	
	/**
	 * Sends the same offline request as setOffline but leaves currentDiscussId unchanged. A later
	 * setOffline therefore still posts and then clears the id, and further setOnline calls simply
	 * overwrite it.
	 */
	public static void setOfflineKeepingDiscuss(long roomId, final HttpCallback callback) {
			if(currentDiscussId != 0){
				HttpParams params=new HttpParams();
				params.putLong("roomId", roomId);
				HttpRequest.postAsync(setOfflineUrl, params, callback);
			}
		}
	
	public static void deleteDeclinedPerson(long roomId,long personId, final HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("personId", personId);
		HttpRequest.postAsync(deleteDeclinedPersonUrl, params, callback);
	}
	
	public static void getDeclinedPersonList(long roomId, final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		HttpRequest.postAsync(getDeclinedPersonListUrl, params, callback);
	}

	public static void invite(long roomId,long targetRoomId,int relationType,final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("targetRoomId", targetRoomId);
		params.putInt("relation_type", relationType);
		HttpRequest.postAsync(inviteUrl, params, callback);
	}
	
	public static void topNotice(long roomId, long id, final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("id", id);
		HttpRequest.postAsync(topNoticeUrl, params, callback);
	}
	
	public static void getRoomStatistic(long roomId, final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		HttpRequest.postAsync(getRoomStatisticUrl, params, callback);
	}
	
	public static void cancelTopNotice(long roomId, long id, final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		params.putLong("id", id);
		HttpRequest.postAsync(cancelTopNoticeUrl, params, callback);
	}
	
	public static void getRoomScoreTagCount(long roomId, final HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		HttpRequest.postAsync(getRoomScoreTagCountUrl, params, callback);
	}

	public static void cancelRelation(long roomId, HttpCallback callback) {
		HttpParams params=new HttpParams();
		params.putLong("roomId", roomId);
		HttpRequest.postAsync(cancelRelationUrl, params, callback);
	}
	
	/**
	 * 获取声望等级
	 * @param showAccountId 返回的用户id
	 * @param callback
	 */
	public static void getRate(long showAccountId,HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putLong("showAccountId", showAccountId);
		HttpRequest.postAsync(getRateUrl, params, callback);
	}
	
	/**
	 * Failures that reach the String-message onFailure are shown as a toast. That includes network
	 * errors, because ResponseCallback turns an HTTPException into the message "网络异常". Subclasses
	 * still implement onSuccess.
	 */
	public abstract static class ErrorToastCallback extends ResponseCallback{
		@Override
		public void onFailure(Object attachment, String msg) {
			LogToast.showToast(BaseApplication.getInstance(), msg);
		}	
	}
	
	/**
	 * Adapts the raw HttpCallback to a response envelope. ok selects success, data is handed over
	 * as a JSONObject, and msg carries the failure text. Subclasses implement the two abstract
	 * methods.
	 */
	public abstract static class ResponseCallback implements HttpCallback{	
		
		public Object attachment;
		
		/**
		 * Empty by default. It runs only for a response whose ok is not true, after onFailure, and
		 * receives the raw response text as msgData.
		 */
		public void onMessageError(Object attachment, String msg, String msgData) {
		}
		public abstract void onSuccess(Object attachment, JSONObject data);

		public abstract void onFailure(Object attachment, String msg);
		
		/**
		 * Every transport-level failure becomes the same fixed message, so subclasses see one
		 * String-based failure path whatever the cause.
		 */
		@Override
		public void onFailure(Object attachment, HTTPException e) {
			onFailure(attachment, "网络异常");
		}

		@Override
		public void onSuccess(Object attachment, String response) {
			JSONObject data = null;
			String msg ="";
			try {
				// Only an ok value of true counts as success. Any other value takes the failure
				// branch.
				if(JsonUtils.getJsonValueFromString(response, "ok", Boolean.class)){
					// A data field that cannot be read as a JSONObject is ignored here, so
					// onSuccess can receive null data and must handle it.
					try {
						data  = JsonUtils.getJsonValueFromString(response, "data", JSONObject.class);
					} catch (Exception e) {
						
					}
					// The return keeps the success path from reaching the failure handling below.
					onSuccess(attachment,data);
					return;
				}else{
					// The server's message is read for both the failure call and onMessageError.
					msg = JsonUtils.getJsonValueFromString(response, "msg", String.class);
					// A non-empty msg goes straight to onFailure. An empty or missing one becomes
					// an HTTPException, which the default handler turns into "网络异常" unless a
					// subclass overrides that method.
					if(!TextUtils.isEmpty(msg))
						onFailure(attachment,msg);
					else
						onFailure(attachment,new HTTPException("数据异常"));
					// Runs after onFailure on every not-ok response, whether or not msg was empty,
					// and receives the full response text.
					onMessageError(attachment,msg,response);
				}
			} catch (Exception e) {
				// The stack trace is printed before failure is reported. If the exception came
				// from inside onSuccess, onFailure is called after onSuccess has already run.
				e.printStackTrace();
				onFailure(attachment,"数据异常");	
			}
		}
	}
}
