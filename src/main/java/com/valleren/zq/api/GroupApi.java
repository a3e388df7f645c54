/*
 * Static helpers that call the app's home, room, feed, topic, event, reputation and account HTTP
 * endpoints. Most methods build a fresh HttpParams under fixed key names, often set a request tag,
 * and pass the params and the caller's callback to HttpRequest.postAsync, so results arrive
 * through the callback rather than a return value. Endpoint addresses are static final strings
 * built once from the ServerConfig base URLs. Several methods choose one of two endpoints from an
 * int or boolean flag, and a few leave out keys whose values are empty or not positive. The follow
 * and unfollow calls wrap the callback so GroupApplication.initVolley runs before success is
 * reported, and no method keeps state between calls.
 */
package com.valleren.zq.api;

import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DateUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.application.GroupApplication;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Every member declared here is static, so callers use GroupApi.name(...) and never need an
 * instance.
 */
public class GroupApi extends ContactController
{
  /**
   * Base for most endpoint constants below, whose paths start with a slash; constants built on
   * ServerConfig.baseUrlWithSlash start without one, so a new path's leading slash must match the
   * base it is joined to, as in the existing constants.
   */
  private static final String apiBaseUrl = ServerConfig.baseUrl;
  /**
   * Public so other classes can read the address; it is joined to baseUrlWithSlash and so has no
   * leading slash. searchAccount posts here with a numeric keyword.
   */
  public static final String searchAccountListUrl = ServerConfig.baseUrlWithSlash + "account/searchAccountList";
  /**
   * Public; getUploadUrl adds a query string to this address instead of posting a params body
   * through HttpRequest.
   */
  public static final String uploadFileUrl = apiBaseUrl + "/file/upload";
  private static final String receiveInviteUrl = apiBaseUrl + "/relation/receiveInvite";
  private static final String sendInviteUrl = apiBaseUrl + "/relation/sendInvite";
  private static final String createComplaintUrl = apiBaseUrl + "/report/createComplaint";
  private static final String getReportListUrl = apiBaseUrl + "/message/getReportList";
  private static final String getReportDetailUrl = apiBaseUrl + "/message/getReportDetail";
  private static final String dealReportRoomImUrl = apiBaseUrl + "/message/dealReportRoomIm";
  private static final String getReportDetailHisUrl = apiBaseUrl + "/message/getReportDetailHis";
  private static final String setRemarkUrl = apiBaseUrl + "/account/setRemark";
  /**
   * Built on baseUrlWithSlash, like searchAccountListUrl, getFaxianUrl and the interest, industry,
   * event and comment/ constants; the rest use apiBaseUrl with a leading slash.
   */
  private static final String getBlackListUrl = ServerConfig.baseUrlWithSlash + "account/getBlackList";
  private static final String getRecommendedRemarkUrl = apiBaseUrl + "/account/getRecomendedRemark";
  private static final String addBlackUserUrl = apiBaseUrl + "/account/addBlackUser";
  private static final String removeBlackUserUrl = apiBaseUrl + "/account/removeBlackUser";
  private static final String addFeedUrl = apiBaseUrl + "/feed/addFeed";
  private static final String publishDynamicUrl = apiBaseUrl + "/dynamic/publish";
  private static final String getDynamicListUrl = apiBaseUrl + "/dynamic/getDynamicList";
  private static final String getDynamicDetailUrl = apiBaseUrl + "/dynamic/getDynamicDetail";
  private static final String delDynamicByIdUrl = apiBaseUrl + "/dynamic/delDynamicById";
  private static final String getRoomDynamicUrl = apiBaseUrl + "/dynamic/getRoomDynamic";
  private static final String getDiscoveryDynamicUrl = apiBaseUrl + "/dynamic/getDiscoveryDynamic";
  private static final String makeCommentUrl = apiBaseUrl + "/comment/makecomment";
  private static final String deleteCommentUrl = apiBaseUrl + "/comment/deleteComment";
  private static final String getPraiseListUrl = apiBaseUrl + "/comment/getPraiseList";
  private static final String setPraiseUrl = apiBaseUrl + "/comment/setPraise";
  private static final String editProfileUrl = apiBaseUrl + "/account/editProfile";
  private static final String editSocialFlagUrl = apiBaseUrl + "/account/editSocialFlag";
  private static final String getAccountByAidsUrl = apiBaseUrl + "/account/getAccountByAids";
  private static final String findBindViewUrl = apiBaseUrl + "/account/findBindView";
  private static final String inviteToRoomUrl = apiBaseUrl + "/room/inviteToRoom";
  /**
   * Holds the same text as apiBaseUrl; the empty-string prefix only makes the expression a string
   * concatenation.
   */
  private static final String baseUrlPrefix = "" + apiBaseUrl;
  private static final String joinRoomUrl = apiBaseUrl + "/room/joinRoom";
  private static final String dealJoinRoomUrl = apiBaseUrl + "/room/dealJoinRoom";
  private static final String createNoticeUrl = apiBaseUrl + "/notice/create";
  private static final String getNoticeListUrl = apiBaseUrl + "/notice/getList";
  private static final String updateNoticeUrl = apiBaseUrl + "/notice/update";
  private static final String deleteNoticeUrl = apiBaseUrl + "/notice/delete";
  private static final String searchDynamicsUrl = apiBaseUrl + "/dynamic/searchDynamics";
  private static final String setPersonTagUrl = apiBaseUrl + "/tag/setPersonTag";
  private static final String getTagUrl = apiBaseUrl + "/tag/getTag";
  private static final String getOfficalPersonTagUrl = apiBaseUrl + "/tag/getOfficalPersonTag";
  /**
   * Same path as deleteOftenContactFollowUrl: deleteOftenContact posts showAccountId here, while
   * setOftenFollow with false posts personId to that twin constant.
   */
  private static final String deleteOftenContactUrl = apiBaseUrl + "/relation/deleteOftenContact";
  private static final String addOftenContactUrl = apiBaseUrl + "/relation/addOftenContact";
  private static final String getKeywordListUrl = apiBaseUrl + "/home/getKeywordList";
  private static final String sendVoteUrl = apiBaseUrl + "/vote/sendVote";
  private static final String pickVoteUrl = apiBaseUrl + "/vote/pick";
  private static final String getVoteUrl = apiBaseUrl + "/vote/getVote";
  private static final String deleteVoteUrl = apiBaseUrl + "/vote/delete";
  private static final String getRoomStatUrl = apiBaseUrl + "/room/getStat";
  private static final String getH5GameListInRoomUrl = apiBaseUrl + "/h5game/getListInRoom";
  private static final String getActionDynamicsUrl = apiBaseUrl + "/dynamic/getActionDynamics";
  private static final String getAllRoomReputationUrl = apiBaseUrl + "/reputation/getAllRoomReputation";
  private static final String recommendDynamicsUrl = apiBaseUrl + "/dynamic/recommendDynamics";
  private static final String getActionDynamicsForAllUrl = apiBaseUrl + "/dynamic/getActionDynamicsForAll";
  private static final String searchRoomRecommendUrl = apiBaseUrl + "/room/searchRoomRecommend";
  private static final String searchNearByDynamicsUrl = apiBaseUrl + "/dynamic/searchNearByDynamics";
  private static final String sendReputationVoteUrl = apiBaseUrl + "/reputation/sendVote";
  private static final String getVoteContentUrl = apiBaseUrl + "/reputation/getVoteContent";
  private static final String getAllSListUrl = apiBaseUrl + "/reputation/getAllSList";
  private static final String getSListUrl = apiBaseUrl + "/reputation/getSList";
  private static final String getRRateUrl = apiBaseUrl + "/reputation/getRRate";
  private static final String getRListUrl = apiBaseUrl + "/reputation/getRList";
  private static final String getRListBySaidUrl = apiBaseUrl + "/reputation/getRListBySaid";
  private static final String delActionDynamicByIdUrl = apiBaseUrl + "/dynamic/delActionDynamicById";
  private static final String hideActionDynamicsUrl = apiBaseUrl + "/dynamic/hideActionDynamics";
  private static final String addDonotLookAtFAidsUrl = apiBaseUrl + "/account/addDonotLookAtFAids";
  private static final String setTopUrl = apiBaseUrl + "/dynamic/setTop";
  private static final String removeTopUrl = apiBaseUrl + "/dynamic/removeTop";
  private static final String getHotSchoolUrl = apiBaseUrl + "/relationRoom/getHotSchool";
  private static final String searchSchoolUrl = apiBaseUrl + "/school/searchSchool";
  private static final String changeSusheUrl = apiBaseUrl + "/relationRoom/changeSushe";
  private static final String changeShehuiUrl = apiBaseUrl + "/relationRoom/changeShehui";
  private static final String getRecentVisitorLogsUrl = apiBaseUrl + "/games/myRecentVisitorLogs";
  private static final String visitorLogUrl = apiBaseUrl + "/games/visitorLog";
  private static final String changeBanterFaceUrl = apiBaseUrl + "/games/changeBanterFace";
  private static final String getBanterFaceUrl = apiBaseUrl + "/games/myBanterFace";
  private static final String cleanBanterFaceUrl = apiBaseUrl + "/games/cleanBanterFace";
  private static final String addGameActionUrl = apiBaseUrl + "/games/addgameaction";
  private static final String heartbeatHomePageUrl = apiBaseUrl + "/games/heartbeathomepage";
  private static final String getGameActionUrl = apiBaseUrl + "/games/getgameaction";
  private static final String getHomeListUrl = apiBaseUrl + "/home/getHomeList";
  private static final String getHomeListMoreUrl = apiBaseUrl + "/home/getHomeListMore";
  private static final String getHomeListLocalUrl = apiBaseUrl + "/home/getHomeListLocal";
  private static final String getChartUrl = apiBaseUrl + "/power/getChart";
  private static final String getChartHistoryUrl = apiBaseUrl + "/power/getChartHistory";
  private static final String getHomeListByHomeIdUrl = apiBaseUrl + "/home/getHomeListByHomeId";
  private static final String getHomeUrl = apiBaseUrl + "/home/getHome";
  private static final String receiveHomeGuestInviteUrl = apiBaseUrl + "/home/receiveHomeGuestInvite";
  private static final String receiveHomeFansInviteUrl = apiBaseUrl + "/home/receiveHomeFansInvite";
  private static final String receiveRoomGuestInviteUrl = apiBaseUrl + "/home/receiveRoomGuestInvite";
  private static final String receiveRoomFansInviteUrl = apiBaseUrl + "/home/receiveRoomFansInvite";
  private static final String joinFansUrl = apiBaseUrl + "/home/joinFans";
  private static final String joinFreeMemberUrl = apiBaseUrl + "/home/joinFreeMember";
  private static final String joinMemberUrl = apiBaseUrl + "/home/joinMember";
  private static final String leaveHomeUrl = apiBaseUrl + "/home/leaveHome";
  private static final String leaveRoomUrl = apiBaseUrl + "/room/leaveRoom";
  private static final String followPersonUrl = apiBaseUrl + "/relation/followPerson";
  private static final String followPersonsUrl = apiBaseUrl + "/relation/followPersons";
  private static final String unfollowPersonUrl = apiBaseUrl + "/relation/unfollowPerson";
  private static final String deleteHomePersonUrl = apiBaseUrl + "/home/deletePerson";
  private static final String deleteRoomPersonUrl = apiBaseUrl + "/room/deletePerson";
  private static final String banPersonUrl = apiBaseUrl + "/home/banPerson";
  private static final String getFollowHomePersonListUrl = apiBaseUrl + "/home/getFollowHomePersonList";
  private static final String getHomePersonUrl = apiBaseUrl + "/home/getHomePerson";
  private static final String getMemberListUrl = apiBaseUrl + "/home/getMemberList";
  private static final String setTitleUrl = apiBaseUrl + "/home/setTitle";
  private static final String cancelTitleUrl = apiBaseUrl + "/home/cancelTitle";
  private static final String sendTitleApplyUrl = apiBaseUrl + "/home/sendTitleApply";
  private static final String getBendiFeedUrl = apiBaseUrl + "/feed/getBendi";
  private static final String getJinghuaFeedUrl = apiBaseUrl + "/feed/getJinghua";
  private static final String getHomeFeedListUrl = apiBaseUrl + "/feed/getHomeFeedList";
  private static final String getDateZbzqFeedListUrl = apiBaseUrl + "/feed/getDateZbzqFeedList";
  private static final String getZbzqStateUrl = apiBaseUrl + "/feed/getZbzqState";
  private static final String getXinPingUrl = apiBaseUrl + "/feedComment/getXinPing";
  private static final String likeFeedUrl = apiBaseUrl + "/feed/like";
  private static final String unlikeFeedUrl = apiBaseUrl + "/feed/unlike";
  private static final String saveFeedUrl = apiBaseUrl + "/feed/saveFeed";
  private static final String unSaveFeedUrl = apiBaseUrl + "/feed/unSaveFeed";
  private static final String getFeedUrl = apiBaseUrl + "/feed/getFeed";
  private static final String addFeedCommentUrl = apiBaseUrl + "/feedComment/addComment";
  private static final String deleteFeedCommentUrl = apiBaseUrl + "/feedComment/deleteComment";
  private static final String getCommentListUrl = apiBaseUrl + "/feedComment/getCommentList";
  private static final String getActiveCommentListUrl = apiBaseUrl + "/feedComment/getActiveCommentList";
  private static final String getSubCommentListUrl = apiBaseUrl + "/feedComment/getSubCommentList";
  private static final String getAlbumListUrl = apiBaseUrl + "/feed/getAlbumList";
  private static final String addFeedAlbumUrl = apiBaseUrl + "/feed/addFeedAlbum";
  private static final String getAlbumFeedListUrl = apiBaseUrl + "/feed/getAlbumFeedList";
  private static final String reOrderUrl = apiBaseUrl + "/feed/reOrder";
  private static final String moveFeedUrl = apiBaseUrl + "/feed/moveFeed";
  private static final String deleteAlbumUrl = apiBaseUrl + "/feed/deleteAlbum";
  private static final String updateAlbumUrl = apiBaseUrl + "/feed/updateAlbum";
  private static final String deleteFeedUrl = apiBaseUrl + "/feed/deleteFeed";
  private static final String getMyFeedListUrl = apiBaseUrl + "/feed/getMyFeedList";
  private static final String getPersonFeedListUrl = apiBaseUrl + "/feed/getPersonFeedList";
  private static final String getMyBuyFeedListUrl = apiBaseUrl + "/feed/getMyBuyFeedList";
  private static final String getSaveFeedListUrl = apiBaseUrl + "/feed/getSaveFeedList";
  private static final String getMyFeedCommentListUrl = apiBaseUrl + "/feedComment/getMyFeedCommentList";
  /**
   * Two methods post here: getMyPower with an empty body and getPowerValue with sourceType and
   * personId.
   */
  private static final String getMyPowerUrl = apiBaseUrl + "/power/getMyPower";
  /**
   * getWalletLogs posts here, so the method name and the path name differ.
   */
  private static final String getLogListUrl = apiBaseUrl + "/power/getLogList";
  private static final String sendPowerUrl = apiBaseUrl + "/power/sendPower";
  private static final String getFaxianUrl = ServerConfig.baseUrlWithSlash + "feed/getFaxian";
  private static final String editUniversityUrl = ServerConfig.baseUrlWithSlash + "account/editUniversity";
  private static final String editSchoolUrl = ServerConfig.baseUrlWithSlash + "account/editSchool";
  private static final String updateTitleJsonUrl = apiBaseUrl + "/home/updateTitleJson";
  private static final String updateSocialPrivacyUrl = apiBaseUrl + "/home/updateSocialPrivacy";
  private static final String updateLogoUrl = apiBaseUrl + "/home/updateLogo";
  private static final String updateGenderPrivacyUrl = apiBaseUrl + "/home/updateGenderPrivacy";
  private static final String updateDesUrl = apiBaseUrl + "/home/updateDes";
  private static final String updateKeywordsUrl = apiBaseUrl + "/home/updateKeywords";
  private static final String getMemberListByTitleUrl = apiBaseUrl + "/home/getMemberListByTitle";
  private static final String getBanListUrl = apiBaseUrl + "/home/getBanList";
  private static final String unbanPersonUrl = apiBaseUrl + "/home/unbanPerson";
  private static final String getChildInterestUrl = ServerConfig.baseUrlWithSlash + "interest/getChildInterest";
  private static final String editInterestUrl = ServerConfig.baseUrlWithSlash + "account/editInterest";
  private static final String editAllInterestUrl = ServerConfig.baseUrlWithSlash + "account/editAllInterest";
  private static final String getChildIndustryUrl = ServerConfig.baseUrlWithSlash + "industry/getChildIndustry";
  private static final String editIndustryUrl = ServerConfig.baseUrlWithSlash + "account/editIndustry";
  private static final String addEventUrl = ServerConfig.baseUrlWithSlash + "event/addEvent";
  private static final String getEventUrl = ServerConfig.baseUrlWithSlash + "event/getEvent";
  private static final String getHomeEventListUrl = ServerConfig.baseUrlWithSlash + "event/getHomeEventList";
  private static final String joinEventUrl = ServerConfig.baseUrlWithSlash + "event/joinEvent";
  /**
   * The event comment list and addCommentUrl sit under comment/ on baseUrlWithSlash, apart from
   * the feedComment/ paths on apiBaseUrl that the feed comment methods use.
   */
  private static final String getEventCommentListUrl = ServerConfig.baseUrlWithSlash + "comment/getCommentList";
  /**
   * sendChatMessage posts here, not to addFeedCommentUrl.
   */
  private static final String addCommentUrl = ServerConfig.baseUrlWithSlash + "comment/addComment";
  private static final String leaveEventUrl = ServerConfig.baseUrlWithSlash + "event/leaveEvent";
  private static final String getMyCreateEventListUrl = ServerConfig.baseUrlWithSlash + "event/getMyCreateEventList";
  private static final String endEventUrl = ServerConfig.baseUrlWithSlash + "event/endEvent";
  private static final String agreeTitleApplyUrl = apiBaseUrl + "/home/agreeTitleApply";
  private static final String agreeTitleUrl = apiBaseUrl + "/home/agreeTitle";
  private static final String refuseTitleUrl = apiBaseUrl + "/home/refuseTitle";
  private static final String refuseTitleApplyUrl = apiBaseUrl + "/home/refuseTitleApply";
  private static final String changeEventBaomingUrl = ServerConfig.baseUrlWithSlash + "event/changeEventBaoming";
  private static final String getMyJoinEventListUrl = ServerConfig.baseUrlWithSlash + "event/getMyJoinEventList";
  private static final String getMySaveEventListUrl = ServerConfig.baseUrlWithSlash + "event/getMySaveEventList";
  private static final String saveEventUrl = ServerConfig.baseUrlWithSlash + "event/save";
  private static final String qiandaoUrl = ServerConfig.baseUrlWithSlash + "event/qiandao";
  private static final String getPersonListUrl = ServerConfig.baseUrlWithSlash + "event/getPersonList";
  private static final String sendExcelEmailUrl = ServerConfig.baseUrlWithSlash + "event/sendExcelEmail";
  private static final String rejectEventUrl = ServerConfig.baseUrlWithSlash + "event/rejectEvent";
  private static final String createHomeUrl = apiBaseUrl + "/home/createHome";
  private static final String updateInfoUrl = apiBaseUrl + "/home/updateInfo";
  private static final String getTagListUrl = apiBaseUrl + "/home/getTagList";
  private static final String addTopicUrl = apiBaseUrl + "/topic/addTopic";
  private static final String setTopicTimeUrl = apiBaseUrl + "/topic/setTopicTime";
  private static final String deleteTopicTimeUrl = apiBaseUrl + "/topic/deleteTopicTime";
  private static final String getMyHomeListUrl = apiBaseUrl + "/home/getMyHomeList";
  private static final String createRoomUrl = apiBaseUrl + "/room/createRoom";
  private static final String updateRoomUrl = apiBaseUrl + "/room/updateRoom";
  private static final String followRoomUrl = apiBaseUrl + "/home/followRoom";
  private static final String unfollowRoomUrl = apiBaseUrl + "/home/unfollowRoom";
  private static final String getHomeRoomListUrl = apiBaseUrl + "/room/getHomeRoomList";
  private static final String getForecastUrl = apiBaseUrl + "/topic/getForecast";
  private static final String getTopicHomeSettingUrl = apiBaseUrl + "/topic/getTopicHomeSetting";
  private static final String setHomeTopicTimeUrl = apiBaseUrl + "/topic/setHomeTopicTime";
  private static final String getHomeTopicListUrl = apiBaseUrl + "/topic/getHomeTopicList";
  private static final String getHomeHistoricTopicListUrl = apiBaseUrl + "/topic/getHomeHistoricTopicList";
  private static final String likeTopicUrl = apiBaseUrl + "/topic/likeTopic";
  private static final String unlikeTopicUrl = apiBaseUrl + "/topic/unlikeTopic";
  private static final String getRecommendListUrl = apiBaseUrl + "/home/getRecommendList";
  private static final String watchHomeUrl = apiBaseUrl + "/home/watch";
  private static final String leaveWatchUrl = apiBaseUrl + "/home/leaveWatch";
  private static final String changeStartStateUrl = apiBaseUrl + "/room/changeStartState";
  private static final String endRoomTopicUrl = apiBaseUrl + "/topic/endRoomTopic";
  private static final String getRoomUrl = apiBaseUrl + "/room/getRoom";
  private static final String getRoomPersonListUrl = apiBaseUrl + "/room/getRoomPersonList";
  private static final String changeMyMessageFlagUrl = apiBaseUrl + "/room/changeMyMessageFlag";
  private static final String changeWelcomeUrl = apiBaseUrl + "/room/changeWelcome";
  private static final String getMemberListByTypeUrl = apiBaseUrl + "/home/getMemberListByType";
  private static final String sendRoomNotificationUrl = apiBaseUrl + "/room/sendRoomNotification";
  private static final String inviteHomeGuestUrl = apiBaseUrl + "/home/inviteHomeGuest";
  private static final String inviteRoomGuestUrl = apiBaseUrl + "/home/inviteRoomGuest";
  private static final String inviteHomeFansUrl = apiBaseUrl + "/home/inviteHomeFans";
  private static final String inviteRoomFansUrl = apiBaseUrl + "/home/inviteRoomFans";
  private static final String setBackgroundUrl = apiBaseUrl + "/account/setBackground";
  private static final String getRoomListUrl = apiBaseUrl + "/room/getRoomList";
  private static final String getFollowListUrl = apiBaseUrl + "/relation/getFollowList";
  private static final String getRecommendTagListUrl = apiBaseUrl + "/home/getRecommendTagList";
  private static final String setTopicTimeBeforeUrl = apiBaseUrl + "/topic/setTopicTimeBefore";
  private static final String likeFeedCommentUrl = apiBaseUrl + "/feedComment/like";
  private static final String unlikeFeedCommentUrl = apiBaseUrl + "/feedComment/unlike";
  private static final String reportFeedUrl = apiBaseUrl + "/report/reportFeed";
  private static final String reportFeedCommentUrl = apiBaseUrl + "/report/reportFeedComment";
  private static final String reportTopicUrl = apiBaseUrl + "/report/reportTopic";
  private static final String getFansListUrl = apiBaseUrl + "/relation/getFansList";
  private static final String adminJoinRoomUrl = apiBaseUrl + "/home/adminJoinRoom";
  private static final String reportUserUrl = apiBaseUrl + "/report/reportUser";
  private static final String addSeeCountUrl = apiBaseUrl + "/topic/addSeeCount";
  private static final String setHomeOrderUrl = apiBaseUrl + "/home/setHomeOrder";
  private static final String getMyTopicListUrl = apiBaseUrl + "/topic/getMyTopicList";
  private static final String getMyHomeYugaoTopicListUrl = apiBaseUrl + "/topic/getMyHomeYugaoTopicList";
  private static final String getMyHomeRunningTopicListUrl = apiBaseUrl + "/topic/getMyHomeRunningTopicList";
  private static final String topicYanqiUrl = apiBaseUrl + "/topic/topicYanqi";
  private static final String getTopicEndImUrl = apiBaseUrl + "/topic/getTopicEndIm";
  private static final String getPersonFeedActiveByTuwenUrl = apiBaseUrl + "/active/getPersonFeedActiveByTuwen";
  private static final String getPersonTopicUrl = apiBaseUrl + "/topic/getPersonTopic";
  private static final String addOftenFollowUrl = apiBaseUrl + "/relation/addOftenFollow";
  /**
   * Only setOftenFollow uses this constant, and only when its boolean is false.
   */
  private static final String deleteOftenContactFollowUrl = apiBaseUrl + "/relation/deleteOftenContact";
  private static final String addUnFollowUrl = apiBaseUrl + "/relation/addUnFollow";
  private static final String deleteUnFollowUrl = apiBaseUrl + "/relation/deleteUnFollow";
  private static final String setFollowMsgDisturbUrl = apiBaseUrl + "/account/setFollowMsgDisturb";
  private static final String setDisturbUrl = apiBaseUrl + "/message/setDisturb";
  private static final String getAllMemberListUrl = apiBaseUrl + "/home/getAllMemberList";
  private static final String getTopicNewUrl = apiBaseUrl + "/topic/getTopicNew";
  private static final String getTopicOldUrl = apiBaseUrl + "/topic/getTopicOld";
  private static final String getGuestListUrl = apiBaseUrl + "/home/getGuestList";
  private static final String sendHomeGuestInviteUrl = apiBaseUrl + "/home/sendHomeGuestInvite";
  private static final String addHomeGuestUrl = apiBaseUrl + "/home/addHomeGuest";
  private static final String beginWritingUrl = apiBaseUrl + "/home/beginWriting";
  private static final String endWritingUrl = apiBaseUrl + "/home/endWriting";
  private static final String getWritingPersonListUrl = apiBaseUrl + "/home/getWritingPersonList";
  private static final String getHomeGuestListUrl = apiBaseUrl + "/home/getHomeGuestList";
  private static final String viewTopicUrl = apiBaseUrl + "/topic/viewTopic";
  private static final String deleteTopicUrl = apiBaseUrl + "/topic/deleteTopic";

