package com.application.zomato.exact.userLocationTracking.collection.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.collection.CollectionManager;
import com.application.zomato.exact.userLocationTracking.collection.contracts.CollectionListener;
import com.application.zomato.exact.userLocationTracking.collection.contracts.CollectionSession;
import com.application.zomato.exact.userLocationTracking.collection.notifier.CollectionNotifier;
import com.application.zomato.exact.userLocationTracking.collection.restaurantSearch.Restaurant2;

/**
 * Keeps the process in the started state while a Wi-Fi collection for one restaurant runs. The
 * collection itself is CollectionManager's: start registers the screen as its listener, which
 * starts it when it is not running yet.
 */
public class CollectionService extends Service {

    /** The screen the collection reports to: a screen that starts it again (reopened, or rebuilt) takes the earlier one's place. */
    private static CollectionListener screen;

    public static boolean isRunning() {
        return CollectionManager.getInstance().isEnabled();
    }

    public static boolean isCollectionInProgress() {
        return isRunning();
    }

    public static void start(Context context, CollectionListener listener, final Restaurant2 restaurant) {
        CollectionManager.getInstance().setCallback(new CollectionSession() {
            @Override
            public int getRestaurantId() {
                return restaurant.getId();
            }

            @Override
            public Restaurant2 getRestaurant() {
                return restaurant;
            }
        });
        if (screen != null && screen != listener) {
            CollectionNotifier.getInstance().remove(screen);
        }
        screen = listener;
        CollectionManager.getInstance().addListener(listener);
        context.startService(new Intent(context, CollectionService.class));
    }

    public static void stop(Context context, CollectionListener listener) {
        CollectionManager.getInstance().removeListener(listener);
        context.stopService(new Intent(context, CollectionService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
