package com.application.zomato.restaurant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.RecommendationsPage;
import com.application.zomato.ads.AdLoader;
import com.application.zomato.ads.listeners.AdsCallback;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.CurrentSession;
import com.application.zomato.app.listeners.LocationCallback;
import com.application.zomato.app.listeners.PageLoadListener;
import com.application.zomato.model.FeaturedPartner;
import com.application.zomato.model.MenuCategory;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.MenuItem2;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.RestaurantPageData;
import com.application.zomato.review.individual.IndividualReview;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.model.Photo;
import com.zomato.commons.models.RestaurantInfo;
import com.zomato.model.Review;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.tooltip.TooltipManager;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RestaurantFragment extends ZomatoSupportFragment implements AdsCallback, LocationCallback, PageLoadListener, UserActionListener, RestaurantRatingFragment.RatingListener, UploadListener, TooltipManager.TooltipListener {

    public static final String TAG = RestaurantFragment.class.getSimpleName();
    private Restaurant2 restaurant;
    private View rootView;
    private int screenWidth;
    private ZSeparator separator;
    private Context context;
    private AppCompatActivity activity;

    RestaurantPageData pageData;
    AdLoader adLoader;
    public boolean isDataLoaded;
    public boolean isViewCreated;
    boolean isMenuLoaded;
    boolean isReviewsLoaded;
    BroadcastReceiver broadcastReceiver;
    boolean isAdLoaded;
    boolean isTracked;

    private NativeExpressAdView adView;


    private String photoUploadSource;

    private String referrer;
    private boolean hasCardInfo;
    private boolean hasPendingListing;

    private RestaurantInfo restaurantInfo;
    private Bundle arguments;


    class PhotoClickListener implements View.OnClickListener {

        int photoIndex = 0;

        public PhotoClickListener(int photoIndex) {
            this.photoIndex = photoIndex;
        }

        @Override
        public void onClick(View v) {
            // A selectedPhotoIndex of 0 never marks the all-photos tile, so a tap at index 0
            // always opens the gallery. storePhotos sets the index to 3 only when the photo count
            // is above 4, which makes the fourth tile the entry to the full photos page.
            if (selectedPhotoIndex != 0 && selectedPhotoIndex == photoIndex) {
                //Touched the last photo
                openAllPhotos();
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            } else {
                openPhotoGallery(photoIndex);
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            }
        }
    }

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
            restaurantPhotosSnippet.setOnImageClickListener(new ZRestaurantPhotosSnippet.OnImageClickListener() {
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
    }

    private class VendorOfferHolder{
        View itemView;
        LinearLayout offersContainer, offerRoot;
        ZTextView offerText;
        CallOrderBookDailyMenuButton orderButton;
        ZVendorOfferViewHolder offerViewHolder;

        VendorOfferHolder(View view){
            itemView            = view;
            offerRoot           = (LinearLayout) view.findViewById(R.id.vendor_offer_root);
            offerText           = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
            offersContainer     = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
            orderButton         = (CallOrderBookDailyMenuButton) view.findViewById(R.id.vendor_offer_order_button);
            offerViewHolder     = new ZVendorOfferViewHolder(offersContainer);
            // The offers' own section header is hidden in this layout.
            offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
        }
    }

    public static class TableFinderHolder {
        View rootView;
        RecyclerView slotsRecyclerView;
        TextView modifyRestaurantText, bookingDateTimeText, noSlotsText;
        RelativeLayout infoRoot;
        ZTextView confirmationInfo;

        TableFinderHolder(View view) {
            rootView                = view;
            modifyRestaurantText    = (TextView) view.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText     = (TextView) view.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView       = (RecyclerView) view.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText             = (TextView) view.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot                = (RelativeLayout) view.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo        = (ZTextView) view.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    private static class CftCostHolder extends CftHolder {

        /**
         * This uses the empty superclass constructor and binds the cost container ids.
         * lunchMenuText, cftBreakfast and breakfastText stay null in this holder.
         */
        CftCostHolder(View view) {
            cftText = (TextView)view.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView)view.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView)view.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont)view.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }

    private static class CftHolder {
        TextView cftText;
        TextView cftLunchText;
        TextView cftString;
        IconFont cftIcon;

        ZTextView lunchMenuText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;

        CftHolder() {

        }

        /**
         * Binds every field, including the lunch and breakfast views that CftCostHolder leaves
         * unset.
         */
        CftHolder(View view) {
            cftIcon = (IconFont)view.findViewById(R.id.cft_iconview);
            cftText = (TextView)view.findViewById(R.id.cft);
            cftLunchText = (TextView)view.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView)view.findViewById(R.id.for_lunch_menu_text);
            cftBreakfast = (ZTextView)view.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView)view.findViewById(R.id.for_breakfast_text);
            cftString = (TextView)view.findViewById(R.id.cft_string);
        }
    }

    private static class SpotlightHolder {
        ZTouchInterceptRecyclerView spotlightRecycler;
        MeasurableRelativeLayout spotlightContainer;

        public SpotlightHolder(View view){
            spotlightRecycler   = (ZTouchInterceptRecyclerView)view.findViewById(R.id.spotlight_recyclerview);
            spotlightContainer  = (MeasurableRelativeLayout)view.findViewById(R.id.spotlight_container);
        }
    }

    private static class ProgressHolder {
        View progressContainer;
        ZProgressView progressBar;
        NoContentView noContentView;

        ProgressHolder(View view) {
            progressContainer = view.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) view.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) view.findViewById(R.id.restaurant_progress_bar);

        }
    }
}
