/*
 * Reports steps of submitting, retrying and deleting a review, each to two sinks: a Google
 * Analytics event through EventTracker with category "Reviews", and an AnalyticsTracker event with
 * category "reviews" from getTrackerBuilder. Submit success, submit failure and retry also send a
 * trackAction. Its name depends on whether data.type is 0, which selects the write variant, or
 * anything else, which selects the edit variant.
 */
package com.application.zomato.tracking;

import android.content.Context;

import com.application.zomato.model.ActivityResultData;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

public class ReviewTracker {

    public static void sendSubmitClicked(Context activity) {
        EventTracker.trackEvent(activity, "Reviews", "ReviewSubmitClicked", "Review Submit Clicked");
        AnalyticsTracker.track(getTrackerBuilder().setAction("ReviewSubmitClicked").build());
    }

    /**
     * reviewId is both the Google Analytics value and the AnalyticsTracker label, so a reviewId of
     * -1 would go out without a value. data must be non-null, or the call fails after the first
     * two events are sent.
     */
    public static void sendSubmitSuccess(Context activity, long reviewId, ActivityResultData data) {
        EventTracker.trackEventWithValue(activity, "Reviews", "ReviewSubmitSuccess", "Review Submitted Successfully", reviewId);
        AnalyticsTracker.track(getTrackerBuilder().setAction("ReviewSubmitSuccess").setLabel(String.valueOf(reviewId)).build());
        AnalyticsTracker.trackAction(data.type == 0 ? "write_review_success" : "edit_review_success", "review_restaurant_page", data.getSource(), "", "passive");
    }

    /**
     * Uses the given source rather than data.getSource(). It marks data with retry status "retry"
     * only after all three events are sent.
     */
    public static void retry(Context activity, ActivityResultData data, String source) {
        EventTracker.trackEvent(activity, "Reviews", "ReviewRetryClicked", "Review Retry Clicked");
        AnalyticsTracker.track(getTrackerBuilder().setAction("ReviewRetryClicked").build());
        AnalyticsTracker.trackAction(data.type == 0 ? "retry_write_review_upload" : "retry_edit_review_upload", "review_restaurant_page", source, "", "button_tap");
        data.setRetryStatus("retry");
    }

    public static void sendDeleteClicked(Context activity) {
        EventTracker.trackEvent(activity, "Reviews", "ReviewDeleteClicked", "Review Delete Clicked");
        AnalyticsTracker.track(getTrackerBuilder().setAction("ReviewDeleteClicked").build());
    }

    public static void sendSubmitFailed(Context activity, ActivityResultData data) {
        EventTracker.trackEvent(activity, "Reviews", "ReviewSubmitFailed", "Review Submit Failed");
        AnalyticsTracker.track(getTrackerBuilder().setAction("ReviewSubmitFailed").build());
        AnalyticsTracker.trackAction(data.type == 0 ? "write_review_failed" : "edit_review_failed", "review_restaurant_page", data.getSource(), "", "passive");
    }

    /**
     * Returns a fresh builder on each call, so an action or label set by one method never carries
     * into another.
     */
    private static AnalyticsEventBuilder.EventStep getTrackerBuilder() {
        return AnalyticsEventBuilder.builder().setCategory("reviews");
    }

}
