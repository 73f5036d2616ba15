package com.application.zomato.restaurant;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.tracking.EventTracker;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.android.book.uber.UberRideHelper;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.utils.ViewUtils;
import com.zomato.data.handlers.DataHandler;
import com.zomato.data.models.MembershipInfo;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.util.FontLoader;
import java.util.ArrayList;

public class RestaurantFragment extends ZomatoSupportFragment implements com.application.zomato.ads.AdsHelper.AdListener, com.application.zomato.app.AppCallbacks.DataListener, com.application.zomato.app.AppCallbacks.AppLocationListener, com.application.zomato.UserActionHelper.UserActionListener, RestaurantRatingFragment.RatingListener, com.application.zomato.upload.UploadListener, com.zomato.ui.android.tooltip.TooltipManager.TooltipListener {
    public static final String TAG = RestaurantFragment.class.getSimpleName();
    private AppCompatActivity activity;
    private String referrer;
    private RestaurantActionsSnippet actionsSnippet;
    private Restaurant2 restaurant;
    private NativeExpressAdView adView, bottomAdView;
    private FrameLayout adContainer, adContainer2;
    private ZSeparator admobSeparator, bottomAdSeparator;
    public boolean isDialogShowing;
    private boolean hasRejectedOrder;
    private MembershipInfo membership;
    private double maxDistance;
    private Toolbar toolbar;
    View overlayView;
    private boolean isMapVisible;
    private int actionBarHeight, screenWidth;
    private int toolbarHeight;
    boolean isOrderShown;
    private ArrayList<Restaurant2> foodiesAlsoViewed;

    private View rootView;
    private Dialog dialog;
    public boolean isSelected;

    boolean isRefreshing;
    boolean isPageVisible;

    private UberRideHelper uberRideHelper;

    BroadcastReceiver receiver;

    private Context context;
    private int restaurantId;
    private DataHandler dataHandler;

    /**
     * Click handler for one photo thumbnail. It holds that thumbnail's index in the photo strip.
     */
    class PhotoClickListener implements View.OnClickListener {
        int photoIndex = 0;

        public PhotoClickListener(int photoIndex) {
            this.photoIndex = photoIndex;
        }

        @Override
        public void onClick(View view) {
            // the "plus" thumbnail opens the whole photo gallery, any other one opens that photo
            if (RestaurantFragment.this.plusThumbnailIndex != 0 && RestaurantFragment.this.plusThumbnailIndex == photoIndex) {
                RestaurantFragment.this.openPhotoGallery();
                RestaurantFragment.this.trackButtonTap("opened_photos_page", "plus_thumbnail");
                RestaurantFragment.this.trackConversion("PhotosViewed");
            } else {
                RestaurantFragment.this.openPhoto(photoIndex);
                RestaurantFragment.this.trackButtonTap("opened_photo", RestaurantFragment.this.photoClickSource);
                RestaurantFragment.this.trackConversion("PhotoViewed");
            }
        }
    }

    /**
     * Caches the table-finder views looked up once from the inflated layout.
     */
    public static class TableFinderHolder {
        View rootView;
        ZTextView confirmationInfo;
        TextView modifyRestaurantText, bookingDateTimeText, noSlotsText;
        RecyclerView slotsRecyclerView;
        RelativeLayout infoRoot;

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
     * Caches the spotlight container and its recycler from the spotlight layout.
     */
    private static class SpotlightHolder {
        MeasurableRelativeLayout spotlightContainer;
        ZTouchInterceptRecyclerView spotlightRecycler;

        public SpotlightHolder(View spotlightView) {
            spotlightRecycler = (ZTouchInterceptRecyclerView) spotlightView.findViewById(R.id.spotlight_recyclerview);
            spotlightContainer = (MeasurableRelativeLayout) spotlightView.findViewById(R.id.spotlight_container);
        }
    }

    /**
     * Caches the cost-for-two views. The no-argument constructor leaves every field null so
     * subclasses can fill in their own ids.
     */
    private static class CftHolder {
        IconFont cftIcon;
        TextView cftText;
        TextView cftLunchText;
        ZTextView lunchMenuText, cftBreakfast, breakfastText;
        TextView cftString;

        CftHolder() {}

        CftHolder(View rootView) {
            cftIcon = (IconFont) rootView.findViewById(R.id.cft_iconview);
            cftText = (TextView) rootView.findViewById(R.id.cft);
            cftLunchText = (TextView) rootView.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) rootView.findViewById(R.id.for_lunch_menu_text);
            cftBreakfast = (ZTextView) rootView.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) rootView.findViewById(R.id.for_breakfast_text);
            cftString = (TextView) rootView.findViewById(R.id.cft_string);
        }
    }

    private static class CftCostHolder extends CftHolder {

        /**
         * The no-argument super constructor runs here, so lunchMenuText, cftBreakfast and
         * breakfastText stay null in this holder and must not be used through it.
         */
        CftCostHolder(View rootView) {
            cftText = (TextView) rootView.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) rootView.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) rootView.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) rootView.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }


    private class VendorOfferHolder {

        View itemView;
        LinearLayout offerRoot, offersContainer;
        ZTextView offerText;
        ZVendorOfferViewHolder offerViewHolder;
        CallOrderBookDailyMenuButton orderButton;

        VendorOfferHolder(View rootView) {
            itemView = rootView;
            offerRoot = (LinearLayout) rootView.findViewById(R.id.vendor_offer_root);
            // Both lookups search inside offerRoot, so the layout must contain vendor_offer_root
            // or construction throws.
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) rootView.findViewById(R.id.vendor_offer_order_button);
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
            // The offers section header is hidden in every instance, so only the offer text and
            // the offers list show.
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }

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

    private void showPhoneNumber() {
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
            CharSequence timingStr = buildTimingsText(restaurant.getTimings());

            // The single text view is filled but kept hidden. The visible timings come from the
            // list overload on the next line.
            timingsTxt.setText(timingStr, TextView.BufferType.SPANNABLE);
            timingsTxt.setVisibility(View.GONE);
            showTimings(restaurant.getTimings());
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
                restaurant.getTimings() != null &&
                restaurant.getTimings().size() > 0);
    }


}
