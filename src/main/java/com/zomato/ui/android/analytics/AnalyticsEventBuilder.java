/*
 * Every factory starts a fresh Builder with its own empty JSONObject. Each setter writes one key
 * into it through put and returns the same Builder, so calls chain, and build wraps that very
 * object in the event. Setters that share a key overwrite one another, and the last call wins.
 * Gson reaches FromJson through the class annotation, which turns the element back into text and
 * parses it with org.json, so the payload keeps the keys and values of the JSON it came from.
 */
package com.zomato.ui.android.analytics;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * One analytics event: its name and named values, as {@link AnalyticsTracker} uploads it. Made by
 * the builder that {@link #create()}, {@link #builder()}, {@link #newBuilder()} and
 * {@link #newEvent()} return, or at once by the two-value factories. Read with Gson (a push's
 * tracking payload), a JSON object is the event's name and values; anything else is no event.
 */
@JsonAdapter(AnalyticsEventBuilder.FromJson.class)
public class AnalyticsEventBuilder {

    /**
     * This is the object the builder filled, still shared with it; getPayload returns it itself,
     * so a caller that changes it changes the event.
     */
    private final JSONObject payload;

    /**
     * The constructor is package-private, so outside this package an event comes only from a
     * builder, a two-value factory or Gson.
     */
    AnalyticsEventBuilder(JSONObject payload) {
        this.payload = payload;
    }

    /**
     * The class's JsonAdapter annotation names this class, so Gson calls it wherever it reads this
     * type; a null result leaves that field null.
     */
    static class FromJson implements JsonDeserializer<AnalyticsEventBuilder> {
        @Override
        public AnalyticsEventBuilder deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            try {
                // Only an object is kept: an array, number, string or boolean gives null. The Gson
                // tree's toString is JSON text that org.json parses again, e.g.
                // {"ename":"open","value":"home"} becomes a payload with those two keys.
                return json.isJsonObject() ? new AnalyticsEventBuilder(new JSONObject(json.toString())) : null;
            } catch (JSONException e) {
                // A parse failure becomes null, so Gson's read goes on instead of ending in an
                // exception.
                return null;
            }
        }
    }

    /** The event's name and values. */
    public JSONObject getPayload() {
        return payload;
    }

    /**
     * All four names make the same call, and each returns a new Builder, so two builders never
     * share values.
     */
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
        // No "ename" is set, so the payload holds only "category" and "action", e.g.
        // create("share","photo") gives {"category":"share","action":"photo"}.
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
        // Writes the same two keys as withParam.
        return new Builder().setEventName(eventName).setValue(value).build();
    }

    /** A value that describes the user (e.g. the advertising id). */
    public static AnalyticsEventBuilder userAttribute(String name, String value) {
        // The name goes under "property", while "ename" is fixed as "user_attribute";
        // userAttribute("ad_id", x) gives {"ename":"user_attribute","property":"ad_id","value":x}.
        return new Builder().setEventName("user_attribute").setProperty(name).setValue(value).build();
    }

    /** An event that reports one named value. */
    public static AnalyticsEventBuilder withParam(String name, String value) {
        // The name becomes the event name, e.g. withParam("open","home") gives
        // {"ename":"open","value":"home"}.
        return new Builder().setEventName(name).setValue(value).build();
    }

    /**
     * Collects the values. Each setter stores its value under its own name in snake case
     * (setResId under "res_id"); the event name (setEventName, setEvent, setName, eventName,
     * name) goes under "ename".
     */
    public abstract static class EventStep {

        /**
         * put fills this object and build hands it to the event; it is never replaced, so every
         * setter on one builder writes into it.
         */
        private final JSONObject payload = new JSONObject();

        EventStep() {
        }

        /**
         * Writes one key and returns this builder; a key written before is replaced.
         */
        Builder put(String key, Object value) {
            // org.json rejects a NaN or infinite number with a JSONException, which the catch
            // swallows, so such a value is not stored.
            try {
                // A null value is stored as an empty string, so the key is still present.
                // JSONObject.wrap makes a Map into a JSONObject and a collection or array into a
                // JSONArray, and keeps strings, numbers and booleans as they are.
                payload.put(key, value == null ? "" : JSONObject.wrap(value));
            } catch (JSONException e) {
                // a key is never null here
            }
            // The cast needs the object to be a Builder, as every factory here makes it; a bare
            // EventBuilder would fail here with a ClassCastException.
            return (Builder) this;
        }

        public Builder setEventName(Object value) {
            // This is one of five setters on "ename"; e.g. setEventName("a").name("b") leaves
            // "ename" as "b".
            return put("ename", value);
        }

        public Builder setAction(Object value) {
            return put("action", value);
        }

        public Builder setAmount(Object value) {
            return put("amount", value);
        }

        public Builder setAsync(Object value) {
            return put("async", value);
        }

        public Builder setBannerId(Object value) {
            return put("banner_id", value);
        }

        public Builder setCategory(Object value) {
            return put("category", value);
        }

        public Builder setCouponCode(Object value) {
            return put("coupon_code", value);
        }

        public Builder setDeeplinkType(Object value) {
            return put("deeplink_type", value);
        }

        public Builder setDeeplinkValue(Object value) {
            return put("deeplink_value", value);
        }

        public Builder setDescription(Object value) {
            return put("description", value);
        }

        public Builder setDetail(Object value) {
            return put("detail", value);
        }

        public Builder setEntityId(Object value) {
            return put("entity_id", value);
        }

        public Builder setEvent(Object value) {
            return put("ename", value);
        }

        public Builder setExtra(Object value) {
            return put("extra", value);
        }

        public Builder setExtra1(Object value) {
            return put("extra1", value);
        }

        public Builder setExtra2(Object value) {
            return put("extra2", value);
        }

        public Builder setExtra3(Object value) {
            return put("extra3", value);
        }

        public Builder setExtra4(Object value) {
            return put("extra4", value);
        }

        /**
         * Writes "extras", a key apart from "extra" and "extra1" to "extra4".
         */
        public Builder setExtras(Object value) {
            return put("extras", value);
        }

        public Builder setFifthValue(Object value) {
            return put("fifth_value", value);
        }

        /**
         * The ordinal setters, first to seventh, write "first_value" and so on, while setValue1 to
         * setValue3 write the separate keys "value1" to "value3".
         */
        public Builder setFirstValue(Object value) {
            return put("first_value", value);
        }

        public Builder setFourthValue(Object value) {
            return put("fourth_value", value);
        }

        public Builder setId(Object value) {
            return put("id", value);
        }

        public Builder setInitiator(Object value) {
            return put("initiator", value);
        }

        public Builder setItemDescription(Object value) {
            return put("item_description", value);
        }

        public Builder setItemName(Object value) {
            return put("item_name", value);
        }

        public Builder setItemValue(Object value) {
            return put("item_value", value);
        }

        public Builder setLabel(Object value) {
            return put("label", value);
        }

        public Builder setMethod(Object value) {
            return put("method", value);
        }

        public Builder setName(Object value) {
            return put("ename", value);
        }

        public Builder setOfferId(Object value) {
            return put("offer_id", value);
        }

        public Builder setParam1(Object value) {
            return put("param1", value);
        }

        public Builder setParam2(Object value) {
            return put("param2", value);
        }

        public Builder setParam3(Object value) {
            return put("param3", value);
        }

        public Builder setParam4(Object value) {
            return put("param4", value);
        }

        public Builder setPaymentMethod(Object value) {
            return put("payment_method", value);
        }

        public Builder setPosition(Object value) {
            return put("position", value);
        }

        public Builder setProperty(Object value) {
            return put("property", value);
        }

        public Builder setProvider(Object value) {
            return put("provider", value);
        }

        public Builder setResId(Object value) {
            return put("res_id", value);
        }

        public Builder setRestaurantId(Object value) {
            return put("restaurant_id", value);
        }

        public Builder setSearchText(Object value) {
            return put("search_text", value);
        }

        public Builder setSecondValue(Object value) {
            return put("second_value", value);
        }

        /**
         * Writes "secondary_value", not the "second_value" that setSecondValue and secondValue
         * write.
         */
        public Builder setSecondaryValue(Object value) {
            return put("secondary_value", value);
        }

        public Builder setSection(Object value) {
            return put("section", value);
        }

        public Builder setSeventhValue(Object value) {
            return put("seventh_value", value);
        }

        public Builder setSixthValue(Object value) {
            return put("sixth_value", value);
        }

        public Builder setSource(Object value) {
            return put("source", value);
        }

        public Builder setSubtitle(Object value) {
            return put("subtitle", value);
        }

        public Builder setTarget(Object value) {
            return put("target", value);
        }

        public Builder setTargetId(Object value) {
            return put("target_id", value);
        }

        public Builder setThirdValue(Object value) {
            return put("third_value", value);
        }

        public Builder setTitle(Object value) {
            return put("title", value);
        }

        public Builder setType(Object value) {
            return put("type", value);
        }

        public Builder setUrl(Object value) {
            return put("url", value);
        }

        public Builder setValue(Object value) {
            return put("value", value);
        }

        public Builder setValue1(Object value) {
            return put("value1", value);
        }

        public Builder setValue2(Object value) {
            return put("value2", value);
        }

        public Builder setValue3(Object value) {
            return put("value3", value);
        }

        /**
         * The short-named setters repeat keys of the set-prefixed ones (name and eventName on
         * "ename", label, value, firstValue to sixthValue), so mixing both forms for one key keeps
         * only the last call.
         */
        public Builder eventName(Object value) {
            return put("ename", value);
        }

        public Builder name(Object value) {
            return put("ename", value);
        }

        public Builder label(Object value) {
            return put("label", value);
        }

        public Builder value(Object value) {
            return put("value", value);
        }

        public Builder firstValue(Object value) {
            return put("first_value", value);
        }

        public Builder secondValue(Object value) {
            return put("second_value", value);
        }

        public Builder thirdValue(Object value) {
            return put("third_value", value);
        }

        public Builder setDeeplink(Object value) {
            return put("deeplink", value);
        }

        public Builder setTagTitle(Object value) {
            return put("tag_title", value);
        }

        /**
         * setVar1 and setVar2 fill the keys that AnalyticsTracker.track(event, var1, var2) writes
         * into its copy, which then replaces them.
         */
        public Builder setVar1(Object value) {
            return put("var1", value);
        }

        public Builder setVar2(Object value) {
            return put("var2", value);
        }

        public Builder sixthValue(Object value) {
            return put("sixth_value", value);
        }

        public Builder fifthValue(Object value) {
            return put("fifth_value", value);
        }

        public Builder fourthValue(Object value) {
            return put("fourth_value", value);
        }

        /**
         * Hands over the builder's own object, not a copy, so a setter called after build changes
         * the built event, and two builds of one builder share one payload.
         */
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
