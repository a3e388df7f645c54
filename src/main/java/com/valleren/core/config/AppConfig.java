package com.valleren.core.config;

/**
 * Post types, image sizes and page addresses shared by the post screens.
 */
public class AppConfig {
	/** appType values of comments and post details. */
	public static final int POST_TYPE_ACTIVITY = 1;
	public static final int POST_TYPE_NORMAL = 2;
	/** appType of posts opened from a home's own lists. */
	public static final int POST_SOURCE = 2;

	public static final int LOGO_SIZE = 120;
	public static final int LOGO_IMAGE_SIZE = 120;
	public static final int THUMBNAIL_PARAM = 360;

	public static final String BASE_URL = ServerConfig.currentDomain;
	public static final String FILE_SERVER = ServerConfig.currentDomain;
	public static final String FILE_HOST = ServerConfig.currentDomain;

	public static final String POST_SHARE_URL = ServerConfig.apiBaseUrl + "/h5/post.html?postid=";
	public static final String INTIMACY_DETAIL_URL = ServerConfig.apiBaseUrl + "/h5/intimacy.html";
}
