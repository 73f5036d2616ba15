/*
 * Callbacks for the notifications tab, the bookmarks tab and a tab refresh request.
 */
package com.application.zomato.main.drawer;

public interface TabActionListener {
    void onNotificationsTab();
    void onBookmarksTab();
    void onRefreshTabs();
}
