package com.zomato.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The highlights of a restaurant's reviews and whether the page asks the user for feedback on
 * them.
 */
public class ReviewHighlights implements Serializable {

    @Expose
    @SerializedName("highlights")
    ArrayList<ReviewHighlight> highlights;

    @Expose
    @SerializedName("show_feedback")
    boolean showFeedback;

    public ArrayList<ReviewHighlight> getHighlights() {
        return highlights;
    }

    public boolean getShowFeedback() {
        return showFeedback;
    }
}
