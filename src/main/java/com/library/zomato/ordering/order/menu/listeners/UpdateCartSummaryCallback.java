package com.library.zomato.ordering.order.menu.listeners;

/**
 * Told when the cart changes: the checkout button text and the cart summary bar follow it.
 */
public interface UpdateCartSummaryCallback {

    void checkoutButtonTextCallBack();

    void updateCartSummaryContainer(int totalQuantity);
}
