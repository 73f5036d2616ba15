/*
 * Pairs a position with either a text or an analytics event builder, and orders items by position
 * from highest to lowest. Sorting items at positions 1, 3 and 2 yields 3, 2, 1.
 */
package com.application.zomato.tracking;

import android.support.annotation.NonNull;

import com.zomato.ui.android.analytics.AnalyticsEventBuilder;

public class SortedItem implements Comparable{

    private int position;
    private String text;
    private AnalyticsEventBuilder uiItem;

    @Override
    public int compareTo(Object o) {
        // Comparable is used raw, so passing anything other than a SortedItem throws
        // ClassCastException.
        SortedItem sortedItem = (SortedItem) o;
        return comparePosition(sortedItem);
    }

    public SortedItem(int position, String text){
        this.position = position;
        this.text = text;
    }

    /**
     * This constructor leaves text null, and the other one leaves uiItem null.
     */
    public SortedItem(int position, @NonNull AnalyticsEventBuilder uiItem ){
        this.position = position;
        this.uiItem = uiItem;
    }

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    //descending
    public int comparePosition(SortedItem other) {
        // The larger position compares as smaller, which puts it first in a sort.
        if (this.position < other.getPosition()) {
            return 1;
        } else if (this.position > other.getPosition()) {
            return -1;
        }
        return 0;
    }

    public AnalyticsEventBuilder getUiItem() {
        return uiItem;
    }

}
