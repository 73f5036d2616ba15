/*
 * Fetches the membership configuration for the current city on a background thread and reports
 * start, success or failure to the context, which must implement RedConfigListener. Creating an
 * instance starts it. onPreExecute, doInBackground and onPostExecute then run in AsyncTask order.
 */
package com.application.zomato.red;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.red.model.RedStatus;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public class RedConfigTask extends AsyncTask<Bundle, Void, Boolean>
{
    private RedStatus config;
    private Context context;
    private RedConfigListener listener;

    public RedConfigTask(Context context)
    {
        this.context = context;
        // Throws ClassCastException if the context does not implement the listener. It is assigned
        // before execution starts because onPreExecute already calls it.
        this.listener = (RedConfigListener) this.context;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        listener.onLoadStart();
    }

    @Override
    protected Boolean doInBackground(Bundle... params)
    {
        String url = ApiClient.getBaseUrl() + "red/red_config.json?city_id=" + Integer.toString(ZomatoApp.getInstance().cityId) + ApiParams.getCommonParams();
        config = (RedStatus) RequestCache.fetchFromNetwork(url, "red_configuration", -1);

        // Success means only that a non-null config came back, so onConfigLoaded never receives
        // null.
        return config != null;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        deliverResult(result);
    }

    protected void deliverResult(Boolean result)
    {
        super.onPostExecute(result);
        if (result)
        {
            listener.onConfigLoaded(config);
        }
        else
        {
            listener.onLoadFailed();
        }
    }


    public interface RedConfigListener
    {
        void onLoadStart();

        void onConfigLoaded(RedStatus redStatus);
        void onLoadFailed();
    }
}
