/*
 * Wraps the recommend, search and follow-list endpoints. Each method fills a new HttpParams with
 * its arguments, names the request and posts it asynchronously to one of the fixed URLs. The reply
 * arrives only through the HttpCallback. No state is kept between calls, so the methods may be
 * called in any order.
 */
package com.valleren.zq.api;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.util.StringUtil;

/**
 * 推荐与搜索接口
 */
public class RecommendApi {

	/**
	 * Each URL is joined to ServerConfig.baseUrlWithSlash once, when the class is initialised, so
	 * a later change to that base value is not reflected here.
	 */
	public static final String recommendTagListUrl = ServerConfig.baseUrlWithSlash + "home/getRecommendTagList";
	public static final String searchHomeUrl = ServerConfig.baseUrlWithSlash + "home/searchHomeList";
	public static final String recommendHomeUrl = ServerConfig.baseUrlWithSlash + "home/getRecommendHomeList";
	public static final String recommendRoomUrl = ServerConfig.baseUrlWithSlash + "room/tuijian";
	public static final String searchRoomUrl = ServerConfig.baseUrlWithSlash + "room/searchRoom";
	public static final String recommendTopicUrl = ServerConfig.baseUrlWithSlash + "topic/tuijian";
	public static final String searchTopicUrl = ServerConfig.baseUrlWithSlash + "topic/searchTopic";
	public static final String recommendFeedUrl = ServerConfig.baseUrlWithSlash + "feed/tuijian";
	public static final String tagsFeedUrl = ServerConfig.baseUrlWithSlash+"feed/tuijianHot";
	public static final String searchFeedUrl = ServerConfig.baseUrlWithSlash + "feed/searchFeed";
	public static final String concernListUrl = ServerConfig.baseUrlWithSlash + "active/getGuanzhu";
	public static final String recommendPersonUrl = ServerConfig.baseUrlWithSlash + "account/getRecommendList";
    public static final String concernNewIdUrl = ServerConfig.baseUrlWithSlash + "active/getGuanzhuNewId";
	/**
	 * type and existIds are sent unchanged; existIds is a plain string, so any formatting of the
	 * id list is up to the caller.
	 */
	public static void loadConcernList(int type, String existIds, HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.putInt("type", type);
		params.putString("existIds", existIds);
		params.setRequestName("getConcernList");
		HttpRequest.postAsync(concernListUrl, params, callback);
	}

	/**
	 * Sends no parameters besides the request name.
	 */
	public static void loadConcernNewIds(HttpCallback callback) {
		HttpParams params = new HttpParams();
		params.setRequestName("getGuanzhuNewId");
		HttpRequest.postAsync(concernNewIdUrl, params, callback);
	}

	public static void loadRecommendTags(HttpCallback callback){
		HttpParams params = new HttpParams();
		params.setRequestName("getRecommendTagList");
		HttpRequest.postAsync(recommendTagListUrl, params, callback);
	}

	/**
	 * num is sent as given along with the tag; nothing here checks its range.
	 */
	public static void loadRecommendHomes(String tag, int num, HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putString("tag", tag);
		params.putInt("num", num);
		params.setRequestName("getRecommendHomeList");
		HttpRequest.postAsync(recommendHomeUrl, params, callback);
	}

	/**
	 * Only tag is sent, with no count or paging values.
	 */
	public static void loadRecommendRooms(String tag, HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putString("tag", tag);
		params.setRequestName("getRecommendRoomList");
		HttpRequest.postAsync(recommendRoomUrl, params, callback);
	}

	/**
	 * @param keyword     搜索关键字
	 * @param tag	搜索标签
	 * @param pageNum 页码
	 * @param pageSize 每页显示数量
	 * @param callback    回调
	 */
	public static void searchHomes(String keyword, String tag, int pageNum, int pageSize, HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putString("keyword", keyword);
		params.putString("tag", tag);
		params.putInt("pageNum", pageNum);
		params.putInt("pageSize", pageSize);
		params.setRequestName("searchHomeList");
		HttpRequest.postAsync(searchHomeUrl, params, callback);
	}

    /**
     * @param keyword     搜索关键字
     * @param tag	搜索标签
     * @param startId     作为 homeId 提交
     * @param numId     作为 existIds 提交
     */
    public static void searchTopics(String keyword, String tag, long startId, String numId, HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putString("keyword", keyword);
        params.putString("tag", tag);
        params.putLong("homeId", startId);
		 params.putString("existIds", numId);
        params.setRequestName("getSearchTopicList");
        HttpRequest.postAsync(searchTopicUrl, params, callback);
    }

	/**
	 * Unlike searchHomes, this sends no paging values, only keyword and tag.
	 */
	public static void searchRooms(String keyword, String tag, HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putString("keyword", keyword);
		params.putString("tag", tag);
		params.setRequestName("getSearchRoomList");
		HttpRequest.postAsync(searchRoomUrl, params, callback);
	}

	/**
	 * @param callback    回调
	 */
	public static void loadRecommendPersons(HttpCallback callback){
		HttpParams params = new HttpParams();
		params.setRequestName("getRecommendPersonList");
		HttpRequest.postAsync(recommendPersonUrl, params, callback);
	}

	/**
	 * Uses the same keys as searchTopics, sending startId as homeId and numId as existIds, but
	 * posts to searchFeedUrl.
	 */
	public static void searchFeeds(String keyword, String tag, long startId, String numId, HttpCallback callback){
        HttpParams params = new HttpParams();
        params.putString("keyword", keyword);
        params.putString("tag", tag);
        params.putLong("homeId", startId);
        params.putString("existIds", numId);
        params.setRequestName("getSearchFeedList");
        HttpRequest.postAsync(searchFeedUrl, params, callback);
    }

	public static void loadRecommendTopics(String tag, String existIds,  HttpCallback callback){
		HttpParams params = new HttpParams();
		// The tag key is left out when tag is empty, whereas loadRecommendFeeds and loadTagsFeeds
		// always send it.
		if(StringUtil.isNotEmpty(tag))
			params.putString("tag", tag);
		params.putString("existIds", existIds);
		params.setRequestName("getRecommendTopicList");
		HttpRequest.postAsync(recommendTopicUrl, params, callback);
	}

	/**
	 * Takes the same parameters as loadTagsFeeds; the two differ only in URL, recommendFeedUrl
	 * versus tagsFeedUrl.
	 */
	public static void loadRecommendFeeds(String tag, String existIds,  HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putString("tag", tag);
		params.putString("existIds", existIds);
		params.setRequestName("getRecommendFeedList");
		HttpRequest.postAsync(recommendFeedUrl, params, callback);
	}

	public static void loadTagsFeeds(String tag, String existIds,HttpCallback callback){
		HttpParams params = new HttpParams();
		params.putString("tag", tag);
		params.putString("existIds", existIds);
		params.setRequestName("getTagsFeedList");
		HttpRequest.postAsync(tagsFeedUrl, params, callback);
	}
}
