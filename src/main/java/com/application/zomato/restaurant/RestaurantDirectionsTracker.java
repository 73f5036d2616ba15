package com.application.zomato.restaurant;

import android.content.Context;
import android.content.Intent;

import com.application.zomato.model.Restaurant2;
import com.application.zomato.tracking.EventTracker;

/**
 * Opens a restaurant's map (MapsActivity, with directions from where the user is) and records that
 * directions were asked for: the entity (restaurant id), its subzone, and where the request came
 * from.
 */
public class RestaurantDirectionsTracker {

    private final Context context;
    private final Restaurant2 restaurant;

    public RestaurantDirectionsTracker(Context context, Restaurant2 restaurant) {
        this.context = context;
        this.restaurant = restaurant;
    }

    /** Same as trackDirections. */
    public void track(int entityId, int subzoneId, String subzoneType, String source, String action, String userType, int count) {
        trackDirections(entityId, subzoneId, subzoneType, source, action, userType, count);
    }

    public void trackDirections(int entityId, int subzoneId, String subzoneType, String source, String action, String userType, int count) {
        EventTracker.trackEvent(context, source, action, entityId + "_" + subzoneType + "_" + subzoneId + "_" + userType + "_" + count);
        if (restaurant != null) {
            Intent intent = new Intent(context, MapsActivity.class);
            intent.putExtra("restaurant", restaurant);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
