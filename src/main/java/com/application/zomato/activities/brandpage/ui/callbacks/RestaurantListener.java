/*
 * Reports a tapped restaurant together with its list position.
 */
package com.application.zomato.activities.brandpage.ui.callbacks;

import com.application.zomato.model.Restaurant2;

public interface RestaurantListener {
    void onRestaurantClicked(Restaurant2 restaurant, int position);
}
