/*
 * On click, opens RestaurantPage for one restaurant. It packs the restaurant's id, a Restaurant
 * built by Restaurant2.toRestaurant, the source screen and the trigger identifier into a bundle
 * placed under the intent's "Init" extra.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.application.zomato.model.Restaurant2;

/**
 * A click that opens the restaurant's page, naming the screen it came from and what triggered it.
 */
public class RestaurantClickListener implements View.OnClickListener {

    private final Context context;
    private final Restaurant2 restaurant;
    private final String source;
    private final String triggerIdentifier;

    public RestaurantClickListener(Context context, Restaurant2 restaurant, String source, String triggerIdentifier) {
        this.context = context;
        this.restaurant = restaurant;
        this.source = source;
        this.triggerIdentifier = triggerIdentifier;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", restaurant.getId());
        // RestaurantPage passes this bundle, plus any group id, to its fragment as arguments, so
        // these keys are the ones the fragment reads.
        bundle.putSerializable("Restaurant", Restaurant2.toRestaurant(restaurant));
        bundle.putString("Source", source);
        bundle.putString("trigger_identifier", triggerIdentifier);
        Intent intent = new Intent(context, RestaurantPage.class);
        // "Init" is the key RestaurantPage checks before falling back to the intent's own extras.
        intent.putExtra("Init", bundle);
        context.startActivity(intent);
    }
}
