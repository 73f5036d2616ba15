/*
 * Holds one day's hours as Gson reads them; the accessors are aliases over five fields, with three
 * getters for the day index, two for the label and four for the timings text.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A restaurant's hours on one day of the week (day index 0 is Monday).
 */
public class TimingSlot implements Serializable {

    @Expose
    @SerializedName("day_index")
    int dayIndex;

    @Expose
    @SerializedName("day_label")
    String dayLabel;

    /**
     * The timings value is display text sent on its own; openTime and closeTime come as separate
     * strings, and nothing here checks that they agree with it.
     */
    @Expose
    @SerializedName("timings")
    String timings;

    @Expose
    @SerializedName("open_time")
    String openTime;

    @Expose
    @SerializedName("close_time")
    String closeTime;

    public int getDayIndex() {
        return dayIndex;
    }

    public int getDayCode() {
        return dayIndex;
    }

    public int getDay() {
        return dayIndex;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public String getLabel() {
        return dayLabel;
    }

    public String getTimings() {
        return timings;
    }

    public String getTimeText() {
        return timings;
    }

    public String getTimeDetail() {
        return timings;
    }

    public String getValue() {
        return timings;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }
}
