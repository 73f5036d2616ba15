/*
 * Posts a job that calls onSuccess with data when isSuccess is true, or onFailure with error
 * otherwise, on the handler's thread. Does nothing when the handler or the callback is null.
 */
package com.application.zomato.restaurant;

import android.os.Handler;

public class ResultDispatcher {
    public static void dispatch(Handler handler, final ResultCallback callback, final boolean isSuccess, final ResultData data, final ErrorInfo error) {
        if (handler != null && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(error);
                    }
                }
            });
        }
    }
}
