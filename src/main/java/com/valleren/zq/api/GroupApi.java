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
 * Static request helpers. Each one fills an HttpParams, posts it asynchronously and returns at
 * once. Results arrive only through the supplied callback.
 */
public class GroupApi extends ContactController
{
  /**
   * apiBaseUrl has no trailing slash, so the paths appended to it start with "/". Paths appended
   * to ServerConfig.baseUrlWithSlash do not.
   */
  private static final String apiBaseUrl = ServerConfig.baseUrl;
  /**
   * Public because callers outside this class use this URL. The other endpoints are private and
   * reached only through the methods below.
   */
  public static final String searchAccountListUrl = ServerConfig.baseUrlWithSlash + "account/searchAccountList";
  public static final String uploadFileUrl = apiBaseUrl + "/file/upload";
  private static final String receiveInviteUrl = apiBaseUrl + "/relation/receiveInvite";
  private static final String sendInviteUrl = apiBaseUrl + "/relation/sendInvite";
  private static final String createComplaintUrl = apiBaseUrl + "/report/createComplaint";
  private static final String getReportListUrl = apiBaseUrl + "/message/getReportList";
  private static final String getReportDetailUrl = apiBaseUrl + "/message/getReportDetail";
  private static final String dealReportRoomImUrl = apiBaseUrl + "/message/dealReportRoomIm";
  private static final String getReportDetailHisUrl = apiBaseUrl + "/message/getReportDetailHis";
  private static final String setRemarkUrl = apiBaseUrl + "/account/setRemark";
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
  private static final String getMyPowerUrl = apiBaseUrl + "/power/getMyPower";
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
  private static final String getEventCommentListUrl = ServerConfig.baseUrlWithSlash + "comment/getCommentList";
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
   * Same path as deleteOftenContactUrl. setOftenFollow(false) therefore reaches the same endpoint
   * as deleteOftenContact, but sends "personId" instead of "showAccountId".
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
   * Only topicId is sent.
   */
  public static void unlikeTopic(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("topicId", paramLong);
    HttpRequest.postAsync(unlikeTopicUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void watchHome(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    HttpRequest.postAsync(watchHomeUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void leaveWatch(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    HttpRequest.postAsync(leaveWatchUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void getRoom(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", paramLong);
    HttpRequest.postAsync(getRoomUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void getRoomPersonList(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", paramLong);
    HttpRequest.postAsync(getRoomPersonListUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void sendRoomNotification(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", paramLong);
    HttpRequest.postAsync(sendRoomNotificationUrl, params, callback);
  }

  /**
   * Keyed by personId.
   */
  public static void getFollowList(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("personId", paramLong);
    HttpRequest.postAsync(getFollowListUrl, params, callback);
  }

  /**
   * Uses the key comment_id with an underscore, unlike the camelCase keys nearby.
   */
  public static void likeFeedComment(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("comment_id", paramLong);
    HttpRequest.postAsync(likeFeedCommentUrl, params, callback);
  }

  public static void unlikeFeedComment(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("comment_id", paramLong);
    HttpRequest.postAsync(unlikeFeedCommentUrl, params, callback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void beginWriting(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    HttpRequest.postAsync(beginWritingUrl, params, callback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void endWriting(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    HttpRequest.postAsync(endWritingUrl, params, callback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void getWritingPersonList(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    HttpRequest.postAsync(getWritingPersonListUrl, params, callback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void getHomeGuestList(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeGuestListUrl, params, callback);
  }

  /**
   * Keyed by topicId.
   */
  public static void viewTopic(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("topicId", paramLong);
    HttpRequest.postAsync(viewTopicUrl, params, callback);
  }

  /**
   * Keyed by topicId.
   */
  public static void deleteTopic(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("topicId", paramLong);
    HttpRequest.postAsync(deleteTopicUrl, params, callback);
  }

  /**
   * Builds the upload URL with its parameters in the query string instead of a request body. For
   * example (1, 0, 2) gives uploadFileUrl +
   * "?apiCode=…&uploadType=1&originalFlag=0&uploadModule=2".
   */
  public static String getUploadUrl(int paramInt1, int paramInt2, int paramInt3)
  {
    // The apiCode is read from BaseApplication at the moment the URL is built, so a URL built
    // earlier keeps the code that was current then.
    return uploadFileUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType=" + paramInt1 + "&originalFlag=" + 
      paramInt2 + "&uploadModule=" + paramInt3;
  }

  /**
   * Files a complaint. The image is a single string chosen by the caller, and the fixed tag
   * "sendReport" marks the request.
   */
  public static void createComplaint(int paramInt1, int paramInt2, long paramLong1, long paramLong2, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("complaintType", paramInt1);
    params.putInt("complaintFrom", paramInt2);
    params.putLong("targetId", paramLong1);
    params.putLong("extendId", paramLong2);
    params.putString("image", paramString);
    params.setTag("sendReport");
    HttpRequest.postAsync(createComplaintUrl, params, callback);
  }

  /**
   * Cursor paging: pagesize sets the count and lastid marks where the previous page ended.
   */
  public static void searchNearByDynamics(int paramInt, long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("pagesize", paramInt);
    params.putLong("lastid", paramLong);
    params.putDouble("d", paramDouble1);
    params.putDouble("lat", paramDouble2);
    params.putDouble("lng", paramDouble3);
    params.setTag("searchNearByDynamics");
    HttpRequest.postAsync(searchNearByDynamicsUrl, params, callback);
  }

  /**
   * gender is the only filter.
   */
  public static void getOfficalPersonTag(int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("gender", paramInt);
    params.setTag("getOfficalPersonTag");
    HttpRequest.postAsync(getOfficalPersonTagUrl, params, callback);
  }

  /**
   * existids is the caller's string of ids already shown, passed along as it is.
   */
  public static void recommendDynamics(int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("pagesize", paramInt);
    params.putString("existids", paramString);
    params.setTag("recommendDynamics");
    HttpRequest.postAsync(recommendDynamicsUrl, params, callback);
  }

  /**
   * Page-based paging with an extra orderflag.
   */
  public static void getGameAction(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putInt("type", paramInt1);
    params.putInt("dotype", paramInt2);
    params.putInt("pagesize", paramInt3);
    params.putInt("pageindex", paramInt4);
    params.putInt("orderflag", paramInt5);
    HttpRequest.postAsync(getGameActionUrl, params, callback);
  }

  /**
   * Page-based paging with pagesize and pageindex, unlike the cursor calls.
   */
  public static void getRecentVisitorLogs(long paramLong, int paramInt1, int paramInt2, int paramInt3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putInt("type", paramInt1);
    params.putInt("pagesize", paramInt2);
    params.putInt("pageindex", paramInt3);
    HttpRequest.postAsync(getRecentVisitorLogsUrl, params, callback);
  }

  /**
   * Posts to the power log list endpoint. Paging goes by lastLogId plus a count in "num", not by
   * page number.
   */
  public static void getWalletLogs(long paramLong1, int paramInt1, int paramInt2, long paramLong2, int paramInt3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("ahid", paramLong1);
    params.putInt("type", paramInt1);
    params.putInt("walletFlag", paramInt2);
    params.putLong("lastLogId", paramLong2);
    params.putInt("num", paramInt3);
    HttpRequest.postAsync(getLogListUrl, params, callback);
  }

  /**
   * pageNum and pageSize use camelCase here.
   */
  public static void getGuestList(long paramLong, int paramInt1, int paramInt2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putInt("pageNum", paramInt1);
    params.putInt("pageSize", paramInt2);
    HttpRequest.postAsync(getGuestListUrl, params, callback);
  }

  public static void getH5GameListInRoom(long paramLong1, int paramInt1, long paramLong2, int paramInt2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putInt("fileType", paramInt1);
    params.putLong("roomId", paramLong1);
    params.putLong("lastid", paramLong2);
    params.putInt("num", paramInt2);
    params.setTag("getH5GameList");
    HttpRequest.postAsync(getH5GameListInRoomUrl, params, callback);
  }

  /**
   * The notice list URL is used as the tag, as in the other notice and vote calls.
   */
  public static void getNoticeList(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putInt("page", paramInt);
    params.setTag(getNoticeListUrl);
    HttpRequest.postAsync(getNoticeListUrl, params, callback);
  }

  /**
   * Publishes a dynamic with every list field passed in by the caller. Unlike addFeed, empty
   * strings are sent rather than skipped.
   */
  public static void publishDynamic(long paramLong1, int paramInt1, String paramString1, int paramInt2, double paramDouble1, double paramDouble2, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("fkid", paramLong1);
    params.putInt("fktype", paramInt1);
    params.putString("content", paramString1);
    params.putInt("seetype", paramInt2);
    params.putString("areacode", paramString2);
    params.putString("location", paramString3);
    params.putString("noticeaids", paramString4);
    params.putString("whiteaids", paramString5);
    params.putString("blackaids", paramString6);
    params.putString("syncrange", paramString7);
    params.putString("medialist", paramString8);
    params.putDouble("lat", paramDouble1);
    params.putDouble("lng", paramDouble2);
    params.setTag("dynamicPublish");
    HttpRequest.postAsync(publishDynamicUrl, params, callback);
  }

  /**
   * Posts to the reputation sendVote endpoint. The content goes before anonymousFlag in the
   * parameter list, but showAccountId is the fourth argument.
   */
  public static void sendAppraise(long paramLong1, int paramInt1, String paramString, long paramLong2, int paramInt2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putInt("subType", paramInt1);
    params.putLong("showAccountId", paramLong2);
    params.putString("content", paramString);
    params.putInt("anonymousFlag", paramInt2);
    params.setTag("sendAppraise");
    HttpRequest.postAsync(sendReputationVoteUrl, params, callback);
  }

  /**
   * Sends roomId, flag and identity only, a subset of what changeSushe sends.
   */
  public static void changeShehui(long paramLong, int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putInt("flag", paramInt);
    params.putString("identity", paramString);
    HttpRequest.postAsync(changeShehuiUrl, params, callback);
  }

  /**
   * Posts the full dormitory record, including location and areacode, to changeSushe.
   */
  public static void changeSushe(long paramLong, int paramInt1, String paramString1, String paramString2, String paramString3, int paramInt2, String paramString4, double paramDouble1, double paramDouble2, String paramString5, String paramString6, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putInt("flag", paramInt1);
    params.putString("identity", paramString1);
    params.putString("school", paramString2);
    params.putString("grade", paramString3);
    params.putInt("gender", paramInt2);
    params.putString("number", paramString4);
    params.putDouble("lat", paramDouble1);
    params.putDouble("lng", paramDouble2);
    params.putString("address", paramString5);
    params.putString("areacode", paramString6);
    HttpRequest.postAsync(changeSusheUrl, params, callback);
  }

  /**
   * opTimes is sent as a long.
   */
  public static void addGameAction(long paramLong1, long paramLong2, int paramInt1, int paramInt2, long paramLong3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("toAid", paramLong2);
    params.putInt("type", paramInt1);
    params.putInt("subtype", paramInt2);
    params.putLong("opTimes", paramLong3);
    HttpRequest.postAsync(addGameActionUrl, params, callback);
  }

  /**
   * banStatus and time go together with the ids. time is sent as a long.
   */
  public static void banPerson(long paramLong1, long paramLong2, int paramInt, long paramLong3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("personId", paramLong2);
    params.putInt("banStatus", paramInt);
    params.putLong("time", paramLong3);
    HttpRequest.postAsync(banPersonUrl, params, callback);
  }

  /**
   * type is sent as an int together with both ids.
   */
  public static void dealReportRoomIm(long paramLong1, long paramLong2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("showAccountId", paramLong2);
    params.putInt("type", paramInt);
    params.setTag("dealReportRoomIm");
    HttpRequest.postAsync(dealReportRoomImUrl, params, callback);
  }

  /**
   * The tag is whatever string the caller supplies, not a fixed name.
   */
  public static void getReputationRate(long paramLong1, long paramLong2, int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("showAccountId", paramLong2);
    params.putInt("subType", paramInt);
    params.setTag(paramString);
    HttpRequest.postAsync(getRRateUrl, params, callback);
  }

  /**
   * Creates an event. The positional parameters map, in order, to home_id, start, end, lat, lng,
   * address, areacode, onlineType, payType, limit, average, title, content, logo, medialist, the
   * three contact flags, mobile, jiezhiFlag and jiezhi.
   */
  public static void createEvent(long paramLong1, long paramLong2, long paramLong3, double paramDouble1, double paramDouble2, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, double paramDouble3, String paramString3, String paramString4, String paramString5, String paramString6, int paramInt4, int paramInt5, int paramInt6, String paramString7, int paramInt7, long paramLong4, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", paramLong1);
    params.putLong("start", paramLong2);
    params.putLong("end", paramLong3);
    params.putDouble("lat", paramDouble1);
    params.putDouble("lng", paramDouble2);
    params.putString("address", paramString1);
    params.putString("areacode", paramString2);
    params.putInt("onlineType", paramInt1);
    params.putInt("payType", paramInt2);
    params.putInt("limit", paramInt3);
    params.putDouble("average", paramDouble3);
    params.putString("title", paramString3);
    params.putString("content", paramString4);
    params.putString("logo", paramString5);
    params.putString("medialist", paramString6);
    params.putInt("nameFlag", paramInt4);
    params.putInt("mobileFlag", paramInt5);
    params.putInt("emailFlag", paramInt6);
    params.putString("mobile", paramString7);
    params.putInt("jiezhiFlag", paramInt7);
    params.putLong("jiezhi", paramLong4);
    params.setTag("addEvent");
    HttpRequest.postAsync(addEventUrl, params, callback);
  }

  /**
   * Paging goes backwards by chat record id: lastChatRecordId plus num.
   */
  public static void getReportDetailHis(long paramLong1, long paramLong2, long paramLong3, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("showAccountId", paramLong2);
    params.putLong("lastChatRecordId", paramLong3);
    params.putInt("num", paramInt);
    params.setTag("dealReportRoomIm");
    HttpRequest.postAsync(getReportDetailHisUrl, params, callback);
  }

  /**
   * Posts a comment through the comment/addComment endpoint. appType is sent as a long here, while
   * addFeedComment sends it as an int.
   */
  public static void sendChatMessage(long paramLong1, long paramLong2, long paramLong3, long paramLong4, String paramString1, String paramString2, long paramLong5, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("appId", paramLong1);
    params.putLong("appType", paramLong2);
    // targetId is sent only for ids above 0. Passing 0 or any negative value leaves the key out.
    if (paramLong3 > 0L)
      params.putLong("targetId", paramLong3);
    params.putLong("receiverAid", paramLong4);
    params.putString("content", paramString1);
    params.putString("medialist", paramString2);
    params.putLong("from_home_id", paramLong5);
    HttpRequest.postAsync(addCommentUrl, params, callback);
  }

  /**
   * Posts a comment on a feed. The same home id is not assumed for home_id and from_home_id; the
   * caller supplies both.
   */
  public static void addFeedComment(long paramLong1, long paramLong2, long paramLong3, String paramString1, String paramString2, long paramLong4, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", paramLong1);
    // Here only the exact value -1 leaves targetId out. 0 and other negatives are sent as they
    // are, unlike sendChatMessage, which leaves out everything at or below 0.
    if (paramLong2 != -1L)
      params.putLong("targetId", paramLong2);
    params.putInt("appType", paramInt);
    params.putLong("appId", paramLong3);
    params.putString("content", paramString1);
    params.putString("medialist", paramString2);
    params.putLong("from_home_id", paramLong4);
    HttpRequest.postAsync(addFeedCommentUrl, params, callback);
  }

  /**
   * Keyed by room and account.
   */
  public static void getReportDetail(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("showAccountId", paramLong2);
    params.setTag("getReportDetail");
    HttpRequest.postAsync(getReportDetailUrl, params, callback);
  }

  /**
   * paramInt 1 sends the home-level guest invite. Any other value sends the room-level one, which
   * is the only case where roomId is added.
   */
  public static void inviteGuest(long paramLong1, long paramLong2, String paramString, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong1);
    params.storeString("num", paramString);
    if (paramInt == 1)
    {
      // The home variant returns before roomId is stored, so the home endpoint never receives a
      // room id.
      HttpRequest.postAsync(inviteHomeGuestUrl, params, callback);
      return;
    }
    params.storeLong("roomId", paramLong2);
    HttpRequest.postAsync(inviteRoomGuestUrl, params, callback);
  }

  /**
   * appType is sent as a long.
   */
  public static void getEventCommentList(long paramLong1, long paramLong2, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("appId", paramLong1);
    params.putLong("appType", paramLong2);
    params.putString("existIds", paramString);
    HttpRequest.postAsync(getEventCommentListUrl, params, callback);
  }

  /**
   * paramInt 1 accepts a room guest invite and any other value a room fans invite. Both get the
   * same four keys.
   */
  public static void receiveRoomInvite(long paramLong1, long paramLong2, String paramString1, String paramString2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("roomId", paramLong2);
    params.putString("inviteId", paramString1);
    params.putString("inviteCode", paramString2);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(receiveRoomGuestInviteUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(receiveRoomFansInviteUrl, params, callback);
  }

  /**
   * keyword is sent as a long.
   */
  public static void searchAccount(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("keyword", paramLong);
    params.setTag("searchAccount");
    HttpRequest.postAsync(searchAccountListUrl, params, callback);
  }

  /**
   * Follows one person and wraps the caller's callback. On success,
   * GroupApplication.getInstance().initVolley() runs first and only then is the caller told.
   */
  public static void followPerson(long paramLong, final RoomApi.ResponseCallback paramResponseCallback)
  {
    // The wrapper is handed to HttpRequest in place of the caller's callback, so the caller never
    // receives the raw HttpCallback directly.
    RoomApi.ResponseCallback local2 = new RoomApi.ResponseCallback()
    {
      @Override
      public void onSuccess(Object paramAnonymousObject, JSONObject paramAnonymousJSONObject)
      {
        // This runs before the caller's onSuccess. If it throws, the caller's onSuccess is never
        // reached.
        GroupApplication.getInstance().initVolley();
        paramResponseCallback.onSuccess(paramAnonymousObject, paramAnonymousJSONObject);
      }

      @Override
      public void onFailure(Object paramAnonymousObject, String paramAnonymousString)
      {
        // Failures go to the caller unchanged, and the extra step above runs on success only.
        paramResponseCallback.onFailure(paramAnonymousObject, paramAnonymousString);
      }
    };
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong);
    HttpRequest.postAsync(followPersonUrl, params, local2);
  }

  /**
   * Posts a feed through the dynamic publish endpoint with fktype fixed at 1. The notice, white
   * and black id lists are sent as empty strings, so the keys are present but carry nothing.
   */
  public static void publishFeed(long paramLong, String paramString1, double paramDouble1, double paramDouble2, String paramString2, int paramInt, String paramString3, String paramString4, int paramInt1, String paramString5, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("fkid", paramLong);
    params.putInt("fktype", 1);
    params.putString("content", paramString1);
    params.putInt("seetype", paramInt);
    params.putString("areacode", paramString2);
    params.putString("location", paramString3);
    params.putString("noticeaids", "");
    params.putString("whiteaids", "");
    params.putString("blackaids", "");
    params.putString("syncrange", paramString4);
    params.putString("medialist", paramString5);
    params.putDouble("lat", paramDouble1);
    params.putDouble("lng", paramDouble2);
    params.putDouble("lng", paramDouble2);
    // actionflag is only in this path. publishDynamic does not send it.
    params.putInt("actionflag", paramInt1);
    params.setTag("dynamicPublish");
    HttpRequest.postAsync(publishDynamicUrl, params, callback);
  }

  /**
   * paramInt1 picks the endpoint: exactly 0 loads newer topics, and any other value loads older
   * ones. existIds and status are sent either way.
   */
  public static void getTopicList(long paramLong, String paramString, int paramInt1, int paramInt2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("existIds", paramString);
    params.putInt("status", paramInt2);
    if (paramInt1 == 0)
    {
      HttpRequest.postAsync(getTopicNewUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(getTopicOldUrl, params, callback);
  }

  /**
   * paramInt 1 lists saved feeds and any other value lists bought feeds, both keyed by person_id
   * and existIds.
   */
  public static void getBuyFeeds(long paramLong, String paramString, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("person_id", paramLong);
    params.putString("existIds", paramString);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(getSaveFeedListUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(getMyBuyFeedListUrl, params, callback);
  }

  /**
   * remark goes with the showAccountId it applies to.
   */
  public static void setRemark(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", paramLong);
    params.putString("remark", paramString);
    params.setTag("setRemark");
    HttpRequest.postAsync(setRemarkUrl, params, callback);
  }

  public static void sendVote(long paramLong1, String paramString1, String paramString2, int paramInt1, long paramLong2, int paramInt2, int paramInt3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putString("title", paramString1);
    params.putString("options", paramString2);
    params.putInt("type", paramInt1);
    params.putLong("end", paramLong2);
    params.putInt("anonymous", paramInt2);
    params.putInt("maxChoose", paramInt3);
    // The URL doubles as the tag. options is sent as one pre-built string.
    params.setTag(sendVoteUrl);
    HttpRequest.postAsync(sendVoteUrl, params, callback);
  }

  /**
   * paramInt 1 accepts a home guest invite and any other value a home fans invite. The keys are
   * the same in both cases.
   */
  public static void receiveHomeInvite(long paramLong, String paramString1, String paramString2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("inviteId", paramString1);
    params.putString("inviteCode", paramString2);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(receiveHomeGuestInviteUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(receiveHomeFansInviteUrl, params, callback);
  }

  /**
   * date is a string, passed through unchanged.
   */
  public static void getDateFeedList(long paramLong, String paramString1, String paramString2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("date", paramString1);
    params.putString("existIds", paramString2);
    HttpRequest.postAsync(getDateZbzqFeedListUrl, params, callback);
  }

  /**
   * The logo comes from the last string parameter, paramString4, not from the first. name, des and
   * keywords come from paramString1 to paramString3 in that order.
   */
  public static void updateHomeInfo(long paramLong, String paramString1, String paramString2, String paramString3, int paramInt1, String paramString4, int paramInt2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("logo", paramString4);
    params.putString("name", paramString1);
    params.putString("des", paramString2);
    params.putString("keywords", paramString3);
    params.putInt("type", paramInt1);
    params.putInt("color", paramInt2);
    params.setTag("updateInfo");
    HttpRequest.postAsync(updateInfoUrl, params, callback);
  }

  /**
   * The create URL is used as the tag.
   */
  public static void createNotice(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putString("title", paramString1);
    params.putString("content", paramString2);
    params.putString("image", paramString3);
    params.setTag(createNoticeUrl);
    HttpRequest.postAsync(createNoticeUrl, params, callback);
  }

  /**
   * Uses store* for every key, as the other home and room setup calls do.
   */
  public static void createRoom(long paramLong, String paramString1, String paramString2, String paramString3, String paramString4, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    params.storeString("name", paramString1);
    params.storeString("logo", paramString2);
    params.storeString("des", paramString3);
    params.storeString("welcome", paramString4);
    params.storeString("welcome", paramString4);
    HttpRequest.postAsync(createRoomUrl, params, callback);
  }

  /**
   * "type" comes from the last string parameter, paramString4. logo and des come from paramString2
   * and paramString3.
   */
  public static void updateRoom(long paramLong, String paramString1, String paramString2, String paramString3, String paramString4, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", paramLong);
    params.storeString("name", paramString1);
    params.storeString("type", paramString4);
    params.storeString("logo", paramString2);
    params.storeString("des", paramString3);
    HttpRequest.postAsync(updateRoomUrl, params, callback);
  }

  /**
   * true adds the person to often-followed, false removes them. The same personId key goes to both
   * endpoints.
   */
  public static void setOftenFollow(long paramLong, boolean paramBoolean, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong);
    if (paramBoolean)
    {
      HttpRequest.postAsync(addOftenFollowUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(deleteOftenContactFollowUrl, params, callback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void getBlackList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getBlackList");
    HttpRequest.postAsync(getBlackListUrl, params, callback);
  }

  /**
   * Copies the editable profile fields of a CloudContact into one editProfile request. Optional
   * fields such as logo and birthday are left out entirely when absent, not sent as empty values.
   */
  public static void editProfile(CloudContact paramCloudContact, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    String str1;
    // The logo key is only sent when the contact has a non-empty logo. Otherwise the request
    // carries no "logo" key at all.
    if (StringUtil.isNotEmpty(paramCloudContact.getLogo()))
    {
      str1 = paramCloudContact.getLogo();
      // A logo that contains ServerConfig.currentDomain is sent with every occurrence of that
      // domain removed, so only the remainder goes up. A logo without the domain is sent exactly
      // as stored.
      if (paramCloudContact.getLogo().contains(ServerConfig.currentDomain))
        str1 = paramCloudContact.getLogo().replace(ServerConfig.currentDomain, "");
      params.putString("logo", str1);
    }
    params.putInt("state", paramCloudContact.getStatus());
    params.putString("logos", paramCloudContact.getLogos());
    // "lastName" and "name" both carry getName(), so the two keys always hold the same value.
    params.putString("lastName", paramCloudContact.getName());
    params.putString("name", paramCloudContact.getName());
    params.putString("title", paramCloudContact.getTitle());
    params.putString("address", paramCloudContact.getAddress());
    params.putInt("singleFlag", paramCloudContact.getSingleFlag());
    params.putInt("gender", paramCloudContact.getGender());
    // "des" is always present. An empty or null signature is sent as "" rather than being skipped.
    String str2 = "";
    if (!StringUtil.isEmpty(paramCloudContact.getSignature()))
      str2 = paramCloudContact.getSignature();
    params.putString("des", str2);
    Calendar localCalendar1;
    // The birthday is only split up when it has at least 10 characters, the length of a full
    // "yyyy-MM-dd" string. Shorter values send no yy/mm/dd keys at all.
    if ((StringUtil.isNotEmpty(paramCloudContact.getBirthday())) && (paramCloudContact.getBirthday().length() > 9))
    {
      localCalendar1 = Calendar.getInstance();
      // The birthday is parsed with the pattern "yyyy-MM-dd" and loaded into a Calendar so that
      // year, month and day can be read back out separately.
      localCalendar1.setTimeInMillis(DateUtil.parse(paramCloudContact.getBirthday(), "yyyy-MM-dd").getTime());
      // Field 1 is Calendar.YEAR, sent as a plain int: "1990-03-07" gives yy = 1990.
      params.putInt("yy", localCalendar1.get(1));
      // Field 2 is Calendar.MONTH, which counts from 0, so 1 is added. For March, MONTH is 2 and i
      // becomes 3.
      int i = 1 + localCalendar1.get(2);
      String str3;
      // Months below 10 get a leading zero, so "mm" is always two characters: 3 becomes "03" and
      // 11 stays "11".
      if (i < 10)
        str3 = "0" + i;
      else
        str3 = i + "";
      params.putString("mm", str3);
      // Field 5 is Calendar.DAY_OF_MONTH. It goes as an int with no padding, so "1990-03-07" sends
      // dd = 7, while mm is sent as the string "03".
      params.putInt("dd", localCalendar1.get(5));
    }
    // The company, occupation and university values come from getCloudContactExt(), and hometown
    // comes from the contact itself.
    params.putString("companyName", paramCloudContact.getCloudContactExt().getCompany());
    params.putString("occupation", paramCloudContact.getCloudContactExt().getOccupation());
    params.putString("hometown", paramCloudContact.getHometown());
    params.putString("university", paramCloudContact.getCloudContactExt().getUniversity());
    params.setTag("editMTProfile");
    HttpRequest.postAsync(editProfileUrl, params, callback);
  }

  /**
   * pageSize is fixed at 20. Only the page number comes from the caller.
   */
  public static void searchSchool(String paramString, int paramInt1, int paramInt2, double paramDouble1, double paramDouble2, int paramInt3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("name", paramString);
    params.putInt("type", paramInt1);
    params.putInt("subType", paramInt2);
    params.putDouble("lat", paramDouble1);
    params.putDouble("lng", paramDouble2);
    params.putInt("pageNum", paramInt3);
    params.putInt("pageSize", 20);
    HttpRequest.postAsync(searchSchoolUrl, params, callback);
  }

  /**
   * Searches dynamics by text. An empty or null query returns without sending anything, so the
   * callback is never invoked in that case.
   */
  public static void searchDynamics(String paramString, int paramInt1, int paramInt2, HttpCallback callback)
  {
    if (StringUtil.isEmpty(paramString))
      return;
    HttpParams params = new HttpParams();
    params.putString("query", paramString);
    params.putInt("pagesize", paramInt1);
    params.putInt("lastid", paramInt2);
    // The URL itself serves as the tag.
    params.setTag(searchDynamicsUrl);
    HttpRequest.postAsync(searchDynamicsUrl, params, callback);
  }

  /**
   * Answers invites from the ids in inviteAids with the given status. The current location is read
   * at call time and sent along with it.
   */
  public static void receiveInvite(String paramString, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("inviteAids", paramString);
    params.putInt("status", paramInt);
    // The coordinates come from LocationHelper when the call is made, not from anything the caller
    // passes in.
    params.putDouble("lat", LocationHelper.getLatitude(BaseApplication.getInstance()));
    params.putDouble("lng", LocationHelper.getLongitude(BaseApplication.getInstance()));
    params.setTag("receiveInvite");
    HttpRequest.postAsync(receiveInviteUrl, params, callback);
  }

  /**
   * Follows several people in one request. "personIds" is a single string built by the caller, and
   * success is wrapped the same way as in followPerson.
   */
  public static void followPersons(String paramString, final RoomApi.ResponseCallback paramResponseCallback)
  {
    RoomApi.ResponseCallback local3 = new RoomApi.ResponseCallback()
    {
      @Override
      public void onSuccess(Object paramAnonymousObject, JSONObject paramAnonymousJSONObject)
      {
        // Same order as in followPerson: initVolley runs first, then the caller's onSuccess.
        GroupApplication.getInstance().initVolley();
        paramResponseCallback.onSuccess(paramAnonymousObject, paramAnonymousJSONObject);
      }

      @Override
      public void onFailure(Object paramAnonymousObject, String paramAnonymousString)
      {
        paramResponseCallback.onFailure(paramAnonymousObject, paramAnonymousString);
      }
    };
    HttpParams params = new HttpParams();
    params.putString("personIds", paramString);
    HttpRequest.postAsync(followPersonsUrl, params, local3);
  }

  /**
   * Posts a new feed. Several fields are optional and are left out of the request rather than sent
   * as empty or zero.
   */
  public static void addFeed(String paramString1, String paramString2, long paramLong1, int paramInt1, long paramLong2, String paramString3, String paramString4, String paramString5, double paramDouble, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("title", paramString1);
    params.putString("content", paramString2);
    params.putLong("home_id", paramLong1);
    params.putInt("type", paramInt1);
    params.putLong("mtype", paramLong2);
    // medialist is only sent when non-empty. TextUtils.isEmpty is also true for null, so null
    // omits the key as well.
    if (!TextUtils.isEmpty(paramString3))
      params.putString("medialist", paramString3);
    if (!TextUtils.isEmpty(paramString4))
      params.putString("extraHomeIds", paramString4);
    // atPersonIds and price are always sent, even when empty or zero.
    params.putString("atPersonIds", paramString5);
    params.putDouble("price", paramDouble);
    // Each count is sent only when strictly positive. 0 or a negative value omits the key.
    if (paramInt2 > 0)
      params.putInt("countC", paramInt2);
    if (paramInt3 > 0)
      params.putInt("countP", paramInt3);
    // The order of the parameters and the keys is crossed here. paramInt5 becomes "countA" and
    // paramInt4 becomes "countV", so callers must pass the V count before the A count.
    if (paramInt5 > 0)
      params.putInt("countA", paramInt5);
    if (paramInt4 > 0)
      params.putInt("countV", paramInt4);
    // noComment and noShare follow the same rule: sent only when greater than 0.
    if (paramInt6 > 0)
      params.putInt("noComment", paramInt6);
    if (paramInt7 > 0)
      params.putInt("noShare", paramInt7);
    params.setTag("addFeed");
    HttpRequest.postAsync(addFeedUrl, params, callback);
  }

  /**
   * parentCode and names are both strings.
   */
  public static void editInterest(String paramString1, String paramString2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("parentCode", paramString1);
    params.putString("names", paramString2);
    params.setTag("editInterest");
    HttpRequest.postAsync(editInterestUrl, params, callback);
  }

  /**
   * Creates a home. Note that logo is the fourth string parameter (paramString4), after type.
   * keywords, inviteAids and inviteFansAids are left out when empty.
   */
  public static void createHome(String paramString1, String paramString2, String paramString3, int paramInt1, String paramString4, int paramInt2, int paramInt3, String paramString5, String paramString6, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("logo", paramString4);
    params.putString("name", paramString1);
    params.putString("des", paramString2);
    if (!TextUtils.isEmpty(paramString3))
      params.putString("keywords", paramString3);
    params.putInt("type", paramInt1);
    params.putInt("color", paramInt2);
    params.putInt("privacy", paramInt3);
    if (!TextUtils.isEmpty(paramString5))
      params.putString("inviteAids", paramString5);
    if (!TextUtils.isEmpty(paramString6))
      params.putString("inviteFansAids", paramString6);
    params.setTag("creategroup");
    HttpRequest.postAsync(createHomeUrl, params, callback);
  }

  /**
   * Sends an invite with optional recipients. mobiles and showAccountIds are each left out when
   * empty, and both may go in the same request.
   */
  public static void sendInvite(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, double paramDouble1, double paramDouble2, long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    if (!TextUtils.isEmpty(paramString2))
      params.putString("mobiles", paramString2);
    if (!TextUtils.isEmpty(paramString1))
      params.putString("showAccountIds", paramString1);
    if (!TextUtils.isEmpty(paramString3))
      params.putString("content", paramString3);
    params.putString("content", paramString3);
    params.putString("remark", paramString4);
    params.putString("source", paramString5);
    params.putDouble("lat", paramDouble1);
    params.putDouble("lng", paramDouble2);
    // toRoomId and fromRoomId are always sent, including 0.
    params.putLong("toRoomId", paramLong1);
    params.putLong("fromRoomId", paramLong2);
    params.setTag("sendInvite");
    HttpRequest.postAsync(sendInviteUrl, params, callback);
  }

  /**
   * Sends invitations to account ids, to mobile numbers or to both. Unlike sendInvite, no room ids
   * are included.
   */
  public static void sendInviteByMobile(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, double paramDouble1, double paramDouble2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    // with both account ids and mobiles, only the account ids are sent
    if ((!TextUtils.isEmpty(paramString2)) && (!TextUtils.isEmpty(paramString1)))
    {
      params.putString("showAccountIds", paramString1);
    }
    else
    {
      if (!TextUtils.isEmpty(paramString2))
        params.putString("mobiles", paramString2);
      if (!TextUtils.isEmpty(paramString1))
        params.putString("showAccountIds", paramString1);
    }
    // content is only sent when non-empty, but remark and source are always sent.
    if (!TextUtils.isEmpty(paramString3))
      params.putString("content", paramString3);
    params.putString("remark", paramString4);
    params.putString("source", paramString5);
    params.putDouble("lat", paramDouble1);
    params.putDouble("lng", paramDouble2);
    params.setTag("sendInvite");
    HttpRequest.postAsync(sendInviteUrl, params, callback);
  }

  public static void getActionDynamicsForAll(int paramInt, long paramLong, HttpCallback callback)
  {
    // Cursor paging over all action dynamics, using pagesize and lastid.
    HttpParams params = new HttpParams();
    params.putInt("pagesize", paramInt);
    params.putLong("lastid", paramLong);
    params.setTag("getActionDynamicsForAll");
    HttpRequest.postAsync(getActionDynamicsForAllUrl, params, callback);
  }

  /**
   * Delegates entirely to RoomApi.getOfficalTagList with the same argument.
   */
  public static void getImData(int paramInt, HttpCallback callback)
  {
    RoomApi.getOfficalTagList(paramInt, callback);
  }

  /**
   * existIds carries ids already loaded, so the endpoint can skip them.
   */
  public static void getFaxian(int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("flag", paramInt);
    params.putString("existIds", paramString);
    params.setTag("getFaxian");
    HttpRequest.postAsync(getFaxianUrl, params, callback);
  }

  /**
   * The parameter order differs from the key order: paramInt1 is sent as "title", and paramInt2
   * and paramInt3 are pageNum and pageSize.
   */
  public static void getMemberListByType(long paramLong, int paramInt1, int paramInt2, int paramInt3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    params.storeInt("pageNum", paramInt2);
    params.storeInt("pageSize", paramInt3);
    params.storeInt("title", paramInt1);
    HttpRequest.postAsync(getMemberListByTypeUrl, params, callback);
  }

  /**
   * paramInt 0 joins as a fan and any other value joins as a free member. Only homeId is sent.
   */
  public static void joinHome(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    if (paramInt == 0)
    {
      HttpRequest.postAsync(joinFansUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(joinFreeMemberUrl, params, callback);
  }

  /**
   * mtype is sent as an int here, but addFeed sends it as a long.
   */
  public static void getHomeFeedList(long paramLong, int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", paramLong);
    params.putInt("mtype", paramInt);
    params.putString("existIds", paramString);
    HttpRequest.postAsync(getHomeFeedListUrl, params, callback);
  }

  /**
   * visitorAid and type go with the room id.
   */
  public static void getVisitorLogs(long paramLong1, long paramLong2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("visitorAid", paramLong2);
    params.putInt("type", paramInt);
    HttpRequest.postAsync(visitorLogUrl, params, callback);
  }

  /**
   * sortType picks the ordering, and existIds carries comments already loaded.
   */
  public static void getFeedComments(long paramLong1, long paramLong2, int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", paramLong1);
    params.putString("existIds", paramString);
    params.putInt("sortType", paramInt);
    params.putLong("feed_id", paramLong2);
    HttpRequest.postAsync(getCommentListUrl, params, callback);
  }

  /**
   * pagesize is fixed at 10. lastid gives the cursor for the next page.
   */
  public static void getActionDynamics(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("hisid", paramLong1);
    params.putInt("pagesize", 10);
    params.putLong("lastid", paramLong2);
    params.setTag("getActionDynamics");
    HttpRequest.postAsync(getActionDynamicsUrl, params, callback);
  }

  /**
   * Same branching as inviteGuest: paramInt 1 goes to the home fans endpoint without roomId, and
   * any other value goes to the room fans endpoint with roomId.
   */
  public static void inviteFans(long paramLong1, long paramLong2, String paramString, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong1);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(inviteHomeFansUrl, params, callback);
      return;
    }
    params.storeLong("roomId", paramLong2);
    HttpRequest.postAsync(inviteRoomFansUrl, params, callback);
  }

  /**
   * The time goes as a string, not a number, so the caller controls its format.
   */
  public static void updateTopicTime(long paramLong1, long paramLong2, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("topicId", paramLong2);
    params.putString("time", paramString);
    HttpRequest.postAsync(setTopicTimeUrl, params, callback);
  }

  /**
   * Only the room id is sent.
   */
  public static void getReportList(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.setTag("getReportList");
    HttpRequest.postAsync(getReportListUrl, params, callback);
  }

  /**
   * Unfollows one person. Success is wrapped exactly as in followPerson, so initVolley runs before
   * the caller hears of it.
   */
  public static void unfollowPerson(long paramLong, final RoomApi.ResponseCallback paramResponseCallback)
  {
    RoomApi.ResponseCallback local1 = new RoomApi.ResponseCallback()
    {
      @Override
      public void onSuccess(Object paramAnonymousObject, JSONObject paramAnonymousJSONObject)
      {
        // initVolley runs before the caller's onSuccess. A failure inside it keeps the caller from
        // being notified.
        GroupApplication.getInstance().initVolley();
        paramResponseCallback.onSuccess(paramAnonymousObject, paramAnonymousJSONObject);
      }

      @Override
      public void onFailure(Object paramAnonymousObject, String paramAnonymousString)
      {
        paramResponseCallback.onFailure(paramAnonymousObject, paramAnonymousString);
      }
    };
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong);
    HttpRequest.postAsync(unfollowPersonUrl, params, local1);
  }

  public static void getMyEventList(long paramLong, String paramString, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    // Tagged "getMyCreateEventList" on both branches.
    params.putLong("home_id", paramLong);
    params.setTag("getMyCreateEventList");
    if (paramInt == 0)
    {
      HttpRequest.postAsync(getMyJoinEventListUrl, params, callback);
      return;
    }
    if (paramInt == 1)
      HttpRequest.postAsync(getMySaveEventListUrl, params, callback);
  }

  /**
   * ids is a single string of invitees for one room.
   */
  public static void inviteToRoom(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putString("ids", paramString);
    HttpRequest.postAsync(inviteToRoomUrl, params, callback);
  }

  /**
   * date and days are both strings, passed through unchanged.
   */
  public static void getZbzqState(long paramLong, String paramString1, String paramString2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("date", paramString1);
    params.putString("days", paramString2);
    HttpRequest.postAsync(getZbzqStateUrl, params, callback);
  }

  /**
   * Uses "id", not "roomId", as the key.
   */
  public static void updateNotice(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("id", paramLong);
    params.putString("title", paramString1);
    params.putString("content", paramString2);
    params.putString("image", paramString3);
    params.setTag(updateNoticeUrl);
    HttpRequest.postAsync(updateNoticeUrl, params, callback);
  }

  /**
   * true calls addUnFollow, false calls deleteUnFollow, with personId as the only key.
   */
  public static void setUnfollow(long paramLong, boolean paramBoolean, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong);
    if (paramBoolean)
    {
      HttpRequest.postAsync(addUnFollowUrl, params, callback);
      return;
    }
    HttpRequest.postAsync(deleteUnFollowUrl, params, callback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void findBindView(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("findBindView");
    HttpRequest.postAsync(findBindViewUrl, params, callback);
  }

  /**
   * tags is a single caller-built string.
   */
  public static void setPersonTag(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("tags", paramString);
    params.setTag("setPersonTag");
    HttpRequest.postAsync(setPersonTagUrl, params, callback);
  }

  /**
   * privacy filters the list. getMyHomeListDefault passes -1.
   */
  public static void getMyHomeList(int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("privacy", paramInt);
    HttpRequest.postAsync(getMyHomeListUrl, params, callback);
  }

  /**
   * title is the one applied for.
   */
  public static void setTitleApply(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putInt("title", paramInt);
    HttpRequest.postAsync(sendTitleApplyUrl, params, callback);
  }

  /**
   * jsonstr is passed through as a string, so the caller is responsible for its format.
   */
  public static void setHomeTopicTime(long paramLong, int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    params.storeInt("day", paramInt);
    params.storeString("jsonstr", paramString);
    HttpRequest.postAsync(setHomeTopicTimeUrl, params, callback);
  }

  /**
   * flag is sent together with both ids.
   */
  public static void deleteRoomPerson(long paramLong1, long paramLong2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("personId", paramLong2);
    params.putInt("flag", paramInt);
    HttpRequest.postAsync(deleteRoomPersonUrl, params, callback);
  }

  /**
   * roomId and hisid, as in heartbeatHomePage.
   */
  public static void getBanterFace(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("hisid", paramLong2);
    HttpRequest.postAsync(getBanterFaceUrl, params, callback);
  }

  /**
   * One account id is sent under the key "ids".
   */
  public static void addBlackUser(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("ids", paramLong);
    params.setTag("addBlackUser");
    HttpRequest.postAsync(addBlackUserUrl, params, callback);
  }

  /**
   * target is the caller's string of chosen options.
   */
  public static void pickVote(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("voteId", paramLong);
    params.putString("target", paramString);
    params.setTag(pickVoteUrl);
    HttpRequest.postAsync(pickVoteUrl, params, callback);
  }

  /**
   * Joining an event sends the name, mobile and email as given.
   */
  public static void joinEvent(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.putString("name", paramString1);
    params.putString("mobile", paramString2);
    params.putString("email", paramString3);
    params.setTag("joinEvent");
    HttpRequest.postAsync(joinEventUrl, params, callback);
  }

  /**
   * Posts to the keyword list endpoint (/home/getKeywordList) with no parameters.
   */
  public static void getTagList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getTagList");
    HttpRequest.postAsync(getKeywordListUrl, params, callback);
  }

  /**
   * ids is a single caller-built string.
   */
  public static void hideActionDynamics(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("ids", paramString);
    params.setTag("hideActionDynamics");
    HttpRequest.postAsync(hideActionDynamicsUrl, params, callback);
  }

  /**
   * Only pageNum is sent. The page size is left to the server.
   */
  public static void getMyFeedList(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", paramLong);
    params.putInt("pageNum", paramInt);
    HttpRequest.postAsync(getMyFeedListUrl, params, callback);
  }

  public static void setTitle(long paramLong1, long paramLong2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    // personId and title go with the home id.
    params.putLong("personId", paramLong2);
    params.putInt("title", paramInt);
    HttpRequest.postAsync(setTitleUrl, params, callback);
  }

  /**
   * Sends roomId together with hisid.
   */
  public static void heartbeatHomePage(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("hisid", paramLong2);
    HttpRequest.postAsync(heartbeatHomePageUrl, params, callback);
  }

  /**
   * As in addBlackUser, one id goes under the key "ids".
   */
  public static void removeBlackUser(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("ids", paramLong);
    params.setTag("removeBlackUser");
    HttpRequest.postAsync(removeBlackUserUrl, params, callback);
  }

  /**
   * facepath is the new face path.
   */
  public static void changeBanterFace(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.putString("facepath", paramString);
    HttpRequest.postAsync(changeBanterFaceUrl, params, callback);
  }

  /**
   * time and atAids are left out when empty.
   */
  public static void createTopic(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("content", paramString1);
    if (!TextUtils.isEmpty(paramString2))
      params.putString("time", paramString2);
    if (!TextUtils.isEmpty(paramString3))
      params.putString("atAids", paramString3);
    HttpRequest.postAsync(addTopicUrl, params, callback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void searchRoomRecommend(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("searchRoomRecommend");
    HttpRequest.postAsync(searchRoomRecommendUrl, params, callback);
  }

  /**
   * faids is a single caller-built string.
   */
  public static void addDonotLookAtFAids(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("faids", paramString);
    params.setTag("addDonotLookAtFAids");
    HttpRequest.postAsync(addDonotLookAtFAidsUrl, params, callback);
  }

  /**
   * title is sent with homeId only.
   */
  public static void agreeTitle(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putInt("title", paramInt);
    HttpRequest.postAsync(agreeTitleUrl, params, callback);
  }

  /**
   * The same three keys as setTitle, posted to cancelTitle.
   */
  public static void cancelTitle(long paramLong1, long paramLong2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("personId", paramLong2);
    params.putInt("title", paramInt);
    HttpRequest.postAsync(cancelTitleUrl, params, callback);
  }

  /**
   * A single person id is sent under the plural key "personIds".
   */
  public static void deleteHomePerson(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("personIds", paramLong2);
    HttpRequest.postAsync(deleteHomePersonUrl, params, callback);
  }

  /**
   * Uses "id" as the key, with the URL as the tag.
   */
  public static void deleteNotice(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("id", paramLong);
    params.setTag(deleteNoticeUrl);
    HttpRequest.postAsync(deleteNoticeUrl, params, callback);
  }

  /**
   * Keyed by activeId with existIds.
   */
  public static void getActiveCommentList(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("activeId", paramLong);
    params.putString("existIds", paramString);
    HttpRequest.postAsync(getActiveCommentListUrl, params, callback);
  }

  /**
   * Sends no parameters.
   */
  public static void getMyPower(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    HttpRequest.postAsync(getMyPowerUrl, params, callback);
  }

  /**
   * ids is a single string, so several feeds can be deleted in one call.
   */
  public static void deleteFeed(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("ids", paramString);
    HttpRequest.postAsync(deleteFeedUrl, params, callback);
  }

  /**
   * title is sent with homeId only.
   */
  public static void refuseTitle(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putInt("title", paramInt);
    HttpRequest.postAsync(refuseTitleUrl, params, callback);
  }

  /**
   * The first long is home_id and the second is feed_id, even though feed_id is stored first.
   */
  public static void likeFeed(long paramLong1, long paramLong2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feed_id", paramLong2);
    params.putLong("home_id", paramLong1);
    params.putInt("flag", paramInt);
    HttpRequest.postAsync(likeFeedUrl, params, callback);
  }

  /**
   * The person id comes first and the home id second. That order is the reverse of most home calls
   * here.
   */
  public static void getHomePerson(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong1);
    params.putLong("homeId", paramLong2);
    HttpRequest.postAsync(getHomePersonUrl, params, callback);
  }

  /**
   * Keyed by showAccountId, not personId.
   */
  public static void deleteOftenContact(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", paramLong);
    params.setTag("deleteOftenContact");
    HttpRequest.postAsync(deleteOftenContactUrl, params, callback);
  }

  /**
   * Keyed by targetId with existIds.
   */
  public static void getSubCommentList(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("targetId", paramLong);
    params.putString("existIds", paramString);
    HttpRequest.postAsync(getSubCommentListUrl, params, callback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void getChildInterest(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getChildInterest");
    HttpRequest.postAsync(getChildInterestUrl, params, callback);
  }

  public static void editAllInterest(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    // interestJson is passed through as a string.
    params.putString("interestJson", paramString);
    params.setTag("editAllInterest");
    HttpRequest.postAsync(editAllInterestUrl, params, callback);
  }

  /**
   * flag sets whether the event is saved.
   */
  public static void saveEvent(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.putInt("flag", paramInt);
    params.setTag("saveEvent");
    HttpRequest.postAsync(saveEventUrl, params, callback);
  }

  /**
   * The same three keys as setTitle, posted to agreeTitleApply.
   */
  public static void agreeTitleApply(long paramLong1, long paramLong2, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("personId", paramLong2);
    params.putInt("title", paramInt);
    HttpRequest.postAsync(agreeTitleApplyUrl, params, callback);
  }

  /**
   * Same argument order as likeFeed: home id first, then feed id.
   */
  public static void unlikeFeed(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feed_id", paramLong2);
    params.putLong("home_id", paramLong1);
    HttpRequest.postAsync(unlikeFeedUrl, params, callback);
  }

  /**
   * Keyed by showAccountId.
   */
  public static void addOftenContact(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", paramLong);
    params.setTag("addOftenContact");
    HttpRequest.postAsync(addOftenContactUrl, params, callback);
  }

  /**
   * Keyed by person_id with existIds.
   */
  public static void getPersonFeedList(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("person_id", paramLong);
    params.putString("existIds", paramString);
    HttpRequest.postAsync(getPersonFeedListUrl, params, callback);
  }

  /**
   * Uses -1 as the privacy value.
   */
  public static void getMyHomeListDefault(HttpCallback callback)
  {
    getMyHomeList(-1, callback);
  }

  /**
   * Only a tag is sent.
   */
  public static void getChildIndustry(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getChildIndustry");
    HttpRequest.postAsync(getChildIndustryUrl, params, callback);
  }

  /**
   * type selects which list of people comes back.
   */
  public static void getEventPersonList(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.putInt("type", paramInt);
    params.setTag("getPersonList");
    HttpRequest.postAsync(getPersonListUrl, params, callback);
  }

  /**
   * Keyed by homeId and personId.
   */
  public static void unbanPerson(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("personId", paramLong2);
    HttpRequest.postAsync(unbanPersonUrl, params, callback);
  }

  /**
   * Posts to the getVote endpoint, with the URL as the tag.
   */
  public static void getVoteDetail(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("voteId", paramLong);
    params.setTag(getVoteUrl);
    HttpRequest.postAsync(getVoteUrl, params, callback);
  }

  /**
   * Keyed by home_id with existIds.
   */
  public static void getMyFeedCommentList(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("home_id", paramLong);
    params.putString("existIds", paramString);
    HttpRequest.postAsync(getMyFeedCommentListUrl, params, callback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void getRoomList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.setTag("getRoomList");
    HttpRequest.postAsync(getRoomListUrl, params, callback);
  }

  /**
   * The background string is stored under "background".
   */
  public static void setBackground(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeString("background", paramString);
    HttpRequest.postAsync(setBackgroundUrl, params, callback);
  }

  /**
   * flag is sent with store* like the other room settings here.
   */
  public static void changeStartState(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", paramLong);
    params.storeInt("flag", paramInt);
    HttpRequest.postAsync(changeStartStateUrl, params, callback);
  }

  /**
   * Only the home and person ids are sent. No title goes with them.
   */
  public static void refuseTitleApply(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong1);
    params.putLong("personId", paramLong2);
    HttpRequest.postAsync(refuseTitleApplyUrl, params, callback);
  }

  /**
   * The URL is the tag, as in the other vote calls.
   */
  public static void deleteVote(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("voteId", paramLong);
    params.setTag(deleteVoteUrl);
    HttpRequest.postAsync(deleteVoteUrl, params, callback);
  }

  /**
   * titleJson is passed through as a string.
   */
  public static void updateTitleJson(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("titleJson", paramString);
    HttpRequest.postAsync(updateTitleJsonUrl, params, callback);
  }

  /**
   * Sends no parameters.
   */
  public static void getMyHomeRunningTopicList(HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    HttpRequest.postAsync(getMyHomeRunningTopicListUrl, params, callback);
  }

  /**
   * homeIds is one string whose order the caller sets.
   */
  public static void setHomeOrder(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("homeIds", paramString);
    HttpRequest.postAsync(setHomeOrderUrl, params, callback);
  }

  /**
   * flag is sent with store* for this room.
   */
  public static void changeMyMessageFlag(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("roomId", paramLong);
    params.storeInt("flag", paramInt);
    HttpRequest.postAsync(changeMyMessageFlagUrl, params, callback);
  }

  /**
   * Uses event_id and person_id with underscores.
   */
  public static void rejectEvent(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong1);
    params.putLong("person_id", paramLong2);
    params.setTag("rejectEvent");
    HttpRequest.postAsync(rejectEventUrl, params, callback);
  }

  /**
   * Tagged "getStat".
   */
  public static void getRoomStat(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    params.setTag("getStat");
    HttpRequest.postAsync(getRoomStatUrl, params, callback);
  }

  public static void getMyCreateEventList(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    // Only home_id is sent.
    params.putLong("home_id", paramLong);
    params.setTag("getMyCreateEventList");
    HttpRequest.postAsync(getMyCreateEventListUrl, params, callback);
  }

  /**
   * time is sent as a string.
   */
  public static void getMyTopicList(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("time", paramString);
    HttpRequest.postAsync(getMyTopicListUrl, params, callback);
  }

  /**
   * type is sent as an int along with homeId.
   */
  public static void setTopicTimeBefore(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putInt("type", paramInt);
    params.setTag("setTopicTimeBefore");
    HttpRequest.postAsync(setTopicTimeBeforeUrl, params, callback);
  }

  /**
   * lastId is the cursor into the fans list.
   */
  public static void getFansList(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong1);
    params.putLong("lastId", paramLong2);
    HttpRequest.postAsync(getFansListUrl, params, callback);
  }

  /**
   * Keyed by showAccountId only.
   */
  public static void getAllRoomReputation(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", paramLong);
    params.setTag("getAllRoomReputation");
    HttpRequest.postAsync(getAllRoomReputationUrl, params, callback);
  }

  /**
   * flag is sent as a string here, unlike the int flags elsewhere.
   */
  public static void changeEventBaoming(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.putString("flag", paramString);
    params.setTag("changeEventBaoming");
    HttpRequest.postAsync(changeEventBaomingUrl, params, callback);
  }

  /**
   * The time string serves both as the "time" value and as the request tag.
   */
  public static void getMyHomeYugaoTopicList(String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putString("time", paramString);
    params.setTag(paramString);
    HttpRequest.postAsync(getMyHomeYugaoTopicListUrl, params, callback);
  }

  /**
   * type selects the kind of content.
   */
  public static void getPersonFeedActiveByTuwen(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong);
    params.putInt("type", paramInt);
    HttpRequest.postAsync(getPersonFeedActiveByTuwenUrl, params, callback);
  }

  /**
   * Posts to the topic addSeeCount endpoint with both room and topic id.
   */
  public static void addViewCount(long paramLong1, long paramLong2, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong1);
    params.putLong("topicId", paramLong2);
    HttpRequest.postAsync(addSeeCountUrl, params, callback);
  }

  /**
   * Tagged "delActionDynamicById".
   */
  public static void deleteActionDynamic(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("id", paramLong);
    params.setTag("delActionDynamicById");
    HttpRequest.postAsync(delActionDynamicByIdUrl, params, callback);
  }

  /**
   * pingzheng is sent as a string together with the event id.
   */
  public static void qiandao(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.putString("pingzheng", paramString);
    params.setTag("qiandao");
    HttpRequest.postAsync(qiandaoUrl, params, callback);
  }

  /**
   * disturbFlag is sent per person.
   */
  public static void setFollowMsgDisturb(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong);
    params.putInt("disturbFlag", paramInt);
    HttpRequest.postAsync(setFollowMsgDisturbUrl, params, callback);
  }

  /**
   * Only roomId is sent.
   */
  public static void cleanBanterFace(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    HttpRequest.postAsync(cleanBanterFaceUrl, params, callback);
  }

  /**
   * The email address is sent as given.
   */
  public static void sendExcelEmail(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.putString("email", paramString);
    params.setTag("sendExcelEmail");
    HttpRequest.postAsync(sendExcelEmailUrl, params, callback);
  }

  /**
   * Keyed by "aid" with a status int.
   */
  public static void setDisturb(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("aid", paramLong);
    params.putInt("status", paramInt);
    HttpRequest.postAsync(setDisturbUrl, params, callback);
  }

  /**
   * Only homeId is sent.
   */
  public static void getHomeDetail(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeUrl, params, callback);
  }

  /**
   * Uses the same endpoint as updateHomeInfo but sends only homeId and name, under its own tag
   * "updateInfoName".
   */
  public static void updateHomeName(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("name", paramString);
    params.setTag("updateInfoName");
    HttpRequest.postAsync(updateInfoUrl, params, callback);
  }

  /**
   * Only homeId is sent.
   */
  public static void leaveHome(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    HttpRequest.postAsync(leaveHomeUrl, params, callback);
  }

  /**
   * The time string identifies which scheduled slot is removed.
   */
  public static void deleteTopicTime(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("time", paramString);
    HttpRequest.postAsync(deleteTopicTimeUrl, params, callback);
  }

  /**
   * Keyed by feedId in camelCase.
   */
  public static void saveFeed(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedId", paramLong);
    HttpRequest.postAsync(saveFeedUrl, params, callback);
  }

  /**
   * Uses store* for homeId and existIds.
   */
  public static void getHomeHistoricTopics(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    params.storeString("existIds", paramString);
    HttpRequest.postAsync(getHomeHistoricTopicListUrl, params, callback);
  }

  /**
   * Keyed by feedId, as in saveFeed.
   */
  public static void unsaveFeed(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedId", paramLong);
    HttpRequest.postAsync(unSaveFeedUrl, params, callback);
  }

  /**
   * reportCause is free text from the caller.
   */
  public static void reportFeed(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedId", paramLong);
    params.putString("reportCause", paramString);
    HttpRequest.postAsync(reportFeedUrl, params, callback);
  }

  /**
   * Keyed by feed_id with an underscore.
   */
  public static void getFeed(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feed_id", paramLong);
    HttpRequest.postAsync(getFeedUrl, params, callback);
  }

  /**
   * Same shape as reportFeed, keyed by feedCommentId.
   */
  public static void reportFeedComment(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("feedCommentId", paramLong);
    params.putString("reportCause", paramString);
    HttpRequest.postAsync(reportFeedCommentUrl, params, callback);
  }

  /**
   * comment_id with an underscore, matching likeFeedComment.
   */
  public static void deleteFeedComment(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("comment_id", paramLong);
    HttpRequest.postAsync(deleteFeedCommentUrl, params, callback);
  }

  /**
   * Same shape as reportFeed, keyed by topicId.
   */
  public static void reportTopic(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("topicId", paramLong);
    params.putString("reportCause", paramString);
    HttpRequest.postAsync(reportTopicUrl, params, callback);
  }

  /**
   * Tagged "getEvent".
   */
  public static void getEvent(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.setTag("getEvent");
    HttpRequest.postAsync(getEventUrl, params, callback);
  }

  /**
   * Same shape as reportFeed, keyed by showAccountId.
   */
  public static void reportUser(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("showAccountId", paramLong);
    params.putString("reportCause", paramString);
    HttpRequest.postAsync(reportUserUrl, params, callback);
  }

  /**
   * Tagged "endEvent".
   */
  public static void endEvent(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("event_id", paramLong);
    params.setTag("endEvent");
    HttpRequest.postAsync(endEventUrl, params, callback);
  }

  /**
   * guestAids is one caller-built string.
   */
  public static void addHomeGuest(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("homeId", paramLong);
    params.putString("guestAids", paramString);
    HttpRequest.postAsync(addHomeGuestUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void getHomeRoomList(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeRoomListUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void getForecast(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getForecastUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void getTopicHomeSetting(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    // Sent with store*.
    params.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getTopicHomeSettingUrl, params, callback);
  }

  /**
   * Sent with store*.
   */
  public static void getHomeTopicList(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeTopicListUrl, params, callback);
  }

  /**
   * Sent with store*, as in unlikeTopic.
   */
  public static void likeTopic(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.storeLong("topicId", paramLong);
    HttpRequest.postAsync(likeTopicUrl, params, callback);
  }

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
    HttpRequest.postAsync(getJoinRoomListUrl, params, callback);
  }

  /**
   * Profile of one person as seen from sourceType (0 for a plain profile view).
   */
  public static void getMobilePerson(int paramInt, long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("sourceType", paramInt);
    params.putLong("personId", paramLong);
    params.setTag("getMobilePerson");
    HttpRequest.postAsync(getMobilePersonUrl, params, callback);
  }

  public static void getPersonInfo(int paramInt, long paramLong, HttpCallback callback)
  {
    getMobilePerson(paramInt, paramLong, callback);
  }

  /**
   * Follow, like and fans counts of one person.
   */
  public static void getUserStatistics(int paramInt, long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("sourceType", paramInt);
    params.putLong("personId", paramLong);
    HttpRequest.postAsync(getUserStatisticsUrl, params, callback);
  }

  public static void getPowerValue(int paramInt, long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("sourceType", paramInt);
    params.putLong("personId", paramLong);
    HttpRequest.postAsync(getMyPowerUrl, params, callback);
  }

  public static void removeFromBlackList(long paramLong, HttpCallback callback)
  {
    removeBlackUser(paramLong, callback);
  }

  public static void removeRoomPerson(long paramLong1, long paramLong2, HttpCallback callback)
  {
    deleteRoomPerson(paramLong1, paramLong2, 0, callback);
  }

  /**
   * Leaves a group chat.
   */
  public static void exitGroup(long paramLong, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("roomId", paramLong);
    HttpRequest.postAsync(leaveRoomUrl, params, callback);
  }

  public static void updateGroupName(long paramLong, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("discussId", paramLong);
    params.putString("name", paramString);
    HttpRequest.postAsync(updateDiscussUrl, params, callback);
  }

  /**
   * Sets the title (join flag) of a member.
   */
  public static void changeJoinFlag(long paramLong, int paramInt, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putLong("personId", paramLong);
    params.putInt("title", paramInt);
    HttpRequest.postAsync(changeJoinFlagUrl, params, callback);
  }

  /**
   * Discovery feed page; existIds are the ids already shown, sent for load-more.
   */
  public static void getDateFeedList(int paramInt, String paramString, HttpCallback callback)
  {
    HttpParams params = new HttpParams();
    params.putInt("pageNum", paramInt);
    params.putString("existIds", paramString);
    HttpRequest.postAsync(getDiscoveryDynamicUrl, params, callback);
  }
}
