package com.application.zomato.model;

import java.io.Serializable;

/**
 * A place the user can pick in the city list, with the city it is in.
 */
public class CityEntityPair implements Serializable {

    private CityInfo city;
    private EntityInfo entity;

    public CityInfo getCity() {
        return city;
    }

    public void setCity(CityInfo city) {
        this.city = city;
    }

    public EntityInfo getEntity() {
        return entity;
    }

    public void setEntity(EntityInfo entity) {
        this.entity = entity;
    }
}
