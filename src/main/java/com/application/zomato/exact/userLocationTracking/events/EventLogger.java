/*
 * Sends one event to every reporting channel in turn. logEvent writes a text line to DebugLog, and
 * also to the GeoDatabase log table when DebugLog.debugEnabled is set. A UI event goes to
 * AnalyticsTracker. Every event is posted through BridgeManager, recorded with Answers when Fabric
 * is initialized, and finally handed to EventDispatcher's listeners. Every method is static and
 * keeps no state, so callers need no setup beyond what those libraries require.
 */
package com.application.zomato.exact.userLocationTracking.events;

import com.application.zomato.exact.userLocationTracking.events.types.Event;
import com.application.zomato.exact.userLocationTracking.events.types.UiEvent;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zomato.bridge.BridgeManager;
import com.zomato.bridge.BridgeMessage;
import com.zomato.logging.CrashReporter;
import com.zomato.logging.DebugLog;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class EventLogger {

    public static <T extends Event> void logEvent(T event) {
        if(event == null) {
            return;
        }

        // The fields are joined with single spaces. For example, CollectionEvent("Started") gives
        // "CollectionEvent Started " with a trailing space, because one-argument events carry
        // empty data.
        String eventString = event.getEventType() + " " + event.getName() + " " + event.getData();
        DebugLog.log("eXact", eventString);
        if(DebugLog.debugEnabled) {
            GeoDatabase.LogDao.insertLog(eventString);
        }

        // Every BaseEvent implements UiEvent, so this check passes for all of them; reportToUi
        // then filters on isUiEvent.
        if (event instanceof UiEvent) {
            reportToUi((UiEvent) event);
        }
        reportToAnalytics(event);
        reportToCrashlytics(event);
        // Listeners run synchronously on the caller's thread, after all the reporters above have
        // finished.
        EventDispatcher.getInstance().onEvent(event);
    }

    private static void reportToUi(UiEvent event) {
        // BaseEvent.isUiEvent returns false and none of the event types here override it, so they
        // all return at this point.
        if (event == null || !event.isUiEvent()) {
            return;
        }

        AnalyticsEventBuilder.Builder builder = AnalyticsEventBuilder.builder();
        builder.setTitle(event.getTitle())
                .setCategory(event.getCategory())
                .setSubtitle(event.getSubtitle())
                .setExtra1(event.getExtra1())
                .setExtra2(event.getExtra2())
                .setExtra3(event.getExtra3())
                .setExtra4(event.getExtra4());
        AnalyticsTracker.track(builder.build());
    }

    private static void reportToAnalytics(Event event) {
        if (event == null) {
            return;
        }

        BridgeMessage.Builder builder = BridgeMessage.builder();
        // The name is the type and the name joined by an underscore, for example
        // "SyncTypeEvent_ConfigurationSyncRequested"; the data travels under the EVENT_DATA key.
        builder.setName(event.getEventType() + "_" + event.getName());
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("EVENT_DATA", event.getData());
        builder.setAsync(true);
        builder.setExtras(extras);

        BridgeManager.getInstance().send(builder.build());
    }

    private static void reportToCrashlytics(Event event) {
        // Skipped until Fabric is initialized. Any exception from Answers is sent to CrashReporter
        // rather than thrown, so an Answers failure does not escape logEvent.
        if (event == null || !Fabric.isInitialized()) {
            return;
        }
        try {
            Answers.getInstance().logCustom(new CustomEvent(event.getEventType() + "_" + event.getName())
                    .putCustomAttribute("EVENT_DATA", event.getData()));
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
