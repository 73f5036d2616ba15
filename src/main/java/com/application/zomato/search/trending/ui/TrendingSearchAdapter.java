/*
 * Binds the trending searches list in a RecyclerView, reading each row's type from the item
 * itself. Type 1 gets a header holder built from the list header layout, and type 2 gets a tag
 * holder built from the trending search layout. Each search row is wrapped in a SearchItemModel
 * whose selection check records a click event and forwards the item to the fragment's listener. A
 * row fades in the first time its position is bound, and the item list itself is kept by the base
 * adapter.
 */
package com.application.zomato.search.trending.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.databinding.ListHeaderLayoutBinding;
import com.application.zomato.databinding.TrendingSearchLayoutBinding;
import com.application.zomato.search.trending.model.TrendingItem;
import com.application.zomato.search.trending.model.TrendingSearchHeader;
import com.application.zomato.search.trending.model.TrendingSearchItem;
import com.application.zomato.search.holders.SearchItemHolder;
import com.application.zomato.search.holders.SearchTagHolder;
import com.application.zomato.search.models.SearchItemModel;
import com.application.zomato.search.models.SearchKeyword;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

public class TrendingSearchAdapter extends BaseBrandAdapter {

    private final TrendingSearchFragment.TrendingSearchInteractionListener listener;
    /**
     * Highest position that has faded in so far; it starts at -1 so that position 0 animates on
     * the first bind.
     */
    private int lastAnimatedPosition = -1;

    public TrendingSearchAdapter(TrendingSearchFragment.TrendingSearchInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View types: 1 is the header, 2 is a search item
        switch (getItemViewType(position)) {
            case 2:
                bindItemViewHolder(holder, items.get(position), position);
                break;
            case 1:
                bindHeaderViewHolder(holder, items.get(position));
                break;
        }
    }

    /**
     * The casts rely on the item at this position having view type 2, which among the classes
     * shown only TrendingSearchItem sets.
     */
    private void bindItemViewHolder(RecyclerView.ViewHolder holder, final BrandPageItem item, int position) {
        SearchTagHolder viewHolder = (SearchTagHolder)holder;

        // Composite the object to be simplistically required by the custom views
        // Pass the item view for a transitioning in animation
        // Also pass the unmodified position for item count reference in this function call for finding the last item

        final TrendingSearchItem searchItem = (TrendingSearchItem) item;
        // Whenever the holder calls isChecked, the checker runs the click tracking and the
        // listener call, and it always answers true. The last argument is false only for the final
        // row: with 4 items, position 3 gives false.
        viewHolder.bind(new SearchItemModel(new SearchItemModel.SelectionChecker() {
            @Override
            public boolean isChecked() {
                trackItemClick(searchItem);
                listener.onTrendingItemSelected((TrendingItem) item);
                return true;
            }
        }, searchItem, isNotLastPosition(position)));

        animateItemIn(holder.itemView, position);
    }

    private boolean isNotLastPosition(int position) {
        return position != (items.size() - 1);
    }

    /**
     * Sends the match type, match id, keyword, meta subtitle and meta title; the two meta values
     * are empty strings when the item has no meta.
     */
    private void trackItemClick(TrendingSearchItem item) {
        AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                .setEventName("popular-searches-click")
                .setFirstValue(item.getMatchType())
                .setSecondValue(item.getMatchId())
                .setThirdValue(item.getKeyword())
                .setFourthValue(item.getMetaSubtitle())
                .setFifthValue(item.getMetaTitle())
                .build()
        );
    }

    private void bindHeaderViewHolder(RecyclerView.ViewHolder holder, BrandPageItem item) {
        SearchItemHolder headerHolder = (SearchItemHolder)holder;
        TrendingSearchHeader header = (TrendingSearchHeader) item;
        headerHolder.bind(new SearchKeyword(header.getText()));
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than 1 or 2 yields a null holder.
        switch (viewType) {
            case 1:
                holder = createHeaderViewHolder(parent);
                break;
            case 2:
                holder = createSearchItemViewHolder(parent);
                break;
        }
        return holder;
    }

    private RecyclerView.ViewHolder createSearchItemViewHolder(ViewGroup parent) {
        TrendingSearchLayoutBinding binding = TrendingSearchLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SearchTagHolder(binding);
    }

    private RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        ListHeaderLayoutBinding headerBinding = ListHeaderLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SearchItemHolder(headerBinding);
    }

    /**
     * Rows at or below the highest position already animated stay still, so scrolling back up does
     * not replay the fade. Once positions 0 to 5 have shown, only position 6 or beyond fades in.
     */
    private void animateItemIn(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // onBindViewHolder switches on this value, so an item's type and its class must match the
        // casts in the bind methods.
        return items.get(position).getViewType();
    }
}
