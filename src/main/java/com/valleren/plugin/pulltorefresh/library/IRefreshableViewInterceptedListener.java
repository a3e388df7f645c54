package com.valleren.plugin.pulltorefresh.library;

/**
 * Told when a pull-to-refresh view takes over the touches of its refreshable view for a pull, and
 * when that pull ends.
 */
public interface IRefreshableViewInterceptedListener {
    void onIntercepted();

    void onInterceptEnd();
}
