/*
 * Shows a counts line above a row of three equal buttons (like, comment, share), all built in
 * code. Counts come either from two numbers with singular or plural strings or from a ready text.
 * setLiked keeps the like button's selected state, heart glyph and colour in step. Click setters
 * wrap listeners through forward, which ReviewTextSnippetForList also uses.
 */
package com.zomato.ui.android.Snippets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.R;

import java.util.List;

/**
 * The bar under a review or photo: the like and comment counts, and like, comment and share
 * buttons; the like button shows whether the viewer likes it.
 */
public class SocialActionSnippet extends LinearLayout {

    private final TextView countsView;
    private final TextView likeButton;
    private final TextView commentButton;
    private final TextView shareButton;

    public SocialActionSnippet(Context context) {
        this(context, null);
    }

    /**
     * Counts line first, then the button row, each button from button().
     */
    public SocialActionSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        countsView = new TextView(context);
        addView(countsView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // The like button starts with the empty heart until setLiked is called.
        likeButton = button(context, buttons, context.getString(R.string.iconfont_heart_empty));
        commentButton = button(context, buttons, context.getString(R.string.social_comment));
        shareButton = button(context, buttons, context.getString(R.string.social_share_action));
        addView(buttons);
    }

    private static TextView button(Context context, LinearLayout row, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives each visible button an equal share; hiding one splits the
        // row among the others.
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * Shows only the two counts, through setSocialCounts.
     */
    public void setSocialInfo(int likes, int comments, List<?> recentComments) {
        setSocialCounts(likes, comments, 0);
    }

    public void setSocialCounts(int likes, int comments, int shares) {
        // Exactly 1 picks the singular string, any other number (0 included) the plural; for
        // example 1 like and 3 comments join the singular likes text and the plural comments text
        // with two spaces.
        countsView.setText(getResources().getString(likes == 1 ? R.string.social_likes_one : R.string.social_likes_other, likes) + "  "
                + getResources().getString(comments == 1 ? R.string.social_comments_one : R.string.social_comments_other, comments));
    }

    /**
     * The counts line: the server's text for the likes and comments, or the counts when it has
     * none.
     */
    public void setCounts(int likes, int comments, String likeCommentText) {
        // Null, empty or whitespace-only text falls back to the counts; "  " shows the numbers.
        if (likeCommentText == null || likeCommentText.trim().isEmpty()) {
            setSocialCounts(likes, comments, 0);
        } else {
            countsView.setText(likeCommentText);
        }
    }

    /** Like and comment buttons only. */
    public void setTwoActionLayout() {
        // GONE frees its space, so the two remaining buttons share the row.
        shareButton.setVisibility(GONE);
    }

    /** Like, comment and share buttons. */
    public void setThreeActionLayout() {
        shareButton.setVisibility(VISIBLE);
    }

    public void setLiked(boolean liked) {
        // Selected state, glyph and colour are set together so state-based drawables and the heart
        // agree.
        likeButton.setSelected(liked);
        likeButton.setText(getContext().getString(liked ? R.string.iconfont_heart_filled : R.string.iconfont_heart_empty));
        // coloured as UiUtils.setHeartIcon colours a like's heart
        likeButton.setTextColor(getResources().getColor(liked ? R.color.color_red : R.color.color_text_grey));
    }

    public void setOnLikeButtonClickListener(final RefreshClickListener listener) {
        likeButton.setOnClickListener(forward(listener));
    }

    public void setOnCommentButtonClickListener(final RefreshClickListener listener) {
        commentButton.setOnClickListener(forward(listener));
    }

    public void setOnShareButtonClickListener(final RefreshClickListener listener) {
        shareButton.setOnClickListener(forward(listener));
    }

    public void setOnLikeAndCommentViewClickListener(final RefreshClickListener listener) {
        countsView.setOnClickListener(forward(listener));
    }

    /**
     * A null listener gives null, so setOnClickListener clears the tap instead of keeping an old
     * one.
     */
    static View.OnClickListener forward(final RefreshClickListener listener) {
        return listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
    }
}
