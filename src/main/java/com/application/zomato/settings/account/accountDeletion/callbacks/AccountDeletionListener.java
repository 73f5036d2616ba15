package com.application.zomato.settings.account.accountDeletion.callbacks;

/**
 * Taps on the account-deletion pages, one method per step that AccountDeletionFragment tells
 * apart by the tapped item's value.
 */
public interface AccountDeletionListener {

    void onHide();

    void selectDifferentAccount();

    void selectPrivacyConcern();

    void selectTooManyEmails();

    void selectAppNotWorking();

    void selectOtherReason();

    void openPrivacySettings();

    void openFeedbackPage();

    void openEmailNotifications();

    void openBugFeedback();

    void showOtherFollowUp();

    void submitDeletion();

    void exitToSettings();

    void continueDeletion();
}
