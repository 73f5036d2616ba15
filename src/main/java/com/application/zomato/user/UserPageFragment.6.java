package com.application.zomato.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.application.zomato.R;
import com.application.zomato.activities.SetVanityUrlActivity;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.listeners.UserActionListener;
import com.application.zomato.main.Home;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.FeedItem;
import com.application.zomato.model.Restaurant;
import com.application.zomato.model.UserData;
import com.application.zomato.model.UserLevel;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.views.AdjustableListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.StringUtils;
import com.zomato.model.Photo;
import com.application.zomato.model.Restaurant2;
import com.zomato.model.Review2;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.data.user.Expertise;
import com.zomato.resources.profile.FollowSyncHelper;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

public class UserPageFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AppListener, UserActionListener, UploadListener, Refreshable, EventParams.Builder.Callback {
    private AppCompatActivity activity;
    private SharedPreferences prefs;
    private int loggedInUserId;
    private ViewGroup rootView;
    private int statusBarHeight;
    public UserData user;
    private JourneyFeedAdapter activityAdapter;
    private ViewPager viewPager;
    private int collapsedOffset;
    public int userId;
    LayoutInflater inflater;
    View headerView2;
    View blogsHeader;
    UploadListener firstUploadListener;
    UploadListener secondUploadListener;
    public ViewGroup container;
    private final String rateSource;
    private final String wishlistSource;
    protected String cacheKey;
    protected String pageSource;
    boolean loaded;
    ColorStateList activeTabColor;
    private boolean viewActionInProgress;
    private boolean expertiseShown;
    private int screenWidth;
    private FeedGroup pendingItem;
    private boolean isStatsPending;

    public interface ActionCallback {
        void onAction(String first, String second);
    }