  /**
   * Counterpart of likeTopic: the same single topicId key, added through storeLong, sent to the
   * unlike path.
   */
  public static void unlikeTopic(long topicId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("topicId", topicId);
    HttpRequest.postAsync(unlikeTopicUrl, params, callback);
  }

  /**
   * Paired with leaveWatch, which posts the same single homeId key to its own path.
   */
  public static void watchHome(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    HttpRequest.postAsync(watchHomeUrl, params, callback);
  }

  public static void leaveWatch(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    HttpRequest.postAsync(leaveWatchUrl, params, callback);
  }

  /**
   * Fetches one room by roomId; the reply reaches callback through postAsync.
   */
  public static void getRoom(long roomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", roomId);
    HttpRequest.postAsync(getRoomUrl, params, callback);
  }

  /**
   * Same one-key body as getRoom, posted to the room person list path.
   */
  public static void getRoomPersonList(long roomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", roomId);
    HttpRequest.postAsync(getRoomPersonListUrl, params, callback);
  }

  /**
   * The body holds roomId alone; the method takes no message text.
   */
  public static void sendRoomNotification(long roomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", roomId);
    HttpRequest.postAsync(sendRoomNotificationUrl, params, callback);
  }

  /**
   * Sends personId with no cursor key; getFansList adds lastId for its path.
   */
  public static void getFollowList(long personId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("personId", personId);
    HttpRequest.postAsync(getFollowListUrl, params, callback);
  }

