package com.application.zomato.restaurant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.BankOffer;
import com.application.zomato.model.BookingData;
import com.application.zomato.model.BrunchPrice;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.views.customViews.SectionFooterView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.model.BookingDetails;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.toolbar.ZToolBar;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RestaurantFragment extends ZomatoSupportFragment implements com.application.zomato.ads.banner.AdCallback,
        com.application.zomato.app.listeners.AppEventListener, com.application.zomato.app.listeners.AppUpdateListener,
        com.application.zomato.common.ResultListener, RestaurantSection.Listener,
        com.application.zomato.upload.UploadListener, com.zomato.ui.android.tooltip.Tooltip.TooltipListener {

    public static final String TAG = RestaurantFragment.class.getSimpleName();

    CityInfo bookingInfo;

    private int screenWidth;

    // context vars
    private Context context;
    private AppCompatActivity activity;
    private LayoutInflater inflater;
    private String flowName;

    private Restaurant2 restaurant;
    private ZomatoApp zomatoApp;

    // various data sources
    private BookingData bookingData;
    private BookingDetails secondaryBookingData;

    private int leftOffset;

    // photos vars
    private int currentPhotoIndex;
    private double scrollFraction;

    // toolbar
    private TextView titleText;

    // flags
    public boolean isSelected;
    public boolean isDialogShowing;
    boolean flagE;
    boolean flagH;


    private View rootView;
    private boolean isWebsiteShown;
    private boolean isOpenTableShown;
    private boolean hasCostInfo;
    private boolean hasCardInfo;
    private boolean hasLunchData;
    private boolean hasCftData;

    // The referrer to be sent for tracking actions
    private String referrer;

    private String photoUploadSource;

    private boolean destroyed;


    private int cardOfferCount;
    private int bankOfferCount;
    private int costCount;

    boolean hasTableBooking;
    private boolean isBookingEnabled;
    private boolean feedbackGiven;

    private ArrayList<com.application.zomato.tracking.SortedItem> itemList;

    private RestaurantDataTask restaurantDataTask;

    // broadcast receiver and its flag
    BroadcastReceiver receiver;
    boolean isRefreshing;


    /**
     * Called when a photo in the carousel is clicked
     */
    class PhotoClickListener implements View.OnClickListener {
        /**
         * Fixed when the listener is built; each click compares it with selectedPhotoIndex, so the
         * same listener changes behaviour when the selected index moves.
         */
        int photoIndex = 0;

        public PhotoClickListener(int index) {
            photoIndex = index;
        }

        @Override
        public void onClick(View v) {

            /**
             * The thumbnail carrying the plus overlay opens the full photos page
             */
            if (selectedPhotoIndex != 0 && (selectedPhotoIndex) == photoIndex) {

                // Reached only when selectedPhotoIndex is non-zero and equals this listener's
                // index, so the thumbnail at index 0 always opens the gallery.
                openPhotosPage();

                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");

            } else {
                // Every other thumbnail opens the gallery at its own index, and the tap is tracked
                // with the fragment's referrer instead of a fixed label.
                openPhotoGallery(photoIndex);

                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");

            }

        }
    }

    /**
     * Static class for holding all Table booking related views
     */
    public static class TableFinderHolder {
        ZTextView confirmationInfo;
        RelativeLayout infoRoot;

        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        TextView modifyRestaurantText;
        TextView bookingDateTimeText;
        View rootView;

        /**
         * Views are looked up once by id. Any id missing from rootView's layout leaves that field
         * null.
         */
        TableFinderHolder(View rootView) {
            this.rootView = rootView;
            this.modifyRestaurantText = (TextView) rootView.findViewById(R.id.tr_modify_restaurant_page);
            this.bookingDateTimeText = (TextView) rootView.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            this.slotsRecyclerView = (RecyclerView) rootView.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            this.noSlotsText = (TextView) rootView.findViewById(R.id.table_finder_no_slots_restaurant_page);
            this.infoRoot = (RelativeLayout) rootView.findViewById(R.id.tr_info_root_restaurant_page_container);
            this.confirmationInfo = (ZTextView) rootView.findViewById(R.id.table_booking_confirmation_info);
        }

    }

    /**
     * Holds the cost for two views of the cost container
     */
    private static class CostContainerHolder extends CostForTwoHolder {
        /**
         * Uses the no-argument super constructor, so lunchMenuText, breakfastCostText and
         * breakfastText stay null for this holder, and callers must check them before use.
         */
        CostContainerHolder(View view) {
            costText = (TextView) view.findViewById(R.id.textview_cost_container_cft);
            lunchCostText = (TextView) view.findViewById(R.id.textview_cost_container_cft_lunch);
            costLabelText = (TextView) view.findViewById(R.id.textview_cost_container_cft_string);
            costIcon = (IconFont) view.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }

    /**
     * Holds the cost for two views
     */
    private static class CostForTwoHolder {
        IconFont costIcon;
        TextView costText;
        TextView lunchCostText;
        ZTextView lunchMenuText;
        ZTextView breakfastCostText;
        ZTextView breakfastText;
        TextView costLabelText;

        /**
         * Leaves every field null for subclasses that look up their own view ids.
         */
        CostForTwoHolder() {}

        CostForTwoHolder(View view) {
            costIcon = (IconFont) view.findViewById(R.id.cft_iconview);
            costText = (TextView) view.findViewById(R.id.cft);
            lunchCostText = (TextView) view.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) view.findViewById(R.id.for_lunch_menu_text);
            breakfastCostText = (ZTextView) view.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) view.findViewById(R.id.for_breakfast_text);
            costLabelText = (TextView) view.findViewById(R.id.cft_string);
        }
    }

    /**
     * Static class for holding progress views
     */
    private static class ProgressHolder {
        View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        ProgressHolder(View layout) {
            this.progressContainer = layout.findViewById(R.id.restaurant_progress_and_no_content);
            this.noContentView = (NoContentView) layout.findViewById(R.id.restaurant_no_content_view);
            this.progressBar = (ZProgressView) layout.findViewById(R.id.restaurant_progress_bar);
        }
    }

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
    private void updateToolbarTitle() {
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

        // The title is read from the bookingData or secondaryBookingData field matching the
        // argument's type, so that field must already be set. Any other type leaves the title
        // unchanged.
        if (serializable instanceof BookingData) {
            name = bookingData.getRestaurantName();
        } else if (serializable instanceof BookingDetails) {
            name = secondaryBookingData.getRestaurantName();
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

}
