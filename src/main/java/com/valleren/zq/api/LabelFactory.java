/*
 * Builds styled text and tag views for labels. One method joins two strings into a spannable of a
 * single colour; the other makes a padded TextView with layout params for a LinearLayout.
 */
package com.valleren.zq.api;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class LabelFactory {


	/**
	 * 拼接前缀与后缀两段文字，统一着色
	 *
	 * @param highLight 是否使用高亮颜色
	 */
	public static SpannableStringBuilder buildTwoPartLabel(Context context,
			String prefix, String sufix, boolean highLight) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		// One colour span is created here and each part gets a span of its colour, so both get the same colour.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
				.getResources().getColor(
						highLight ? R.color.public_text_blue1
								: R.color.common_label_text_color));
		// An empty part is skipped, so when both parts are empty the builder stays empty.
		if (StringUtil.isNotEmpty(prefix)) {
			SpannableString prefixSSB = new SpannableString(prefix);
			prefixSSB.setSpan(colorSpan, 0, prefix.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(prefixSSB);
			ssb.append("");
		}

		if (StringUtil.isNotEmpty(sufix)) {
			SpannableString sufixSSB = new SpannableString(sufix);
			// Reusing colorSpan here would, once appended to ssb, move the prefix's span onto the
			// suffix, so a new span of the same colour is made.
			sufixSSB.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), 0, sufix.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(sufixSSB);
		}
		return ssb;

	}

	/**
	 * textSize is in sp and falls back to 12 when not positive. textColor is a colour resource id,
	 * with the label colour as the fallback. A positive hasBackground adds the cus_gray_corners_bg
	 * drawable.
	 */
	public static TextView createTagView(Context context, int hasBackground,
			int textColor, int textSize) {
		TextView tagView = new TextView(context);
		tagView.setTextSize(textSize > 0 ? textSize : 12);
		tagView.setTextColor(context.getResources().getColor(
				textColor > 0 ? textColor : R.color.common_label_text_color));
		if (hasBackground > 0) {
			tagView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cus_gray_corners_bg));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding are in pixels, so their physical size varies with screen density.
		params.setMargins(0, 10, 20, 10);
		tagView.setLayoutParams(params);
		tagView.setPadding(20, 8, 20, 8);
		return tagView;
	}

}