  /**
   * Uses the snake_case key comment_id, as deleteFeedComment does, while topic and home calls use
   * camelCase keys such as topicId; keys must match the server's spelling exactly.
   */
  public static void likeFeedComment(long commentId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("comment_id", commentId);
    HttpRequest.postAsync(likeFeedCommentUrl, params, callback);
  }

  /**
   * Same body as likeFeedComment, sent to the unlike path.
   */
  public static void unlikeFeedComment(long commentId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("comment_id", commentId);
    HttpRequest.postAsync(unlikeFeedCommentUrl, params, callback);
  }

  /**
   * beginWriting and endWriting post the same homeId body to two separate paths;
   * getWritingPersonList posts that body to a third.
   */
  public static void beginWriting(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    HttpRequest.postAsync(beginWritingUrl, params, callback);
  }

  /**
   * Mirror of beginWriting with the same homeId key.
   */
  public static void endWriting(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    HttpRequest.postAsync(endWritingUrl, params, callback);
  }

  /**
   * Same homeId body as beginWriting and endWriting, sent to the list path.
   */
  public static void getWritingPersonList(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    HttpRequest.postAsync(getWritingPersonListUrl, params, callback);
  }

  /**
   * No paging keys, unlike getGuestList, which adds pageNum and pageSize for another path.
   */
  public static void getHomeGuestList(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    HttpRequest.postAsync(getHomeGuestListUrl, params, callback);
  }

  /**
   * Sends topicId alone; addViewCount posts topicId together with roomId to a different path.
   */
  public static void viewTopic(long topicId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("topicId", topicId);
    HttpRequest.postAsync(viewTopicUrl, params, callback);
  }

  /**
   * Removes by topicId; deleteTopicTime is a separate call keyed by homeId and a time string.
   */
  public static void deleteTopic(long topicId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("topicId", topicId);
    HttpRequest.postAsync(deleteTopicUrl, params, callback);
  }

  /**
   * Builds an address instead of posting. The query keys are appended in a fixed order, the ints
   * become decimal text, and apiCode is read from the BaseApplication singleton each time. For
   * uploadType 1, originalFlag 0 and uploadModule 3 the result ends in
   * "&uploadType=1&originalFlag=0&uploadModule=3". The apiCode value is concatenated as returned,
   * with no encoding step here.
   */
  public static String getUploadUrl(int uploadType, int originalFlag, int uploadModule)
  {
    return uploadFileUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType=" + uploadType + "&originalFlag=" + 
      originalFlag + "&uploadModule=" + uploadModule;
  }

  /**
   * All five values are put without emptiness checks, image included, unlike the optional keys in
   * addFeed; the request is tagged sendReport.
   */
  public static void createComplaint(int complaintType, int complaintFrom, long targetId, long extendId, String image, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("complaintType", complaintType);
    params.putInt("complaintFrom", complaintFrom);
    params.putLong("targetId", targetId);
    params.putLong("extendId", extendId);
    params.putString("image", image);
    params.setTag("sendReport");
    HttpRequest.postAsync(createComplaintUrl, params, callback);
  }

  /**
   * searchRadius goes out under the one-letter key d, so the argument name and the wire key
   * differ. lat and lng come from the caller, unlike receiveInvite, which reads them from
   * LocationHelper.
   */
  public static void searchNearByDynamics(int pagesize, long lastid, double searchRadius, double lat, double lng, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("pagesize", pagesize);
    params.putLong("lastid", lastid);
    params.putDouble("d", searchRadius);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.setTag("searchNearByDynamics");
    HttpRequest.postAsync(searchNearByDynamicsUrl, params, callback);
  }

  /**
   * Only gender is sent, under a tag equal to the path's last segment.
   */
  public static void getOfficalPersonTag(int gender, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("gender", gender);
    params.setTag("getOfficalPersonTag");
    HttpRequest.postAsync(getOfficalPersonTagUrl, params, callback);
  }

  /**
   * existids is one caller-built string passed through as it is; no ids are joined or checked
   * here.
   */
  public static void recommendDynamics(int pagesize, String existids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("pagesize", pagesize);
    params.putString("existids", existids);
    params.setTag("recommendDynamics");
    HttpRequest.postAsync(recommendDynamicsUrl, params, callback);
  }

  /**
   * All six values are always sent; none is skipped when zero or negative, so callers pass every
   * field even for defaults.
   */
  public static void getGameAction(long roomId, int type, int dotype, int pagesize, int pageindex, int orderflag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putInt("type", type);
    params.putInt("dotype", dotype);
    params.putInt("pagesize", pagesize);
    params.putInt("pageindex", pageindex);
    params.putInt("orderflag", orderflag);
    HttpRequest.postAsync(getGameActionUrl, params, callback);
  }

  /**
   * Posts to the games/myRecentVisitorLogs path; the position comes from pageindex and pagesize
   * rather than a last id.
   */
  public static void getRecentVisitorLogs(long roomId, int type, int pagesize, int pageindex, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putInt("type", type);
    params.putInt("pagesize", pagesize);
    params.putInt("pageindex", pageindex);
    HttpRequest.postAsync(getRecentVisitorLogsUrl, params, callback);
  }

  /**
   * Posts to getLogListUrl. Paging uses lastLogId together with num rather than a page index.
   */
  public static void getWalletLogs(long ahid, int type, int walletFlag, long lastLogId, int num, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("ahid", ahid);
    params.putInt("type", type);
    params.putInt("walletFlag", walletFlag);
    params.putLong("lastLogId", lastLogId);
    params.putInt("num", num);
    HttpRequest.postAsync(getLogListUrl, params, callback);
  }

  /**
   * Page-number paging, in contrast with getHomeGuestList's single homeId request on another path.
   */
  public static void getGuestList(long homeId, int pageNum, int pageSize, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putInt("pageNum", pageNum);
    params.putInt("pageSize", pageSize);
    HttpRequest.postAsync(getGuestListUrl, params, callback);
  }

  /**
   * Paging here uses lastid and num, and the request is tagged getH5GameList.
   */
  public static void getH5GameListInRoom(long roomId, int fileType, long lastid, int num, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putInt("fileType", fileType);
    params.putLong("roomId", roomId);
    params.putLong("lastid", lastid);
    params.putInt("num", num);
    params.setTag("getH5GameList");
    HttpRequest.postAsync(getH5GameListInRoomUrl, params, callback);
  }

  /**
   * The tag is the endpoint URL itself, as in createNotice, updateNotice and deleteNotice, so each
   * notice request carries its own URL as its tag.
   */
  public static void getNoticeList(long roomId, int page, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putInt("page", page);
    params.setTag(getNoticeListUrl);
    HttpRequest.postAsync(getNoticeListUrl, params, callback);
  }

