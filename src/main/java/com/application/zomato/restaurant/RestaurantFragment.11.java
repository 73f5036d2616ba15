package com.application.zomato.restaurant;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.activities.ShowPhotos;
import com.application.zomato.ads.AdHelper;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.CurrentSession;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.app.listeners.BookmarkListener;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.util.ResourceUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.TimingSlot;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.tooltip.TooltipHelper;
import java.util.ArrayList;
import java.util.Calendar;

public class RestaurantFragment extends ZomatoSupportFragment implements
        AdHelper.AdListener,
        BookmarkListener,
        AppLocationListener,
        UserActionListener,
        RestaurantRatingFragment.RatingListener,
        UploadListener,
        TooltipHelper.TooltipListener {

    public static final String TAG = RestaurantFragment.class.getSimpleName();
    private SharedPreferences prefs;
    private Restaurant2 restaurant;
    private VendorOfferHolder vendorOfferHolder;
    private GoogleApiClient googleApiClient;
    private View rootView;
    private AppCompatActivity activity;
    private RestaurantHeaderHolder views;
    private boolean isReady;
    public boolean isSelected;
    public boolean isSearching;
    boolean isDialogShowing;
    boolean msgFailed;
    BroadcastReceiver receiver;
    boolean showRatingWithPopup;
    private String deeplink;
    private int restaurantId;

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
                if (!AppUtils.getDeliveryUrl(restaurant).equalsIgnoreCase("")) {
                    views.callOrderButton.setDeliveryOfferText(AppUtils.getDeliveryUrl(restaurant));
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
                        ssBold = new SpannableString(timings2.get(i).getDay() + ": "
                                + timings2.get(i).getTimings());
                    else
                        ssBold = new SpannableString(timings2.get(i).getDay() + ": "
                                + timings2.get(i).getTimings() + "\n");
                    // The bold span covers only "Day: timings" and stops before the newline. Text
                    // appended after it therefore does not pick up the bold style.
                    ssBold.setSpan(new StyleSpan(Typeface.BOLD), 0, new String(
                            timings2.get(i).getDay() + ": "
                                    + timings2.get(i).getTimings()).length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    timingsText.append(ssBold);
                } else {
                    if (i == timings2.size() - 1)
                        timingsText.append(new SpannableString(timings2.get(i)
                                .getDay()
                                + ": "
                                + timings2.get(i).getTimings()));
                    else
                        timingsText
                                .append(new SpannableString(timings2.get(i).getDay() + ": "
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
                .setText(timings2.get(0).getDay());
        ((TextView) rootView.findViewById(R.id.timings_label_tue))
                .setText(timings2.get(1).getDay());
        ((TextView) rootView.findViewById(R.id.timings_label_wed))
                .setText(timings2.get(2).getDay());
        ((TextView) rootView.findViewById(R.id.timings_label_thu))
                .setText(timings2.get(3).getDay());
        ((TextView) rootView.findViewById(R.id.timings_label_fri))
                .setText(timings2.get(4).getDay());
        ((TextView) rootView.findViewById(R.id.timings_label_sat))
                .setText(timings2.get(5).getDay());
        ((TextView) rootView.findViewById(R.id.timings_label_sun))
                .setText(timings2.get(6).getDay());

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

            ssBold = new SpannableString(timings2.get(0).getDay());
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
            ssBold = new SpannableString(timings2.get(1).getDay());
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
            ssBold = new SpannableString(timings2.get(2).getDay());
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
            ssBold = new SpannableString(timings2.get(3).getDay());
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
            ssBold = new SpannableString(timings2.get(4).getDay());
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
            ssBold = new SpannableString(timings2.get(5).getDay());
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
            ssBold = new SpannableString(timings2.get(6).getDay());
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

    /**
     * Caches the table-finder views found under rootView. A view whose id is absent from that
     * layout stays null.
     */
    public static class TableFinderHolder {
        RelativeLayout infoRoot;
        TextView modifyRestaurantText;
        TextView bookingDateTimeText;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        View rootView;
        ZTextView confirmationInfo;

        TableFinderHolder(View rootView) {
            this.rootView = rootView;
            modifyRestaurantText = (TextView) rootView.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) rootView.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) rootView.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) rootView.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) rootView.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) rootView.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    /**
     * Reuses CftHolder's fields with the cost-container ids. lunchMenuText, cftBreakfast and
     * breakfastText are never assigned here and stay null.
     */
    private static class CftCostHolder extends CftHolder {
        CftCostHolder(View costContainerRoot) {
            cftText = (TextView) costContainerRoot.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) costContainerRoot.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) costContainerRoot.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) costContainerRoot.findViewById(R.id.iconfont_restaurant_page_cft);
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

        /**
         * Lets CftCostHolder skip the cft_* lookups and fill the fields from its own layout
         * instead.
         */
        CftHolder() { //empty constructor due to child class cft cost holder
        }

        /**
         * Every field is looked up under cftRoot. Ids missing from that layout leave their field
         * null.
         */
        CftHolder(View cftRoot) {
            cftIcon = (IconFont) cftRoot.findViewById(R.id.cft_iconview);
            cftText = (TextView) cftRoot.findViewById(R.id.cft);
            cftLunchText = (TextView) cftRoot.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) cftRoot.findViewById(R.id.for_lunch_menu_text);
            cftBreakfast = (ZTextView) cftRoot.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) cftRoot.findViewById(R.id.for_breakfast_text);
            cftString = (TextView) cftRoot.findViewById(R.id.cft_string);
        }
    }


    private static class SpotlightHolder {
        ZTouchInterceptRecyclerView spotlightRecycler;
        MeasurableRelativeLayout spotlightContainer;

        /**
         * Both views are looked up under the same root. The recycler and its container must both
         * be part of that layout.
         */
        public SpotlightHolder(View spotlightContainerRoot) {
            spotlightRecycler = (ZTouchInterceptRecyclerView) spotlightContainerRoot.findViewById(R.id.spotlight_recyclerview);
            spotlightContainer = (MeasurableRelativeLayout) spotlightContainerRoot.findViewById(R.id.spotlight_container);
        }
    }

    private static class ProgressHolder {
        View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        /**
         * Holds the progress bar and the empty-state view together so the screen can switch
         * between loading and no-content.
         */
        ProgressHolder(View progressContainerRoot) {
            progressContainer = progressContainerRoot.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) progressContainerRoot.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) progressContainerRoot.findViewById(R.id.restaurant_progress_bar);
        }
    }

    /**
     * Each thumbnail gets its own listener, which holds that thumbnail's index.
     */
    class PhotoClickListener implements View.OnClickListener {
        int photoIndex = 0;

        public PhotoClickListener(int i) {
            this.photoIndex = i;
        }

        @Override
        public void onClick(View v) {
            // Tapping the thumbnail at selectedPhotoIndex opens the full photos page. At index 0
            // this never happens, and every tap opens the gallery at the tapped index.
            if (selectedPhotoIndex != 0 && selectedPhotoIndex == photoIndex) {
                openPhotosPage();
                trackButtonTap( "opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            } else {
                openPhotoGallery(photoIndex);
                // Gallery opens are tracked with the referrer, while photos-page opens are tracked
                // with "plus_thumbnail".
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            }
        }
    }

    private class VendorOfferHolder {
        View itemView;
        LinearLayout offerRoot;
        ZTextView offerText;
        LinearLayout offersContainer;
        ZVendorOfferViewHolder offerViewHolder;
        CallOrderBookDailyMenuButton orderButton;

        /**
         * offerText and offersContainer are looked up under offerRoot, so they must sit inside
         * vendor_offer_root. The order button is looked up on the whole item view.
         */
        VendorOfferHolder(View itemView) {
            this.itemView = itemView;
            offerRoot = (LinearLayout) itemView.findViewById(R.id.vendor_offer_root);
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) itemView.findViewById(R.id.vendor_offer_order_button);
            // The offer view holder is built on the container found just above, so that container
            // must exist before this line runs.
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
            // The section header inside the offer root is always hidden when the holder is
            // created.
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }
}
