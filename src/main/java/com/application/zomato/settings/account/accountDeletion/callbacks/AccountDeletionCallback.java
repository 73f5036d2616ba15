package com.application.zomato.settings.account.accountDeletion.callbacks;

/**
 * Told the text of the comments field on every edit.
 */
public interface AccountDeletionCallback {

    void onResult(String comments);
}
