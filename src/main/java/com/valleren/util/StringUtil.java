/*
 * String helpers used across the app: emptiness checks that also treat the text "null" as empty,
 * comma-list joining, trimming and lookup, URL prefixing, phone normalization, count formatting,
 * gzip decoding and prefix highlighting. Several helpers build on isEmpty and the comma trimmers,
 * so changing those changes the behavior of their callers too.
 */
package com.valleren.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * String related utilities
 * 
 */
public class StringUtil
{
	/**
	 * Colors only the first prefix.length() characters, and only when text starts with prefix;
	 * otherwise the result carries no span. A null text or prefix throws.
	 */
	public static SpannableString highlightPrefix(String text, String prefix,int color) {
		SpannableString highlightedNote = new SpannableString(text);
		if (text.startsWith(prefix)) {
			int fromIndex = prefix.length();
			highlightedNote.setSpan(new ForegroundColorSpan(color), 0, fromIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return highlightedNote;
	}
	
	/**
	 * Counts under 10000 print unchanged; larger ones print the whole number of ten-thousands with
	 * the remainder dropped and no unit added. Example: 123456 gives "12".
	 */
	public static String formatCount(long children) {
		if (children / 10000 == 0) {
			return children + "";
		}
		return (children / 10000) + "";
	}
	
	/**
	 * Drops one trailing copy of separator. Example: "a,b," with "," gives "a,b".
	 */
	public static String trimTrailingSeparator(String source, String separator) {
		if (separator == null || separator.equals("")) {
			return source;
		} else {
			if (source.indexOf(separator) != -1) {
				int len = source.length();
				String day = source.substring(len - separator.length(), len);
				if (day.equals(separator)) {
					source = source.substring(0, len - separator.length());
				}
			}
			return source;
		}
	}
	
	public static <T> String joinWithComma(List<T> list) {
		return join(list, ",");
	}
	
	public static <T> String join(List<T> list) {
		return join(list, ",");
	}

	/**
	 * Appends the separator after every element and then strips the last one. Example: [1, 2]
	 * gives "1,2"; null or empty lists give an empty string, and a null element prints as "null".
	 */
	public static <T> String join(List<T> list, String splitStr) {
		if (list == null || list.isEmpty()) {
			return "";
		} else {
			String ret = "";
			int len = list.size();
			for (int i = 0; i < len; i++) {
				ret += list.get(i) + splitStr;
			}
			return StringUtil.trimTrailingSeparator(ret, splitStr);
		}
	}
	
    public static void gunzipTo(byte[] data, OutputStream output)
            throws IOException {
        // Copies the decompressed bytes in 256-byte chunks until read returns -1; output is left
        // open for the caller, and a bad gzip header throws IOException from the GZIPInputStream
        // constructor.
        ByteArrayInputStream buf = new ByteArrayInputStream(data);
        GZIPInputStream in = new GZIPInputStream(buf);
        byte[] b = new byte[256];
        while (true) {
            int n = in.read(b);
            if (n < 0)
                break;
            output.write(b, 0, n);
        }
        in.close();
    }
	
	/**
	 * 判断字符串是否为空字符串.
	 */
	public static boolean isEmptyString(String text) {
		if (text != null) {
			if (text.matches("")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	public static String trimTrailingComma(String s) {
		return removeTrailingComma(s);
	}

	// 去掉最后一个字符，空串原样返回
	public static String removeLastChar(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, s.length() - 1);
	}

	public static String removeTrailingComma(String daysOfWeek) {
		// Removes a single trailing comma only; a null argument throws.
		if (daysOfWeek.indexOf(",") != -1) {
			int len = daysOfWeek.length();
			String day = daysOfWeek.substring(len - 1, len);
			if (day.equals(",")) {
				daysOfWeek = daysOfWeek.substring(0, len - 1);
			}
		}
		return daysOfWeek;
	}
	
	public static String prefixUrls(String s, String prefix) {
		// Empty input, the prefix itself or a bare http scheme give an empty string. Otherwise it
		// splits on commas, skips empty entries, prefixes those ImageUrls.needsServerPrefix
		// accepts, rejoins with commas and finally removes every "/opt" substring.
		if (isEmpty(s)) {
			return "";
		}
		if (s.equals(prefix)) {
			return "";
		}
		if(s.equals("http")){
			return "";
		}
		if(s.equals("http://")){
			return "";
		}
		
		String urls = "";
		int len = s.split(",").length;
		for (int i = 0; i < len; i++) {
			String url = s.split(",")[i];
			if (!isEmpty(url)) {
				if (ImageUrls.needsServerPrefix(url)) {
					url = prefix + url;
				}
				urls += "," + url;
			}
		}
		return removeLeadingComma(urls).replace("/opt","");
	}
	
	public static String removeLeadingComma(String s) {
		if (isEmpty(s)) {
			return "";
		}
		// Strips one leading comma unless the trimmed text is just a comma, which comes back
		// unchanged.
		if (s.startsWith(",") && (!s.trim().equals(","))) {
			if (s.length() > 0) {
				s = s.substring(1);
			}
		}
		return s;
	}
	
	/**
	 * Whether a comma-joined id list such as "12,34" holds id as a whole entry, so 2 is not found
	 * in "12,34".
	 */
	public static boolean containsId(String ids, long id) {
		return ("," + ids + ",").contains("," + id + ",");
	}

	public static boolean isNotEmpty(String via) {
		return !isEmpty(via);
	}
	
    public static boolean isEmpty(String string) {
        // Trims before testing, so null, blank text and the literal "null" in any letter case all
        // count as empty.
        if (string != null) {
            string = string.trim();
            if (string.equalsIgnoreCase("null")) {
                string = null;
            }
        }
        return TextUtils.isEmpty(string);

    }
    
    public static String normalizePhone(String phone)
	{
		String r = "";
		if (StringUtil.isNotEmpty(phone))
		{
			// Removes dashes, underscores and spaces, then strips one country prefix. Example:
			// "+86 138-0000" gives "1380000".
			r = phone.trim().replaceAll("-", "").replaceAll("_", "").replaceAll(" ", "");
			if (r.startsWith("+86"))
			{
				r = r.substring(3);
			}
			else if (r.startsWith("86"))
			{
				r = r.substring(2);
			}
			else if (r.startsWith("+086"))
			{
				r = r.substring(4);
			}
		}
		return r;
	}

	
	
	public static String unescapeHtml(String s){
		// replaceAll takes regular expressions, but these patterns contain no special characters,
		// so they match literally.
		s = s.replaceAll("&quot;", "\"");
		s = s.replaceAll("&prime;", "'");
		return s;
	}

	public static int parseFirstInt(final String s)
	{
		// Parses the text before the first comma, or the whole text if there is none; empty or
		// unparsable text gives 0. Example: "12,34" gives 12, "x,5" gives 0, and " 12" gives 0
		// because parseInt does not trim.
		int r = 0;
		if (!StringUtil.isEmpty(s))
		{
			if (s.indexOf(",") > -1)
			{
				String k = s.split(",")[0];
				if (!StringUtil.isEmpty(k))
				{
					try
					{
						r = Integer.parseInt(k);
					}
					catch (NumberFormatException e)
					{
						r = 0;
					}
				}
			}
			else
			{
				try
				{
					r = Integer.parseInt(s);
				}
				catch (NumberFormatException e)
				{
					r = 0;
				}
			}

		}
		return r;
	}
	
	
	
}
