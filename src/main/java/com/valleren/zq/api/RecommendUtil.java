/*
 * Turns profile fields into display labels and checks whether an account is in the local contact
 * cache.
 */
package com.valleren.zq.api;

import android.content.Context;

import com.valleren.core.db.ContactCache;
import com.valleren.util.StringUtil;

public class RecommendUtil {
	public static String genderLabel(int gender) {
		if (gender == 1)
			return "男生";
		else if (gender == 2)
			return "女生";
		else
			return "";
	}

	public static String generationLabel(String birthday) {
		String[] parts = birthday.split("-");
		String s = "";
		if (parts.length > 0) {
			s = parts[0];
		}
		// For example, "1995-06-01" gives "1995", whose third character yields "90后"; a year
		// shorter than four characters gives "".
		if (s.length() >= 4) {
			return s.charAt(2) + "0后";
		}
		return "";
	}

	public static boolean isInCache(Context context, String account) {
		if(StringUtil.isEmpty(account))
			return false;
		return ContactCache.loadLocalContacts(context).containsKey(account);
	}
}
