/*
 * Holds the views of one search-results row and rebinds them for the kind of row the list needs: a
 * restaurant card, a horizontal row of ads or sponsored items, an inline native ad, a reveal
 * (spotlight) ad, a tags header, or a promo magic cell. The constructor looks up every child view
 * once and sizes the ad pager and the photo strip from the item width. Because the same holder is
 * reused across row kinds, each bind method first hides the sections of the other kinds and then
 * shows and fills its own. Clicks go to the SearchResultListener given at construction. Scroll
 * offsets of the horizontal ad rows are kept per list position in scrollStates so they survive
 * recycling.
 */
package com.application.zomato.search2;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.ads.AdsInitializer;
import com.application.zomato.ads.reveal.RevealAdFrameLayout;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.main.ads.AdClickHandler;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.BankOffer;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.ServedAd;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.restaurant.CallOrderBookDailyMenuButton;
import com.application.zomato.restaurant.RestaurantClickListener;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.search.SlotAdapter;
import com.application.zomato.search.tags.model.HeaderTagsData;
import com.application.zomato.search.tags.adapter.holder.HeaderViewHolder;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.views.customViews.DailyMenuSnippet;
import com.application.zomato.views.customViews.MagicCellView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.views.NoSwipeBannerViewPager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Event;
import com.zomato.model.RedMembership;
import com.zomato.model.TimingSlot;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RestaurantCardHolder {
    /**
     * Layout-manager states of the horizontal ad and sponsored rows, keyed by list position. An
     * entry is written when a row's scroll goes idle and is read back after that row's adapter is
     * set, so the row reopens at the same offset when the holder binds that position again.
     */
    HashMap<Integer, Parcelable> scrollStates = new HashMap<>();
    NoSwipeBannerViewPager adPager;
    RecyclerView adsRecycler;
    RecyclerView sponsoredRecycler;
    FrameLayout adContainer;
    NativeExpressAdView searchAdView;
    View topSeparator;
    View ratingSeparator;
    View stampBadgeContainer;
    View infoContainer;
    View keyValueContainer;
    TextView nameText;
    TextView distanceText;
    TextView localityText;
    TextView reviewCountText;
    TextView bookmarkCountText;
    TextView firstDot;
    TextView secondDot;
    TextView beenThereCountText;
    LinearLayout detailsLayout;
    TextView sponsoredLabel;
    ZRatingView ratingView;
    TextView openingSoonText;
    TextView establishmentNewText;
    TextView establishmentTypeText;
    TextView costText;
    TextView costKeyText;
    TextView timingsText;
    TextView timingsKeyText;
    TextView enrichmentText;
    TextView enrichmentKeyText;
    TextView timingTitleText;
    TextView timingSubtitleText;
    LinearLayout timingContainer;
    TextView offerText;
    TextView offerKeyText;
    TextView eventText;
    TextView eventKeyText;
    TextView reviewText;
    TextView dishText;
    DailyMenuSnippet dailyMenuSnippet;
    View dailyMenuSeparator;
    View imagesContainer;
    RoundedImageView firstImage;
    TextView menuText;
    RelativeLayout firstImageContainer;
    RoundedImageView secondImage;
    RoundedImageView thirdImage;
    RoundedImageView fourthImage;
    RelativeLayout fourthImageContainer;
    TextView photoOverlayText;
    View reserveOrderContainer;
    ImageView redImage;
    LinearLayout redContainer;
    TextView redKnowMoreText;
    CallOrderBookDailyMenuButton orderButton;
    ZTextView bookingInfoText;
    ImageView revealBackground;
    ImageView revealCollapsed;
    View revealGradient;
    LinearLayout restaurantView;
    LinearLayout heroContainer;
    RevealAdFrameLayout revealAdLayout;
    MagicCellView magicCellView;
    RecyclerView slotsRecycler;
    TextView noSlotsText;
    View moreLocationsContainer;
    ZTextView moreLocationsText;
    TextView sponsoredText;
    /**
     * Receives every click this holder handles. Each click handler checks it for null before
     * calling it, so a holder built with a null listener still binds but its clicks do nothing.
     */
    private SearchResultListener listener;
    private ServedAd adData;
    /**
     * Last state captured by onScrolled in either ad row's scroll listener. It is only copied into
     * scrollStates when the scroll becomes idle, so a fling is recorded once, at its final offset.
     */
    private Parcelable savedLayoutState;
    private Context context;
    private ZomatoApp app;
    private final View itemContainer;
    /**
     * Row width in pixels. It sets the ad pager's width, the restaurant view's minimum width and
     * the size of the four photo thumbnails.
     */
    private int itemWidth;
    private boolean initialized = false;
    /**
     * Finds the views in a fixed order. The pager is configured as soon as it is found, and the
     * photo slots are sized after all four images are looked up, because itemSize needs itemWidth
     * and every image's layout params.
     */
    public RestaurantCardHolder(Context context, View view, ZomatoApp app, int itemWidth, SearchResultListener listener) {
        this.context = context;

        if(this.listener == null) {
            this.listener = listener;
        }
        adPager = (NoSwipeBannerViewPager) view.findViewById(R.id.ad_pager);
        adPager.canHaveFullWidth(false);
        adsRecycler = (RecyclerView) view.findViewById(R.id.ads_recycler_view);
        sponsoredRecycler = (RecyclerView) view.findViewById(R.id.sponsored_recycler_view);
        this.app = app;
        // The current city's details choose how wide each ad page is compared with the pager. A
        // compact layout gives pages 0.4 of the width, so more than two pages fit on screen.
        // Otherwise each page takes 0.8 of the width and the next page peeks in.
        CityInfo cityInfo = app.getCityDetails(app.cityId);
        if(cityInfo!= null && cityInfo.isCompactAdLayout()){
            adPager.setPageWidthRatio(0.4f);
        } else {
            adPager.setPageWidthRatio(0.8f);
        }
        sponsoredText = (TextView) view.findViewById(R.id.sponsored_text);
        view.findViewById(R.id.sponsored_text).setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small));
        // The pager gets side padding but clipToPadding is turned off below, so neighbouring pages
        // draw inside that padding. The margin between pages is half the side padding.
        adPager.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
        adPager.setPageMargin(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side) / 2);
        adPager.setOffscreenPageLimit(1);
        adPager.setClipToPadding(false);
        // The pager is forced to the row width rather than its XML width. The page width ratio
        // above is then applied to that width.
        adPager.getLayoutParams().width = itemWidth;
        this.context = context;
        sponsoredText = (ZTextView) view.findViewById(R.id.sponsored_text);
        sponsoredRecycler = (RecyclerView) view.findViewById(R.id.sponsored_recycler_view);
        adPager = (NoSwipeBannerViewPager) view.findViewById(R.id.ad_pager);
        revealAdLayout = (RevealAdFrameLayout) view.findViewById(R.id.container_search_item_reveal_ad);
        revealBackground = (ImageView) view.findViewById(R.id.iv_search_adapter_reveal_background);
        revealCollapsed = (ImageView) view.findViewById(R.id.iv_search_adapter_reveal_collapsed);
        revealGradient = view.findViewById(R.id.view_search_results_reveal_gradient);
        restaurantView = (LinearLayout) view.findViewById(R.id.restaurant_view);
        itemContainer = view.findViewById(R.id.container_search_results_item);
        this.itemWidth = itemWidth;
        ratingSeparator = view.findViewById(R.id.rest_rating_seperator);
        infoContainer = view.findViewById(R.id.info_container);
        keyValueContainer = view.findViewById(R.id.key_value_container);
        stampBadgeContainer = view.findViewById(R.id.stamp_badge_container);
        nameText = (TextView) view.findViewById(R.id.restaurant_name);
        distanceText = (TextView) view.findViewById(R.id.distance_friendly);
        localityText = (TextView) view.findViewById(R.id.restaurant_locality);
        reviewCountText = (TextView) view.findViewById(R.id.review_count_textview);
        bookmarkCountText = (TextView) view.findViewById(R.id.bookmark_count_textview);
        firstDot = (TextView) view.findViewById(R.id.first_dot);
        secondDot = (TextView) view.findViewById(R.id.second_dot);
        beenThereCountText = (TextView) view.findViewById(R.id.been_there_count_textview);
        detailsLayout = (LinearLayout) view.findViewById(R.id.restaurant_details_textview);
        sponsoredLabel = (TextView) view.findViewById(R.id.sponsored_textview);
        ratingView = (ZRatingView) view.findViewById(R.id.rating_view);
        // The rating row gets its top and bottom padding here rather than from XML, using
        // padding_medium above and padding_small below.
        view.findViewById(R.id.restaurant_rating_container).setPadding(0,
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium),
                0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small));
        openingSoonText = (TextView) view.findViewById(R.id.opening_soon);
        establishmentNewText = (TextView) view.findViewById(R.id.estab_new_tv);
        establishmentTypeText = (TextView) view.findViewById(R.id.establishment_type);
        costText = (TextView) keyValueContainer.findViewById(R.id.cost_new_tv);
        costKeyText = (TextView) keyValueContainer.findViewById(R.id.cost_for_two_key);
        timingsText = (TextView) keyValueContainer.findViewById(R.id.timings_new_tv);
        timingsKeyText = (TextView) keyValueContainer.findViewById(R.id.timings_key);
        enrichmentText = (TextView) keyValueContainer.findViewById(R.id.enrichment_new_tv);
        enrichmentKeyText = (TextView) keyValueContainer.findViewById(R.id.enrichment_key);
        timingTitleText = (TextView) view.findViewById(R.id.timing_details_title);
        timingSubtitleText = (TextView) view.findViewById(R.id.timing_details_subtitle);
        timingContainer = (LinearLayout) view.findViewById(R.id.timing_details_container);
        offerText = (TextView) keyValueContainer.findViewById(R.id.offer_new_tv);
        offerKeyText = (TextView) keyValueContainer.findViewById(R.id.offers_key);
        eventText = (TextView) keyValueContainer.findViewById(R.id.event_new_tv);
        eventKeyText = (TextView) keyValueContainer.findViewById(R.id.event_key);
        reviewText = (TextView) infoContainer.findViewById(R.id.review_new_tv);
        dishText = (TextView) infoContainer.findViewById(R.id.dish_new_tv);
        dailyMenuSnippet = (DailyMenuSnippet) view.findViewById(R.id.daily_menu_snippet);
        dailyMenuSeparator = view.findViewById(R.id.separator_search_snippet_daily_menu);
        imagesContainer = view.findViewById(R.id.restaurant_images_container);
        firstImage = (RoundedImageView) view.findViewById(R.id.image_1);
        menuText = (TextView) view.findViewById(R.id.menu_text);
        firstImageContainer = (RelativeLayout) view.findViewById(R.id.image1_container);
        secondImage = (RoundedImageView) view.findViewById(R.id.image_2);
        thirdImage = (RoundedImageView) view.findViewById(R.id.image_3);
        fourthImage = (RoundedImageView) view.findViewById(R.id.image_4);
        fourthImageContainer = (RelativeLayout) view.findViewById(R.id.image4_container);
        photoOverlayText = (TextView) view.findViewById(R.id.photo_text_overlay);
        // All four thumbnails use the same small corner radius, so menu and photo slots look
        // alike.
        firstImage.setCornerRadius(ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small));
        secondImage.setCornerRadius(ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small));
        thirdImage.setCornerRadius(ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small));
        fourthImage.setCornerRadius(ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small));
        // Four equal square-height slots share the row width minus the three small gaps between
        // them and the side padding on each edge. For example, with itemWidth 1080, padding_small
        // 8 and padding_side 16, (1080 - 24 - 32) / 4 = 256 pixels. Integer division drops any
        // remainder.
        int itemSize = (itemWidth - 3* ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small) - 2*ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side) )/4;
        // The first slot sizes its container instead of the image itself. The other three slots
        // size the images directly.
        firstImageContainer.getLayoutParams().height = itemSize;
        secondImage.getLayoutParams().height = itemSize;
        thirdImage.getLayoutParams().height = itemSize;
        fourthImage.getLayoutParams().height = itemSize;
        reserveOrderContainer = view.findViewById(R.id.reservetable_order_container);
        slotsRecycler = (RecyclerView) view.findViewById(R.id.table_finder_slots_recycler_view);
        noSlotsText = (TextView) view.findViewById(R.id.table_finder_no_slots_restaurant_list_page);
        orderButton = (CallOrderBookDailyMenuButton) view.findViewById(R.id.button_search_snippet_order_book_daily_menu);
        moreLocationsText = (ZTextView) view.findViewById(R.id.list_item_more_locations);
        moreLocationsContainer = view.findViewById(R.id.list_item_more_locations_container);
        topSeparator = view.findViewById(R.id.restaurant_details_top_separator);
        bookingInfoText = (ZTextView) view.findViewById(R.id.table_booking_confirmation_info);
        redImage = (ImageView) view.findViewById(R.id.red_imageview);
        redKnowMoreText = (TextView) view.findViewById(R.id.red_know_more);
        redContainer = (LinearLayout) view.findViewById(R.id.red_view);
        adContainer = (FrameLayout) view.findViewById(R.id.adview_container_search);
        searchAdView = (NativeExpressAdView) view.findViewById(R.id.adview_search);
        this.context = context;
        magicCellView = (MagicCellView) view.findViewById(R.id.magic_cell_view);
        heroContainer = (LinearLayout) view.findViewById(R.id.hero_container);
    }

    /**
     * Callbacks for every tap the holder exposes. The position argument is the list position,
     * except in onPhotoClick and onMorePhotosClick, where bindPhotoClicks passes a photo index
     * instead.
     */
    public interface SearchResultListener {
        void onRestaurantTap(Restaurant2 data,int position);
        void onO2OrderClick(Restaurant2 data,int position);
        void onRestaurantClick(Restaurant2 data, int position);
        void onCardClick(Restaurant2 data, int position);
        void onDailyMenuClick(Restaurant2 data, int position);
        void onPhotoClick(Restaurant2 data, int position);
        void onMorePhotosClick(Restaurant2 data, int position);
        void onBookClick(Restaurant2 data, int position);
        void onUrlClick(String url);
        void onAdClick(AdItem adItem, int position);
        void onRevealAdClick(SpotlightAd adItem);
        void onRevealBackgroundClick(SpotlightAd adItem);
        void onDealSlotClick(DealSlot dealSlot, Restaurant2 data);
    }

    /**
     * Turns the holder into an ad row. It hides every restaurant, hero, magic-cell, reveal and
     * native-ad section, then fills either the ads pager row or the sponsored row. adData must be
     * non-null, because its ad list is read at once.
     */
    public void bindAdsSection(int position, ServedAd adData, boolean shouldShowAdsRow, int counter, CityInfo cityInfo,
                               int spanCount, AdSource adSource, String ts) {
        this.adData = adData;
        // Swiping is disabled only when there is exactly one ad. An empty list or a list of two or
        // more leaves the pager swipeable.
        if(this.adData.getAds().size() == 1){
            adPager.setSwipeable(false);
        } else {
            adPager.setSwipeable(true);
        }
        heroContainer.setVisibility(View.GONE);
        magicCellView.setVisibility(View.GONE);
        restaurantView.setVisibility(View.VISIBLE);
        sponsoredText.setVisibility(View.VISIBLE);
        sponsoredRecycler.setVisibility(View.VISIBLE);
        topSeparator.setVisibility(View.GONE);
        // Ad rows get bottom padding from padding_medium on the restaurant view and
        // padding_material_default on the outer container. bindRestaurant and the other bind
        // methods reset these paddings.
        restaurantView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.padding_medium));
        itemContainer.setVisibility(View.VISIBLE);
        itemContainer.setPadding(0,0,0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_material_default));
        restaurantView.findViewById(R.id.restaurant_rating_container).setVisibility(View.GONE);
        openingSoonText.setVisibility(View.GONE);
        ratingView.setVisibility(View.GONE);
        ratingSeparator.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        dailyMenuSeparator.setVisibility(View.GONE);
        dailyMenuSnippet.setVisibility(View.GONE);
        keyValueContainer.setVisibility(View.GONE);
        imagesContainer.setVisibility(View.GONE);
        reserveOrderContainer.setVisibility(View.GONE);
        slotsRecycler.setVisibility(View.GONE);
        stampBadgeContainer.setVisibility(View.GONE);
        timingContainer.setVisibility(View.GONE);
        if (moreLocationsContainer.getVisibility() != View.GONE) {
            moreLocationsContainer.setVisibility(View.GONE);
        }
        revealAdLayout.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        // shouldShowAdsRow chooses the ads row, which uses AdsInitializer with click callbacks.
        // Otherwise the sponsored row is used, which reuses an AdsAdapter. Each branch hides the
        // other's recycler and the pager.
        if(shouldShowAdsRow){
            setupAdsRow(position,this.adData, counter, spanCount, cityInfo, adSource, ts, shouldShowAdsRow);
        } else {
            setupSponsoredRow(position, this.adData, counter, spanCount, cityInfo, adSource, ts);
        }
    }

    /**
     * Shows the sponsored recycler and gives it a fresh horizontal layout manager on every bind.
     * The adapter is set or updated before the saved offset is restored. The scroll listener is
     * replaced on every bind and keeps the final position this row was bound with, so its states
     * are stored under that key.
     */
    private void setupSponsoredRow(final int position, ServedAd adData, int counter, int spanCount, CityInfo cityInfo, AdSource adSource, String ts) {
        adsRecycler.setVisibility(View.GONE);
        adPager.setVisibility(View.GONE);
        sponsoredRecycler.setVisibility(View.VISIBLE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        sponsoredRecycler.setLayoutManager(layoutManager);
        LinearLayout.LayoutParams params_list = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sponsoredRecycler.setLayoutParams(params_list);
        sponsoredRecycler.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stores the state only when scrolling stops and a state was captured. A row that
                // was never scrolled writes nothing.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && savedLayoutState != null) {
                    scrollStates.put(position, savedLayoutState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Captures the state on every scroll step. Only the value left when the scroll
                // goes idle reaches scrollStates.
                savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
        });
        // The adapter is set before the restore below, so the restored state applies to this row's
        // items on the next layout pass.
        loadSponsoredAdapter(adData, counter, spanCount, cityInfo, adSource, ts,position);
        if(scrollStates != null && scrollStates.containsKey(position) && scrollStates.get(position) != null) {
            sponsoredRecycler.getLayoutManager().onRestoreInstanceState(scrollStates.get(position));
        }
    }

    /**
     * Creates the AdsAdapter on the first bind. Later binds call updateAds on the same adapter, so
     * a recycled holder keeps one adapter. The cast holds because only this method sets an adapter
     * on sponsoredRecycler.
     */
    private void loadSponsoredAdapter(ServedAd adData, int counter, int spanCount, CityInfo cityInfo, AdSource adSource, String ts, int position){
        AdsAdapter adapter = (AdsAdapter) sponsoredRecycler.getAdapter();
        if(adapter == null){
            adapter = new AdsAdapter(context, adData.getAds(), adSource , spanCount, cityInfo, counter, position, ts);
            sponsoredRecycler.setAdapter(adapter);
        } else {
            adapter.updateAds(adData.getAds(), adSource, counter, position);
        }
    }

    /**
     * Unlike the sponsored row, this row builds a new AdsInitializer adapter on every bind. Ad
     * taps are routed through an AdClickHandler to the listener. The list position plus one is
     * passed to the adapter along with the counter and row flag.
     */
    private void setupAdsRow(final int position, ServedAd adData, int counter, int spanCount, CityInfo cityInfo,
                             AdSource adSource, String ts, boolean isAdsRow) {

        adsRecycler.setVisibility(View.VISIBLE);
        adPager.setVisibility(View.GONE);
        sponsoredRecycler.setVisibility(View.GONE);
        // The restaurant view's background is made transparent so the ad cards show without the
        // white card behind them. bindRestaurant sets it back to white.
        restaurantView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        AdClickHandler adClickHandler = new AdClickHandler() {
            @Override
            public void onAdClicked(AdItem adItem, int adItemPosition) {
                if(listener != null) {
                    listener.onAdClick(adItem, adItemPosition);
                }
            }
        };
        AdsInitializer adapter = new AdsInitializer(context, adData.getAds(), adClickHandler, adSource,
                (position + 1), counter, isAdsRow);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        adsRecycler.setLayoutManager(layoutManager);
        LinearLayout.LayoutParams params_list = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adsRecycler.setLayoutParams(params_list);
        adsRecycler.setAdapter(adapter);
        adsRecycler.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE && savedLayoutState != null) {
                    scrollStates.put(position, savedLayoutState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
        });
        // Restores the saved offset after the new layout manager and adapter are in place. A
        // position never scrolled keeps its start offset.
        if(scrollStates != null && scrollStates.containsKey(position) && scrollStates.get(position) != null) {
            adsRecycler.getLayoutManager().onRestoreInstanceState(scrollStates.get(position));
        }
    }

    /**
     * Binds a restaurant card. It first hides every section that belongs to the ad, hero and
     * magic-cell row kinds, because one holder is reused across row kinds, then fills each section
     * from the data. tablefinder switches the action bar to deal slots, and concatO2 hides the
     * order button. Returns the view to show for the row: convertView, or a loading spinner row
     * that leaves the card untouched.
     */
    public View bindRestaurant(final int position, final Restaurant2 data,
                               View convertView, RestaurantCardHolder listSnippetHolder,
                               boolean tablefinder, TableFinderData tableFinderData, boolean concatO2, boolean shouldShowAdsRow) {
        // The restaurant sections are made visible again here, because ad, hero, reveal or
        // magic-cell binds may have hidden them on this recycled holder.
        restaurantView.setVisibility(View.VISIBLE);
        heroContainer.setVisibility(View.GONE);
        restaurantView.setMinimumWidth(itemWidth);
        restaurantView.setPadding(0, 0, 0, 0);
        // The top separator is hidden only for the first row, and only when an ads row is shown
        // and the list is not in table-finder mode.
        if(position == 0 && !tablefinder && shouldShowAdsRow){
            topSeparator.setVisibility(View.GONE);
        } else {
            topSeparator.setVisibility(View.VISIBLE);

        }
        itemContainer.setPadding(0,0,0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_material_default));
        if(sponsoredText.getVisibility() != View.GONE) {
            sponsoredText.setVisibility(View.GONE);
        }

        // Restores the white card background and elevation that ad rows and the hero layout
        // replace.
        restaurantView.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
        UiUtils.setElevationCompat(restaurantView, 1f, true);
        magicCellView.setVisibility(View.GONE);
        if(sponsoredRecycler.getVisibility() != View.GONE) {
            sponsoredRecycler.setVisibility(View.GONE);
        }
        if(adPager.getVisibility() != View.GONE) {
            adPager.setVisibility(View.GONE);
        }
        if(adsRecycler.getVisibility() != View.GONE) {
            adsRecycler.setVisibility(View.GONE);
        }

        if (ratingView.getVisibility() != View.VISIBLE) {
            ratingView.setVisibility(View.VISIBLE);
        }

        if(ratingSeparator.getVisibility() != View.VISIBLE) {
            ratingSeparator.setVisibility(View.VISIBLE);
        }

        if(infoContainer.getVisibility() != View.VISIBLE) {
            infoContainer.setVisibility(View.VISIBLE);
        }

        keyValueContainer.setVisibility(View.VISIBLE);

        if(stampBadgeContainer.getVisibility() != View.VISIBLE) {
            stampBadgeContainer.setVisibility(View.VISIBLE);
        }

        if(restaurantView.findViewById(R.id.restaurant_rating_container).getVisibility() != View.VISIBLE) {
            restaurantView.findViewById(R.id.restaurant_rating_container).setVisibility(View.VISIBLE);
        }

        // The ad pager and ads recycler lose their adapters. A restaurant card does not keep ad
        // items bound while those views are hidden.
        if (adPager.getAdapter() != null) {
            adPager.setAdapter(null);
        }

        if (adsRecycler.getAdapter() != null) {
            adsRecycler.setAdapter(null);
        }

        if (dailyMenuSnippet.getVisibility() != View.VISIBLE) {
            dailyMenuSnippet.setVisibility(View.VISIBLE);
        }

        if (revealAdLayout.getVisibility() != View.GONE) {
            revealAdLayout.setVisibility(View.GONE);
        }

        if (adContainer.getVisibility() != View.GONE) {
            adContainer.setVisibility(View.GONE);
        }

        // Only data with a positive id is bound as a card. Null data or an id of zero or less
        // returns a loading row instead.
        if (data != null && data.getId() > 0) {
            if (data.getName() != null) {
                nameText.setText(data.getName());
            }

            // The verbose locality is preferred. The plain address is used only when the locality
            // is blank.
            if (!StringUtils.isBlank((CharSequence) data.getLocalityVerbose())) {
                localityText.setText(data.getLocalityVerbose());
            } else if (data.getAddress() != null) {
                localityText.setText(data.getAddress());
            }

            bindCounts(data);
            if(data.isBoostedAd()){
                sponsoredLabel.setVisibility(View.VISIBLE);
            } else {
                sponsoredLabel.setVisibility(View.GONE);
            }

            // Distance is shown only when the app has a location, meaning either coordinate is
            // non-zero, and the restaurant supplies a non-blank distance string. With latitude and
            // longitude both 0.0 it stays hidden, whatever the data says.
            if ((app.longitude != 0.0
                    || app.latitude != 0.0)
                    && !StringUtils.isBlank((CharSequence) data.getDistanceFriendly())) {
                distanceText.setText(data.getDistanceFriendly());
                distanceText.setVisibility(View.VISIBLE);
            } else {
                distanceText.setVisibility(View.GONE);
            }

            // The more-locations row needs text and title that are non-blank after trimming and a
            // count above zero. If any of these is missing, the row is hidden.
            if(data.getMoreLocationsText() != null
                    && data.getMoreLocationsText().trim().length() > 0
                    && data.getMoreLocationsTitle() != null
                    && data.getMoreLocationsTitle().trim().length() > 0
                    && data.getMoreLocationsCount() > 0){
                if(moreLocationsContainer.getVisibility() != View.VISIBLE) {
                    moreLocationsContainer.setVisibility(View.VISIBLE);
                }

                moreLocationsText.setText(data.getMoreLocationsText());
                // A non-blank more-locations URL is sent to onUrlClick. Otherwise the tap falls
                // back to onRestaurantClick for this card.
                moreLocationsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isBlank((CharSequence) data.getMoreLocationsUrl())) {
                            if (listener != null) {
                                listener.onUrlClick(data.getMoreLocationsUrl());
                            }

                        } else {
                            if (listener != null) {
                                listener.onRestaurantClick(data, position);
                            }
                        }
                    }
                });

                // The container forwards taps to the text's handler through performClick, so both
                // views always act the same way.
                moreLocationsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moreLocationsText.performClick();
                    }
                });
            } else {
                if(moreLocationsContainer.getVisibility() != View.GONE) {
                    moreLocationsContainer.setVisibility(View.GONE);
                }

            }
            // An empty establishment list shows cuisines alone. Otherwise the first establishment
            // is joined to the cuisines, so ["Cafe"] with "Italian" becomes "Cafe - Italian". A
            // null list hides both the label and the value.
            if (data.getEstablishments() != null) {
                if (data.getEstablishments().isEmpty()) {
                    establishmentNewText.setText(data.getCuisines());
                } else {
                    establishmentNewText.setText(data.getEstablishments().get(0) + " - " + data.getCuisines());
                }
                establishmentTypeText.setText(ResourceUtils.getString(R.string.cuisines));
                establishmentNewText.setVisibility(View.VISIBLE);
                establishmentTypeText.setVisibility(View.VISIBLE);
            } else {
                establishmentTypeText.setVisibility(View.GONE);
                establishmentNewText.setVisibility(View.GONE);
            }

            // With a cost for two, the numeric cost is shown and the price-range icon is hidden. A
            // positive cost is formatted with the currency before or after the number. With cost
            // 500 and currency "$", the suffix form gives "500 $" and the prefix form gives "$
            // 500", each passed to the for_two string. A cost of zero or less hides both the key
            // and the value.
            if (data.hasCostForTwo() == true) {

                costKeyText.setVisibility(View.VISIBLE);
                if (costText.getVisibility() != View.VISIBLE) {
                    costText.setVisibility(View.VISIBLE);
                }
                restaurantView.findViewById(R.id.list_item_cost_iconview).setVisibility(View.GONE);
                if (data.getCft() > 0) {
                    if (data.isCurrencySuffix() == true) {
                        String costForTwoLabel = ResourceUtils.getFormattedString(R.string.for_two, new Object[]{(data.getCft() + " " + data.getCurrency())});
                        costText.setText(costForTwoLabel);
                    } else {
                        String costForTwoLabel = ResourceUtils.getFormattedString(R.string.for_two, new Object[]{data.getCurrency() + " " + data.getCft()});
                        costText.setText(costForTwoLabel);
                    }
                } else {
                    if (costText.getVisibility() != View.GONE) {
                        costText.setVisibility(View.GONE);
                    }
                    costKeyText.setVisibility(View.GONE);
                }
            } else {
                // Without a cost for two, the value is made INVISIBLE rather than GONE, so it
                // still holds its space. The price-range icon is shown beside the cost key.
                if (costText.getVisibility() != View.INVISIBLE) {
                    costText.setVisibility(View.INVISIBLE);
                }
                costKeyText.setVisibility(View.VISIBLE);
                TextView costIcon = (TextView) restaurantView.findViewById(R.id.list_item_cost_iconview);
                costIcon.setVisibility(View.VISIBLE);
                costIcon.setText(formatPriceRange(data.getCountryID(), data.getPriceRange()));
            }

            if ((data.getTimingSlots() != null)
            && (data.getTimingSlots().size() > 0) ) {
                ArrayList<TimingSlot> timingSlots = data.getTimingSlots();
                Calendar calendar = Calendar.getInstance();
                // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7). Each slot's
                // day index is mapped through Restaurant2.CALENDAR_DAYS to the same scale before
                // it is compared.
                int day = calendar.get(calendar.DAY_OF_WEEK);
                // show the first timing slot that falls on today
                timingsText.setText("");
                for (int i = 0; i < timingSlots.size(); i++) {

                    // Only the first slot that falls on today is shown. If none does, timingsText
                    // is left empty but is still made visible.
                    if ((Restaurant2.CALENDAR_DAYS[timingSlots.get(i).getDayIndex()] == day)) {
                        // The label and value are joined with a space. A slot with label "Today"
                        // and value "11am - 11pm" shows "Today 11am - 11pm".
                        String timingSlotLabel = "" + timingSlots.get(i).getLabel() + " " + timingSlots.get(i).getValue();
                        timingsText.setText(timingSlotLabel);
                        break;
                    }
                }
                timingsKeyText.setVisibility(View.VISIBLE);
                timingsText.setVisibility(View.VISIBLE);
            } else {
                if (timingsText.getVisibility() != View.GONE) {
                    timingsText.setVisibility(View.GONE);
                }
                timingsKeyText.setVisibility(View.GONE);
            }

            // The enrichment row needs both a key and a value. A colour that parses to 0 is
            // treated as unset, so the key falls back to grey and the value to black. A fully
            // transparent black also parses to 0 and falls back the same way.
            if(!TextUtils.isEmpty(data.getEnrichmentKey()) && !TextUtils.isEmpty(data.getEnrichmentValue())){
                enrichmentKeyText.setText(data.getEnrichmentKey());
                enrichmentText.setText(data.getEnrichmentValue());
                int keyColor =  AppUtils.parseColor(data.getEnrichmentKeyColor()) != 0 ? AppUtils.parseColor(data.getEnrichmentKeyColor()): ResourceUtils.getColor(R.color.color_text_grey);
                int valueColor =  AppUtils.parseColor(data.getEnrichmentValueColor()) != 0 ? AppUtils.parseColor(data.getEnrichmentValueColor()): ResourceUtils.getColor(R.color.color_black);
                ((ZTextView)enrichmentKeyText).setCustomColor(keyColor);
                ((ZTextView)enrichmentText).setCustomColor(valueColor);
                enrichmentKeyText.setVisibility(View.VISIBLE);
                enrichmentText.setVisibility(View.VISIBLE);

            } else {
                enrichmentText.setVisibility(View.GONE);
                enrichmentKeyText.setVisibility(View.GONE);
            }

            // Only the first delivery offer is shown. Its title goes in the key slot and its
            // description in the value slot. Further offers are ignored.
            if (data.getDeliveryOffers() != null && !data.getDeliveryOffers().isEmpty()) {
                DeliveryOffer offer = data.getDeliveryOffers().get(0);
                if (offerText.getVisibility() != View.VISIBLE) {
                    offerText.setVisibility(View.VISIBLE);
                }
                offerKeyText.setVisibility(View.VISIBLE);
                offerKeyText.setText(offer.getTitle());
                offerText.setText(offer.getDescription());
            } else {
                offerText.setVisibility(View.GONE);
                offerKeyText.setVisibility(View.GONE);
            }

            // Only the first event's title is shown. The event key keeps its existing text.
            if (data.getEvents() != null && !data.getEvents().isEmpty()) {
                if (eventText.getVisibility() != View.VISIBLE) {
                    eventText.setVisibility(View.VISIBLE);
                }
                if (eventKeyText.getVisibility() != View.VISIBLE) {
                    eventKeyText.setVisibility(View.VISIBLE);
                }
                Event event = data.getEvents().get(0);
                eventText.setText(event.getTitle());
            }else {
                if(eventText.getVisibility() != View.GONE) {
                    eventText.setVisibility(View.GONE);
                    eventKeyText.setVisibility(View.GONE);
                }
            }
            // A prepared review snippet is preferred and is set as spannable text. Otherwise the
            // plain review text is shown when it is not empty. This branch expects getReviewText()
            // to be non-null whenever there is no snippet.
            if (data.getReviewSnippet() != null) {
                if (reviewText.getVisibility() != View.VISIBLE) {
                    reviewText.setVisibility(View.VISIBLE);
                }
                reviewText.setText(data.getReviewSnippet(), TextView.BufferType.SPANNABLE);
            } else if (!data.getReviewText().equals("")) {

                if (reviewText.getVisibility() != View.VISIBLE) {
                    reviewText.setVisibility(View.VISIBLE);
                }
                reviewText.setText(data.getReviewText());

            } else {
                if(reviewText.getVisibility() != View.GONE) {
                    reviewText.setVisibility(View.GONE);
                }
            }

            if (data.getDishSnippet() != null) {
                if (dishText.getVisibility() != View.VISIBLE) {
                    dishText.setVisibility(View.VISIBLE);
                }
                dishText.setText(data.getDishSnippet(), TextView.BufferType.SPANNABLE);
            } else {
                if (dishText.getVisibility() != View.GONE) {
                    dishText.setVisibility(View.GONE);
                }
            }

            // The rating is set even for opening-soon places. The rating view was already made
            // visible above, so the opening-soon label appears alongside it rather than replacing
            // it.
            ratingView.setRating(data.getUserRating());

            if (data.isOpeningSoon()) {
                openingSoonText.setVisibility(View.VISIBLE);

            } else {

                openingSoonText.setVisibility(View.GONE);
                ratingView.setVisibility(View.VISIBLE);

            }

            // Bank offer badges are rebuilt on every bind. The container is cleared, then one
            // image is added per offer with a non-blank image URL, each capped to the same square
            // size. A null offer list just clears the container.
            if (data.getBankOffers() != null) {
                LinearLayout container = (LinearLayout) stampBadgeContainer;
                container.removeAllViews();

                for (BankOffer bankOffer : data.getBankOffers()) {
                    if (!StringUtils.isBlank((CharSequence) bankOffer.getImageUrl())) {
                        ImageView offerImage = new ImageView(context);
                        offerImage.setMaxWidth(ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width));
                        offerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        offerImage.setMaxHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width));
                        offerImage.setPadding(0,
                                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium),
                                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small),
                                0);
                        ImageLoader.loadImage(offerImage, bankOffer.getImageUrl(),
                                ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width),
                                ResourceUtils.getDimensionPixelOffset(R.dimen.search_bank_offer_max_width));
                        container.addView(offerImage);
                    }
                }
            } else {
                ((LinearLayout) stampBadgeContainer).removeAllViews();
            }

            // In table-finder mode the deal-slot list replaces the call, order and book bar.
            // Otherwise that bar appears when the place has a daily menu, supports either booking
            // flow, or delivers online.
            if (tablefinder) {
                slotsRecycler.setVisibility(View.VISIBLE);
                reserveOrderContainer.setVisibility(View.GONE);
            } else {

                if (hasDailyMenu(data) || data.isMezzoSupport() || data.isMedioSupport() ||
                        data.isHasOnlineDelivery()) {
                    reserveOrderContainer.setVisibility(View.VISIBLE);
                    slotsRecycler.setVisibility(View.GONE);
                } else {
                    slotsRecycler.setVisibility(View.GONE);
                    reserveOrderContainer.setVisibility(View.GONE);
                }
            }

            orderButton.setCallPresent(false);
            // The daily-menu snippet is filled only when daily menus exist. It was made visible
            // near the top of this method, so it has to be hidden here when there are none.
            if (hasDailyMenu(data)) {
                dailyMenuSeparator.setVisibility(View.VISIBLE);
                dailyMenuSnippet.setData(data);
            } else {
                dailyMenuSeparator.setVisibility(View.GONE);
                dailyMenuSnippet.setVisibility(View.GONE);
            }

            bindDailyMenu(position, data);

            // The red membership badge appears only for an active membership, and its image is
            // loaded at the fixed search size.
            RedMembership redMembership = data.getRedMembership();
            if (redMembership != null && redMembership.isActive()) {
                ImageLoader.loadImage(redImage, redMembership.getSearchImageUrl(),
                        ResourceUtils.getDimensionPixelOffset(R.dimen.red_search_width),
                        ResourceUtils.getDimensionPixelOffset(R.dimen.red_search_height));
                redContainer.setVisibility(View.VISIBLE);
            } else {
                redContainer.setVisibility(View.GONE);
            }

            redKnowMoreText.setVisibility(View.GONE);

            // Either booking flow shows the book button, which is enabled unless booking is
            // disabled. The mezzo flag wins when both are set: it turns on instant booking and
            // takes the mezzo branch of showBookingInfo. A medio-only place gets non-instant
            // booking and the medio confirmation text.
            if (data.isMezzoSupport() || data.isMedioSupport()) {
                orderButton.setBookPresent(true);
                orderButton.setBookEnabled(!data.isBookingDisabled());
                if (data.isMezzoSupport()) {
                    orderButton.setInstantBookingEnabled(true);
                    showBookingInfo(false, tablefinder);
                } else {
                    orderButton.setInstantBookingEnabled(false);
                    showBookingInfo(true, tablefinder);
                }
                orderButton.setBookButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View view) {
                        if (data != null && listener != null) {
                            listener.onBookClick(data, position);
                        }
                    }
                });
            } else {
                orderButton.setBookPresent(false);
                bookingInfoText.setVisibility(View.GONE);
            }

            dailyMenuSnippet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onDailyMenuClick(data, position);
                    }
                }
            });

            orderButton.setO2ButtonClickListener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View view) {
                    if (listener != null) {
                        listener.onO2OrderClick(data, position);
                    }
                }
            });
            // The order button needs four things: online delivery, not hidden for ordering,
            // ordering enabled in the app, and concatO2 false. For example, with concatO2 true the
            // button is never present, whatever the restaurant data says.
            orderButton.
                    setO2Present(data.isHasOnlineDelivery() &&
                                    !data.isO2Hidden() &&
                                    AppUtils.isO2Enabled() &&
                                    !concatO2
                    );
            // Enabled state does not depend on the hidden flag or concatO2. It needs online
            // delivery, ordering enabled in the app, and delivery happening now, so a present
            // button can show disabled outside delivery hours.
            orderButton.setO2Enabled(data.isHasOnlineDelivery() && AppUtils.isO2Enabled() && data.isDeliveringNow());
            orderButton.setOrderButtonText(AppUtils.getOrderButtonText(data.getOrderButtonType()));
            orderButton.setDeliveryOfferText(AppUtils.getDeliveryOfferText(data));

            // The photo strip is used only when there is no daily menu, because the daily-menu
            // snippet takes that space. When a menu photo exists, it fills slot 0 with the menu
            // background, and photos start in slot 1.
            if (!hasDailyMenu(data)) {
                if (hasMenuPhoto(data)) {
                    loadImage(firstImage, data.getMenus().get(0).getPages().get(0).getImageUrl());
                    firstImageContainer.setPadding(0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), 0);
                    menuText.setVisibility(View.VISIBLE);
                    imagesContainer.setVisibility(View.VISIBLE);
                    firstImage.setBackground(ResourceUtils.getDrawable(R.drawable.menu_background));
                } else {
                    firstImageContainer.setPadding(0, 0, 0, 0);
                    menuText.setVisibility(View.GONE);
                    firstImage.setBackground(null);
                }

                if (data.getPhotoCount() > 0 && (data.getPhotos() != null)
                        && !data.getPhotos().isEmpty()) {

                    if (data.getPhotoCount() > 0) {
                        imagesContainer.setVisibility(View.VISIBLE);
                    } else {
                        imagesContainer.setVisibility(View.GONE);
                    }

                    if ((data.getPhotos() != null)
                            && !data.getPhotos().isEmpty()) {

                        // The number of slots left for photos: four without a menu photo, three
                        // when the menu takes slot 0. The overlay count below is measured against
                        // this limit.
                        int photoLimit = 0;

                        if (!hasMenuPhoto(data)) {
                            photoLimit = 4;
                        } else {
                            photoLimit = 3;
                        }

                        int photoQueLength = data.getPhotos().size();
                        // The first slot that takes a photo. With a menu, photos 0 to 2 go to
                        // slots 1 to 3. Without one, photos 0 to 3 go to slots 0 to 3. For
                        // example, no menu and two photos: slots 0 and 1 load, and slots 2 and 3
                        // become invisible.
                        int start = 0;

                        if (hasMenuPhoto(data)) {
                            start = 1;
                        }

                        if (photoQueLength > 0) {
                            loadImage(getImageAt(start), data.getPhotos().get(0).getThumbUrl());
                            getImageAt(start).setVisibility(View.VISIBLE);
                        } else {
                            getImageAt(start).setVisibility(View.INVISIBLE);
                        }

                        start++;
                        if (photoQueLength > 1) {
                            loadImage(getImageAt(start), data.getPhotos().get(1).getThumbUrl());
                            getImageAt(start).setVisibility(View.VISIBLE);
                        } else {
                            getImageAt(start).setVisibility(View.INVISIBLE);
                        }

                        start++;
                        if (photoQueLength > 2) {
                            loadImage(getImageAt(start), data.getPhotos().get(2).getThumbUrl());
                            getImageAt(start).setVisibility(View.VISIBLE);
                        } else {
                            getImageAt(start).setVisibility(View.INVISIBLE);
                        }

                        start++;
                        // The fourth photo is only placed when there is no menu photo. With a
                        // menu, the third step already filled the last slot.
                        if (!hasMenuPhoto(data)) {
                            if (photoQueLength > 3) {
                                loadImage(getImageAt(start), data.getPhotos().get(3).getThumbUrl());
                                getImageAt(start).setVisibility(View.VISIBLE);
                            } else {
                                getImageAt(start).setVisibility(View.INVISIBLE);
                            }
                        }


                        // The overlay counts photos beyond the visible slots using photoCount, not
                        // the size of the loaded list. For example, 7 photos and no menu gives "+3
                        // " followed by the plural word. 4 photos with a menu gives 4 - 3 = 1 and
                        // the singular word.
                        if (data.getPhotoCount() > photoLimit) {
                            photoOverlayText.setVisibility(View.VISIBLE);
                            String remainingPhotos = "+" + (data.getPhotoCount() - photoLimit) + " ";
                            if ((data.getPhotoCount() - photoLimit) == 1) {
                                remainingPhotos += context.getString(R.string.Photo);
                            } else {
                                remainingPhotos += context.getString(R.string.Photos);
                            }
                            photoOverlayText.setText(remainingPhotos);
                        } else {
                            photoOverlayText.setVisibility(View.GONE);
                        }

                    } else {
                        if (!hasMenuPhoto(data)) {
                            firstImage.setVisibility(View.INVISIBLE);
                            firstImage.setOnClickListener(null);
                        }
                        secondImage.setOnClickListener(null);
                        secondImage.setVisibility(View.INVISIBLE);
                        thirdImage.setOnClickListener(null);
                        thirdImage.setVisibility(View.INVISIBLE);
                        fourthImage.setOnClickListener(null);
                        fourthImage.setVisibility(View.INVISIBLE);
                        photoOverlayText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With no photos, the strip is hidden unless a menu photo exists. In that case
                    // only the menu slot stays, and the other three slots are blanked and made
                    // unclickable.
                    if (!hasMenuPhoto(data)) {
                        imagesContainer.setVisibility(View.GONE);
                    } else {
                        secondImage.setOnClickListener(null);
                        secondImage.setVisibility(View.INVISIBLE);
                        thirdImage.setOnClickListener(null);
                        thirdImage.setVisibility(View.INVISIBLE);
                        fourthImage.setOnClickListener(null);
                        fourthImage.setVisibility(View.INVISIBLE);
                        photoOverlayText.setVisibility(View.INVISIBLE);
                        photoOverlayText.setVisibility(View.INVISIBLE);
                    }
                }
                // Click handlers are rebound on every bind, so a recycled slot never keeps a
                // handler that points at another restaurant.
                bindPhotoClicks(data, position);
            } else {
                imagesContainer.setVisibility(View.GONE);
            }

            // The timing banner shows if either the title or the subtitle is non-empty, and each
            // line is hidden on its own when empty. A colour that parses to 0 counts as unset. The
            // title falls back to black, the subtitle to the title's resolved colour, and the
            // background to white.
            if(data.getTimingDetails() != null
                    && (!TextUtils.isEmpty(data.getTimingDetails().getTitle())
                    || !TextUtils.isEmpty(data.getTimingDetails().getSubtitle()))){
                timingTitleText.setVisibility(TextUtils.isEmpty(data.getTimingDetails().getTitle()) ? View.GONE : View.VISIBLE);
                timingSubtitleText.setVisibility(TextUtils.isEmpty(data.getTimingDetails().getSubtitle()) ? View.GONE : View.VISIBLE);
                timingTitleText.setText(data.getTimingDetails().getTitle());
                timingSubtitleText.setText(data.getTimingDetails().getSubtitle());
                int timingTitleColor = AppUtils.parseColor(data.getTimingDetails().getTitleColor());
                int timingSubTitle = AppUtils.parseColor(data.getTimingDetails().getSubtitleColor());
                int timingBgColor = AppUtils.parseColor(data.getTimingDetails().getBackgroundColor());
                if(timingTitleColor == 0){
                    timingTitleColor = ResourceUtils.getColor(R.color.color_black);
                }
                if(timingSubTitle == 0){
                    timingSubTitle = timingTitleColor;
                }
                if(timingBgColor == 0){
                    timingBgColor = ResourceUtils.getColor(R.color.color_white);
                }
                ((ZTextView)timingTitleText).setCustomColor(timingTitleColor);
                ((ZTextView)timingSubtitleText).setCustomColor(timingSubTitle);
                UiUtils.setCornerBackground(timingContainer, timingBgColor,
                        ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small));
                timingContainer.setVisibility(View.VISIBLE);
            }else{
                timingContainer.setVisibility(View.GONE);
            }
            // The impression is sent once per data object. The flag is stored on the model, so
            // rebinding the same restaurant while scrolling does not send it again.
            if(data.isBoostedAd()) {
                if(!data.isImpressionTracked()) {
                    ZTracker.trackBoostedAd(data, "impression");
                    data.setImpressionTracked(true);
                }
            }
            restaurantView.setClickable(true);
            restaurantView.setFocusable(true);

            restaurantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardClick(data, position);
                    }
                    // The click event is sent on every card tap, for boosted and non-boosted
                    // restaurants alike.
                    ZTracker.trackBoostedAd(data, "click");
                }
            });
            infoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardClick(data, position);
                    }
                }
            });

            // Each bind copies the deal slots into a new list and builds a new SlotAdapter. A slot
            // tap reports the slot with its restaurant. With no slots, the list and booking info
            // are hidden and the no-slots message is shown.
            if (tablefinder && tableFinderData != null) {
                if (data.getDealSlots() != null && data.getDealSlots().size() != 0) {
                    ViewUtils.setVisibility(slotsRecycler, View.VISIBLE);
                    ViewUtils.setVisibility(noSlotsText, View.GONE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    slotsRecycler.setLayoutManager(layoutManager);
                    ArrayList<DealSlot.Container> dealSlots = new ArrayList<>(data.getDealSlots());
                    SlotAdapter adapter = new SlotAdapter(context, dealSlots, tableFinderData, R.dimen.padding_side);
                    slotsRecycler.setAdapter(adapter);
                    adapter.setClickListener(new SlotAdapter.SlotClickListener() {
                        @Override
                        public void onSlotClick(DealSlot slot) {
                            if(listener != null) {
                                listener.onDealSlotClick(slot, data);
                            }
                        }
                    });
                }else {
                    ViewUtils.setVisibility(slotsRecycler, View.GONE);
                    ViewUtils.setVisibility(bookingInfoText, View.GONE);
                    ViewUtils.setVisibility(noSlotsText, View.VISIBLE);
                }
            }
        } else {
            // The loading row is built fresh and returned in place of convertView, so this
            // holder's views are not changed. Its AbsListView layout params fit a ListView-style
            // parent, and it holds a small centred spinner.
            LinearLayout loadingView = new LinearLayout(context.getApplicationContext());
            loadingView.setBackgroundResource(R.color.color_white);
            loadingView.setClickable(false);
            loadingView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingView.setGravity(Gravity.CENTER);
            ProgressBar pb = new ProgressBar(app.getApplicationContext(), null,
                    android.R.attr.progressBarStyleSmallInverse);
            pb.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingView.addView(pb);
            return loadingView;
        }
        return convertView;
    }

    /**
     * Enables the daily-menu action on the order button only when daily menus exist, and routes
     * its tap to onDailyMenuClick. This is the same callback the daily-menu snippet uses.
     */
    private void bindDailyMenu(final int position, final Restaurant2 data) {
        if(hasDailyMenu(data)){
            orderButton.setDailyMenuEnabled(true);
            orderButton.setDailyMenuClickListener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View view) {
                    if (listener != null) {
                        listener.onDailyMenuClick(data, position);
                    }
                }
            });
        } else {
            orderButton.setDailyMenuEnabled(false);
        }
    }

    /**
     * Returns true only for a non-null, non-empty daily menu list. The restaurant itself must be
     * non-null.
     */
    private boolean hasDailyMenu(Restaurant2 restaurant) {
        return restaurant.getDailyMenus() != null && !restaurant.getDailyMenus().isEmpty();
    }

    /**
     * Booking confirmation text appears only in table-finder mode. medio shows grey medio text.
     * Otherwise the mezzo text is shown in the booking colour. Outside table-finder mode the text
     * is always hidden.
     */
    public void showBookingInfo(boolean medio,boolean tableFinder){
        if(tableFinder){
            if(medio){
                bookingInfoText.setColorType(ZTextView.ColorType.GREY);
                bookingInfoText.setText(ResourceUtils.getString(R.string.medio_confirmation_info));
            }else{
                bookingInfoText.setColorType(ZTextView.ColorType.CUSTOM);
                bookingInfoText.setCustomColor(ResourceUtils.getColor(R.color.book_primary_color));
                bookingInfoText.setText(ResourceUtils.getString(R.string.mezzo_confirmation_info));
            }
            bookingInfoText.setVisibility(View.VISIBLE);
        }else{
            bookingInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the restaurant has a menu and the first page of its first menu has a non-null
     * image URL. The && chain stops at the first failure, so each get(0) runs only after the check
     * before it has passed.
     */
    private boolean hasMenuPhoto(Restaurant2 restaurant) {
        return  restaurant.hasMenu()
                && (restaurant.getMenus() != null)
                && !restaurant.getMenus().isEmpty()
                && (restaurant.getMenus().get(0) != null)
                && (restaurant.getMenus().get(0).getPages() != null)
                && !restaurant.getMenus().get(0).getPages().isEmpty()
                && (restaurant.getMenus().get(0).getPages().get(0).getImageUrl() != null);
    }

    /**
     * The view's tag stores the last URL it was asked to show. A recycled view asked for the same
     * URL returns early and avoids a reload flicker. Otherwise any pending load on the view is
     * cancelled first, so a slow earlier load cannot overwrite the new image. A null URL on an
     * untagged view counts as equal and returns early.
     */
    private void loadImage(ImageView imageView, String url){
        Object tag = imageView.getTag();
        String lastImageUrl = tag!= null ? tag.toString() : null;
        if(TextUtils.equals(url, lastImageUrl)){
            return;
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
        ImageLoader.displayImage(imageView, null,url, 0);
        imageView.setTag(url);

    }

    /**
     * Maps a slot number to its thumbnail. Slot 0 and any out-of-range number return the first
     * image.
     */
    private ImageView getImageAt(int position){
        switch(position){
            case 0:
            default:
                return firstImage;
            case 1:
                return secondImage;
            case 2:
                return thirdImage;
            case 3:
                return fourthImage;
        }
    }

    /**
     * The counts line is hidden when reviews, bookmarks and been-there counts are all zero.
     * firstDot shows only when both reviews and bookmarks do, and secondDot only when both
     * bookmarks and been-there do. With reviews and been-there but no bookmarks, neither dot
     * shows.
     */
    public void bindCounts(Restaurant2 restaurant) {
        if ((restaurant.getReviewCount() > 0) || (restaurant.getBookmarkCount() > 0) || (restaurant.getBeenThereCount() > 0)) {
            detailsLayout.setVisibility(View.VISIBLE);

            if (restaurant.getReviewCount() > 0) {
                reviewCountText.setVisibility(View.VISIBLE);
                // Visibility depends on getReviewCount, but the text and its singular or plural
                // choice use getDisplayReviewCount.
                String reviewsText = restaurant.getDisplayReviewCount() == 1 ?
                        ResourceUtils.getCountString(R.string.one_review, restaurant.getDisplayReviewCount()) :
                        ResourceUtils.getCountString(R.string.many_reviews, restaurant.getDisplayReviewCount());
                reviewCountText.setText(reviewsText);
            } else {
                reviewCountText.setVisibility(View.GONE);
            }

            if (restaurant.getBookmarkCount() > 0) {
                bookmarkCountText.setVisibility(View.VISIBLE);
                if (restaurant.getReviewCount() > 0) {
                    firstDot.setVisibility(View.VISIBLE);
                } else {
                    firstDot.setVisibility(View.GONE);
                }
                // Three count strings: one for exactly 1, one for 2 to 4, and another for 5 or
                // more. For example, 3 bookmarks uses many_bookmarks_1 and 12 uses
                // many_bookmarks_2.
                String bookmarksText = restaurant.getBookmarkCount() == 1 ? ResourceUtils.getCountString(R.string.one_bookmark, restaurant.getBookmarkCount()) : (restaurant.getBookmarkCount() >= 2 && restaurant.getBookmarkCount() <= 4 ?
                        ResourceUtils.getCountString(R.string.many_bookmarks_1, restaurant.getBookmarkCount()) : ResourceUtils.getCountString(R.string.many_bookmarks_2, restaurant.getBookmarkCount()));
                bookmarkCountText.setText(bookmarksText);
            } else {
                bookmarkCountText.setVisibility(View.GONE);
                firstDot.setVisibility(View.GONE);
            }

            if (restaurant.getBeenThereCount() > 0) {
                beenThereCountText.setVisibility(View.VISIBLE);
                if (restaurant.getBookmarkCount() > 0) {
                    secondDot.setVisibility(View.VISIBLE);
                } else {
                    secondDot.setVisibility(View.GONE);
                }
                // Been-there counts follow the same three-way split as bookmarks: 1, then 2 to 4,
                // then 5 or more.
                String beenThereText = restaurant.getBeenThereCount() == 1 ? ResourceUtils.getCountString(R.string.beenthere_count, restaurant.getBeenThereCount()) : (restaurant.getBeenThereCount() >= 2 && restaurant.getBeenThereCount() <= 4 ?
                        ResourceUtils.getCountString(R.string.many_beenthere_count_1, restaurant.getBeenThereCount()) : ResourceUtils.getCountString(R.string.many_beenthere_count_2, restaurant.getBeenThereCount()));
                beenThereCountText.setText(beenThereText);
            } else {
                beenThereCountText.setVisibility(View.GONE);
                secondDot.setVisibility(View.GONE);
            }
        } else {
            detailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds all four slots. With a menu photo, slot 0 opens the menu or restaurant, and other
     * slots report their photo index as the slot number minus one. The last slot opens the full
     * gallery when photoCount exceeds the photo slots. For example, a menu with 6 photos gives 6 -
     * 3 = 3 > 0, so slot 3 calls onMorePhotosClick with index 2. Four photos and no menu gives 0,
     * so slot 3 calls onPhotoClick with index 3.
     */
    private void bindPhotoClicks(final Restaurant2 data, final int position) {
        for (int i = 0; i < 4; i++) {
            if (i == 0 && hasMenuPhoto(data)) {
                View.OnClickListener onClickListener = createPhotoClickListener(data, position);
                this.getImageAt(i).setOnClickListener(onClickListener);
            } else if (i == 3) {
                int remainingPhotos = data.getPhotoCount();
                if (hasMenuPhoto(data)) {
                    remainingPhotos -= 3;
                } else {
                    remainingPhotos -= 4;
                }
                if (remainingPhotos > 0) {
                    final int index = hasMenuPhoto(data) ? i - 1 : i;
                    this.getImageAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onMorePhotosClick(data, index);
                            }
                        }
                    });
                } else {
                    final int index = hasMenuPhoto(data) ? i - 1 : i;
                    this.getImageAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onPhotoClick(data, index);
                            }
                        }
                    });
                }
            } else {
                final int index = hasMenuPhoto(data) ? i - 1 : i;
                this.getImageAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPhotoClick(data, index);
                        }
                    }
                });
            }
        }

        // Without a menu photo, slot 0 is set again to open photo index 0.
        if (!hasMenuPhoto(data)) {
            this.getImageAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoClick(data, 0);
                    }
                }
            });
        }
    }

    /**
     * Decides what the menu slot opens. A digital menu marked for ordering gets a
     * RestaurantClickListener with the search-results source and trigger. Its tracking event is
     * sent here, when the listener is built during bind, not when it is tapped. Every other case
     * reports onRestaurantTap.
     */
    @NonNull
    private View.OnClickListener createPhotoClickListener(Restaurant2 data, int position) {
        View.OnClickListener onClickListener;
        if (data.hasDigitalMenu()) {
            if (data.isO2DigitalMenu()) {
                EventTracker.trackDigitalO2Menu(String.valueOf(data.getId()));
                onClickListener = new RestaurantClickListener(context, data, "SearchResults", SearchResultsActivity.triggerIdentifier);
            } else {
                onClickListener = createRestaurantClickListener(data, position);
            }
        } else {
            onClickListener = createRestaurantClickListener(data, position);
        }
        return onClickListener;
    }

    /**
     * Wraps onRestaurantTap with this card's data and list position.
     */
    @NonNull
    private View.OnClickListener createRestaurantClickListener(final Restaurant2 data, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRestaurantTap(data, position);
                }
            }
        };
    }

    /**
     * Builds the price-range label from one currency symbol repeated in up to four slots of
     * restaurant_price_range. Two specific country ids swap in their own symbol; every other
     * country uses "$".
     */
    public String formatPriceRange(int countryId, int priceRange) {
        String currencySymbol = "$";
        if (countryId == 1) {
            currencySymbol = "r";
        }
        else if(countryId == 215){
            currencySymbol = "1";
        }
        String currencySymbols = "";
        for (int i = 0; i < priceRange; i++) {
            currencySymbols += currencySymbol;
        }

        // The default fills all four slots. It is kept for any priceRange outside 1 to 4. Values 1
        // to 4 fill that many leading slots and leave the rest empty. For example, priceRange 2
        // passes "$", "$", "", "", while 0 or 5 gives four symbols.
        String string = context.getResources().getString(R.string.restaurant_price_range,
                currencySymbol, currencySymbol, currencySymbol, currencySymbol);

        if (priceRange == 1) {
            string = context.getResources().getString(R.string.restaurant_price_range,
                    currencySymbol, "", "", "");
        } else if (priceRange == 2) {
            string = context.getResources().getString(R.string.restaurant_price_range,
                    currencySymbol, currencySymbol, "", "");
        } else if (priceRange == 3) {
            string = context.getResources().getString(R.string.restaurant_price_range,
                    currencySymbol, currencySymbol, currencySymbol, "");

        } else if (priceRange == 4) {
            string = context.getResources().getString(R.string.restaurant_price_range,
                    currencySymbol, currencySymbol, currencySymbol, currencySymbol);
        }
        return string;
    }

    /**
     * Shows an inline native ad row with all card sections hidden and no padding. The ad view is
     * moved into adContainer and shown only once loaded. When the item has no ad view, the
     * container's visibility is left as it was.
     */
    public View bindNativeAd(View convertView, InlineItem inlineData) {
        heroContainer.setVisibility(View.GONE);
        restaurantView.setVisibility(View.VISIBLE);
        convertView.setPadding(0, 0, 0, 0);
        itemContainer.setPadding(0,0,0,0);
        sponsoredText.setVisibility(View.GONE);
        sponsoredRecycler.setVisibility(View.GONE);
        magicCellView.setVisibility(View.GONE);

        convertView.findViewById(R.id.restaurant_rating_container).setVisibility(View.GONE);
        openingSoonText.setVisibility(View.GONE);
        ratingView.setVisibility(View.GONE);
        ratingSeparator.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        dailyMenuSeparator.setVisibility(View.GONE);
        dailyMenuSnippet.setVisibility(View.GONE);
        keyValueContainer.setVisibility(View.GONE);
        imagesContainer.setVisibility(View.GONE);
        reserveOrderContainer.setVisibility(View.GONE);
        slotsRecycler.setVisibility(View.GONE);
        stampBadgeContainer.setVisibility(View.GONE);
        if (moreLocationsContainer.getVisibility() != View.GONE) {
            moreLocationsContainer.setVisibility(View.GONE);
        }
        adsRecycler.setVisibility(View.GONE);
        adPager.setVisibility(View.GONE);
        revealAdLayout.setVisibility(View.GONE);
        topSeparator.setVisibility(View.VISIBLE);
        timingContainer.setVisibility(View.GONE);
        NativeExpressAdView adView  = inlineData.getAdView();
        if(adView != null) {
            adContainer.removeAllViews();
            adView.setTag(adContainer);
            // A View can have only one parent, and addView throws if it already has one. The ad
            // view's previous parent is emptied first, which also removes anything else that
            // parent held.
            ViewGroup parent  = (ViewGroup) adView.getParent();
            if(parent != null){
                parent.removeAllViews();
            }
            adContainer.addView(adView);
            if(inlineData.isAdLoaded()) {
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Sizes the background, teaser and gradient from the ad. Reveal status 2 sets the layout to
     * the full image height and hides the teaser and gradient. Status 3 shows them and sets the
     * teaser height. Any other status leaves the height and alpha as they were.
     */
    private void bindRevealState(SpotlightAd spotlightAd) {
        UiUtils.setViewHeight(revealBackground, spotlightAd.getImageHeight());
        UiUtils.setViewHeight(revealCollapsed, spotlightAd.getTeaserHeight());
        UiUtils.setViewHeight(revealGradient, spotlightAd.getTeaserHeight());

        if (revealAdLayout.getRevealStatus() == 2) {
            setRevealHeight(spotlightAd.getImageHeight());
            revealCollapsed.setAlpha(0);
            revealGradient.setAlpha(0);
        } else if (revealAdLayout.getRevealStatus() == 3) {
            revealCollapsed.setAlpha(1);
            revealGradient.setAlpha(1);
            setRevealHeight(spotlightAd.getTeaserHeight());
        }
    }

    /**
     * Layout params are set again only when the height actually changes, which avoids a layout
     * request on every rebind. The layout must sit in a LinearLayout, because its params are cast
     * to that type.
     */
    private void setRevealHeight(int height) {
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) revealAdLayout.getLayoutParams();
        if (linearLayoutParams.height != height) {
            linearLayoutParams.height = height;
            revealAdLayout.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Hides every card, ad and magic-cell section, clears paddings and the card click, and ends
     * with the reveal layout visible. Unlike showHeroLayout, it leaves the top separator and
     * elevation unchanged.
     */
    private void resetLayout(){

        itemContainer.setPadding(0, 0, 0, 0);
        restaurantView.setPadding(0, 0, 0, 0);
        restaurantView.setOnClickListener(null);
        magicCellView.setVisibility(View.GONE);
        sponsoredText.setVisibility(View.GONE);
        sponsoredRecycler.setVisibility(View.GONE);
        restaurantView.findViewById(R.id.restaurant_rating_container).setVisibility(View.GONE);
        openingSoonText.setVisibility(View.GONE);
        ratingView.setVisibility(View.GONE);
        ratingSeparator.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        dailyMenuSeparator.setVisibility(View.GONE);
        dailyMenuSnippet.setVisibility(View.GONE);
        keyValueContainer.setVisibility(View.GONE);
        imagesContainer.setVisibility(View.GONE);
        reserveOrderContainer.setVisibility(View.GONE);
        slotsRecycler.setVisibility(View.GONE);
        stampBadgeContainer.setVisibility(View.GONE);
        timingContainer.setVisibility(View.GONE);
        if (moreLocationsContainer.getVisibility() != View.GONE) {
            moreLocationsContainer.setVisibility(View.GONE);
        }
        adsRecycler.setVisibility(View.GONE);
        adPager.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        revealAdLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs in order: reset the row, apply the reveal size and alpha, load both images, then attach
     * the taps. The teaser tap calls onRevealAdClick and the background tap calls
     * onRevealBackgroundClick.
     */
    public View bindRevealAdClicks(View convertView, final SpotlightAd spotlightAd) {
        heroContainer.setVisibility(View.GONE);
        restaurantView.setVisibility(View.VISIBLE);
        resetLayout();
        revealAdLayout.setVisibility(View.VISIBLE);
        bindRevealState(spotlightAd);
        bindRevealImages(spotlightAd);
        revealCollapsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRevealAdClick(spotlightAd);
                }
            }
        });

        revealBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRevealBackgroundClick(spotlightAd);
                }
            }
        });
        return convertView;
    }

    /**
     * Null header data or empty results hide the restaurant view, and with it the header.
     * Otherwise the hero layout is shown and a new HeaderViewHolder fills the hero container on
     * every bind.
     */
    public void bindSearchResult(View convertView, HeaderTagsData headerTagData, String searchText) {
        if(headerTagData == null || CollectionUtils.isNullOrEmpty(headerTagData.getResults())){
            restaurantView.setVisibility(View.GONE);
        }else {
           showHeroLayout();
            new HeaderViewHolder(heroContainer).bindHeader(headerTagData,searchText);
        }
    }

    /**
     * Shows only the hero container inside the restaurant view. It hides every other section, the
     * top separator and the card elevation, and clears the card click left by a restaurant bind.
     */
    private void showHeroLayout() {
        heroContainer.setVisibility(View.VISIBLE);
        restaurantView.setVisibility(View.VISIBLE);

        topSeparator.setVisibility(View.GONE);
        itemContainer.setPadding(0, 0, 0, 0);
        restaurantView.setPadding(0, 0, 0, 0);
        restaurantView.setOnClickListener(null);
        UiUtils.setElevationCompat(restaurantView, 0f, false);
        sponsoredText.setVisibility(View.GONE);
        sponsoredRecycler.setVisibility(View.GONE);
        restaurantView.findViewById(R.id.restaurant_rating_container).setVisibility(View.GONE);
        openingSoonText.setVisibility(View.GONE);
        ratingView.setVisibility(View.GONE);
        ratingSeparator.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        dailyMenuSeparator.setVisibility(View.GONE);
        dailyMenuSnippet.setVisibility(View.GONE);
        keyValueContainer.setVisibility(View.GONE);
        imagesContainer.setVisibility(View.GONE);
        reserveOrderContainer.setVisibility(View.GONE);
        slotsRecycler.setVisibility(View.GONE);
        stampBadgeContainer.setVisibility(View.GONE);
        if (moreLocationsContainer.getVisibility() != View.GONE) {
            moreLocationsContainer.setVisibility(View.GONE);
        }
        adsRecycler.setVisibility(View.GONE);
        adPager.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        revealAdLayout.setVisibility(View.GONE);
        magicCellView.setVisibility(View.GONE);
        timingContainer.setVisibility(View.GONE);

    }


    /**
     * Hides every card and ad section and shows the top separator. The magic cell is made visible,
     * set up and refreshed only when a promo banner is given.
     */
    public void bindMagicCell(View convertView, PromoBanner promoBanner) {
        heroContainer.setVisibility(View.GONE);
        restaurantView.setVisibility(View.VISIBLE);
        itemContainer.setPadding(0, 0, 0, 0);
        restaurantView.setPadding(0, 0, 0, 0);
        restaurantView.setOnClickListener(null);
        sponsoredText.setVisibility(View.GONE);
        topSeparator.setVisibility(View.VISIBLE);
        sponsoredRecycler.setVisibility(View.GONE);
        restaurantView.findViewById(R.id.restaurant_rating_container).setVisibility(View.GONE);
        openingSoonText.setVisibility(View.GONE);
        ratingView.setVisibility(View.GONE);
        ratingSeparator.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        dailyMenuSeparator.setVisibility(View.GONE);
        dailyMenuSnippet.setVisibility(View.GONE);
        keyValueContainer.setVisibility(View.GONE);
        imagesContainer.setVisibility(View.GONE);
        reserveOrderContainer.setVisibility(View.GONE);
        slotsRecycler.setVisibility(View.GONE);
        stampBadgeContainer.setVisibility(View.GONE);
        timingContainer.setVisibility(View.GONE);
        if (moreLocationsContainer.getVisibility() != View.GONE) {
            moreLocationsContainer.setVisibility(View.GONE);
        }
        adsRecycler.setVisibility(View.GONE);
        adPager.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        revealAdLayout.setVisibility(View.GONE);
        if(magicCellView != null) {
            if (promoBanner != null) {
                magicCellView.setVisibility(View.VISIBLE);
                magicCellView.setup(promoBanner);
                magicCellView.refresh();
            }
        }

    }


    /**
     * Both reveal images go through loadImage, so rebinding the same ad skips reloading images the
     * views already show.
     */
    private void bindRevealImages(SpotlightAd spotlightAd) {
        loadImage(revealBackground, spotlightAd.getImageUrl());
        loadImage(revealCollapsed, spotlightAd.getTeaserUrl());
    }
}
