/*
 * Builds the review card in code as a vertical stack. From the top: a header row with the author's
 * name and a hidden follow button, the rating, the review text, a row of photo thumbnails, the
 * likes-and-comments line, a hidden blog link and a row of three text actions. setReview fills
 * every part from a Review2 and rebuilds the photo row on each call. The listener setters each
 * attach or clear a click handler on one part through report. Photo taps go through one shared
 * field, so the image listener can be set before or after setReview.
 */
package com.zomato.ui.android.Snippets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zomato.model.Photo;
import com.zomato.ui.android.R;
import com.zomato.model.Review2;
import com.zomato.resources.listeners.ImageClickListener;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.ui.android.images.ImageLoader;

import java.util.List;

/**
 * One review in a list: the author (with a follow button), the rating, the text, up to four of
 * its photos, the likes and comments line and the like, comment and share actions, plus a link
 * to the full blog post when the review has one. Each part reports taps to the listener set for
 * it; a part with no listener does nothing.
 */
public class ReviewSnippetForList extends LinearLayout {

    /**
     * Caps the thumbnails; a review with seven photos shows only its first four.
     */
    static final int MAX_PHOTOS = 4;

    private final TextView userName;
    private final Button followButton;
    private final TextView ratingText;
    private final TextView reviewText;
    private final LinearLayout photosRow;
    private final TextView likeCommentText;
    private final TextView blogPostText;
    private final TextView likeAction;
    private final TextView commentAction;
    private final TextView shareAction;
    /**
     * Each thumbnail reads this at click time, not when the thumbnail is created.
     */
    private ImageClickListener imageClickListener;

    public ReviewSnippetForList(Context context) {
        this(context, null);
    }

    public ReviewSnippetForList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        userName = new TextView(context);
        // Width 0 with weight 1 lets the name take all the width the follow button leaves.
        header.addView(userName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        followButton = new Button(context);
        followButton.setVisibility(GONE);
        header.addView(followButton);
        addView(header);

        ratingText = new TextView(context);
        addView(ratingText);
        reviewText = new TextView(context);
        addView(reviewText);
        photosRow = new LinearLayout(context);
        photosRow.setOrientation(HORIZONTAL);
        addView(photosRow);
        likeCommentText = new TextView(context);
        addView(likeCommentText);
        blogPostText = new TextView(context);
        blogPostText.setVisibility(GONE);
        addView(blogPostText);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        likeAction = action(context, actions, R.string.like);
        commentAction = action(context, actions, R.string.comment);
        shareAction = action(context, actions, R.string.share);
        addView(actions);
    }

    /**
     * Adds a text action with 8dp above it and 16dp to its right, and returns it so the caller
     * keeps a reference; at density 2.0 that is 16 and 32 pixels.
     */
    private static TextView action(Context context, LinearLayout row, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        float density = context.getResources().getDisplayMetrics().density;
        view.setPadding(0, (int) (8 * density), (int) (16 * density), 0);
        row.addView(view);
        return view;
    }

