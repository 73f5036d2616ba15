package com.library.zomato.ordering.order.menu.listeners;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;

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
            if (covered(callback)) {
                continue;
            }
            callback.checkoutButtonTextCallBack();
        }
    }

    public static void updateCartSummaryContainer(int totalQuantity) {
        for (UpdateCartSummaryCallback callback : callbacks) {
            if (covered(callback)) {
                continue;
            }
            callback.updateCartSummaryContainer(totalQuantity);
        }
    }

    /**
     * A fragment of a menu that another screen covers (stopped): the cart that changed is the one of
     * the menu shown (a second menu opened over it from a link), whose count is not this menu's.
     */
    private static boolean covered(UpdateCartSummaryCallback callback) {
        Activity activity = callback instanceof Fragment ? ((Fragment) callback).getActivity() : null;
        return activity instanceof LifecycleOwner
                && !((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
