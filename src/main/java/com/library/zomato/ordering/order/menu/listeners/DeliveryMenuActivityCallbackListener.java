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
     * A fragment of a menu that another menu covers (stopped, and a menu opened later over it): the
     * cart that changed is the one of the menu on top (a second menu opened over it from a link), whose
     * count is not this menu's. The menu on top, stopped as the app went to the background, is told.
     */
    private static boolean covered(UpdateCartSummaryCallback callback) {
        Activity activity = activityOf(callback);
        return activity instanceof LifecycleOwner
                && !((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                && activity != activityOf(callbacks.get(callbacks.size() - 1));
    }

    private static Activity activityOf(UpdateCartSummaryCallback callback) {
        return callback instanceof Fragment ? ((Fragment) callback).getActivity() : null;
    }
}
