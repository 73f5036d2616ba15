/*
 * Lazily creates two HandlerThreads on first use, one behind post, postDelayed and cancel and one
 * behind postToDb, and keeps both handlers in one static instance. Each thread runs its Runnables
 * one at a time in queue order, so work posted to the same handler never overlaps.
 */
package com.application.zomato.exact.userLocationTracking.structure;

import android.os.Handler;
import android.os.HandlerThread;

/*
 Posts background work to shared handler threads:
 one for general work and one for database work.
 */
public class BackgroundHandler {

	private Handler workerHandler = null;
	private Handler dbHandler = null;

	private static BackgroundHandler instance = new BackgroundHandler();

	public static BackgroundHandler getInstance() {
		return instance;
	}

	private BackgroundHandler() { }

	public static void post(Runnable runnable) {
		postDelayed(runnable, 0);
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		if(getInstance().workerHandler == null)
			getInstance().workerHandler = createHandler("XHandler_WorkerThread");

		schedule(getInstance().workerHandler, runnable, delayMillis);
	}

	private static void schedule(Handler handler, Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	/**
	 * Removes only runs still waiting in the worker queue; database posts are untouched, and
	 * before the first post there is no handler and nothing to cancel.
	 */
	public static void cancel(Runnable runnable) {
		if(runnable != null && getInstance().workerHandler != null)
			getInstance().workerHandler.removeCallbacks(runnable);
	}

	public static void postToDb(Runnable runnable) {
		if(getInstance().dbHandler == null)
			getInstance().dbHandler = createHandler("XHandler_DBThread");

		schedule(getInstance().dbHandler, runnable, 0);
	}

	/**
	 * The thread must be started before getLooper, which waits for a started thread's looper to be
	 * ready.
	 */
	private static Handler createHandler(String threadName) {
		HandlerThread thread = new HandlerThread(threadName);
		thread.start();
		return new Handler(thread.getLooper());
	}
}
