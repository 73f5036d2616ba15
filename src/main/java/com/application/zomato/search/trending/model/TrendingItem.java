package com.application.zomato.search.trending.model;

/**
 * Interface to be implemented by all items
 * of trending searches
 */

public interface TrendingItem {
}
