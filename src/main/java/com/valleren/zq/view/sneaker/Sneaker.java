package com.valleren.zq.view.sneaker;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A banner that drops in at the top of an activity with an optional icon and title. With
 * auto-hide it leaves after three seconds; otherwise it stays until tapped or replaced by the
 * next banner of the same activity.
 */
public class Sneaker {

    private static final int BANNER_ID = 0x5e4ae401;
    private static final long HIDE_DELAY = 3000;

    private final Activity activity;
    private String title = "";
    private boolean autoHide = true;

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public Sneaker setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public void show() {
        show(0, Color.parseColor("#323232"));
    }

    public void showSuccess(int iconRes) {
        show(iconRes, Color.parseColor("#2E7D32"));
    }

    public void showWarning(int iconRes) {
        show(iconRes, Color.parseColor("#F57C00"));
    }

    private void show(int iconRes, int background) {
        if (activity.isFinishing()) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View old = decor.findViewById(BANNER_ID);
        if (old != null) {
            decor.removeView(old);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        final LinearLayout banner = new LinearLayout(activity);
        banner.setId(BANNER_ID);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(background);
        int statusBar = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBar = activity.getResources().getDimensionPixelSize(resId);
        }
        banner.setPadding(pad, statusBar + pad, pad, pad);
        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            int size = (int) (24 * density);
            banner.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(15);
            titleView.setPadding(pad, 0, 0, 0);
            banner.addView(titleView);
        }
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(banner);
            }
        });
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (autoHide) {
            banner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    decor.removeView(banner);
                }
            }, HIDE_DELAY);
        }
    }
}
