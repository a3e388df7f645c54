/*
 * Wraps another ThreadFactory, by default Executors.defaultThreadFactory, and adjusts each thread
 * it makes. The name comes from a format pattern and a running counter, and the uncaught-exception
 * handler, priority and daemon flag are optional. Settings are collected in the Builder and copied
 * into the factory, which keeps them unchanged afterwards. A null setting leaves the delegate's
 * value on the thread.
 */
package com.valleren.zq.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class CustomThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;
    private final Boolean daemon;
    private final Thread.UncaughtExceptionHandler handler;
    private final String namePattern;
    private final Integer priority;
    /**
     * Shared by every thread this factory makes and incremented atomically, so concurrent
     * newThread calls get distinct numbers starting at 1.
     */
    private final AtomicLong count = new AtomicLong();

    public static class Builder {
        private ThreadFactory delegate;
        private Boolean daemon;
        private Thread.UncaughtExceptionHandler handler;
        private String namePattern;
        private Integer priority;

        /**
         * The pattern is passed to String.format with one long argument, e.g. "worker-%d" yields
         * worker-1, worker-2 and so on.
         */
        public Builder setNamePattern(String namePattern) {
            if (namePattern == null) {
                throw new NullPointerException("Naming pattern must not be null!");
            }
            this.namePattern = namePattern;
            return this;
        }

        public Builder setDaemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public void reset() {
            this.delegate = null;
            this.handler = null;
            this.namePattern = null;
            this.priority = null;
            this.daemon = null;
        }

        public CustomThreadFactory build() {
            CustomThreadFactory result = new CustomThreadFactory(this);
            // Clearing the builder after each build means the next factory starts from empty
            // settings instead of carrying these over.
            reset();
            return result;
        }
    }

    private CustomThreadFactory(Builder builder) {
        if (builder.delegate == null) {
            // With no delegate set, threads come from the platform's default factory before being
            // adjusted.
            this.delegate = Executors.defaultThreadFactory();
        } else {
            this.delegate = builder.delegate;
        }
        this.namePattern = builder.namePattern;
        this.priority = builder.priority;
        this.daemon = builder.daemon;
        this.handler = builder.handler;
    }

    private void configureThread(Thread thread) {
        if (getNamePattern() != null) {
            // The counter advances only when a pattern is set, so factories without a pattern
            // consume no numbers.
            thread.setName(String.format(getNamePattern(), Long.valueOf(this.count.incrementAndGet())));
        }
        if (getUncaughtExceptionHandler() != null) {
            thread.setUncaughtExceptionHandler(getUncaughtExceptionHandler());
        }
        if (getPriority() != null) {
            thread.setPriority(getPriority().intValue());
        }
        if (getDaemon() != null) {
            thread.setDaemon(getDaemon().booleanValue());
        }
    }

    public final ThreadFactory getDelegate() {
        return this.delegate;
    }

    public final String getNamePattern() {
        return this.namePattern;
    }

    public final Boolean getDaemon() {
        return this.daemon;
    }

    public final Integer getPriority() {
        return this.priority;
    }

    public final Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return this.handler;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The delegate creates the thread first, and the settings applied next override whatever
        // it chose.
        Thread thread = getDelegate().newThread(runnable);
        configureThread(thread);
        return thread;
    }
}
