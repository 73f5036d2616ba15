// Stand-in for the support-chat SDK's notification settings (com.freshdesk.hotline.HotlineNotificationConfig).
package com.freshdesk.hotline;

/**
 * Settings are only kept; Hotline here shows no notifications, so none of them takes effect.
 */
public class HotlineNotificationConfig {

    boolean soundEnabled;
    int smallIcon;
    int largeIcon;
    boolean launchDeepLinkTarget;
    int priority;

    public HotlineNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
        return this;
    }

    public HotlineNotificationConfig setSmallIcon(int icon) {
        this.smallIcon = icon;
        return this;
    }

    public HotlineNotificationConfig setLargeIcon(int icon) {
        this.largeIcon = icon;
        return this;
    }

    public HotlineNotificationConfig launchDeepLinkTargetOnNotificationClick(boolean launch) {
        this.launchDeepLinkTarget = launch;
        return this;
    }

    public HotlineNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
