/*
 * Smooths a raw progress value into a gradually rising display value and reports completion.
 * setProgress supplies the target, reset starts the timers and zeroes the displayed value,
 * nextProgress is polled for the next value to show, and isDone turns true once progress reaches
 * 100 or 300000 ms (five minutes) after reset.
 */
package com.valleren.core.model;

import android.text.TextUtils;

public class ProgressTracker {
    private int progress;
    private int lastValue;
    private long startTime;
    private long lastStepTime;
    private boolean active = false;
    private String name = "";
    private long sessionId;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public int nextProgress() {
        int newValue = 100;
        long t = System.currentTimeMillis();
        // Steps at most once per 20 ms and moves a fifth of the remaining gap plus one: a target
        // of 60 from 10 gives 10 + 50/5 + 1 = 21, and a gap of 1 lands exactly on the target.
        // Otherwise it returns the last value while the target is below 100, and 100 when it is
        // not.
        if (t - lastStepTime >= 20 && progress > lastValue && progress != 100) {
            lastStepTime = t;
            int diffValue = progress - lastValue;
            newValue = lastValue + diffValue / 5 + 1;
            lastValue = newValue;
        } else if (progress < 100) {
            newValue = lastValue;
        }
        return newValue;
    }

    public void reset() {
        startTime = System.currentTimeMillis();
        lastStepTime = startTime;
        lastValue = 0;
    }

    public boolean isDone() {
        return System.currentTimeMillis() - startTime >= 300000 || progress >= 100;
    }
}
