/*
 * Keeps a process-wide list of per-chat background settings, loaded once from a per-account file
 * under the app's files directory and written back through StorageUtils. clearChatBackgroundData
 * is meant to run before getInstance: when the stored format version differs from version, it
 * deletes that file so the next load starts empty. Entries are merged by their pair of chat ids,
 * so each chat keeps one entry.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ChatBackgroundInfo implements Serializable {

	private static final long serialVersionUID = 8870224124994639603L;
	private ArrayList<ChatBackgroud> chatBackgroundInfoList = new ArrayList<ChatBackgroud>();
	/**
	 * Index of the match found by the last isRepeat call; addChatBackgroundInfo reads it right
	 * after making that call.
	 */
	private int chatBackgroundInfocount;
	private static ChatBackgroundInfo mChatBackgroundInfo;

	public static final String FILENAME = "chatBackgroundInfo_10.tx";
	// 本地记录的版本与此不一致时清除本地数据
	public static final int version = 10;
	
	/**
	 * The version lives in shared preferences named after the account; a missing value reads as 0,
	 * so a first run also deletes any file and records the current version.
	 */
	public static void clearChatBackgroundData(Context context, long accountId) {

		SharedPreferences share = context.getSharedPreferences(accountId
				+ "_ChatBackgroundVersion", 0);
		int BackgroundVersion = share.getInt(accountId
				+ "_ChatBackgroundVersion", 0);
		if (version != BackgroundVersion) {
			Log.v("TAG", "update the chat background data in native file");
			share.edit()
					.putInt(accountId + "_ChatBackgroundVersion", version)
					.commit();

			String path = context.getFilesDir().getPath() + "/" + accountId
					+ "/" + FILENAME;
			File file = new File(path);
			if (file.exists()) {
				Log.v("TAG", "update the chat background data in native file  !!!");
				file.delete();
			}
		}
	}

	private ChatBackgroundInfo() {
	}

	public static ChatBackgroundInfo getInstance(Context context,
			long accountId) {
		// Created only on the first call; later calls return the same object whatever accountId
		// they pass. Account 0 skips the file read, and a read that yields null also gives an
		// empty instance.
		if (mChatBackgroundInfo == null) {
			if (accountId == 0)
				mChatBackgroundInfo = new ChatBackgroundInfo();
			else {
				ChatBackgroundInfo chatBackgroundInfo = (ChatBackgroundInfo) StorageUtils
						.readObject(context.getFilesDir().getPath() + "/" + accountId
								+ "/" + FILENAME);
				if (chatBackgroundInfo != null) {
					mChatBackgroundInfo = chatBackgroundInfo;
				} else {
					mChatBackgroundInfo = new ChatBackgroundInfo();
				}
			}

		}
		return mChatBackgroundInfo;
	}

	/**
	 * Two entries are the same chat when both ids are equal; on a hit the match index is stored as
	 * a side effect.
	 */
	private boolean isRepeat(ChatBackgroud temp) {
		if (chatBackgroundInfoList != null) {
			Iterator<ChatBackgroud> it = chatBackgroundInfoList.iterator();
			while (it.hasNext()) {
				ChatBackgroud tempin = it.next();
				if (tempin.getS_accountId() == temp.getS_accountId()
						&& tempin.getG_accountId() == temp.getG_accountId()) {
					chatBackgroundInfocount = chatBackgroundInfoList
							.indexOf(tempin);
					return true;
				}
			}
		}
		return false;
	}

	public static void saveToFile(Context context, long accountId,
			ChatBackgroundInfo chatBackgroundInfo) {
		StorageUtils.saveObject(context, FILENAME, accountId,
				chatBackgroundInfo);
	}

	public void addChatBackgroundInfo(ChatBackgroud chatBackgroud) {
		if (chatBackgroundInfoList == null)
			chatBackgroundInfoList = new ArrayList<ChatBackgroud>();
		// An empty list takes the entry directly; otherwise an entry for the same chat is updated
		// in place instead of being added twice.
		if (chatBackgroundInfoList.isEmpty()) {
			chatBackgroundInfoList.add(chatBackgroud);
		} else {
			if (!isRepeat(chatBackgroud))
				chatBackgroundInfoList.add(chatBackgroud);
			else {
				ChatBackgroud chatBackgroudTemp = chatBackgroundInfoList
						.get(chatBackgroundInfocount);

				// A resource id of -1 or below is stored as -1 and an empty path as "", so each
				// update replaces both values of the old entry.
				if (chatBackgroud.getBackgroudResource() > -1)
					chatBackgroudTemp.setBackgroudResource(chatBackgroud
							.getBackgroudResource());
				else
					chatBackgroudTemp.setBackgroudResource(-1);
				if (StringUtil.isNotEmpty(chatBackgroud.getFilePath()))
					chatBackgroudTemp
							.setFilePath(chatBackgroud.getFilePath());
				else
					chatBackgroudTemp.setFilePath("");
			}
		}
	}

	public ArrayList<ChatBackgroud> getChatBackgroundInfoList() {
		return chatBackgroundInfoList;
	}

	public void setChatBackgroundInfoList(
			ArrayList<ChatBackgroud> chatBackgroundInfoList) {
		this.chatBackgroundInfoList = chatBackgroundInfoList;
	}

	public void showAllChatBackgroundInfo() {
		if (chatBackgroundInfoList.isEmpty())
			Log.v("TAG", "没有数据信息");
		for (ChatBackgroud chatBackgroud : chatBackgroundInfoList) {
			// Entries with both ids zero are left out of the log.
			if (chatBackgroud.getS_accountId() == 0
					&& chatBackgroud.getG_accountId() == 0)
				continue;
			Log.v("TAG",
					"S_accountId====" + chatBackgroud.getS_accountId() + "");
			Log.v("TAG",
					"getG_accountId====" + chatBackgroud.getG_accountId() + "");
			Log.v("TAG",
					"BackgroudResource===="
							+ chatBackgroud.getBackgroudResource() + "");
		}
	}

}
