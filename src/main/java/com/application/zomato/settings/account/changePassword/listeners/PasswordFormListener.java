package com.application.zomato.settings.account.changePassword.listeners;

/**
 * The password form's edits, field by field, and its submit tap.
 */
public interface PasswordFormListener {

    void onOldPasswordChanged(String text);

    void onNewPasswordChanged(String text);

    void onConfirmPasswordChanged(String text);

    void onSubmit();
}
