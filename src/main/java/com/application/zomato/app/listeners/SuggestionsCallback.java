package com.application.zomato.app.listeners;

import com.zomato.resources.SearchResultItem;

import java.util.ArrayList;

/**
 * Receives the quick-search items that AppEvents hands out for the search overlay.
 */
public interface SuggestionsCallback {

    void onResultsChanged(ArrayList<SearchResultItem> items);

    void onResultsUpdated(ArrayList<SearchResultItem> items);
}
