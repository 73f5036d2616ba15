package com.zomato.resources.country;

import android.graphics.drawable.Drawable;

/**
 * A country the user can pick for their phone number: the server's id, name and dialling code.
 */
public class Country {

    private final int id;
    private final String name;
    private final int isdCode;
    private final Drawable flag;

    public Country(int id, String name, int isdCode, Drawable flag) {
        this.id = id;
        this.name = name;
        this.isdCode = isdCode;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsdCode() {
        return isdCode;
    }

    /** Null when there is no flag to show. */
    public Drawable getFlag() {
        return flag;
    }
}