    @Override
    public void onUploadResult(int callerCode, int resultCode, String photoId, Object result) {
        try {
            boolean updated = false;
            AppUtils.logDebug("uploadaction", "uploadstarted" + toString());
            // Nothing here runs unless the fragment is attached and the page user has a positive
            // id. Any exception below is caught and dropped, so a failure partway leaves the marks
            // already set in place.
            if (isAdded() && user != null && user.getId() > 0) {
                ArrayList<FeedGroup> fgItems = new ArrayList<>();
                if (user.getActivityFeed() != null && user.getActivityFeed().getItems() != null) {
                    fgItems = user.getActivityFeed().getItems();
                }
                // Mark the feed entries touched by the action that has just started
                if (callerCode == 300 || callerCode == 301) {
                    UserData followedUser = new UserData();
                    followedUser.setId(resultCode);
                    if (fgItems != null && fgItems.size() > 0) {
                        for (FeedGroup fg : fgItems) {
                            if (fg.getAction().equals("FOLLOW")) {
                                for (FeedItem feedItem : fg.getSubjects()) {
                                    UserData responseUser = feedItem.getUser();
                                    if (responseUser.equals(followedUser)) {
                                        responseUser.setFollowStatus(true);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                    if (updated && activityAdapter != null) {
                        activityAdapter.notifyDataSetChanged();
                    }
                } else if (callerCode == 600 || callerCode == 601) {
                    Restaurant restaurant1 = new Restaurant();
                    restaurant1.setId(resultCode);
                    if (fgItems != null && fgItems.size() > 0) {
                        for (FeedGroup fg : fgItems) {
                            if (fg.getAction().equals("PHOTO_ADDED") || fg.getAction().equals("REVIEW")
                                    || fg.getAction().equals("WISHLIST_SOURCE")) {
                                if (fg.getSubjects() != null && fg.getSubjects().size() > 0 && fg.getSubjects().get(0) != null) {
                                    Restaurant restaurant = fg.getSubjects().get(0).getRestaurant();
                                    if (restaurant != null && restaurant.equals(restaurant1)) {
                                        restaurant.setWishlistRunning(true);
                                    }
                                }
                            } else if (fg.getAction().equals("PHOTO_COMMENT") || fg.getAction().equals("PHOTO_LIKE")) {
                                Restaurant2 restaurant = fg.getSubjects().get(0).getPhoto().getRestaurant();
                                if (restaurant != null && restaurant.equals(restaurant1)) {
                                    restaurant.setWishlistRunning(true);
                                }
                            } else if (fg.getAction().equals("RATE") || fg.getAction().equals("WISHLIST")
                                    || fg.getAction().equals("FAVORITE") || fg.getAction().equals("VISITED")
                                    || fg.getAction().equals("CHECKIN")) {
                                for (FeedItem feedItem : fg.getSubjects()) {
                                    Restaurant restaurant = feedItem.getRestaurant();
                                    if (restaurant.equals(restaurant1)) {
                                        restaurant.setWishlistRunning(true);
                                    }
                                }
                            }
                        }
                    }
                } else if (callerCode == 103 || callerCode == 104) {
                    if (fgItems != null && fgItems.size() > 0) {
                        for (FeedGroup fg : fgItems) {
                            if ((fg.getAction().equals("REVIEW") || fg.getAction().equals("WISHLIST_SOURCE"))
                                    && fg.getObjects().get(0) != null) {
                                Review2 review = fg.getObjects().get(0).getReview();
                                if (review != null && review.getId() == resultCode) {
                                    review.setActionRunning(true);
                                }
                            }
                        }
                    }
                } else if ((callerCode == 203 || callerCode == 204) && fgItems != null && fgItems.size() > 0) {
                    for (FeedGroup fg : fgItems) {
                        if (fg.getAction().equals("PHOTO_ADDED")) {
                            for (int i = 0; i < fg.getObjects().size(); i++) {
                                Photo photo = fg.getObjects().get(i).getPhoto();
                                if (photo != null && photo.getPhotoId().equals(photoId)) {
                                    photo.setActionRunning(true);
                                }
                            }
                        } else if (fg.getAction().equals("REVIEW")) {
                            for (int i = 0; i < fg.getObjects().get(0).getReview().getPhotos().size(); i++) {
                                Photo photo = fg.getObjects().get(0).getReview().getPhotos().get(i);
                                if (photo != null && photo.getPhotoId().equals(photoId)) {
                                    photo.setActionRunning(true);
                                }
                            }
                        }
                    }
                }

                // This second block runs after the feed entries have been marked. Its first branch
                // checks the same codes again to update the page user itself, or to sync the
                // follow through FollowSyncHelper when the followed user is someone else.
                if (callerCode == 300 || callerCode == 301) {
                    if (user.getId() == resultCode) {
                        user.setFollowStatus(true);
                    } else {
                        new FollowSyncHelper().syncFollow(resultCode);
                    }
                } else if (callerCode == 200) {
                    if (resultCode == userId) {
                        FeedGroup feedGroup = new FeedGroup();
                        // A score of -1 and a timestamp in seconds tag this as a locally built
                        // group. It goes in at index 0, so it shows first.
                        feedGroup.setScore(-1L);
                        feedGroup.setTimestamp(System.currentTimeMillis() / 1000L);
                        FeedFooter feedFooter = (FeedFooter) result;
                        feedGroup.footer = feedFooter;
                        feedGroup.setGroupId(Integer.toString(feedFooter.getId()));
                        // Whether an equal group is already present depends on FeedGroup.equals.
                        // If one is, nothing is added.
                        if (activityAdapter != null && activityAdapter.items != null && !activityAdapter.items.contains(feedGroup)) {
                            activityAdapter.items.add(0, feedGroup);
                            activityAdapter.notifyDataSetChanged();
                            try {
                                ListView listView = (ListView) viewPager.getChildAt(0).findViewById(getListIdForTab(0));
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        } else if (activityAdapter != null && activityAdapter.items != null && activityAdapter.items.size() == 0) {
                        }
                    }
                } else if (callerCode == 100 || callerCode == 101) {
                    if (resultCode == userId) {
                        FeedGroup feedGroup = new FeedGroup();
                        feedGroup.setScore(-2L);
                        feedGroup.setTimestamp(System.currentTimeMillis() / 1000L);
                        ActivityResultData resultData = (ActivityResultData) result;
                        feedGroup.header = resultData;
                        feedGroup.setGroupId(Integer.toString(resultData.resultId));
                        if (activityAdapter != null && activityAdapter.items != null && !activityAdapter.items.contains(feedGroup)) {
                            activityAdapter.items.add(0, feedGroup);
                            activityAdapter.notifyDataSetChanged();
                            try {
                                ListView listView = (ListView) viewPager.getChildAt(0).findViewById(getListIdForTab(0));
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        } else if (activityAdapter != null && activityAdapter.items != null) {
                            activityAdapter.items.remove(feedGroup);
                            activityAdapter.items.add(0, feedGroup);
                            activityAdapter.notifyDataSetChanged();
                            try {
                                ListView listView = (ListView) viewPager.getChildAt(0).findViewById(getListIdForTab(0));
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        } else if (activityAdapter != null && activityAdapter.items != null && activityAdapter.items.size() == 0) {
                        }
                    }
                } else if (callerCode == 1269 && resultCode == userId) {
                    UserData userData = (UserData) result;
                    user.setReviewsCount(userData.getReviewsCount());
                    user.setPhotosCount(userData.getPhotosCount());
                    user.setFollowersCount(userData.getFollowersCount());
                    user.setCollectionsCount(userData.getCollectionsCount());
                    user.setBookmarksCount(userData.getBookmarksCount());
                    user.setPromosCount(userData.getPromosCount());
                    updateStatCounts();
                } else if (callerCode == 1271 && resultCode == userId && userId == loggedInUserId) {
                    UserLevel userLevel = (UserLevel) result;
                    if (userLevel != null && userLevel.getLevelNum() > 0 && userLevel.getLevelName() != null
                            && userLevel.getLevelNum() != user.getLevelNum()) {
                        user.setLevelNum(userLevel.getLevelNum());
                        user.setLevel(userLevel.getLevel());
                        user.setLevelPoints(userLevel.getLevelPoints());
                        user.setLevelColor(userLevel.getColor());
                        updateLevelViews();
                    }
                }
            }
        } catch (Exception ez) {
        }
    }

    /**
     * Only the first two expertises become chips. Any rest collapse into one "n more" chip.
     * Nothing is added for an empty list.
     */
    private void showExpertise(ArrayList<Expertise> expertises) {
        if (expertises.size() > 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            LinearLayout companyLayout = (LinearLayout) rootView.findViewById(R.id.user_expertise_container);
            // Sizes scale with screenWidth. For example, with screenWidth 1080: dp_5 is 13, dp_10
            // is 27, and the row limit is the display width minus 108.
            int SCREEN_WITH = display.getWidth() - (screenWidth / 10);
            int dp_5 = screenWidth / 80;
            int dp_10 = screenWidth / 40;
            int currentLocation = 0;
            int i = 0;
            LinearLayout v = new LinearLayout(activity.getApplicationContext());
            v.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);
            v.setOrientation(LinearLayout.HORIZONTAL);
            for (i = 0; i < expertises.size() && i < 2; i++) {
                Expertise exp = expertises.get(i);
                ZTextView expertise = new ZTextView(activity.getApplicationContext());
                expertise.setTextStyle(ZTextView.TextSize.BODY, ZTextView.TextWeight.REGULAR, ZTextView.TextColor.WHITE);
                expertise.setPadding(dp_10, dp_5, dp_10, dp_5);
                expertise.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                expertise.setText(exp.getName());
                expertise.setBackgroundResource(R.drawable.round_corner_expertise);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, dp_5, dp_5);
                expertise.setLayoutParams(params);
                expertise.measure(0, 0);
                // Each chip adds its measured width plus dp_10. A row wraps once the running total
                // reaches SCREEN_WITH minus dp_10. With a 1080 display and screenWidth 1080, that
                // is 945.
                currentLocation = currentLocation + expertise.getMeasuredWidth() + dp_10;
                // Start a new row once the current one is full
                if (currentLocation >= SCREEN_WITH - dp_10) {
                    companyLayout.addView(v);
                    v = new LinearLayout(activity.getApplicationContext());
                    v.setPadding(0, 0, 0, 0);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    v.setOrientation(LinearLayout.HORIZONTAL);
                    v.addView(expertise);
                    // The new row starts with just this chip's width. The dp_10 gap is added again
                    // with the next chip.
                    currentLocation = expertise.getMeasuredWidth();
                } else {
                    v.addView(expertise);
                }
            }
            // The "n more" chip is built only when there were more than two expertises. With five,
            // it shows 3.
            if (i < 2 || expertises.size() <= 2) {

            } else {
                ZTextView expertise = new ZTextView(activity.getApplicationContext());
                expertise.setTextStyle(ZTextView.TextSize.BODY, ZTextView.TextWeight.REGULAR, ZTextView.TextColor.WHITE);
                expertise.setPadding(dp_5, dp_5, dp_5, dp_5);
                expertise.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                expertise.setText(activity.getResources().getString(R.string.n_more, expertises.size() - 2));
                expertise.setBackgroundResource(R.drawable.round_corner_expertise);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, dp_5, dp_5);
                expertise.setLayoutParams(params);
                expertise.measure(0, 0);
                int expWidth = expertise.getMeasuredWidth();
                int newWidth = expWidth + dp_10 + currentLocation;
                if (newWidth >= SCREEN_WITH - dp_10) {
                    companyLayout.addView(v);
                    v = new LinearLayout(activity.getApplicationContext());
                    v.setPadding(0, 0, 0, 0);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    v.setOrientation(LinearLayout.HORIZONTAL);
                    v.addView(expertise);
                    expWidth = expertise.getMeasuredWidth();
                } else {
                    v.addView(expertise);
                }
            }
            // The last row is still held in v and is only attached here.
            companyLayout.addView(v);
        }
    }

    /**
     * An image is loaded only when the view's parent is a FrameLayout whose child at index 4 is a
     * ProgressBar. Otherwise the call does nothing.
     */
    private void loadImage(String url, final ImageView imageView, final String imageResName, final int radius, final int id, boolean isCircular) {
        if (imageView.getParent() != null && imageView.getParent() instanceof FrameLayout && ((((ViewGroup) imageView.getParent()).getChildAt(4) != null) && (((ViewGroup) imageView.getParent()).getChildAt(4) instanceof ProgressBar))) {
            ProgressBar progressBar = (ProgressBar) ((ViewGroup) imageView.getParent()).getChildAt(4);
            ImageLoader.load(imageView, progressBar, url, 6, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(View view) {

                }

                @Override
                public void onLoadingFailed(View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {
                    // The loaded bitmap is replaced by a copy with rounded corners of the given
                    // radius.
                    Bitmap bitmap1 = UiUtils.getRoundedBitmap(bitmap, radius);
                    ((ImageView) view).setImageBitmap(bitmap1);
                }

                @Override
                public void onLoadingCancelled(View view) {

                }
            });
        }
    }

    /**
     * Sends the page user's name, thumb, verified flag, review count and level color along, so the
     * stats page can draw its header before it loads.
     */
    public void openUserStats(int userId) {
        Intent intent = new Intent(activity, UserStatsPage.class);
        intent.putExtra("USERID", userId);
        intent.putExtra("stats_user_name", user.get_name());
        intent.putExtra("stats_user_thumb", user.get_thumb_image());
        intent.putExtra("stats_user_verified", user.isVerifiedUser());
        intent.putExtra("stats_num_reviews", user.getReviewsCount());
        intent.putExtra("color", user.getLevelColor());
        startActivity(intent);
    }

    public void onTitleClicked() {
        AppUtils.logDebug("VanityUrl", "Title clicked");
        try {
            // The id is read again from preferences here and shadows the field, so the check uses
            // the current login.
            int loggedInUserId = prefs.getInt("uid", 0);
            if (user != null && user.getId() == loggedInUserId) {
                // The vanity URL screen opens only on the user's own loaded page while no vanity
                // URL is set. If getVanityUrl returns null, the exception is caught and logged.
                if (loaded && user != null && user.getId() > 0 && user.getVanityUrl().equals("") && user.getVanityUrl().trim().length() < 1) {
                    AppUtils.logDebug("VanityUrl", "Activity fired UserPageFragment");
                    Intent intent = new Intent(activity, SetVanityUrlActivity.class);
                    intent.putExtra("name", user.get_name());
                    intent.putExtra("uid", user.getId());
                    // The result for request code 786 comes back to the activity, not to this
                    // fragment.
                    activity.startActivityForResult(intent, 786);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Never returns null. Callers get an empty UserData while no user with a positive id is
     * loaded.
     */
    public UserData getUser() {
        if (user != null && user.getId() > 0)
            return user;
        else return new UserData();
    }

    @Override
    public void onPageSelected2(int position) {
        if (userId == loggedInUserId) {
        }
    }

    @Override
    public void onViewActionStarted(View view, int position) {
        viewActionInProgress = true;
    }

    @Override
    public void onViewActionUpdated(View view, int position) {
    }

    @Override
    public void onViewActionFinished(View view, int position) {
        viewActionInProgress = false;
    }

    public void refresh2() {
        // The logged-in id is refreshed before the guard, so it stays current even when the
        // headers are not rebuilt.
        this.loggedInUserId = prefs.getInt("uid", 0);
        if (!isAdded() || user == null || user.getId() == 0)
            return;

        setupHeaders();
    }

    /**
     * Two passes are made: the first decode only fills outWidth and outHeight, and the second
     * decodes at the computed sample size. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
     */
    public Bitmap decodeSampledBitmap(int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final Resources res = activity.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Each ratio is rounded to the nearest whole number, and the larger one wins. For example,
        // 1000 by 800 scaled to 300 by 400 gives ratios 3 and 2, so the sample size is 3. A ratio
        // of 1.4 rounds to 1, and the image is kept at full size.
        final double height = (double) options.outHeight / reqHeight;
        final double width = (double) options.outWidth / reqWidth;
        final int heightRatio = (int) Math.round(height);
        final int widthRatio = (int) Math.round(width);
        int inSampleSize = 1;

        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                inSampleSize = heightRatio < 2 ? 2 : heightRatio;
            } else {
                inSampleSize = widthRatio < 2 ? 2 : widthRatio;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns 0 when the activity is not available.
     */
    public int getContentHeight() {

        int availHeight = 0;
        if (activity != null && activity.getBaseContext() != null) {
            float screenHeight = UiUtils.getScreenHeight(activity.getBaseContext());
            float actionBarHeight = (getActivity().getResources().getDimension(R.dimen.actionbar_standard_height));
            float bottomTabHeight = (getActivity().getResources().getDimension(R.dimen.bottom_tabs_height));
            float tabHeight = (getActivity().getResources().getDimension(R.dimen.tab_height));
            // Bottom tabs are subtracted only inside Home. For example, 1920 minus 48, 56, 24 and
            // 56 gives 1736.
            availHeight = (int) (screenHeight - tabHeight - actionBarHeight - statusBarHeight - ((activity instanceof Home) ? bottomTabHeight : 0));
        }
        return availHeight;
    }

    public void removeHeader() {
        try {
            if (container != null) {
                // The tab 1 page is found by its tag. findViewWithTag compares with equals, so the
                // boxed Integer 1 matches.
                RelativeLayout relativeLayout = (RelativeLayout) container.findViewWithTag(1);
                if (relativeLayout != null) {
                    ((AdjustableListView) relativeLayout.findViewById(getListIdForTab(1))).removeHeaderView(headerView2);
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * A blank view name falls back to my_profile or user_profile, depending on whether the page
     * user is the logged-in user.
     */
    private void sendButtonTapEvent(String category, String view, String other) {
        AnalyticsTracker.trackEvent(category, "user_page",
                StringUtils.isBlank(view) ? (loggedInUserId == user.getId() ? "my_profile" : "user_profile") : view,
                other, "button_tap");
    }

    @Override
    public void onEvent(String category, String clickType, String other) {
        // Tab positions 0 to 3 map to fixed view names. Any other position passes clickType
        // through as the view.
        int currentItem = viewPager.getCurrentItem();
        boolean isSelf = loggedInUserId == user.getId();
        sendButtonTapEvent(category, currentItem == 0 ?
                (isSelf ? "my_dineline" : "user_dineline") :
                currentItem == 1 ?
                        (isSelf ? "my_reviews" : "user_reviews") :
                        currentItem == 2 ?
                                (isSelf ? "my_photos" : "user_photos") :
                                currentItem == 3 ?
                                        (isSelf ? "my_blogs" : "user_blogs") : clickType,
                other);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes 4 and 5 are handled the same way. On denial, the first permission is
        // requested again through PermissionHelper.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (ActivityUtils.isPermissionGranted(this) && ActivityUtils.isSettingsReady(this)) {
                    startPhotoUpload();
                }
            } else if (permissions.length > 0)
                PermissionHelper.requestPermissionForFragment(new ActivityUtils.PermissionRequest(permissions[0], activity), this, requestCode, true, null);
        } else if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (ActivityUtils.isPermissionGranted(this) && ActivityUtils.isSettingsReady(this)) {
                    startPhotoUpload();
                }
            } else if (permissions.length > 0)
                PermissionHelper.requestPermissionForFragment(new ActivityUtils.PermissionRequest(permissions[0], activity), this, requestCode, true, null);
        }
    }

    @Override
    public void refresh() {
        // Throws if called before the adapter exists.
        activityAdapter.refresh();
    }

    @NonNull
    private AbsListView.OnScrollListener createScrollListener(final ListView listView) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when the end of the list comes near
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && totalItemCount - 5 > 0) {
                    // The flag is set before the task starts, so later scroll callbacks don't
                    // start a second page load.
                    if (user.getActivityFeed().getLoadState() == 1 && !expertiseShown) {
                        if (activityAdapter != null && isAdded() && ApiParams.isNetworkAvailable(activity.getApplicationContext())) {
                            expertiseShown = true;
                            new MoreJourneyTask(listView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{user.getActivityFeed().getNextUrl()});
                            // pendingItem is removed and appended, so it always ends up as the
                            // last row while the next page loads.
                            activityAdapter.remove(pendingItem);
                            activityAdapter.items.add(pendingItem);
                            activityAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // This runs when the list is empty or scrolled exactly to the top.
                if (activityAdapter == null || activityAdapter.isEmpty() ||
                        (firstVisibleItem == 0 && listView != null && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0)) {
                    if (isStatsPending) {
                        AppUtils.logDebug("loadnewactivities", " " + isStatsPending);
                        if (isAdded() && ApiParams.isNetworkAvailable(activity.getApplicationContext())) {
                            // pendingItem is put at the top only if it is not already in the list.
                            // The pending flag is cleared only once a reload has been started
                            // online.
                            if (activityAdapter != null && activityAdapter.items.indexOf(pendingItem) == -1) {
                                activityAdapter.items.add(0, pendingItem);
                                activityAdapter.notifyDataSetChanged();
                            }
                            reloadList(listView);
                            isStatsPending = false;
                        }
                    }
                }

                refreshCurrentList();
            }
        };
    }

    /**
     * Expects params[0] as the String key and params[1] as the UserData. A wrong type or a cache
     * failure is caught and dropped, and the task returns null.
     */
    private class CacheUserDataTask extends AsyncTask {
        private String key;

        @Override
        protected Object doInBackground(Object[] params) {
            return cacheUserData(params);
        }

        // Caches the user data for one day
        protected Void cacheUserData(Object... arg0) {
            try {
                key = (String) arg0[0];
                UserData user = (UserData) arg0[1];
                // The lifetime is given in seconds: 86400 is 24 hours.
                RequestCache.putInCache(key, user, "UserData", 86400);
            } catch (Exception e) {
            }
            return null;
        }
    }
}
