package com.application.zomato.restaurant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.activities.TextMenuActivity;
import com.application.zomato.ads.AdsInitializer;
import com.application.zomato.ads.controller.AdsCallback;
import com.application.zomato.ads.controller.AdsController;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.ResponseCallback;
import com.application.zomato.app.listeners.UpdateListener;
import com.application.zomato.common.ActionCallback;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.ads.AdClickHandler;
import com.application.zomato.main.ads.AdClickHelper;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.BookingDetails;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.ServedAd;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.tracking.SortedItem;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.views.customViews.DailyMenuSnippet;
import com.application.zomato.views.customViews.SectionFooterView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.PageEventListener;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.Event;
import com.zomato.model.Photo;
import com.zomato.model.RedMembership;
import com.zomato.resources.model.RestaurantInfo;
import com.zomato.ui.android.CustomViews.ZRedView;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.tooltip.TooltipManager;
import com.zomato.ui.android.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class RestaurantFragment extends ZomatoSupportFragment implements AdsCallback, ResponseCallback, UpdateListener,
        ActionCallback, RestaurantRatingFragment.RatingListener, UploadListener, TooltipManager.TooltipCallback {
    public static final String TAG = RestaurantFragment.class.getSimpleName();
    int currentPhotoPosition;
    int scrollOffset;
    int[] location;
    public boolean hasTableBooking;
    public boolean isRefreshing;
    boolean isDeliveryMode;
    CityInfo bookingInfo;
    boolean flagH;
    private RestaurantHeaderHolder views;
    boolean flagE;
    boolean hasScrolled;
    boolean isPageVisible;
    AdsInitializer adsAdapter;
    ZTouchInterceptRecyclerView recyclerView;
    AdsController adsController;
    TableFinderHolder tableBookingHolder;
    TableFinderHolder tableBookingInfoHolder;
    BroadcastReceiver receiver;
    private View rootView;
    private boolean isResumed;
    private boolean hasPendingListing;
    private AppCompatActivity activity;
    private final int layoutId;
    private ZomatoApp zomatoApp;
    private Context context;
    private BookingDetails bookingData;
    private RestaurantInfo fallbackData;
    private PageEventListener eventListener;
    private boolean isMenuLoaded;
    private String referrer;
    private ArrayList<SortedItem> itemList;
    private NativeExpressAdView bottomAdView;
    private Restaurant2 restaurant;
    private final String sourceName;
    private int screenWidth;
    private boolean isAltDataSource;

    /**
     * Works only while isMenuLoaded is false; once it is set the promo views keep whatever state
     * they already have.
     */
    private void bindPromos() {

        if (!isMenuLoaded) {

            // if promos is not empty
            if ((this.restaurant.getPromos() != null) && (!this.restaurant.getPromos().isEmpty()) && (this.restaurant.getPromos().get(0) != null)) {

                // Both views are hidden before addPromos runs, so a container that is not a
                // LinearLayout leaves the section hidden.
                rootView.findViewById(R.id.promos_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.promos_separator).setVisibility(View.GONE);

                // displaying promos
                if (rootView.findViewById(R.id.promos_container) instanceof LinearLayout) {
                    // Only the first entry was checked for null; later entries reach addPromos as
                    // they are.
                    this.addPromos((LinearLayout) rootView.findViewById(R.id.promos_container), restaurant.getPromos());
                }
            } else {

                rootView.findViewById(R.id.promos_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.promos_separator).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works only while isMenuLoaded is false; with the flag set, the row's visibility is left
     * untouched.
     */
    private void bindTextMenus() {

        if (!isMenuLoaded) {

            // checking for available text Menus
            if (this.restaurant.getTextMenus() != null && !this.restaurant.getTextMenus().isEmpty()) {

                // if textMenu available display container
                rootView.findViewById(R.id.textmenus_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.textmenu_separator).setVisibility(View.VISIBLE);


                // opening TextMenuActivity on click
                rootView.findViewById(R.id.textmenus_container).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // restaurant is read when the row is tapped, not when the listener is
                        // attached, so a later rebind changes what the opened screen receives.
                        Intent opennew = new Intent(activity, TextMenuActivity.class);
                        opennew.putExtra("text_menu_list", restaurant.getTextMenus());
                        opennew.putExtra("name", restaurant.getName());
                        opennew.putExtra("city_id", restaurant.getCityId());
                        opennew.putExtra("rest", restaurant);
                        startActivity(opennew);

                        // logging the event
                        logMenuEvent("text_menu", -1);
                        trackButtonTap("opened_text_menu", referrer);
                    }
                });
            }

            else {

                rootView.findViewById(R.id.textmenus_container).setVisibility(View.GONE);
                // removing separator for text menus
                rootView.findViewById(R.id.textmenu_separator).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The separator is hidden up front and shown again only when daily menus exist; with
     * isMenuLoaded set, all three views are hidden.
     */
    private void bindDailyMenu() {

        rootView.findViewById(R.id.daily_menu_separator).setVisibility(View.GONE);

        // checking for dailyMenu
        if (!isMenuLoaded) {
            if (restaurant.getDailyMenus() != null && !restaurant.getDailyMenus().isEmpty()) {

                // enabling dailyMenu for display
                rootView.findViewById(R.id.daily_menu_separator).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.daily_menu_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.daily_menu_rest_page).setVisibility(View.VISIBLE);

                // dailyMenuLayout click listener - opening the daily menu
                rootView.findViewById(R.id.daily_menu_layout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The layout and the "more" text both open the same daily menu.
                        openDailyMenu();
                    }
                });

                // dailyMenuMoreText's click listener - opening the daily menu
                rootView.findViewById(R.id.daily_menu_more_text).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openDailyMenu();
                    }
                });

                // Binding dailyMenu
                ((DailyMenuSnippet) rootView.findViewById(R.id.daily_menu_rest_page)).bind(restaurant);

            }

            // hiding dailyMenu
            else {

                rootView.findViewById(R.id.daily_menu_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.daily_menu_separator).setVisibility(View.GONE);
                rootView.findViewById(R.id.daily_menu_rest_page).setVisibility(View.GONE);
            }
        } else {

            // hiding it
            rootView.findViewById(R.id.daily_menu_separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.daily_menu_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.daily_menu_rest_page).setVisibility(View.GONE);
        }
    }

    /**
     * Only a non-empty vendor offer list shows the featured-in section; null or empty changes
     * nothing.
     */
    private void bindVendorOffers2() {
        if (restaurant.getVendorOffers() != null && restaurant.getVendorOffers().size() > 0) {
            showFeaturedIn();
        }
    }

    /**
     * The text and offers container are looked up inside offerRoot, the order button in the whole
     * itemView.
     */
    private class VendorOfferHolder {
        LinearLayout offerRoot, offersContainer;
        ZTextView offerText;
        CallOrderBookDailyMenuButton orderButton;
        View itemView;
        ZVendorOfferViewHolder offerViewHolder;

        VendorOfferHolder(View itemView) {
            this.itemView = itemView;
            offerRoot = (LinearLayout) itemView.findViewById(R.id.vendor_offer_root);
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) itemView.findViewById(R.id.vendor_offer_order_button);
            // The offer view holder wraps the offers container; the section header inside
            // offerRoot is hidden on every construction.
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
            // hiding the section header
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);

        }
    }

    /**
     * Only the first event is bound, and only when it is non-null; while isMenuLoaded is true
     * nothing here changes.
     */
    private void bindEvents() {

        // checking for displaying events related to the restaurant section
        if (!isMenuLoaded) {

            // checking for events
            if (restaurant.getEvents() != null && !restaurant.getEvents().isEmpty() && restaurant.getEvents().get(0) != null) {

                // making events section to visible - if atleast one event available
                rootView.findViewById(R.id.events_layout).setVisibility(View.VISIBLE);
                // Time, title and description below are set only when non-empty, so an empty value
                // leaves the view's earlier text in place.
                rootView.findViewById(R.id.events_separator).setVisibility(View.VISIBLE);

                // Binding data

                // getting Events object
                final Event event = restaurant.getEvents().get(0);

                ((ZTextView) rootView.findViewById(R.id.event_header)).setTextStyle(ZTextView.TextSize.TITLE, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);

                // date
                ((ZTextView) rootView.findViewById(R.id.event_date)).setText(event.getDate());

                // time
                if (event.getTime() != null && !event.getTime().equals("")) {
                    ((ZTextView) rootView.findViewById(R.id.event_time)).setText(event.getTime());
                }

                // title
                if (event.getTitle() != null && !event.getTitle().equalsIgnoreCase("")) {
                    ((ZTextView) rootView.findViewById(R.id.event_title)).setText(event.getTitle());
                }

                // images
                final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.event_image);
                final ZTextView overflowText = (ZTextView) rootView.findViewById(R.id.event_image_overflow);
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.event_image_progressbar);

                // binding images in layout ---------------------------------------------------------------------
                if (event.getPhotos() != null && !event.getPhotos().isEmpty()) {
                    RoundedImageView imageView;
                    // The gallery gets the full URLs from getUrl, while the thumbnails below use
                    // getThumbUrl.
                    ArrayList<String> photoList = new ArrayList<String>();

                    for (Photo photo : event.getPhotos()) {
                        photoList.add(photo.getUrl());
                    }
                    // The clone gives the click listeners their own final list, which the
                    // anonymous classes below can capture.
                    final ArrayList<String> photos = (ArrayList<String>) photoList.clone();

                    for (int i = 0; i < event.getPhotos().size(); i++) {

                        // id stays 0 for i of 4 or more; the i < 4 check below keeps findViewById
                        // from being called with it, so extra photos only count toward the
                        // overflow label.
                        int id = 0;
                        switch (i) {
                            case 0:
                                id = R.id.event_imageview_first;
                                break;
                            case 1:
                                id = R.id.event_imageview_second;
                                break;
                            case 2:
                                id = R.id.event_imageview_third;
                                break;
                            case 3:
                                id = R.id.event_imageview;
                                break;
                            default:
                                break;
                        }

                        // up to 4 images are to be displayed on the rest. page
                        if (i < 4) {
                            imageView = (RoundedImageView) rootView.findViewById(id);
                            // Copied into a final local so each listener opens the gallery at its
                            // own index.
                            final int pos = i;

                            String imageUrl = event.getPhotos().get(i).getThumbUrl();

                            // binding image if a url is available
                            if (!StringUtils.isBlank(imageUrl)) {
                                // Thumbnails are square at a sixth of the screen width; a 1080 px
                                // screen gives 180 x 180.
                                imageView.getLayoutParams().height = screenWidth / 6;
                                imageView.getLayoutParams().width = screenWidth / 6;
                                imageView.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));
                                // A load failure is logged and binding continues with the next
                                // photo.
                                try {
                                    ImageLoader.loadImage(imageView, progressBar, imageUrl);
                                } catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                                // The fourth slot sits inside frameLayout together with the
                                // overflow label, so that frame is toggled instead of the image
                                // itself.
                                if (i == 3) {
                                    frameLayout.setVisibility(View.VISIBLE);
                                    // showing the count of the remaining images
                                    if (event.getPhotos().size() > 4) {
                                        // Count of photos beyond the four shown; for example, 7
                                        // photos give "+3".
                                        int cnt = event.getPhotos().size() - 4;
                                        // Without an overflow view the fourth image still shows,
                                        // only without the count.
                                        if (overflowText != null) {
                                            overflowText.setText("+" + cnt);
                                            overflowText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                }

                                // opening the photo gallery for event images on click
                                imageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        openPhotoGallery(photos, pos);
                                    }
                                });
                            } else {
                                // A blank thumbnail URL hides its slot; for the fourth slot the
                                // whole frame, label included, is hidden.
                                if (i == 3) {
                                    frameLayout.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }


                // description
                if (event.getDescription() != null && !event.getDescription().equals("")) {
                    ((ZTextView) rootView.findViewById(R.id.event_description)).setText(event.getDescription().trim());
                }

                // event disclaimer
                ZTextView disclaimer = (ZTextView) rootView.findViewById(R.id.event_disclaimer);

                // A disclaimer of only whitespace counts as empty and hides the view.
                if (event.getDisclaimer() != null && event.getDisclaimer().trim().length() > 0) {
                    if (disclaimer.getVisibility() != View.VISIBLE) {
                        disclaimer.setVisibility(View.VISIBLE);
                    }
                    disclaimer.setText(event.getDisclaimer().trim());
                } else {
                    disclaimer.setVisibility(View.GONE);
                }

                // option to see more events if there are others
                if (restaurant != null && restaurant.getEvents() != null && restaurant.getEvents().size() > 1) {
                    // "See all" appears only with more than one event; the footer ends with the
                    // total in brackets, such as "(5)" for five events.
                    rootView.findViewById(R.id.events_see_more_separator).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.see_more_events_text_container).setVisibility(View.VISIBLE);

                    ((SectionFooterView) rootView.findViewById(R.id.see_more_events_text_container)).setFooterText(ResourceUtils.getString(R.string.see_all_without_arrow) + " " + ResourceUtils.getString(R.string.events) + " (" + restaurant.getEvents().size() + ")");
                    rootView.findViewById(R.id.see_more_events_text_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openEvents();
                        }
                    });
                } else {
                    rootView.findViewById(R.id.events_see_more_separator).setVisibility(View.GONE);
                    rootView.findViewById(R.id.see_more_events_text_container).setVisibility(View.GONE);
                }

            } else {
                // hiding events
                rootView.findViewById(R.id.events_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.events_separator).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when restaurant is null; otherwise a MenuData whose classified menus and
     * categories are each set only from a non-empty list, so either can stay unset.
     */
    private MenuData createFilterData() {
        MenuData filterData = null;
        if (restaurant != null) {
            filterData = new MenuData();
            if (!CollectionUtils.isNullOrEmpty(restaurant.getClassifiedMenus())) {
                filterData.setMenuClassified(restaurant.getClassifiedMenus());
            }

            if (!CollectionUtils.isNullOrEmpty(restaurant.getTextMenus())) {
                filterData.setMenuCategories(restaurant.getTextMenus());
            }
        }
        return filterData;
    }

    /**
     * Sets bookingInfo; with isAltDataSource false, only a positive city id on restaurant is
     * looked up, otherwise it is cleared.
     */
    private void loadCity(Serializable obj) {
        if (!isAltDataSource) {
            if (restaurant != null && restaurant.getCityId() > 0) {
                bookingInfo = zomatoApp.getCityDetails(restaurant.getCityId());
            } else {
                bookingInfo = null;
            }
        } else {
            // Here the runtime type of obj only picks the source; the city id is read from the
            // bookingData or fallbackData field, not from obj. Any other type, null included,
            // clears bookingInfo.
            if (obj instanceof BookingDetails) {
                bookingInfo = zomatoApp.getCityDetails(bookingData.getCityId());
            } else if (obj instanceof RestaurantInfo) {
                bookingInfo = zomatoApp.getCityDetails(fallbackData.getCityId());
            } else {
                bookingInfo = null;
            }
        }
    }

    /**
     * The tooltip is requested only when the header has a rating view.
     */
    private void showRatingTooltip() {
        if (views.ratingView != null) { // only when the rating view exists
            new TooltipManager().show(this);
            getToolBar();
        }
    }

    @Override
    public void onTooltipShown() {
        // The cast needs context to be an Activity; any failure here, the cast included, is logged
        // instead of thrown.
        try {
            getToolBar().hide();
            UiUtils.setStatusBarColor((Activity) this.context, R.color.color_absolute_black);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onTooltipDismissed() {
        // Stores false under "show_rest_rating_tooltip"; onTooltipEnabled stores true under the
        // same key.
        AppPreferences.putBoolean("show_rest_rating_tooltip", false);
    }

    @Override
    public void onTooltipClosed() {
        try {
            // Resets the black status bar set in onTooltipShown.
            UiUtils.setStatusBarColor((Activity) this.context, R.color.color_transparent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onTooltipIgnored() {

    }

    @Override
    public void onTooltipEnabled() {
        AppPreferences.putBoolean("show_rest_rating_tooltip", true);
    }

    private static class CftHolder {
        IconFont iconView;
        TextView cftText;
        TextView cftLunchText;
        ZTextView lunchMenuText;
        ZTextView cftBreakfastText;
        ZTextView breakfastText;
        TextView cftStringText;

        /**
         * Lets CftCostHolder assign the fields from its own ids instead of the ones used below.
         */
        CftHolder() {

        }

        CftHolder(View rootView) {
            iconView = (IconFont) rootView.findViewById(R.id.cft_iconview);
            cftText = (TextView) rootView.findViewById(R.id.cft);
            cftLunchText = (TextView) rootView.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) rootView.findViewById(R.id.for_lunch_menu_text);
            cftBreakfastText = (ZTextView) rootView.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) rootView.findViewById(R.id.for_breakfast_text);
            cftStringText = (TextView) rootView.findViewById(R.id.cft_string);
        }
    }

    private static class CftCostHolder extends CftHolder {

        /**
         * Only four fields are set here; lunchMenuText, cftBreakfastText and breakfastText stay
         * null in this holder.
         */
        CftCostHolder(View rootView) {
            cftText = (TextView) rootView.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) rootView.findViewById(R.id.textview_cost_container_cft_lunch);
            cftStringText = (TextView) rootView.findViewById(R.id.textview_cost_container_cft_string);
            iconView = (IconFont) rootView.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }

    private static class ProgressHolder {
        NoContentView noContentView;
        ZProgressView progressBar;
        View progressContainer;

        ProgressHolder(View rootView) {
            progressContainer = rootView.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) rootView.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) rootView.findViewById(R.id.restaurant_progress_bar);
        }
    }

    /**
     * The container and label are hidden first, so they stay hidden unless the first served ad has
     * at least one item.
     */
    private void bindAds() {
        MeasurableLinearLayout adContainer = (MeasurableLinearLayout) rootView.findViewById(R.id.ads_container);
        adContainer.setVisibility(View.GONE);
        rootView.findViewById(R.id.sponsored_text).setVisibility(View.GONE);
        final AdSource adSource = restaurant.getAdSource();
        if (adSource != null) {
            ArrayList<ServedAd> servedAds = adSource.getServedAds();
            if (!CollectionUtils.isNullOrEmpty(servedAds)) {
                // Only the first served ad is shown and tracked.
                ServedAd servedAd = servedAds.get(0);
                if (servedAd != null && servedAd.getAdItems() != null && servedAd.getAdItems().size() != 0) {
                    adContainer.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ads_seperator).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sponsored_text).setVisibility(View.VISIBLE);
                    // Only the label's left and bottom padding are set, both from dimension
                    // resources.
                    rootView.findViewById(R.id.sponsored_text).setPadding((int) ResourceUtils.getDimension(R.dimen.padding_side), 0, 0, (int) ResourceUtils.getDimension(R.dimen.padding_small));
                    AdClickHandler adClickHandler = new AdClickHandler() {
                        @Override
                        public void onAdClicked(AdItem item, int position) {
                            AdClickHelper.openAdTarget(item, activity, isDeliveryMode, "restaurant_page", "sponsored",
                                    position, "", "ads_source_restaurant");
                        }
                    };
                    // The trailing 1, 1, true are the same values trackAdServe passes for each
                    // tracking URL.
                    adsAdapter = new AdsInitializer(context, servedAd.getAdItems(), adClickHandler, adSource, 1, 1, true);
                    adsAdapter.initialize();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView = (ZTouchInterceptRecyclerView) rootView.findViewById(R.id.ads_recycler_view);
                    recyclerView.setLayoutManager(layoutManager);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    recyclerView.setLayoutParams(params);
                    recyclerView.setAdapter(adsAdapter);
                    adContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
                        @Override
                        public void getLayoutBounds(int left, int top, int right, int bottom) {
                            // Vertical midpoint of the ad container; top 100 and bottom 300 give
                            // 200.
                            adPositionY = (top + bottom) / 2;
                        }
                    });
                    // tracking ad impressions
                    trackAdServe(adSource, servedAd.getAdItems());
                }
            }
        }
    }

    /**
     * Positions are 1-based because the pre-increment runs before the first call; one tracking
     * call per item, none for an empty list.
     */
    private void trackAdServe(final AdSource adSource, final ArrayList<AdItem> adItems) {
        int position = 0;
        for (AdItem item : adItems) {
            AnalyticsTracker.track("jadtracking", item.buildTrackingUrl(adSource, ++position, "serve", "restaurant", 1, 1, true), "", "");
        }
    }

    /**
     * setupRedView runs before bindRedView with the same membership, which may be null.
     */
    private void bindRed() {
        final RedMembership membership = restaurant.getRedData();
        setupRedView(membership);
        bindRedView(membership);

    }

    private void bindRedView(final RedMembership membership) {
        // && binds tighter than ||, so the section shows for a red restaurant, or when the user is
        // not red and the plan banner is enabled.
        if (membership != null && (membership.isRedRestaurant() || !membership.isUserRed() && membership.isPlanBannerEnabled())) {

            rootView.findViewById(R.id.red_container).setVisibility(View.VISIBLE);

            // getting user red status
            final boolean isUserRed = membership.isUserRed();

            final ZRedView zRedView = (ZRedView) rootView.findViewById(R.id.red_restaurant_view);

            // Red users get redManager with the redeem and unlock callbacks; everyone else gets
            // the plan banner.
            if (isUserRed) {
                zRedView.setVisibility(View.GONE);
                redManager.setVisible(true);
                // isUserRed is final, so both callbacks pass the value read at bind time.
                redManager.bind(membership, new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View view) {
                        redeemVisit(membership, isUserRed);
                    }
                }, new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View view) {
                        // tracking the unlock tap
                        onRedeemClick(membership, isUserRed);
                        EventTracker.trackRating("RedRestaurantPageUnlockButtonTapped", restaurantId);
                    }
                });

            } else {
                redManager.setVisible(false);
                zRedView.setVisibility(View.VISIBLE);

                // setting the listener
                zRedView.setListener(new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View view) {
                        // restaurant is read when the banner is tapped, not when bound, so it is
                        // checked again here.
                        if (restaurant != null) {
                            EventTracker.trackRating("RedRestaurantPagePlanBannerTapped", restaurant.getId());
                        }
                        // In this branch isUserRed is false, so the plans page opened below always
                        // receives 0.
                        trackButtonTap("tapped_view_red_plans", referrer);
                        // opening red plans
                        openRedWebView(membership.getPlansUrl(), isUserRed ? 1 : 0, "shopfront");
                    }
                });

                // binding red data now
                zRedView.setData(
                        membership.getTitle(),
                        membership.getSubtitle(),
                        membership.getButtonText());

            }

        } else {
            // Both the container and red_view are hidden when there is nothing to show.
            rootView.findViewById(R.id.red_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.red_view).setVisibility(View.GONE);
        }
    }

    /**
     * Every view is looked up inside the view passed to the constructor.
     */
    public static class TableFinderHolder {
        View rootView;
        RelativeLayout infoRoot;
        TextView bookingDateTimeText;
        TextView modifyRestaurantText;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        ZTextView confirmationInfo;

        TableFinderHolder(View view) {
            rootView = view;
            modifyRestaurantText = (TextView) rootView.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) rootView.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) rootView.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) rootView.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) rootView.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) rootView.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    class PhotoClickListener implements View.OnClickListener {
        int photoIndex = 0;

        public PhotoClickListener(int position) {
            photoIndex = position;
        }

        @Override
        public void onClick(View v) {

            // A selectedPhotoIndex of 0 never opens the photos page, so the first thumbnail always
            // opens a single photo; a match on any other index opens the full page.
            if (selectedPhotoIndex != 0 && selectedPhotoIndex == photoIndex) {
                openPhotosPage();

                // tracking plus clicks as well
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            } else {
                openRestaurantPhoto(photoIndex);

                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            }
        }
    }


}
