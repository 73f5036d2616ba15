/*
 * Shows one item of a list as a vertical stack of views built in code: author name, rating, text,
 * one picture and a horizontal row of thumbnails. Each of setReview, setPhotoData and setExpertise
 * rewrites every child it uses and hides or empties the rest, so one view can be reused for any
 * kind of item. Taps go to the listeners passed in, wrapped through bindAuthor or
 * SocialActionSnippet.forward. The visibility setters and click setters act on the current
 * content, so they belong after the set call for the item.
 */
package com.zomato.ui.android.Snippets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zomato.data.user.Expertise;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.resources.listeners.ActionListener;
import com.zomato.resources.listeners.ImageClickListener;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.ui.android.images.ImageLoader;

import java.util.List;

/**
 * A review, photo or expertise in a list: its author's name, a review's rating, its text (a tap on
 * the name tells the review listener), its picture and a row of more pictures; taps are handed to
 * the listeners.
 */
public class ReviewTextSnippetForList extends LinearLayout {

    /**
     * Set by bindAuthor; a tap on it reports that user's id to the review listener.
     */
    private final TextView authorView;
    private final TextView ratingView;
    private final TextView textView;
    private final ImageView imageView;
    private final LinearLayout morePhotos;
    private boolean likeEnabled = true;
    private boolean commentEnabled = true;

    public ReviewTextSnippetForList(Context context) {
        this(context, null);
    }

    /**
     * The order of the addView calls is the top-to-bottom order on screen; rating and picture
     * start hidden, so an unbound row shows only name and text.
     */
    public ReviewTextSnippetForList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        authorView = new TextView(context);
        ratingView = new TextView(context);
        ratingView.setVisibility(GONE);
        textView = new TextView(context);
        // Long texts are cut at six lines with an ellipsis at the end.
        textView.setMaxLines(6);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        imageView = new ImageView(context);
        // Lets the picture's height follow its width so its aspect ratio is kept.
        imageView.setAdjustViewBounds(true);
        imageView.setVisibility(GONE);
        morePhotos = new LinearLayout(context);
        morePhotos.setOrientation(HORIZONTAL);
        addView(authorView);
        addView(ratingView);
        addView(textView);
        addView(imageView);
        addView(morePhotos);
    }

    /**
     * With no user, the name is empty and user id 0 goes to bindAuthor. A rating of 0 or less
     * empties and hides the rating line; a review with a rating of 4 shows it.
     */
    public void setReview(Review2 review, final ReviewActionListener listener) {
        bindAuthor(review.getUser() != null ? review.getUser().get_name() : "", review.getUser() != null ? review.getUser().getId() : 0, listener);
        ratingView.setText(review.getRating() > 0 ? String.valueOf(review.getRating()) : "");
        ratingView.setVisibility(review.getRating() > 0 ? VISIBLE : GONE);
        textView.setText(com.zomato.ui.android.util.AppIndexMapper.toSpannable(review.getReviewText(), review.getUserMap(), false, listener, getContext()));
        // Hidden and emptied so a row reused from a photo shows none of that photo's pictures.
        imageView.setVisibility(GONE);
        morePhotos.removeAllViews();
    }

    /**
     * The time is shown in the text line.
     */
    public void setPhoto(Photo photo, String time, ReviewActionListener reviewListener, ActionListener photoListener) {
        setPhotoData(photo, time, reviewListener, photoListener);
    }

    public void setPhotoData(Photo photo, String text, ReviewActionListener reviewListener, final ActionListener photoListener) {
        bindAuthor(photo.getUser() != null ? photo.getUser().get_name() : "", photo.getUser() != null ? photo.getUser().getId() : 0, reviewListener);
        ratingView.setVisibility(GONE);
        textView.setText(text);
        // a row reused from a review keeps no tap on its text that opens that review
        textView.setOnClickListener(null);
        imageView.setVisibility(VISIBLE);
        ImageLoader.load(imageView, null, photo.getUrl());
        // A null listener clears the tap, so a reused row does not call the previous item's
        // listener.
        imageView.setOnClickListener(photoListener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoListener.onPhotoClick(v);
            }
        });
        morePhotos.removeAllViews();
    }

    /**
     * No user tap here: the name's listener is cleared so a reused row does not open the previous
     * author.
     */
    public void setExpertise(Expertise expertise) {
        authorView.setText(expertise.getName());
        authorView.setOnClickListener(null);
        ratingView.setVisibility(GONE);
        textView.setText(expertise.getStatsString());
        imageView.setVisibility(GONE);
        morePhotos.removeAllViews();
    }

    /** A row of further pictures; the total counts them all (the first is shown on its own). */
    public void setMorePhotos(List<Photo> photos, int total, final ImageClickListener listener) {
        // Cleared first, so calling again replaces the thumbnails instead of adding to them.
        morePhotos.removeAllViews();
        // 64dp turned into pixels; at density 2.0 each thumbnail is 128 by 128.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < photos.size(); i++) {
            // Copied into a final for the inner class; a tap on the third thumbnail reports index
            // 2.
            final int index = i;
            ImageView thumb = new ImageView(getContext());
            morePhotos.addView(thumb, new LayoutParams(size, size));
            ImageLoader.load(thumb, null, photos.get(i).getThumbUrl());
            thumb.setOnClickListener(listener == null ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(index, v);
                }
            });
        }
    }

    public void setOnReviewImageClickListeners(final ImageClickListener listener) {
        // The main picture reports index 0; a null listener clears the tap.
        imageView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(0, v);
            }
        });
    }

    public void setReviewTextClickListener(RefreshClickListener listener) {
        textView.setOnClickListener(SocialActionSnippet.forward(listener));
    }

    public void setOnFullPostClick(RefreshClickListener listener) {
        // A tap anywhere on the row; children with their own listeners keep their taps.
        setOnClickListener(SocialActionSnippet.forward(listener));
    }

    public void setLikeEnabled(boolean likeEnabled) {
        this.likeEnabled = likeEnabled;
    }

    public void setReviewTextVisible(boolean visible) {
        textView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * setReview sets this visibility again from the rating, so call this after it for the choice
     * to hold.
     */
    public void setRatingVisible(boolean visible) {
        ratingView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    /**
     * The id is kept final for the inner class; a null listener clears the name's tap.
     */
    private void bindAuthor(String name, final int userId, final ReviewActionListener listener) {
        authorView.setText(name);
        authorView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(userId);
            }
        });
    }
}
