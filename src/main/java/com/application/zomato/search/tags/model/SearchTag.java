/*
 * Gson model of a search tag, with its text, color, link uri and campaign id and name, each read
 * from the JSON key in its SerializedName annotation. A key missing from the response leaves its
 * field null. It is Serializable, and its fields are read only through its getters.
 */
package com.application.zomato.search.tags.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A tag shown above search results; a tap opens its link.
 */
public class SearchTag implements Serializable {

    @Expose
    @SerializedName("text")
    String text;

    @Expose
    @SerializedName("color")
    String color;

    @Expose
    @SerializedName("uri")
    String uri;

    @Expose
    @SerializedName("campaign_id")
    String campaignId;

    @Expose
    @SerializedName("campaign_name")
    String campaignName;

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getUri() {
        return uri;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }
}
