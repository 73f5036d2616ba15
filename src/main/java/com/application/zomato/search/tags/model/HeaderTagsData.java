/*
 * Gson model of the search header tag block. The JSON keys results, query_type, query_id,
 * display_text, position, display_glyph and display_glyph_color map to fields that are read-only.
 * A missing key leaves its field null, including the Integer fields.
 */
package com.application.zomato.search.tags.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HeaderTagsData {

    @SerializedName("results")
    @Expose
    private List<SearchTag> results = null;
    @SerializedName("query_type")
    @Expose
    private String queryType;
    @SerializedName("query_id")
    @Expose
    private Integer queryId;
    @SerializedName("display_text")
    @Expose
    private String displayText;
    @SerializedName("position")
    @Expose
    private Integer position;
    @SerializedName("display_glyph")
    @Expose
    private String displayGlyph;
    @SerializedName("display_glyph_color")
    @Expose
    private String displayGlyphColor;

    public List<SearchTag> getResults() {
        return results;
    }

    public String getQueryType() {
        return queryType;
    }

    public Integer getQueryId() {
        return queryId;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Integer getPosition() {
        return position;
    }

    public String getDisplayGlyph() {
        return displayGlyph;
    }

    public String getDisplayGlyphColor() {
        return displayGlyphColor;
    }

    /**
     * Always 0, whatever the data holds; a TagItem uses 1.
     */
    public int getViewType() {
        return 0;
    }
}
