/*
 * Runs a single consumer thread that takes JSON commands from a list in arrival order and hands
 * each one to a new ImMessageDispatcher. Producers call enqueue from any thread. The loop waits
 * while the list is empty and never exits; it prints any exception so that a failed message
 * doesn't stop it.
 */
package com.valleren.zq.thread;

import java.util.ArrayList;

import org.json.JSONObject;

import com.valleren.zq.service.core.ImMessageDispatcher;

/**
 *  自定义消息分发队列
 *
 * */

public class MessageDispatchThread extends Thread {
    private ArrayList<JSONObject> queue = new ArrayList<JSONObject>();

    public void enqueue(JSONObject json) {//加入队列
        synchronized (queue) {
            queue.add(json);//加入队列
            queue.notify();//通知
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (queue) {
                    if (queue.size() == 0) {//队列为空
                        // The notify in enqueue wakes this wait.
                        queue.wait();
                    }
                }
                while (queue.size() != 0) {
                    //下面进行消息分发
                    JSONObject commandJSON;
                    synchronized (queue) {// taken under the lock that enqueue adds under, so no message added meanwhile is lost
                        commandJSON = queue.remove(0);
                    }
                    // Handled outside the lock, so enqueue isn't blocked while a message is being
                    // processed.
                    new ImMessageDispatcher().handlePushMessage(commandJSON) ;


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
