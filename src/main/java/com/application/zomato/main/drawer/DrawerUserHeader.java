package com.application.zomato.main.drawer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.main.Home;
import com.application.zomato.main.Retryable;
import com.application.zomato.model.UserData;
import com.application.zomato.utils.AppSession;
import com.application.zomato.views.customViews.ZBrandingView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.model.RedMembership;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.data.user.FollowableUser;
import com.zomato.util.ResourceUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Manages the user's avatar, username and followers section of the drawer header.
 */
public class DrawerUserHeader implements View.OnClickListener, Home.UserDataListener, Retryable, Observer {

    View root;
    View headerLayout;
    RoundedImageView avatar;
    TextView usernameView;
    TextView subtextView;
    ZBrandingView brandingView;
    /**
     * Every size in this header is a fraction of this width in pixels. On a 1080 px wide screen
     * the avatar is 135, the verified/gold badge 36 with a 12 bottom margin, and the celebrity
     * badge 54 with a 27 right margin.
     */
    private double screenWidth;
    private UserData userData;
    HeaderCallbacks callbacks;
    private boolean verified;
    private boolean celebrity;
    RelativeLayout goldRestaurants;
    ZSeparator goldSeparator;
    RedMembership redMembership;

    /**
     * Views are looked up once here, and the header starts observing the AppSession singleton
     * before any user data arrives.
     */
    DrawerUserHeader(View root, HeaderCallbacks callbacks) {
        this.root = root;
        this.callbacks = callbacks;
        headerLayout = root.findViewById(R.id.header_layout);
        avatar = (RoundedImageView) root.findViewById(R.id.roundedImageView2);
        usernameView = (ZTextView) root.findViewById(R.id.username_textview);
        subtextView = (ZTextView) root.findViewById(R.id.reviews_followers_subtext);
        brandingView = (ZBrandingView) root.findViewById(R.id.drawer_branding);
        screenWidth = UiUtils.getScreenWidth(root.getContext());
        goldRestaurants = (RelativeLayout) root.findViewById(R.id.gold_restaurants);
        goldSeparator = (ZSeparator)  root.findViewById(R.id.gold_search_separator);
        registerObserver();
    }

    private void registerObserver() {
        // Observe on AppSession
        // Right now only observing on Red Membership state
        AppSession.getInstance().addObserver(this);
    }

    @Override
    public void retry() {
        refresh();
    }

    /**
     * Rebinds the last UserData stored by onUserDataChanged. If none has arrived yet, bindUser
     * does nothing to the views.
     */
    private void refresh() {
        applyAvatarSize();
        setClickListeners();
        bindUser(userData);
    }

