/*
 * Moves broadcast handling off the main thread: onReceive saves the Context and Intent, goAsync
 * keeps the broadcast pending after onReceive returns, handleIntent runs on BackgroundHandler's
 * worker thread, and PendingResult.finish then ends the broadcast.
 */
package com.application.zomato.exact.userLocationTracking.structure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.WorkerThread;

public abstract class HandlerBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private Intent intent;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		new AsyncRunner(this).dispatch();
	}

	@WorkerThread
	public abstract void handleIntent(Intent intent, Context context);

	private class AsyncRunner {

		private HandlerBroadcastReceiver receiver;
		private PendingResult pendingResult;

		private AsyncRunner(HandlerBroadcastReceiver receiver) {
			this.receiver = receiver;
		}

		public void dispatch() {
			// goAsync only works while onReceive is still running, which is why dispatch is called
			// from inside it.
			pendingResult = receiver.goAsync();
			// Copied into locals so this run keeps its own Intent even if a later onReceive
			// overwrites the fields.
			final Intent intent = receiver.intent;
			final Context context = receiver.context;
			BackgroundHandler.post(new Runnable() {
				@Override
				public void run() {
					receiver.handleIntent(intent, context);
					pendingResult.finish();
				}
			});
		}
	}
}
