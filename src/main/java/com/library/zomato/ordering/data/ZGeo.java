/*
 * Holds a delivery location's city and subzone data as read from JSON by Gson, plus four
 * delivery-charge values that are not bound to JSON. The minimum-order rules live in a nested
 * MinOrderObject: whether the restaurant delivers, the minimum amount, whether smaller orders are
 * accepted, and the extra charge for them. The matching getters here read through it and return
 * false or 0 when it is null. The matching setters write through it and create it on first write.
 * toZLocation copies most of this state into a DeliverySubzone.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Offer;
import com.zomato.data.models.DeliverySubzone;

import java.io.Serializable;

public class ZGeo implements Serializable
{

    /* JSON fields */

    @SerializedName("delivery_subzone_name")
    @Expose
    String deliverySubzoneName = "";

    /**
     * deliverySubzoneId and subzoneId come from separate JSON keys and are kept apart; toZLocation
     * passes on only deliverySubzoneId.
     */
    @SerializedName("delivery_subzone_id")
    @Expose
    int deliverySubzoneId;

    @SerializedName("city_name")
    @Expose
    String cityName = "";

    /**
     * realCityName is read from its own key next to cityName, and toZLocation copies neither of
     * them.
     */
    @SerializedName("real_city_name")
    @Expose
    String realCityName = "";

    @SerializedName("city_id")
    @Expose
    int cityId;

    @SerializedName("subzone_id")
    @Expose
    int subzoneId;

    /**
     * Backs isRestaurantDelivers, getMinOrder, isAcceptBelowMinOrder and getExtraChargeMinOrder;
     * the field can be reassigned after construction, so every accessor checks it for null.
     */
    @SerializedName("min_order_obj")
    @Expose
    MinOrderObject minOrderObject;

    /* Fields outside JSON */

    private Offer extraDeliveryChargeBelowMin;

    private boolean alwaysApplyDeliveryCharges;

    private double minDeliveryAmount;

    private double extraDeliveryChargeAmount;

    /* ***************************************************************************************************************
        ******************************************* CONSTRUCTORS *******************************************
     *************************************************************************************************************** */
    public ZGeo()
    {
        // Created up front so the delegating setters update an existing object instead of taking
        // their create branch.
        this.minOrderObject = new MinOrderObject();
        minDeliveryAmount = 0;
        extraDeliveryChargeAmount = 0;
        alwaysApplyDeliveryCharges = false;
        // Starts as an empty Offer rather than null, so getExtraDeliveryChargeBelowMin returns
        // non-null unless a caller sets null.
        extraDeliveryChargeBelowMin = new Offer();
    }

    /* ***************************************************************************************************************
    ****************************************** GETTERS & SETTERS ******************************************
    *************************************************************************************************************** */
    public String getDeliverySubzoneName() {
        return deliverySubzoneName;
    }

    public void setDeliverySubzoneName(String deliverySubzoneName) {
        this.deliverySubzoneName = deliverySubzoneName;
    }

    public int getDeliverySubzoneId() {
        return deliverySubzoneId;
    }

    public void setDeliverySubzoneId(int deliverySubzoneId) {
        this.deliverySubzoneId = deliverySubzoneId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getRealCityName() {
        return realCityName;
    }

    public void setRealCityName(String realCityName) {
        this.realCityName = realCityName;
    }


    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getSubzoneId() {
        return subzoneId;
    }

    public void setSubzoneId(int subzoneId) {
        this.subzoneId = subzoneId;
    }

    public boolean isRestaurantDelivers()
    {
        // The flag is stored as an int, and only exactly 1 counts as true: 0, 2 or -1 all read as
        // false, and a null MinOrderObject also gives false.
        return (minOrderObject != null) ? (minOrderObject.getRestaurantDelivers() == 1) : false;
    }

    public void setRestaurantDelivers(boolean restaurantDelivers)
    {
        // Encodes true as 1 and false as 0, matching the comparison with 1 in
        // isRestaurantDelivers, so a value set here reads back unchanged.
        int val = (restaurantDelivers) ? 1 : 0;
        // Creates the MinOrderObject when it is null so the written value is kept; setMinOrder,
        // setAcceptBelowMinOrder and setExtraChargeMinOrder follow the same pattern.
        if(minOrderObject != null){
            minOrderObject.setRestaurantDelivers(val);
        }else{
            minOrderObject = new MinOrderObject();
            minOrderObject.setRestaurantDelivers(val);
        }

    }

    public double getMinOrder()
    {
        // Returns 0 when there is no MinOrderObject, so a missing object reads as a minimum of 0.
        return (minOrderObject != null) ? minOrderObject.getMinOrder() : 0;
    }

    public void setMinOrder(double minOrder)
    {
        if(minOrderObject != null){
            minOrderObject.setMinOrder(minOrder);
        }else{
            minOrderObject = new MinOrderObject();
            minOrderObject.setMinOrder(minOrder);
        }
    }

    public boolean isAcceptBelowMinOrder()
    {
        // Same int rule as isRestaurantDelivers: only a stored 1 yields true, and a null
        // MinOrderObject yields false.
        return (minOrderObject != null)? (minOrderObject.getAcceptBelowMinOrder() == 1) : false;
    }

    public void setAcceptBelowMinOrder(boolean acceptBelowMinOrder)
    {
        int acceptBelowMinVal = (acceptBelowMinOrder) ? 1 : 0;
        if(minOrderObject != null){
            minOrderObject.setAcceptBelowMinOrder(acceptBelowMinVal);
        }else{
            minOrderObject = new MinOrderObject();
            minOrderObject.setAcceptBelowMinOrder(acceptBelowMinVal);
        }
    }

    public double getExtraChargeMinOrder()
    {
        // Falls back to 0 when there is no MinOrderObject.
        return (minOrderObject != null)? minOrderObject.getExtraChargeMinOrder() : 0;
    }

    public void setExtraChargeMinOrder(double extraChargeMinOrder)
    {
        if(minOrderObject != null){
            minOrderObject.setExtraChargeMinOrder(extraChargeMinOrder);
        }else{
            minOrderObject = new MinOrderObject();
            minOrderObject.setExtraChargeMinOrder(extraChargeMinOrder);
        }
    }

    /**
     * minDeliveryAmount and extraDeliveryChargeAmount are distinct from getMinOrder and
     * getExtraChargeMinOrder; they live on this object, not in MinOrderObject, and start at 0.
     */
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
        return alwaysApplyDeliveryCharges;
    }

    public void setAlwaysApplyDeliveryCharges(boolean alwaysApplyDeliveryCharges) {
        this.alwaysApplyDeliveryCharges = alwaysApplyDeliveryCharges;
    }

    public Offer getExtraDeliveryChargeBelowMin() {
        return extraDeliveryChargeBelowMin;
    }

    public void setExtraDeliveryChargeBelowMin(Offer extraDeliveryChargeBelowMin) {
        this.extraDeliveryChargeBelowMin = extraDeliveryChargeBelowMin;
    }

    /******************************** UTILITY FUNCTIONS *************************************/

    public static DeliverySubzone toZLocation(ZGeo geo)
    {
        // Reads through the getters rather than the fields, so a null MinOrderObject yields false
        // or 0 instead of a NullPointerException; geo itself must not be null. cityName,
        // realCityName, subzoneId and extraDeliveryChargeBelowMin are not copied.
        DeliverySubzone location = new DeliverySubzone();
        location.setAcceptBelowMinOrder(geo.isAcceptBelowMinOrder());
        location.setExtraChargeMinOrder(geo.getExtraChargeMinOrder());
        location.setMinOrder(geo.getMinOrder());
        location.setRestaurantDelivers(geo.isRestaurantDelivers());
        location.setCityId(geo.getCityId());
        location.setDeliverySubzoneName(geo.getDeliverySubzoneName());
        location.setDeliverySubzoneId(geo.getDeliverySubzoneId());
        location.setAlwaysApplyDeliveryCharges(geo.isAlwaysApplyDeliveryCharges());
        location.setMinDeliveryAmount(geo.getMinDeliveryAmount());
        location.setExtraDeliveryChargeAmount(geo.getExtraDeliveryChargeAmount());
        return location;
    }
}
