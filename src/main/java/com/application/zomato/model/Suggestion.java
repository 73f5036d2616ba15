/*
 * Gson fills one search-box suggestion. Its fields cover display texts (name, title, subtext,
 * detail), a deeplink, an entity, place data with coordinates, and query data. The class only
 * reads back what was parsed, and the nested SuggestionList unwraps the "suggestions" array into
 * the list that callers use.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One suggestion of the search box (autosuggest_restaurants.json): a restaurant, a place or a query.
 */
public class Suggestion implements Serializable {

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("subtext")
    String subtext;

    @Expose
    @SerializedName("detail")
    String detail;

    @Expose
    @SerializedName("deeplink")
    String link;

    @Expose
    @SerializedName("entity")
    EntityInfo entity;

    @Expose
    @SerializedName("place_name")
    String placeName;

    @Expose
    @SerializedName("place_type")
    String placeType;

    /**
     * A boxed Double, so a missing latitude or longitude stays null rather than 0.0; unboxing such
     * a null into a double throws a NullPointerException.
     */
    @Expose
    @SerializedName("latitude")
    Double latitude;

    @Expose
    @SerializedName("longitude")
    Double longitude;

    /**
     * A primitive int, so a missing "id" reads as 0, never null.
     */
    @Expose
    @SerializedName("id")
    int suggestionId;

    @Expose
    @SerializedName("query_type")
    String queryType;

    /**
     * Kept as a String, unlike the int suggestion id.
     */
    @Expose
    @SerializedName("query_id")
    String queryId;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtext() {
        return subtext;
    }

    public String getDetail() {
        return detail;
    }

    public String getLink() {
        return link;
    }

    public EntityInfo getEntity() {
        return entity;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceType() {
        return placeType;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getSuggestionId() {
        return suggestionId;
    }

    public String getQueryType() {
        return queryType;
    }

    public String getQueryId() {
        return queryId;
    }

    public static class SuggestionList implements Serializable {

        @Expose
        @SerializedName("suggestions")
        ArrayList<Suggestion> suggestions = new ArrayList<>();

        /**
         * Returns the parsed list itself, which is empty when "suggestions" is missing.
         */
        public ArrayList<Suggestion> toSuggestionList() {
            return suggestions;
        }
    }
}
