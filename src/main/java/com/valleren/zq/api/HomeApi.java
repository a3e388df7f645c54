/*
 * Wraps the server's home, feed, message and report endpoints as static one-call helpers. Each
 * method builds a fresh HttpParams from its arguments, mostly keyed by homeId, and hands it with
 * one of the URL constants to HttpRequest.postAsync. No method returns data; the outcome reaches
 * the caller only through the HttpCallback it passed in. Each URL constant joins
 * ServerConfig.baseUrlWithSlash with a relative path once, when the class is initialised, so it
 * keeps the base value read at that moment. Methods share no mutable state, so they can be called
 * in any order.
 */
package com.valleren.zq.api;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;

/**
 * 圈子模块
 */
public class HomeApi {

    /**
     * 添加嘉宾
     */
    public static final String addGuestUrl = ServerConfig.baseUrlWithSlash + "home/addGuest";
    /**
     * 批量删除嘉宾
     */
    public static final String deleteGuestUrl = ServerConfig.baseUrlWithSlash + "home/deleteGuest";

    /**
     * 添加管理员
     */
    public static final String addAdminUrl = ServerConfig.baseUrlWithSlash + "home/addAdmin";

    /**
     * 移交圈子
     */
    public static final String changeCreatorUrl = ServerConfig.baseUrlWithSlash + "home/changeCreator";

    /**
     * 移除管理员
     */
    public static final String deleteAdminUrl = ServerConfig.baseUrlWithSlash + "home/deleteAdmin";

    /**
     * 删除成员
     */
    public static final String deletePersonUrl = ServerConfig.baseUrlWithSlash + "home/deletePerson";

    /**
     * 全部成员列表
     */
    public static final String getAllMemberListUrl = ServerConfig.baseUrlWithSlash + "home/getAllMemberList";

    /**
     * 黑名单用户列表
     */
    public static final String getBlackListUrl = ServerConfig.baseUrlWithSlash + "home/getBlackList";

    /**
     * 消费记录列表
     */
    public static final String getExpenseListUrl = ServerConfig.baseUrlWithSlash + "home/getExpenseList";
    /**
     * 嘉宾列表
     */
    public static final String getGuestListUrl = ServerConfig.baseUrlWithSlash + "home/getGuestList";
    /**
     * 圈子嘉宾列表
     */
    public static final String getHomeGuestListUrl = ServerConfig.baseUrlWithSlash + "home/getHomeGuestList";
    /**
     * 获取圈子成员信息
     */
    public static final String getHomePersonUrl = ServerConfig.baseUrlWithSlash + "home/getHomePerson";

    /**
     * 根据类型获取成员列表
     */
    public static final String getMemberListByTypeUrl = ServerConfig.baseUrlWithSlash + "home/getMemberListByType";
    /**
     * 新成员列表
     */
    public static final String getNewMemberListUrl = ServerConfig.baseUrlWithSlash + "home/getNewMemberList";
    /**
     * 退出圈子
     */
    public static final String leaveHomeUrl = ServerConfig.baseUrlWithSlash + "home/leaveHome";
    /**
     * 设置话题设置
     */
    public static final String setFeedSettingUrl = ServerConfig.baseUrlWithSlash + "home/setFeedSetting";
    /**
     * 设置嘉宾信息
     */
    public static final String setGuestInfoUrl = ServerConfig.baseUrlWithSlash + "home/setGuestInfo";
    /**
     * 设置消息免打扰
     */
    public static final String setMsgSettingUrl = ServerConfig.baseUrlWithSlash + "home/setMsgSetting";

