/*
 * Loads one page of reviews for a restaurant in the background and reports the outcome through
 * abstract callbacks. Constructing an instance starts it. The constructor calls execute, which
 * runs onLoadStart on the calling thread and then runs the fetch on the shared thread-pool
 * executor. deliverResult then calls onLoaded or onError on the main thread.
 */
package com.application.zomato.activities.reviewpage;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.activities.reviewpage.model.ReviewResponse;
import com.application.zomato.app.RequestCache;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

public abstract class ReviewFetchTask extends AsyncTask<Void, Void, ReviewResponse>{

    private int resId, position;

    private String sortKey;

    private Context context;

    public ReviewFetchTask(int position, String sortKey, int resId, Context context){
        this.position = position;

        // A blank sort key becomes an empty string, so the text "null" is never appended to the
        // request URL.
        if(!StringUtils.isBlank(sortKey)){
            this.sortKey = sortKey;
        } else {
            this.sortKey = "";
        }

        this.resId = resId;
        this.context = context;
        execute();
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected ReviewResponse doInBackground(Void... params) {
        return fetchInBackground(params);
    }

    @Override
    protected void onPostExecute(ReviewResponse result){
        deliverResult(result);
    }

    protected void deliverResult(ReviewResponse reviewResponse){
        super.onPostExecute(reviewResponse);
        // A non-null response reaches onLoaded with an empty list in place of missing reviews, so
        // callbacks can read the list without a null check.
        if(reviewResponse != null) {
            if(CollectionUtils.isNullOrEmpty(reviewResponse.getReviews())) {
                reviewResponse.setReviews(new ArrayList());
            }
            onLoaded(reviewResponse);
        } else if(!ApiParams.isNetworkAvailable(context)){
            onError(NETWORK_ERROR);
        } else if(reviewResponse == null){
            onError(REVIEW_PARSING_ERROR);
        } else{
            onError(SERVER_ERROR);
        }
    }

    protected ReviewResponse fetchInBackground(Void... voids){
        // Requests 20 reviews starting at position, with the common API parameters and the sort
        // key appended, through the request cache under the REVIEW_PAGE_API key.
        return (ReviewResponse) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "reviews.json/" + resId + "/sort_flag_filter?&start="+position+"&count=" + "20&" + ApiParams.getCommonParams() + sortKey, "REVIEW_PAGE_API", 86400);
    }

    /**
     * Called on begin of load
     */
    abstract protected void onLoadStart();

    /**
     * Called on successful load
     */
    abstract protected void onLoaded(ReviewResponse loadedResponse);

    /**
     * Called on Error
     * @param errorCode one of the error codes below
     */
    abstract protected void onError(int errorCode);

    void execute(){
        try {
            onLoadStart();

            // Exceptions from onLoadStart or from starting the task are printed and swallowed, so
            // construction does not throw them.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static final int NETWORK_ERROR = 0;
    private static final int SERVER_ERROR = 1;
    private static final int REVIEW_PARSING_ERROR = 2;
}
