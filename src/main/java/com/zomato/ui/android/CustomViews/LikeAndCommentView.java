/*
 * Inflates a fixed layout holding two text views side by side and fills them with count phrases
 * for likes and comments. Every constructor runs initView, so likesView and commentsView are set
 * before setNumLikes or setNumComments can be called. Each setter builds its phrase from string
 * resources and writes it to its own view.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

/**
 * Displays the likes and comments count on a LinearLayout
 */
public class LikeAndCommentView extends LinearLayout {

    // Views for displaying likes and comments.
    public ZTextView likesView;
    /**
     * Both fields are assigned by initView from ids in the inflated layout; they are public, so
     * callers may also style them directly.
     */
    public ZTextView commentsView;

    public LikeAndCommentView(Context context) {
        super(context);
        initView();
    }

    public LikeAndCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LikeAndCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LikeAndCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Must run once per instance, from the constructor and before either setter, because the
     * setters dereference the two view fields.
     */
    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view puts the layout's children straight into this horizontal
        // LinearLayout; the lookups below only find them after this call.
        inflater.inflate(AppResources.LayoutRes.customview_like_and_comment_view, this, true);

        likesView = (ZTextView) findViewById(AppResources.IdRes.like_and_comment_view_likes);

        commentsView = (ZTextView) findViewById(AppResources.IdRes.like_and_comment_view_comments);
    }

    public void setNumLikes(int likes) {

        // Each of the three candidate strings is already formatted with the count;
        // UiUtils.pluralize receives them together with the count itself, and the text it returns
        // is shown unchanged.
        String likeString = UiUtils.pluralize(
                ResourceUtils.getFormattedString(
                        AppResources.DialogStringIds.number_of_like_photo_1,
                        likes),
                ResourceUtils.getFormattedString(
                        AppResources.DialogStringIds.number_of_likes_photo_1,
                        likes),
                ResourceUtils.getFormattedString(
                        AppResources.DialogStringIds.number_of_likes_photo_2,
                        likes),
                likes,
                true);

        likesView.setText(likeString);
    }

    public void setNumComments(int comments) {

        // Same scheme as setNumLikes, using the comment string resources.
        String commentString = UiUtils.pluralize(
                ResourceUtils.getFormattedString(
                        AppResources.DialogStringIds.number_of_comment_1,
                        comments),
                ResourceUtils.getFormattedString(
                        AppResources.DialogStringIds.number_of_comments_1,
                        comments),
                ResourceUtils.getFormattedString(
                        AppResources.DialogStringIds.number_of_comments_2,
                        comments),
                comments,
                true);

        commentsView.setText(commentString);
    }

}
