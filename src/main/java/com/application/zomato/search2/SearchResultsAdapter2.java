/*
 * Shows search results in an expandable list: the constructor keeps a flat list of result objects
 * and a list of top-level groups, and buildGroups copies matching items into each VisualGroup's
 * child list. getGroupView and getChildView bind rows, add every bound object to visibleItems, and
 * move a shared section counter whenever a served-ad row is bound. Card taps come back through the
 * SearchResultListener methods, which open the matching screen (restaurant page, menu, photos,
 * gallery, online ordering, booking) and log analytics for it. setResults logs serve events for
 * incoming items, replaces the flat list, rebuilds the groups and refreshes the list.
 */
package com.application.zomato.search2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.application.zomato.R;
import com.application.zomato.activities.DailyMenuActivity;
import com.application.zomato.activities.ShowPhotos;
import com.application.zomato.activities.TextMenuActivity;
import com.application.zomato.ads.AdsInitializer;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.main.ads.AdClickHelper;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.ServedAd;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.search.tags.model.HeaderTagsData;
import com.application.zomato.tracking.EventTracker;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.ZTracker;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.model.DeliveryOffer;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchResultsAdapter2 extends BaseExpandableListAdapter implements RestaurantCardHolder.SearchResultListener {

    /**
     * Sent as the "Source" value in the restaurant page bundle, unless the table-finder branch
     * overwrites that key.
     */
    private final String source = "Search Results";
    /**
     * Flat result list, kept by reference from the constructor; setResults clears and refills this
     * same list, so the caller's list changes too.
     */
    private ArrayList<Object> items;
    private Context context;
    private Fragment fragment;
    private LayoutInflater inflater;
    /**
     * Its isFilterEnabled value becomes hasFilter in the constructor; when it is null, hasFilter
     * stays false.
     */
    private CityInfo filter;
    private double latitude, longitude;
    /**
     * Passed on to every RestaurantCardHolder and to bindAdsSection.
     */
    private int listType;
    private Activity activity;
    private SharedPreferences preferences;
    private ZomatoApp zomatoApp;
    /**
     * Set through setTableFinderData; read by startRestaurantPage and handed to bindRestaurant.
     */
    private TableFinderData tableFinderData;
    /**
     * Chooses the event action name in startOnlineOrder and is passed to AdClickHelper when an ad
     * is opened.
     */
    private boolean isSearchPage;
    /**
     * Ad source passed into the tracking params of served ads and into bindAdsSection.
     */
    private AdSource city;
    private String flowName;
    private ResultsListener listener;
    /**
     * Receives the spotlight ad from buildGroups through onItemSelected, and reveal events through
     * onItemAdded and onItemRemoved.
     */
    private CardActionListener callback;
    /**
     * Top-level list entries: a VisualGroup has its own child list, a ServedAd or PromoBanner
     * entry acts as its own single child, and any other entry has no children.
     */
    private List<Object> groups;
    /**
     * Each group and child object bound by getGroupView or getChildView, in order of first binding
     * and without duplicates; getVisibleItem reads it by index.
     */
    public List<Object> visibleItems;

    /**
     * Moved up when a served-ad row is bound at a higher group position than the previous
     * served-ad row and down when lower; its value is handed to bindAdsSection.
     */
    int sectionChangeCount = 0;

    private boolean hasFilter = false;

    private HashMap<Integer, Integer> indexMap = new HashMap<>();
    /**
     * Sent with every search action event and to bindSearchResult; setSearchId clears sessionFlag
     * when it changes.
     */
    private String searchId = "";
    private String triggerIdentifier = "search_page";
    /**
     * Sent as the source tag of every button tap event and, when not blank, as InternalReferrer in
     * conversion events.
     */
    private String referrer = "";
    /**
     * Holds the constructor's source argument; passed to ad click handling and ad section binding.
     */
    private String sourceTag = "";
    /**
     * Starts at -1 so the first served-ad row bound at any position counts as a forward move; e.g.
     * the first ad bound at group 2 makes sectionChangeCount 1.
     */
    private int lastGroupPosition = -1;
    /**
     * While false, the menu and restaurant page intents get FROM_SEARCH_KEY and the result's
     * search position.
     */
    private boolean fromFilteredSearch = false;
    private boolean isTableFinder = false;
    /**
     * Shared by both reveal callbacks, so at most one collapsed impression is logged for each
     * adapter instance.
     */
    private boolean hasLoggedImpression = false;
    /**
     * Computed by updateBookingFlag in the constructor and passed to bindRestaurant for each
     * restaurant card.
     */
    private boolean canBook = false;

    private Boolean sessionFlag = false;


    /**
     * The fragment must be non-null, since context and activity are both taken from its current
     * activity.
     */
    public SearchResultsAdapter2(int type, ArrayList<Object> items, LayoutInflater inflater, Fragment fragment, CityInfo cityInfo, int listType,
                                 double latitude, double longitude, SharedPreferences preferences, String searchId, AdSource city, String referrer, String source,
                                 CardActionListener callback, List<Object> groups, boolean isTableFinder) {
        this.items = items;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.inflater = inflater;
        this.filter = cityInfo;
        this.listType = listType;
        this.activity = fragment.getActivity();
        this.latitude = latitude;
        this.longitude = longitude;
        this.zomatoApp = ZomatoApp.getInstance();
        if (filter != null)
            hasFilter = filter.isFilterEnabled();

        this.preferences = preferences;
        this.searchId = searchId;
        this.city = city;
        this.referrer = referrer;
        this.sourceTag = source;
        // Runs after items, city and hasFilter are assigned, because it reads all three to build
        // the serve events.
        trackServedAds();
        initAds();
        updateBookingFlag();
        // The callback is assigned before buildGroups runs, since buildGroups reports the
        // spotlight ad to it.
        this.callback = callback;
        // With null groups the field stays null, no grouping is done and getGroupCount returns 0.
        if(groups != null) {
            this.groups = groups;
            buildGroups();
        }
        // Created after buildGroups, so it starts empty and is filled only as rows are bound.
        visibleItems = new ArrayList<>();
    }

    /**
     * Sets canBook only when the host is a usable SearchResultsActivity whose filter data is
     * applied and is not the default filter; any exception is logged and leaves canBook unchanged.
     */
    private void updateBookingFlag(){
        try {
            Activity activity = null;
            if (fragment != null && fragment.isAdded() && fragment.getActivity() != null && !DeviceUtils.isActivityUnusable(fragment.getActivity())) {
                activity = fragment.getActivity();
            }
            if (activity != null && activity instanceof SearchResultsActivity) {
                canBook = ((SearchResultsActivity) activity).getFilterData() != null
                        && ((SearchResultsActivity) activity).getFilterData().isFilterApplied()
                        && !((SearchResultsActivity) activity).getFilterData().isDefaultFilter();
            }
        } catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    // Distributes the flat result items into their visual groups
    private void buildGroups(){
        // Only the first SpotlightAd found is placed, and it goes into the first VisualGroup
        // scanned.
        boolean isSpotlightAdded = false;
        // Counts the ServedAd and PromoBanner groups met before the group that takes the spotlight
        // ad; it turns the ad's in-group slot into a position in the whole list.
        int pos = 0;
        for(int i = 0; i < groups.size(); i++){
            // Non-VisualGroup entries get no children here; served-ad and promo entries only bump
            // the position offset.
            if(!(groups.get(i) instanceof VisualGroup)) {
                if (groups.get(i) instanceof ServedAd)
                    pos++;
                if (groups.get(i) instanceof PromoBanner)
                    pos++;
                continue;
            }
            VisualGroup visualGroup = (VisualGroup) groups.get(i);
            if(visualGroup == null)
                continue;
            // Each VisualGroup scans the whole flat list; restaurants join only the group whose id
            // equals their group id.
            for(int j = 0; j < items.size(); j++) {
                if(items.get(j) instanceof Restaurant2) {
                    Restaurant2 restaurant = (Restaurant2) items.get(j);
                    if(restaurant == null)
                        continue;
                    if (visualGroup.getGroupId() == restaurant.getGroupId())
                        visualGroup.getItems().add(restaurant);
                } else if(items.get(j) instanceof SpotlightAd) {
                    if(isSpotlightAdded)
                        continue;
                    SpotlightAd ad = (SpotlightAd) items.get(j);
                    if(ad == null)
                        continue;
                    // The ad position is 1-based, so it is turned into an index and clamped to the
                    // group size; e.g. position 3 in a group of 5 gives index 2, in a group of 1
                    // gives index 1 (appended), and an empty group gives 0.
                    visualGroup.getItems().add(visualGroup.getItems().size() > 0 ? Math.min(ad.getAdPosition() - 1, visualGroup.getItems().size()) : 0, ad);
                    // The size is read after the insert; e.g. position 3, group index 1, one
                    // served ad before it gives 3 + 1 + 1 = 5, which is written back as the ad's
                    // position.
                    pos = visualGroup.getItems().size() > 0 ? ad.getAdPosition() + i + pos : i + 1 + pos;
                    ad.setAdPosition(pos);
                    if (callback != null)
                        callback.onItemSelected(ad);
                    isSpotlightAdded = true;
                } else if (items.get(j) instanceof InlineItem) {
                    InlineItem item = (InlineItem) items.get(j);
                    if(item == null)
                        continue;
                    visualGroup.getItems().add(item);
                } else if (items.get(j) instanceof ServedAd) {
                    ServedAd item = (ServedAd) items.get(j);
                    if(item == null)
                        continue;
                    visualGroup.getItems().add(item);
                } else if (items.get(j) instanceof PromoBanner) {
                    // A promo item joins a VisualGroup only when the entry just before that group
                    // in groups is a PromoBanner.
                    if(i <= 0 || !(groups.get(i - 1) instanceof PromoBanner))
                        continue;
                    PromoBanner magicCellModel = (PromoBanner) items.get(j);
                    if(magicCellModel == null)
                        continue;
                    visualGroup.getItems().add(magicCellModel);
                } else if(items.get(j) instanceof HeaderTagsData){
                    HeaderTagsData headerTagsData = (HeaderTagsData) items.get(j);
                    if(headerTagsData == null)
                        continue;
                    // Header tags join only the group whose id equals their view type.
                    if(visualGroup.getGroupId() == headerTagsData.getViewType()){
                        visualGroup.getItems().add(headerTagsData);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the list was never set; otherwise the serve events are logged first, while
     * the old items still give the position and ad-count offsets.
     */
    public void setResults(ArrayList<Object> newItems) {
        if (items != null) {
            trackAppendedAds(newItems);
            items.clear();
            items.addAll(newItems);
            buildGroups();
            notifyDataSetChanged();
        }
    }

    /**
     * pos is the 1-based index among all items, adCount the 1-based ordinal among served ads, and
     * localPosition the 1-based index of each ad entry within its ad; every Restaurant2 is also
     * passed to trackBoostedAd with "serve".
     */
    private void trackServedAds() {
        int pos = 0;
        int adCount = 0;
        if (items != null) {
            for (Object item : items) {
                pos++;
                if (item instanceof ServedAd) {
                    adCount++;

                    final ArrayList<AdItem> galleryImages = ((ServedAd) item).getAdItems();
                    int localPosition = 0;
                    if(galleryImages != null) {
                        for (AdItem adItem : galleryImages) {
                            localPosition++;
                            AnalyticsTracker.trackEvent("jadtracking", adItem.buildTrackingParams(city, localPosition, "serve", "search", pos, adCount, hasFilter), "", "");
                        }
                    }
                } else if (item instanceof Restaurant2) {
                    Restaurant2 restaurant = (Restaurant2) item;
                    ZTracker.trackBoostedAd(restaurant, "serve");
                }
            }
        }
    }

    /**
     * Keeps numbering after the current items; e.g. with 10 current items holding 2 served ads,
     * the first new served ad is logged at pos 11 with adCount 3.
     */
    private void trackAppendedAds(ArrayList<Object> newItems) {
        if (items == null || newItems == null)
            return;
        int pos = items.size();
        int adCount = 0;
        for(Object i: items) {
            if(i instanceof ServedAd)
                adCount++;
        }
        for (Object item : newItems) {
            pos++;
            if (item instanceof ServedAd) {
                adCount++;

                final ArrayList<AdItem> galleryImages = ((ServedAd) item).getAdItems();
                int localPosition = 0;
                if(galleryImages != null) {
                    for (AdItem adItem : galleryImages) {
                        localPosition++;
                        AnalyticsTracker.trackEvent("jadtracking", adItem.buildTrackingParams(city, localPosition, "serve", "search", pos, adCount, hasFilter), "", "");
                    }
                }
            } else if (item instanceof Restaurant2) {
                Restaurant2 restaurant = (Restaurant2) item;
                ZTracker.trackBoostedAd(restaurant, "serve");
            }
        }
    }

    public void setTableFinderData(TableFinderData data) {
        tableFinderData = data;
    }

    public void setTableFinder(boolean isTRFIlter) {
        isTableFinder = isTRFIlter;
    }

    /**
     * Called from the constructor, so ad initialization and clearTracking run once per adapter,
     * before any ad row is bound.
     */
    private void initAds() {
        AdsInitializer.initialize();
        AdsAdapter.clearTracking();
    }

    /**
     * The stored id must be non-null, since equals is called on it; a different id clears the
     * session flag and the same id keeps it.
     */
    public void setSearchId(String searchId) {
        if (!this.searchId.equals(searchId))
            sessionFlag = false;
        this.searchId = searchId;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Defaults to the app's city id with type "city", replaced by the selected entity's id and
     * type when one is selected.
     */
    private void trackCollapsedImpression(SpotlightAd spotlightAd) {
        int entityId = zomatoApp.cityId;
        String entityType = "city";
        if (zomatoApp.getSelectedEntity() != null) {
            entityId = zomatoApp.getSelectedEntity().getEntityId();
            entityType = zomatoApp.getSelectedEntity().getEntityType();
        }
        AnalyticsTracker.trackEvent("jadtracking", spotlightAd.buildTrackingParams("impression", "collapsed", entityType, entityId), "", "");
    }

    @NonNull
    private void trackBookingStarted(Restaurant2 res, int position) {
        // The activity is cast to SearchResultsActivity; any other host throws, and the exception
        // is logged with no event sent.
        try {
            HashMap<String, Object> paramMap = new HashMap<>();
            if (activity != null) {
                if (((SearchResultsActivity) activity).hasFilterData())
                    paramMap.put("source", "TRSearchResult");
                else
                    paramMap.put("source", "OtherSearchResults");
            }
            if (res != null) {
                paramMap.putAll(Analytics.getAllRestaurantParams(res));
            }
            paramMap.put("Position", position);
            if (res != null) {
                String estbTypes = "";
                int estbIndex = 0;
                // Joins the establishment types with commas and no trailing comma; e.g. two types
                // "Cafe" and "Bar" give "Cafe,Bar".
                for (String s : res.getEstablishmentTypes()) {
                    estbTypes += (++estbIndex < res.getEstablishmentTypes().size() ? s + "," : s);
                }
                paramMap.put("EstablishmentType", estbTypes);

                String resType = "";
                // Medio support takes precedence over the provider; an unlisted provider leaves
                // the type empty.
                if (res.isMedioSupport()) {
                    resType = "Medio";
                } else {
                    switch (res.getMezzoProvider()) {
                        case "ZOMATO_BOOK":
                            resType = "ZomatoBook";
                            break;
                        case "DIMMI":
                            resType = "Dimmi";
                            break;
                        case "BOOKATABLE":
                            resType = "BookATable";
                            break;
                        case "SHAWMAN":
                            resType = "Shawman";
                            break;
                    }
                }
                paramMap.put("RestaurantType", resType);
                // HasOffer and HasEvent are sent as 1 or 0, while HasSpecialEvent is sent as a
                // boolean.
                paramMap.put("HasOffer", !CollectionUtils.isNullOrEmpty(res.getOffers()) ? 1 : 0);
                paramMap.put("HasSpecialEvent", !CollectionUtils.isNullOrEmpty(res.getSpecialEvents()));
                paramMap.put("HasEvent", !CollectionUtils.isNullOrEmpty(res.getEvents()) ? 1 : 0);
                Analytics.logScreen("TRBookingStarted", paramMap);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onUrlClick(String url) {
        DeviceUtils.openUrl(activity, url);
    }

    @Override
    public void onRestaurantClick(Restaurant2 item, int position) {
        trackButtonTap("opened_chain_page", referrer, position);
    }

    @Override
    public void onBookClick(Restaurant2 item, int position) {
        startTableBooking(item, position);
        trackBookingStarted(item, position);
    }

    @Override
    public void onDailyMenuClick(Restaurant2 res, int position) {
        startDailyMenu(res, position);
        trackEvent("Menu_" + res.getId());
    }

    @Override
    public void onCardClick(Restaurant2 res, int position) {
        startRestaurantPage(res, position);
    }

    @Override
    public void onO2OrderClick(Restaurant2 res, int position) {
        trackOnlineOrderTap(res, position);
    }

    @Override
    public void onMorePhotosClick(Restaurant2 res, int position) {
        startPhotoPage(res, position);
    }

    @Override
    public void onPhotoClick(Restaurant2 res, int position) {
        startGallery(res, position);
    }

    @Override
    public void onRestaurantTap(Restaurant2 res, int position) {
        startMenuScreen(res, position);
    }

    @Override
    public void onRevealAdClick(SpotlightAd item) {
        if (callback != null)
            callback.onItemAdded(item);
        if (!hasLoggedImpression) {
            hasLoggedImpression = true;
            trackCollapsedImpression(item);
        }
    }

    @Override
    public void onRevealBackgroundClick(SpotlightAd item) {
        if (callback != null)
            callback.onItemRemoved(item);
        if (!hasLoggedImpression) {
            hasLoggedImpression = true;
            trackCollapsedImpression(item);
        }
    }

    @Override
    public void onAdClick(AdItem ad, int position) {
        AdClickHelper.openAdTarget(ad, activity, isSearchPage, "search_page", "sponsored", position, sourceTag, "ads_source_search");
    }

    @Override
    public void onDealSlotClick(DealSlot item, Restaurant2 res) {
        TrackingUtils.trackTableResDetail(context.getApplicationContext(), res, "timeSlotFromSearch", "",
                res.getMezzoProvider(), flowName, "RestaurantListFragment");
    }

    /**
     * Does nothing unless the restaurant has at least one daily menu; the time extra is added only
     * when both start and end exist, joined by a hyphen.
     */
    private void startDailyMenu(Restaurant2 res, int position) {
        if (hasDailyMenu(res)) {
            Intent i = new Intent(activity, DailyMenuActivity.class);
            i.putExtra("name", res.getName());
            i.putExtra("daily_menu_list", res.getDailyMenus());
            if (res.getDailyMenuStartTime() != null && res.getDailyMenuEndTime() != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(res.getDailyMenuStartTime()).append("-").append(res.getDailyMenuEndTime());
                i.putExtra("daily_menu_time", builder.toString());
            }
            context.startActivity(i);
            trackButtonTap("opened_daily_menu", referrer, position);
        }
    }

    private boolean hasDailyMenu(Restaurant2 res) {
        return res.getDailyMenus() != null && !res.getDailyMenus().isEmpty();
    }

    private void trackOnlineOrderTap(Restaurant2 res, int position) {
        AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                .setCategory("O2Discovery")
                .setLabel(String.valueOf(res.getId()))
                .build());

        startOnlineOrder(res, position);
    }

    /**
     * Records the booking entry in analytics and the booking manager; no booking screen is started
     * here.
     */
    private void startTableBooking(Restaurant2 res, int position) {
        logSearchAction(res, "reserve");
        logSearchConversion(res, "TRFlowEntered", position);

        BookingManager.startTracking(activity, res, "searchPage");


        trackButtonTap("opened_table_reservation_page", referrer, position);
        // This local value is sent only to EventTracker; the flowName field is left unchanged.
        String flowName = "search_results/"+res.getName() + "/" + res.getId();
        EventTracker.trackEvent(activity,"BookTableAndroid","SelectBooking",flowName);

        TrackingUtils.trackEntryButton(res, "searchPage", "search page", "");
    }

    /**
     * Chooses one of three screens: a text menu, the daily menu when there is no text menu, or the
     * menu gallery otherwise.
     */
    private void startMenuScreen(Restaurant2 res, int position) {
        trackEvent("Menu_" + res.getId());
        logSearchAction(res, "menu");
        // Stays empty for text menus and for a gallery that is not delivering now, so the
        // conversion is then logged with an empty type.
        String actionName = "";
        if (res.getMenuType() != null && res.getMenuType().equals("text")) {
            Intent textMenuIntent = new Intent(activity, TextMenuActivity.class);
            textMenuIntent.putExtra("name", res.getName());
            textMenuIntent.putExtra("res_id", res.getId());
            textMenuIntent.putExtra("city_id", res.getCityId());
            textMenuIntent.putExtra("rest", res);

            activity.startActivity(textMenuIntent);
        } else if (hasDailyMenu(res)) {
            actionName = "DailyMenuViewed";
            Intent i = new Intent(activity, DailyMenuActivity.class);
            i.putExtra("daily_menu_list", res.getDailyMenus());
            if (res.getDailyMenuStartTime() != null && res.getDailyMenuEndTime() != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(res.getDailyMenuStartTime()).append("-").append(res.getDailyMenuEndTime());
                i.putExtra("daily_menu_time", builder.toString());
            }
            activity.startActivity(i);
        } else {
            Intent menuIntent = new Intent(activity, ZMenuGallery.class);
            // Online-order extras are added only when the restaurant has online delivery and is
            // delivering now.
            if (res.isHasOnlineDelivery() && res.isDeliveringNow()) {
                menuIntent.putExtra("order_online", res.getOnlineOrderData());
                menuIntent.putExtra("trigger_identifier", triggerIdentifier);
                menuIntent.putExtra("is_pre_address",res.getIsPreAddress());
                menuIntent.putExtra("res_id", res.getId());
                if (res.getOffers()!=null && res.getOffers().size()>0){
                    // Only the first offer of type DELIVERY is passed on.
                    for (int i=0;i<res.getOffers().size();i++){
                        if (res.getOffers().get(i).getType().equals("DELIVERY")){
                            menuIntent.putExtra("delivery_offer",res.getOffers().get(i));
                            break;
                        }
                    }
                }
                actionName = "MenuViewed";
            }
            if (!fromFilteredSearch) {
                menuIntent.putExtra("FROM_SEARCH_KEY", true);
                menuIntent.putExtra("SEARCH_POSITION_KEY", res.getSearchPosition());
            }
            if(res.getMenuRedData() != null && res.getMenuRedData().isShowMenuFlag()) {
                menuIntent.putExtra("menu_red_data", res.getMenuRedData());
            }
            menuIntent.putExtra("position", 0);
            menuIntent.putExtra("type", "menu");
            menuIntent.putExtra("res_id", res.getId());
            menuIntent.putExtra("res_phone", res.getPhone());
            menuIntent.putExtra("subzone_id", res.getSubzoneId());
            menuIntent.putExtra("vendor_id", res.getVendorId());
            menuIntent.putExtra("is_ad", false);
            menuIntent.putExtra("from_search", true);
            activity.startActivity(menuIntent);
        }
        trackButtonTap("opened_menu", referrer, position);
        logSearchConversion(res, actionName, position);
    }

    /**
     * Opens only when the photo count exceeds position; e.g. position 3 needs at least 4 photos.
     */
    private void startPhotoPage(Restaurant2 res, int position) {
        if (res.getPhotoCount() > position) {
            Intent pic = new Intent(activity, ShowPhotos.class);
            pic.putExtra("restaurant_object", res);
            pic.putExtra("source", "restaurant_page");
            pic.putExtra("trigger_identifier", triggerIdentifier);
            pic.putExtra("res_name", res.getName());
            pic.putExtra("is_ad", false);
            pic.putExtra("from_search", true);
            // The add-photos option is offered only for a restaurant that is not opening soon, not
            // temporarily closed, and has the add-photos flag equal to 1.
            pic.putExtra("isShowPhotosAdd", !res.isOpeningSoon() && !res.isTempClosedFlag() && res.getAddPhotosFlag() == 1);
            activity.startActivity(pic);

            trackButtonTap("opened_photos_page", referrer, position);
            logSearchAction(res, "photos_thumbnail");
            logSearchConversion(res, "PhotosViewed", position);
        }
    }

    /**
     * The same position is both the bound check against the photo count and the photo the gallery
     * starts at.
     */
    private void startGallery(Restaurant2 res, int position) {
        if (res.getPhotoCount() > position) {
            Intent i = new Intent(activity, ZGallery.class);
            i.putExtra("source", "restaurant_page");
            i.putExtra("fromShowPhotos", true);
            i.putExtra("restaurant_id", res.getId());
            i.putExtra("restaurant_name", res.getName());
            i.putExtra("photo_id_array", res.getPhotoIds());
            i.putExtra("position", position);
            i.putExtra("total_photo_count", res.getPhotoCount());
            i.putExtra("res_id", res.getId());
            activity.startActivity(i);
            trackButtonTap("opened_photo", referrer, position);
            logSearchAction(res, "photos_thumbnail");
            logSearchConversion(res, "PhotoViewed", position);
        }
    }

    /**
     * Builds one bundle for the restaurant page and wraps it in the intent under "Init".
     */
    private void startRestaurantPage(Restaurant2 res, int position) {
        logSearchAction(res, "res_page");
        trackButtonTap("visited_restaurant_page", referrer, position);
        Bundle restaurantBundle = new Bundle();
        restaurantBundle.putString("Source", source);
        // The page gets the restaurant as toRestaurant returns it (the list item itself).
        restaurantBundle.putSerializable("Restaurant", res.toRestaurant(res));
        restaurantBundle.putInt("res_id", res.getId());
        restaurantBundle.putBoolean("is_ad", false);
        restaurantBundle.putString("flowName", flowName);
        restaurantBundle.putString("trigger_identifier", triggerIdentifier);
        restaurantBundle.putBoolean("from_search", true);
        restaurantBundle.putString("flowName", flowName);
        restaurantBundle.putBoolean("HideOrderForRed", res.shouldHideOrderForRed());

        if (isTableFinder && tableFinderData != null) {
            // The country code is set only for a non-blank ISD code. The country id is also set
            // only when the location has a non-zero zone.
            if(tableFinderData != null && tableFinderData.getAddBooking() != null && !StringUtils.isBlank(res.getCountryISDCode())) {
                tableFinderData.getAddBooking().setCountryCode(String.valueOf(res.getCountryISDCode()));
                if(res.getLocation() != null && res.getLocation().getZoneId() != 0)
                    tableFinderData.getAddBooking().setCountryId(res.getCountryID());
            }
            // Overwrites the "Source" value set above, so table-finder opens report "from_tr"
            // instead.
            restaurantBundle.putSerializable("Source", "from_tr");
            restaurantBundle.putSerializable("tr_info", tableFinderData);
            restaurantBundle.putSerializable("deal_slots", res.getDealSlots());
        }

        if (!fromFilteredSearch) {
            restaurantBundle.putBoolean("FROM_SEARCH_KEY", true);
            restaurantBundle.putInt("SEARCH_POSITION_KEY", res.getSearchPosition());
        }

        // The order-app flag is set only when the restaurant has ordering data, offers online
        // delivery, is delivering now and ordering is enabled in the app.
        if (res.hasOnlineOrdering() && res.getOnlineOrderData() != null && res.isHasOnlineDelivery() && res.isDeliveringNow()
                && AppUtils.isOnlineOrderingEnabled()) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setCategory("O2SearchPageRestaurant")
                    .setLabel(String.valueOf(res.getId()))
                    .build());

            restaurantBundle.putBoolean(ZomatoApp.fromOrderAppKey,true);
        }

        // The intent is built with the application context but started from the activity.
        Intent i = new Intent(activity.getApplicationContext(), RestaurantPage.class);
        i.putExtra("Init", restaurantBundle);
        activity.startActivity(i);
    }

    /**
     * A null restaurant does nothing.
     */
    private void startOnlineOrder(Restaurant2 res, int position) {
        if (res != null) {
            // A failure in this tracking call is logged and does not stop the ordering flow below;
            // the user id defaults to 0 when missing.
            try {
                    String eventAction = isSearchPage? "ButtonTappedFromSearchPage":"ButtonTappedFromNearbyPage";
                    EventTracker.trackEvent(activity, "Online Ordering",eventAction, "resid_" + res.getId() + "&userId_" + preferences.getInt("uid", 0));
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            Bundle bundle = new Bundle();
            bundle.putString("Source", "SearchResultSnippet");
            bundle.putInt("res_id", res.getId());
            bundle.putInt("vendor_id", res.getVendorId());
            bundle.putInt("subzone_id", res.getSubzoneId());
            bundle.putString("Flow", "Search");

            // Reads the fragment's activity at call time rather than the stored one.
            OrderSDK.startOnlineOrdering(res.getId(), res.getIsPreAddress(),fragment.getActivity(), bundle);
            AnalyticsTracker.trackEvent(AnalyticsEventBuilder.createEvent("O2Discovery",""), "", "");
            logSearchAction(res, "order");

            trackButtonTap("opened_o2_menu", referrer, position);
            logSearchConversion(res, "O2FlowEntered", position);
        }
    }

    /**
     * Restaurant params are added only for a non-null restaurant; the position is sent as given,
     * not shifted to 1-based.
     */
    private void logSearchConversion(Restaurant2 restaurant, String type, int position) {
        HashMap<String, Object> params = new HashMap<>();
        if (restaurant != null) {
            params.putAll(Analytics.getRestaurantParams(restaurant));
        }
        params.put("Type", type);
        if (!StringUtils.isBlank(referrer))
            params.put("InternalReferrer", referrer);
        params.put("SearchPosition", position);
        params.put("Page", "SearchResultsPage");
        Analytics.logScreen("S&Dconversion", params);
    }

    // Logs a search action together with the restaurant's rank in the results
    private void logSearchAction(Restaurant2 restaurant, String action) {
        // A null restaurant throws here, and the exception is logged with no event sent.
        try {
            // Keeps the params in insertion order: action, search id, restaurant id, ranking.
            Map<String, String> params = new LinkedHashMap<>(4);
            params.put("action", action);
            params.put("search_id", searchId);
            params.put("res_id", Integer.toString(restaurant.getId()));
            params.put("ranking", Integer.toString(findRankInResults(restaurant.getId())));

            AnalyticsTracker.trackEvent("search.log.action", params, "", "");
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    // Returns the 1-based rank of the restaurant in the activity's results, or 0 if not found
    private int findRankInResults(int resId) {
        int rank = 0;
        if (activity instanceof SearchResultsActivity) {
            SearchResultsActivity searchActivity = (SearchResultsActivity) activity;
            if (!CollectionUtils.isNullOrEmpty(searchActivity.getResults())) {
                // Null entries are skipped but still count toward the index; e.g. a match at index
                // 2 gives rank 3 even if index 1 is null. The first match wins.
                for (int i = 0; i < searchActivity.getResults().size(); i++) {
                    Restaurant2 restaurant = searchActivity.getResults().get(i);
                    if(restaurant == null)
                        continue;
                    if (restaurant.getId() == resId) {
                        rank = i + 1;
                        break;
                    }
                }
            }
        }
        return rank;
    }

    /**
     * Every caller passes referrer as sourceTag; the position label is 1-based, so position 0 is
     * sent as "1".
     */
    private void trackButtonTap(String eventAction, String sourceTag, int position) {
        AnalyticsTracker.trackEvent(eventAction, triggerIdentifier, sourceTag,
                "" + (position + 1), "button_tap");
    }

    private void trackEvent(String label) {
        EventTracker.trackEvent(activity, "Search", label, "");
    }

    /**
     * Indexes the flat item list, not the groups.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getGroupCount() {
        return groups == null ? 0 :groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A VisualGroup reports its item count (0 when its list is null), a PromoBanner or
        // ServedAd group reports 1, and any other entry or an empty group list reports 0.
        return !CollectionUtils.isNullOrEmpty(groups)
                && groups.get(groupPosition) != null
                && groups.get(groupPosition) instanceof VisualGroup
                && ((VisualGroup)groups.get(groupPosition)).getItems() != null ? ((VisualGroup)groups.get(groupPosition)).getItems().size()
                : !CollectionUtils.isNullOrEmpty(groups)
                && groups.get(groupPosition) != null
                && groups.get(groupPosition) instanceof PromoBanner ? 1 :
                !CollectionUtils.isNullOrEmpty(groups)
                        && groups.get(groupPosition) != null
                        && groups.get(groupPosition) instanceof ServedAd ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null when there are no groups.
        return CollectionUtils.isNullOrEmpty(groups) ? null : groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Served-ad and promo groups return themselves as their single child; other
        // non-VisualGroup entries return null.
        return groups.get(groupPosition) instanceof VisualGroup? ((VisualGroup)groups.get(groupPosition)).getItems().get(childPosition)
                : groups.get(groupPosition) instanceof ServedAd? groups.get(groupPosition) : groups.get(groupPosition) instanceof PromoBanner? groups.get(groupPosition) : null;
    }

    public Object getVisibleItem(int position) {
        // Returns null for a negative or out-of-range position and when nothing has been bound
        // yet.
        return (position > -1 && !CollectionUtils.isNullOrEmpty(visibleItems) && visibleItems.size() > position)? visibleItems.get(position) : null;
    }

    public boolean isSessionFlagSet() {
        return sessionFlag;
    }

    public void setSessionFlag() {
        sessionFlag = true;
    }

    /**
     * Ids are plain positions and hasStableIds is false, so child ids repeat across groups.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The group header view is inflated without a parent and its holder is cached in the view tag
     * for reuse.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object group = groups.get(groupPosition);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_group_layout, null);
        }

        AdsSectionHolder holder = (AdsSectionHolder) convertView.getTag();
        if(holder == null) {
            holder = new AdsSectionHolder(convertView);
            convertView.setTag(holder);
        }

        if (group instanceof VisualGroup) {
            holder.bind((VisualGroup) groups.get(groupPosition));

        } else if (group instanceof ServedAd) {

            // Same counter update as getChildView; e.g. served-ad rows bound at groups 1, 4 and
            // then 2 leave the count at 1, 2 and then 1.
            if (groupPosition > lastGroupPosition)
                sectionChangeCount++;
            else if (groupPosition < lastGroupPosition)
                sectionChangeCount--;

            lastGroupPosition = groupPosition;

            holder.hideSection();
        } else if (group instanceof PromoBanner) {
            holder.clear();
        }

        // The contains check is a linear scan, so each group object is recorded only once however
        // often it is rebound.
        if(!visibleItems.contains(group)) {
            visibleItems.add(group);
        }

        return convertView;
    }

    public boolean hasGroupTitle(VisualGroup group) {
        return group != null && !StringUtils.isBlank(group.getTitle());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // For a non-VisualGroup entry the group itself is the child, and hasTitle stays true.
        Object child;
        boolean hasTitle = true;
        if (groups.get(groupPosition) instanceof VisualGroup) {
            child = ((VisualGroup)groups.get(groupPosition)).getItems().get(childPosition);
            hasTitle = hasGroupTitle((VisualGroup) groups.get(groupPosition));
        } else {
            child = groups.get(groupPosition);
        }

        RestaurantCardHolder holder;
        // Every child uses the same card layout; a recycled loading row (no tag) is replaced by a
        // fresh card.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.restaurant_details_2, parent, false);
            holder = new RestaurantCardHolder(activity, convertView, zomatoApp, listType, this);
            convertView.setTag(holder);
        } else {
            holder = (RestaurantCardHolder) convertView.getTag();
        }

        if (child instanceof Restaurant2) {
            // bindRestaurant may return a different view, and that view is the one returned to the
            // list.
            convertView = holder.bindRestaurant(childPosition, (Restaurant2) child, convertView, holder, isTableFinder, tableFinderData, canBook, hasTitle);
        } else if (child instanceof ServedAd) {

            // Uses the group position, like getGroupView, against the same lastGroupPosition.
            if (groupPosition > lastGroupPosition)
                sectionChangeCount++;
            else if (groupPosition < lastGroupPosition)
                sectionChangeCount--;

            lastGroupPosition = groupPosition;

            // Passes the details of the app's current city along with the current counter value.
            holder.bindAdsSection(childPosition, ((ServedAd) child), hasFilter, sectionChangeCount, zomatoApp.getCityDetails(zomatoApp.cityId), listType, city, sourceTag);
        } else if(child instanceof SpotlightAd) {
            holder.bindRevealAdClicks(convertView, (SpotlightAd)child);
        } else if (child instanceof InlineItem) {

            holder.bindNativeAd(convertView, (InlineItem)child);

        } else if(child instanceof PromoBanner){
            holder.bindMagicCell(convertView, (PromoBanner)child);
        } else if(child instanceof HeaderTagsData){
            holder.bindSearchResult(convertView, (HeaderTagsData) child, searchId);
        }

        // A ServedAd or PromoBanner group is the same object as its child, so the contains check
        // keeps it to one entry.
        if(!visibleItems.contains(child)) {
            visibleItems.add(child);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; card actions arrive through the
        // SearchResultListener methods above.
        return false;
    }

    /**
     * Inserts only into the flat list: groups are not rebuilt and the list is not refreshed here.
     */
    public void addItem(InlineItem item) {
        if(item == null || items == null || item.getPosition() <= -1)
            return;

        // A position past the end appends; e.g. position 8 in a list of 5 lands at index 5. A
        // negative position is ignored above.
        if(item.getPosition() >= items.size())
            items.add(item);
        else
            items.add(item.getPosition(), item);
    }

    public void setListener(ResultsListener listener){
        this.listener = listener;
    }

    /**
     * Declares no methods; an instance is only stored through setListener.
     */
    public interface ResultsListener {

    }

}
