/*
 * Holds preference key names used across the library, and typed helpers for the last order rating
 * built on the putInt and getInt methods inherited from Prefs. Callers pass these constants as
 * keys, so readers and writers share one spelling of each key.
 */
package com.library.zomato.ordering.common;

import com.zomato.util.Prefs;

public class PreferencesManager extends Prefs {

    public static final String COUNRTY_COUNT = "country_count";
    public static final String TOTAL_ORDERS_COUNT = "total_orders_count";
    public static final String TOTAL_ORDERS_VALUE_DISPLAY = "total_orders_value_display";
    public static final String CLEVERTAP_IDENTIFIER = "CLEVERTAP_IDENTIFIER";
    public static final String AD_ID = "ad_id";
    public static final String APP_FIRST_RUN = "APP_FIRST_RUN";
    public static final String DELIVERY_LOCATION = "delivery_location";
    public static final String DELIVERY_LOCALITY = "delivery_locality";
    public static final String LAST_ORDER_RATING = "last_order_rating";
    public static final String POPUP_IDS = "popup_ids";
    public static final String CURRENT_CITY = "current_city";
    public static final String LOCATION = "location";
    public static final String LOCALITY = "locality";
    public static final String ACCESS_UUID = "access_uuid";
    public static final String MAKE_ORDER_CALL_INITIATED_TIMESTAMP = "initiated_order_make_call_timestamp";
    public static final String NETWORK_LOG_LEVEL = "NETWORK_LOG_LEVEL";
    public static final String CITY_ID = "city_id";
    public static final String JUMBO_START_TIME = "jumbo_start_time";
    /**
     * The stored key is spelled like the CommonLib.isPreCrystal field name.
     */
    public static final String IS_PRE_CRYSTAL = "isPreCrystal";

    /**
     * Keys for the treats membership values: subscription, URL, status colour and status, the same
     * four that AppConfig parses.
     */
    public static final String KEY_TREATS_IS_SUBSCRIBED = "treatsIsSubscribed";
    public static final String KEY_TREATS_MEMBERSHIP_URL = "treatsMembershipUrl";
    public static final String KEY_TREATS_MEMBERSHIP_STATUS_COLOR = "treatsMembershipStatusColor";
    public static final String KEY_TREATS_MEMBERSHIP_STATUS = "treatsMembershipStatus";

    /**
     * Writes the int under LAST_ORDER_RATING, which getLastOrderRating reads back.
     */
    public static void setLastOrderRating(int rating) {
        putInt(LAST_ORDER_RATING, rating);
    }

    public static int getLastOrderRating() {
        // Requests 0 as the default argument for the key.
        return getInt(LAST_ORDER_RATING, 0);
    }
}
