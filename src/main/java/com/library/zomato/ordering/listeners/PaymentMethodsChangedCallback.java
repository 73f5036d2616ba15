package com.library.zomato.ordering.listeners;

import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;

/**
 * Told by OrderSDK when the user's payment methods change.
 */
public interface PaymentMethodsChangedCallback {

    void paymentMethodsChanged(PaymentMethodsHelper paymentOptions);
}
