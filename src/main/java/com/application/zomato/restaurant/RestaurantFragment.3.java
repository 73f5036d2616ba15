package com.application.zomato.restaurant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.ads.AdsInitializer;
import com.application.zomato.ads.listeners.AdListener;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.loaders.RestaurantLoader;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.model.BookingDetails;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.model.spotlight.SpotlightAdGroup;
import com.application.zomato.red.RedBannerHolder;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.tracking.SortedItem;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.maps.model.LatLng;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.android.book.uber.UberRideHelper;
import com.zomato.commons.callbacks.CallbackManager;
import com.zomato.commons.callbacks.EventCallback;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.commons.data.UserInfo;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.calldialog.CallEventListener;
import com.zomato.ui.android.calldialog.PhoneCallDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.tooltip.TooltipHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Restaurant page. It binds a loaded Restaurant2 into many sections, drives the toolbar fade and
 * the sticky table-booking bar from scroll, loads ads and spotlight impressions once each, and
 * offers a ride request on resume.
 */
public class RestaurantFragment extends ZomatoSupportFragment implements AdListener, AppListener, AppLocationListener, UserActionListener, RestaurantRatingFragment.RatingListener, UploadListener, TooltipHelper.TooltipListener {

    public static final String TAG = RestaurantFragment.class.getSimpleName();

    private ArrayList<SortedItem> photoItems;
    private ArrayList<SortedItem> itemList;
    private ZomatoApp zomatoApp;
    private SharedPreferences prefs;
    private RestaurantLoader restaurantLoader;
    private Restaurant2 restaurant;
    private int screenWidth;
    private LayoutInflater inflater;
    private FrameLayout adContainer;
    private ZSeparator admobSeparator;
    private NativeExpressAdView bottomAdView;
    private FrameLayout adContainer2;
    private Toolbar toolbar;
    private UberRideHelper uberRideHelper;
    private RestaurantActionsSnippet actionsSnippet;
    private int scrollThreshold;
    private ProgressHolder progressHolder;
    private CftHolder cftHolder;
    private InfoHolder infoHolder;
    private RedBannerHolder redManager;
    private TextView titleText;
    private int cardOfferCount;
    private int bankOfferCount;
    private boolean hasCftData;
    private Context context;
    private EventCallback eventListener;
    private View rootView;
    private AppCompatActivity activity;
    private ArrayList<String> photoUrls;
    private int selectedPhotoIndex;
    private HeaderViewHolder headerView;
    private Bundle arguments;
    private NativeExpressAdView adView;
    CityInfo cityInfo;
    ZTouchInterceptRecyclerView recyclerView;
    AdsInitializer adsAdapter;
    /**
     * Only index 0 is read. It is compared with section, photo and ad positions to decide what the
     * user has scrolled past, and it is published in onDestroy.
     */
    int[] location;
    /**
     * Two holders share one layout. tableBookingHolder sits inline in the page, and
     * tableBookingInfoHolder is the sticky copy shown once the inline one reaches the action bar.
     */
    TableFinderHolder tableBookingHolder;
    TableFinderHolder tableBookingInfoHolder;
    private final float maxElevation;
    private final String cacheKey;
    public boolean isMapLoaded;
    public boolean isRefreshing;
    boolean isFromRouter;
    BroadcastReceiver receiver;
    /**
     * Becomes true the first time scrolling passes adPositionY, so adsAdapter.loadAds runs at most
     * once per fragment.
     */
    boolean flagH;
    int adPositionY;
    /**
     * Becomes true the first time scrolling passes currentPhotoPosition, so spotlight impressions
     * are sent at most once per fragment.
     */
    boolean spotlightTracked;
    int currentPhotoPosition;
    boolean hasTableBooking;
    private boolean feedbackGiven;
    private boolean feedbackPositive;
    private String restaurantName;
    private BookingDetails bookingData;
    private UserInfo userInfo;
    private int restaurantId;
    private boolean isOpenTableShown;
    private boolean destroyed;
    private int leftOffset;
    private int costCount;
    private int currentPhotoIndex;
    private boolean hasLunchData;
    private boolean isWebsiteShown;
    private boolean hasPendingListing;
    private boolean isResumed;
    private String referrer;
    private ProgressCallback uberListener;

