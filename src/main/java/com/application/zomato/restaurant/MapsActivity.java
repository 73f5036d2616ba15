/*
 * Shows one restaurant on a Google map, with a driving-directions header, a link out to an
 * external maps app, and a ride button whose product list and price estimates come from a ride
 * helper. onCreate reads the restaurant from the intent extras and registers for location updates;
 * initRestaurantView builds the ride callbacks and helper, then loads the map asynchronously, adds
 * the marker and starts the location check. The first location fix triggers a directions request,
 * and updateDirections slides the controls up, hides the ride button for long drives and schedules
 * a one-time recentering. The flags uberRequestInFlight and uberRequested link the two ride
 * callbacks: a request started by a tap goes on to price estimates and ride options, while a
 * passive request only fills in the ETA title.
 */
package com.application.zomato.restaurant;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.DirectionsLeg;
import com.application.zomato.model.Directions;
import com.application.zomato.tracking.EventTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zomato.android.book.uber.UberBooking;
import com.zomato.android.book.uber.UberProduct;
import com.zomato.android.book.uber.UberRideHelper;
import com.zomato.util.ResourceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.callbacks.ProgressCallback;
import com.application.zomato.model.Restaurant2;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.Snippets.RestaurantSnippetSmall;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered with the app's shared location listener in onCreate and removed in onDestroy, so the
 * location callbacks below arrive only between those two points.
 */
public class MapsActivity extends ZToolBarActivityWithAeroBar implements AppLocationListener {

    // Info
    private LatLng restaurantLatLng = new LatLng(-1.0, -1.0);

    // UI
    private GoogleMap map;
    /**
     * Inflated once when the map is ready and returned again for every info window, so it always
     * shows the same restaurant snippet.
     */
    private ViewGroup infoWindowView;
    private Toolbar toolbar;
    private RestaurantSnippetSmall restaurantSnippet;

    // Map touch layer
    private View touchLayer;

    // Animation
    private LinearLayout controlsContainer;
    /**
     * Tapping it opens driving directions in an external app; updateDirections fills its text with
     * the driving distance.
     */
    private View controlsHeader;

    // Data
    private Directions directions;
    /**
     * Replaced as a whole by the data each ride callback receives, and cleared when a product
     * request starts; the cast result can be null, so readers check for null before use.
     */
    private ArrayList<UberProduct> uberProducts = new ArrayList<>();
    /**
     * Only the first fix is stored here (see locationHandled); a non-null value enables
     * recentering, switches the my-location button on, and turns off the info-window tap to open
     * directions.
     */
    private Location userLocation;
    private LinearLayout controlsErrorContainer;
    private Restaurant2 restaurant;
    /**
     * Reset to 0 for each directions result and overwritten by each parsed driving leg, so after
     * the loop it holds the last parseable driving leg's value.
     */
    private double drivingDistanceKm;
    private ZomatoApp zomatoApp;
    private CityInfo city;
    private String restaurantName = "";
    /**
     * Passed with countryId to ETA tracking, price estimates and the ride-options screen.
     */
    private int restaurantId;
    private int countryId;
    /**
     * Built in initRestaurantView with the app's coordinates at that moment as the start point and
     * the restaurant as the end point; each request reuses it and only swaps its callback first.
     */
    private UberRideHelper uberRideHelper;
    /**
     * uberListener handles the product list with ETAs; uberPriceListener handles the
     * price-estimate step that follows a tapped request.
     */
    private ProgressCallback uberListener, uberPriceListener;

    // Flags
    boolean uberButtonVisible = false,
            uberRequested = false;
    /**
     * Guards both the passive request in setUberButtonVisible and onLocationReceived, and the tap
     * handler, against starting a second product request while one is pending.
     */
    private boolean uberRequestInFlight = false;

