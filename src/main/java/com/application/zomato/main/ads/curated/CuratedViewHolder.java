/*
 * Shows a horizontally scrolling row of banners under a fixed title, with separators above and
 * below. The constructor binds the views and gives the list a horizontal layout manager. setItems
 * then replaces the banner list: the first call creates the banner adapter, and later calls hand
 * the new list to that same adapter, so each holder builds its adapter once and reuses it when the
 * row is rebound.
 */
package com.application.zomato.main.ads.curated;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.red.screens.banner.RedBannerAdapter;
import com.application.zomato.red.screens.search.SearchResponse;
import com.zomato.ui.android.Helpers.LinearLayoutManager;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CuratedViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ZTouchInterceptRecyclerView recyclerView;
    public View belowSeparator, aboveSeparator;
    private List<SearchResponse.Banner> items;
    private Context context;

    /**
     * Must run after context is assigned, because the layout manager is built from it; the list is
     * also forced to full width and content height.
     */
    private void bindViews(View view) {
        recyclerView = (ZTouchInterceptRecyclerView)view.findViewById(R.id.curated_recommendations_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));

        titleView = (TextView)view.findViewById(R.id.curated_title_textview);
        aboveSeparator = view.findViewById(R.id.curated_above_separator);
        belowSeparator = view.findViewById(R.id.curated_below_separator);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
    }

    public CuratedViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
        titleView.setText("Popular Gold Restaurants");
        items = new ArrayList<>();
    }

    public void setItems(ArrayList<SearchResponse.Banner> items) {
        this.items = items;
        refreshAdapter();
    }

    /**
     * Whatever adapter is already on the list is cast to RedBannerAdapter; a null adapter means
     * this is the first bind, so one is created with the current items.
     */
    private void refreshAdapter() {
        RedBannerAdapter adapter = (RedBannerAdapter)recyclerView.getAdapter();
        if(adapter == null) {
            RedBannerAdapter newAdapter = new RedBannerAdapter(context, items);
            recyclerView.setAdapter(newAdapter);
        } else {
            adapter.setBanners(items);
        }
    }
}
