/*
 * Lists restaurants with the user's stamp progress. loadRows fetches the loyalty endpoint in the
 * background and parses the reply's "response" object into StampCard rows, which the base list
 * shows as the restaurant name over the loyalty header and subtext. A tap opens the stamp dialog
 * for that card. A null reply or a parse failure returns null, which the base list treats as a
 * failed load and offers a retry.
 */
package com.library.zomato.ordering.order;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.data.Loyalty;
import com.library.zomato.ordering.data.Restaurant;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.EmptyStates.NoContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The restaurants that give stamps, each with the signed-in user's stamp card; a tap shows the
 * card (LoyaltyStampDialogFragment).
 */
public class LoyaltyRestaurantsFragment extends OrderingListFragment<LoyaltyRestaurantsFragment.StampCard> {

    /** A restaurant and the user's stamps there, as the server sends them. */
    public static class StampCard {
        @Expose
        @SerializedName("restaurant")
        Restaurant restaurant;

        @Expose
        @SerializedName("loyalty")
        Loyalty loyalty;
    }

    /**
     * Matches the shape of the "response" object, whose "restaurants" array becomes the card list.
     */
    private static class StampCards {
        @Expose
        @SerializedName("restaurants")
        ArrayList<StampCard> cards = new ArrayList<>();
    }

    @Override
    protected List<StampCard> loadRows() {
        String reply = RequestWrapper.fetchString(ApiClient.getBaseUrl() + "order/loyalty_restaurants.json?" + ApiParams.getQueryString());
        if (reply == null) {
            return null;
        }
        try {
            // Any exception while parsing, such as a reply that is not an object or has no
            // "response", is logged and becomes null, the same as no reply at all.
            return OrderGsonParser.replyGson().fromJson(new JsonParser().parse(reply).getAsJsonObject().get("response"), StampCards.class).cards;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return null;
        }
    }

    @Override
    protected String title(StampCard card) {
        return card.restaurant.getName();
    }

    @Override
    protected String subtitle(StampCard card) {
        // Each card needs both a restaurant and a loyalty object for its row to be drawn.
        return card.loyalty.getLoyaltyHeader() + "\n" + card.loyalty.getLoyalty_subtext();
    }

    @Override
    protected void onRowClicked(StampCard card) {
        // The dialog gets only the loyalty part of the card.
        LoyaltyStampDialogFragment.newInstance(card.loyalty).show(getFragmentManager(), "LoyaltyStampDialogFragment");
    }

    @Override
    protected void showEmpty(NoContentView noContentView) {
        // Only the message is set here; the base list has already set the empty-state type before
        // calling this.
        noContentView.setMessage(getString(R.string.checkout_no_stamps));
    }
}
