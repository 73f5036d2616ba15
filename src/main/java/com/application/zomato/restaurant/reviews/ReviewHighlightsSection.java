/*
 * Fills the review part of a restaurant page from a Restaurant2 model: the rating header, up to
 * three review highlight tiles with an optional yes/no feedback row, up to three famous reviewer
 * avatars with summary text, and the add or edit review footer. The static create factory builds a
 * ReviewSectionViews over the given root view, stores the restaurant and runs every bind step
 * once, in the order rating, highlights, reviewers, footer. The caller attaches click listeners
 * for rating, reviewers, add review and feedback afterwards through the public setters, and
 * several of these only attach when the stored restaurant allows it. The yes and no feedback
 * handlers share the isHelpful and lastToastTime fields.
 */
package com.application.zomato.restaurant.reviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserList;
import com.application.zomato.views.customViews.HighlightView;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.model.Review2;
import com.zomato.data.model.ReviewHighlight;
import com.zomato.data.model.ReviewHighlights;
import com.zomato.data.user.Rate;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.AbstractList;

/**
 * This class updates the reviews section in restaurant page
 */
public class ReviewHighlightsSection {
    /**
     * Analytics event names sent when a highlight tile is tapped or long-pressed; each event also
     * carries that highlight's type text, rating and description.
     */
    private final String clickedEventName = "review_highlights_section_clicked";
    private final String longClickedEventName = "review_highlights_section_long_clicked";
    /**
     * Last feedback answer chosen; it is false until the user taps yes, and it is passed to
     * updateFeedbackColors and the FeedbackListener after each tap.
     */
    private boolean isHelpful = false;
    /**
     * Time in milliseconds of the last thanks toast, shared by the yes and no handlers so a toast
     * appears at most once per 10000 ms window; the starting value of zero lets the first tap show
     * one.
     */
    private long lastToastTime = 0L;
    private ReviewSectionViews views;
    private Restaurant2 restaurant;
    /**
     * May stay null, in which case feedback taps only recolour the choices and show the toast.
     */
    private FeedbackListener feedbackListener;

    public static ReviewHighlightsSection create(@NonNull Restaurant2 restaurant, @NonNull View rootView) {

        ReviewHighlightsSection section = null;

        if (restaurant != null && rootView != null) {
            section = new ReviewHighlightsSection(restaurant, rootView);
        }

        return section;
    }

    /**
     * Checks for null again, so with a null argument views and restaurant both stay null.
     */
    private ReviewHighlightsSection(@NonNull Restaurant2 restaurant, @NonNull View rootView) {

        if (restaurant != null && rootView != null) {
            // Init the views
            views = ReviewSectionViews.create(rootView);

            // Populate values and update views
            this.restaurant = restaurant;
            // Must follow the restaurant assignment, because every bind step reads
            // this.restaurant.
            bindAll();
        }
    }

    /**
     * Each step fills its own section of views; bindUserRating runs inside bindRating, so its
     * texts replace the defaults that bindRating sets first.
     */
    private void bindAll() {
        bindRating();
        bindHighlights();
        bindFamousReviewers();
        bindAddReviewSection();
    }

