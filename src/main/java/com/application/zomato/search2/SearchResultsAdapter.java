/*
 * Adapts a mixed list of search results for an Android list view and turns taps on restaurant
 * cards into new screens plus analytics events. The constructor logs a serve event for each ad in
 * any ServedAd entry, resets ad tracking and reads whether table booking is active from the host
 * activity. For each row, getView picks a recycled or newly inflated layout and caches its child
 * views in a RestaurantViewHolder stored as the view tag. bindRestaurantView then hides ad and
 * sponsored parts left over from earlier rows, fills the card and attaches listeners. Those
 * listeners, and the SearchResultListener callbacks, call the open* methods, which start
 * activities and report through trackButtonTap, trackConversion and logSearchAction.
 */
package com.application.zomato.search2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.DailyMenuActivity;
import com.application.zomato.activities.ShowPhotos;
import com.application.zomato.activities.TextMenuActivity;
import com.application.zomato.ads.AdsInitializer;
import com.application.zomato.ads.reveal.RevealAdFrameLayout;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.main.ads.AdClickHelper;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.BankOffer;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.ServedAd;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.restaurant.CallOrderBookDailyMenuButton;
import com.application.zomato.restaurant.RestaurantClickListener;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.RestaurantListFragment;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.search.SlotAdapter;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.views.customViews.DailyMenuSnippet;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.views.NoSwipeBannerViewPager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.utils.ViewUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Event;
import com.zomato.model.RedMembership;
import com.zomato.model.TimingSlot;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements RestaurantCardHolder.SearchResultListener, so the callback methods and the listeners
 * built in bindRestaurantView share the same open-and-track methods. This keeps navigation and
 * tracking the same no matter which path delivers a tap.
 */
public class SearchResultsAdapter extends BaseAdapter implements RestaurantCardHolder.SearchResultListener {
    private final String title = "Search Results";
    int itemCount = 0;
    /**
     * Holds entries of more than one type: getView binds only Restaurant2 entries, and
     * trackAdServes counts ServedAd entries. setItems replaces the whole list.
     */
    private ArrayList<Object> items;
    private Fragment fragment;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Only its offer flag is read, once, in the constructor.
     */
    private CityInfo userSettings;
    /**
     * Width in pixels, used to size the four photo tiles, the ad pager and the card's minimum
     * width.
     */
    private int screenWidth;
    private Activity activity;
    private double latitude;
    private double longitude;
    /**
     * Application singleton that supplies the current city's details for the pager ratio and the
     * user's coordinates for the distance check.
     */
    private ZomatoApp app;
    private SharedPreferences prefs;
    /**
     * Passed into each ad serve tracking call. It is false unless the constructor receives
     * non-null city settings.
     */
    private boolean isOfferEnabled = false;
    /**
     * Selects the online ordering event action and is passed to AdClickHelper. Nothing in this
     * class sets it to true.
     */
    private boolean isFromSearchPage = false;
    private HashMap<Integer, Integer> positionMap = new HashMap<>();
    /**
     * Sent as search_id with every logSearchAction event, so actions can be matched to one search.
     */
    private String searchId = "";
    /**
     * Sent in intent extras and as the second argument of every trackButtonTap event. The
     * constructor stores its own triggerIdentifier argument in internalReferrer, so this field
     * keeps "search_page".
     */
    private String triggerIdentifier = "search_page";
    /**
     * Ad source passed to AdItem.buildTrackingParams when serves are tracked.
     */
    private AdSource searchFilter;
    /**
     * Sent as the source of button taps. trackConversion includes it only when it is not blank.
     */
    private String internalReferrer = "";
    private String searchType = "";
    private int selectedIndex = -1;
    /**
     * While false, menu and restaurant page intents also carry FROM_SEARCH_KEY and the
     * restaurant's own search position.
     */
    private boolean isFromHome = false;
    /**
     * Table finder mode: cards show a horizontal list of deal slots instead of the reserve
     * container, booking info text can appear, and the restaurant page gets the table finder data
     * and deal slots.
     */
    private boolean isTableFinder = false;
    /**
     * Receives a tapped deal slot. Slot taps do nothing when it is null.
     */
    private DealSlotListener dealSlotListener;
    /**
     * Shared with the restaurant page: openRestaurantPage writes country code and id into its
     * booking object before it passes the object in the bundle.
     */
    private TableFinderData tableFinderData;
    /**
     * Computed once in the constructor. bindRestaurantView recomputes the same condition into a
     * local for each row instead of reading this field.
     */
    private boolean isTableBookingActive = false;
    /**
     * Passed as flowName to the restaurant page and as the booking source in table reservation
     * detail tracking.
     */
    private String bookingSource;

    /**
     * Both context and activity are taken from fragment.getActivity(), so the fragment must be
     * non-null and attached when the adapter is built. Later calls such as startActivity rely on
     * that activity.
     */
    public SearchResultsAdapter(int count, ArrayList<Object> items, LayoutInflater inflater, Fragment fragment, CityInfo userSettings, int screenWidth,
                                double latitude, double longitude, SharedPreferences prefs, String searchId, AdSource searchFilter, String triggerIdentifier,
                                String searchType, RestaurantListFragment restaurantListFragment) {
        this.items = items;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.inflater = inflater;
        this.userSettings = userSettings;
        this.screenWidth = screenWidth;
        this.activity = fragment.getActivity();
        this.latitude = latitude;
        this.longitude = longitude;
        app = ZomatoApp.getInstance();

        // With null settings the offer flag stays false, and ad serve tracking reports offers as
        // disabled.
        if (userSettings != null)
            this.isOfferEnabled = userSettings.isOfferEnabled();

        this.prefs = prefs;

        this.searchId = searchId;
        this.searchFilter = searchFilter;
        // The triggerIdentifier argument becomes internalReferrer here. The triggerIdentifier
        // field itself is not assigned.
        this.internalReferrer = triggerIdentifier;
        this.searchType = searchType;

        // Serve tracking runs over the list passed to the constructor, so lists set later through
        // setItems are not tracked. Table booking state is read last, once the fragment fields are
        // set.
        trackAdServes();
        initAds();
        updateTableBookingState();
    }

