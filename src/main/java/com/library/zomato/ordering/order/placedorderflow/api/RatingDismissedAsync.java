/*
 * Tells the server that the rating prompt for a tab was dismissed, and retries on failure.
 * startAsync stores the tab id and runs the post on the thread pool. onPostExecute then checks the
 * returned status pair, and if its first entry is not "success" it launches a fresh instance for
 * the same tab.
 */
package com.library.zomato.ordering.order.placedorderflow.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public class RatingDismissedAsync extends AsyncTask<Void, Void, String[]> {
    private Activity mActivity;
    private Context mContext;
    private String mTabId;
    
    /**
     * This field is static, so every instance in the process shares the count, and this class
     * never resets it. With the limit of 3, the first and second failures each start a retry, and
     * the third failure stops.
     */
    private static int retryCount = 0;
    private final int maxRetryLimit = 3;
    
    public RatingDismissedAsync(Activity activity) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
    }
    
    public void startAsync(String tabId) {
        this.mTabId = tabId;
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    protected String[] doInBackground(Void... params) {
        // This default is returned when the request throws, so a thrown error still reaches the
        // retry check.
        Object status = new String[] {"failed", mContext.getResources().getString(R.string.err_occurred)};
        try {
            FormBody.Builder builder = new FormBody.Builder();
            String url = ApiClient.getBaseUrl() + "order/dismiss_rating.json/" + this.mTabId + "?rating_dismissed=1" + ApiParams.getParams();
            ZUtil.ZLog("url", url);
            status = PostWrapper.postGsonRequest(url, builder.build(), PostWrapper.DISMISSED_RATING_DIALOG, mContext);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        // A reply that is not a String array becomes two empty strings, which onPostExecute also
        // treats as a failure.
        if(status instanceof String[])
            return ((String[]) status);
        else
            return new String[]{"", ""};
    }

    protected void onPostExecute(String[] data) {
        super.onPostExecute(data);
        
        if(!"success".equals(data[0])) {
            if(data.length > 1) {
                retryCount++;
                if(retryCount < maxRetryLimit) {
                    // A new instance is needed because an AsyncTask can execute only once.
                    RatingDismissedAsync obj = new RatingDismissedAsync(mActivity);
                    obj.startAsync(mTabId);
                }
            }
        }
    }

}
