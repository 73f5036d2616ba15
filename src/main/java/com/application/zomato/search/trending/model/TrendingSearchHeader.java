/*
 * A list header row for the trending searches list, given view type 1 so the adapter binds it as a
 * header; its text comes either from the trending-searches string resource or from the caller.
 */
package com.application.zomato.search.trending.model;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.zomato.util.ResourceUtils;

public class TrendingSearchHeader extends BrandPageItem implements TrendingItem{

    String text;

    public TrendingSearchHeader(){
        text = ResourceUtils.getString(R.string.trending_searches);
        viewType = 1;
    }

    public TrendingSearchHeader(String headerText){
        this.text = headerText;
        viewType = 1;
    }

    public String getText() {
        return this.text;
    }

}
