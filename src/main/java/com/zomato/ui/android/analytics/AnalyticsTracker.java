package com.zomato.ui.android.analytics;

import com.zomato.logging.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the app's analytics events to the event collector: each event goes out at once, with the
 * events an earlier upload could not deliver ({@link EventStore}), through {@link EventUploadTask}.
 * An event is {"header": {"device_id", "timestamp"}, "payload": {"ename", values...}}; the upload
 * fills an empty device id from the settings.
 */
public class AnalyticsTracker {

    public static void track(AnalyticsEventBuilder event) {
        if (event != null) {
            send(event.getPayload());
        }
    }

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

    /**
     * An event by name with up to four values (the last is usually the kind of action, e.g.
     * "button_tap").
     */
    public static void track(String eventName, String var1, String var2, String var3, String var4) {
        send(payload("ename", eventName, "var1", var1, "var2", var2, "var3", var3, "var4", var4));
    }

    /** An event seen on a screen: the screen's name and an extra value go with the event's values. */
    public static void trackEvent(AnalyticsEventBuilder event, String screen, String extra) {
        if (event != null) {
            JSONObject payload = event.getPayload();
            try {
                payload.put("screen", screen == null ? "" : screen);
                payload.put("extra_value", extra == null ? "" : extra);
            } catch (JSONException e) {
                CrashReporter.logException(e);
            }
            send(payload);
        }
    }

    /** An event by name with the values a page handed over, and two more values. */
    public static void track(String eventName, Map<String, String> values, String var1, String var2) {
        JSONObject payload = payload("ename", eventName, "var1", var1, "var2", var2);
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                payload.put(value.getKey(), value.getValue() == null ? "" : value.getValue());
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        send(payload);
    }

    public static void track(AnalyticsEventBuilder event, String screen, String extra) {
        trackEvent(event, screen, extra);
    }

    public static void trackAction(String eventName, String var1, String var2, String var3, String var4) {
        track(eventName, var1, var2, var3, var4);
    }

    /** An event by name whose values are the map's entries, with two more values. */
    public static void trackWithMap(String eventName, Map<String, Object> values, String var1, String var2) {
        JSONObject payload = payload("ename", eventName, "var1", var1, "var2", var2);
        try {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                payload.put(value.getKey(), value.getValue() == null ? "" : value.getValue());
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        send(payload);
    }

    private static JSONObject payload(Object... keysAndValues) {
        JSONObject payload = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                payload.put((String) keysAndValues[i], value == null ? "" : value);
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        return payload;
    }

    private static void send(JSONObject payload) {
        try {
            JSONObject header = new JSONObject();
            header.put("device_id", "");
            header.put("timestamp", System.currentTimeMillis());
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
