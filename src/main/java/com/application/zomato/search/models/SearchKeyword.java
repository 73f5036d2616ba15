/*
 * Holds a single search keyword string for a header row.
 */
package com.application.zomato.search.models;

public class SearchKeyword {

    String keyword;

    public SearchKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
