package com.application.zomato.restaurant;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.activities.reviewpage.ReviewPageActivity;
import com.application.zomato.ads.AdsInitializer;
import com.application.zomato.ads.listeners.AdLoadListener;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.app.listeners.AppStateListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.data.Restaurant;
import com.application.zomato.gallery.PopupDialog;
import com.application.zomato.red.RedBannerHolder;
import com.application.zomato.red.screens.banner.RedVisitsView;
import com.application.zomato.restaurant.reviews.ReviewHighlightsSection;
import com.application.zomato.restaurant.photos.PhotoPagerAdapter;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.views.review.ContactInfoView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.models.ExtraInfo;
import com.zomato.model.Photo;
import com.zomato.data.user.Rate;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.ScrollView.ObservableScrollView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.tooltip.TooltipView;
import java.util.ArrayList;
import java.util.List;

public class RestaurantFragment extends ZomatoSupportFragment implements AdLoadListener, AppStateListener, AppLocationListener,
        UserActionListener, RestaurantRatingFragment.RatingListener,UploadListener, TooltipView.TooltipListener {

    public static final String TAG = RestaurantFragment.class.getSimpleName();
    BroadcastReceiver receiver;
    private BroadcastReceiver broadcastReceiver;
    private AppCompatActivity activity;
    private ArrayList<PromoBanner> offers;
    private Bundle arguments;
    private RestaurantHeaderHolder views;
    private ExtraInfo extraInfo;
    ZTouchInterceptRecyclerView recyclerView;
    ReviewHighlightsSection presenter;
    AdsInitializer adsInitializer;
    private Restaurant restaurant;
    TableFinderHolder tableBookingInfoHolder;

    final private float maxElevation;
    public boolean isSelected = false;
    public boolean isDialogShowing = false;
    boolean isLoaded = false;
    boolean isResumedOnce = false;
    boolean isRefreshing = false;
    int adPositionY = 0;
    boolean hasTableBooking = false;
    private boolean feedbackGiven = false;
    private boolean feedbackPositive;
    private String photoUploadSource;
    private SharedPreferences prefs;
    private boolean isReady;
    private boolean hasCostInfo;
    private boolean hasTrackedView;

    int scrollOffset = 0;

    class PhotoThumbnailClickListener implements View.OnClickListener {
        int position = 0;

        public PhotoThumbnailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // the "plus" thumbnail opens the full photos page instead of a single photo
            if (plusThumbnailPosition != 0 && plusThumbnailPosition == position) {
                openPhotosPage();
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackAppEvent("PhotosViewed");
            } else {
                openPhotoGallery(position);
                trackButtonTap("opened_photo", thumbnailTrackingLabel);
                trackAppEvent("PhotoViewed");
            }
        }
    }

    private static class CftHolder {
        TextView cftString;
        TextView cftLunchText;
        TextView cftText;
        IconFont cftIcon;
        ZTextView lunchMenuText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;

        /**
         * This leaves every view null so a subclass can bind its own ids.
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
     * This binds only four views through the empty superclass constructor. lunchMenuText,
     * cftBreakfast and breakfastText stay null in this holder.
     */
    private static class CftCostHolder extends CftHolder {
        CftCostHolder(View view) {
            cftText = (TextView) view.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) view.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) view.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) view.findViewById(R.id.iconfont_restaurant_page_cft);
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

    public static class TableFinderHolder {
        TextView modifyRestaurantText;
        TextView bookingDateTimeText;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        RelativeLayout infoRoot;
        ZTextView confirmationInfo;
        View rootView;

        TableFinderHolder(View view) {
            // The root is kept so the whole booking section can be shown or hidden as one view.
            rootView = view;
            modifyRestaurantText = (TextView) view.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) view.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) view.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) view.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) view.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) view.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    CityInfo bookingInfo;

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
    private int screenWidth;
    private View rootView;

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
            int asikCosting = (int) restaurant.getCft();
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

            bindCostText(vendorOfferHolder.orderButton);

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
}
