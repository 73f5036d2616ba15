package com.zomato.android.book.uber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Offers the ride products to a restaurant (name, fare estimate, pick-up minutes); the one picked
 * opens in the ride app, or its mobile site when the app is missing, with the restaurant as the
 * drop-off. A restaurant's own ride link (deeplinkInfo) is used as it is when it has one.
 */
public class UberBooking {

    public static void showRideOptions(final ArrayList<UberProduct> products, final Activity activity, final String source,
                                       final int resId, final LatLng restaurantLatLng, final String restaurantName, int countryId,
                                       final Location userLocation, final String deeplinkInfo, boolean hasMenu) {
        if (products == null || products.isEmpty() || activity == null || activity.isFinishing()) {
            return;
        }
        String[] options = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            UberProduct product = products.get(i);
            String name = product.getDisplayName() == null ? "" : product.getDisplayName();
            String price = product.getPriceEstimate() == null ? "" : "  " + product.getPriceEstimate();
            options[i] = name + price + "  (" + Math.max(1, product.getEtaSeconds() / 60) + " min)";
        }
        new AlertDialog.Builder(activity)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UberProduct product = products.get(which);
                        AnalyticsTracker.trackEvent("uber_product_chosen", source, String.valueOf(resId),
                                product.getProductId() == null ? "" : product.getProductId(), "button_tap");
                        openRide(activity, rideLink(product, restaurantLatLng, restaurantName, userLocation, deeplinkInfo));
                    }
                })
                .show();
    }

    /** The ride app's link for the product from the user (or their current place) to the restaurant. */
    static String rideLink(UberProduct product, LatLng restaurantLatLng, String restaurantName, Location userLocation, String deeplinkInfo) {
        if (!TextUtils.isEmpty(deeplinkInfo)) {
            return deeplinkInfo;
        }
        StringBuilder link = new StringBuilder("uber://?action=setPickup");
        if (userLocation != null) {
            link.append(String.format(Locale.ENGLISH, "&pickup[latitude]=%f&pickup[longitude]=%f", userLocation.getLatitude(), userLocation.getLongitude()));
        } else {
            link.append("&pickup=my_location");
        }
        link.append(String.format(Locale.ENGLISH, "&dropoff[latitude]=%f&dropoff[longitude]=%f", restaurantLatLng.latitude, restaurantLatLng.longitude));
        if (!TextUtils.isEmpty(restaurantName)) {
            link.append("&dropoff[nickname]=").append(Uri.encode(restaurantName));
        }
        if (product.getProductId() != null) {
            link.append("&product_id=").append(product.getProductId());
        }
        return link.toString();
    }

    private static void openRide(Activity activity, String link) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // No ride app: the same request on the ride service's mobile site.
            if (!link.startsWith("uber://")) {
                return;
            }
            String web = "https://m.uber.com/ul/" + link.substring("uber://".length());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        }
    }
}
