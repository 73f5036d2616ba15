/*
 * Callback for a chosen search item, given as SearchParams, and for clearing.
 */
package com.application.zomato.search;

import com.application.zomato.search2.SearchParams;

public interface SearchListener {
    void onItemSelected(SearchParams params);
    void clear();
}
