/*
 * A cart kept by the app: the restaurant, the order, the delivery address and a timestamp. The
 * setters let the app build it before it is stored and read it back later.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SavedCart implements Serializable {
    @Expose
    @SerializedName("restaurant")
    Restaurant restaurant;

    @Expose
    @SerializedName("order")
    Order order;

    @Expose
    @SerializedName("user_address")
    UserAddress userAddress;

    /**
     * The unit is not set in this class; the value stays 0 when the stored JSON has no timestamp,
     * and the three objects stay null when their keys are missing.
     */
    @Expose
    @SerializedName("timestamp")
    long timestamp;

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
