/*
 * Notifies a listener that the selected tab position changed.
 */
package com.application.zomato.main;

public interface TabPositionListener {
    void onTabPositionChanged(int position);
}
