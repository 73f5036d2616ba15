/*
 * Callbacks for listicle restaurant rows; because it extends RestaurantClickProvider, one object
 * can also build the rows' click listeners.
 */
package com.application.zomato.activities.listicles.listeners;

import com.application.zomato.activities.listicles.items.ListicleRestaurantItem;

public interface ListicleListener extends RestaurantClickProvider {
    void onSeeAllClicked(final String deeplink);
    void onRestaurantClicked(final ListicleRestaurantItem item);

}
