package com.application.zomato.user;

import com.application.zomato.db.CountProvider;

/**
 * The drafts kept when a review upload fails, in the same store as the drafts the review screen
 * saves, so that My drafts lists them too.
 */
public class UserDraftStore {

    public static CountProvider.DraftDatabase database;

    public static Draft loadDraft(int restaurantId) {
        Draft draft = CountProvider.getDraft(restaurantId);
        database = CountProvider.database;
        return draft;
    }

    public static boolean insertDraft(Draft draft) {
        boolean saved = CountProvider.updateDraft(draft);
        database = CountProvider.database;
        return saved;
    }

    /**
     * Replaces the draft stored for the same restaurant; false when there is none to replace.
     */
    public static boolean updateDraft(Draft draft) {
        boolean saved = CountProvider.isDraftSaved((int) draft.getId()) && CountProvider.updateDraft(draft);
        database = CountProvider.database;
        return saved;
    }

    public static boolean deleteDraft(long restaurantId) {
        boolean deleted = CountProvider.deleteReviewDraft(restaurantId);
        database = CountProvider.database;
        return deleted;
    }
}
