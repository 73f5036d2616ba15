/*
 * Wraps one trending search result, plus the response meta it came with, as a list row of view
 * type 2. Getters read through to the result. Blank subtext and blank promo text become empty
 * strings, and a blank promo colour falls back to the string for the black colour resource. Title
 * and subtitle come from the meta, or are empty strings when no meta was given.
 */
package com.application.zomato.search.trending.model;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

public class TrendingSearchItem extends BrandPageItem implements TrendingItem {

    TrendingSearchResult result;
    TrendingSearchMeta meta;

    public TrendingSearchItem(TrendingSearchResult resultbject, TrendingSearchMeta metaObject){
        this.result = resultbject;
        this.meta = metaObject;
        viewType = 2;
    }

    public String getKeyword() {
        return result.getKeyword();
    }

    public String getSubtext() {
        return !StringUtils.isBlank(result.getSubtext()) ? result.getSubtext() :
                "";
    }

    public String getPromoText() {
        return !StringUtils.isBlank(result.getPromoText()) ?
                result.getPromoText() :
                "";
    }

    public String getPromoColour() {
        return !StringUtils.isBlank(result.getPromoColour()) ?
                result.getPromoColour() :
                ResourceUtils.getString(R.color.color_black);
    }

    public String getDeeplink() {
        return result.getDeeplink();
    }

    public String getMetaTitle() {
        return meta != null ? meta.getTitle() : "";
    }

    public String getMetaSubtitle() {
        return meta != null ? meta.getSubtitle() : "";
    }

    public String getMatchType() {
        return result.getMatchType();
    }

    public String getMatchId() {
        // match_id is an int, so a missing value reads as 0 and is returned as "0".
        return String.valueOf(result.getMatchId());
    }
}
