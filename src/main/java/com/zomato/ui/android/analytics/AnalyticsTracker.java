package com.zomato.ui.android.analytics;

import android.content.SharedPreferences;

import com.zomato.logging.CrashReporter;
import com.zomato.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends the app's analytics events to the event collector: each event goes out at once, with the
 * events an earlier upload could not deliver ({@link EventStore}), through {@link EventUploadTask}.
 * An event is {"header": {"device_id", "timestamp", "session_id", "source"}, "payload": {"ename",
 * values...}}; the upload fills an empty device id from the settings. The callers name the same
 * few kinds of call in several ways (track, trackEvent, logEvent, sendEvent, ...): each form
 * sends the same event.
 */
public class AnalyticsTracker {

    private static final String LAST_TRACKED_TIME = "analytics_last_tracked_time";
    private static String sessionId;
    private static String launchSource = "";

    // ----------------- events built with AnalyticsEventBuilder ----------------

    public static void track(AnalyticsEventBuilder event) {
        if (event != null) {
            send(event.getPayload());
        }
    }

    public static void trackEvent(AnalyticsEventBuilder event) {
        track(event);
    }

    public static void logEvent(AnalyticsEventBuilder event) {
        track(event);
    }

    public static void send(AnalyticsEventBuilder event) {
        track(event);
    }

    /** The event with two more values (e.g. the shared link and the page). */
    public static void track(AnalyticsEventBuilder event, String var1, String var2) {
        if (event != null) {
            JSONObject payload = copy(event.getPayload());
            put(payload, "var1", var1);
            put(payload, "var2", var2);
            send(payload);
        }
    }

    public static void trackEvent(AnalyticsEventBuilder event, String var1, String var2) {
        track(event, var1, var2);
    }

    public static void trackUserAttribute(AnalyticsEventBuilder attribute, String var1, String var2) {
        track(attribute, var1, var2);
    }

    // ----------------- events by name ----------------------------------------

    /**
     * An event handed over as text (web pages track through the JavaScript bridge): a JSON
     * object is the event's payload, any other text its name.
     */
    public static void track(String event) {
        JSONObject payload;
        try {
            payload = new JSONObject(event);
        } catch (JSONException | NullPointerException notJson) {
            payload = payload("ename", event);
        }
        send(payload);
    }

    public static void trackEvent(String eventName) {
        track(eventName, "", "", "", "");
    }

    /**
     * An event by name with up to four values (the last is usually the kind of action, e.g.
     * "button_tap").
     */
    public static void track(String eventName, String var1, String var2, String var3, String var4) {
        send(payload("ename", eventName, "var1", var1, "var2", var2, "var3", var3, "var4", var4));
    }

    public static void trackEvent(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    public static void logEvent(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    public static void sendEvent(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    public static void trackAction(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    public static void trackAnalyticsEvent(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    public static void trackClick(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    public static void trackEventFive(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    /** An event by name whose first value is a set of named values (a map, a list of them, JSON). */
    public static void track(String eventName, Object data, String var2, String var3) {
        send(payload("ename", eventName, "var1", data, "var2", var2, "var3", var3));
    }

    public static void trackEvent(String eventName, Map<String, ?> data, String var2, String var3) {
        track(eventName, data, var2, var3);
    }

    public static void sendEvent(String eventName, Map<String, ?> data, String var2, String var3) {
        track(eventName, data, var2, var3);
    }

    public static void trackData(String eventName, Map<String, ?> data, String var2, String var3) {
        track(eventName, data, var2, var3);
    }

    public static void trackEventWithParams(String eventName, Map<String, ?> data, String var2, String var3) {
        track(eventName, data, var2, var3);
    }

    public static void trackWithMap(String eventName, Map<String, ?> data, String var2, String var3) {
        track(eventName, data, var2, var3);
    }

    public static void trackEventList(String eventName, List<? extends Map<String, ?>> data, String var2) {
        track(eventName, data, var2, "");
    }

    public static void trackLog(String eventName, List<? extends Map<String, ?>> data, String var2) {
        track(eventName, data, var2, "");
    }

    public static void trackJsonEvent(String eventName, JSONObject data) {
        track(eventName, data, "", "");
    }

    // ----------------- session and daily usage -------------------------------

    /** Starts a new session (after the app sat unused): later events carry a new session id. */
    public static void resetSession() {
        sessionId = UUID.randomUUID().toString();
        Prefs.putString(Prefs.JUMBO_PREF_SESSION_ID_KEY, sessionId);
    }

    /** Continues the session kept in the settings, or starts one. */
    public static void restoreSession(SharedPreferences preferences) {
        sessionId = preferences.getString(Prefs.JUMBO_PREF_SESSION_ID_KEY, null);
        if (sessionId == null) {
            resetSession();
        }
    }

    /** How the app was opened (a deep link's source), sent with later events. */
    public static void setLaunchSource(String source) {
        launchSource = source == null ? "" : source;
    }

    /** When daily usage was last counted, in seconds since 1970 (0 if never). */
    public static long getLastTrackedTime() {
        return Prefs.getLong(LAST_TRACKED_TIME, 0);
    }

    /** Counts today's usage from now on. */
    public static void resetTrackingTime() {
        Prefs.putLong(LAST_TRACKED_TIME, System.currentTimeMillis() / 1000L);
    }

    /** Sends the day's usage event and starts the next day's count. */
    public static void trackDailyUsage() {
        track("daily_usage", "", "", "", "passive");
        resetTrackingTime();
    }

    // ----------------- sending ------------------------------------------------

    private static JSONObject payload(Object... keysAndValues) {
        JSONObject payload = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(payload, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return payload;
    }

    private static void put(JSONObject payload, String key, Object value) {
        try {
            payload.put(key, value == null ? "" : JSONObject.wrap(value));
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
    }

    private static JSONObject copy(JSONObject payload) {
        try {
            return new JSONObject(payload.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void send(JSONObject payload) {
        try {
            JSONObject header = new JSONObject();
            header.put("device_id", "");
            header.put("timestamp", System.currentTimeMillis());
            header.put("session_id", sessionId == null ? "" : sessionId);
            header.put("source", launchSource);
            JSONObject event = new JSONObject();
            event.put("header", header);
            event.put("payload", payload);
            JSONArray events = EventStore.takeEvents();
            events.put(event);
            new EventUploadTask(events).execute(0L);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
