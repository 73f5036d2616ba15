/*
 * Gson model holding the histogram sections from the "sections" key. The list stays null when the
 * key is absent, which HistogramHolder treats as having no ratings.
 */
package com.application.zomato.activities.reviewpage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.data.model.RatingHistogramEntry;

import java.util.List;

public class ReviewSummary {

    @SerializedName("sections")
    @Expose
    private List<RatingHistogramEntry> sections = null;

    public List<RatingHistogramEntry> getSections() {
        return sections;
    }
}
