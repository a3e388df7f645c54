package com.valleren.zq.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成带名称格式（如 "post-pool-%d"）和守护标记的线程工厂
 */
public class ThreadFactoryBuilder {

    private String nameFormat;
    private boolean daemon;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactoryBuilder setDaemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }

    public ThreadFactory build() {
        final String format = nameFormat;
        final boolean isDaemon = daemon;
        final AtomicLong count = new AtomicLong(0);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                if (format != null) {
                    thread.setName(String.format(format, count.getAndIncrement()));
                }
                thread.setDaemon(isDaemon);
                return thread;
            }
        };
    }
}