    /**
     * The avatar is a square, one eighth of the screen width (1080 px gives 135 px). The existing
     * layout params are changed in place.
     */
    private void applyAvatarSize() {
        // Apply size of the avatar
        avatar.getLayoutParams().height = (int) (screenWidth / 8);
        avatar.getLayoutParams().width = (int) (screenWidth / 8);
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Takes action on click of avatar and header.
     */
    private void setClickListeners() {
        avatar.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar and the header layout are given this listener, so other ids are ignored.
        switch (v.getId()) {
            case R.id.header_layout:
                callbacks.onMyDinelineClicked();
                break;
            case R.id.roundedImageView2:
                callbacks.onUserProfileClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the user whenever UserData is changed.
     * Also initializes the data this class holds.
     *
     * @param userData the Userdata of the user.
     */
    @Override
    public void onUserDataChanged(UserData userData) {
        // Kept so that retry() can bind the same user again.
        this.userData = userData;
        bindUser(userData);
    }

    /**
     * Binds and shows the user specific data.
     *
     * @param user The user object to be shown
     */
    private void bindUser(UserData user) {
        // A null user leaves whatever is already shown unchanged.
        if (user != null) {
            // Set user info
            usernameView.setText(user.get_name());

            // Load avatar
            if (com.zomato.util.StringUtils.isBlank(user.get_large_image())) { // a removed picture: none shows, as for a user who never set one (the loader leaves the view of a blank address as it is)
                avatar.setImageDrawable(null);
            }
            ImageLoader.displayImage(avatar, null, user.get_large_image(), 0, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(View view) {

                }

                @Override
                public void onLoadingFailed(View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {
                    // The header becomes visible only after the avatar has loaded. A failed or
                    // cancelled load leaves its visibility as it was.
                    showHeader();
                }

                @Override
                public void onLoadingCancelled(View view) {

                }
            });

            // Set proper Stats
            // Show proper stats icons
            // if user is Verified
            View verified_user = root.findViewById(R.id.user_verified);
            View celebrity_user = root.findViewById(R.id.user_celebrity);
            View gold_user = root.findViewById(R.id.gold_user);


            // Stored in fields because bindRedMembership reads them to decide whether the gold
            // badge may take the badge slot. Verified always hides the gold badge here, so the
            // outcome does not depend on whether the user or the membership is bound first.
            verified = user.isVerifiedUser();
            if (verified) {
                styleVerifiedBadge(verified_user);
                gold_user.setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.user_verified).setVisibility(View.GONE);
            }

            // if user is celebrity
            celebrity = user.isCelebrity();
            // Celebrity outranks both verified and gold, so both of those badges are hidden.
            if (celebrity) {
                celebrity_user.setVisibility(View.VISIBLE);
                verified_user.setVisibility(View.GONE);
                gold_user.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) celebrity_user.getLayoutParams();
                layoutParams.setMargins(0, 0, (int) (screenWidth / 40), 0);
                celebrity_user.getLayoutParams().width = (int) (screenWidth / 20);
                celebrity_user.getLayoutParams().height = (int) (screenWidth / 20);
            } else {
                celebrity_user.setVisibility(View.GONE);
            }

            // Set follow status
            FollowableUser followableUser = (FollowableUser) user;
            bindFollowStats(followableUser);
        }
    }

    /**
     * Shared by the verified badge and the gold badge so both get the same size and margin. The
     * view must sit in a FrameLayout, or the params cast fails.
     */
    private void styleVerifiedBadge(View verifiedBadgeView) {
        verifiedBadgeView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) verifiedBadgeView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, (int) (screenWidth / 90));
        verifiedBadgeView.getLayoutParams().width = (int) (screenWidth / 30);
        verifiedBadgeView.getLayoutParams().height = (int) (screenWidth / 30);
    }

    /**
     * Binds and shows follower and blog/review count.
     *
     * @param followableUser the user object
     */
    private void bindFollowStats(FollowableUser followableUser) {
        // The result reads "<posts or reviews>, <followers>". Only a count of exactly 1 uses the
        // singular string, so 0 uses the plural.
        String subtextString = "";
        int count = followableUser.getFollowersCount();
        if (count == 1) {
            subtextString = ResourceUtils.getFormattedString(R.string.one_follower, count);

        } else {
            subtextString = ResourceUtils.getFormattedString(R.string.many_followers, count);
        }

        // Only the larger of the blog and review counts is shown. A tie goes to reviews, so 3
        // blogs and 3 reviews shows "3 reviews".
        if (followableUser.getBlogsCount() > followableUser.getReviewsCount()) {
            count = followableUser.getBlogsCount();
            if (count == 1) {
                subtextString = ResourceUtils.getFormattedString(R.string.one_post, count) + ", " + subtextString;
            } else {
                subtextString = ResourceUtils.getFormattedString(R.string.many_posts, count) + ", " + subtextString;
            }

        } else {
            count = followableUser.getReviewsCount();
            if (count == 1) {
                subtextString = ResourceUtils.getFormattedString(R.string.one_review, count) + ", " + subtextString;
            } else {
                subtextString = ResourceUtils.getFormattedString(R.string.many_reviews, count) + ", " + subtextString;

            }
        }

        subtextView.setText(subtextString);
    }

    /**
     * Show The header
     */
    private void showHeader() {
        headerLayout.setVisibility(View.VISIBLE);
    }


    interface HeaderCallbacks {
        void onUserCoverClicked();

        void onUserProfileClicked();

        void onMyDinelineClicked();

        void onRedSearchPlanClicked();
    }

    /**
     * Binds the Red Membership data published by AppSession and keeps it.
     *
     * @param observable the observable, only AppSession is handled
     * @param data the data, only Red Membership data is handled
     */
    @Override
    public void update(Observable observable, Object data) {
        // AppSession may publish other kinds of data. Anything that is not a RedMembership from
        // AppSession is ignored.
        if (observable instanceof AppSession && data instanceof RedMembership) {
            RedMembership redMembership = (RedMembership) data;
            // Bind the view acc to the data
            // and Let the data updated.
            bindRedMembership(redMembership);
            // Stored only after the views have been bound from it.
            this.redMembership = redMembership;
        }
    }

    /**
     * The gold badge shares the slot with the verified and celebrity badges and is shown only when
     * neither of those applies. A null membership hides both the badge and the gold restaurants
     * bar.
     */
    private void bindRedMembership(RedMembership member) {
        View gold_user = root.findViewById(R.id.gold_user);
        if (member != null) {

            // ---- upper part (gold/red brand icon) ---- //

            if (member.isUserRed()) {

                if (brandingView != null) {
                    // Refresh the color and icon
                    brandingView.updateBranding();
                }

                // Now change visibility
                // Verified user takes precedence over Gold user. So this:
                // We need to change the icon of the verified user
                // to gold, only when there is no verified and celeb sign there.
                if (!verified && !celebrity) {

                    // Gives the gold badge the same size and margin as a verified badge.
                    styleVerifiedBadge(gold_user);

                    gold_user.setVisibility(View.VISIBLE);
                    // hide verified icon
                    DrawerUserHeader.this.root.findViewById(R.id.user_verified).setVisibility(View.GONE);
                    DrawerUserHeader.this.root.findViewById(R.id.user_celebrity).setVisibility(View.GONE);
                }

                // ---- lower part (updating gold my resto) ---- //
                // check whether user is red or not
                // and user red resto status also.
                if (!(member.isRedMember() && member.isUserRed())) {
                    // make the goldbar gone.
                    setGoldVisibility(false);
                } else { // user is gold and resto is gold
                    // In this branch isUserRed() is already true, so the bar is shown exactly when
                    // isRedMember() is also true.
                    setGoldVisibility(true);
                    goldRestaurants.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The gold click is the only callback here that checks callbacks for
                            // null.
                            if(callbacks!=null)
                            callbacks.onRedSearchPlanClicked();
                        }
                    });
                }
            } else {
                // A non-red user loses the gold badge, but the gold restaurants bar keeps its
                // current visibility.
                gold_user.setVisibility(View.GONE);
            }
        } else {
            gold_user.setVisibility(View.GONE);


            // Make the goldbar gone.
            setGoldVisibility(false);
        }
    }

    /**
     * Toggle visibility of gold restaurants views
     *
     * @param visible To be visible or not
     */
    private void setGoldVisibility(boolean visible) {
        // The bar and its separator are always switched together, so the separator never shows on
        // its own.
        int visibility;
        if (visible) visibility = View.VISIBLE;
        else visibility = View.GONE;
        goldRestaurants.setVisibility(visibility);
        goldSeparator.setVisibility(visibility);
    }
}
