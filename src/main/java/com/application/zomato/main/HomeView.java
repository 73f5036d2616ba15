/*
 * Combines the home screen's host, tab, page, user-update and chat-configuration callbacks, and
 * adds tab reloading.
 */
package com.application.zomato.main;

import com.application.zomato.app.listeners.AppFragmentHost;
import com.zomato.ui.android.e.ChatConfigCallback;

public interface HomeView extends AppFragmentHost, Home.UserDataListener,
        TabChangeListener, UserUpdateListener, TabVisibilityChecker, PageChangeListener, ChatConfigCallback {

    void reloadTabs();
}
