/*
 * Fetches one page of comments for a review off the main thread and hands it to a callback. The
 * constructor captures the review id, the offset to request and a list position. doInBackground
 * builds a URL asking for ten comments from that offset and stores the network result in a field.
 * onPostExecute then passes that list and the untouched position to LoadCallback, unless the task
 * was cancelled. AsyncTask runs onPostExecute after doInBackground has finished, so the field is
 * set before it is read.
 */
package com.application.zomato.review.individual;

import android.content.Context;
import android.os.AsyncTask;

import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.model.Comment;

import java.util.ArrayList;
import java.util.List;

class CommentsLoadTask extends AsyncTask<Object, Void, Void> {
    private static final String TAG = CommentsLoadTask.class.getSimpleName();

    private Context context;
    private int reviewId;
    /**
     * Not used in the request; it is only echoed back to the callback as goToPosition, so the
     * caller knows where the new comments belong.
     */
    private int position;
    private final int offset;
    private LoadCallback callback;
    private ArrayList<Comment> comments;

    public CommentsLoadTask(Context context, int reviewId, int commentsPosition, int commentsOffset, LoadCallback callback)
    {
        this.context = context;
        this.reviewId = reviewId;
        this.position = commentsPosition;
        this.offset = commentsOffset;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        loadComments(objects);
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        deliverResult(result);
    }

    protected void deliverResult(Void result) {
        if(!isCancelled()) {
            callback.onCommentsLoaded(comments,position);
        }
    }

    protected void loadComments(Object... objects)
    {
        // The page size is fixed at 10, so offset 20 asks for comments 21 to 30 of the review.
        String url = ApiClient.getBaseUrl() + "reviewmanagementcomments.json?"+ "review_id=" +
                this.reviewId+"&limit=10&offset=" + this.offset + ApiParams.getCommonParams();

        AppUtils.logDebug(TAG, url);

        comments =	(ArrayList<Comment>)RequestCache
                .fetchFromNetwork(url,"management comments load more", -1);
    }

    public interface LoadCallback {
        void onCommentsLoaded(List<Comment> comments, int goToPosition);
    }
}
