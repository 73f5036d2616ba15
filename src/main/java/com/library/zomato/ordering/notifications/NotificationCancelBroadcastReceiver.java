package com.library.zomato.ordering.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that ZPushNotificationGenerator sets for a sticky order notification: removes
 * the notification whose id came under "type".
 */
public class NotificationCancelBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("type", ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID);
        new ZPushNotificationGenerator(context).removeNotification(id);
    }
}
