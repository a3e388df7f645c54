/*
 * Uses one lazily built, process-wide instance that owns a single ICU transliterator. parse walks
 * the input one char at a time and calls toPinyin only for Han chars. If the transliterator cannot
 * be built, parsing still works, but every Han char comes out as UNKNOWN.
 */
package com.valleren.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 把字符串切分为拼音记号：连续的ASCII字母数字为一个LATIN记号，每个汉字为一个PINYIN记号(大写拼音)，
 * 其余字符为UNKNOWN记号。汉字转拼音用ICU的Han-Latin转换。
 */
public class PinyinParser {
	public static final int LATIN = 1;
	public static final int PINYIN = 2;
	public static final int UNKNOWN = 3;

	private static PinyinParser instance;
	private Transliterator transliterator;

	public static class PinyinToken {
		public int type;
		// 汉字记号为大写拼音，其余为原文
		public String character;
		// 汉字记号为原汉字，其余为原文
		public String pinyin;

		public PinyinToken(int type, String character, String pinyin) {
			this.type = type;
			this.character = character;
			this.pinyin = pinyin;
		}
	}

	private PinyinParser() {
		try {
			// ICU transform chain: Han to Latin pinyin, then accents stripped to plain ASCII. Any
			// failure leaves the field null.
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		} catch (Exception e) {
			transliterator = null;
		}
	}

	public static synchronized PinyinParser getInstance() {
		if (instance == null) {
			instance = new PinyinParser();
		}
		return instance;
	}

	public ArrayList<PinyinToken> parse(String input) {
		ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
		if (input == null || input.length() == 0) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Limited to ASCII, so full-width or accented letters are at or above 128 and become
			// single-char UNKNOWN tokens.
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new PinyinToken(LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			// Whitespace only ends a run and never becomes a token: "ab cd" gives LATIN "ab" and
			// LATIN "cd".
			if (Character.isWhitespace(c)) {
				continue;
			}
			String source = String.valueOf(c);
			// Tested per char, so a character outside the BMP arrives as two surrogate halves, and
			// each becomes an UNKNOWN token. For example, "a中" gives LATIN "a", then PINYIN with
			// character "ZHONG".
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String pinyin = toPinyin(source);
				if (pinyin != null) {
					// PinyinUtil reads a PINYIN token's pinyin from character and its hanzi from pinyin
					// (the original token's target and source), so they go in that order.
					tokens.add(new PinyinToken(PINYIN, pinyin, source));
					continue;
				}
			}
			tokens.add(new PinyinToken(UNKNOWN, source, source));
		}
		// Flushes a run that reaches the end of the input, since no later char closes it.
		if (latin.length() > 0) {
			tokens.add(new PinyinToken(LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}

	/**
	 * Synchronized because every caller of the singleton shares this one Transliterator.
	 */
	private synchronized String toPinyin(String hanzi) {
		if (transliterator == null) {
			return null;
		}
		String result = transliterator.transliterate(hanzi).trim();
		// Null when ICU yields nothing or leaves the char unchanged, so parse falls back to
		// UNKNOWN.
		if (result.length() == 0 || result.equals(hanzi)) {
			return null;
		}
		return result.toUpperCase(Locale.getDefault());
	}
}
