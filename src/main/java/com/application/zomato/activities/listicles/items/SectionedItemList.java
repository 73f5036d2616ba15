/*
 * Each filter keeps its incoming order within its list, and the summary header always goes to
 * index 0. The 50 given to each list is only an initial capacity, not a limit.
 */
package com.application.zomato.activities.listicles.items;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.response.FilterData;
import com.application.zomato.activities.brandpage.model.filter.SortFilterItem;
import com.application.zomato.activities.model.AvailableFilters;
import com.application.zomato.activities.sort.SortByLabels;
import com.zomato.util.CollectionUtils;

import java.util.ArrayList;

/**
 * Splits the filters into header items (type "flag") and the remaining items.
 * When there are remaining items, a summary "flag" header is put first,
 * carrying the hint of the first applied item.
 */
public class SectionedItemList extends BrandPageItem {

    ArrayList<BrandPageItem> headerItems = new ArrayList<>(50);

    private ArrayList<BrandPageItem> items = new ArrayList<>(50);

    public ArrayList<BrandPageItem> getHeaderItems() {
        return headerItems;
    }

    public ArrayList<BrandPageItem> getItems() {
        return items;
    }

    public SectionedItemList(final AvailableFilters filters) {


        for (final FilterData filter : filters.getFilters()) {
            if ("flag".equals(filter.getType())) {
                headerItems.add(new SortFilterItem(filter));
            }
            else {
                items.add(new SortFilterItem(filter));
            }


        }

        // The summary header exists only when at least one filter is not of type "flag".
        if (!CollectionUtils.isNullOrEmpty(items)) {
            FilterData f = new FilterData();
            f.setDisplayTitle(SortByLabels.sortByText);
            f.setGlyph("");
            f.setType("flag");

            // Only the first applied filter gives its short title as the hint; if none is applied,
            // the hint is unset and applied keeps the FilterData default.
            for (BrandPageItem item : items) {
                final FilterData fd = ((SortFilterItem)item).getFilter();
                if (fd.isApplied()) {
                    f.setHint(fd.getShortTitle());
                    f.setApplied(true);
                    break;
                }
            }
            // Example: filters [flag A, sort B applied, flag C] give headers [summary with B's
            // short title, A, C] and items [B].
            headerItems.add(0, new SortFilterItem(f));
        }
    }
}
