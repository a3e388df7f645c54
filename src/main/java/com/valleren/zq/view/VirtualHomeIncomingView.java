package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.util.ImageLoader;
import com.valleren.zq.model.VirtualHomeMember;

/**
 * Shows for three seconds that a member came into the home (a new fan, a guest).
 */
public abstract class VirtualHomeIncomingView extends LinearLayout {

    private ImageView logoView;
    private TextView nameView;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    protected VirtualHomeIncomingView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (6 * density);
        setPadding(pad, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#99000000"));
        bg.setCornerRadius(20 * density);
        setBackgroundDrawable(bg);
        int size = (int) (28 * density);
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(logoView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(13);
        nameView.setPadding(pad, 0, 0, 0);
        addView(nameView);
        setVisibility(GONE);
    }

    /** Shows the member's logo and name followed by suffix. */
    protected void showMember(VirtualHomeMember member, String suffix) {
        ImageLoader.getInstance().display(getContext(), logoView, member.getLogo());
        nameView.setText(member.getName() + suffix);
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }
}
