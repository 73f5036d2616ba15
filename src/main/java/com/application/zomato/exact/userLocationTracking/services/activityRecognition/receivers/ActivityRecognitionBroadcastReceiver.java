package com.application.zomato.exact.userLocationTracking.services.activityRecognition.receivers;

import android.content.Context;
import android.content.Intent;

import com.application.zomato.exact.userLocationTracking.services.activityRecognition.ActivityRecognitionManager;
import com.application.zomato.exact.userLocationTracking.structure.HandlerBroadcastReceiver;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.Consumer;
import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Broadcast Receiver for {@see ActivityRecognitionApi} callbacks.
 * Extracts the result from the intent and passes it to the manager's consumer, if there is one.
 */
public class ActivityRecognitionBroadcastReceiver extends HandlerBroadcastReceiver {

    /**
     * A null result is passed on unchanged, and ActivityRecognitionResultHandler.accept ignores
     * null. If castTo yields no Consumer, the result is dropped.
     */
    @Override
    public void handleIntent(Intent intent, Context context) {
        // Get the contextual data
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Get the service
        Consumer recognitionConsumer = ActivityRecognitionManager.getInstance().castTo(Consumer.class);
        // Pass the data if the service is instructed
        if (recognitionConsumer != null) {
            recognitionConsumer.accept(result);
        }
    }

}