    /**
     * Gets the current state of table booking from teh search results acitivity through the fragment
     */
    private void updateTableBookingState() {
        // Table booking counts as active only when the fragment is attached, its activity is a
        // SearchResultsActivity that is not finishing, and the filter data exists with a location
        // set and no map search. Any exception is logged to CrashReporter and the flag keeps its
        // previous value, which is false at first.
        try {
            FragmentActivity activity = null;
            if (fragment != null
                    && fragment.isAdded()
                    && fragment.getActivity() != null
                    && !DeviceUtils.isActivityFinishing(fragment.getActivity())) {
                activity = fragment.getActivity();
            }
            if (activity != null
                    && activity instanceof SearchResultsActivity) {
                isTableBookingActive = (((SearchResultsActivity) activity).getFilterData() != null &&
                        ((SearchResultsActivity) activity).getFilterData().isLocationSet() &&
                        !((SearchResultsActivity) activity).getFilterData().isMapSearch());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Sends one "jadtracking" event per ad. count is the 1-based position of the item in the whole
     * list, largeCount counts ServedAd items seen so far, and ad_total numbers ads within one
     * ServedAd. Example: items [Restaurant2, ServedAd with two ads] send two events, both with
     * count 2 and largeCount 1, and ad_total 1 then 2. A null list or a ServedAd with null ads
     * sends nothing.
     */
    private void trackAdServes() {
        if (items != null) {
            int count = 0, largeCount = 0;
            for (Object item : items) {
                count++;
                if (item instanceof ServedAd) {
                    largeCount++;
                    ArrayList<AdItem> ads = ((ServedAd) item).getAdItems();
                    if (ads != null) {
                        int ad_total = 0;
                        for (AdItem ad : ads) {
                            ad_total++;
                            AnalyticsTracker.track("jadtracking", ad.buildTrackingParams(searchFilter, ad_total, "serve", "search", count, largeCount, isOfferEnabled), "", "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the shared ads initializer and clears AdsAdapter tracking state each time a new adapter
     * is built.
     */
    private void initAds() {
        AdsInitializer.initialize();
        AdsAdapter.clearTracking();
    }

    /**
     * Only delegates to the base class. setItems calls it after it swaps the list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Logs the "TRBookingStarted" screen event. Source is "TRSearchResult" when the host activity
     * has filter data and "OtherSearchResults" otherwise. The activity is cast to
     * SearchResultsActivity. Any exception while the parameters are built, including from that
     * cast, is logged to CrashReporter and no event is sent.
     */
    @NonNull
    private void trackBookingStarted(Restaurant2 restaurant, int position) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            if (activity != null) {
                if (((SearchResultsActivity) activity).hasFilterData()) {
                    params.put("source", "TRSearchResult");
                } else {
                    params.put("source", "OtherSearchResults");
                }
            }

            if (restaurant != null) {
                params.putAll(Analytics.getAllRestaurantParams(restaurant));
            }
            // Position is always added, but the event is logged only inside the non-null
            // restaurant branch below. A null restaurant therefore sends nothing.
            params.put("Position", position);

            if (restaurant != null) {
                // Joins the types with commas and no trailing comma. typeIndex is pre-incremented,
                // so only the last element skips the comma. Example: ["Cafe", "Bar"] gives
                // "Cafe,Bar"; an empty list gives "".
                String types = "";
                int typeIndex = 0;
                for (String type : restaurant.getEstablishmentTypes()) {
                    if (++typeIndex < restaurant.getEstablishmentTypes().size()) {
                        types += type + ",";
                    } else {
                        types += type;
                    }
                }
                params.put("EstablishmentType", types);
                // Medio support takes precedence over the mezzo provider. Providers not in the
                // switch leave the type as "".
                String restType = "";
                if (restaurant.isMedioSupport()) {
                    restType = "Medio";
                } else {
                    switch (restaurant.getMezzoProvider()) {
                        case "ZOMATO_BOOK":
                            restType = "ZomatoBook";
                            break;
                        case "DIMMI":
                            restType = "Dimmi";
                            break;
                        case "BOOKATABLE":
                            restType = "BookATable";
                            break;
                        case "SHAWMAN":
                            restType = "Shawman";
                            break;
                        default:
                            break;
                    }
                }
                params.put("RestaurantType", restType);
                // HasOffer and HasEvent are sent as 0/1 integers, while HasSpecialEvent is sent as
                // a boolean.
                params.put("HasOffer", CollectionUtils.isNullOrEmpty(restaurant.getDeliveryOffers()) ? 0 : 1);
                params.put("HasSpecialEvent", !CollectionUtils.isNullOrEmpty(restaurant.getSpecialEvents()));
                params.put("HasEvent", CollectionUtils.isNullOrEmpty(restaurant.getEvents()) ? 0 : 1);
                Analytics.logScreen("TRBookingStarted", params);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onUrlClick(String url) {
        // The same method serves the more-locations link when the restaurant has a chain URL.
        DeviceUtils.openUrl(activity, url);
    }

    @Override
    public void onRestaurantClick(Restaurant2 restaurant, int position) {
        // Only records the chain page tap. It opens nothing itself.
        trackButtonTap("opened_chain_page", internalReferrer, position);
    }

    @Override
    public void onBookClick(Restaurant2 restaurant, int position) {
        // Opens the reservation flow before it logs the start event. The tap handler on the card's
        // book button uses the same order.
        openTableReservation(restaurant, position);
        trackBookingStarted(restaurant, position);
    }

    @Override
    public void onDailyMenuClick(Restaurant2 restaurant, int position) {
        openDailyMenu(restaurant, position);
        // Tracks the menu event even when openDailyMenu does nothing because the restaurant has no
        // daily menus.
        trackSearchEvent("Menu_" + restaurant.getId());
    }

    @Override
    public void onCardClick(Restaurant2 restaurant, int position) {
        openRestaurantPage(restaurant, position);
    }

    @Override
    public void onO2OrderClick(Restaurant2 restaurant, int position) {
        openOrderingFlow(restaurant, position);
    }

    @Override
    public void onMorePhotosClick(Restaurant2 restaurant, int position) {
        openPhotos(restaurant, position);
    }

    @Override
    public void onPhotoClick(Restaurant2 restaurant, int position) {
        openPhoto(restaurant, position);
    }

    @Override
    public void onRestaurantTap(Restaurant2 restaurant, int position) {
        openMenu(restaurant, position);
    }

    /**
     * Reveal ad callbacks have empty bodies, so taps on reveal ads or their background cause no
     * action in this adapter.
     */
    @Override
    public void onRevealAdClick(SpotlightAd ad) {

    }

    @Override
    public void onRevealBackgroundClick(SpotlightAd ad) {

    }

    @Override
    public void onAdClick(AdItem adItem, int position) {
        // Passes fixed page and label values with the card position, so every ad opened from these
        // results is attributed to the search page.
        AdClickHelper.openAdTarget(adItem, activity, isFromSearchPage, "search_page", "sponsored", position, searchType, "ads_source_search");
    }

    @Override
    public void onDealSlotClick(DealSlot slot, Restaurant2 restaurant) {
        // Only tracks the slot tap. Navigation for slots happens through DealSlotListener in the
        // slot adapter path instead.
        TrackingUtils.trackTableResDetail(context.getApplicationContext(), restaurant, "timeSlotFromSearch", "", restaurant.getMezzoProvider(), bookingSource, "RestaurantListFragment");
    }

    /**
     * Does nothing when the restaurant has no daily menus. The time extra is added only when both
     * start and end exist: start "12:00" and end "15:00" give "12:00-15:00". The tap is tracked
     * only after the activity is started.
     */
    private void openDailyMenu(Restaurant2 restaurant, int position) {
        if (hasDailyMenu(restaurant)) {
            Intent intent = new Intent(activity, DailyMenuActivity.class);
            intent.putExtra("name", restaurant.getName());
            intent.putExtra("daily_menu_list", restaurant.getDailyMenus());
            if (restaurant.getDailyMenuStart() != null && restaurant.getDailyMenuEnd() != null) {
                String dailyMenuTime = restaurant.getDailyMenuStart() + "-" + restaurant.getDailyMenuEnd();
                intent.putExtra("daily_menu_time", dailyMenuTime);
            }
            context.startActivity(intent);

            trackButtonTap("opened_daily_menu", internalReferrer, position);
        }
    }

    /**
     * True only for a non-null, non-empty daily menu list. The restaurant itself must be non-null.
     */
    private boolean hasDailyMenu(Restaurant2 restaurant) {
        return restaurant.getDailyMenus() != null
                && !restaurant.getDailyMenus().isEmpty();
    }

    private void openOrderingFlow(Restaurant2 restaurant, int position) {
        // The O2Discovery event uses the restaurant id as its label. startOnlineOrdering then
        // sends its own O2Discovery event without a label.
        AnalyticsTracker.track(AnalyticsEventBuilder.create().setAction("O2Discovery").setLabel(String.valueOf(restaurant.getId())).build());
        startOnlineOrdering(restaurant, position);
    }

    /**
     * Starts no activity directly. It hands the restaurant to BookingManager.startTracking and
     * makes five tracking calls: search action "reserve", conversion "TRFlowEntered", the button
     * tap, a BookTableAndroid event and the entry button event.
     */
    private void openTableReservation(Restaurant2 restaurant, int position) {
        logSearchAction(restaurant, "reserve");

        trackConversion(restaurant, "TRFlowEntered", position);

        BookingManager.startTracking(activity, restaurant, "searchPage");

        trackButtonTap("opened_table_reservation_page", internalReferrer, position);

        //tracking reserve table click from card
        String label = "search_results/" + restaurant.getName() + "/" + restaurant.getId();
        // Label example: a restaurant named "Cafe" with id 12 gives "search_results/Cafe/12".
        EventTracker.trackEvent(activity, "BookTableAndroid", "SelectBooking", label);

        TrackingUtils.trackEntryButton(restaurant, "searchPage",
                "search page", "");
    }

    /**
     * Picks the menu screen in this order: a "text" menu type opens TextMenuActivity, else daily
     * menus open DailyMenuActivity, else ZMenuGallery opens. paymentMode stays "" for text menus
     * and for galleries of restaurants not delivering now, and trackConversion still receives that
     * empty type.
     */
    private void openMenu(Restaurant2 restaurant, int position) {
        trackSearchEvent("Menu_" + restaurant.getId());
        logSearchAction(restaurant, "menu");

        String paymentMode = "";
        if (restaurant.getMenuType() != null && restaurant.getMenuType().equals("text")) {
            Intent intent = new Intent(activity, TextMenuActivity.class);
            intent.putExtra("name", restaurant.getName());
            intent.putExtra("res_id", restaurant.getId());
            intent.putExtra("city_id", restaurant.getCityId());
            intent.putExtra("rest", restaurant);
            activity.startActivity(intent);
        } else if (hasDailyMenu(restaurant)) {
            Intent intent = new Intent(activity, DailyMenuActivity.class);
            intent.putExtra("daily_menu_list", restaurant.getDailyMenus());
            if (restaurant.getDailyMenuStart() != null && restaurant.getDailyMenuEnd() != null) {
                String dailyMenuTime = restaurant.getDailyMenuStart() + "-" + restaurant.getDailyMenuEnd();
                intent.putExtra("daily_menu_time", dailyMenuTime);
            }
            activity.startActivity(intent);
            paymentMode = "DailyMenuViewed";
        } else {
            Intent intent = new Intent(activity, ZMenuGallery.class);
            // Ordering extras are added only when the restaurant has online delivery and is
            // delivering now. Only the first offer whose type is "DELIVERY" is attached, and the
            // loop stops there.
            if (restaurant.isHasOnlineDelivery() && restaurant.isDeliveringNow()) {
                intent.putExtra("order_online", restaurant.getOnlineOrderUrl());
                intent.putExtra("trigger_identifier", triggerIdentifier);
                intent.putExtra("is_pre_address", restaurant.getIsPreAddress());
                intent.putExtra("res_id", restaurant.getId());
                if (restaurant.getDeliveryOffers() != null && restaurant.getDeliveryOffers().size() > 0) {
                    for (int i = 0; i < restaurant.getDeliveryOffers().size(); i++) {
                        if (restaurant.getDeliveryOffers().get(i).getType().equals("DELIVERY")) {
                            intent.putExtra("delivery_offer", restaurant.getDeliveryOffers().get(i));
                            break;
                        }
                    }
                }
                paymentMode = "MenuViewed";
            }
            if (!isFromHome) {
                intent.putExtra("FROM_SEARCH_KEY", true);
                intent.putExtra("SEARCH_POSITION_KEY", restaurant.getSearchPosition());
            }
            if (restaurant.getRedMembership() != null && restaurant.getRedMembership().isShowMenuFlag()) {
                intent.putExtra("menu_red_data", restaurant.getRedMembership());
            }
            // The gallery always starts at position 0 in menu mode, whatever card position was
            // tapped.
            intent.putExtra("position", 0);
            intent.putExtra("type", "menu");
            intent.putExtra("res_id", restaurant.getId());
            intent.putExtra("res_phone", restaurant.getPhone());
            intent.putExtra("subzone_id", restaurant.getSubzoneId());
            intent.putExtra("vendor_id", restaurant.getVendorId());
            intent.putExtra("is_ad", false);
            intent.putExtra("from_search", true);
            activity.startActivity(intent);
        }

        trackButtonTap("opened_menu", internalReferrer, position);
        trackConversion(restaurant, paymentMode, position);
    }

    /**
     * Wraps openMenu so the listener keeps the restaurant and card position from bind time.
     */
    @NonNull
    private View.OnClickListener createMenuClickListener(final Restaurant2 restaurant, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(restaurant, position);
            }
        };
    }

    /**
     * O2 digital menus get a RestaurantClickListener; every other case opens the menu. The digital
     * O2 menu event is tracked when the listener is created, which happens during binding, not
     * when the tile is tapped.
     */
    @NonNull
    private View.OnClickListener createClickListener(final Restaurant2 restaurant, final int position) {
        View.OnClickListener listener;
        if (restaurant.isDigitalMenuEnabled()) {
            if (restaurant.isO2MenuAvailable()) { //Digital Menu o2.
                String label = String.valueOf(restaurant.getId());
                EventTracker.trackDigitalO2Menu(label);
                listener = new RestaurantClickListener(context, restaurant, "SearchResults", internalReferrer);
            } else { //Digital Menu non-o2.
                listener = createMenuClickListener(restaurant, position);
            }
        } else { // No Digital Menu
            listener = createMenuClickListener(restaurant, position);
        }
        return listener;
    }

    /**
     * Opens the full photo list. The guard compares the photo count with the given position, so
     * nothing happens when the count is at or below it. The ad flag is true only when the
     * restaurant is neither opening soon nor temporarily closed and its photo ad mode is 1.
     */
    private void openPhotos(Restaurant2 restaurant, int position) {

        if (restaurant.getPhotoCount() > position) {
            Intent intent = new Intent(activity, ShowPhotos.class);
            intent.putExtra("restaurant_object", restaurant);
            intent.putExtra("source", "restaurant_page");
            intent.putExtra("trigger_identifier", triggerIdentifier);
            intent.putExtra("res_name", restaurant.getName());
            intent.putExtra("is_ad", false);
            intent.putExtra("from_search", true);
            intent.putExtra("isShowPhotosAdd", !(restaurant.isOpeningSoon() || restaurant.isTempClosedFlag()) && restaurant.getPhotoAdMode() == 1 ? true : false);
            activity.startActivity(intent);
            trackButtonTap("opened_photos_page", internalReferrer, position);

            logSearchAction(restaurant, "photos_thumbnail");

            trackConversion(restaurant, "PhotosViewed", position);
        }
    }

    /**
     * Opens the gallery at the tapped photo index. Example: photo count 10 and position 2 open
     * photo 2; photo count 2 and position 2 do nothing.
     */
    private void openPhoto(Restaurant2 restaurant, int position) {
        if (restaurant.getPhotoCount() > position) {
            Intent intent = new Intent(activity, ZGallery.class);
            intent.putExtra("source", "restaurant_page");
            intent.putExtra("fromShowPhotos", true);
            intent.putExtra("restaurant_id", restaurant.getId());
            intent.putExtra("restaurant_name", restaurant.getName());
            intent.putExtra("photo_id_array", restaurant.getPhotoIds());
            intent.putExtra("position", position);
            intent.putExtra("total_photo_count", restaurant.getPhotoCount());
            intent.putExtra("res_id", restaurant.getId());
            activity.startActivity(intent);
            trackButtonTap("opened_photo", internalReferrer, position);

            logSearchAction(restaurant, "photos_thumbnail");

            trackConversion(restaurant, "PhotoViewed", position);
        }
    }

    /**
     * Starts a new search screen for the restaurant's chain, using the restaurant's search params
     * and trigger "chain". The title falls back to the generic search header when the name is
     * blank.
     */
    private void openChainSearchResults(Restaurant2 restaurant) {
        Intent intent = new Intent(activity.getApplicationContext(), SearchResultsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("type", searchType);

        String searchTitle = activity.getResources().getString(R.string.search_header);
        String header = StringUtils.isBlank(restaurant.getName()) ? searchTitle : restaurant.getName();
        bundle.putString("search_title", header);

        bundle.putString("EXTRA_SEARCH_PARAMS", restaurant.getSearchParams());
        bundle.putString("trigger_identifier", "chain");

        bundle.putString("trigger_page", "search_page");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Everything is passed in one bundle under the "Init" extra. The restaurant is converted with
     * toRestaurant before it is stored.
     */
    private void openRestaurantPage(Restaurant2 restaurant, int position) {
        logSearchAction(restaurant, "res_page");

        trackButtonTap("visited_restaurant_page", internalReferrer, position);

        Bundle b = new Bundle();
        b.putString("Source", "Search Results");
        b.putSerializable("Restaurant", restaurant.toRestaurant(restaurant));
        b.putInt("res_id", restaurant.getId());
        b.putBoolean("is_ad", false);
        b.putString("flowName", bookingSource);
        b.putString("trigger_identifier", triggerIdentifier);
        b.putBoolean("from_search", true);
        b.putString("flowName", bookingSource);
        b.putBoolean("HideOrderForRed", restaurant.isOrderHiddenForRed());

        if (isTableFinder && tableFinderData != null) {
            // The country code is copied into the booking only when the restaurant has a non-blank
            // ISD code. The country id is copied only when the location also has a non-zero zone
            // id. Both writes change the shared tableFinderData object.
            if (tableFinderData != null && tableFinderData.getAddBooking() != null && !StringUtils.isBlank(restaurant.getCountryISDCode())) {
                tableFinderData.getAddBooking().setCountryCode(String.valueOf(restaurant.getCountryISDCode()));
                if (restaurant.getLocation() != null && restaurant.getLocation().getZoneId() != 0) {
                    tableFinderData.getAddBooking().setCountryId(restaurant.getCountryID());
                }
            }
            // Replaces the "Source" value put above with "from_tr", and adds the table finder data
            // and the restaurant's deal slots.
            b.putSerializable("Source", "from_tr");
            b.putSerializable("tr_info", tableFinderData);
            b.putSerializable("deal_slots", restaurant.getDealSlots());
        }

        if (!isFromHome) {
            b.putBoolean("FROM_SEARCH_KEY", true);
            b.putInt("SEARCH_POSITION_KEY", restaurant.getSearchPosition());
        }

        // The order-app flag is set only when ordering is supported, an order URL exists, the
        // restaurant delivers online and is delivering now, and online ordering is enabled in the
        // app.
        if (restaurant.isOnlineOrderingSupported() && restaurant.getOnlineOrderUrl() != null && restaurant.isHasOnlineDelivery() && restaurant.isDeliveringNow()) {
            if (AppUtils.isOnlineOrderingEnabled()) {
                AnalyticsTracker.track(AnalyticsEventBuilder.create().setAction("O2SearchPageRestaurant").setLabel(String.valueOf(restaurant.getId())).build());
                b.putBoolean(ZomatoApp.fromOrderAppKey, true);
            }
        }

        // The intent is built with the application context but started from the activity, so it
        // needs no new-task flag.
        Intent intent = new Intent(activity.getApplicationContext(), RestaurantPage.class);
        intent.putExtra("Init", b);
        activity.startActivity(intent);
    }

    private void startOnlineOrdering(Restaurant2 restaurant, int position) {
        // A null restaurant does nothing.
        if (restaurant != null) {

            // A failure while building or sending the tracking event is logged and does not stop
            // the ordering flow. A missing "uid" preference gives a label such as
            // "resid_12&userId_0".
            try {
                String action = isFromSearchPage ? "ButtonTappedFromSearchPage" : "ButtonTappedFromNearbyPage";

                EventTracker.trackEvent(activity, "Online Ordering",
                        action, "resid_" + restaurant.getId()
                                + "&" + "userId_" + prefs.getInt("uid", 0));
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            Bundle bundle = new Bundle();
            bundle.putString("Source", "SearchResultSnippet");
            bundle.putInt("res_id", restaurant.getId());
            bundle.putInt("vendor_id", restaurant.getVendorId());
            bundle.putInt("subzone_id", restaurant.getSubzoneId());
            bundle.putString("Flow", "Search");

            // Uses the fragment's current activity, so the fragment must still be attached when
            // the O2 button is tapped.
            OrderSDK.startOnlineOrdering(restaurant.getId(), restaurant.getIsPreAddress(), fragment.getActivity(), bundle);

            AnalyticsTracker.track(AnalyticsEventBuilder.create("O2Discovery", ""), "", "");

            // The search action, button tap and "O2FlowEntered" conversion are recorded only after
            // OrderSDK has been asked to start ordering.
            logSearchAction(restaurant, "order");

            trackButtonTap("opened_o2_menu", internalReferrer, position);

            trackConversion(restaurant, "O2FlowEntered", position);

        }
    }

    /**
     * SearchPosition is the raw 0-based card position, while trackButtonTap sends position + 1.
     * Card 0 is reported as 0 here and as "1" there. InternalReferrer is left out when blank.
     */
    private void trackConversion(Restaurant2 res, String type, int cardPosition) {
        final HashMap<String, Object> params = new HashMap<>();
        if (res != null) {
            params.putAll(Analytics.getRestaurantParams(res));
        }
        params.put("Type", type);
        if (!StringUtils.isBlank(internalReferrer)) {
            params.put("InternalReferrer", internalReferrer);
        }

        params.put("SearchPosition", cardPosition);
        params.put("Page", "SearchResultsPage");
        Analytics.logScreen("S&Dconversion", params);

    }

    /*
     *  Logs actions against a given search
     */
    private void logSearchAction(Restaurant2 restaurant, String action) {
        // The LinkedHashMap keeps keys in insertion order: action, search_id, res_id, ranking.
        // Ranking is the restaurant's own search position, not the card position. Any exception,
        // such as a null restaurant, is logged and the event is skipped.
        try {
            Map<String, String> props = new LinkedHashMap<>(4);

            props.put("action", action);
            props.put("search_id", searchId);
            props.put("res_id", Integer.toString(restaurant.getId()));
            props.put("ranking", Integer.toString(restaurant.getSearchPosition()));

            AnalyticsTracker.track("search.log.action", props, "", "");
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private void trackButtonTap(String button, String source, int position) {
        // Sends a 1-based position: card 0 is reported as "1".
        AnalyticsTracker.track(button, triggerIdentifier, source, (position + 1) + "", "button_tap");
    }

    private void trackSearchEvent(String eventAction) {
        // Sent under the "Search" category with an empty label.
        EventTracker.trackEvent(activity, "Search", eventAction, "");
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getView is not called.
        return CollectionUtils.isNullOrEmpty(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise a position outside the list throws from
        // ArrayList.get.
        return CollectionUtils.isNullOrEmpty(items) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions and hasStableIds returns false, so ids change whenever the list
        // changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Only swaps the list and notifies. Ad serve tracking and table booking state are not
     * recomputed for the new items.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is read before the view is chosen, because reuse depends on whether it is a
        // Restaurant2.
        Object item = items.get(position);
        View v;
        // A recycled view is reused only when it contains the ad pager and either the pager is
        // hidden or the item is not a restaurant. The reused view is the restaurant_view child,
        // not the recycled root. The loading layout from bindRestaurantView has no ad pager, so it
        // is never reused and a fresh layout is inflated instead.
        if (convertView == null) {
            v = inflater.inflate(R.layout.restaurant_details_2, parent, false);
        } else {
            View adpager = convertView.findViewById(R.id.ad_pager);
            if (adpager != null && (adpager.getVisibility() != View.VISIBLE || !(item instanceof Restaurant2)))
                v = convertView.findViewById(R.id.restaurant_view);
            else
                v = inflater.inflate(R.layout.restaurant_details_2, parent, false);
        }

        // Holder pattern, cache views layout objects in view tag
        RestaurantViewHolder holder = (RestaurantViewHolder) v.getTag();

        // A view without a tag gets a new holder, built once and stored on that view so later
        // binds skip the findViewById lookups.
        if (holder == null) {
            holder = createViewHolder(v);
            v.setTag(holder);
        }

        // Items of other types are returned without binding. bindRestaurantView may also return a
        // separate loading layout in place of v.
        if (item instanceof Restaurant2) {
            v = bindRestaurantView(position, (Restaurant2) item, v, holder);
        }

        return v;
    }

    @NonNull
    private RestaurantViewHolder createViewHolder(View v) {
        RestaurantViewHolder holder = new RestaurantViewHolder();
        holder.adPager = (NoSwipeBannerViewPager) v.findViewById(R.id.ad_pager);
        holder.adPager.canHaveFullWidth(false);
        holder.adsRecyclerView = (RecyclerView) v.findViewById(R.id.ads_recycler_view);
        holder.sponsoredRecyclerView = (RecyclerView) v.findViewById(R.id.sponsored_recycler_view);
        holder.restaurantView = (LinearLayout) v.findViewById(R.id.restaurant_view);
        // Reads the city from the application's current city id, not from the userSettings passed
        // to the constructor.
        CityInfo cityInfo = app.getCityDetails(app.cityId);

        if (cityInfo != null && cityInfo.isOfferEnabled()) {
            holder.adPager.setPageWidthRatio(0.4f);
        } else {
            holder.adPager.setPageWidthRatio(0.8f);
        }
        holder.sponsoredText = (TextView) v.findViewById(R.id.sponsored_text);
        holder.ratingSeparator = v.findViewById(R.id.rest_rating_seperator);
        holder.infoContainer = v.findViewById(R.id.info_container);
        holder.keyValueContainer = v.findViewById(R.id.key_value_container);
        holder.stampBadgeContainer = v.findViewById(R.id.stamp_badge_container);
        holder.restaurantName = (TextView) v.findViewById(R.id.restaurant_name);
        holder.distanceText = (TextView) v.findViewById(R.id.distance_friendly);
        holder.restaurantLocality = (TextView) v.findViewById(R.id.restaurant_locality);
        holder.reviewCount = (TextView) v.findViewById(R.id.review_count_textview);
        holder.bookmarkCount = (TextView) v.findViewById(R.id.bookmark_count_textview);
        holder.firstDot = (TextView) v.findViewById(R.id.first_dot);
        holder.secondDot = (TextView) v.findViewById(R.id.second_dot);
        holder.beenThereCount = (TextView) v.findViewById(R.id.been_there_count_textview);
        holder.restaurantDetailsText = (LinearLayout) v.findViewById(R.id.restaurant_details_textview);
        holder.ratingView = (ZRatingView) v.findViewById(R.id.rating_view);

        View container = v.findViewById(R.id.restaurant_rating_container);
        container.setPadding(0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small));

        holder.openingSoonText = (TextView) v.findViewById(R.id.opening_soon);
        holder.establishmentNewText = (TextView) v.findViewById(R.id.estab_new_tv);
        holder.establishmentType = (TextView) v.findViewById(R.id.establishment_type);
        holder.costNewText = (TextView) holder.keyValueContainer.findViewById(R.id.cost_new_tv);
        holder.costForTwoKey = (TextView) holder.keyValueContainer.findViewById(R.id.cost_for_two_key);
        holder.timingsNewText = (TextView) holder.keyValueContainer.findViewById(R.id.timings_new_tv);
        holder.timingsKey = (TextView) holder.keyValueContainer.findViewById(R.id.timings_key);
        holder.offerNewText = (TextView) holder.keyValueContainer.findViewById(R.id.offer_new_tv);
        holder.offersKey = (TextView) holder.keyValueContainer.findViewById(R.id.offers_key);
        holder.eventNewText = (TextView) holder.keyValueContainer.findViewById(R.id.event_new_tv);
        holder.eventKey = (TextView) holder.keyValueContainer.findViewById(R.id.event_key);
        holder.reviewNewText = (TextView) holder.infoContainer.findViewById(R.id.review_new_tv);
        holder.dishNewText = (TextView) holder.infoContainer.findViewById(R.id.dish_new_tv);
        holder.dailyMenuSnippet = (DailyMenuSnippet) v.findViewById(R.id.daily_menu_snippet);
        holder.dailyMenuSeparator = v.findViewById(R.id.separator_search_snippet_daily_menu);

        holder.imagesContainer = v.findViewById(R.id.restaurant_images_container);
        holder.image1 = (RoundedImageView) v.findViewById(R.id.image_1);
        holder.menuText = (TextView) v.findViewById(R.id.menu_text);
        holder.image1Container = (RelativeLayout) v.findViewById(R.id.image1_container);
        holder.image2 = (RoundedImageView) v.findViewById(R.id.image_2);
        holder.image3 = (RoundedImageView) v.findViewById(R.id.image_3);
        holder.image4 = (RoundedImageView) v.findViewById(R.id.image_4);
        holder.image4Container = (RelativeLayout) v.findViewById(R.id.image4_container);
        holder.photoOverlayText = (TextView) v.findViewById(R.id.photo_text_overlay);

        holder.image1.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));
        holder.image2.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));
        holder.image3.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));
        holder.image4.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));

        // Four tiles share the width left after two side paddings and three gaps. Example:
        // screenWidth 1080, padding_small 8 and padding_side 16 give (1080 - 24 - 32) / 4 = 256
        // pixels. Integer division drops any remainder.
        int width = (screenWidth -
                context.getResources().getDimensionPixelOffset(R.dimen.padding_small) * 3 -
                context.getResources().getDimensionPixelOffset(R.dimen.padding_side) * 2) / 4;
        // Only heights are set. The tiles' widths come from the layout itself.
        holder.image1Container.getLayoutParams().height = width;
        holder.image2.getLayoutParams().height = width;
        holder.image3.getLayoutParams().height = width;
        holder.image4.getLayoutParams().height = width;

        holder.reserveTableContainer = v.findViewById(R.id.reservetable_order_container);
        holder.tableFinderSlots = (RecyclerView) v.findViewById(R.id.table_finder_slots_recycler_view);
        holder.tableFinderNoSlotsText = (TextView) v.findViewById(R.id.table_finder_no_slots_restaurant_list_page);

        holder.orderButton = (CallOrderBookDailyMenuButton) v.findViewById(R.id.button_search_snippet_order_book_daily_menu);

        holder.moreLocationsText = (ZTextView) v.findViewById(R.id.list_item_more_locations);
        holder.moreLocationsContainer = v.findViewById(R.id.list_item_more_locations_container);

        View text = v.findViewById(R.id.sponsored_text);
        text.setPadding((int) (ResourceUtils.getDimension(R.dimen.padding_side)), (int) ResourceUtils.getDimension(R.dimen.padding_regular), 0, (int) ResourceUtils.getDimension(R.dimen.padding_small));

        // Side padding with clipToPadding off lets neighbouring pages show at the edges. The
        // margin is half the side padding, and one page is kept offscreen on each side.
        holder.adPager.setPadding((int) ResourceUtils.getDimension(R.dimen.padding_side), 0, (int) ResourceUtils.getDimension(R.dimen.padding_side), 0);
        holder.adPager.setPageMargin((int) ResourceUtils.getDimension(R.dimen.padding_side) / 2);
        holder.adPager.setOffscreenPageLimit(1);
        holder.adPager.setClipToPadding(false);
        holder.adPager.getLayoutParams().width = screenWidth;
        holder.topSeparator = v.findViewById(R.id.restaurant_details_top_separator);

        holder.bookingInfoText = (ZTextView) v.findViewById(R.id.table_booking_confirmation_info);
        holder.revealAdContainer = (RevealAdFrameLayout) v.findViewById(R.id.container_search_item_reveal_ad);
        holder.revealBackground = (ImageView) v.findViewById(R.id.iv_search_adapter_reveal_background);
        holder.revealCollapsed = (ImageView) v.findViewById(R.id.iv_search_adapter_reveal_collapsed);
        holder.resultsItemContainer = v.findViewById(R.id.container_search_results_item);
        holder.revealGradient = v.findViewById(R.id.view_search_results_reveal_gradient);
        holder.adContainer = (FrameLayout) v.findViewById(R.id.adview_container_search);
        holder.adView = (NativeExpressAdView) v.findViewById(R.id.adview_search);
        holder.redImage = (ImageView) v.findViewById(R.id.red_imageview);
        holder.redKnowMoreText = (TextView) v.findViewById(R.id.red_know_more);
        holder.redView = (LinearLayout) v.findViewById(R.id.red_view);
        return holder;
    }

    /**
     * First resets a possibly recycled view: it hides ad containers, reveal and sponsored parts,
     * shows rating and info parts, and clears adapters left by ad rows. It then fills the card for
     * restaurants with a positive id. For any other restaurant it returns a separate loading row.
     */
    @NonNull
    private View bindRestaurantView(final int position, final Restaurant2 restaurant, final View v, @NonNull final RestaurantViewHolder holder) {

        holder.adContainer.setVisibility(View.GONE);

        holder.restaurantView.setMinimumWidth(screenWidth);

        // The first card outside table finder mode gets top padding and no separator. Every other
        // card gets a separator and no padding.
        if (position == 0 && !isTableFinder) {
            holder.restaurantView.setPadding(0, (int) context.getResources().getDimension(R.dimen.padding_medium), 0, 0);
            holder.topSeparator.setVisibility(View.GONE);
        } else {
            holder.restaurantView.setPadding(0, 0, 0, 0);
            holder.topSeparator.setVisibility(View.VISIBLE);
        }
        holder.revealAdContainer.setVisibility(View.GONE);
        holder.resultsItemContainer.setPadding(0, 0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_material_default));
        // Visibility is compared before it is set throughout, so a view already in the wanted
        // state is not set again.
        if (holder.sponsoredText.getVisibility() != View.GONE)
            holder.sponsoredText.setVisibility(View.GONE);

        holder.restaurantView.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
        UiUtils.setElevationCompat(holder.restaurantView, 1f, true);

        if (holder.sponsoredRecyclerView.getVisibility() != View.GONE)
            holder.sponsoredRecyclerView.setVisibility(View.GONE);

        if (holder.adPager.getVisibility() != View.GONE)
            holder.adPager.setVisibility(View.GONE);

        if (holder.adsRecyclerView.getVisibility() != View.GONE)
            holder.adsRecyclerView.setVisibility(View.GONE);

        if (holder.ratingView.getVisibility() != View.VISIBLE)
            holder.ratingView.setVisibility(View.VISIBLE);

        if (holder.ratingSeparator.getVisibility() != View.VISIBLE)
            holder.ratingSeparator.setVisibility(View.VISIBLE);

        if (holder.infoContainer.getVisibility() != View.VISIBLE)
            holder.infoContainer.setVisibility(View.VISIBLE);

        holder.keyValueContainer.setVisibility(View.VISIBLE);

        if (holder.stampBadgeContainer.getVisibility() != View.VISIBLE)
            holder.stampBadgeContainer.setVisibility(View.VISIBLE);

        if (holder.restaurantView.findViewById(R.id.restaurant_rating_container).getVisibility() != View.VISIBLE)
            holder.restaurantView.findViewById(R.id.restaurant_rating_container).setVisibility(View.VISIBLE);

        // Detaching adapters left by a recycled ad row stops their pages from staying bound to
        // this card.
        if (holder.adPager.getAdapter() != null)
            holder.adPager.setAdapter(null);

        if (holder.adsRecyclerView.getAdapter() != null)
            holder.adsRecyclerView.setAdapter(null);

        if (holder.dailyMenuSnippet.getVisibility() != View.VISIBLE)
            holder.dailyMenuSnippet.setVisibility(View.VISIBLE);

        // Entries with an id of zero or less are treated as a loading placeholder.
        if (restaurant != null && restaurant.getId() > 0) {
            if (restaurant.getName() != null)
                holder.restaurantName.setText(restaurant.getName());
            // Prefers the verbose locality and falls back to the address.
            if (!StringUtils.isBlank(restaurant.getLocalityVerbose())) {
                holder.restaurantLocality.setText(restaurant.getLocalityVerbose());
            } else if (restaurant.getAddress() != null) {
                holder.restaurantLocality.setText(restaurant.getAddress());
            }
            bindCounts(restaurant, holder);

            // Distance is shown only when the app has a non-zero latitude or longitude and the
            // restaurant supplies non-blank distance text. A position of exactly 0,0 counts as
            // unknown.
            if ((app.longitude != 0 || app.latitude != 0) && !StringUtils.isBlank(restaurant.getDistanceText())) {
                holder.distanceText.setText(restaurant.getDistanceText());
                holder.distanceText.setVisibility(View.VISIBLE);
            } else {
                holder.distanceText.setVisibility(View.GONE);
            }

            // More locations needs non-blank text and URL after trimming, and a positive count. A
            // tap opens the chain URL when present, otherwise it tracks and opens chain search
            // results. The container forwards taps to the text view with performClick.
            if (restaurant.getMoreLocationsText() != null && restaurant.getMoreLocationsText().trim().length() > 0
                    && restaurant.getMoreLocationsUrl() != null && restaurant.getMoreLocationsUrl().trim().length() > 0
                    && restaurant.getMoreLocationsCount() > 0) {
                if (holder.moreLocationsContainer.getVisibility() != View.VISIBLE) {
                    holder.moreLocationsContainer.setVisibility(View.VISIBLE);
                }
                holder.moreLocationsText.setText(restaurant.getMoreLocationsText());
                holder.moreLocationsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isBlank(restaurant.getChainUrl())) {
                            SearchResultsAdapter.this.onUrlClick(restaurant.getChainUrl());
                        } else {
                            trackButtonTap("opened_chain_page", internalReferrer, position);
                            openChainSearchResults(restaurant);
                        }
                    }
                });
                holder.moreLocationsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.moreLocationsText.performClick();
                    }
                });
            } else {
                if (holder.moreLocationsContainer.getVisibility() != View.GONE)
                    holder.moreLocationsContainer.setVisibility(View.GONE);
            }