    /**
     * Never reset once set, so after the first touch on the map, centerOnRestaurant leaves the
     * camera alone for the rest of the activity's life.
     */
    private boolean userMovedMap = false;
    /**
     * Makes scheduleCenterMap recenter at most once, even when later directions results slide the
     * controls up again.
     */
    private boolean cameraCentered = false;
    /**
     * True during the 200 ms zoom onto the marker; if the controls finish sliding while it is
     * true, no recentering is scheduled from that slide.
     */
    private boolean markerAnimating = false;
    private boolean controlsShown = false;
    /**
     * Makes only the first fix request directions and set userLocation; later fixes only re-check
     * the ride button.
     */
    private boolean locationHandled = false;
    private boolean locationAvailable = true;
    /**
     * While true, the next press of the my-location button moves to the user's fix; each press
     * flips it. addRestaurantMarker sets it to true, so the first press goes to the user.
     */
    private boolean showingUserLocation = false;
    /**
     * Set at the start of onDestroy; callbacks that arrive later check it before touching views.
     */
    private boolean destroyed = false;
    /**
     * Set on the first onResume and not cleared again; the product callback changes no views
     * before it is set.
     */
    private boolean resumed = false;
    /**
     * Until the flow has started, the location-failure callbacks leave the ride spinner and title
     * alone and show no toast.
     */
    private boolean uberFlowStarted = false;
    /**
     * Set when the location-settings request returns cancelled; after that, neither onResume nor
     * map setup turns on the my-location layer, and onResume no longer starts the flow.
     */
    private boolean locationSettingsDeclined = false;
    /**
     * With the permission already granted, the first onResume only sets this, and each later
     * resume starts the flow; the settings path of the permission dialog also sets it so the next
     * resume starts the flow.
     */
    private boolean permissionRequested = false;

