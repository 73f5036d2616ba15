/*
 * Reports a push event to push_received.json in the background by posting the track id and action
 * as form fields. The parsed result array is handed to the subclass's onFinish on the main thread.
 * startAsync runs the task on the thread-pool executor and drops the report if that executor
 * rejects it.
 */
package com.library.zomato.ordering.notifications;

import android.os.AsyncTask;

import okhttp3.FormBody;

import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.zomato.network.ApiClient;

import java.util.concurrent.RejectedExecutionException;

public abstract class NotificationReceivedAsync extends AsyncTask<Void, Void, Object[]> {
    protected final String SUCCESS = "success";
    private String trackID = "";
    private String action = "received";
    public static String ACTION_RECEIVED = "received";
    public static String ACTION_CLICKED = "clicked";

    public NotificationReceivedAsync(String trackID, String action) {
        this.trackID = trackID;
        this.action = action;
    }

    public void startAsync() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object[] doInBackground(Void... param) {
        // Returned unchanged when the request throws, so a failed request still yields a
        // one-element array holding "".
        Object[] objects = new Object[]{""};

        FormBody.Builder builder = new FormBody.Builder();

        // The "" + prefix turns a null id into the text "null" rather than failing.
        builder.add("track_id", ""+trackID);
        builder.add("action", ""+action);

        try {
            String url = ApiClient.getBaseUrl() + "push_received.json?" + ApiClient.getAppSecret();
            objects = PostWrapper.postGsonRequest(url, builder.build(), PostWrapper.REGISTER, OrderSDK.getInstance().getMainApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objects;
    }

    @Override
    protected void onPostExecute(Object[] o) {
        super.onPostExecute(o);
        onFinish(o);
    }

    protected abstract void onFinish(Object[] results);
}