            // Example: types ["Cafe"] and cuisines "Italian" give "Cafe - Italian". An empty list
            // shows only the cuisines, and a null list hides both views.
            if (restaurant.getEstablishmentTypes() != null) {
                if (restaurant.getEstablishmentTypes().isEmpty()) {
                    holder.establishmentNewText.setText(restaurant.getCuisines());
                } else {
                    holder.establishmentNewText.setText(restaurant.getEstablishmentTypes().get(0) + " - " + restaurant.getCuisines());
                }
                holder.establishmentType.setText(context.getString(R.string.cuisines));
                holder.establishmentNewText.setVisibility(View.VISIBLE);
                holder.establishmentType.setVisibility(View.VISIBLE);
            } else {
                holder.establishmentType.setVisibility(View.GONE);
                holder.establishmentNewText.setVisibility(View.GONE);
            }

            // When cost for two exists and is positive, the currency goes before or after the
            // amount: 500 with suffix currency "USD" gives "500 USD". A zero or negative amount
            // hides both views. Without cost for two, the value is set INVISIBLE so it keeps its
            // space, and the price range icon view shows getPriceRange output.
            if (restaurant.hasCostForTwo()) {
                holder.costForTwoKey.setVisibility(View.VISIBLE);
                if (holder.costNewText.getVisibility() != View.VISIBLE)
                    holder.costNewText.setVisibility(View.VISIBLE);
                holder.restaurantView.findViewById(R.id.list_item_cost_iconview).setVisibility(View.GONE);
                if (restaurant.getCft() > 0) {
                    if (restaurant.isCurrencySuffix()) {
                        String costForTwo = restaurant.getCft() + " " + restaurant.getCurrency();
                        String forTwoString = context.getResources().getString(R.string.for_two, costForTwo);
                        holder.costNewText.setText(forTwoString);
                    } else {
                        String costForTwo = restaurant.getCurrency() + " " + restaurant.getCft();
                        String forTwoString = context.getResources().getString(R.string.for_two, costForTwo);
                        holder.costNewText.setText(forTwoString);
                    }
                } else {
                    if (holder.costNewText.getVisibility() != View.GONE)
                        holder.costNewText.setVisibility(View.GONE);
                    holder.costForTwoKey.setVisibility(View.GONE);
                }
            } else {
                if (holder.costNewText.getVisibility() != View.INVISIBLE)
                    holder.costNewText.setVisibility(View.INVISIBLE);
                holder.costForTwoKey.setVisibility(View.VISIBLE);
                TextView costView = (TextView) holder.restaurantView.findViewById(R.id.list_item_cost_iconview);
                costView.setVisibility(View.VISIBLE);
                costView.setText(getPriceRange(restaurant.getCountryID(), restaurant.getPriceRange()));
            }

