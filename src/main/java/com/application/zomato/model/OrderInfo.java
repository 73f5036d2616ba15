/*
 * Holds an ad tracking list and an order button label read by Gson. Both fields are private and
 * have no accessors.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable {

    /**
     * Because the element type is Object, Gson fills it with generic values such as maps, lists,
     * strings and doubles instead of typed objects.
     */
    @Expose
    @SerializedName("ads_tracking_data")
    private List<Object> adsTrackingData = new ArrayList<Object>();
    @Expose
    @SerializedName("order_button_text")
    private String orderButtonText = "";

}
