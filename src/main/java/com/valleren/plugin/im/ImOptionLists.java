/*
 * Maps stored integer modes to the display labels or switch flags used by chat settings. Modes are
 * 1-based: each getter reads index mode minus 1, and if that index is out of range it catches the
 * exception and falls back to the first entry. The boolean converters turn true into 1 and false
 * into 2, except invertedBooleanToMode, which turns true into 2 and false into 1.
 */
package com.valleren.plugin.im;

public class ImOptionLists {

	public static final String[] receiveModeNames = { "全部接收", "只提醒@我的消息", "免打扰" };
	public static final String[] friendAddModeNames = { "允许", "拒绝", "自动加好友" };
	public static final String[] groupJoinModeNames = { "任何人可以加入", "需要身份验证", "不允许加群" };

	/**
	 * Each flag array maps mode 1 to true and mode 2 to false, and the getters turn any other mode
	 * into true through the fallback.
	 */
	public static final boolean[] firstSwitchFlags = { true, false };
	public static final boolean[] secondSwitchFlags = { true, false };
	public static final boolean[] thirdSwitchFlags = { true, false };
	public static final boolean[] fourthSwitchFlags = { true, false };

	public static final String[] groupTypeNames = { "公共群", "私有群", "讨论组",
			"联谊群", "召唤" };

	public static final String[] mutualFriendNames = { "允许互加好友", "禁止互加好友", "通过群主确认" };

	public static final String[] groupReviewNames = { "群主审核","自动批准"};


	public static int booleanToReceiveMode(boolean argBool) {
		return argBool ? 1 : 2;
	}

	/**
	 * Example: mode 3 returns the third label, while mode 0 or 4 throws
	 * ArrayIndexOutOfBoundsException inside the try and returns the first label instead.
	 */
	public static String getReceiveModeText(int argMode) {
		String text = "";
		try {
			text = receiveModeNames[argMode - 1];
		} catch (Exception e) {
			text = receiveModeNames[0];
		}
		return text;
	}

	public static int booleanToFriendAddMode(boolean argBool) {
		return argBool ? 1 : 2;
	}

	public static String getFriendAddModeText(int argMode) {
		String text = "";
		try {
			text = friendAddModeNames[argMode - 1];
		} catch (Exception e) {
			text = friendAddModeNames[0];
		}
		return text;
	}

	public static int booleanToGroupJoinMode(boolean argBool) {
		return argBool ? 1 : 2;
	}

	public static String getGroupJoinModeText(int argMode) {
		String text = "";
		try {
			text = groupJoinModeNames[argMode - 1];
		} catch (Exception e) {
			text = groupJoinModeNames[0];
		}
		return text;
	}

	/**
	 * Used where the setting's true state is stored as mode 2, so true gives 2 and false gives 1.
	 */
	public static int invertedBooleanToMode(boolean argBool) {
		return argBool ? 2 : 1;
	}

	public static boolean getFirstSwitchFlag(int flag) {
		boolean text = false;
		try {
			text = firstSwitchFlags[flag - 1];
		} catch (Exception e) {
			text = firstSwitchFlags[0];
		}
		return text;
	}

	public static boolean getSecondSwitchFlag(int flag) {
		boolean text = false;
		try {
			text = secondSwitchFlags[flag - 1];
		} catch (Exception e) {
			text = secondSwitchFlags[0];
		}
		return text;
	}

	public static boolean getFourthSwitchFlag(int flag) {
		boolean text = false;
		try {
			text = fourthSwitchFlags[flag - 1];
		} catch (Exception e) {
			text = fourthSwitchFlags[0];
		}
		return text;
	}

	/**
	 * Mode 1 or 2 returns the matching label; for a value that is out of range, the fallback
	 * returns the first label.
	 */
	public static String getMutualFriendText(int flag) {
		String text = "";
		try {
			text = mutualFriendNames[flag - 1];
		} catch (Exception e) {
			text = mutualFriendNames[0];
		}
		return text;
	}

	public static String getGroupReviewText(int flag) {
		String text = "";
		try {
			text = groupReviewNames[flag - 1];
		} catch (Exception e) {
			text = groupReviewNames[0];
		}
		return text;
	}

}
