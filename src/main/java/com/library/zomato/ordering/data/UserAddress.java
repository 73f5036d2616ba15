/*
 * Represents a user's saved delivery address together with the delivery terms tied to it, such as
 * minimum order, acceptance below the minimum and extra delivery charges, mapped by Gson from the
 * keys in @SerializedName. The constructor fills strings with "" and amounts with 0, so absent
 * keys do not leave null text. Flag fields keep the JSON's 0/1 ints behind boolean getters and
 * setters. clone returns a copy whose extra-charge Offer is replaced by that Offer's own clone(),
 * and Container wraps an address under the address key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.logging.CrashReporter;
import com.zomato.model.Offer;

import java.io.Serializable;

public class UserAddress implements Serializable, Cloneable {

    @Expose
    @SerializedName("address")
    String addressText;
    @Expose
    @SerializedName("id")
    int id;
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;
    @Expose
    @SerializedName("alias")
    String alias;
    @Expose
    @SerializedName("pincode")
    String pincode;
    @Expose
    @SerializedName("subzone_id")
    int subzoneId;
    @Expose
    @SerializedName("instructions")
    String specialInstructions;
    @Expose
    @SerializedName("user_id")
    int userId;
    @Expose
    @SerializedName("subzone_name")
    String subzoneName;

    /**
     * Not exposed to JSON. It is a local selection flag, false on construction and changed through
     * setIsSelected.
     */
    boolean isSelected;

    @Expose
    @SerializedName("delivery_subzone_id")
    int deliverySubzoneId;

    @Expose
    @SerializedName("delivery_subzone_name")
    String deliverySubzoneName;

    /**
     * Only 1 counts as delivering in isRestaurantDelivers. Any other value, including the default
     * 0 left by a missing key, reads as false.
     */
    @Expose
    @SerializedName("is_delivery_location_for_restaurant")
    int restaurantDelivers;

    @Expose
    @SerializedName("min_order")
    double minOrder;

    /**
     * Example: accept_below_min_order 1 makes acceptsBelowMinOrder true, while 0 or 2 make it
     * false.
     */
    @Expose
    @SerializedName("accept_below_min_order")
    int acceptBelowMinOrder;

    @Expose
    @SerializedName("extra_charge_min_order")
    double extraChargeMinOrder;
    @Expose
    @SerializedName("min_delivery_amount")
    private double minDeliveryAmount;
    @Expose
    @SerializedName("extra_delivery_charge_amount")
    private double extraDeliveryChargeAmount;
    /**
     * Same 0/1 encoding as the other flags. isAlwaysApplyDeliveryCharges is true only for 1.
     */
    @Expose
    @SerializedName("always_apply_delivery_charges")
    private int alwaysApplyDeliveryCharges;
    /**
     * Defaults to an empty Offer, so the getter is non-null unless a caller or the JSON sets it to
     * null. clone checks for that null before cloning the Offer.
     */
    @Expose
    @SerializedName("extra_delivery_charge")
    private Offer extraDeliveryChargeBelowMin;

    /**
     * Fields not listed here (id, userId, subzoneId, deliverySubzoneId) stay at Java's default of
     * 0.
     */
    public UserAddress() {
        addressText = "";
        alias = "";
        pincode = "";
        subzoneName = "";
        specialInstructions = "";
        isSelected = false;
        deliverySubzoneName = "";
        restaurantDelivers = 0;
        minOrder = 0.0d;
        acceptBelowMinOrder = 0;
        extraChargeMinOrder = 0.0d;
        minDeliveryAmount = 0.0d;
        extraDeliveryChargeAmount = 0.0d;
        alwaysApplyDeliveryCharges = 0;
        extraDeliveryChargeBelowMin = new Offer();
        latitude = 0.0d;
        longitude = 0.0d;
    }

    /**
     * super.clone copies each field's value, so object references would be shared with the
     * original. The Offer is the one reference replaced by its own clone(), and Strings, being
     * immutable, are left shared.
     */
    @Override
    public Object clone() {
        try {
            UserAddress cloned = (UserAddress) super.clone();
            if (cloned.getExtraDeliveryChargeBelowMin() != null) {
                cloned.setExtraDeliveryChargeBelowMin((Offer) cloned.getExtraDeliveryChargeBelowMin().clone());
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            CrashReporter.logException(e);
            return new Object();
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getExtraChargeMinOrder() {
        return extraChargeMinOrder;
    }

    public void setExtraChargeMinOrder(double extraChargeMinOrder) {
        this.extraChargeMinOrder = extraChargeMinOrder;
    }

    public double getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(double minOrder) {
        this.minOrder = minOrder;
    }

    public boolean acceptsBelowMinOrder() {
        return acceptBelowMinOrder == 1;
    }

    /**
     * Writes back 1 or 0, so the field keeps the JSON's int encoding.
     */
    public void setAcceptBelowMinOrder(boolean acceptBelowMinOrder) {
        if (acceptBelowMinOrder) {
            this.acceptBelowMinOrder = 1;
        } else {
            this.acceptBelowMinOrder = 0;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSubzoneId() {
        return subzoneId;
    }

    public void setSubzoneId(int subzoneId) {
        this.subzoneId = subzoneId;
    }

    public String getSubzoneName() {
        return subzoneName;
    }

    public void setSubzoneName(String subzoneName) {
        this.subzoneName = subzoneName;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isRestaurantDelivers() {
        return restaurantDelivers == 1;
    }

    public void setRestaurantDelivers(boolean restaurantDelivers) {
        if (restaurantDelivers) {
            this.restaurantDelivers = 1;
        } else {
            this.restaurantDelivers = 0;
        }
    }

    public int getDeliverySubzoneId() {
        return deliverySubzoneId;
    }

    public void setDeliverySubzoneId(int deliverySubzoneId) {
        this.deliverySubzoneId = deliverySubzoneId;
    }

    public String getDeliverySubzoneName() {
        return deliverySubzoneName;
    }

    public void setDeliverySubzoneName(String deliverySubzoneName) {
        this.deliverySubzoneName = deliverySubzoneName;
    }

    public double getMinDeliveryAmount() {
        return minDeliveryAmount;
    }

    public void setMinDeliveryAmount(double minDeliveryAmount) {
        this.minDeliveryAmount = minDeliveryAmount;
    }

    public double getExtraDeliveryChargeAmount() {
        return extraDeliveryChargeAmount;
    }

    public void setExtraDeliveryChargeAmount(double extraDeliveryChargeAmount) {
        this.extraDeliveryChargeAmount = extraDeliveryChargeAmount;
    }

    public boolean isAlwaysApplyDeliveryCharges() {
        return alwaysApplyDeliveryCharges == 1;
    }

    public void setAlwaysApplyDeliveryCharges(boolean alwaysApplyDeliveryCharges) {
        if (alwaysApplyDeliveryCharges) {
            this.alwaysApplyDeliveryCharges = 1;
        } else {
            this.alwaysApplyDeliveryCharges = 0;
        }
    }

    public Offer getExtraDeliveryChargeBelowMin() {
        return extraDeliveryChargeBelowMin;
    }

    public void setExtraDeliveryChargeBelowMin(Offer extraDeliveryChargeBelowMin) {
        this.extraDeliveryChargeBelowMin = extraDeliveryChargeBelowMin;
    }

    /**
     * Wraps one address under the JSON key address. The field starts as an empty UserAddress, so
     * getUserAddress is non-null when that key is absent.
     */
    public static class Container implements Serializable {

        @Expose
        @SerializedName("address")
        private UserAddress userAddress = new UserAddress();

        public UserAddress getUserAddress() {
            return userAddress;
        }

        public void setUserAddress(UserAddress userAddress) {
            this.userAddress = userAddress;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
