/*
 * Holds process-wide mutable settings in static fields: a thread limit that defaults to 9 and a
 * temp path of "/temp".
 */
package com.valleren.util;

public class TempConfig {
	
	public static int maxThreads = 9;
	
	static String tempPath ="/temp";

	public static String getTempPath() {
		return tempPath;
	}

	public static void setMaxThreads(int maxThreads) {
		TempConfig.maxThreads = maxThreads;
	}
}
