/*
 * Carries a delivery area's order rules, filled either by Gson from JSON or by code through the
 * setters. Two flags arrive as integers but are read and written as booleans: acceptsBelowMinOrder
 * and isRestaurantDelivers return true only for the value 1, and their setters store true as 1 and
 * false as 0. Container wraps one subzone that the JSON sends under the "delivery_subzone" key.
 */
package com.zomato.data.models;


import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A delivery area of a city (the app calls it a delivery subzone): its name and the order rules the
 * restaurant applies there.
 */
public class DeliverySubzone implements Serializable {
    @Expose
    @SerializedName("delivery_subzone_id")
    int subzoneId;

    /**
     * Starts as an empty string, so a subzone built in code without a name returns "" rather than
     * null.
     */
    @Expose
    @SerializedName("delivery_subzone_name")
    String deliverySubzoneName = "";

    @Expose
    @SerializedName("min_order")
    double minOrder;

    /**
     * Only 1 reads as true in acceptsBelowMinOrder; 0, 2 or any other number reads as false.
     */
    @Expose
    @SerializedName("accept_below_min_order")
    int acceptBelowMinOrder;

    @Expose
    @SerializedName("extra_charge_min_order")
    double extraChargeMinOrder;

    /**
     * The same integer-as-flag rule applies: isRestaurantDelivers is true only for 1.
     */
    @Expose
    @SerializedName("restaurant_delivers")
    int restaurantDelivers;

    @Expose
    @SerializedName("city_id")
    int cityId;

    @Expose
    @SerializedName("always_apply_delivery_charges")
    boolean alwaysApplyDeliveryCharges;

    @Expose
    @SerializedName("min_delivery_amount")
    double minDeliveryAmount;

    @Expose
    @SerializedName("extra_delivery_charge_amount")
    double extraDeliveryChargeAmount;

    public int getSubzoneId() {
        return subzoneId;
    }

    public void setSubzoneId(int subzoneId) {
        this.subzoneId = subzoneId;
    }

    public String getDeliverySubzoneName() {
        return deliverySubzoneName;
    }

    public void setDeliverySubzoneName(String deliverySubzoneName) {
        this.deliverySubzoneName = deliverySubzoneName;
    }

    public double getMinOrder() {
        return minOrder;
    }

    public double getExtraChargeMinOrder() {
        return extraChargeMinOrder;
    }

    public boolean acceptsBelowMinOrder() {
        return acceptBelowMinOrder == 1;
    }

    public boolean isRestaurantDelivers() {
        return restaurantDelivers == 1;
    }

    /**
     * Writes subzoneId, the same field that setSubzoneId writes, so the two setters are
     * interchangeable.
     */
    public void setDeliverySubzoneId(int deliverySubzoneId) {
        this.subzoneId = deliverySubzoneId;
    }

    public void setMinOrder(double minOrder) {
        this.minOrder = minOrder;
    }

    /**
     * Turns the boolean back into the 1 or 0 that the getter compares against, so a value set here
     * reads back unchanged.
     */
    public void setAcceptBelowMinOrder(boolean acceptBelowMinOrder) {
        this.acceptBelowMinOrder = acceptBelowMinOrder ? 1 : 0;
    }

    public void setExtraChargeMinOrder(double extraChargeMinOrder) {
        this.extraChargeMinOrder = extraChargeMinOrder;
    }

    public void setRestaurantDelivers(boolean restaurantDelivers) {
        this.restaurantDelivers = restaurantDelivers ? 1 : 0;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setAlwaysApplyDeliveryCharges(boolean alwaysApplyDeliveryCharges) {
        this.alwaysApplyDeliveryCharges = alwaysApplyDeliveryCharges;
    }

    public void setMinDeliveryAmount(double minDeliveryAmount) {
        this.minDeliveryAmount = minDeliveryAmount;
    }

    public void setExtraDeliveryChargeAmount(double extraDeliveryChargeAmount) {
        this.extraDeliveryChargeAmount = extraDeliveryChargeAmount;
    }

    public static class Container implements Serializable {
        @Expose
        @SerializedName("delivery_subzone")
        DeliverySubzone deliverySubzone = new DeliverySubzone();

        public DeliverySubzone getDeliverySubzone() {
            return deliverySubzone;
        }
    }
}
