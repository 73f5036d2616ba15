package com.zomato.ui.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: its name and named values, as {@link AnalyticsTracker} uploads it. Made by
 * the {@link Builder} that {@link #create()}, {@link #builder()} and {@link #newBuilder()} return.
 */
public class AnalyticsEventBuilder {

    private final JSONObject payload;

    AnalyticsEventBuilder(JSONObject payload) {
        this.payload = payload;
    }

    /** The event's name and values. */
    public JSONObject getPayload() {
        return payload;
    }

    public static Builder create() {
        return new Builder();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Collects the values; each setter stores its value under its own name (setEventName under
     * "ename", the rest in snake case: setResId under "res_id").
     */
    public static class Builder {

        private final JSONObject payload = new JSONObject();

        private Builder put(String key, Object value) {
            try {
                payload.put(key, value == null ? "" : value);
            } catch (JSONException e) {
                // a key is never null here
            }
            return this;
        }

        public Builder setEventName(String eventName) {
            return put("ename", eventName);
        }

        public Builder setPosition(Object position) {
            return put("position", position);
        }

        public Builder setValue(Object value) {
            return put("value", value);
        }

        public Builder setCategory(String category) {
            return put("category", category);
        }

        public Builder setAction(String action) {
            return put("action", action);
        }

        public Builder setLabel(String label) {
            return put("label", label);
        }

        public Builder setResId(String resId) {
            return put("res_id", resId);
        }

        public Builder setProvider(String provider) {
            return put("provider", provider);
        }

        public Builder setInitiator(String initiator) {
            return put("initiator", initiator);
        }

        public Builder setExtra(String extra) {
            return put("extra", extra);
        }

        public Builder setParam1(String param1) {
            return put("param1", param1);
        }

        public Builder setParam2(String param2) {
            return put("param2", param2);
        }

        public Builder setParam3(String param3) {
            return put("param3", param3);
        }

        public Builder setParam4(String param4) {
            return put("param4", param4);
        }

        public AnalyticsEventBuilder build() {
            return new AnalyticsEventBuilder(payload);
        }
    }
}
