/*
 * Shows sort and filter rows as SortFilterItem entries, using view type 1 for inflated filter rows
 * and type 2 for label cells, and turns selections into a query string. Each holder receives a
 * FilterCallbacks object. Filter-row callbacks keep a running list of applied FilterData and
 * rebuild filterQuery after every change. Label callbacks only build their own single key-value
 * fragment. resetFilter must run before any filter-row select or deselect, because it creates that
 * list. setFilterSource supplies the list that both kinds of callback return from getItems.
 */
package com.application.zomato.activities.brandpage.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.filter.SortFilterItem;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.activities.brandpage.ui.callbacks.FilterListener;
import com.application.zomato.activities.brandpage.model.response.FilterData;
import com.application.zomato.activities.brandpage.viewholders.FilterViewHolder;
import com.application.zomato.activities.sort.SortByLabels;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrandFilterAdapter extends BaseBrandAdapter {

    private String filterQuery;
    private BrandListView filterListener;
    private FilterListener sortListener;

    /**
     * Handed back to holders through getItems. It is set only by setFilterSource and is null until
     * then.
     */
    private List<BrandPageItem> items2;
    /**
     * The applied filters. resetFilter creates this list, and the filter-row callbacks then add to
     * it and remove from it.
     */
    private List<FilterData> filterItems;

    public BrandFilterAdapter(Context context, BrandListView filterListener) {
        super(context);
        this.filterListener = filterListener;
    }

    public BrandFilterAdapter(Context context, FilterListener filterListener) {
        super(context);
        this.sortListener = filterListener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        // Any type other than 1 or 2 leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case 1:
                holder = createFilterHolder(parent);
                break;
            case 2:
                holder = createLabelHolder(parent);
                break;
        }

        return holder;
    }

    private RecyclerView.ViewHolder createLabelHolder(ViewGroup parent) {
        return new com.application.zomato.activities.brandfilter.FilterViewHolder(new ZCustomLabelCell(getContext()), sortListener, createLabelCallbacks());
    }

    private FilterCallbacks createLabelCallbacks() {
        return new FilterCallbacks() {
            @Override
            public String onSelect(FilterData item) {
                // A key k with value v gives &k=v. A blank key gives an empty string, so the
                // selection adds nothing to the query.
                return !StringUtils.isBlank(item.getFilterKey()) ? "&" + item.getFilterKey() + "=" + item.getValue() : "";
            }

            @Override
            public String onDeselect(FilterData item) {
                return "";
            }

            @Override
            public List<BrandPageItem> getItems(FilterData filter) {
                return items2;
            }
        };
    }

    private RecyclerView.ViewHolder createFilterHolder(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.brand_filter_item, parent, false);
        return new FilterViewHolder(v, filterListener, createFilterCallbacks());
    }

    private FilterCallbacks createFilterCallbacks() {
        return new FilterCallbacks() {
            @Override
            public String onSelect(FilterData item) {
                // Adds the item with no duplicate check, because buildQuery skips repeated
                // key-value pairs when it builds the string.
                filterItems.add(item);
                updateQuery();
                return filterQuery;
            }

            @Override
            public String onDeselect(FilterData item) {
                // Matches on the key only, so deselecting removes every stored entry with that
                // key, whatever its value.
                Iterator<FilterData> iterator = filterItems.iterator();
                while (iterator.hasNext()) {
                    FilterData listItem = iterator.next();
                    // Remove the current element from the iterator and the list.
                    if (listItem.getFilterKey().equals(item.getFilterKey())) {
                        iterator.remove();
                    }
                }
                updateQuery();
                return filterQuery;
            }

            @Override
            public List<BrandPageItem> getItems(FilterData filter) {
                return items2;
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        switch (getItemViewType(pos)) {
            case 1:
                bindFilterHolder(holder, pos);
                break;
            case 2:
                bindLabelHolder(holder, pos);
                break;
        }
    }

    private void bindFilterHolder(RecyclerView.ViewHolder holder, int pos) {
        FilterViewHolder vh = (FilterViewHolder) holder;
        SortFilterItem item = (SortFilterItem) items.get(pos);
        // The second argument tells the holder where the row sits: 0 for the first row, 1 for the
        // last and 2 for any row in between. In a one-item list the row counts as first.
        if (pos == 0) {
            vh.bind(item, 0);
        } else if (pos == items.size() - 1) {
            vh.bind(item, 1);
        } else {
            vh.bind(item, 2);
        }
    }

    private void bindLabelHolder(RecyclerView.ViewHolder holder, int pos) {
        com.application.zomato.activities.brandfilter.FilterViewHolder vh = (com.application.zomato.activities.brandfilter.FilterViewHolder) holder;
        SortFilterItem item = (SortFilterItem) items.get(pos);
        vh.bind(item, pos);
    }

    private void updateQuery() {
        // Rebuilds the whole string from an empty base each time, so pairs appear in the order
        // their filters were added.
        filterQuery = buildQuery("", filterItems);
    }

    private String buildQuery(String baseQuery, List<FilterData> items) {
        for (FilterData item : items) {
            String str = "&" + item.getFilterKey() + "=" + item.getValue();
            // Adding & to both sides makes the test match whole pairs. With base &a=1&b=10, the
            // pair &b=1 is checked as &b=1& against &a=1&b=10&, is not found and is appended. A
            // repeated &a=1 is found and skipped.
            if (!(baseQuery + "&").contains(str + "&")) {
                baseQuery = baseQuery.concat(str);
            }
        }

        return baseQuery;
    }

    public void setFilterSource(List<BrandPageItem> items) {
        this.items2 = items;
    }

    public void resetFilter(List<BrandPageItem> items) {
        // Replaces the list and rebuilds the applied set from scratch, so earlier selections that
        // the new items do not mark as applied are dropped from the query.
        setItems(items);
        filterQuery = "";
        filterItems = new ArrayList<FilterData>();
        collectFilterItems(items);
        updateQuery();
    }

    /**
     * Every item must be a SortFilterItem. Applied filters are kept, except the "Sort by" summary
     * chip (it has no filter key of its own), and each appears once as judged by equals.
     */
    private void collectFilterItems(List<BrandPageItem> items) {
        for (BrandPageItem item : items) {
            FilterData data = ((SortFilterItem) item).getFilter();
            if (data.isApplied() && !filterItems.contains(data) && !data.getDisplayTitle().equalsIgnoreCase(SortByLabels.sortByText)) {
                filterItems.add(data);
            }
        }
    }

    /**
     * Lets a holder report a select or deselect and get back a query string. Filter rows get the
     * full rebuilt query, while label cells get only their own pair or an empty string.
     */
    public interface FilterCallbacks {
        public String onSelect(FilterData item);

        public String onDeselect(FilterData item);

        public List<BrandPageItem> getItems(FilterData filter);
    }
}
