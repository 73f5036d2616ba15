package com.zomato.library.payments.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.zomato.library.payments.payments.tasks.WalletLoader;
import com.zomato.library.payments.wallets.ZWalletWrapper;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

/**
 * The payments library's screens opened by key; "ZWalletFragment" shows the user's credits wallet
 * for the city given as "city_id".
 */
public class PaymentsFragmentContainerActivity extends BaseAppCompactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zpayments_wallet);
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.getBoolean("ZWalletFragment", false)) {
            finish();
            return;
        }
        setTitle(R.string.payment_credits);
        new WalletLoader() {
            @Override
            protected void onStart() {
                findViewById(R.id.wallet_progress).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinish(ZWalletWrapper wallet) {
                if (isFinishing()) {
                    return;
                }
                findViewById(R.id.wallet_progress).setVisibility(View.GONE);
                if (wallet.getWallet() != null) {
                    ((TextView) findViewById(R.id.wallet_balance)).setText(wallet.getWallet().getDisplayBalance());
                }
            }

            @Override
            protected void onError() {
                if (!isFinishing()) {
                    findViewById(R.id.wallet_progress).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.wallet_balance)).setText(R.string.err_occurred);
                }
            }
        }.loadWallet(this, extras.getInt("city_id", 0), 0);
    }
}
