package com.zomato.commons.listeners;

/**
 * Told of a tap on a tab of a tab strip (its position).
 */
public interface TabClickListener {

    void onTabClicked(int position);
}