    class PhotoClickListener implements View.OnClickListener {

        int photoIndex = 0;

        public PhotoClickListener(int photoIndex) {
            this.photoIndex = photoIndex;
        }

        @Override
        public void onClick(View view) {
            // With selectedPhotoIndex at 0, every thumbnail, including index 0, opens a single
            // photo. The photos page opens only when a nonzero selected index equals this
            // thumbnail's index.
            if (selectedPhotoIndex == 0 || selectedPhotoIndex != photoIndex)
            {
                openPhoto(photoIndex);
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            }
            else
            {
                openPhotosPage();
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            }
        }

    }

    private static class ProgressHolder {
        View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        ProgressHolder(View view) {
            progressContainer = view.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) view.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) view.findViewById(R.id.restaurant_progress_bar);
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
            rootView = view;
            modifyRestaurantText = (TextView) view.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) view.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) view.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) view.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) view.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) view.findViewById(R.id.table_booking_confirmation_info);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag goes in before super so it is saved with the rest of the state.
        outState.putBoolean("savedState", true);
        super.onSaveInstanceState(outState);
    }

    private void setupToolbar(float from) {

        ZToolBar toolBar = getToolBar();
        if (toolBar != null) {
            toolBar.setVisibility(View.VISIBLE);
            toolBar.setUpForRestaurantPage(from);
        }
    }

    private static class CftHolder {
        IconFont cftIcon;
        TextView cftText;
        TextView cftLunchText;
        ZTextView lunchMenuText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;
        TextView cftString;

        CftHolder() {

        }

        CftHolder(View view) {
            cftIcon = (IconFont) view.findViewById(R.id.cft_iconview);
            cftText = (TextView) view.findViewById(R.id.cft);
            cftLunchText = (TextView) view.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) view.findViewById(R.id.for_lunch_menu_text);
            cftBreakfast = (ZTextView) view.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) view.findViewById(R.id.for_breakfast_text);
            cftString = (TextView) view.findViewById(R.id.cft_string);
        }

    }

    /**
     * This calls the empty CftHolder constructor, so lunchMenuText, cftBreakfast and breakfastText
     * stay null. Code that takes a CftHolder must allow for that.
     */
    private static class CftCostHolder extends CftHolder {

        CftCostHolder(View view) {
            cftText = (TextView) view.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) view.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) view.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) view.findViewById(R.id.iconfont_restaurant_page_cft);
        }

    }

    private void loadHeaderImage() {
        new ImageLoader.BitmapLoadListener() {
            @Override
            protected void onBitmapLoaded(final Bitmap bitmap, int requestId) {
                // The header layout may not contain this view, so the bitmap is applied only when
                // the lookup finds it.
                if(rootView.findViewById(R.id.imageview_restaurant_page_header_default) != null)
                    ((ImageView) rootView.findViewById(R.id.imageview_restaurant_page_header_default)).setImageBitmap(bitmap);
            }

            @Override
            protected void onBitmapFailed(int requestId) {
            }
        }.load(activity, R.drawable.obp_image, 100, 100, R.id.imageview_restaurant_page_header_default);
    }

    private void clearCaches() {

        if (zomatoApp != null) {
            if (zomatoApp.restaurantCache != null) {
                zomatoApp.restaurantCache.clear();
            }
            if (zomatoApp.reviewCache != null) {
                zomatoApp.reviewCache.clear();
            }
            if (zomatoApp.photoCache != null) {
                zomatoApp.photoCache.clear();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume() {

        super.onResume();
        isResumed = true;
        // The website link is clickable only between onResume and onPause. onPause turns it off
        // again.
        rootView.findViewById(R.id.website_text_container).setClickable(true);

        // Java binds && tighter than ||. This asks for a ride when either (a) some location is
        // known, from nonzero coordinates or a positive city id, and the restaurant is in the
        // current city or isNearby, or (b) both coordinates are exactly 0.0. The city must also
        // have rides enabled, and the restaurant must be neither temporarily closed nor opening
        // soon.
        if (zomatoApp != null && restaurant != null && cityInfo != null &&
                (
                        (
                                zomatoApp.userLatitude != 0.0 ||
                                        zomatoApp.userLongitude != 0.0 ||
                                        zomatoApp.currentCityId > 0
                        )
                                &&
                                (
                                        restaurant.getCityId() == zomatoApp.currentCityId ||
                                                isNearby(zomatoApp.userLatitude, zomatoApp.userLongitude, restaurant.getLatitude(), restaurant.getLongitude())
                                )
                                ||
                                (
                                        zomatoApp.userLatitude == 0.0 &&
                                                zomatoApp.userLongitude == 0.0
                                )
                ) &&
                (
                        cityInfo != null &&
                                cityInfo.isUberEnabled() &&
                                !restaurant.isTempClosedFlag() &&
                                !restaurant.isOpeningSoon()
                )
                )
        {
            requestUberRide();
        }

        // hasPendingListing is cleared in onPause. A refetch happens here only if it was set again
        // while paused.
        if (hasPendingListing) {
            fetchRestaurant();
        }

        // The focus view or the window token can be missing. Any failure is logged so the ad views
        // below still resume.
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(rootView.findViewById(R.id.restaurant_scrollview_root).getWindowToken(), 0);

        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        if (adView != null) {
            adView.resume();
        }

        if (bottomAdView != null) {
            bottomAdView.resume();
        }

    }

    private void requestUberRide() {

        if (restaurant != null && !restaurant.isUberDisabled()) {
            // The helper is built once, so its start and end points are the coordinates at first
            // creation. Later resumes reuse it and only refresh the listener.
            if (uberRideHelper == null) {
                uberRideHelper = new UberRideHelper(
                        activity,
                        new LatLng(zomatoApp.userLatitude, zomatoApp.userLongitude),
                        new LatLng(restaurant.getLatitude(), restaurant.getLongitude())
                );
            }

            uberRideHelper.setListener(uberListener);
            uberRideHelper.start();
        }

    }

    private boolean isNearby(double lat1, double lng1, double lat2, double lng2) {
        double distance = AppUtils.haversineDistance(lat1, lng1, lat2, lng2);
        // This is a strict comparison against 100, in whatever unit AppUtils.haversineDistance
        // returns.
        return distance < 100;
    }

    @Override
    public void onDestroy() {

        // Section offsets must be collected before the scroll event and the sorted publish read
        // them. Any Throwable in teardown is logged, so ad views are still destroyed and
        // super.onDestroy still runs.
        try {
            if (rootView != null) {
                collectSectionOffsets();
                sendScrollAnalytics();
                AppUtils.sortAndPublishItems(getTrackingItems(), location[0]);
            }

            restaurantLoader = null;
            destroyed = true;
            zomatoApp.eventRegistry.unregister(this);
            headerView.photosPager.setAdapter(null);

            if (receiver != null)
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);

            UploadManager2.removeObserver(this);
            CallbackManager.unregister(eventListener);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        if (feedbackGiven) {
            AnalyticsTracker.track(AnalyticsEventBuilder
                    .create()
                    .setAction("review_highlights_feedback")
                    .setLabel(Integer.toString(restaurant.getId()))
                    .setValue(feedbackPositive ? "positive" : "negative")
                    .build());

            // One preference per restaurant. For id 42 the key is
            // "review_highlights_feedback_for_42" and the value is true for positive feedback.
            String savedFeedbackKey = "review_highlights_feedback_for_" + Integer.toString(restaurant.getId());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(savedFeedbackKey, feedbackPositive);
            // commit writes synchronously, so the value is on disk before the fragment finishes
            // destroying.
            editor.commit();
        }
        progressHolder.noContentView.destroy();

        if (adView != null) {
            adView.destroy();
        }
        if (bottomAdView != null) {
            bottomAdView.destroy();
        }

        super.onDestroy();

    }

    private void sendScrollAnalytics() {
        // An empty section name means nothing was scrolled past, and no scroll event is sent.
        String maxSeenItem = getSectionName(location[0]);

        if (!StringUtils.isBlank((CharSequence) maxSeenItem)) {
            AnalyticsTracker.trackEvent("user_scrolled", "shopfront", maxSeenItem, "", "passive");
            trackPageEvent("RestaurantScrolled", maxSeenItem);
        }
    }

    private String getSectionName(int position) {
        // This sorts photoItems in place, so later readers see the sorted order. It returns the
        // text of the first item whose position is strictly below the given position, or "" if
        // none is.
        Collections.sort(photoItems);

        for (SortedItem item : photoItems) {
            if (position > item.getPosition())
                return item.getText();
        }

        return "";
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        if (bottomAdView != null) {
            bottomAdView.pause();
        }

        // The ad views are paused before super. The flags and clickability are reset after, so an
        // onResume that follows starts from a known state.
        super.onPause();
        isResumed = false;
        hasPendingListing = false;
        rootView.findViewById(R.id.website_text_container).setClickable(false);
    }

    private void openMenuGallery(ArrayList<String> photos, int position) {

        if (photos != null)
        {
            // A null or empty list opens nothing. The copy is typed as String[] because the
            // gallery reads the "photos" extra as a string array.
            String[] photoArray = Arrays.copyOf(photos.toArray(), photos.toArray().length, String[].class);
            if (photoArray != null && photoArray.length > 0)
            {
                Intent intent = new Intent(context, ZMenuGallery.class);

                // Red menu data is attached only when it is present and reports itself valid.
                if (restaurant.getRedMenuData() != null && restaurant.getRedMenuData().isValid()) {
                    intent.putExtra("menu_red_data", restaurant.getRedMenuData());
                }
                intent.putExtra("photos", photoArray);
                intent.putExtra("position", position);
                intent.putExtra("order_button_text", restaurant.getOrderButtonText());
                intent.putExtra("type", "menu");
                intent.putExtra("res_phone", restaurant.getPhone());
                intent.putExtra("trigger_identifier", "feed_tab");
                activity.startActivity(intent);
            }
        }

    }

    private void onScrolled2(int dx, int dy) {

        if (hasTableBooking) {
            updateStickyVisibility();
        }

        updateToolbarForScroll(dy);

        // Both triggers fire once. Spotlight impressions start when scrolling passes
        // currentPhotoPosition. Ads load when scrolling passes adPositionY, and only if an adapter
        // and list exist.
        if (!spotlightTracked && currentPhotoPosition < location[0]) {
            spotlightTracked = true;
            prefetchMenuImages();
        }
        if (!flagH && adsAdapter != null && recyclerView != null && adPositionY < location[0]) {
            flagH = true;
            adsAdapter.loadAds();
        }

    }

    private void updateStickyVisibility() {

        int locationOfInfoRoot = getLocationOnScreenY(tableBookingHolder.infoRoot);
        int heightOfToolbar = 0;
        ZToolBar toolBar = getToolBar();

        if (toolBar != null) {
            heightOfToolbar = getLocationOnScreenY(toolBar);
        }

        // The sticky bar shows once the inline info row, measured from the toolbar's top, is at or
        // above the action-bar height. INVISIBLE rather than GONE keeps its layout space, so
        // showing it does not shift the page.
        if (locationOfInfoRoot - heightOfToolbar <= activity.getSupportActionBar().getHeight()) {
            tableBookingInfoHolder.rootView.setVisibility(View.VISIBLE);
            if (DeviceUtils.isLollipopOrAbove()) {
                tableBookingInfoHolder.rootView.setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.elevation_regular));
            }
        } else {
            tableBookingInfoHolder.rootView.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    private ZToolBar getToolBar() {

        // This is null whenever the host is not a ZToolBarActivity. Every toolbar helper below
        // then does nothing.
        return isToolBarActivity() ? ((ZToolBarActivity) activity).getCurrentToolBar() : null;

    }

    private boolean isToolBarActivity() {

        return activity != null && activity instanceof ZToolBarActivity;

    }

    /**
     * This returns absolute screen Y, not Y within the parent. Both sides of the sticky comparison
     * use the same frame.
     */
    private int getLocationOnScreenY(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private void prefetchMenuImages() {
        SpotlightAdGroup spotlightAdGroup = restaurant.getSpotlightAdGroup();
        if (spotlightAdGroup != null) {
            List<SpotlightAd> list = spotlightAdGroup.getSpotlightAds();
            // Impressions go to at most the first two spotlight ads.
            for (int i = 0; i < Math.min(list.size(), 2); i++) {
                spotlightAdGroup.trackImpression(context, restaurant.getId(), i);
            }
        }
    }

    private void updateToolbarForScroll(int dy) {

        if (dy <= scrollThreshold) {

            if (DeviceUtils.isLollipopOrAbove()) {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                activity.getWindow().addFlags(Integer.MIN_VALUE);
            }

            // scrollThreshold is halved with integer division, so the toolbar is fully opaque at
            // half the threshold. With a threshold of 200, dy 50 gives 0.5 and dy 100 gives 1.0. A
            // threshold below 2 makes the divisor 0, and float division then gives Infinity, or
            // NaN when dy is 0, instead of throwing.
            float currentAlpha = (float) dy / (scrollThreshold / 2);

            // At full opacity the icon shadows come off and the toolbar gets elevation. Below it,
            // the shadows go back on over the header image.
            if (currentAlpha >= 1) {
                if (isToolBarShown()) {
                    setToolBarCollapsed(false);
                }
            } else {
                if (!isToolBarShown()) {
                    setToolBarCollapsed(true);
                }
            }

            setToolBarAlpha(currentAlpha >= 1 ? 1 : currentAlpha);
        } else {
            setToolBarAlpha(1f);

            if (isToolBarShown()) {
                setToolBarCollapsed(false);
            }

        }
    }

    private boolean isToolBarShown() {

        return getToolBar() != null && getToolBar().isAllShadowEnabled();

    }

    /**
     * true adds the left-icon and action shadows and removes the activity's toolbar elevation.
     * false does the reverse.
     */
    private void setToolBarCollapsed(boolean isScrolling) {
        ZToolBar toolBar = getToolBar();

        if (toolBar != null) {
            toolBar.setLeftIconShadow(isScrolling);
            toolBar.setSecondActionShadow(isScrolling);

            if (isToolBarActivity()) {
                try {
                    ((ZToolBarActivity) activity).setToolbarElevation(!isScrolling);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    private void setToolBarAlpha(float from) {

        ZToolBar toolBar = getToolBar();

        if (toolBar != null) {
            // Two toolbars are involved. toolBar is the activity's ZToolBar, and toolbar is this
            // fragment's Toolbar field. Only the field's background switches between transparent
            // and red.
            if (from != 1) {
                toolBar.setVisibility(View.VISIBLE);
                toolBar.setBackgroundAlpha(from);
                toolBar.setDummyViewVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));
            } else {
                toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_red));
                toolBar.setBackgroundAlpha(from);
                toolBar.setDummyViewVisibility(View.GONE);
                if (DeviceUtils.isLollipopOrAbove()) {
                    headerView.headerContainer.setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.action_bar_offset));
                }
            }

            toolBar.setTitleAlpha(from);
            // The name fades in as the address fades out, so their alphas always add up to 1.
            headerView.nameText.setAlpha(from);
            headerView.addressText.setAlpha(1 - from);
        }

    }

    private void openMap() {

        // Without a restaurant, tracking still runs with id -1 and subzone 0.
        if (restaurant != null) {
            new RestaurantDirectionsTracker(activity, restaurant)
                    .track(restaurant.getId(), restaurant.getSubzoneId(), "subzone", "res_maps", "trackdirections", "consumer", 1);
        } else {
            new RestaurantDirectionsTracker(activity, restaurant)
                    .track(-1, 0, "subzone", "res_maps", "trackdirections", "consumer", 1);
        }

        //send analytics event
        trackButtonTap("opened_map_page", referrer);

    }

    private void loadAddressMap() {

        // isMapLoaded becomes true only after a non-null bitmap arrives. A failed or empty load
        // lets a later call try again.
        if (!isMapLoaded) {

            final ImageView addressMapImage = (ImageView) rootView.findViewById(R.id.address_map_image);

            // With zero delay, the runnable runs on a later turn of this thread's looper, after
            // the current binding pass.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A height spec of 0 is UNSPECIFIED, so the layout measures its natural height
                    // at the full screen width.
                    rootView.findViewById(R.id.address_and_map_layout).measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), 0);
                    int mapViewHeight = rootView.findViewById(R.id.address_and_map_layout).getMeasuredHeight();

                    // The map takes a fifth of the screen width below density 3.0, otherwise a
                    // quarter. The requested size is the pixel size times 1.3, divided by density.
                    // With width 1080 and density 2.625 the map width is 216 px and the request
                    // width is 106.
                    int mapViewWidth = (ResourceUtils.getDisplayMetrics().density < 3.0F) ? screenWidth / 5 : screenWidth / 4;

                    String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + restaurant.getLatitude()
                            + "," + restaurant.getLongitude() + "&zoom=13&size=" + ((int) ((mapViewWidth * 1.3) / ResourceUtils.getDisplayMetrics().density)) + "x"
                            + ((int) ((mapViewHeight * 1.3) / ResourceUtils.getDisplayMetrics().density))
                            + "&maptype=roadmap&scale=2" + "&markers=icon:"
                            + "http%3A%2F%2Fwww.food-pins.example%2Fimages%2Fresprite_location%2Fpin_res2x.png"
                            + "|scale:2|" + restaurant.getLatitude() + "," + restaurant.getLongitude();

                    rootView.findViewById(R.id.address_map_image).getLayoutParams().height = mapViewHeight;

                    ImageLoader.display(addressMapImage, null, url, 1, new ImageLoader.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(View view) {

                        }

                        @Override
                        public void onLoadingFailed(View view, FailReason failReason) {
                            // A failed map load hides the image instead of leaving an empty box.
                            if (addressMapImage != null) {
                                addressMapImage.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingComplete(View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                isMapLoaded = true;
                            }
                        }

                        @Override
                        public void onLoadingCancelled(View view) {

                        }
                    });
                }
            }, 0L);
        }

    }

    /**
     * Order matters. cityInfo must be set before any step that reads it, and the loading state is
     * cleared before sections bind. Highlights and Ramadan timings are skipped while a listing is
     * pending.
     */
    private void bindRestaurantData() {

        cityInfo = zomatoApp.getCityInfo(restaurant.getCityId());
        applyLayoutSizes();

        setLoading(false);
        setupTitle();
        bindHeader();

        setupSpecialEvents();
        setupSpotlight();

        bindVendorOffers2();
        bindEvents();
        bindDailyMenu();

        bindTextMenus();
        bindPromos();

        updateOpenTable();
        setupWebsiteLink();
        updateAddress();
        updateTableBookingText();
        updateAddressAndDistance();
        setupAddressClicks();

        setupFunctionBooking();

        if (!hasPendingListing) showRamadanTimings();

        if (!hasPendingListing) addHighlights(restaurant);

        showCuisines();
        showRecommendedDishes();
        showEstablishmentTypes();
        showKnownFor();
        showTimings();
        showRestaurantInfo();
        showAdditionalInfo();

        String currency = (restaurant != null) ? restaurant.getCurrency() : "";

        bindCostViews(currency, cftHolder);
        updateBeerPrice(currency);
        updateCards();
        updateCostTitle();
        updateBankOffers();
        updateBuffet();
        showBrunchTimings(currency);
        updateFacilities();
        showFoodiesAlsoViewed();
        setupReportErrorView();
        showWarningMessage();
        setupBookingSection();

        if (hasTableBooking) {
            setupTableFinder();
        }

        bindRed();

        setupAds();

        // setupAds always runs, but ads are bound only for restaurants with ads enabled.
        if(restaurant.isAdsEnabled()){
            bindAds();
        }

        bindReviewHighlights();

        bindVendorOffers();

        showRatingTooltipIfNeeded();
        updateFooter();

        // For a UAL source, info, timings and the error report are hidden, and the pending-listing
        // note is shown. Otherwise only the note is hidden. Each view is null-checked because the
        // layout may omit it.
        if (isUalSource()) {
            if (rootView.findViewById(R.id.res_fragment_info_container) != null) {
                rootView.findViewById(R.id.res_fragment_info_container).setVisibility(View.GONE);
            }
            if (rootView.findViewById(R.id.label_timings_container) != null) {
                rootView.findViewById(R.id.label_timings_container).setVisibility(View.GONE);
            }
            if (rootView.findViewById(R.id.pending_listing_text) != null) {
                rootView.findViewById(R.id.pending_listing_text).setVisibility(View.VISIBLE);
            }
            if (rootView.findViewById(R.id.report_error_container) != null) {
                rootView.findViewById(R.id.report_error_container).setVisibility(View.GONE);
            }
        } else {
            if (rootView.findViewById(R.id.pending_listing_text) != null) {
                rootView.findViewById(R.id.pending_listing_text).setVisibility(View.GONE);
            }

        }

    }

    private void setupFunctionBooking() {

        // Function booking is shown only when it has a non-empty phone number. Otherwise the whole
        // container is gone.
        if (restaurant.getFunctionBooking() != null && !TextUtils.isEmpty(restaurant.getFunctionBooking().getPhoneNumber()))
        {
            functionBookingView.bind(restaurant.getFunctionBooking(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callRestaurant(restaurant.getFunctionBooking().getPhoneNumber(), "call_restaurant_function_booking");
                }
            });
            rootView.findViewById(R.id.function_booking_container).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.function_booking_container).setVisibility(View.GONE);
        }

    }

    public void callRestaurant(final String phone, final String trigger) {

        // A null or empty phone does nothing, so no dialog and no tracking.
        if (!TextUtils.isEmpty(phone))
        {
            new PhoneCallDialog(activity, phone, restaurant.getId(), ",").showWithListener(new CallEventListener() {
                @Override
                public void sendEvents(String label) {
                    AnalyticsTracker.track(AnalyticsEventBuilder
                            .create()
                            .setAction("button").setLabel("callRestaurant").setValue(label)
                            .build());

                    trackButtonTap("called_restaurant", trigger);
                    EventTracker.trackEvent(context, "Restaurant Page", "Call Button clicked", "");
                }
            });
        }

    }

    private void setupTitle() {
        MenuData data = createFilterData();

        if (restaurant != null) {
            bindMenu(data, restaurant.getMenuIndex());
        }
    }

    private void showRatingTooltipIfNeeded() {

        // The rating tooltip is offered only for restaurants that are neither opening soon nor
        // closed. The preference defaults to true, so it shows until something stores false.
        if (restaurant != null &&
                !restaurant.isOpeningSoon() &&
                !restaurant.isTempClosedFlag() &&
                !restaurant.isPermanentlyClosedFlag() &&
                AppPreferences.getBoolean("show_rest_rating_tooltip", true)) {
            showRatingTooltip();
        }

    }

    private void showWarningMessage() {
        // Only one of these runs. pendingDeeplink wins over secondaryDeeplink, and the reviews
        // open only when neither is set.
        if (!StringUtils.isBlank((CharSequence) pendingDeeplink)) {
            handleDeeplink(pendingDeeplink);
        } else if (!StringUtils.isBlank((CharSequence) secondaryDeeplink)) {
            handleDeeplink(secondaryDeeplink);
        } else if (shouldOpenReviews) {
            openReviews();
        }
    }

}
