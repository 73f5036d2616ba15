package com.application.zomato.restaurant;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.activities.ShowPhotos;
import com.application.zomato.ads.listeners.AdsListener;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.interfaces.BackPressListener;
import com.application.zomato.app.interfaces.FragmentResultListener;
import com.application.zomato.rating.AppRatingPopup;
import com.application.zomato.model.BookingInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserData;
import com.application.zomato.main.Home;
import com.application.zomato.network.StatusListener;
import com.application.zomato.restaurant.presenter.RestaurantPresenter;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.utils.FragmentUtils;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.model.BookingItem;
import com.zomato.model.Photo;
import com.zomato.model.Rating;
import com.zomato.model.Review2;
import com.zomato.data.user.UserProfile;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.tooltip.TooltipHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for a single restaurant page. It receives upload results, back presses and rating
 * callbacks. Most state lives in the `restaurant` field, and each handler changes that object in
 * place before rebinding the presenter.
 */
public class RestaurantFragment extends ZomatoSupportFragment implements AdsListener, BackPressListener, FragmentResultListener, StatusListener, RestaurantRatingFragment.RatingListener, UploadListener, TooltipHelper.TooltipListener {

    public static final String TAG = RestaurantFragment.class.getSimpleName();

    private static final String REVIEW_FLOW = "review_flow";
    private static final String RATING_FLOW = "rating_flow";
    private RestaurantActionsSnippet actionsSnippet;
    private TextView titleText;
    private boolean tooltipPending;
    private SharedPreferences prefs;
    private int cardOfferCount;
    private int bankOfferCount;
    private AppCompatActivity activity;
    private boolean isResumed;
    private BookingItem pendingBooking;
    private Restaurant2 restaurant;
    private int restaurantId;
    BookingInfo bookingInfo;
    RestaurantPresenter presenter;
    public boolean dataLoaded;
    public boolean viewCreated;
    boolean menuShown;
    boolean trackingDone;
    BroadcastReceiver broadcastReceiver;
    View headerView;
    boolean scrolled;
    boolean refreshPending;

    class PhotoClickListener implements View.OnClickListener {
        int photoIndex = 0;

        public PhotoClickListener(int index) {
            super();
            this.photoIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Index 0 never reaches the photos page. The full list opens only when this thumbnail
            // is the selected one and that selection is non-zero; every other tap opens the
            // gallery at this index.
            if (selectedPhotoIndex != 0 && selectedPhotoIndex == photoIndex) {
                openShowPhotos();
                trackButtonTap("opened_photos_page", "plus_thumbnail");
                trackConversion("PhotosViewed");
            } else {
                openPhotoGallery(this.photoIndex);
                trackButtonTap("opened_photo", referrer);
                trackConversion("PhotoViewed");
            }
        }
    }

    public static class TableReservationHolder {
        View rootView;
        TextView modifyText;
        TextView bookingDateTime;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        RelativeLayout infoContainer;
        ZTextView confirmationInfo;

        TableReservationHolder(View view) {
            this.rootView = view;
            this.modifyText = (TextView) view.findViewById(R.id.tr_modify_restaurant_page);
            this.bookingDateTime = (TextView) view.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            this.slotsRecyclerView = (RecyclerView) view.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            this.noSlotsText = (TextView) view.findViewById(R.id.table_finder_no_slots_restaurant_page);
            this.infoContainer = (RelativeLayout) view.findViewById(R.id.tr_info_root_restaurant_page_container);
            this.confirmationInfo = (ZTextView) view.findViewById(R.id.table_booking_confirmation_info);
        }
    }

    private static class CftHolder {
        IconFont cftIcon;
        TextView cftText;
        TextView cftLunchText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;
        ZTextView lunchMenuText;
        TextView cftString;

        CftHolder() {
            super();
        }

        CftHolder(View topLayout) {
            super();
            this.cftIcon = (IconFont) topLayout.findViewById(R.id.cft_iconview);
            this.cftText = (TextView) topLayout.findViewById(R.id.cft);
            this.cftLunchText = (TextView) topLayout.findViewById(R.id.cft_lunch);
            this.lunchMenuText = (ZTextView) topLayout.findViewById(R.id.for_lunch_menu_text);
            this.cftBreakfast = (ZTextView) topLayout.findViewById(R.id.cft_breakfast);
            this.breakfastText = (ZTextView) topLayout.findViewById(R.id.for_breakfast_text);
            this.cftString = (TextView) topLayout.findViewById(R.id.cft_string);
        }
    }

