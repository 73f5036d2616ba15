/*
 * Represents a place to browse, keyed by entity type and id, with its name, coordinates,
 * restaurant count and the CityInfo it belongs to; it is filled from JSON or set in code. Several
 * getters read the same field: getId and getEntityId, getType and getEntityType, getName and
 * getEntityName. The two setEntity overloads differ only by argument type: the int form sets the
 * id and the String form sets the name.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A place the user browses: a city, a subzone or a locality ("entity_type" with "entity_id").
 */
public class EntityInfo implements Serializable {

    @Expose
    @SerializedName("entity_id")
    int entityId;

    @Expose
    @SerializedName("entity_type")
    String entityType;

    /**
     * The JSON "title" key fills this name field.
     */
    @Expose
    @SerializedName("title")
    String name;

    @Expose
    @SerializedName("latitude")
    double latitude;

    @Expose
    @SerializedName("longitude")
    double longitude;

    @Expose
    @SerializedName("restaurant_count")
    int restaurantCount;

    /**
     * The nested city is a full CityInfo, so comparing it with other cities goes by city id alone.
     */
    @Expose
    @SerializedName("city")
    CityInfo city;

    public int getEntityId() {
        return entityId;
    }

    public int getId() {
        return entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getName() {
        return name;
    }

    public String getEntityName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRestaurantCount() {
        return restaurantCount;
    }

    public CityInfo getCity() {
        return city;
    }

    public void setCity(CityInfo city) {
        this.city = city;
    }

    public void setEntity(int entityId) {
        this.entityId = entityId;
    }

    /**
     * Although it shares a name with setEntity(int), this overload writes the name and leaves the
     * id unchanged.
     */
    public void setEntity(String name) {
        this.name = name;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
