/*
 * One entry in TaskQueue: it holds the thread to run and the position index that TaskQueue assigns
 * when the entry is enqueued.
 */
package com.valleren.zq.util;

/**
 * @功能描述 队列任务的每一项
 */

public class QueueTask {

    int index;

    Thread thread;

    public void start() {
        if (thread != null) {
            thread.start();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }
}
