/* Small replacement for GSYVideoPlayer's StandardGSYVideoPlayer: only the members this app calls.
   The GSYVideoPlayer view with a cover image and the paid-preview hint shown over it. */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private final TextView chargeHint;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        chargeHint = new TextView(context);
        chargeHint.setTextColor(Color.WHITE);
        chargeHint.setBackgroundColor(0x88000000);
        chargeHint.setVisibility(GONE);
        thumbContainer.addView(chargeHint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** Shows view (usually an ImageView) as the cover until the video plays. */
    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbContainer.addView(chargeHint);
    }

    /** true shows the hint that only a preview is free. */
    public void setCharges(boolean charges) {
        chargeHint.setVisibility(charges ? VISIBLE : GONE);
    }

    /** Hint text: the full length, the free preview length and the price. */
    public void setThumbTxt(String totalTime, String previewTime, double price) {
        chargeHint.setText("试看" + previewTime + "，完整版" + totalTime + "需付费" + price);
    }
}
