/*
 * Minimum-order rules for a restaurant as numbers from the server, with setters so the app can set
 * or change each value after parsing.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class MinOrderObject implements Serializable {
    /**
     * The two flags stay the raw ints sent and callers compare them themselves, unlike
     * DeliveryInfo, whose getters turn its ints into booleans.
     */
    @Expose
    @SerializedName("restaurant_delivers")
    int restaurantDelivers;

    /**
     * Missing keys leave 0.0, so an absent minimum reads the same as a minimum of zero.
     */
    @Expose
    @SerializedName("min_order")
    double minOrder;

    @Expose
    @SerializedName("accept_below_min_order")
    int acceptBelowMinOrder;

    @Expose
    @SerializedName("extra_charge_min_order")
    double extraChargeMinOrder;

    public int getRestaurantDelivers() {
        return restaurantDelivers;
    }

    public void setRestaurantDelivers(int restaurantDelivers) {
        this.restaurantDelivers = restaurantDelivers;
    }

    public double getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(double minOrder) {
        this.minOrder = minOrder;
    }

    public int getAcceptBelowMinOrder() {
        return acceptBelowMinOrder;
    }

    public void setAcceptBelowMinOrder(int acceptBelowMinOrder) {
        this.acceptBelowMinOrder = acceptBelowMinOrder;
    }

    public double getExtraChargeMinOrder() {
        return extraChargeMinOrder;
    }

    public void setExtraChargeMinOrder(double extraChargeMinOrder) {
        this.extraChargeMinOrder = extraChargeMinOrder;
    }
}
