package com.valleren.zq.api;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ApiCallback;

/**
 * 帖子、评论、圈子连接、亲密度等接口，结果以 ApiCallback.ApiResultListener 返回 data
 */
public class PostApi {

    /**
     * 圈子连接（上级/下级圈子）
     */
    public static final String getQuanLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/getLink";
    public static final String getQuanLinkListUrl = ServerConfig.baseUrlWithSlash + "homeLink/getLinkList";
    public static final String applyUpLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/applyUpLink";
    public static final String relieveUpLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/relieveUpLink";
    public static final String removeLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/removeLink";
    public static final String inviteDownLinksUrl = ServerConfig.baseUrlWithSlash + "homeLink/inviteDownLinks";
    /**
     * 亲密度
     */
    public static final String getIntimacyListUrl = ServerConfig.baseUrlWithSlash + "intimacy/getIntimacyList";
    public static final String getIntimacyFriendsUrl = ServerConfig.baseUrlWithSlash + "intimacy/getIntimacyFriends";
    /**
     * 邀请链接
     */
    public static final String createInviteUrlUrl = ServerConfig.baseUrlWithSlash + "home/createInviteUrl";
    public static final String createShareInviteUrlUrl = ServerConfig.baseUrlWithSlash + "home/createShareInviteUrl";
    /**
     * 辩论话题站队
     */
    public static final String joinDebateUrl = ServerConfig.baseUrlWithSlash + "topic/joinDebate";
    /**
     * 好友列表
     */
    public static final String getContactListUrl = ServerConfig.baseUrlWithSlash + "relation/getContactList";
    /**
     * 地图上的帖子
     */
    public static final String getBendiFeedUrl = ServerConfig.baseUrlWithSlash + "feed/getBendi";

    public static void addComment(long homeId, long replyId, long postId, String content, String medialist,
                                  long fromHomeId, int appType, ApiCallback.ApiResultListener listener) {
        GroupApi.addFeedComment(homeId, replyId, postId, content, medialist, fromHomeId, appType, new ApiCallback(listener));
    }

    public static void deleteComment(long commentId, ApiCallback.ApiResultListener listener) {
        GroupApi.deleteFeedComment(commentId, new ApiCallback(listener));
    }

    public static void getCommentList(long homeId, long postId, int sortType, String existIds, ApiCallback.ApiResultListener listener) {
        GroupApi.getFeedComments(homeId, postId, sortType, existIds, new ApiCallback(listener));
    }

    public static void likeComment(long commentId, ApiCallback.ApiResultListener listener) {
        GroupApi.likeFeedComment(commentId, new ApiCallback(listener));
    }

    public static void cancelLikeComment(long commentId, ApiCallback.ApiResultListener listener) {
        GroupApi.unlikeFeedComment(commentId, new ApiCallback(listener));
    }

    public static void reportComment(long commentId, String reason, ApiCallback.ApiResultListener listener) {
        GroupApi.reportFeedComment(commentId, reason, new ApiCallback(listener));
    }

    public static void getPostDetail(long postId, ApiCallback.ApiResultListener listener) {
        GroupApi.getFeed(postId, new ApiCallback(listener));
    }

    public static void deletePosts(String postIds, ApiCallback.ApiResultListener listener) {
        GroupApi.deleteFeed(postIds, new ApiCallback(listener));
    }

    public static void reportPost(long postId, String reason, ApiCallback.ApiResultListener listener) {
        GroupApi.reportFeed(postId, reason, new ApiCallback(listener));
    }

    public static void likePost(long homeId, long postId, int flag, ApiCallback.ApiResultListener listener) {
        GroupApi.likeFeed(homeId, postId, flag, new ApiCallback(listener));
    }

    public static void cancelLikePost(long homeId, long postId, ApiCallback.ApiResultListener listener) {
        GroupApi.unlikeFeed(homeId, postId, new ApiCallback(listener));
    }

    /**
     * 怼：以 flag 标记的点赞
     */
    public static void duiPost(long homeId, long postId, int flag, ApiCallback.ApiResultListener listener) {
        GroupApi.likeFeed(homeId, postId, flag, new ApiCallback(listener));
    }

    public static void cancelDuiPost(long homeId, long postId, ApiCallback.ApiResultListener listener) {
        GroupApi.unlikeFeed(homeId, postId, new ApiCallback(listener));
    }

    public static void savePost(long postId, ApiCallback.ApiResultListener listener) {
        GroupApi.saveFeed(postId, new ApiCallback(listener));
    }

    public static void cancelSavePost(long postId, ApiCallback.ApiResultListener listener) {
        GroupApi.unsaveFeed(postId, new ApiCallback(listener));
    }

    public static void collectPost(long postId, ApiCallback.ApiResultListener listener) {
        GroupApi.saveFeed(postId, new ApiCallback(listener));
    }

    public static void cancelCollectPost(long postId, ApiCallback.ApiResultListener listener) {
        GroupApi.unsaveFeed(postId, new ApiCallback(listener));
    }

