/*
 * Receives tab selection, reselection and deselection events by position.
 */
package com.application.zomato.main;

public interface TabChangeListener {
    void onTabSelected(int position);
    void onTabReselected(int position);
    void onTabUnselected(int position);
}
