/*
 * Lists a restaurant's brunch through InfoListActivity's addHeading and addLine: a heading with
 * the title, a line with the hours, the details, and then one line per price with its description.
 * The restaurant arrives as a Serializable extra. When that extra is missing or is not a
 * Restaurant2, the page shows only its toolbar title.
 */
package com.application.zomato.activities;

import android.os.Bundle;

import com.application.zomato.R;
import com.application.zomato.model.BrunchPrice;
import com.application.zomato.model.Restaurant2;

/**
 * The brunch of a restaurant ("restaurant"): its title and hours, the details, and each price
 * with what it includes.
 */
public class BrunchPage extends InfoListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar(getString(R.string.brunch_title));
        // instanceof is also false for null, so a missing extra returns here before the cast
        // below.
        if (!(getIntent().getSerializableExtra("restaurant") instanceof Restaurant2)) {
            return;
        }
        Restaurant2 restaurant = (Restaurant2) getIntent().getSerializableExtra("restaurant");
        addHeading(restaurant.getBrunchTitle());
        // A 0 at either end counts as unset, so the hours line appears only when both times are
        // known and never as half a range.
        if (restaurant.getBrunchStartTime() != 0 && restaurant.getBrunchEndTime() != 0) {
            addLine(hhmm(restaurant.getBrunchStartTime()) + " - " + hhmm(restaurant.getBrunchEndTime()));
        }
        addLine(restaurant.getBrunchDetails());
        if (restaurant.getBrunchPrices() != null) {
            // An empty string keeps a null currency from being formatted into each price line.
            String currency = restaurant.getCurrency() == null ? "" : restaurant.getCurrency();
            for (BrunchPrice price : restaurant.getBrunchPrices()) {
                addLine(getString(R.string.brunch_price, currency, price.getPrice()), price.getDescription());
            }
        }
    }

    /** 1130 reads "11:30". */
    static String hhmm(int time) {
        // The time is an integer HHMM: 1130 / 100 is 11 and 1130 % 100 is 30. %02d pads, so 905
        // gives "09:05". Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(java.util.Locale.US, "%02d:%02d", time / 100, time % 100);
    }
}