    public static void getMapPostList(String keyword, long homeId, String existIds, int type, int mtype,
                                      double lat, double lng, int pageSize, double distance, int refreshType,
                                      ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putString("keyword", keyword);
        params.putLong("home_id", homeId);
        params.putString("existIds", existIds);
        params.putInt("type", type);
        params.putInt("mtype", mtype);
        params.putDouble("lat", lat);
        params.putDouble("lng", lng);
        params.putInt("pageSize", pageSize);
        params.putDouble("distance", distance);
        params.putInt("refreshType", refreshType);
        HttpRequest.postAsync(getBendiFeedUrl, params, new ApiCallback(listener));
    }

    public static void likeTopic(long topicId, ApiCallback.ApiResultListener listener) {
        GroupApi.likeTopic(topicId, new ApiCallback(listener));
    }

    public static void unlikeTopic(long topicId, ApiCallback.ApiResultListener listener) {
        GroupApi.unlikeTopic(topicId, new ApiCallback(listener));
    }

    /**
     * side 为所站的一方
     */
    public static void joinDebate(long topicId, int side, ApiCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("topicId", topicId);
        params.putInt("side", side);
        HttpRequest.postAsync(joinDebateUrl, params, callback);
    }

    public static void followUser(long aid, ApiCallback.ApiResultListener listener) {
        GroupApi.followPerson(aid, new ApiCallback(listener));
    }

    public static void unfollowUser(long aid, ApiCallback.ApiResultListener listener) {
        GroupApi.unfollowPerson(aid, new ApiCallback(listener));
    }

    public static void getFansList(long aid, HttpCallback callback) {
        GroupApi.getFansList(aid, 0, callback);
    }

    public static void getFriendList(ApiCallback.ApiResultListener listener) {
        getFriendList(BaseApplication.getInstance().getAccountId(), new ApiCallback(listener));
    }

    public static void getFriendList(long aid, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("personId", aid);
        HttpRequest.postAsync(getContactListUrl, params, callback);
    }

    /**
     * 可邀请为嘉宾的人：我关注的人
     */
    public static void getGuestCandidates(long aid, HttpCallback callback) {
        GroupApi.getFollowList(aid, callback);
    }

    public static void getHomeInfo(long homeId, ApiCallback.ApiResultListener listener) {
        GroupApi.getHomeDetail(homeId, new ApiCallback(listener));
    }

    public static void getHomeList(int privacy, ApiCallback.ApiResultListener listener) {
        GroupApi.getMyHomeList(privacy, new ApiCallback(listener));
    }

    public static void getIntimacyList(long activeId, int mode, long lastIntimacyId, int pageSize, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("activeId", activeId);
        params.putInt("mode", mode);
        params.putLong("lastId", lastIntimacyId);
        params.putInt("pageSize", pageSize);
        HttpRequest.postAsync(getIntimacyListUrl, params, new ApiCallback(listener));
    }

    public static void getIntimacyFriends(String existIds, int pageSize, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putString("existIds", existIds);
        params.putInt("pageSize", pageSize);
        HttpRequest.postAsync(getIntimacyFriendsUrl, params, new ApiCallback(listener));
    }

    public static void getQuanLink(long homeId, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        HttpRequest.postAsync(getQuanLinkUrl, params, new ApiCallback(listener));
    }

    public static void getQuanLinkList(long homeId, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        HttpRequest.postAsync(getQuanLinkListUrl, params, new ApiCallback(listener));
    }

    public static void applyUpLink(long homeId, long upHomeId, String msg, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("upHomeId", upHomeId);
        params.putString("msg", msg);
        HttpRequest.postAsync(applyUpLinkUrl, params, new ApiCallback(listener));
    }

    public static void relieveUpLink(long homeId, long linkId, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("linkId", linkId);
        HttpRequest.postAsync(relieveUpLinkUrl, params, new ApiCallback(listener));
    }

    public static void removeQuanLink(long homeId, String linkIds, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("linkIds", linkIds);
        HttpRequest.postAsync(removeLinkUrl, params, new ApiCallback(listener));
    }

    public static void inviteDownLinks(long homeId, String homeIds, String reason, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("homeIds", homeIds);
        params.putString("reason", reason);
        HttpRequest.postAsync(inviteDownLinksUrl, params, new ApiCallback(listener));
    }

    /**
     * 返回 data.url
     */
    public static void createInviteUrl(long homeId, long roomId, String title, int type, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("roomId", roomId);
        params.putString("title", title);
        params.putInt("type", type);
        HttpRequest.postAsync(createInviteUrlUrl, params, new ApiCallback(listener));
    }

    public static void createShareInviteUrl(int inviteType, long homeId, String title, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putInt("inviteType", inviteType);
        params.putLong("homeId", homeId);
        params.putString("title", title);
        HttpRequest.postAsync(createShareInviteUrlUrl, params, new ApiCallback(listener));
    }
}
