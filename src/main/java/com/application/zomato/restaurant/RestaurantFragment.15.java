package com.application.zomato.restaurant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.activities.BrunchPage;
import com.application.zomato.activities.DailyMenuActivity;
import com.application.zomato.ads.listeners.AdListener;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.location.LocationCallback;
import com.application.zomato.app.location.LocationStateListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.ImageText;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.social.FacebookResponseListener;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.views.review.FilterItemView;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.utils.DateFormatUtils;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.model.DeliveryOffer;
import com.zomato.core.models.PageData;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.animations.ClickAnimationListener;
import com.zomato.ui.android.animations.ClickAnimator;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.tooltip.ToolTip;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class RestaurantFragment extends ZomatoSupportFragment implements AdListener, LocationCallback, LocationStateListener, FacebookResponseListener, RatingManager.RatingListener, UploadListener, ToolTip.ToolTipListener {
    public static final String TAG = RestaurantFragment.class.getSimpleName();
    private AppCompatActivity activity;
    CityInfo bookingInfo;
    TableFinderHolder tableFinderHolder;
    BroadcastReceiver receiver;

    private class VendorOfferHolder {
        View itemView;
        LinearLayout offerRoot;
        CallOrderBookDailyMenuButton orderButton;
        ZTextView offerText;
        LinearLayout offersContainer;
        ZVendorOfferViewHolder offerViewHolder;

        VendorOfferHolder(View convertView) {
            itemView = convertView;
            offerRoot = (LinearLayout) convertView.findViewById(R.id.vendor_offer_root);
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) convertView.findViewById(R.id.vendor_offer_order_button);
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
            // Hides the shared section header inside the offer block, so only the offer content
            // shows here.
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }

    /**
     * Static, so a holder keeps no reference to the fragment and only binds views under the given
     * root.
     */
    public static class TableFinderHolder {
        TextView bookingDateTimeText;
        ZTextView confirmationInfo;
        RecyclerView slotsRecyclerView;
        TextView modifyRestaurantText;
        RelativeLayout infoRoot;
        TextView noSlotsText;
        View rootView;

        TableFinderHolder(View v) {
            rootView = v;
            modifyRestaurantText = (TextView) v.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) v.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) v.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) v.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) v.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) v.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    private static class ProgressHolder {
        NoContentView noContentView;
        ZProgressView progressBar;
        View progressContainer;

        ProgressHolder(View v) {
            progressContainer = v.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) v.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) v.findViewById(R.id.restaurant_progress_bar);
        }
    }

    private static class SpotlightHolder {
        MeasurableRelativeLayout spotlightContainer;
        ZTouchInterceptRecyclerView spotlightRecycler;

        public SpotlightHolder(View v) {
            spotlightRecycler = (ZTouchInterceptRecyclerView) v.findViewById(R.id.spotlight_recyclerview);
            spotlightContainer = (MeasurableRelativeLayout) v.findViewById(R.id.spotlight_container);
        }
    }

    private static class CftHolder {
        IconFont cftIcon;
        TextView cftLunchText;
        TextView cftString;
        TextView cftText;
        ZTextView breakfastText;
        ZTextView cftBreakfast;
        ZTextView lunchMenuText;

        CftHolder() {
        }

        CftHolder(View v) {
            cftIcon = (IconFont) v.findViewById(R.id.cft_iconview);
            cftText = (TextView) v.findViewById(R.id.cft);
            cftLunchText = (TextView) v.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) v.findViewById(R.id.for_lunch_menu_text);
            cftBreakfast = (ZTextView) v.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) v.findViewById(R.id.for_breakfast_text);
            cftString = (TextView) v.findViewById(R.id.cft_string);
        }
    }

    /**
     * The implicit super() calls the no-argument constructor, so only these four views are bound.
     * lunchMenuText, cftBreakfast and breakfastText stay null for this holder.
     */
    private static class CftCostHolder extends CftHolder {
        CftCostHolder(View v) {
            cftText = (TextView) v.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) v.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) v.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) v.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }

    class PhotoClickListener implements View.OnClickListener {
        int photoIndex = 0;

        public PhotoClickListener(int index) {
            photoIndex = index;
        }

        @Override
        public void onClick(View v) {
            // A tap on a thumbnail opens the gallery at that index. The photos page opens only
            // when selectedPhotoIndex is nonzero and equals this listener's index.
            if (selectedPhotoIndex == 0 || selectedPhotoIndex != photoIndex) {
                openPhotoGallery(photoIndex);
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
                return;
            }
            openPhotosPage();
            trackButtonTap("opened_photos_page", "plus_thumbnail");
            trackConversion("PhotosViewed");
        }
    }

    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private int selectedPhotoIndex;
    private ZomatoApp zomatoApp;

    private boolean destroyed;
    private View rootView;
    private int screenWidth;
    private int leftOffset;

    boolean isPageVisible;

    boolean isLoaded;

    boolean refreshPending;

    public boolean pageLoaded;

    public boolean pageShown;

    private boolean facebookConnected;
    private boolean facebookPostPermission;
    private boolean postToFacebook;
    private boolean locationHandled;

    private String referrer;

    private PageData pageData;

    private Restaurant2 restaurant;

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
                // -2 is LayoutParams.WRAP_CONTENT for both width and height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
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
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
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
                filterView.setData(imageText);
                filterView.setScreenWidth(this.screenWidth);
                highlightsLayout.addView(filterView.getView());
            }
        }
    }

    public void openBrunchPage(View v) {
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
            this.rootView.findViewById(R.id.discount_container).setVisibility(0);
            if (offer.getDescription() != null) {
                ((ZTextView) this.rootView.findViewById(R.id.discount_text)).setText(offer.getDescription());
            }
        } else {
            this.rootView.findViewById(R.id.discount_container).setVisibility(8);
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
            this.rootView.findViewById(R.id.promos_container).setVisibility(0);
            this.rootView.findViewById(R.id.promos_separator).setVisibility(0);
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
                        ClickAnimator.with((ClickAnimationListener) null).animate(v);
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

    @Override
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
            Toast.makeText(this.activity.getApplicationContext(), bundle.getString("message"), 1).show();
        } else {
            Toast.makeText(this.activity.getApplicationContext(), ResourceUtils.getString(R.string.no_internet_message), 1).show();
        }
    }

    private void trackPage(String label) {
        EventTracker.trackEvent(this.activity, "RestaurantPage", label, "");
    }

    @Override
    public void onTooltipShown(View v, int position) {
    }

    @Override
    public void onTooltipClick(View v, int position) {
    }

    @Override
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
                Toast.makeText(this.activity.getApplicationContext(), ResourceUtils.getString(R.string.detecting_location), 0).show();
            }
        }
    }

    @Override
    public void onLocationChanged(Location l) {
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
    public void onLocationRequested() {
    }

    @Override
    public void onLocationNotFound() {
        showLocationFailure();
    }

    @Override
    public void onLocationEnabled() {
    }

    @Override
    public void onLocationDisabled() {
    }

    @Override
    public void onLocationTimeout() {
        showLocationFailure();
    }

    @Override
    public void onLocationUnavailable() {
        showLocationFailure();
    }

    @Override
    public void onLocationCancelled() {
    }

    private void showLocationFailure() {
        // A failure toast shows only for a request made from this page while it is visible and
        // alive. Silent background checks stay quiet.
        if (!this.destroyed && this.isPageVisible && this.locationRequested) {
            Toast.makeText(this.activity.getApplicationContext(), ResourceUtils.getString(R.string.could_not_detect_location), 0).show();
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
            String tag2Id = ((BookingDetails) bookings.get(i2)).getBookingTime();
            try {
                // Booking times must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the row keeps
                // no date text, but status and click handling are still set.
                Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(tag2Id);
                String date = DateFormatUtils.format("EEE d MMM", d);
                String time = DateFormatUtils.format("hh:mm a", d);
                // A party size of exactly 1 uses the singular string; every other size, including
                // 0, uses the plural one.
                if (((BookingDetails) bookings.get(i2)).getPartySize() == 1) {
                    tag2Id = ResourceUtils.getFormattedString(R.string.guest, ((BookingDetails) bookings.get(i2)).getPartySize());
                } else {
                    tag2Id = ResourceUtils.getFormattedString(R.string.guests, ((BookingDetails) bookings.get(i2)).getPartySize());
                }
                bookingTime.setText(date + ", " + tag2Id + ", " + time);
            } catch (ParseException e) {
                CrashReporter.logException(e);
            }
            bookingStatus.setText(((BookingDetails) bookings.get(i2)).getStatus());
            try {
                bookingStatus.setCustomColor(AppUtils.parseColor(((BookingDetails) bookings.get(i2)).getStatusColor()));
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
                    BookingManager.openBookingSummary(RestaurantFragment.this.activity, String.valueOf(((BookingDetails) bookings.get(finalI)).getOrderId()), ((BookingDetails) bookings.get(finalI)).getBookingSource(), "restaurantPage", false);
                }
            });
            bookingsLayoutParent.addView(bookingView);
        }
    }

    public void showConfirmationInfo(ZTextView confirmationInfo, boolean isMedio) {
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
}
