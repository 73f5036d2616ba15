package com.application.zomato.db;

import com.application.zomato.user.Draft;
import com.application.zomato.user.UserDraftStore;

/**
 * The local review drafts under the name some screens use for them. Saving a draft here (the
 * review screen's save, action 1520) replaces the one kept for its restaurant, or keeps a new one.
 * Two such saves at once (the screen's timed save as the user leaves it) take turns, so the second
 * finds the first's row and one draft is kept.
 */
public class CountProvider extends UserDraftStore {

    public static synchronized boolean updateDraft(Draft draft) {
        return UserDraftStore.updateDraft(draft) || UserDraftStore.insertDraft(draft);
    }

    /**
     * Action 1521: the review screen's save of a draft it already keeps ("update the stored draft",
     * which My drafts shows as the row replaced) replaces the kept draft; returns it, or null when
     * none was kept.
     */
    public static Draft deleteDraft(Draft draft) {
        return UserDraftStore.updateDraft(draft) ? draft : null;
    }
}
