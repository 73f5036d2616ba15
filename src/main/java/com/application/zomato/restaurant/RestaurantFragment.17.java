package com.application.zomato.restaurant;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.ads.listeners.AdsListener;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.listeners.AppCallbacks;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.tracking.SortedItem;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.views.customViews.MagicCellView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.data.appindex.MenuIndexData;
import com.zomato.data.models.ExtraInfo;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.tooltip.Tooltip;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;

import java.util.ArrayList;

public class RestaurantFragment extends ZomatoSupportFragment implements
        AdsListener,
        AppLocationListener,
        AppCallbacks,
        UserActionListener,
        RestaurantRatingFragment.RatingListener,
        UploadListener,
        Tooltip.TooltipListener {
    // Class tag
    public static final String TAG = RestaurantFragment.class.getSimpleName();

    // Class members
    private AppCompatActivity activity;
    private View rootView;

    CityInfo bookingInfo;
    /**
     * Read by PhotoClickListener. A non-zero value matching a thumbnail's index turns that
     * thumbnail into the link to the full photos page.
     */
    private int selectedPhotoIndex;
    private Restaurant2 restaurant;

    private GoogleApiClient googleApiClient;

    private boolean isReady;

    private SharedPreferences prefs;
    View headerView;

    private String photoUploadSource;
    private Bundle arguments;

    private ExtraInfo extraInfo;
    boolean flagE, flagH;

    private int restaurantId;

    public boolean isSelected;
    private boolean isOpenTableShown;

    public boolean isDialogShowing;
    private String referrer;

    TableFinderHolder tableBookingHolder;
    boolean isFromRouter;

    BroadcastReceiver receiver;
    private BroadcastReceiver localBroadcastReceiver;

    /**
     * Created lazily by addTrackingItem and returned by getTrackingItems.
     */
    ArrayList<SortedItem> itemList;

    boolean isRefreshing;
    int adPositionY;

    // Class methods
    public void startReviewForResult(Restaurant2 restaurant, String triggerIdentifier) {
        if (restaurant != null) {
            photoUploadSource = triggerIdentifier;
            Intent i = new Intent(activity, ReviewRestaurant.class);
            i.putExtra("user_review", restaurant.getUserReview());
            i.putExtra("res_id", restaurant.getId());
            i.putExtra("res_name", restaurant.getName());
            i.putExtra("restaurant", restaurant);
            i.putExtra("REQUEST_CODE", 101);
            i.putExtra("user_rating", restaurant.getRating_user());
            // The stored uid falls back to 0 when absent and is sent under both "uid" and
            // "USERID".
            i.putExtra("uid", prefs.getInt("uid", 0));
            i.putExtra("USERID", prefs.getInt("uid", 0));
            i.putExtra("review_text", restaurant.getUserReview().getReviewText());
            i.putExtra("resultCode", "RESULT_OK");
            i.putExtra("trigger_identifier", photoUploadSource);
            activity.startActivityForResult(i, 101);
        }
    }

    /**
     * The review screen opens only when AppUtils.isRestaurantOpenFor(32, restaurant) allows it.
     * Otherwise the restaurant's own block message is shown as a toast. 2333 is both the request
     * code and the REQUEST_CODE extra, so result handling must match it.
     */
    public void startReview(Restaurant2 restaurant, String triggerIdentifier, boolean fromExperimentalFlow) {

        // Kept in a field so later callbacks can tell which entry point started the flow.
        photoUploadSource = triggerIdentifier;
        if (AppUtils.isRestaurantOpenFor(32, restaurant)) {
            Intent i = new Intent(activity, ReviewRestaurant.class);
            i.putExtra("res_id", restaurant.getId());
            i.putExtra("res_name", restaurant.getName());
            i.putExtra("restaurant", restaurant);
            i.putExtra("from_experimental_flow", fromExperimentalFlow);
            i.putExtra("REQUEST_CODE", 2333);
            i.putExtra("user_rating", restaurant.getRating_user());
            i.putExtra("trigger_identifier", photoUploadSource);
            activity.startActivityForResult(i, 2333);
        } else if (restaurant != null) {
            Toast.makeText(activity.getApplicationContext(), restaurant.getReviewBlockedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client may be absent, so connect only when it was built.
        if (googleApiClient != null) googleApiClient.connect();
        updateAppIndex(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) googleApiClient.disconnect();
        updateAppIndex(false);
    }

    /**
     * true starts the App Indexing action and false ends it. It does nothing when there is no
     * restaurant, no index data, or the mapper returns no action. Any Throwable is only logged, so
     * indexing can never break onStart or onStop.
     */
    private void updateAppIndex(boolean app) {
        try {
            Action action = null;
            if (restaurant != null) {
                MenuIndexData restaurantIndexData = restaurant.getRestaurantIndexData();
                if (restaurantIndexData != null) {
                    action = AppIndexMapper.toAction(restaurantIndexData);
                }
                if (action != null) {
                    if (app) {
                        AppIndex.AppIndexApi.start(googleApiClient, action);
                    } else {
                        AppIndex.AppIndexApi.end(googleApiClient, action);
                    }
                }
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Runs the trackers in a fixed order, so featured partner, magic cells, similar restaurants
     * and bank offers enter the list in that order. Items accumulate across calls, because the
     * list is only replaced while it is null or empty. Since trackFeaturedPartner always goes
     * through addTrackingItem, the returned list is never null.
     */
    private ArrayList<SortedItem> getTrackingItems() {
        trackFeaturedPartner();
        trackMagicCells();
        trackSimilarRestaurants();
        trackBankOffers();
        return itemList;
    }

    /**
     * Nothing is tracked while the section is not VISIBLE. Only ZBankOffersView children count,
     * each labelled with its offer title.
     */
    private void trackBankOffers() {
        LinearLayout bankOffersRoot = (LinearLayout) rootView.findViewById(R.id.bank_offers_res_page);

        if (bankOffersRoot.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < bankOffersRoot.getChildCount(); i++) {
                if (bankOffersRoot.getChildAt(i) instanceof ZBankOffersView) {
                    // bank offer instances
                    ZBankOffersView bankOffer = (ZBankOffersView) bankOffersRoot.getChildAt(i);
                    addTrackingItem(bankOffer, new SortedItem(UiUtils.getBottomOffsetToParent(bankOffer, R.id.parallax_container),
                            newTrackingEvent("RestaurantPageBankOfferShown").setLabel(bankOffer.offer.getTitle()).build()));
                }
            }
        }
    }

    private void trackSimilarRestaurants() {
        // similar restaurants
        addTrackingItem(rootView.findViewById(R.id.foodies_also_viewed_container),
                new SortedItem(UiUtils.getBottomOffsetToParent(rootView.findViewById(R.id.foodies_also_viewed_container), R.id.parallax_container),
                        newTrackingEvent("res_page_similiar_restaurant_viewed").build()));
    }

    private void trackFeaturedPartner() {
        // featured partner
        addTrackingItem(rootView.findViewById(R.id.featured_partner_container),
                new SortedItem(UiUtils.getBottomOffsetToParent(rootView.findViewById(R.id.featured_partner_container), R.id.parallax_container),
                        newTrackingEvent("RestaurantPageScrollTracking").setLabel("FeaturedPartnerShown").build()));
    }

    /**
     * Runs only when the container is shown and the restaurant has magic cells.
     */
    private void trackMagicCells() {
        LinearLayout specialEventsContainer = (LinearLayout) rootView.findViewById(R.id.special_events_container);
        if (specialEventsContainer.getVisibility() == View.VISIBLE && !CollectionUtils.isNullOrEmpty(restaurant.getMagicCells())) {
            // magic cells
            for (int i = 0; i < specialEventsContainer.getChildCount(); i++) {
                // The child index also indexes restaurant.getMagicCells(), so the container's
                // children must line up one-to-one with that list.
                if (specialEventsContainer.getChildAt(i) instanceof MagicCellView) {
                    // Magic cell view at ith Index
                    MagicCellView magicCellView = (MagicCellView) specialEventsContainer.getChildAt(i);
                    // magic cell at ith Index
                    PromoBanner promoBanner = restaurant.getMagicCells().get(i);
                    // Blank banner fields are sent as "" so the event always carries title,
                    // subtitle, deeplink and tag title.
                    addTrackingItem(magicCellView, new SortedItem(UiUtils.getBottomOffsetToParent(magicCellView, R.id.parallax_container),
                            newTrackingEvent("RestaurantPageScrollTracking").setLabel("MagicCellShown")
                                    .setTitle(TextUtils.isEmpty(promoBanner.getTitle()) ? "" : promoBanner.getTitle())
                                    .setSubtitle(TextUtils.isEmpty(promoBanner.getSubtitle()) ? "" : promoBanner.getSubtitle())
                                    .setDeeplink(TextUtils.isEmpty(promoBanner.getDeeplinkUrl()) ? "" : promoBanner.getDeeplinkUrl())
                                    .setTagTitle(TextUtils.isEmpty(promoBanner.getTagTitle()) ? "" : promoBanner.getTagTitle())
                                    .build()));
                    // magic cell impression event
                    if (promoBanner.getTrackingData() != null && promoBanner.getTrackingData().getImpressionEvent() != null)
                        addTrackingItem(magicCellView, new SortedItem(UiUtils.getBottomOffsetToParent(magicCellView, R.id.parallax_container),
                                promoBanner.getTrackingData().getImpressionEvent()));
                }
            }
        }
    }

    /**
     * A null or empty name becomes "". The res id comes from the restaurantId field, not from the
     * restaurant object.
     */
    private AnalyticsEventBuilder.EventBuilder newTrackingEvent(String name) {
        return AnalyticsEventBuilder.newBuilder().setEventName(TextUtils.isEmpty(name) ? "" : name)
                .setResId(String.valueOf(restaurantId));
    }

    /**
     * Each item is keyed by its view's bottom offset within parallax_container and is kept only
     * when both the item and the view exist and the view is VISIBLE. Hidden sections add nothing.
     */
    private void addTrackingItem(View view, SortedItem item) {
        // An existing list that is empty is swapped for a new one, so the same instance is only
        // kept once it holds at least one item.
        if (CollectionUtils.isNullOrEmpty(itemList)) itemList = new ArrayList<>();
        if (item != null && view != null && view.getVisibility() == View.VISIBLE) itemList.add(item);
    }

    private class RestaurantHeaderHolder {

        ViewPager photosPager;
        ZTextView nameText;
        ZTextView addressText;
        ZTextView brandInfoText;
        ZTextView openNowText;
        LinearLayout timingsContainer;
        View timingsDash;
        ZTextView timingsText;
        IconFont leftIcon;
        IconFont rightIcon;

        ImageView defaultImage;
        TextView photoCountText;

        ZTextView reviewsText;
        ZTextView bookmarksText;
        ZTextView beenThereText;
        ZTextView firstDot;
        ZTextView secondDot;

        View reviewBookmarkContainer;
        View brandInfoContainer;

        CallOrderBookDailyMenuButton callOrderButton;

        ZTextView labelText;
        ZTextView infoLabel;

        View toolbarDummy;
        View statusBarGradient;

        FrameLayout dummyContainer;

        LinearLayout actionsLayout;

        ZRatingView ratingView;

        public RestaurantHeaderHolder(View header) {
            photosPager = (ViewPager) header.findViewById(R.id.restaurant_photos_viewpager);
            nameText = (ZTextView) header.findViewById(R.id.restaurant_header_name);
            addressText = (ZTextView) header.findViewById(R.id.restaurant_header_address);
            brandInfoText = (ZTextView) header.findViewById(R.id.brand_info);
            brandInfoContainer = header.findViewById(R.id.brand_info_container);
            openNowText = (ZTextView) header.findViewById(R.id.open_now_header_text);
            timingsContainer = (LinearLayout) header.findViewById(R.id.restaurant_header_timings_container);
            timingsDash = header.findViewById(R.id.timings_container_dash);
            timingsText = (ZTextView) header.findViewById(R.id.restaurant_header_timings_text);
            reviewsText = (ZTextView) header.findViewById(R.id.reviews_textview);
            firstDot = (ZTextView) header.findViewById(R.id.first_dot);
            secondDot = (ZTextView) header.findViewById(R.id.second_dot);
            bookmarksText = (ZTextView) header.findViewById(R.id.bookmarks_textview);
            beenThereText = (ZTextView) header.findViewById(R.id.been_there_textview);
            callOrderButton = (CallOrderBookDailyMenuButton) header.findViewById(R.id.restaurant_button_call_order_book);
            labelText = (ZTextView) header.findViewById(R.id.restaurant_label);
            infoLabel = (ZTextView) header.findViewById(R.id.restaurant_info_label);
            photoCountText = (TextView) header.findViewById(R.id.textview_restaurant_page_header_photo_count);
            defaultImage = (ImageView) header.findViewById(R.id.imageview_restaurant_page_header_default);
            rightIcon = (IconFont) header.findViewById(R.id.restaurant_photos_right_icon);
            leftIcon = (IconFont) header.findViewById(R.id.restaurant_photos_left_icon);
            reviewBookmarkContainer = header.findViewById(R.id.container_review_bookmark_beenhere_text);
            toolbarDummy = header.findViewById(R.id.view_toolbar_dummy);
            statusBarGradient = header.findViewById(R.id.view_toolbar_gradient_status_bar);
            dummyContainer = (FrameLayout) header.findViewById(R.id.dummy_container);
            actionsLayout = (LinearLayout) header.findViewById(R.id.restaurant_page_actions_layout);
            ratingView = (ZRatingView) header.findViewById(R.id.restaurant_rating_view);
        }
    }

    class PhotoClickListener implements View.OnClickListener {

        int photoIndex = 0;

        public PhotoClickListener(int index) {
            photoIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Index 0 always opens the gallery, even when selectedPhotoIndex is 0.
            if (selectedPhotoIndex != 0 && selectedPhotoIndex == photoIndex) {
                // Open All photos page
                openPhotosPage();
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            } else {
                openPhotoGallery(photoIndex);
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            }
        }
    }

    /**
     * Opens ZMenuGallery at the given position with the menu photo URLs and titles. The result
     * comes back under request code 909.
     */
    class ActionClickListener implements View.OnClickListener {

        private String[] photoUrls;
        private String[] titles;
        int position = 0;

        public ActionClickListener(String[] photoUrls, int position, String[] titles) {
            this.position = position;
            this.photoUrls = photoUrls;
            this.titles = titles;
        }

        @Override
        public void onClick(View v) {
            Intent main = new Intent(activity, ZMenuGallery.class);

            // Ordering extras are added only for restaurants with online ordering.
            if (restaurant.hasOnlineOrdering()) {
                if (restaurant != null && restaurant.getMenuIndexData() != null) {
                    main.putExtra("EXTRA_APPINDEX_DATA", restaurant.getMenuIndexData());
                }
                main.putExtra("order_online", restaurant.getOnlineOrderData());
                main.putExtra("order_button_text", restaurant.getOrderButtonText());
                main.putExtra("is_pre_address", restaurant.getIsPreAddress());
                main.putExtra("vendor_id", restaurant.getVendorId());
                main.putExtra("subzone_id", restaurant.getSubzoneId());
                main.putExtra("res_id", restaurant.getId());
                main.putExtra("trigger_identifier", "shopfront");
                if (restaurant != null && restaurant.getOffers() != null && restaurant.getOffers().size() > 0) {
                    // Only the first offer of type "DELIVERY" is passed on.
                    for (int i = 0; i < restaurant.getOffers().size(); i++) {
                        if (restaurant.getOffers().get(i).getType().equals("DELIVERY")) {
                            main.putExtra("delivery_offer", restaurant.getOffers().get(i));
                            break;
                        }
                    }
                }

                if (restaurant != null && restaurant.getOnlineOrderData() != null && restaurant.getOnlineOrderData().getMenuRecommendedDishes() != null && restaurant.getOnlineOrderData().getMenuRecommendedDishes().size() > 0) {
                    // Only the first recommended dish is sent, with the snippet button text.
                    main.putExtra("menu_recommended_dishes", restaurant.getOnlineOrderData().getMenuRecommendedDishes().get(0));
                    main.putExtra("snippet_button_text", restaurant.getOnlineOrderData().getSnippetButtonText());
                }
            }

            // Menu red data is attached only when it exists and reports it should be shown.
            if (restaurant.getMenuRedData() != null && restaurant.getMenuRedData().shouldShow()) {
                main.putExtra("menu_red_data", restaurant.getMenuRedData());
            }
            main.putExtra("photos", photoUrls);
            main.putExtra("position", position);
            main.putExtra("type", "menu");
            // Overwrites the res_id set in the ordering branch with the same id.
            main.putExtra("res_id", restaurant.getId());
            main.putExtra("res_phone", restaurant.getPhone());
            main.putExtra("title", titles);
            main.putExtra("source", "SOURCE_RESTAURANT_PAGE");

            activity.startActivityForResult(main, 909);
            logMenuEvent("menu_overlay", position);
            trackButtonTap("opened_menu", referrer);

            trackConversion("MenuViewed");
        }
    }

    /**
     * The offer text and offers container are looked up inside vendor_offer_root, while the order
     * button is looked up in the whole item view.
     */
    private class VendorOfferHolder {
        ZVendorOfferViewHolder offerViewHolder;
        ZTextView offerText;
        LinearLayout offerRoot;
        LinearLayout offersContainer;
        CallOrderBookDailyMenuButton orderButton;
        View itemView;

        VendorOfferHolder(View view) {
            super();
            itemView = view;
            offerRoot = (LinearLayout) view.findViewById(R.id.vendor_offer_root);
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) view.findViewById(R.id.vendor_offer_order_button);
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
            // The section header inside the offer root is always hidden here.
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }

    public static class TableFinderHolder {
        View rootView;
        TextView modifyRestaurantText;
        TextView bookingDateTimeText;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        RelativeLayout infoRoot;
        ZTextView confirmationInfo;

        TableFinderHolder(View view) {
            super();
            rootView = view;
            modifyRestaurantText = (TextView) view.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) view.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) view.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) view.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) view.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) view.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    /**
     * Uses the bare CftHolder constructor and fills only the icon, cost, lunch and string views
     * from the cost-container ids. lunchMenuText, cftBreakfast and breakfastText stay null.
     */
    private static class CftCostHolder extends CftHolder {

        CftCostHolder(View itemView) {
            super();
            cftText = (TextView) itemView.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) itemView.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) itemView.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) itemView.findViewById(R.id.iconfont_restaurant_page_cft);
        }

    }

    /**
     * Two constructors: an empty one for subclasses that bind their own ids, and one that binds
     * every field from the cft_* ids.
     */
    private static class CftHolder {
        IconFont cftIcon;
        TextView cftText;
        TextView cftLunchText;
        ZTextView lunchMenuText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;
        TextView cftString;

        CftHolder() {
            super();
        }

        CftHolder(View view) {
            super();

            cftIcon = (IconFont) view.findViewById(R.id.cft_iconview);
            cftText = (TextView) view.findViewById(R.id.cft);
            cftLunchText = (TextView) view.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) view.findViewById(R.id.for_lunch_menu_text);
            cftBreakfast = (ZTextView) view.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) view.findViewById(R.id.for_breakfast_text);
            cftString = (TextView) view.findViewById(R.id.cft_string);
        }
    }

    private static class SpotlightHolder {
        ZTouchInterceptRecyclerView spotlightRecycler;
        MeasurableRelativeLayout spotlightContainer;

        public SpotlightHolder(View view) {
            super();
            spotlightRecycler = (ZTouchInterceptRecyclerView) view.findViewById(R.id.spotlight_recyclerview);
            spotlightContainer = (MeasurableRelativeLayout) view.findViewById(R.id.spotlight_container);
        }
    }

    private static class ProgressHolder {
        View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        ProgressHolder(View view) {
            super();
            progressContainer = view.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) view.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) view.findViewById(R.id.restaurant_progress_bar);
        }
    }

}
