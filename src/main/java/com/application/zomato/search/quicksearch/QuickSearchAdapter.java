/*
 * Feeds SearchResultItem entries to a RecyclerView as fixed-size tiles, each bound through
 * SuggestionViewHolder. setItems replaces the list and refreshes the view. onBindViewHolder sets
 * each tile's margins by its position and routes taps to the ItemClickListener, if one is set.
 */
package com.application.zomato.search.quicksearch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.SearchResultItem;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;

import java.util.ArrayList;

public class QuickSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener listener;
    /**
     * An owned list. setItems copies the given elements into it, so later changes to the caller's
     * list are not seen.
     */
    private ArrayList<SearchResultItem> items = new ArrayList<>();
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SuggestionViewHolder viewHolder = null;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_search_rv_search_suggestion,
                parent, false);
        // Tile width is ten times padding_medium, and height is 10 px less. With padding_medium of
        // 8 px the tile is 80 by 70, and the holder sizes its icon to 32 by 28.
        int width = 5 * 2 * ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
        int height = width - 10;
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        viewHolder = new SuggestionViewHolder(view, width, height);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        final SearchResultItem item = items.get(position);

        if(item != null) {
            int outer_margin = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
            int side_margin = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // The first tile gets the full side margin on its left and half of it on its right,
            // and the last tile gets the mirror image. Middle tiles get padding_small on both
            // sides. With a single item, only the first-tile rule applies.
            if(position == 0) {
                params.setMargins(side_margin,
                        outer_margin, side_margin/2, side_margin);
            } else if(position == items.size()-1) {
                params.setMargins(side_margin/2,
                        outer_margin, side_margin, side_margin);
            } else {
                params.setMargins(outer_margin,
                        outer_margin, outer_margin, side_margin);
            }

            ((SuggestionViewHolder) holder).bind(item, new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View v) {
                    if (listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The given list must not be null, because it is passed to addAll.
     */
    public void setItems(ArrayList<SearchResultItem> items) {
        if(!CollectionUtils.isNullOrEmpty(this.items)) {
            this.items.clear();
        }
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

}
