/*
 * Runs submitted jobs one at a time, in the order they are handed in, on one daemon worker thread
 * owned by a lazily created singleton. A job that throws an Exception is logged with its id and
 * the worker moves on to the next job. dispatch and submit both forward to execute.
 */
package com.valleren.core.task;

import com.valleren.core.log.LogToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background jobs (mostly saves of caches) one after another on a single worker thread.
 * The id names the job in the log.
 */
public class TaskDispatcher {
	private static final String TAG = TaskDispatcher.class.getSimpleName();
	private static TaskDispatcher instance;

	/**
	 * Being a daemon, the worker does not keep the JVM alive, so jobs still queued may never run
	 * once only daemon threads are left.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TaskDispatcher");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static synchronized TaskDispatcher getInstance() {
		if (instance == null) {
			instance = new TaskDispatcher();
		}
		return instance;
	}

	public void execute(final int taskId, final Runnable task) {
		// A null job is dropped without queuing anything or logging.
		if (task == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The catch keeps a failing job from escaping the worker; only Exception is
				// caught, so an Error still propagates.
				try {
					task.run();
				} catch (Exception e) {
					LogToast.logError(TAG, "task " + taskId + " failed: " + e);
				}
			}
		});
	}

	public void dispatch(int taskId, Runnable task) {
		execute(taskId, task);
	}

	public void submit(int taskId, Runnable task) {
		execute(taskId, task);
	}
}
