/*
 * Holds one offer as Gson maps it from the JSON keys named on each field; it has getters only, so
 * the values come from parsing (or same-package code) and are read back unchanged.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A promotion offered by a restaurant.
 */
public class DeliveryOffer implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("text")
    String text;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("disclaimer")
    String disclaimer;

    /**
     * Both dates stay the strings the server sends; nothing here parses or compares them, so
     * checking whether an offer is current is left to the caller.
     */
    @Expose
    @SerializedName("start_date")
    String startDate;

    @Expose
    @SerializedName("end_date")
    String endDate;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
