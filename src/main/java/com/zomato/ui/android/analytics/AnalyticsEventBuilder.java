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

    public static Builder newEvent() {
        return new Builder();
    }

    /** A user attribute: its name and value, as AnalyticsTracker.trackUserAttribute sends it. */
    public static AnalyticsEventBuilder userAttribute(String name, String value) {
        return new Builder().put("attribute_name", name).put("attribute_value", value).build();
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

        public Builder setEvent(String event) {
            return put("ename", event);
        }

        public Builder setDescription(String description) {
            return put("description", description);
        }

        public Builder setUrl(String url) {
            return put("url", url);
        }

        public Builder setMethod(String method) {
            return put("method", method);
        }

        public Builder setLabel(Object label) {
            return put("label", label);
        }

        public Builder setVar1(Object var1) {
            return put("var1", var1);
        }

        public Builder setVar2(Object var2) {
            return put("var2", var2);
        }

        public Builder setResId(Object resId) {
            return put("res_id", resId);
        }

        public Builder setSecondaryValue(Object secondaryValue) {
            return put("secondary_value", secondaryValue);
        }

        public Builder setRestaurantId(Object restaurantId) {
            return put("restaurant_id", restaurantId);
        }

        public Builder setAmount(Object amount) {
            return put("amount", amount);
        }

        public Builder setCategory(Object category) {
            return put("category", category);
        }

        public Builder setName(Object name) {
            return put("name", name);
        }

        public Builder setValue1(Object value1) {
            return put("value1", value1);
        }

        public Builder setValue2(Object value2) {
            return put("value2", value2);
        }

        public Builder setValue3(Object value3) {
            return put("value3", value3);
        }

        public Builder setAction(Object action) {
            return put("action", action);
        }

        public Builder setSearchText(Object searchText) {
            return put("search_text", searchText);
        }

        public Builder setThirdValue(Object thirdValue) {
            return put("third_value", thirdValue);
        }

        public Builder setFourthValue(Object fourthValue) {
            return put("fourth_value", fourthValue);
        }

        public Builder setFifthValue(Object fifthValue) {
            return put("fifth_value", fifthValue);
        }

        public Builder setSixthValue(Object sixthValue) {
            return put("sixth_value", sixthValue);
        }

        public Builder setSeventhValue(Object seventhValue) {
            return put("seventh_value", seventhValue);
        }

        public Builder setSource(Object source) {
            return put("source", source);
        }

        public Builder setBannerId(Object bannerId) {
            return put("banner_id", bannerId);
        }

        public Builder setEntityId(Object entityId) {
            return put("entity_id", entityId);
        }

        public Builder setDeeplinkType(Object deeplinkType) {
            return put("deeplink_type", deeplinkType);
        }

        public Builder setDeeplinkValue(Object deeplinkValue) {
            return put("deeplink_value", deeplinkValue);
        }

        public Builder setSection(Object section) {
            return put("section", section);
        }

        public Builder setType(Object type) {
            return put("type", type);
        }

        public Builder setId(Object id) {
            return put("id", id);
        }

        public Builder setProperty(Object property) {
            return put("property", property);
        }

        public Builder setExtra(Object extra) {
            return put("extra", extra);
        }

        public Builder setPaymentMethod(Object paymentMethod) {
            return put("payment_method", paymentMethod);
        }

        public Builder setCouponCode(Object couponCode) {
            return put("coupon_code", couponCode);
        }

        public Builder eventName(String eventName) {
            return setEventName(eventName);
        }

        public Builder name(String eventName) {
            return setEventName(eventName);
        }

        public Builder value(Object value) {
            return setValue(value);
        }

        public Builder label(Object label) {
            return setLabel(label);
        }

        public Builder firstValue(Object value) {
            return put("var1", value);
        }

        public Builder secondValue(Object value) {
            return put("var2", value);
        }

        public Builder thirdValue(Object value) {
            return put("var3", value);
        }

        public Builder fourthValue(Object value) {
            return put("var4", value);
        }

        public Builder fifthValue(Object value) {
            return put("var5", value);
        }

        public Builder sixthValue(Object value) {
            return put("var6", value);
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

        public Builder setTitle(String title) {
            return put("title", title);
        }

        public Builder setSubtitle(String subtitle) {
            return put("subtitle", subtitle);
        }

        public Builder setExtra1(String extra1) {
            return put("extra1", extra1);
        }

        public Builder setExtra2(String extra2) {
            return put("extra2", extra2);
        }

        public Builder setExtra3(String extra3) {
            return put("extra3", extra3);
        }

        public Builder setExtra4(String extra4) {
            return put("extra4", extra4);
        }

        public AnalyticsEventBuilder build() {
            return new AnalyticsEventBuilder(payload);
        }
    }
}
