package com.library.zomato.ordering.data;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

/**
 * JSON text for an object that is sent to the server (an order, a filter map): built from the
 * object's serialized fields, or from the keys put into it.
 */
public class JSONObject {

    private final Object source;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public JSONObject() {
        this.source = null;
    }

    public JSONObject(Object source) {
        this.source = source;
    }

    public JSONObject put(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return com.library.zomato.ordering.api.OrderGsonParser.localGson().toJson(source != null ? source : values);
    }
}