    /**
     * 修改会话消息免打扰
     */
    private static final String changeMyMessageFlagUrl = ServerConfig.baseUrlWithSlash + "home/changeMyMessageFlag";
    /**
     * 新成员设置
     */
    public static final String setNewMemberSettingUrl = ServerConfig.baseUrlWithSlash + "home/setNewMemberSetting";
    /**
     * 设置昵称
     */
    public static final String setNicknameUrl = ServerConfig.baseUrlWithSlash + "home/setNickname";
    /**
     * 解禁用户
     */
    public static final String unbanPersonUrl = ServerConfig.baseUrlWithSlash + "home/unbanPerson";
    /**
     * 取消关注群
     */
    public static final String unfollowRoomUrl = ServerConfig.baseUrlWithSlash + "home/unfollowRoom";
    /**
     * 更新是否审核开关
     */
    public static final String updateCheckFeedSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateCheckFeedSetting";
    /**
     * 更新话题标题审核设置
     */
    public static final String updateCheckFeedTitleUrl = ServerConfig.baseUrlWithSlash + "home/updateCheckFeedTitle";
    /**
     * 更新成员创建房间权限
     */
    public static final String updateCreateRoomSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateCreateRoomSetting";
    /**
     * 删除粉丝设置
     */
    public static final String updateDeleteFansSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateDeleteFansSetting";
    /**
     * 删除话题设置
     */
    public static final String updateDeleteFeedSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateDeleteFeedSetting";
    /**
     * 删除评论设置
     */
    public static final String updateDeleteCommentSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateDeleteCommentSetting";
    /**
     * 更新成员编辑权限
     */
    public static final String updateEditSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateEditSetting";
    /**
     * 更新粉丝标识
     */
    public static final String updateFansFlagUrl = ServerConfig.baseUrlWithSlash + "home/updateFansFlag";
    /**
     * 更新查看粉丝列表权限
     */
    public static final String updateFansViewFlagUrl = ServerConfig.baseUrlWithSlash + "home/updateFansViewFlag";
    /**
     * 更新圈子订阅价格
     */
    public static final String updatePriceUrl = ServerConfig.baseUrlWithSlash + "home/updatePrice";
    /**
     * 更新圈子隐私设置
     */
    public static final String updatePrivacyUrl = ServerConfig.baseUrlWithSlash + "home/updatePrivacy";
    /**
     * 更新成员发表话题权限
     */
    public static final String updateTopicSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateTopicSetting";
    /**
     * 更新查看统计设置
     */
    public static final String updateViewStatisticsSettingUrl = ServerConfig.baseUrlWithSlash + "home/updateViewStatisticsSetting";
    /**
     * 更新圈子相关信息
     */
    public static final String updateInfoUrl = ServerConfig.baseUrlWithSlash + "home/updateInfo";

    /**
     * 获取会话消息免打扰
     */
    public static final String getMyRoomMsgFlagUrl = ServerConfig.baseUrlWithSlash + "home/getMyRoomMsgFlag";
    /**
     * 举报圈子
     */
    public static final String reportHomeUrl = ServerConfig.baseUrlWithSlash + "report/reportHome";
    /**
     * 同意免费圈子申请
     */
    public static final String agreeFreeMemberApplyUrl = ServerConfig.baseUrlWithSlash + "home/agreeFreeMemberApply";
    /**
     * 获取圈子待审核话题列表
     */
    public static final String getHomeCheckFeedListUrl = ServerConfig.baseUrlWithSlash + "feed/getHomeCheckFeedList";
    /**
     * 待审核话题审核操作
     */
    public static final String feedShenheUrl = ServerConfig.baseUrlWithSlash + "feed/shenhe";
    /**
     * 同意圈子嘉宾邀请
     */
    public static final String agreeHomeGuestUrl = ServerConfig.baseUrlWithSlash + "home/agreeHomeGuest";
    /**
     * 同意圈子里的群嘉宾邀请
     */
    public static final String agreeRoomGuestUrl = ServerConfig.baseUrlWithSlash + "home/agreeRoomGuest";
    /**
     * 获取已置顶的圈子和群列表
     */
    public static final String getTopImSessionUrl = ServerConfig.baseUrlWithSlash + "message/getTopImSession";
    /**
     * 置顶圈子和群
     */
    public static final String topImSessionUrl = ServerConfig.baseUrlWithSlash + "message/topImSession";
    /**
     * 取消置顶圈子和群
     */
    public static final String unTopImSessionUrl = ServerConfig.baseUrlWithSlash + "message/unTopImSession";

