package com.valleren.core.config;

/**
 * Addresses of the cloud storage servers that the login answer names.
 */
public class DomainStore {
	private static String imageServerUrl = "";
	private static String audioServerUrl = "";
	private static String videoServerUrl = "";
	private static String fileServerUrl = "";

	public static void saveDomains(String imageUrl, String audioUrl, String videoUrl, String fileUrl) {
		imageServerUrl = imageUrl;
		audioServerUrl = audioUrl;
		videoServerUrl = videoUrl;
		fileServerUrl = fileUrl;
	}
}
