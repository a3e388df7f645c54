package com.valleren.zq.api;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.plugin.im.ApiCallback;

/**
 * 圈子（极简主页）成员、嘉宾、粉丝、连接相关接口
 */
public class VirtualHomeApi {

    public static final String getMemberListUrl = ServerConfig.baseUrlWithSlash + "home/getMemberList";
    public static final String getHomePersonUrl = ServerConfig.baseUrlWithSlash + "home/getHomePerson";
    public static final String addAdminUrl = ServerConfig.baseUrlWithSlash + "home/addAdmin";
    public static final String addHomeGuestUrl = ServerConfig.baseUrlWithSlash + "home/addHomeGuest";
    public static final String sendHomeGuestInviteUrl = ServerConfig.baseUrlWithSlash + "home/sendHomeGuestInvite";
    public static final String inviteHomeGuestUrl = ServerConfig.baseUrlWithSlash + "home/inviteHomeGuest";
    public static final String inviteHomeFansUrl = ServerConfig.baseUrlWithSlash + "home/inviteHomeFans";
    public static final String joinFreeMemberUrl = ServerConfig.baseUrlWithSlash + "home/joinFreeMember";
    public static final String joinMemberUrl = ServerConfig.baseUrlWithSlash + "home/joinMember";
    public static final String updateFollowerFlagUrl = ServerConfig.baseUrlWithSlash + "home/updateFollowerFlag";
    public static final String agreeFreeMemberApplyUrl = ServerConfig.baseUrlWithSlash + "home/agreeFreeMemberApply";
    public static final String agreeHomeGuestUrl = ServerConfig.baseUrlWithSlash + "home/agreeHomeGuest";
    public static final String agreeRoomGuestUrl = ServerConfig.baseUrlWithSlash + "home/agreeRoomGuest";
    public static final String agreeEliteApplyUrl = ServerConfig.baseUrlWithSlash + "home/agreeEliteApply";
    public static final String agreeMemberApplyUrl = ServerConfig.baseUrlWithSlash + "home/agreeMemberApply";
    public static final String agreeFansApplyUrl = ServerConfig.baseUrlWithSlash + "home/agreeFansApply";
    public static final String dealApplyUrl = ServerConfig.baseUrlWithSlash + "home/dealApply";
    public static final String getDealInfoUrl = ServerConfig.baseUrlWithSlash + "home/getDealInfo";
    public static final String receiveInviteUrl = ServerConfig.baseUrlWithSlash + "relation/receiveInvite";
    public static final String agreeUpLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/agreeUpLink";
    public static final String agreeDownLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/agreeDownLink";
    public static final String rejectUpLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/rejectUpLink";
    public static final String rejectDownLinkUrl = ServerConfig.baseUrlWithSlash + "homeLink/rejectDownLink";

    /**
     * 分页获取全部成员
     */
    public static void getMembers(long homeId, int pageNum, int pageSize, HttpCallback callback) {
        HomeApi.getAllMemberList(homeId, pageNum, pageSize, callback);
    }

    public static void getHomeMembers(long homeId, int pageNum, int pageSize, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        HttpRequest.postAsync(getMemberListUrl, params, callback);
    }

    /**
     * 按 id 获取圈子成员信息，personIds 以逗号分隔
     */
    public static void getHomeMembers(String personIds, long homeId, HttpCallback callback) {
        getMembersByIds(personIds, homeId, callback);
    }

    public static void getMembersByIds(String personIds, long homeId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putString("personIds", personIds);
        params.putLong("homeId", homeId);
        HttpRequest.postAsync(getHomePersonUrl, params, callback);
    }

    /**
     * 按头衔获取成员
     */
    public static void getMemberList(long homeId, int title, int pageNum, int pageSize, int sortType, HttpCallback callback) {
        HomeApi.getMemberListByType(homeId, title, pageNum, pageSize, sortType, callback);
    }

    public static void addAdministrators(long homeId, String personIds, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("personIds", personIds);
        HttpRequest.postAsync(addAdminUrl, params, callback);
    }

    /**
     * 管理员直接添加嘉宾
     */
    public static void addMembers(long homeId, String guestAids, String homeIds, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("guestAids", guestAids);
        params.putString("homeIds", homeIds);
        HttpRequest.postAsync(addHomeGuestUrl, params, callback);
    }

    /**
     * 非管理员发出嘉宾邀请，需审核
     */
    public static void sendInvites(long homeId, String guestAids, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("guestAids", guestAids);
        HttpRequest.postAsync(sendHomeGuestInviteUrl, params, callback);
    }

    public static void applyInviteMembers(long homeId, String guestAids, HttpCallback callback) {
        sendInvites(homeId, guestAids, callback);
    }

