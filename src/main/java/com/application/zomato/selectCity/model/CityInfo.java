/*
 * Serializable model of a city on the city-selection screen: an id, a name, and two lists that
 * start empty and are returned directly by their getters, so callers fill them in place.
 */
package com.application.zomato.selectCity.model;

import com.application.zomato.model.EntityInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class CityInfo implements Serializable {
    /**
     * Holds the CityInfo type from com.application.zomato.model, not this class.
     */
    private ArrayList<com.application.zomato.model.CityInfo> localities = new ArrayList<>();
    private ArrayList<EntityInfo> suggestions = new ArrayList<>();
    private String name;
    private int cityId;

    public ArrayList<com.application.zomato.model.CityInfo> getLocalities() {
        return localities;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public ArrayList<EntityInfo> getSuggestions() {
        return suggestions;
    }

    /**
     * Equality rests only on cityId, so two instances with the same id match even when their names
     * or lists differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CityInfo) {
            return ((CityInfo) obj).getCityId() == cityId;
        } else {
            return false;
        }
    }
}
