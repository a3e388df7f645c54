package com.valleren.core.downloader;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;

/**
 * TasksManager holds subclasses only through a WeakReference and calls onServiceConnectionChanged
 * from its listener.
 */
public abstract class BaseTasksManagerActivity extends AbsBaseFragmentActivity {

    /**
     * 下载服务连接或断开时回调
     */
    abstract protected void onServiceConnectionChanged();

}