    /**
     * Sends the subscription price as a whole number, so any fractional part of the double
     * argument is lost before it leaves the client; approvalFlag is forwarded unchanged.
     */
    public static void updatePrice(long homeId, double price, int approvalFlag, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        // Math.round on a double yields a long and rounds halves upward: 19.99 becomes 20, 12.5
        // becomes 13, 12.49 becomes 12 and -12.5 becomes -12. NaN becomes 0, and values outside
        // the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        params.putLong("price", Math.round(price));
        params.putInt("approvalFlag", approvalFlag);
        // The tag string matches the method name and the last segment of its URL; what HttpParams
        // does with it is defined there, not here.
        params.setTag("updatePrice");
        // postAsync returns before the server answers, so code after this call cannot rely on the
        // price having changed; react inside the callback.
        HttpRequest.postAsync(updatePriceUrl, params, callback);
    }

    /**
     * Same paging fields as getAllMemberList plus title and sortType, which select and order the
     * members; every number is forwarded unchecked, so zero or negative pages are left to the
     * server.
     */
    public static void getMemberListByType(long homeId, int title, int pageNum, int pageSize, int sortType, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("title", title);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        params.putInt("sortType", sortType);
        params.setTag("getMemberListByType");
        HttpRequest.postAsync(getMemberListByTypeUrl, params, callback);
    }

    /**
     * pageNum and pageSize are sent exactly as given; this method applies no defaults or bounds,
     * and the server decides which page numbering it expects.
     */
    public static void getAllMemberList(long homeId, int pageNum, int pageSize, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        params.setTag("getAllMemberList");
        HttpRequest.postAsync(getAllMemberListUrl, params, callback);
    }

    /**
     * feedSetting is an int code passed straight through; which values are valid is decided by the
     * endpoint, not checked here.
     */
    public static void setFeedSetting(long homeId, int feedSetting, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("feedSetting", feedSetting);
        params.setTag("setFeedSetting");
        HttpRequest.postAsync(setFeedSettingUrl, params, callback);
    }

    /**
     * The request names both the feed and its home; flag carries the review decision as an int and
     * is not validated on the client.
     */
    public static void feedShenhe(long feedId, long homeId, int flag, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("feedId", feedId);
        params.putLong("homeId", homeId);
        params.putInt("flag", flag);
        // Unlike most methods here, the tag is not the method name but the last segment of the
        // feed/shenhe path.
        params.setTag("shenhe");
        HttpRequest.postAsync(feedShenheUrl, params, callback);
    }

    /**
     * Same request as agreeHomeGuest with an extra roomId, so the accepted invitation is tied to
     * one room inside the home rather than to the home itself.
     */
    public static void agreeRoomGuest(long homeId, long roomId, long guestAid, long inviteId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("roomId", roomId);
        params.putLong("guestAid", guestAid);
        params.putLong("inviteId", inviteId);
        params.setTag("agreeRoomGuest");
        HttpRequest.postAsync(agreeRoomGuestUrl, params, callback);
    }

    /**
     * guestAid identifies the invited guest and inviteId the invitation; both must come from the
     * invitation being accepted, since nothing here looks them up.
     */
    public static void agreeHomeGuest(long homeId, long guestAid, long inviteId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("guestAid", guestAid);
        params.putLong("inviteId", inviteId);
        params.setTag("agreeHomeGuest");
        HttpRequest.postAsync(agreeHomeGuestUrl, params, callback);
    }

