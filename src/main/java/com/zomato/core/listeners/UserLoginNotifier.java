package com.zomato.core.listeners;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens waiting for the user to sign in. The sign-in flow calls userHasLoggedIn() once the
 * user is signed in, and every registered callback is told.
 */
public class UserLoginNotifier {

    private static final CopyOnWriteArrayList<UserLoggedInCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void register(UserLoggedInCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregister(UserLoggedInCallback callback) {
        callbacks.remove(callback);
    }

    public static void userHasLoggedIn() {
        for (UserLoggedInCallback callback : callbacks) {
            callback.userHasLoggedIn();
        }
    }
}
