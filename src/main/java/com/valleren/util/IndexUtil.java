/*
 * Three names for one operation: each method passes the list straight to
 * PinyinUtil.getLetterIndexMap and returns its map, so all three give the same result for the same
 * list.
 */
package com.valleren.util;

import com.valleren.core.model.AbsModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人列表侧边字母索引：首字母到第一个位置的映射
 */
public class IndexUtil {

	public static HashMap<Character, Integer> buildIndex(ArrayList<? extends AbsModel> list) {
		return PinyinUtil.getLetterIndexMap(list);
	}

	public static HashMap<Character, Integer> buildLetterIndex(ArrayList<? extends AbsModel> list) {
		return PinyinUtil.getLetterIndexMap(list);
	}

	public static HashMap<Character, Integer> getIndexLetters(ArrayList<? extends AbsModel> list) {
		return PinyinUtil.getLetterIndexMap(list);
	}
}
