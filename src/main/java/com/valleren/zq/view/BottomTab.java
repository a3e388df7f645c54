/*
 * Bottom navigation tab built from an inflated layout with an icon, a checkable label and a badge
 * view. Setters update each part, and setBadge chooses between a message count and a dot count.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.CusBlackPointView;
import com.valleren.zq.R;

public class BottomTab extends RelativeLayout {
    private ImageView iconView;
    private CheckedTextView textView;
    private CusBlackPointView redPointView;

    public BottomTab(Context context) {
        this(context, null);
    }

    public BottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_tab, this);
        iconView = (ImageView) findViewById(R.id.imageview);
        textView = (CheckedTextView) findViewById(R.id.textview);
        textView.setTextColor(getResources().getColor(R.color.bottom_tab_check));
        redPointView = (CusBlackPointView) findViewById(R.id.tab_new_num);
    }

    /**
     * Same as the three-argument form with no @-message count.
     */
    public void setBadge(int msgCount, int dotCount) {
        setBadge(msgCount, 0, dotCount);
    }

    /**
     * Messages take priority: a positive total shows with mode 0. Otherwise a positive dotCount
     * shows with mode 1. In every other case the absolute total shows with mode 1. For example,
     * (0,0,3) calls showCount(3,1).
     */
    public void setBadge(int msgCount, int atMsgCount, int dotCount) {
        int count = msgCount + atMsgCount;
        // 有未读消息
        if (count > 0) {
            redPointView.showCount(count, 0);
        } else if (dotCount > 0) {
            redPointView.showCount(Math.abs(dotCount), 1);
        } else {
            redPointView.showCount(Math.abs(count), 1);
        }
    }

    public View getRedPointView() {
        return redPointView;
    }

    public void setIcon(int iconId) {
        if (iconView != null) {
            iconView.setImageResource(iconId);
        }
    }

    /**
     * Unlike the resource overload, this sets the drawable as the icon's background, not its
     * image.
     */
    public void setIcon(Drawable drawable) {
        if (iconView != null) {
            iconView.setBackgroundDrawable(drawable);
        }
    }

    public void setText(int textId) {
        if (textView != null) {
            textView.setText(getResources().getText(textId));
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

}
