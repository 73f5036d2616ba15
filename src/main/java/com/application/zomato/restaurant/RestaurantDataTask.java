package com.application.zomato.restaurant;

import android.app.Activity;

/**
 * The restaurant page's data load under the name a part of the page declares it by (see
 * RestaurantFetchTask).
 */
public abstract class RestaurantDataTask extends RestaurantFetchTask {

    public RestaurantDataTask(Activity activity) {
        super(activity);
    }
}
