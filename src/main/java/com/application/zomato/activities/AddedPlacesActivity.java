/*
 * Lists the places the current user has added, fetched through Retrofit, with an overlay that
 * shows progress, an error or an empty state. Each successful load builds a new adapter whose rows
 * tag every place as type 111. Tapping a row builds a PromoBanner from the place's colour, status
 * and name and opens its restaurant page. The in-flight call is kept so onDestroy can cancel it,
 * and the overlay's refresh action simply loads again.
 */
package com.application.zomato.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.config.api.UserAddedListingsApi;
import com.application.zomato.model.AddedPlace;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.views.customViews.ZBrandingView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.network.ServiceFactory;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class AddedPlacesActivity extends ZToolBarActivityWithAeroBar {
    /**
     * Built in onCreate before loadAddedPlaces, which uses its overlay and list.
     */
    PlacesViews placesViews;

    AddedPlaceListener itemListener = new AddedPlaceListener() {
        @Override
        public void onPlaceClicked(AddedPlace place) {
            // The banner carries the place's colour as background, its status as title and its
            // name as subtitle.
            PromoBanner promo = new PromoBanner();
            promo.setBgColor(place.getColor());
            promo.setTitle(place.getStatus());
            promo.setSubtitle(place.getName());
            openRestaurantPage(promo, place);
        }
    };

    private void openRestaurantPage(PromoBanner promo, AddedPlace place) {
        Intent intent = new Intent(AddedPlacesActivity.this, RestaurantPage.class);
        // The restaurant id is passed as a boxed Integer under "res_id", next to the banner extra.
        intent.putExtra("res_id", Integer.valueOf(place.getRestaurant().getId()));
        intent.putExtra("magic_cell", promo);
        intent.putExtra("Source", "UAL");
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_added_places);
        // overlayListener is declared further down, but field initializers run during
        // construction, so it is set by the time onCreate runs.
        placesViews = new PlacesViews(findViewById(R.id.added_places_root), itemListener,
                overlayListener);
        setUpActionBar(getString(R.string.added_places_title), false, 0, new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadAddedPlaces();
    }

    RefreshClickListener overlayListener = new RefreshClickListener() {
        @Override
        public void onClick(@Nullable View v) {
            // Retries reuse the same path as the first load, including resetting the overlay to
            // progress.
            loadAddedPlaces();
        }
    };

    /**
     * Outcomes: an empty list gives state 2; an HTTP error, a missing body, a non-"success" status
     * or a null list gives state 1; a network failure that was not a cancel gives state 0.
     */
    public void loadAddedPlaces() {
        placesViews.overlay.setVisible(true);
        placesViews.overlay.setProgressVisible(true);
        placesViews.overlay.showNoContent(false);
        // Each load replaces placesCall, so onDestroy cancels only the latest request.
        placesCall = ServiceFactory.createService(UserAddedListingsApi.class).fetchUserAddedListings(ApiParams.getUserParams());
        placesCall.enqueue(new Callback<PlacesResponse>() {
            @Override
            public void onResponse(Call<PlacesResponse> call, Response<PlacesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getResponse() != null && response.body().getResponse().getStatus() != null &&
                            response.body().getResponse().getStatus().equals("success") && response.body().getResponse
                            ().getPlaces() != null) {
                        if(response.body().getResponse().getPlaces().isEmpty()) {
                            placesViews.showState(2);
                        } else {
                            placesViews.showPlaces(response.body().getResponse().places);
                        }

                    } else {
                        placesViews.showState(1);
                    }
                } else {
                    placesViews.showState(1);
                }
            }

            @Override
            public void onFailure(Call<PlacesResponse> call, Throwable t) {
                // Cancelling from onDestroy lands here; returning early keeps the destroyed
                // screen's views untouched.
                if (call.isCanceled()) {
                    return;
                }
                placesViews.showState(0);
            }
        });
    }

    Call<PlacesResponse> placesCall;

    @Override
    protected void onDestroy() {
        if (placesCall != null) {
            placesCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * View type 111 gives a place row, 222 a progress view and 333 a branding view.
     */
    class AddedPlacesAdapter extends BaseBrandAdapter {
        AddedPlaceListener listener;

        public AddedPlacesAdapter(Context context, AddedPlaceListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Any other view type returns a null holder.
            switch (viewType) {
                case 111:
                    holder = createAddedRestaurantHolder(parent);
                    break;
                case 222:
                    holder = new RecyclerView.ViewHolder(new ZProgressView(getContext(),
                            ResourceUtils.getColor(R.color.color_red), 1, 0)) {
                    };
                    break;
                case 333:
                    holder = new RecyclerView.ViewHolder(new ZBrandingView(getContext())) {
                    };
                    break;
            }
            return holder;
        }

        private RecyclerView.ViewHolder createAddedRestaurantHolder(ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_added_restaurant, parent, false);
            return new AddedPlaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only type 111 needs data; the progress and branding holders are shown as built.
            switch (getItemViewType(position)) {
                case 111:
                    AddedPlaceViewHolder vh = (AddedPlaceViewHolder) holder;
                    vh.bind((AddedPlace) items.get(position), listener);
                    break;
            }
        }
    }

    class AddedPlaceViewHolder extends RecyclerView.ViewHolder {
        RestaurantSnippet snippet;
        ZTextView addedOnText;
        ZTextView statusText;
        View container;

        public AddedPlaceViewHolder(View itemView) {
            super(itemView);
            snippet = (RestaurantSnippet) itemView.findViewById(R.id.added_res);
            addedOnText = (ZTextView) itemView.findViewById(R.id.added_on_date_text);
            statusText = (ZTextView) itemView.findViewById(R.id.moderation_status_text);
            container = itemView.findViewById(R.id.main_container);
        }

        /**
         * A null place leaves the row as it was. Blank date or status text clears the view, and a
         * non-blank colour gets "#" prefixed, e.g. "3BB273" becomes "#3BB273".
         */
        void bind(final AddedPlace place, final AddedPlaceListener listener) {
            if (place != null) {
                snippet.setRestaurant(place.getRestaurant());
                // placeholder image referenced by its drawable resource id
                snippet.setImage("drawable://2130838079");
                if (!StringUtils.isBlank(place.getAddedOn())) {
                    addedOnText.setText("Added on " + place.getAddedOn());
                } else {
                    addedOnText.setText("");
                }
                if (!StringUtils.isBlank(place.getStatus())) {
                    statusText.setText(place.getStatus());
                } else {
                    statusText.setText("");
                }
                if (!StringUtils.isBlank(place.getColor())){
                    statusText.setTextColor(Color.parseColor("#"+place.getColor()));
                }
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored when no listener is set.
                        if (listener != null) {
                            listener.onPlaceClicked(place);
                        }
                    }
                });
            }
        }
    }

    class PlacesViews {
        ProgressNoContentView overlay;
        RecyclerView recyclerView;
        AddedPlaceListener listener;

        public PlacesViews(View rootView, AddedPlaceListener listener, RefreshClickListener overlayListener) {
            overlay = new ProgressNoContentView(rootView.findViewById(R.id.added_places_overlay));
            recyclerView = (RecyclerView) rootView.findViewById(R.id.added_places_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView
                    .getContext()));
            this.listener = listener;
            overlay.setRefreshListener(overlayListener);
        }

        /**
         * Tags each place with type 111 so the adapter binds it as a place row, then swaps in a
         * new adapter and hides the overlay. A null list leaves the overlay unchanged.
         */
        public void showPlaces(ArrayList<AddedPlace> places){
            if(places!=null){
                for(AddedPlace place : places){
                    place.setViewType(111);
                }
                AddedPlacesAdapter adapter = new AddedPlacesAdapter(AddedPlacesActivity
                        .this, listener);
                adapter.setItems(places);
                recyclerView.setAdapter(adapter);
                overlay.setVisible(false);
                overlay.setProgressVisible(false);
            }
        }

        /**
         * The progress indicator is hidden and the state number is passed straight to the
         * no-content view.
         */
        public void showState(int state){
            overlay.setVisible(true);
            overlay.setProgressVisible(false);
            overlay.showNoContent(true);
            overlay.noContentView.setNoContentViewType(state);
        }
    }

    public interface AddedPlaceListener{
        void onPlaceClicked(AddedPlace place);
    }

    /**
     * Gson maps the outer "response" object; inside it, "response" holds the place array and
     * "status" the result string.
     */
    public class PlacesResponse implements Serializable {

        public PlacesResponseData getResponse() {
            return response;
        }

        @Expose
        @SerializedName("response")
        private PlacesResponseData response;
    }

    public class PlacesResponseData implements Serializable {

        public ArrayList<AddedPlace> getPlaces() {
            return places;
        }

        @Expose
        @SerializedName("response")
        private ArrayList<AddedPlace> places;

        @Expose
        @SerializedName("status")
        private String status ;

        public String getStatus() {
            return status;
        }


    }

}
