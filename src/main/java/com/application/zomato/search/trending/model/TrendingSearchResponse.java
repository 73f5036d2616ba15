package com.application.zomato.search.trending.model;

import android.support.annotation.Nullable;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendingSearchResponse {

    @SerializedName("results")
    @Expose
    private List<TrendingSearchResult> results = null;

    @SerializedName("meta")
    @Expose
    private TrendingSearchMeta meta = null;

    /**
     * Builds the list items from the results, with a header in front
     * when the meta carries a header text.
     *
     * @return the items, or null when there are no results
     */
    @Nullable
    public List<BrandPageItem> getItems() {

        // Stays null rather than empty when results are null or empty. Callers check for null
        // before showing anything.
        List<BrandPageItem> items = null;
        if (!CollectionUtils.isNullOrEmpty(results)) {
            items = new ArrayList<>(results.size());
            for (TrendingSearchResult result : results) {
                items.add(new TrendingSearchItem(result, meta));
            }
            // The header is inserted after the loop so it lands at index 0. With 3 results and a
            // non-blank header text, the list holds 4 items.
            if(meta != null && !StringUtils.isBlank(meta.getHeaderText())) {
                items.add(0, new TrendingSearchHeader(meta.getHeaderText()));
            }
        }

        return items;
    }
}
