package com.application.zomato.restaurant;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.application.zomato.R;
import com.application.zomato.activities.Navigator;
import com.application.zomato.activities.ReportError;
import com.application.zomato.ads.banner.AdListener;
import com.application.zomato.app.listeners.DataListener;
import com.application.zomato.app.listeners.ScreenListener;
import com.application.zomato.callbacks.UserActionListener;
import com.application.zomato.main.ads.AdClickHelper;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.PriceItem;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.CityInfo;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.upload.UploadListener;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.android.book.utils.BookingConstants;
import com.zomato.util.ResourceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.util.FontLoader;
import com.zomato.ui.android.tooltip.TooltipView;
import java.util.ArrayList;

public class RestaurantFragment extends ZomatoSupportFragment implements AdListener,
        ScreenListener,
        DataListener,
        UserActionListener,
        RestaurantRatingFragment.RatingListener,
        UploadListener, TooltipView.TooltipListener {
    public static final String TAG = RestaurantFragment.class.getSimpleName();
    protected static final int CHANGE_SETTINGS_CALLBACK = 1;
    /**
     * Must stay different from every other code tested in onActivityResult.
     */
    private static final int REVIEW_REQUEST = 1500;
    private VendorOfferHolder vendorOfferHolder;
    private Dialog dialog;


    boolean isRefreshing;
    private double maxDistance;
    private Restaurant2 restaurant;
    private AppCompatActivity activity;
    private View rootView;
    private Context context;
    private int screenWidth;
    private ArrayList<String> photoUrls;
    private boolean hasCostInfo;
    private String referrer;
    ArrayList<CollectionItem> items;
    /**
     * Set together with dialog and cleared when a review result comes back OK.
     */
    public boolean isDialogShowing;
    private TableFinderData tableFinderData;
    View headerView;
    boolean flagH;
    BroadcastReceiver receiver;
    private com.zomato.core.data.Membership membership;
    CityInfo bookingInfo;
    public boolean isSelected;
    int scrollOffset;

    /**
     * Offer views are looked up under offerRoot, so vendor_offer_root must exist in itemView. The
     * section header is always hidden.
     */
    private class VendorOfferHolder {
        View itemView;
        LinearLayout offerRoot;
        ZTextView offerText;
        LinearLayout offersContainer;
        CallOrderBookDailyMenuButton orderButton;
        ZVendorOfferViewHolder offerViewHolder;

        VendorOfferHolder(View itemView) {
            this.itemView = itemView;
            offerRoot = (LinearLayout) itemView.findViewById(R.id.vendor_offer_root);
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) itemView.findViewById(R.id.vendor_offer_order_button);
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);

            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }

    public static class TableFinderHolder {
        TextView modifyRestaurantText;
        TextView bookingDateTimeText;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        RelativeLayout infoRoot;
        ZTextView confirmationInfo;
        View rootView;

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

    private static class CftHolder {
        IconFont cftIcon;
        TextView cftText;
        ZTextView cftBreakfast;
        ZTextView lunchMenuText;
        ZTextView breakfastText;
        TextView cftLunchText;
        TextView cftString;

        /**
         * Leaves every field null. Subclasses that look up their own view ids rely on this
         * constructor.
         */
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
     * Only the cost-row views are bound here: cftIcon, cftText, cftLunchText and cftString.
     * cftBreakfast, lunchMenuText and breakfastText stay null, so code that takes a CftHolder must
     * check them before use.
     */
    private static class CftCostHolder extends CftHolder {

        CftCostHolder(View view) {
            cftText = (TextView) view.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) view.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) view.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) view.findViewById(R.id.iconfont_restaurant_page_cft);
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
        } else if (requestCode == BookingConstants.CHANGE_BOOKING_REQUEST_CODE) {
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
    public void reportError() {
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
    @Override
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
     * Tapping the thumbnail whose index equals selectedPhotoIndex opens the full photos page, and
     * any other tap opens that single photo. Index 0 never leads to the photos page.
     */
    class PhotoClickListener implements View.OnClickListener {
        int photoIndex = 0;
        public PhotoClickListener(int photoIndex) {
            this.photoIndex = photoIndex;
        }

        @Override
        public void onClick(View v) {
            if (selectedPhotoIndex != 0 && selectedPhotoIndex == photoIndex) {
                showPhotosPage();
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
}