    /**
     * Calls the no-argument constructor, so the base class's view lookups do not run.
     * `lunchMenuText`, `cftBreakfast` and `breakfastText` stay null for this holder.
     */
    private static class CftCostHolder extends CftHolder {

        CftCostHolder(View topLayout) {
            super();
            this.cftText = (TextView) topLayout.findViewById(R.id.textview_cost_container_cft);
            this.cftLunchText = (TextView) topLayout.findViewById(R.id.textview_cost_container_cft_lunch);
            this.cftString = (TextView) topLayout.findViewById(R.id.textview_cost_container_cft_string);
            this.cftIcon = (IconFont) topLayout.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }
    private static class ProgressHolder {
        View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        ProgressHolder(View topLayout) {
            super();
            this.progressContainer = topLayout.findViewById(R.id.restaurant_progress_and_no_content);
            this.noContentView = (NoContentView) topLayout.findViewById(R.id.restaurant_no_content_view);
            this.progressBar = (ZProgressView) topLayout.findViewById(R.id.restaurant_progress_bar);
        }
    }

    private static class SpotlightHolder {
        ZTouchInterceptRecyclerView spotlightRecycler;
        MeasurableRelativeLayout spotlightContainer;

        public SpotlightHolder(View view) {
            this.spotlightRecycler = (ZTouchInterceptRecyclerView) view.findViewById(R.id.spotlight_recyclerview);
            this.spotlightContainer = (MeasurableRelativeLayout) view.findViewById(R.id.spotlight_container);

        }

    }

