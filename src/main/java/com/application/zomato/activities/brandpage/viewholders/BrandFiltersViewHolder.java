/*
 * Shows a nested RecyclerView of filter entries inside one list row, and gives it a new
 * BrandFilterAdapter each time it is bound. Each constructor sets only one of the two listener
 * fields. bindListicleFilters passes the BrandListView listener to the adapter, and bindFilters
 * passes the FilterListener. So a holder bound with the method that doesn't match its constructor
 * hands the adapter a null listener.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BrandFilterAdapter;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.activities.brandpage.ui.callbacks.FilterListener;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.listicles.items.SectionedItemList;
import com.zomato.ui.android.Helpers.LinearLayoutManager;

import java.util.List;

public class BrandFiltersViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView filtersRecyclerView;
    BrandFilterAdapter adapter;
    Context context;
    BrandListView filterClickListener;
    FilterListener filterSortListener;

    public BrandFiltersViewHolder(Context context, View view, BrandListView filterListener) {
        super(view);
        filtersRecyclerView = (RecyclerView) view.findViewById(R.id.horizontal_filters);
        this.context = context;
        this.filterClickListener = filterListener;
    }

    public BrandFiltersViewHolder(Context context, View view, FilterListener filterListener) {
        super(view);
        filtersRecyclerView = (RecyclerView) view.findViewById(R.id.horizontal_filters);
        this.context = context;
        this.filterSortListener = filterListener;
    }

    /**
     * Lays the entries out horizontally. The adapter receives the list's header items through
     * resetFilter and its body items through setFilterSource. A new adapter replaces the old one
     * on every call, so nothing kept by a previous adapter survives a rebind.
     */
    public void bindListicleFilters(SectionedItemList list) {
            adapter = new BrandFilterAdapter(context, filterClickListener);
            filtersRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            filtersRecyclerView.setAdapter(adapter);
            adapter.resetFilter(list.getHeaderItems());
            adapter.setFilterSource(list.getItems());
    }

    /**
     * Uses a vertical layout and gives the whole list to the adapter in one setItems call. Like
     * the listicle bind, it replaces the adapter each time.
     */
    public void bindFilters(List<BrandPageItem> filters) {
        adapter = new BrandFilterAdapter(context, filterSortListener);
        filtersRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        filtersRecyclerView.setAdapter(adapter);
        adapter.setItems(filters);
    }
}
