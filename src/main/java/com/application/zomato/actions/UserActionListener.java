package com.application.zomato.actions;

/**
 * Marks the screens that react to a user's actions on the content they show (the profile, the
 * restaurant page, the feed).
 */
public interface UserActionListener {
}
