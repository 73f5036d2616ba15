/*
 * Extends InfoListActivity and fills its column with one line per dish, name and price joined. The
 * dishes come from the extras if they hold any. Otherwise RestaurantFetchTask loads the restaurant
 * from the extras and its text menus are shown when they arrive.
 */
package com.application.zomato.activities;

import android.os.Bundle;

import com.application.zomato.R;
import com.application.zomato.model.MenuCategoryEntry;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.restaurant.RestaurantFetchTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A restaurant's menu as text: each dish with its price. The dishes come as "text_menu_list", or
 * from the "rest" restaurant; without either the restaurant ("res_id") is fetched.
 */
public class TextMenuActivity extends InfoListActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String name = extras.getString("name");
        // With no "name" extra, the title falls back to the daily_menu_label string.
        setUpActionBar(name != null ? name : getString(R.string.daily_menu_label));
        ArrayList<MenuCategoryEntry> entries = null;
        Serializable list = extras.getSerializable("text_menu_list");
        // "text_menu_list" wins over "rest" when both are present.
        if (list instanceof ArrayList) {
            entries = (ArrayList<MenuCategoryEntry>) list;
        } else if (extras.getSerializable("rest") instanceof Restaurant2) {
            entries = ((Restaurant2) extras.getSerializable("rest")).getTextMenus();
        }
        // An empty list counts as missing and falls through to the fetch. Without a positive
        // res_id, the screen stays empty.
        if (entries != null && !entries.isEmpty()) {
            show(entries);
        } else if (extras.getInt("res_id", 0) > 0) {
            new RestaurantFetchTask(this) {
                @Override
                protected void onSuccess(Restaurant2 restaurant, boolean cached) {
                    // A null restaurant or a null menu list leaves the screen as it was.
                    if (restaurant != null && restaurant.getTextMenus() != null) {
                        show(restaurant.getTextMenus());
                    }
                }

                @Override
                protected void onProgress(int progress) {
                }
            }.execute(extras);
        }
    }

    private void show(ArrayList<MenuCategoryEntry> entries) {
        // Clears the lines first, so showing the menu again replaces them rather than adding a
        // second copy.
        clearLines();
        for (MenuCategoryEntry entry : entries) {
            addLine(entry.getName(), entry.getPrice());
        }
    }
}
