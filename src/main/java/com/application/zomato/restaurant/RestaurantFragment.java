package com.application.zomato.restaurant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.ads.AdsController;
import com.application.zomato.ads.client.AdsListener;
import com.application.zomato.ads.client.AdvertisementClient;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.events.AppEventListener;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.tracking.SortedItem;
import com.application.zomato.loader.RestaurantLoader;
import com.application.zomato.loader.UserActionListener;
import com.application.zomato.model.BookingData;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.DistanceConfig;
import com.application.zomato.model.DistanceElement;
import com.application.zomato.model.DistanceResponse;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.red.RedBannerHolder;
import com.application.zomato.red.screens.banner.RedVisitsView;
import com.application.zomato.restaurant.reviews.ReviewHighlightsSection;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.views.review.ContactInfoView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.android.book.uber.UberRideHelper;
import com.zomato.android.book.uber.UberTimeEstimate;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.data.model.RedDetails;
import com.zomato.data.network.RequestManager;
import com.zomato.data.network.ResponseCallback;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.ScrollView.ObservableScrollView;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.tooltip.TooltipHost;
import com.zomato.ui.android.util.UiUtils;
import java.util.ArrayList;

public class RestaurantFragment extends ZomatoSupportFragment implements AdsListener,
        AppEventListener, AppLocationListener, UserActionListener, RestaurantRatingFragment.RatingListener, UploadListener,
        TooltipHost.TooltipListener {

    /**
     * Opens a single photo, or the photos page when the "plus" thumbnail is tapped.
     */
    class PhotoClickListener implements View.OnClickListener {
        /**
         * This is the index of the tapped thumbnail, and it is compared against morePhotosIndex on
         * click.
         */
        int position = 0;

        public PhotoClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Index 0 is never the "plus" thumbnail. While morePhotosIndex keeps its default of 0,
            // every tap opens a single photo.
            if (morePhotosIndex != 0 && morePhotosIndex == position) {
                openPhotosPage();
                trackAction("opened_photos_page", "plus_thumbnail");
                logEvent("PhotosViewed");
            } else {
                openPhoto(position);
                trackAction("opened_photo", referrer);
                logEvent("PhotoViewed");
            }
        }
    }

    private class VendorOfferHolder {
        View root;
        LinearLayout offerRoot;
        ZTextView offerText;
        LinearLayout offersContainer;
        CallOrderBookDailyMenuButton orderButton;
        ZVendorOfferViewHolder offerViewHolder;

        VendorOfferHolder(View root) {
            this.root = root;
            // The offer text and container are looked up inside offerRoot, but the order button is
            // looked up from the outer root.
            offerRoot = (LinearLayout) root.findViewById(R.id.vendor_offer_root);
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) root.findViewById(R.id.vendor_offer_order_button);
            // The offer view holder is built on offersContainer, so offers are added inside that
            // container.
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
            // The section header is hidden as soon as the holder is created.
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }

    public static class TableFinderHolder {
        View root;
        TextView modifyText;
        TextView bookingDateTime;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        RelativeLayout infoContainer;
        ZTextView confirmationInfo;

        TableFinderHolder(View root) {
            this.root = root;
            modifyText = (TextView) root.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTime = (TextView) root.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) root.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) root.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoContainer = (RelativeLayout) root.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) root.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    /**
     * This holder uses the empty parent constructor, so lunchMenuText, cftBreakfast and
     * breakfastText stay null. Code that uses this holder must not touch them.
     */
    private static class CftCostHolder extends CftHolder {
        CftCostHolder(View view) {
            cft = (TextView) view.findViewById(R.id.textview_cost_container_cft);
            cftLunch = (TextView) view.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) view.findViewById(R.id.textview_cost_container_cft_string);
            icon = (IconFont) view.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }

    private static class CftHolder {
        IconFont icon;
        TextView cft;
        TextView cftLunch;
        ZTextView lunchMenuText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;
        TextView cftString;

        /**
         * This constructor leaves every view null, so a subclass can fill in only the views its
         * own layout has.
         */
        CftHolder() {}

        CftHolder(View view) {
            icon = (IconFont) view.findViewById(R.id.cft_iconview);
            cft = (TextView) view.findViewById(R.id.cft);
            cftLunch = (TextView) view.findViewById(R.id.cft_lunch);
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
            spotlightRecycler = (ZTouchInterceptRecyclerView) view.findViewById(R.id.spotlight_recyclerview);
            spotlightContainer = (MeasurableRelativeLayout) view.findViewById(R.id.spotlight_container);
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
    private ZSeparator bottomAdSeparator;
    private Dialog dialog;
    private Toolbar toolbar;
    private String flowName;
    private UberRideHelper uberRideHelper;
    private RestaurantActionsSnippet actionsSnippet;
    private double maxDistance;
    private int scrollThreshold;
    private ProgressHolder progressHolder;
    private CftHolder cftHolder;
    private CftCostHolder costHolder;
    private SpotlightHolder infoHolder;
    private VendorOfferHolder vendorOfferHolder;
    private RedBannerHolder redManager;
    private RedVisitsView redViewHelper;
    private ContactInfoView contactInfoView;
    private int toolbarHeight;
    private GoogleApiClient googleApiClient;
    private TableFinderData tableFinderData;
    private ArrayList<DealSlot.Container> dealSlots;
    private TextView titleText;
    private int scrollOffset;
    private int adHeight;
    private boolean isReady;
    private Context context;
    private RequestManager requestManager;
    private View rootView;
    private AppCompatActivity activity;
    private ArrayList<String> photoUrls;
    // Position of the thumbnail that opens the full photos page
    private int morePhotosIndex;
    private RestaurantViews views;
    private Bundle arguments;
    private NativeExpressAdView adView;
    private boolean isBookingEnabled;
    private boolean isAltDataSource;
    private ArrayList<PromoBanner> offers;
    DistanceConfig distanceConfig;
    AlertDialog smartCardDialog;
    ArrayList<CollectionItem> items;
    RestaurantCallFragment.CallFragmentListener callFragmentListener;
    ZTouchInterceptRecyclerView recyclerView;
    AdsController adsController;
    AdvertisementClient advertisementClient;
    // Highest scroll position reached, followed by the initial display height
    int[] location;
    ReviewHighlightsSection presenter;
    TableFinderHolder tableBookingHolder;
    TableFinderHolder tableFinderHolder;
    private final int delayMs = 1500;
    private final String sourceName = "review_highlights_feedback";
    private final int pageLimit = 10;
    private final int animationDurationMs = 500;
    private final float maxElevation = 0.85f;
    private final String cacheKey = "order_button_text";
    public boolean isFromRouter = false;
    public boolean isViewCreated = false;
    boolean hasTrackedView = false;
    boolean hasTrackedScroll = false;
    String trackingSource = "";
    boolean isDataBound = false;
    String[] textHolder = new String[]{""};
    BroadcastReceiver localReceiver = null;
    View headerView = null;
    boolean isAdViewed = false;
    int adTopPosition = Integer.MAX_VALUE;
    boolean isAdTracked = false;
    int bottomAdTopPosition = Integer.MAX_VALUE;
    boolean hasTableBooking = false;
    private boolean feedbackGiven = false;
    private boolean feedbackPositive = true;
    private String photoUploadSource = "shopfront";
    private BookingData bookingData = null;
    private RedDetails redDetails = null;
    private int restaurantId = 0;
    private boolean tooltipPending = false;
    private boolean destroyed = false;
    private int cardOfferCount = 0;
    private int bankOfferCount = 911;
    private int costCount = 912;
    private boolean hasCftData = false;
    private boolean hasLunchData = false;
    private boolean isWebsiteShown = false;
    private boolean isOpenTableShown = false;
    private boolean hasPendingListing = false;
    private boolean isMenuLoaded = false;
    private boolean isResumed = false;
    private String trackingLabel = "";
    private String trackingPrefix = "";
    private String referrer = "";
    private ArrayList<Restaurant2> nearbyRestaurants = new ArrayList<>();
    private boolean hasCostInfo = false;
    private boolean hasCardInfo = false;
    private boolean isUberInfoUpdated = false;
    /**
     * Start and failure callbacks do nothing. The distance and ride line only appears after a
     * non-empty list of estimates.
     */
    private ResponseCallback uberEstimatesCallback = new ResponseCallback() {
        @Override
        public void onStarted() {}

        @Override
        public void onSuccess(Object response) {
            try {
                // Responses that arrive after the screen is paused, detached or destroyed are
                // dropped without touching any views.
                if (activity != null && isResumed && isAdded() && !destroyed) {
                    ArrayList list = (ArrayList) response;
                    if (list != null && !list.isEmpty()) {
                        // Picks the estimate with the shortest wait
                        UberTimeEstimate fastest = (UberTimeEstimate) list.get(0);
                        for (UberTimeEstimate estimate : (ArrayList<UberTimeEstimate>) list) {
                            // Ties keep the earlier estimate, because an equal wait is replaced by
                            // the current fastest. For waits of 300, 240 and 240 seconds, the
                            // first 240 entry is kept.
                            if (estimate.getEstimateSeconds() >= fastest.getEstimateSeconds()) {
                                estimate = fastest;
                            }
                            fastest = estimate;
                        }
                        // Integer division rounds down. 119 seconds gives 1 minute and the
                        // singular text, and anything under 60 seconds gives 0 minutes, which uses
                        // the plural text.
                        int minutes = fastest.getEstimateSeconds() / 60;
                        String pluralText = ResourceUtils.getString(R.string.ride_there_with_uber_plural,
                                minutes);
                        String uberText = minutes == 1
                                ? ResourceUtils.getString(R.string.ride_there_with_uber_singular,
                                minutes) : pluralText;
                        new DistanceMatrixTask(activity, new LatLng(zomatoApp.userLatitude, zomatoApp.userLongitude),
                                new LatLng(restaurant.getLatitude(), restaurant.getLongitude()), !distanceConfig.usesMiles()) {
                            @Override
                            protected void onError() {}

                            @Override
                            protected void onResult(DistanceResponse distanceResponse) {
                                // The distance result arrives later than the estimates, so the
                                // fragment may have been detached in the meantime and is checked
                                // again.
                                if (distanceResponse != null && isAdded()) {
                                    for (DistanceElement element : distanceResponse.getElements()) {
                                        // Only driving elements are used. If several are returned,
                                        // each one overwrites the text and resends the ETA, so the
                                        // last one is what stays on screen.
                                        if (element.getMode().name().equals("DRIVING")) {
                                            String distanceText;
                                            if (distanceConfig.usesMiles()) {
                                                // The distance is treated as metres, and fractions
                                                // of a metre are dropped. 3218 gives 2.0, which uses
                                                // the plural "miles" text. Exactly 1609 gives 1.0,
                                                // which is not above 1.0, so the singular text is
                                                // used.
                                                double distance = element.getDistance().intValue() / 1609.0;
                                                distanceText = ResourceUtils.getFormattedString(distance > 1.0
                                                        ? R.string.miles_away
                                                        : R.string.mile_away,
                                                        new Object[]{Double.valueOf(distance)});
                                            } else {
                                                // 1500 metres gives 1.5 and the plural text. 1000
                                                // metres gives 1.0 and the singular text.
                                                double distance = element.getDistance().intValue() / 1000.0;
                                                distanceText = ResourceUtils.getFormattedString(distance > 1.0
                                                        ? R.string.kms_away
                                                        : R.string.km_away,
                                                        new Object[]{Double.valueOf(distance)});
                                            }
                                            ((TextView) rootView.findViewById(R.id.rest_addr_distance))
                                                    .setText(distanceText + "; " + uberText);
                                            rootView.findViewById(R.id.rest_addr_distance)
                                                    .setVisibility(View.VISIBLE);
                                            // The helper is created once, with the user and
                                            // restaurant coordinates from the first result. Later
                                            // results only update its ETA and keep those first
                                            // coordinates.
                                            if (uberRideHelper == null) {
                                                uberRideHelper = new UberRideHelper(activity,
                                                        new LatLng(zomatoApp.userLatitude, zomatoApp.userLongitude),
                                                        new LatLng(restaurant.getLatitude(), restaurant.getLongitude()));
                                            }
                                            uberRideHelper.updateEta(restaurantId, String.valueOf(minutes));
                                        }
                                    }
                                }
                                // This runs even when the response is null or the fragment is
                                // detached, so the address layout is refreshed on every result.
                                updateAddressLayout();
                            }
                        }.start();
                    }
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        @Override
        public void onFailure() {}
    };
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("tabNotification") && extras.get("tabNotification") != null) {
                Object notificationObject = extras.get("tabNotification");
                if (notificationObject instanceof TabNotification) {
                    TabNotification notification = (TabNotification) notificationObject;
                    if (notification.getType() != null && notification.getType().equals("DELIVERY_UNAVAILABLE") && restaurant != null
                            && notification.getEntityId() != null && notification.getEntityId().trim().length() > 0
                            && notification.getEntityId().equals("" + restaurant.getId())) {}
                }
            }
        }
    };
    private boolean knownForVisible = false;
    int currentPage = 1;

    public RestaurantFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation fails with an OutOfMemoryError or any exception, caches are cleared and
        // inflation is tried once more. If that retry also fails, headerView is left null.
        try {
            headerView = inflater.inflate(R.layout.fragment_restaurant_page_layout, null);
        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
            try {
                CrashReporter.logException(e);
                clearCaches();
                headerView = inflater.inflate(R.layout.fragment_restaurant_page_layout, null);
            } catch (Exception ex) {
                CrashReporter.logException(ex);
                headerView = null;
            } catch (OutOfMemoryError e1) {
                headerView = null;
                CrashReporter.logException(e1);
            }
        } catch (Exception ex1) {
            CrashReporter.logException(ex1);
            try {
                clearCaches();
                headerView = inflater.inflate(R.layout.fragment_restaurant_page_layout, null);
            } catch (Exception ex) {
                CrashReporter.logException(ex);
                headerView = null;
            } catch (OutOfMemoryError e1) {
                CrashReporter.logException(e1);
                headerView = null;
            }
        }

        View view;
        if (headerView != null) {
            view = headerView;
        } else {
            CrashReporter.logException(new Throwable("RestaurantPage.java not rendered. Finishing activity."));
            // This last attempt is outside any try block, so a failure here propagates out of
            // onCreateView.
            view = inflater.inflate(R.layout.fragment_restaurant_page_layout, null);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UploadManager2.addObserver(this);
        // The view, context and activity are cached here, before the holders and listeners below
        // look up views through them.
        rootView = getView();
        context = getActivity();
        activity = (AppCompatActivity) getActivity();

        try {
            UiUtils.enableImmersiveMode(getActivity().getWindow(), getActivity());
            UiUtils.setStatusBarColor2(getActivity(), R.color.color_transparent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        try {
            // If the host activity does not implement the listener, the cast failure is logged and
            // callFragmentListener stays null.
            callFragmentListener = (RestaurantCallFragment.CallFragmentListener) context;
        } catch (ClassCastException castException) {
            CrashReporter.logException(castException);
        }

        initViewHolders();
        setRefreshListener();

        zomatoApp = ZomatoApp.getInstance();

        zomatoApp.getCityDetails(zomatoApp.cityId);
        inflater = LayoutInflater.from(getActivity());

        restaurantLoader = new RestaurantLoader(this);

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        prefs = AppPreferences.getPreferences();

        googleApiClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();

        getActivity().getWindow().setBackgroundDrawable(null);
        setUpToolbar();

        // This must run before the check below, which branches on the bookingData and redDetails
        // it may fill.
        readArguments();

        // With no prefetched data, the response layout is shown straight away. Otherwise the page
        // is bound from the prefetched data first, and the small loader stays visible while the
        // full fetch runs. When both kinds of data are present, bookingData takes precedence.
        if (bookingData == null && redDetails == null) {
            showContentState(true);
            setLoadingState(false);
        } else {
            isAltDataSource = true;
            if (bookingData != null) {
                bindRestaurantData2();
            } else {
                bindDefaultRestaurantData();
            }
            setLoadingState(true);
        }

        setupClickListeners();
        fetchRestaurant();

        cardOfferCount = costCount;

        zomatoApp.locationListener.addListener(this);

        // The login listener is registered only while there is no access token.
        if (!AppUtils.hasAccessToken()) {
            registerLoginListener();
        }

        int top = getDisplayHeight(activity);
        // Both entries start at the display height, so before any scroll the deepest point seen is
        // the first screenful.
        location = new int[] {top, top};

        ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.parallax_scroll_view);

        scrollView.setOnScrollChangedCallback(new OnScrollChangedCallback() {
            @Override
            public void onScroll(int x, int y) {
                // The scroll handler runs before the deepest-point value is updated, so inside it
                // location[0] still holds the previous maximum.
                onScrolled2(x, y);

                // location[1] holds the display height, so location[0] becomes the lowest
                // on-screen point seen so far. With a height of 1920, scrolling to 600 stores
                // 2520, and scrolling back to 200 leaves it at 2520.
                int newTop = location[1] + y;
                if (location[0] < newTop)
                    location[0] = newTop;
            }
        });

        // If a table booking is already known at this point, the call/order button is hidden.
        if (hasTableBooking) {
            views.callOrderButton.setVisibility(View.GONE);
        }
    }

    /**
     * The small loader and the response layout always end up with opposite visibility.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            rootView.findViewById(R.id.small_loader).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.post_response_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.small_loader).setVisibility(View.GONE);
            rootView.findViewById(R.id.post_response_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The city is loaded before the title is set and the restaurant is bound from the booking
     * data.
     */
    private void bindRestaurantData2() {
        loadCity(bookingData);
        updateTitleFromData(bookingData);
        bindRestaurant();
    }

    /**
     * This follows the same order as bindRestaurantData2, but takes its data from redDetails and
     * uses the lighter bind.
     */
    private void bindDefaultRestaurantData() {
        loadCity(redDetails);
        updateTitleFromData(redDetails);
        bindRestaurantLite();
    }
}
