package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A restaurant's opening hours and happy hours, each a list of titled timings.
 */
public class OpeningHours implements Serializable {

    @Expose
    @SerializedName("opening_timings")
    ArrayList<TimingEntry> openingTimings;

    @Expose
    @SerializedName("happy_hours")
    ArrayList<TimingEntry> happyHours;

    public ArrayList<TimingEntry> getOpeningTimings() {
        return openingTimings;
    }

    public ArrayList<TimingEntry> getHappyHours() {
        return happyHours;
    }
}
