/*
 * On click, opens the restaurant's digital menu through OrderSDK with a bundle of its ids and the
 * digital_menu flag, then records the tap with AnalyticsTracker. page names the screen the menu
 * was opened from and defaults to RestaurantPage in the shorter constructor, while referrer is
 * passed on as the trigger identifier.
 */
package com.application.zomato.restaurant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.application.zomato.model.Restaurant2;
import com.library.zomato.ordering.common.OrderSDK;
import com.zomato.ui.android.analytics.AnalyticsTracker;

/**
 * Opens a restaurant's digital menu (the ordering menu page, read-only when the restaurant does
 * not deliver now) from a menu entry of its page; the tap is recorded with where it came from.
 */
public class RestaurantMenuListener implements View.OnClickListener {

    private final Context context;
    private final Restaurant2 restaurant;
    private final String referrer;
    private final String page;

    public RestaurantMenuListener(Context context, Restaurant2 restaurant, String referrer) {
        this(context, restaurant, referrer, "RestaurantPage");
    }

    public RestaurantMenuListener(Context context, Restaurant2 restaurant, String referrer, String page) {
        this.context = context;
        this.restaurant = restaurant;
        this.referrer = referrer;
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // Without a restaurant, or when the context is not an Activity, no menu opens and no event
        // is sent.
        if (restaurant == null || !(context instanceof Activity)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Source", page);
        bundle.putInt("res_id", restaurant.getId());
        bundle.putInt("vendor_id", restaurant.getVendorId());
        bundle.putInt("subzone_id", restaurant.getSubzoneId());
        bundle.putBoolean("digital_menu", true);
        bundle.putString("trigger_identifier", referrer);
        OrderSDK.openRestaurantMenuPage(context, bundle);
        // Sent only after the menu page has been asked to open, tagged with the restaurant id as
        // text.
        AnalyticsTracker.trackEvent("opened_digital_menu", page, String.valueOf(restaurant.getId()), referrer, "button_tap");
    }
}
