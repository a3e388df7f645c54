/*
 * Runs outgoing items through two background threads as one app-wide pipeline. submit builds a
 * task and queues it for DispatchThread, which runs the task's local steps, posts a
 * scroll-to-bottom event and hands the task to ImSendThread. ImSendThread sends tasks one at a
 * time with sendIm; when sendIm returns true, it blocks on imLock until resumeIm is called, so the
 * next task waits for the previous task's completion callback. Before waiting on an empty queue,
 * each thread signals outward: dispatch wakes the IM thread, and the IM thread posts an IM change
 * notice.
 */
package com.valleren.plugin.send;

import android.app.Activity;
import android.content.Intent;

import com.valleren.core.config.ServerConfig;
import com.valleren.plugin.im.FeedbackHandler;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.IMContentProvider;
import com.valleren.plugin.im.IMSendHandler;
import com.valleren.plugin.im.ImMessageSender;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SendManager {

	/**
	 * Created eagerly, so both threads start as soon as the class is first used.
	 */
	private static SendManager instance = new SendManager();
	private DispatchThread dispatchThread;
	private ImSendThread imThread;

	public static String uploadUrl = ServerConfig.baseUrlWithSlash
			+ "file/upload";
	public static final String UPLOAD_URL = ServerConfig.baseUrlWithSlash + "file/upload";

	private ArrayList<SendTask<?>> pendingTasks;
	private ArrayList<SendTask<?>> imTasks;

	private Object imLock = new Object();
	private boolean imResumed;

	public static SendManager getInstance() {
		return instance;
	}

	private SendManager() {

		pendingTasks = new ArrayList<SendTask<?>>();
		imTasks = new ArrayList<SendTask<?>>();

		dispatchThread = new DispatchThread();
		dispatchThread.start();

		imThread = new ImSendThread();
		imThread.start();
	}

	/**
	 * Types 1 to 6, 7 and 8 pick ImMessageSender, FeedbackHandler and IMSendHandler respectively
	 * when the payload is an IM; any other payload or type yields DefaultSendTask, as does type 7
	 * with a String payload.
	 */
	public SendTask<?> createTask(Activity activity, int type, Object payload) {
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			if (payload != null && payload instanceof IM) {
				return new ImMessageSender(activity, (IM) payload);
			} else {
				return new DefaultSendTask(payload);
			}
		case 7:
			if (payload != null && payload instanceof IM) {
				return new FeedbackHandler(activity, (IM) payload);
			} else {
				return new DefaultSendTask(payload);
			}
		case 8:
			if (payload != null && payload instanceof IM) {
				return new IMSendHandler(activity, (IM) payload);
			} else {
				return new DefaultSendTask(payload);
			}
		default:
			return new DefaultSendTask(payload);
		}
	}

	/**
	 * Called from task completion callbacks to release ImSendThread from its wait on imLock.
	 */
	public void resumeIm() {
		imThread.notifyImLock();
	}

	public void submit(Activity activity, int type, Object payload) {

		SendTask<?> task = createTask(activity, type, payload);
		dispatchThread.enqueue(task);

	}

	private class DispatchThread extends Thread {
		public void enqueue(SendTask<?> task) {
			synchronized (pendingTasks) {
				pendingTasks.add(task);
				pendingTasks.notify();
			}
		}

		@Override
		public void run() {
			while (true) {
				try {

					SendTask<?> task;
					synchronized (pendingTasks) {
						if (pendingTasks.size() == 0) {

							// ImSendThread.enqueue does not notify, so an idle IM thread only
							// picks up queued tasks here, once dispatch has drained its own queue.
							imThread.wakeUp();

							pendingTasks.wait();
						}
						// Removing index 0 keeps tasks in submission order.
						task = pendingTasks.remove(0);
					}

					task.sendLocal();
					EventBus.getDefault().post(
							new Intent("com.valleren.lx.help.group.ACTION_FORCE_GO_TO_BOTTOM"));
					imThread.enqueue(task);

				} catch (Exception e) {
					// A failing task is logged and dropped, and the loop carries on.
					e.printStackTrace();
				}

			}
		}
	}

	private class ImSendThread extends Thread {

		public void wakeUp() {
			synchronized (imTasks) {
				imTasks.notify();
			}
		}

		public void enqueue(SendTask<?> task) {
			synchronized (imTasks) {
				imTasks.add(task);
			}
		}

		public void notifyImLock() {
			synchronized (imLock) {
				imResumed = true;
				imLock.notify();
			}
		}

		@Override
		public void run() {
			while (true) {
				try {
					SendTask<?> task;
					synchronized (imTasks) {
						if (imTasks.size() == 0) {
							// 此处发送Im数据已经完成
							IMContentProvider.notifyImChanged();
							EventBus.getDefault().post(
									new Intent("com.valleren.action.send.im.data.set.change.summon_room"));

							imTasks.wait();
						}
						task = imTasks.remove(0);
					}

					synchronized (imLock) {
						// Resetting the flag before sending means a resume left over from an
						// earlier task cannot release this one, while a resume that arrives during
						// sendIm itself is kept and skips the wait.
						imResumed = false;
					}
					// A false return means no completion callback is awaited, so the thread moves
					// on at once.
					if (task.sendIm()) {
						synchronized (imLock) {
							while (!imResumed) {
								imLock.wait();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
