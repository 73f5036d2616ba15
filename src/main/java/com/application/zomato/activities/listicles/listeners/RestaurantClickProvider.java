/*
 * Builds the click listener for a restaurant row from the restaurant and its adapter position; the
 * adapter hands it to the sponsored row holders.
 */
package com.application.zomato.activities.listicles.listeners;

import android.view.View;

import com.application.zomato.model.Restaurant2;

public interface RestaurantClickProvider {

    View.OnClickListener createClickListener(final Restaurant2 res, final int position);
}
