// Stand-in for the analytics hit builders (com.google.android.gms.analytics.HitBuilders): each
// builds the field map of one hit.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Field names here are plain words and campaign fields keep their utm_ names; the real builders
 * key hits by the measurement protocol's parameter names, such as &t for the hit type.
 */
public class HitBuilders {

    protected static class HitBuilder {
        final Map<String, String> fields = new HashMap<>();

        HitBuilder(String type) {
            fields.put("type", type);
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }

        /** Takes the campaign fields (utm_* parameters) of the given URL. */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            if (url != null) {
                Uri uri = Uri.parse(url);
                if (uri.isHierarchical()) {
                    for (String name : uri.getQueryParameterNames()) {
                        if (name.startsWith("utm_")) {
                            fields.put(name, uri.getQueryParameter(name));
                        }
                    }
                }
            }
            return this;
        }
    }
}
