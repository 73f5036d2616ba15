package com.application.zomato.model;

import java.io.Serializable;

/**
 * A place the user chose and its city, as the location cache keeps it.
 */
public class LocationData implements Serializable {

    private EntityInfo entity;
    private CityInfo city;

    public void setEntity(EntityInfo entity) {
        this.entity = entity;
    }

    public void setCity(CityInfo city) {
        this.city = city;
    }
}
