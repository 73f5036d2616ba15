package com.application.zomato.restaurant;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.ads.admob.AdLoader;
import com.application.zomato.ads.spotlight.AdsController;
import com.application.zomato.ads.spotlight.AdsListener;
import com.application.zomato.activities.BuffetDetailsActivity;
import com.application.zomato.activities.Navigator;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.listeners.AppCallbacks;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.spotlight.SpotlightAdGroup;
import com.application.zomato.red.RedWebView;
import com.application.zomato.red.support.BannerCallback;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.red.screens.banner.RedVisitsView;
import com.application.zomato.search.SlotAdapter;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.views.customViews.MagicCellView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.android.book.activities.CheckAvailabilityActivity;
import com.zomato.android.book.constants.RatingConstants;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.model.Dialog2;
import com.zomato.commons.data.PageData;
import com.zomato.model.RedMembership;
import com.zomato.model.ResultsPage;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.ShowcaseData;
import com.zomato.ui.android.dialog.ShowcaseDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.tooltip.Tooltip;
import java.util.ArrayList;

/**
 * Restaurant page screen. It binds the Red membership banner and dialogs, AdMob and spotlight ads,
 * special events, moderation alert and the table-booking slot finder. Most views come from
 * rootView, so the setup methods require the layout to be inflated first.
 */
public class RestaurantFragment extends ZomatoSupportFragment implements
        AdsListener,
        AppCallbacks,
        AppLocationListener,
        UserActionListener,
        RatingFragment.RatingListener,
        UploadListener, Tooltip.TooltipListener {

    private Restaurant2 restaurant;
    public static final String TAG = RestaurantFragment.class.getSimpleName();
    ZTouchInterceptRecyclerView recyclerView;
    AdsController adsController;
    boolean isRefreshing;
    private AppCompatActivity activity;
    private View rootView;
    private RedVisitsView redViewHelper;
    View headerView;

    private FrameLayout adContainer;

    boolean stateFlag;
    boolean otherStateFlag;
    BroadcastReceiver receiver;
    CityInfo bookingInfo;

    public boolean isSelected;
    public boolean isDialogShowing;
    private String referrer;
    /**
     * Second table-finder holder. Every change to tableBookingHolder's slots, texts and listeners
     * is mirrored onto this one.
     */
    TableFinderHolder tableBookingInfoHolder;
    private boolean isReady;
    private PageData pageData;
    private int restaurantId;

    class PhotoClickListener implements View.OnClickListener
    {
        int photoIndex = 0;

        public PhotoClickListener(int index)
        {
            this.photoIndex = index;
        }

        @Override
        public void onClick(View view)
        {
            // A selected index of 0, or a tap on a different thumbnail, opens the gallery at this
            // photo. A second tap on the thumbnail that is already selected (and non-zero) opens
            // the full photos page instead.
            if (selectedPhotoIndex == 0 || selectedPhotoIndex != photoIndex) {
                openPhotoGallery(photoIndex);
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            } else {
                openPhotosPage();
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            }
        }
    }

    private class VendorOfferHolder {
        View itemView;
        LinearLayout offerRoot;
        LinearLayout offersContainer;
        ZVendorOfferViewHolder offerViewHolder;
        CallOrderBookDailyMenuButton orderButton;
        ZTextView offerText;

        /**
         * The section header inside the offer block is always hidden here.
         */
        VendorOfferHolder(View vendorOffers) {
            itemView = vendorOffers;
            offerRoot = (LinearLayout) vendorOffers.findViewById(R.id.vendor_offer_root);
            offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton = (CallOrderBookDailyMenuButton) vendorOffers.findViewById(R.id.vendor_offer_order_button);
            offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }

    /**
     * View lookups for one table-finder block. The page creates two and keeps them showing the
     * same data.
     */
    public static class TableFinderHolder {
        View rootView;
        TextView bookingDateTimeText;
        TextView modifyRestaurantText;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        RelativeLayout infoRoot;
        ZTextView confirmationInfo;
        TableFinderHolder(View tableFinderHolder) {
            this.rootView = tableFinderHolder;
            modifyRestaurantText = (TextView) tableFinderHolder.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) tableFinderHolder.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) tableFinderHolder.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) tableFinderHolder.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) tableFinderHolder.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) tableFinderHolder.findViewById(R.id.table_booking_confirmation_info);

        }
    }

    private static class SpotlightHolder {
        ZTouchInterceptRecyclerView spotlightRecycler;
        MeasurableRelativeLayout spotlightContainer;

        public SpotlightHolder(View holder) {
            spotlightRecycler = (ZTouchInterceptRecyclerView) holder.findViewById(R.id.spotlight_recyclerview);
            spotlightContainer = (MeasurableRelativeLayout) holder.findViewById(R.id.spotlight_container);
        }
    }

    /**
     * Uses the no-argument parent constructor and fills only icon, cost, lunch and cost-string
     * views. The breakfast and lunch-menu fields stay null.
     */
    private static class CftCostHolder extends CftHolder {
        CftCostHolder(View holder) {
            cftText = (TextView) holder.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) holder.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) holder.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) holder.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }

    private static class CftHolder {
        IconFont cftIcon;

        TextView cftText;
        TextView cftLunchText;
        TextView cftString;

        ZTextView lunchMenuText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;

        CftHolder() {
        }

        CftHolder(View itemView) {

            cftIcon = (IconFont) itemView.findViewById(R.id.cft_iconview);
            cftText = (TextView) itemView.findViewById(R.id.cft);
            cftLunchText = (TextView) itemView.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) itemView.findViewById(R.id.for_lunch_menu_text);

            cftBreakfast = (ZTextView) itemView.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) itemView.findViewById(R.id.for_breakfast_text);

            cftString = (TextView) itemView.findViewById(R.id.cft_string);
        }
    }

    private static class ProgressHolder {
        View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        ProgressHolder(View v) {
            progressContainer = v.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) v.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) v.findViewById(R.id.restaurant_progress_bar);
        }
    }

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
    public void showRedCallShowcase() {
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
            ShowcaseDialog callRiderDialog = ShowcaseDialog.showShowcase(activity, drawable, showcaseData);
            callRiderDialog.show();
        } else {
            ShowcaseDialog callRiderDialog = ShowcaseDialog.showShowcase(activity, null, showcaseData);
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

    private void setupModerationAlert() {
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
            if (restaurant.getSpecialEvents() == null) {
                // Creates the list when absent so the insert below has a target.
                restaurant.setSpecialEvents(new ArrayList<>(1));
            }

            restaurant.getSpecialEvents().add(0, offers.get(0));
        }

        if (!CollectionUtils.isNullOrEmpty(restaurant.getSpecialEvents())) {
            specialEventContainer.setVisibility(View.VISIBLE);

            try {
                for (PromoBanner specialEvent : restaurant.getSpecialEvents()) {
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
                startActivityForResult(intent, RatingConstants.REQUEST_CODE_CHANGE_RESTAURANT);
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
                startActivityForResult(intent, RatingConstants.REQUEST_CODE_CHANGE_RESTAURANT);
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
            String bookingDateTimeInfo = com.zomato.android.book.utils.DateUtils.parseDate("EEE d MMM",
                    com.zomato.android.book.utils.DateUtils.formatDate("dd/MM/yyyy", tableFinderData.getSelectedDate()))
                    + ", " + guests + ", " + tableFinderData.getSelectedDisplayTime();

            tableBookingHolder.bookingDateTimeText.setText(bookingDateTimeInfo);
            tableBookingInfoHolder.bookingDateTimeText.setText(bookingDateTimeInfo);
        }
    }
}