  /**
   * Every argument is sent as given, including the three id-list strings noticeaids, whiteaids and
   * blackaids. publishFeed posts to the same endpoint with the same tag but fixes fktype to 1,
   * blanks those lists and adds actionflag.
   */
  public static void publishDynamic(long fkid, int fktype, String content, int seetype, double lat, double lng, String areacode, String location, String noticeaids, String whiteaids, String blackaids, String syncrange, String medialist, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("fkid", fkid);
    params.putInt("fktype", fktype);
    params.putString("content", content);
    params.putInt("seetype", seetype);
    params.putString("areacode", areacode);
    params.putString("location", location);
    params.putString("noticeaids", noticeaids);
    params.putString("whiteaids", whiteaids);
    params.putString("blackaids", blackaids);
    params.putString("syncrange", syncrange);
    params.putString("medialist", medialist);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.setTag("dynamicPublish");
    HttpRequest.postAsync(publishDynamicUrl, params, callback);
  }

  /**
   * Posts to the reputation sendVote path through sendReputationVoteUrl, not to the room vote path
   * that sendVote uses; anonymousFlag goes as an int.
   */
  public static void sendAppraise(long roomId, int subType, String content, long showAccountId, int anonymousFlag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putInt("subType", subType);
    params.putLong("showAccountId", showAccountId);
    params.putString("content", content);
    params.putInt("anonymousFlag", anonymousFlag);
    params.setTag("sendAppraise");
    HttpRequest.postAsync(sendReputationVoteUrl, params, callback);
  }

  /**
   * Shorter sibling of changeSushe: both post roomId, flag and identity to relationRoom paths, and
   * changeSushe adds the school, grade, gender, number, location and address fields.
   */
  public static void changeShehui(long roomId, int flag, String identity, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putInt("flag", flag);
    params.putString("identity", identity);
    HttpRequest.postAsync(changeShehuiUrl, params, callback);
  }

  /**
   * All eleven values are sent without checks; lat and lng are doubles from the caller, while
   * address and areacode are strings.
   */
  public static void changeSushe(long roomId, int flag, String identity, String school, String grade, int gender, String number, double lat, double lng, String address, String areacode, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putInt("flag", flag);
    params.putString("identity", identity);
    params.putString("school", school);
    params.putString("grade", grade);
    params.putInt("gender", gender);
    params.putString("number", number);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.putString("address", address);
    params.putString("areacode", areacode);
    HttpRequest.postAsync(changeSusheUrl, params, callback);
  }

  /**
   * opTimes is a long, so values above the int range pass through without narrowing.
   */
  public static void addGameAction(long roomId, long toAid, int type, int subtype, long opTimes, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("toAid", toAid);
    params.putInt("type", type);
    params.putInt("subtype", subtype);
    params.putLong("opTimes", opTimes);
    HttpRequest.postAsync(addGameActionUrl, params, callback);
  }

  /**
   * time is a long sent next to banStatus; lifting a ban goes through unbanPerson, which sends
   * homeId and personId only.
   */
  public static void banPerson(long homeId, long personId, int banStatus, long time, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("personId", personId);
    params.putInt("banStatus", banStatus);
    params.putLong("time", time);
    HttpRequest.postAsync(banPersonUrl, params, callback);
  }

  /**
   * roomId, showAccountId and type are always sent, tagged dealReportRoomIm.
   */
  public static void dealReportRoomIm(long roomId, long showAccountId, int type, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("showAccountId", showAccountId);
    params.putInt("type", type);
    params.setTag("dealReportRoomIm");
    HttpRequest.postAsync(dealReportRoomImUrl, params, callback);
  }

  /**
   * The tag comes from the caller's tag argument and goes straight to setTag, where most methods
   * here use a fixed string.
   */
  public static void getReputationRate(long roomId, long showAccountId, int subType, String tag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("showAccountId", showAccountId);
    params.putInt("subType", subType);
    params.setTag(tag);
    HttpRequest.postAsync(getRRateUrl, params, callback);
  }

  /**
   * Twenty-one values are always sent. The home id uses the snake_case key home_id, while the
   * other keys are camelCase or single words. jiezhi is a long next to the int jiezhiFlag, and
   * average is a double.
   */
  public static void createEvent(long homeId, long start, long end, double lat, double lng, String address, String areacode, int onlineType, int payType, int limit, double average, String title, String content, String logo, String medialist, int nameFlag, int mobileFlag, int emailFlag, String mobile, int jiezhiFlag, long jiezhi, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    params.putLong("start", start);
    params.putLong("end", end);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.putString("address", address);
    params.putString("areacode", areacode);
    params.putInt("onlineType", onlineType);
    params.putInt("payType", payType);
    params.putInt("limit", limit);
    params.putDouble("average", average);
    params.putString("title", title);
    params.putString("content", content);
    params.putString("logo", logo);
    params.putString("medialist", medialist);
    params.putInt("nameFlag", nameFlag);
    params.putInt("mobileFlag", mobileFlag);
    params.putInt("emailFlag", emailFlag);
    params.putString("mobile", mobile);
    params.putInt("jiezhiFlag", jiezhiFlag);
    params.putLong("jiezhi", jiezhi);
    params.setTag("addEvent");
    HttpRequest.postAsync(addEventUrl, params, callback);
  }

  /**
   * Pages report history by lastChatRecordId and num.
   */
  public static void getReportDetailHis(long roomId, long showAccountId, long lastChatRecordId, int num, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("showAccountId", showAccountId);
    params.putLong("lastChatRecordId", lastChatRecordId);
    params.putInt("num", num);
    // This is the same tag string that dealReportRoomIm sets, so the two requests share a tag.
    params.setTag("dealReportRoomIm");
    HttpRequest.postAsync(getReportDetailHisUrl, params, callback);
  }

  /**
   * Posts to addCommentUrl under comment/ on baseUrlWithSlash. appType is a long here, while
   * addFeedComment takes it as an int.
   */
  public static void sendChatMessage(long appId, long appType, long targetId, long receiverAid, String content, String medialist, long fromHomeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("appId", appId);
    params.putLong("appType", appType);
    // Only a positive targetId is sent: 0 and every negative value leave the key out.
    // addFeedComment drops it only for exactly -1.
    if (targetId > 0L)
      params.putLong("targetId", targetId);
    params.putLong("receiverAid", receiverAid);
    params.putString("content", content);
    params.putString("medialist", medialist);
    params.putLong("from_home_id", fromHomeId);
    HttpRequest.postAsync(addCommentUrl, params, callback);
  }

  /**
   * Adds a feed comment under the snake_case keys home_id and from_home_id, with appType as an
   * int.
   */
  public static void addFeedComment(long homeId, long targetId, long appId, String content, String medialist, long fromHomeId, int appType, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    // Only -1 leaves targetId out; 0 and other negatives are still sent, so targetId 0 goes out as
    // 0.
    if (targetId != -1L)
      params.putLong("targetId", targetId);
    params.putInt("appType", appType);
    params.putLong("appId", appId);
    params.putString("content", content);
    params.putString("medialist", medialist);
    params.putLong("from_home_id", fromHomeId);
    HttpRequest.postAsync(addFeedCommentUrl, params, callback);
  }

  /**
   * roomId and showAccountId, tagged getReportDetail.
   */
  public static void getReportDetail(long roomId, long showAccountId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("showAccountId", showAccountId);
    params.setTag("getReportDetail");
    HttpRequest.postAsync(getReportDetailUrl, params, callback);
  }

  /**
   * num is a String here, added with storeString.
   */
  public static void inviteGuest(long homeId, long roomId, String num, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    params.storeString("num", num);
    // paramInt 1 picks the home-guest path with homeId and num only.
    if (paramInt == 1)
    {
      HttpRequest.postAsync(inviteHomeGuestUrl, params, callback);
      return;
    }
    // Any other paramInt, 0 or 2 alike, adds roomId and uses the room-guest path.
    params.storeLong("roomId", roomId);
    HttpRequest.postAsync(inviteRoomGuestUrl, params, callback);
  }

  /**
   * appType is a long and existIds is passed through unchanged; the URL is the
   * comment/getCommentList path on baseUrlWithSlash.
   */
  public static void getEventCommentList(long appId, long appType, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("appId", appId);
    params.putLong("appType", appType);
    params.putString("existIds", existIds);
    HttpRequest.postAsync(getEventCommentListUrl, params, callback);
  }

