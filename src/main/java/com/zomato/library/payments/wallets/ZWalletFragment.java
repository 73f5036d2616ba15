/*
 * Shows the wallet balance: onCreateView inflates the layout, then onActivityCreated, which runs
 * once the view exists, picks the city and starts a WalletLoader. Its onStart shows the spinner,
 * and onFinish or onError hide it and write either the balance or an error text. Those two end
 * callbacks check isAdded() before using getView(), since the load can end after the fragment has
 * left its activity.
 */
package com.zomato.library.payments.wallets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.library.payments.payments.tasks.WalletLoader;

/**
 * The signed-in user's credits wallet for the city given as "city_id" (the ordering city when none
 * is given): its balance, loaded for the current service type.
 */
public class ZWalletFragment extends ZomatoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zpayments_wallet, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getInt gives 0 for a missing key, so containsKey is checked first; without it a
        // missing "city_id" would load the wallet for city 0 rather than the ordering city.
        int cityId = getArguments() != null && getArguments().containsKey("city_id") ? getArguments().getInt("city_id")
                : com.library.zomato.ordering.common.OrderSDK.getInstance().city_id;
        new WalletLoader() {
            @Override
            protected void onStart() {
                getView().findViewById(R.id.wallet_progress).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinish(ZWalletWrapper wallet) {
                if (!isAdded()) {
                    return;
                }
                getView().findViewById(R.id.wallet_progress).setVisibility(View.GONE);
                // With no wallet in the answer, the balance view keeps its layout text, though the
                // spinner is still hidden.
                if (wallet.getWallet() != null) {
                    ((TextView) getView().findViewById(R.id.wallet_balance)).setText(wallet.getWallet().getDisplayBalance());
                }
            }

            @Override
            protected void onError() {
                if (isAdded()) {
                    getView().findViewById(R.id.wallet_progress).setVisibility(View.GONE);
                    ((TextView) getView().findViewById(R.id.wallet_balance)).setText(R.string.err_occurred);
                }
            }
        }.loadWallet(getActivity(), cityId, 0);
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
