/*
 * Hosts the ordering restaurant-search screen. It adds a SearchRestaurants fragment, shows the
 * chosen delivery area in a toolbar header, and starts the restaurant search once OrderSDK's
 * location detection settles, whether detection succeeds, fails, times out or hits a network
 * error. Area picks arrive either as results from LocationSelectionActivity or as OrderSDK
 * callbacks, and both are funnelled through onActivityResult with result codes 101 (saved address)
 * and 102 (delivery subzone), which update the header and refresh the fragment. The
 * searchCallInitiated flag keeps the location callbacks from refreshing again once a search ran,
 * and isLocationSelectedManually keeps a background address lookup from replacing a header the
 * user just picked.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineCallbackStatus;
import com.freshdesk.hotline.UnreadCountCallback;
import com.library.zomato.ordering.R;
import com.zomato.data.models.DeliverySubzone;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.CommonLib;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.PreferencesManager;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZGeo;
import com.library.zomato.ordering.listeners.LocationChangedCallback;
import com.library.zomato.ordering.listeners.PassFilterData;
import com.library.zomato.ordering.listeners.ZomatoLocationCallback;
import com.library.zomato.ordering.order.filter.OrderSearchFilterFragment;
import com.library.zomato.ordering.order.filter.SearchFilterFragment;
import com.library.zomato.ordering.order.home.SearchRestaurants;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.util.FontLoader;
import com.zomato.ui.android.dialog.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RestaurantListActivity extends BaseAppCompactActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        LocationChangedCallback, PassFilterData, ZomatoLocationCallback, ChatConfigCallback {
    /**
     * When true, locationNotEnabled and onLocationTimedOut restart the location check instead of
     * searching. Those two handlers and onCoordinatesIdentified reset it to false.
     */
    public boolean mCurrentLocationClicked = false;
    private SearchRestaurants searchRestaurants = null;
    private Context mContext;
    /**
     * Set at the start of onDestroy; onAPICallFinished checks it so a chat-config fetch that ends
     * after teardown does not open a conversation.
     */
    private boolean destroyed = false;
    private OrderSDK orderSDK;
    /**
     * Becomes true only when initiateSearchRestaurantsCall actually refreshes an existing
     * fragment. The location callbacks test it so that repeated callbacks do not refresh again; a
     * granted location permission resets it.
     */
    private boolean searchCallInitiated;
    /**
     * Framework-fragment filter panel, created on first use by showFilterFragment and consulted by
     * onBackPressed.
     */
    private SearchFilterFragment filterFragment;
    /**
     * Store that displayLocalityFromResponse writes the detected subzone and city into.
     */
    private SharedPreferences prefs;
    TextView mNotificationCount;
    View mNotificationIcon;
    /**
     * Set when an area pick comes through onActivityResult; the next displayLocalityFromResponse
     * consumes it and skips one UpdateHeaderAddress lookup so the picked header stays.
     */
    boolean isLocationSelectedManually = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuisine_filter);
        mContext = this;
        prefs = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        orderSDK = OrderSDK.getInstance();
        // Registers for detection callbacks on orderSDK.zll and for area changes; onDestroy
        // removes both registrations.
        orderSDK.zll.addCallback(this);
        orderSDK.addLocationChangedCallback(this);
        searchCallInitiated = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A NoClassDefFoundError from the toolbar setup is logged rather than allowed to crash the
        // screen.
        try {
            toolbar.setBackgroundColor(getBaseContext().getResources().getColor(R.color.color_primary));
            setSupportActionBar(toolbar);
        } catch (NoClassDefFoundError e) {
            CrashReporter.logException(e);
        } //setup for action bar compat

        // The status bar colour is only set on Android L and later, and any failure there is
        // logged.
        if (ZUtil.isAndroidL()) {
            try {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.color_primary_dark));
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        // This must run before refreshKonotorMessageCount, because it assigns mNotificationCount
        // and the refresh does nothing while that view is null.
        setupActionBar(toolbar);

        // Reuses a SearchRestaurants fragment already in R.id.container, such as one restored
        // after recreation, instead of adding a second.
        instantiateSearchFragment();
        refreshKonotorMessageCount();
        // The receiver is registered on the application's LocalBroadcastManager, and onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(konotorBroadcastReceiver,
                new IntentFilter("HotlineUnreadMessageCountChanged"));
    }

    /**
     * Asks Hotline for the unread count asynchronously and sets the badge from the callback. For
     * example, a count of 3 shows "3", while 0 hides the badge.
     */
    private void refreshKonotorMessageCount() {
        ZUtil.ZLog("Konotor", "refreshKonotorMessageCount()");
        if (Hotline.getInstance(getApplicationContext()) != null && mNotificationCount != null) {
            Hotline.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(HotlineCallbackStatus hotlineCallbackStatus, int count) {
                    if (count > 0) {
                        mNotificationCount.setVisibility(View.VISIBLE);
                        mNotificationCount.setText("" + count);
                    } else {
                        mNotificationCount.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes to the fragment in R.id.filter_fragment only while the filter fragment is
        // attached and its mFilterPageState equals 10; in every other case the default back
        // handling runs.
        if (filterFragment != null && filterFragment.isAdded()
                && filterFragment.mFilterPageState == 10) {
            final ZomatoFragment frag = (ZomatoFragment) getFragmentManager().findFragmentById(R.id.filter_fragment);
            frag.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each broadcast triggers a fresh query for the count; the intent's own contents are not read.
     */
    private BroadcastReceiver konotorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZUtil.ZLog("Konotor", "refreshKonotorMessageCountBroadcast");
            refreshKonotorMessageCount();
        }
    };

    /**
     * True between onAPICallStarted and onAPICallFinished. While it is set, startChat does not
     * start another config fetch, so repeated taps cause no parallel fetches.
     */
    boolean getKonotorChatSettingsRunning = false;

    @Override
    public void onAPICallStarted(ChatType chatType) {
        getKonotorChatSettingsRunning = true;
        if (!destroyed) {

        }
    }

    /**
     * Opens the Hotline order conversation for whatever chat type finished, but only when the
     * activity is not destroyed; any exception thrown while opening it is logged.
     */
    @Override
    public void onAPICallFinished(ChatType chatType) {
        getKonotorChatSettingsRunning = false;
        if (!destroyed) {
            try {
                ZTracker.logGAEvent(RestaurantListActivity.this, "O2_CHAT", "Start", "SearchPage");
                Hotline.showConversations(getApplicationContext(), ZUtil.getOrderConversationOptions());
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

        }
    }

    /**
     * The early return keeps a single search fragment. A new fragment gets a copy of the launching
     * intent's extras, or an empty bundle when there are none, as its arguments.
     */
    private void instantiateSearchFragment() {
        searchRestaurants = (SearchRestaurants) getSupportFragmentManager().findFragmentById(R.id.container);
        if (searchRestaurants != null) {
            return;
        }
        Bundle bundle = null;
        if (getIntent().getExtras() != null) {
            bundle = new Bundle(getIntent().getExtras());
        } else {
            bundle = new Bundle();
        }
        searchRestaurants = new SearchRestaurants();
        searchRestaurants.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.container, searchRestaurants).commit();
    }

    /**
     * Hides the title and home affordances and wires three views. The locality header opens
     * location selection, the back arrow goes through onBackPressed so the filter-panel case still
     * applies, and the notification icon opens notifications or chat depending on
     * CommonLib.isKonotorEnabled.
     */
    private void setupActionBar(Toolbar toolbar) {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        findViewById(R.id.locality_header_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startLocationSelectionFragment("OrderHome");
            }
        });
        View orderBackArrow = findViewById(R.id.ordering_back_arrow);
        orderBackArrow.setVisibility(View.VISIBLE);
        orderBackArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mNotificationIcon = findViewById(R.id.notification_icon);
        mNotificationCount = (TextView) findViewById(R.id.notification_count);
        mNotificationCount.setTypeface(FontLoader.loadTypeface(mContext, FontLoader.FontStyle.Regular), Typeface.NORMAL);
        mNotificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonLib.isKonotorEnabled) {
                    navigateToNotifications(null);
                }else{
                    startChat();
                }
            }
        });
    }

    /**
     * Logs the tap together with the login state. Logged-in users see notifications directly;
     * everyone else is sent to login for result with request code 6 and source
     * "RestaurantListPage".
     */
    public void navigateToNotifications(View v) {
        ZTracker.logGAEvent(RestaurantListActivity.this, "O2_DRAWER", "Notifications",
                ZUtil.isUserLoggedIn(this) ? "loggedInUser" : "loggedOutUser");
        if (ZUtil.isUserLoggedIn(RestaurantListActivity.this)) {
            OrderSDK.getInstance().showNotifications(RestaurantListActivity.this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "RestaurantListPage");
            OrderSDK.getInstance().initiateLoginForResult(this, 6, bundle);
        }
    }

    /**
     * Logged-in users fetch the order chat config, with this activity as the ChatConfigCallback,
     * whose onAPICallFinished opens the conversation. Logged-out users go to login with request
     * code 9.
     */
    private void startChat() {
        if (ZUtil.isUserLoggedIn(RestaurantListActivity.this)) {
            if(!getKonotorChatSettingsRunning){
                ChatConfigLoader.fetchChatConfig(RestaurantListActivity.this, RestaurantListActivity.this, ChatType.ORDER);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "RestaurantListPage");
            OrderSDK.getInstance().initiateLoginForResult(this, 9, bundle);
        }
    }

    /**
     * The picked area comes back to onActivityResult under REQUEST_CODE_SELECT_LOCATION with
     * result 101 or 102.
     */
    public void startLocationSelectionFragment(String callSource) {
        Intent intent = new Intent(mContext, LocationSelectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("call_source", callSource);
        bundle.putBoolean("LocationSelectionFragment", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, ZUtil.REQUEST_CODE_SELECT_LOCATION);
    }

    /**
     * Searches by the subzone id currently held in orderSDK. If no fragment exists yet, it only
     * creates one and leaves searchCallInitiated false, so a later callback can still trigger a
     * refresh.
     */
    private void initiateSearchRestaurantsCall() {
        ZUtil.ZLog("zll", " initiateSearchRestaurantsCall()");
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID", orderSDK.deliverySubzoneId);
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", null);
        if (searchRestaurants != null) {
            searchRestaurants.refresh(bundle, false, true);
            searchCallInitiated = true;
        } else {
            instantiateSearchFragment();
        }
    }

    public void showLocality() {
        findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the header text from the uppercased city_name, a " - " separator and the subzone
     * name. For example, "pune" and "Baner" give "PUNE - Baner"; a blank city gives just "Baner";
     * and two blank names give an empty string, which hides the header container.
     */
    public void displayLocalityFromResponse(String subzone_name, String cityName, int subzone_id, String city_name, int city_id) {
        String areaName = "";
        if (city_name != null && city_name.trim().length() > 0) {
            areaName = city_name.toUpperCase() + " - ";
        }
        if (subzone_name != null && subzone_name.trim().length() > 0) {
            areaName += subzone_name;
        }
        TextView localityHeader = ((TextView) findViewById(R.id.locality_header));
        // The text is replaced only when the header is empty or still shows the detecting_location
        // placeholder, so a name the user already picked is not overwritten.
        if (localityHeader.getText() == null
                || localityHeader.getText().toString().trim().length() == 0
                || getResources().getString(R.string.detecting_location).equals(localityHeader.getText().toString())) {
            localityHeader.setText(areaName);
        }

        // Once API params are ready, either the manual-pick flag is consumed or a background
        // lookup runs that may swap the header for a saved address in this subzone.
        if (ApiParams.isReady(getApplicationContext())) {
            if (isLocationSelectedManually) {
                isLocationSelectedManually = false;
            } else {
                new UpdateHeaderAddress(subzone_id, subzone_name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        if (areaName.trim().length() > 0) {
            findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.locality_header_container).setVisibility(View.GONE);
        }


        // Subzone name and id are always saved. City, delivery fields and OrderSDK state change
        // only when city_id is positive, and cityChangeCallback is then told the new city. commit
        // writes synchronously.
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("PREF_KEY_SUBZONE_NAME", subzone_name);
            prefsEditor.putInt("PREF_KEY_SUBZONE_ID", subzone_id);
            if (city_id > 0) {
                orderSDK.city_id = city_id;
                orderSDK.deliverySubzoneId = subzone_id;
                orderSDK.deliverySubzoneName = subzone_name;
                PreferencesManager.putInt("o2_city_id", city_id);
                prefsEditor.putInt("city_id", city_id);
                prefsEditor.putInt("delivery_locality", subzone_id);
                prefsEditor.putString("delivery_location", subzone_name);
                prefsEditor.putBoolean("delivery_subzone_selected", true);
                orderSDK.cityChangeCallback(city_id);
            }
            prefsEditor.commit();
        }
    }

    /**
     * If the panel is already attached it is toggled with filterPageUpOrDown; otherwise it is
     * created from the given sorts and selections. The event is logged in both cases, unless there
     * is no fragment manager.
     */
    public void showFilterFragment(String availableSorts, HashMap<String, String> filterSelectedOptionsMap) {
        if (filterFragment != null && filterFragment.isAdded()) {
            filterFragment.filterPageUpOrDown();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            filterFragment = OrderSearchFilterFragment.newInstance(availableSorts,
                    filterSelectedOptionsMap);
            fragmentManager.beginTransaction()
                    .add(R.id.filter_fragment, filterFragment)
                    .commit();
            // Running the add at once makes isAdded true right away, so a second call toggles the
            // panel instead of stacking another fragment.
            fragmentManager.executePendingTransactions();
        }
        ZTracker.logGAEvent(RestaurantListActivity.this, "O2_FILTERS", "Filters", "");
    }

    /**
     * Only resets the current-location flag; the coordinates are not used here.
     */
    @Override
    public void onCoordinatesIdentified(Location location) {

        ZUtil.ZLog("zll", " onCoordinatesIdentified()");
        if (mCurrentLocationClicked) {
            mCurrentLocationClicked = false;
        }
    }

    /**
     * Searches only when orderSDK has a nonzero current city or a positive subzone id, and only if
     * no search has run yet.
     */
    @Override
    public void onLocationIdentified() {
        ZUtil.ZLog("zll", " onLocationIdentified() " + searchCallInitiated);
        if (orderSDK.currentCity != 0 || orderSDK.deliverySubzoneId > 0) {
            if (!searchCallInitiated) {
                initiateSearchRestaurantsCall();
            }
        }
    }

    /**
     * Applies the same rule as the overload without arguments; the ZGeo argument is not read.
     */
    @Override
    public void onLocationIdentified(ZGeo zGeo) {
        ZUtil.ZLog("zll", " onLocationIdentified(ZGeo) " + searchCallInitiated);
        if (orderSDK.currentCity != 0 || orderSDK.deliverySubzoneId > 0) {
            if (!searchCallInitiated) {
                initiateSearchRestaurantsCall();
            }
        }
    }

    /**
     * Unlike the other handlers, this one searches without checking searchCallInitiated, so it
     * refreshes even after an earlier search.
     */
    @Override
    public void onLocationNotIdentified() {
        ZUtil.ZLog("zll", " onLocationNotIdentified()");
        initiateSearchRestaurantsCall();
    }

    @Override
    public void onDifferentCityIdentified() {
    }

    /**
     * After a tap on current location, detection is restarted and the header is shown again if it
     * still has text. Otherwise the first search runs with whatever subzone orderSDK holds.
     */
    @Override
    public void locationNotEnabled() {
        ZUtil.ZLog("zll", " locationNotEnabled()" + searchCallInitiated + " " + mCurrentLocationClicked);
        if (mCurrentLocationClicked) {
            //code on failure
            orderSDK.startLocationCheck(RestaurantListActivity.this);
            mCurrentLocationClicked = false;
            TextView localityHeader = ((TextView) findViewById(R.id.locality_header));
            String subzoneName = localityHeader.getText().toString();
            if (!subzoneName.equals("")) {
                findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
            }
        } else {
            if (!searchCallInitiated) {
                initiateSearchRestaurantsCall();
            }
        }
    }

    /**
     * Handled the same way as locationNotEnabled.
     */
    @Override
    public void onLocationTimedOut() {
        ZUtil.ZLog("zll", " onLocationTimedOut() " + orderSDK.state + " " + mCurrentLocationClicked);
        if (mCurrentLocationClicked) {
            //code on failure
            orderSDK.startLocationCheck(RestaurantListActivity.this);
            mCurrentLocationClicked = false;
            TextView localityHeader = ((TextView) findViewById(R.id.locality_header));
            String subzoneName = localityHeader.getText().toString();
            if (!subzoneName.equals("")) {
                findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
            }
        } else {
            if (!searchCallInitiated) {
                initiateSearchRestaurantsCall();
            }
        }
    }


    /**
     * A network error during detection still starts the first search, using the subzone already
     * held.
     */
    @Override
    public void onNetworkError() {
        ZUtil.ZLog("zll", " onNetworkError()");
        if (!searchCallInitiated) {
            initiateSearchRestaurantsCall();
        }
    }

    /**
     * Area changes pushed by OrderSDK are routed through the same path as picks from
     * LocationSelectionActivity; null is ignored.
     */
    @Override
    public void locationChanged(DeliverySubzone zomatoLocation) {
        ZUtil.ZLog("Home", "locationChanged");
        if (zomatoLocation != null) {
            locationSelected(zomatoLocation);
        }
    }

    /**
     * Saved-address changes pushed by OrderSDK are handled like result 101; null is ignored.
     */
    @Override
    public void addressChanged(UserAddress userAddress) {
        ZUtil.ZLog("Home", "addressChanged");
        if (userAddress != null) {
            addressSelected(userAddress);
        }
    }

    /**
     * Nests the fields under "addressSelectedBundle" together with the "addressSelected" marker
     * that the 101 branch requires, then calls onActivityResult directly with result 101.
     */
    private void addressSelected(UserAddress userAddress) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID", userAddress.getDeliverySubzoneId());
        bundle.putString("BUNDLE_KEY_LOCALITY_NAME", userAddress.getDeliverySubzoneName());
        bundle.putString("BUNDLE_KEY_ADDRESS_ALIAS", userAddress.getAlias());
        bundle.putInt("BUNDLE_KEY_ADDRESS_ID", userAddress.getId());
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", userAddress);
        bundle.putBoolean("addressSelected", true);
        intent.putExtra("addressSelectedBundle", bundle);
        onActivityResult(ZUtil.REQUEST_CODE_SELECT_LOCATION, 101, intent);
    }

    /**
     * Puts the fields straight into the intent extras, where the 102 branch reads them, and calls
     * onActivityResult directly with result 102.
     */
    private void locationSelected(DeliverySubzone selectedLocation) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_SELECTED_LOCATION", selectedLocation);
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID", selectedLocation.getSubzoneId());
        bundle.putString("BUNDLE_KEY_LOCALITY_NAME", selectedLocation.getDeliverySubzoneName());
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", null);
        intent.putExtras(bundle);
        onActivityResult(ZUtil.REQUEST_CODE_SELECT_LOCATION, 102, intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ZUtil.REQUEST_CODE_SELECT_LOCATION) {
            if (resultCode == 101) {
                // Result 101 carries its data in a nested bundle, and nothing happens unless that
                // bundle has the "addressSelected" marker.
                Bundle bundle = data.getBundleExtra("addressSelectedBundle");
                if (bundle != null && bundle.containsKey("addressSelected")) {
                    isLocationSelectedManually = true;
                    UserAddress userAddress = (UserAddress) bundle.get("BUNDLE_KEY_SELECTED_ADDRESS");
                    if (userAddress != null && userAddress.getId() > 0) {
                        //in this case, the address is selected from ordering, and hence locationChanged callback will get triggered and we don't want that to happen.
                        //so, removing the callback here and adding it back once the address is selected.
                        orderSDK.removeLocationChangedCallback(this);
                        // Only saved addresses with a positive id are pushed to OrderSDK. Without
                        // the unregistering above, this push would call back into addressChanged
                        // and run this path again.
                        orderSDK.addressChanged(userAddress);
                        orderSDK.addLocationChangedCallback(this);
                    }

                    // The header is the uppercased alias plus the locality, for example "HOME -
                    // Baner"; a blank alias shows only the locality.
                    String localityName = bundle.getString("BUNDLE_KEY_LOCALITY_NAME", "");
                    String addressAlias = bundle.getString("BUNDLE_KEY_ADDRESS_ALIAS", "");
                    if (addressAlias != null && addressAlias.trim().length() > 0) {
                        ((TextView) findViewById(R.id.locality_header)).setText(addressAlias.toUpperCase(Locale.getDefault()) + " - " + localityName);
                    } else {
                        ((TextView) findViewById(R.id.locality_header)).setText(localityName);
                    }
                    findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);

                    // The whole nested bundle, including the address fields, is passed on to the
                    // fragment.
                    if (searchRestaurants != null) {
                        //refresh searchRestaurants fragment
                        searchRestaurants.refresh(bundle, false, true);
                    } else {
                        instantiateSearchFragment();
                    }
                }
            } else if (resultCode == 102) {
                // Result 102 reads the extras directly and needs the locality id key to be
                // present.
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("BUNDLE_KEY_LOCALITY_ID")) {
                    isLocationSelectedManually = true;
                    // Only a DeliverySubzone object is pushed to OrderSDK, and it is pushed with
                    // this activity unregistered for the same reason as in the address branch.
                    if (bundle.containsKey("BUNDLE_KEY_SELECTED_LOCATION")
                            && bundle.getSerializable("BUNDLE_KEY_SELECTED_LOCATION") != null
                            && bundle.getSerializable("BUNDLE_KEY_SELECTED_LOCATION") instanceof DeliverySubzone) {
                        //in this case, the location is selected from ordering, and hence locationChanged callback will get triggered and we don't want that to happen.
                        //so, removing the callback here and adding it back once the location is selected.
                        orderSDK.removeLocationChangedCallback(this);
                        orderSDK.locationChanged((DeliverySubzone) bundle.getSerializable("BUNDLE_KEY_SELECTED_LOCATION"));
                        orderSDK.addLocationChangedCallback(this);
                    }
                    // The header changes only when a locality name was supplied.
                    if (bundle.containsKey("BUNDLE_KEY_LOCALITY_NAME")) {
                        findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.locality_header)).setText(bundle.getString("BUNDLE_KEY_LOCALITY_NAME"));
                    }
                    if (searchRestaurants != null) {
                        //refresh searchRestaurants fragment
                        searchRestaurants.refresh(bundle, false, true);
                    } else {
                        instantiateSearchFragment();
                    }
                }
            }
        } else if (requestCode == 120) {
            // For request code 120, the screen closes only on RESULT_OK with both "killParent" and
            // "is_pre_order" true in the extras.
            if (resultCode == Activity.RESULT_OK
                    && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("killParent")
                    && data.getExtras().getBoolean("killParent", false)
                    && data.getExtras().getBoolean("is_pre_order", false)) {
                // As the default app it opens the order status page; otherwise it broadcasts
                // LOCAL_BROADCAST_EXIT_PRE_ORDER with the same two flags. It finishes in both
                // cases.
                if (OrderSDK.getInstance().isDefaultApp()) {
                    navigateToStatusPage();
                } else {
                    Intent intent = new Intent("LOCAL_BROADCAST_EXIT_PRE_ORDER");
                    intent.putExtra("killParent", true);
                    intent.putExtra("is_pre_order", true);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
                finish();
            }
        } else if (requestCode == 999) {
            // For request code 999, OK restarts location detection, cancel falls back to the first
            // search, and any other result code is ignored.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    ZUtil.ZLog("zll", "User agreed to make required location settings changes.");
                    orderSDK.startLocationCheck(RestaurantListActivity.this);
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    ZUtil.ZLog("zll", "User chose not to make required location settings changes.");
                    if (!searchCallInitiated) {
                        initiateSearchRestaurantsCall();
                    }
                    break;
            }
        }
    }

    /**
     * Opens ZFragmentContainerActivity with the "OrderStatusFragment" flag set.
     */
    public void navigateToStatusPage() {
        Intent intent = new Intent(RestaurantListActivity.this, ZFragmentContainerActivity.class);
        intent.putExtra("OrderStatusFragment", true);
        startActivity(intent);
    }

    /**
     * Makes sure the fragment exists first. A positive subzone id is applied before the filter map
     * is passed on, while zero or a negative id leaves the subzone unchanged.
     */
    @Override
    public void passFilterData(HashMap<String, String> filterSelectedOptionsMap, int fetchDeliverableRestaurantsForSubzoneID) {
        if (searchRestaurants == null) {
            instantiateSearchFragment();
        }
        if (fetchDeliverableRestaurantsForSubzoneID > 0) {
            searchRestaurants.updateDeliverySubZone(fetchDeliverableRestaurantsForSubzoneID);
        }
        searchRestaurants.passFilterData(filterSelectedOptionsMap);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // A search starts here for every request code, using the subzone currently in orderSDK.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZUtil.ZLog("SearchRestaurants", "onRequestPermissionsResult in ZomatoOrderingHome:" + requestCode);
        initiateSearchRestaurantsCall();
        if (requestCode == 3) {
            // A value of 0 is PackageManager.PERMISSION_GRANTED, and only the first permission's
            // result is examined.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                searchCallInitiated = false; // the search above had no position yet: the area found now starts one
                orderSDK.startLocationCheck(RestaurantListActivity.this);
                return;
            }
            // an interrupted request delivers empty arrays
            if (permissions.length > 0) {
                // On denial, the first permission is asked for again through PermissionHelper with
                // the same request code.
                PermissionHelper.requestPermission(new ActivityUtils.PermissionRequest(permissions[0], RestaurantListActivity.this),
                        RestaurantListActivity.this, requestCode, true, null);
            }
        }
    }

    /**
     * The flag is set before teardown so that a late chat-config finish is ignored. Failures while
     * unregistering are logged, and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        try {
            orderSDK.removeLocationChangedCallback(this);
            orderSDK.zll.removeCallback(this);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(konotorBroadcastReceiver);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The badge is refreshed each time the screen returns to the foreground, and any exception is
     * logged.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            refreshKonotorMessageCount();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Fetches the user's saved addresses on a worker thread. On the UI thread it then prefills the
     * header and the search fragment when exactly one saved address lies in the given subzone.
     */
    private class UpdateHeaderAddress extends AsyncTask<Void, Void, Boolean> {
        private int currentDeliverySubzoneId;
        private String deliverySubzoneName;
        private User user;

        public UpdateHeaderAddress(int currentDeliverySubzoneId, String deliverySubzoneName) {
            this.currentDeliverySubzoneId = currentDeliverySubzoneId;
            this.deliverySubzoneName = deliverySubzoneName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ApiClient.getBaseUrl() + "order/address/get_user_addresses.json?" + ApiParams.getQueryString();
                ZUtil.ZLog("updated url", url);
                // Any exception here, or a null result, makes the task report false, and
                // onPostExecute then does nothing.
                user = (User) RequestWrapper.requestHttpThenCache(url, "UserData", -1);
                if (user != null) {
                    return true;
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                ArrayList<UserAddress> userAddressList = user.getAddresses();
                if (userAddressList == null || userAddressList.size() <= 0) {
                    return;
                }
                // Counts saved addresses in the subzone and stops at the second match. For
                // example, subzones [12, 7, 12] with a current id of 12 give a count of 2 and no
                // prefill, while [12, 7] give 1 and a prefill.
                int currentAddressesWithSubzone = 0;
                UserAddress currentAddressToBeDisplayed = null;
                for (int i = 0; i < userAddressList.size(); i++) {
                    if (userAddressList.get(i).getDeliverySubzoneId() == currentDeliverySubzoneId) {
                        currentAddressToBeDisplayed = userAddressList.get(i);
                        currentAddressesWithSubzone += 1;
                        if (currentAddressesWithSubzone > 1) {
                            break;
                        }
                    }
                }
                //if only one address exists for that subzone, pre-fill it
                if (currentAddressesWithSubzone == 1 && currentAddressToBeDisplayed != null) {
                    String addressAlias = currentAddressToBeDisplayed.getAlias();
                    String deliverySubzoneName = currentAddressToBeDisplayed.getDeliverySubzoneName();

                    // The header uses the same alias-and-locality format as the 101 result branch.
                    if (addressAlias != null && addressAlias.trim().length() > 0) {
                        ((TextView) findViewById(R.id.locality_header)).setText(addressAlias.toUpperCase(Locale.getDefault()) + " - " + deliverySubzoneName);
                    } else {
                        ((TextView) findViewById(R.id.locality_header)).setText(deliverySubzoneName);
                    }

                    // The matched address is handed to the fragment, which is created first when
                    // missing.
                    if (searchRestaurants != null) {
                        searchRestaurants.setUserSelectedAddress(currentAddressToBeDisplayed);
                    } else {
                        instantiateSearchFragment();
                        searchRestaurants.setUserSelectedAddress(currentAddressToBeDisplayed);
                    }
                }
            }
        }
    }
}
