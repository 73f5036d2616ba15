/*
 * Callbacks a privacy list uses to make its host activity show or hide the bottom submit button.
 */
package com.application.zomato.settings.privacy;

public interface PrivacyListener {

    void onShow();
    void onHide();
}
