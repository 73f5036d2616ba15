package com.library.zomato.ordering.order.menu.listeners;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry through which the menu activity tells the menu and cart fragments that the cart
 * changed. Fragments add themselves when created and remove themselves when destroyed.
 */
public class DeliveryMenuActivityCallbackListener {

    private static final CopyOnWriteArrayList<UpdateCartSummaryCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void addUpdateCartSummaryCallback(UpdateCartSummaryCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallBack(UpdateCartSummaryCallback callback) {
        callbacks.remove(callback);
    }

    public static void checkoutButtonTextCallback() {
        for (UpdateCartSummaryCallback callback : callbacks) {
            callback.checkoutButtonTextCallBack();
        }
    }

    public static void updateCartSummaryContainer(int totalQuantity) {
        for (UpdateCartSummaryCallback callback : callbacks) {
            callback.updateCartSummaryContainer(totalQuantity);
        }
    }
}
