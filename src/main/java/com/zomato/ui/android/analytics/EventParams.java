/*
 * An immutable value object with seven string fields, built through a nested builder whose fields
 * all start as empty strings, so an unset part reads "" rather than null. The builder has setters
 * for category, action, label, extra and value only, so source and medium always carry the builder
 * default.
 */
package com.zomato.ui.android.analytics;

public class EventParams {

    public final String category;
    public final String action;
    public final String value;
    public final String extra;
    public final String source;
    public final String medium;
    public final String label;

    /**
     * Fields are copied when build runs, so later setter calls on the same builder leave objects
     * already built unchanged and the builder can be reused.
     */
    private EventParams(Builder builder) {
        category = builder.category;
        action = builder.action;
        value = builder.value;
        extra = builder.extra;
        source = builder.source;
        medium = builder.medium;
        label = builder.label;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String category = "";
        private String action = "";
        private String label = "";
        private String value = "";
        private String extra = "";
        private String source = "";
        private String medium = "";

        /**
         * The private constructor makes newBuilder the only way in.
         */
        private Builder() {
        }

        /**
         * Each setter returns the builder for chaining. Passing null stores null and overrides the
         * "" default.
         */
        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public EventParams build() {
            return new EventParams(this);
        }

        /**
         * A listener that receives three of the fields as separate strings.
         */
        public interface Callback {
            void onEvent(String category, String action, String label);
        }
    }
}
