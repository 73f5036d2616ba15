/*
 * Gson target for a suggestions reply: the JSON "suggestions" array fills the list, which stays
 * empty when the key is absent because the field starts as an empty list.
 */
package com.application.zomato.selectCity.model;

import com.application.zomato.model.EntityInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SuggestionsResponse implements Serializable {

    @Expose
    @SerializedName("suggestions")
    ArrayList<EntityInfo> suggestions = new ArrayList<>();

    public SuggestionsResponse() {
    }

    public ArrayList<EntityInfo> getSuggestions() {
        return suggestions;
    }
}
