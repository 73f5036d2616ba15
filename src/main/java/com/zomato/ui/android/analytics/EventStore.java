package com.zomato.ui.android.analytics;

import com.zomato.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Events not uploaded yet, kept in the settings until the next upload takes them.
 */
public class EventStore {

    private static final String KEY = "analytics_pending_events";

    /**
     * Adds the events to the ones already waiting.
     */
    public static synchronized void saveEvents(JSONArray events) throws JSONException {
        JSONArray pending = readEvents();
        for (int i = 0; i < events.length(); i++) {
            pending.put(events.get(i));
        }
        Prefs.putString(KEY, pending.toString());
    }

    /**
     * Hands over the waiting events and forgets them.
     */
    public static synchronized JSONArray takeEvents() {
        JSONArray pending = readEvents();
        Prefs.putString(KEY, "");
        return pending;
    }

    private static JSONArray readEvents() {
        String stored = Prefs.getString(KEY, "");
        try {
            return stored == null || stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
