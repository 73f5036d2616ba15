package com.application.zomato.push;

import android.app.IntentService;
import android.content.Intent;

import com.application.zomato.upload.UploadManager2;

/**
 * Runs the action button of a follow notification (extras USERID, action "FOLLOW"): follows the
 * user back and takes the notification away.
 */
public class NotificationActionService extends IntentService {

    public NotificationActionService() {
        super("NotificationActionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "FOLLOW".equals(intent.getStringExtra("action"))) {
            UploadManager2.followUser(intent.getIntExtra("USERID", 0), 1);
            new PushNotificationHelper(this).cancelNotification(1);
            // taken away as its tap takes it (DeepLinkRouter): no longer pending, so the next push is not summed up with it
            ZomatoService.notificationCount = 0;
            ZomatoService.pendingNotifications.clear();
        }
    }
}
