/*
 * Gson and Serializable model of one filter option. Key, value, type, titles and glyph come from
 * JSON. The applied state is kept as an Integer that matches the numeric is_applied field, while
 * callers see a boolean.
 */
package com.application.zomato.activities.brandpage.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterData implements Serializable {

    @Expose
    @SerializedName("display_title")
    private String displayTitle;

    @Expose
    @SerializedName("key")
    private String filterKey;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("short_title")
    private String shortTitle;


    /**
     * Starts at 0, so a filter with no is_applied key reads as not applied; any nonzero value
     * counts as applied.
     */
    @Expose
    @SerializedName("is_applied")
    private Integer applied = 0;

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public boolean isApplied() {
        return applied!=0;
    }

    /**
     * Writes only 1 or 0, keeping the field in the numeric form that isApplied reads.
     */
    public void setApplied(boolean applied) {
        if (applied) {
            this.applied = 1;
        } else {
            this.applied = 0;
        }
    }

    @Expose
    @SerializedName("glyph")
    private String glyph;

    public String getGlyph() {
        return glyph;
    }

    public void setGlyph(String glyph) {
        this.glyph = glyph;
    }
    /**
     * Carries no Gson annotations, unlike the fields filled from JSON.
     */
    private String hint;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }


}
