/*
 * On create, loads the wallet in the background with city and restaurant ids of 0 and lists it as
 * plain text rows: one for the credits balance, then one per saved payment method name. The
 * loader's onStart shows the progress view and both its finish and error paths hide it, so the
 * screen never stays in the loading state once the request ends.
 */
package com.zomato.library.payments.payments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;
import com.zomato.library.payments.payments.tasks.WalletLoader;
import com.zomato.library.payments.wallets.ZWalletWrapper;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

/**
 * The user's payment methods: the ways to pay saved for the current service, and the credits
 * wallet's balance.
 */
public class ManagePayments extends BaseAppCompactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zpayments_manage_payments);
        setTitle(R.string.payment_methods_title);
        // loadWallet starts the task; onStart runs on the main thread before the request is sent.
        new WalletLoader() {
            @Override
            protected void onStart() {
                findViewById(R.id.manage_payments_progress).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinish(ZWalletWrapper wallet) {
                // The result can arrive after the screen was closed; views are left untouched
                // then.
                if (isFinishing()) {
                    return;
                }
                findViewById(R.id.manage_payments_progress).setVisibility(View.GONE);
                LinearLayout list = (LinearLayout) findViewById(R.id.manage_payments_list);
                // Cleared first so a repeated result never duplicates rows.
                list.removeAllViews();
                if (wallet.getWallet() != null) {
                    // Row text is the credits label, a colon and the balance exactly as the server
                    // formatted it; no row is added when the wallet is absent.
                    addRow(list, getString(R.string.payment_credits) + ": " + wallet.getWallet().getDisplayBalance());
                }
                // Methods are listed in server order, by name only.
                if (wallet.getPaymentMethods() != null) {
                    for (PaymentMethodsHelper.PaymentMethod method : wallet.getPaymentMethods().getPaymentMethods()) {
                        addRow(list, method.getName());
                    }
                }
            }

            @Override
            protected void onError() {
                // On failure only the progress view is hidden and the list stays empty.
                if (!isFinishing()) {
                    findViewById(R.id.manage_payments_progress).setVisibility(View.GONE);
                }
            }
        }.loadWallet(this, 0, 0);
    }

    /**
     * Rows are plain text views with the same padding on all four sides.
     */
    private void addRow(LinearLayout list, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_regular);
        row.setPadding(padding, padding, padding, padding);
        list.addView(row);
    }
}