            // Finds the first slot whose day, mapped through Restaurant2.dayCodes, equals today's
            // Calendar day, and shows "open close" joined by a space. If no slot matches today,
            // the views are still made visible without new text being set here.
            if (restaurant.getTimingSlots() != null && restaurant.getTimingSlots().size() > 0) {
                ArrayList<TimingSlot> timingSlots = restaurant.getTimingSlots();
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                for (int i = 0; i < timingSlots.size(); i++) {
                    if (Restaurant2.dayCodes[timingSlots.get(i).getDayIndex()] == currentDay) {
                        String timing = timingSlots.get(i).getOpenTime() + " " + timingSlots.get(i).getCloseTime();
                        holder.timingsNewText.setText(timing);
                        break;
                    }
                }
                holder.timingsKey.setVisibility(View.VISIBLE);
                holder.timingsNewText.setVisibility(View.VISIBLE);
            } else {
                if (holder.timingsNewText.getVisibility() != View.GONE)
                    holder.timingsNewText.setVisibility(View.GONE);
                holder.timingsKey.setVisibility(View.GONE);
            }

            // Only the first delivery offer is shown: its type as the key and its text as the
            // value.
            if (restaurant.getDeliveryOffers() != null && !restaurant.getDeliveryOffers().isEmpty()) {
                DeliveryOffer deliveryOffer = restaurant.getDeliveryOffers().get(0);
                if (holder.offerNewText.getVisibility() != View.VISIBLE)
                    holder.offerNewText.setVisibility(View.VISIBLE);
                holder.offersKey.setVisibility(View.VISIBLE);
                holder.offersKey.setText(deliveryOffer.getType());
                holder.offerNewText.setText(deliveryOffer.getText());
            } else {
                holder.offerNewText.setVisibility(View.GONE);
                holder.offersKey.setVisibility(View.GONE);
            }

