/*
 * Static helpers for the summon endpoints on the configured server. Each method fills an
 * HttpParams with the request fields and sets a tag naming the call. It then posts the request
 * asynchronously to one of the URL constants with HttpRequest.postAsync, and the response reaches
 * the caller only through the given HttpCallback. No method validates its arguments; values are
 * sent as passed.
 */
package com.valleren.plugin.location;

import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;

/**
 * 召唤接口
 */
public class SummonApi {

    /**
     * Every URL is the base URL with a trailing slash followed by the endpoint path, so changing
     * ServerConfig moves all of them together.
     */
    public static final String ADD_SUMMON_URL = ServerConfig.baseUrlWithSlash + "summon/addSummon";
    //获取某房间的召唤
    public static final String GET_SUMMONS_BY_HOME_URL = ServerConfig.baseUrlWithSlash + "summon/getZhaohuanByHome";
    //获取召唤列表
    public static final String GET_SUMMON_LIST_URL = ServerConfig.baseUrlWithSlash + "summon/getZhaohuan";
    //关闭该召唤
    public static final String CLOSE_SUMMON_URL = ServerConfig.baseUrlWithSlash + "summon/closeSummon";
    /**
     * Endpoint addresses that any caller can post to directly.
     */
    public static final String JOIN_SUMMON_URL = ServerConfig.baseUrlWithSlash + "summon/joinSummon";
    public static final String LEAVE_SUMMON_URL = ServerConfig.baseUrlWithSlash + "summon/leaveSummon";
    public static final String INVITE_MIC_URL = ServerConfig.baseUrlWithSlash + "summon/inviteMic";
    public static final String INVITE_MIC_REPLY_URL = ServerConfig.baseUrlWithSlash + "summon/inviteMicReply";
    public static final String LEAVE_MIC_URL = ServerConfig.baseUrlWithSlash + "summon/leaveMic";
    public static final String GET_PERSON_SUMMON_URL = ServerConfig.baseUrlWithSlash + "summon/getPersonSummon";
    public static final String EDIT_SUMMON_FLAG_URL = ServerConfig.baseUrlWithSlash + "account/editSummonFlag";
    //获取详情
    public static final String GET_SUMMON_URL = ServerConfig.baseUrlWithSlash + "summon/getSummon";

    public static void editSummonFlag(long accountId, int value, HttpCallback callback) {
        HttpParams params = new HttpParams();
        // This endpoint takes the account id under the camel-case key homeId, while the summon
        // endpoints use home_id. The key must match what each endpoint expects.
        params.putLong("homeId", accountId);
        params.putInt("summonFlag", value);
        params.setTag("editSummonFlag");
        HttpRequest.postAsync(EDIT_SUMMON_FLAG_URL, params, callback);
    }

    /**
     * 获取某房间所发起的召唤
     *
     * @param accountId 家园账号id
     * @param callback  回调
     */
    public static void getSummonsByHome(long accountId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        // The account id is sent as home_id.
        params.putLong("home_id", accountId);
        params.setTag("getZhaohuanByHome");
        HttpRequest.postAsync(GET_SUMMONS_BY_HOME_URL, params, callback);
    }

    public static void closeSummon(long summonId, String medialist, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putLong("summon_id", summonId);
        // TextUtils.isEmpty covers both null and "", so in either case the medialist field is left
        // out of the request.
        if (!TextUtils.isEmpty(medialist)) {
            params.putString("medialist", medialist);
        }
        params.setTag("closeSummon");
        HttpRequest.postAsync(CLOSE_SUMMON_URL, params, callback);
    }

    /**
     * 获取召唤列表
     * @param callback 回调
     */
    public static void getSummonList(HttpCallback callback) {
        HttpParams params = new HttpParams();
        // Carries no fields, only the tag.
        params.setTag("getZhaohuan");
        HttpRequest.postAsync(GET_SUMMON_LIST_URL, params, callback);
    }

    /**
     * 发起召唤
     * @param topic 话题
     * @param accountId 家园id
     * @param type 类型
     * @param latitude 纬度
     * @param longitude 经度
     * @param gender 性别
     * @param all all
     * @param male male
     * @param female female
     * @param distance 距离
     * @param minAge 最小年龄
     * @param maxAge 最大年龄
     * @param callback 回调
     */
    public static void addSummon(String topic, long accountId, int type, double latitude,
                                 double longitude, int gender, int all, int male,
                                 int female, int distance, int minAge, int maxAge, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putString("topic", topic);
        // The parameter names are mapped to server keys: accountId becomes home_id, latitude
        // becomes lat and longitude becomes lng. The other arguments keep their own names.
        params.putLong("home_id", accountId);
        params.putInt("type", type);
        params.putDouble("lat", latitude);
        params.putDouble("lng", longitude);
        params.putInt("gender", gender);
        params.putInt("all", all);
        params.putInt("male", male);
        params.putInt("female", female);
        params.putInt("distance", distance);
        params.putInt("minAge", minAge);
        params.putInt("maxAge", maxAge);
        params.setTag("addSummon");
        HttpRequest.postAsync(ADD_SUMMON_URL, params, callback);
    }

    /**
     * 加入召唤
     * @param summonId
     * @param callback
     */
    public static void joinSummon(long summonId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        // Only the summon id is sent. The tag differs for each call.
        params.putLong("summon_id", summonId);
        params.setTag("joinSummon");
        HttpRequest.postAsync(JOIN_SUMMON_URL, params, callback);
    }

    /**
     * 离开召唤
     * @param summonId
     * @param callback
     */
    public static void leaveSummon(long summonId, HttpCallback callback) {
        HttpParams params = new HttpParams();
        // Same request shape as joinSummon, posted to the leave endpoint.
        params.putLong("summon_id", summonId);
        params.setTag("leaveSummon");
        HttpRequest.postAsync(LEAVE_SUMMON_URL, params, callback);
    }

    public static void getSummon(long summonId, HttpCallback callback){
        HttpParams params = new HttpParams();
        // Fetches one summon's details by its id.
        params.putLong("summon_id", summonId);
        params.setTag("getSummon");
        HttpRequest.postAsync(GET_SUMMON_URL, params, callback);
    }
}
