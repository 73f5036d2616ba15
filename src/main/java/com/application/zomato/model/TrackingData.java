/*
 * Holds two tracking payloads as plain strings taken from "data" and "impression_event"; the class
 * never parses them, and each is null when its key is missing.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The tracking payloads that come with a banner.
 */
public class TrackingData implements Serializable {

    @Expose
    @SerializedName("data")
    String data;

    @Expose
    @SerializedName("impression_event")
    String impressionEvent;

    public String getData() {
        return data;
    }

    public String getImpressionEvent() {
        return impressionEvent;
    }
}
