/*
 * Recycler view holder that keeps the row's generated binding and, on each bind, sets a
 * SearchKeyword as the layout's item.
 */
package com.application.zomato.search.holders;

import android.support.v7.widget.RecyclerView;

import com.application.zomato.databinding.ListHeaderLayoutBinding;
import com.application.zomato.search.models.SearchKeyword;

public class SearchItemHolder extends RecyclerView.ViewHolder {

    ListHeaderLayoutBinding binding;

    public SearchItemHolder(ListHeaderLayoutBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(SearchKeyword mModel){
        binding.setItem(mModel);
        // Applies the binding now, so a recycled row shows the new keyword at once.
        binding.executePendingBindings();
    }
}
