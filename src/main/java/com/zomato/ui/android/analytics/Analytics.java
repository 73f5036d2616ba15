/*
 * Builds string-keyed maps of analytics values for restaurants, devices and button clicks, and
 * sends events through the BridgeManager singleton. Restaurant maps are layered: core params feed
 * base params, which feed restaurant params, which feed all params, each layer merging the next
 * with putAll so a later key replaces an earlier one. Every non-null event passed to sendEvent
 * gets the device map merged into its extras just before sending. toBundle and toJson turn a
 * finished map into a Bundle of strings or a JSONObject.
 */
package com.zomato.ui.android.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zomato.bridge.BridgeManager;
import com.zomato.bridge.BridgeMessage;
import com.zomato.logging.CrashReporter;
import com.zomato.util.Prefs;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * A null event is dropped without any error.
     */
    public static void sendEvent(BridgeMessage event) {
        if (event != null) {
            // Device keys are merged after the caller's extras, so a caller key with the same
            // name, such as "Platform", is overwritten by the device value.
            event.extras.putAll(getDeviceParams());
            BridgeManager.getInstance().sendMessage(event);
        }
    }

    public static void logScreen(String screenName, Map<String, Object> params) {
        // Intentionally does nothing
    }

    /***
     * Restaurant params together with the chain params
     */
    public static HashMap<String, Object> getAllRestaurantParams(Restaurant2 restaurant) {
        HashMap<String, Object> options = getRestaurantParams(restaurant);
        // ChainID is added whatever its value, unlike CityID and CountryID, which are left out
        // when not positive.
        options.putAll(getChainParams(restaurant));
        return options;
    }

    public static HashMap<String, Object> getRestaurantParams(Restaurant2 restaurant) {
        HashMap<String, Object> options = getBaseRestaurantParams(restaurant);
        options.putAll(getCuisineParams(restaurant));
        // The restaurant must be non-null, since every getter here dereferences it. For example,
        // cft 500, currency "$" and no suffix give "$500.00" in a locale that uses a dot
        // separator.
        options.put("RestaurantCFT", formatPrice(restaurant.getCurrency(), (double) restaurant.getCft(), restaurant.isCurrencySuffix()));
        options.put("RestaurantSubzone", restaurant.getLocality());
        return options;
    }

    @NonNull
    public static HashMap<String, Object> getBaseRestaurantParams(Restaurant2 restaurant) {
        HashMap<String, Object> options = getRestaurantCoreParams(restaurant);
        // A city id of zero or below counts as unknown and the key is omitted, so consumers must
        // allow CityID to be absent.
        if (restaurant.getCityId() > 0) {
            options.put("CityID", restaurant.getCityId());
        }
        // The null check on the rating object comes first so that getRatingText is never called on
        // null.
        if (restaurant.getUserRating() != null && !StringUtils.isBlank(restaurant.getUserRating().getRatingText())) {
            options.put("RestaurantRating", restaurant.getUserRating().getRatingText());
        }
        return options;
    }

    @NonNull
    public static HashMap<String, Object> getRestaurantCoreParams(Restaurant2 restaurant) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("RestaurantName", restaurant.getName());
        options.put("RestaurantID", restaurant.getId());
        options.put("City", restaurant.getCity());
        if(restaurant.getCountryID() > 0){
            options.put("CountryID", restaurant.getCountryID());
        }
        return options;
    }

    @NonNull
    public static HashMap<String, Object> getChainParams(Restaurant2 restaurant) {
        HashMap<String, Object> options  = new HashMap<>();
        options.put("ChainID", restaurant.getChainID());
        return options;
    }

    public static HashMap<String, Object> getCuisineParams(Restaurant2 restaurant) {
        HashMap<String, Object> options = new HashMap<>();
        if (!StringUtils.isBlank(restaurant.getCuisines())) {
            // The split is on a bare comma with no trimming, so "North Indian, Chinese" gives a
            // SecondaryCuisine of " Chinese" with a leading space. Any cuisine after the third is
            // dropped. A string of only commas splits to an empty array, which is why the length
            // is checked before index 0.
            String[] cuisines = restaurant.getCuisines().split(",");
            if (cuisines.length > 0) {
                options.put("PrimaryCuisine", cuisines[0]);
            }
            if (cuisines.length > 1) {
                options.put("SecondaryCuisine", cuisines[1]);
            }
            if (cuisines.length > 2) {
                options.put("TertiaryCuisine", cuisines[2]);
            }
        }
        return options;
    }

    public static HashMap<String, Object> getDeviceParams() {
        HashMap<String, Object> options = new HashMap<>();
        String model = "";
        try {
            // Each part is URL-encoded on its own, so a space inside a part becomes "+" while the
            // separators stay spaces: "Acme", "acme", "X 1" gives "Acme acme X+1". If encoding
            // throws, DeviceModel is sent as an empty string.
            model = URLEncoder.encode(Build.MANUFACTURER, "UTF-8") + " " +
                    URLEncoder.encode(Build.BRAND, "UTF-8") + " " +
                    URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String platform = ResourceUtils.getBoolean(R.bool.isTablet) ? "Tablet" : "Mobile";
        options.put("DeviceModel", model);
        options.put("Platform", platform);
        options.put("Medium", "App");
        options.put("OS", "Android");
        options.put("OSVersion", Build.VERSION.RELEASE);
        options.put("Application", BridgeManager.getInstance().getPayload());
        // "EEEE" formats with the default locale, so this is the full weekday name in the device
        // language at call time, such as "Monday".
        options.put("DayofWeek", new SimpleDateFormat("EEEE").format(Calendar.getInstance().getTime()));
        return options;
    }

    public static void trackButtonClick(Context context, String page, String button) {
        HashMap<String, Object> options = new HashMap<>();
        // A blank page or button is left out instead of being sent as an empty value.
        if (!StringUtils.isBlank(page)) {
            options.put("Page", page);
        }
        if (!StringUtils.isBlank(button)) {
            options.put("Button", button);
        }

        // Click events also set async and persistent, which the trackEvent variants below do not.
        sendEvent(BridgeMessage.builder()
                .name("UIClicks")
                .extras(options)
                .async(true)
                .persistent(true)
                .silent(true)
                .build());
    }

    public static String formatPrice(String currency, Double price, boolean isCurrencySuffix) {
        String priceString;
        try {
            // Formatting with the default locale makes the decimal separator follow the device:
            // 12.5 becomes "12,50" in a locale that uses a comma.
            priceString = String.format(Locale.getDefault(), "%.2f", price);
        } catch (Exception e) {
            // The fallback rounds to two places but keeps no trailing zeros: 12.345 becomes
            // 1234.5, which rounds to 1235 and gives "12.35", while 12.5 stays "12.5".
            priceString = Math.round(price * 100.0) / 100.0 + "";
        }
        // A null, empty or whitespace-only currency falls back to the rupee sign. The symbol is
        // joined with no space, so suffix mode with "kr" gives "500.00kr".
        currency = currency == null || currency.trim().length() < 1 ? "\u20b9" : currency;
        return isCurrencySuffix ? priceString + currency : currency + priceString;
    }

    public static Bundle toBundle(HashMap<String, Object> hashMap) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            // Every value is stored as its String.valueOf, so null becomes "null" and numbers lose
            // their type.
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    public static JSONObject toJson(HashMap<String, Object> hashMap) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            try {
                // A key whose put throws is logged and skipped, and the remaining entries are
                // still added.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                CrashReporter.logException(e);
            }
        }
        return jsonObject;
    }

    public static void trackEvent(String eventName) {
        // Delegates with an empty plan id, so the event has the same city-only shape as one sent
        // through trackEventWithPlan.
        trackEventWithPlan(eventName, "");
    }

    /** An event with the caller's own values (and the city). */
    public static void trackEvent(String eventName, HashMap<String, Object> params) {
        // The caller's map is copied, so adding CityID never changes it, and any CityID the caller
        // passed is replaced by the stored current city. A null map throws here.
        HashMap<String, Object> map = new HashMap<>(params);
        map.put("CityID", Prefs.getCurrentCityId());
        sendEvent(BridgeMessage.builder()
                .name(eventName)
                .extras(map)
                .silent(true)
                .build());
    }

    public static void trackEventWithPlan(String eventName, String planId) {
        // Sized for the two keys this map can hold.
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("CityID", Prefs.getCurrentCityId());
        if (!StringUtils.isBlank(planId)) {
            map.put("plan_id", planId);
        }
        sendEvent(BridgeMessage.builder()
                .name(eventName)
                .extras(map)
                .silent(true)
                .build());
    }
}
