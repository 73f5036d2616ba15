/*
 * Shows a buffet price list from the BuffetBundle extra, one line per PriceItem with its
 * description and the currency followed by the cost. A missing bundle, or details that are not an
 * ArrayList, leave the page with only its title.
 */
package com.application.zomato.activities;

import android.os.Bundle;

import com.application.zomato.R;
import com.application.zomato.model.PriceItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A restaurant's buffet prices: "BuffetBundle" holds "BuffetDetails" (the prices) and
 * "Currency"; each price shows with what it covers.
 */
public class BuffetDetailsActivity extends InfoListActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar(getString(R.string.buffet_title));
        Bundle bundle = getIntent().getBundleExtra("BuffetBundle");
        if (bundle == null) {
            return;
        }
        // The default "" means that a missing currency puts nothing before the costs.
        String currency = bundle.getString("Currency", "");
        Serializable details = bundle.getSerializable("BuffetDetails");
        // The instanceof check also covers a missing entry; the unchecked cast assumes that every
        // element is a PriceItem.
        if (details instanceof ArrayList) {
            for (PriceItem item : (ArrayList<PriceItem>) details) {
                addLine(item.getDescription(), currency + formatCost(item.getCost()));
            }
        }
    }

    /** 600.0 reads "600"; 99.5 stays "99.5". */
    static String formatCost(double cost) {
        // Math.rint equals the cost only when the cost is a whole number. The long cast then drops
        // the ".0" that String.valueOf(double) would print.
        return cost == Math.rint(cost) ? String.valueOf((long) cost) : String.valueOf(cost);
    }
}