    private void openShowPhotos() {
        Intent intent = new Intent(activity, ShowPhotos.class);
        intent.putExtra("restaurant_object", restaurant);
        intent.putExtra("res_id", restaurant.getId());
        intent.putExtra("res_name", restaurant.getName());
        intent.putExtra("source", "restaurant_page");
        intent.putExtra("trigger_identifier", "shopfront");
        // Adding photos is offered only when the restaurant is neither opening soon nor
        // temporarily closed, and its photo add mode is 1.
        intent.putExtra("isShowPhotosAdd", !restaurant.isOpeningSoon() && !restaurant.isTempClosedFlag() && restaurant.getPhotoAddMode() == 1);
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {

        // The checks run in a fixed order: the rating overlay closes first, then an expanded call
        // popup, then the tooltip exit. Only the first one that applies consumes the press.
        try {
            if (FragmentUtils.isFragmentAdded("RESTAURANT_RATING_FRAGMENT", activity.getSupportFragmentManager())) {
                RestaurantRatingFragment ratingFragment = ((RestaurantRatingFragment) FragmentUtils.getFragmentByTag(activity, "RESTAURANT_RATING_FRAGMENT"));
                if (ratingFragment != null) {
                    ratingFragment.hideFragment();
                    EventTracker.trackClosedRatingWindow(String.valueOf(restaurantId));
                }
                return true;
            }
            RestaurantCallFragment callFragment = (RestaurantCallFragment) activity.getSupportFragmentManager().findFragmentByTag("CALL_FRAGMENT_POPUP");
            // state 0 means the call popup is collapsed
            if (callFragment != null && callFragment.state != 0) {
                callFragment.toggleAnimation();
                return true;
            }

            if (tooltipPending) {
                if (AppUtils.hasValidCart() && AppUtils.hasAccessToken()) {
                    startActivity(new Intent(activity, Home.class));
                    activity.finish();
                    return true;
                } else {
                    // There is no return after the splash restart, so control falls through to the
                    // offer-count check below.
                    AppUtils.restartToSplash(activity);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
        // If the two counts are equal, back is consumed and the activity is left open. This
        // includes the case where both are still zero.
        if (cardOfferCount == bankOfferCount) {
            return true;
        }
        if (activity != null) {
            activity.finish();
        }
        return false;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        // Returning false reports the result as not consumed.
        return false;
    }


    @Override
    public void onUploadResult(int requestType, int subType, int resId, Object response, int entityId, boolean isSuccess, String entityId1) {
        try {
            AppUtils.logDebug("RestaurantPage", "UploadFinished "+ requestType);
            // A successful type 10 upload triggers a full refresh, whatever its `resId`. This
            // happens before the restaurant match below, so other restaurants' uploads can refresh
            // too.
            if (requestType == 10 && isSuccess) {
                refreshRestaurantData();
            }
            // From here, results only change this page's state when `resId` matches the loaded
            // restaurant. Results for other ids fall to the `else if` branch, which handles
            // entries that may belong to other users or photos.
            if (restaurant != null && resId == restaurant.getId()) {
                if (isSuccess) {
                    switch (requestType) {
                        // Type 100 is a newly added review. The review and photo counters each go
                        // up by one, and the review is put first in both the full and featured
                        // lists.
                        case 100:
                            Review2 review = (Review2) response;
                            if (resId == restaurant.getId() && review != null) {
                                int reviewCount = restaurant.getReviewsCount()+1;
                                restaurant.setReviewsCount(reviewCount);
                                restaurant.setPhotosCount(restaurant.getPhotosCount()+1);
                                restaurant.setMyReview(review);
                                restaurant.setHasMyReview(true);
                                presenter.setRestaurant(restaurant);
                                presenter.bindAddReviewSection();
                                styleReviewAction(actionsSnippet.getReviewActionView());
                                ArrayList<Review2> reviewsList = restaurant.getReviews();
                                reviewsList.add(0, review);
                                restaurant.setReviews(reviewsList);
                                restaurant.getFeaturedReviews().add(0, review);
                                // Photos from this review are attributed to the signed-in user,
                                // built from stored preferences. A missing preference falls back
                                // to 0 or "".
                                if(review.getPhotos()!=null && review.getPhotos().size()>0){
                                    UserData userData = new UserData();
                                    userData.setId(prefs.getInt("uid", 0));
                                    userData.setName(prefs.getString("username", ""));
                                    userData.setLevel(prefs.getString("foodieLevel", ""));
                                    userData.setLevelColor(prefs.getString("foodieColor", ""));
                                    userData.setThumbExists(true);
                                    userData.setThumbImage(prefs.getString("thumbUrl", ""));
                                    List<Photo> reviewList = review.getPhotos();
                                    if(reviewList!=null && !reviewList.isEmpty()){
                                        for(Photo photo : reviewList){
                                            photo.setUser(userData);
                                        }
                                    }

                                    int reviewPhotoCount = review.getPhotoCount();
                                    // A non-negative count from the server replaces the user photo
                                    // count, and the total is rebuilt from it. For example, 3 user
                                    // photos plus 20 other photos gives 23. A negative count falls
                                    // back to adding the local list size: a total of 10 with 2 new
                                    // photos becomes 12.
                                    if(reviewPhotoCount >= 0) {
                                        restaurant.setUserPhotoCount(reviewPhotoCount);
                                        restaurant.setPhotoCount(restaurant.getUserPhotoCount() + restaurant.getTotalPhotoCount());
                                    } else {
                                        reviewPhotoCount = reviewList.size();
                                        restaurant.setPhotoCount(restaurant.getPhotoCount() + reviewPhotoCount);
                                        restaurant.setUserPhotoCount(restaurant.getUserPhotoCount() + reviewPhotoCount);
                                    }
                                    // With no non-user photos, the section title becomes the
                                    // user-photos label with the user count.
                                    if(restaurant.getTotalPhotoCount() == 0 && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                    if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                }
                            }

                            break;
                        // Type 101 is an edited review. The counters are left as they are, but the
                        // review is still inserted at the head of both lists.
                        case 101:
                            review= (Review2) response;
                            if (resId == restaurant.getId() && review != null) {
                                restaurant.setMyReview(review);
                                restaurant.setHasMyReview(true);
                                presenter.setRestaurant(restaurant);
                                presenter.bindAddReviewSection();
                                styleReviewAction(actionsSnippet.getReviewActionView());
                                String ratingText = review.getRating()+"";

                                // Passing 101 makes `updateReviewAction` apply style flag 0 when a
                                // user rating exists.
                                updateReviewAction(ratingText, review.getRatingColor(), ResourceUtils.getString(R.string.action_edit_review), requestType);
                                ArrayList<Review2> reviewsList = restaurant.getReviews();
                                reviewsList.add(0, review);
                                restaurant.setReviews(reviewsList);
                                restaurant.getFeaturedReviews().add(0, review);
                                if(review.getPhotos()!=null && review.getPhotos().size()>0){
                                    UserData userData = new UserData();
                                    userData.setId(prefs.getInt("uid", 0));
                                    userData.setName(prefs.getString("username", ""));
                                    userData.setLevel(prefs.getString("foodieLevel", ""));
                                    userData.setLevelColor(prefs.getString("foodieColor", ""));
                                    userData.setThumbExists(true);
                                    userData.setThumbImage(prefs.getString("thumbUrl", ""));
                                    List<Photo> reviewList = review.getPhotos();
                                    if(reviewList!=null && !reviewList.isEmpty()){
                                        for(Photo photo : reviewList){
                                            photo.setUser(userData);
                                        }
                                    }

                                    int reviewPhotoCount = review.getPhotoCount();
                                    if(reviewPhotoCount >= 0) {
                                        restaurant.setUserPhotoCount(reviewPhotoCount);
                                        restaurant.setPhotoCount(restaurant.getUserPhotoCount() + restaurant.getTotalPhotoCount());
                                    } else {
                                        reviewPhotoCount = reviewList.size();
                                        restaurant.setPhotoCount(restaurant.getPhotoCount() + reviewPhotoCount);
                                        restaurant.setUserPhotoCount(restaurant.getUserPhotoCount() + reviewPhotoCount);
                                    }
                                    if(restaurant.getTotalPhotoCount() == 0 && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                    if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                        titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                    }
                                }
                            }
                            break;
                        // Type 102 is a deleted review. Both counters are clamped at 0, so a
                        // delete arriving with a count of 0 leaves it at 0, not -1.
                        case 102:
                            if (resId == restaurant.getId()) {
                                int reviewCount = Math.max(restaurant.getReviewsCount() - 1, 0);
                                restaurant.setReviewsCount(reviewCount);
                                restaurant.setPhotosCount(Math.max(restaurant.getPhotosCount() - 1, 0));
                                if (restaurant.getReviews() != null) {
                                    for (int itr = 0; itr < restaurant.getReviews().size(); itr++) {
                                        if( restaurant.getReviews().get(itr) != null && restaurant.getReviews().get(itr).getReviewId() == entityId){
                                            ArrayList<Review2> reviewList = restaurant.getReviews();
                                            reviewList.remove(itr);
                                            restaurant.setReviews(reviewList);
                                            // Only the first review with a matching id is removed.
                                            // Breaking straight after `remove` keeps the loop from
                                            // reading shifted indices.
                                            break;
                                        }
                                    }
                                }
                                // The user's own review is cleared only when its id is the one
                                // deleted.
                                if (restaurant.getMyReview() != null &&  restaurant.getMyReview().getReviewId() == entityId){
                                    restaurant.setMyReview(null);
                                    restaurant.setHasMyReview(false);
                                }

                                presenter.setRestaurant(restaurant);

                                presenter.bindAddReviewSection();
                                styleReviewAction(actionsSnippet.getReviewActionView());


                            }
                            break;
                        // Type 200 is an uploaded photo. A positive `getIndex()` is used as the
                        // new user photo count; otherwise the count goes up by one.
                        case 200:

                            if (resId == restaurant.getId()) {
                                Photo photo = (Photo) response;
                                UserData userData = new UserData();
                                userData.setId(prefs.getInt("uid", 0));
                                userData.setName(prefs.getString("username", ""));
                                userData.setLevel(prefs.getString("foodieLevel", ""));
                                userData.setLevelColor(prefs.getString("foodieColor", ""));
                                userData.setThumbExists(true);
                                userData.setThumbImage(prefs.getString("thumbUrl", ""));
                                photo.setUser(userData);
                                if(photo.getIndex() > 0){
                                    restaurant.setUserPhotoCount(photo.getIndex());
                                } else {
                                    restaurant.setUserPhotoCount(restaurant.getUserPhotoCount() + 1);
                                }
                                // The total is always rebuilt as other photos plus user photos.
                                // For example, 20 + 4 gives 24.
                                restaurant.setPhotoCount(restaurant.getTotalPhotoCount() + restaurant.getUserPhotoCount());
                                // The photo is appended to the list only when it is the first
                                // photo in total.
                                if(restaurant.getPhotoCount() == 1) {
                                    ArrayList<Photo> photosList = restaurant.getPhotoList();
                                    photosList.add(photo);
                                    restaurant.setPhotoList(photosList);
                                }
                                if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                    titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                }
                            }

                            break;
                        // Type 202 is a deleted photo. Both counts are clamped at 0.
                        case 202:
                            if (resId == restaurant.getId()) {
                                restaurant.setPhotoCount(Math.max(restaurant.getPhotoCount() - 1, 0));
                                restaurant.setUserPhotoCount(Math.max(restaurant.getUserPhotoCount() - 1, 0));
                                if (restaurant.getPhotoList() != null) {
                                    // The search starts at index `getTotalPhotoCount()`, so
                                    // entries before it are never matched. Only the first match is
                                    // removed.
                                    for (int itr = restaurant.getTotalPhotoCount(); itr < restaurant.getPhotoList().size(); itr++) {
                                        if(restaurant.getPhotoList().get(itr) != null) {
                                            if ( restaurant.getPhotoList().get(itr).getPhotoId().equals(entityId1)) {
                                                ArrayList<Photo> photosList = restaurant.getPhotoList();
                                                photosList.remove(itr);
                                                restaurant.setPhotoList(photosList);
                                                break;
                                            }
                                        }
                                    }

                                }
                                if(restaurant.getPhotoCount() == restaurant.getUserPhotoCount() && titleText != null){
                                    titleText.setText(buildTitleWithCount(ResourceUtils.getString(R.string.photos_by_users), restaurant.getUserPhotoCount()));
                                }
                            }
                            break;
                        // Type 400 is a submitted rating. The user rating arrives on a doubled
                        // scale and is halved: 8 becomes 4.0.
                        case 400:
                            Rating rating = (Rating) response;
                            restaurant.setRating_user(rating.getUserRating()/2.0);
                            // If any setter here throws, including `parseDouble` on the aggregate
                            // rating, the rest of this block is skipped and the error is logged.
                            // The user rating set above still stays.
                            try {
                                restaurant.setRatingEditorOverall(Double.parseDouble(rating.getAggregateRating()));
                                restaurant.setRatingVotes(rating.getVotes());
                                restaurant.setRatingColor(rating.getColor());
                                restaurant.setRatingText(rating.getText());
                                restaurant.setRatingColor_user(rating.getUserRatingColor() );
                                // The review section is rebound only when a presenter exists and a
                                // user rating is above zero.
                                if (presenter != null && restaurant.getRating_user() >0) {
                                    presenter.setRestaurant(restaurant);
                                    presenter.bindAddReviewSection();
                                }
                                String ratingText = rating.getUserRating() / 2.0 +"";
                                updateReviewAction(ratingText, rating.getUserRatingColor(), ResourceUtils.getString(R.string.action_add_review), requestType);

                                if (AppUtils.isRestaurantOpenFor(32, restaurant) ) {
                                    applyActionStyle(actionsSnippet.
                                            getReviewActionView(), AppUtils.colorFromHex(restaurant.getRatingColor_user()), 0, 32);
                                    actionsSnippet.getReviewActionView().getOverlappingTextView().setVisibility(View.VISIBLE);
                                    actionsSnippet.getReviewActionView().getIconFont().setVisibility(View.GONE);
                                }
                            }
                            catch (Exception e){
                               CrashReporter.logException(e);
                            }

                            break;
                        // Type 401 is a removed rating. The user rating goes back to 0.0 before
                        // the aggregate fields are refreshed, and the review action returns to its
                        // default colour with its icon shown.
                        case 401:
                            Rating rating1 = (Rating) response;
                            restaurant.setRating_user(0.0);
                            try {
                                restaurant.setRatingEditorOverall(Double.parseDouble(rating1.getAggregateRating()));
                                restaurant.setRatingVotes(rating1.getVotes());
                                restaurant.setRatingColor(rating1.getColor());
                                restaurant.setRatingText(rating1.getText());
                                restaurant.setRatingColor_user(rating1.getUserRatingColor() );

                                if (AppUtils.isRestaurantOpenFor(32, restaurant) ) {
                                    applyActionStyle(actionsSnippet.
                                            getReviewActionView(), ResourceUtils.getColor(R.color.journey_review_color), 1, 32);
                                    actionsSnippet.getReviewActionView().getOverlappingTextView().setVisibility(View.GONE);
                                    actionsSnippet.getReviewActionView().getIconFont().setVisibility(View.VISIBLE);
                                }
                            }
                            catch (Exception e){
                               CrashReporter.logException(e);
                            }
                            break;
                        case 700:
                            // Types 700 and 701 change the been-there flag and style only while
                            // the fragment is not resumed.
                            if (resId == restaurant.getId() && !isResumed) {
                                restaurant.setUserBeenThere(true);
                                if (actionsSnippet != null)
                                    applyBeenThereStyle(false, actionsSnippet.getBeenHereAction());
                            }
                            // The pending-flow check uses the restaurant object carried in the
                            // response, but the has-review test reads the field. After a failure
                            // it is tried exactly once more, and both failures are logged.
                            try {
                                if (!restaurant.isHasMyReview())
                                    handleFlowAction((Restaurant2) response);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                                try {
                                    if (!restaurant.isHasMyReview())
                                        handleFlowAction((Restaurant2) response);
                                } catch (Exception e2) {
                                    CrashReporter.logException(e2);
                                }
                            }
                            break;
                        case 701:
                            if (resId == restaurant.getId() && !isResumed) {
                                restaurant.setUserBeenThere(false);
                                if (actionsSnippet != null)
                                    clearBeenThereStyle(false, actionsSnippet.getBeenHereAction());
                            }
                            break;
                        // Types 600 and 601 change the wishlist flag and style only while the
                        // fragment is not resumed.
                        case 600:
                            if (resId == restaurant.getId()) {
                            if(!isResumed){
                                restaurant.setWishlistFlag(true);
                                if (actionsSnippet != null)
                                    setBeenThereDefault(false,actionsSnippet.getBookmarkActionView());
                            }
                            }
                            break;
                        case 601:
                            if (resId == restaurant.getId()) {
                                if(!isResumed){
                                    restaurant.setWishlistFlag(false);
                                    if(actionsSnippet!=null)
                                    setWishlistState(false, actionsSnippet.getBookmarkActionView());
                                }
                            }
                            break;
                    }
                } else {
                    // Failed results for this restaurant are not acted on.
                    switch (requestType) {
                        default:
                            break;
                    }
                }
            } else if (restaurant != null) {
                if (isSuccess) {
                    switch (requestType) {
                        // A successful 103/104 or 300/301 result needs no update here.
                        case 103:
                        case 104:
                            break;
                        case 300:
                        case 301:
                            break;
                        // Types 203 and 204 copy the caption and tags onto the first photo whose
                        // id matches `entityId1`, and clear its pending mark.
                        case 203:
                        case 204:
                            Photo photo = (Photo) response;
                            for (Photo image : restaurant.getPhotoList()) {
                                if (image.getPhotoId().equals(entityId1)) {
                                    image.setCaption(photo.getCaption());
                                    image.setTags(photo.getTags());
                                    image.setPending(false);
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    switch (requestType) {
                        // When a 103/104 call fails, `resId` is matched against review ids. The
                        // matching review is unselected in each of the three lists: all reviews,
                        // popular and featured. The break leaves only the inner loop, so all three
                        // lists are still searched.
                        case 103:
                        case 104:
                            if (restaurant != null) {
                                for (int itr = 0; itr < 3; itr++) {
                                    ArrayList<Review2> reviewList;
                                    if(itr==0){
                                        reviewList =restaurant.getReviews();
                                    }
                                    else if(itr==1){
                                        reviewList =restaurant.getPopularReviews();
                                    }
                                    else {
                                        reviewList =restaurant.getFeaturedReviews();
                                    }
                                    if (reviewList != null && !reviewList.isEmpty()) {
                                        for (int itrr=0; itrr<reviewList.size(); itrr++) {
                                            Review2 review = reviewList.get(itrr);
                                            if (review != null) {
                                                if (review.getReviewId() == resId) {
                                                    review.setSelected(false);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            break;
                        // When a 300/301 call fails, `resId` is matched against reviewer profile
                        // ids, and the follow status goes back to false. As above, each of the
                        // three lists is searched, and only the first match in each is changed.
                        case 300:
                        case 301:
                            if(restaurant != null) {
                                for (int itr = 0; itr < 3; itr++) {
                                    ArrayList<Review2> reviewList;
                                    if(itr==0){
                                        reviewList =restaurant.getReviews();
                                    }
                                    else if(itr==1){
                                        reviewList =restaurant.getPopularReviews();
                                    }
                                    else {
                                        reviewList =restaurant.getFeaturedReviews();
                                    }
                                    if (reviewList != null && !reviewList.isEmpty()) {
                                        for (int itrr=0; itrr<reviewList.size(); itrr++) {
                                            UserProfile profile = reviewList.get(itrr).getUserProfile();
                                            if (profile != null) {
                                                if (profile.getId() == resId) {
                                                    profile.setFollowStatus(false);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Sets up the review action from the current user rating. When that rating is above zero, the
     * rating text is shown, with style flag 1 for type 400 and 0 for type 101. Other types keep
     * the existing style. When the rating is zero or below, the default review colour and icon are
     * used. The action label is always black.
     */
    private void updateReviewAction(String ratingText, String ratingColor, String blackText, int requestType) {
        RestaurantActionView reviewActionView = actionsSnippet.getReviewActionView();
        reviewActionView.setActionText(blackText);
        if(restaurant.getRating_user() >0) {
            reviewActionView.setOverlappingTextView(ratingText);
            if (requestType == 400) {
                applyActionStyle(reviewActionView,AppUtils.colorFromHex( ratingColor), 1,32);
            } else if (requestType == 101) {
                applyActionStyle(reviewActionView, AppUtils.colorFromHex( ratingColor), 0,32);
            }
        }
        else {
            applyActionStyle(reviewActionView, ResourceUtils.getColor(R.color.journey_review_color),1,32 );
            reviewActionView.getOverlappingTextView().setVisibility(View.GONE);
            reviewActionView.getIconFont().setVisibility(View.VISIBLE);
        }

        reviewActionView.getActionTextView().setTextColor(ResourceUtils.getColor(R.color.color_black));
    }

    /**
     * Both pending flows lead to the same popup. Other pending action values do nothing. The
     * argument shadows the field, so these checks read the object that was passed in.
     */
    private void handleFlowAction(Restaurant2 restaurant) {
        if (restaurant.hasPendingAction() && !StringUtils.isBlank(restaurant.getPendingAction()))
            switch (restaurant.getPendingAction()) {
                case RATING_FLOW:
                    showExperimentPopup();
                    break;
                case REVIEW_FLOW:
                    showExperimentPopup();
                    break;
            }
    }

    private void showExperimentPopup(){
        // Tablets never see this prompt.
        if(!DeviceUtils.isTabletDevice(activity)){
            final AppRatingPopup popup = AppRatingPopup.createInstance(activity);
            popup.showDialog(ResourceUtils.getString(R.string.experiment_popup_string),
                    ResourceUtils.getString(R.string.yes_button_text),
                    ResourceUtils.getString(R.string.no_button_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The yes choice dismisses the prompt, records the answer, then starts
                            // the review flow. The no choice records the answer before dismissing.
                            popup.dismiss();
                            EventTracker.sendViewedReviewPrompt("yes",String.valueOf(restaurantId));
                            startReviewFlow(true,"experimental_flow");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(@Nullable View v) {
                            EventTracker.sendViewedReviewPrompt("no", String.valueOf(restaurantId));
                            popup.dismiss();
                        }
                    });
        }

    }

    @Override
    public void onStatusChanged(int errorCode, int statusCode, String response, Object cookie) {


    }

    /**
     * Returns the tick icon string on success and the cross icon string otherwise.
     */
    private String getReviewIcon(boolean isSuccess) {
        if (isSuccess) {
            return ResourceUtils.getString(R.string.iconfont_tick_in_circle);
        } else {
            return ResourceUtils.getString(R.string.zicon_cross_fill);
        }
    }


}
