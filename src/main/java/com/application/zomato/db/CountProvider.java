package com.application.zomato.db;

import com.application.zomato.user.UserDraftStore;

/**
 * The local review drafts under the name some screens use for them.
 */
public class CountProvider extends UserDraftStore {
}
