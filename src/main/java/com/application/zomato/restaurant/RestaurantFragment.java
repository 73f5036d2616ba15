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
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.tracking.SortedItem;
import com.application.zomato.loader.RestaurantLoader;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.DistanceConfig;
import com.application.zomato.model.DistanceElement;
import com.application.zomato.model.DistanceResponse;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.ModerationInfo;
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
import com.zomato.data.network.ResponseCallback;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.data.model.RedDetails;
import com.zomato.data.network.RequestManager;
import com.zomato.ui.android.ScrollView.ObservableScrollView;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.tooltip.TooltipHost;
import com.zomato.ui.android.util.UiUtils;
import java.util.ArrayList;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.activities.BrunchPage;
import com.application.zomato.activities.BuffetDetailsActivity;
import com.application.zomato.activities.DailyMenuActivity;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.Navigator;
import com.application.zomato.activities.RecommendationsPage;
import com.application.zomato.activities.ReportError;
import com.application.zomato.activities.ShowPhotos;
import com.application.zomato.activities.TextMenuActivity;
import com.application.zomato.activities.reviewpage.ReviewPageActivity;
import com.application.zomato.ads.AdsInitializer;
import com.application.zomato.ads.admob.AdLoader;
import com.application.zomato.app.CurrentSession;
import com.application.zomato.gallery.PopupDialog;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.main.Home;
import com.application.zomato.main.ads.AdClickHandler;
import com.application.zomato.main.ads.AdClickHelper;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.BankOffer;
import com.zomato.android.book.models.BookingDetails;
import com.application.zomato.model.BrunchPrice;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.FeaturedPartner;
import com.application.zomato.model.ImageText;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.MenuCategory;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.MenuItem2;
import com.application.zomato.model.OpeningHours;
import com.application.zomato.model.PriceItem;
import com.application.zomato.model.RamadanTiming;
import com.application.zomato.model.RestaurantData;
import com.application.zomato.model.ServedAd;
import com.application.zomato.model.SubtitleInfo;
import com.application.zomato.model.TimingEntry;
import com.application.zomato.model.UserData;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.model.spotlight.SpotlightAdGroup;
import com.application.zomato.rating.AppRatingPopup;
import com.application.zomato.red.RedWebView;
import com.application.zomato.red.support.BannerCallback;
import com.application.zomato.model.RestaurantItem;
import com.application.zomato.model.RestaurantMeta;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.restaurant.photos.PhotoPagerAdapter;
import com.application.zomato.review.individual.IndividualReview;
import com.application.zomato.search.SlotAdapter;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.utils.FragmentUtils;
import com.application.zomato.views.customViews.DailyMenuSnippet;
import com.application.zomato.views.customViews.MagicCellView;
import com.application.zomato.views.customViews.SectionFooterView;
import com.application.zomato.views.review.FilterItemView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.utils.ZUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.android.book.activities.CheckAvailabilityActivity;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.android.book.rating.RequestCodes;
import com.application.zomato.utils.ZomatoObservableWebViewActivity;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.commons.data.PageData;
import com.zomato.commons.data.UserInfo;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.commons.models.ExtraInfo;
import com.zomato.commons.models.RestaurantInfo;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.commons.utils.ViewUtils;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.data.user.Rate;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Dialog2;
import com.zomato.data.handlers.DataHandler;
import com.zomato.data.model.BookingItem;
import com.zomato.model.Event;
import com.zomato.model.Photo;
import com.zomato.model.Rating;
import com.zomato.model.RedMembership;
import com.zomato.model.ResultsPage;
import com.zomato.model.Review;
import com.zomato.model.Review2;
import com.zomato.model.TimingSlot;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.CustomViews.ZRedView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.calldialog.CallEventListener;
import com.zomato.ui.android.calldialog.PhoneCallDialog;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.ShowcaseData;
import com.zomato.ui.android.dialog.ShowcaseDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.tooltip.TooltipManager;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.FontLoader;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class RestaurantFragment extends ZomatoSupportFragment implements AdsListener,
        AppLocationListener, UserActionListener, RestaurantRatingFragment.RatingListener, UploadListener,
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
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            } else {
                openPhotoGallery(position);
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            }
        }
    }

	private class VendorOfferHolder
	{
		View itemView;
		LinearLayout offerRoot;
		LinearLayout offersContainer;
		ZTextView offerText;
		ZVendorOfferViewHolder offerViewHolder;
		CallOrderBookDailyMenuButton orderButton;
		
		/**
		 * The order button is looked up from the item view, the text and container from offerRoot.
		 * The section header is hidden once, here.
		 */
		VendorOfferHolder(View view)
		{
			itemView = view;
			offerRoot = (LinearLayout) view.findViewById(R.id.vendor_offer_root);
			offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
			offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
			orderButton = (CallOrderBookDailyMenuButton) view.findViewById(R.id.vendor_offer_order_button);
			offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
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
	 * Uses the no-argument base constructor so only the cost-container views are bound.
	 * lunchMenuText, cftBreakfast and breakfastText stay null.
	 */
	private static class CftCostHolder extends CftHolder
	{
		CftCostHolder(View root)
		{
			cftText = (TextView) root.findViewById(R.id.textview_cost_container_cft);
			cftLunchText = (TextView) root.findViewById(R.id.textview_cost_container_cft_lunch);
			cftString = (TextView) root.findViewById(R.id.textview_cost_container_cft_string);
			cftIcon = (IconFont) root.findViewById(R.id.iconfont_restaurant_page_cft);
		}
	}
	
	private static class CftHolder
	{
		IconFont cftIcon;
		TextView cftText;
		TextView cftLunchText;
		ZTextView lunchMenuText;
		ZTextView cftBreakfast;
		ZTextView breakfastText;
		TextView cftString;
		
		CftHolder()
		{

		}

		CftHolder(View root)
		{
			cftIcon = (IconFont) root.findViewById(R.id.cft_iconview);
			cftText = (TextView) root.findViewById(R.id.cft);
			cftLunchText = (TextView) root.findViewById(R.id.cft_lunch);
			lunchMenuText = (ZTextView) root.findViewById(R.id.for_lunch_menu_text);
			cftBreakfast = (ZTextView) root.findViewById(R.id.cft_breakfast);
			breakfastText = (ZTextView) root.findViewById(R.id.for_breakfast_text);
			cftString = (TextView) root.findViewById(R.id.cft_string);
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
    private RestaurantHeaderHolder views;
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
    private Restaurant2 bookingData = null;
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
                        new DistanceMatrixTask(activity, new LatLng(zomatoApp.latitude, zomatoApp.longitude),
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
                                                        new LatLng(zomatoApp.latitude, zomatoApp.longitude),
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
    private String[] sources;
    private String collectionSource;
    private String deeplinkAction;
    private String routerAction;
    private boolean fromCache;
    private boolean locationRequested;

    private boolean shouldHideReviewHighlights() {
        return hasPendingListing;
    }


    public RestaurantFragment() {
        layoutId = R.layout.fragment_restaurant_page_layout;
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
            UiUtils.setStatusBarColor(getActivity(), R.color.color_transparent);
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

        // This must run before the check below, which branches on the bookingData and restaurantInfo
        // it may fill.
        readArguments();

        // With no prefetched data, the response layout is shown straight away. Otherwise the page
        // is bound from the prefetched data first, and the small loader stays visible while the
        // full fetch runs. When both kinds of data are present, bookingData takes precedence.
        if (bookingData == null && restaurantInfo == null) {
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
     * This follows the same order as bindRestaurantData2, but takes its data from restaurantInfo and
     * uses the lighter bind.
     */
    private void bindDefaultRestaurantData() {
        loadCity(restaurantInfo);
        updateTitleFromData(restaurantInfo);
        bindRestaurantLite();
    }
	private RestaurantInfo restaurantInfo;
	public boolean isSelected;
	public boolean isDialogShowing;
	RestaurantMeta restaurantMeta;
	ArrayList<RestaurantItem> restaurantItems;
	int[] positions;
	// When set, the restaurant is never shown as open now
	boolean hideOpenNow;
	boolean isStopped;
	BroadcastReceiver receiver;
	View contentView;
	boolean isLoaded;
	int scrollY;
	boolean isScrolling;
	int selectedTab;

	/**
	 * Expects views and bookingData to be set. The name falls back to an empty string when
	 * bookingData is null or h() is blank.
	 */
	private void bindRestaurant()
	{
		String restName;
		restName = null;
		if(bookingData != null)
			restName = bookingData.getName();

		if(!StringUtils.isBlank(restName))
			views.nameText.setText(restName);
		else
			views.nameText.setText("");

		String restaurantAddress;
		// A blank i() falls back to j() for the address line.
		if(!StringUtils.isBlank(bookingData.getLocalityVerbose()))
			restaurantAddress = bookingData.getLocalityVerbose();
		else
			restaurantAddress = bookingData.getLocality();

		views.addressText.setText(restaurantAddress);
		views.addressText.setClickable(false);

		String brandText = bookingData.getBrandName();
		final String brandUrl = bookingData.getBrandLink();

		// The brand row needs both a non-blank URL and non-blank text, and is never shown for a
		// UAL source.
		if (!StringUtils.isBlank(brandUrl) && !StringUtils.isBlank(brandText) && !isUalSource()) {
			views.brandInfoText.setText(brandText);
			views.brandInfoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the page was opened from a brand page, tapping the brand goes back to
					// it instead of opening the brand URL on top of it.
					if (arguments.containsKey("from_brand_page") && arguments.getBoolean("from_brand_page")) {
						onBackPressed();
					} else {
						DeviceUtils.openUrl(activity, brandUrl);
					}
				}
			});
			views.brandInfoContainer.setVisibility(View.VISIBLE);
		}

		String reviewsString;
		// Zero reviews gives an empty string so that slot counts as blank below. One review uses
		// the singular string and anything above one the plural.
		if (bookingData.getReviewsCount() == 0)
			reviewsString = "";
		else
		{
			if (bookingData.getReviewsCount() == 1)
				reviewsString = ResourceUtils.getFormattedString(R.string.one_review, bookingData.getReviewsCount());
			else
				reviewsString = ResourceUtils.getFormattedString(R.string.many_reviews, bookingData.getReviewsCount());
		}

		String bookmarks = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.one_bookmark, bookingData.getBookmarkCount()), ResourceUtils.getFormattedString(R.string.many_bookmarks_1, bookingData.getBookmarkCount()), ResourceUtils.getFormattedString(R.string.many_bookmarks_2, bookingData.getBookmarkCount()), bookingData.getBookmarkCount(), false);
		String beenTheres = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.beenthere_count, bookingData.getBeenThereCount()), ResourceUtils.getFormattedString(R.string.many_beenthere_count_1, bookingData.getBeenThereCount()), ResourceUtils.getFormattedString(R.string.many_beenthere_count_2, bookingData.getBeenThereCount()), bookingData.getBeenThereCount(), false);

		if (StringUtils.isBlank(reviewsString) && StringUtils.isBlank(beenTheres) && StringUtils.isBlank(bookmarks))
		{
			views.reviewBookmarkContainer.setVisibility(View.GONE);
		}
		else
		{
			views.reviewBookmarkContainer.setVisibility(View.VISIBLE);

			// The first dot sits between reviews and bookmarks, the second between bookmarks and
			// been-theres. A dot is hidden when a neighbouring slot is empty.
			if (reviewsString.equalsIgnoreCase("") && !bookmarks.equalsIgnoreCase(""))
			{
				views.firstDot.setVisibility(View.GONE);
			}
			else if (bookmarks.equalsIgnoreCase("") && !beenTheres.equalsIgnoreCase(""))
			{
				views.secondDot.setVisibility(View.GONE);
			}
			else if (bookmarks.equalsIgnoreCase("") && beenTheres.equalsIgnoreCase(""))
			{
				views.firstDot.setVisibility(View.GONE);
				views.secondDot.setVisibility(View.GONE);
			}

			// If any two of the three strings are empty, only one item is left, so both dots are
			// hidden whatever the branch above did.
			if ((reviewsString.equalsIgnoreCase("") && bookmarks.equalsIgnoreCase("")) || (bookmarks.equalsIgnoreCase("") && beenTheres.equalsIgnoreCase("")) || (beenTheres.equalsIgnoreCase("") && reviewsString.equalsIgnoreCase("")))
			{
				views.firstDot.setVisibility(View.GONE);
				views.secondDot.setVisibility(View.GONE);
			}

			views.reviewsText.setText(reviewsString);
			views.bookmarksText.setText(bookmarks);
			views.beenThereText.setText(beenTheres);
		}

        setPhotosVisible(true);
        // Open now is shown only when g() is true, a() equals 1, neither k() nor l() is set and
        // hideOpenNow is false. Every branch hides the timings dash and text.
        if ((bookingData.getOpenStatus() == 1) && bookingData.getStatusId() == 1 && !bookingData.isOpeningSoon() && !bookingData.isTempClosedFlag() && !hideOpenNow)
		{
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_green_feedback));
            views.openNowText.setText(ResourceUtils.getString3(R.string.FILTER_OPEN_NOW));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (bookingData.isOpeningSoon())
		{
            views.openNowText.setText(ResourceUtils.getString3(R.string.opening_to_public));
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_yellow_dark));
			views.openNowText.setAllCaps(true);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (bookingData.isTempClosedFlag())
		{
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_orange));
            views.openNowText.setText(ResourceUtils.getString3(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else
		{
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_orange));
            views.openNowText.setText(ResourceUtils.getString3(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}

        setUpActionsSnippet();
		// The rating is hidden when there is no data, when k(), l() or m() is set, or when a() is
		// not 1. A null n() still shows the view, with an empty Rate.
		if (bookingData == null || bookingData.isOpeningSoon() || bookingData.isTempClosedFlag() || bookingData.isPermanentlyClosedFlag() || bookingData.getStatusId() != 1)
		{
			views.ratingView.setVisibility(View.GONE);
		}
		else
		{
			if (bookingData.getUserRating() != null)
			{
				views.ratingView.setRating(bookingData.getUserRating());
			}
			else
			{
				Rate defaultEmptyRate = new Rate();
				views.ratingView.setRating(defaultEmptyRate);
			}
			views.ratingView.setVisibility(View.VISIBLE);
		}
	}

	private void bindRestaurantLite() {
		String restName;
		restName = null;
		if (restaurantInfo != null) {
			restName = restaurantInfo.getName();
		}

		if (!StringUtils.isBlank(restName)) {
			views.nameText.setText(restName);
		} else {
			views.nameText.setText("");
		}

		String restaurantAddress;
		if (!StringUtils.isBlank(restaurantInfo.getLocalityVerbose())) {
			restaurantAddress = restaurantInfo.getLocalityVerbose();
		} else {
			restaurantAddress = restaurantInfo.getLocality();
		}

		views.addressText.setText(restaurantAddress);
		views.addressText.setClickable(false);

		setPhotosVisible(true);

		setUpActionsSnippet();
		// Unlike bindRestaurant, this has no a() check, so a RestaurantInfo can show its rating
		// whatever its type value.
		if (restaurantInfo == null || restaurantInfo.isOpeningSoon() || restaurantInfo.isTempClosed() || restaurantInfo.isPermanentlyClosed()) {
			views.ratingView.setVisibility(View.GONE);
		} else {
			if (restaurantInfo.getRating() != null) {
				views.ratingView.setRating(restaurantInfo.getRating());
			} else {
				Rate defaultEmptyRate = new Rate();
				views.ratingView.setRating(defaultEmptyRate);
			}
			views.ratingView.setVisibility(View.VISIBLE);
		}
	}

	private void readArguments()
	{
		arguments = getArguments();
		if (arguments != null)
		{
			// tooltipPending is reset on every read and set again only when Source is "Router".
			tooltipPending = false;
			if (arguments.containsKey("Restaurant"))
			{
				// The "Restaurant" extra may hold either model type. A value of any other type
				// clears both fields, which leaves neither bind method with data.
				if (arguments.get("Restaurant") instanceof Restaurant2)
				{
					bookingData = (Restaurant2) arguments.get("Restaurant");
				}
				else if (arguments.get("Restaurant") instanceof RestaurantInfo)
				{
					restaurantInfo = (RestaurantInfo) arguments.get("Restaurant");
				}
				else
				{
					bookingData = null;
					restaurantInfo = null;
				}
			}
			if (arguments.get("Source") != null)
			{
				sources = new String[]{arguments.getString("Source")};
			}

			if (arguments.get("Source") != null)
			{
				sources = new String[]{arguments.getString("Source")};
				if (arguments.getString("Source").equals("Router"))
				{
					tooltipPending = true;
				}
				if (arguments.containsKey("flowName"))
				{
					flowName = arguments.getString("flowName");
				}
				if (arguments.getString("Source").equals("COLLECTIONS_PAGE") && arguments.containsKey("collection_source") && arguments.getString("collection_source") != null && arguments.getString("collection_source").trim().length() > 0)
				{
					collectionSource = arguments.getString("collection_source");
				}
				if (arguments.getString("Source").equals("review_deeplink"))
				{
					isMenuLoaded = true;
				}
				if (arguments.getString("Source").equals("from_tr"))
				{
					hasTableBooking = true;
				}
				// A UAL source gets exactly one promo banner. It is built from separate extras
				// with empty-string defaults unless a serialized "magic_cell" banner is passed. A
				// null magic_cell leaves offers empty.
				if (isUalSource())
				{
					offers = new ArrayList<>(1);
					PromoBanner banner;
					if (!arguments.containsKey("magic_cell"))
					{
						banner = new PromoBanner();
						banner.setBgColor(arguments.getString("color_code", ""));
						banner.setTitle(arguments.getString("status_text", ""));
						banner.setSubtitle(arguments.getString("banner_text", ""));
					}
					else
					{
						banner = (PromoBanner) arguments.getSerializable("magic_cell");
					}
					if (banner != null)
					{
						offers.add(0, banner);
					}
					restaurantId = arguments.getInt("res_id", 0);
				}
			}
			// A "res_id" extra overrides the id set in the UAL branch, whatever the source.
			if (arguments.get("res_id") != null)
			{
				restaurantId = arguments.getInt("res_id");
			}
			if (arguments.containsKey("tr_info"))
			{
				tableFinderData = (TableFinderData) arguments.getSerializable("tr_info");
			}
            if (arguments.containsKey("deal_slots"))
			{
                dealSlots = (ArrayList) arguments.getSerializable("deal_slots");
            }
			// isDeliveryMode is assigned only when "group_id" is present. Otherwise it keeps its
			// previous value.
			if (arguments.containsKey("group_id"))
			{
				isDeliveryMode = arguments.get("fromSearchResults") != null && arguments.getBoolean("fromSearchResults");
			}
			// The integer and string extras below default to 0 and to an empty string, never null,
			// when their key is missing.
			isBookingEnabled = arguments.containsKey("is_ad") && arguments.getBoolean("is_ad");
			leftOffset = arguments.containsKey("banner_id") ? arguments.getInt("banner_id") : 0;
            currentPhotoIndex = arguments.containsKey("slot_id") ? arguments.getInt("slot_id") : 0;
            deeplinkAction = arguments.containsKey("DEEPLINK_RESTAURANT_ACTION_KEY") ? arguments.getString("DEEPLINK_RESTAURANT_ACTION_KEY") : "";
            routerAction = arguments.containsKey("RESTAURANT_ROUTER_ACTION") ? arguments.getString("RESTAURANT_ROUTER_ACTION") : "";
			if (arguments != null)
			{
				if (arguments.containsKey("trigger_identifier"))
				{
					referrer = arguments.getString("trigger_identifier");
				}
			}
			// isReady can be set true by "HideOrderForRed" or by a query of exactly "red=1",
			// ignoring case. The query can only set it, never clear it.
			if (arguments.containsKey("HideOrderForRed"))
			{
				isReady = arguments.getBoolean("HideOrderForRed");
			}
			if (arguments.containsKey("query_param"))
			{
				String query = arguments.getString("query_param");
				if (!StringUtils.isBlank(query) && "red=1".equalsIgnoreCase(query))
				{
					isReady = true;
				}
			}
		}
	}

	// Records the bottom position of each page section together with its name
	private void collectSectionOffsets()
	{
		// Bottoms come from the current layout pass. Before the views are laid out getBottom()
		// returns 0 for every entry. The stored string is the label, which for several entries
		// differs from the view id.
		photoItems = new ArrayList<>(19);

		photoItems.add(new SortedItem(rootView.findViewById(R.id.complete_menu_container).getBottom(), "complete_menu_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.photo_thumb_container).getBottom(), "photo_thumb_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.textmenus_container).getBottom(), "textmenus_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.address_container).getBottom(), "complete_address_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.spotlight_container).getBottom(), "spotlight_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.buffet_container).getBottom(), "buffet_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.sunday_brunch_container).getBottom(), "sunday_brunch_container"));
        photoItems.add(new SortedItem(rootView.findViewById(R.id.daily_menu_layout).getBottom(), "daily_menu_layout"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.ramadan_container).getBottom(), "ramadan_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.events_container).getBottom(), "events_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.recommendedbyuser_container).getBottom(), "recommendedbyuser_container"));
        photoItems.add(new SortedItem(rootView.findViewById(R.id.container_restaurant_page_cost).getBottom(), "container_restaurant_page_cost"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.promos_container).getBottom(), "promos_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.timings_happy_hour_container).getBottom(), "timings_happy_hour_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.special_events_container).getBottom(), "special_info_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.rest_page_review_highlights_holder).getBottom(), "review_highlights_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.ads_container).getBottom(), "ads_container"));
    }

	private int getDisplayHeight(Activity context)
	{
		return UiUtils.getScreenHeight(context);
	}

	/**
	 * Must run after rootView is inflated and before any bind method, which reads these holders.
	 */
	private void initViewHolders()
	{
		progressHolder = new ProgressHolder(rootView);
		views = new RestaurantHeaderHolder(rootView);
		cftHolder = new CftHolder(rootView);
		costHolder = new CftCostHolder(rootView);
		// The same holder type is used twice: once for the inline booking container and once for
		// its sticky copy.
		tableBookingHolder = new TableFinderHolder(rootView.findViewById(R.id.res_fragment_tr_info_container));
		tableBookingInfoHolder = new TableFinderHolder(rootView.findViewById(R.id.res_fragment_tr_info_container_sticky));
		infoHolder = new SpotlightHolder(rootView);
		redManager = new RedBannerHolder(rootView.findViewById(R.id.red_view_small));
		redViewHelper = new RedVisitsView(rootView.findViewById(R.id.red_visits_container));
		vendorOfferHolder = new VendorOfferHolder(rootView.findViewById(R.id.vendor_offers_container));
		contactInfoView = new ContactInfoView(rootView.findViewById(R.id.function_booking_layout));
	}

	private void setRefreshListener()
	{
		progressHolder.noContentView.setOnRefreshClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				fetchRestaurant();
			}
		});
	}

	/**
	 * The no-content view is always hidden here. The container and progress bar follow isLoading
	 * together.
	 */
	private void showContentState(boolean isLoading)
	{
		progressHolder.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		progressHolder.noContentView.setVisibility(View.GONE);
		progressHolder.progressContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	private void fetchRestaurant()
	{
		// Without arguments nothing is fetched and the page stays in whatever state it was.
		if (arguments != null)
		{
			new RestaurantFetchTask(activity)
			{
				@Override
				protected void onSuccess(Restaurant2 result, boolean cached)
				{
					restaurant = result;
					updateAppIndex(true);
					// A null result or a non-positive id counts as a failure and shows the error
					// state rather than binding.
					if (restaurant != null && restaurant.getId() > 0)
					{
						showContentState(false);
						showErrorState(false);
						// The popup is shown only when enabled, when the device setting allows
						// popups and when the restaurant is not a favorite.
						if (restaurant.getPopupData() != null && restaurant.getPopupData().isEnabled() && !DeviceUtils.shouldHidePopups(activity) && !isFavorite())
						{
							onScrolled2(1, restaurant.getPopupData().getId());
						}
						// The alternate source flag is cleared before binding so
						// bindRestaurantData uses the fetched restaurant.
						isAltDataSource = false;
						bindRestaurantData();
						fromCache = cached;
						trackConversion("RestaurantViewed");
					}
					else
					{
						showErrorState(true);
					}
				}

				@Override
				protected void onProgress(int progress)
				{

				}
			}.execute(arguments);
		}
	}

	/**
	 * Returns false when the favorite id list is null. Relies on restaurant being non-null, which
	 * the caller has checked.
	 */
	private boolean isFavorite()
	{
		if (zomatoApp.getFavoriteRestaurantIds() != null)
			for (Integer resId : zomatoApp.getFavoriteRestaurantIds())
			{
				if (resId == restaurant.getId())
				{
					return true;
				}
			}
		return false;
	}

	private void showErrorState(boolean isError)
	{
		progressHolder.progressContainer.setVisibility(isError ? View.VISIBLE : View.GONE);
		progressHolder.noContentView.setVisibility(isError ? View.VISIBLE : View.GONE);
		// Type 0 is used when there is no connection and type 1 otherwise, so the retry view can
		// differ between offline and a failed load.
		if (!ApiParams.isConnected(zomatoApp.getApplicationContext()))
			progressHolder.noContentView.setNoContentViewType(0);
		else
			progressHolder.noContentView.setNoContentViewType(1);
		progressHolder.progressBar.setVisibility(View.GONE);
	}

	private void setUpToolbar()
	{
		// Set Up the custom action bar
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_respage);
		if (isToolBarActivity())
		{
			((ZToolBarActivity) this.activity).setUpActionBarFromXml(toolbar, "", ResourceUtils.getString3(R.string.iconfont_actionbar_share), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Sharing is ignored until a restaurant with a positive id has loaded.
					if (restaurant != null && restaurant.getId() > 0)
					{
						shareRestaurant();
					}
				}
			});
		}
		// The toolbar starts fully transparent and collapsed, with the title hidden and the back
		// and share icons fully visible over the header.
		setupToolbar(0.0f);

		ZToolBar zTBR = getToolBar();
		if (zTBR != null)
		{
			zTBR.setTitleAlpha(0.0f);
			zTBR.setLeftIconAlpha(1.0f);
			zTBR.setSecondActionAlpha(1.0f);
		}
		setToolBarCollapsed(true);
		toolbarHeight = ResourceUtils.getDimensionPixelOffset2(R.dimen.toolbar_height_restaurant);
		// The scroll distance before the toolbar fills in is the header height minus the toolbar
		// height. For example, a 240px header with a 56px toolbar gives 184px.
		scrollThreshold = (int) getResources().getDimension(R.dimen.restaurant_header_height) - toolbarHeight;

		int statusBarHeight = 0;
		// Without a translucent status bar the gradient and spacer get zero height, so the content
		// is not pushed down.
		if(DeviceUtils.supportsTranslucentStatusBar())
		{
			statusBarHeight = UiUtils.getStatusBarHeight(zomatoApp.getApplicationContext());
		}
		views.statusBarGradient.getLayoutParams().height = statusBarHeight;
		views.toolbarDummy.getLayoutParams().height = statusBarHeight;
	}
    private UserLoggedInCallback eventListener;
    private int selectedPhotoIndex;
    CityInfo cityInfo;
    AdsInitializer adsAdapter;
    TableFinderHolder tableBookingInfoHolder;
    public boolean isMapLoaded;
    public boolean isRefreshing;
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
    private String restaurantName;
    private UserInfo userInfo;
    private int leftOffset;
    private int currentPhotoIndex;
    private ProgressCallback uberListener;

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
                                zomatoApp.latitude != 0.0 ||
                                        zomatoApp.longitude != 0.0 ||
                                        zomatoApp.currentCityId > 0
                        )
                                &&
                                (
                                        restaurant.getCityId() == zomatoApp.currentCityId ||
                                                isNearby(zomatoApp.latitude, zomatoApp.longitude, restaurant.getLatitude(), restaurant.getLongitude())
                                )
                                ||
                                (
                                        zomatoApp.latitude == 0.0 &&
                                                zomatoApp.longitude == 0.0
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
                        new LatLng(zomatoApp.latitude, zomatoApp.longitude),
                        new LatLng(restaurant.getLatitude(), restaurant.getLongitude())
                );
            }

            uberRideHelper.setCallback(uberListener);
            uberRideHelper.execute();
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
            views.photosPager.setAdapter(null);

            if (receiver != null)
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);

            UploadManager2.removeObserver(this);
            UserLoginNotifier.unregister(eventListener);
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

    private void openPhotoGallery(ArrayList<String> photos, int position) {

        if (photos != null)
        {
            // A null or empty list opens nothing. The copy is typed as String[] because the
            // gallery reads the "photos" extra as a string array.
            String[] photoArray = Arrays.copyOf(photos.toArray(), photos.toArray().length, String[].class);
            if (photoArray != null && photoArray.length > 0)
            {
                Intent intent = new Intent(context, ZMenuGallery.class);

                // Red menu data is attached only when it is present and reports itself valid.
                if (restaurant.getRedMenuData() != null && restaurant.getRedMenuData().isShowMenuFlag()) {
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
                    toolbar.setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.action_bar_offset));
                }
            }

            toolBar.setTitleAlpha(from);
            // The name fades in as the address fades out, so their alphas always add up to 1.
            views.nameText.setAlpha(from);
            views.addressText.setAlpha(1 - from);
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

        cityInfo = zomatoApp.getCityDetails(restaurant.getCityId());
        applyLayoutSizes();

        setLoadingState(false);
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
        if (restaurant.getFunctionBooking() != null && !TextUtils.isEmpty(restaurant.getFunctionBooking().getCallNumber()))
        {
            contactInfoView.bind(restaurant.getFunctionBooking(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callRestaurant(restaurant.getFunctionBooking().getCallNumber(), "call_restaurant_function_booking");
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
            bindMenu(data, restaurant.getFeaturedPartner());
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
        // Only one of these runs. deeplinkAction wins over routerAction, and the reviews
        // open only when neither is set.
        if (!StringUtils.isBlank((CharSequence) deeplinkAction)) {
            handleDeeplink(deeplinkAction);
        } else if (!StringUtils.isBlank((CharSequence) routerAction)) {
            handleDeeplink(routerAction);
        } else if (isMenuLoaded) {
            openReviews();
        }
    }

    CityInfo bookingInfo;
    private double scrollFraction;
    boolean flagE;

    private RestaurantDataTask restaurantDataTask;

    /**
     * Shows the bottom section from which the user can report errors in the restaurant's details
     */
    private void setupReportErrorView() {

        rootView.findViewById(R.id.report_error).setVisibility(View.VISIBLE);
        // Height is screenWidth * 9 / 80 in integer pixels, e.g. 1080 px wide gives 9720 / 80 =
        // 121 px. Multiplying first keeps precision, since 1080 / 80 * 9 would give 117.
        rootView.findViewById(R.id.report_error_container).getLayoutParams().height = (screenWidth * 9) / 80;   // Setting its height dynamically

        View reportErrorContainer = rootView.findViewById(R.id.report_error_container);
        reportErrorContainer.setClickable(true);
        reportErrorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play services failures from reportError are logged and swallowed. The tap is
                // tracked whether or not reporting started.
                try {
                    reportError();
                } catch (GooglePlayServicesNotAvailableException e) {
                    CrashReporter.logException(e);
                } catch (GooglePlayServicesRepairableException e) {
                    CrashReporter.logException(e);
                }

                trackButtonTap("start_reporting_error", referrer);
            }
        });
    }



    /**
     * For displaying the facilities of the restaurant
     */
    private void updateFacilities() {

        // The strings where the available and the unavailable facilities are stored
        String facilities = "", unavailableFacilities = "";

        // A ", " is put before each further facility name, so as to separate it from the previous one
        if (restaurant.hasAirConditioning()) {
            // Air conditioning is the only entry appended without a ", " prefix, so when it is
            // absent the text starts with ", ", which is stripped below.
            facilities += ResourceUtils.getString(R.string.facility_air_conditioned);
        } else {
            unavailableFacilities += ResourceUtils.getString(R.string.facility_not_air_conditioned);
        }
        if (restaurant.hasWifi()) {
            facilities += ", " + ResourceUtils.getString(R.string.facility_wifi_internet);
        } else {
            unavailableFacilities += ", " + ResourceUtils.getString(R.string.facility_no_wifi_internet);
        }
        if (restaurant.hasLiveMusic()) {
            facilities += ", " + ResourceUtils.getString(R.string.facility_live_music);

        } else {
            unavailableFacilities += ", " + ResourceUtils.getString(R.string.facility_no_live_music);

        }
        if (restaurant.hasOutdoorSeating()) {
            facilities += ", " + ResourceUtils.getString(R.string.facility_outdoor_seating);
        }
        if (restaurant.hasSmokingArea()) {
            facilities += ", " + ResourceUtils.getString(R.string.facility_smoking_area);
        }
        if (restaurant.isSportsBar()) {
            facilities += ", " + ResourceUtils.getString(R.string.facility_sports_bar);
        }
		if(restaurant.getCityId() == 61 && restaurant.servesVeg()) {
			facilities += ", " + ResourceUtils.getString(R.string.serves_veg);
		}
        // Halal is shown in its own container, not in the facilities text, so a halal restaurant
        // keeps the section visible even when the text is empty.
        if (restaurant.isHalal()) {
            rootView.findViewById(R.id.halal_cont).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.halal_cont).setVisibility(View.GONE);
        }


        // Removes the two-character separator, e.g. ", Wifi, Live music" becomes "Wifi, Live
        // music". At most one leading separator can occur.
        if (facilities.startsWith(", ")) {
            facilities = facilities.substring(2);
        }

        if (unavailableFacilities.startsWith(", ")) {
            unavailableFacilities.substring(1);
        }

        // No facilities and not halal hides the whole section. No facilities but halal hides only
        // the text line.
        if (facilities.length() == 0 && !(restaurant.isHalal())) {
            rootView.findViewById(R.id.facilities_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.facilities1).setVisibility(View.GONE);
        } else if (facilities.length() == 0) {
            rootView.findViewById(R.id.facilities1).setVisibility(View.GONE);
        } else {
            TextView facilitiesText = (TextView) rootView.findViewById(R.id.facilities1);
            facilitiesText.setText(facilities);
        }
    }

    /**
     * For displaying the brunch timings and prices
     *
     * @param currencySymbol currency that is displayed with the brunch prices
     */
    private void showBrunchTimings(String currencySymbol) {
        String brunchTimings = null;
        // Times are integers in HHMM form, e.g. 1130 for 11:30. A start or end of 0 is treated as
        // no brunch, and the section is hidden.
        if (restaurant.getBrunchStartTime() != 0 && restaurant.getBrunchEndTime() != 0) {

            // DecimalFormat pads the hours and the minutes to two digits, eg: 9 becomes 09
            DecimalFormat decimalFormattor = new DecimalFormat("00");

            String brunchStartTime, brunchEndTime;
            String amOrPM;
            if (DateFormat.is24HourFormat(activity.getApplicationContext())) {

                // Hours are time / 100 and minutes are time % 100, each padded to two digits, e.g.
                // 930 gives "09:30".
                brunchStartTime = decimalFormattor.format(restaurant.getBrunchStartTime() / 100) + ":" + decimalFormattor.format(restaurant.getBrunchStartTime() % 100);
                brunchEndTime = decimalFormattor.format(restaurant.getBrunchEndTime() / 100) + ":" + decimalFormattor.format(restaurant.getBrunchEndTime() % 100);

                brunchTimings = ResourceUtils.getFormattedString(R.string.brunch_timings, brunchStartTime, brunchEndTime);

            } else {
                // Converts to a 12-hour clock: 1430 gives "02:30 PM", 1200 stays "12:00 PM", and
                // hours below 12 get " AM".
                int hourStart = restaurant.getBrunchStartTime() / 100;
                if (hourStart >= 12) {
                    if (hourStart != 12) {
                        hourStart = hourStart - 12;
                    }
                    amOrPM = " PM";
                } else {
                    amOrPM = " AM";
                }
                brunchStartTime = decimalFormattor.format(hourStart) + ":" + decimalFormattor.format(restaurant.getBrunchStartTime() % 100)
                        + amOrPM;

                int hourEnd = restaurant.getBrunchEndTime() / 100;

                if (hourEnd >= 12) {
                    if (hourEnd != 12) {
                        hourEnd = hourEnd - 12;
                    }
                    amOrPM = " PM";
                } else {
                    amOrPM = " AM";
                }

                brunchEndTime = decimalFormattor.format(hourEnd) + ":" + decimalFormattor.format(restaurant.getBrunchEndTime() % 100)
                        + amOrPM;

                brunchTimings = ResourceUtils.getFormattedString(R.string.brunch_timings, brunchStartTime, brunchEndTime);

            }

            // -----------------------------------------
            // PUTTING THE DATA TO THE VIEW FOR BRUNCH
            // -----------------------------------------

            if (!restaurant.getBrunchTitle().equals("") && brunchTimings != null) {
                // The title is read with equals, so getBrunchTitle must not be null. An empty
                // title leaves the title view untouched.
                TextView timeDay = (TextView) rootView.findViewById(R.id.brunch_title);
                timeDay.setText(restaurant.getBrunchTitle() + " " + brunchTimings);
            }

            if (restaurant.getBrunchPrices() != null && restaurant.getBrunchPrices().size() > 0) {
                View view = null;
                LinearLayout brunchPriceContainer = (LinearLayout) rootView.findViewById(R.id.brunch_price_container);

                TextView brunchPriceText;

                for (int i = 0; i < restaurant.getBrunchPrices().size(); i++) {

                    BrunchPrice brunchPriceSnippet = restaurant.getBrunchPrices().get(i);

                    // Null entries are skipped, but i still counts them for the first and last
                    // padding choice.
                    if (brunchPriceSnippet != null) {
                        // Inflated with no parent, so the layout_* attributes on the snippet's
                        // root view are not applied.
                        view = inflater.inflate(R.layout.brunch_price_snippet, null);
                        brunchPriceText = (TextView) view.findViewById(R.id.price);
                        brunchPriceText.setText(ResourceUtils.getFormattedString(R.string.brunch_price, currencySymbol, brunchPriceSnippet.getPrice()));

                        if (brunchPriceSnippet.isTaxApplicable()) {
                            view.findViewById(R.id.tax).setVisibility(View.VISIBLE);
                        }

                        // The last row is checked first, so a single price gets the last-row
                        // padding. For a 1080 px screen, the last row gets 27 px top and bottom,
                        // the first row gets 18 px top, and the others get 27 px top.
                        if (i == restaurant.getBrunchPrices().size() - 1) {
                            view.setPadding(0, screenWidth / 40, 0, screenWidth / 40);
                        } else if (i == 0) {
                            view.setPadding(0, screenWidth / 60, 0, 0);
                        } else {
                            view.setPadding(0, screenWidth / 40, 0, 0);
                        }

                        // Set the brunch price description
                        TextView brunchPriceDescription = (TextView) view.findViewById(R.id.description);
                        brunchPriceDescription.setText(brunchPriceSnippet.getDescription());

                        brunchPriceContainer.addView(view);
                    }
                }

                // Put in a horizontal separator, now that the brunch prices have been added
                if (!restaurant.getBrunchDescription().equals("")) {
                    View separator = rootView.findViewById(R.id.brunch_description_separator);
                    separator.setVisibility(View.VISIBLE);
                }

            }

            if (!restaurant.getBrunchDescription().equals("")) {
                TextView brunchDescription = (TextView) rootView.findViewById(R.id.brunch_description);
                // Capped at 500 characters. Math.min keeps substring in range for shorter
                // descriptions.
                brunchDescription.setText(restaurant.getBrunchDescription().substring(0, Math.min(restaurant.getBrunchDescription().length(), 500)));
                brunchDescription.setPadding(0, screenWidth / 80, 0, screenWidth / 40);
            }

        } else {
            rootView.findViewById(R.id.sunday_brunch_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.brunch_seperator).setVisibility(View.GONE);
        }

    }

    /**
     * For displaying the buffet information
     */
    private void updateBuffet() {
        //buffet info
        if (restaurant.getBuffetDetails().size() > 0) {
            TextView buffetPrice = (TextView) rootView.findViewById(R.id.buffet);
            buffetPrice.setText(buildPriceText(restaurant.getBuffetDetails()));

            SectionFooterView buffetSeeMoreLabel = (SectionFooterView) rootView.findViewById(R.id.buffet_see_more_text);
            if(restaurant.getBuffetDetails().size() > 1) {
                buffetSeeMoreLabel.setVisibility(View.VISIBLE);
                buffetSeeMoreLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBuffetDetails();
                    }
                });
            } else {
                buffetSeeMoreLabel.setVisibility(View.GONE);
            }

        } else {
            rootView.findViewById(R.id.buffet_seperator).setVisibility(View.GONE);
            rootView.findViewById(R.id.buffet_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.buffet_see_more_top_separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.buffet_see_more_text).setVisibility(View.GONE);
        }
    }

    /**
     * For displaying the bank offers information
     */
    private void updateBankOffers() {

        // Finding the layout where the bank offers need to be shown
        LinearLayout bankOffers = (LinearLayout) rootView.findViewById(R.id.bank_offers_res_page);

        // Logic: Show bank offer only if there is atleast one offer
        if (restaurant.getBankOffers() != null && !restaurant.getBankOffers().isEmpty()) {
            // The discount title is hidden whether or not there are offers.
            setDiscountTitleVisible(false);

            rootView.findViewById(R.id.container_restaurant_page_cost).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.card_offer_separator).setVisibility(View.VISIBLE);

            // Cleared first so that running the update again replaces the offer views instead of
            // appending to them.
            bankOffers.removeAllViews();
            bankOffers.setVisibility(View.VISIBLE);

            // Provide a view for each bank offer.
            for (BankOffer bankOffer : restaurant.getBankOffers()) {
                // Each offer view is built in its own try, so one failing offer is logged and the
                // rest are still shown.
                try {
                    bankOffers.addView(new ZBankOffersView(context, bankOffer));
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }


        } else {
            setDiscountTitleVisible(false);
            rootView.findViewById(R.id.container_restaurant_page_cost).setVisibility(View.GONE);
            rootView.findViewById(R.id.card_offer_separator).setVisibility(View.GONE);
            bankOffers.setVisibility(View.GONE);
        }
    }

    /**
     * Show the cost section header, if required, at the top of the payment info
     */
    private void updateCostTitle() {
        // Depends on hasCostInfo and hasCardInfo, which updateBeerPrice and updateCards set. Run
        // those first. Neither flag is reset to false here.
        if (hasCostInfo || hasCardInfo) {
            rootView.findViewById(R.id.cost_title).setVisibility(View.VISIBLE);

            // With card info but no cost info, the header reads as payment info instead.
            if (!hasCostInfo) {
                ((ZTextView) rootView.findViewById(R.id.cost_title)).setText(ResourceUtils.getString(R.string.payment_info));
            }
        } else {
            rootView.findViewById(R.id.cost_title).setVisibility(View.GONE);
        }
    }

    private void updateCards() {
        TextView yourPmtMethods = (TextView) rootView.findViewById(R.id.cards);
        String cards = "";

        if (!StringUtils.isBlank(restaurant.getCards())) {
            cards = restaurant.getCards();
        }

        // Blank cards hide the view and leave hasCardInfo as it was.
        if (StringUtils.isBlank(cards)) {
            yourPmtMethods.setVisibility(View.GONE);
        } else {
            hasCardInfo = true;

            yourPmtMethods.setText(cards);
            yourPmtMethods.setVisibility(View.VISIBLE);
        }
    }


    /**
     * For updating the Beer price
     *
     * @param currencySymbol currency that needs to be displayed as an approximate value
     */
    private void updateBeerPrice(String currencySymbol) {
        //beer price info
        if (!(restaurant.getBeerPrice() > 0.0F) || bookingInfo == null || restaurant.getCountryID() == 208) {
            rootView.findViewById(R.id.beer).setVisibility(View.GONE);
        } else {
            hasCostInfo = true;

            float beerPrice = restaurant.getBeerPrice();

            // Whole prices drop the decimal part, e.g. 5.0 shows as "5" and 5.5 as "5.5".
            // isCurrencySuffix decides which side of the number the symbol goes on.
            if (beerPrice == (int) (beerPrice)) {
                if (restaurant.isCurrencySuffix()) {
                    ((TextView) rootView.findViewById(R.id.beer))
                            .setText(ResourceUtils.getFormattedString(R.string.res_per_pint_approx, (int) beerPrice + " " + currencySymbol));
                } else {
                    ((TextView) rootView.findViewById(R.id.beer))
                            .setText(ResourceUtils.getFormattedString(R.string.res_per_pint_approx, currencySymbol + " " + (int) beerPrice));
                }
            } else {
                if (restaurant.isCurrencySuffix()) {
                    ((TextView) rootView.findViewById(R.id.beer)).setText(ResourceUtils.getFormattedString(R.string.res_per_pint_approx, beerPrice + " " + currencySymbol));
                } else {
                    ((TextView) rootView.findViewById(R.id.beer)).setText(ResourceUtils.getFormattedString(R.string.res_per_pint_approx, currencySymbol + " " + beerPrice));
                }
            }
            rootView.findViewById(R.id.beer).setVisibility(View.VISIBLE);

        }
    }


    /**
     * Updating the toolbar
     */
    private void updateAddressLayout() {
        String name = null;
        // With no restaurant or a blank name, the toolbar keeps its current title.
        if (restaurant != null) {
            name = restaurant.getName();
        }

        ZToolBar tb = getToolBar();

        if (isUalSource()) {
            tb.setSecondActionVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(name) && tb != null && tb != null) {
            tb.setTitleString(name);
        }
    }

    /**
     * Called to set the title of the restaurant corresponding to the serializable that is passed
     */
    private void updateTitleFromData(Serializable serializable) {
        String name = "";

        // The title is the prefetched restaurant's name. Any other type leaves the title
        // unchanged.
        if (serializable instanceof Restaurant2) {
            name = ((Restaurant2) serializable).getName();
        } else {
            return;
        }

        ZToolBar tb = getToolBar();

        if (!StringUtils.isBlank(name) && tb != null && tb != null) {
            tb.setTitleString(name);
        }
    }

    /**
     * Associates click listeners to the buttons
     */
    private void setupAddressClicks() {
        // establishing on click listeners
        rootView.findViewById(R.id.address_and_map_layout).setOnClickListener(new View.OnClickListener() {
            // Tapping the address block or the directions link both open the map.
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        rootView.findViewById(R.id.see_directions_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    /**
     * To update the display of the address along with the distance
     */
    private void updateAddressAndDistance() {
        // Counts as near when the restaurant is in the app's current city, even if the coordinates
        // say otherwise.
        boolean near = (restaurant.getCityId() == zomatoApp.currentCityId) || isNearby(zomatoApp.latitude, zomatoApp.longitude, restaurant.getLatitude(), restaurant.getLongitude());

        // Since the first group needs both user coordinates to be 0 and the second needs them not
        // both 0, the first half reduces to "user location known and restaurant not near". So the
        // static map loads in that case, or whenever ride booking is unavailable (no bookingInfo,
        // ride booking disabled, temporarily closed or opening soon). Otherwise a ride is
        // requested.
        if (((zomatoApp.latitude == 0.0 && zomatoApp.longitude == 0.0 && zomatoApp.currentCityId <= 0) || !near)
                && (zomatoApp.latitude != 0.0 || zomatoApp.longitude != 0.0)
                || (bookingInfo == null || !bookingInfo.isRideBookingEnabled() || restaurant.isTempClosedFlag() || restaurant.isOpeningSoon())) {
            loadAddressMap();
        } else {

            requestUberRide();
        }


        // Delivery-only restaurants show a notice in place of the distance, and the map and
        // directions are hidden and disabled.
        if (restaurant.isDeliveryOnly()) {
            //delivery only restaurants show no directions
            rootView.findViewById(R.id.rest_addr_distance).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.rest_addr_distance)).setText(ResourceUtils.getString(R.string.delivery_only_restaurant));
            rootView.findViewById(R.id.address_map_image).setVisibility(View.GONE);
            rootView.findViewById(R.id.see_directions_map).setEnabled(false);
            rootView.findViewById(R.id.address_and_map_layout).setEnabled(false);
            rootView.findViewById(R.id.see_directions_map).setVisibility(View.GONE);
            rootView.findViewById(R.id.address_map_separator).setVisibility(View.GONE);
        } else if (restaurant.getLatitude() != 0 && restaurant.getLongitude() != 0) {
            rootView.findViewById(R.id.see_directions_map).setAlpha(1.0f);
            rootView.findViewById(R.id.address_and_map_layout).setEnabled(true);
            rootView.findViewById(R.id.see_directions_map).setEnabled(true);
            rootView.findViewById(R.id.see_directions_map).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.address_map_separator).setVisibility(View.VISIBLE);

            // The distance is shown only when the user's location is known and the restaurant is
            // in the app's current city.
            if (zomatoApp.latitude == 0.0 && zomatoApp.longitude == 0.0 || restaurant.getLatitude() == 0.0 && restaurant.getLongitude() == 0.0 || restaurant.getCityId() != zomatoApp.currentCityId) {
                rootView.findViewById(R.id.rest_addr_distance).setVisibility(View.GONE);
            } else { //user location is known and the restaurant is in the current city

                String s = new String("");

                // Rounds to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
                double d = Math.round(AppUtils.haversineDistance(zomatoApp.latitude, zomatoApp.longitude, restaurant.getLatitude(), restaurant.getLongitude()) * 100) / 100.0;

                s = Double.toString(d);

                if (bookingInfo != null && bookingInfo.usesMiles())
                    s = s + " " + " mi ";
                else
                    s = s + " " + " km ";

                if (d != 0.0) { //the address is not updated when the distance comes out as zero
                    ((TextView) rootView.findViewById(R.id.rest_addr_entire)).setText(restaurant.getAddress());
                    rootView.findViewById(R.id.address_map_image).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.address_and_map_layout).setEnabled(true);
                }

            }
        } else {
            rootView.findViewById(R.id.see_directions_map).setVisibility(View.GONE);
            rootView.findViewById(R.id.address_map_separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.address_and_map_layout).setEnabled(false);
        }
    }

    /**
     * To show the recommended table booking text above the call/order/book buttons
     */
    private void updateTableBookingText() {
        // The recommendation is shown only when no other booking or ordering path is offered and
        // the restaurant is open, with table booking flag 1.
        if (!StringUtils.isBlank(restaurant.getTableBookingRecommendedText())
                && !restaurant.isMezzoSupport() && !restaurant.isMedioSupport()
                && !isOnlineOrderingAvailable() && !hasTableBooking && restaurant.getTableBookingFlag() == 1 && !restaurant.isTempClosedFlag() && !restaurant.isOpeningSoon()) {
            rootView.findViewById(R.id.table_booking_recommended_text).setVisibility(View.VISIBLE);
            ((ZTextView) rootView.findViewById(R.id.table_booking_recommended_text)).setText(restaurant.getTableBookingRecommendedText());

            // The cast requires the button row's parent to be a LinearLayout. Side margins make
            // room for the text above it.
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) rootView.findViewById(R.id.restaurant_button_call_order_book).getLayoutParams());
            layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0,
                    ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
        }
    }

    /**
     * For updating the address of the restaurant
     */
    private void updateAddress() {
        ((TextView) rootView.findViewById(R.id.rest_addr_entire)).setText(restaurant.getAddress());
    }

    private void setupWebsiteLink() {
        // Update the weblink.
        View websiteContainer = rootView.findViewById(R.id.website_text_container);
        // Blank website hides the row, so the click handler never sees a blank url.
        if (!StringUtils.isBlank(restaurant.getWebsite())) {
            websiteContainer.setVisibility(View.VISIBLE);

            websiteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = restaurant.getWebsite();

                    // Attaching "http://" in case it's absent.
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }

                    ActivityLauncher.openUrl(url, activity, null);
                }
            });
        } else {
            websiteContainer.setVisibility(View.GONE);
        }
    }

    private void updateOpenTable() {

        // Null or empty OpenTable data hides the container.
        if(restaurant.getOpenTableData() != null && !restaurant.getOpenTableData().isEmpty()) {
            showBookings();
        } else {
            rootView.findViewById(R.id.open_table_container).setVisibility(View.GONE);
        }

    }
    boolean isDeliveryMode;
    boolean hasScrolled;
    boolean isPageVisible;
    private final int layoutId;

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
                ((DailyMenuSnippet) rootView.findViewById(R.id.daily_menu_rest_page)).setData(restaurant);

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
            // The city id is read from the prefetched data. Any other type, null included, clears
            // bookingInfo.
            if (obj instanceof Restaurant2) {
                bookingInfo = zomatoApp.getCityDetails(((Restaurant2) obj).getCityId());
            } else if (obj instanceof RestaurantInfo) {
                bookingInfo = zomatoApp.getCityDetails(restaurantInfo.getCityId());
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
            AnalyticsTracker.track("jadtracking", item.buildTrackingParams(adSource, ++position, "serve", "restaurant", 1, 1, true), "", "");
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
                        EventTracker.trackRating("RedRestaurantPageUnlockButtonTapped", String.valueOf(restaurantId));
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
                            EventTracker.trackRating("RedRestaurantPagePlanBannerTapped", String.valueOf(restaurant.getId()));
                        }
                        // In this branch isUserRed is false, so the plans page opened below always
                        // receives 0.
                        trackButtonTap("tapped_view_red_plans", referrer);
                        // opening red plans
                        openRedWebView(membership.getPlansUrl(), isUserRed ? 1 : 0, "shopfront");
                    }
                });

                // binding red data now
                zRedView.bind(
                        membership.getTitle(),
                        membership.getSubtitle(),
                        membership.getRedLogo());

            }

        } else {
            // Both the container and red_view are hidden when there is nothing to show.
            rootView.findViewById(R.id.red_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.red_view).setVisibility(View.GONE);
        }
    }

    boolean stateFlag;
    boolean otherStateFlag;
    private PageData pageData;

    void onRedeemClick(final RedMembership redMembership, final boolean isRepeatVisit) {
        // The confirmation dialog is shown only when the user has a visit in progress elsewhere
        // and the server sent a message and positive-button text. If either condition fails, the
        // visit is redeemed at once with no prompt.
        if (redMembership.isOngoingVisitAtOtherRestaurant() && hasRedDetails(redMembership)) {
            // While the activity is finishing, the click is dropped: no dialog is shown and no
            // redeem happens.
            if (!DeviceUtils.isActivityFinishing(activity)) {
                Dialog2 dialog = redMembership.getDialog();

                final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                builder.setTitle(dialog.getTitle());
                builder.setMessage(dialog.getMessage());
                builder.setPositiveButtonText(dialog.getPositiveButtonText());
                builder.setNegativeButtonText(dialog.getNegativeButtonText());
                builder.setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {

                        redeemVisit(redMembership, isRepeatVisit);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        } else {
            redeemVisit(redMembership, isRepeatVisit);
        }
    }

    void redeemVisit(RedMembership redMembership, boolean isRepeatVisit) {
        trackButtonTap("tapped_redeem_visit", referrer);
        // The repeat-visit flag travels as an int (1 or 0) under the "is_user_red" extra, which is
        // what openRedWebView expects.
        openRedWebView(redMembership.getLandingPage(), isRepeatVisit ? 1 : 0, "redeem");
    }

    private boolean hasRedDetails(RedMembership redMembership) {
        // Only the message and positive-button text are required. Title and negative-button text
        // may be blank.
        return redMembership.getDialog() != null
                && !StringUtils.isBlank(redMembership.getDialog().getMessage())
                && !StringUtils.isBlank(redMembership.getDialog().getPositiveButtonText());
    }

    void knowMoreVisit(RedMembership redMembership) {
        trackButtonTap("tapped_know_more", referrer);
        openRedWebView(redMembership.getLandingPage(), 0, "know_more");
    }

    /**
     * Null membership or a non-member hides both the banner and the visits view. A Red user sees
     * the visits view in place of the banner. Other members see the banner with a know-more link.
     */
    private void setupRedView(final RedMembership redMembership) {
        if (redMembership == null || !redMembership.isRedMember()) {
            redViewHelper.setVisible(false);
            rootView.findViewById(R.id.red_view).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.red_view).setVisibility(View.VISIBLE);

            ImageView redImageView = (ImageView) rootView.findViewById(R.id.red_imageview);
            ImageLoader.loadInto(redImageView, redMembership.getRedTagImage(),
                    ResourceUtils.getDimensionPixelOffset2(R.dimen.red_search_width),
                    ResourceUtils.getDimensionPixelOffset2(R.dimen.red_search_height));

            View redKnowMoreView = rootView.findViewById(R.id.red_know_more);

            if (redMembership.isUserRed()) {
                //Red user: the visits view replaces the banner
                rootView.findViewById(R.id.red_view).setVisibility(View.GONE);
                redViewHelper.bindVisits(redMembership);
            } else {
                redViewHelper.setVisible(false);
                redKnowMoreView.setVisibility(View.VISIBLE);
                redKnowMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResultsPage showCaseData = redMembership.getShowcase();
                        showRedDialog(showCaseData, redMembership);
                        if (restaurant != null)
                            EventTracker.trackAppEvent("RedRestaurantPageKnowMoreTapped", restaurant.getId());
                    }
                });
            }
        }
    }

    /**
     * Shown only when the call showcase exists and has a non-blank title.
     */
    public void setupBookingSection() {
        if (restaurant != null && restaurant.getRedMembership() != null && restaurant.getRedMembership().getCallShowcase() != null && !StringUtils.isBlank(restaurant.getRedMembership().getCallShowcase().getTitle())) {
            Handler handler = new Handler();
            // Fires 1500 ms later on the looper of the calling thread. The membership is read
            // again when it runs, not captured now.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventTracker.trackAppEvent("RedCallShowcaseShown", restaurantId);

                    showRedDialog(restaurant.getRedMembership().getCallShowcase(),
                            restaurant.getRedMembership());
                }
            }, 1500);
        }
    }

    void showRedDialog(ResultsPage showcase, final RedMembership redMembership) {
        ResultsPage callShowcase = showcase;
        // Without showcase data, the tap goes straight to the know-more web page and skips the
        // dialog.
        if (callShowcase != null) {

            final ShowcaseData showcaseData = new ShowcaseData();

            // Stays 0 when the server sends no colour, and that 0 is passed to the dialog as the
            // action colour.
            int callActionColor = 0;
            if (!StringUtils.isBlank(callShowcase.getActionColor()))
                callActionColor = AppUtils.colorFromHex(callShowcase.getActionColor());

            showcaseData.setTitle(callShowcase.getTitle());
            showcaseData.setDescription(callShowcase.getDescription());
            showcaseData.setAction1Text(callShowcase.getActionText());
            showcaseData.setAction1Color(callActionColor);
            showcaseData.setAction1Listener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View view) {
                    knowMoreVisit(redMembership);
                }
            });
            // The dialog appears only once the banner callback returns, so it may show well after
            // the tap.
            RedSupportChat.showBanner(new BannerCallback() {
                @Override
                public void onBannerLoaded(Bitmap bitmap) {
                    showRedBitmapDialog(bitmap, showcaseData);
                }
            });
        } else {
            knowMoreVisit(redMembership);
        }
    }

    private void showRedBitmapDialog(Bitmap bitmap, ShowcaseData showcaseData) {
        // The banner callback can arrive after the fragment was detached or the activity began
        // finishing. Showing a dialog then would use a dead window.
        if (DeviceUtils.isActivityFinishing(activity) || !isAdded()) {
            return;
        }
        // A null bitmap still shows the showcase, just without an image.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(ResourceUtils.getResources(), bitmap);
            Dialog callRiderDialog = ShowcaseDialog.showShowcase(activity, drawable, showcaseData);
            callRiderDialog.show();
        } else {
            Dialog callRiderDialog = ShowcaseDialog.showShowcase(activity, null, showcaseData);
            callRiderDialog.show();
        }
    }

    /**
     * Both ad slots become visible only when their ad loads. On failure, the containers and
     * separators keep their layout visibility.
     */
    private void setupAds() {
        adView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        adContainer = (FrameLayout) rootView.findViewById(R.id.adview_container);
        admobSeparator = (ZSeparator) rootView.findViewById(R.id.admob_seperator);
        AdLoader.setupAdView(adView, new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(NativeExpressAdView ad, boolean isSuccess, InlineItem inlineItem) {
                if (isSuccess) {
                    adContainer.setVisibility(View.VISIBLE);
                    admobSeparator.setVisibility(View.VISIBLE);
                }
            }
        }, null);
        // Setup must precede loadAd so the load listener is attached before any result arrives.
        AdLoader.loadAd(adView);

        bottomAdView = (NativeExpressAdView) rootView.findViewById(R.id.bottom_adView);
        adContainer2 = (FrameLayout) rootView.findViewById(R.id.bottom_adview_container);
        bottomAdSeparator = (ZSeparator) rootView.findViewById(R.id.bottom_admob_seperator);
        AdLoader.setupAdView(bottomAdView, new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(NativeExpressAdView ad, boolean isSuccess, InlineItem inlineItem) {
                if (isSuccess) {
                    adContainer2.setVisibility(View.VISIBLE);
                    bottomAdSeparator.setVisibility(View.VISIBLE);
                }
            }
        }, null);
        AdLoader.loadAd(bottomAdView);
    }

    private void updateFooter() {
        LinearLayout moderationRoot = (LinearLayout) rootView.findViewById(R.id.rest_moderation_alert_container);
        final ZTextView bodyText = (ZTextView) moderationRoot.findViewById(R.id.moderation_alert_body_text);
        final ZTextView moreText = (ZTextView) moderationRoot.findViewById(R.id.moderation_more_text);

        // With no moderation data, visibility is left untouched, so the layout default applies.
        if (restaurant.getModerationData() != null) {
            final ModerationInfo moderationInfo = restaurant.getModerationData();
            if (moderationInfo.isShown()) {
                moderationRoot.setVisibility(View.VISIBLE);
                bodyText.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.VISIBLE);

                moderationRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleImageClick(1, moderationInfo.getUrl());
                    }
                });

            } else {
                moderationRoot.setVisibility(View.GONE);
                bodyText.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
            }
        }
    }

    private void openRedWebView(String url, int isRepeatVisit, String triggerIdentifier) {
        // A blank URL opens nothing. Results come back under request code 3.
        if (!StringUtils.isBlank(url)) {
            Intent intent = new Intent(context, RedWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("is_user_red", isRepeatVisit);
            intent.putExtra("trigger_identifier", triggerIdentifier);
            startActivityForResult(intent, 3);
        }
    }

    private void setupSpecialEvents() {
        LinearLayout specialEventContainer = (LinearLayout) rootView.findViewById(R.id.special_events_container);
        // Cleared first, so rebinding never stacks a second set of cells.
        specialEventContainer.removeAllViews();

        // The first offer is put at the front of the restaurant's own special-events list. This
        // changes the model, not just the view.
        if (offers != null) {
            if (restaurant.getMagicCells() == null) {
                // Creates the list when absent so the insert below has a target.
                restaurant.setMagicCells(new ArrayList<>(1));
            }

            restaurant.getMagicCells().add(0, offers.get(0));
        }

        if (!CollectionUtils.isNullOrEmpty(restaurant.getMagicCells())) {
            specialEventContainer.setVisibility(View.VISIBLE);

            try {
                for (PromoBanner specialEvent : restaurant.getMagicCells()) {
                    MagicCellView magicCellView = new MagicCellView(activity);
                    magicCellView.setup(specialEvent);
                    specialEventContainer.addView(magicCellView);
                }
            } catch (Exception e) {
                specialEventContainer.setVisibility(View.GONE);
                CrashReporter.logException(e);
            }
        } else {
            specialEventContainer.setVisibility(View.GONE);
        }
    }

    private void openBuffetDetails() {

        // The bundle may lack "BuffetDetails" when the list is empty, and "Currency" when null.
        // The activity is started either way.
        if (restaurant != null && restaurant.getBuffetDetails() != null) {
            Bundle bundle = new Bundle();

            if (restaurant != null && restaurant.getBuffetDetails() != null && restaurant.getBuffetDetails().size() > 0) {
                bundle.putSerializable("BuffetDetails", restaurant.getBuffetDetails());
            }

            if (restaurant != null && restaurant.getCurrency() != null) {
                bundle.putString("Currency", restaurant.getCurrency());
            }

            Intent myIntent = new Intent(activity, BuffetDetailsActivity.class);
            myIntent.putExtra("BuffetBundle", bundle);

            startActivity(myIntent);
            trackButtonTap("buffet_details_tapped", referrer);
        }
    }

    private void setupSpotlight() {
        isFromRouter = false;
        SpotlightAdGroup adGroup = restaurant.getSpotlightAdGroup();
        // Spotlight appears only when the group has at least one ad. Otherwise the container keeps
        // its default visibility.
        if (adGroup != null && adGroup.getSpotlightAds().size() > 0) {
            adGroup.trackServe(context, restaurant.getId());
            adsController = new AdsController(context, adGroup, restaurant.getId(), this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            infoHolder.spotlightRecycler.setLayoutManager(linearLayoutManager);
            infoHolder.spotlightRecycler.setAdapter(adsController);
            infoHolder.spotlightContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.spotlight_separator).setVisibility(View.VISIBLE);


            infoHolder.spotlightContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
                @Override
                public void getLayoutBounds(int left, int top, int right, int bottom) {
                    // Stores the vertical midpoint of the spotlight bounds using integer division.
                    // For example, top 120 and bottom 381 give 250.
                    currentPhotoPosition = ((top + bottom) / 2);
                }
            });
        }
    }

    /**
     * A spotlight ad opens what its deeplink names; one without a deeplink does nothing.
     */
    @Override
    public void onSpotlightAdClicked(SpotlightAd ad, int position) {
        if (ad != null && !StringUtils.isBlank(ad.getDeeplink()) && isAdded()) {
            Intent in = new Intent(activity, DeepLinkRouter.class);
            in.putExtra("isSourceInApp", true);
            in.putExtra("uri", ad.getDeeplink());
            startActivity(in);
        }
    }

    private void setupTableFinder() {
        tableBookingHolder.rootView.setVisibility(View.VISIBLE);
        bindBookingText();
        // With a null or empty slot list, both holders show the no-slots text and hide their
        // lists. Listeners and adapters below are skipped.
        if (dealSlots == null || dealSlots.isEmpty()) {
            tableBookingHolder.slotsRecyclerView.setVisibility(View.GONE);
            tableBookingInfoHolder.slotsRecyclerView.setVisibility(View.GONE);
            tableBookingHolder.noSlotsText.setVisibility(View.VISIBLE);
            tableBookingInfoHolder.noSlotsText.setVisibility(View.VISIBLE);
        } else {
            // Shallow copy of the slot list, so each of the two adapters below holds its own list
            // object while sharing the same slot containers.
            ArrayList<DealSlot.Container> dealSlots2 = new ArrayList<>(dealSlots);
            tableBookingHolder.slotsRecyclerView.setVisibility(View.VISIBLE);
            tableBookingInfoHolder.slotsRecyclerView.setVisibility(View.VISIBLE);

            // Keep both slot lists scrolled in step
            tableBookingHolder.slotsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    tableBookingInfoHolder.slotsRecyclerView.scrollBy(dx, dy);
                }
            });

            tableBookingInfoHolder.slotsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    tableBookingHolder.slotsRecyclerView.scrollBy(dx, dy);
                }
            });

            // Mezzo is checked before Medio. A restaurant with both flags gets the Mezzo style
            // (false). With neither flag, the confirmation line is hidden.
            if (restaurant.isMezzoSupport()) {
                setConfirmationInfo(tableBookingHolder.confirmationInfo, false);
                setConfirmationInfo(tableBookingInfoHolder.confirmationInfo, false);
            } else if (restaurant.isMedioSupport()) {
                setConfirmationInfo(tableBookingHolder.confirmationInfo, true);
                setConfirmationInfo(tableBookingInfoHolder.confirmationInfo, true);
            } else {
                tableBookingHolder.confirmationInfo.setVisibility(View.GONE);
                tableBookingInfoHolder.confirmationInfo.setVisibility(View.GONE);
            }

            tableBookingHolder.noSlotsText.setVisibility(View.GONE);
            tableBookingInfoHolder.noSlotsText.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManagerCompany = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager linearLayoutManagerBookingInfo = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            tableBookingHolder.slotsRecyclerView.setLayoutManager(linearLayoutManagerCompany);
            tableBookingInfoHolder.slotsRecyclerView.setLayoutManager(linearLayoutManagerBookingInfo);

            final SlotAdapter slotAdapter = new SlotAdapter(activity, dealSlots, tableFinderData,
                    R.dimen.padding_medium);

            final SlotAdapter slotAdapter2 = new SlotAdapter(activity, dealSlots2, tableFinderData,
                    R.dimen.padding_medium);

            tableBookingHolder.slotsRecyclerView.setAdapter(slotAdapter);
            tableBookingInfoHolder.slotsRecyclerView.setAdapter(slotAdapter2);

            // The sticky separator is made visible only below API 21 (Lollipop). On newer versions
            // it keeps its layout visibility.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                rootView.findViewById(R.id.tr_info_rest_page_sticky_separator).setVisibility(View.VISIBLE);
            }

            // Both adapters open the tapped slot with the current restaurant and filter data, then
            // log the same tracking event.
            slotAdapter.setClickListener(new SlotAdapter.SlotClickListener() {
                @Override
                public void onSlotClick(DealSlot slot) {
                    Navigator.openDealSlot(activity, slot
                            , restaurant
                            , tableFinderData);
                    TrackingUtils.trackTableResDetail(activity, restaurant, "timeSlotFromRestaurant", "", "",
                            flowName, "RestaurantPage");
                }
            });

            slotAdapter2.setClickListener(new SlotAdapter.SlotClickListener() {
                @Override
                public void onSlotClick(DealSlot slot) {
                    Navigator.openDealSlot(activity, slot
                            , restaurant
                            , tableFinderData);
                    TrackingUtils.trackTableResDetail(activity, restaurant, "timeSlotFromRestaurant", "", "",
                            flowName, "RestaurantPage");
                }
            });

        }
        // Both modify listeners are set whether or not slots exist. The result returns under
        // REQUEST_CODE_CHANGE_RESTAURANT.
        tableBookingHolder.modifyRestaurantText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("res", restaurant);

                if (tableFinderData != null) {
                    bundle.putSerializable("table_finder_data", tableFinderData);
                    bundle.putString("source", "tr_change");
                    bundle.putString("flowName", flowName);
                }

                Intent intent = new Intent(getActivity(),
                        CheckAvailabilityActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, RequestCodes.CHECK_AVAILABILITY);
                TrackingUtils.trackTableResDetail(activity, restaurant, "changeBookingFromRestaurant", "", "",
                        flowName, "RestaurantPage");
            }
        });

        // This copy omits flowName from the bundle and passes a null restaurant to tracking,
        // unlike the listener above.
        tableBookingInfoHolder.modifyRestaurantText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("res", restaurant);

                if (tableFinderData != null) {
                    bundle.putSerializable("table_finder_data", tableFinderData);
                    bundle.putString("source", "tr_change");
                }

                Intent intent = new Intent(activity,
                        CheckAvailabilityActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, RequestCodes.CHECK_AVAILABILITY);
                TrackingUtils.trackTableResDetail(activity, null, "changeBookingFromRestaurant", "",
                        "", flowName, "RestaurantPage");
            }
        });
    }

    /**
     * Writes the same text into both table-finder holders.
     */
    private void bindBookingText() {
        // Without table finder data the booking line keeps its previous text.
        if (tableFinderData != null) {
            String guests;

            // String comparison, so only exactly "1" is singular. "01" or "2" use the plural form.
            if (tableFinderData.getPartySize().equals("1")) {
                guests = ResourceUtils.getFormattedString(R.string.guest, new Object[]{tableFinderData.getPartySize()});
            } else {
                guests = ResourceUtils.getFormattedString(R.string.guests, new Object[]{tableFinderData.getPartySize()});
            }

            // The selected date is read as dd/MM/yyyy and shown as "EEE d MMM". Party size and
            // display time are then appended, separated by commas.
            String bookingDateTimeInfo = com.zomato.android.book.utils.DateUtils.formatDate("EEE d MMM",
                    com.zomato.android.book.utils.DateUtils.parseDate("dd/MM/yyyy", tableFinderData.getSelectedDate()))
                    + ", " + guests + ", " + tableFinderData.getSelectedDisplayTime();

            tableBookingHolder.bookingDateTimeText.setText(bookingDateTimeInfo);
            tableBookingInfoHolder.bookingDateTimeText.setText(bookingDateTimeInfo);
        }
    }
    private boolean hasRejectedOrder;
    View overlayView;
    private boolean isMapVisible;
    boolean isOrderShown;
    private ArrayList<Restaurant2> foodiesAlsoViewed;
    private DataHandler dataHandler;

    private void showFoodiesAlsoViewed() {
        foodiesAlsoViewed = restaurant.getFoodiesAlsoViewed();
        if (foodiesAlsoViewed == null || foodiesAlsoViewed.isEmpty()) {
            rootView.findViewById(R.id.foodies_also_viewed_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.foodies_also_viewed_separator).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.foodies_also_viewed_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.foodies_also_viewed_separator).setVisibility(View.VISIBLE);
            ((ZTextView) rootView.findViewById(R.id.foodies_also_viewed_title)).setText(TextUtils.isEmpty(restaurant.getFoodiesAlsoViewedTitle()) ? ResourceUtils.getString(R.string.foodies_also_viewed_text) : restaurant.getFoodiesAlsoViewedTitle());
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.snippet_container);
            // Every snippet except the last shows a separator under it.
            for (int i = 0; i < foodiesAlsoViewed.size(); i++) {
                final Restaurant2 foodiesRestaurant = foodiesAlsoViewed.get(i);
                ZRestaurantFragmentFoodiesAlsoViewedView alsoViewedHolder;
                alsoViewedHolder = new ZRestaurantFragmentFoodiesAlsoViewedView(context);
                alsoViewedHolder.setZRestaurant(foodiesRestaurant);
                alsoViewedHolder.setZRating(foodiesRestaurant.getUserRating());
                if (i == foodiesAlsoViewed.size() - 1){
                    alsoViewedHolder.setSeparatorVisible(false);
                }
                else{
                    alsoViewedHolder.setSeparatorVisible(true);
                }

                container.addView(alsoViewedHolder);
                // A tap opens the restaurant page for the tapped restaurant. The bundle goes under
                // "Init" with keys "Source", "res_id" and "Restaurant", and Source is left empty.
                alsoViewedHolder.setOnZFoodiesAlsoViewedSnippetClickListener(new ZRestaurantFragmentFoodiesAlsoViewedView.FoodiesAlsoViewedListener() {
                    @Override
                    public void onSnippetClicked() {
                        EventTracker.trackSimilarRestaurantTapped(restaurantId, foodiesRestaurant.getId());
                        Intent intent = new Intent(activity.getApplicationContext(), RestaurantPage.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Source", "");
                        bundle.putInt("res_id", foodiesRestaurant.getId());
                        bundle.putSerializable("Restaurant", foodiesRestaurant);
                        intent.putExtra("Init", bundle);
                        startActivity(intent);
                    }
                });

            }

        }

    }

    private void showAdditionalInfo() {
        // Only the first number in the list is shown. A null list or a blank first entry hides the
        // call section.
        if (restaurant.getPhoneList() == null || StringUtils.isBlank(restaurant.getPhoneList().get(0))) {
            rootView.findViewById(R.id.call_container).setVisibility(View.GONE);
        } else {

            TextView phone = (TextView) rootView.findViewById(R.id.call_number);
            rootView.findViewById(R.id.call_container).setVisibility(View.VISIBLE);
            phone.setText(restaurant.getPhoneList().get(0));
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCallClicked("call_restaurant_info", "nomnom_phone_number");
                    AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName("CallRestaurant").setValue(String.valueOf(restaurant.getId())).setLabel("call_restaurant_info").build());
                }
            });
        }
    }

    private void showCuisines() {
        String cuisinesStr = restaurant.getCuisines();
        TextView cuisine = (TextView) rootView.findViewById(R.id.cuisines);
        // A null or empty cuisine string hides both the text and its container.
        if (cuisinesStr == null || cuisinesStr.length() <= 0) {
            cuisine.setVisibility(View.GONE);
            rootView.findViewById(R.id.cuisines_container).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.cuisines_container).setVisibility(View.VISIBLE);
            cuisine.setText(cuisinesStr);
        }
    }

    private void showRecommendedDishes() {
        if (restaurant.getRecommendedDishes() != null) {

            //1. handle backend empty results
            if (restaurant.getRecommendedDishes().length() > 3 && !restaurant.getRecommendedDishes().equalsIgnoreCase("null")) {
                ((TextView) rootView.findViewById(R.id.recomended_dishes)).setText(restaurant.getRecommendedDishes());
            } else
                //remove section if there is no content
                rootView.findViewById(R.id.recomended_dishes_container).setVisibility(View.GONE);
        }

    }

    private void showEstablishmentTypes() {

        if (restaurant != null && restaurant.getEstablishmentTypes() != null && restaurant.getEstablishmentTypes().size() > 0) {


            String establishmentTypes = "";
            int i = 0;
            // Joins names with ", " and adds no separator after the last one, so ["Bar", "Cafe"]
            // becomes "Bar, Cafe".
            for (String typesName : restaurant.getEstablishmentTypes()) {
                i++;
                establishmentTypes = i == restaurant.getEstablishmentTypes().size() ? establishmentTypes + typesName : establishmentTypes + typesName + ", ";
            }
            // A list made only of blank names, such as [" "], joins to whitespace and hides the
            // section like an empty list.
            if(establishmentTypes.trim().length() > 0) {
                ((TextView) rootView.findViewById(R.id.establishment_type_text)).setText(establishmentTypes);
                rootView.findViewById(R.id.establishment_type_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.establishment_type_container).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.establishment_type_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.establishment_type_container).setVisibility(View.GONE);
            }

        } else
            rootView.findViewById(R.id.establishment_type_container).setVisibility(View.GONE);
    }

    private void showRestaurantInfo()
    {
        // Delivery time, minimum order, charges, rating streak, payment options and the order
        // button are shown only when the restaurant has online ordering and ordering is currently
        // available.
        if(restaurant!=null && restaurant.hasOnlineOrdering() && isOnlineOrderingAvailable()) {
            showDeliveryTime();
            showMinCost();
            showDeliveryCharge();
            showRatingStreak();
            showPaymentOptions();
            setupOrderButton((CallOrderBookDailyMenuButton) rootView.findViewById(R.id.order_online_button));
        }
    }

    private View createRatingView(String content)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each slot is sized from the screen width with integer division. For 1080 px that is
        // 1080/13 = 83 px square, with 1080/120 = 9 px margin on each side.
        params.height = screenWidth/13;
        params.width = screenWidth/13;
        params.gravity = Gravity.CENTER;
        params.setMargins(screenWidth/120,0,screenWidth/120,0);
        params.weight = 1;
        ZTextView view = new ZTextView(context, ZTextView.TextStyle.BODY);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        view.setIncludeFontPadding(false);
        view.setLineSpacing(0,1);
        // A numeric string becomes a coloured rating circle, "r" a cross on the rejected colour,
        // and "u" an empty circle. Any other value gets a view with no text and no background.
        if(ZUtil.isStringDouble(content)) {
            view.setText(String.valueOf(content));
            view.setTextColor(ResourceUtils.getColor(R.color.color_white));
            setRoundedBackground(view, ZUtil.getRatingColor(Double.parseDouble(content)));
        }
        else
        if(content.equals("r"))
        {
            hasRejectedOrder = true;
            setCrossIconStyle(view);
            setRoundedBackground(view, R.color.color_rejected_order_rating);
        }
        else
        if(content.equals("u"))
            setRoundedBackground(view, R.color.color_background);
        return view;
    }

    public void setRoundedBackground(View view, int colorId) {
        GradientDrawable drawable = new GradientDrawable();

        //Provide Shape of GradientDrawable
        drawable.setShape(GradientDrawable.OVAL);

        //Set Size of GradientDrawable
        int window_width = activity.getWindowManager().getDefaultDisplay().getWidth() / 14;
        // Both values use integer division before the float conversion. A 1080 px display gives 77
        // px for the size and 38, not 38.5, for the radius.
        float radii = window_width /2;
        drawable.setSize(window_width, window_width);
        drawable.setCornerRadii(new float[] { radii, radii, radii, radii, 0, 0, 0, 0 });
        drawable.setColor(activity.getResources().getColor(colorId));
        view.setBackgroundDrawable(drawable);
    }

    private void setCrossIconStyle(ZTextView view)
    {
        try
        {
            // getDimension returns pixels and setTextSize(float) takes sp, so dividing by density
            // converts the value back. For example, 24 px at density 2.0 gives 12.
            view.setTextSize(ResourceUtils.getDimension(R.dimen.iconfont_size_small)/ResourceUtils.getDisplayMetrics().density);
            view.setTextColor(ResourceUtils.getColor(R.color.color_white));
            view.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.FontStyle.IconFont));
            view.setPaintFlags(view.getPaintFlags()| Paint.ANTI_ALIAS_FLAG);
            view.setText(ResourceUtils.getString(R.string.iconfont_cross));
        }
        catch(Exception e)
        {
            // A failure while styling the cross is logged and not thrown, so the slot still
            // appears with its background, just without the icon.
            CrashReporter.logException(e);
        }
    }

    private void showDeliveryCharge() {
        ZMenuInfo menu = restaurant.getMenuInfo();
        LinearLayout deliveryChargeContainer = (LinearLayout) rootView.findViewById(R.id.delivery_charge_container);
        ZTextView deliveryCharge = (ZTextView) rootView.findViewById(R.id.delivery_charge_text);
        String deliveryChargeStr = "";
        // The charge line appears only for a positive extra amount. A non-blank server message
        // always wins over the locally formatted text.
        if (menu != null && menu.getExtraDeliveryChargeAmount() > 0) {
            // With always-apply charges the text names only the extra amount. Otherwise it also
            // names the minimum delivery amount below which the charge applies.
            if (menu.isAlwaysApplyDeliveryCharges()) {
                deliveryChargeStr =
                        menu.getExtraDeliveryChargeBelowMin() != null && !StringUtils.isBlank(menu.getExtraDeliveryChargeBelowMin().getMessage())
                                ? menu.getExtraDeliveryChargeBelowMin().getMessage()
                                : ResourceUtils.getFormattedString(R.string.min_order_always_extra_charge, ZUtil.getOfferPriceString(menu.getCurrency(), menu.getExtraDeliveryChargeAmount(), menu.isCurrencySuffix()));
            } else {
                deliveryChargeStr =
                        menu.getExtraDeliveryChargeBelowMin() != null && !StringUtils.isBlank(menu.getExtraDeliveryChargeBelowMin().getMessage())
                                ? menu.getExtraDeliveryChargeBelowMin().getMessage()
                                : ResourceUtils.getFormattedString(R.string.min_order_extra_charge_string, ZUtil.getOfferPriceString(menu.getCurrency(), menu.getExtraDeliveryChargeAmount(), menu.isCurrencySuffix()), ZUtil.getPriceString(menu.getCurrency(), menu.getMinDeliveryAmount(), menu.isCurrencySuffix()));
            }
            deliveryCharge.setText(deliveryChargeStr);
            deliveryChargeContainer.setVisibility(View.VISIBLE);
        } else {
            deliveryChargeContainer.setVisibility(View.GONE);
        }
    }


    private void showRatingStreak() {
        // The streak is hidden when there is no menu info or the previous-ratings list is null or
        // empty.
        if (restaurant.getMenuInfo() == null || restaurant.getMenuInfo().getPrevOrdersRating()==null ||  restaurant.getMenuInfo().getPrevOrdersRating().size() <= 0) {
            rootView.findViewById(R.id.rating_streak_container).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.rating_streak_container).setVisibility(View.VISIBLE);
            LinearLayout list = (LinearLayout) rootView.findViewById(R.id.prev_ratings_list);

            // Exactly ten slots are always drawn. Ratings past the tenth are ignored, and missing
            // ones are padded with "u" placeholders, so three ratings give three coloured circles
            // and seven empty ones.
            for (int i = 0; i < 10; i++) {
                if (i < restaurant.getMenuInfo().getPrevOrdersRating().size())
                {
                    View textView = createRatingView(restaurant.getMenuInfo().getPrevOrdersRating().get(i).getLastRating());
                    // The outer margins of the first and last slot are zeroed so the row lines up
                    // with the container edges. Slot 9 only gets this when at least ten ratings
                    // exist, because a "u" placeholder keeps its margins.
                    if (i == 0)
                        ((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = 0;
                    if (i == 9)
                        ((LinearLayout.LayoutParams)textView.getLayoutParams()).rightMargin = 0;
                    list.addView(textView);
                } else
                    list.addView(createRatingView("u"));
            }

            // hasRejectedOrder is set inside createRatingView when an "r" slot is built, so this
            // check must come after the loop that creates the views.
            if (hasRejectedOrder)
                rootView.findViewById(R.id.rejected_order_legend).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.rejected_order_legend).setVisibility(View.GONE);

        }
    }
    private void showMinCost() {
        LinearLayout minCost = (LinearLayout) rootView.findViewById(R.id.min_cost_container);
        ZTextView minCostText = (ZTextView) rootView.findViewById(R.id.min_cost_text);

        // Blank minimum-order text hides the row instead of showing an empty value.
        if (!StringUtils.isBlank(restaurant.getMinOrderDisplay())) {
            minCost.setVisibility(View.VISIBLE);
            minCostText.setText(restaurant.getMinOrderDisplay());
        } else {
            minCost.setVisibility(View.GONE);
        }
    }

    private void showDeliveryTime() {
        LinearLayout deliveryTime = (LinearLayout) rootView.findViewById(R.id.delivery_time_container);
        ZTextView deliveryTimeText = (ZTextView) rootView.findViewById(R.id.delivery_time_text);
        // Blank delivery-time text hides the row instead of showing an empty value.
        if (!StringUtils.isBlank(restaurant.getAverageDeliveryTimeDisplay())) {
            deliveryTime.setVisibility(View.VISIBLE);
            deliveryTimeText.setText(restaurant.getAverageDeliveryTimeDisplay());
        } else {
            deliveryTime.setVisibility(View.GONE);

        }
    }

    /**
     * The button is hidden when ordering is unavailable. A null button is tolerated on both paths.
     */
    private void setupOrderButton(CallOrderBookDailyMenuButton orderButton) {
        if (!isOnlineOrderingAvailable()) {
            if (orderButton != null) {
                orderButton.setVisibility(View.GONE);
            }
        } else {

            if (orderButton == null) {
                return;
            }

            // Uses the server's button label when it is non-blank, and the built-in "order online"
            // text otherwise.
            if (restaurant != null && !StringUtils.isBlank(restaurant.getOrderButtonText()))
                orderButton.setOrderButtonText(restaurant.getOrderButtonText());
            else orderButton.setOrderButtonText(ResourceUtils.getString(R.string.order_online));

            orderButton.setVisibility(View.VISIBLE);
            orderButton.setCallPresent(false);
            orderButton.setO2Present(true);
            // The button stays visible when the restaurant is not delivering now, but its ordering
            // action is disabled.
            if(restaurant.isDeliveringNow()) {
                orderButton.setO2Enabled(true);
            }else {
                orderButton.setO2Enabled(false);
            }

            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOnlineOrdering("RestaurantHomeOrderInfo");
                    trackButtonTap("opened_o2_menu", "o2_info_on_res");
                }
            });
        }
    }


    private void showPaymentOptions() {
        if(restaurant != null && restaurant.getMenuInfo() != null && !StringUtils.isBlank(restaurant.getMenuInfo().getO2PaymentOptionsDisplay())) {


            rootView.findViewById(R.id.payment_options_container).setVisibility(View.VISIBLE);
            // The spacing scales with screen width, so 1080 px gives 10 px below the title and
            // between rows.
            rootView.findViewById(R.id.payment_options_title).setPadding(0, 0, 0, screenWidth/100);
            String icon = getReviewIcon(true);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.payment_options_text_layout);
            // Old rows are cleared first so calling this again does not duplicate payment options.
            layout.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            String text = restaurant.getMenuInfo().getO2PaymentOptionsDisplay();
            // Each comma-separated entry becomes its own row, and entries are not trimmed. "Cash,
            // Card" gives rows "Cash" and " Card".
            String[] textArr = text.split(",");
            if (textArr != null) {
                for (String temp : textArr) {
                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.highlight_item_layout, null);
                    ((TextView) linearLayout.findViewById(R.id.highlight_item_text)).setText(temp);
                    ((TextView) linearLayout.findViewById(R.id.highlight_item_icon)).setText(icon);
                    ((TextView) linearLayout.findViewById(R.id.highlight_item_icon)).setTextColor(ResourceUtils.getColor(R.color.color_green_feedback));
                    linearLayout.findViewById(R.id.highlight_item_text).setPadding(screenWidth/80, 0, 0, 0);
                    lp.setMargins(0, 0, 0, screenWidth/100);
                    linearLayout.setLayoutParams(lp);
                    layout.addView(linearLayout);
                }
            }
        }else{
            rootView.findViewById(R.id.payment_options_container).setVisibility(View.GONE);
        }
    }

    private void showKnownFor() {
        // This method only ever hides the section. When known-for text exists it relies on the
        // container already being visible.
        if (restaurant != null && restaurant.getKnownFor() != null && restaurant.getKnownFor().length() > 0) {
            ((TextView) rootView.findViewById(R.id.known_for_text)).setText(restaurant.getKnownFor());
        } else {
            rootView.findViewById(R.id.known_for_container).setVisibility(View.GONE);
        }
    }

    private void showTimings()
    {
        if (hasTimings())
        {
            TextView timingsTxt = (TextView)rootView.findViewById(R.id.timings);
            CharSequence timingStr = buildTimingsText(restaurant.getTimingSlots());

            // The single text view is filled but kept hidden. The visible timings come from the
            // list overload on the next line.
            timingsTxt.setText(timingStr, TextView.BufferType.SPANNABLE);
            timingsTxt.setVisibility(View.GONE);
            showTimings(restaurant.getTimingSlots());
            rootView.findViewById(R.id.timings_text_container).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.timings).setVisibility(View.GONE);
            rootView.findViewById(R.id.timings_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.timings_container).setVisibility(View.GONE);
        }

        if (hasCustomTimings())
        {
            rootView.findViewById(R.id.customTimimgText).setVisibility(View.VISIBLE);
            ((ZTextView) rootView.findViewById(R.id.customTimimgText)).setText("*" + restaurant.getCustomTimingText());
        }
        else rootView.findViewById(R.id.customTimimgText).setVisibility(View.GONE);

        if (hasHappyHours()) {
            final TextView happyHourTxt = (TextView) rootView.findViewById(R.id.happyhours);
            String happyHoursStr = restaurant.getHappyHours().toString();
            happyHourTxt.setText(happyHoursStr);
        } else {
            rootView.findViewById(R.id.happy_hours_container).setVisibility(View.GONE);
        }

        // The combined container is hidden only when both timings and happy hours are missing.
        if (!hasTimings() && !hasHappyHours())
            ViewUtils.setVisibility(rootView.findViewById(R.id.timings_happy_hour_container), View.GONE);
        else
            ViewUtils.setVisibility(rootView.findViewById(R.id.timings_happy_hour_container), View.VISIBLE);
    }

    private boolean hasHappyHours()
    {
        // Happy hours count only when the text is longer than five characters. getHappyHours() is
        // dereferenced directly, so it must not return null.
        if (restaurant.getHappyHours().length() > 5)
            return true;
        else
            return false;
    }

    private boolean hasCustomTimings()
    {
        // A null or empty custom timing text counts as absent, but whitespace-only text still
        // counts as present.
        if (restaurant.getCustomTimingText() != null &&
                !restaurant.getCustomTimingText().equalsIgnoreCase(""))
            return true;
        else
            return false;
    }

    private boolean hasTimings()
    {
        return (restaurant != null &&
                restaurant.getTimingSlots() != null &&
                restaurant.getTimingSlots().size() > 0);
    }
    private BroadcastReceiver broadcastReceiver;
    private ExtraInfo extraInfo;
    AdsInitializer adsInitializer;
    boolean isResumedOnce = false;

    private void setDiscountTitleVisible(boolean isVisible) {
        // Before the root view exists this is a no-op.
        if (rootView != null) {
            ZTextView discountTitle = (ZTextView) rootView.findViewById(R.id.discount_title_textview);
            if (isVisible) {
                discountTitle.setVisibility(View.VISIBLE);
            } else {
                discountTitle.setVisibility(View.GONE);
            }
        }
    }

    private void bindPhotos() {
        ArrayList<Photo> photos = restaurant.getPhotos();
        if (photos != null && !photos.isEmpty()) {
            // false here makes the pager and both arrows visible. The next line hides the left
            // arrow again, because the first page has no previous one.
            setPhotosVisible(false);
            views.leftIcon.setVisibility(View.GONE);
            final int photoCount = restaurant.getPhotoCount();

            PhotoPagerAdapter adapter = new PhotoPagerAdapter(restaurant.getPhotos(), photoCount, restaurant.getId());
            adapter.setOnPhotoClickListener(new PhotoPagerAdapter.OnPhotoClickListener() {
                @Override
                public void onPhotoClick(int position) {
                    openPhotoGallery(position);
                    trackButtonTap("opened_photo", "banner");
                }
            });

            views.photosPager.setAdapter(adapter);
            views.photoCountText.setVisibility(View.VISIBLE);

            // getCurrentItem is zero-based. Adding 1 gives the shown page, so the first page reads
            // "1/12" when photoCount is 12.
            int currentItemPosition = views.photosPager.getCurrentItem()+1;
            if(currentItemPosition == 1) {
                views.leftIcon.setVisibility(View.GONE);
            } else {
                views.leftIcon.setVisibility(View.VISIBLE);
            }
            // The counter denominator is photoCount, not photos.size().
            setPhotoCounter(buildPageCounter(currentItemPosition, photoCount));

            views.photosPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if(position == 0) {
                        views.leftIcon.setVisibility(View.GONE);
                    } else {
                        views.leftIcon.setVisibility(View.VISIBLE);
                    }
                    // The last page is judged against photoCount, the total given to the adapter,
                    // not against the size of the loaded list.
                    if(position == photoCount-1) {
                        views.rightIcon.setVisibility(View.GONE);
                    } else {
                        views.rightIcon.setVisibility(View.VISIBLE);
                    }
                    setPhotoCounter(buildPageCounter(position+1, photoCount));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // This keeps three pages on each side of the current one alive.
            views.photosPager.setOffscreenPageLimit(3);
            views.rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (views.photosPager != null) {
                        int indexOfdisplayedPhoto = views.photosPager.getCurrentItem();
                        // ViewPager clamps an index past the end to the last page, so tapping
                        // right on the last page leaves it there.
                        if (views.photosPager.getAdapter() != null && indexOfdisplayedPhoto < views.photosPager.getAdapter().getCount()) {
                            views.photosPager.setCurrentItem(indexOfdisplayedPhoto + 1);
                        }
                    }
                }
            });
            views.leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (views.photosPager != null) {
                        int indexOfdisplayedPhoto = views.photosPager.getCurrentItem();
                        if (indexOfdisplayedPhoto > 0) {
                            views.photosPager.setCurrentItem(indexOfdisplayedPhoto - 1);
                        }
                    }
                }
            });
            // A single photo has no next page. This overrides the visibility that setPhotosVisible
            // gave the right arrow.
            if (photos.size() < 2) {
                views.rightIcon.setVisibility(View.GONE);
            } else {
                views.rightIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // With a null or empty photo list, the default image is shown and the header image is
            // loaded instead.
            setPhotosVisible(true);
            loadHeaderImage();
        }
    }

    /**
     * The flag is inverted. true shows the default image and hides the pager and both arrows;
     * false shows the pager and both arrows.
     */
    private void setPhotosVisible(boolean isPhotosVisible) {
        views.photosPager.setVisibility(isPhotosVisible ? View.GONE : View.VISIBLE);
        views.defaultImage.setVisibility(isPhotosVisible ? View.VISIBLE : View.GONE);
        views.rightIcon.setVisibility(isPhotosVisible ? View.GONE : View.VISIBLE);
        views.leftIcon.setVisibility(isPhotosVisible ? View.GONE : View.VISIBLE);
    }

    private void setPhotoCounter(String restaurantPhotoCounter) {
        views.photoCountText.setText(restaurantPhotoCounter);
    }

    @NonNull
    private String buildPageCounter(int currentItemPosition, int photoCount) {
        // Position 3 of 12 gives "3/12".
        return String.valueOf(currentItemPosition) + "/" + String.valueOf(photoCount);
    }

    private void bindCostViews(String currencySymbol, CftHolder costHolder) {
        if (restaurant.isCftAvailable()) {
            // The amounts are truncated, not rounded, by the int cast: 499.9 becomes 499.
            int asikCosting = restaurant.getCft();
            int lunchAsikCosting = (int) restaurant.getCftLunch();
            int breakFastAsikCosting = (int) restaurant.getCftBreakfast();

            // Zero or negative amounts hide their line. hasCostInfo is only ever set to true in
            // these methods and never cleared here.
            if (asikCosting > 0) {
                hasCostInfo = true;
                // With a currency suffix the text reads "500 " followed by the symbol. Otherwise
                // it reads the symbol, a space, then "500".
                if (restaurant.isCurrencySuffix()) {
                    costHolder.cftText.setText(ResourceUtils.getFormattedString(R.string.for_two, String.valueOf(asikCosting) + " " + currencySymbol));
                } else {
                    costHolder.cftText.setText(ResourceUtils.getFormattedString(R.string.for_two, currencySymbol + " " + String.valueOf(asikCosting)));
                }
            } else {
                costHolder.cftText.setVisibility(View.GONE);
            }

            if (lunchAsikCosting > 0) {
                hasCostInfo = true;

                if(restaurant.isCurrencySuffix()){
                    costHolder.cftLunchText.setText(ResourceUtils.getFormattedString(R.string.for_two_lunch, String.valueOf(lunchAsikCosting) + " " + currencySymbol));
                }else{
                    costHolder.cftLunchText.setText(ResourceUtils.getFormattedString(R.string.for_two_lunch, currencySymbol + " " + String.valueOf(lunchAsikCosting)));
                }
                costHolder.lunchMenuText.setText(ResourceUtils.getString(R.string.for_lunch_menu));
                costHolder.lunchMenuText.setVisibility(View.VISIBLE);
                costHolder.cftLunchText.setVisibility(View.VISIBLE);
            } else {
                costHolder.cftLunchText.setVisibility(View.GONE);
                costHolder.lunchMenuText.setVisibility(View.GONE);
            }

            if (breakFastAsikCosting > 0) {
                hasCostInfo = true;

                if(restaurant.isCurrencySuffix()){
                    costHolder.cftBreakfast.setText(ResourceUtils.getFormattedString(R.string.for_two_breakfast, String.valueOf(breakFastAsikCosting) + " " + currencySymbol));
                }else{
                    costHolder.cftBreakfast.setText(ResourceUtils.getFormattedString(R.string.for_two_breakfast, currencySymbol + " " + String.valueOf(breakFastAsikCosting)));
                }
                costHolder.breakfastText.setText(ResourceUtils.getString(R.string.for_breakfast));
                costHolder.breakfastText.setVisibility(View.VISIBLE);
                costHolder.cftBreakfast.setVisibility(View.VISIBLE);
            } else {
                costHolder.cftBreakfast.setVisibility(View.GONE);
                costHolder.breakfastText.setVisibility(View.GONE);
            }
        } else {
            costHolder.cftText.setVisibility(View.GONE);
            costHolder.cftLunchText.setVisibility(View.GONE);
            costHolder.lunchMenuText.setVisibility(View.GONE);
            costHolder.cftBreakfast.setVisibility(View.GONE);
            costHolder.breakfastText.setVisibility(View.GONE);
            // Without cost-for-two data, the icon shows the price range instead of amounts.
            costHolder.cftIcon.setVisibility(View.VISIBLE);

            bindCostText(costHolder.cftIcon);
        }

        if (!getRestaurantKey(restaurant).equals("")) {
            hasCostInfo = true;
            costHolder.cftString.setText(getRestaurantKey(restaurant));
            costHolder.cftString.setVisibility(View.VISIBLE);
        } else {
            costHolder.cftString.setVisibility(View.GONE);
        }

        // The display name follows the key, separated by "; ". Key "A" and name "B" give "A; B".
        // With an empty key only the name is appended.
        String text = getDisplayName(restaurant);
        if (text.length() > 0) {
            if (getRestaurantKey(restaurant).length() > 0) {
                costHolder.cftString.append("; " + text);
            } else {
                costHolder.cftString.append(text);
            }
        }
    }


    private void bindVendorOffers() {
        if (restaurant.getVendorOfferData() != null && !CollectionUtils.isNullOrEmpty(restaurant.getVendorOfferData().getVendorOfferContainers())) {
            List containers = restaurant.getVendorOfferData().getVendorOfferContainers();

            String vendorTitle = "";
            // The plural title is used for more than one container; one container gets the
            // singular.
            if (containers.size() > 1)
                vendorTitle = ResourceUtils.getString(R.string.ordersdk_vendor_can_use_promocodes);
            else
                vendorTitle = ResourceUtils.getString(R.string.ordersdk_vendor_can_use_promocode);

            vendorOfferHolder.offerText.setText(vendorTitle);

            vendorOfferHolder.offerViewHolder.bind(containers, createVendorTapListener(), false );

            setupOrderButton(vendorOfferHolder.orderButton);

            vendorOfferHolder.offerRoot.setVisibility(View.VISIBLE);
            vendorOfferHolder.itemView.setVisibility(View.VISIBLE);
        } else {
            vendorOfferHolder.itemView.setVisibility(View.GONE);
        }
    }

    @NonNull
    private ZVendorOfferViewHolder.VendorOfferTapInterface createVendorTapListener() {
        return new ZVendorOfferViewHolder.VendorOfferTapInterface() {
            @Override
            public void onTapped(String code) {
                // A tap copies the promo code to the clipboard and shows the copied message.
                ZUtil.copyTextToClipboard(activity, code, ResourceUtils.getString(R.string.promo_code_copied));
            }
        };
    }


    private void bindCostText(TextView costTextNo) {
        // A price range of 0 does not count as cost information.
        if(restaurant.getPriceRange() != 0){
            hasCostInfo = true;
        }
        costTextNo.setText(buildPriceRange(restaurant!=null?restaurant.getCountryID():0, restaurant.getPriceRange(), false));
    }

    private void bindReviewHighlights() {
        if (restaurant != null && !shouldHideReviewHighlights()) {
            rootView.findViewById(R.id.rest_page_review_highlights_holder).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.below_review_highlights_separator).setVisibility(View.VISIBLE);
            // create may return null. The holder and separator stay visible, but no listeners are
            // attached.
            presenter = ReviewHighlightsSection.create(restaurant, rootView);
            if (presenter != null) {

                presenter.setFamousReviewersClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openReviewPage();
                    }
                });

                // The rating opens the review page only when the status id is 1 and the restaurant
                // is neither opening soon nor temporarily closed.
                if (restaurant.getStatusId() == 1
                    && !restaurant.isOpeningSoon()
                    && !restaurant.isTempClosedFlag()) {

                    presenter.setRatingClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openReviewPage();
                        }
                    });
                }

                presenter.setAddReviewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no review of one's own and no access token, no review is started.
                        // An existing review goes through the result-returning flow instead.
                        if (!restaurant.isHasMyReview()) {
                            if (AppUtils.hasAccessToken()) {
                                startReview(restaurant, photoUploadSource, false);
                            } else {
                                AppUtils.openZomatoActivity(false, activity);
                            }
                        } else {
                            startReviewForResult(restaurant, photoUploadSource);
                        }
                    }
                });

                presenter.setFeedbackListener(new ReviewHighlightsSection.FeedbackListener() {
                    @Override
                    public void onFeedbackChanged(boolean isPositive) {
                        // Feedback is only held in these fields here.
                        feedbackGiven = true;
                        feedbackPositive = isPositive;
                    }
                });

                // The key is per restaurant: id 42 gives "review_highlights_feedback_for_42".
                String key = "review_highlights_feedback_for_" + Integer.toString(restaurant.getId());

                // Colors are restored only for a stored answer, so the default true is never used.
                if (prefs.contains(key))
                    presenter.updateFeedbackColors(prefs.getBoolean(key, true));

            }
        } else {
            rootView.findViewById(R.id.below_review_highlights_separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.rest_page_review_highlights_holder).setVisibility(View.GONE);
        }
    }

    private void openReviewPage() {
        // The id, opening-soon flag, status id and total review count are passed as extras.
        Intent intent = new Intent(activity,ReviewPageActivity.class);
        intent.putExtra("res_id",restaurant.getId());
        intent.putExtra("isOpeningSoon",restaurant.isOpeningSoon());
        intent.putExtra("statusId",restaurant.getStatusId());
        intent.putExtra("totalReviewsCount",restaurant.getTotalReviewsCount());

        startActivity(intent);
    }

    private void bindHeader() {

        String name = null;

        if (restaurant != null) {
            name = restaurant.getName();
        }

        // A blank or missing name clears the text so the view keeps no earlier name.
        if (!StringUtils.isBlank(name)) {
            views.nameText.setText(name);
        } else {
            views.nameText.setText("");
        }

        // The verbose locality is preferred; the plain locality is the fallback when it is blank.
        String locality = !StringUtils.isBlank(restaurant.getLocalityVerbose()) ? restaurant.getLocalityVerbose() : restaurant.getLocality();

        views.addressText.setText(locality);

        views.addressText.setClickable(true);

        views.addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing when the restaurant has no location.
                if (hasLocation())
                    openMap();
            }
        });
        bindBrandLink();
        setupButtons();
        updateCountLabels();
        updateStatusBadges();
        bindPhotos();
        updateOpenStatus();
        setUpActionsSnippet();
        bindRating();
    }

    private void bindBrandLink() {
        String brandName = restaurant.getBrandName();
        final String brandLink = restaurant.getBrandLink();

        if (!StringUtils.isBlank(brandLink) && !StringUtils.isBlank(brandName)) {
            views.brandInfoText.setText(brandName);
            views.brandInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opened from the brand page, the link goes back to that page rather than
                    // opening it again on top.
                    if(arguments.containsKey("from_brand_page")&&arguments.getBoolean("from_brand_page")){
                        onBackPressed();
                    }else {
                        DeviceUtils.openDeeplink(activity, brandLink);
                    }

                }
            });
            // The container is shown only when both brand name and link are present; it is never
            // hidden here.
            views.brandInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindRating() {
        // The rating is shown only for status id 1 when the restaurant is not opening soon,
        // temporarily closed or permanently closed.
        if (restaurant != null
                && !restaurant.isOpeningSoon()
                && !restaurant.isTempClosedFlag()
                && !restaurant.isPermanentlyClosedFlag()
                && restaurant.getStatusId() == 1) {

            if (restaurant.getUserRating() != null) {
                views.ratingView.setRating(restaurant.getUserRating());
            } else {
                // With no user rating, an empty Rate is shown rather than leaving the view unset.
                views.ratingView.setRating(new Rate());
            }

            views.ratingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The popup needs both rating text and description. Otherwise the page scrolls
                    // so the review highlights top sits just under the action bar and status bar.
                    // A top of 1400 px, with bars of 168 and 72 px, scrolls to 1160.
                    if (restaurant.getUserRating() != null && !TextUtils.isEmpty(restaurant.getUserRating().getRatingText()) && !TextUtils.isEmpty(restaurant.getUserRating().getDescription())) {

                        showRatingPopup(buildRatingView(restaurant.getUserRating()),views.ratingView);

                    } else {
                        ((ObservableScrollView) rootView.findViewById(R.id.parallax_scroll_view)).smoothScrollTo(((ObservableScrollView) rootView.findViewById(R.id.parallax_scroll_view)).getScrollX(), rootView.findViewById(R.id.rest_page_review_highlights_holder).getTop() - (ResourceUtils.getDimensionPixelOffset(R.dimen.actionbar_primary_height) + ResourceUtils.getDimensionPixelOffset(R.dimen.status_bar_height)));
                    }
                }
            });

            views.ratingView.setVisibility(View.VISIBLE);
        } else {
            views.ratingView.setVisibility(View.GONE);
        }
    }

    private void showRatingPopup(View contentView, View anchorView){
        PopupDialog popupWindow = new PopupDialog(activity);
        popupWindow.setContentView(wrapInPopupLayout(contentView));
        int[] viewCoods = new int[2];
        anchorView.getLocationOnScreen(viewCoods);
        // Only the anchor's on-screen y (its top edge) is passed; the x coordinate is ignored.
        popupWindow.showAtPosition(viewCoods[1]);
    }
    private View buildRatingView(Rate rate) {
        // A vertical layout holding one centered description text with a rounded white background.
        LinearLayout ratingView = new LinearLayout(activity);
        ratingView.setOrientation(LinearLayout.VERTICAL);
        ZTextView ratingString = new ZTextView(activity);
        ratingString.setColorType(ZTextView.ColorType.BLACK);
        ratingString.setGravity(Gravity.CENTER);
        ratingString.setText(rate.getDescription());
        ratingString.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.white_rounded_corner));
        ratingString.setTextViewType(ZTextView.TextViewType.TINIER);
        int padding = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
        int topPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium);

        ratingString.setPadding(padding, topPadding, padding, topPadding);

        ratingView.addView(ratingString);
        return ratingView;
    }

    private View wrapInPopupLayout(@NonNull View view) {
        RelativeLayout contentView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentView.setGravity(RelativeLayout.CENTER_IN_PARENT);
        contentView.setLayoutParams(layoutParams);
        contentView.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));

        // The popup is about nine tenths of the screen wide, using integer division. For example,
        // 1080 - 1080 / 10 = 972 px, and 1085 gives 1085 - 108 = 977 px.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(screenWidth - screenWidth / 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(containerParams);

        view.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.white_rounded_corner));
        ImageView pointerView = new ImageView(activity);
        // The id is required: the content view is placed BELOW this id, and the rule has no target
        // without it.
        pointerView.setId(R.id.pointer_id);
        pointerView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.pointer_up));

        contentView.addView(pointerView);
        ((RelativeLayout.LayoutParams) pointerView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        contentView.addView(view);
        // the content sits below the pointer arrow
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.BELOW, pointerView.getId());
        return contentView;
    }
    private ArrayList<DealSlot.Container> dealSlotContainers;
    private boolean isLoadingPhotos;
    private RestaurantData restaurantData;


    private void setUpActionsSnippet() {
        // Clearing first lets this run again on refresh without stacking a second snippet in the
        // layout.
        views.actionsLayout.removeAllViews();
        actionsSnippet = new RestaurantActionsSnippet(context);
        actionsSnippet.setUpSnippetActionsListener(new RestaurantActionsSnippet.SnippetActionsListener() {
            @Override
            public void bindBookmark(RestaurantActionView actionView) {
                updateWishlist(actionView);
            }

            @Override
            public void bindBeenHere(RestaurantActionView actionView) {
                updateBeenThere(actionView);
            }

            @Override
            public void bindReview(RestaurantActionView actionView) {
                styleReviewAction(actionView);
            }

            @Override
            public void bindCall(RestaurantActionView actionView) {
                styleCallAction(actionView);
            }

            @Override
            public void bindPhoto(RestaurantActionView actionView) {
                // The photo action is styled by styleBookmarkAction, which uses code 33, the same
                // code onPhotoClicked checks.
                styleBookmarkAction(actionView);
            }
        });
        // Click handlers are attached only when isAltDataSource is false. With an alternate data
        // source the actions are still shown, but they are styled disabled and ignore taps.
        if (!isAltDataSource) {
            actionsSnippet.setActionClickListener(new RestaurantActionsSnippet.ActionClickListener() {
                @Override
                public void onCallClicked(RestaurantActionView view) {
                    // These conditions (code 38, a non-blank phone) mirror styleCallAction, so a
                    // tap on a grey call action shows the toast instead of calling. Keep both in
                    // step when changing either.
                    if (AppUtils.isRestaurantOpenFor(38, restaurant) && !StringUtils.isBlank((CharSequence) restaurant.getPhone()) && view != null) {
                        attachTooltip(view.getIconFontContainer());
                        RestaurantFragment.this.onCallClicked("call_restaurant_info", "nomnom_phone_number");
                    } else {
                        showToast();
                    }
                }


                @Override
                public void onBookmarkClicked(RestaurantActionView view) {
                    toggleBookmark(restaurant, view);
                }

                @Override
                public void onBeenHereClicked(RestaurantActionView view) {
                    // Checks run in order. The restaurant must allow code 36, then the user must
                    // be logged in, otherwise the login screen opens. Last, a network must be
                    // available, otherwise a toast is shown.
                    if (AppUtils.isRestaurantOpenFor(36, restaurant)) {
                        if (AppUtils.hasAccessToken()) {
                            if (ApiParams.isNetworkAvailable(activity))
                                toggleBeenThere(restaurant, view);
                            else
                                Toast.makeText(activity, ResourceUtils.getString3(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.openZomatoActivity(false, activity);
                        }
                    } else {
                        showToast();
                    }

                }

                @Override
                public void onReviewClicked(RestaurantActionView view) {
                    if (AppUtils.isRestaurantOpenFor(32, restaurant)) {
                        attachTooltip(view.getIconFontContainer());

                        // A user who already has a review goes to startReviewForResult without the
                        // access-token check. Only a new review requires login first.
                        if (!restaurant.isHasMyReview()) {
                            if (AppUtils.hasAccessToken())
                                startReview(restaurant, photoUploadSource,false);
                            else
                                AppUtils.openZomatoActivity(false, activity);
                        } else {
                            startReviewForResult(restaurant, photoUploadSource);
                        }
                    } else {
                        showToast();
                    }
                }

                @Override
                public void onPhotoClicked(RestaurantActionView view) {
                    if (AppUtils.isRestaurantOpenFor(33, restaurant)) {
                        attachTooltip(view.getIconFontContainer());
                        startPhotoUpload();
                    } else {
                        showToast();
                    }
                }
            });
        }
        views.actionsLayout.addView(actionsSnippet);
    }

    private void styleBookmarkAction(RestaurantActionView view) {
        // Third argument pattern in this file: 1 for an enabled action, -1 for disabled, and 0
        // where a rating number is drawn over the icon (see styleReviewAction).
        if (view != null && !isAltDataSource && AppUtils.isRestaurantOpenFor(33, restaurant))
            applyActionStyle(view, ResourceUtils.getColor2(R.color.journey_photo_color),
                    1, 33);
        else
            applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                    -1, 33);
    }

    private void styleCallAction(RestaurantActionView view) {
        if (AppUtils.isRestaurantOpenFor(38, restaurant) && !StringUtils.isBlank((CharSequence) restaurant.getPhone())
                && view != null && !isAltDataSource)
            applyActionStyle(view, ResourceUtils.getColor2(R.color.color_green), 1, 38);
        else
            applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                    -1, 38);
    }

    private void styleReviewAction(RestaurantActionView view) {

        if (view != null) {

            // Clickability starts off and is switched on only when the review action is enabled. A
            // disabled action therefore never responds, even if an earlier bind made it clickable.
            view.setClickable(false);
            boolean isEnabled = AppUtils.isRestaurantOpenFor(32, restaurant) && !isAltDataSource;

            if (isEnabled) {
                view.setClickable(true);
                if (restaurant.isHasMyReview() && restaurant.getMyReview() != null) {
                    view.setActionText(ResourceUtils.getString3(R.string.action_edit_review));

                    // The user's rating on the restaurant takes precedence. The rating stored on
                    // the review itself is used only when the first has no color or no positive
                    // value. With neither, the plain icon is shown.
                    if (!StringUtils.isBlank((CharSequence) restaurant.getRatingColor_user()) && restaurant.getRating_user() > 0) {
                        applyActionStyle(view,
                                AppUtils.colorFromHex(restaurant.getRatingColor_user()), 0, 32);
                        view.setOverlappingTextView(String.valueOf(restaurant.getRating_user()));
                    } else if (!StringUtils.isBlank((CharSequence) restaurant.getMyReview().getRatingColor()) && restaurant.getMyReview().getRating() > 0) {
                        applyActionStyle(view, AppUtils.colorFromHex(restaurant.getMyReview().getRatingColor()),
                                0, 32);
                        view.setOverlappingTextView(String.valueOf(restaurant.getMyReview().getRating()));
                    } else {
                        applyActionStyle(view, ResourceUtils.getColor2(R.color.journey_review_color)
                                , 1, 32);
                        view.getOverlappingTextView().setVisibility(View.GONE);
                        view.getIconFont().setVisibility(View.VISIBLE);
                    }
                } else {

                    // Reached without an existing review. A positive user rating still shows as a
                    // colored number overlay, but the label stays "add review".
                    if (restaurant.getRating_user() > 0) {
                        view.setActionText(ResourceUtils.getString3(R.string.action_add_review));
                        applyActionStyle(view,
                                AppUtils.colorFromHex(restaurant.getRatingColor_user()),
                                0, 32);

                        view.setOverlappingTextView(restaurant.getRating_user() + "");
                        view.getActionTextView().setCustomColor( ResourceUtils.getColor2(R.color.color_black));
                    } else {
                        view.setActionText(ResourceUtils.getString3(R.string.action_add_review));
                        applyActionStyle(view, ResourceUtils.getColor2(R.color.journey_review_color),
                                1, 32);
                        view.getOverlappingTextView().setVisibility(View.GONE);
                        view.getIconFont().setVisibility(View.VISIBLE);
                   }
                }
                view.getActionTextView().setCustomColor(ResourceUtils.getColor2(R.color.color_black));
            } else {
                applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                        -1, 32);
                applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                        -1, 32);
                    view.getActionTextView().setCustomColor(ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha));

            }
        }
    }


    private boolean hasLocation() {
        // Hidden restaurants have no location, and a coordinate of exactly 0 on either axis counts
        // as missing.
        return !restaurant.isHidden() && restaurant.getLatitude() != 0 && restaurant.getLongitude() != 0;
    }


    private void handleImageClick(int viewId, String imageUrl) {

        // A showcase flagged as showing blocks any new one, so repeated taps do not stack dialogs.
        if (isDialogShowing) {
            return;
        }

        // 1: moderation alert over the header image, 0: showcase from createRatingShowcase
        switch (viewId) {
            case 1:
                // loadModerationImage reads the header image width and height, so it is called
                // only when a header image exists and is available.
                if (!StringUtils.isBlank(restaurant.getHeaderImage())) {
                    loadModerationImage(imageUrl, viewId);
                }
                break;
            case 0:
                Bitmap bitmap = ImageLoader.loadBitmap(imageUrl);
                ShowcaseData showcaseData = createRatingShowcase();
                showShowcaseDialog(context, showcaseData, bitmap, viewId);
        }
    }

    private void showShowcaseDialog(Context context, ShowcaseData showcaseData, Bitmap bitmap,
                                    int viewId) {
        dialog = ShowcaseDialog.showShowcase(context, bitmap != null ? new BitmapDrawable(this.context.getResources(), bitmap) : null, showcaseData);
        ZTextView description = (ZTextView) dialog.findViewById(R.id.showcase_description);
        // LinkMovementMethod makes the ClickableSpans in the description react to taps. Without it
        // the email and code-of-conduct links are plain text.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        Window window = dialog.getWindow();
        // Dims the content behind the showcase to 85 percent.
        window.setDimAmount(0.85f);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDialogShowing = false;
            }
        });
        // The dialog is built and wired before this check but is shown only while the fragment is
        // resumed and no other showcase is up. isDialogShowing is set only for viewId 1, so after
        // a rating showcase (viewId 0) the guard in handleImageClick still lets further taps
        // through. The dismiss listener and the Okay action clear the flag again.
        if (isResumed && !isDialogShowing) {
            dialog.show();
            // For the moderation showcase the restaurant id is added to getRecentCityIds() when
            // that list is non-null. Nothing is recorded for viewId 0.
            if(zomatoApp.getRecentCityIds()!=null &&  viewId==1) {
                zomatoApp.getRecentCityIds().add(restaurant.getId());
                isDialogShowing=true;
            }
        }

    }




    private ShowcaseData buildModerationShowcase() {
        ShowcaseData data = new ShowcaseData();
        SpannableStringBuilder boldTitle = new SpannableStringBuilder(ResourceUtils.getString3(R.string.moderation_alert_showcase_title));
        boldTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, boldTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        data.setTitle(ResourceUtils.getString3(R.string.moderation_alert_showcase_title));
        SpannableString description = buildModerationBody();
        data.setDescription(description);
        data.setAction1Color(ResourceUtils.getColor2(R.color.color_red));
        data.setAction1Text(ResourceUtils.getString3(R.string.okay_got_it));
        data.setAction1Listener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    isDialogShowing = false;
                }
            }
        });
        return data;
    }

    private void loadModerationImage(final String imageUrl, final int viewId) {
        ImageLoader.displayImage(
                imageUrl,
                screenWidth,
                screenWidth / 2,
                new ImageLoader.SingleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(View imageView) {

                    }

                    @Override
                    public void onLoadingFailed(View imageView, FailReason failReason) {

                    }

                    // Only a completed load opens the showcase. On failure or cancellation nothing
                    // is shown and isDialogShowing is left unchanged.
                    @Override
                    public void onLoadingComplete(View imageView, Bitmap loadedImage) {
                        showModerationShowcase(loadedImage, viewId);
                    }

                    @Override
                    public void onLoadingCancelled(View imageView) {

                    }
                }
        );
    }


    private void showModerationShowcase(Bitmap bitmap, int viewId) {

        ShowcaseData data = buildModerationShowcase();
        showShowcaseDialog(context, data, bitmap,viewId);
    }

    private SpannableString buildModerationBody() {
        final String title = ResourceUtils.getString3(R.string.moderation_alert_showcase_body_text);
        String emailString = ResourceUtils.getString3(R.string.neutrality_email);
        String codeOfConduct = ResourceUtils.getString3(R.string.foodie_code_of_conduct);
        SpannableString spannableString = new SpannableString(title);

        ClickableSpan moderationClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The showcase is dismissed before the mail chooser opens so it is not left on
                // screen behind it. With a null dialog the tap does nothing.
                if (dialog != null) {
                    dialog.dismiss();
                    sendNeutralityEmail();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ResourceUtils.getColor2(R.color.z_red_feedback));
            }
        };
        ClickableSpan codOfConduct = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Opens the policies page in ZWebView, passing the title and URL as the "title"
                // and "url" extras.
                Intent intent = new Intent(context, ZomatoObservableWebViewActivity.class);
                intent.putExtra("title", ResourceUtils.getString3(R.string.policies));
                intent.putExtra("url", ResourceUtils.getString3(R.string.zomato_policies_url));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ResourceUtils.getColor2(R.color.color_black));
                ds.setFakeBoldText(true);
            }
        };
        // Spans are placed by finding the localized link text inside the body string, so each body
        // translation must contain both substrings verbatim. A missing substring just leaves that
        // part unlinked, and only its first occurrence is ever linked.
        if (title.indexOf(codeOfConduct) > -1)
            spannableString.setSpan(codOfConduct, title.indexOf(codeOfConduct),
                    title.indexOf(codeOfConduct) + codeOfConduct.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (title.indexOf(emailString) > -1)
            spannableString.setSpan(moderationClick, title.indexOf(emailString),
                    title.indexOf(emailString) + emailString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void sendNeutralityEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ResourceUtils.getString3(R.string.neutrality_email)});
        // Example: name "Cafe" and locality "Downtown" give the subject "My query regarding
        // Cafe,Downtown", with no space after the comma.
        intent.putExtra(Intent.EXTRA_SUBJECT, "My query regarding " + restaurant.getName() + "," + restaurant.getLocality());
        try {
            // The chooser is started for result with request code 1500. If no app handles
            // ACTION_SEND, the exception becomes a toast instead of a crash.
            startActivityForResult(Intent.createChooser(intent, ResourceUtils.getString3(R.string.send_mail)), 1500);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, ResourceUtils.getString3(R.string.no_email_clients),
                    Toast.LENGTH_SHORT).show();
        }

    }



    private void updateStatusBadges() {
        // The badge label is touched only when there is a badge with non-blank text. Otherwise its
        // visibility is left as it was.
        if (restaurant.hasBadge() && !StringUtils.isBlank((CharSequence) restaurant.getBadgeText())) {
            views.infoLabel.setVisibility(View.VISIBLE);
            views.infoLabel.setText(restaurant.getBadgeText());

            String startColor = restaurant.getBadgeColorStart();
            String endColor = restaurant.getBadgeColorEnd();

            // The label background must be a GradientDrawable for this cast. A null background
            // skips coloring.
            final GradientDrawable gradientDrawable = (GradientDrawable) views.infoLabel.getBackground();

            if (gradientDrawable != null) {
                // Both color strings must be present. If either is blank, the gold background with
                // white text is used.
                if (!StringUtils.isBlank((CharSequence) startColor) && !StringUtils.isBlank((CharSequence) endColor))
                    applyBadgeGradient(startColor, endColor, gradientDrawable);
                else {
                    applyBadgeColors(gradientDrawable,
                            ResourceUtils.getColor2(R.color.color_new_gold),
                            ResourceUtils.getColor2(R.color.color_white));
                }
            }
        }

        // Precedence: a status other than 1 shows its status text on yellow, then opening soon,
        // then temporarily closed. Only the last branch sets white text.
        if (restaurant.getStatusId() != 1) {
            views.labelText.setVisibility(View.VISIBLE);
            views.labelText.setBackgroundColor(ResourceUtils.getColor2(R.color.color_yellow));
            views.labelText.setText(restaurant.getStatusText());
        } else if (restaurant.isOpeningSoon()) {
            views.labelText.setVisibility(View.VISIBLE);
            views.labelText.setBackgroundColor(ResourceUtils.getColor2(R.color.color_yellow_dark));
            views.labelText.setText(ResourceUtils.getString3(R.string.opening_soon));
        } else if(restaurant.isTempClosedFlag()) {
            views.labelText.setVisibility(View.VISIBLE);
            views.labelText.setBackgroundColor(ResourceUtils.getColor2(R.color.color_orange));
            views.labelText.setText(restaurant.getStatusText());
            views.labelText.setTextColor(ResourceUtils.getColor2(R.color.color_white));
        } else {
            views.labelText.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the parameter names this draws no gradient. The first color fills the label
     * background and the second becomes its text color.
     */
    private void applyBadgeColors(GradientDrawable gradientDrawable, int startColor, int endColor) {
        gradientDrawable.setColor(startColor);
        views.infoLabel.setTextColor(endColor);
    }

    private void applyBadgeGradient(String startColor, String endColor, GradientDrawable gradientDrawable) {
        int start = AppUtils.colorFromHex(startColor);
        // A 0 returned by colorFromHex is taken as unparsable and replaced by the default. Any
        // input that parses to 0 falls back the same way.
        if (start == 0)
            start = ResourceUtils.getColor2(R.color.color_new_gold);
        int end = AppUtils.colorFromHex(endColor);
        if (end == 0)
            end = ResourceUtils.getColor2(R.color.color_white);
        applyBadgeColors(gradientDrawable, start, end);
    }


    private void updateCountLabels() {
        String reviewCount = "";
        // Zero reviews give an empty string, which the checks below treat as an absent label. One
        // review uses the singular string.
        if (restaurant.getReviewCount() == 0) {
            reviewCount = "";
        } else if (restaurant.getReviewCount() == 1) {
            reviewCount = (ResourceUtils.getFormattedString(R.string.one_review,
                    restaurant.getReviewCount()));
        } else
            reviewCount = ResourceUtils.getFormattedString(R.string.many_reviews,
                    restaurant.getReviewCount());
        String bookmarkCount = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.one_bookmark,
                restaurant.getBookmarkCount()),
                ResourceUtils.getFormattedString(R.string.many_bookmarks_1, restaurant
                        .getBookmarkCount()),
                ResourceUtils.getFormattedString(R.string.many_bookmarks_2, restaurant
                        .getBookmarkCount()),
                restaurant.getBookmarkCount(), false);
        String beenThereCount = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.beenthere_count,
                restaurant.getBeenThereCount()),
                ResourceUtils.getFormattedString(R.string.many_beenthere_count_1,
                        restaurant.getBeenThereCount()),
                ResourceUtils.getFormattedString(R.string.many_beenthere_count_2,
                        restaurant.getBeenThereCount()),
                restaurant.getBeenThereCount(), false);

        // The whole row is hidden only when all three labels are blank.
        if (StringUtils.isBlank((CharSequence) reviewCount) && StringUtils.isBlank((CharSequence) beenThereCount) &&
                StringUtils.isBlank((CharSequence) bookmarkCount)) {
            views.reviewBookmarkContainer.setVisibility(View.GONE);
        } else {
            views.reviewBookmarkContainer.setVisibility(View.VISIBLE);
            // A missing review count hides the first dot when a bookmark count follows. A missing
            // bookmark count hides the second dot when a been-there count follows.
            if (reviewCount.equalsIgnoreCase("") && !bookmarkCount.equalsIgnoreCase( ""))
                views.firstDot.setVisibility(View.GONE);
            else if (bookmarkCount.equalsIgnoreCase("") && !beenThereCount.equalsIgnoreCase("") )
                views.secondDot.setVisibility(View.GONE);
            else if( bookmarkCount.equalsIgnoreCase("") && beenThereCount.equalsIgnoreCase("") ){
                views.firstDot.setVisibility(View.GONE);
                views.secondDot.setVisibility(View.GONE);
            }
            // With two or more labels empty, at most one remains, so both separators are hidden.
            if( (reviewCount.equalsIgnoreCase("") && bookmarkCount.equalsIgnoreCase("")) ||
                    (bookmarkCount.equalsIgnoreCase("") && beenThereCount.equalsIgnoreCase("")) ||
                    (beenThereCount.equalsIgnoreCase("") && reviewCount.equalsIgnoreCase(""))
             ){
                views.firstDot.setVisibility(View.GONE);
                views.secondDot.setVisibility(View.GONE);
            }
            views.reviewsText.setText(reviewCount);
            views.bookmarksText.setText(bookmarkCount);
            views.beenThereText.setText(beenThereCount);
        }
    }

	boolean forceClosedStatus;

	BroadcastReceiver bookingReceiver;

	boolean showEstablishmentType;

	boolean skipBookingSetup;

	private void updateWishlist(RestaurantActionView view)
	{
		// Needs a restaurant, the primary data source and feature 35. Otherwise the disabled grey
		// style is applied with state -1.
		if(restaurant != null && !isAltDataSource && AppUtils.isRestaurantOpenFor(35, restaurant))
		{
			// A wishlisted restaurant gets state 0. Otherwise setWishlistState rechecks feature 35
			// and picks state 1 or the disabled -1.
			if (restaurant.isUserWishlist())
			{
				setBeenThereDefault(false, view);
			}
			else
			{
				setWishlistState(false, view);
			}
		}
		else
		{
			applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha), -1, 35);
		}
	}

	private void showToast()
	{
		// restaurant must be non-null here. Only a blank message suppresses the toast.
		if(!StringUtils.isBlank(restaurant.getToastMessage()))
		{
			Toast.makeText(context,restaurant.getToastMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	private void setWishlistState(boolean presentInCollection, View view)
	{
		try
		{
			if(AppUtils.isRestaurantOpenFor(35,restaurant))
			{
				applyActionStyle((RestaurantActionView) view, ResourceUtils.getColor2(R.color.journey_beenthere_color), 1, 35);
			}
			else {
				applyActionStyle((RestaurantActionView) view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha), -1, 35);
			}
		}
		catch (Exception e)
		{
			CrashReporter.logException(e);
		}
	}

	private void setBeenThereDefault(boolean presentInCollection, View view)
	{
		try
		{
			applyActionStyle((RestaurantActionView) view, ResourceUtils.getColor2(R.color.journey_beenthere_color), 0, 35);
		}
		catch (Exception e)
		{
			CrashReporter.logException(e);
		}
	}

	private void updateBeenThere(RestaurantActionView view)
	{
		// The view is made clickable only on this enabled path. The disabled branch restyles it
		// without changing clickability.
		if (view != null && restaurant != null && !isAltDataSource && AppUtils.isRestaurantOpenFor(36, restaurant))
		{
			view.setClickable(true);
			if (restaurant.isUserBeenThere())
			{
				applyBeenThereStyle(false, view);
			}
			else
			{
				clearBeenThereStyle(false, view);
			}
		}
		else
		{
			applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha), -1, 36);
		}
	}

    /**
     * All four setups configure parts of the same views.callOrderButton, and each touches only its
     * own part.
     */
    private void setupButtons()
    {
        setupCallButton();
        updateOrderButton();
	    setupInstantBooking();
	    setupDailyMenu();
    }

	private void setupDailyMenu()
	{
		if (AppUtils.isRestaurantOpenFor(39, restaurant))
		{
			// Daily menu is enabled only when feature 39 is on and the restaurant has at least one
			// daily menu. A null list counts as none.
			if ((restaurant.getDailyMenus() != null && !restaurant.getDailyMenus().isEmpty()))
			{
				setDailyMenuEnabled(views.callOrderButton, true);
				setDailyMenuListener(views.callOrderButton);
			}
			else
			{
				setDailyMenuEnabled(views.callOrderButton, false);
			}
		}
		else
		{
			setDailyMenuEnabled(views.callOrderButton, false);
		}
	}

	private void setDailyMenuEnabled(CallOrderBookDailyMenuButton button, boolean enabled)
	{
		button.setDailyMenuEnabled(enabled);
	}

	private void setDailyMenuListener(CallOrderBookDailyMenuButton button)
	{
		button.setDailyMenuClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				openDailyMenu();
			}
		});
	}

	private void setupInstantBooking()
	{
		// With skipBookingSetup set, the book part of the shared button keeps whatever state it
		// already had.
		if(skipBookingSetup)return;

		if (AppUtils.isRestaurantOpenFor(39, restaurant))
		{
			// The book action appears for either Mezzo or Medio support, but instant booking is
			// enabled only for Mezzo.
			if ((restaurant.isMezzoSupport() || restaurant.isMedioSupport()))
			{
				setBookState(views.callOrderButton, true);
				if(restaurant.isMezzoSupport())
				{
					setInstantBookingEnabled(views.callOrderButton, true);
				}
				else
				{
					setInstantBookingEnabled(views.callOrderButton, false);
				}
				setBookListener(views.callOrderButton);
			}
			else
			{
				setBookState(views.callOrderButton, false);
			}
		}
		else
		{
			setBookState(views.callOrderButton, false);
		}
	}

	private void setInstantBookingEnabled(CallOrderBookDailyMenuButton button, boolean enabled)
	{
		button.setInstantBookingEnabled(enabled);
	}

	private void setBookListener(CallOrderBookDailyMenuButton button)
	{
		button.setBookButtonClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				// On each tap the booking receiver is registered before the booking screen opens,
				// and tracking follows.
				registerBookingReceiver();
				openTableBooking();
				trackBookingStarted();
			}
		});
	}

	private void trackBookingStarted()
	{
		try
		{
			HashMap<String, Object> dimensions = new HashMap<>();
			// The source dimension depends only on referrer being non-blank. Its value is always
			// "RestaurantPage", not the referrer itself.
			if (!StringUtils.isBlank(referrer))
			{
				dimensions.put("source", "RestaurantPage");
			}
			if (restaurant != null)
			{
				dimensions.putAll(Analytics.getAllRestaurantParams(restaurant));
			}
			if (restaurant != null)
			{
				// Joins establishment types with commas and no trailing comma, e.g. ["Cafe",
				// "Bar"] gives "Cafe,Bar". A null types list throws and is caught below.
				String types = "";
				int typeIndex = 0;
				for (String item : restaurant.getEstablishmentTypes())
				{
					if (++typeIndex < restaurant.getEstablishmentTypes().size())
					{
						types += (item + ",");
					}
					else
					{
						types += item;
					}
				}
				dimensions.put("EstablishmentType", types);
				String restaurantType = "";

				// Medio takes precedence over any Mezzo provider. An unmatched provider leaves
				// RestaurantType as an empty string, and a null provider makes the switch throw.
				if (restaurant.isMedioSupport())
				{
					restaurantType = "Medio";
				}
				else
				{
					switch (restaurant.getMezzoProvider())
					{
						case "BOOKATABLE":
						{
							restaurantType = "BookATable";
							break;
						}
						case "DIMMI":
						{
							restaurantType = "Dimmi";
							break;
						}
						case "SHAWMAN":
						{
							restaurantType = "Shawman";
							break;
						}
						case "ZOMATO_BOOK":
						{
							restaurantType = "ZomatoBook";
							break;
						}
					}
				}

				dimensions.put("RestaurantType", restaurantType);
				// HasOffer and HasEvent are sent as 1 or 0. HasSpecialEvent is sent as whatever
				// hasSpecialEvent() returns.
				dimensions.put("HasOffer", (!CollectionUtils.isNullOrEmpty(restaurant.getOffers())) ? 1 : 0);
				dimensions.put("HasSpecialEvent", !CollectionUtils.isNullOrEmpty(restaurant.getSpecialEvents()));
				dimensions.put("HasEvent", !CollectionUtils.isNullOrEmpty(restaurant.getEvents()) ? 1 : 0);
			}
			Analytics.logScreen("TRBookingStarted",dimensions);
		}
		catch (Exception e)
		{
			CrashReporter.logException(e);
		}
	}

	private void setBookState(CallOrderBookDailyMenuButton button, boolean b)
	{
		button.setBookPresent(b);
		// Enabled state follows isBookingDisabled even when the book action is set absent.
		button.setBookEnabled(!restaurant.isBookingDisabled());
	}

	private void updateOpenStatus()
	{
		Resources resources = context.getApplicationContext().getResources();

		// Shown as open only if every flag agrees: status available and equal to 1, not opening
		// soon, not temporarily closed, not force-closed. Branch order matters: opening soon wins
		// over temporarily closed, which wins over the UAL source.
		if (restaurant.isOpenStatusAvailable() && restaurant.getOpenStatus() == 1 && !restaurant.isOpeningSoon() && !restaurant.isTempClosedFlag() && !forceClosedStatus)
		{
			views.openNowText.setTextColor(resources.getColor(R.color.color_green_feedback));
			views.openNowText.setText(resources.getText(R.string.FILTER_OPEN_NOW));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);

			views.timingsContainer.setOnClickListener(createTimingsClickListener());

		}
		else if (restaurant.isOpeningSoon())
		{
			views.openNowText.setText(resources.getText(R.string.opening_to_public));
			views.openNowText.setTextColor(resources.getColor(R.color.color_yellow_dark));
			views.openNowText.setAllCaps(true);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (restaurant.isTempClosedFlag())
		{
			views.openNowText.setTextColor(resources.getColor(R.color.color_orange));
			views.openNowText.setText(resources.getText(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (isUalSource())
		{
			views.openNowText.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
			views.timingsContainer.setVisibility(View.GONE);
			views.timingsDash.setVisibility(View.GONE);
		}
		else
		{
			views.openNowText.setTextColor(resources.getColor(R.color.color_orange));
			views.openNowText.setText(resources.getText(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
			// Only this branch and the open branch attach the timings popup. The opening-soon,
			// temp-closed and UAL branches leave the container's listener as it was.
			views.timingsContainer.setOnClickListener(createTimingsClickListener());
		}

		// This part runs after the status branches above. When it calls showHoursUnavailable, that
		// overrides their text and colour and makes the timings container unclickable.
		String timingsLabel = null, timings = null;
		ArrayList<TimingSlot> timingList = restaurant.getTimingSlots();
		if(!CollectionUtils.isNullOrEmpty(timingList))
		{
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// i lives outside the loop because the else branch below reads timingList.get(i)
			// again. A break leaves i on the matched slot. If nothing matches, timingsLabel stays
			// null, so that branch is never reached with i equal to size().
			int i=0;

			for(i=0;i<timingList.size();i++)
			{
				// dayCodes turns a slot's day code into Calendar's DAY_OF_WEEK numbering, where
				// Sunday is 1, before comparing it with today.
				if(Restaurant2.dayCodes[timingList.get(i).getDayCode()] == day)
				{
					timingsLabel = timingList.get(i).getDayLabel();
					views.timingsText.setVisibility(View.VISIBLE);
					views.timingsText.setText(timingList.get(i).getDayLabel());
					views.timingsDash.setVisibility(View.VISIBLE);
					break;
				}
			}


			if (StringUtils.isBlank(timingsLabel) || restaurant.isOpeningSoon())
			{
				views.timingsText.setVisibility(View.GONE);
				views.timingsDash.setVisibility(View.GONE);
				// Hours-unavailable is shown for a blank label unless the restaurant is both
				// opening soon and temporarily closed.
				if(StringUtils.isBlank(timingsLabel)  && !(restaurant.isOpeningSoon() && restaurant.isTempClosedFlag()))
				{
					showHoursUnavailable();
				}
			}
			else
			{
				// timingsLabel is not empty and the restaurant isn't opening soon
				timings = timingList.get(i).getTimeDetail();
				// The time detail is appended only when present: label "Today" with detail "11am -
				// 11pm" gives "Today (11am - 11pm)". A blank detail leaves the bare label.
				if (!StringUtils.isBlank(timings))
				{
					timingsLabel = timingsLabel + " (" + timings + ")";
				}

				views.timingsText.setVisibility(View.VISIBLE);
				views.timingsText.setText(timingsLabel);
				views.timingsDash.setVisibility(View.VISIBLE);
			}
		}
		else if(AppUtils.isClosedRestaurant(restaurant))
		{
			rootView.findViewById(R.id.label_timings_container).setVisibility(View.GONE);
		}
		else if(!(restaurant.isOpeningSoon() && restaurant.isTempClosedFlag()))
		{
			showHoursUnavailable();
			views.timingsText.setVisibility(View.GONE);
			views.timingsDash.setVisibility(View.GONE);

		}
	}

	private boolean isUalSource()
	{
		// Null arguments or a blank "Source" give false. The match is case-insensitive, so "ual"
		// also counts.
		if(arguments == null || StringUtils.isBlank(arguments.getString("Source")))
		{
			return false;
		}
		return arguments.getString("Source").equalsIgnoreCase("UAL");
	}

	@NonNull
	private View.OnClickListener createTimingsClickListener()
	{
		return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRatingPopup(createTimingsView(restaurant),views.timingsContainer);
            }
        };
	}

	/**
	 * Returns an empty vertical container when there are no opening hours. Opening timings come
	 * first, then happy hours behind a light grey separator.
	 */
	private View createTimingsView(Restaurant2 restaurant)
	{
		LinearLayout llContainer = new LinearLayout(activity);
		llContainer.setOrientation(LinearLayout.VERTICAL);

		OpeningHours openingHours = restaurant.getOpeningHours();

		if(openingHours != null)
		{
			if(!CollectionUtils.isNullOrEmpty(openingHours.getOpeningTimings()))
			{
				ZTextView openingHoursLabel = new ZTextView(activity, ZTextView.TextStyle.BODY);
				openingHoursLabel.setText(R.string.opening_hours);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small));
				openingHoursLabel.setLayoutParams(layoutParams);
				openingHoursLabel.setFontFace(ZTextView.FontFace.BOLD);
				llContainer.addView(openingHoursLabel);
				int size = openingHours.getOpeningTimings().size();
				// With several rows, the first gets small top padding, middle rows tiny top
				// padding, and the last also side-sized bottom padding. For 3 rows that is
				// small/0, tiny/0, tiny/side.
				if (size > 1)
				{
					for (int i = 0; i < size; i++)
					{
						View timingRow = createTimingRow(openingHours.getOpeningTimings().get(i));
						if (i == 0)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						else if (i == openingHours.getOpeningTimings().size() - 1)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
						}
						else
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						llContainer.addView(timingRow);
					}
				}
				else
				{
					// A single row gets both the first-row top and the last-row bottom padding.
					View pureTimingRow = createTimingRow(openingHours.getOpeningTimings().get(0));
					pureTimingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
					llContainer.addView(pureTimingRow);
				}
			}

			if(!CollectionUtils.isNullOrEmpty(openingHours.getHappyHours()))
			{
				LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				separatorParams.setMargins(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), 0);
				llContainer.addView(new ZSeparator(activity), separatorParams);
				ZTextView openingHoursLabel = new ZTextView(activity, ZTextView.TextStyle.BODY);
				openingHoursLabel.setText(R.string.happy_hours);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small));
				openingHoursLabel.setLayoutParams(layoutParams);
				openingHoursLabel.setFontFace(ZTextView.FontFace.BOLD);
				llContainer.addView(openingHoursLabel);

				int size = openingHours.getHappyHours().size();
				// Same padding scheme as the opening timings above.
				if (size > 1)
				{
					for (int i = 0; i < size; i++)
					{
						View timingRow = createTimingRow(openingHours.getHappyHours().get(i));
						if (i == 0)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						else if (i == openingHours.getHappyHours().size() - 1)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
						}
						else
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						llContainer.addView(timingRow);
					}
				}
				else
				{
					View pureTimingRow = createTimingRow(openingHours.getHappyHours().get(0));
					pureTimingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
					llContainer.addView(pureTimingRow);
				}
			}
		}

		return llContainer;
	}

	@NonNull
	private View createTimingRow(TimingEntry entry)
	{
		// Inflated with no parent, so the layout's root layout params are not applied. The caller
		// adds the row to the container.
		View timingRow = inflater.inflate(R.layout.opening_hours_timing_layout, null);
		TextView title = (TextView) timingRow.findViewById(R.id.title);
		TextView timing = (TextView) timingRow.findViewById(R.id.timing);
		// A blank title hides the title view. The timing text is always set, even if empty.
		if(!StringUtils.isBlank(entry.getTitle()))
		{
			title.setText(entry.getTitle());
		}
		else
		{
			title.setVisibility(View.GONE);
		}
		timing.setText(entry.getTiming());
		return timingRow;
	}

	private void showHoursUnavailable()
	{
		views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
		views.openNowText.setText(ResourceUtils.getString3(R.string.opening_hours_not_available));
		// Disables the timings popup as well as changing the text.
		views.timingsContainer.setClickable(false);
	}


	//region call
	private void setupCallButton()
	{
		if (AppUtils.isRestaurantOpenFor(38, restaurant) && !StringUtils.isBlank(restaurant.getPhone()))
		{
			setCallState(views.callOrderButton, true);
			setCallListener(views.callOrderButton);
		}
		else
		{
			setCallState(views.callOrderButton, false);
		}
	}

	private void setCallListener(CallOrderBookDailyMenuButton button)
	{
		button.setCallButtonClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				// The tracking event is sent before the call action runs. Both use the same
				// "call_restaurant_top" source.
				AnalyticsTracker.track(AnalyticsEventBuilder
						.create()
						.setAction("CallRestaurant")
						.setId(String.valueOf(restaurant.getId()))
						.setSource("call_restaurant_top")
						.build());
				onCallClicked("call_restaurant_top", "nomnom_call_button");
			}
		});
	}

	private void setCallState(CallOrderBookDailyMenuButton button, boolean isActive)
	{
		if(isActive)
		{
			button.setCallPresent(false);
		}
		else
		{
			button.setCallPresent(false);
		}
	}
    public boolean isSearching;
    boolean msgFailed;
    boolean showRatingWithPopup;
    private String deeplink;

    /**
     * The closed-restaurant check runs first. A restaurant that is not open hides and disables the
     * button even when online ordering would otherwise be available.
     */
    private void updateOrderButton() {
        if (!AppUtils.isRestaurantOpenFor(39, restaurant)) {
            updateO2Present(views.callOrderButton, false);
            updateO2Enabled(views.callOrderButton, false);
        } else if (isOnlineOrderingAvailable()) {
            updateO2Present(views.callOrderButton, true);
            updateOrderButtonText(views.callOrderButton, restaurant.getOrderButtonText());

            // The button is shown and its click is bound whenever ordering is available. It is
            // enabled only while the restaurant is delivering now.
            if (restaurant.isDeliveringNow()) {
                updateO2Enabled(views.callOrderButton, true);
                // The offer text is set only for a non-empty delivery URL. When it is empty, the
                // button keeps whatever offer text it already had.
                if (!AppUtils.getDeliveryOfferText(restaurant).equalsIgnoreCase("")) {
                    views.callOrderButton.setDeliveryOfferText(AppUtils.getDeliveryOfferText(restaurant));
                }
            }

            // The listener is rebound on every update. Each call replaces the previous listener,
            // so repeated updates do not stack clicks.
            bindO2Button(views.callOrderButton);
        } else {
            updateO2Present(views.callOrderButton, false);
            updateO2Enabled(views.callOrderButton, false);
        }
    }

    private void bindO2Button(CallOrderBookDailyMenuButton callOrderButton) {

        callOrderButton.setO2ButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                openOnlineOrdering("RestaurantHome");
                trackButtonTap("opened_o2_menu", "");
            }
        });
    }

    private void updateO2Enabled(CallOrderBookDailyMenuButton callOrderButton, boolean post) {
        callOrderButton.setO2Enabled(post);
    }

    private void updateOrderButtonText(CallOrderBookDailyMenuButton callOrderButton, String textKey) {
        callOrderButton.setOrderButtonText(textKey);
    }

    private void updateO2Present(CallOrderBookDailyMenuButton callOrderButton, boolean post) {
        callOrderButton.setO2Present(post);
    }

    private void openOnlineOrdering(String orderEntryPoint) {
        Bundle bundle = new Bundle();
        bundle.putString("Source", "RestaurantPage");
        bundle.putInt("res_id", restaurant.getId());
        bundle.putInt("vendor_id", restaurant.getVendorId());
        bundle.putInt("subzone_id", restaurant.getSubzoneId());
        bundle.putString("Flow", orderEntryPoint);
        OrderSDK.startOnlineOrdering(restaurant.getId(), restaurant.getIsPreAddress(), getActivity(), bundle);
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.create("O2Restaurant", String.valueOf(restaurant.getId())), "", "");
        trackConversion("O2FlowEntered");
    }

    /**
     * Online ordering needs all of the following: a restaurant with online delivery, isReady still
     * false, and loaded prefs. A missing "onlineOrderingEnabled" key counts as enabled, so only an
     * explicit false stored there turns it off.
     */
    private boolean isOnlineOrderingAvailable() {
        return restaurant != null && restaurant.isHasOnlineDelivery()
                && !isReady && prefs != null
                && (prefs.getBoolean("onlineOrderingEnabled", false) || !prefs.contains("onlineOrderingEnabled"));
    }

    /**
     * A null deeplinkType throws from the string switch. Unknown types fall through every case and
     * do nothing.
     */
    private void handleDeeplink(String deeplinkType) {
        switch (deeplinkType) {
            case "book": {
                EventTracker.trackEvent(activity, "RestaurantDeeplinked", "Book", "");
                String trackName = "deeplink/res_page/" + restaurant.getName() + "/" + restaurant.getId();
                EventTracker.trackEvent(activity, "BookTableAndroid", "SelectBooking", trackName);
                BookingManager.startTracking(activity, restaurant, "deepLink");
                break;
            }
            // An "order" link is ignored without tracking when online ordering is not available.
            // This keeps deeplinks from bypassing the same gate as the button.
            case "order":
                if (isOnlineOrderingAvailable()) {
                    EventTracker.trackEvent(activity, "RestaurantDeeplinked", "Order", "");
                    openOnlineOrdering("Deeplink");
                }
                break;
            case "photos": {
                EventTracker.trackEvent(activity, "RestaurantDeeplinked", "Photos", "");
                Intent intent = new Intent(activity, ShowPhotos.class);
                intent.putExtra("res_id", restaurant.getId());
                intent.putExtra("res_name", restaurant.getName());
                intent.putExtra("source", "restaurant_page");
                startActivity(intent);
            }
            break;
            // A "maps" link is ignored when there is no location to show.
            case "maps":
                if (hasLocation()) {
                    EventTracker.trackEvent(activity, "RestaurantDeeplinked", "Maps", "");
                    openMap();
                }
                break;
            case "reviews":
                EventTracker.trackEvent(activity, "RestaurantDeeplinked", "Reviews", "");
                openReviewPage();
                break;
            case "menu": {
                EventTracker.trackEvent(activity, "RestaurantDeeplinked", "Menu", "");
                Intent intent = new Intent(activity, MenuSeeMoreActivity.class);
                intent.putExtra("source", "SOURCE_RESTAURANT_PAGE");
                // The session filter data and current restaurant are set before the menu activity
                // starts. The activity is started for result with request code 909.
                CurrentSession.setCurrentSession(createFilterData());
                CurrentSession.setCurrentRestaurant(restaurant);
                intent.putExtra("trigger_identifier", "deeplink");
                activity.startActivityForResult(intent, 909);
                activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
            }
            break;
            // This needs more than one event, so a restaurant with exactly one event ignores the
            // link.
            case "events":
                if (restaurant != null && restaurant.getEvents().size() > 1) {
                    EventTracker.trackEvent(activity, "RestaurantDeeplinked", "Events", "");
                    openEvents();
                }
                break;
            case "writereview":
                EventTracker.trackEvent(activity, "RestaurantDeeplinked", "write_review", "");
                updateReviewAction(false, "RestaurantDeeplinked");
                break;
            case "addphoto":
                if (restaurant != null) {
                    EventTracker.trackEvent(activity, "RestaurantDeeplinked", "add_photo", "");
                    openAddPhoto( "RestaurantDeeplinked");
                }
                break;
        }
    }


    /**
     * Collection names are joined as "A, B" plus a separate last name "C". For example, [A, B, C]
     * gives text1 "A, B" and text2 "C", and [A, B] gives "A" and "B". An empty list skips the loop
     * and formats two empty strings.
     */
    public void showFeaturedIn() {
        String txtCol = "";
        View rootView = this.rootView.findViewById(R.id.rest_collection_container);
        rootView.setVisibility(View.VISIBLE);

        TextView featured_in_text_view = (TextView) rootView.findViewById(R.id.rest_collection_text);
        if (restaurant.getCollections().size() == 1)
            txtCol = ResourceUtils.getFormattedString(R.string.Featured_in, restaurant.getCollections().get(0).getDisplayName(true));
        else {
            String text1 = "";
            String text2 = "";
            for (int i = 0; i < restaurant.getCollections().size(); i++) {
                // The first size-2 names get a trailing ", ". The second-to-last name gets none,
                // and the last name goes alone into text2.
                if (i < restaurant.getCollections().size() - 2)
                    text1 += restaurant.getCollections().get(i).getDisplayName(true) + ", ";
                else if (i < restaurant.getCollections().size() - 1)
                    text1 += restaurant.getCollections().get(i).getDisplayName(true);
                else
                    text2 += restaurant.getCollections().get(i).getDisplayName(true);
            }
            txtCol = ResourceUtils.getFormattedString(R.string.featured_in_collections, text1, text2);
        }
        featured_in_text_view.setText(txtCol);
    }

    /**
     * Builds one line per non-null slot, in list order, as "Day: timings". Null slots are skipped
     * without a line.
     */
    private SpannableStringBuilder buildTimingsText(ArrayList<TimingSlot> timings2) {
        SpannableStringBuilder timingsText = new SpannableStringBuilder();
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < timings2.size(); i++) {
            if (timings2.get(i) != null) {
                // today's slot is shown in bold
                if (today == Restaurant2.dayOfWeek[timings2.get(i).getDayIndex()]) {
                    SpannableString ssBold;
                    // The last element gets no trailing newline, so the text does not end with an
                    // empty line.
                    if (i == timings2.size() - 1)
                        ssBold = new SpannableString(timings2.get(i).getDayLabel() + ": "
                                + timings2.get(i).getTimings());
                    else
                        ssBold = new SpannableString(timings2.get(i).getDayLabel() + ": "
                                + timings2.get(i).getTimings() + "\n");
                    // The bold span covers only "Day: timings" and stops before the newline. Text
                    // appended after it therefore does not pick up the bold style.
                    ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, new String(
                            timings2.get(i).getDayLabel() + ": "
                                    + timings2.get(i).getTimings()).length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    timingsText.append(ssBold);
                } else {
                    if (i == timings2.size() - 1)
                        timingsText.append(new SpannableString(timings2.get(i)
                                .getDayLabel()
                                + ": "
                                + timings2.get(i).getTimings()));
                    else
                        timingsText
                                .append(new SpannableString(timings2.get(i).getDayLabel() + ": "
                                        + timings2.get(i).getTimings() + "\n"));
                }
            }
        }
        return timingsText;
    }

    /**
     * Needs at least seven slots, with none of the first seven null. Fewer slots, or a null slot,
     * makes the fixed lookups below throw.
     */
    public void showTimings(ArrayList<TimingSlot> timings2) {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);
        SpannableString ssBold;
        for (int i = 0; i < timings2.size(); i++) {
            if (timings2.get(i) != null) {
            }
        }

        // set values
        ((TextView) rootView.findViewById(R.id.timings_mon)).setText(timings2
                .get(0).getTimings());
        ((TextView) rootView.findViewById(R.id.timings_tue)).setText(timings2
                .get(1).getTimings());
        ((TextView) rootView.findViewById(R.id.timings_wed)).setText(timings2
                .get(2).getTimings());
        ((TextView) rootView.findViewById(R.id.timings_thu)).setText(timings2
                .get(3).getTimings());
        ((TextView) rootView.findViewById(R.id.timings_fri)).setText(timings2
                .get(4).getTimings());
        ((TextView) rootView.findViewById(R.id.timings_sat)).setText(timings2
                .get(5).getTimings());
        ((TextView) rootView.findViewById(R.id.timings_sun)).setText(timings2
                .get(6).getTimings());

        // set label values
        ((TextView) rootView.findViewById(R.id.timings_label_mon))
                .setText(timings2.get(0).getDayLabel());
        ((TextView) rootView.findViewById(R.id.timings_label_tue))
                .setText(timings2.get(1).getDayLabel());
        ((TextView) rootView.findViewById(R.id.timings_label_wed))
                .setText(timings2.get(2).getDayLabel());
        ((TextView) rootView.findViewById(R.id.timings_label_thu))
                .setText(timings2.get(3).getDayLabel());
        ((TextView) rootView.findViewById(R.id.timings_label_fri))
                .setText(timings2.get(4).getDayLabel());
        ((TextView) rootView.findViewById(R.id.timings_label_sat))
                .setText(timings2.get(5).getDayLabel());
        ((TextView) rootView.findViewById(R.id.timings_label_sun))
                .setText(timings2.get(6).getDayLabel());

        // Positions 0 to 6 are written to the Monday-to-Sunday views regardless of each slot's day
        // index. The list order must match that layout. Only the first slot matching today is
        // highlighted, because these branches are chained with else-if.
        if (today == Restaurant2.dayOfWeek[timings2.get(0).getDayIndex()]) {
            ssBold = new SpannableString(timings2.get(0).getTimings());
            // The span covers the whole string, so the entire timings text is bold.
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_mon))
                    .setText(ssBold);

            ssBold = new SpannableString(timings2.get(0).getDayLabel());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_label_mon))
                    .setText(ssBold);

            ((ZTextView) rootView.findViewById(R.id.timings_label_mon)).setFontFace(ZTextView.FontFace.BOLD);
            // The label and the timings for today are both forced to black, on top of the bold
            // face and bold span.
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_label_mon),
                    R.color.color_black);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_mon),
                    R.color.color_black);
        } else if (today == Restaurant2.dayOfWeek[timings2
                .get(1).getDayIndex()]) {
            ssBold = new SpannableString(timings2.get(1).getTimings());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_tue))
                    .setText(ssBold);
            ssBold = new SpannableString(timings2.get(1).getDayLabel());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_label_tue))
                    .setText(ssBold);

            ((ZTextView) rootView.findViewById(R.id.timings_label_tue)).setFontFace(ZTextView.FontFace.BOLD);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_tue),
                    R.color.color_black);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_label_tue),
                    R.color.color_black);
        } else if (today == Restaurant2.dayOfWeek[timings2
                .get(2).getDayIndex()]) {
            ssBold = new SpannableString(timings2.get(2).getTimings());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_wed))
                    .setText(ssBold);
            ssBold = new SpannableString(timings2.get(2).getDayLabel());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_label_wed))
                    .setText(ssBold);
            ((ZTextView) rootView.findViewById(R.id.timings_label_wed)).setFontFace(ZTextView.FontFace.BOLD);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_wed),
                    R.color.color_black);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_label_wed),
                    R.color.color_black);
        } else if (today == Restaurant2.dayOfWeek[timings2
                .get(3).getDayIndex()]) {
            ssBold = new SpannableString(timings2.get(3).getTimings());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_thu))
                    .setText(ssBold);
            ssBold = new SpannableString(timings2.get(3).getDayLabel());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_label_thu))
                    .setText(ssBold);
            ((ZTextView) rootView.findViewById(R.id.timings_label_thu)).setFontFace(ZTextView.FontFace.BOLD);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_thu),
                    R.color.color_black);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_label_thu),
                    R.color.color_black);
        } else if (today == Restaurant2.dayOfWeek[timings2
                .get(4).getDayIndex()]) {
            ssBold = new SpannableString(timings2.get(4).getTimings());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_fri))
                    .setText(ssBold);
            ssBold = new SpannableString(timings2.get(4).getDayLabel());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_label_fri))
                    .setText(ssBold);

            ((ZTextView) rootView.findViewById(R.id.timings_label_fri)).setFontFace(ZTextView.FontFace.BOLD);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_fri),
                    R.color.color_black);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_label_fri),
                    R.color.color_black);
        } else if (today == Restaurant2.dayOfWeek[timings2
                .get(5).getDayIndex()]) {
            ssBold = new SpannableString(timings2.get(5).getTimings());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_sat))
                    .setText(ssBold);
            ssBold = new SpannableString(timings2.get(5).getDayLabel());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_label_sat))
                    .setText(ssBold);

            ((ZTextView) rootView.findViewById(R.id.timings_label_sat)).setFontFace(ZTextView.FontFace.BOLD);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_sat),
                    R.color.color_black);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_label_sat),
                    R.color.color_black);

        } else if (today == Restaurant2.dayOfWeek[timings2
                .get(6).getDayIndex()]) {
            ssBold = new SpannableString(timings2.get(6).getTimings());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_sun))
                    .setText(ssBold);
            ssBold = new SpannableString(timings2.get(6).getDayLabel());
            ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, ssBold.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.timings_label_sun))
                    .setText(ssBold);
            ((ZTextView) rootView.findViewById(R.id.timings_label_sun)).setFontFace(ZTextView.FontFace.BOLD);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_sun),
                    R.color.color_black);
            setTextColorRes((ZTextView) rootView.findViewById(R.id.timings_label_sun),
                    R.color.color_black);
        }
    }

    /**
     * setTextColor expects a color value, not a resource id. The id is resolved first.
     */
    private void setTextColorRes(ZTextView textView, int resourceID) {
        int color = ResourceUtils.getColor2(resourceID);
        textView.setTextColor(color);
    }

    /**
     * A position of -1 means no position and is sent as an empty value. Any other number is sent
     * as its decimal text.
     */
    private void logMenuEvent(String event, int position) {
        AnalyticsTracker.track (AnalyticsEventBuilder.newBuilder ()
                .setCategory ("menu_res")
                .setAction (event)
                .setLabel (String.valueOf (restaurantId))
                .setValue (position == -1 ? "" : String.valueOf (position))
                .build());
    }
    private ZSeparator separator;
    AdLoader adLoader;
    public boolean isDataLoaded;
    boolean isReviewsLoaded;
    boolean isAdLoaded;
    boolean isTracked;

    public void bindMenu (MenuData currentSession, FeaturedPartner featuredPartner) {
        // Binding stops when the host activity is gone or the fragment is detached, because every
        // later step touches views and resources.
        if (DeviceUtils.isActivityUnavailable(activity) || !isAdded()) {
            return;
        }

        // Only a supported restaurant with a digital menu gets the restaurant menu listener. Every
        // other case opens the menu list screen.
        if (restaurant.isMenuSupported()) {
            if (restaurant.hasDigitalMenu()) {
                rootView.findViewById(R.id.complete_menu_container).setOnClickListener(new RestaurantMenuListener(context, restaurant, "header"));
            } else {
                rootView.findViewById(R.id.complete_menu_container).setOnClickListener(menuClickListener(currentSession, "header"));
            }
        } else {
            rootView.findViewById(R.id.complete_menu_container).setOnClickListener(menuClickListener(currentSession, "header"));
        }

        bindFeaturedPartner(featuredPartner);

        // Names are joined with ", " and no trailing separator, for example "Starters, Mains".
        String sectionNames = "";
        int j = 0;
        if (currentSession != null && currentSession.getMenuClassified() != null && currentSession.getMenuClassified().size() > 0) {
            for (MenuCategory section : currentSession.getMenuClassified()) {
                j++;
                if (j != currentSession.getMenuClassified().size()) {
                    sectionNames = sectionNames + section.getName()  + ", ";
                } else {
                    sectionNames = sectionNames + section.getName();
                }
            }
        }

        // Everything starts hidden so that a second bind with fewer items leaves no stale
        // thumbnails from the previous one.
        rootView.findViewById(R.id.menu_thumb_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.menu_thumb_1_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.menu_thumb_2_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.menu_thumb_3_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.menu_thumb_4_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.menu_thumb_5_container).setVisibility(View.GONE);

        TextView moreMenu = (TextView)rootView.findViewById(R.id.menu_thumb_more);
        moreMenu.setVisibility(View.GONE);

        int padding = (int) getResources().getDimension(R.dimen.padding_medium);
        // Thumbnails share 93.5% of the screen width, minus both side paddings. The int cast
        // truncates before the fixed offsets are applied. With screenWidth 1080 and padding 32,
        // (1009.8 - 64) / 5 = 189.16, so the width is 189 - 9 = 180. The height is 945.8 / 4 =
        // 236.45, giving 236 + 3 = 239.
        int thumbWidth = (int)(((screenWidth * 9.35 / 10) - (padding * 2))/5) - 9;
        int thumdbHeight = (int)(((screenWidth * 9.35 / 10) - (padding * 2))/4) + 3;

        // Categories that contain no items still make the container visible, with every thumbnail
        // left hidden.
        if (currentSession != null && currentSession.getMenuClassified() != null && currentSession.getMenuClassified().size() > 0) {
            rootView.findViewById(R.id.menu_thumb_container).setVisibility(View.VISIBLE);

            int photoCount = 0;
            ArrayList<String> menuItems = new ArrayList<>();
            ArrayList<String> photoCategoryNames = new ArrayList<>();
            ArrayList<MenuItem2> photos = new ArrayList<>();
            String imageUrl;

            // photos, menuItems and photoCategoryNames are filled in the same order. Index i
            // therefore refers to the same item in each list and in the arrays passed to the
            // listeners. photoCount is the item total across all categories; categories of 3 and 4
            // items give 7.
            for (MenuCategory section : currentSession.getMenuClassified()) {
                photoCount += section.getMenuItems().size();
                for (MenuItem2 menu : section.getMenuItems()) {
                    photos.add(menu);
                    menuItems.add(menu.getUrl());
                    photoCategoryNames.add(section.getName());
                }
            }

            String[] menues = Arrays.copyOf(menuItems.toArray(), menuItems.toArray().length, String[].class);
            String[] photoCategories = Arrays.copyOf(photoCategoryNames.toArray(), photoCategoryNames.toArray().length, String[].class);

            // At most five thumbnails are shown; the fifth one turns into "more" when there are extra menus
            for (int i=0;i<photoCount;i++) {
                int thumbId;
                switch (i) {
                case 0:
                    thumbId = R.id.menu_thumb_1;
                    break;
                case 1:
                    thumbId = R.id.menu_thumb_2;
                    break;
                case 2:
                    thumbId = R.id.menu_thumb_3;
                    break;
                case 3:
                    thumbId = R.id.menu_thumb_4;
                    break;
                case 4:
                    thumbId = R.id.menu_thumb_5;
                    break;
                default:
                    thumbId = 0;
                    break;
                }

                // The fifth tile becomes the overflow tile only when there are more than five
                // items. Its label counts the remaining items, so 8 items read as 3 more. Both
                // this tile and the menu title open the full menu list rather than a single
                // thumbnail. With exactly five items, the fifth tile keeps the per-thumbnail
                // listener from the other branch.
                if (i == 4 && photoCount > 5) {
                    ((FrameLayout) moreMenu.getParent()).setVisibility(View.VISIBLE);
                    moreMenu.setVisibility(View.VISIBLE);
                    moreMenu.setText(ResourceUtils.getFormattedString(R.string.more_menus, photoCount - 5));
                    ActionClickListener menuClickListener = new ActionClickListener(menues, i, photoCategories);
                    ((FrameLayout) moreMenu.getParent()).setOnClickListener(menuClickListener(currentSession, "menu_see_more_thumb"));
                    rootView.findViewById(R.id.menu_title).setOnClickListener(menuClickListener(currentSession, "menu_see_more_thumb"));
                    imageUrl = photos.get(i).getThumbUrl();

                    ImageView photoReview = (ImageView)rootView.findViewById(thumbId);

                    ((FrameLayout) photoReview.getParent()).setVisibility(View.VISIBLE);

                    photoReview.getLayoutParams().height = thumdbHeight;
                    photoReview.getLayoutParams().width = thumbWidth;

                    ImageLoader.displayImage(photoReview, null, imageUrl);

                } else {
                    imageUrl = photos.get(i).getThumbUrl();

                    ImageView photoReview = (ImageView)rootView.findViewById(thumbId);

                    ((FrameLayout) photoReview.getParent()).setVisibility(View.VISIBLE);

                    photoReview.getLayoutParams().height = thumdbHeight;
                    photoReview.getLayoutParams().width = thumbWidth;

                    ImageLoader.displayImage(photoReview, null, imageUrl);

                    View.OnClickListener clickLisner = thumbClickListener(menues, i, photoCategories);
                    ((FrameLayout) photoReview.getParent()).setOnClickListener(clickLisner);
                }

                // Stopping after index 4 caps the tiles at five. Because of this, a thumbId of 0
                // from the default case is never used to look up a view.
                if (i == 4) {
                    break;
                }

            }
        } else {
            rootView.findViewById(R.id.menu_separator).setVisibility(View.GONE);
            rootView.findViewById(R.id.menu_thumb_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.complete_menu_container).setVisibility(View.GONE);
        }

        addRecommendations();
        // The photo strip is skipped entirely while a listing is pending.
        if (!hasPendingListing) {
            addPhotos();
        }
    }

    private void bindFeaturedPartner(@Nullable final FeaturedPartner featuredPartner) {
        final View container = rootView.findViewById(R.id.featured_partner_container);

        if (featuredPartner != null) {
            final TextView title = (TextView) rootView.findViewById(R.id.menu_featured_title);
            final ImageView logo = (ImageView) rootView.findViewById(R.id.menu_featured_logo_image_view);
            final TextView description = (TextView) rootView.findViewById(R.id.menu_featured_text);

            // The block shows only when the title, image URL and text are all non-blank. Any blank
            // field hides it.
            if (hasFeaturedData(featuredPartner)) {
                container.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);

                title.setText(featuredPartner.getTitle());
                description.setText(featuredPartner.getText());
                ImageLoader.loadImage(featuredPartner.getImageUrl(), new ImageLoader.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(View view) {

                    }

                    @Override
                    public void onLoadingFailed(View view, FailReason failReason) {
                        // A failed logo load hides the whole partner block, even though the title
                        // and text were already set.
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(View view, Bitmap bitmap) {
                        // The logo keeps its aspect ratio at a fixed height. With a target of 60
                        // px and a 200x100 bitmap, the ratio is 0.6 and the width is 120.
                        float targetHeight = ResourceUtils.getDimensionPixelOffset2(R.dimen.bira_image_height);
                        float ratio = targetHeight / bitmap.getHeight();
                        float targetWidth = ratio * bitmap.getWidth();

                        ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
                        layoutParams.height = (int) targetHeight;
                        layoutParams.width = (int) targetWidth;
                        logo.setLayoutParams(layoutParams);
                        logo.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(View view) {

                    }
                });

                // A blank deeplink means no click listener is set on the block here.
                if (!StringUtils.isBlank(featuredPartner.getDeeplink())) {
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent in = new Intent(activity, DeepLinkRouter.class);
                            in.putExtra("isSourceInApp", true);
                            in.putExtra("uri", featuredPartner.getDeeplink());
                            startActivity(in);
                        }
                    });
                }
            } else {
                container.setVisibility(View.GONE);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private boolean hasFeaturedData(FeaturedPartner featuredPartner) {
        return featuredPartner != null
               && !StringUtils.isBlank(featuredPartner.getTitle())
               && !StringUtils.isBlank(featuredPartner.getImageUrl())
               && !StringUtils.isBlank(featuredPartner.getText());
    }

    @NonNull
    private View.OnClickListener menuClickListener(final MenuData currentSession, final String clickSource) {
        return new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent menuListActivity = new Intent(activity, MenuSeeMoreActivity.class);
                menuListActivity.putExtra("source", "SOURCE_RESTAURANT_PAGE");
                menuListActivity.putExtra("trigger_identifier", "shopfront");
                // The menu and restaurant are stored in CurrentSession before the launch rather
                // than passed as intent extras.
                CurrentSession.setCurrentSession(currentSession);
                CurrentSession.setCurrentRestaurant(restaurant);

                // Because this starts through the activity, the result with request code 909 is
                // delivered to the activity's onActivityResult.
                activity.startActivityForResult(menuListActivity, 909);
                logMenuEvent("photo_menu", -1);
                trackButtonTap("opened_menus_page", clickSource);
            }
        };
    }

    private View.OnClickListener thumbClickListener(String[] menues, int i, String[] photoCategories) {
        View.OnClickListener listener;
        if (restaurant.isMenuSupported()) {
            if (restaurant.hasDigitalMenu()) {
                // This is tracked when the listener is built, once per bound thumbnail, not when
                // the thumbnail is tapped.
                EventTracker.trackDigitalO2Menu(String.valueOf(restaurant.getId()));
                listener = new RestaurantMenuListener(context, restaurant, referrer, "RestaurantPage");
            } else {
                listener = new ActionClickListener(menues, i, photoCategories);
            }
        } else {
            listener = new ActionClickListener(menues, i, photoCategories);
        }
        return listener;
    }

    private void addRecommendations(){
        if (restaurant.getUserRecommendations() != null && restaurant.getUserRecommendations().getRecommendations() != null && restaurant.getUserRecommendations().getRecommendations().size() > 0) {
            ZRestaurantUserRecommendationView recommendationView = new ZRestaurantUserRecommendationView(activity);
            // "See all" appears only when there are two or more recommendations.
            if(restaurant.getUserRecommendations().getRecommendations().size() < 2) {
                recommendationView.setSeeAllVisible(false);
            } else {
                recommendationView.setSeeAllVisible(true);
            }
            recommendationView.setOnZRestaurantUserRecommendationViewSeeAllClickListener(new ZRestaurantUserRecommendationView.SeeAllClickListener() {
                @Override
                public void onSeeAllClicked() {
                    Intent viewRecommendationsIntent = new Intent(activity.getApplicationContext(), RecommendationsPage.class);
                    viewRecommendationsIntent.putExtra("type", "recommendation");
                    viewRecommendationsIntent.putExtra("recommendation", restaurant.getUserRecommendations());
                    viewRecommendationsIntent.putExtra("res_name", restaurant.getName());
                    viewRecommendationsIntent.putExtra("res_id", restaurant.getId());
                    viewRecommendationsIntent.putExtra("locality", restaurant.getLocalityVerbose());
                    viewRecommendationsIntent.putExtra("cuisines", restaurant.getCuisines());
                    viewRecommendationsIntent.putExtra("rating", restaurant.getRatingEditorOverall());
                    viewRecommendationsIntent.putExtra("rating_color", restaurant.getRatingColor());
                    viewRecommendationsIntent.putExtra("image_url", restaurant.getThumbimage());
                    viewRecommendationsIntent.putExtra("restuarant", restaurant);
                    startActivity(viewRecommendationsIntent);
                    trackButtonTap("view_recommendations", referrer);
                }
            });
            recommendationView.setOnZRestaurantUserRecommendationViewItemClickListener(new ZRestaurantUserRecommendationView.ItemClickListener() {
                @Override
                public void onItemClicked(Review review) {
                    // Only recommendations of type "reviewed", matched case-insensitively, open a
                    // review page. Taps on other types do nothing.
                    if (review.getType().equalsIgnoreCase("reviewed")) {
                        Intent in = IndividualReview.newIntent(activity, review.getReviewId(), false);
                        startActivity(in);
                        trackButtonTap("opened_review_detail_page", referrer);
                    }
                }
            });
            recommendationView.setRecommendations(restaurant.getUserRecommendations().getRecommendations(), 2);

            ((LinearLayout) rootView.findViewById(R.id.recommendedbyuser_container)).addView(recommendationView);
            rootView.findViewById(R.id.recommendedbyuser_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.recommended_separator).setVisibility(View.VISIBLE);
        }
    }

    private void addPhotos() {
        // There are three outcomes. If photos are present, they fill the snippet. If isUalSource()
        // holds and there are no photos, the strip is hidden. Otherwise an empty snippet is shown.
        // The container is emptied before each add, so rebinding replaces the snippet instead of
        // stacking a second one.
        if (restaurant.getPhotoCount() != 0 && !(CollectionUtils.isNullOrEmpty(restaurant.getPhotos()))) {
            int photoCount = restaurant.getPhotoCount();
            ArrayList<Photo> photos = restaurant.getPhotos();

            ZRestaurantPhotosSnippet restaurantPhotosSnippet = new ZRestaurantPhotosSnippet(activity);
            restaurantPhotosSnippet.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            restaurantPhotosSnippet.setPhotos(photos, photoCount);

            if(restaurant.isOpeningSoon()) {
                restaurantPhotosSnippet.showOpeningSoon();
            }

            storePhotos(photoCount, photos);

            // The add button is disabled unless isRestaurantOpenFor(33, restaurant) holds. The
            // click handler checks the same condition again before starting the upload.
            if (!AppUtils.isRestaurantOpenFor(33, restaurant)) {
                restaurantPhotosSnippet.disableAddButton();
            }
            restaurantPhotosSnippet.setOnImageClickListener(new ZRestaurantPhotosSnippet.PhotoClickListener() {
                @Override
                public void onPhotoClicked(int position, View view) {
                    new PhotoClickListener(position).onClick(view);
                }

                @Override
                public void onAddPhotoClicked() {
                    if (AppUtils.isRestaurantOpenFor(33, restaurant)) {
                        startPhotoUpload();
                    }
                }

            });

            ((LinearLayout) rootView.findViewById(R.id.photo_thumb_container)).removeAllViews();
            ((LinearLayout) rootView.findViewById(R.id.photo_thumb_container)).addView(restaurantPhotosSnippet);
            rootView.findViewById(R.id.photo_thumb_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.photo_thumb_separator).setVisibility(View.VISIBLE);

        } else if (isUalSource()) {
            ((LinearLayout) rootView.findViewById(R.id.photo_thumb_container)).removeAllViews();
            rootView.findViewById(R.id.photo_thumb_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.photo_thumb_separator).setVisibility(View.GONE);
        } else if(restaurant != null) {
            ZRestaurantPhotosSnippet restaurantPhotosSnippet = new ZRestaurantPhotosSnippet(activity);
            restaurantPhotosSnippet.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            restaurantPhotosSnippet.resetPhotoViews();
            // its "Add a photo" button answers as the photo branch's does
            restaurantPhotosSnippet.setOnImageClickListener(new ZRestaurantPhotosSnippet.PhotoClickListener() {
                @Override
                public void onPhotoClicked(int position, View view) {
                }

                @Override
                public void onAddPhotoClicked() {
                    if (AppUtils.isRestaurantOpenFor(33, restaurant)) {
                        startPhotoUpload();
                    }
                }
            });
            if(restaurant.isOpeningSoon()) {
                restaurantPhotosSnippet.showOpeningSoon();
            }
            ((LinearLayout) rootView.findViewById(R.id.photo_thumb_container)).removeAllViews();
            ((LinearLayout) rootView.findViewById(R.id.photo_thumb_container)).addView(restaurantPhotosSnippet);
            rootView.findViewById(R.id.photo_thumb_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.photo_thumb_separator).setVisibility(View.VISIBLE);
        }
    }


    private void startPhotoUpload() {
        trackPage("AddPhotoBottom");

        // Without an access token, AppUtils.openZomatoActivity is called instead of the upload
        // flow.
        if (AppUtils.isRestaurantOpenFor(33, restaurant)) {
            if (AppUtils.hasAccessToken()) {
                // The upload flow opens only when the host context is a RestaurantPage. The tap is
                // still tracked in every case, even when nothing opens.
                if (context instanceof RestaurantPage) {
                    ((RestaurantPage) context).openPhotoUploadFlow(restaurant, "shopfront");
                }
            } else {
                AppUtils.openZomatoActivity(false, activity);
            }
        }
        trackButtonTap("started_photo_upload_flow", referrer);
    }

    private void trackButtonTap(String event, String from) {
        AnalyticsTracker.trackEvent(event, "shopfront", from, "", "button_tap");
    }

    private void trackConversion(String typeOfConversion) {
        HashMap<String, Object> params;
        params = new HashMap<>();

        if(restaurant!=null)
            params.putAll(Analytics.getRestaurantParams(restaurant));

        // These keys are put after the restaurant parameters, so they replace any entries with the
        // same names.
        params.put("Type", typeOfConversion);

        if(!StringUtils.isBlank(referrer))
            params.put("InternalReferrer", referrer);

        params.put("Page", "RestaurantHome");
        Analytics.logScreen("S&Dconversion", params);
    }

    private void trackPageEvent(String eventName, String optional) {
        HashMap<String, Object> params;
        params = new HashMap<>();

        if(restaurant!=null)
            params.putAll(Analytics.getRestaurantParams(restaurant));

        // arguments must be non-null here. SearchPosition is added only when both keys are
        // present.
        if (arguments.containsKey("FROM_SEARCH_KEY") && arguments.containsKey("SEARCH_POSITION_KEY")) {
            params.put("SearchPosition", arguments.getInt("SEARCH_POSITION_KEY"));
        }

        if(!StringUtils.isBlank(referrer))
            params.put("InternalReferrer", referrer);

        if(!StringUtils.isBlank(optional)) {
            params.put("SectionViewed", optional);
        }

        Analytics.logScreen(eventName, params);
    }

    private void storePhotos(int count, ArrayList<Photo> photos){
        // photoUrls is rebuilt from the list on every call. It holds only the list's URLs, which
        // may be fewer than count.
        photoUrls = new ArrayList<>();
        for(Photo photo: photos){
            photoUrls.add(photo.getUrl());
        }
        // Counts of 4 or fewer leave selectedPhotoIndex unchanged, so any value set by an earlier
        // call stays in place.
        if(count > 4)
            selectedPhotoIndex = 3;
        morePhotosIndex = selectedPhotoIndex; // the index PhotoClickListener reads
    }
    protected static final int CHANGE_SETTINGS_CALLBACK = 1;
    /**
     * Must stay different from every other code tested in onActivityResult.
     */
    private static final int REVIEW_REQUEST = 1500;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are tested in this if/else order, and the first match wins. A code must
        // stay distinct from every earlier one, or its branch is never reached.
        if (requestCode == CHANGE_SETTINGS_CALLBACK) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    com.application.zomato.app.AppUtils.logDebug("zll", "User agreed to make required location settings changes.");
                    requestLocation();
                    break;
                default:
                    break;
            }
        } else if (requestCode == RequestCodes.CHECK_AVAILABILITY) {
            // Nothing changes unless the result is OK, the intent and its extras are present, and
            // tableFinderData exists.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && tableFinderData != null) {
                    // Each key is applied on its own, and absent keys keep the earlier value.
                    // Date, party size and time are mirrored onto the pending add-booking so the
                    // two stay in step.
                    if (bundle.containsKey("tr_change_date")) {
                        tableFinderData.setSelectedDate(bundle.getString("tr_change_date"));
                        if (tableFinderData.getAddBooking() != null) {
                            tableFinderData.getAddBooking().setDate(bundle.getString("tr_change_date"));
                        }
                    }
                    if (bundle.containsKey("tr_change_party_size")) {
                        // Party size arrives as an int but is stored as text, so 4 becomes "4".
                        tableFinderData.setPartySize(String.valueOf(bundle.getInt("tr_change_party_size")));
                        if (tableFinderData.getAddBooking() != null) {
                            tableFinderData.getAddBooking().setPartySize(String.valueOf(bundle.getInt("tr_change_party_size")));
                        }
                    }
                    if (bundle.containsKey("tr_change_time")) {
                        tableFinderData.setSelectedTime(bundle.getString("tr_change_time"));
                        if (tableFinderData.getAddBooking() != null) {
                            tableFinderData.getAddBooking().setTime(bundle.getString("tr_change_time"));
                        }
                    }
                    // Display time is kept only on tableFinderData and has no add-booking
                    // counterpart.
                    if (bundle.containsKey("tr_change_display_time")) {
                        tableFinderData.setSelectedDisplayTime(bundle.getString("tr_change_display_time"));
                    }
                    // The booking text is rebound before navigating, and the slot is then built
                    // from the values just updated.
                    bindBookingText();
                    openBookingSlot();
                }
            }
        } else if (requestCode == REVIEW_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The flag is cleared with the dismiss, so a later result does not dismiss again.
                if (isDialogShowing && dialog != null) {
                    dialog.dismiss();
                    isDialogShowing = false;
                }
            }
        } else if (requestCode == 3) {

        } else if (requestCode == scrollOffset) {
            if (resultCode == Activity.RESULT_OK) {
            }
        }
    }

    /**
     * Builds a slot from the currently selected time and display time. tableFinderData must be
     * non-null, which the caller above guarantees.
     */
    private void openBookingSlot()
    {
        DealSlot slot=new DealSlot();
        slot.setTime(tableFinderData.getSelectedTime());
        slot.setDisplayTime(tableFinderData.getSelectedDisplayTime());
        slot.setStatus(1);
        Navigator.openSlotBooking(activity,slot,restaurant,tableFinderData);
    }

    public void onFilterDisclaimerClick(View caller) {
        // Uses the application context so the toast does not hold the activity.
        Toast.makeText(activity.getApplicationContext(), R.string.filter_disclaimer, Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing when no restaurant is loaded.
     */
    public void reportError() throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (restaurant != null) {
            Intent intent = new Intent(activity, ReportError.class);
            intent.putExtra("res_id", restaurant.getId());
            intent.putExtra("res_name", restaurant.getName());
            // Started on the activity, so result code 500 is delivered to the activity's
            // onActivityResult, not this fragment's.
            activity.startActivityForResult(intent, 500);
        }
    }

    /**
     * Everything runs inside one try. Any exception, including a null restaurant, is logged, and
     * the tracking calls after that point are skipped.
     */
    public void shareRestaurant() {
        try {
            com.application.zomato.tracking.EventTracker.trackEvent(activity, "Share", "Restaurant", "");
            // The leading space separates the link from the formatted message it is appended to.
            String link = " http://short-link.example/r/" + restaurant.getId();
            String restaurantNameAndLocality = restaurant.getName() + ", " + restaurant.getLocality();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ResourceUtils.getFormattedString(R.string.share_restaurant,
                    restaurantNameAndLocality) + link);
            // Started from the fragment, so the result for code 10 returns to onActivityResult
            // here, where no branch handles it.
            startActivityForResult(Intent.createChooser(intent, ResourceUtils.getString(R.string.toast_share_longpress)), 10);
            AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                    .setCategory("share")
                    .setAction("restaurant")
                    .setLabel("" + restaurant.getId())
                    .build());
            trackButtonTap("share_restaurant_info", referrer);
            trackConversion("RestaurantShared");
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    private void sharePromo(String promoLabel) {
        // Falls back to an empty name when the restaurant or its name is null.
        String restaurantName = "";
        if (restaurant != null && restaurant.getName() != null) {
            restaurantName = restaurant.getName();
        }

        String link = " http://short-link.example/r/" + restaurant.getId();
        String shareText = ResourceUtils.getFormattedString(R.string.share_promo, promoLabel, restaurantName) + link;

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Started without a result code, so no result comes back.
            activity.startActivity(Intent.createChooser(shareIntent, ResourceUtils.getString(R.string.toast_share_longpress)));
            com.application.zomato.tracking.EventTracker.trackEvent(activity, "Share", "Promo", null);
            AnalyticsTracker.track(AnalyticsEventBuilder.create("share", "promo"),
                    link, "");
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

    }


    /**
     * Every size is a fraction of screenWidth in pixels, so screenWidth must be set first. At 0
     * every padding and width becomes 0. For a 1080 px width: /40 = 27, /100 = 10, /10 = 108, and
     * /160 = 6 (6.75 truncated by integer division).
     */
    public void applyLayoutSizes() {
        // A missing view or a parent of another type throws here. The exception is logged, and the
        // sizing steps after it are skipped.
        try {
            rootView.findViewById(R.id.ramadan_title).setPadding(
                    screenWidth / 40, screenWidth / 40,
                    screenWidth / 40, 0);
            ((LinearLayout.LayoutParams) rootView.findViewById(R.id.ramadan_container).getLayoutParams()).
                    setMargins(0, screenWidth / 40, 0, 0);
            rootView.findViewById(R.id.highlights_title).setPadding(0, 0, 0, screenWidth / 100);
            // Explicit zero padding overrides any padding set in the layout.
            rootView.findViewById(R.id.timings_title).setPadding(0, 0, 0, 0);
            rootView.findViewById(R.id.facilities_title).setPadding(0, 0, 0, 0);

            rootView.findViewById(R.id.timings_label_mon).getLayoutParams().width = screenWidth / 10;
            rootView.findViewById(R.id.timings_label_tue).getLayoutParams().width = screenWidth / 10;
            rootView.findViewById(R.id.timings_label_wed).getLayoutParams().width = screenWidth / 10;
            rootView.findViewById(R.id.timings_label_thu).getLayoutParams().width = screenWidth / 10;
            rootView.findViewById(R.id.timings_label_fri).getLayoutParams().width = screenWidth / 10;
            rootView.findViewById(R.id.timings_label_sat).getLayoutParams().width = screenWidth / 10;
            rootView.findViewById(R.id.timings_label_sun).getLayoutParams().width = screenWidth / 10;

            rootView.findViewById(R.id.timings_label_mon).setPadding(0, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_label_tue).setPadding(0, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_label_wed).setPadding(0, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_label_thu).setPadding(0, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_label_fri).setPadding(0, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_label_sat).setPadding(0, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_label_sun).setPadding(0, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_mon).setPadding(screenWidth / 40, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_tue).setPadding(screenWidth / 40, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_wed).setPadding(screenWidth / 40, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_thu).setPadding(screenWidth / 40, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_fri).setPadding(screenWidth / 40, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_sat).setPadding(screenWidth / 40, screenWidth / 160, 0, screenWidth / 160);
            rootView.findViewById(R.id.timings_sun).setPadding(screenWidth / 40, screenWidth / 160, 0, screenWidth / 160);
            int mapsWidth;
            // Below density 3 the map takes a fifth of the width (216 px at 1080), and from 3 up
            // it takes a quarter (270 px).
            if (ResourceUtils.getDisplayMetrics().density < 3)
                mapsWidth = screenWidth / 5;
            else
                mapsWidth = screenWidth / 4;
            rootView.findViewById(R.id.address_map_image).getLayoutParams().width = mapsWidth;
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    public void setupClickListeners() {
        // Measured here because applyLayoutSizes reads screenWidth and must run after it.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        applyLayoutSizes();
        rootView.findViewById(R.id.halal_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterDisclaimerClick(v);
            }
        });
        rootView.findViewById(R.id.brunch_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrunchClick(v);
            }
        });

    }

    /**
     * The page view is tracked even when nothing opens. Nothing opens for a missing restaurant or
     * an id of zero or below. A user who already has a review, with both the flag and the review
     * object present, opens it for a result; anyone else starts a new review, and that case is
     * tracked separately.
     */
    private void openReviews() {
        trackPage("ReviewClickedFromTabContainer");
        if (restaurant != null && restaurant.getId() > 0 && restaurant.isHasMyReview() && restaurant.getMyReview() != null) {
            startReviewForResult(restaurant, "shopfront");
        } else if (restaurant != null && restaurant.getId() > 0) {
            startReview(restaurant, "shopfront", false);
            trackPage("AddReviewFromTabContainer");
        }
    }

    /**
     * The list must be non-empty, because get(0) throws on an empty list. Only the first item is
     * shown, laid out as "<currency> <cost>[ <plus tax>]" on one line and the description on the
     * next. For example, currency "X" with cost 500 renders "X 500.0", since Double.toString
     * always keeps a decimal part.
     */
    private SpannableStringBuilder buildPriceText(ArrayList<PriceItem> priceItems) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        PriceItem item = priceItems.get(0);
        // With no restaurant the currency prefix is empty and its span covers zero characters.
        String mealText = restaurant != null ? restaurant.getCurrency() + " " : "";
        SpannableString mealPriceSpan = new SpannableString(mealText);

        // onClick does nothing. The span is used only for its updateDrawState styling: no
        // underline, regular face, 14 size and primary colour.
        mealPriceSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(FontLoader.loadTypeface(activity.getApplicationContext(), FontLoader.FontStyle.Regular));
                ds.setTextSize(ResourceUtils.getDimension(R.dimen.internal_textview_fourteen));
                ds.setColor(ResourceUtils.getColor(ZTextView.PRIMARY_TEXT_COLOR));
            }
        }, 0, mealText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spb.append(mealPriceSpan);
        SpannableString serviceCostSpan = new SpannableString(Double.toString(item.getCost()));
        serviceCostSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(FontLoader.loadTypeface(activity.getApplicationContext(), FontLoader.FontStyle.Regular));
                ds.setTextSize(ResourceUtils.getDimension(R.dimen.internal_textview_fourteen));
                ds.setColor(ResourceUtils.getColor(ZTextView.PRIMARY_TEXT_COLOR));
            }
        }, 0, Double.toString(item.getCost()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spb.append(serviceCostSpan);
        if (item.isPlusTax()) {
            SpannableString tax = new SpannableString(" " + ResourceUtils.getString(R.string.plus_tax));
            tax.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setTypeface(FontLoader.loadTypeface(activity.getApplicationContext(), FontLoader.FontStyle.Regular));
                    ds.setTextSize(ResourceUtils.getDimension(R.dimen.internal_textview_fourteen));
                    ds.setColor(ResourceUtils.getColor(ZTextView.PRIMARY_TEXT_COLOR));
                }
            }, 0, ResourceUtils.getString(R.string.plus_tax).length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spb.append(tax);
        }
        spb.append("\n");
        // The empty-string prefix makes a null description render as the text "null" instead of
        // throwing.
        SpannableString serviceTypeSpan = new SpannableString("" + item.getDescription());
        serviceTypeSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTextSize(ResourceUtils.getDimension(R.dimen.internal_textview_twelve));
                ds.setTypeface(FontLoader.loadTypeface(activity.getApplicationContext(), FontLoader.FontStyle.Regular));
                ds.setColor(ResourceUtils.getColor(ZTextView.SECONDARY_TEXT_COLOR));
            }
        }, 0, new String("" + item.getDescription()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spb.append(serviceTypeSpan);

        return spb;
    }

    /**
     * Builds "<title> <count>" in bold at size 14, with the title in black and the count in the
     * secondary colour. For example, ("Reviews", 12) gives "Reviews 12".
     */
    private SpannableStringBuilder buildTitleWithCount(String title, int count) {
        SpannableStringBuilder spb = new SpannableStringBuilder();

        SpannableString serviceCostSpan = new SpannableString(title);
        serviceCostSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(FontLoader.loadTypeface(activity.getApplicationContext(), FontLoader.FontStyle.Bold));
                ds.setTextSize(ResourceUtils.getDimension(R.dimen.size14));
                ds.setColor(ResourceUtils.getColor(R.color.color_black));
            }
        }, 0, new String(title).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spb.append(serviceCostSpan);

        spb.append(" ");
        String countString = Integer.toString(count);
        SpannableString countSpan = new SpannableString(countString);
        countSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(FontLoader.loadTypeface(activity.getApplicationContext(), FontLoader.FontStyle.Bold));
                ds.setTextSize(ResourceUtils.getDimension(R.dimen.size14));
                ds.setColor(ResourceUtils.getColor(ZTextView.SECONDARY_TEXT_COLOR));
            }
        }, 0, countString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spb.append(countSpan);

        return spb;
    }

    /**
     * The submitted rating value is kept in maxDistance before the tap and the conversion are
     * tracked.
     */
    @Override
    public void onRatingSelected(double value) {
        maxDistance = value;
        trackButtonTap("rating_submit", referrer);
        trackConversion("RatedTheRestraunt");
    }

    @Override
    public void onRatingCleared() {
        trackButtonTap("rating_clear", referrer);
    }

    /**
     * Hands the section key and the current restaurant to AdClickHelper.
     */
    public void showMainSection(int sectionKey) {

        AdClickHelper.openAdAt(context, restaurant, sectionKey);

    }


    /**
     * restaurant and its user rating must be non-null. The subtitle is formatted from the
     * aggregate rating and the vote count.
     */
    private com.zomato.ui.android.dialog.ShowcaseData createRatingShowcase() {
        com.zomato.ui.android.dialog.ShowcaseData data = new com.zomato.ui.android.dialog.ShowcaseData();

        com.zomato.resources.listeners.RefreshClickListener openReviewPageListener = new com.zomato.resources.listeners.RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                openReviewPage();
            }
        };


        String subTitleText = ResourceUtils.getFormattedString(R.string.rating_bar_showcase_subtitle, restaurant.getUserRating().getAggregateRating(), restaurant.getRatingVotes());

        data.setTitle(ResourceUtils.getString(R.string.rating_bar_showcase_title));
        data.setSubTitle(subTitleText);
        data.setDescription(ResourceUtils.getString(R.string.rest_page_showcase_description));


        // With no reviews, or a null first review, the action has no text and no listener. The
        // colour is set in both branches, so it is the same either way.
        if (restaurant.getReviews() == null || restaurant.getReviews().isEmpty() || restaurant.getReviews().get(0) == null) { // comments not available
            data.setAction1Text(null);
            data.setAction1Listener((com.zomato.resources.listeners.RefreshClickListener) null);
            data.setAction1Color(ResourceUtils.getColor(R.color.color_red));
        } else {
            data.setAction1Color(ResourceUtils.getColor(R.color.color_red));
            data.setAction1Text(ResourceUtils.getString(R.string.read_reviews));
            data.setAction1Listener(openReviewPageListener);
        }

        return data;
    }

    /**
     * restaurant must be non-null. The id, phone and name go along with the events list, and the
     * source is tagged as the restaurant page.
     */
    private void openEvents() {
        Intent intent = new Intent(activity, ZRestaurantEventsActivity.class);
        intent.putExtra("res_events", restaurant.getEvents());
        intent.putExtra("res_id", restaurant.getId());
        intent.putExtra("res_phone", restaurant.getPhone());
        intent.putExtra("res_name", restaurant.getName());
        intent.putExtra("source", "restaurant_page");
        startActivity(intent);
    }

    /**
     * index is a position in photoUrls. The restaurant id is sent under both "restaurant_id" and
     * "res_id".
     */
    private void openPhotoGallery(int index) {
        Intent intent = new Intent(activity, ZGallery.class);
        intent.putExtra("source", "restaurant_page");
        intent.putExtra("fromShowPhotos", true);
        intent.putExtra("restaurant_id", restaurant.getId());
        intent.putExtra("restaurant_name", restaurant.getName());
        intent.putExtra("photo_id_array", photoUrls);
        intent.putExtra("position", index);
        intent.putExtra("total_photo_count", restaurant.getPhotoCount());
        intent.putExtra("res_id", restaurant.getId());
        startActivity(intent);
    }

    private static final String REVIEW_FLOW = "review_flow";
    private static final String RATING_FLOW = "rating_flow";
    private BookingItem pendingBooking;
    public boolean dataLoaded;
    public boolean viewCreated;
    boolean menuShown;
    boolean trackingDone;
    boolean scrolled;
    boolean refreshPending;

    private void openPhotosPage() {
        Intent intent = new Intent(activity, ShowPhotos.class);
        intent.putExtra("restaurant_object", restaurant);
        intent.putExtra("res_id", restaurant.getId());
        intent.putExtra("res_name", restaurant.getName());
        intent.putExtra("source", "restaurant_page");
        intent.putExtra("trigger_identifier", "shopfront");
        // Adding photos is offered only when the restaurant is neither opening soon nor
        // temporarily closed, and its photo add mode is 1.
        intent.putExtra("isShowPhotosAdd", !restaurant.isOpeningSoon() && !restaurant.isTempClosedFlag() && restaurant.getPhotoAddMode() == 1);
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {

        // The checks run in a fixed order: the rating overlay closes first, then an expanded call
        // popup, then the tooltip exit. Only the first one that applies consumes the press.
        try {
            if (FragmentUtils.isFragmentAdded("RESTAURANT_RATING_FRAGMENT", activity.getSupportFragmentManager())) {
                RestaurantRatingFragment ratingFragment = ((RestaurantRatingFragment) FragmentUtils.getFragmentByTag(activity, "RESTAURANT_RATING_FRAGMENT"));
                if (ratingFragment != null) {
                    ratingFragment.hideFragment();
                    EventTracker.trackClosedRatingWindow(String.valueOf(restaurantId));
                }
                return true;
            }
            RestaurantCallFragment callFragment = (RestaurantCallFragment) activity.getSupportFragmentManager().findFragmentByTag("CALL_FRAGMENT_POPUP");
            // state 0 means the call popup is collapsed
            if (callFragment != null && callFragment.state != 0) {
                callFragment.toggleAnimation();
                return true;
            }

            if (tooltipPending) {
                if (AppUtils.hasValidCart() && AppUtils.hasAccessToken()) {
                    startActivity(new Intent(activity, Home.class));
                    activity.finish();
                    return true;
                } else {
                    // There is no return after the splash restart, so control falls through to the
                    // offer-count check below.
                    AppUtils.restartToSplash(activity);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
        // If the two counts are equal, back is consumed and the activity is left open. This
        // includes the case where both are still zero.
        if (cardOfferCount == bankOfferCount) {
            return true;
        }
        if (activity != null) {
            activity.finish();
        }
        return false;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        // Returning false reports the result as not consumed.
        return false;
    }


    @Override
    public void onUploadFinished(int requestType, int subType, int resId, Object response, int entityId, boolean isSuccess, String entityId1) {
        try {
            AppUtils.logDebug("RestaurantPage", "UploadFinished "+ requestType);
            // A successful type 10 upload triggers a full refresh, whatever its `resId`. This
            // happens before the restaurant match below, so other restaurants' uploads can refresh
            // too.
            if (requestType == 10 && isSuccess) {
                fetchRestaurant();
            }
            // From here, results only change this page's state when `resId` matches the loaded
            // restaurant. Results for other ids fall to the `else if` branch, which handles
            // entries that may belong to other users or photos.
            if (restaurant != null && resId == restaurant.getId()) {
                if (isSuccess) {
                    switch (requestType) {
                        // Type 100 is a newly added review. The review and photo counters each go
                        // up by one, and the review is put first in both the full and featured
                        // lists.
                        case 100:
                            Review2 review = (Review2) response;
                            if (resId == restaurant.getId() && review != null) {
                                int reviewCount = restaurant.getReviewsCount()+1;
                                restaurant.setReviewsCount(reviewCount);
                                restaurant.setPhotosCount(restaurant.getPhotosCount()+1);
                                restaurant.setMyReview(review);
                                restaurant.setHasMyReview(true);
                                presenter.setRestaurant(restaurant);
                                presenter.bindAddReviewSection();
                                styleReviewAction(actionsSnippet.getReviewActionView());
                                ArrayList<Review2> reviewsList = restaurant.getReviews();
                                reviewsList.add(0, review);
                                restaurant.setReviews(reviewsList);
                                restaurant.getFeaturedReviews().add(0, review);
                                // Photos from this review are attributed to the signed-in user,
                                // built from stored preferences. A missing preference falls back
                                // to 0 or "".
                                if(review.getPhotos()!=null && review.getPhotos().size()>0){
                                    UserData userData = new UserData();
                                    userData.setId(prefs.getInt("uid", 0));
                                    userData.setName(prefs.getString("username", ""));
                                    userData.setLevel(prefs.getString("foodieLevel", ""));
                                    userData.setLevelColor(prefs.getString("foodieColor", ""));
                                    userData.setThumbExists(true);
                                    userData.setThumbImage(prefs.getString("thumbUrl", ""));
                                    List<Photo> reviewList = review.getPhotos();
                                    if(reviewList!=null && !reviewList.isEmpty()){
                                        for(Photo photo : reviewList){
                                            photo.setUser(userData);
                                        }
                                    }

                                    int reviewPhotoCount = review.getPhotoCount();
                                    // A non-negative count from the server replaces the user photo
                                    // count, and the total is rebuilt from it. For example, 3 user
                                    // photos plus 20 other photos gives 23. A negative count falls
                                    // back to adding the local list size: a total of 10 with 2 new
                                    // photos becomes 12.
                                    if(reviewPhotoCount >= 0) {
                                        restaurant.setUserPhotoCount(reviewPhotoCount);
                                        restaurant.setPhotoCount(restaurant.getUserPhotoCount() + restaurant.getTotalPhotoCount());
                                    } else {
                                        reviewPhotoCount = reviewList.size();
                                        restaurant.setPhotoCount(restaurant.getPhotoCount() + reviewPhotoCount);
                                        restaurant.setUserPhotoCount(restaurant.getUserPhotoCount() + reviewPhotoCount);
                                    }
                                    // With no non-user photos, the section title becomes the
                                    // user-photos label with the user count.
                                    if(restaurant.getTotalPhotoCount() == 0 && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                    if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                }
                            }

                            break;
                        // Type 101 is an edited review. The counters are left as they are, but the
                        // review is still inserted at the head of both lists.
                        case 101:
                            review= (Review2) response;
                            if (resId == restaurant.getId() && review != null) {
                                restaurant.setMyReview(review);
                                restaurant.setHasMyReview(true);
                                presenter.setRestaurant(restaurant);
                                presenter.bindAddReviewSection();
                                styleReviewAction(actionsSnippet.getReviewActionView());
                                String ratingText = review.getRating()+"";

                                // Passing 101 makes `updateReviewAction` apply style flag 0 when a
                                // user rating exists.
                                updateReviewAction(ratingText, review.getRatingColor(), ResourceUtils.getString(R.string.action_edit_review), requestType);
                                ArrayList<Review2> reviewsList = restaurant.getReviews();
                                reviewsList.add(0, review);
                                restaurant.setReviews(reviewsList);
                                restaurant.getFeaturedReviews().add(0, review);
                                if(review.getPhotos()!=null && review.getPhotos().size()>0){
                                    UserData userData = new UserData();
                                    userData.setId(prefs.getInt("uid", 0));
                                    userData.setName(prefs.getString("username", ""));
                                    userData.setLevel(prefs.getString("foodieLevel", ""));
                                    userData.setLevelColor(prefs.getString("foodieColor", ""));
                                    userData.setThumbExists(true);
                                    userData.setThumbImage(prefs.getString("thumbUrl", ""));
                                    List<Photo> reviewList = review.getPhotos();
                                    if(reviewList!=null && !reviewList.isEmpty()){
                                        for(Photo photo : reviewList){
                                            photo.setUser(userData);
                                        }
                                    }

                                    int reviewPhotoCount = review.getPhotoCount();
                                    if(reviewPhotoCount >= 0) {
                                        restaurant.setUserPhotoCount(reviewPhotoCount);
                                        restaurant.setPhotoCount(restaurant.getUserPhotoCount() + restaurant.getTotalPhotoCount());
                                    } else {
                                        reviewPhotoCount = reviewList.size();
                                        restaurant.setPhotoCount(restaurant.getPhotoCount() + reviewPhotoCount);
                                        restaurant.setUserPhotoCount(restaurant.getUserPhotoCount() + reviewPhotoCount);
                                    }
                                    if(restaurant.getTotalPhotoCount() == 0 && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                    if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                }
                            }
                            break;
                        // Type 102 is a deleted review. Both counters are clamped at 0, so a
                        // delete arriving with a count of 0 leaves it at 0, not -1.
                        case 102:
                            if (resId == restaurant.getId()) {
                                int reviewCount = Math.max(restaurant.getReviewsCount() - 1, 0);
                                restaurant.setReviewsCount(reviewCount);
                                restaurant.setPhotosCount(Math.max(restaurant.getPhotosCount() - 1, 0));
                                if (restaurant.getReviews() != null) {
                                    for (int itr = 0; itr < restaurant.getReviews().size(); itr++) {
                                        if( restaurant.getReviews().get(itr) != null && restaurant.getReviews().get(itr).getReviewId() == entityId){
                                            ArrayList<Review2> reviewList = restaurant.getReviews();
                                            reviewList.remove(itr);
                                            restaurant.setReviews(reviewList);
                                            // Only the first review with a matching id is removed.
                                            // Breaking straight after `remove` keeps the loop from
                                            // reading shifted indices.
                                            break;
                                        }
                                    }
                                }
                                // The user's own review is cleared only when its id is the one
                                // deleted.
                                if (restaurant.getMyReview() != null &&  restaurant.getMyReview().getReviewId() == entityId){
                                    restaurant.setMyReview(null);
                                    restaurant.setHasMyReview(false);
                                }

                                presenter.setRestaurant(restaurant);

                                presenter.bindAddReviewSection();
                                styleReviewAction(actionsSnippet.getReviewActionView());


                            }
                            break;
                        // Type 200 is an uploaded photo. A positive `getIndex()` is used as the
                        // new user photo count; otherwise the count goes up by one.
                        case 200:

                            if (resId == restaurant.getId()) {
                                Photo photo = (Photo) response;
                                UserData userData = new UserData();
                                userData.setId(prefs.getInt("uid", 0));
                                userData.setName(prefs.getString("username", ""));
                                userData.setLevel(prefs.getString("foodieLevel", ""));
                                userData.setLevelColor(prefs.getString("foodieColor", ""));
                                userData.setThumbExists(true);
                                userData.setThumbImage(prefs.getString("thumbUrl", ""));
                                photo.setUser(userData);
                                if(photo.getIndex() > 0){
                                    restaurant.setUserPhotoCount(photo.getIndex());
                                } else {
                                    restaurant.setUserPhotoCount(restaurant.getUserPhotoCount() + 1);
                                }
                                // The total is always rebuilt as other photos plus user photos.
                                // For example, 20 + 4 gives 24.
                                restaurant.setPhotoCount(restaurant.getTotalPhotoCount() + restaurant.getUserPhotoCount());
                                // The photo is appended to the list only when it is the first
                                // photo in total.
                                if(restaurant.getPhotoCount() == 1) {
                                    ArrayList<Photo> photosList = restaurant.getPhotoList();
                                    photosList.add(photo);
                                    restaurant.setPhotoList(photosList);
                                }
                                if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                    titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                }
                            }

                            break;
                        // Type 202 is a deleted photo. Both counts are clamped at 0.
                        case 202:
                            if (resId == restaurant.getId()) {
                                restaurant.setPhotoCount(Math.max(restaurant.getPhotoCount() - 1, 0));
                                restaurant.setUserPhotoCount(Math.max(restaurant.getUserPhotoCount() - 1, 0));
                                if (restaurant.getPhotoList() != null) {
                                    // The search starts at index `getTotalPhotoCount()`, so
                                    // entries before it are never matched. Only the first match is
                                    // removed.
                                    for (int itr = restaurant.getTotalPhotoCount(); itr < restaurant.getPhotoList().size(); itr++) {
                                        if(restaurant.getPhotoList().get(itr) != null) {
                                            if ( restaurant.getPhotoList().get(itr).getPhotoId().equals(entityId1)) {
                                                ArrayList<Photo> photosList = restaurant.getPhotoList();
                                                photosList.remove(itr);
                                                restaurant.setPhotoList(photosList);
                                                break;
                                            }
                                        }
                                    }

                                }
                                if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                    titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                }
                            }
                            break;
                        // Type 400 is a submitted rating. The user rating arrives on a doubled
                        // scale and is halved: 8 becomes 4.0.
                        case 400:
                            Rating rating = (Rating) response;
                            restaurant.setRating_user(rating.getUserRating()/2.0);
                            // If any setter here throws, including `parseDouble` on the aggregate
                            // rating, the rest of this block is skipped and the error is logged.
                            // The user rating set above still stays.
                            try {
                                restaurant.setRatingEditorOverall(Double.parseDouble(rating.getAggregateRating()));
                                restaurant.setRatingVotes(rating.getVotes());
                                restaurant.setRatingColor(rating.getColor());
                                restaurant.setRatingText(rating.getText());
                                restaurant.setRatingColor_user(rating.getUserRatingColor() );
                                // The review section is rebound only when a presenter exists and a
                                // user rating is above zero.
                                if (presenter != null && restaurant.getRating_user() >0) {
                                    presenter.setRestaurant(restaurant);
                                    presenter.bindAddReviewSection();
                                }
                                String ratingText = rating.getUserRating() / 2.0 +"";
                                updateReviewAction(ratingText, rating.getUserRatingColor(), ResourceUtils.getString(R.string.action_add_review), requestType);

                                if (AppUtils.isRestaurantOpenFor(32, restaurant) ) {
                                    applyActionStyle(actionsSnippet.
                                            getReviewActionView(), AppUtils.colorFromHex(restaurant.getRatingColor_user()), 0, 32);
                                    actionsSnippet.getReviewActionView().getOverlappingTextView().setVisibility(View.VISIBLE);
                                    actionsSnippet.getReviewActionView().getIconFont().setVisibility(View.GONE);
                                }
                            }
                            catch (Exception e){
                               CrashReporter.logException(e);
                            }

                            break;
                        // Type 401 is a removed rating. The user rating goes back to 0.0 before
                        // the aggregate fields are refreshed, and the review action returns to its
                        // default colour with its icon shown.
                        case 401:
                            Rating rating1 = (Rating) response;
                            restaurant.setRating_user(0.0);
                            try {
                                restaurant.setRatingEditorOverall(Double.parseDouble(rating1.getAggregateRating()));
                                restaurant.setRatingVotes(rating1.getVotes());
                                restaurant.setRatingColor(rating1.getColor());
                                restaurant.setRatingText(rating1.getText());
                                restaurant.setRatingColor_user(rating1.getUserRatingColor() );

                                if (AppUtils.isRestaurantOpenFor(32, restaurant) ) {
                                    applyActionStyle(actionsSnippet.
                                            getReviewActionView(), ResourceUtils.getColor(R.color.journey_review_color), 1, 32);
                                    actionsSnippet.getReviewActionView().getOverlappingTextView().setVisibility(View.GONE);
                                    actionsSnippet.getReviewActionView().getIconFont().setVisibility(View.VISIBLE);
                                }
                            }
                            catch (Exception e){
                               CrashReporter.logException(e);
                            }
                            break;
                        case 700:
                            // Types 700 and 701 change the been-there flag and style only while
                            // the fragment is not resumed.
                            if (resId == restaurant.getId() && !isResumed) {
                                restaurant.setUserBeenThere(true);
                                if (actionsSnippet != null)
                                    applyBeenThereStyle(false, actionsSnippet.getBeenHereAction());
                            }
                            // The pending-flow check uses the restaurant object carried in the
                            // response, but the has-review test reads the field. After a failure
                            // it is tried exactly once more, and both failures are logged.
                            try {
                                if (!restaurant.isHasMyReview())
                                    handleFlowAction((Restaurant2) response);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                                try {
                                    if (!restaurant.isHasMyReview())
                                        handleFlowAction((Restaurant2) response);
                                } catch (Exception e2) {
                                    CrashReporter.logException(e2);
                                }
                            }
                            break;
                        case 701:
                            if (resId == restaurant.getId() && !isResumed) {
                                restaurant.setUserBeenThere(false);
                                if (actionsSnippet != null)
                                    clearBeenThereStyle(false, actionsSnippet.getBeenHereAction());
                            }
                            break;
                        // Types 600 and 601 change the wishlist flag and style only while the
                        // fragment is not resumed.
                        case 600:
                            if (resId == restaurant.getId()) {
                            if(!isResumed){
                                restaurant.setWishlistFlag(true);
                                if (actionsSnippet != null)
                                    setBeenThereDefault(false,actionsSnippet.getBookmarkActionView());
                            }
                            }
                            break;
                        case 601:
                            if (resId == restaurant.getId()) {
                                if(!isResumed){
                                    restaurant.setWishlistFlag(false);
                                    if(actionsSnippet!=null)
                                    setWishlistState(false, actionsSnippet.getBookmarkActionView());
                                }
                            }
                            break;
                    }
                } else {
                    // Failed results for this restaurant are not acted on.
                    switch (requestType) {
                        default:
                            break;
                    }
                }
            } else if (restaurant != null) {
                if (isSuccess) {
                    switch (requestType) {
                        // A successful 103/104 or 300/301 result needs no update here.
                        case 103:
                        case 104:
                            break;
                        case 300:
                        case 301:
                            break;
                        // Types 203 and 204 copy the caption and tags onto the first photo whose
                        // id matches `entityId1`, and clear its pending mark.
                        case 203:
                        case 204:
                            Photo photo = (Photo) response;
                            for (Photo image : restaurant.getPhotoList()) {
                                if (image.getPhotoId().equals(entityId1)) {
                                    image.setCaption(photo.getCaption());
                                    image.setTags(photo.getTags());
                                    image.setPending(false);
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    switch (requestType) {
                        // When a 103/104 call fails, `resId` is matched against review ids. The
                        // matching review is unselected in each of the three lists: all reviews,
                        // popular and featured. The break leaves only the inner loop, so all three
                        // lists are still searched.
                        case 103:
                        case 104:
                            if (restaurant != null) {
                                for (int itr = 0; itr < 3; itr++) {
                                    ArrayList<Review2> reviewList;
                                    if(itr==0){
                                        reviewList =restaurant.getReviews();
                                    }
                                    else if(itr==1){
                                        reviewList =restaurant.getPopularReviews();
                                    }
                                    else {
                                        reviewList =restaurant.getFeaturedReviews();
                                    }
                                    if (reviewList != null && !reviewList.isEmpty()) {
                                        for (int itrr=0; itrr<reviewList.size(); itrr++) {
                                            Review2 review = reviewList.get(itrr);
                                            if (review != null) {
                                                if (review.getReviewId() == resId) {
                                                    review.setSelected(false);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            break;
                        // When a 300/301 call fails, `resId` is matched against reviewer profile
                        // ids, and the follow status goes back to false. As above, each of the
                        // three lists is searched, and only the first match in each is changed.
                        case 300:
                        case 301:
                            if(restaurant != null) {
                                for (int itr = 0; itr < 3; itr++) {
                                    ArrayList<Review2> reviewList;
                                    if(itr==0){
                                        reviewList =restaurant.getReviews();
                                    }
                                    else if(itr==1){
                                        reviewList =restaurant.getPopularReviews();
                                    }
                                    else {
                                        reviewList =restaurant.getFeaturedReviews();
                                    }
                                    if (reviewList != null && !reviewList.isEmpty()) {
                                        for (int itrr=0; itrr<reviewList.size(); itrr++) {
                                            UserData profile = reviewList.get(itrr).getUser();
                                            if (profile != null) {
                                                if (profile.getId() == resId) {
                                                    profile.setFollowStatus(false);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Sets up the review action from the current user rating. When that rating is above zero, the
     * rating text is shown, with style flag 1 for type 400 and 0 for type 101. Other types keep
     * the existing style. When the rating is zero or below, the default review colour and icon are
     * used. The action label is always black.
     */
    private void updateReviewAction(String ratingText, String ratingColor, String blackText, int requestType) {
        RestaurantActionView reviewActionView = actionsSnippet.getReviewActionView();
        reviewActionView.setActionText(blackText);
        if(restaurant.getRating_user() >0) {
            reviewActionView.setOverlappingTextView(ratingText);
            if (requestType == 400) {
                applyActionStyle(reviewActionView,AppUtils.colorFromHex( ratingColor), 1,32);
            } else if (requestType == 101) {
                applyActionStyle(reviewActionView, AppUtils.colorFromHex( ratingColor), 0,32);
            }
        }
        else {
            applyActionStyle(reviewActionView, ResourceUtils.getColor(R.color.journey_review_color),1,32 );
            reviewActionView.getOverlappingTextView().setVisibility(View.GONE);
            reviewActionView.getIconFont().setVisibility(View.VISIBLE);
        }

        reviewActionView.getActionTextView().setTextColor(ResourceUtils.getColor(R.color.color_black));
    }

    /**
     * Both pending flows lead to the same popup. Other pending action values do nothing. The
     * argument shadows the field, so these checks read the object that was passed in.
     */
    private void handleFlowAction(Restaurant2 restaurant) {
        if (restaurant.hasPendingAction() && !StringUtils.isBlank(restaurant.getPendingAction()))
            switch (restaurant.getPendingAction()) {
                case RATING_FLOW:
                    showExperimentPopup();
                    break;
                case REVIEW_FLOW:
                    showExperimentPopup();
                    break;
            }
    }

    private void showExperimentPopup(){
        // Tablets never see this prompt.
        if(!DeviceUtils.isTabletDevice(activity)){
            final AppRatingPopup popup = AppRatingPopup.createInstance(activity);
            popup.showDialog(ResourceUtils.getString(R.string.experiment_popup_string),
                    ResourceUtils.getString(R.string.yes_button_text),
                    ResourceUtils.getString(R.string.no_button_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The yes choice dismisses the prompt, records the answer, then starts
                            // the review flow. The no choice records the answer before dismissing.
                            popup.dismiss();
                            EventTracker.sendViewedReviewPrompt("yes",String.valueOf(restaurantId));
                            startReview(restaurant, "experimental_flow", true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(@Nullable View v) {
                            EventTracker.sendViewedReviewPrompt("no", String.valueOf(restaurantId));
                            popup.dismiss();
                        }
                    });
        }

    }

    @Override
    public void onUploadStarted(int errorCode, int statusCode, String response, Object cookie) {


    }

    /**
     * Returns the tick icon string on success and the cross icon string otherwise.
     */
    private String getReviewIcon(boolean isSuccess) {
        if (isSuccess) {
            return ResourceUtils.getString(R.string.iconfont_tick_in_circle);
        } else {
            return ResourceUtils.getString(R.string.zicon_cross_fill);
        }
    }

    public boolean pageLoaded;

    public boolean pageShown;

    private boolean facebookConnected;
    private boolean facebookPostPermission;
    private boolean postToFacebook;
    private boolean locationHandled;

    private void addHighlights(Restaurant2 rest) {
        Restaurant2.HighlightGroups hg = rest.getHighlightGroups();
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        this.rootView.findViewById(R.id.highlights_container).setVisibility(View.VISIBLE);
        LinearLayout highlightsLayout = (LinearLayout) this.rootView.findViewById(R.id.highlights_text_container);
        // The whole highlights section is shown regardless of count. A zero count only hides the
        // title, and generic highlights are still appended below.
        if (hg.getCount() > 0) {
            for (Restaurant2.HighlightGroups.Highlight highlight : hg.getAvailableHighlights()) {
                String rt = highlight.getType();
                // An empty type gets the review icon for this availability. VEG and NON_VEG get
                // the vegan glyph. Any other type gets no icon.
                if (rt.equals("") || rt.length() <= 0) {
                    rt = getReviewIcon(true);
                } else if (rt.equalsIgnoreCase("NON_VEG") || rt.equalsIgnoreCase("VEG")) {
                    rt = ResourceUtils.getString(R.string.iconfont_vegan_icon);
                } else {
                    rt = "";
                }
                LinearLayout highlightLayout = (LinearLayout) inflater.inflate(R.layout.highlight_item_layout, null);
                ((TextView) highlightLayout.findViewById(R.id.highlight_item_text)).setText(highlight.getText());
                ((TextView) highlightLayout.findViewById(R.id.highlight_item_icon)).setText(rt);
                ((TextView) highlightLayout.findViewById(R.id.highlight_item_icon)).setTextColor(ResourceUtils.getColor(R.color.color_green_feedback));
                // Spacing scales with screen width using integer division. For example, at 1080 px
                // wide the left padding is 13 px and the bottom margin is 10 px.
                highlightLayout.findViewById(R.id.highlight_item_text).setPadding(this.screenWidth / 80, 0, 0, 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, this.screenWidth / 100);
                highlightLayout.setLayoutParams(layoutParams);
                highlightsLayout.addView(highlightLayout);
            }
            for (Restaurant2.HighlightGroups.Highlight highlight : hg.getUnavailableHighlights()) {
                String rt = highlight.getType();
                if (rt.equals("") || rt.length() <= 0) {
                    rt = getReviewIcon(false);
                } else if (rt.equalsIgnoreCase("NON_VEG") || rt.equalsIgnoreCase("VEG")) {
                    // Unavailable food-type highlights use this fixed glyph, drawn in red like the
                    // rest of this loop.
                    rt = "\ue0d5";
                } else {
                    rt = "";
                }
                LinearLayout highlightLayout = (LinearLayout) inflater.inflate(R.layout.highlight_item_layout, null);
                ((TextView) highlightLayout.findViewById(R.id.highlight_item_text)).setText(highlight.getText());
                ((TextView) highlightLayout.findViewById(R.id.highlight_item_icon)).setText(rt);
                ((TextView) highlightLayout.findViewById(R.id.highlight_item_icon)).setTextColor(ResourceUtils.getColor(R.color.color_red));
                highlightLayout.findViewById(R.id.highlight_item_text).setPadding(this.screenWidth / 80, 0, 0, 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, this.screenWidth / 100);
                highlightLayout.setLayoutParams(layoutParams);
                highlightsLayout.addView(highlightLayout);
            }

        } else {
            this.rootView.findViewById(R.id.highlights_title).setVisibility(View.GONE);
        }
        if (!CollectionUtils.isNullOrEmpty(rest.getGenericHighlights())) {
            for (ImageText imageText : rest.getGenericHighlights()) {
                FilterItemView filterView = new FilterItemView(inflater.inflate(R.layout.generic_highlight_layout, null));
                filterView.bind(imageText);
                highlightsLayout.addView(filterView.getView());
            }
        }
    }

    public void onBrunchClick(View v) {
        // Opens only for a non-empty brunch detail and a live activity. The whole restaurant
        // object is passed as the extra.
        if (this.restaurant != null && !this.restaurant.getBrunchDetails().equals("") && !DeviceUtils.isFinishingOrDestroyed(this.activity)) {
            startActivity(new Intent(this.activity, BrunchPage.class).putExtra("restaurant", this.restaurant));
        }
    }

    private void showDiscount(DeliveryOffer offer) {
        // A null offer hides the banner. A null description leaves whatever text the view already
        // has.
        if (offer != null) {
            this.rootView.findViewById(R.id.discount_container).setVisibility(View.VISIBLE);
            if (offer.getDescription() != null) {
                ((ZTextView) this.rootView.findViewById(R.id.discount_text)).setText(offer.getDescription());
            }
        } else {
            this.rootView.findViewById(R.id.discount_container).setVisibility(View.GONE);
        }
    }

    private void addPromos(LinearLayout promosLayout, ArrayList<DeliveryOffer> deliveryPromosList) {
        boolean showedDiscount = false;
        for (DeliveryOffer offer : deliveryPromosList) {
            if (offer != null) {
                String category = offer.getType();
                // The first delivery offer is shown as the discount banner instead of a promo card
                if (!StringUtils.isBlank(category) && "DELIVERY".equalsIgnoreCase(category) && !showedDiscount && this.restaurant.isDeliveryAvailable()) {
                    showDiscount(offer);
                    showedDiscount = true;
                    continue;
                }
            }
            // These are made visible for each card, so the section shows as soon as one non-banner
            // offer exists.
            this.rootView.findViewById(R.id.promos_container).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.promos_separator).setVisibility(View.VISIBLE);
            View promo = this.inflater.inflate(R.layout.promo_layout, null);
            if (promo != null) {
                ZTextView promoHeader = (ZTextView) promo.findViewById(R.id.promo_header);
                if (offer.getTitle() != null) {
                    promoHeader.setText(offer.getTitle().toString());
                }
                promoHeader.setTextViewType(ZTextView.TextSize.TITLE, ZTextView.FontWeight.BOLD, ZTextView.ColorType.BLACK);
                if (offer.getDescription() != null) {
                    ((ZTextView) promo.findViewById(R.id.promo_desc)).setText(offer.getDescription());
                }
                ZTextView promoValidity = (ZTextView) promo.findViewById(R.id.promo_validity);
                String from = "";
                if (offer.getStartDate() != null && offer.getStartDate().trim().length() > 0) {
                    from = AppUtils.formatDate(offer.getStartDate(), 2);
                }
                if (offer.getEndDate() != null && offer.getEndDate().trim().length() > 0) {
                    // With only an end date the text becomes " - " followed by the end date. With
                    // neither date, the validity view keeps its layout text.
                    from = from + " - " + AppUtils.formatDate(offer.getEndDate(), 2);
                }
                if (!(from == null || from.equals("") || from.trim().length() <= 0)) {
                    promoValidity.setText(from);
                }
                if (!(offer.getDisclaimer() == null || offer.getDisclaimer().trim().length() <= 0)) {
                    ((TextView) promo.findViewById(R.id.promo_disclaimer)).setText(offer.getDisclaimer());
                }
                String category2 = offer.getType();
                CallOrderBookDailyMenuButton orderButton = (CallOrderBookDailyMenuButton) promo.findViewById(R.id.promo_order_online);
                // The order button is shown only for DELIVERY offers when online ordering is
                // available. It is enabled only while the restaurant is delivering now.
                if (StringUtils.isBlank(category2) || !"DELIVERY".equalsIgnoreCase(category2) || !isOnlineOrderingAvailable()) {
                    orderButton.setVisibility(View.GONE);
                } else {
                    // If the restaurant has no custom label, the generic order-online string is
                    // used.
                    if (this.restaurant == null || StringUtils.isBlank(this.restaurant.getOrderButtonText())) {
                        orderButton.setOrderButtonText(ResourceUtils.getString(R.string.order_online));
                    } else {
                        orderButton.setOrderButtonText(this.restaurant.getOrderButtonText());
                    }
                    orderButton.setVisibility(View.VISIBLE);
                    orderButton.setCallPresent(false);
                    orderButton.setO2Present(true);
                    orderButton.setDeliveryOfferText(AppUtils.getDeliveryOfferText(this.restaurant));
                    if (this.restaurant.isDeliveringNow()) {
                        orderButton.setO2Enabled(true);
                    } else {
                        orderButton.setO2Enabled(false);
                    }
                    orderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RestaurantFragment.this.openOnlineOrdering("RetaurantHomeOffer");
                            RestaurantFragment.this.trackButtonTap("opened_o2_menu", "offers");
                        }
                    });
                }
                ((LinearLayout) promo.findViewById(R.id.share_layout)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ButtonBounceAnimator.getInstance(null).animatePressBounce(v);
                        // The loop variable is a new effectively-final binding each pass, so each
                        // share button shares its own offer's title.
                        RestaurantFragment.this.sharePromo(offer.getTitle());
                        RestaurantFragment.this.trackButtonTap("share_offer", RestaurantFragment.this.referrer);
                    }
                });
            }
            promosLayout.addView(promo);
        }
    }

    private void openDailyMenu() {
        if (this.restaurant != null && this.restaurant.getDailyMenus() != null) {
            Intent openDailyMenuIntent = new Intent(this.activity, DailyMenuActivity.class);
            openDailyMenuIntent.putExtra("name", this.restaurant.getName());
            openDailyMenuIntent.putExtra("daily_menu_list", this.restaurant.getDailyMenus());
            openDailyMenuIntent.putExtra("res_id", this.restaurant.getId());
            // The time extra is added only when both ends are known; they are joined with a
            // hyphen.
            if (!(this.restaurant.getDailyMenuStartTime() == null || this.restaurant.getDailyMenuEndTime() == null)) {
                openDailyMenuIntent.putExtra("daily_menu_time", this.restaurant.getDailyMenuStartTime() + "-" + this.restaurant.getDailyMenuEndTime());
            }
            startActivity(openDailyMenuIntent);
            // -1 is passed as the position for the daily menu entry.
            logMenuEvent("daily_menu", -1);
            trackButtonTap("opened_daily_menu", this.referrer);
            trackConversion("DailyMenuViewed");
        }
    }

    public void onFacebookResponse(Bundle bundle) {
        AppUtils.log("Rating share FB", "Status in FB response is " + bundle.getInt("status"));
        if (bundle.getInt("status") == 1) {
            SharedPreferences.Editor edit = this.prefs.edit();
            if (bundle.containsKey("facebookConnectFlag")) {
                this.facebookConnected = bundle.getString("facebookConnectFlag").equals("1");
                edit.putBoolean("facebook_connect_flag", this.facebookConnected);
            }
            if (bundle.containsKey("postToFacebookFlag")) {
                boolean z2;
                if (bundle.getString("postToFacebookFlag").equals("1")) {
                    z2 = true;
                } else {
                    z2 = false;
                }
                this.postToFacebook = z2;
                // A "1" post flag also grants post permission. A "0" flag does not clear a
                // permission already saved.
                if (this.postToFacebook) {
                    this.facebookPostPermission = true;
                    edit.putBoolean("facebook_post_permission", this.facebookPostPermission);
                }
                edit.putBoolean("post_to_facebook_flag", this.postToFacebook);
            }
            // commit() writes the preferences synchronously, so they are on disk before this
            // method returns.
            edit.commit();
            return;
        }
        // Any status other than 1 turns posting off for this session only; the flag is not written
        // to preferences. The server message is preferred, with the no-internet string as the
        // fallback.
        this.postToFacebook = false;
        if (bundle.getString("message") != null) {
            Toast.makeText(this.activity.getApplicationContext(), bundle.getString("message"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.activity.getApplicationContext(), ResourceUtils.getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
        }
    }

    private void trackPage(String label) {
        EventTracker.trackEvent(this.activity, "RestaurantPage", label, "");
    }

    public void onTooltipShown(View v, int position) {
    }

    public void onTooltipClick(View v, int position) {
    }

    public void onTooltipHidden(View v, int position) {
    }

    private void requestLocation() {
        if (!this.destroyed) {
            // Set even when no check starts, so the failure toasts below can still appear for this
            // user-initiated request.
            this.locationRequested = true;
            this.zomatoApp.locationListener.userRequested = true;
            // No new location check starts in mode 6 or after a location has already been handled.
            if (this.zomatoApp.locationMode != 6 && !this.locationHandled) {
                this.zomatoApp.startLocationCheck(this.activity);
                Toast.makeText(this.activity.getApplicationContext(), ResourceUtils.getString(R.string.detecting_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLocationReceived(Location l) {
        // Runs at most once per fragment: locationHandled is set before the call and never reset
        // here, so later fixes are ignored. It also requires booking info to be enabled and its
        // city to match the app's current city. A RejectedExecutionException is only logged, and
        // the flag stays set, so the ride request is not retried.
        if (!(this.destroyed || this.bookingInfo == null || !this.bookingInfo.isEnabled() || this.zomatoApp == null || this.bookingInfo.getCityId() != this.zomatoApp.currentCityId || this.locationHandled)) {
            this.locationHandled = true;
            try {
                requestUberRide();
            } catch (RejectedExecutionException e) {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public void onLocationAvailable() {
    }

    @Override
    public void onLocationNotFound() {
        showLocationFailure();
    }

    public void onLocationEnabled() {
    }

    @Override
    public void onLocationDisabled() {
    }

    @Override
    public void onLocationRequestFailed() {
        showLocationFailure();
    }

    @Override
    public void onLocationServiceError() {
        showLocationFailure();
    }

    public void onLocationCancelled() {
    }

    private void showLocationFailure() {
        // A failure toast shows only for a request made from this page while it is visible and
        // alive. Silent background checks stay quiet.
        if (!this.destroyed && this.isPageVisible && this.locationRequested) {
            Toast.makeText(this.activity.getApplicationContext(), ResourceUtils.getString(R.string.could_not_detect_location), Toast.LENGTH_SHORT).show();
        }
    }

    private void openTableBooking() {
        BookingManager.startTracking(getActivity(), this.restaurant, "restaurantPage");
        // Event label has the form "res_page/<name>/<id>".
        String eventName = "res_page/" + this.restaurant.getName() + "/" + this.restaurant.getId();
        EventTracker.trackEvent(getActivity(), "BookTableAndroid", "SelectBooking", eventName);
        TrackingUtils.trackEntryButton(this.restaurant, "restaurantPage", "restaurant page", "");
        trackButtonTap("opened_table_reservation_page", this.referrer);
        trackConversion("TRFlowEntered");
    }

    private void showBookings() {
        final ArrayList<BookingDetails> bookings = this.restaurant.getBookings();
        LinearLayout bookingsLayoutParent = (LinearLayout) this.rootView.findViewById(R.id.open_table_container);
        bookingsLayoutParent.setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.open_table_separator).setVisibility(View.VISIBLE);
        int childCount = bookingsLayoutParent.getChildCount();
        // Keep the first child and drop previously added booking rows
        for (int i = childCount - 1; i > 0; i--) {
            bookingsLayoutParent.removeViewAt(i);
        }
        for (int i2 = 0; i2 < bookings.size(); i2++) {
            View bookingView = this.inflater.inflate(R.layout.res_page_booking_list_item, null);
            ZTextView bookingTime = (ZTextView) bookingView.findViewById(R.id.tv_booking_date_time);
            ZTextView bookingStatus = (ZTextView) bookingView.findViewById(R.id.tv_booking_status);
            ZSeparator separator = (ZSeparator) bookingView.findViewById(R.id.separator);
            String tag2Id = bookings.get(i2).getBookingTime();
            try {
                // Booking times must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the row keeps
                // no date text, but status and click handling are still set.
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(tag2Id);
                String date = com.zomato.android.book.utils.DateUtils.formatDate("EEE d MMM", d);
                String time = com.zomato.android.book.utils.DateUtils.formatDate("hh:mm a", d);
                // A party size of exactly 1 uses the singular string; every other size, including
                // 0, uses the plural one.
                if (bookings.get(i2).getPartySize() == 1) {
                    tag2Id = ResourceUtils.getFormattedString(R.string.guest, bookings.get(i2).getPartySize());
                } else {
                    tag2Id = ResourceUtils.getFormattedString(R.string.guests, bookings.get(i2).getPartySize());
                }
                bookingTime.setText(date + ", " + tag2Id + ", " + time);
            } catch (ParseException e) {
                CrashReporter.logException(e);
            }
            bookingStatus.setText(bookings.get(i2).getStatus());
            try {
                bookingStatus.setCustomColor(AppUtils.parseColor(bookings.get(i2).getStatusColor()));
            } catch (Exception e2) {
                CrashReporter.logException(e2);
            }
            // Only the last row hides its divider, so a single booking shows none.
            if (i2 == bookings.size() - 1) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
            // The listener reads from the same local list captured here. Each row therefore opens
            // the booking that was shown when it was built.
            final int finalI = i2;
            bookingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookingManager.openBookingSummary(RestaurantFragment.this.activity, String.valueOf(bookings.get(finalI).getOrderId()), bookings.get(finalI).getBookingSource(), "restaurantPage", false);
                }
            });
            bookingsLayoutParent.addView(bookingView);
        }
    }

    public void setConfirmationInfo(ZTextView confirmationInfo, boolean isMedio) {
        // Without table booking the info is hidden whatever isMedio is. With it, isMedio picks
        // grey text, and otherwise the booking primary colour is used.
        if (this.hasTableBooking) {
            if (isMedio) {
                confirmationInfo.setColorType(ZTextView.ColorType.GREY);
                confirmationInfo.setText(ResourceUtils.getString(R.string.medio_confirmation_info));
            } else {
                confirmationInfo.setColorType(ZTextView.ColorType.CUSTOM);
                confirmationInfo.setCustomColor(ResourceUtils.getColor(R.color.book_primary_color));
                confirmationInfo.setText(ResourceUtils.getString(R.string.mezzo_confirmation_info));
            }
            confirmationInfo.setVisibility(View.VISIBLE);
            return;
        }
        confirmationInfo.setVisibility(View.GONE);
    }

    private void registerBookingReceiver() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every "BookingReceiver" local broadcast refetches bookings for this restaurant.
                // An empty or null result hides the section and leaves the stored bookings
                // unchanged. Otherwise the stored list is replaced and the rows are rebuilt.
                BookingManager.fetchBookings(RestaurantFragment.this.restaurant.getId(), new BookingManager.BookingsCallback() {
                    @Override
                    public void onBookingsLoaded(ArrayList<BookingDetails> bookings) {
                        // The fetch finishes after the broadcast, so the activity may be finishing
                        // by then. If it is, the view is not touched.
                        if (!DeviceUtils.isFinishingOrDestroyed(RestaurantFragment.this.activity)) {
                            if (bookings == null || bookings.isEmpty()) {
                                RestaurantFragment.this.rootView.findViewById(R.id.open_table_container).setVisibility(View.GONE);
                                return;
                            }
                            RestaurantFragment.this.restaurant.setBookings(bookings);
                            RestaurantFragment.this.rootView.findViewById(R.id.open_table_container).setVisibility(View.VISIBLE);
                            RestaurantFragment.this.showBookings();
                        }
                    }
                });
            }
        };
        // The receiver is only kept in the field. Each call replaces that reference with a new
        // receiver.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.receiver, new IntentFilter("BookingReceiver"));
    }
    boolean isShown;

    private void showRamadanTimings() {
        if(restaurant != null && restaurant.getRamadanTimings()!=null && restaurant.getRamadanTimings()!=null && restaurant.getRamadanTimings().size() > 0)
        {
            rootView.findViewById(R.id.ramadan_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ramadan_seperator).setVisibility(View.VISIBLE);
            LinearLayout ramadanDataContainer = (LinearLayout)rootView.findViewById(R.id.ramadan_data_container);
            // Padding is a fortieth of the screen width, for example 27 px on a 1080 px wide
            // screen.
            ramadanDataContainer.setPadding(screenWidth/40,0,screenWidth/40,screenWidth/40);
            rootView.findViewById(R.id.ramadan_disclaimer).setPadding(screenWidth/40,screenWidth/40,screenWidth/40,screenWidth/40);

          // Each timing gets its own inflated block. Empty titles, subtitles, timings and
          // descriptions are hidden rather than shown blank.
          for(RamadanTiming ramadanTiming : restaurant.getRamadanTimings())
            {
                View view = inflater.inflate(R.layout.ramadan_tab_view,null);
                LinearLayout containerLayout = (LinearLayout)view.findViewById(R.id.ramadan_subtab_container);
                view.setPadding(0,screenWidth/40,0,0);

                if(ramadanTiming.getTitle() != null && ramadanTiming.getTitle().length() > 0)
                    ((TextView)view.findViewById(R.id.ramadan_title)).setText(ramadanTiming.getTitle());
                else
                    view.findViewById(R.id.ramadan_title).setVisibility(View.GONE);
                if(ramadanTiming.getSubtitleInfos()!=null && ramadanTiming.getSubtitleInfos().size() > 0)
                {
                    for(SubtitleInfo subtitleInfo : ramadanTiming.getSubtitleInfos())
                    {
                        View subView = inflater.inflate(R.layout.ramadan_subtab_view,null);
                        // Top spacing between subtitle rows is added only when a timing has more
                        // than one subtitle.
                        if(ramadanTiming.getSubtitleInfos().size() > 1)
                        subView.setPadding(0,screenWidth/40,0,0);

                        if(subtitleInfo.getSubtitle() != null && subtitleInfo.getSubtitle().length() > 0)
                            ((TextView)subView.findViewById(R.id.ramadan_subtitle)).setText(subtitleInfo.getSubtitle());
                        else
                            subView.findViewById(R.id.ramadan_subtitle).setVisibility(View.GONE);

                        if(subtitleInfo.getTiming() != null && subtitleInfo.getTiming().length() > 0)
                            ((TextView)subView.findViewById(R.id.ramadan_timing)).setText(subtitleInfo.getTiming());
                        else
                            subView.findViewById(R.id.ramadan_timing).setVisibility(View.GONE);


                        if(ramadanTiming.getCost()!= null && ramadanTiming.getCost().length() > 0) {
                            String cost = "";
                            // A numeric cost is shown only when it is greater than zero; zero or
                            // negative leaves it empty and hides the price. A non-numeric cost is
                            // kept as-is and the parse failure is logged.
                            try{
                                if(Integer.parseInt(ramadanTiming.getCost()) > 0)
                                    cost = ramadanTiming.getCost();
                            }catch (Exception e)
                            {
                                cost = ramadanTiming.getCost();
                                CrashReporter.logException(e);
                            }
                            if(cost.length() > 1) {
                                String costText = "";
                                if(restaurant != null)
                                costText = restaurant.getCurrency();
                                // Currency placement follows the restaurant setting, for example
                                // "500 X" when it is a suffix and "X 500" otherwise.
                                if(restaurant.isCurrencySuffix())
                                    ((TextView) subView.findViewById(R.id.ramadan_price)).setText(ResourceUtils.getFormattedString(R.string.cost_per_person, cost + " " + costText));
                                else
                                    ((TextView) subView.findViewById(R.id.ramadan_price)).setText(ResourceUtils.getFormattedString(R.string.cost_per_person, costText + " " + cost));
                            }
                            else
                                subView.findViewById(R.id.ramadan_price).setVisibility(View.GONE);
                        }
                        else
                            subView.findViewById(R.id.ramadan_price).setVisibility(View.GONE);
                        containerLayout.addView(subView);
                    }
                }

                if(ramadanTiming.getDescription() !=null && ramadanTiming.getDescription().length() > 0)
                    ((TextView)view.findViewById(R.id.ramadan_description)).setText(ramadanTiming.getDescription());
                else
                    view.findViewById(R.id.ramadan_description).setVisibility(View.GONE);

                ramadanDataContainer.addView(view);
            }
        }
    }

    private void registerLoginListener() {
        // Logging in only sets the pending flag; the deferred work is keyed off hasPendingListing.
        eventListener = new UserLoggedInCallback(){
            @Override
            public void userHasLoggedIn() {
                hasPendingListing=true;
            }
        };
        UserLoginNotifier.register(eventListener);
    }

    public SpannableString buildPriceRange(int currency, int priceRangeInt, final boolean darken) {
        String currencySymbol = ResourceUtils.getString(R.string.iconfont_dollar);

        // Currency id 1 selects the rupee glyph and 215 the pound glyph. Every other id keeps the
        // dollar glyph.
        if (currency == 1){
            currencySymbol = ResourceUtils.getString(R.string.iconfont_rupee);
        } else if (currency == 215 ){
            currencySymbol = ResourceUtils.getString(R.string.iconfont_pound);
        }

        String filledString = "";

        for(int i=0; i<priceRangeInt; i++){
            filledString = filledString + currencySymbol;
        }

        String priceRangeFull = ResourceUtils.getFormattedString(R.string.restaurant_price_range, currencySymbol, currencySymbol, currencySymbol, currencySymbol);

        SpannableString spanString = new SpannableString(priceRangeFull);

        // The span exists only for its draw state. Clicks do nothing, and it removes the underline
        // and picks the color from darken.
        ClickableSpan priceRangeSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if(!darken){
                    ds.setColor(ResourceUtils.getColor(ZTextView.DEFAULT_COLOR_RES));
                } else {
                    ds.setColor(ResourceUtils.getColor(R.color.z_grey_dark_color));
                }

            }
        };

        // The span covers the first run of priceRangeInt symbols in the formatted string. For
        // example, 2 with the rupee glyph gives a two-glyph run, and those two glyphs get the span
        // color. With 0 the run is empty, so the span is zero-length and nothing is recolored. If
        // the run is longer than any run in the string, no span is set.
        if(priceRangeFull.indexOf(filledString)>-1){
            spanString.setSpan(priceRangeSpan, priceRangeFull.indexOf(filledString), priceRangeFull.indexOf(filledString) + filledString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    public String getDisplayName(Restaurant2 restaurant) {
        // Returns an empty string, never null, for a blank name; the restaurant itself must not be
        // null.
        return (!StringUtils.isBlank((CharSequence) restaurant.getDisplayName())) ? restaurant.getDisplayName() : "";
    }

    public String getRestaurantKey(Restaurant2 restaurant) {
        // "" rather than null when the restaurant has no key, as getDisplayName does.
        return restaurant.getKey() != null ? restaurant.getKey() : "";
    }

    private void showBookmarkPromotion() {
        try {
            // Everything in the promotion is wrapped so a failure only gets logged and never
            // interrupts the bookmark toggle.
            if(AppRatingPopup.getInstance(context).shouldShowPopup())
            {
                // Increment the bookmark count
                AppPreferences.setBookmarksCount(AppPreferences.getBookmarksCount() + 1);
                int bookMarkCount = AppPreferences.getBookmarksCount();
                // The preference is incremented before it is read back, so the popup appears on
                // the 2nd bookmark and then on the 10th, 20th, 30th and so on. Counts 3 to 9 never
                // show it.
                if(bookMarkCount == 2 || (bookMarkCount % 10) == 0)
                {
                    if(bookMarkCount != 0)
                    {
                        RefreshClickListener refreshClickListener1 = new RefreshClickListener() {
                            @Override
                            public void onClick(@Nullable View view) {
                                showPromoReminder();
                            }
                        };
                        RefreshClickListener refreshClickListener2 = new RefreshClickListener() {
                            @Override
                            public void onClick(@Nullable View view) {
                                showPromoSignup();
                            }
                        };
                        View contentView = AppRatingPopup.getInstance(context).createRatingView(refreshClickListener1,refreshClickListener2);
                        smartCardDialog = new AlertDialog.Builder(activity).setView(contentView)
                                .setCancelable(false).create();

                        // The dialog appears 500 ms later. By then the activity may be finishing
                        // or the fragment detached, so the checks run inside the runnable and not
                        // before posting.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The context must be an Activity here or the cast throws.
                                if (!smartCardDialog.isShowing() && !((Activity)context).isFinishing() && isAdded()) {
                                        smartCardDialog.show();
                                    }

                                EventTracker.trackEvent(activity, "SmartCardPromotions",
                                        "Two step popup shown to user on bookmark", "");
                            }
                        }, 500);
                    }
                }
            }
        }catch(Exception e)
        {CrashReporter.logException(e);};
    }

    private void showPromoReminder() {
        RefreshClickListener refreshClickListener1 = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                smartCardDialog.dismiss();
            }
        };
        RefreshClickListener refreshClickListener2 = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                AppRatingPopup.getInstance(context).rateOnPlayStore();
                smartCardDialog.dismiss();

            }
        };
        // The play store listener is passed first and the dismiss-only listener second. Swapping
        // them would swap the button behaviors.
        AppRatingPopup.getInstance(context).setRateUsContent(refreshClickListener2,refreshClickListener1);
    }

    private void showPromoSignup() {

        RefreshClickListener refreshClickListener1 = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                smartCardDialog.dismiss();

            }
        };
        RefreshClickListener refreshClickListener2 = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                AppRatingPopup.getInstance(context).openFeedback();
                smartCardDialog.dismiss();

            }
        };
        // As with the rate-us content, the feedback listener goes first and the dismiss-only
        // listener second.
        AppRatingPopup.getInstance(context).setImproveUsContent(refreshClickListener2,refreshClickListener1);
    }

    public void onCallClicked(String s, String nomNomEntityId) {
        EventTracker.trackEvent(context,"Restaurant Page", "Call Button clicked", "");
        try {
            // This reuses and mutates this fragment's own arguments bundle, so the added keys also
            // stay in it. A failure here, including missing arguments, is logged and the tracking
            // below still runs.
            Bundle bundle = getArguments();
            bundle.putSerializable("restaurant", restaurant);
            bundle.putString("nomnom_identifier", nomNomEntityId);
            bundle.putString("trigger_identifier", "shopfront");
            RestaurantCallFragment restaurantCallFragment = new RestaurantCallFragment();
            restaurantCallFragment.setArguments(bundle);
            // The call popup is added on top of the current content under a fixed tag, without a
            // back stack entry.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.call_fragment_layout, restaurantCallFragment, "CALL_FRAGMENT_POPUP").commit();
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
        trackButtonTap("called_restaurant",s);
        trackConversion("CalledTheRestaurant");
    }

    public void toggleBookmark(final Restaurant2 restaurant, RestaurantActionView bookmarkView) {
        // This subtype is tracked even when the gate, login or network check stops the toggle.
        String subType = "bookmarked_restaurant";
        // The gate checks this fragment's restaurant, while the flag changes apply to the
        // restaurant passed in.
        if(AppUtils.isRestaurantOpenFor(35, this.restaurant)) {
            attachTooltip(bookmarkView.getIconFontContainer());
            if (restaurant.isUserWishlist()){
                if(AppUtils.hasAccessToken()) {
                    if (ApiParams.isNetworkAvailable(activity)) {
                        trackPage("BookmarkRemoved");
                        // The server request is queued first, then the local flag and icon are
                        // flipped, so the UI reflects the new state without waiting for a
                        // response.
                        setWishlistOnServer(restaurant, 0);
                        subType = "unbookmark_restaurant";
                        restaurant.setWishlistFlag(false);
                        setWishlistState(true,bookmarkView);
                    } else {
                        Toast.makeText(activity, ResourceUtils.getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    }
                } else AppUtils.openZomatoActivity(false, activity);
            } else {
                if(AppUtils.hasAccessToken()) {
                    if (ApiParams.isNetworkAvailable(activity)) {
                        setBeenThereDefault(true,bookmarkView);
                        trackPage("BookmarkAdded");
                        setWishlistOnServer(restaurant, 1);
                        restaurant.setWishlistFlag(true);

                        subType = "bookmarked_restaurant";
                        showBookmarkPromotion();
                        trackConversion("BookmarkedTheRestaurant");
                    } else Toast.makeText(activity, ResourceUtils.getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                } else AppUtils.openZomatoActivity(false, activity);
            }
        } else showToast();
        trackButtonTap(subType,referrer);
    }

    private void setWishlistOnServer(Restaurant2 restaurant, int value) {
        UploadManager2.toggleBookmark(restaurant.getId(), value);
    }

    private void toggleBeenThere(Restaurant2 restaurant,RestaurantActionView beenThereView) {
        // The subtype is read before the flag flips, so it names the action being taken and not
        // the resulting state.
        String subType = restaurant.isUserBeenThere() ? "remove_been_there" : "mark_been_there";
        attachTooltip(beenThereView.getIconFontContainer());
        if(restaurant.isUserBeenThere()) {
            // Removing uses the outlined style (state 1), and marking uses the filled style (state
            // 0).
            clearBeenThereStyle(true,beenThereView);
            setBeenThereOnServer(restaurant,0);
            restaurant.setUserBeenThere(false);
        } else {
            applyBeenThereStyle(true,beenThereView);
            setBeenThereOnServer(restaurant,1);
            restaurant.setUserBeenThere(true);
            trackConversion("MarkedBeenHere");
        }
        trackButtonTap(subType,"");
    }

    private void setBeenThereOnServer(Restaurant2 restaurant, int value) {
        UploadManager2.toggleBeenThere(restaurant.getId(), value);
    }

    private void applyBeenThereStyle(boolean beenThere,View beenThereView) {
        try {
            applyActionStyle((RestaurantActionView)beenThereView, ResourceUtils.getColor(R.color.color_new_gold), 0, 36);
        } catch (Exception e) {
            CrashReporter.logException(e);
        };
    }

    private void clearBeenThereStyle(boolean beenThere, View beenThereView) {
        try {
            applyActionStyle((RestaurantActionView)beenThereView, ResourceUtils.getColor(R.color.color_new_gold), 1, 36);
        } catch (Exception e) {
            CrashReporter.logException(e);
        };
    }

    // state: -1 disabled, 0 filled, 1 outlined; type: 35 bookmark icon, 36 been-there icon
    private void applyActionStyle(RestaurantActionView actionView, int color, int state, int type) {
        boolean isFilled = false;
        int actionTextColor = -2147483647;
        int fillColor = ResourceUtils.getColor(R.color.color_white);
        if (actionView != null) {
            // The container background must be a GradientDrawable or the cast throws; both callers
            // catch and log that. A null background leaves the view unchanged.
            GradientDrawable fillDrawable = (GradientDrawable) actionView.getIconFontContainer().getBackground();
            if (fillDrawable != null) {
                // The stroke is set with the incoming color before the switch changes it, so the
                // border keeps that color in every state, even -1 where the icon and text turn
                // grey.
                fillDrawable.setStroke(ResourceUtils.getDimensionPixelOffset(R.dimen.height1), color);
                switch (state) {
                    case -1:
                        fillColor = ResourceUtils.getColor(R.color.color_transparent);
                        color = ResourceUtils.getColor(R.color.color_disabled_grey_with_alpha);
                        actionTextColor = ResourceUtils.getColor(R.color.color_disabled_grey_with_alpha);
                        break;
                    // Filled state swaps the two colors: the background takes the accent color and
                    // the icon and overlapping text take white, so the glyph stays readable on the
                    // fill.
                    case 0: {
                        actionTextColor = ResourceUtils.getColor(R.color.color_black);
                        isFilled = true;
                        int previousFillColor = fillColor;
                        fillColor = color;
                        color = previousFillColor;
                        break;
                    }
                    case 1:
                        actionTextColor = ResourceUtils.getColor(R.color.color_black);
                        break;
                    // Any state other than -1, 0 or 1 sets the icon color, fill and action text
                    // all to the same initial sentinel value.
                    default:
                        color = -2147483647;
                        fillColor = -2147483647;
                        break;
                }
                fillDrawable.setColor(fillColor);
                actionView.getIconFont().setTextColor(color);
                actionView.getOverlappingTextView().setTextColor(color);
                actionView.getActionTextView().setCustomColor(actionTextColor);
                // Types other than 35 and 36 recolor the view but keep its current glyph.
                switch (type) {
                    case 35:
                        actionView.setIconFont(isFilled ? ResourceUtils.getString(R.string.iconfont_wishlist_fill) : ResourceUtils.getString(R.string.iconfont_wishlist_thin));
                        break;
                    case 36:
                        actionView.setIconFont(isFilled ? ResourceUtils.getString(R.string.iconfont_been_there) : ResourceUtils.getString(R.string.iconfont_been_there_line));
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void attachTooltip(View view) {
        // This only plays a soft press bounce on the view, with no listener attached.
        ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(view);
    }

    private void updateReviewAction(boolean beenThere, String reviewSource) {
        // When the restaurant is closed for this action, the user sees the restaurant's own error
        // message.
        if (AppUtils.isRestaurantOpenFor(32, restaurant)) {
            handleReviewAction(beenThere, reviewSource);
        } else {
            Toast.makeText(activity.getApplicationContext(), restaurant.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void addPendingAction(CollectionItem item) {
        // The list is created on first use and accepts duplicates.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public void onAddPhotoFabClick() {
        trackPage("AddPhotoClickedFromFab");
        openAddPhoto("plus_button_shopfront");
    }

    private void openAddPhoto(String referrer) {
        // Logged-out users are sent to log in instead of starting the upload.
        if(AppUtils.hasAccessToken())
        {
            startAddPhoto(restaurant, referrer);
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
    }


    public void startAddPhoto(Restaurant2 restaurant, String referrer) {
        // The source is stored before the gate, so launchPhotoUpload can send it with the intent.
        this.photoUploadSource = referrer;
        trackPage("AddPhotoClicked");
        if (AppUtils.isRestaurantOpenFor(33, restaurant)) {
            // Without both storage and camera access, or on screens of 120 dpi or less, nothing
            // happens and no message is shown.
            if(ActivityUtils.hasStorageAccess(activity) && ActivityUtils.hasCameraAccess(activity))
            {
                if(getResources().getDisplayMetrics().densityDpi > 120)
                {
                    launchPhotoUpload(restaurant);
                }
            }
        } else {
            // When the gate fails and there is no restaurant, no toast is shown.
            if (restaurant != null) {
                Toast.makeText(activity.getApplicationContext(), restaurant.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void launchPhotoUpload(Restaurant2 restaurant) {
        Intent photoUploadIntent = new Intent(activity, PhotoUploadActivity.class);
        photoUploadIntent.putExtra("EXTRA_RES_ID", restaurant.getId());
        photoUploadIntent.putExtra("EXTRA_RES_NAME", restaurant.getName());
        photoUploadIntent.putExtra("photo_upload_source", photoUploadSource);
        // Started through the host activity, so the result for request code 2331 arrives in the
        // activity's onActivityResult, not the fragment's.
        activity.startActivityForResult(photoUploadIntent, 2331);
    }

    public void handleReviewAction(boolean beenThere, String reviewSource) {
        if(AppUtils.hasAccessToken())
        {
            // An existing review is opened only when the flag is set and the review object is
            // present. Otherwise a new review starts.
            if (restaurant.isHasMyReview() && restaurant.getMyReview() != null) {
                startReviewForResult(restaurant, reviewSource);
            } else {
                startReview(restaurant, reviewSource, beenThere);
            }
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
    }
    private BroadcastReceiver localBroadcastReceiver;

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
                AppIndexMapper.AppIndexData restaurantIndexData = restaurant.getRestaurantIndexData();
                if (restaurantIndexData != null) {
                    action = AppIndexMapper.toViewAction(restaurantIndexData);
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
            if (restaurant.getMenuRedData() != null && restaurant.getMenuRedData().isShowMenuFlag()) {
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
}
