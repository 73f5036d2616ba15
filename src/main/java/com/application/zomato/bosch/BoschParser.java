/*
 * Turns the car display's server answers into objects with the app's shared Gson from
 * ResponseParser: a city's collections are unwrapped from the list under "collections", and one
 * collection's details are read whole. Each call reads the given stream through a reader with the
 * platform's default charset and does not close it.
 */
package com.application.zomato.bosch;

import com.application.zomato.app.ResponseParser;
import com.application.zomato.bosch.data.BoschCollectionDetails;
import com.application.zomato.model.CollectionItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads the answers that the car display's screens show: a city's collections and one
 * collection's restaurants.
 */
public class BoschParser {

    public static ArrayList<CollectionItem> parseCollections(InputStream in) {
        // The wrapper is read only to reach its list; the field's initializer leaves an empty list
        // when the answer has no "collections" key.
        return ResponseParser.getGson().fromJson(new InputStreamReader(in), CollectionList.class).collections;
    }

    public static BoschCollectionDetails parseCollectionDetails(InputStream in) {
        return ResponseParser.getGson().fromJson(new InputStreamReader(in), BoschCollectionDetails.class);
    }

    static class CollectionList implements Serializable {
        @Expose
        @SerializedName("collections")
        ArrayList<CollectionItem> collections = new ArrayList<>();
    }
}
