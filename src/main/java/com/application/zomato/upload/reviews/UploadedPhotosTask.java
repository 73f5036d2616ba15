/*
 * Loads one page of photos previously uploaded for a restaurant and reports the outcome through
 * three abstract callbacks. startLoad stores the restaurant id, context and page window, then runs
 * the task. onLoadStarted fires on the main thread before the request; afterwards onLoaded chooses
 * onPhotosLoaded or onLoadFailed, each given the same start and count.
 */
package com.application.zomato.upload.reviews;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.model.UploadedPhotos;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public abstract class UploadedPhotosTask extends AsyncTask<Void, Void, Boolean> {

    private int resId = 0;
    private Context context;
    private int start = 0;
    private int count = 15;
    private UploadedPhotos result = new UploadedPhotos();

    /**
     * An AsyncTask runs only once, so each page needs a new task object.
     */
    public void startLoad(Context context, int resId, int start, int count) {
        this.resId = resId;
        this.context = context;
        this.start = start;
        this.count = count;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        onLoadStarted(start, count);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            result = (UploadedPhotos) RequestCache.fetchFromNetwork(
                    ApiClient.getBaseUrl() + "previouslyuploadedphotos.json?res_id=" +
                            resId + "&start=" + String.valueOf(start) + "&count=" +
                            String.valueOf(count) + ApiParams.getQueryParams(), "UPLOADED_PHOTOS",
                    86400);
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
            return false;
        }
        // Success needs a non-null response with a non-null photo list, so an empty list still
        // counts as success; any Throwable, such as a failed cast, gives failure.
        return result != null && result.getPhotos() != null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onLoaded(aBoolean);
    }

    protected void onLoaded(Boolean isSuccess) {
        if (isSuccess) {
            onPhotosLoaded(result, start, count);
        } else {
            onLoadFailed(start, count);
        }
    }

    protected abstract void onLoadStarted(int start, int count);

    protected abstract void onPhotosLoaded(UploadedPhotos result, int start, int count);

    protected abstract void onLoadFailed(int start, int count);
}
