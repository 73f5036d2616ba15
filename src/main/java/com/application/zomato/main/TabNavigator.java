/*
 * Switches the main screen to the home, search, orders or profile tab.
 */
package com.application.zomato.main;

public interface TabNavigator {

    void showHome();

    void showSearch();

    void showOrders();

    void showProfile();
}
