package com.valleren.core.config;

/**
 * Server addresses and app keys. The server root comes from the system property "valleren.server"
 * (or the environment variable VALLEREN_SERVER), so a run can point the app at another machine;
 * without it the default root below is used.
 */
public class ServerConfig {
	public static final String DEFAULT_SERVER = "http://web.example";

	/** 0 = production; 1 and 2 are the test environments. */
	public static int environment = 0;
	public static boolean debugMode = false;

	/** Server root, no trailing slash. */
	public static String baseUrl = readServer();
	public static String baseUrlWithSlash = baseUrl + "/";
	public static String BASE_URL = baseUrlWithSlash;
	/** Prefix of file and image paths, no trailing slash. */
	public static String apiBaseUrl = baseUrl;
	public static String currentDomain = baseUrl;
	public static String CURRENT_DOMAIN = currentDomain;
	public static String domain = currentDomain;
	public static String checkUpdateUrl = baseUrlWithSlash + "version/checkUpdate";

	public static String secretKey = "";
	public static String appId = "YOUR_WEIBO_APP_KEY";
	public static String wxAppId = "YOUR_WECHAT_APP_ID";
	public static String wxAppSecret = "YOUR_WECHAT_APP_SECRET";

	private static String readServer() {
		String server = System.getProperty("valleren.server");
		if (server == null || server.length() == 0) {
			server = System.getenv("VALLEREN_SERVER");
		}
		if (server == null || server.length() == 0) {
			server = DEFAULT_SERVER;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}
}
