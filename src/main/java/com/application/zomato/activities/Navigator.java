package com.application.zomato.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.application.zomato.collections.detail.CollectionDetailsActivity;
import com.application.zomato.model.Suggestion;
import com.application.zomato.restaurant.RestaurantPage;

/**
 * Opens the app's screens for what a list shows (a picked search suggestion, ...).
 */
public class Navigator {

    /** The restaurant page of a restaurant suggestion (its id is the restaurant's). */
    public static void openRestaurant(Suggestion suggestion, Activity activity) {
        Intent intent = new Intent(activity, RestaurantPage.class);
        Bundle bundle = new Bundle();
        bundle.putString("Source", "search_suggestion");
        bundle.putInt("res_id", suggestion.getSuggestionId());
        bundle.putString("trigger_identifier", "search_suggestion");
        intent.putExtra("Init", bundle);
        activity.startActivity(intent);
    }

    /** The collection of a collection suggestion (its id is the collection's) in the given city. */
    public static void openCollection(Suggestion suggestion, Activity activity, int cityId) {
        Intent intent = new Intent(activity, CollectionDetailsActivity.class);
        intent.putExtra("source", "search_suggestion");
        intent.putExtra("id", suggestion.getSuggestionId());
        intent.putExtra("city_id", cityId);
        intent.putExtra("title", suggestion.getName());
        activity.startActivity(intent);
    }

    /** The search results for table booking, with the extras a link gave (its filter data). */
    public static void openTableFinder(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, com.application.zomato.search.SearchResultsActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
