/*
 * Lists a restaurant's daily menus from intent extras: an optional time line, then for each menu a
 * heading and one line per dish with its name and price. When the intent has no extras, an empty
 * Bundle is used, so each lookup yields null and the page shows only its title.
 */
package com.application.zomato.activities;

import android.os.Bundle;

import com.application.zomato.R;
import com.application.zomato.model.DailyMenu;
import com.application.zomato.model.Dish;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A restaurant's menus of the day ("daily_menu_list"): each menu's name, then its dishes with
 * their prices; "daily_menu_time" ("12:00-15:00"), when given, heads the list.
 */
public class DailyMenuActivity extends InfoListActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String name = extras.getString("name");
        // The title is the name extra, or the generic daily menu label when no name is given.
        setUpActionBar(name != null ? name : getString(R.string.daily_menu_label));
        if (extras.getString("daily_menu_time") != null) {
            addLine(extras.getString("daily_menu_time"));
        }
        Serializable list = extras.getSerializable("daily_menu_list");
        // The instanceof check also covers a missing list; the unchecked cast assumes that every
        // element is a DailyMenu.
        if (list instanceof ArrayList) {
            for (DailyMenu menu : (ArrayList<DailyMenu>) list) {
                addHeading(menu.getName());
                // A menu with null dishes still shows its heading.
                if (menu.getDishes() != null) {
                    for (Dish dish : menu.getDishes()) {
                        addLine(dish.getName(), dish.getPrice());
                    }
                }
            }
        }
    }
}
