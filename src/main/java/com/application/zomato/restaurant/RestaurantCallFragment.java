/*
 * Shows a full-screen sheet that slides up over the restaurant page. The sheet lists the
 * restaurant's phone numbers and, where available, a call-out offering online ordering or table
 * booking. onCreateView reads the restaurant and two tracking identifiers from the arguments.
 * onActivityCreated then builds the call-out, binds the views and starts the slide-in, in that
 * order because setupViews uses callOutView. Tapping a number stores it in selectedPhone, and
 * callRestaurant then places the call, asking for CALL_PHONE first when needed. A placed call, an
 * order tap or the cancel button all end in closeCallScreen, which presses back on the hosting
 * RestaurantPage on non-tablets.
 */
package com.application.zomato.restaurant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.BookingInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.tracking.EventTracker;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RestaurantCallFragment extends ZomatoSupportFragment implements ActivityCompat.OnRequestPermissionsResultCallback{
    View rootView;
    String nomnomIdentifier;
    CallFragmentListener callListener;
    Activity activity;
    private Restaurant2 restaurant;
    private List<String> phoneNumbers;
    private SharedPreferences preferences;
    private String phone;
    private PhoneNumberAdapter phoneAdapter;
    private ZomatoApp app;

    /**
     * Filled in onActivityCreated; screenHeight is the distance the sheet slides in and out.
     */
    private int screenWidth, screenHeight;
    private String selectedPhone;
    private Intent callIntent;
    private static final int REQUEST_CODE_CALL_PHONE = 21;
    private CallOutView callOutView;

    /**
     * Only the end callbacks in toggleAnimation change state, so state keeps its old value during
     * the 200 ms slide; animating blocks a second toggle in the meantime.
     */
    public final int STATE_HIDDEN = 0;
    public final int STATE_SHOWN = 10;
    public int state = STATE_HIDDEN;
    private boolean animating = false;
    private LayoutInflater inflater;
    /**
     * Starts out empty, so trackBookingStarted adds no "source" unless the arguments supplied a
     * non-blank identifier.
     */
    private String triggerIdentifier = "";


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onFragmentResult(Bundle b) {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.res_call_fragment_layout, container, false);
        this.inflater = inflater;
        Bundle extras = getArguments();
        // Each key is optional. Without "restaurant", restaurant stays null and setupViews returns
        // early, leaving the layout unbound.
        if (extras != null) {
            if(extras.containsKey("restaurant"))
                restaurant = (Restaurant2) extras.getSerializable("restaurant");
            if (extras.containsKey("trigger_identifier")) {
                triggerIdentifier = extras.getString("trigger_identifier");
            }
            if (extras.containsKey("nomnom_identifier")){
                nomnomIdentifier = extras.getString("nomnom_identifier");
            }
        }
        app = ZomatoApp.getInstance();
        activity = getActivity();
        EventTracker.trackEvent(activity, "Restaurant Page", "Call Order Dialog displayed", "");
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pixel size of the default display; for example, on a 1920 px tall screen the sheet
        // starts 1920 px below its resting place.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        selectedPhone = "";
        preferences = AppPreferences.getPreferences();

        // initCallOut must come before setupViews, because setupOrderOptions calls
        // callOutView.setVisible and bindData.
        initCallOut();
        setupViews(rootView);
        toggleAnimation();
    }


    void initCallOut() {
        callOutView = new CallOutView(rootView.findViewById(R.id.layout_callout));
    }

    /**
     * Flips between hidden and shown with a 200 ms vertical slide. Calls made while a slide is
     * running are dropped instead of queued.
     */
    public void toggleAnimation() {
        if (!animating) {
            if (state == STATE_HIDDEN) {
                animating = true;
                rootView.bringToFront();
                // Slides from screenHeight down to 0 offset, which brings it up into place;
                // setFillAfter keeps the view at the end position once the animation stops.
                Animation a = new TranslateAnimation(0, 0, screenHeight, 0);
                a.setFillAfter(true);
                a.setDuration(200);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        state = STATE_SHOWN;

                    }
                });
                // The view is made visible before the slide starts so the whole motion is seen.
                rootView.setVisibility(View.VISIBLE);
                rootView.startAnimation(a);
            } else if (state == STATE_SHOWN) {
                animating = true;
                rootView.bringToFront();
                // Reverse slide, from 0 to screenHeight, which moves the sheet off the bottom of
                // the screen.
                Animation a = new TranslateAnimation(0, 0, 0, screenHeight);
                a.setFillAfter(true);
                a.setDuration(200);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        state = STATE_HIDDEN;
                        // Hides the sheet and removes the fragment only while it is still added
                        // and visible. An exception from the transaction is logged, not rethrown.
                        if (RestaurantCallFragment.this.isAdded() && RestaurantCallFragment.this.isVisible()) {
                            try {
                                RestaurantCallFragment.this.rootView.setVisibility(View.GONE);
                                RestaurantCallFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(RestaurantCallFragment.this).commit();
                            } catch (Exception ex) {
                                CrashReporter.logException(ex);
                            }
                        }
                    }
                });
                rootView.startAnimation(a);
            } // END if shown
        }
    }

    /**
     * With no restaurant this returns before touching any view, so the list, cancel button and
     * call-out keep their layout defaults.
     */
    private void setupViews(View root) {
        if(restaurant == null)
            return;

        adjustStatusBar(root);

        // Starts as an empty list. getPhoneList may replace it with null, and the adapter's
        // getCount treats a null or empty list as zero rows.
        phoneNumbers = Collections.emptyList();
        if (restaurant != null){
            phone = restaurant.getPhone();
            phoneNumbers = restaurant.getPhoneList();
        }

        TextView title = (TextView) root.findViewById(R.id.select_phone_title);
        title.setText(ResourceUtils.getString(R.string.tap_to_call));

        // The adapter closes over selectedPhone, nomnomIdentifier and restaurant, so a row tap
        // reads their values at click time.
        phoneAdapter = new PhoneNumberAdapter(app, R.layout.phone_no_list_item, phoneNumbers, nomnomIdentifier);
        ((ListView) root.findViewById(R.id.phone_nos_list)).setAdapter(phoneAdapter);

        try {
            // If the host activity does not implement CallFragmentListener, the exception is
            // swallowed and callListener stays null.
            callListener = (CallFragmentListener) activity;
        } catch (ClassCastException e) {
        }

        setupOrderOptions(root);

        root.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes clicks on the root layout
            }
        });

        setupCancelButton(root);
    }

    /**
     * The cast assumes the cancel button sits in a RelativeLayout. The top margin equals the
     * status bar height, which keeps the button below the status bar.
     */
    private void setupCancelButton(final View root) {
        View cancel = root.findViewById(R.id.cancel_button);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
        lp.setMargins(0, UiUtils.getStatusBarHeight(ZomatoApp.getInstance().getApplicationContext()), 0, 0);

        cancel.setPadding(
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_big),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_big)
        );

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // restaurant is non-null here, because setupViews returned before wiring this
                // button when it was null.
                AnalyticsTracker.track(AnalyticsEventBuilder.create().setEvent("RestaurantCallScreenDismiss")
                        .setAction(Integer.toString(restaurant.getId()))
                        .build());
                EventTracker.trackEvent(getActivity(), "Restaurant Page", "Call Order Dialog Dismissed", "");
                trackButtonTap("res_call_page_dismiss", "");
                // The dismissal is sent to three trackers first, then the screen is closed.
                closeCallScreen();
            }
        });
    }

    /**
     * Picks at most one call-out, and delivery wins over booking. When neither applies, both the
     * call-out and the "or" separator are hidden.
     */
    private void setupOrderOptions(View root) {

        root.findViewById(R.id.or_text).setVisibility(View.VISIBLE);
        callOutView.setVisible(true);

        if(isOnlineDeliveryAvailable()){

            CallOutView.CallOutData data = new CallOutView.CallOutData(
                    restaurant.getDeliveryTitle(),
                    restaurant.getDeliveryDescription(),
                    AppUtils.orDefaultOrderLabel(restaurant.getOrderButtonText()),
                    false,
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            startOnlineOrdering();
                        }
                    },
                    CallOutView.Constants.O2_ACTION_TYPE,
                    R.drawable.icon_delivery
            );

            callOutView.bindData(data);
        }
        else if (isBookingAvailable()){

            BookingInfo info = restaurant.getBookingInfo();

            // Booking text comes from BookingInfo, and isMezzoSupport is passed as the
            // instant-booking flag.
            CallOutView.CallOutData data = new CallOutView.CallOutData(
                    info.getTitle(),
                    info.getDescription(),
                    info.getButtonText(),
                        restaurant.isMezzoSupport(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startBookingFlow();
                        }
                    },
                    CallOutView.Constants.BOOK_ACTION_TYPE,
                    R.drawable.icon_book
            );

            callOutView.bindData(data);


        }else{
            root.findViewById(R.id.or_text).setVisibility(View.GONE);
            callOutView.setVisible(false);
        }
    }

    /**
     * When the status bar is translucent, a placeholder view is sized to the status bar's height
     * so content starts below it; otherwise the placeholder is removed.
     */
    private void adjustStatusBar(View root) {
        View statusBarView = root.findViewById(R.id.dummy_status_bar);
        if (DeviceUtils.hasTranslucentStatusBar()) {
            statusBarView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams statusBarLayoutParams = statusBarView.getLayoutParams();
            statusBarLayoutParams.height = UiUtils.getStatusBarHeight(ZomatoApp.getInstance().getApplicationContext());
            statusBarView.setLayoutParams(statusBarLayoutParams);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }


    /**
     * Unlike startOnlineOrdering, this leaves the sheet open after starting the booking flow.
     */
    void startBookingFlow(){

            BookingManager.startTracking(getActivity(), restaurant, "restaurantBanner");

            String channelName = "restaurant page";
            String subChannel = "callScreenTrFlow";
            TrackingUtils.trackEntryButton(restaurant, "restaurantBanner", channelName, subChannel);

            trackBookingStarted(restaurant);
    }


    /**
     * Builds one "TRBookingStarted" screen event. Any exception while building or logging it is
     * caught and sent to CrashReporter, so the booking start itself goes ahead.
     */
    private void trackBookingStarted(Restaurant2 restaurant) {
        try {
            HashMap<String, Object> eventData = new HashMap<>();
            if (!StringUtils.isBlank(triggerIdentifier)) {
                eventData.put("source", "RestaurantPage");
            }
            if (restaurant != null) {
                eventData.putAll(Analytics.getAllRestaurantParams(restaurant));
            }

            if (restaurant != null) {
                // Joins the types with commas and no trailing comma. With ["Cafe","Bar"],
                // ++estIndex gives 1 (<2, so "Cafe,") and then 2 (not <2, so "Bar"), which yields
                // "Cafe,Bar".
                String establistmentTypeArray = "";
                int estIndex = 0;
                for (String estType: restaurant.getEstablishmentTypes()) {
                    if (++estIndex < restaurant.getEstablishmentTypes().size()) {
                        establistmentTypeArray += estType + ",";
                    } else {
                        establistmentTypeArray += estType;
                    }
                }

                eventData.put("EstablishmentType", establistmentTypeArray);

                String resType = "";
                // The isMedioSupport flag wins. Otherwise the provider string maps to a label, and
                // an unmatched provider leaves resType empty.
                if (restaurant.isMedioSupport()) {
                    resType = "Medio";
                } else {

                    switch (restaurant.getMezzoProvider()) {
                        case "ZOMATO_BOOK":
                            resType = "ZomatoBook";
                            break;
                        case "BOOKATABLE":
                            resType = "BookATable";
                            break;
                        case "SHAWMAN":
                            resType = "Shawman";
                            break;
                        case "DIMMI":
                            resType = "Dimmi";
                            break;
                    }
                }
                eventData.put("RestaurantType", resType);

                // HasOffer and HasEvent are sent as 1 or 0, while HasSpecialEvent is sent as a
                // boolean.
                eventData.put("HasOffer", (!CollectionUtils.isNullOrEmpty(restaurant.getOffers()) ? 1 : 0));
                eventData.put("HasSpecialEvent", !CollectionUtils.isNullOrEmpty(restaurant.getSpecialEvents()));
                eventData.put("HasEvent", (!CollectionUtils.isNullOrEmpty(restaurant.getEvents()) ? 1 : 0));

            }

            Analytics.logScreen("TRBookingStarted", eventData);

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Unlike isOnlineDeliveryAvailable, this does not check restaurant for null; it relies on
     * setupViews having returned early when no restaurant was given.
     */
    private boolean isBookingAvailable(){
        return ((restaurant.isMedioSupport() || restaurant.isMezzoSupport())
                && restaurant.getBookingInfo() != null
                && restaurant.getBookingInfo().isAvailable() ) ;
    }

    /**
     * Delivery shows only when it is offered, delivering right now, and both call-out texts are
     * non-blank, because bindData would otherwise hide an empty row.
     */
    private boolean isOnlineDeliveryAvailable(){
        return restaurant != null
                && restaurant.isHasOnlineDelivery()
                && restaurant.isDeliveringNow()
                && !StringUtils.isBlank(restaurant.getDeliveryTitle())
                && !StringUtils.isBlank(restaurant.getDeliveryDescription());
    }


    /**
     * Passes the restaurant, subzone and vendor ids plus source and flow labels to the ordering
     * SDK, tracks the tap, then closes the sheet.
     */
    void startOnlineOrdering(){
        if (restaurant != null) {
            Bundle extras = new Bundle();
            extras.putString("Source", "RestaurantCallDialog");
            extras.putInt("res_id", restaurant.getId());
            extras.putInt("subzone_id", restaurant.getSubzoneId());
            extras.putInt("vendor_id", restaurant.getVendorId());
            extras.putInt("subzone_id", restaurant.getSubzoneId());
            AnalyticsTracker.track(AnalyticsEventBuilder.create().setEvent("O2RestaurantCallScreen")
                    .setAction(Integer.toString(restaurant.getId()))
                    .build());
            extras.putString("Flow", "RestaurantCallScreen");
            OrderSDK.startOnlineOrdering(restaurant.getId(), restaurant.getIsPreAddress(), getActivity(), extras);
            trackButtonTap("opened_o2_menu", triggerIdentifier);
            EventTracker.trackEvent(activity, "Restaurant Page", "Call Order Dialog Clicked", "");
            closeCallScreen();
        }
    }

    /**
     * Does nothing on tablets. On phones it relies on the host being a RestaurantPage; any
     * throwable, such as a failed cast, is logged instead of crashing.
     */
    private void closeCallScreen() {
        try{
            if(!DeviceUtils.isTablet(activity))
                ((RestaurantPage)activity).onBackPressed();
        }catch (Throwable throwable){
            CrashReporter.logException(throwable);
        }
    }

    /**
     * itemIdentifier is accepted but not stored; rows read the fragment's nomnomIdentifier
     * directly.
     */
    private class PhoneNumberAdapter extends ArrayAdapter<String> {

        private List<String> numbers;

        public PhoneNumberAdapter(Context context, int textViewResourceId, List<String> numbers,String itemIdentifier) {
            super(context, textViewResourceId, numbers);
            this.numbers = numbers;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never asked for a position in it.
            return (numbers == null || numbers.isEmpty()) ? 0 : numbers.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String number = numbers.get(position);

            // A recycled view is reused only if it contains R.id.order_date; otherwise a fresh
            // phone_no_list_item row is inflated.
            if (convertView == null || convertView.findViewById(R.id.order_date) == null) {
                convertView = inflater.inflate(R.layout.phone_no_list_item, null);
            }


            ((ZTextView) convertView.findViewById(R.id.phone_no)).setText(number);

            // Each row's listener captures its own number. The tap is tracked only for the two
            // known identifier values, and the call is placed only while the activity is still
            // valid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPhone = number;

                    if ("nomnom_call_button".equals(nomnomIdentifier))
                        EventTracker.trackCallInitiatedButton(restaurant.getId());
                    else if ("nomnom_phone_number".equals(nomnomIdentifier))
                        EventTracker.trackCallInitiatedPhone(restaurant.getId());

                    if(ActivityUtils.isActivityValid(getActivity()))
                        callRestaurant();
                }
            });

            return convertView;
        }
    }

    /**
     * Does nothing until a number has been tapped. ACTION_CALL dials immediately and needs the
     * CALL_PHONE permission; without it the permission is asked for and the screen stays open,
     * and a grant calls again from onRequestPermissionsResult. If the start fails, the Throwable
     * is logged and the tracking and close below still run.
     */
    public void callRestaurant() {
        if (!StringUtils.isBlank(selectedPhone)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
                return;
            }
            logAnalytics("Restaurant Page", "Call Order Dialog ZCaller Clicked", "");

            // Builds a tel: URI; for example, "12345" becomes "tel:12345". ACTION_CALL dials at
            // once, without showing a dialer.
            callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectedPhone));
            AnalyticsTracker.track(AnalyticsEventBuilder.create()
                    .setEvent("button")
                    .setAction("callRestaurant")
                    .setLabel(Integer.toString(restaurant.getId()))
                    .build());
            try {
                // Started through the activity with request code 20, so any result goes to the
                // activity, not to this fragment.
                getActivity().startActivityForResult(callIntent, 20);
            } catch (Throwable t) {
                CrashReporter.logException(t);
            }

            // Runs after the call attempt, whether or not startActivityForResult threw.
            trackButtonTap("called_restaurant", triggerIdentifier);
            closeCallScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so only grantResults[0] is checked. A grant retries
        // callRestaurant with the selectedPhone stored by the earlier tap.
        if (requestCode == REQUEST_CODE_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && ActivityUtils.isActivityValid(getActivity()))
            callRestaurant();
    }

    /**
     * The first argument goes in the tracker's category slot, under the fixed screen name
     * "restaurant_call_page".
     */
    public void trackButtonTap(String category, String action) {
        AnalyticsTracker.trackEvent(category, "restaurant_call_page", action, "", "button_tap");
    }

    public static interface CallFragmentListener {
    }

    /**
     * Uses the application object rather than the activity, so it can log after the activity is
     * gone.
     */
    private void logAnalytics(String category, String action, String label) {
        EventTracker.trackEvent(app, category, action, label);
    }

}
