package com.zomato.library.payments.tracking;

/**
 * Holds the one tracking callback that the payment screens report to.
 */
public class PaymentTrackingRegistry {

    private static PaymentTrackingCallback trackingCallback;

    public static void setTrackingCallback(PaymentTrackingCallback callback) {
        trackingCallback = callback;
    }

    /** The callback a payment screen reports to, null while the host has set none. */
    public static PaymentTrackingCallback getTrackingCallback() {
        return trackingCallback;
    }
}
