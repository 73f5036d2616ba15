package com.zomato.ui.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: its name and named values, as {@link AnalyticsTracker} uploads it. Made by
 * the builder that {@link #create()}, {@link #builder()}, {@link #newBuilder()} and
 * {@link #newEvent()} return, or at once by the two-value factories.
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

    public static Builder newEvent() {
        return new Builder();
    }

    /** An event of a category (e.g. "share") about a kind of thing (e.g. "photo"). */
    public static AnalyticsEventBuilder create(String category, String action) {
        return new Builder().setCategory(category).setAction(action).build();
    }

    public static AnalyticsEventBuilder build(String category, String action) {
        return create(category, action);
    }

    public static AnalyticsEventBuilder buildEvent(String category, String action) {
        return create(category, action);
    }

    /** A named event with one value. */
    public static AnalyticsEventBuilder createEvent(String eventName, String value) {
        return new Builder().setEventName(eventName).setValue(value).build();
    }

    /** A value that describes the user (e.g. the advertising id). */
    public static AnalyticsEventBuilder userAttribute(String name, String value) {
        return new Builder().setEventName("user_attribute").setProperty(name).setValue(value).build();
    }

    /** An event that reports one named value. */
    public static AnalyticsEventBuilder withParam(String name, String value) {
        return new Builder().setEventName(name).setValue(value).build();
    }

    /**
     * Collects the values. Each setter stores its value under its own name in snake case
     * (setResId under "res_id"); the event name (setEventName, setEvent, setName, eventName,
     * name) goes under "ename".
     */
    public abstract static class EventStep {

        private final JSONObject payload = new JSONObject();

        EventStep() {
        }

        EventBuilder put(String key, Object value) {
            try {
                payload.put(key, value == null ? "" : JSONObject.wrap(value));
            } catch (JSONException e) {
                // a key is never null here
            }
            return (EventBuilder) this;
        }

        public EventBuilder setEventName(Object value) {
            return put("ename", value);
        }

        public EventBuilder setAction(Object value) {
            return put("action", value);
        }

        public EventBuilder setAmount(Object value) {
            return put("amount", value);
        }

        public EventBuilder setAsync(Object value) {
            return put("async", value);
        }

        public EventBuilder setBannerId(Object value) {
            return put("banner_id", value);
        }

        public EventBuilder setCategory(Object value) {
            return put("category", value);
        }

        public EventBuilder setCouponCode(Object value) {
            return put("coupon_code", value);
        }

        public EventBuilder setDeeplinkType(Object value) {
            return put("deeplink_type", value);
        }

        public EventBuilder setDeeplinkValue(Object value) {
            return put("deeplink_value", value);
        }

        public EventBuilder setDescription(Object value) {
            return put("description", value);
        }

        public EventBuilder setDetail(Object value) {
            return put("detail", value);
        }

        public EventBuilder setEntityId(Object value) {
            return put("entity_id", value);
        }

        public EventBuilder setEvent(Object value) {
            return put("ename", value);
        }

        public EventBuilder setExtra(Object value) {
            return put("extra", value);
        }

        public EventBuilder setExtra1(Object value) {
            return put("extra1", value);
        }

        public EventBuilder setExtra2(Object value) {
            return put("extra2", value);
        }

        public EventBuilder setExtra3(Object value) {
            return put("extra3", value);
        }

        public EventBuilder setExtra4(Object value) {
            return put("extra4", value);
        }

        public EventBuilder setExtras(Object value) {
            return put("extras", value);
        }

        public EventBuilder setFifthValue(Object value) {
            return put("fifth_value", value);
        }

        public EventBuilder setFirstValue(Object value) {
            return put("first_value", value);
        }

        public EventBuilder setFourthValue(Object value) {
            return put("fourth_value", value);
        }

        public EventBuilder setId(Object value) {
            return put("id", value);
        }

        public EventBuilder setInitiator(Object value) {
            return put("initiator", value);
        }

        public EventBuilder setItemDescription(Object value) {
            return put("item_description", value);
        }

        public EventBuilder setItemName(Object value) {
            return put("item_name", value);
        }

        public EventBuilder setItemValue(Object value) {
            return put("item_value", value);
        }

        public EventBuilder setLabel(Object value) {
            return put("label", value);
        }

        public EventBuilder setMethod(Object value) {
            return put("method", value);
        }

        public EventBuilder setName(Object value) {
            return put("ename", value);
        }

        public EventBuilder setOfferId(Object value) {
            return put("offer_id", value);
        }

        public EventBuilder setParam1(Object value) {
            return put("param1", value);
        }

        public EventBuilder setParam2(Object value) {
            return put("param2", value);
        }

        public EventBuilder setParam3(Object value) {
            return put("param3", value);
        }

        public EventBuilder setParam4(Object value) {
            return put("param4", value);
        }

        public EventBuilder setPaymentMethod(Object value) {
            return put("payment_method", value);
        }

        public EventBuilder setPosition(Object value) {
            return put("position", value);
        }

        public EventBuilder setProperty(Object value) {
            return put("property", value);
        }

        public EventBuilder setProvider(Object value) {
            return put("provider", value);
        }

        public EventBuilder setResId(Object value) {
            return put("res_id", value);
        }

        public EventBuilder setRestaurantId(Object value) {
            return put("restaurant_id", value);
        }

        public EventBuilder setSearchText(Object value) {
            return put("search_text", value);
        }

        public EventBuilder setSecondValue(Object value) {
            return put("second_value", value);
        }

        public EventBuilder setSecondaryValue(Object value) {
            return put("secondary_value", value);
        }

        public EventBuilder setSection(Object value) {
            return put("section", value);
        }

        public EventBuilder setSeventhValue(Object value) {
            return put("seventh_value", value);
        }

        public EventBuilder setSixthValue(Object value) {
            return put("sixth_value", value);
        }

        public EventBuilder setSource(Object value) {
            return put("source", value);
        }

        public EventBuilder setSubtitle(Object value) {
            return put("subtitle", value);
        }

        public EventBuilder setTarget(Object value) {
            return put("target", value);
        }

        public EventBuilder setTargetId(Object value) {
            return put("target_id", value);
        }

        public EventBuilder setThirdValue(Object value) {
            return put("third_value", value);
        }

        public EventBuilder setTitle(Object value) {
            return put("title", value);
        }

        public EventBuilder setType(Object value) {
            return put("type", value);
        }

        public EventBuilder setUrl(Object value) {
            return put("url", value);
        }

        public EventBuilder setValue(Object value) {
            return put("value", value);
        }

        public EventBuilder setValue1(Object value) {
            return put("value1", value);
        }

        public EventBuilder setValue2(Object value) {
            return put("value2", value);
        }

        public EventBuilder setValue3(Object value) {
            return put("value3", value);
        }

        public EventBuilder eventName(Object value) {
            return put("ename", value);
        }

        public EventBuilder name(Object value) {
            return put("ename", value);
        }

        public EventBuilder label(Object value) {
            return put("label", value);
        }

        public EventBuilder value(Object value) {
            return put("value", value);
        }

        public EventBuilder firstValue(Object value) {
            return put("first_value", value);
        }

        public EventBuilder secondValue(Object value) {
            return put("second_value", value);
        }

        public EventBuilder thirdValue(Object value) {
            return put("third_value", value);
        }

        public EventBuilder setVar1(Object value) {
            return put("var1", value);
        }

        public EventBuilder setVar2(Object value) {
            return put("var2", value);
        }

        public EventBuilder sixthValue(Object value) {
            return put("sixth_value", value);
        }

        public EventBuilder fifthValue(Object value) {
            return put("fifth_value", value);
        }

        public EventBuilder fourthValue(Object value) {
            return put("fourth_value", value);
        }

        public AnalyticsEventBuilder build() {
            return new AnalyticsEventBuilder(payload);
        }
    }

    /** The builder's type after a value (callers also name it {@link EventStep}). */
    public static class EventBuilder extends EventStep {
    }

    /** The builder as it is handed out. */
    public static class Builder extends EventBuilder {
    }
}
