package com.application.zomato.push;

import android.app.IntentService;
import android.content.Intent;

/**
 * Told when the grouped notification is swiped away: the pushes it summed up are no longer
 * pending.
 */
public class NotificationDismissCallbackService extends IntentService {

    public NotificationDismissCallbackService() {
        super("NotificationDismissCallbackService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ZomatoService.pendingNotifications.clear();
        ZomatoService.notificationCount = 0;
        ZomatoService.initialized = false;
    }
}
