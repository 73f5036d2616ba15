package com.application.zomato.db;

import com.application.zomato.user.Draft;
import com.application.zomato.user.UserDraftStore;

/**
 * The local review drafts under the name some screens use for them. Saving a draft here (the
 * review screen's save, action 1520) replaces the one kept for its restaurant, or keeps a new one.
 */
public class CountProvider extends UserDraftStore {

    public static boolean updateDraft(Draft draft) {
        return UserDraftStore.updateDraft(draft) || UserDraftStore.insertDraft(draft);
    }
}
