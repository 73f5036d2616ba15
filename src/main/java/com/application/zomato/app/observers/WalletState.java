package com.application.zomato.app.observers;

import com.application.zomato.app.listeners.AppFragmentHost;
import com.application.zomato.app.listeners.ListenerRegistry;
import com.zomato.library.payments.wallets.WalletBalance;

/**
 * Hands the user's wallet balance, as the app last loaded it (null: none to show), to the
 * registered screens.
 */
public class WalletState {

    public static void update(WalletBalance walletBalance) {
        for (AppFragmentHost host : ListenerRegistry.hosts()) {
            host.onWalletUpdated(walletBalance);
        }
    }
}
