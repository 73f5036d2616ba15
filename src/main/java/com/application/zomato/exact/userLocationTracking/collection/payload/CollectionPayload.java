/*
 * Gson model for one collection scan: the restaurant id, a scan id and the access-point readings,
 * serialized under the keys res_id, id and routers. CollectionManager fills it through the setters
 * and stores it in GeoDatabase.
 */
package com.application.zomato.exact.userLocationTracking.collection.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.application.zomato.exact.userLocationTracking.services.wifi.model.WifiApReading;

import java.util.List;

public class CollectionPayload
{
    @SerializedName("res_id")
    @Expose
    private int restaurantId;

    @SerializedName("id")
    @Expose
    private String scanId;

    @SerializedName("routers")
    @Expose
    private List<WifiApReading> routers;

    public String getScanId()
    {
        return scanId;
    }

    public void setScanId(String scanId)
    {
        this.scanId = scanId;
    }

    public void setRestaurantId(int restaurantId)
    {
        this.restaurantId = restaurantId;
    }

    public void setRouters(List<WifiApReading> routers)
    {
        this.routers = routers;
    }
}
