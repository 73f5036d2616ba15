/*
 * Callback that receives the search result item a user tapped.
 */
package com.application.zomato.search.quicksearch;

import com.zomato.resources.SearchResultItem;

public interface ItemClickListener {
    void onItemClick(SearchResultItem item);
}
