/*
 * Sends aerobar analytics through AnalyticsTracker in two forms. The first four methods build an
 * event with AnalyticsEventBuilder, setting a name and, for card events, the card's position. The
 * three click methods call a five-argument track overload with the shared name "aerobar_click" and
 * the card key. They differ only in the string that names the tapped area (body, left action or
 * right action).
 */
package com.zomato.ui.android.aerobar;

import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

public class AeroBarAnalytics {

    public static void trackEvent(String eventName) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setEventName(eventName)
                .build());

    }

    public static void trackItemEvent(String eventName, AeroCard card) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setEventName(eventName)
                .setPosition(String.valueOf(card.getPosition()))
                .build());
    }

    /**
     * The card position is sent twice, as both the position and the value, so a card at position 2
     * yields "2" in both fields.
     */
    public static void trackItemClick(AeroCard card) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setEventName("aerobar_click")
                .setPosition(String.valueOf(card.getPosition()))
                .setValue(String.valueOf(card.getPosition()))
                .build());
    }

    public static void trackScroll(int position, String id) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setEventName("aerobar_scroll")
                .setPosition(String.valueOf(position))
                .setValue(id)
                .build());
    }

    public static void trackBodyClick(AeroCard card) {
        // The third argument is always empty here; AeroBarItemHolder calls this alongside
        // trackItemClick on a body tap, so one tap records two events.
        AnalyticsTracker.track("aerobar_click",
                card.getKey(),
                "",
                "aerobar_body",
                "button_tap");
    }

    public static void trackLeftActionClick(AeroCard card) {
        AnalyticsTracker.track("aerobar_click",
                card.getKey(),
                "",
                "aerobar_left_action",
                "button_tap");
    }

    public static void trackRightActionClick(AeroCard card) {
        AnalyticsTracker.track("aerobar_click",
                card.getKey(),
                "",
                "aerobar_right_action",
                "button_tap");
    }

}