            // Only the first event's title is shown.
            if (restaurant.getEvents() != null && !restaurant.getEvents().isEmpty()) {
                if (holder.eventNewText.getVisibility() != View.VISIBLE)
                    holder.eventNewText.setVisibility(View.VISIBLE);
                if (holder.eventKey.getVisibility() != View.VISIBLE)
                    holder.eventKey.setVisibility(View.VISIBLE);
                Event event = restaurant.getEvents().get(0);
                holder.eventNewText.setText(event.getTitle());
            } else {
                if (holder.eventNewText.getVisibility() != View.GONE) {
                    holder.eventNewText.setVisibility(View.GONE);
                    holder.eventKey.setVisibility(View.GONE);
                }
            }
            // A spannable review takes precedence, then a non-empty plain snippet; otherwise the
            // view is hidden. getReviewSnippet must not return null when there is no spannable
            // text.
            if (restaurant.getSpannableReviewText() != null) {
                if (holder.reviewNewText.getVisibility() != View.VISIBLE)
                    holder.reviewNewText.setVisibility(View.VISIBLE);
                holder.reviewNewText.setText(restaurant.getSpannableReviewText(), TextView.BufferType.SPANNABLE);
            } else if (!restaurant.getReviewSnippet().equals("")) {
                if (holder.reviewNewText.getVisibility() != View.VISIBLE)
                    holder.reviewNewText.setVisibility(View.VISIBLE);
                holder.reviewNewText.setText(restaurant.getReviewSnippet());
            } else {
                if (holder.reviewNewText.getVisibility() != View.GONE)
                    holder.reviewNewText.setVisibility(View.GONE);
            }
            if (restaurant.getSpannableDishText() != null) {
                if (holder.dishNewText.getVisibility() != View.VISIBLE)
                    holder.dishNewText.setVisibility(View.VISIBLE);
                holder.dishNewText.setText(restaurant.getSpannableDishText(), TextView.BufferType.SPANNABLE);
            } else {
                if (holder.dishNewText.getVisibility() != View.GONE)
                    holder.dishNewText.setVisibility(View.GONE);
            }

