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

    /** A value of the user (e.g. the advertising id) for the user's profile, not an event. */
    public static AnalyticsEventBuilder userAttribute(String key, String value) {
        return new Builder().setEventName("user_attribute").put("attribute", key).put("value", value).build();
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

        public Builder name(String eventName) {
            return setEventName(eventName);
        }

        public Builder value(Object value) {
            return setValue(value);
        }

        public Builder label(String label) {
            return setLabel(label);
        }

        public Builder setLabel(String label) {
            return put("label", label);
        }

        public Builder setAction(String action) {
            return put("action", action);
        }

        public Builder setId(Object id) {
            return put("id", id);
        }

        public Builder setType(Object type) {
            return put("type", type);
        }

        public Builder setSource(Object source) {
            return put("source", source);
        }

        public Builder setSection(Object section) {
            return put("section", section);
        }

        public Builder setSearchText(String searchText) {
            return put("search_text", searchText);
        }

        public Builder setBannerId(Object bannerId) {
            return put("banner_id", bannerId);
        }

        public Builder setProperty(Object property) {
            return put("property", property);
        }

        public Builder setExtra(Object extra) {
            return put("extra", extra);
        }

        public Builder setThirdValue(Object value) {
            return put("third_value", value);
        }

        public Builder setFourthValue(Object value) {
            return put("fourth_value", value);
        }

        public Builder setFifthValue(Object value) {
            return put("fifth_value", value);
        }

        public Builder setSixthValue(Object value) {
            return put("sixth_value", value);
        }

        public Builder setSeventhValue(Object value) {
            return put("seventh_value", value);
        }

        public AnalyticsEventBuilder build() {
            return new AnalyticsEventBuilder(payload);
        }
    }
}
