/*
 * Callback pair: one method for a confirmed prompt, one for a cancelled one.
 */
package com.application.zomato.settings.callbacks;

public interface ConfirmationListener {
    void onConfirm();
    void onCancel();
}