    /**
     * Adds one person per call, whereas deleteGuest removes several in one request through a
     * combined id string.
     */
    public static void addGuest(long homeId, long personId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("personId", personId);
        params.setTag("addGuest");
        HttpRequest.postAsync(addGuestUrl, params, callback);
    }

    /**
     * guestInfo is forwarded as given; null or empty text is not filtered here, so what reaches
     * the server depends on HttpParams.putString.
     */
    public static void setGuestInfo(long homeId, long personId, String guestInfo, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("personId", personId);
        params.putString("guestInfo", guestInfo);
        params.setTag("setGuestInfo");
        HttpRequest.postAsync(setGuestInfoUrl, params, callback);
    }

    /**
     * Takes no paging fields, so the whole blacklist for the home is requested in one call.
     */
    public static void getBlackList(long homeId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.setTag("getBlackList");
        HttpRequest.postAsync(getBlackListUrl, params, callback);
    }

    /**
     * personIds is a single string that the caller must already have joined in the format the
     * endpoint expects; it is not split or checked here. type is forwarded as an int code.
     */
    public static void deletePerson(long homeId, String personIds, int type, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("personIds", personIds);
        params.putInt("type", type);
        params.setTag("deletePerson");
        HttpRequest.postAsync(deletePersonUrl, params, callback);
    }

    /**
     * Batch removal uses the same personIds string as deletePerson; an empty string is sent as is
     * rather than skipped.
     */
    public static void deleteGuest(long homeId, String personIds, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("personIds", personIds);
        params.setTag("deleteGuest");
        HttpRequest.postAsync(deleteGuestUrl, params, callback);
    }

    /**
     * Pages through the home's guests with the same unchecked pageNum and pageSize pair as the
     * member lists.
     */
    public static void getHomeGuestList(long homeId, int pageNum, int pageSize, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        params.setTag("getHomeGuestList");
        HttpRequest.postAsync(getHomeGuestListUrl, params, callback);
    }

    /**
     * msgSetting is an int code for this home; unlike changeMyMessageFlag, it goes through the
     * public setMsgSettingUrl with a tag.
     */
    public static void setMsgSetting(long homeId, int msgSetting, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("msgSetting", msgSetting);
        params.setTag("setMsgSetting");
        HttpRequest.postAsync(setMsgSettingUrl, params, callback);
    }

    /**
     * Promotes one person per call; deleteAdmin reverses it with the same two keys.
     */
    public static void addAdmin(long homeId, long personId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("personId", personId);
        params.setTag("addAdmin");
        HttpRequest.postAsync(addAdminUrl, params, callback);
    }

    /**
     * Only homeId is sent, so the member who leaves is not named in the parameters.
     */
    public static void leaveHome(long homeId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.setTag("leaveHome");
        HttpRequest.postAsync(leaveHomeUrl, params, callback);
    }

    /**
     * 此接口的圈子参数名为 home_id
     */
    public static void getHomeCheckFeedList(long homeId, String existIds, int mtype, HttpCallback callback) {
        // existIds is forwarded untouched as one string and mtype as an int; nothing here builds
        // or checks either value.
        HttpParams params = new HttpParams();
        params.putLong("home_id", homeId);
        params.putString("existIds", existIds);
        params.putInt("mtype", mtype);
        params.setTag("getHomeCheckFeedList");
        HttpRequest.postAsync(getHomeCheckFeedListUrl, params, callback);
    }

    /**
     * This setting travels as a String, while related switches such as updateCheckFeedTitle take
     * an int, so each caller must pass the type its endpoint declares.
     */
    public static void updateCheckFeedSetting(long homeId, String checkFeedSetting, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("checkFeedSetting", checkFeedSetting);
        params.setTag("updateCheckFeedSetting");
        HttpRequest.postAsync(updateCheckFeedSettingUrl, params, callback);
    }

