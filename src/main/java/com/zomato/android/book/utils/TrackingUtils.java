/*
 * Sends table-reservation analytics. trackEvent goes straight to the tracker from BookingManager's
 * config. The other methods build an event through AnalyticsEventBuilder with category "tableRes",
 * fill in the restaurant id, provider and the shared BookingManager.initiator where available, and
 * pass it to AnalyticsTracker with a page name.
 */
package com.zomato.android.book.utils;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.logging.CrashReporter;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

public class TrackingUtils {

    public static void trackEvent(String category, String action, String label) {
        try {
            com.google.android.gms.analytics.Tracker tracker = BookingManager.getConfig().getTracker();
            // Without a configured tracker the event is skipped, and any exception is logged
            // rather than thrown.
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void trackEntryButton(Restaurant2 resData, String buttonType, String pageType, String cardPosition){
        // Restaurants with medio support report "MEDIO" as the provider, and others report their
        // own provider name. resData must be non-null.
        String mezzoProvider = resData.isMedioSupport() ? "MEDIO" : resData.getMezzoProvider();
        // cardPosition is carried in the extra field, and pageType becomes the page name.
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder()
                .setCategory("tableRes")
                .setAction("entryButton")
                .setLabel(buttonType)
                .setResId(String.valueOf(resData.getId()))
                .setProvider(mezzoProvider)
                .setInitiator(BookingManager.initiator)
                .setExtra(cardPosition)
                .build(), pageType, "");
    }

    public static void trackButtonClick(Context context, String buttonType, String pageType) {
        // Sends the same action as trackEntryButton but with no restaurant id, provider or extra.
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder()
                .setCategory("tableRes")
                .setAction("entryButton")
                .setLabel(buttonType)
                .setInitiator(BookingManager.initiator)
                .build(), pageType, "");
    }

    public static void trackBookingHistory() {
        // Sends no label, restaurant or initiator, and the page name is empty.
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder()
                .setCategory("tableRes")
                .setAction("bookingHistory")
                .build(), "", "");
    }

    public static void trackTableResClick(Context context, Restaurant2 resData, String action, String linkText, String screen) {
        String mezzoProvider = resData.isMedioSupport() ? "MEDIO" : resData.getMezzoProvider();
        // The label carries linkText, and screen becomes the page name.
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder()
                .setCategory("tableRes")
                .setAction(action)
                .setLabel(linkText)
                .setResId(String.valueOf(resData.getId()))
                .setProvider(mezzoProvider)
                .setInitiator(BookingManager.initiator)
                .build(), screen, "");
    }

    public static void trackTableResEvent(Context context, Restaurant2 resData, String action, String screen) {
        String mezzoProvider = resData.isMedioSupport() ? "MEDIO" : resData.getMezzoProvider();
        // Same as trackTableResClick but without a label.
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder()
                .setCategory("tableRes")
                .setAction(action)
                .setResId(String.valueOf(resData.getId()))
                .setProvider(mezzoProvider)
                .setInitiator(BookingManager.initiator)
                .build(), screen, "");
    }

    public static void trackTableResDetail(Context context, Restaurant2 resData, String categoryType, String actionType, String pageType, String extraDetails, String pageViewName) {
        String resId = "";
        // resData may be null here, which leaves the restaurant id empty. Example: an id of 42
        // gives "42".
        if (resData != null) {
            resId = "" + resData.getId();
        }

        // Fields are filled by position, not by parameter name: categoryType becomes the action,
        // actionType the label and pageType the provider.
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder()
                .setCategory("tableRes")
                .setAction(categoryType)
                .setLabel(actionType)
                .setResId(resId)
                .setProvider(pageType)
                .setInitiator(BookingManager.initiator)
                .setExtra(extraDetails)
                .build(), pageViewName, "");
    }

    public static void trackTableRes(Context context, String action, String resId, String label, String category, String value) {
        // The category argument becomes the provider and value becomes the initiator, while the
        // event category stays "tableRes" and the page name is empty.
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder()
                .setCategory("tableRes")
                .setAction(action)
                .setLabel(label)
                .setResId(resId)
                .setProvider(category)
                .setInitiator(value)
                .build(), "", "");
    }
}
