/*
 * Maps a named establishment type with a numeric id from JSON through Gson, plus a holder whose
 * JSON nests each type inside a wrapper object under "establishment_type". getEstablishmentTypes
 * unwraps that nesting into a flat list, so callers see establishment types rather than wrappers.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EstablishmentType implements Serializable {
    @Expose
    @SerializedName("name")
    String name = "";

    @Expose
    @SerializedName("id")
    int id = 0;

    public String getName() { return name; }

    public int getId() { return id; }

    public static class EstablishmentTypeData implements Serializable {
        @Expose
        @SerializedName("establishment_types")
        ArrayList<EstablishmentTypeWrapper> establishmentTypes = new ArrayList<>();

        /**
         * Builds a new list on every call, with one entry per wrapper in order; a wrapper without
         * the inner key adds null. If parsing set the field to null, it is reset to an empty list
         * and an empty list is returned.
         */
        public ArrayList<EstablishmentType> getEstablishmentTypes() {
            ArrayList<EstablishmentType> list;
            if(establishmentTypes != null) {
                list = new ArrayList<>();
                for(EstablishmentTypeWrapper establishmentTypeWrapper : establishmentTypes) {
                    EstablishmentType establishmentType = new EstablishmentType();
                    establishmentType = establishmentTypeWrapper.getEstablishmentType();
                    list.add(establishmentType);
                }
            }
            else {
                establishmentTypes = new ArrayList<>();
                list = new ArrayList<>();
            }
            return list;
        }
    }

    public static class EstablishmentTypeWrapper implements Serializable {
        @Expose
        @SerializedName("establishment_type")
        EstablishmentType establishmentType;

        public EstablishmentType getEstablishmentType() { return establishmentType; }
    }
}