            holder.ratingView.setRating(restaurant.getUserRating());

            // The rating stays visible in both cases, since the reset above already made it
            // visible.
            if (restaurant.isOpeningSoon()) {
                holder.openingSoonText.setVisibility(View.VISIBLE);
            } else {
                holder.openingSoonText.setVisibility(View.GONE);
                holder.ratingView.setVisibility(View.VISIBLE);
            }

            // Logos are cleared on every bind so a recycled card does not keep another
            // restaurant's badges. One ImageView is added per offer with a non-blank image URL,
            // and other offers are skipped.
            if (restaurant.getBankOffers() != null) {
                LinearLayout layout = (LinearLayout) holder.stampBadgeContainer;
                layout.removeAllViews();

                for (BankOffer offer : restaurant.getBankOffers()) {
                    if (!StringUtils.isBlank(offer.getImageUrl())) {
                        ImageView logo = new ImageView(context);
                        logo.setMaxWidth(ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width));
                        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        logo.setMaxHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width));
                        logo.setPadding(0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small), 0);

                        ImageLoader.load(logo, offer.getImageUrl(), ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width), ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width));

                        layout.addView(logo);
                    }
                }
            } else {
                ((LinearLayout) holder.stampBadgeContainer).removeAllViews();
            }

            // Table finder mode always shows the slot list instead of the reserve container.
            // Otherwise the container appears when the restaurant has daily menus, mezzo or medio
            // support, or online delivery.
            if (isTableFinder) {
                holder.tableFinderSlots.setVisibility(View.VISIBLE);
                holder.reserveTableContainer.setVisibility(View.GONE);

            } else if (hasDailyMenu(restaurant)
                    || restaurant.isMezzoSupport()
                    || restaurant.isMedioSupport()
                    || restaurant.isHasOnlineDelivery()) {
                holder.reserveTableContainer.setVisibility(View.VISIBLE);
                holder.tableFinderSlots.setVisibility(View.GONE);

            } else {
                holder.tableFinderSlots.setVisibility(View.GONE);
                holder.reserveTableContainer.setVisibility(View.GONE);
            }

            // The call action is turned off for every card.
            holder.orderButton.setCallPresent(false);

            // The snippet is filled only when daily menus exist. Otherwise it is hidden with its
            // separator.
            if (hasDailyMenu(restaurant)) {
                holder.dailyMenuSeparator.setVisibility(View.VISIBLE);
                holder.dailyMenuSnippet.setData(restaurant);
            } else {
                holder.dailyMenuSeparator.setVisibility(View.GONE);
                holder.dailyMenuSnippet.setVisibility(View.GONE);
            }

            bindDailyMenuButton(position, holder, restaurant);

            RedMembership red = restaurant.getRedMembership();
            // The red tag is shown only for red members. The "know more" text is hidden for every
            // card.
            if (red != null && red.isRedMember()) {
                ImageLoader.load(holder.redImage, red.getRedTagImage(), ResourceUtils.getDimensionPixelOffset(R.dimen.red_search_width),
                        ResourceUtils.getDimensionPixelOffset(R.dimen.red_search_height));
                holder.redView.setVisibility(View.VISIBLE);
            } else {
                holder.redView.setVisibility(View.GONE);
            }
            holder.redKnowMoreText.setVisibility(View.GONE);

            // The book button is shown for mezzo or medio restaurants and disabled when booking is
            // closed. Mezzo turns on instant booking and passes false to updateMezzoInfo, and
            // medio passes true, which picks the grey medio text.
            if (restaurant.isMezzoSupport() || restaurant.isMedioSupport()) {
                holder.orderButton.setBookPresent(true);
                holder.orderButton.setBookEnabled(!restaurant.isBookingClosed());

                if (restaurant.isMezzoSupport()) {
                    holder.orderButton.setInstantBookingEnabled(true);
                    updateMezzoInfo(holder, false);
                } else {
                    holder.orderButton.setInstantBookingEnabled(false);
                    updateMezzoInfo(holder, true);
                }

                holder.orderButton.setBookButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View view) {
                        if (restaurant != null) {
                            openTableReservation(restaurant, position);
                            trackBookingStarted(restaurant, position);
                        }
                    }
                });
            } else {
                holder.orderButton.setBookPresent(false);
                holder.bookingInfoText.setVisibility(View.GONE);
            }

            // The listener is set even when the snippet is hidden, so it only has effect for
            // restaurants with daily menus.
            holder.dailyMenuSnippet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackSearchEvent("Menu_" + restaurant.getId());
                    openDailyMenu(restaurant, position);
                }
            });

            holder.orderButton.setO2ButtonClickListener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View view) {
                    openOrderingFlow(restaurant, position);
                }
            });

            // Repeats the updateTableBookingState condition for each bind into a local. When it is
            // true, the O2 button is hidden. Exceptions are logged and the button's visibility is
            // decided as if booking were inactive.
            boolean isFromTableBooking = false;
            try {
                FragmentActivity activity = null;
                if (fragment != null
                        && fragment.isAdded()
                        && fragment.getActivity() != null
                        && !DeviceUtils.isActivityFinishing(fragment.getActivity())) {
                    activity = fragment.getActivity();
                }
                if (activity != null
                        && activity instanceof SearchResultsActivity) {
                    isFromTableBooking = (((SearchResultsActivity) activity).getFilterData() != null &&
                            ((SearchResultsActivity) activity).getFilterData().isLocationSet() &&
                            !((SearchResultsActivity) activity).getFilterData().isMapSearch());
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            // Presence and enabled state differ: presence needs online delivery, ordering not
            // hidden for red, ordering enabled and no active table booking. Being enabled needs
            // online delivery, ordering enabled and delivering now. So a restaurant that is not
            // delivering now shows a disabled button.
            holder.orderButton.setO2Present(restaurant.isHasOnlineDelivery()
                    && !restaurant.isOrderHiddenForRed()
                    && AppUtils.isOnlineOrderingEnabled()
                    && !isFromTableBooking);

            holder.orderButton.setO2Enabled(restaurant.isHasOnlineDelivery()
                    && AppUtils.isOnlineOrderingEnabled()
                    && restaurant.isDeliveringNow());
            holder.orderButton.setOrderButtonText(AppUtils.orDefaultOrderLabel(restaurant.getOrderLabel()));

            // The photo strip appears only without daily menus. A menu photo takes image1, adds
            // right padding and the menu label, and pushes restaurant photos one tile to the
            // right.
            if (!hasDailyMenu(restaurant)) {
                if (hasMenuPhotos(restaurant)) {
                    loadImage(holder.image1, restaurant.getMenuCategories().get(0).getMenuItems().get(0).getImageUrl());
                    holder.image1Container.setPadding(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.padding_medium), 0);
                    holder.menuText.setVisibility(View.VISIBLE);
                    holder.imagesContainer.setVisibility(View.VISIBLE);
                    holder.image1.setBackground(context.getResources().getDrawable(R.drawable.menu_background));
                } else {
                    holder.image1Container.setPadding(0, 0, 0, 0);
                    holder.menuText.setVisibility(View.GONE);
                    holder.image1.setBackground(null);
                }
                // Tiles are filled starting at index 1 when there is a menu photo and at 0
                // otherwise. With a menu photo, photos 0 to 2 go to image2 to image4; without one,
                // photos 0 to 3 go to image1 to image4. Tiles without a photo are made INVISIBLE
                // so the row keeps its layout.
                if (restaurant.getPhotoCount() > 0 && restaurant.getPhotos() != null && !restaurant.getPhotos().isEmpty()) {

                    if (restaurant.getPhotoCount() > 0) {
                        holder.imagesContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.imagesContainer.setVisibility(View.GONE);
                    }

                    if (restaurant.getPhotos() != null && !restaurant.getPhotos().isEmpty()) {
                        // if there is a menu photo, there is one less displayed photo
                        int max = 4;
                        if (hasMenuPhotos(restaurant)) {
                            max = 3;
                        }

                        int totalPhotosCount = restaurant.getPhotos().size();
                        int index = hasMenuPhotos(restaurant) ? 1 : 0;

                        if (totalPhotosCount > 0) {
                            loadImage(getPhotoView(index, holder), restaurant.getPhotos().get(0).getUrl());
                            getPhotoView(index, holder).setVisibility(View.VISIBLE);
                        } else {
                            getPhotoView(index, holder).setVisibility(View.INVISIBLE);
                        }
                        index++;
                        if (totalPhotosCount > 1) {
                            loadImage(getPhotoView(index, holder), restaurant.getPhotos().get(1).getUrl());
                            getPhotoView(index, holder).setVisibility(View.VISIBLE);
                        } else {
                            getPhotoView(index, holder).setVisibility(View.INVISIBLE);
                        }
                        index++;
                        if (totalPhotosCount > 2) {
                            loadImage(getPhotoView(index, holder), restaurant.getPhotos().get(2).getUrl());
                            getPhotoView(index, holder).setVisibility(View.VISIBLE);
                        } else {
                            getPhotoView(index, holder).setVisibility(View.INVISIBLE);
                        }
                        index++;
                        if (!hasMenuPhotos(restaurant)) {
                            if (totalPhotosCount > 3) {
                                loadImage(getPhotoView(index, holder), restaurant.getPhotos().get(3).getUrl());
                                getPhotoView(index, holder).setVisibility(View.VISIBLE);
                            } else {
                                getPhotoView(index, holder).setVisibility(View.INVISIBLE);
                            }
                        }

                        // The overlay uses the reported photo count, not the list size. Count 10
                        // with max 3 gives "+7" and the plural string; count 5 with max 4 gives
                        // "+1" and the singular string.
                        if (restaurant.getPhotoCount() > max) {
                            holder.photoOverlayText.setVisibility(View.VISIBLE);
                            String photosText = "+" + (restaurant.getPhotoCount() - max) + " ";
                            if (restaurant.getPhotoCount() - max == 1) {
                                photosText = photosText + context.getString(R.string.Photo);
                            } else {
                                photosText = photosText + context.getString(R.string.Photos);
                            }
                            holder.photoOverlayText.setText(photosText);
                        } else {
                            holder.photoOverlayText.setVisibility(View.GONE);
                        }
                    } else {
                        if (!hasMenuPhotos(restaurant)) {
                            holder.image1.setVisibility(View.INVISIBLE);
                            holder.image1.setOnClickListener(null);
                        }
                        holder.image2.setOnClickListener(null);
                        holder.image2.setVisibility(View.INVISIBLE);
                        holder.image3.setOnClickListener(null);
                        holder.image3.setVisibility(View.INVISIBLE);
                        holder.image4.setOnClickListener(null);
                        holder.image4.setVisibility(View.INVISIBLE);
                        holder.photoOverlayText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With no photos, the strip is hidden unless a menu photo exists, in which
                    // case only image1 stays visible.
                    if (!hasMenuPhotos(restaurant)) {
                        holder.imagesContainer.setVisibility(View.GONE);
                    } else {
                        holder.image2.setOnClickListener(null);
                        holder.image2.setVisibility(View.INVISIBLE);
                        holder.image3.setOnClickListener(null);
                        holder.image3.setVisibility(View.INVISIBLE);
                        holder.image4.setOnClickListener(null);
                        holder.image4.setVisibility(View.INVISIBLE);
                        holder.photoOverlayText.setVisibility(View.INVISIBLE);

                        holder.photoOverlayText.setVisibility(View.INVISIBLE);
                    }
                }

                // Tile listeners are bound after the tiles are filled, so they match the index
                // layout chosen above.
                bindPhotoClicks(holder, restaurant, position);
            } else {
                holder.imagesContainer.setVisibility(View.GONE);
            }

            // Both the card and its info container open the restaurant page for the same
            // restaurant and position.
            holder.restaurantView.setClickable(true);
            holder.restaurantView.setFocusable(true);
            holder.restaurantView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            openRestaurantPage(restaurant, position);
                        }
                    }
            );
            holder.infoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRestaurantPage(restaurant, position);
                }
            });

            // A new layout manager and SlotAdapter are created on every bind over a copy of the
            // restaurant's deal slots. A slot tap notifies dealSlotListener and tracks the detail,
            // or does nothing without a listener. An empty or null slot list shows the no-slots
            // text and hides the booking info.
            if (isTableFinder && tableFinderData != null) {
                if (restaurant.getDealSlots() != null && restaurant.getDealSlots().size() != 0) {
                    ViewUtils.setVisibility(holder.tableFinderSlots, View.VISIBLE);
                    ViewUtils.setVisibility(holder.tableFinderNoSlotsText, View.GONE);

                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                    holder.tableFinderSlots.setLayoutManager(layoutManager);

                    ArrayList<DealSlot.Container> timeSlots = new ArrayList<>(restaurant.getDealSlots());
                    SlotAdapter adapter = new SlotAdapter(context, timeSlots, tableFinderData, R.dimen.padding_side);
                    holder.tableFinderSlots.setAdapter(adapter);

                    adapter.setClickListener(new SlotAdapter.SlotClickListener() {
                        @Override
                        public void onSlotClick(final DealSlot data) {
                            if (dealSlotListener != null) {
                                dealSlotListener.onTimeSlotSelected(data, restaurant);

                                TrackingUtils.trackTableResDetail(context.getApplicationContext(), restaurant, "timeSlotFromSearch", "", restaurant.getMezzoProvider(), bookingSource, "RestaurantListFragment");
                            }
                        }
                    });
                } else {
                    ViewUtils.setVisibility(holder.tableFinderSlots, View.GONE);
                    ViewUtils.setVisibility(holder.bookingInfoText, View.GONE);
                    ViewUtils.setVisibility(holder.tableFinderNoSlotsText, View.VISIBLE);
                }
            }
        } else {
            // Builds a centered white row with a small progress bar. It is placed in the holder
            // only for construction, and the card view is put back, so the holder still points at
            // the real card. The returned row has no holder tag and no ad pager, so getView
            // inflates a fresh layout when it is recycled.
            LinearLayout cardView = holder.restaurantView;
            holder.restaurantView = new LinearLayout(activity.getApplicationContext());
            holder.restaurantView.setBackgroundResource(R.color.color_white);
            holder.restaurantView.setClickable(false);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            holder.restaurantView.setLayoutParams(params);
            holder.restaurantView.setGravity(Gravity.CENTER);
            ProgressBar progressBar = new ProgressBar(app.getApplicationContext(), null, android.R.attr.progressBarStyleSmallInverse);
            LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(progressBarParams);
            holder.restaurantView.addView(progressBar);
            View progressLayout = holder.restaurantView;
            holder.restaurantView = cardView;
            return progressLayout;
        }

        return v;
    }

    /**
     * Enables the daily menu action only when daily menus exist. Its tap tracks the menu event
     * before it opens the daily menu list.
     */
    private void bindDailyMenuButton(final int position, RestaurantViewHolder holder, final Restaurant2 restaurant) {
        if (hasDailyMenu(restaurant)) {
            holder.orderButton.setDailyMenuEnabled(true);
            holder.orderButton.setDailyMenuClickListener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View view) {
                    trackSearchEvent("Menu_" + restaurant.getId());
                    openDailyMenu(restaurant, position);
                }
            });
        } else {
            holder.orderButton.setDailyMenuEnabled(false);
        }
    }

    /**
     * Country id 1 uses "r", 215 uses "1", and all others use "$". The formatted string receives
     * four slots, with unused ones blank: price range 2 gives (s, s, "", ""). Values outside 1 to
     * 4 fill all four slots.
     */
    public String getPriceRange(int countryID, int priceRange) {
        String currencySymbol = "$";
        if (countryID == 1) {
            currencySymbol = "r";
        } else if (countryID == 215) {
            currencySymbol = "1";
        }

        String priceString = "";
        for (int i = 0; i < priceRange; i++) {
            priceString += currencySymbol;
        }
        String spannedString = context.getResources().getString(R.string.restaurant_price_range, currencySymbol, currencySymbol, currencySymbol, currencySymbol);
        if (priceRange == 1)
            spannedString = context.getResources().getString(R.string.restaurant_price_range, currencySymbol, "", "", "");
        else if (priceRange == 2)
            spannedString = context.getResources().getString(R.string.restaurant_price_range, currencySymbol, currencySymbol, "", "");
        else if (priceRange == 3)
            spannedString = context.getResources().getString(R.string.restaurant_price_range, currencySymbol, currencySymbol, currencySymbol, "");
        else if (priceRange == 4)
            spannedString = context.getResources().getString(R.string.restaurant_price_range, currencySymbol, currencySymbol, currencySymbol, currencySymbol);

        return spannedString;
    }

    /**
     * Booking info appears only in table finder mode: grey medio confirmation text, or mezzo text
     * in the booking primary colour. It is hidden in every other mode.
     */
    public void updateMezzoInfo(RestaurantViewHolder holder, boolean isMedioSupport) {
        if (isTableFinder) {
            if (isMedioSupport) {
                holder.bookingInfoText.setColorType(ZTextView.ColorType.GREY);
                holder.bookingInfoText.setText(ResourceUtils.getString(R.string.medio_confirmation_info));
            } else {
                holder.bookingInfoText.setColorType(ZTextView.ColorType.CUSTOM);
                holder.bookingInfoText.setCustomColor(ResourceUtils.getColor(R.color.book_primary_color));
                holder.bookingInfoText.setText(ResourceUtils.getString(R.string.mezzo_confirmation_info));
            }
            holder.bookingInfoText.setVisibility(View.VISIBLE);
        } else
            holder.bookingInfoText.setVisibility(View.GONE);
    }

    /**
     * The view's tag records the last URL requested. The same URL is not reloaded. For a new URL,
     * any pending Universal Image Loader task on the view is cancelled first, so a slow load for
     * the row's previous restaurant cannot replace the new image.
     */
    private void loadImage(ImageView view, String url) {
        Object tag = view.getTag();
        if (!TextUtils.equals(url, tag != null ? tag.toString() : null)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(view);
            ImageLoader.load(view, null, url, 0);
            view.setTag(url);
        }
    }

    /**
     * The whole counts row is hidden when reviews, bookmarks and been-there counts are all zero.
     * firstDot shows only when reviews and bookmarks both appear; secondDot only when bookmarks
     * and been-there both appear. Bookmark and been-there text uses three forms: 1, 2 to 4, and 5
     * or more. For example, 3 uses many_bookmarks_1 and 7 uses many_bookmarks_2.
     */
    public void bindCounts(Restaurant2 restaurant, RestaurantViewHolder holder) {
        if (restaurant.getReviewTotal() > 0 || restaurant.getBookmarkCount() > 0 || restaurant.getBeenThereCount() > 0) {
            holder.restaurantDetailsText.setVisibility(View.VISIBLE);
            // Visibility follows the review total, while the text uses the review count, with a
            // singular form only for exactly 1.
            if (restaurant.getReviewTotal() > 0) {
                holder.reviewCount.setVisibility(View.VISIBLE);
                String activityText = "";
                if (restaurant.getReviewCount() == 1) {
                    int reviewCount = restaurant.getReviewCount();
                    activityText = context.getResources().getString(R.string.one_review, reviewCount);
                } else {
                    int reviewCount = restaurant.getReviewCount();
                    activityText = context.getResources().getString(R.string.many_reviews, reviewCount);
                }
                holder.reviewCount.setText(activityText);
            } else {
                holder.reviewCount.setVisibility(View.GONE);
            }

            if (restaurant.getBookmarkCount() > 0) {
                holder.bookmarkCount.setVisibility(View.VISIBLE);
                if (restaurant.getReviewTotal() > 0) {
                    holder.firstDot.setVisibility(View.VISIBLE);
                } else {
                    holder.firstDot.setVisibility(View.GONE);
                }
                String activityText = "";
                if (restaurant.getBookmarkCount() == 1) {
                    int bookmarkCount = restaurant.getBookmarkCount();
                    activityText = context.getResources().getString(R.string.one_bookmark, bookmarkCount);
                } else if (restaurant.getBookmarkCount() >= 2 && restaurant.getBookmarkCount() <= 4) {
                    int bookmarkCount = restaurant.getBookmarkCount();
                    activityText = context.getString(R.string.many_bookmarks_1, bookmarkCount);
                } else {
                    int bookmarkCount = restaurant.getBookmarkCount();
                    activityText = context.getResources().getString(R.string.many_bookmarks_2, bookmarkCount);
                }
                holder.bookmarkCount.setText(activityText);
            } else {
                holder.bookmarkCount.setVisibility(View.GONE);
                holder.firstDot.setVisibility(View.GONE);
            }

            if (restaurant.getBeenThereCount() > 0) {
                holder.beenThereCount.setVisibility(View.VISIBLE);
                if (restaurant.getBookmarkCount() > 0) {
                    holder.secondDot.setVisibility(View.VISIBLE);
                } else {
                    holder.secondDot.setVisibility(View.GONE);
                }
                String activityText = "";
                if (restaurant.getBeenThereCount() == 1) {
                    activityText = context.getResources().getString(R.string.beenthere_count, restaurant.getBeenThereCount());
                } else if (restaurant.getBeenThereCount() >= 2 && restaurant.getBeenThereCount() <= 4) {
                    activityText = context.getResources().getString(R.string.many_beenthere_count_1, restaurant.getBeenThereCount());
                } else {
                    activityText = context.getResources().getString(R.string.many_beenthere_count_2, restaurant.getBeenThereCount());
                }
                holder.beenThereCount.setText(activityText);
            } else {
                holder.beenThereCount.setVisibility(View.GONE);
                holder.secondDot.setVisibility(View.GONE);
            }
        } else {
            holder.restaurantDetailsText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full photo list with the same extras and tracking as openPhotos. The fourth tile
     * uses it when more photos remain than the strip shows.
     */
    private void openPhotosPage(Restaurant2 restaurant, int position) {
        if (restaurant.getPhotoCount() > position) {
            Intent intent = new Intent(activity, ShowPhotos.class);
            intent.putExtra("restaurant_object", restaurant);
            intent.putExtra("source", "restaurant_page");
            intent.putExtra("trigger_identifier", triggerIdentifier);
            intent.putExtra("res_name", restaurant.getName());
            intent.putExtra("is_ad", false);
            intent.putExtra("from_search", true);
            intent.putExtra("isShowPhotosAdd", !(restaurant.isOpeningSoon() || restaurant.isTempClosedFlag()) && restaurant.getPhotoAdMode() == 1 ? true : false);
            activity.startActivity(intent);
            trackButtonTap("opened_photos_page", internalReferrer, position);

            logSearchAction(restaurant, "photos_thumbnail");

            trackConversion(restaurant, "PhotosViewed", position);
        }
    }

    /**
     * With a menu photo, tile 0 gets the menu listener and tiles 1 to 3 open photos 0 to 2.
     * Without one, tiles 0 to 3 open photos 0 to 3. The last tile opens the full list instead when
     * photos remain beyond the strip. Example: 6 photos and no menu photo leave 6 - 4 = 2, so tile
     * 3 opens the list at position 3.
     */
    private void bindPhotoClicks(RestaurantViewHolder holder, final Restaurant2 restaurant, final int position) {
        for (int i = 0; i < 4; ++i) {
            if (i == 0 && hasMenuPhotos(restaurant)) {
                getPhotoView(i, holder).setOnClickListener(createClickListener(restaurant, position));
            } else if (i == 3) {
                int remaining = restaurant.getPhotoCount();
                if (hasMenuPhotos(restaurant)) {
                    remaining -= 3;
                } else {
                    remaining -= 4;
                }
                if (remaining > 0) {
                    final int j = hasMenuPhotos(restaurant) ? i - 1 : i;
                    getPhotoView(i, holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPhotosPage(restaurant, j);
                        }
                    });
                } else {
                    final int j = hasMenuPhotos(restaurant) ? i - 1 : i;
                    getPhotoView(i, holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onPhotoClick(restaurant, j);
                        }
                    });
                }
            } else {
                final int j = hasMenuPhotos(restaurant) ? i - 1 : i;
                getPhotoView(i, holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPhotoClick(restaurant, j);
                    }
                });
            }
        }

        // Sets tile 0's photo listener again with index 0. It matches the listener the loop
        // already set when there is no menu photo.
        if (!hasMenuPhotos(restaurant)) {
            getPhotoView(0, holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPhotoClick(restaurant, 0);
                }
            });
        }
    }

    /**
     * Maps tile index 0 to 3 onto image1 to image4. Any other index falls back to image1.
     */
    private ImageView getPhotoView(int index, RestaurantViewHolder holder) {
        ImageView photoView;
        switch (index) {
            case 0:
                photoView = holder.image1;
                break;
            case 1:
                photoView = holder.image2;
                break;
            case 2:
                photoView = holder.image3;
                break;
            case 3:
                photoView = holder.image4;
                break;
            default:
                photoView = holder.image1;
        }
        return photoView;
    }

    /**
     * Each null or empty check guards the next get(0), so the chain ends without an exception when
     * only the first item of the first category has a non-null image URL.
     */
    private boolean hasMenuPhotos(Restaurant2 restaurant) {
        return restaurant.hasMenuCategories()
                && restaurant.getMenuCategories() != null
                && !restaurant.getMenuCategories().isEmpty()
                && restaurant.getMenuCategories().get(0) != null
                && restaurant.getMenuCategories().get(0).getMenuItems() != null
                && !restaurant.getMenuCategories().get(0).getMenuItems().isEmpty()
                && restaurant.getMenuCategories().get(0).getMenuItems().get(0).getImageUrl() != null;
    }

    /**
     * Called only from the table finder slot list, with the tapped slot and its restaurant.
     */
    public interface DealSlotListener {

        void onTimeSlotSelected(DealSlot slot, Restaurant2 restaurant);
    }

    /**
     * Created once per inflated view by createViewHolder and kept as that view's tag.
     * bindRestaurantView swaps restaurantView briefly while it builds the loading row and restores
     * it before returning.
     */
    public class RestaurantViewHolder {
        TextView openingSoonText;
        TextView timingsNewText;
        TextView timingsKey;
        TextView costNewText;
        TextView establishmentNewText;
        TextView establishmentType;
        TextView offerNewText;
        TextView offersKey;
        TextView eventNewText;
        TextView eventKey;
        TextView reviewNewText;
        TextView dishNewText;
        View imagesContainer;
        RelativeLayout image1Container;
        TextView menuText;
        RoundedImageView image1;
        RoundedImageView image2;
        RoundedImageView image3;
        RelativeLayout image4Container;
        RoundedImageView image4;
        TextView photoOverlayText;
        TextView costForTwoKey;
        View topSeparator;
        ZTextView bookingInfoText;
        RevealAdFrameLayout revealAdContainer;
        ImageView revealBackground;
        TextView sponsoredText;
        ImageView revealCollapsed;
        View resultsItemContainer;
        View revealGradient;
        FrameLayout adContainer;
        NativeExpressAdView adView;
        ImageView redImage;
        TextView redKnowMoreText;
        LinearLayout redView;
        LinearLayout restaurantDetailsText;
        NoSwipeBannerViewPager adPager;
        RecyclerView adsRecyclerView;
        RecyclerView sponsoredRecyclerView;
        LinearLayout restaurantView;
        View ratingSeparator;
        View infoContainer;
        View keyValueContainer;
        View stampBadgeContainer;
        ZTextView moreLocationsText;
        View moreLocationsContainer;
        TextView restaurantName;
        TextView restaurantLocality;
        TextView distanceText;
        TextView reviewCount;
        TextView bookmarkCount;
        TextView beenThereCount;
        TextView firstDot;
        TextView secondDot;
        View reserveTableContainer;
        RecyclerView tableFinderSlots;
        TextView tableFinderNoSlotsText;
        CallOrderBookDailyMenuButton orderButton;
        DailyMenuSnippet dailyMenuSnippet;
        View dailyMenuSeparator;
        ZRatingView ratingView;

    }
}
