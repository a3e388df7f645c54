package com.valleren.zq.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span over a piece of text that draws no underline and keeps the text's own colour
 * unless one is set. Taps go to the ClickCallback.
 */
public class ClickableTextSpan extends ClickableSpan {

    public interface ClickCallback {
        void onClick(View v);
    }

    private String text;
    private ClickCallback listener;
    private boolean hasColor = false;
    private int color;

    public ClickableTextSpan(String text) {
        this.text = text;
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        this.hasColor = true;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (hasColor) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }
}
