package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ads that came with a page of results.
 */
public class AdSource implements Serializable {

    @Expose
    @SerializedName("served_ads")
    ArrayList<ServedAd> servedAds = new ArrayList<>();

    public ArrayList<ServedAd> getServedAds() {
        return servedAds;
    }
}