    private final int requestCode = 339;

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast, which rounds positive
     * values to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the spinner in place of the ride title and asks the app for a location check; the
     * result comes back later through onLocationReceived or one of the failure callbacks.
     */
    private void startUberFlow() {
        if(destroyed ) return;

        uberFlowStarted = true;
        findViewById(R.id.uber_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.uber_title).setVisibility(View.INVISIBLE);
        zomatoApp.locationListener.locationRequested = true;

        // The check is skipped when the app's location mode is 6 or a ride request is already
        // pending; the spinner stays visible in both cases.
        if (zomatoApp.locationMode != 6 && !uberRequestInFlight) {
            zomatoApp.startLocationCheck(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the restaurant lets onRestoreInstanceState rebuild the screen without the intent.
        if (outState != null) outState.putSerializable("restaurant", restaurant);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        if ((inState != null) && inState.containsKey("restaurant") && (inState.getSerializable("restaurant") != null)) {
            restaurant = (Restaurant2)inState.getSerializable("restaurant");
            // Restoring repeats setRestaurant and initRestaurantView, so new ride callbacks and a
            // new helper replace the ones from onCreate.
            setRestaurant(restaurant);
            initRestaurantView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps_respage);

        Bundle bun = getIntent().getExtras();
        // Must come before setRestaurant, which looks up the restaurant's city through the app
        // object.
        zomatoApp = ZomatoApp.getInstance();
        if(bun != null && bun.containsKey("restaurant")){
            restaurant = (Restaurant2) bun.getSerializable("restaurant");
            if (restaurant != null) setRestaurant(restaurant);
        }
        // From here on, location callbacks can arrive, even before the map has loaded.
        zomatoApp.locationListener.addListener(this);

        setupToolbar();
        // Does nothing when the extras held no restaurant, so the map is not loaded and the
        // control views stay unset.
        initRestaurantView();

    }

    private void setRestaurant( Restaurant2 restaurant) {
        if (restaurant != null) {
            // Copies the fields the rest of the screen reads, and looks up the city that decides
            // metric units and whether rides are offered.
            restaurantLatLng = new LatLng(restaurant.getLatitude(), restaurant.getLongitude());
            restaurantName = restaurant.getName();
            restaurantId = restaurant.getId();
            countryId = restaurant.getCountryID();
            city = zomatoApp.getCityDetails(restaurant.getCityId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {

        // Check that the response is a request for location settings
        if (requestCode == 1) {

            // Only results for request code 1 are handled; other codes and other result values
            // leave the state unchanged.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    AppUtils.logDebug("zll", "User agreed to make required location settings changes.");
                    startUberFlow();
                    break;
                case Activity.RESULT_CANCELED:
                    AppUtils.logDebug("zll", "User chose not to make required location settings changes.");
                    // Recorded so that onResume stops starting the flow and map setup skips the
                    // my-location layer.
                    locationSettingsDeclined = true;
                    break;
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the product callback update views from now on.
        resumed = true;

        if (zomatoApp != null && restaurant != null && city != null) {
            // Grouped as (app has a position or city AND restaurant is in that city or nearby) OR
            // app is at (0, 0), then AND the city offers rides and the restaurant is neither
            // opening soon nor temporarily closed. For example, with the app at (0, 0), current
            // city 5 and the restaurant in city 7, the first group fails but the (0, 0) case
            // passes, so the button is shown if the city allows it.
            if (((zomatoApp.latitude != 0 || zomatoApp.longitude != 0 || zomatoApp.currentCityId > 0) && (restaurant.getCityId() == zomatoApp.currentCityId || isNearby(zomatoApp.latitude, zomatoApp.longitude, restaurant.getLatitude(), restaurant.getLongitude())) || ((zomatoApp.latitude == 0 && zomatoApp.longitude == 0))) && (city != null && city.isUberEnabled() && !restaurant.isOpeningSoon() && !restaurant.isTempClosedFlag()))
                setUberButtonVisible(true);
            else
                setUberButtonVisible(false);
        }

        // Runs on every resume, so returning from the system settings screen with permission
        // granted restarts the flow.
        if (((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED) && !locationSettingsDeclined) {
            // The first resume only marks the flag; later resumes start the flow
            if(permissionRequested) {
                startUberFlow();
                if (map != null)
                    map.setMyLocationEnabled(true);
            }
            else
                permissionRequested = true;
        }

    }

    /**
     * Binds the layout's toolbar as the action bar and sets the map title on it.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.maps_toolbar);
        setUpActionBarFromXml(toolbar, ResourceUtils.getString(R.string.title_activity_maps));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The settings item is consumed with no action, and the home arrow acts like Back.
            case R.id.action_settings:
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The map is loaded only while map is null, and the runnable runs only after a load started by
     * this call; the view lookups and listeners below the if block run on every call, before the
     * map is ready.
     */
    private void setupMap(final Runnable runnable) {
        if (map == null) {
                final MapWrapperLayout layout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
                SupportMapFragment mapFrag = (SupportMapFragment) (getSupportFragmentManager().findFragmentById(R.id.map));

                mapFrag.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {

                        map = googleMap;
                        // A null map ends the screen with a toast asking for a Play services
                        // update.
                        if (map == null) {
                            Toast.makeText(MapsActivity.this, getResources().getString(R.string.update_google_play_services), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            if (map != null) {
                                // The my-location button stays off until the first fix turns it on
                                // in onLocationReceived.
                                map.getUiSettings().setMyLocationButtonEnabled(false);
                                map.getUiSettings().setMapToolbarEnabled(false);

                                // Hands the map and 10 dp in pixels to the wrapper layout that
                                // hosts the custom info window.
                                layout.init(map, dpToPx(MapsActivity.this, 10));

                                infoWindowView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_info_window, null);
                                restaurantSnippet = (RestaurantSnippetSmall) infoWindowView.findViewById(R.id.info_window_restaurant);
                                // The snippet is bound once here, so a restaurant set later does
                                // not reach this view.
                                restaurantSnippet.setRestaurant(restaurant);

                                // Returning true consumes the press, so the map's default move to
                                // the user's position does not run; with no fix yet, the press
                                // does nothing.
                                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                                    @Override
                                    public boolean onMyLocationButtonClick() {
                                        if (userLocation != null)
                                            if (showingUserLocation) {
                                                map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(userLocation.getLatitude(), userLocation.getLongitude())));
                                                showingUserLocation = false;
                                            } else {
                                                map.animateCamera(CameraUpdateFactory.newLatLng(restaurantLatLng));
                                                showingUserLocation = true;
                                            }
                                        return true;
                                    }
                                });

                                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                    @Override
                                    public View getInfoWindow(Marker marker) {
                                        // Returning null keeps the map's default info-window frame
                                        // and puts the view from getInfoContents inside it.
                                        return null;
                                    }

                                    @Override
                                    public View getInfoContents(Marker marker) {

                                        // Setting up the infoWindow with current's marker info
                                        layout.setMarkerWithInfoWindow(marker, infoWindowView);

                                        // Returning the view containing InfoWindow contents
                                        return infoWindowView;
                                    }
                                });

                            }

                            // Added after the listeners so the marker and its first camera move
                            // use the configured adapters.
                            addRestaurantMarker();

                            // With no fix yet, tapping the info window opens driving directions
                            // externally; once a fix exists, the directions header takes over that
                            // role.
                            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    if (userLocation == null)
                                        openDirections("DRIVING");
                                }
                            });

                            // Runs last, once the map, marker and listeners are ready.
                            if (runnable != null)
                                runnable.run();
                        }
                    }
                });
        }

        touchLayer = findViewById(R.id.map_touch_layer);
        controlsContainer = (LinearLayout) findViewById(R.id.map_controls_container);
        controlsHeader = findViewById(R.id.map_controls_header);
        controlsErrorContainer = (LinearLayout) findViewById(R.id.map_controls_error_container);

        touchLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                userMovedMap = true;

                // Returning false lets the touch pass through to the map below, so panning still
                // works.
                return false;
            }
        });

        // The directions header and the ride button container get the same white rounded
        // background with a light grey border.
        UiUtils.setRoundedStrokeBackground(controlsHeader, ContextCompat.getColor(this, R.color.color_white), 0.98f, false, this, getResources().getDimensionPixelOffset(R.dimen.zbutton_corner_radius), getResources().getDimensionPixelOffset(R.dimen.default_separator_height), ContextCompat.getColor(this, R.color.color_light_grey_with_alpha));
        UiUtils.setRoundedStrokeBackground(findViewById(R.id.uber_button_container), ContextCompat.getColor(this, R.color.color_white), 0.98f, false, this, getResources().getDimensionPixelOffset(R.dimen.zbutton_corner_radius), getResources().getDimensionPixelOffset(R.dimen.default_separator_height), ContextCompat.getColor(this, R.color.color_light_grey_with_alpha));
        controlsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDirections("DRIVING");
            }
        });
    }

    private void addRestaurantMarker() {
        try {
            if (map != null) {
                markerAnimating = true;
                showingUserLocation = true;
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(restaurantLatLng)
                        .title(restaurantName);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));

                map.addMarker(markerOptions);
                // Zooms to level 14 over 200 ms; markerAnimating is cleared whether the animation
                // finishes or is cancelled.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(restaurantLatLng, 14), 200, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        markerAnimating = false;
                    }

                    @Override
                    public void onCancel() {
                        markerAnimating = false;
                    }
                });
            }
        } catch (Throwable ex){
            // A failure while adding the marker is logged and the screen stays open without it.
            CrashReporter.logException(ex);
        }
    }

    /**
     * Walks the legs of the last directions result, and only DRIVING legs change the header and
     * the ride button; it then shows or hides the header, slides the controls in and may schedule
     * a recentering.
     */
    private void updateDirections() {
        if (directions != null) {
            ArrayList<DirectionsLeg> directionsList = directions.getItems();
            boolean hasDirectionsInfo = false;
            drivingDistanceKm = 0;
            for (DirectionsLeg leg : directionsList) {
                if (leg.getMode().name().equals("DRIVING")) {
                    ((ZTextView)controlsHeader.findViewById(R.id.direction_text)).setText(getResources().getString(R.string.directions_normal) + "  (" + leg.getDistance() + ")");
                    // Every character except digits and dots is stripped before parsing, e.g.
                    // "12.4 km" gives "12.4" and 12.4, and "1,200 m" gives "1200". A value in
                    // metres is turned into kilometres; other units are compared against the 50
                    // limit below as they are.
                    if (AppUtils.isDouble(leg.getDistance().replaceAll("[^0-9.]", ""))) {
                        drivingDistanceKm = Double.parseDouble(leg.getDistance().replaceAll("[^0-9.]", ""));
                        // The pattern needs a digit or dot, optional spaces, then a final "m":
                        // "800 m" matches and becomes 0.8, while "12.4 km" does not match because
                        // a "k" comes before the "m".
                        if (leg.getDistance().trim().matches(".*[0-9.]\\s*m")) drivingDistanceKm /= 1000;
                        // For example, "62 km" gives 62 > 50, so the button is hidden and the
                        // visibility check for this leg is skipped; hasDirectionsInfo is still set
                        // before the continue.
                        if (drivingDistanceKm > 50){
                            setUberButtonVisible(false);
                            hasDirectionsInfo = true;
                            continue;
                        }

                        // The same visibility rule as onResume, with a null check on the
                        // restaurant; legs of 50 or less can only show the button here, never hide
                        // it.
                        if (((restaurant != null) && ((zomatoApp.latitude != 0 || zomatoApp.longitude != 0 || zomatoApp.currentCityId > 0) && (restaurant.getCityId() == zomatoApp.currentCityId || isNearby(zomatoApp.latitude, zomatoApp.longitude, restaurant.getLatitude(), restaurant.getLongitude())) || ((zomatoApp.latitude == 0 && zomatoApp.longitude == 0))) && (city != null && city.isUberEnabled() && !restaurant.isTempClosedFlag() && !restaurant.isOpeningSoon()))) {
                            setUberButtonVisible(true);
                        }
                    }
                    // A driving leg whose distance has no number still counts, so the header shows
                    // its text.
                    hasDirectionsInfo = true;
                }
            }
            // The header is shown only when at least one driving leg was found.
            if (hasDirectionsInfo) {
                controlsHeader.setVisibility(View.VISIBLE);
            } else {
                controlsHeader.setVisibility(View.GONE);
            }
            // In that case the error panel replaces the header, and the ride button is hidden even
            // if a leg just showed it.
            if(!locationAvailable){
                controlsErrorContainer.setVisibility(View.VISIBLE);
                controlsHeader.setVisibility(View.INVISIBLE);
                setUberButtonVisible(false);
            }

            controlsContainer.setVisibility(View.VISIBLE);
            controlsShown = true;
            // The controls start shifted down by their own measured height and slide up to 0 in
            // 200 ms; a height of 0 (not yet measured) means no visible slide.
            controlsContainer.setTranslationY(controlsContainer.getMeasuredHeight());
            controlsContainer.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Recentering waits for the marker zoom to end; a slide that ends during the
                    // zoom schedules nothing.
                    if (!markerAnimating) {
                        scheduleCenterMap();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }

    public void requestDirections(final Location location) {

        // No directions are fetched while the screen is finishing or before a city is known, since
        // the city decides the distance units.
        if (isFinishing()) return;
        if (city == null) return;

        // From the fix to the restaurant; the last argument is true when the city does not use
        // metric units.
        DirectionsTask task = new DirectionsTask(this, new LatLng(location.getLatitude(), location.getLongitude()), restaurantLatLng, !city.isMetric()){

            @Override
            protected void onTaskStarted() {
            }

            @Override
            protected void onDirectionsLoaded(Directions rs) {

                // Any null result, or any result that arrives while finishing, shows the error
                // toast instead.
                if ((rs != null) && !MapsActivity.this.isFinishing()) {
                    directions = rs;
                    updateDirections();
                } else {
                    Toast.makeText(MapsActivity.this, getResources().getString(R.string.error_directions), Toast.LENGTH_LONG).show();
                }
            }
        };

        task.fetch();
    }

    private void trackEvent(String uberButtonSeen) {
        // Logs the event under the "MapsActivity" category with an empty label.
        EventTracker.trackEvent(this, "MapsActivity", uberButtonSeen, "");
    }

    @Override
    public void onLocationReceived(Location l) {
        locationAvailable = true;
        // Only the first fix does this work; a second fix neither repeats the directions request
        // nor replaces userLocation.
        if(!locationHandled) {
            requestDirections(l);
            locationHandled = true;
            userLocation = l;
            if (map != null)
                map.getUiSettings().setMyLocationButtonEnabled(true);
        }
        // Runs on every fix, so the ride button follows changes to the app's current city.
        if (!destroyed) {
            // Stricter than onResume: the restaurant's city must equal the app's current city, so
            // a nearby restaurant in another city does not reach the request below.
            if ((city != null) && city.isUberEnabled() && (zomatoApp != null) && city.getId() == zomatoApp.currentCityId) {
                if (((zomatoApp.latitude != 0 || zomatoApp.longitude != 0 || zomatoApp.currentCityId > 0) && (restaurant.getCityId() == zomatoApp.currentCityId || isNearby(zomatoApp.latitude, zomatoApp.longitude, restaurant.getLatitude(), restaurant.getLongitude())) || ((zomatoApp.latitude == 0 && zomatoApp.longitude == 0))) && (city != null && city.isUberEnabled() && !restaurant.isOpeningSoon() && !restaurant.isTempClosedFlag())) {
                    // The button container is shown before any products arrive; the product
                    // callback later fills in its title or hides it.
                    findViewById(R.id.uber_progress).setVisibility(View.GONE);
                    findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.uber_button_container).setVisibility(View.VISIBLE);
                    // uberRequestInFlight stops a second product request while one is pending. It
                    // is cleared on an empty result, on a passive success, on a price-estimate
                    // success, and on a failure of either request.
                    if (!uberRequestInFlight) {
                        uberRequestInFlight = true;
                        try {
                            uberRequested = false;
                            uberRideHelper.setCallback(uberListener);
                            uberRideHelper.execute();
                        } catch (Throwable e){
                            CrashReporter.logException(e);
                        }

                    }
                }
            } else if ((city != null) && (zomatoApp != null) && (city.getId()!= zomatoApp.currentCityId))
                setUberButtonVisible(false);
        }
    }

    /** The map needs the position only, not the city at it. */
    @Override
    public void onLocationAvailable() {
    }

    /**
     * Service errors, failed requests and disabled location all use the same quiet reset; only
     * "not found" opens the settings dialog.
     */
    @Override
    public void onLocationServiceError() {
        showLocationNotFound();
    }

    @Override
    public void onLocationNotFound() {
        showLocationErrorDialog();

        // Unlike showLocationNotFound, this reset also runs when the flow has not started.
        if (!destroyed && uberButtonVisible) {
            findViewById(R.id.uber_progress).setVisibility(View.GONE);
            findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLocationRequestFailed() {
        showLocationNotFound();
    }

    @Override
    public void onLocationDisabled() {
        showLocationNotFound();

    }

    /**
     * Acts only while the ride button is visible and the flow has started; it resets the spinner
     * and shows a short toast without a dialog.
     */
    private void showLocationNotFound() {
        if (!destroyed && uberButtonVisible) {
            if (uberFlowStarted) {
                findViewById(R.id.uber_progress).setVisibility(View.GONE);
                findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.could_not_detect_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setUberButtonVisible(boolean doVisible) {
        if (doVisible) {
            // A passive product request is started only when the app has coordinates and none is
            // pending; uberRequested is false, so success fills in the ETA without fetching
            // prices.
            if ((zomatoApp.latitude != 0 || zomatoApp.longitude != 0) && !uberRequestInFlight) {
                uberRequestInFlight = true;
                try {
                    uberRequested = false;
                    uberRideHelper.setCallback(uberListener);
                    uberRideHelper.execute();
                } catch (Exception | Error e) {
                    CrashReporter.logException(e);
                }
            }
            // The container appears here only if products are already known; otherwise the product
            // callback shows it after a fetch.
            if (uberProducts != null && !uberProducts.isEmpty())
                findViewById(R.id.uber_button_container).setVisibility(View.VISIBLE);
            findViewById(R.id.uber_button_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is accepted when no request is pending or the spinner is not showing.
                    if (!uberRequestInFlight || findViewById(R.id.uber_progress).getVisibility()!= View.VISIBLE) {
                        // With no coordinates, the location flow runs first and the product
                        // request follows from onLocationReceived.
                        if(zomatoApp.latitude == 0 && zomatoApp.longitude ==0 ) {
                            startUberFlow();
                        }
                        else{
                            findViewById(R.id.uber_progress).setVisibility(View.VISIBLE);
                            findViewById(R.id.uber_title).setVisibility(View.GONE);
                            uberRequestInFlight = true;
                            try {
                                // Marks this as a tapped request, so the product callback goes on
                                // to the price-estimate step; errors from starting it are
                                // swallowed.
                                uberRequested = true;
                                uberRideHelper.setCallback(uberListener);
                                uberRideHelper.execute();
                            }catch(Throwable t){

                            }

                        }
                    }
                }
            });
            uberButtonVisible = true;
            // Logged on every call that shows the button, so repeated resumes or directions
            // results each log the event.
            trackEvent("UberButtonSeen");
        } else {
            // Hiding leaves any pending request running; its callback may later show the container
            // again.
            findViewById(R.id.uber_button_container).setVisibility(View.GONE);
            uberButtonVisible = false;
        }
    }

    /**
     * Maps "WALKING" to w, "TRANSIT" to r and any other value to d, then builds a destination-only
     * URL, so the external app starts from its own position.
     */
    public void openDirections(String type) {
        String flag = "d";

        if (type.equals("WALKING")) {
            flag = "w";
        } else if (type.equals("TRANSIT")) {
            flag = "r";
        }

        // Locale.ENGLISH keeps a dot as the decimal separator in %f whatever the device language;
        // %f writes six decimals, for example 12.971599.
        String url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f&dirflg=%s",
                restaurantLatLng.latitude, restaurantLatLng.longitude, flag);

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));

        // Targets the Google Maps app directly first; if it can't be started, a plain VIEW intent
        // lets any installed handler open the URL, and if that fails too a toast is shown.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        } catch (Throwable e) {
            try {

                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
            } catch (Throwable et){
                Toast.makeText(this, "Please install a maps application", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Set before the listener is removed so that callbacks arriving during teardown already
        // see it.
        destroyed = true;
        zomatoApp.locationListener.removeListener(this);
        super.onDestroy();
    }

    /**
     * The dialog can be closed with Back, and its OK button opens the system location settings
     * before closing.
     */
    public void showLocationErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.maps_dialog_layout, null);

        ZTextView title = (ZTextView) view.findViewById(R.id.dialog_title);
        ZTextView dialog_text = (ZTextView) view.findViewById(R.id.dialog_text);
        ZButton ok = (ZButton) view.findViewById(R.id.ok);
        ZButton cancel = (ZButton) view.findViewById(R.id.cancel);

        title.setText(R.string.dialog_location_error_title);
        dialog_text.setText(R.string.dialog_location_error);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void centerOnRestaurant() {

        // Does nothing once the user has touched the map or before the map exists.
        if (!userMovedMap && map != null) {

            LatLng cameraCenterLatLng = restaurantLatLng;

            // Shift the center down by half the controls height so the marker stays visible above them
            int offset = controlsContainer.getMeasuredHeight() / 2;

            // The pixel offset is applied at the current zoom before the camera moves to zoom 14.
            // For example, with 300 px tall controls the offset is 150, so a restaurant at screen
            // y 800 gives a center at y 950 and the restaurant appears 150 px above the center.
            Projection pro = map.getProjection();
            Point point = pro.toScreenLocation(cameraCenterLatLng);
            point.y = (point.y + offset);
            LatLng desiredCenter = pro.fromScreenLocation(point);

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(desiredCenter, 14));
        }
    }

    public void scheduleCenterMap() {
        // The 200 ms delay runs after the controls finish sliding, so their final height is used
        // in the offset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // cameraCentered is set even when centerOnRestaurant returned early, so no later
                // attempt is made.
                if (userLocation != null && !cameraCentered) {
                    centerOnRestaurant();
                    cameraCentered = true;
                }
            }
        }, 200);
    }

    private void initRestaurantView() {

        if (restaurant != null) {
            restaurantLatLng = new LatLng(restaurant.getLatitude(), restaurant.getLongitude());
            // The callbacks must exist before the helper is used; both are rebuilt on each call,
            // for example after a restore.
            createUberCallbacks();
            // If the app has no coordinates yet, the helper's start point is (0, 0), and only
            // another call here changes it.
            uberRideHelper = new UberRideHelper(this, new LatLng(zomatoApp.latitude, zomatoApp.longitude), restaurantLatLng);
            setupMap(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main thread, then the flow starts, and the my-location layer
                    // is turned on only with fine location granted and the settings request not
                    // refused.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            startUberFlow();

                            if (((ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED) && !locationSettingsDeclined)
                                if (map != null)
                                    map.setMyLocationEnabled(true);
                        }
                    });
                }
            });
        }
    }

    private void createUberCallbacks() {
        uberListener = new ProgressCallback() {

            @Override
            public void onStart() {

                // Each product request starts by dropping the previous list, so a list from an
                // earlier request is not shown while this one runs.
                if (uberProducts != null) {
                    uberProducts.clear();
                }
                if (resumed && !destroyed) {
                    findViewById(R.id.uber_progress).setVisibility(View.VISIBLE);
                    findViewById(R.id.uber_title).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSuccess(Object data) {
                uberProducts = (ArrayList<UberProduct>) data;
                try {
                    if (resumed && !destroyed) {
                        // An empty or null result clears the pending flag, shows a "no cars" toast
                        // and hides the button.
                        if (uberProducts == null || uberProducts.isEmpty()) {
                            ((TextView) findViewById(R.id.uber_title)).setText(getResources().getString(R.string.ride_there_with_uber_title));
                            uberRequestInFlight = false;
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.uber_NO_CARS_AVAILABLE), Toast.LENGTH_SHORT).show();
                            setUberButtonVisible(false);
                        } else {
                            int minEta;
                            // Keeps the product with the smallest ETA; on ties the earliest in the
                            // list wins.
                            UberProduct fastestProduct = uberProducts.get(0);
                            for (UberProduct entry : uberProducts) {
                                UberProduct uberProduct = entry;
                                if (uberProduct.getEtaSeconds() < fastestProduct.getEtaSeconds()) {
                                    fastestProduct = uberProduct;
                                }
                            }

                            // Integer division truncates: 150 s gives 2 minutes and 59 s gives 0,
                            // which still uses the plural text.
                            minEta = fastestProduct.getEtaSeconds() / 60;

                            String uberText = ResourceUtils.getFormattedString(R.string.ride_there_with_uber_plural, minEta);

                            // The singular text is used only for exactly 1 minute.
                            if (minEta == 1) {
                                uberText = getResources().getString(R.string.ride_there_with_uber_singular, minEta);
                            }

                            ((TextView) findViewById(R.id.uber_title)).setText(uberText);
                            // Any failure in ETA tracking is ignored so the title update stands.
                            try {
                                uberRideHelper.trackEta(restaurantId, String.valueOf(minEta));
                            } catch (Throwable e) {
                            }
                            // A tapped request keeps uberRequestInFlight set until the price
                            // callback clears it; a passive one clears it here and shows the title
                            // and button.
                            if (uberRequested) {
                                uberRideHelper.setCallback(uberPriceListener);
                                uberRideHelper.setProducts(uberProducts);
                                uberRideHelper.requestPriceEstimates(restaurantId, String.valueOf(minEta));
                            } else {
                                uberRequestInFlight = false;
                                findViewById(R.id.uber_progress).setVisibility(View.GONE);
                                findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
                                findViewById(R.id.uber_button_container).setVisibility(View.VISIBLE);
                            }

                        }
                    }
                } catch (Throwable e){
                    // Errors while handling the list are logged, which can leave the spinner
                    // visible and the flag set.
                    CrashReporter.logException(e);
                }
            }

            @Override
            public void onFailure() {
                // The flag is cleared before the views so that a tap can start a new request; the
                // toast is shown even after onDestroy.
                uberRequestInFlight = false;
                if (!destroyed) {
                    findViewById(R.id.uber_progress).setVisibility(View.GONE);
                    findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
                }
                Toast.makeText(MapsActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_LONG).show();
            }
        };
        // Ends the tap path: it clears the pending flag and opens the ride options with the priced
        // products; a null or empty list shows nothing more.
        uberPriceListener = new ProgressCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                uberProducts = (ArrayList<UberProduct>) data;
                try {
                    if (!destroyed) {
                        uberRequestInFlight = false;
                        findViewById(R.id.uber_progress).setVisibility(View.GONE);
                        findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
                        if (uberProducts != null && !uberProducts.isEmpty() && !destroyed) {
                            // Passes the first fix as the pickup, which can still be null if the
                            // location came only from the app's stored coordinates.
                            UberBooking.showRideOptions(uberProducts, MapsActivity.this, "MapsActivity", restaurantId, restaurantLatLng, restaurantName, countryId, userLocation, restaurant != null ? restaurant.getUberDeeplinkInfo() : null, restaurant != null && restaurant.isHasImageMenu());
                        }
                    }
                } catch (Throwable e){
                    CrashReporter.logException(e);
                }

            }

            @Override
            public void onFailure() {
                uberRequestInFlight = false;
                if (!destroyed) {
                    findViewById(R.id.uber_progress).setVisibility(View.GONE);
                    findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
                }
                Toast.makeText(MapsActivity.this, getResources().getString(R.string.error_generic), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public void onBackPressed() {
        try {
            // Errors thrown by the default Back handling are logged instead of crashing the
            // screen.
            super.onBackPressed();
        } catch (Throwable e){
            CrashReporter.logException(e);
        }
    }

    private boolean isNearby(double lat1, double lon1, double lat2, double lon2) {
        // True only when the distance is strictly below 100, in the units returned by
        // AppUtils.haversineDistance.
        if (AppUtils.haversineDistance(lat1, lon1, lat2, lon2) < 100)
            return true;
        else
            return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 3 is handled; a grant starts the flow and turns on the my-location
        // layer at once.
        if (requestCode == 3) {
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startUberFlow();
                if (map != null)
                    map.setMyLocationEnabled(true);
            }
            else if(permissions.length > 0) {
                // A denial with a named permission shows the helper's explanation dialog for that
                // same permission and request code.
                PermissionHelper.requestPermission(new ActivityUtils.PermissionRequest(permissions[0], this), this, requestCode, true,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onRetryClicked() {

                            }

                            @Override
                            public void onIAmSureClicked() {
                                // Choosing to keep the permission denied puts the ride title back
                                // in place of the spinner.
                                findViewById(R.id.uber_progress).setVisibility(View.GONE);
                                findViewById(R.id.uber_title).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSettingsClicked() {

                                // back from the app's settings with the location allowed there, its resume starts the flow
                                permissionRequested = true;
                            }

                            @Override
                            public void onSettingsDialogDismissed() {

                            }

                            @Override
                            public void onPermissionAlwaysDenied() {

                            }
                        });
            }
        }
    }
}
