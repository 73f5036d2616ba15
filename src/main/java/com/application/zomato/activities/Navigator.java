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

    /**
     * The booking screen of a restaurant for a tapped time slot: the table finder's party size and
     * date, with the slot's time as the one chosen.
     */
    public static void openDealSlot(Activity activity, com.zomato.android.book.models.DealSlot slot,
                                    com.application.zomato.model.Restaurant2 restaurant,
                                    com.zomato.android.book.models.TableFinderData tableFinderData) {
        if (tableFinderData != null && slot != null) {
            tableFinderData.setSelectedTime(slot.getTime());
            tableFinderData.setSelectedDisplayTime(slot.getDisplayTime());
        }
        Intent intent = new Intent(activity, com.zomato.android.book.activities.CheckAvailabilityActivity.class);
        intent.putExtra("res", restaurant);
        intent.putExtra("source", "deal_slot");
        if (tableFinderData != null) {
            intent.putExtra("table_finder_data", tableFinderData);
        }
        activity.startActivity(intent);
    }

    /** The booking screen for a slot built from the table finder's choice (after changing it). */
    public static void openSlotBooking(Activity activity, com.zomato.android.book.models.DealSlot slot,
                                       com.application.zomato.model.Restaurant2 restaurant,
                                       com.zomato.android.book.models.TableFinderData tableFinderData) {
        openDealSlot(activity, slot, restaurant, tableFinderData);
    }

    /** The search results for table booking, with the extras a link gave (its filter data). */
    public static void openTableFinder(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, com.application.zomato.search.SearchResultsActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
