/*
 * An AppBarLayout behavior whose nested scrolling can be switched off at runtime with
 * setScrollEnabled; while it is off, the app bar ignores nested scrolls from the content it is
 * coordinated with.
 */
package com.valleren.zq.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class DisableableAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private boolean scrollEnabled = true;

    public DisableableAppBarLayoutBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout attribute.
     */
    public DisableableAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // When scrolling is disabled, false is returned before super is consulted, so the app bar
        // never joins that nested scroll.
        return isScrollEnabled() && super.onStartNestedScroll(parent, child, directTargetChild,
                target, nestedScrollAxes);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }
}
