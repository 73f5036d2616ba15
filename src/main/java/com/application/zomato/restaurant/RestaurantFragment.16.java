package com.application.zomato.restaurant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.ads.callbacks.AdCallback;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.app.listeners.BlackTitleLogoClickListener;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.RamadanTiming;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.SubtitleInfo;
import com.application.zomato.rating.AppRatingPopup;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.core.common.LoginListener;
import com.zomato.core.common.LoginManager;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.tooltip.TooltipHelper;
import java.util.ArrayList;

public class RestaurantFragment extends ZomatoSupportFragment implements AdCallback, BlackTitleLogoClickListener, AppLocationListener, UserActionListener, RestaurantRatingFragment.RatingListener, UploadListener, TooltipHelper.TooltipHost{
    public static final String TAG = RestaurantFragment.class.getSimpleName();
    private Restaurant2 restaurant;
    private int screenWidth;
    private LayoutInflater inflater;
    private Context context;
    private LoginListener eventListener;
    private View rootView;
    private AppCompatActivity activity;
    private ArrayList<String> photoUrls;
    private boolean isAltDataSource;
    CityInfo bookingInfo;
    AlertDialog smartCardDialog;
    ArrayList<CollectionItem> items;
    public boolean isSelected;
    public boolean isDialogShowing;
    boolean isRefreshing;
    boolean isLoaded;
    BroadcastReceiver receiver;
    View headerView;
    boolean isShown;
    private String photoUploadSource;
    private boolean hasPendingListing;
    private String referrer;

    /**
     * Holds the index of the thumbnail it is attached to, so each thumbnail needs its own listener
     * instance.
     */
    class PhotoClickListener implements View.OnClickListener
    {
        int photoIndex = 0;
        public PhotoClickListener(int index)
        {
            photoIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The first tap on a thumbnail, or a tap on a different one, opens the gallery at that
            // index. A repeat tap on the already selected nonzero index opens the full photos
            // page.
            if (selectedPhotoIndex == 0 || selectedPhotoIndex!=photoIndex) {
                openPhotoGallery(photoIndex);
                trackButtonTap("opened_photo",referrer);
                trackConversion("PhotoViewed");
            } else {
                openAllPhotos();
                trackButtonTap("opened_photos_page","plus_thumbnail");
                trackConversion("PhotosViewed");
            }
        }
    }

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
            // The shared offer section header is hidden because this holder shows its own offer
            // text.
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
     * Reads the cost layout's own ids. The lunch menu and breakfast fields stay null, so callers
     * must not touch them through this holder.
     */
    private static class CftCostHolder extends CftHolder {
        CftCostHolder(View layout) {
            this.cftText = (TextView) layout.findViewById(R.id.textview_cost_container_cft);
            this.cftLunchText = (TextView) layout.findViewById(R.id.textview_cost_container_cft_lunch);
            this.cftString = (TextView) layout.findViewById(R.id.textview_cost_container_cft_string);
            this.cftIcon = (IconFont) layout.findViewById(R.id.iconfont_restaurant_page_cft);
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

        CftHolder(View layout) {
            this.cftIcon = (IconFont) layout.findViewById(R.id.cft_iconview);
            this.cftText = (TextView) layout.findViewById(R.id.cft);
            this.cftString = (TextView) layout.findViewById(R.id.cft_string);
            this.cftLunchText = (TextView) layout.findViewById(R.id.cft_lunch);
            this.lunchMenuText = (ZTextView) layout.findViewById(R.id.for_lunch_menu_text);
            this.cftBreakfast = (ZTextView) layout.findViewById(R.id.cft_breakfast);
            this.breakfastText = (ZTextView) layout.findViewById(R.id.for_breakfast_text);
        }
    }

    private static class SpotlightHolder {
        ZTouchInterceptRecyclerView spotlightRecycler;
        MeasurableRelativeLayout spotlightContainer;

        public SpotlightHolder(View layout) {
            this.spotlightRecycler = (ZTouchInterceptRecyclerView) layout.findViewById(R.id.spotlight_recyclerview);
            this.spotlightContainer = (MeasurableRelativeLayout) layout.findViewById(R.id.spotlight_container);
        }
    }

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
        eventListener = new LoginListener(){
            @Override
            public void userHasLoggedIn() {
                hasPendingListing=true;
            }
        };
        LoginManager.addListener(eventListener);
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
        return restaurant.getKey();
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

}
