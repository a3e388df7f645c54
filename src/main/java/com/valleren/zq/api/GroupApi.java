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
  public static void unlikeTopic(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("topicId", paramLong);
    HttpRequest.postAsync(unlikeTopicUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void watchHome(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    HttpRequest.postAsync(watchHomeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void leaveWatch(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    HttpRequest.postAsync(leaveWatchUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void getRoom(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("roomId", paramLong);
    HttpRequest.postAsync(getRoomUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void getRoomPersonList(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("roomId", paramLong);
    HttpRequest.postAsync(getRoomPersonListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void sendRoomNotification(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("roomId", paramLong);
    HttpRequest.postAsync(sendRoomNotificationUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by personId.
   */
  public static void getFollowList(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("personId", paramLong);
    HttpRequest.postAsync(getFollowListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses the key comment_id with an underscore, unlike the camelCase keys nearby.
   */
  public static void likeFeedComment(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("comment_id", paramLong);
    HttpRequest.postAsync(likeFeedCommentUrl, localHttpParams, paramHttpCallback);
  }

  public static void unlikeFeedComment(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("comment_id", paramLong);
    HttpRequest.postAsync(unlikeFeedCommentUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void beginWriting(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    HttpRequest.postAsync(beginWritingUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void endWriting(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    HttpRequest.postAsync(endWritingUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void getWritingPersonList(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    HttpRequest.postAsync(getWritingPersonListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses put* for homeId.
   */
  public static void getHomeGuestList(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeGuestListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by topicId.
   */
  public static void viewTopic(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("topicId", paramLong);
    HttpRequest.postAsync(viewTopicUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by topicId.
   */
  public static void deleteTopic(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("topicId", paramLong);
    HttpRequest.postAsync(deleteTopicUrl, localHttpParams, paramHttpCallback);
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
  public static void createComplaint(int paramInt1, int paramInt2, long paramLong1, long paramLong2, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("complaintType", paramInt1);
    localHttpParams.putInt("complaintFrom", paramInt2);
    localHttpParams.putLong("targetId", paramLong1);
    localHttpParams.putLong("extendId", paramLong2);
    localHttpParams.putString("image", paramString);
    localHttpParams.setTag("sendReport");
    HttpRequest.postAsync(createComplaintUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Cursor paging: pagesize sets the count and lastid marks where the previous page ended.
   */
  public static void searchNearByDynamics(int paramInt, long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("pagesize", paramInt);
    localHttpParams.putLong("lastid", paramLong);
    localHttpParams.putDouble("d", paramDouble1);
    localHttpParams.putDouble("lat", paramDouble2);
    localHttpParams.putDouble("lng", paramDouble3);
    localHttpParams.setTag("searchNearByDynamics");
    HttpRequest.postAsync(searchNearByDynamicsUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * gender is the only filter.
   */
  public static void getOfficalPersonTag(int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("gender", paramInt);
    localHttpParams.setTag("getOfficalPersonTag");
    HttpRequest.postAsync(getOfficalPersonTagUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * existids is the caller's string of ids already shown, passed along as it is.
   */
  public static void recommendDynamics(int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("pagesize", paramInt);
    localHttpParams.putString("existids", paramString);
    localHttpParams.setTag("recommendDynamics");
    HttpRequest.postAsync(recommendDynamicsUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Page-based paging with an extra orderflag.
   */
  public static void getGameAction(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putInt("dotype", paramInt2);
    localHttpParams.putInt("pagesize", paramInt3);
    localHttpParams.putInt("pageindex", paramInt4);
    localHttpParams.putInt("orderflag", paramInt5);
    HttpRequest.postAsync(getGameActionUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Page-based paging with pagesize and pageindex, unlike the cursor calls.
   */
  public static void getRecentVisitorLogs(long paramLong, int paramInt1, int paramInt2, int paramInt3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putInt("pagesize", paramInt2);
    localHttpParams.putInt("pageindex", paramInt3);
    HttpRequest.postAsync(getRecentVisitorLogsUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts to the power log list endpoint. Paging goes by lastLogId plus a count in "num", not by
   * page number.
   */
  public static void getWalletLogs(long paramLong1, int paramInt1, int paramInt2, long paramLong2, int paramInt3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("ahid", paramLong1);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putInt("walletFlag", paramInt2);
    localHttpParams.putLong("lastLogId", paramLong2);
    localHttpParams.putInt("num", paramInt3);
    HttpRequest.postAsync(getLogListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * pageNum and pageSize use camelCase here.
   */
  public static void getGuestList(long paramLong, int paramInt1, int paramInt2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putInt("pageNum", paramInt1);
    localHttpParams.putInt("pageSize", paramInt2);
    HttpRequest.postAsync(getGuestListUrl, localHttpParams, paramHttpCallback);
  }

  public static void getH5GameListInRoom(long paramLong1, int paramInt1, long paramLong2, int paramInt2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putInt("fileType", paramInt1);
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("lastid", paramLong2);
    localHttpParams.putInt("num", paramInt2);
    localHttpParams.setTag("getH5GameList");
    HttpRequest.postAsync(getH5GameListInRoomUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The notice list URL is used as the tag, as in the other notice and vote calls.
   */
  public static void getNoticeList(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putInt("page", paramInt);
    localHttpParams.setTag(getNoticeListUrl);
    HttpRequest.postAsync(getNoticeListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Publishes a dynamic with every list field passed in by the caller. Unlike addFeed, empty
   * strings are sent rather than skipped.
   */
  public static void publishDynamic(long paramLong1, int paramInt1, String paramString1, int paramInt2, double paramDouble1, double paramDouble2, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("fkid", paramLong1);
    localHttpParams.putInt("fktype", paramInt1);
    localHttpParams.putString("content", paramString1);
    localHttpParams.putInt("seetype", paramInt2);
    localHttpParams.putString("areacode", paramString2);
    localHttpParams.putString("location", paramString3);
    localHttpParams.putString("noticeaids", paramString4);
    localHttpParams.putString("whiteaids", paramString5);
    localHttpParams.putString("blackaids", paramString6);
    localHttpParams.putString("syncrange", paramString7);
    localHttpParams.putString("medialist", paramString8);
    localHttpParams.putDouble("lat", paramDouble1);
    localHttpParams.putDouble("lng", paramDouble2);
    localHttpParams.setTag("dynamicPublish");
    HttpRequest.postAsync(publishDynamicUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts to the reputation sendVote endpoint. The content goes before anonymousFlag in the
   * parameter list, but showAccountId is the fourth argument.
   */
  public static void sendAppraise(long paramLong1, int paramInt1, String paramString, long paramLong2, int paramInt2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putInt("subType", paramInt1);
    localHttpParams.putLong("showAccountId", paramLong2);
    localHttpParams.putString("content", paramString);
    localHttpParams.putInt("anonymousFlag", paramInt2);
    localHttpParams.setTag("sendAppraise");
    HttpRequest.postAsync(sendReputationVoteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends roomId, flag and identity only, a subset of what changeSushe sends.
   */
  public static void changeShehui(long paramLong, int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putInt("flag", paramInt);
    localHttpParams.putString("identity", paramString);
    HttpRequest.postAsync(changeShehuiUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts the full dormitory record, including location and areacode, to changeSushe.
   */
  public static void changeSushe(long paramLong, int paramInt1, String paramString1, String paramString2, String paramString3, int paramInt2, String paramString4, double paramDouble1, double paramDouble2, String paramString5, String paramString6, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putInt("flag", paramInt1);
    localHttpParams.putString("identity", paramString1);
    localHttpParams.putString("school", paramString2);
    localHttpParams.putString("grade", paramString3);
    localHttpParams.putInt("gender", paramInt2);
    localHttpParams.putString("number", paramString4);
    localHttpParams.putDouble("lat", paramDouble1);
    localHttpParams.putDouble("lng", paramDouble2);
    localHttpParams.putString("address", paramString5);
    localHttpParams.putString("areacode", paramString6);
    HttpRequest.postAsync(changeSusheUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * opTimes is sent as a long.
   */
  public static void addGameAction(long paramLong1, long paramLong2, int paramInt1, int paramInt2, long paramLong3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("toAid", paramLong2);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putInt("subtype", paramInt2);
    localHttpParams.putLong("opTimes", paramLong3);
    HttpRequest.postAsync(addGameActionUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * banStatus and time go together with the ids. time is sent as a long.
   */
  public static void banPerson(long paramLong1, long paramLong2, int paramInt, long paramLong3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("personId", paramLong2);
    localHttpParams.putInt("banStatus", paramInt);
    localHttpParams.putLong("time", paramLong3);
    HttpRequest.postAsync(banPersonUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * type is sent as an int together with both ids.
   */
  public static void dealReportRoomIm(long paramLong1, long paramLong2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("showAccountId", paramLong2);
    localHttpParams.putInt("type", paramInt);
    localHttpParams.setTag("dealReportRoomIm");
    HttpRequest.postAsync(dealReportRoomImUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The tag is whatever string the caller supplies, not a fixed name.
   */
  public static void getReputationRate(long paramLong1, long paramLong2, int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("showAccountId", paramLong2);
    localHttpParams.putInt("subType", paramInt);
    localHttpParams.setTag(paramString);
    HttpRequest.postAsync(getRRateUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Creates an event. The positional parameters map, in order, to home_id, start, end, lat, lng,
   * address, areacode, onlineType, payType, limit, average, title, content, logo, medialist, the
   * three contact flags, mobile, jiezhiFlag and jiezhi.
   */
  public static void createEvent(long paramLong1, long paramLong2, long paramLong3, double paramDouble1, double paramDouble2, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, double paramDouble3, String paramString3, String paramString4, String paramString5, String paramString6, int paramInt4, int paramInt5, int paramInt6, String paramString7, int paramInt7, long paramLong4, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("home_id", paramLong1);
    localHttpParams.putLong("start", paramLong2);
    localHttpParams.putLong("end", paramLong3);
    localHttpParams.putDouble("lat", paramDouble1);
    localHttpParams.putDouble("lng", paramDouble2);
    localHttpParams.putString("address", paramString1);
    localHttpParams.putString("areacode", paramString2);
    localHttpParams.putInt("onlineType", paramInt1);
    localHttpParams.putInt("payType", paramInt2);
    localHttpParams.putInt("limit", paramInt3);
    localHttpParams.putDouble("average", paramDouble3);
    localHttpParams.putString("title", paramString3);
    localHttpParams.putString("content", paramString4);
    localHttpParams.putString("logo", paramString5);
    localHttpParams.putString("medialist", paramString6);
    localHttpParams.putInt("nameFlag", paramInt4);
    localHttpParams.putInt("mobileFlag", paramInt5);
    localHttpParams.putInt("emailFlag", paramInt6);
    localHttpParams.putString("mobile", paramString7);
    localHttpParams.putInt("jiezhiFlag", paramInt7);
    localHttpParams.putLong("jiezhi", paramLong4);
    localHttpParams.setTag("addEvent");
    HttpRequest.postAsync(addEventUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Paging goes backwards by chat record id: lastChatRecordId plus num.
   */
  public static void getReportDetailHis(long paramLong1, long paramLong2, long paramLong3, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("showAccountId", paramLong2);
    localHttpParams.putLong("lastChatRecordId", paramLong3);
    localHttpParams.putInt("num", paramInt);
    localHttpParams.setTag("dealReportRoomIm");
    HttpRequest.postAsync(getReportDetailHisUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts a comment through the comment/addComment endpoint. appType is sent as a long here, while
   * addFeedComment sends it as an int.
   */
  public static void sendChatMessage(long paramLong1, long paramLong2, long paramLong3, long paramLong4, String paramString1, String paramString2, long paramLong5, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("appId", paramLong1);
    localHttpParams.putLong("appType", paramLong2);
    // targetId is sent only for ids above 0. Passing 0 or any negative value leaves the key out.
    if (paramLong3 > 0L)
      localHttpParams.putLong("targetId", paramLong3);
    localHttpParams.putLong("receiverAid", paramLong4);
    localHttpParams.putString("content", paramString1);
    localHttpParams.putString("medialist", paramString2);
    localHttpParams.putLong("from_home_id", paramLong5);
    HttpRequest.postAsync(addCommentUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts a comment on a feed. The same home id is not assumed for home_id and from_home_id; the
   * caller supplies both.
   */
  public static void addFeedComment(long paramLong1, long paramLong2, long paramLong3, String paramString1, String paramString2, long paramLong4, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("home_id", paramLong1);
    // Here only the exact value -1 leaves targetId out. 0 and other negatives are sent as they
    // are, unlike sendChatMessage, which leaves out everything at or below 0.
    if (paramLong2 != -1L)
      localHttpParams.putLong("targetId", paramLong2);
    localHttpParams.putInt("appType", paramInt);
    localHttpParams.putLong("appId", paramLong3);
    localHttpParams.putString("content", paramString1);
    localHttpParams.putString("medialist", paramString2);
    localHttpParams.putLong("from_home_id", paramLong4);
    HttpRequest.postAsync(addFeedCommentUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by room and account.
   */
  public static void getReportDetail(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("showAccountId", paramLong2);
    localHttpParams.setTag("getReportDetail");
    HttpRequest.postAsync(getReportDetailUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * paramInt 1 sends the home-level guest invite. Any other value sends the room-level one, which
   * is the only case where roomId is added.
   */
  public static void inviteGuest(long paramLong1, long paramLong2, String paramString, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong1);
    localHttpParams.storeString("num", paramString);
    if (paramInt == 1)
    {
      // The home variant returns before roomId is stored, so the home endpoint never receives a
      // room id.
      HttpRequest.postAsync(inviteHomeGuestUrl, localHttpParams, paramHttpCallback);
      return;
    }
    localHttpParams.storeLong("roomId", paramLong2);
    HttpRequest.postAsync(inviteRoomGuestUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * appType is sent as a long.
   */
  public static void getEventCommentList(long paramLong1, long paramLong2, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("appId", paramLong1);
    localHttpParams.putLong("appType", paramLong2);
    localHttpParams.putString("existIds", paramString);
    HttpRequest.postAsync(getEventCommentListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * paramInt 1 accepts a room guest invite and any other value a room fans invite. Both get the
   * same four keys.
   */
  public static void receiveRoomInvite(long paramLong1, long paramLong2, String paramString1, String paramString2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("roomId", paramLong2);
    localHttpParams.putString("inviteId", paramString1);
    localHttpParams.putString("inviteCode", paramString2);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(receiveRoomGuestInviteUrl, localHttpParams, paramHttpCallback);
      return;
    }
    HttpRequest.postAsync(receiveRoomFansInviteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * keyword is sent as a long.
   */
  public static void searchAccount(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("keyword", paramLong);
    localHttpParams.setTag("searchAccount");
    HttpRequest.postAsync(searchAccountListUrl, localHttpParams, paramHttpCallback);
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
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong);
    HttpRequest.postAsync(followPersonUrl, localHttpParams, (HttpCallback) local2);
  }

  /**
   * Posts a feed through the dynamic publish endpoint with fktype fixed at 1. The notice, white
   * and black id lists are sent as empty strings, so the keys are present but carry nothing.
   */
  public static void publishFeed(long paramLong, String paramString1, double paramDouble1, double paramDouble2, String paramString2, int paramInt, String paramString3, String paramString4, int paramInt1, String paramString5, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("fkid", paramLong);
    localHttpParams.putInt("fktype", 1);
    localHttpParams.putString("content", paramString1);
    localHttpParams.putInt("seetype", paramInt);
    localHttpParams.putString("areacode", paramString2);
    localHttpParams.putString("location", paramString3);
    localHttpParams.putString("noticeaids", "");
    localHttpParams.putString("whiteaids", "");
    localHttpParams.putString("blackaids", "");
    localHttpParams.putString("syncrange", paramString4);
    localHttpParams.putString("medialist", paramString5);
    localHttpParams.putDouble("lat", paramDouble1);
    localHttpParams.putDouble("lng", paramDouble2);
    localHttpParams.putDouble("lng", paramDouble2);
    // actionflag is only in this path. publishDynamic does not send it.
    localHttpParams.putInt("actionflag", paramInt1);
    localHttpParams.setTag("dynamicPublish");
    HttpRequest.postAsync(publishDynamicUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * paramInt1 picks the endpoint: exactly 0 loads newer topics, and any other value loads older
   * ones. existIds and status are sent either way.
   */
  public static void getTopicList(long paramLong, String paramString, int paramInt1, int paramInt2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("existIds", paramString);
    localHttpParams.putInt("status", paramInt2);
    if (paramInt1 == 0)
    {
      HttpRequest.postAsync(getTopicNewUrl, localHttpParams, paramHttpCallback);
      return;
    }
    HttpRequest.postAsync(getTopicOldUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * paramInt 1 lists saved feeds and any other value lists bought feeds, both keyed by person_id
   * and existIds.
   */
  public static void getBuyFeeds(long paramLong, String paramString, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("person_id", paramLong);
    localHttpParams.putString("existIds", paramString);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(getSaveFeedListUrl, localHttpParams, paramHttpCallback);
      return;
    }
    HttpRequest.postAsync(getMyBuyFeedListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * remark goes with the showAccountId it applies to.
   */
  public static void setRemark(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("showAccountId", paramLong);
    localHttpParams.putString("remark", paramString);
    localHttpParams.setTag("setRemark");
    HttpRequest.postAsync(setRemarkUrl, localHttpParams, paramHttpCallback);
  }

  public static void sendVote(long paramLong1, String paramString1, String paramString2, int paramInt1, long paramLong2, int paramInt2, int paramInt3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putString("title", paramString1);
    localHttpParams.putString("options", paramString2);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putLong("end", paramLong2);
    localHttpParams.putInt("anonymous", paramInt2);
    localHttpParams.putInt("maxChoose", paramInt3);
    // The URL doubles as the tag. options is sent as one pre-built string.
    localHttpParams.setTag(sendVoteUrl);
    HttpRequest.postAsync(sendVoteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * paramInt 1 accepts a home guest invite and any other value a home fans invite. The keys are
   * the same in both cases.
   */
  public static void receiveHomeInvite(long paramLong, String paramString1, String paramString2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("inviteId", paramString1);
    localHttpParams.putString("inviteCode", paramString2);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(receiveHomeGuestInviteUrl, localHttpParams, paramHttpCallback);
      return;
    }
    HttpRequest.postAsync(receiveHomeFansInviteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * date is a string, passed through unchanged.
   */
  public static void getDateFeedList(long paramLong, String paramString1, String paramString2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("date", paramString1);
    localHttpParams.putString("existIds", paramString2);
    HttpRequest.postAsync(getDateZbzqFeedListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The logo comes from the last string parameter, paramString4, not from the first. name, des and
   * keywords come from paramString1 to paramString3 in that order.
   */
  public static void updateHomeInfo(long paramLong, String paramString1, String paramString2, String paramString3, int paramInt1, String paramString4, int paramInt2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("logo", paramString4);
    localHttpParams.putString("name", paramString1);
    localHttpParams.putString("des", paramString2);
    localHttpParams.putString("keywords", paramString3);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putInt("color", paramInt2);
    localHttpParams.setTag("updateInfo");
    HttpRequest.postAsync(updateInfoUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The create URL is used as the tag.
   */
  public static void createNotice(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putString("title", paramString1);
    localHttpParams.putString("content", paramString2);
    localHttpParams.putString("image", paramString3);
    localHttpParams.setTag(createNoticeUrl);
    HttpRequest.postAsync(createNoticeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses store* for every key, as the other home and room setup calls do.
   */
  public static void createRoom(long paramLong, String paramString1, String paramString2, String paramString3, String paramString4, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    localHttpParams.storeString("name", paramString1);
    localHttpParams.storeString("logo", paramString2);
    localHttpParams.storeString("des", paramString3);
    localHttpParams.storeString("welcome", paramString4);
    localHttpParams.storeString("welcome", paramString4);
    HttpRequest.postAsync(createRoomUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * "type" comes from the last string parameter, paramString4. logo and des come from paramString2
   * and paramString3.
   */
  public static void updateRoom(long paramLong, String paramString1, String paramString2, String paramString3, String paramString4, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("roomId", paramLong);
    localHttpParams.storeString("name", paramString1);
    localHttpParams.storeString("type", paramString4);
    localHttpParams.storeString("logo", paramString2);
    localHttpParams.storeString("des", paramString3);
    HttpRequest.postAsync(updateRoomUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * true adds the person to often-followed, false removes them. The same personId key goes to both
   * endpoints.
   */
  public static void setOftenFollow(long paramLong, boolean paramBoolean, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong);
    if (paramBoolean)
    {
      HttpRequest.postAsync(addOftenFollowUrl, localHttpParams, paramHttpCallback);
      return;
    }
    HttpRequest.postAsync(deleteOftenContactFollowUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void getBlackList(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.setTag("getBlackList");
    HttpRequest.postAsync(getBlackListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Copies the editable profile fields of a CloudContact into one editProfile request. Optional
   * fields such as logo and birthday are left out entirely when absent, not sent as empty values.
   */
  public static void editProfile(CloudContact paramCloudContact, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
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
      localHttpParams.putString("logo", str1);
    }
    localHttpParams.putInt("state", paramCloudContact.getStatus());
    localHttpParams.putString("logos", paramCloudContact.getLogos());
    // "lastName" and "name" both carry getName(), so the two keys always hold the same value.
    localHttpParams.putString("lastName", paramCloudContact.getName());
    localHttpParams.putString("name", paramCloudContact.getName());
    localHttpParams.putString("title", paramCloudContact.getTitle());
    localHttpParams.putString("address", paramCloudContact.getAddress());
    localHttpParams.putInt("singleFlag", paramCloudContact.getSingleFlag());
    localHttpParams.putInt("gender", paramCloudContact.getGender());
    // "des" is always present. An empty or null signature is sent as "" rather than being skipped.
    String str2 = "";
    if (!StringUtil.isEmpty(paramCloudContact.getSignature()))
      str2 = paramCloudContact.getSignature();
    localHttpParams.putString("des", str2);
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
      localHttpParams.putInt("yy", localCalendar1.get(1));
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
      localHttpParams.putString("mm", str3);
      // Field 5 is Calendar.DAY_OF_MONTH. It goes as an int with no padding, so "1990-03-07" sends
      // dd = 7, while mm is sent as the string "03".
      localHttpParams.putInt("dd", localCalendar1.get(5));
    }
    // The company, occupation and university values come from getCloudContactExt(), and hometown
    // comes from the contact itself.
    localHttpParams.putString("companyName", paramCloudContact.getCloudContactExt().getCompany());
    localHttpParams.putString("occupation", paramCloudContact.getCloudContactExt().getOccupation());
    localHttpParams.putString("hometown", paramCloudContact.getHometown());
    localHttpParams.putString("university", paramCloudContact.getCloudContactExt().getUniversity());
    localHttpParams.setTag("editMTProfile");
    HttpRequest.postAsync(editProfileUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * pageSize is fixed at 20. Only the page number comes from the caller.
   */
  public static void searchSchool(String paramString, int paramInt1, int paramInt2, double paramDouble1, double paramDouble2, int paramInt3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("name", paramString);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putInt("subType", paramInt2);
    localHttpParams.putDouble("lat", paramDouble1);
    localHttpParams.putDouble("lng", paramDouble2);
    localHttpParams.putInt("pageNum", paramInt3);
    localHttpParams.putInt("pageSize", 20);
    HttpRequest.postAsync(searchSchoolUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Searches dynamics by text. An empty or null query returns without sending anything, so the
   * callback is never invoked in that case.
   */
  public static void searchDynamics(String paramString, int paramInt1, int paramInt2, HttpCallback paramHttpCallback)
  {
    if (StringUtil.isEmpty(paramString))
      return;
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("query", paramString);
    localHttpParams.putInt("pagesize", paramInt1);
    localHttpParams.putInt("lastid", paramInt2);
    // The URL itself serves as the tag.
    localHttpParams.setTag(searchDynamicsUrl);
    HttpRequest.postAsync(searchDynamicsUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Answers invites from the ids in inviteAids with the given status. The current location is read
   * at call time and sent along with it.
   */
  public static void receiveInvite(String paramString, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("inviteAids", paramString);
    localHttpParams.putInt("status", paramInt);
    // The coordinates come from LocationHelper when the call is made, not from anything the caller
    // passes in.
    localHttpParams.putDouble("lat", LocationHelper.getLatitude(BaseApplication.getInstance()));
    localHttpParams.putDouble("lng", LocationHelper.getLongitude(BaseApplication.getInstance()));
    localHttpParams.setTag("receiveInvite");
    HttpRequest.postAsync(receiveInviteUrl, localHttpParams, paramHttpCallback);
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
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("personIds", paramString);
    HttpRequest.postAsync(followPersonsUrl, localHttpParams, (HttpCallback) local3);
  }

  /**
   * Posts a new feed. Several fields are optional and are left out of the request rather than sent
   * as empty or zero.
   */
  public static void addFeed(String paramString1, String paramString2, long paramLong1, int paramInt1, long paramLong2, String paramString3, String paramString4, String paramString5, double paramDouble, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("title", paramString1);
    localHttpParams.putString("content", paramString2);
    localHttpParams.putLong("home_id", paramLong1);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putLong("mtype", paramLong2);
    // medialist is only sent when non-empty. TextUtils.isEmpty is also true for null, so null
    // omits the key as well.
    if (!TextUtils.isEmpty(paramString3))
      localHttpParams.putString("medialist", paramString3);
    if (!TextUtils.isEmpty(paramString4))
      localHttpParams.putString("extraHomeIds", paramString4);
    // atPersonIds and price are always sent, even when empty or zero.
    localHttpParams.putString("atPersonIds", paramString5);
    localHttpParams.putDouble("price", paramDouble);
    // Each count is sent only when strictly positive. 0 or a negative value omits the key.
    if (paramInt2 > 0)
      localHttpParams.putInt("countC", paramInt2);
    if (paramInt3 > 0)
      localHttpParams.putInt("countP", paramInt3);
    // The order of the parameters and the keys is crossed here. paramInt5 becomes "countA" and
    // paramInt4 becomes "countV", so callers must pass the V count before the A count.
    if (paramInt5 > 0)
      localHttpParams.putInt("countA", paramInt5);
    if (paramInt4 > 0)
      localHttpParams.putInt("countV", paramInt4);
    // noComment and noShare follow the same rule: sent only when greater than 0.
    if (paramInt6 > 0)
      localHttpParams.putInt("noComment", paramInt6);
    if (paramInt7 > 0)
      localHttpParams.putInt("noShare", paramInt7);
    localHttpParams.setTag("addFeed");
    HttpRequest.postAsync(addFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * parentCode and names are both strings.
   */
  public static void editInterest(String paramString1, String paramString2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("parentCode", paramString1);
    localHttpParams.putString("names", paramString2);
    localHttpParams.setTag("editInterest");
    HttpRequest.postAsync(editInterestUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Creates a home. Note that logo is the fourth string parameter (paramString4), after type.
   * keywords, inviteAids and inviteFansAids are left out when empty.
   */
  public static void createHome(String paramString1, String paramString2, String paramString3, int paramInt1, String paramString4, int paramInt2, int paramInt3, String paramString5, String paramString6, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("logo", paramString4);
    localHttpParams.putString("name", paramString1);
    localHttpParams.putString("des", paramString2);
    if (!TextUtils.isEmpty(paramString3))
      localHttpParams.putString("keywords", paramString3);
    localHttpParams.putInt("type", paramInt1);
    localHttpParams.putInt("color", paramInt2);
    localHttpParams.putInt("privacy", paramInt3);
    if (!TextUtils.isEmpty(paramString5))
      localHttpParams.putString("inviteAids", paramString5);
    if (!TextUtils.isEmpty(paramString6))
      localHttpParams.putString("inviteFansAids", paramString6);
    localHttpParams.setTag("creategroup");
    HttpRequest.postAsync(createHomeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends an invite with optional recipients. mobiles and showAccountIds are each left out when
   * empty, and both may go in the same request.
   */
  public static void sendInvite(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, double paramDouble1, double paramDouble2, long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    if (!TextUtils.isEmpty(paramString2))
      localHttpParams.putString("mobiles", paramString2);
    if (!TextUtils.isEmpty(paramString1))
      localHttpParams.putString("showAccountIds", paramString1);
    if (!TextUtils.isEmpty(paramString3))
      localHttpParams.putString("content", paramString3);
    localHttpParams.putString("content", paramString3);
    localHttpParams.putString("remark", paramString4);
    localHttpParams.putString("source", paramString5);
    localHttpParams.putDouble("lat", paramDouble1);
    localHttpParams.putDouble("lng", paramDouble2);
    // toRoomId and fromRoomId are always sent, including 0.
    localHttpParams.putLong("toRoomId", paramLong1);
    localHttpParams.putLong("fromRoomId", paramLong2);
    localHttpParams.setTag("sendInvite");
    HttpRequest.postAsync(sendInviteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends invitations to account ids, to mobile numbers or to both. Unlike sendInvite, no room ids
   * are included.
   */
  public static void sendInviteByMobile(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, double paramDouble1, double paramDouble2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    // with both account ids and mobiles, only the account ids are sent
    if ((!TextUtils.isEmpty(paramString2)) && (!TextUtils.isEmpty(paramString1)))
    {
      localHttpParams.putString("showAccountIds", paramString1);
    }
    else
    {
      if (!TextUtils.isEmpty(paramString2))
        localHttpParams.putString("mobiles", paramString2);
      if (!TextUtils.isEmpty(paramString1))
        localHttpParams.putString("showAccountIds", paramString1);
    }
    // content is only sent when non-empty, but remark and source are always sent.
    if (!TextUtils.isEmpty(paramString3))
      localHttpParams.putString("content", paramString3);
    localHttpParams.putString("remark", paramString4);
    localHttpParams.putString("source", paramString5);
    localHttpParams.putDouble("lat", paramDouble1);
    localHttpParams.putDouble("lng", paramDouble2);
    localHttpParams.setTag("sendInvite");
    HttpRequest.postAsync(sendInviteUrl, localHttpParams, paramHttpCallback);
  }

  public static void getActionDynamicsForAll(int paramInt, long paramLong, HttpCallback paramHttpCallback)
  {
    // Cursor paging over all action dynamics, using pagesize and lastid.
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("pagesize", paramInt);
    localHttpParams.putLong("lastid", paramLong);
    localHttpParams.setTag("getActionDynamicsForAll");
    HttpRequest.postAsync(getActionDynamicsForAllUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Delegates entirely to RoomApi.getOfficalTagList with the same argument.
   */
  public static void getImData(int paramInt, HttpCallback paramHttpCallback)
  {
    RoomApi.getOfficalTagList(paramInt, paramHttpCallback);
  }

  /**
   * existIds carries ids already loaded, so the endpoint can skip them.
   */
  public static void getFaxian(int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("flag", paramInt);
    localHttpParams.putString("existIds", paramString);
    localHttpParams.setTag("getFaxian");
    HttpRequest.postAsync(getFaxianUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The parameter order differs from the key order: paramInt1 is sent as "title", and paramInt2
   * and paramInt3 are pageNum and pageSize.
   */
  public static void getMemberListByType(long paramLong, int paramInt1, int paramInt2, int paramInt3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    localHttpParams.storeInt("pageNum", paramInt2);
    localHttpParams.storeInt("pageSize", paramInt3);
    localHttpParams.storeInt("title", paramInt1);
    HttpRequest.postAsync(getMemberListByTypeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * paramInt 0 joins as a fan and any other value joins as a free member. Only homeId is sent.
   */
  public static void joinHome(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    if (paramInt == 0)
    {
      HttpRequest.postAsync(joinFansUrl, localHttpParams, paramHttpCallback);
      return;
    }
    HttpRequest.postAsync(joinFreeMemberUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * mtype is sent as an int here, but addFeed sends it as a long.
   */
  public static void getHomeFeedList(long paramLong, int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("home_id", paramLong);
    localHttpParams.putInt("mtype", paramInt);
    localHttpParams.putString("existIds", paramString);
    HttpRequest.postAsync(getHomeFeedListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * visitorAid and type go with the room id.
   */
  public static void getVisitorLogs(long paramLong1, long paramLong2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("visitorAid", paramLong2);
    localHttpParams.putInt("type", paramInt);
    HttpRequest.postAsync(visitorLogUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * sortType picks the ordering, and existIds carries comments already loaded.
   */
  public static void getFeedComments(long paramLong1, long paramLong2, int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("home_id", paramLong1);
    localHttpParams.putString("existIds", paramString);
    localHttpParams.putInt("sortType", paramInt);
    localHttpParams.putLong("feed_id", paramLong2);
    HttpRequest.postAsync(getCommentListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * pagesize is fixed at 10. lastid gives the cursor for the next page.
   */
  public static void getActionDynamics(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("hisid", paramLong1);
    localHttpParams.putInt("pagesize", 10);
    localHttpParams.putLong("lastid", paramLong2);
    localHttpParams.setTag("getActionDynamics");
    HttpRequest.postAsync(getActionDynamicsUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Same branching as inviteGuest: paramInt 1 goes to the home fans endpoint without roomId, and
   * any other value goes to the room fans endpoint with roomId.
   */
  public static void inviteFans(long paramLong1, long paramLong2, String paramString, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong1);
    if (paramInt == 1)
    {
      HttpRequest.postAsync(inviteHomeFansUrl, localHttpParams, paramHttpCallback);
      return;
    }
    localHttpParams.storeLong("roomId", paramLong2);
    HttpRequest.postAsync(inviteRoomFansUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The time goes as a string, not a number, so the caller controls its format.
   */
  public static void updateTopicTime(long paramLong1, long paramLong2, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("topicId", paramLong2);
    localHttpParams.putString("time", paramString);
    HttpRequest.postAsync(setTopicTimeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Only the room id is sent.
   */
  public static void getReportList(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.setTag("getReportList");
    HttpRequest.postAsync(getReportListUrl, localHttpParams, paramHttpCallback);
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
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong);
    HttpRequest.postAsync(unfollowPersonUrl, localHttpParams, (HttpCallback) local1);
  }

  public static void getMyEventList(long paramLong, String paramString, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    // Tagged "getMyCreateEventList" on both branches.
    localHttpParams.putLong("home_id", paramLong);
    localHttpParams.setTag("getMyCreateEventList");
    if (paramInt == 0)
    {
      HttpRequest.postAsync(getMyJoinEventListUrl, localHttpParams, paramHttpCallback);
      return;
    }
    if (paramInt == 1)
      HttpRequest.postAsync(getMySaveEventListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * ids is a single string of invitees for one room.
   */
  public static void inviteToRoom(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putString("ids", paramString);
    HttpRequest.postAsync(inviteToRoomUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * date and days are both strings, passed through unchanged.
   */
  public static void getZbzqState(long paramLong, String paramString1, String paramString2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("date", paramString1);
    localHttpParams.putString("days", paramString2);
    HttpRequest.postAsync(getZbzqStateUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses "id", not "roomId", as the key.
   */
  public static void updateNotice(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("id", paramLong);
    localHttpParams.putString("title", paramString1);
    localHttpParams.putString("content", paramString2);
    localHttpParams.putString("image", paramString3);
    localHttpParams.setTag(updateNoticeUrl);
    HttpRequest.postAsync(updateNoticeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * true calls addUnFollow, false calls deleteUnFollow, with personId as the only key.
   */
  public static void setUnfollow(long paramLong, boolean paramBoolean, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong);
    if (paramBoolean)
    {
      HttpRequest.postAsync(addUnFollowUrl, localHttpParams, paramHttpCallback);
      return;
    }
    HttpRequest.postAsync(deleteUnFollowUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void findBindView(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.setTag("findBindView");
    HttpRequest.postAsync(findBindViewUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * tags is a single caller-built string.
   */
  public static void setPersonTag(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("tags", paramString);
    localHttpParams.setTag("setPersonTag");
    HttpRequest.postAsync(setPersonTagUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * privacy filters the list. getMyHomeListDefault passes -1.
   */
  public static void getMyHomeList(int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("privacy", paramInt);
    HttpRequest.postAsync(getMyHomeListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * title is the one applied for.
   */
  public static void setTitleApply(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putInt("title", paramInt);
    HttpRequest.postAsync(sendTitleApplyUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * jsonstr is passed through as a string, so the caller is responsible for its format.
   */
  public static void setHomeTopicTime(long paramLong, int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    localHttpParams.storeInt("day", paramInt);
    localHttpParams.storeString("jsonstr", paramString);
    HttpRequest.postAsync(setHomeTopicTimeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * flag is sent together with both ids.
   */
  public static void deleteRoomPerson(long paramLong1, long paramLong2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("personId", paramLong2);
    localHttpParams.putInt("flag", paramInt);
    HttpRequest.postAsync(deleteRoomPersonUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * roomId and hisid, as in heartbeatHomePage.
   */
  public static void getBanterFace(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("hisid", paramLong2);
    HttpRequest.postAsync(getBanterFaceUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * One account id is sent under the key "ids".
   */
  public static void addBlackUser(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("ids", paramLong);
    localHttpParams.setTag("addBlackUser");
    HttpRequest.postAsync(addBlackUserUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * target is the caller's string of chosen options.
   */
  public static void pickVote(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("voteId", paramLong);
    localHttpParams.putString("target", paramString);
    localHttpParams.setTag(pickVoteUrl);
    HttpRequest.postAsync(pickVoteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Joining an event sends the name, mobile and email as given.
   */
  public static void joinEvent(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.putString("name", paramString1);
    localHttpParams.putString("mobile", paramString2);
    localHttpParams.putString("email", paramString3);
    localHttpParams.setTag("joinEvent");
    HttpRequest.postAsync(joinEventUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts to the keyword list endpoint (/home/getKeywordList) with no parameters.
   */
  public static void getTagList(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.setTag("getTagList");
    HttpRequest.postAsync(getKeywordListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * ids is a single caller-built string.
   */
  public static void hideActionDynamics(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("ids", paramString);
    localHttpParams.setTag("hideActionDynamics");
    HttpRequest.postAsync(hideActionDynamicsUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Only pageNum is sent. The page size is left to the server.
   */
  public static void getMyFeedList(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("home_id", paramLong);
    localHttpParams.putInt("pageNum", paramInt);
    HttpRequest.postAsync(getMyFeedListUrl, localHttpParams, paramHttpCallback);
  }

  public static void setTitle(long paramLong1, long paramLong2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    // personId and title go with the home id.
    localHttpParams.putLong("personId", paramLong2);
    localHttpParams.putInt("title", paramInt);
    HttpRequest.postAsync(setTitleUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends roomId together with hisid.
   */
  public static void heartbeatHomePage(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("hisid", paramLong2);
    HttpRequest.postAsync(heartbeatHomePageUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * As in addBlackUser, one id goes under the key "ids".
   */
  public static void removeBlackUser(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("ids", paramLong);
    localHttpParams.setTag("removeBlackUser");
    HttpRequest.postAsync(removeBlackUserUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * facepath is the new face path.
   */
  public static void changeBanterFace(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.putString("facepath", paramString);
    HttpRequest.postAsync(changeBanterFaceUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * time and atAids are left out when empty.
   */
  public static void createTopic(long paramLong, String paramString1, String paramString2, String paramString3, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("content", paramString1);
    if (!TextUtils.isEmpty(paramString2))
      localHttpParams.putString("time", paramString2);
    if (!TextUtils.isEmpty(paramString3))
      localHttpParams.putString("atAids", paramString3);
    HttpRequest.postAsync(addTopicUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void searchRoomRecommend(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.setTag("searchRoomRecommend");
    HttpRequest.postAsync(searchRoomRecommendUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * faids is a single caller-built string.
   */
  public static void addDonotLookAtFAids(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("faids", paramString);
    localHttpParams.setTag("addDonotLookAtFAids");
    HttpRequest.postAsync(addDonotLookAtFAidsUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * title is sent with homeId only.
   */
  public static void agreeTitle(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putInt("title", paramInt);
    HttpRequest.postAsync(agreeTitleUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The same three keys as setTitle, posted to cancelTitle.
   */
  public static void cancelTitle(long paramLong1, long paramLong2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("personId", paramLong2);
    localHttpParams.putInt("title", paramInt);
    HttpRequest.postAsync(cancelTitleUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * A single person id is sent under the plural key "personIds".
   */
  public static void deleteHomePerson(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("personIds", paramLong2);
    HttpRequest.postAsync(deleteHomePersonUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses "id" as the key, with the URL as the tag.
   */
  public static void deleteNotice(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("id", paramLong);
    localHttpParams.setTag(deleteNoticeUrl);
    HttpRequest.postAsync(deleteNoticeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by activeId with existIds.
   */
  public static void getActiveCommentList(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("activeId", paramLong);
    localHttpParams.putString("existIds", paramString);
    HttpRequest.postAsync(getActiveCommentListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends no parameters.
   */
  public static void getMyPower(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    HttpRequest.postAsync(getMyPowerUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * ids is a single string, so several feeds can be deleted in one call.
   */
  public static void deleteFeed(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("ids", paramString);
    HttpRequest.postAsync(deleteFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * title is sent with homeId only.
   */
  public static void refuseTitle(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putInt("title", paramInt);
    HttpRequest.postAsync(refuseTitleUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The first long is home_id and the second is feed_id, even though feed_id is stored first.
   */
  public static void likeFeed(long paramLong1, long paramLong2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("feed_id", paramLong2);
    localHttpParams.putLong("home_id", paramLong1);
    localHttpParams.putInt("flag", paramInt);
    HttpRequest.postAsync(likeFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The person id comes first and the home id second. That order is the reverse of most home calls
   * here.
   */
  public static void getHomePerson(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong1);
    localHttpParams.putLong("homeId", paramLong2);
    HttpRequest.postAsync(getHomePersonUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by showAccountId, not personId.
   */
  public static void deleteOftenContact(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("showAccountId", paramLong);
    localHttpParams.setTag("deleteOftenContact");
    HttpRequest.postAsync(deleteOftenContactUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by targetId with existIds.
   */
  public static void getSubCommentList(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("targetId", paramLong);
    localHttpParams.putString("existIds", paramString);
    HttpRequest.postAsync(getSubCommentListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void getChildInterest(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.setTag("getChildInterest");
    HttpRequest.postAsync(getChildInterestUrl, localHttpParams, paramHttpCallback);
  }

  public static void editAllInterest(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    // interestJson is passed through as a string.
    localHttpParams.putString("interestJson", paramString);
    localHttpParams.setTag("editAllInterest");
    HttpRequest.postAsync(editAllInterestUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * flag sets whether the event is saved.
   */
  public static void saveEvent(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.putInt("flag", paramInt);
    localHttpParams.setTag("saveEvent");
    HttpRequest.postAsync(saveEventUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The same three keys as setTitle, posted to agreeTitleApply.
   */
  public static void agreeTitleApply(long paramLong1, long paramLong2, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("personId", paramLong2);
    localHttpParams.putInt("title", paramInt);
    HttpRequest.postAsync(agreeTitleApplyUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Same argument order as likeFeed: home id first, then feed id.
   */
  public static void unlikeFeed(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("feed_id", paramLong2);
    localHttpParams.putLong("home_id", paramLong1);
    HttpRequest.postAsync(unlikeFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by showAccountId.
   */
  public static void addOftenContact(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("showAccountId", paramLong);
    localHttpParams.setTag("addOftenContact");
    HttpRequest.postAsync(addOftenContactUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by person_id with existIds.
   */
  public static void getPersonFeedList(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("person_id", paramLong);
    localHttpParams.putString("existIds", paramString);
    HttpRequest.postAsync(getPersonFeedListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses -1 as the privacy value.
   */
  public static void getMyHomeListDefault(HttpCallback paramHttpCallback)
  {
    getMyHomeList(-1, paramHttpCallback);
  }

  /**
   * Only a tag is sent.
   */
  public static void getChildIndustry(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.setTag("getChildIndustry");
    HttpRequest.postAsync(getChildIndustryUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * type selects which list of people comes back.
   */
  public static void getEventPersonList(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.putInt("type", paramInt);
    localHttpParams.setTag("getPersonList");
    HttpRequest.postAsync(getPersonListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by homeId and personId.
   */
  public static void unbanPerson(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("personId", paramLong2);
    HttpRequest.postAsync(unbanPersonUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts to the getVote endpoint, with the URL as the tag.
   */
  public static void getVoteDetail(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("voteId", paramLong);
    localHttpParams.setTag(getVoteUrl);
    HttpRequest.postAsync(getVoteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by home_id with existIds.
   */
  public static void getMyFeedCommentList(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("home_id", paramLong);
    localHttpParams.putString("existIds", paramString);
    HttpRequest.postAsync(getMyFeedCommentListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends no parameters, only a tag.
   */
  public static void getRoomList(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.setTag("getRoomList");
    HttpRequest.postAsync(getRoomListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The background string is stored under "background".
   */
  public static void setBackground(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeString("background", paramString);
    HttpRequest.postAsync(setBackgroundUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * flag is sent with store* like the other room settings here.
   */
  public static void changeStartState(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("roomId", paramLong);
    localHttpParams.storeInt("flag", paramInt);
    HttpRequest.postAsync(changeStartStateUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Only the home and person ids are sent. No title goes with them.
   */
  public static void refuseTitleApply(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong1);
    localHttpParams.putLong("personId", paramLong2);
    HttpRequest.postAsync(refuseTitleApplyUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The URL is the tag, as in the other vote calls.
   */
  public static void deleteVote(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("voteId", paramLong);
    localHttpParams.setTag(deleteVoteUrl);
    HttpRequest.postAsync(deleteVoteUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * titleJson is passed through as a string.
   */
  public static void updateTitleJson(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("titleJson", paramString);
    HttpRequest.postAsync(updateTitleJsonUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sends no parameters.
   */
  public static void getMyHomeRunningTopicList(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    HttpRequest.postAsync(getMyHomeRunningTopicListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * homeIds is one string whose order the caller sets.
   */
  public static void setHomeOrder(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("homeIds", paramString);
    HttpRequest.postAsync(setHomeOrderUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * flag is sent with store* for this room.
   */
  public static void changeMyMessageFlag(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("roomId", paramLong);
    localHttpParams.storeInt("flag", paramInt);
    HttpRequest.postAsync(changeMyMessageFlagUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses event_id and person_id with underscores.
   */
  public static void rejectEvent(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong1);
    localHttpParams.putLong("person_id", paramLong2);
    localHttpParams.setTag("rejectEvent");
    HttpRequest.postAsync(rejectEventUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Tagged "getStat".
   */
  public static void getRoomStat(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    localHttpParams.setTag("getStat");
    HttpRequest.postAsync(getRoomStatUrl, localHttpParams, paramHttpCallback);
  }

  public static void getMyCreateEventList(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    // Only home_id is sent.
    localHttpParams.putLong("home_id", paramLong);
    localHttpParams.setTag("getMyCreateEventList");
    HttpRequest.postAsync(getMyCreateEventListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * time is sent as a string.
   */
  public static void getMyTopicList(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("time", paramString);
    HttpRequest.postAsync(getMyTopicListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * type is sent as an int along with homeId.
   */
  public static void setTopicTimeBefore(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putInt("type", paramInt);
    localHttpParams.setTag("setTopicTimeBefore");
    HttpRequest.postAsync(setTopicTimeBeforeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * lastId is the cursor into the fans list.
   */
  public static void getFansList(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong1);
    localHttpParams.putLong("lastId", paramLong2);
    HttpRequest.postAsync(getFansListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by showAccountId only.
   */
  public static void getAllRoomReputation(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("showAccountId", paramLong);
    localHttpParams.setTag("getAllRoomReputation");
    HttpRequest.postAsync(getAllRoomReputationUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * flag is sent as a string here, unlike the int flags elsewhere.
   */
  public static void changeEventBaoming(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.putString("flag", paramString);
    localHttpParams.setTag("changeEventBaoming");
    HttpRequest.postAsync(changeEventBaomingUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The time string serves both as the "time" value and as the request tag.
   */
  public static void getMyHomeYugaoTopicList(String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putString("time", paramString);
    localHttpParams.setTag(paramString);
    HttpRequest.postAsync(getMyHomeYugaoTopicListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * type selects the kind of content.
   */
  public static void getPersonFeedActiveByTuwen(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong);
    localHttpParams.putInt("type", paramInt);
    HttpRequest.postAsync(getPersonFeedActiveByTuwenUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Posts to the topic addSeeCount endpoint with both room and topic id.
   */
  public static void addViewCount(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong1);
    localHttpParams.putLong("topicId", paramLong2);
    HttpRequest.postAsync(addSeeCountUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Tagged "delActionDynamicById".
   */
  public static void deleteActionDynamic(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("id", paramLong);
    localHttpParams.setTag("delActionDynamicById");
    HttpRequest.postAsync(delActionDynamicByIdUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * pingzheng is sent as a string together with the event id.
   */
  public static void qiandao(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.putString("pingzheng", paramString);
    localHttpParams.setTag("qiandao");
    HttpRequest.postAsync(qiandaoUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * disturbFlag is sent per person.
   */
  public static void setFollowMsgDisturb(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong);
    localHttpParams.putInt("disturbFlag", paramInt);
    HttpRequest.postAsync(setFollowMsgDisturbUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Only roomId is sent.
   */
  public static void cleanBanterFace(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    HttpRequest.postAsync(cleanBanterFaceUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The email address is sent as given.
   */
  public static void sendExcelEmail(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.putString("email", paramString);
    localHttpParams.setTag("sendExcelEmail");
    HttpRequest.postAsync(sendExcelEmailUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by "aid" with a status int.
   */
  public static void setDisturb(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("aid", paramLong);
    localHttpParams.putInt("status", paramInt);
    HttpRequest.postAsync(setDisturbUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Only homeId is sent.
   */
  public static void getHomeDetail(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses the same endpoint as updateHomeInfo but sends only homeId and name, under its own tag
   * "updateInfoName".
   */
  public static void updateHomeName(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("name", paramString);
    localHttpParams.setTag("updateInfoName");
    HttpRequest.postAsync(updateInfoUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Only homeId is sent.
   */
  public static void leaveHome(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    HttpRequest.postAsync(leaveHomeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * The time string identifies which scheduled slot is removed.
   */
  public static void deleteTopicTime(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("time", paramString);
    HttpRequest.postAsync(deleteTopicTimeUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by feedId in camelCase.
   */
  public static void saveFeed(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("feedId", paramLong);
    HttpRequest.postAsync(saveFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Uses store* for homeId and existIds.
   */
  public static void getHomeHistoricTopics(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    localHttpParams.storeString("existIds", paramString);
    HttpRequest.postAsync(getHomeHistoricTopicListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by feedId, as in saveFeed.
   */
  public static void unsaveFeed(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("feedId", paramLong);
    HttpRequest.postAsync(unSaveFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * reportCause is free text from the caller.
   */
  public static void reportFeed(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("feedId", paramLong);
    localHttpParams.putString("reportCause", paramString);
    HttpRequest.postAsync(reportFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Keyed by feed_id with an underscore.
   */
  public static void getFeed(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("feed_id", paramLong);
    HttpRequest.postAsync(getFeedUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Same shape as reportFeed, keyed by feedCommentId.
   */
  public static void reportFeedComment(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("feedCommentId", paramLong);
    localHttpParams.putString("reportCause", paramString);
    HttpRequest.postAsync(reportFeedCommentUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * comment_id with an underscore, matching likeFeedComment.
   */
  public static void deleteFeedComment(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("comment_id", paramLong);
    HttpRequest.postAsync(deleteFeedCommentUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Same shape as reportFeed, keyed by topicId.
   */
  public static void reportTopic(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("topicId", paramLong);
    localHttpParams.putString("reportCause", paramString);
    HttpRequest.postAsync(reportTopicUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Tagged "getEvent".
   */
  public static void getEvent(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.setTag("getEvent");
    HttpRequest.postAsync(getEventUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Same shape as reportFeed, keyed by showAccountId.
   */
  public static void reportUser(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("showAccountId", paramLong);
    localHttpParams.putString("reportCause", paramString);
    HttpRequest.postAsync(reportUserUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Tagged "endEvent".
   */
  public static void endEvent(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("event_id", paramLong);
    localHttpParams.setTag("endEvent");
    HttpRequest.postAsync(endEventUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * guestAids is one caller-built string.
   */
  public static void addHomeGuest(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("homeId", paramLong);
    localHttpParams.putString("guestAids", paramString);
    HttpRequest.postAsync(addHomeGuestUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void getHomeRoomList(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeRoomListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void getForecast(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getForecastUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void getTopicHomeSetting(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    // Sent with store*.
    localHttpParams.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getTopicHomeSettingUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*.
   */
  public static void getHomeTopicList(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("homeId", paramLong);
    HttpRequest.postAsync(getHomeTopicListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sent with store*, as in unlikeTopic.
   */
  public static void likeTopic(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.storeLong("topicId", paramLong);
    HttpRequest.postAsync(likeTopicUrl, localHttpParams, paramHttpCallback);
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
  public static void getHallList(HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    HttpRequest.postAsync(getJoinRoomListUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Profile of one person as seen from sourceType (0 for a plain profile view).
   */
  public static void getMobilePerson(int paramInt, long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("sourceType", paramInt);
    localHttpParams.putLong("personId", paramLong);
    localHttpParams.setTag("getMobilePerson");
    HttpRequest.postAsync(getMobilePersonUrl, localHttpParams, paramHttpCallback);
  }

  public static void getPersonInfo(int paramInt, long paramLong, HttpCallback paramHttpCallback)
  {
    getMobilePerson(paramInt, paramLong, paramHttpCallback);
  }

  /**
   * Follow, like and fans counts of one person.
   */
  public static void getUserStatistics(int paramInt, long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("sourceType", paramInt);
    localHttpParams.putLong("personId", paramLong);
    HttpRequest.postAsync(getUserStatisticsUrl, localHttpParams, paramHttpCallback);
  }

  public static void getPowerValue(int paramInt, long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("sourceType", paramInt);
    localHttpParams.putLong("personId", paramLong);
    HttpRequest.postAsync(getMyPowerUrl, localHttpParams, paramHttpCallback);
  }

  public static void removeFromBlackList(long paramLong, HttpCallback paramHttpCallback)
  {
    removeBlackUser(paramLong, paramHttpCallback);
  }

  public static void removeRoomPerson(long paramLong1, long paramLong2, HttpCallback paramHttpCallback)
  {
    deleteRoomPerson(paramLong1, paramLong2, 0, paramHttpCallback);
  }

  /**
   * Leaves a group chat.
   */
  public static void exitGroup(long paramLong, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("roomId", paramLong);
    HttpRequest.postAsync(leaveRoomUrl, localHttpParams, paramHttpCallback);
  }

  public static void updateGroupName(long paramLong, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("discussId", paramLong);
    localHttpParams.putString("name", paramString);
    HttpRequest.postAsync(updateDiscussUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Sets the title (join flag) of a member.
   */
  public static void changeJoinFlag(long paramLong, int paramInt, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putLong("personId", paramLong);
    localHttpParams.putInt("title", paramInt);
    HttpRequest.postAsync(changeJoinFlagUrl, localHttpParams, paramHttpCallback);
  }

  /**
   * Discovery feed page; existIds are the ids already shown, sent for load-more.
   */
  public static void getDateFeedList(int paramInt, String paramString, HttpCallback paramHttpCallback)
  {
    HttpParams localHttpParams = new HttpParams();
    localHttpParams.putInt("pageNum", paramInt);
    localHttpParams.putString("existIds", paramString);
    HttpRequest.postAsync(getDiscoveryDynamicUrl, localHttpParams, paramHttpCallback);
  }
}