    /**
     * Starts from the default invite texts, then picks one of three states: edit (the user has a
     * stored review), disabled (opening soon, review status other than 1, or a review flag without
     * a review object), or open for a new review, where an existing user rating changes the texts.
     */
    public void bindAddReviewSection() {

        // Set review footer section visible
        views.footerSection.setVisibility(View.VISIBLE);
        views.footerSection.showOthersText.setText(R.string.tell_everyone_text);
        views.footerSection.lovedVisitText.setText(R.string.your_visit_here);

        if (restaurant.isOpeningSoon() ||
                restaurant.getReviewStatus() != 1 ||
                restaurant.isHasMyReview()) {

            // A review flag with a null review object falls through to the disabled state below
            // instead of showing edit texts.
            if (restaurant.isHasMyReview() && restaurant.getMyReview() != null) {

                Review2 review = restaurant.getMyReview();

                // Edit review
                views.footerSection.addContentButton.setText(R.string.edit_review_header);
                views.footerSection.showOthersText.setText(review.getReviewText());
                views.footerSection.lovedVisitText.setText(R.string.you_reviewed_this_place_text);
            } else {
                views.footerSection.addContentButton.setVisibility(View.VISIBLE);
                // The button is greyed and unclickable here, but setAddReviewClickListener can
                // still attach a listener later, and on Android setting a click listener makes the
                // view clickable again.
                views.footerSection.addContentButton.setButtonCustomColor(ResourceUtils.getColor(R.color.color_disabled_grey));
                views.footerSection.addContentButton.setClickable(false);
                views.footerSection.addContentButton.setText(R.string.add_review_text);
                views.footerSection.showOthersText.setVisibility(View.GONE);
                views.footerSection.lovedVisitText.setTextViewType(ZTextView.TextViewType.BODY);
                views.footerSection.lovedVisitText.setFontFace(ZTextView.FontFace.REGULAR);
                views.footerSection.lovedVisitText.setText(R.string.no_review_opening_soon_text);
            }

        } else {
            views.footerSection.addContentButton.setText(R.string.add_review_text);

            // Only a positive user rating changes the texts: a rating of 3.5 shows the you-rated
            // text with "3.5" from Double.toString, while 0 keeps the defaults.
            if ((float) restaurant.getRating_user() > 0) {
                views.footerSection.lovedVisitText.setText(ResourceUtils.getFormattedString(R.string.you_rated_text,
                        new Object[]{Double.toString(restaurant.getRating_user())}));
                views.footerSection.showOthersText.setText(R.string.add_review_after_rating_text);
            }
        }
    }

