package com.application.zomato.user;

import com.application.zomato.R;

/**
 * The places a user has been to (extra user_id): the user's "beenthere" list, shown as the bookmarks
 * are, each row a restaurant snippet whose tap opens the restaurant page.
 */
public class UserBeenThere extends UserBookmarks {

    @Override
    int titleRes() {
        return R.string.text_beenthere;
    }

    @Override
    String listType() {
        return "beenthere";
    }

    @Override
    int emptyRes() {
        return R.string.no_been_there;
    }
}
