/*
 * Starts ConfigSyncIntentService with an explicit intent, using the context held by
 * UserLocationTracker. start returns at once, and the download runs inside that service.
 */
package com.application.zomato.exact.userLocationTracking.configuration;

import android.content.Context;
import android.content.Intent;

import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.configuration.services.ConfigSyncIntentService;

/**
 * Starts the configuration download. The result reaches ConfigurationListenerHub.
 */
public class ConfigurationSync {

    public static void start() {
        Context context = UserLocationTracker.getInstance().getContext();
        context.startService(new Intent(context, ConfigSyncIntentService.class));
    }
}