    /** Shows the review; the author's name reports to listener.onUserClick. */
    public void setReview(final Review2 review, final ReviewActionListener listener) {
        // A review without a user reports id 0 and shows an empty name.
        final int userId = review.getUser() != null ? review.getUser().getId() : 0;
        userName.setText(review.getUser() != null ? review.getUser().get_name() : "");
        // setReview and setOnUserSnippetClickListener both set the name's click handler, so
        // whichever runs last wins.
        userName.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(userId);
            }
        });
        // A rating of zero or less hides the rating line.
        ratingText.setText(review.getRating() > 0 ? String.valueOf(review.getRating()) : "");
        ratingText.setVisibility(review.getRating() > 0 ? VISIBLE : GONE);
        reviewText.setText(com.zomato.ui.android.util.AppIndexMapper.toSpannable(review.getReviewText(), review.getUserMap(), false, listener, getContext()));
        // the server's text for the likes and comments, or the counts when it has none (as the feed's reviews show them)
        String counts = review.getLikeCommentText();
        // Counts are built only when the server text is empty and there is at least one like or
        // comment. For example, 1 like and 3 comments picks the singular like string and the
        // plural comment string, joined by two spaces.
        if (TextUtils.isEmpty(counts) && review.getLikeCount() + review.getCommentCount() > 0) {
            counts = getResources().getString(review.getLikeCount() == 1 ? R.string.social_likes_one : R.string.social_likes_other, review.getLikeCount()) + "  "
                    + getResources().getString(review.getCommentCount() == 1 ? R.string.social_comments_one : R.string.social_comments_other, review.getCommentCount());
        }
        likeCommentText.setText(counts);
        // The line stays hidden only when the server text is empty and both counts are zero.
        likeCommentText.setVisibility(TextUtils.isEmpty(counts) ? GONE : VISIBLE);
        // The raw URL is both the visibility test and the text shown.
        blogPostText.setVisibility(TextUtils.isEmpty(review.getBlogPostUrl()) ? GONE : VISIBLE);
        blogPostText.setText(review.getBlogPostUrl());
        setLiked(review.isLiked());
        // Only the label is set here; the button stays hidden until setFollowUser,
        // showFollowButton or a follow listener makes it visible.
        followButton.setText(review.getUser() != null && review.getUser().getFollowedByBrowser() ? R.string.following : R.string.follow);
        bindPhotos(review.getPhotos());
    }

    private void bindPhotos(List<Photo> photos) {
        // Clearing first drops the previous review's thumbnails, because the same row is refilled
        // on every setReview call.
        photosRow.removeAllViews();
        // A null list leaves the row empty.
        if (photos == null) {
            return;
        }
        int side = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < Math.min(MAX_PHOTOS, photos.size()); i++) {
            // A final copy of the loop index, so each listener reports the position of its own
            // photo.
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 4dp of right padding spaces the thumbnails, so each drawn image is slightly narrower
            // than its 72dp square.
            image.setPadding(0, 0, (int) (4 * getResources().getDisplayMetrics().density), 0);
            ImageLoader.load(photos.get(i).getThumbUrl(), image, ImageLoader.defaultOptions);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(index, v);
                    }
                }
            });
            image.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onLikeClick(index, v);
                    }
                    // Returning false when no listener is set leaves the long press unconsumed.
                    return imageClickListener != null;
                }
            });
            photosRow.addView(image, new LayoutParams(side, side));
        }
    }

    /** A tap on a photo opens it (onImageClick); a long press likes it (onLikeClick). */
    public void setOnReviewImageClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }

    public void setLiked(boolean liked) {
        // The selected state and the label change together.
        likeAction.setSelected(liked);
        likeAction.setText(liked ? R.string.liked : R.string.like);
    }

    /** Shows the follow button, reading "Following" when the user is followed. */
    public void setFollowUser(boolean following) {
        followButton.setVisibility(VISIBLE);
        followButton.setText(following ? R.string.following : R.string.follow);
    }

    /** Shows or hides the follow button (hidden on the signed-in user's own review). */
    public void showFollowButton(boolean show) {
        followButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnFollowButtonClickListener(RefreshClickListener listener) {
        // Setting a follow listener also shows the button, even on a review where it was hidden.
        followButton.setVisibility(VISIBLE);
        report(followButton, listener);
    }

    public void setShareClickListener(RefreshClickListener listener) {
        report(shareAction, listener);
    }

    public void setCommentClickListener(RefreshClickListener listener) {
        report(commentAction, listener);
    }

    public void setLikeCommentViewClickListener(RefreshClickListener listener) {
        report(likeCommentText, listener);
    }

    public void setOnBlogPostClickListener(RefreshClickListener listener) {
        report(blogPostText, listener);
    }

    public void setReviewLikeClickListener(RefreshClickListener listener) {
        report(likeAction, listener);
    }

    public void setOnUserSnippetClickListener(RefreshClickListener listener) {
        report(userName, listener);
    }

    public void setOnReviewTextClickListener(RefreshClickListener listener) {
        report(reviewText, listener);
    }

    private static void report(View view, final RefreshClickListener listener) {
        // A null listener removes the part's click handler; otherwise the wrapper forwards the
        // clicked view unchanged.
        view.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
