package com.application.zomato.app.listeners;

import com.zomato.library.payments.wallets.WalletBalance;

/**
 * A view or fragment that the home screen hands app-wide updates to.
 */
public interface AppFragmentHost {

    void onWalletUpdated(WalletBalance balance);
}