    /**
     * Shows the avatars section only when the review count is positive and the reviewers list has
     * at least one entry; otherwise the section and its separator are hidden. Only the first three
     * reviewers get an image, and only the top one also gets its name. The summary text depends on
     * the total review count, not on how many reviewers were returned.
     */
    private void bindFamousReviewers() {

        boolean reviewSectionVisible = false;

        if (restaurant.getReviewCount() > 0) {

            UserList reviewersList = restaurant.getReviewers();

            if (reviewersList != null) {

                AbstractList<UserList.UserEntry> reviewers = reviewersList.getUsers();

                if (reviewers != null && reviewers.size() > 0) {

                    // Show famous reviewers section
                    reviewSectionVisible = true;

                    // Update reviewer images and names with actual image and name data
                    int avatarWidth = ResourceUtils.getDimensionPixelOffset(R.dimen.rounded_imageview_with_border_width);
                    // The avatar width is passed as the first argument. With a width of 40 px and
                    // three reviewers the offset is (3 - 1) * 20 = 40, so the top image gets a 40
                    // px left margin, the middle one 20 px, and every image a corner radius of 80.
                    int borderWidth = computeAvatarOffset(avatarWidth, reviewers.size());

                    // Entries past index 2 match no branch, because there is no fourth image view.
                    for (int i = 0; i < reviewers.size(); i++) {

                        UserList.UserEntry reviewer = reviewers.get(i);

                        if (i == 0) {
                            // Bind profile image of top reviewer
                            ImageLoader.load(views.famousReviewersSection.topReviewerImage, reviewer.getProfileImage().getLargeUrl(),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width));

                            // Bind name of top reviewer
                            views.famousReviewersSection.topReviewerName.setText(reviewer.getDisplayName().trim());

                            // Change image margins
                            ((ViewGroup.MarginLayoutParams) views.famousReviewersSection.topReviewerImage.getLayoutParams()).setMargins(borderWidth, 0, 0, 0);
                            views.famousReviewersSection.topReviewerImage.setCornerRadius(borderWidth * 2);

                        } else if (i == 1) {
                            // Bind profile image of middle reviewer
                            ImageLoader.load(views.famousReviewersSection.middleReviewerImage, reviewer.getProfileImage().getSmallUrl(),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width));

                            // Change image margins
                            ((ViewGroup.MarginLayoutParams) views.famousReviewersSection.middleReviewerImage.getLayoutParams()).setMargins(borderWidth / 2, 0, 0, 0);
                            views.famousReviewersSection.middleReviewerImage.setCornerRadius(borderWidth * 2);

                        } else if (i == 2) {
                            // Bind profile image of bottom reviewer
                            ImageLoader.load(views.famousReviewersSection.bottomReviewerImage, reviewer.getProfileImage().getSmallUrl(),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width));

                            // Change image corner radius
                            views.famousReviewersSection.bottomReviewerImage.setCornerRadius(borderWidth * 2);
                        }
                    }

                    int reviewCount = restaurant.getReviewCount();

                    // One review: the name line is hidden and the summary names the single
                    // reviewer. That text is only set when the reviewer has a non-blank display
                    // name; otherwise the text already in the layout stays.
                    if (reviewCount == 1) {
                        // No second text
                        views.famousReviewersSection.topReviewerName.setVisibility(View.GONE);

                        // Reviewed by X
                        if (!CollectionUtils.isNullOrEmpty(reviewers) && reviewers.get(0) != null && !StringUtils.isBlank((CharSequence) reviewers.get(0).getDisplayName())) {
                            views.famousReviewersSection.otherReviewedText.setText(ResourceUtils.getFormattedString(R.string.reviewed_this_restaurant, new Object[]{reviewers.get(0).getDisplayName().trim()}));
                        }

                    } else if (reviewCount == 2) {
                        // No second text
                        views.famousReviewersSection.topReviewerName.setVisibility(View.GONE);

                        // Reviewed by X and 1 other
                        if (!CollectionUtils.isNullOrEmpty(reviewers) && reviewers.get(0) != null && !StringUtils.isBlank((CharSequence) reviewers.get(0).getDisplayName())) {
                            // Two reviews: the summary names the first reviewer and passes 2 - 1 =
                            // 1 as the count of others, under the same non-blank name check.
                            views.famousReviewersSection.otherReviewedText.setText(ResourceUtils.getFormattedString(R.string.reviewed_by_one_other, reviewers.get(0).getDisplayName().trim(), reviewCount - 1));
                        }
                    } else {

                        // Three or more reviews: the top name stays visible and the text counts
                        // the rest, so 10 reviews gives 9 others.
                        views.famousReviewersSection.topReviewerName.setVisibility(View.VISIBLE);

                        views.famousReviewersSection.otherReviewedText.setText(ResourceUtils.getFormattedString(R.string.and_count_others_text, reviewCount - 1));
                    }

                    // Read all X reviews
                    views.famousReviewersSection.readAllReviewsText.setText(ResourceUtils.getFormattedString(R.string.Read_all_reviews, reviewCount));
                }
            }
        }


        // Update visibility of famous reviewers section
        if (reviewSectionVisible) {
            views.famousReviewersSection.setVisibility(View.VISIBLE);
            views.famousReviewersSeparator.setVisibility(View.VISIBLE);
        } else {
            views.famousReviewersSection.setVisibility(View.GONE);
            views.famousReviewersSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Computes the offset used to overlay the reviewer avatars.
     *
     * @param borderWidth     border width in px
     * @param imageAvatarsNum number of avatars to be set in the container
     * @return the offset by which the avatars are placed
     */
    private int computeAvatarOffset(int borderWidth, int imageAvatarsNum) {

        // Every avatar after the first overlaps its neighbour by half the given width. Integer
        // division drops odd pixels, so 41 px gives 20 per step, and a single avatar gives 0. A
        // count of zero would give a negative offset, which the caller avoids by requiring a
        // non-empty list.
        final int imagesToBeOverlayed = imageAvatarsNum - 1;

        return (imagesToBeOverlayed * (borderWidth / 2));
    }

    /**
     * Hides the section when there are no highlights or the restaurant is opening soon. Otherwise
     * it shows the section, sets the header and feedback row, and fills at most three
     * HighlightView tiles in list order. Null entries and entries past index 2 are skipped, and a
     * null list hides the section again after it was shown.
     */
    private void bindHighlights() {

        // Get review highlights
        ReviewHighlights highlights = restaurant.getReviewHighlights();

        if (highlights == null ||
                restaurant.isOpeningSoon()) {
            // Hide highlights section
            views.highlightsSection.setVisibility(View.GONE);

        } else {
            // Show the highlights section
            views.highlightsSection.setVisibility(View.VISIBLE);
            views.highlightsSection.flowLayout.setVisibility(View.VISIBLE);

            // Show feedback section if any
            setFeedbackVisible(highlights.getShowFeedback());

            views.highlightsSection.headerText.setText(R.string.review_highlights_tags_title);
            // Always show the header in upper case
            views.highlightsSection.headerText.setAllCaps(true);

            // Set highlights
            if (highlights.getHighlights() != null) {
                for (int i = 0; i < highlights.getHighlights().size(); i++) {
                    final ReviewHighlight highlight = highlights.getHighlights().get(i);

                    // getHighlightView returns null past index 2, which limits the section to
                    // three tiles.
                    if (highlight != null && getHighlightView(i) != null) {
                        HighlightView highlightView = getHighlightView(i);

                        // Calculate screen width
                        final Context appContext = ZomatoApp.getInstance().getApplicationContext();
                        int screenWidth = UiUtils.getScreenWidth(appContext);

                        // Calculate full width
                        int widthOfTwoItemsInLayout = screenWidth - (ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side)) * 2;

                        // Calculate half width
                        int widthOfOneItem = (screenWidth / 2) - (ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side)) * 3;

                        // Only the exact section value "full_width" gets the wide measure; any
                        // other value, including null, gets the half width.
                        if (("full_width").equals(highlight.getSection())) {
                            // Set the expected maximum width which would be a sum of both the to-be items
                            highlightView.setReviewSectionWidth(widthOfTwoItemsInLayout);
                        } else {
                            highlightView.setReviewSectionWidth(widthOfOneItem);
                        }

                        highlightView.setTypeText(highlight.getTypeText());
                        highlightView.setRating(highlight.getRating(), highlight.getRatingColor());
                        highlightView.setHighlightDescription(highlight.getHighlightDescription());

                        // Both listeners capture this loop's highlight, so each tile reports its
                        // own data.
                        highlightView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                                        .setEventName(clickedEventName)
                                        .setItemName(highlight.getTypeText())
                                        .setItemValue(Float.toString(highlight.getRating()))
                                        .setItemDescription(highlight.getHighlightDescription())
                                        .build());
                            }
                        });

                        highlightView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                                        .setEventName(longClickedEventName)
                                        .setItemName(highlight.getTypeText())
                                        .setItemValue(Float.toString(highlight.getRating()))
                                        .setItemDescription(highlight.getHighlightDescription())
                                        .build());
                                // Returning true consumes the long press, so no click event
                                // follows it.
                                return true;
                            }
                        });
                    }
                }
            } else {
                views.highlightsSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the row is shown, the yes and no handlers share one throttle and one state: each tap
     * sets isHelpful, recolours both choices and notifies the listener. The thanks toast appears
     * only if more than 10000 ms have passed since the last one. When the row is hidden, no
     * handlers are attached.
     */
    private void setFeedbackVisible(boolean shouldShowFeedback) {

        if (shouldShowFeedback) {

            views.highlightsSection.feedbackIcons.setVisibility(View.VISIBLE);
            views.highlightsSection.feedbackText.setVisibility(View.VISIBLE);

            final Context appContext = ZomatoApp.getInstance().getApplicationContext();
            final String thanksText = ResourceUtils.getString(R.string.feedback_thanks_text);

            View.OnClickListener yesClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only show toast if previous toast is more than 10000 milli seconds apart
                    if (System.currentTimeMillis() - lastToastTime > 10000) {
                        lastToastTime = System.currentTimeMillis();
                        Toast.makeText(appContext, thanksText, Toast.LENGTH_SHORT).show();
                    }

                    // Set helpful as true
                    isHelpful = true;

                    // Update color of yes and no
                    updateFeedbackColors(isHelpful);

                    // Notify the listener about the change
                    if (feedbackListener != null) {
                        feedbackListener.onFeedbackChanged(isHelpful);
                    }
                }
            };

            View.OnClickListener noClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only show toast if previous toast is more than 10000 milli seconds apart
                    if (System.currentTimeMillis() - lastToastTime > 10000) {
                        lastToastTime = System.currentTimeMillis();
                        Toast.makeText(appContext, thanksText, Toast.LENGTH_SHORT).show();
                    }

                    // Set helpful as false
                    isHelpful = false;

                    // Update color of yes and no
                    updateFeedbackColors(isHelpful);

                    // Notify the listener about the changed
                    if (feedbackListener != null) {
                        feedbackListener.onFeedbackChanged(isHelpful);
                    }
                }
            };

            // The icon and the label of each choice share one handler, so tapping either one
            // records the answer.
            views.highlightsSection.yesText.setOnClickListener(yesClickListener);
            views.highlightsSection.yesIcon.setOnClickListener(yesClickListener);
            views.highlightsSection.noText.setOnClickListener(noClickListener);
            views.highlightsSection.noIcon.setOnClickListener(noClickListener);
        } else {
            // Hide feedback section
            views.highlightsSection.feedbackIcons.setVisibility(View.GONE);
            views.highlightsSection.feedbackText.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the chosen side (green for yes, red for no) and greys the other side; being public,
     * it can also restore an earlier answer.
     */
    public void updateFeedbackColors(boolean isHelpful) {

        int greenColor = ResourceUtils.getColor(R.color.color_green);
        int redColor = ResourceUtils.getColor(R.color.color_red);
        int grayColor = ResourceUtils.getColor(R.color.color_disabled_grey);

        if (isHelpful) {
            setYesColor(greenColor);
            setNoColor(grayColor);
        } else {
            setYesColor(grayColor);
            setNoColor(redColor);
        }
    }

    private void setNoColor(int noColor) {
        views.highlightsSection.noText.setCustomColor(noColor);
        views.highlightsSection.noIcon.setTextColor(noColor);
    }

    private void setYesColor(int yesColor) {
        views.highlightsSection.yesText.setCustomColor(yesColor);
        views.highlightsSection.yesIcon.setTextColor(yesColor);
    }

    /**
     * Maps list positions 0 to 2 onto the three fixed tiles; any other index returns null.
     */
    private HighlightView getHighlightView(int index) {
        HighlightView view = null;

        switch (index) {
            case 0: {
                view = views.highlightsSection.highlightView1;
                break;
            }
            case 1: {
                view = views.highlightsSection.highlightView2;
                break;
            }
            case 2: {
                view = views.highlightsSection.highlightView3;
                break;
            }
            default: {
                // Leave it to be null
            }
        }

        return view;
    }

    /**
     * Sets the default subtext, and hides the based-on line when the user rating has a non-empty
     * label; bindUserRating may then replace both texts.
     */
    private void bindRating() {
        views.ratingSection.extraInfoText.setText(ResourceUtils.getString(R.string.rating_subtext));

        if (restaurant.getUserRating() != null && !TextUtils.isEmpty(restaurant.getUserRating().getLabel())) {
            views.ratingSection.basedOnText.setVisibility(View.GONE);
        } else {
            views.ratingSection.basedOnText.setVisibility(View.VISIBLE);
        }

        bindUserRating();
    }

    /**
     * Hides the whole rating header when there is no user rating. Otherwise it sizes the rating
     * badge from the screen width (1080 px gives 135 by 108 px) and picks texts from the first
     * matching case.
     */
    private void bindUserRating() {
        if (restaurant.getUserRating() == null) {
            views.ratingSection.setVisibility(View.GONE);
        } else {

            Rate rate = restaurant.getUserRating();

            views.ratingSection.setVisibility(View.VISIBLE);

            views.ratingSection.ratingView.setRating(rate);

            final Context appContext = ZomatoApp.getInstance().getApplicationContext();
            int screenWidth = UiUtils.getScreenWidth(appContext);

            int ratingWidth = (screenWidth / 8);
            int ratingHeight = (screenWidth / 10);

            views.ratingSection.ratingView.setLayoutParams(new RelativeLayout.LayoutParams(ratingWidth, ratingHeight));

            int offSet = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_very_small);
            views.ratingSection.ratingView.setPadding(offSet, 0, offSet, 0);

            // The order in with states need to be compared is important
            if (!TextUtils.isEmpty(rate.getLabel())) {

                views.ratingSection.extraInfoText.setText(rate.getText());
                views.ratingSection.extraInfoText.setVisibility(View.VISIBLE);

            } else if (!rate.getValue().equals("0") &&
                    restaurant.getRatingVotes() > 0 &&
                    !restaurant.isOpeningSoon() &&
                    restaurant.getReviewStatus() == 1) {

                views.ratingSection.basedOnText.setText(ResourceUtils.getFormattedString(R.string.based_on_count_rating, restaurant.getRatingVotes()));
                views.ratingSection.extraInfoText.setVisibility(View.VISIBLE);

            } else if (restaurant.isOpeningSoon()) {

                views.ratingSection.basedOnText.setText(R.string.restaurant_opening_soon);
                // Adds a second sentence after a full stop and a space.
                views.ratingSection.basedOnText.append(". " + ResourceUtils.getString(R.string.watch_this_space));
                views.ratingSection.extraInfoText.setVisibility(View.GONE);

            } else if (rate.getValue().equals("0")) {

                views.ratingSection.basedOnText.setText(R.string.not_enough_votes_text);
                views.ratingSection.extraInfoText.setText(ResourceUtils.getString(R.string.rate_this_place_text));
            }
        }
    }

    /**
     * Attaches the listener only when a user rating exists with more than zero votes; otherwise
     * the section gets no click handler.
     */
    public void setFamousReviewersClickListener(View.OnClickListener clickListener) {

        if (clickListener != null && restaurant.getUserRating() != null && restaurant.getUserRating().getVotes() > 0) {
            views.famousReviewersSection.setClickListener(clickListener);
        }
    }

    /**
     * Disables and greys the add review button when the listener is null or
     * AppUtils.isRestaurantOpenFor returns false for this restaurant; otherwise it attaches the
     * listener.
     */
    public void setAddReviewClickListener(View.OnClickListener clickListener) {
        if (clickListener == null ||
                !AppUtils.isRestaurantOpenFor(32, restaurant)) {
            // Don't allow the clicks from the add content button
            views.footerSection.addContentButton.setClickable(false);
            views.footerSection.addContentButton.setBackgroundColor(ResourceUtils.getColor(R.color.color_disabled_grey));
        } else {
            views.footerSection.addContentButton.setOnClickListener(clickListener);
        }
    }

    /**
     * A null argument is ignored. Only the stored reference changes: views already bound keep
     * their content until a public bind method such as bindAddReviewSection runs again, and later
     * setters check the new restaurant.
     */
    public void setRestaurant(Restaurant2 restaurant) {
        if (restaurant != null) {
            this.restaurant = restaurant;
        }
    }

    public void setRatingClickListener(View.OnClickListener listener) {

        // No rating click handler is attached while the restaurant is opening soon.
        if (listener != null && !restaurant.isOpeningSoon()) {
            views.ratingSection.ratingView.setOnClickListener(listener);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setFeedbackListener(FeedbackListener listener) {
        this.feedbackListener = listener;
    }

    /**
     * A listener to notify the change of the feedback on the highlights section
     */
    public interface FeedbackListener {
        /**
         * Called after every yes or no tap with the current answer, even when it equals the
         * previous one.
         */
        void onFeedbackChanged(boolean isHelpful);
    }
}
