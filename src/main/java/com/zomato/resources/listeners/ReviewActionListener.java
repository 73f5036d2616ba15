package com.zomato.resources.listeners;

/**
 * Taps in a review or photo text: on a user's name (their id) and on the tagged users (the id of
 * what they are tagged in).
 */
public interface ReviewActionListener {

    void onUserClick(int userId);

    void onTaggedUsersClick(Object id);
}
