package com.application.zomato.useractions;

import com.application.zomato.actions.UserActionListener;

/**
 * Carries the user's actions on a list's content (uploads, likes) back to the screen that shows
 * the list.
 */
public class UserActionHelper {

    private final UserActionListener listener;

    public UserActionHelper(UserActionListener listener) {
        this.listener = listener;
    }
}
