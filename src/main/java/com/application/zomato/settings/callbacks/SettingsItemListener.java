/*
 * One callback per settings menu entry; SettingsActivity implements each one by opening the
 * matching screen.
 */
package com.application.zomato.settings.callbacks;

public interface SettingsItemListener {
    void openProfile();
    void openEmailNotifications();
    void openConnectedAccounts();
    void openPrivacySettings();
    void openAccountSettings();
}
