/*
 * Base for tasks holding a ResultCallback, a cancellation flag and a Handler bound to the main
 * thread's looper.
 */
package com.application.zomato.restaurant;

import android.os.Handler;
import android.os.Looper;

public abstract class CallbackTask {
    Handler mainHandler = new Handler(Looper.getMainLooper());
    protected ResultCallback callback;
    protected boolean isCancelled = false;

    CallbackTask() {
    }

    public boolean isCancelled() {
        return isCancelled;
    }
}
