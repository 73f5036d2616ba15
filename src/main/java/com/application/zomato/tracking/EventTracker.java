/*
 * Sends analytics events through two routes. Most methods build an AnalyticsEventBuilder with a
 * fixed or caller-given category and hand it to AnalyticsTracker. trackEventWithValue, trackScreen
 * and trackScreenWithCampaign instead send Google Analytics hits through the application tracker,
 * but only when AppUtils reports tracking as enabled, and they log any exception to CrashReporter.
 * trackPackageSet keeps the last reported set in AppPreferences so it reports only changes, and
 * sendViewedReviewPrompt hands off to ZTracker. Every method is static, and the class keeps no
 * state of its own.
 */
package com.application.zomato.tracking;

import android.content.Context;

import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.library.zomato.ordering.utils.ZTracker;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class EventTracker {

    /**
     * Blank names are dropped. A non-blank name becomes the action under one fixed category.
     */
    public static void trackSpecialEvent(String name) {

        if (!StringUtils.isBlank(name)) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setCategory("restaurant_page_special_event_tapped")
                    .setAction(name).build());
        }
    }

    /**
     * Drops the event when eventName is blank. The action is sent as an empty string, key goes in
     * the label, and the four params fill param1 to param4 in order.
     */
    public static void trackEventFull(String eventName, String key, String param1, String param2, String param3, String param4) {
        if (!StringUtils.isBlank(eventName)) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setCategory(eventName).setAction("").setLabel(key).setParam1(param1).setParam2(param2)
                    .setParam3(param3).setParam4(param4)
                    .build());
        }
    }

    /**
     * Same layout as trackEventFull, with only two params.
     */
    public static void trackEventWithLabels(String eventName, String key, String param1, String param2) {
        if (!StringUtils.isBlank(eventName)) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setCategory(eventName).setAction("").setLabel(key).setParam1(param1).setParam2(param2)
                    .build());
        }
    }

    /**
     * Passes 0, which trackAppEvent turns into an empty param2.
     */
    public static void trackAppEventDefault(String eventName) {
        trackAppEvent(eventName, 0);
    }

    /**
     * The label is the stored app_id, or empty if it is unset, and param1 is the user id from
     * AppPreferences. param2 is the restaurant id, or empty when resId is 0; for example, resId 42
     * gives param2 "42".
     */
    public static void trackAppEvent(String eventName, int resId) {
        if (!StringUtils.isBlank(eventName)) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder().setAction("android")
                    .setLabel(AppPreferences.getString("app_id", "")).setParam1(String.valueOf(AppPreferences
                            .getUid())).setParam2(resId == 0 ? "" : String.valueOf(resId)).setCategory(eventName).build());
        }
    }

    /**
     * Records the trace a link carried (user_trace) for the restaurant it opened.
     */
    public static void trackUserTrace(String userTrace, Integer resId) {
        // A null resId gives an empty label; userTrace is sent as the action as given.
        AnalyticsTracker.track(AnalyticsEventBuilder.builder().setCategory("user_trace").setAction(userTrace)
                .setLabel(resId == null ? "" : String.valueOf(resId)).build());
    }

    /**
     * Passes -1, so the hit goes out with category, action and label only.
     */
    public static void trackEvent(Context mContext, String category, String action, String label) {
        trackEventWithValue(mContext, category, action, label, -1);
    }

    // A value of -1 sends the event without a value
    public static void trackEventWithValue(Context mContext, String category, String action, String label, long value) {
        // An exception thrown here, including a failed cast of the application context, is caught
        // and logged, so it never reaches the caller.
        try {
            if (!AppUtils.isTrackingDisabled(mContext)) {
                // The cast to ZomatoApp runs inside the try, so an application of another type
                // ends in the catch below.
                Tracker mTracker = ((ZomatoApp) mContext.getApplicationContext())
                        .getTracker(AppUtils.TrackerType.APPLICATION_TRACKER);
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.setCategory(category);
                eventBuilder.setAction(action);
                eventBuilder.setLabel(label);

                // Any other value, including 0, is attached to the hit.
                if(value!=-1){
                    eventBuilder.setValue(value);
                }

                mTracker.send(eventBuilder.build());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Ignores null or empty sets. Otherwise the set is compared with the one saved under
     * package_set. Only when no set is saved, or the two differ, is it sent as one comma-joined
     * action and then saved, so an unchanged set is reported once. Set equality ignores order, so
     * {a, b} after {b, a} sends nothing.
     */
    public static void trackPackageSet(Set<String> packageSet) {
        if (packageSet == null || packageSet.size() == 0) return;
        try {
            Set<String> lastPackageSet = AppPreferences.getStringSet("package_set", null);
            Set<String> latestPackageSet = packageSet;
            if (lastPackageSet == null || !lastPackageSet.equals(latestPackageSet)) {
                String trackPackageSet = StringUtils.join(packageSet, ",");
                AnalyticsTracker.track(AnalyticsEventBuilder.builder().setCategory("appsTracking_v2").setAction(trackPackageSet).build());
                // Saving comes after tracking. If tracking throws, the set is not stored, and the
                // next call tries again.
                AppPreferences.putStringSet("package_set", packageSet);
            }
        } catch (Exception e) {
            // Only the message is logged, as an event, while the Google Analytics methods log the
            // exception itself.
            CrashReporter.logEvent(e.getMessage());
        }
    }

    /**
     * Sets the screen name on the shared application tracker and then sends an AppViewBuilder hit,
     * so the name is in place for this hit and stays on the tracker for later hits.
     */
    public static void trackScreen(Context mContext, String screenName) {
        try {
            if (!AppUtils.isTrackingDisabled(mContext)) {
                Tracker mTracker = ((ZomatoApp) mContext.getApplicationContext())
                        .getTracker(AppUtils.TrackerType.APPLICATION_TRACKER);
                mTracker.setScreenName(screenName);
                mTracker.send(new HitBuilders.AppViewBuilder().build());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Takes the tracker from ZomatoApp.getInstance() rather than from the context, so mContext
     * only decides whether tracking is enabled.
     */
    public static void trackScreenWithCampaign(Context mContext, String screenName, String campaignParams) {
        try {
            if (!AppUtils.isTrackingDisabled(mContext)) {
                Tracker mTracker = ZomatoApp.getInstance().getTracker(AppUtils.TrackerType.APPLICATION_TRACKER);
                mTracker.setScreenName(screenName);
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                // campaignParams is a URL whose campaign query parameters the ScreenViewBuilder
                // copies into the hit.
                builder.setCampaignParamsFromUrl(campaignParams);
                mTracker.send(builder.build());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * The methods from here send a fixed category with the restaurant id as label, plus an action
     * where a parameter supplies one. They pass through the three-argument track with two empty
     * strings.
     */
    public static void trackDigitalO2Menu(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("Digital_O2_menu")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * A label-only event with no action.
     */
    public static void trackClosedRatingWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("closed_rating_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * eventLabel goes in the action, not the label; resId is the label.
     */
    public static void trackRating(String eventLabel, String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("rating")
                .setAction(eventLabel)
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * Same layout as trackRating under its own category.
     */
    public static void trackRatingShare(String eventLabel, String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("rating_share")
                .setAction(eventLabel)
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * A label-only event, like the other window events that take only resId.
     */
    public static void trackRatingWindowReset(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("rating_window_reset")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackRatingSuccessful(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("rating_successful")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * Marks the review window opening. trackO2OpenedReviewWindow uses the same layout under an
     * o2ratingh1 category.
     */
    public static void trackOpenedReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("opened_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2OpenedReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_opened_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * As in trackRating, eventLabel fills the action.
     */
    public static void trackRatingGivenReviewWindow(String eventLabel, String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("rating_given_review_window")
                .setAction(eventLabel)
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackNextReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("next_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2NextReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_next_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * The digits in the category are part of its fixed text and are not computed.
     */
    public static void trackReviewCountError(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("review_count_error_140")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackAddPhotoReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("add_photo_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackClosedReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("closed_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * The action parameter fills the action and resId the label.
     */
    public static void trackReviewWindowPublishShare(String action, String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("review_window_publish_share")
                .setAction(action)
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * The tag-friend and successful-review events below are label-only.
     */
    public static void trackReviewWindowTagFriend(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("review_window_publish_tag_friend")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackReviewSuccessfulWithPhoto(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("review_successful_with_photo")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackReviewSuccessfulNoPhoto(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("review_successful_no_photo")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * Goes to ZTracker under the fixed name viewed_review_prompt rather than to AnalyticsTracker.
     */
    public static void sendViewedReviewPrompt(String resId, String pageId) {
        ZTracker.sendViewedActionPromptToJumbo("viewed_review_prompt", resId, pageId);
    }

    /**
     * The parameters shift one slot: param1 becomes the label, and param2 and param3 become param1
     * and param2.
     */
    public static void trackLocationSelected(String eventLabel, String param1, String param2, String param3) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("location_selected")
                .setAction(eventLabel)
                .setLabel(param1)
                .setParam1(param2)
                .setParam2(param3)
                .build()
                , "", "");
    }

    /**
     * Both call_initiated methods share category and label and differ only in param1, which
     * records what triggered the call.
     */
    public static void trackCallInitiatedButton(int id) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("call_initiated")
                .setLabel(String.valueOf(id))
                .setParam1("trigger_call_button")
                .build()
                , "", "");
    }

    public static void trackCallInitiatedPhone(int id) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("call_initiated")
                .setLabel(String.valueOf(id))
                .setParam1("trigger_phone_number")
                .build()
                , "", "");
    }

    /**
     * value is sent as label text; for example, 5 becomes "5".
     */
    public static void trackO2DeeplinkInitiated(String eventLabel, int value) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2initiated_via_deeplink")
                .setAction(eventLabel)
                .setLabel(String.valueOf(value))
                .build()
                , "", "");
    }

    /**
     * Each o2ratingh1 method from here matches a plain review method above in layout, and only the
     * category differs.
     */
    public static void trackO2ReviewCountError(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_review_count_error_140")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2AddPhotoReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_add_photo_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2ClosedReviewWindow(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_closed_review_window")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * eventLabel is the action, mirroring trackReviewWindowPublishShare.
     */
    public static void trackO2ReviewWindowPublishShare(String eventLabel, String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_review_window_publish_share")
                .setAction(eventLabel)
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2ReviewWindowTagFriend(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_review_window_publish_tag_friend")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2ReviewSuccessfulWithPhoto(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_review_successful_with_photo")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2ReviewSuccessfulNoPhoto(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh1_review_successful_no_photo")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * The o2ratingh2 categories use the same label-only layout as their h1 counterparts.
     */
    public static void trackO2H2ReviewSuccessfulWithPhoto(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh2_review_successful_with_photo")
                .setLabel(resId)
                .build()
                , "", "");
    }

    public static void trackO2H2ReviewSuccessfulNoPhoto(String resId) {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("o2ratingh2_review_successful_with_no_photo")
                .setLabel(resId)
                .build()
                , "", "");
    }

    /**
     * Carries only a category; action and label are left unset.
     */
    public static void trackOrderHomeMagicCardShown() {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("OrderHomeMagicCardShown")
                .build()
                , "", "");
    }

    /**
     * Paired with trackOrderHomeMagicCardShown, and it also carries only a category.
     */
    public static void trackOrderHomeMagicCardTapped() {
        AnalyticsTracker.track(AnalyticsEventBuilder
                .builder()
                .setCategory("OrderHomeMagicCardTapped")
                .build()
                , "", "");
    }

    /**
     * subzone_id goes into the map as a string, while latitude and longitude go in as boxed
     * doubles. Exceptions are logged, not thrown.
     */
    public static void trackUserCoordinates(int subzoneId, double latitude, double longitude) {
        try{
            HashMap<String, Object> map = new HashMap<>();
            map.put("subzone_id", String.valueOf(subzoneId));
            map.put("latitude", latitude);
            map.put("longitude", longitude);
            // The map is sent under user_coordinates with the same two empty strings the
            // fixed-category methods pass.
            AnalyticsTracker.trackWithMap("user_coordinates", map,"", "");
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * A blank category drops the event. The other fields are passed on as given.
     */
    public static void trackEventFive(String category, String action, String label, String param1, String param2) {
        if (!StringUtils.isBlank(category)) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setParam1(param1)
                    .setParam2(param2)
                    .build());
        }
    }

    /**
     * Same as trackEventFive without param2.
     */
    public static void trackEventFour(String category, String action, String label, String param1) {
        if (!StringUtils.isBlank(category)) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setParam1(param1)
                    .build());
        }
    }

    /**
     * Sends each builder as it is. A null list throws NullPointerException at the loop.
     */
    public static void trackEvents(List<AnalyticsEventBuilder> eventBuilders) {
        for (AnalyticsEventBuilder eventBuilder : eventBuilders)
            AnalyticsTracker.track(eventBuilder);
    }

    /**
     * resId fills the action and otherResId the label.
     */
    public static void trackSimilarRestaurantTapped(int resId, int otherResId){
        AnalyticsTracker.track(AnalyticsEventBuilder
                        .builder()
                        .setCategory("res_page_similiar_restaurant_tapped")
                        .setAction(String.valueOf(resId))
                        .setLabel(String.valueOf(otherResId))
                        .build()
                , "", "");
    }

    // ---------------------------------------------------------------- the review screen's steps

    /** One step of writing a review (category "Review_upload_flow"), labelled with the restaurant. */
    private static void trackReviewStep(String action, String resId) {
        // Shared by the step methods below, so each of them differs only in its action string.
        AnalyticsTracker.track(AnalyticsEventBuilder.builder().setCategory("Review_upload_flow").setAction(action)
                .setLabel(resId).build(), "", "");
    }

    /**
     * Most steps come in pairs, a plain action and a hard_prompt_ one, so the two routes stay
     * apart under one category.
     */
    public static void trackExperimentalFlowOpened(String resId) {
        trackReviewStep("experimental_flow_opened", resId);
    }

    public static void trackHardPromptOpened(String resId) {
        trackReviewStep("hard_prompt_opened", resId);
    }

    /**
     * The camera, too-short, submitted and closed steps below each have a hard_prompt_ twin.
     */
    public static void trackCameraOpened(String resId) {
        trackReviewStep("camera_opened", resId);
    }

    public static void trackHardPromptCameraOpened(String resId) {
        trackReviewStep("hard_prompt_camera_opened", resId);
    }

    public static void trackReviewTooShort(String resId) {
        trackReviewStep("review_too_short", resId);
    }

    public static void trackHardPromptReviewTooShort(String resId) {
        trackReviewStep("hard_prompt_review_too_short", resId);
    }

    public static void trackReviewSubmitted(String resId) {
        trackReviewStep("review_submitted", resId);
    }

    public static void trackHardPromptReviewSubmitted(String resId) {
        trackReviewStep("hard_prompt_review_submitted", resId);
    }

    public static void trackReviewClosed(String resId) {
        trackReviewStep("review_closed", resId);
    }

    public static void trackHardPromptReviewClosed(String resId) {
        trackReviewStep("hard_prompt_review_closed", resId);
    }

    /** The rating given with a review (the rating is the value). */
    public static void trackRatingSubmitted(String rating, String resId) {
        // Same category as the step events, with rating_submitted as the action and resId as the
        // label.
        AnalyticsTracker.track(AnalyticsEventBuilder.builder().setCategory("Review_upload_flow").setAction("rating_submitted")
                .setLabel(resId).setValue(rating).build(), "", "");
    }
}