    /**
     * The only method here that fills its params with storeLong and storeInt instead of putLong
     * and putInt, and the only one that sets no tag. Its URL constant is private, so this method
     * is the sole way to reach that endpoint.
     */
    public static void changeMyMessageFlag(long homeId,int flag,HttpCallback callback){
        HttpParams params=new HttpParams();
        params.storeLong("homeId",homeId);
        params.storeInt("flag",flag);
        HttpRequest.postAsync(changeMyMessageFlagUrl,params,callback);
    }

    /**
     * Hands the home over to personId; the request carries only the two ids, and any confirmation
     * step must happen before this call.
     */
    public static void changeCreator(long homeId,long personId,HttpCallback callback){
        HttpParams params=new HttpParams();
        params.putLong("homeId",homeId);
        params.putLong("personId",personId);
        params.setTag("changeCreator");
        HttpRequest.postAsync(changeCreatorUrl,params,callback);
    }

    /**
     * Reads the flag for one home with homeId as the only field; the value arrives in the callback
     * response, not as a return value.
     */
    public static void getMyRoomMsgFlag(long homeId,  HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.setTag("getMyRoomMsgFlag");
        HttpRequest.postAsync(getMyRoomMsgFlagUrl, params, callback);
    }

    /**
     * One of the settings sent as a String value, like deleteFansSetting, deleteFeedSetting,
     * deleteCommentSetting, editSetting, topicSetting and viewStatisticsSetting; each passes its
     * value through without parsing.
     */
    public static void updateCreateRoomSetting(long homeId,String createRoomSetting,HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("createRoomSetting", createRoomSetting);
        params.setTag("updateCreateRoomSetting");
        HttpRequest.postAsync(updateCreateRoomSettingUrl, params, callback);
    }

    /**
     * newMemberSetting is an int code posted unchanged, so an out-of-range value is rejected, if
     * at all, by the server.
     */
    public static void setNewMemberSetting(long homeId,int newMemberSetting,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("newMemberSetting", newMemberSetting);
        params.setTag("setNewMemberSetting");
        HttpRequest.postAsync(setNewMemberSettingUrl, params, callback);
    }

    /**
     * Removes admin rights from one person; several admins need several calls, each with its own
     * callback.
     */
    public static void deleteAdmin(long homeId,long personId,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("personId", personId);
        params.setTag("deleteAdmin");
        HttpRequest.postAsync(deleteAdminUrl, params, callback);
    }

    /**
     * The String value is forwarded untouched; null handling depends on HttpParams.putString.
     */
    public static void updateDeleteFansSetting(long homeId,String deleteFansSetting,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("deleteFansSetting", deleteFansSetting);
        params.setTag("updateDeleteFansSetting");
        HttpRequest.postAsync(updateDeleteFansSettingUrl, params, callback);
    }

    /**
     * Unlike updateCheckFeedSetting, the title check is sent as an int.
     */
    public static void updateCheckFeedTitle(long homeId,int checkFeedTitle,HttpCallback callback){
        HttpParams params=new HttpParams();
        params.putLong("homeId",homeId);
        params.putInt("checkFeedTitle",checkFeedTitle);
        params.setTag("updateCheckFeedTitle");
        HttpRequest.postAsync(updateCheckFeedTitleUrl,params,callback);
    }

    /**
     * Lifts a ban for one person in one home; the request carries no reason or duration fields.
     */
    public static void unbanPerson(long homeId,long personId,HttpCallback callback){
        HttpParams params=new HttpParams();
        params.putLong("homeId",homeId);
        params.putLong("personId",personId);
        params.setTag("unbanPerson");
        HttpRequest.postAsync(unbanPersonUrl,params,callback);
    }

    /**
     * Same shape as the other String settings: homeId plus one untouched value under a key named
     * after the setting.
     */
    public static void updateDeleteFeedSetting(long homeId,String deleteFeedSetting,HttpCallback callback){
        HttpParams params=new HttpParams();
        params.putLong("homeId",homeId);
        params.putString("deleteFeedSetting",deleteFeedSetting);
        params.setTag("updateDeleteFeedSetting");
        HttpRequest.postAsync(updateDeleteFeedSettingUrl,params,callback);
    }

