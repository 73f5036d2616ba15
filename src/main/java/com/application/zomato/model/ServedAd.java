/*
 * Holds one list position and the ads that Gson reads for it; the position is 0 when its key is
 * missing.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ads served for one position of a list.
 */
public class ServedAd implements Serializable {

    @Expose
    @SerializedName("position")
    int position;

    @Expose
    @SerializedName("ads")
    ArrayList<AdItem> items = new ArrayList<>();

    public int getPosition() {
        return position;
    }

    /**
     * getAdItems, getAds and getItems all return the same live list, so a change made through one
     * is seen by the others.
     */
    public ArrayList<AdItem> getAdItems() {
        return items;
    }

    public ArrayList<AdItem> getAds() {
        return items;
    }

    public ArrayList<AdItem> getItems() {
        return items;
    }
}