    /**
     * 邀请嘉宾
     */
    public static void inviteMembers(long homeId, String personIds, String reason, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("personIds", personIds);
        params.putString("reason", reason);
        HttpRequest.postAsync(inviteHomeGuestUrl, params, callback);
    }

    /**
     * 邀请粉丝
     */
    public static void inviteMembers(long homeId, String personIds, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("personIds", personIds);
        HttpRequest.postAsync(inviteHomeFansUrl, params, callback);
    }

    /**
     * 申请成为嘉宾，introduce 为自我介绍
     */
    public static void applyGuest(long homeId, String introduce, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("introduce", introduce);
        HttpRequest.postAsync(joinFreeMemberUrl, params, callback);
    }

    /**
     * 邀请他人入圈时填写的理由
     */
    public static void submitJoinReason(long homeId, String personIds, String reason, ApiCallback.ApiResultListener listener) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putString("personIds", personIds);
        params.putString("reason", reason);
        HttpRequest.postAsync(joinMemberUrl, params, new ApiCallback(listener));
    }

    public static void updatePrivacy(long homeId, int privacy, HttpCallback callback) {
        HomeApi.updatePrivacy(homeId, privacy, callback);
    }

    public static void updateFansFlag(long homeId, int fansFlag, HttpCallback callback) {
        HomeApi.updateFansFlag(homeId, fansFlag, callback);
    }

    /**
     * 关注者（围观）加入设置：0 关，1 开，2 须审批
     */
    public static void updateFollowerFlag(long homeId, int followerFlag, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putInt("followerFlag", followerFlag);
        HttpRequest.postAsync(updateFollowerFlagUrl, params, callback);
    }

    /**
     * 拒绝下级圈子成为上级的申请
     */
    public static void rejectUpperLink(long homeId, long applyHomeId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("applyHomeId", applyHomeId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(rejectUpLinkUrl, params, callback);
    }

    public static void rejectLowerLink(long homeId, long applyHomeId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("applyHomeId", applyHomeId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(rejectDownLinkUrl, params, callback);
    }

    /**
     * 处理申请：status 为处理结果
     */
    public static void dealApply(long homeId, long dealId, int status, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("dealId", dealId);
        params.putInt("status", status);
        HttpRequest.postAsync(dealApplyUrl, params, callback);
    }

    /**
     * 申请的处理状态
     */
    public static void getDealInfo(long homeId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(getDealInfoUrl, params, callback);
    }

    /**
     * 处理加好友申请
     */
    public static void dealFriendApply(String inviteAids, int status, String source, String extra, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putString("inviteAids", inviteAids);
        params.putInt("status", status);
        params.putString("source", source);
        params.putString("extra", extra);
        HttpRequest.postAsync(receiveInviteUrl, params, callback);
    }

    private static void agree(String url, long homeId, long personId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("personId", personId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(url, params, callback);
    }

    public static void agreeJoin(long homeId, long personId, long dealId, HttpCallback callback) {
        agree(agreeFreeMemberApplyUrl, homeId, personId, dealId, callback);
    }

    public static void agreeEliteApply(long homeId, long personId, long dealId, HttpCallback callback) {
        agree(agreeEliteApplyUrl, homeId, personId, dealId, callback);
    }

    public static void agreeMemberApply(long homeId, long personId, long dealId, HttpCallback callback) {
        agree(agreeMemberApplyUrl, homeId, personId, dealId, callback);
    }

    public static void agreeQuanFanApply(long homeId, long personId, long dealId, HttpCallback callback) {
        agree(agreeFansApplyUrl, homeId, personId, dealId, callback);
    }

    /**
     * 同意经邀请的入圈
     */
    public static void agreeInviteJoin(long homeId, long guestAid, long inviteId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("guestAid", guestAid);
        params.putLong("inviteId", inviteId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(agreeHomeGuestUrl, params, callback);
    }

    /**
     * 同意经邀请进入聊天厅
     */
    public static void agreeHallInviteJoin(long homeId, long roomId, long guestAid, long inviteId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("roomId", roomId);
        params.putLong("guestAid", guestAid);
        params.putLong("inviteId", inviteId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(agreeRoomGuestUrl, params, callback);
    }

    public static void agreeUpperLink(long homeId, long applyHomeId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("applyHomeId", applyHomeId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(agreeUpLinkUrl, params, callback);
    }

    public static void agreeLowerLink(long homeId, long applyHomeId, long dealId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("homeId", homeId);
        params.putLong("applyHomeId", applyHomeId);
        params.putLong("dealId", dealId);
        HttpRequest.postAsync(agreeDownLinkUrl, params, callback);
    }
}
