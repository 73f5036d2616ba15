/*
 * Delivers a TabNotification carried in a broadcast to the subclass's handleTabNotification. The
 * extra must exist under "tabNotification" and be a TabNotification. Any other broadcast, or one
 * without extras, is ignored without error.
 */
package com.application.zomato.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zomato.resources.models.TabNotification;

public abstract class TabNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("tabNotification") && extras.get("tabNotification") != null
                && extras.get("tabNotification") instanceof TabNotification) {

            TabNotification tabNotification = (TabNotification) extras.get("tabNotification");
            handleTabNotification(tabNotification);
        }
    }

    protected abstract void handleTabNotification(TabNotification tabNotification);
}
