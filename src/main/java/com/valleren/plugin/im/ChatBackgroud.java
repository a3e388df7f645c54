/*
 * Holds one chat's background choice, keyed by either a single-chat or a group account id, with a
 * resource id and a local image path; the id setters keep at most one id positive.
 */
package com.valleren.plugin.im;

import java.io.Serializable;

public class ChatBackgroud implements Serializable {

	private static final long serialVersionUID = 5769319556268391767L;
	private long s_accountId;// 单聊accountId
	private long g_accountId; // 群accountId
	private int backgroudResource;// 背景资源图片id
	private String filePath;// 背景图片的本地文件路径

	private int backgroudItemResource; // 默认背景资源图片id
	private boolean isSingleChat;// 单聊 群聊 判断

	public int getBackgroudItemResource() {
		return backgroudItemResource;
	}

	public int getBackgroudResource() {
		return backgroudResource;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getG_accountId() {
		return g_accountId;
	}

	public long getS_accountId() {
		return s_accountId;
	}

	/**
	 * Derives the flag when exactly one id is positive, e.g. s=5, g=0 gives true; when both are
	 * zero or below, the last value given to setSingleChat is returned.
	 */
	public boolean isSingleChat() {
		if (s_accountId > 0 && g_accountId <= 0) {
			isSingleChat = true;
		} else if (s_accountId <= 0 && g_accountId > 0) {
			isSingleChat = false;
		}
		return isSingleChat;
	}

	public void setBackgroudItemResource(int backgroudResource) {
		this.backgroudItemResource = backgroudResource;
	}

	public void setBackgroudResource(int backgroudResource) {
		this.backgroudResource = backgroudResource;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * A positive group id clears the single-chat id; zero or a negative value leaves it.
	 */
	public void setG_accountId(long g_accountId) {
		if (g_accountId > 0)
			s_accountId = 0;
		this.g_accountId = g_accountId;
	}

	public void setS_accountId(long s_accountId) {
		if (s_accountId > 0)
			g_accountId = 0;
		this.s_accountId = s_accountId;
	}

	public void setSingleChat(boolean isSingleChat) {
		this.isSingleChat = isSingleChat;
	}

}
