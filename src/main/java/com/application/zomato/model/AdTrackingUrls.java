/*
 * Holds an ad's two tracking URL lists, read by Gson from the "impression_urls" and "click_urls"
 * keys. Both getters return the stored lists as they are, so either is null when its key was
 * absent.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdTrackingUrls implements Serializable {

    @Expose
    @SerializedName("impression_urls")
    List<String> impressionUrls;

    @Expose
    @SerializedName("click_urls")
    List<String> clickUrls;

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }
}
