/*
 * Pairs a subtitle string with a timings object that Gson reads as a list of strings under
 * "timings" → "timing". getTiming exposes only the first timing and falls back to "" when there is
 * none. setTiming replaces the whole timings object with a one-entry list.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SubtitleInfo implements Serializable {

    @Expose
    @SerializedName("timings")
    TimingsInfo timings;
    @Expose
    @SerializedName("subtitle")
    String subtitle;

    /**
     * Returns "" rather than null when timings is missing, so callers can use the result directly.
     */
    public String getTiming() {
        if (timings != null)
            return timings.getTiming();
        else
            return "";
    }

    /**
     * Builds a new TimingsInfo each call. For example, timings ["A","B"] followed by
     * setTiming("C") become ["C"], and "B" is lost.
     */
    public void setTiming(String timing) {
        timings = new TimingsInfo();
        timings.setTiming(timing);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Unwraps a SubtitleInfo stored under the JSON key "subtab".
     */
    public static class SubtabWrapper implements Serializable {
        @Expose
        @SerializedName("subtab")
        SubtitleInfo subtab;

        public void setSubtab(SubtitleInfo subtab) {
            this.subtab = subtab;
        }

        public SubtitleInfo getSubtab() {
            return subtab;
        }
    }

    public static class TimingsInfo implements Serializable {
        @Expose
        @SerializedName("timing")
        ArrayList<String> timing;

        /**
         * Returns the first entry; for ["A","B"] that is "A". A null or empty list gives "".
         */
        public String getTiming() {
            if (timing != null && !timing.isEmpty())
                return timing.get(0);
            else
                return "";
        }

        public void setTiming(String timing) {
            this.timing = new ArrayList<>();
            this.timing.add(timing);
        }
    }
}
