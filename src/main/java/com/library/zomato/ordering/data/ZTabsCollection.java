/*
 * Gson model of a server reply: a status string plus two lists of ZTab, read from "tabs" and
 * "unrated_tabs". A key missing from the JSON leaves its field null, so callers must check the
 * lists before use.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class ZTabsCollection implements Serializable {
    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("tabs")
    ArrayList<ZTab> orderingTabs;

    @Expose
    @SerializedName("unrated_tabs")
    ArrayList<ZTab> unratedTabs;

    public String getStatus() {
        return status;
    }

    public ArrayList<ZTab> getOrderingTabs() {
        return orderingTabs;
    }

    public void setOrderingTabs(ArrayList<ZTab> orderingTabs) {
        this.orderingTabs = orderingTabs;
    }

    public ArrayList<ZTab> getUnratedTabs() {
        return unratedTabs;
    }
}
