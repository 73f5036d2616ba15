package com.application.zomato.app.listeners;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens that show app-wide state (the wallet balance) while they are on screen; WalletState
 * tells them of a change.
 */
public class ListenerRegistry {

    private static final CopyOnWriteArrayList<AppFragmentHost> hosts = new CopyOnWriteArrayList<>();

    public static void register(AppFragmentHost host) {
        hosts.addIfAbsent(host);
    }

    public static void unregister(AppFragmentHost host) {
        hosts.remove(host);
    }

    public static Iterable<AppFragmentHost> hosts() {
        return hosts;
    }
}
