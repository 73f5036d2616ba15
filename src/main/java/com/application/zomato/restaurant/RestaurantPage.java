package com.application.zomato.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The restaurant page: hosts RestaurantFragment with the "Init" bundle its callers put in the
 * intent, or else with the intent's own extras (added places). Back presses and the results of
 * screens the fragment starts through this activity are handed to the fragment.
 */
public class RestaurantPage extends ZToolBarActivity implements RestaurantCallFragment.CallFragmentListener {

    /** Fragments shown on this page that take back presses and results first. */
    public interface FragmentListener {
        boolean onBackPressed();

        boolean onFragmentResult(Bundle bundle);
    }

    private static final String FRAGMENT_TAG = "RESTAURANT_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's toolbar shows the restaurant name on its own title view (set up with an
        // empty title); the bar's window title (the app's name) is not shown over the header.
        setTitle("");
        setContentView(R.layout.restaurant_page);

        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            Bundle arguments = getIntent().getBundleExtra("Init");
            if (arguments == null) {
                arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            }
            // DeepLinkRouter puts the group id next to the "Init" bundle, the fragment reads it
            // from its arguments.
            if (getIntent().hasExtra("group_id")) {
                arguments.putString("group_id", getIntent().getStringExtra("group_id"));
            }
            RestaurantFragment fragment = new RestaurantFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.restaurant_fragment_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    private RestaurantFragment getRestaurantFragment() {
        return (RestaurantFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    /** Opens the photo upload screen for this restaurant; its result (2331) comes back here. */
    public void openPhotoUploadFlow(Restaurant2 restaurant, String source) {
        Intent intent = new Intent(this, PhotoUploadActivity.class);
        intent.putExtra("EXTRA_RES_ID", restaurant.getId());
        intent.putExtra("EXTRA_RES_NAME", restaurant.getName());
        intent.putExtra("photo_upload_source", source);
        startActivityForResult(intent, 2331);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rating panel connects Twitter through this activity (9898).
        if (requestCode == 9898 && resultCode == RESULT_OK
                && getSupportFragmentManager().findFragmentByTag("RESTAURANT_RATING_FRAGMENT") instanceof RestaurantRatingFragment) {
            ((RestaurantRatingFragment) getSupportFragmentManager().findFragmentByTag("RESTAURANT_RATING_FRAGMENT")).onTwitterConnected();
        }
        // The fragment starts its screens through this activity, so their results arrive here.
        RestaurantFragment fragment = getRestaurantFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        RestaurantFragment fragment = getRestaurantFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