  /**
   * All four keys go to both paths; paramInt 1 picks the room-guest invite path and any other
   * value the room-fans path.
   */
  public static void receiveRoomInvite(long homeId, long roomId, String inviteId, String inviteCode, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("roomId", roomId);
    params.putString("inviteId", inviteId);
    params.putString("inviteCode", inviteCode);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(receiveRoomGuestInviteUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(receiveRoomFansInviteUrl, params, callback);
  }

  /**
   * keyword is a long, so only numeric searches go through this method, posted to the public
   * searchAccountListUrl.
   */
  public static void searchAccount(long keyword, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("keyword", keyword);
    params.setTag("searchAccount");
    HttpRequest.postAsync(searchAccountListUrl, params, callback);
  }

  /**
   * Follows one person and wraps the caller's callback. On success,
   * GroupApplication.getInstance().initVolley() runs first and only then is the caller told.
   */
  public static void followPerson(long personId, final RoomApi.ResponseCallback callback)
  {
    RoomApi.ResponseCallback wrapper = new RoomApi.ResponseCallback()
    {
      @Override
      public void onSuccess(Object attachment, JSONObject data)
      {
        // initVolley runs before the caller's onSuccess, so the caller's code runs after it; a
        // null callback would throw NullPointerException here, after initVolley has run.
        GroupApplication.getInstance().initVolley();
        callback.onSuccess(attachment, data);
      }

      @Override
      public void onFailure(Object attachment, String msg)
      {
        // A failure skips initVolley and passes attachment and msg through unchanged.
        callback.onFailure(attachment, msg);
      }
    };
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    HttpRequest.postAsync(followPersonUrl, params, wrapper);
  }

  /**
   * fktype is fixed at 1 and noticeaids, whiteaids and blackaids go as empty strings. actionflag
   * is the one key publishDynamic does not send. The argument order differs from publishDynamic:
   * seetype comes after areacode.
   */
  public static void publishFeed(long fkid, String content, double lat, double lng, String areacode, int seetype, String location, String syncrange, int actionflag, String medialist, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("fkid", fkid);
    params.putInt("fktype", 1);
    params.putString("content", content);
    params.putInt("seetype", seetype);
    params.putString("areacode", areacode);
    params.putString("location", location);
    params.putString("noticeaids", "");
    params.putString("whiteaids", "");
    params.putString("blackaids", "");
    params.putString("syncrange", syncrange);
    params.putString("medialist", medialist);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.putDouble("lng", lng);
    params.putInt("actionflag", actionflag);
    params.setTag("dynamicPublish");
    HttpRequest.postAsync(publishDynamicUrl, params, callback);
  }

  /**
   * paramInt1 0 reads the new-topic path; any other value reads the old-topic path. homeId,
   * existIds and status go to both.
   */
  public static void getTopicList(long homeId, String existIds, int paramInt1, int status, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("existIds", existIds);
    params.putInt("status", status);
    if (paramInt1 == 0)
    {
      HttpRequest.postAsync(getTopicNewUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(getTopicOldUrl, params, callback);
  }

  /**
   * paramInt 1 picks the saved-feed list; every other value picks the bought-feed list, with the
   * same person_id and existIds body.
   */
  public static void getBuyFeeds(long personId, String existIds, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("person_id", personId);
    params.putString("existIds", existIds);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(getSaveFeedListUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(getMyBuyFeedListUrl, params, callback);
  }

  /**
   * showAccountId and remark, tagged setRemark.
   */
  public static void setRemark(long showAccountId, String remark, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", showAccountId);
    params.putString("remark", remark);
    params.setTag("setRemark");
    HttpRequest.postAsync(setRemarkUrl, params, callback);
  }

  /**
   * options is one caller-built string and end is a long. The tag is sendVoteUrl itself, as
   * pickVote, getVoteDetail and deleteVote also tag by their own URLs.
   */
  public static void sendVote(long roomId, String title, String options, int type, long end, int anonymous, int maxChoose, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putString("title", title);
    params.putString("options", options);
    params.putInt("type", type);
    params.putLong("end", end);
    params.putInt("anonymous", anonymous);
    params.putInt("maxChoose", maxChoose);
    params.setTag(sendVoteUrl);
    HttpRequest.postAsync(sendVoteUrl, params, callback);
  }

  /**
   * paramInt 1 picks the home-guest invite path, any other value the home-fans path; inviteId and
   * inviteCode are strings in both cases.
   */
  public static void receiveHomeInvite(long homeId, String inviteId, String inviteCode, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("inviteId", inviteId);
    params.putString("inviteCode", inviteCode);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(receiveHomeGuestInviteUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(receiveHomeFansInviteUrl, params, callback);
  }

  /**
   * Takes a homeId and a date string and posts to the date feed list path. The overload at the
   * end, with an int page number and no homeId, posts to the discovery dynamic path, so the
   * argument list decides the endpoint.
   */
  public static void getDateFeedList(long homeId, String date, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("date", date);
    params.putString("existIds", existIds);
    HttpRequest.postAsync(getDateZbzqFeedListUrl, params, callback);
  }

  /**
   * logo is the last String parameter, not the first. name, des and keywords are the first three
   * String parameters, in that order.
   */
  public static void updateHomeInfo(long homeId, String name, String des, String keywords, int type, String logo, int color, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("logo", logo);
    params.putString("name", name);
    params.putString("des", des);
    params.putString("keywords", keywords);
    // type and color go as ints. Unlike createHome, keywords is put here even when empty.
    params.putInt("type", type);
    params.putInt("color", color);
    params.setTag("updateInfo");
    HttpRequest.postAsync(updateInfoUrl, params, callback);
  }

  /**
   * Sends title, content and image for roomId; updateNotice sends the same three keys under a
   * notice id instead of roomId.
   */
  public static void createNotice(long roomId, String title, String content, String image, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putString("title", title);
    params.putString("content", content);
    params.putString("image", image);
    params.setTag(createNoticeUrl);
    HttpRequest.postAsync(createNoticeUrl, params, callback);
  }

  /**
   * Keys go through the store* methods; the body carries homeId, name, logo, des and welcome.
   */
  public static void createRoom(long homeId, String name, String logo, String des, String welcome, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    params.storeString("name", name);
    params.storeString("logo", logo);
    params.storeString("des", des);
    params.storeString("welcome", welcome);
    params.storeString("welcome", welcome);
    HttpRequest.postAsync(createRoomUrl, params, callback);
  }

  /**
   * "type" comes from the last string parameter, type. logo and des come from the second and
   * third string parameters.
   */
  public static void updateRoom(long roomId, String name, String logo, String des, String type, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", roomId);
    params.storeString("name", name);
    params.storeString("type", type);
    params.storeString("logo", logo);
    params.storeString("des", des);
    HttpRequest.postAsync(updateRoomUrl, params, callback);
  }

  /**
   * true posts personId to the add path; false posts the same body to the shared
   * deleteOftenContact path.
   */
  public static void setOftenFollow(long personId, boolean paramBoolean, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    if (paramBoolean)
    {
      HttpRequest.postAsync(addOftenFollowUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(deleteOftenContactFollowUrl, params, callback);
  }

  /**
   * Empty body; the request carries only its tag.
   */
  public static void getBlackList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getBlackList");
    HttpRequest.postAsync(getBlackListUrl, params, callback);
  }

  /**
   * Builds the whole profile body from contact. logo is left out when empty. name goes out twice,
   * as lastName and as name. getCloudContactExt() must not return null, because its getters are
   * called without a check.
   */
  public static void editProfile(CloudContact contact, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    String logo;
    if (StringUtil.isNotEmpty(contact.getLogo()))
    {
      logo = contact.getLogo();
      // String.replace removes every occurrence of currentDomain, not just a leading one; a logo
      // without it is sent whole.
      if (contact.getLogo().contains(ServerConfig.currentDomain))
        logo = contact.getLogo().replace(ServerConfig.currentDomain, "");
      params.putString("logo", logo);
    }
    params.putInt("state", contact.getStatus());
    params.putString("logos", contact.getLogos());
    params.putString("lastName", contact.getName());
    params.putString("name", contact.getName());
    params.putString("title", contact.getTitle());
    params.putString("address", contact.getAddress());
    params.putInt("singleFlag", contact.getSingleFlag());
    params.putInt("gender", contact.getGender());
    // A null or empty signature becomes the empty string, so des is always present in the body.
    String signature = "";
    if (!StringUtil.isEmpty(contact.getSignature()))
      signature = contact.getSignature();
    params.putString("des", signature);
    Calendar calendar;
    // Birthday keys go out only for strings longer than 9 characters: "1990-03-07" (10 characters)
    // qualifies, while "1990-3-7" (8 characters) sends no yy, mm or dd.
    if ((StringUtil.isNotEmpty(contact.getBirthday())) && (contact.getBirthday().length() > 9))
    {
      calendar = Calendar.getInstance();
      calendar.setTimeInMillis(DateUtil.parse(contact.getBirthday(), "yyyy-MM-dd").getTime());
      // The year is sent as a plain int: "1990-03-07" gives yy = 1990.
      params.putInt("yy", calendar.get(Calendar.YEAR));
      // Calendar.MONTH counts from 0, so 1 is added. For March, MONTH is 2 and month
      // becomes 3.
      int month = 1 + calendar.get(Calendar.MONTH);
      // mm is always two characters: month 9 becomes "09" and month 11 stays "11".
      String paddedMonth;
      if (month < 10)
        paddedMonth = "0" + month;
      else
        paddedMonth = month + "";
      params.putString("mm", paddedMonth);
      // The day of the month goes as an int with no padding, so "1990-03-07" sends
      // dd = 7, while mm is sent as the string "03".
      params.putInt("dd", calendar.get(Calendar.DAY_OF_MONTH));
    }
    // company, occupation and university come from getCloudContactExt(), hometown straight from
    // contact.
    params.putString("companyName", contact.getCloudContactExt().getCompany());
    params.putString("occupation", contact.getCloudContactExt().getOccupation());
    params.putString("hometown", contact.getHometown());
    params.putString("university", contact.getCloudContactExt().getUniversity());
    params.setTag("editMTProfile");
    HttpRequest.postAsync(editProfileUrl, params, callback);
  }

  /**
   * pageSize is fixed at 20, so callers step only pageNum; lat and lng come from the caller.
   */
  public static void searchSchool(String name, int type, int subType, double lat, double lng, int pageNum, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("name", name);
    params.putInt("type", type);
    params.putInt("subType", subType);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.putInt("pageNum", pageNum);
    params.putInt("pageSize", 20);
    HttpRequest.postAsync(searchSchoolUrl, params, callback);
  }

  /**
   * lastid is an int here, while searchNearByDynamics takes a long.
   */
  public static void searchDynamics(String query, int pagesize, int lastid, HttpCallback callback)
  {
    // An empty query returns with no request, and callback is never called, so a caller waiting on
    // it must handle the empty case itself.
    if (StringUtil.isEmpty(query))
      return;
    HttpParams params = new HttpParams();
    params.putString("query", query);
    params.putInt("pagesize", pagesize);
    params.putInt("lastid", lastid);
    params.setTag(searchDynamicsUrl);
    HttpRequest.postAsync(searchDynamicsUrl, params, callback);
  }

  /**
   * lat and lng are read from LocationHelper when the call is made, so the body carries the
   * position it reports at that moment rather than a caller value.
   */
  public static void receiveInvite(String inviteAids, int status, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("inviteAids", inviteAids);
    params.putInt("status", status);
    params.putDouble("lat", LocationHelper.getLatitude(BaseApplication.getInstance()));
    params.putDouble("lng", LocationHelper.getLongitude(BaseApplication.getInstance()));
    params.setTag("receiveInvite");
    HttpRequest.postAsync(receiveInviteUrl, params, callback);
  }

  /**
   * Same wrapping as followPerson: initVolley runs first on success and failures pass straight
   * through; personIds is one caller-built string.
   */
  public static void followPersons(String personIds, final RoomApi.ResponseCallback callback)
  {
    RoomApi.ResponseCallback wrapper = new RoomApi.ResponseCallback()
    {
      @Override
      public void onSuccess(Object attachment, JSONObject data)
      {
        // initVolley runs before the caller is told of success.
        GroupApplication.getInstance().initVolley();
        callback.onSuccess(attachment, data);
      }

      @Override
      public void onFailure(Object attachment, String msg)
      {
        // Failures reach the caller without initVolley.
        callback.onFailure(attachment, msg);
      }
    };
    HttpParams params = new HttpParams();
    params.putString("personIds", personIds);
    HttpRequest.postAsync(followPersonsUrl, params, wrapper);
  }

  /**
   * Optional keys are left out instead of sent as defaults: medialist and extraHomeIds when null
   * or empty, each count and noComment and noShare when 0 or less. With countC 2, countP 0 and
   * noShare 1, only countC=2 and noShare=1 go out among those. title, content, home_id, type,
   * mtype, atPersonIds and price are always sent.
   */
  public static void addFeed(String title, String content, long homeId, int type, long mtype, String medialist, String extraHomeIds, String atPersonIds, double price, int countC, int countP, int countV, int countA, int noComment, int noShare, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("title", title);
    params.putString("content", content);
    params.putLong("home_id", homeId);
    params.putInt("type", type);
    params.putLong("mtype", mtype);
    // TextUtils.isEmpty treats null and "" alike, so either leaves the key out.
    if (!TextUtils.isEmpty(medialist))
      params.putString("medialist", medialist);
    if (!TextUtils.isEmpty(extraHomeIds))
      params.putString("extraHomeIds", extraHomeIds);
    params.putString("atPersonIds", atPersonIds);
    params.putDouble("price", price);
    // A zero or negative count is dropped, so the server never receives an explicit 0 for these
    // keys.
    if (countC > 0)
      params.putInt("countC", countC);
    if (countP > 0)
      params.putInt("countP", countP);
    // countA is put before countV, while the parameters list countV first, so callers must pass
    // the V count before the A count.
    if (countA > 0)
      params.putInt("countA", countA);
    if (countV > 0)
      params.putInt("countV", countV);
    if (noComment > 0)
      params.putInt("noComment", noComment);
    if (noShare > 0)
      params.putInt("noShare", noShare);
    params.setTag("addFeed");
    HttpRequest.postAsync(addFeedUrl, params, callback);
  }

  /**
   * parentCode and names are strings passed through unchanged, tagged editInterest.
   */
  public static void editInterest(String parentCode, String names, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("parentCode", parentCode);
    params.putString("names", names);
    params.setTag("editInterest");
    HttpRequest.postAsync(editInterestUrl, params, callback);
  }

  /**
   * Creates a home. Note that logo is the fourth string parameter, after type.
   * keywords, inviteAids and inviteFansAids are left out when empty.
   */
  public static void createHome(String name, String des, String keywords, int type, String logo, int color, int privacy, String inviteAids, String inviteFansAids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("logo", logo);
    params.putString("name", name);
    params.putString("des", des);
    if (!TextUtils.isEmpty(keywords))
      params.putString("keywords", keywords);
    params.putInt("type", type);
    params.putInt("color", color);
    params.putInt("privacy", privacy);
    if (!TextUtils.isEmpty(inviteAids))
      params.putString("inviteAids", inviteAids);
    if (!TextUtils.isEmpty(inviteFansAids))
      params.putString("inviteFansAids", inviteFansAids);
    params.setTag("creategroup");
    HttpRequest.postAsync(createHomeUrl, params, callback);
  }

  /**
   * mobiles and showAccountIds each go out only when non-empty. remark, source, lat, lng and both
   * room ids are always sent. This call shares its URL and tag with sendInviteByMobile, which
   * sends no room ids.
   */
  public static void sendInvite(String showAccountIds, String mobiles, String content, String remark, String source, double lat, double lng, long toRoomId, long fromRoomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    if (!TextUtils.isEmpty(mobiles))
      params.putString("mobiles", mobiles);
    if (!TextUtils.isEmpty(showAccountIds))
      params.putString("showAccountIds", showAccountIds);
    if (!TextUtils.isEmpty(content))
      params.putString("content", content);
    params.putString("content", content);
    params.putString("remark", remark);
    params.putString("source", source);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.putLong("toRoomId", toRoomId);
    params.putLong("fromRoomId", fromRoomId);
    params.setTag("sendInvite");
    HttpRequest.postAsync(sendInviteUrl, params, callback);
  }

  public static void sendInviteByMobile(String showAccountIds, String mobiles, String content, String remark, String source, double lat, double lng, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    // with both account ids and mobiles, only the account ids are sent
    if ((!TextUtils.isEmpty(mobiles)) && (!TextUtils.isEmpty(showAccountIds)))
    {
      params.putString("showAccountIds", showAccountIds);
    }
    else
    {
      // At most one list is non-empty by this point; with both empty the body has neither key.
      if (!TextUtils.isEmpty(mobiles))
        params.putString("mobiles", mobiles);
      if (!TextUtils.isEmpty(showAccountIds))
        params.putString("showAccountIds", showAccountIds);
    }
    // content is left out when empty, while remark and source are always put.
    if (!TextUtils.isEmpty(content))
      params.putString("content", content);
    params.putString("remark", remark);
    params.putString("source", source);
    params.putDouble("lat", lat);
    params.putDouble("lng", lng);
    params.setTag("sendInvite");
    HttpRequest.postAsync(sendInviteUrl, params, callback);
  }

  /**
   * pagesize and lastid both come from the caller, unlike getActionDynamics, which fixes pagesize
   * at 10.
   */
  public static void getActionDynamicsForAll(int pagesize, long lastid, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("pagesize", pagesize);
    params.putLong("lastid", lastid);
    params.setTag("getActionDynamicsForAll");
    HttpRequest.postAsync(getActionDynamicsForAllUrl, params, callback);
  }

  /**
   * Delegates to RoomApi.getOfficalTagList; no params are built here.
   */
  public static void getImData(int type, HttpCallback callback)
  {
    RoomApi.getOfficalTagList(type, callback);
  }

  /**
   * Posts to the baseUrlWithSlash feed path; flag is an int and existIds passes through as given.
   */
  public static void getFaxian(int flag, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("flag", flag);
    params.putString("existIds", existIds);
    params.setTag("getFaxian");
    HttpRequest.postAsync(getFaxianUrl, params, callback);
  }

  /**
   * The parameter order differs from the key order: title comes before pageNum and pageSize
   * among the parameters.
   */
  public static void getMemberListByType(long homeId, int title, int pageNum, int pageSize, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    params.storeInt("pageNum", pageNum);
    params.storeInt("pageSize", pageSize);
    params.storeInt("title", title);
    HttpRequest.postAsync(getMemberListByTypeUrl, params, callback);
  }

  /**
   * paramInt 0 joins through the fans path; any other value goes to the free-member path.
   */
  public static void joinHome(long homeId, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    if (paramInt == 0)
    {
      HttpRequest.postAsync(joinFansUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(joinFreeMemberUrl, params, callback);
  }

  /**
   * home_id uses snake_case and mtype is an int here, while addFeed takes mtype as a long.
   */
  public static void getHomeFeedList(long homeId, int mtype, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    params.putInt("mtype", mtype);
    params.putString("existIds", existIds);
    HttpRequest.postAsync(getHomeFeedListUrl, params, callback);
  }

  /**
   * Posts roomId, visitorAid and type to visitorLogUrl, the games/visitorLog path.
   */
  public static void getVisitorLogs(long roomId, long visitorAid, int type, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("visitorAid", visitorAid);
    params.putInt("type", type);
    HttpRequest.postAsync(visitorLogUrl, params, callback);
  }

  /**
   * Posts to getCommentListUrl under feedComment/, with the snake_case keys home_id and feed_id
   * beside camelCase sortType.
   */
  public static void getFeedComments(long homeId, long feedId, int sortType, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    params.putString("existIds", existIds);
    params.putInt("sortType", sortType);
    params.putLong("feed_id", feedId);
    HttpRequest.postAsync(getCommentListUrl, params, callback);
  }

  /**
   * pagesize is fixed at 10, so the caller controls only hisid and lastid.
   */
  public static void getActionDynamics(long hisid, long lastid, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("hisid", hisid);
    params.putInt("pagesize", 10);
    params.putLong("lastid", lastid);
    params.setTag("getActionDynamics");
    HttpRequest.postAsync(getActionDynamicsUrl, params, callback);
  }

  /**
   * paramInt 1 sends only homeId to the home-fans path; any other value adds roomId for the
   * room-fans path.
   */
  public static void inviteFans(long homeId, long roomId, String paramString, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(inviteHomeFansUrl, params, callback);
      return;
    }
    params.storeLong("roomId", roomId);
    HttpRequest.postAsync(inviteRoomFansUrl, params, callback);
  }

  /**
   * Posts to setTopicTimeUrl; time is a string passed through unchanged.
   */
  public static void updateTopicTime(long homeId, long topicId, String time, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("topicId", topicId);
    params.putString("time", time);
    HttpRequest.postAsync(setTopicTimeUrl, params, callback);
  }

  /**
   * roomId only, tagged getReportList.
   */
  public static void getReportList(long roomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.setTag("getReportList");
    HttpRequest.postAsync(getReportListUrl, params, callback);
  }

  /**
   * Same wrapping as followPerson: initVolley first on success, failures forwarded unchanged.
   */
  public static void unfollowPerson(long personId, final RoomApi.ResponseCallback callback)
  {
    RoomApi.ResponseCallback wrapper = new RoomApi.ResponseCallback()
    {
      @Override
      public void onSuccess(Object attachment, JSONObject data)
      {
        // initVolley runs before the caller's onSuccess, as in the follow calls.
        GroupApplication.getInstance().initVolley();
        callback.onSuccess(attachment, data);
      }

      @Override
      public void onFailure(Object attachment, String msg)
      {
        // Failures skip initVolley.
        callback.onFailure(attachment, msg);
      }
    };
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    HttpRequest.postAsync(unfollowPersonUrl, params, wrapper);
  }

  /**
   * Tagged getMyCreateEventList, the same tag getMyCreateEventList sets.
   */
  public static void getMyEventList(long homeId, String paramString, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    params.setTag("getMyCreateEventList");
    // paramInt 0 reads the joined-event list.
    if (paramInt == 0)
    {
      HttpRequest.postAsync(getMyJoinEventListUrl, params, callback);
      return;
    }
    // paramInt 1 reads the saved-event list; any other value returns without posting, and callback
    // is never called.
    if (paramInt == 1)
      HttpRequest.postAsync(getMySaveEventListUrl, params, callback);
  }

  /**
   * ids is one caller-built string sent with roomId.
   */
  public static void inviteToRoom(long roomId, String ids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putString("ids", ids);
    HttpRequest.postAsync(inviteToRoomUrl, params, callback);
  }

  /**
   * date and days both go as strings.
   */
  public static void getZbzqState(long homeId, String date, String days, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("date", date);
    params.putString("days", days);
    HttpRequest.postAsync(getZbzqStateUrl, params, callback);
  }

  /**
   * Keyed by the notice id; the tag is updateNoticeUrl itself.
   */
  public static void updateNotice(long id, String title, String content, String image, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("id", id);
    params.putString("title", title);
    params.putString("content", content);
    params.putString("image", image);
    params.setTag(updateNoticeUrl);
    HttpRequest.postAsync(updateNoticeUrl, params, callback);
  }

  /**
   * true posts to the addUnFollow path, false to deleteUnFollow; both get the same personId body.
   */
  public static void setUnfollow(long personId, boolean paramBoolean, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    if (paramBoolean)
    {
      HttpRequest.postAsync(addUnFollowUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(deleteUnFollowUrl, params, callback);
  }

  /**
   * Empty body; only the tag findBindView.
   */
  public static void findBindView(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("findBindView");
    HttpRequest.postAsync(findBindViewUrl, params, callback);
  }

  /**
   * tags is one caller-built string.
   */
  public static void setPersonTag(String tags, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("tags", tags);
    params.setTag("setPersonTag");
    HttpRequest.postAsync(setPersonTagUrl, params, callback);
  }

  /**
   * privacy is sent as given; getMyHomeListDefault passes -1.
   */
  public static void getMyHomeList(int privacy, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("privacy", privacy);
    HttpRequest.postAsync(getMyHomeListUrl, params, callback);
  }

  /**
   * Posts to sendTitleApplyUrl, so the method name differs from the path.
   */
  public static void setTitleApply(long homeId, int title, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putInt("title", title);
    HttpRequest.postAsync(sendTitleApplyUrl, params, callback);
  }

  /**
   * jsonstr is a caller-built JSON string stored as it is, next to homeId and day.
   */
  public static void setHomeTopicTime(long homeId, int day, String jsonstr, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    params.storeInt("day", day);
    params.storeString("jsonstr", jsonstr);
    HttpRequest.postAsync(setHomeTopicTimeUrl, params, callback);
  }

  /**
   * flag is passed through; removeRoomPerson calls this with 0.
   */
  public static void deleteRoomPerson(long roomId, long personId, int flag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("personId", personId);
    params.putInt("flag", flag);
    HttpRequest.postAsync(deleteRoomPersonUrl, params, callback);
  }

  /**
   * roomId and hisid, with no tag.
   */
  public static void getBanterFace(long roomId, long hisid, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("hisid", hisid);
    HttpRequest.postAsync(getBanterFaceUrl, params, callback);
  }

  /**
   * The key is the plural ids, but each call sends one long id; removeBlackUser has the same
   * shape.
   */
  public static void addBlackUser(long ids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("ids", ids);
    params.setTag("addBlackUser");
    HttpRequest.postAsync(addBlackUserUrl, params, callback);
  }

  /**
   * target is a string and the tag is pickVoteUrl itself.
   */
  public static void pickVote(long voteId, String target, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("voteId", voteId);
    params.putString("target", target);
    params.setTag(pickVoteUrl);
    HttpRequest.postAsync(pickVoteUrl, params, callback);
  }

  /**
   * event_id is snake_case; name, mobile and email are sent as given.
   */
  public static void joinEvent(long eventId, String name, String mobile, String email, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.putString("name", name);
    params.putString("mobile", mobile);
    params.putString("email", email);
    params.setTag("joinEvent");
    HttpRequest.postAsync(joinEventUrl, params, callback);
  }

  /**
   * Posts to getKeywordListUrl (home/getKeywordList), not to getTagListUrl; the body holds only
   * the tag.
   */
  public static void getTagList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getTagList");
    HttpRequest.postAsync(getKeywordListUrl, params, callback);
  }

  /**
   * ids is one caller-built string.
   */
  public static void hideActionDynamics(String ids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("ids", ids);
    params.setTag("hideActionDynamics");
    HttpRequest.postAsync(hideActionDynamicsUrl, params, callback);
  }

  /**
   * Page-number paging with home_id.
   */
  public static void getMyFeedList(long homeId, int pageNum, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    params.putInt("pageNum", pageNum);
    HttpRequest.postAsync(getMyFeedListUrl, params, callback);
  }

  /**
   * setTitle and cancelTitle send the same three keys to different paths.
   */
  public static void setTitle(long homeId, long personId, int title, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("personId", personId);
    params.putInt("title", title);
    HttpRequest.postAsync(setTitleUrl, params, callback);
  }

  /**
   * roomId and hisid, posted to the heartbeat path with no tag.
   */
  public static void heartbeatHomePage(long roomId, long hisid, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("hisid", hisid);
    HttpRequest.postAsync(heartbeatHomePageUrl, params, callback);
  }

  /**
   * One long under the key ids, like addBlackUser.
   */
  public static void removeBlackUser(long ids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("ids", ids);
    params.setTag("removeBlackUser");
    HttpRequest.postAsync(removeBlackUserUrl, params, callback);
  }

  /**
   * facepath is a string sent with roomId.
   */
  public static void changeBanterFace(long roomId, String facepath, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putString("facepath", facepath);
    HttpRequest.postAsync(changeBanterFaceUrl, params, callback);
  }

  /**
   * time and atAids are optional: empty values leave the keys out, while homeId and content are
   * always sent.
   */
  public static void createTopic(long homeId, String content, String time, String atAids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("content", content);
    if (!TextUtils.isEmpty(time))
      params.putString("time", time);
    if (!TextUtils.isEmpty(atAids))
      params.putString("atAids", atAids);
    HttpRequest.postAsync(addTopicUrl, params, callback);
  }

  /**
   * Empty body with the tag searchRoomRecommend.
   */
  public static void searchRoomRecommend(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("searchRoomRecommend");
    HttpRequest.postAsync(searchRoomRecommendUrl, params, callback);
  }

  /**
   * faids is one caller-built string.
   */
  public static void addDonotLookAtFAids(String faids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("faids", faids);
    params.setTag("addDonotLookAtFAids");
    HttpRequest.postAsync(addDonotLookAtFAidsUrl, params, callback);
  }

  /**
   * Sends no personId, unlike agreeTitleApply, which names the person.
   */
  public static void agreeTitle(long homeId, int title, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putInt("title", title);
    HttpRequest.postAsync(agreeTitleUrl, params, callback);
  }

  /**
   * Same three keys as setTitle, sent to the cancel path.
   */
  public static void cancelTitle(long homeId, long personId, int title, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("personId", personId);
    params.putInt("title", title);
    HttpRequest.postAsync(cancelTitleUrl, params, callback);
  }

  /**
   * personIds is a single long here.
   */
  public static void deleteHomePerson(long homeId, long personIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("personIds", personIds);
    HttpRequest.postAsync(deleteHomePersonUrl, params, callback);
  }

  /**
   * Keyed by notice id; the tag is deleteNoticeUrl itself.
   */
  public static void deleteNotice(long id, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("id", id);
    params.setTag(deleteNoticeUrl);
    HttpRequest.postAsync(deleteNoticeUrl, params, callback);
  }

  /**
   * activeId and existIds, posted to the active comment list path.
   */
  public static void getActiveCommentList(long activeId, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("activeId", activeId);
    params.putString("existIds", existIds);
    HttpRequest.postAsync(getActiveCommentListUrl, params, callback);
  }

  /**
   * Empty body and no tag; getPowerValue posts to the same URL with sourceType and personId.
   */
  public static void getMyPower(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    HttpRequest.postAsync(getMyPowerUrl, params, callback);
  }

  /**
   * ids is one caller-built string.
   */
  public static void deleteFeed(String ids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("ids", ids);
    HttpRequest.postAsync(deleteFeedUrl, params, callback);
  }

  /**
   * Sends homeId and title with no personId, mirroring agreeTitle.
   */
  public static void refuseTitle(long homeId, int title, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putInt("title", title);
    HttpRequest.postAsync(refuseTitleUrl, params, callback);
  }

  /**
   * flag is the only key unlikeFeed does not send.
   */
  public static void likeFeed(long homeId, long feedId, int flag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feed_id", feedId);
    params.putLong("home_id", homeId);
    params.putInt("flag", flag);
    HttpRequest.postAsync(likeFeedUrl, params, callback);
  }

  /**
   * Takes personId before homeId; keep that order when calling.
   */
  public static void getHomePerson(long personId, long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    params.putLong("homeId", homeId);
    HttpRequest.postAsync(getHomePersonUrl, params, callback);
  }

  /**
   * showAccountId only, tagged deleteOftenContact.
   */
  public static void deleteOftenContact(long showAccountId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", showAccountId);
    params.setTag("deleteOftenContact");
    HttpRequest.postAsync(deleteOftenContactUrl, params, callback);
  }

  /**
   * targetId and existIds, posted to the sub-comment list path.
   */
  public static void getSubCommentList(long targetId, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("targetId", targetId);
    params.putString("existIds", existIds);
    HttpRequest.postAsync(getSubCommentListUrl, params, callback);
  }

  /**
   * Empty body with the tag getChildInterest.
   */
  public static void getChildInterest(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getChildInterest");
    HttpRequest.postAsync(getChildInterestUrl, params, callback);
  }

  /**
   * interestJson is a caller-built JSON string.
   */
  public static void editAllInterest(String interestJson, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("interestJson", interestJson);
    params.setTag("editAllInterest");
    HttpRequest.postAsync(editAllInterestUrl, params, callback);
  }

  /**
   * flag is an int here, while changeEventBaoming sends its flag as a string.
   */
  public static void saveEvent(long eventId, int flag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.putInt("flag", flag);
    params.setTag("saveEvent");
    HttpRequest.postAsync(saveEventUrl, params, callback);
  }

  /**
   * Names the person, unlike agreeTitle.
   */
  public static void agreeTitleApply(long homeId, long personId, int title, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("personId", personId);
    params.putInt("title", title);
    HttpRequest.postAsync(agreeTitleApplyUrl, params, callback);
  }

  /**
   * Same feed_id and home_id keys as likeFeed, without flag.
   */
  public static void unlikeFeed(long homeId, long feedId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feed_id", feedId);
    params.putLong("home_id", homeId);
    HttpRequest.postAsync(unlikeFeedUrl, params, callback);
  }

  /**
   * showAccountId only, tagged addOftenContact.
   */
  public static void addOftenContact(long showAccountId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", showAccountId);
    params.setTag("addOftenContact");
    HttpRequest.postAsync(addOftenContactUrl, params, callback);
  }

  /**
   * person_id is snake_case here, while getFollowList and getFansList use personId.
   */
  public static void getPersonFeedList(long personId, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("person_id", personId);
    params.putString("existIds", existIds);
    HttpRequest.postAsync(getPersonFeedListUrl, params, callback);
  }

  /**
   * Passes privacy -1 to getMyHomeList.
   */
  public static void getMyHomeListDefault(HttpCallback callback)
  {
    getMyHomeList(-1, callback);
  }

  /**
   * The body holds only the tag; no key is put, so every call sends the same request.
   */
  public static void getChildIndustry(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getChildIndustry");
    HttpRequest.postAsync(getChildIndustryUrl, params, callback);
  }

  /**
   * type is an int sent with event_id.
   */
  public static void getEventPersonList(long eventId, int type, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.putInt("type", type);
    params.setTag("getPersonList");
    HttpRequest.postAsync(getPersonListUrl, params, callback);
  }

  /**
   * homeId and personId only.
   */
  public static void unbanPerson(long homeId, long personId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("personId", personId);
    HttpRequest.postAsync(unbanPersonUrl, params, callback);
  }

  /**
   * Posts to getVoteUrl and tags the request with that URL.
   */
  public static void getVoteDetail(long voteId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("voteId", voteId);
    params.setTag(getVoteUrl);
    HttpRequest.postAsync(getVoteUrl, params, callback);
  }

  /**
   * home_id and existIds, posted to the feedComment list for the current account.
   */
  public static void getMyFeedCommentList(long homeId, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    params.putString("existIds", existIds);
    HttpRequest.postAsync(getMyFeedCommentListUrl, params, callback);
  }

  /**
   * Empty body with the tag getRoomList.
   */
  public static void getRoomList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getRoomList");
    HttpRequest.postAsync(getRoomListUrl, params, callback);
  }

  /**
   * background is a single string added with storeString.
   */
  public static void setBackground(String background, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeString("background", background);
    HttpRequest.postAsync(setBackgroundUrl, params, callback);
  }

  /**
   * roomId and flag through the store* methods.
   */
  public static void changeStartState(long roomId, int flag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", roomId);
    params.storeInt("flag", flag);
    HttpRequest.postAsync(changeStartStateUrl, params, callback);
  }

  /**
   * Sends no title key, unlike agreeTitleApply.
   */
  public static void refuseTitleApply(long homeId, long personId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putLong("personId", personId);
    HttpRequest.postAsync(refuseTitleApplyUrl, params, callback);
  }

  /**
   * Tagged by deleteVoteUrl itself.
   */
  public static void deleteVote(long voteId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("voteId", voteId);
    params.setTag(deleteVoteUrl);
    HttpRequest.postAsync(deleteVoteUrl, params, callback);
  }

  /**
   * titleJson is a caller-built JSON string.
   */
  public static void updateTitleJson(long homeId, String titleJson, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("titleJson", titleJson);
    HttpRequest.postAsync(updateTitleJsonUrl, params, callback);
  }

  /**
   * Empty body and no tag.
   */
  public static void getMyHomeRunningTopicList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    HttpRequest.postAsync(getMyHomeRunningTopicListUrl, params, callback);
  }

  /**
   * homeIds is one caller-built string.
   */
  public static void setHomeOrder(String homeIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("homeIds", homeIds);
    HttpRequest.postAsync(setHomeOrderUrl, params, callback);
  }

  /**
   * Same roomId and flag shape as changeStartState, sent to another path.
   */
  public static void changeMyMessageFlag(long roomId, int flag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", roomId);
    params.storeInt("flag", flag);
    HttpRequest.postAsync(changeMyMessageFlagUrl, params, callback);
  }

  /**
   * event_id and person_id, both snake_case.
   */
  public static void rejectEvent(long eventId, long personId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.putLong("person_id", personId);
    params.setTag("rejectEvent");
    HttpRequest.postAsync(rejectEventUrl, params, callback);
  }

  /**
   * Tagged getStat, the path's last segment.
   */
  public static void getRoomStat(long roomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.setTag("getStat");
    HttpRequest.postAsync(getRoomStatUrl, params, callback);
  }

  /**
   * Only home_id goes out; the tag matches the one getMyEventList sets.
   */
  public static void getMyCreateEventList(long homeId, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", homeId);
    params.setTag("getMyCreateEventList");
    HttpRequest.postAsync(getMyCreateEventListUrl, params, callback);
  }

  /**
   * time is a string passed through.
   */
  public static void getMyTopicList(String time, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("time", time);
    HttpRequest.postAsync(getMyTopicListUrl, params, callback);
  }

  /**
   * type is an int sent with homeId.
   */
  public static void setTopicTimeBefore(long homeId, int type, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putInt("type", type);
    params.setTag("setTopicTimeBefore");
    HttpRequest.postAsync(setTopicTimeBeforeUrl, params, callback);
  }

  /**
   * lastId is the paging key, sent with personId.
   */
  public static void getFansList(long personId, long lastId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    params.putLong("lastId", lastId);
    HttpRequest.postAsync(getFansListUrl, params, callback);
  }

  /**
   * showAccountId only, tagged getAllRoomReputation.
   */
  public static void getAllRoomReputation(long showAccountId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", showAccountId);
    params.setTag("getAllRoomReputation");
    HttpRequest.postAsync(getAllRoomReputationUrl, params, callback);
  }

  /**
   * flag is a String here, unlike the int flag in saveEvent.
   */
  public static void changeEventBaoming(long eventId, String flag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.putString("flag", flag);
    params.setTag("changeEventBaoming");
    HttpRequest.postAsync(changeEventBaomingUrl, params, callback);
  }

  /**
   * The tag is the time argument itself, so calls with different times carry different tags.
   */
  public static void getMyHomeYugaoTopicList(String time, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("time", time);
    params.setTag(time);
    HttpRequest.postAsync(getMyHomeYugaoTopicListUrl, params, callback);
  }

  /**
   * personId and type only.
   */
  public static void getPersonFeedActiveByTuwen(long personId, int type, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    params.putInt("type", type);
    HttpRequest.postAsync(getPersonFeedActiveByTuwenUrl, params, callback);
  }

  /**
   * Posts to addSeeCountUrl with roomId and topicId; viewTopic sends topicId alone to another
   * path.
   */
  public static void addViewCount(long roomId, long topicId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    params.putLong("topicId", topicId);
    HttpRequest.postAsync(addSeeCountUrl, params, callback);
  }

  /**
   * A single id, tagged delActionDynamicById.
   */
  public static void deleteActionDynamic(long id, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("id", id);
    params.setTag("delActionDynamicById");
    HttpRequest.postAsync(delActionDynamicByIdUrl, params, callback);
  }

  /**
   * pingzheng is a string sent with event_id.
   */
  public static void qiandao(long eventId, String pingzheng, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.putString("pingzheng", pingzheng);
    params.setTag("qiandao");
    HttpRequest.postAsync(qiandaoUrl, params, callback);
  }

  /**
   * disturbFlag is an int; setDisturb uses aid and status for a different path.
   */
  public static void setFollowMsgDisturb(long personId, int disturbFlag, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    params.putInt("disturbFlag", disturbFlag);
    HttpRequest.postAsync(setFollowMsgDisturbUrl, params, callback);
  }

  /**
   * roomId only.
   */
  public static void cleanBanterFace(long roomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    HttpRequest.postAsync(cleanBanterFaceUrl, params, callback);
  }

  /**
   * email is sent as given with event_id.
   */
  public static void sendExcelEmail(long eventId, String email, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.putString("email", email);
    params.setTag("sendExcelEmail");
    HttpRequest.postAsync(sendExcelEmailUrl, params, callback);
  }

  /**
   * aid and status, posted to the message path.
   */
  public static void setDisturb(long aid, int status, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("aid", aid);
    params.putInt("status", status);
    HttpRequest.postAsync(setDisturbUrl, params, callback);
  }

  /**
   * Posts to getHomeUrl with homeId.
   */
  public static void getHomeDetail(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    HttpRequest.postAsync(getHomeUrl, params, callback);
  }

  /**
   * Shares updateInfoUrl with updateHomeInfo but puts only homeId and name, tagged updateInfoName
   * rather than updateInfo.
   */
  public static void updateHomeName(long homeId, String name, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("name", name);
    params.setTag("updateInfoName");
    HttpRequest.postAsync(updateInfoUrl, params, callback);
  }

  /**
   * Posts to the home leave path; exitGroup posts roomId to the room leave path.
   */
  public static void leaveHome(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    HttpRequest.postAsync(leaveHomeUrl, params, callback);
  }

  /**
   * time is a string sent with homeId.
   */
  public static void deleteTopicTime(long homeId, String time, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("time", time);
    HttpRequest.postAsync(deleteTopicTimeUrl, params, callback);
  }

  /**
   * camelCase feedId here, while getFeed and likeFeed use feed_id.
   */
  public static void saveFeed(long feedId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedId", feedId);
    HttpRequest.postAsync(saveFeedUrl, params, callback);
  }

  /**
   * homeId and existIds through the store* methods.
   */
  public static void getHomeHistoricTopics(long homeId, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    params.storeString("existIds", existIds);
    HttpRequest.postAsync(getHomeHistoricTopicListUrl, params, callback);
  }

  /**
   * Same feedId key as saveFeed.
   */
  public static void unsaveFeed(long feedId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedId", feedId);
    HttpRequest.postAsync(unSaveFeedUrl, params, callback);
  }

  /**
   * reportCause is a string sent with feedId.
   */
  public static void reportFeed(long feedId, String reportCause, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedId", feedId);
    params.putString("reportCause", reportCause);
    HttpRequest.postAsync(reportFeedUrl, params, callback);
  }

  /**
   * feed_id only.
   */
  public static void getFeed(long feedId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feed_id", feedId);
    HttpRequest.postAsync(getFeedUrl, params, callback);
  }

  /**
   * feedCommentId and reportCause.
   */
  public static void reportFeedComment(long feedCommentId, String reportCause, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedCommentId", feedCommentId);
    params.putString("reportCause", reportCause);
    HttpRequest.postAsync(reportFeedCommentUrl, params, callback);
  }

  /**
   * comment_id only, the same key as likeFeedComment.
   */
  public static void deleteFeedComment(long commentId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("comment_id", commentId);
    HttpRequest.postAsync(deleteFeedCommentUrl, params, callback);
  }

  /**
   * topicId and reportCause.
   */
  public static void reportTopic(long topicId, String reportCause, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("topicId", topicId);
    params.putString("reportCause", reportCause);
    HttpRequest.postAsync(reportTopicUrl, params, callback);
  }

  /**
   * event_id only, tagged getEvent.
   */
  public static void getEvent(long eventId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.setTag("getEvent");
    HttpRequest.postAsync(getEventUrl, params, callback);
  }

  /**
   * showAccountId and reportCause.
   */
  public static void reportUser(long showAccountId, String reportCause, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", showAccountId);
    params.putString("reportCause", reportCause);
    HttpRequest.postAsync(reportUserUrl, params, callback);
  }

  /**
   * event_id only, tagged endEvent.
   */
  public static void endEvent(long eventId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", eventId);
    params.setTag("endEvent");
    HttpRequest.postAsync(endEventUrl, params, callback);
  }

  /**
   * guestAids is one caller-built string.
   */
  public static void addHomeGuest(long homeId, String guestAids, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", homeId);
    params.putString("guestAids", guestAids);
    HttpRequest.postAsync(addHomeGuestUrl, params, callback);
  }

  /**
   * homeId only, through storeLong.
   */
  public static void getHomeRoomList(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    HttpRequest.postAsync(getHomeRoomListUrl, params, callback);
  }

  /**
   * homeId only.
   */
  public static void getForecast(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    HttpRequest.postAsync(getForecastUrl, params, callback);
  }

  /**
   * homeId only.
   */
  public static void getTopicHomeSetting(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    HttpRequest.postAsync(getTopicHomeSettingUrl, params, callback);
  }

  /**
   * homeId only; getHomeHistoricTopics adds existIds for its path.
   */
  public static void getHomeTopicList(long homeId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", homeId);
    HttpRequest.postAsync(getHomeTopicListUrl, params, callback);
  }

  /**
   * Counterpart of unlikeTopic with the same topicId key.
   */
  public static void likeTopic(long topicId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("topicId", topicId);
    HttpRequest.postAsync(likeTopicUrl, params, callback);
  }

  /**
   * Declared after the methods, but these are still set during class initialization, which Java
   * completes before any static method of this class runs, so the calls below always see a built
   * URL.
   */
  private static final String getJoinRoomListUrl = apiBaseUrl + "/room/getJoinRoomList";
  private static final String getMobilePersonUrl = apiBaseUrl + "/account/getMobilePerson";
  private static final String getUserStatisticsUrl = apiBaseUrl + "/account/getUserStatistics";
  private static final String updateDiscussUrl = apiBaseUrl + "/discuss/updateDiscuss";
  private static final String changeJoinFlagUrl = apiBaseUrl + "/home/changeJoinFlag";

  /**
   * The hall list of the current account: recommended (tuijianRoom), joined (myRoom) and
   * followed (guanzhuRoom) rooms.
   */
  public static void getHallList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    // Empty body and no tag, posted to getJoinRoomListUrl.
    HttpRequest.postAsync(getJoinRoomListUrl, params, callback);
  }

  /**
   * Profile of one person as seen from sourceType (0 for a plain profile view).
   */
  public static void getMobilePerson(int sourceType, long personId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("sourceType", sourceType);
    params.putLong("personId", personId);
    // Tagged getMobilePerson; getUserStatistics sends the same two keys with no tag.
    params.setTag("getMobilePerson");
    HttpRequest.postAsync(getMobilePersonUrl, params, callback);
  }

  /**
   * Alias of getMobilePerson: same keys, URL and tag.
   */
  public static void getPersonInfo(int sourceType, long personId, HttpCallback callback)
  {
    getMobilePerson(sourceType, personId, callback);
  }

  /**
   * Follow, like and fans counts of one person.
   */
  public static void getUserStatistics(int sourceType, long personId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("sourceType", sourceType);
    params.putLong("personId", personId);
    // No tag here, unlike getMobilePerson.
    HttpRequest.postAsync(getUserStatisticsUrl, params, callback);
  }

  /**
   * Same two keys as getUserStatistics, posted to getMyPowerUrl.
   */
  public static void getPowerValue(int sourceType, long personId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("sourceType", sourceType);
    params.putLong("personId", personId);
    HttpRequest.postAsync(getMyPowerUrl, params, callback);
  }

  /**
   * Alias of removeBlackUser.
   */
  public static void removeFromBlackList(long ids, HttpCallback callback)
  {
    removeBlackUser(ids, callback);
  }

  /**
   * Calls deleteRoomPerson with flag 0.
   */
  public static void removeRoomPerson(long roomId, long personId, HttpCallback callback)
  {
    deleteRoomPerson(roomId, personId, 0, callback);
  }

  /**
   * Leaves a group chat.
   */
  public static void exitGroup(long roomId, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", roomId);
    // Posts to leaveRoomUrl with roomId only.
    HttpRequest.postAsync(leaveRoomUrl, params, callback);
  }

  /**
   * Keyed by discussId, posted to the discuss update path.
   */
  public static void updateGroupName(long discussId, String name, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("discussId", discussId);
    params.putString("name", name);
    HttpRequest.postAsync(updateDiscussUrl, params, callback);
  }

  /**
   * Sets the title (join flag) of a member.
   */
  public static void changeJoinFlag(long personId, int title, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", personId);
    params.putInt("title", title);
    // Posts personId and title to the home changeJoinFlag path, with no homeId.
    HttpRequest.postAsync(changeJoinFlagUrl, params, callback);
  }

  /**
   * Discovery feed page; existIds are the ids already shown, sent for load-more.
   */
  public static void getDateFeedList(int pageNum, String existIds, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("pageNum", pageNum);
    params.putString("existIds", existIds);
    // Posts to getDiscoveryDynamicUrl, not to the date feed path the other getDateFeedList
    // overload uses.
    HttpRequest.postAsync(getDiscoveryDynamicUrl, params, callback);
  }
}
