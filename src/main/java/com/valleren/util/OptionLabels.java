/*
 * Builds a poll option's hint from its number: index 3 gives 选项3.
 */
package com.valleren.util;

/**
 * 投票选项输入框的提示文字
 */
public class OptionLabels {

	public static String labelOf(int index) {
		return "选项" + index;
	}
}
