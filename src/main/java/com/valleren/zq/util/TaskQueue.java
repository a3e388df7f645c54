/*
 * Runs QueueTask threads one at a time in the order they were enqueued. A task's code must call
 * finishCurrent when it ends; that removes the head and starts the next task, and the queue stalls
 * without that call. The running flag lets startIfIdle avoid starting a second thread while one is
 * active.
 */
package com.valleren.zq.util;

import java.util.ArrayList;

/**
 * @功能描述 异步任务队列
 */

public class TaskQueue {

    private static TaskQueue instance = new TaskQueue();

    private ArrayList<QueueTask> tasks = new ArrayList<QueueTask>();

    /**
     * Starts at -1 so the first enqueued task gets index 0, and it keeps counting across clear
     * calls.
     */
    private int counter = -1;

    private boolean running;

    private TaskQueue() {

    }

    public static TaskQueue getInstance() {
        return instance;
    }

    private int nextIndex() {
        counter += 1;
        return counter;
    }

    public synchronized void enqueue(QueueTask task) {
        task.setIndex(nextIndex());
        tasks.add(task);
    }

    public void startFirst() {
        if (tasks != null && !tasks.isEmpty()) {
            running = true;
            // Starts the head even if it is already running.
            tasks.get(0).start();
        }
    }

    public void startIfIdle() {
        if (tasks != null && !tasks.isEmpty() && !running) {
            running = true;
            tasks.get(0).start();
        }
    }

    /**
     * Assumes the head is the task that just finished. Returns true when no task is left to start.
     */
    public boolean finishCurrent() {
        boolean isQueueFinished = true;
        if (tasks.isEmpty()) {
            running = false;
        } else {
            tasks.remove(0);
            if (tasks.isEmpty()) {
                running = false;
            } else {
                startFirst();
                isQueueFinished = false;
            }
        }
        return isQueueFinished;
    }

    public void clear() {
        // Drops pending tasks and the running flag, but a thread that has already started keeps
        // running.
        tasks.clear();
        running = false;
    }
}
