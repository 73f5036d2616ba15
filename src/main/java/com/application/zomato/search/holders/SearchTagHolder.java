/*
 * Recycler view holder that keeps the trending-search row's generated binding and, on each bind,
 * sets a SearchItemModel as the layout's item.
 */
package com.application.zomato.search.holders;

import android.support.v7.widget.RecyclerView;

import com.application.zomato.databinding.TrendingSearchLayoutBinding;
import com.application.zomato.search.models.SearchItemModel;

public class SearchTagHolder extends RecyclerView.ViewHolder {

    TrendingSearchLayoutBinding binding;

    public SearchTagHolder(TrendingSearchLayoutBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(SearchItemModel mModel) {
        binding.setItem(mModel);
        // Applies the binding now, so a recycled row shows the new model at once.
        binding.executePendingBindings();
    }
}
