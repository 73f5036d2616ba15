/*
 * Declares an empty Recommendation type plus a wrapper that unwraps the object under the JSON key
 * "recommendation". getRecommendation returns null when that key was absent.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recommendation implements Serializable {
    public static class RecommendationWrapper implements Serializable {
        @Expose
        @SerializedName("recommendation")
        Recommendation recommendation;

        public Recommendation getRecommendation() {
            return recommendation;
        }
    }

}
