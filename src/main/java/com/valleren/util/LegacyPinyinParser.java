/*
 * Lazily created singleton that runs PinyinParser and copies each of its tokens, in order, into a
 * LegacyPinyinToken with the same type, character and pinyin. Callers of the older token type
 * therefore get the same split.
 */
package com.valleren.util;

import java.util.ArrayList;

/**
 * 旧系统(SDK 14以下)使用的拼音记号，切分规则与PinyinParser相同
 */
public class LegacyPinyinParser {
	private static LegacyPinyinParser instance;

	public static class LegacyPinyinToken {
		public int type;
		public String character;
		public String pinyin;

		public LegacyPinyinToken(int type, String character, String pinyin) {
			this.type = type;
			this.character = character;
			this.pinyin = pinyin;
		}
	}

	public static synchronized LegacyPinyinParser getInstance() {
		if (instance == null) {
			instance = new LegacyPinyinParser();
		}
		return instance;
	}

	public ArrayList<LegacyPinyinToken> parse(String input) {
		ArrayList<LegacyPinyinToken> tokens = new ArrayList<LegacyPinyinToken>();
		// A new list is built on each call, while the strings are shared with the PinyinParser
		// tokens.
		for (PinyinParser.PinyinToken token : PinyinParser.getInstance().parse(input)) {
			tokens.add(new LegacyPinyinToken(token.type, token.character, token.pinyin));
		}
		return tokens;
	}
}
