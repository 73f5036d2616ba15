package com.zomato.core.listeners;

/**
 * Told when the user has signed in, e.g. a screen that sent a signed-out user to sign in and
 * continues when they come back signed in.
 */
public interface UserLoggedInCallback {

    void userHasLoggedIn();
}
