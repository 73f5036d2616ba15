/*
 * Holds one popular-search result as Gson fills it from the response JSON, with each field bound
 * to the JSON key named in its @SerializedName. Getters return the values unchanged, so absent
 * strings stay null; the null and blank cases are handled by TrendingSearchItem.
 */
package com.application.zomato.search.trending.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrendingSearchResult {

    @SerializedName("keyword")
    @Expose
    private String keyword;

    @SerializedName("subtext")
    @Expose
    private String subtext;

    @SerializedName("promo_colour")
    @Expose
    private String promoColour;

    @SerializedName("promo_text")
    @Expose
    private String promoText;

    @SerializedName("deeplink")
    @Expose
    private String deeplink;

    @SerializedName("match_type")
    @Expose
    private String matchType;

    /**
     * Because this is a primitive int, Gson leaves it at 0 when the key is absent.
     */
    @SerializedName("match_id")
    @Expose
    private int matchId;


    public String getKeyword() {
        return keyword;
    }

    public String getSubtext() {
        return subtext;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getMatchId() {
        return matchId;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getPromoColour() {
        return promoColour;
    }
}
