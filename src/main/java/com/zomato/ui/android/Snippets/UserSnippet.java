package com.zomato.ui.android.Snippets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.init.AppPreferences;
import com.zomato.data.user.FollowableUser;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.R;
import com.zomato.ui.android.images.ImageLoader;

/**
 * A user row: picture, name, the user's review and follower counts, and a follow button that shows
 * whether the viewer follows them.
 */
public class UserSnippet extends LinearLayout {

    private final ImageView avatar;
    private final TextView nameView;
    private final TextView statsView;
    private final TextView followButton;

    public UserSnippet(Context context) {
        this(context, null);
    }

    public UserSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatar, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new TextView(context);
        statsView = new TextView(context);
        texts.addView(nameView);
        texts.addView(statsView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        followButton = new IconFont(context);
        followButton.setGravity(Gravity.CENTER);
        addView(followButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setFollow(false);
    }

    public void setUser(FollowableUser user) {
        if (user == null) {
            return;
        }
        nameView.setText(user.get_name());
        statsView.setText(getResources().getString(user.getReviewsCount() == 1 ? R.string.user_reviews_one : R.string.user_reviews_other, user.getReviewsCount())
                + "  " + getResources().getString(user.getFollowersCount() == 1 ? R.string.user_followers_one : R.string.user_followers_other, user.getFollowersCount()));
        if (!TextUtils.isEmpty(user.get_thumb_image())) {
            ImageLoader.loadImage(avatar, null, user.get_thumb_image());
        } else {
            ImageLoader.clear(avatar); // no picture: a reused row keeps no other user's
        }
        setFollow(user.getFollowedByBrowser());
        showFollowButton(user.getId() != AppPreferences.getUid()); // no follow on the signed-in user's own row
    }

    /**
     * Shows the user; the number is the row's kind (1: a ranked row), which shows the same fields.
     */
    public void bindUser(FollowableUser user, int kind) {
        setUser(user);
    }

    public void showFollowButton(boolean show) {
        followButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setFollow(boolean following) {
        followButton.setSelected(following);
        followButton.setText(getContext().getString(following ? R.string.iconfont_following : R.string.iconfont_follow));
        // coloured as UiUtils.toggleFollowIcon colours the two states
        followButton.setTextColor(getResources().getColor(following ? R.color.color_green : R.color.color_text_grey));
    }

    public void setOnUserClickListener(final RefreshClickListener listener) {
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        avatar.setOnClickListener(click);
        nameView.setOnClickListener(click);
        setOnClickListener(click); // the rest of the row too (the counts line, its padding); the follow button keeps its own
    }

    public void setOnFollowButtonClickListener(final RefreshClickListener listener) {
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
