package com.valleren.plugin.pulltorefresh.library;

/**
 * Lets a fling that runs past the start or end of the refreshable view show the loader briefly,
 * then springs back.
 */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            boolean isTouchEvent) {
        if (isTouchEvent || view.isRefreshing() || view.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }
        if (deltaY < 0 && scrollY <= 0 && view.isNeedOverScrollTop()) {
            view.setHeaderScroll(Math.max(deltaY, -view.getHeaderLoadingLayoutHeight() / 2));
            view.smoothScrollTo(0);
        } else if (deltaY > 0 && view.isNeedOverScrollBottom()) {
            view.setHeaderScroll(Math.min(deltaY, view.getHeaderLoadingLayoutHeight() / 2));
            view.smoothScrollTo(0);
        }
    }
}
