package com.zomato.library.payments.tracking;

/**
 * Told by the payment screens when the user adds a card, so the host can log it.
 */
public interface PaymentTrackingCallback {

    void trackAddCard();
}
