/*
 * Hosts the credits wallet screen. onCreate checks the launching intent for the wallet flag, then
 * adds a ZWalletFragment that gets the whole extras bundle, "city_id" included, as its arguments.
 */
package com.zomato.library.payments.common;

import android.os.Bundle;

import com.library.zomato.ordering.R;
import com.zomato.library.payments.wallets.ZWalletFragment;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

/**
 * The payments library's screens opened by key; "ZWalletFragment" shows the user's credits wallet
 * for the city given as "city_id".
 */
public class PaymentsFragmentContainerActivity extends BaseAppCompactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_fragment_container);
        Bundle extras = getIntent().getExtras();
        // If there are no extras or the flag is false, the activity closes at once, so no other
        // key opens a screen.
        if (extras == null || !extras.getBoolean("ZWalletFragment", false)) {
            finish();
            return;
        }
        setTitle(R.string.payment_credits);
        // After a recreation the fragment manager restores the fragment by itself, and adding
        // another would put a second wallet on screen.
        if (savedInstanceState == null) {
            ZWalletFragment wallet = new ZWalletFragment();
            wallet.setArguments(extras);
            getFragmentManager().beginTransaction().add(R.id.fragment, wallet).commit();
        }
    }
}
