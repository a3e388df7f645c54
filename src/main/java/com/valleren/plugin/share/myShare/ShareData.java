/*
 * Holds the content of one share request as plain fields with setters and getters, filled by
 * callers and read by each share channel. The accessor names don't all match the fields they use.
 * The target URL lives in the field `description`, and the description text lives in
 * `descriptionText`, so the two values stay separate.
 */
package com.valleren.plugin.share.myShare;

import android.graphics.Bitmap;

/**
 * 分享的数据模型
 */
public class ShareData {

	private String title;
	private String summary;
	private String imageUrl;
	/**
	 * Holds the target URL, written by setTargetUrl and read by getTargetUrl, not by
	 * getDescription.
	 */
	private String description;
	private String pageUrl;
	/**
	 * Holds the text passed to setDescription and returned by getDescription.
	 */
	private String descriptionText;
	private Bitmap bitmap;
	private String webUrl;
	private boolean linkShare;
	private boolean imageShare;
	private int shareType;

	public String getDescription() {
		return descriptionText;
	}

	public ShareData() {

	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setTargetUrl(String targetUrl) {
		// Stores into `description`; getTargetUrl reads it back from the same field.
		this.description = targetUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getTargetUrl() {
		return description;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setDescription(String description) {
		// Stores into `descriptionText`, which is kept apart from the target URL field.
		this.descriptionText = description;
	}

	public void setLinkShare(boolean linkShare) {
		this.linkShare = linkShare;
	}

	public void setImageShare(boolean imageShare) {
		this.imageShare = imageShare;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
}
