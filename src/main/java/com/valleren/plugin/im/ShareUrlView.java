/*
 * A LinearLayout for a list of shared links that stamps a message time onto each link and works
 * out a maximum width from the screen.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ShareUrlView extends LinearLayout {
    private Context context;
    private int maxWidth;
    private LayoutInflater inflater;
    private boolean enabled = true;
    private ArrayList<ShareUrl> shareUrls;

    public ShareUrlView(Context context, ArrayList<ShareUrl> shareUrls, long createTime, boolean enabled) {
        super(context);
        this.enabled = enabled;
        this.context = context;
        this.shareUrls = shareUrls;
        // Links that already have a creation time keep it, since ShareUrl.setCreateTime ignores
        // later values; zero or negative times skip the loop.
        if (createTime > 0) {
            if (this.shareUrls != null) {
                for (int i = 0; i < this.shareUrls.size(); i++) {
                    this.shareUrls.get(i).setCreateTime(createTime);
                }
            }
        }
        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        // The context must be an Activity, whose window manager supplies the display metrics;
        // maxWidth is the screen width in pixels minus 50.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        maxWidth = dm.widthPixels - 50;
        init();
    }

    private void init() {
    }

    /**
     * Inflation constructor: the links, inflater and maxWidth stay at their defaults.
     */
    public ShareUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
