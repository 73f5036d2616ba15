/*
 * onCreate reads the review id and focus flag, wires the send and more-comments buttons, and
 * registers with UploadManager2 before starting two background loads. loadReview fills the header,
 * text and the review's own comments, while loadComments pages through CommentsLoadTask from
 * commentsOffset. Comments posted from this screen arrive through onUploadFinished, and their ids
 * go into postedComments so the review's list can skip them if it arrives later. All three sources
 * append rows to the same commentsContainer, so row order follows which result arrives first. The
 * observer is removed again in onDestroy.
 */
package com.application.zomato.review.individual;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.model.Comment;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.util.StringUtils;

import java.util.List;

/**
 * One review: who wrote it, the rating, the text, its comments (a comment posted here is added when
 * UploadManager2 reports it), then the restaurant's replies (ten at a time) and a box to comment.
 * Opened with the review's id; "focus_comment" puts the cursor in the box.
 */
public class IndividualReview extends ZToolBarActivity implements CommentsLoadTask.LoadCallback, UploadListener {

    /**
     * From the "review_id" extra, 0 when absent; also the mappingId that onUploadFinished accepts.
     */
    private int reviewId;
    /**
     * Number of comments CommentsLoadTask has returned so far; it only grows, and it is passed as
     * the next page's offset.
     */
    private int commentsOffset;
    private LinearLayout commentsContainer;
    private EditText commentBox;
    /** The comments posted here, by id: the review, when it comes after them, lists each once. */
    private final java.util.Set<Integer> postedComments = new java.util.HashSet<>();

    public static Intent newIntent(Context context, int reviewId, boolean focusOnComment) {
        Intent intent = new Intent(context, IndividualReview.class);
        intent.putExtra("review_id", reviewId);
        intent.putExtra("focus_comment", focusOnComment);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Builds the same intent as newIntent.
     */
    public static Intent createIntent(Context context, int reviewId, boolean focusOnComment) {
        return newIntent(context, reviewId, focusOnComment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_review);
        setUpActionBar(getString(R.string.review));
        reviewId = getIntent().getIntExtra("review_id", 0);
        commentsContainer = (LinearLayout) findViewById(R.id.individual_review_comments);

        commentBox = (EditText) findViewById(R.id.individual_review_comment_box);
        if (getIntent().getBooleanExtra("focus_comment", false)) {
            commentBox.requestFocus();
        }
        findViewById(R.id.individual_review_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentBox.getText().toString().trim();
                if (StringUtils.isBlank(text)) {
                    return;
                }
                // Without an access token nothing is sent: AppUtils.openZomatoActivity is called
                // and the typed text stays in the box.
                if (!AppUtils.hasAccessToken()) {
                    AppUtils.openZomatoActivity(false, IndividualReview.this);
                    return;
                }
                // reviewId is passed again as the last argument; onUploadFinished only handles
                // results whose mappingId equals reviewId.
                UploadManager2.commentOnReview(reviewId, text, reviewId);
                // The box is cleared at once, and a failed upload writes the text back in
                // onUploadFinished.
                commentBox.setText("");
            }
        });
        findViewById(R.id.individual_review_more_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments();
            }
        });
        // Paired with removeObserver in onDestroy; registering before the loads start means no
        // upload result is missed while they run.
        UploadManager2.addObserver(this);
        loadReview();
        loadComments();
    }

    @Override
    protected void onDestroy() {
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        // 800: a comment on this review was posted (data is the comment) or failed (data is the typed text)
        if (type != 800 || mappingId != reviewId || isFinishing()) {
            return;
        }
        if (success) {
            // The id is recorded so that a review load finishing after this does not show the same
            // comment a second time.
            postedComments.add(((ReviewComment) data).getId());
            addComment(((ReviewComment) data).getUser().get_name(), ((ReviewComment) data).getText());
        } else {
            // On failure data is the typed text; putting it back lets the user resend it, but it
            // overwrites anything typed since.
            commentBox.setText((String) data);
        }
    }

    private void loadReview() {
        new AsyncTask<Void, Void, Review2>() {
            @Override
            protected Review2 doInBackground(Void... params) {
                // For review id 42 this is the base URL, then "review.json/42?", then the common
                // params.
                String url = ApiClient.getBaseUrl() + "review.json/" + reviewId + "?" + ApiParams.getCommonParams();
                return (Review2) RequestCache.fetchFromNetwork(url, "reviewdetails", 0);
            }

            @Override
            protected void onPostExecute(Review2 review) {
                // The task can finish after the screen closes; then no view is touched.
                if (isFinishing()) {
                    return;
                }
                findViewById(R.id.individual_review_progress).setVisibility(View.GONE);
                // A null result or a review id of 0 counts as a failure: the progress view is
                // hidden, the error is shown, and the content stays hidden.
                if (review == null || review.getReviewId() == 0) {
                    findViewById(R.id.individual_review_error).setVisibility(View.VISIBLE);
                    return;
                }
                ((TextView) findViewById(R.id.individual_review_user)).setText(review.getUser() != null ? review.getUser().get_name() : "");
                ((TextView) findViewById(R.id.individual_review_rating)).setText(String.valueOf(review.getRating()));
                ((TextView) findViewById(R.id.individual_review_time)).setText(review.getReviewTimeFriendly());
                ((TextView) findViewById(R.id.individual_review_text)).setText(com.zomato.ui.android.util.AppIndexMapper.toSpannable(review.getReviewText(), review.getUserMap(), false, null, IndividualReview.this));
                // Appends after any rows already added by CommentsLoadTask or by uploads, and
                // skips ids in postedComments.
                for (ReviewComment comment : review.getComments()) {
                    if (!postedComments.contains(comment.getId())) {
                        addComment(comment.getUser() != null ? comment.getUser().get_name() : "", comment.getText());
                    }
                }
                findViewById(R.id.individual_review_content).setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadComments() {
        // Passes both the current row count, which also counts review and posted comments, and
        // commentsOffset, which counts only loaded pages; the two can differ.
        new CommentsLoadTask(this, reviewId, commentsContainer.getChildCount(), commentsOffset, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCommentsLoaded(List<Comment> comments, int goToPosition) {
        // A null list from a failed load leaves the offset and the button as they were.
        if (isFinishing() || comments == null) {
            return;
        }
        for (Comment comment : comments) {
            addComment(comment.getUserName(), comment.getText());
        }
        // After pages of 10 and then 4, the offset is 14 and the button hides because 4 is not 10.
        commentsOffset += comments.size();
        // A full page of ten may have more behind it.
        findViewById(R.id.individual_review_more_comments).setVisibility(comments.size() == 10 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by all three comment sources; it always appends at the end.
     */
    private void addComment(String user, String text) {
        View item = LayoutInflater.from(this).inflate(R.layout.individual_review_comment, commentsContainer, false);
        ((TextView) item.findViewById(R.id.individual_review_comment_user)).setText(user);
        ((TextView) item.findViewById(R.id.individual_review_comment_text)).setText(text);
        commentsContainer.addView(item);
    }
}
