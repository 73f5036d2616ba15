/*
 * Holds one city's id and name together with two lists, localities and suggestions, which are
 * created empty with each object and never replaced, so callers fill them through the returned
 * references. The id can be read and written; the name can only be set.
 */
package com.application.zomato.selectCity.common.model;

import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;

import java.util.ArrayList;

/**
 * The places of one city in the city list: its localities and the matching suggestions.
 */
public class CityGroup {

    private int cityId;
    private String name;
    private final ArrayList<CityInfo> localities = new ArrayList<>();
    private final ArrayList<EntityInfo> suggestions = new ArrayList<>();

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CityInfo> getLocalities() {
        return localities;
    }

    public ArrayList<EntityInfo> getSuggestions() {
        return suggestions;
    }
}
