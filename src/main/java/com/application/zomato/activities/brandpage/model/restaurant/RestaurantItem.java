/*
 * List row with viewType 3 that pairs one Restaurant2 with the outlet text and distance flag
 * supplied by BrandPageResponse.getItems.
 */
package com.application.zomato.activities.brandpage.model.restaurant;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.model.Restaurant2;

public class RestaurantItem extends BrandPageItem{

    Restaurant2 restaurant;
    String outletText;
    Boolean showDistance;

    public RestaurantItem(Restaurant2 restaurant, String outletText, Boolean showDistance) {
        super();
        this.restaurant = restaurant;
        this.outletText = outletText;
        this.showDistance = showDistance;
        viewType = 3;
    }

    public Restaurant2 getRestaurant() {
        return restaurant;
    }

    public String getOutletText() {
        return outletText;
    }

    /**
     * Returns the boxed Boolean exactly as given, so unboxing it throws a NullPointerException if
     * null was passed in.
     */
    public Boolean isShowDistance() {
        return showDistance;
    }
}
