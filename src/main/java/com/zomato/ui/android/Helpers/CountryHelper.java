/*
 * Builds the country list by splitting each entry of a string-array resource on the pipe character
 * and parsing the first and third fields as integers.
 */
package com.zomato.ui.android.Helpers;

import android.content.Context;

import com.zomato.ui.android.R;
import com.zomato.resources.country.Country;

import java.util.ArrayList;

/**
 * The countries a phone number can belong to, from the "book_countries" list ("id|name|code").
 */
public class CountryHelper {

    public static ArrayList<Country> getCountries(Context context) {
        ArrayList<Country> countries = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.book_countries)) {
            String[] parts = entry.split("\\|");
            // An entry with fewer than three fields, or a non-numeric id or code, throws here
            // instead of being skipped.
            countries.add(new Country(Integer.parseInt(parts[0]), parts[1], Integer.parseInt(parts[2]), null));
        }
        return countries;
    }
}
