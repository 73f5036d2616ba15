/*
 * Declares the refresh, cart summary and hide calls a delivery menu list exposes to its host.
 */
package com.library.zomato.ordering.order.menu.listeners;

public interface DeliveryMenuFragmentCallbacks {

    public void refreshList();

    public void refreshList(int position);

    public void refreshSearchAdapter();

    public void showCartSummary();

    public void hideCart();

    int isCartSummaryVisible();
}
