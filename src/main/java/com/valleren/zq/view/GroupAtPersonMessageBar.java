/*
 * Keeps the bar hidden until `setContent` supplies a message and its cache entry. The entry is
 * held until `clear()` or the next `setContent`. A tap passes the held entry to the listener's
 * `onAtItemSelected`, and the listener decides what to show next by calling `setContent` or
 * `clear` again. This class calls only `onAtItemSelected`; `onAtItemChanged` is left for other
 * callers.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.api.RecommendCache;

/**
 * Bar over the chat input that shows the newest message in which someone @-mentioned the user.
 * Tapping it hands the entry back to the listener, which marks it read and shows the next one.
 */
public class GroupAtPersonMessageBar extends LinearLayout {

    public interface OnClickMessageBarListener {
        void onAtItemSelected(RecommendCache.Entry entry);

        void onAtItemChanged(RecommendCache.Entry entry);
    }

    private TextView contentView;
    private RecommendCache.Entry entry;
    private OnClickMessageBarListener listener;

    public GroupAtPersonMessageBar(Context context) {
        super(context);
        init(context);
    }

    public GroupAtPersonMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setBackgroundColor(Color.parseColor("#FFF8E1"));
        contentView = new TextView(context);
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the text take the whole row; single-line ellipsizing cuts
        // long messages at the end.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so after `clear()` a tap reports nothing.
                RecommendCache.Entry current = GroupAtPersonMessageBar.this.entry;
                if (current != null && listener != null) {
                    listener.onAtItemSelected(current);
                }
            }
        });
        setVisibility(GONE);
    }

    public void setOnClickMessageBarListener(OnClickMessageBarListener listener) {
        this.listener = listener;
    }

    /**
     * A null entry still shows the bar, but taps on it do nothing.
     */
    public void setContent(CharSequence message, RecommendCache.Entry entry) {
        this.entry = entry;
        contentView.setText(message);
        setVisibility(VISIBLE);
    }

    public void clear() {
        this.entry = null;
        contentView.setText("");
        setVisibility(GONE);
    }
}
