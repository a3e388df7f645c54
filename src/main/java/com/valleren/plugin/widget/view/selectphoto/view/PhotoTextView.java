/*
 * Text view that enlarges the part of its text before the first slash, as in a counter such as
 * "3/9". Text with no slash is passed to TextView unchanged.
 */
package com.valleren.plugin.widget.view.selectphoto.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PhotoTextView extends TextView {


    public PhotoTextView(Context context) {
        super(context);
    }

    public PhotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text skips the span. For "3/9", split gives "3", so the span covers index
        // 0 to 1 and that digit is drawn at the current text size plus 25 pixels. For "/9", the
        // first piece is empty and the span has zero length.
        if (!TextUtils.isEmpty(text) && text.toString().contains("/")) {
            String[] strings = text.toString().split("/");
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new AbsoluteSizeSpan((int) (getTextSize() + 25)), 0, strings[0].length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            super.setText(spannableString, type);
        } else {
            super.setText(text, type);
        }
    }
}