    /**
     * fansFlag is an int sent unchanged; the visibility of the fan list itself is set separately
     * through updateFansViewFlag.
     */
    public static void updateFansFlag(long homeId,int fansFlag,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("fansFlag", fansFlag);
        params.setTag("updateFansFlag");
        HttpRequest.postAsync(updateFansFlagUrl, params, callback);
    }

    /**
     * Approves one applicant per call by personId.
     */
    public static void agreeFreeMemberApply(long homeId,long personId,HttpCallback callback){
        HttpParams params=new HttpParams();
        params.putLong("homeId",homeId);
        params.putLong("personId",personId);
        params.setTag("agreeFreeMemberApply");
        HttpRequest.postAsync(agreeFreeMemberApplyUrl,params,callback);
    }

    /**
     * The comment-deletion rule is sent as a String value with no parsing or trimming.
     */
    public static void updateDeleteCommentSetting(long homeId,String deleteCommentSetting,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("deleteCommentSetting", deleteCommentSetting);
        params.setTag("updateDeleteCommentSetting");
        HttpRequest.postAsync(updateDeleteCommentSettingUrl, params, callback);
    }

    /**
     * fansViewFlag is an int code forwarded unchanged, separate from fansFlag.
     */
    public static void updateFansViewFlag(long homeId,int fansViewFlag,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("fansViewFlag", fansViewFlag);
        params.setTag("updateFansViewFlag");
        HttpRequest.postAsync(updateFansViewFlagUrl, params, callback);
    }

    /**
     * editSetting is posted unchanged as a String under its own key.
     */
    public static void updateEditSetting(long homeId,String editSetting,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("editSetting", editSetting);
        params.setTag("updateEditSetting");
        HttpRequest.postAsync(updateEditSettingUrl, params, callback);
    }

    /**
     * privacy is an int code forwarded without range checks.
     */
    public static void updatePrivacy(long homeId,int privacy,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("privacy", privacy);
        params.setTag("updatePrivacy");
        HttpRequest.postAsync(updatePrivacyUrl, params, callback);
    }

    /**
     * topicSetting travels as a String; callers must format it as the endpoint expects.
     */
    public static void updateTopicSetting(long homeId,String topicSetting,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("topicSetting", topicSetting);
        params.setTag("updateTopicSetting");
        HttpRequest.postAsync(updateTopicSettingUrl, params, callback);
    }

    /**
     * Uses the generic keys id and type instead of homeId, because the same call pins either a
     * home or a room; type tells the server which of the two id refers to.
     */
    public static void topImSession(long id ,int type ,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("id", id);
        params.putInt("type",type);
        params.setTag("topImSession");
        HttpRequest.postAsync(topImSessionUrl, params, callback);
    }

    /**
     * Another String setting; like its peers it sends the value as given.
     */
    public static void updateViewStatisticsSetting(long homeId,String viewStatisticsSetting,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("viewStatisticsSetting", viewStatisticsSetting);
        params.setTag("updateViewStatisticsSetting");
        HttpRequest.postAsync(updateViewStatisticsSettingUrl, params, callback);
    }

    /**
     * Mirrors topImSession with the same id and type keys; only the URL and tag differ.
     */
    public static void unTopImSession(long id ,int type ,HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putLong("id", id);
        params.putInt("type",type);
        params.setTag("unTopImSession");
        HttpRequest.postAsync(unTopImSessionUrl, params, callback);
    }
    
    /**
     * Posts to the report path rather than the home path; reportCause is forwarded as given, so an
     * empty cause is sent unchanged.
     */
    public static void reportHome(long homeId,String reportCause,HttpCallback callback){
        HttpParams params=new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("reportCause", reportCause);
        params.setTag("reportHome");
        HttpRequest.postAsync(reportHomeUrl, params, callback);
    }
}
