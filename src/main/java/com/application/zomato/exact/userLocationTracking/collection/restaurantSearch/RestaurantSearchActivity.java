/*
 * Runs the restaurant search screen: it waits for a device location, turns each change of the
 * search text into a search around that location, shows the results and opens CollectionActivity
 * for a chosen restaurant. The activity hands itself to RestaurantSearcher in onCreate and calls
 * remove on it in onDestroy. It listens to GeoLocationService only between onResume and onPause,
 * so the location is refreshed each time the screen comes to the front. Search callbacks can
 * arrive off the main thread, so each result and error callback switches to the UI thread before
 * touching the view.
 */
package com.application.zomato.exact.userLocationTracking.collection.restaurantSearch;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.application.zomato.exact.R;
import com.application.zomato.exact.userLocationTracking.AppUtils;
import com.application.zomato.exact.userLocationTracking.LoadingDialog;
import com.application.zomato.exact.userLocationTracking.collection.CollectionActivity;
import com.application.zomato.exact.userLocationTracking.collection.services.CollectionService;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.GeoLocationService;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.LocationMode;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners.GeoLocationModeListener;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.List;

public class RestaurantSearchActivity extends ZToolBarActivity implements RestaurantSearchListener, RestaurantSearchView.RestaurantSelectListener, RestaurantSearchView.QueryListener, GeoLocationModeListener {

    RestaurantSearchView searchView;

    /**
     * Latest position from GeoLocationService. It is null until the first update, and searches are
     * refused while it is null.
     */
    Location lastLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_search);
        setUpActionBar("Example App", true, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The view wrapper reports text changes and row taps back to this activity, which
        // implements both listener interfaces.
        searchView = new RestaurantSearchView(findViewById(android.R.id.content), this, this);


        RestaurantSearcher.getInstance().onEvent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog stays up until the first location update in onLocationChanged, or a security
        // error, dismisses it.
        LoadingDialog.getInstance().show(this, "Fetching your location", false);
        GeoLocationService.getInstance().addListener(this);
    }

    @Override
    public void onQueryChanged(String query) {
        if (lastLocation == null) {
            Toast.makeText(this, "Location not received", Toast.LENGTH_SHORT).show();
        } else {
            // Uses the coordinates as they stood when the text changed; later location updates do
            // not affect a search already queued.
            RestaurantSearcher.search(query, lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    @Override
    public void onRestaurantSelected(Restaurant2 restaurant) {
        if(isRestaurantCollectable(restaurant)){
            Intent collectionIntent = new Intent(RestaurantSearchActivity.this, CollectionActivity.class);
            collectionIntent.putExtra(Restaurant2.TAG, restaurant);
            startActivity(collectionIntent);
        }
    }

    @Override
    public void onResults(final List<Restaurant2> results) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchView.showResults(results);
            }
        });
    }

    @Override
    public void onNoResults() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failed searches show no-content type 1. An empty result list instead leads the
                // view to type 2 or to the initial view.
                searchView.showNoContent(1);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        GeoLocationService.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        RestaurantSearcher.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (LoadingDialog.getInstance().isShowing()) {
            LoadingDialog.getInstance().dismiss();
        }
        lastLocation = location;
    }

    /**
     * Location mode changes and service start, stop and finish events need no action on this
     * screen.
     */
    @Override
    public void onModeSet(LocationMode mode) {

    }

    @Override
    public void onModeCleared(LocationMode mode) {

    }

    @Override
    public void onStart(ServiceType serviceType) {

    }

    @Override
    public void onStop(ServiceType serviceType) {

    }

    @Override
    public void onFinish(ServiceType serviceType) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns false for a null restaurant, or while CollectionService reports a collection in
     * progress. If the restaurant is more than .5 from lastLocation by AppUtils.distanceKm (for
     * example .8), a toast appears but the result stays true.
     */
    private boolean isRestaurantCollectable(Restaurant2 restaurant){
        boolean result = true;
        if(restaurant == null){
            result = false;
        } else if(CollectionService.isCollectionInProgress()){
            Toast.makeText(this, "Data Collection for a restaurant is already in progress.", Toast.LENGTH_SHORT).show();
            result = false;
        }
        else if (AppUtils.distanceKm(restaurant.getLocation().getLatitude(), restaurant.getLocation().getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude()) > .5) {
            // Only warns; collection is still allowed
            Toast.makeText(this, "You should be close to restaurant to collect wifi data", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public void onSecurityError(SecurityException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LoadingDialog.getInstance().isShowing()) {
                    LoadingDialog.getInstance().dismiss();
                }
                Toast.makeText(RestaurantSearchActivity.this, "Location permission is required", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
