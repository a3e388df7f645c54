package com.valleren.zq.activity;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.valleren.core.widget.view.Topbar;

/**
 * The titled Topbar the screens built in code put on top of their layout: the left button
 * closes the screen, an optional right text button runs the screen's action.
 */
final class TitleTopbar {

    private TitleTopbar() {
    }

    /** Adds a Topbar with the title and only the back button to layout. */
    static Topbar addBack(Activity activity, LinearLayout layout, String title) {
        return add(activity, layout, title, null, null);
    }

    /** Adds a Topbar with the title, the back button and a right button showing rightText that runs onRight. */
    static Topbar add(final Activity activity, LinearLayout layout, String title, String rightText,
                      final Runnable onRight) {
        Topbar topbar = new Topbar(activity);
        topbar.setTitle(title);
        topbar.setSectionsVisible(true, false, rightText != null);
        if (rightText != null) {
            topbar.setRightText(rightText, 4);
        }
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                activity.finish();
            }

            @Override
            public void onLeftClick(View v) {
                if (onRight != null) {
                    onRight.run();
                }
            }

            @Override
            public void onRight2Click(View v) {
            }
        });
        layout.addView(topbar);
        return topbar;
    }
}
