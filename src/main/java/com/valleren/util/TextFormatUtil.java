/*
 * Groups entry points for post text. The four methods that take a TextView all call
 * TextLinkUtil.linkifyUrls. The three that take only a Context all pass the string to the shared
 * CacheManager's formatFace. Links and faces are separate calls, so text needing both goes through
 * one of each.
 */
package com.valleren.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

/**
 * 帖子正文格式化：链接高亮与表情图片
 */
public class TextFormatUtil {

	/**
	 * Returns whatever linkifyUrls returns; whether s itself is changed is decided there.
	 */
	public static SpannableString formatLink(SpannableString s, Context context, TextView textView) {
		return TextLinkUtil.linkifyUrls(s, context, textView);
	}

	public static SpannableString formatWithView(SpannableString s, Context context, TextView textView) {
		return TextLinkUtil.linkifyUrls(s, context, textView);
	}

	public static SpannableString formatForTextView(SpannableString s, Context context, TextView textView) {
		return TextLinkUtil.linkifyUrls(s, context, textView);
	}

	public static SpannableString formatForView(SpannableString s, Context context, TextView textView) {
		return TextLinkUtil.linkifyUrls(s, context, textView);
	}

	public static SpannableString formatFace(SpannableString s, Context context) {
		return CacheManager.getInstance().formatFace(context, s);
	}

	public static SpannableString format(SpannableString s, Context context) {
		return CacheManager.getInstance().formatFace(context, s);
	}

	public static SpannableString formatText(SpannableString s, Context context) {
		return CacheManager.getInstance().formatFace(context, s);
	}
}
