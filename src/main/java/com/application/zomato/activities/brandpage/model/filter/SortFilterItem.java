/*
 * Wraps one FilterData as a list item, picking viewType 2 for sort filters and 1 for every other
 * filter type.
 */
package com.application.zomato.activities.brandpage.model.filter;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.response.FilterData;

public class SortFilterItem extends BrandPageItem {

    FilterData filter;

    public SortFilterItem(FilterData filterData) {
        super();
        this.filter = filterData;

        // Calling equalsIgnoreCase on the literal means a null type falls to viewType 1 rather
        // than throwing.
        if ("sort".equalsIgnoreCase(filterData.getType())) {
            this.viewType = 2;
        } else {
            this.viewType = 1;
        }
    }

    public FilterData getFilter() {
        return filter;
    }
}
