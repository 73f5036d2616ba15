package com.application.zomato.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.LargeImage;
import com.application.zomato.activities.ShowLeaderboard;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.listeners.UserActionListener;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadStore;
import com.application.zomato.upload.UploadTask;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;

import java.util.ArrayList;

/**
 * Profile page for one user. userId is the profile being shown and loggedInUserId is the viewer;
 * the two are equal on the viewer's own profile, which switches texts and enables pending-upload
 * rows.
 */
public class UserPageFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AppListener, UserActionListener, UploadListener, Refreshable, EventParams.Builder.Callback {

    private AppCompatActivity activity;
    private GoogleApiClient apiClient;
    private ViewGroup infoView;
    private View rootView;
    private SharedPreferences prefs;
    public UserData user;
    public int userId;
    private int loggedInUserId;
    private ActionCallback callbacks;

    private ViewPager viewPager;
    private View headerView;

    private int tabCount;
    LayoutInflater inflater;
    View photosHeader;
    View reviewsHeader;
    View blogsHeader;
    UploadListener followersTask;
    UploadListener followingTask;
    UploadListener photoUploadListener;
    private boolean canShare;
    private final String tag;

    protected String cacheKey;
    protected String lastName;
    protected String beenThereLabel;
    boolean loaded;

    private int screenWidth;
    private FeedGroup pendingItem;
    private int expandedHeight;

    public interface ActionCallback {
        void onVanityUrlChanged(String vanityUrl, String name);
    }


    /**
     * Shows a leaderboard header above the reviews, photos and blogs lists only when that count is
     * positive and a rank with a non-empty city name exists. Otherwise the header is hidden and
     * detached from its list. Tab positions are 1, 2 and 3, while the leaderboard "index" extras
     * are 0, 1 and 2.
     */
    private void showLeaderboardHeaders() {
        // The null checks run left to right, so each getter in the chain is reached only after the
        // one before it returned non-null.
        if (this.user.getReviewsCount() > 0 && this.user.getLeaderboardRanks() != null && this.user.getLeaderboardRanks().getReviewsRank() != null && this.user.getLeaderboardRanks().getReviewsRank().getCityName() != null && this.user.getLeaderboardRanks().getReviewsRank().getCityName().length() > 0 && reviewsHeader != null) {

            reviewsHeader.setVisibility(View.VISIBLE);
            reviewsHeader.findViewById(R.id.container).setVisibility(View.VISIBLE);

            Drawable drawable1 = getResources().getDrawable(R.drawable.leaderboard_review);
            String title = getResources().getString(R.string.dineline_rank_header_reviews);

            // Rank and city are copied into finals at bind time, so a click opens the leaderboard
            // for the rank that was displayed.
            final String rank = this.user.getLeaderboardRanks().getReviewsRank().getRank();
            final String displayCity = this.user.getLeaderboardRanks().getReviewsRank().getCityName();
            final int displayCityId = this.user.getLeaderboardRanks().getReviewsRank().getCityId();

            ((ZImageView) reviewsHeader.findViewById(R.id.leaderboard_initiate_action_image)).setImageDrawable(drawable1);
            ((ZTextView) reviewsHeader.findViewById(R.id.leaderboard_initiate_text)).setText(buildRankText(rank, displayCity));

            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) reviewsHeader.findViewById(R.id.leaderboard_initiate_text).getLayoutParams();
            textParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, (int) getResources().getDimension(R.dimen.padding_side));


            reviewsHeader.findViewById(R.id.leaderboard_initiate_title).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) reviewsHeader.findViewById(R.id.leaderboard_initiate_title).getLayoutParams();
            titleParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, 0);
            ((ZTextView) reviewsHeader.findViewById(R.id.leaderboard_initiate_title)).setText(title);

            reviewsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ten_recent = new Intent(activity, ShowLeaderboard.class);
                    // Index 0 opens the reviews leaderboard, matching the reviews list on tab 1.
                    ten_recent.putExtra("index", 0);
                    ten_recent.putExtra("city_id", displayCityId);
                    ten_recent.putExtra("city_name", displayCity);
                    ten_recent.putExtra("user_id", user.getId());
                    startActivity(ten_recent);

                }
            });

        } else {
            // Hiding alone would leave an empty header row in the list, so the header is also
            // removed from the tab 1 list.
            reviewsHeader.setVisibility(View.GONE);
            ((ListView) rootView.findViewById(getListIdForTab(1))).removeHeaderView(reviewsHeader);
        }

        if (this.user.getPhotosCount() > 0 && this.user.getLeaderboardRanks() != null && this.user.getLeaderboardRanks().getPhotosRank() != null && this.user.getLeaderboardRanks().getPhotosRank().getCityName() != null && this.user.getLeaderboardRanks().getPhotosRank().getCityName().length() > 0 && photosHeader != null) {

            photosHeader.setVisibility(View.VISIBLE);
            photosHeader.findViewById(R.id.container).setVisibility(View.VISIBLE);

            Drawable drawable2 = getResources().getDrawable(R.drawable.leaderboard_photo);
            String title2 = getResources().getString(R.string.dineline_rank_header_photos);

            final String rank2 = this.user.getLeaderboardRanks().getPhotosRank().getRank();
            final String displayCity2 = this.user.getLeaderboardRanks().getPhotosRank().getCityName();
            final int displayCityId2 = this.user.getLeaderboardRanks().getPhotosRank().getCityId();

            ((ZImageView) photosHeader.findViewById(R.id.leaderboard_initiate_action_image)).setImageDrawable(drawable2);
            ((ZTextView) photosHeader.findViewById(R.id.leaderboard_initiate_text)).setText(buildRankText(rank2, displayCity2));

            LinearLayout.LayoutParams textParams2 = (LinearLayout.LayoutParams) photosHeader.findViewById(R.id.leaderboard_initiate_text).getLayoutParams();
            textParams2.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, (int) getResources().getDimension(R.dimen.padding_side));

            LinearLayout.LayoutParams titleParams2 = (LinearLayout.LayoutParams) photosHeader.findViewById(R.id.leaderboard_initiate_title).getLayoutParams();
            titleParams2.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, 0);

            photosHeader.findViewById(R.id.leaderboard_initiate_title).setVisibility(View.VISIBLE);
            ((ZTextView) photosHeader.findViewById(R.id.leaderboard_initiate_title)).setText(title2);

            photosHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ten_recent = new Intent(activity, ShowLeaderboard.class);
                    // Index 1 opens the photos leaderboard, matching the photos list on tab 2.
                    ten_recent.putExtra("index", 1);
                    ten_recent.putExtra("city_id", displayCityId2);
                    ten_recent.putExtra("city_name", displayCity2);
                    ten_recent.putExtra("user_id", user.getId());
                    startActivity(ten_recent);
                }
            });

        } else {
            photosHeader.setVisibility(View.GONE);
            ((ListView) rootView.findViewById(getListIdForTab(2))).removeHeaderView(photosHeader);
        }

        // A blogs tab exists only when there are four tabs, so the blog header is left alone
        // otherwise.
        if (tabCount == 4) {
            if (this.user.getBlogsCount() > 0 && this.user.getLeaderboardRanks() != null && this.user.getLeaderboardRanks().getBlogsRank() != null && this.user.getLeaderboardRanks().getBlogsRank().getCityName() != null && this.user.getLeaderboardRanks().getBlogsRank().getCityName().length() > 0 && blogsHeader != null) {

                blogsHeader.setVisibility(View.VISIBLE);

                Drawable drawable3 = getResources().getDrawable(R.drawable.leaderboard_blog);
                String title3 = getResources().getString(R.string.dineline_rank_header_blogs);

                final String rank3 = this.user.getLeaderboardRanks().getBlogsRank().getRank();
                final String displayCity3 = this.user.getLeaderboardRanks().getBlogsRank().getCityName();
                final int displayCityId3 = this.user.getLeaderboardRanks().getBlogsRank().getCityId();

                ((ZImageView) blogsHeader.findViewById(R.id.leaderboard_initiate_action_image)).setImageDrawable(drawable3);
                ((ZTextView) blogsHeader.findViewById(R.id.leaderboard_initiate_text)).setText(buildRankText(rank3, displayCity3));

                LinearLayout.LayoutParams textParams3 = (LinearLayout.LayoutParams) blogsHeader.findViewById(R.id.leaderboard_initiate_text).getLayoutParams();
                textParams3.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, (int) getResources().getDimension(R.dimen.padding_side));

                blogsHeader.findViewById(R.id.leaderboard_initiate_title).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams titleParams3 = (LinearLayout.LayoutParams) blogsHeader.findViewById(R.id.leaderboard_initiate_title).getLayoutParams();
                titleParams3.setMargins(0, (int) getResources().getDimension(R.dimen.padding_small), 0, 0);
                ((ZTextView) blogsHeader.findViewById(R.id.leaderboard_initiate_title)).setText(title3);

                blogsHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ten_recent = new Intent(activity, ShowLeaderboard.class);
                        // Index 2 opens the blogs leaderboard, matching the blogs list on tab 3.
                        ten_recent.putExtra("index", 2);
                        ten_recent.putExtra("city_id", displayCityId3);
                        ten_recent.putExtra("city_name", displayCity3);
                        ten_recent.putExtra("user_id", user.getId());
                        startActivity(ten_recent);

                    }
                });

            } else {
                blogsHeader.setVisibility(View.GONE);
                ((ListView) rootView.findViewById(getListIdForTab(3))).removeHeaderView(blogsHeader);
            }
        }
    }


    // Builds the rank line with the "#rank" part in bold.
    private SpannableString buildRankText(String rank, String displayCity) {
        String text;
        String rankText = "#" + rank;
        // The wording differs between the viewer's own profile and someone else's, but both take
        // the same "#rank" and city arguments.
        if (userId == loggedInUserId) {
            text = getResources().getString(R.string.dineline_rank_in_city, rankText, displayCity);
        } else {
            text = getResources().getString(R.string.dineline_rank_in_city_others, rankText, displayCity);
        }

        SpannableString str = new SpannableString(text);

        // Only the first occurrence of "#rank" is bolded. For rank "12" the span covers "#12",
        // three characters from where it starts in the text.
        str.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(rankText), text.indexOf(rankText) + rankText.length(), 0);
        return str;

    }


    public void startPhotoUploadCheck(View v) {
        // The check task decides whether upload may start and calls onUploadAllowed only in that
        // case.
        UserCheckTask photoTask = new UserCheckTask(userId, user.get_name(), loggedInUserId, activity, v, this) {
            @Override
            public void onUploadAllowed() {
                startPhotoUpload();
            }
        };

        // The thread pool lets this check run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        photoUploadListener = photoTask.getUploadListener();
    }

    private void startPhotoUpload() {
        // The upload screen opens only while this fragment is active and permissions are held. The
        // event at the end is logged either way.
        if (ActivityUtils.isFragmentActive(this) && ActivityUtils.hasPermissions(this)) {
            Intent intent = new Intent(activity, PhotoUploadActivity.class);
            intent.putExtra("photo_upload_source", "UserPage");
            // Started on the activity, so the 2331 result is delivered to the activity's
            // onActivityResult rather than to this fragment's.
            activity.startActivityForResult(intent, 2331);
        }

        onEvent("started_photo_upload_flow", "", "");

    }

    public void loadFollowers(View v) {
        FollowListTask followersTaskt = new FollowListTask(AppUtils.reviewsPath, userId, user.get_name(), loggedInUserId, v, activity, this);

        followersTaskt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The task's listener is kept so upload callbacks can be routed to the follow list that
        // started them.
        followersTask = followersTaskt.getUploadListener();
    }

    public void loadFollowing(View v) {
        FollowListTask followingTaskt = new FollowListTask(AppUtils.blogPostsPath, userId, user.get_name(), loggedInUserId, v, activity, this);

        followingTaskt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        followingTask = followingTaskt.getUploadListener();
    }


    /**
     * Child 0 of the tab strip holds one view per tab: reviews at 1, photos at 2 and blogs at 3
     * when there are four tabs. A positive count is appended, for example "Reviews (12)". Any
     * lookup or cast failure is logged, and the labels keep their old text.
     */
    private void updateTabCounts() {

        try {
            PagerSlidingTabStrip pst = (PagerSlidingTabStrip) activity.findViewById(R.id.dineline_tabs);
            LinearLayout view = (LinearLayout) pst.getChildAt(0);

            TextView reviews = (TextView) view.getChildAt(1);

            if (user != null && user.getReviewsCount() > 0) {
                reviews.setText(getResources().getString(R.string.Reviews) + " (" + user.getReviewsCount() + ")");
            } else {
                reviews.setText(getResources().getString(R.string.Reviews));
            }

            TextView photos = (TextView) view.getChildAt(2);

            if (user != null && user.getPhotosCount() > 0) {
                photos.setText(getResources().getString(R.string.Photos) + " (" + user.getPhotosCount() + ")");
            } else {
                photos.setText(getResources().getString(R.string.Photos));
            }

            if (view.getChildCount() == 4) {
                TextView blogs = (TextView) view.getChildAt(3);

                if (user != null && user.getBlogsCount() > 0) {
                    blogs.setText(getResources().getString(R.string.blogs) + " (" + user.getBlogsCount() + ")");
                } else {
                    blogs.setText(getResources().getString(R.string.blogs));
                }
            }

        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

    }

    // Vertical scroll offset of the list, counting the expanded header once past the first item.
    public int computeScrollOffset(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) return 0;

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        // While the first item is still on screen, its own top already reflects the header, so the
        // header height is added only after it has scrolled off.
        if (firstVisiblePosition >= 1) {
            headerHeight = expandedHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }


    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-armed on every resume, since shareProfile clears it to block a second chooser from
        // repeated taps.
        canShare = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without an API client there is nothing to connect, and app indexing is skipped too.
        if (apiClient != null) {
            apiClient.connect();
            updateAppIndex(true);
        }
    }

    public void refreshCurrentList() {
        if (viewPager != null) {
            try {
                int tab = viewPager.getCurrentItem();
                // The page view is looked up by the current position. Any failure here is logged,
                // and the toolbar elevation stays as it was.
                AbsListView currentList = (AbsListView) viewPager.getChildAt(tab).findViewById(getListIdForTab(tab));
                if (currentList != null) {
                    updateToolbarElevation(currentList);
                }
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
        }
    }

    public void openEditProfile() {
        // Editing needs a loaded user with a positive id. The 600 result is handled in
        // onActivityResult.
        if (user != null && user.getId() > 0) {
            Intent intent = new Intent(activity, EditProfile.class);
            intent.putExtra("name", user.get_name());
            intent.putExtra("bio", user.getBio());
            intent.putExtra("city", user.get_city());
            intent.putExtra("city_id", user.getCityId());
            intent.putExtra("phone", user.get_phone());
            intent.putExtra("uid", user.getId());
            intent.putExtra("fb_connect_flag", user.getFbConnectFlag());
            intent.putExtra("fb_name", user.getFbName());
            intent.putExtra("fb_post_flag", user.getFbPostFlag());
            intent.putExtra("thumb_exists", user.isThumbExists());
            intent.putExtra("thumb_url", user.get_thumb_image());
            intent.putExtra("large_url", user.get_large_image());
            intent.putExtra("twitter_id", user.getTwitterId());
            intent.putExtra("twitter_name", user.getTwitterName());
            intent.putExtra("twitter_handle", user.getTwitterHandle());
            intent.putExtra("twitter_status", user.getTwitterStatus());
            intent.putExtra("trigger_page", "user_page");
            // The vanity URL extra is sent only when it has text, so the editor can tell "none"
            // from a value.
            if (user.getVanityUrl() != null && !user.getVanityUrl().equals("") && user.getVanityUrl().length() > 0) {
                intent.putExtra("vanity_url", user.getVanityUrl());
            }
            activity.startActivityForResult(intent, 600);
            trackTap("tapped_edit_profile", "", "");
        }
    }

    /**
     * Binds the info header and its click targets. The profile image opens full size only when the
     * user has a thumbnail.
     */
    private void setupHeaders() {
        headerView = rootView.findViewById(R.id.dineline_header_and_tabs_container);
        bindUserInfo(user.getActivities().getItems());
        infoView.findViewById(R.id.infoview_user_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }
        });
        infoView.findViewById(R.id.infoview_user_follow_or_edit_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClicked(v);
            }
        });
        if (user.isThumbExists()) {
            infoView.findViewById(R.id.infoview_user_image_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, LargeImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", user.get_large_image());
                    i.putExtra("Init", bundle);
                    startActivity(i);
                }
            });
        }
    }

    public void shareProfile() {
        if (user != null && canShare) {
            canShare = false;
            // The leading space separates the link from the share text it is appended to.
            String str = " http://profiles.example/u/" + user.getId();
            String shareText;
            if (loggedInUserId == user.getId()) {
                shareText = activity.getResources().getString(R.string.share_user_self) + str;
            } else {
                shareText = activity.getResources().getString(R.string.share_user_others, user.get_name()) + str;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.toast_share_longpress)));
            AnalyticsTracker.track(AnalyticsEventBuilder.create("share", "user"), str, "");
            trackTap("share_profile", "", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After result 1432, 1433 or 1434 for request 100, the page reloads as the uid stored in
        // preferences, or 0 if none is stored. It shows the viewer's own profile, with a progress
        // view while UserDataTask runs.
        if (requestCode == 100 && (resultCode == 1433 || resultCode == 1432 || resultCode == 1434)) {
            userId = prefs.getInt("uid", 0);
            loggedInUserId = prefs.getInt("uid", 0);
            rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
            new UserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        if (requestCode == 600) {
            if (resultCode == 601) {
                // Result 601 carries the edited profile. An empty name leaves the current name in
                // place, and a null thumbUrl leaves the image and stored thumbnail unchanged.
                Bundle b = data.getExtras();
                String name = b.getString("name");
                String phone = b.getString("phone");

                String fb_connect_flag = b.getString("fb_connect_flag");
                String fb_post_flag = b.getString("fb_post_flag");

                String largeUrl = b.getString("largeUrl");
                String thumbUrl = b.getString("thumbUrl");
                String fb_name = b.getString("fb_name");
                boolean thumbExists = b.getBoolean("thumbExists");

                String twitter_id = b.getString("twitter_id");
                String twitter_name = b.getString("twitter_name");
                String twitter_handle = b.getString("twitter_handle");
                int twitter_status = b.getInt("twitter_status");

                if (user != null) {
                    if (!name.equals("")) {
                        user.setName(name);
                        ((TextView) infoView.findViewById(R.id.user_name)).setText(name);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("username", name);
                        editor.commit();
                    }
                    if (thumbUrl != null) {
                        try {
                            // The image is sized at 3/20 of the screen width, for example 162 px
                            // on a 1080 px screen.
                            loadImage(largeUrl, (ImageView) infoView.findViewById(R.id.infoview_user_image), "user", screenWidth * 3 / 20, screenWidth * 3 / 20, false);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        user.setThumbImage(thumbUrl);
                        user.setLargeImage(largeUrl);
                        user.setThumbExists(thumbExists);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("thumbUrl", thumbUrl);
                        editor.commit();

                    }
                    if (fb_name != null) {
                        user.setFbName(fb_name);
                    }

                    user.setPhone(phone);
                    user.setFbConnectFlag(fb_connect_flag);
                    user.setFbPostFlag(fb_post_flag);
                    user.setTwitterId(twitter_id);
                    user.setTwitterName(twitter_name);
                    user.setTwitterHandle(twitter_handle);
                    user.setTwitterStatus(twitter_status);

                    // Writes the edited user back under the user-details request key. A read must
                    // build the same URL, with the same userId and loggedInUserId, to get this
                    // entry instead of stale data.
                    RequestCache.putInCache(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getCommonParams(), this.user, "UserData", 86400);
                }
            }
        }


        // Applies a new vanity URL only when the result is OK and actually carries one, then tells
        // the host through the callback.
        if (requestCode == 786 && resultCode == Activity.RESULT_OK && data.getExtras() != null && data.getExtras().getString("vanity_url") != null) {
            user.setVanityUrl(data.getExtras().getString("vanity_url"));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("vanity_url", data.getExtras().getString("vanity_url"));
            editor.commit();

            if (callbacks != null)
                callbacks.onVanityUrlChanged(getUser().getVanityUrl(), getUser().get_name());
        }

    }


    /**
     * Builds the feed as pending uploads first, then the user's activities. Any exception is
     * logged, and the list is left unpopulated.
     */
    private void populateActivityList(ListView list) {
        try {
            if (user != null) {
                ArrayList<FeedGroup> groups = new ArrayList<>();
                // Pending uploads of the logged-in user go on top of the list.
                if (user.getId() == prefs.getInt("uid", 0)) {
                    // Each pending upload is inserted at position 0, so uploads A, B, C from the
                    // store appear as C, B, A.
                    for (UploadTask task : UploadStore.getUploads(prefs.getInt("uid", 0))) {
                        groups.add(0, (FeedGroup) RequestCache.getFromCache(task.cacheKey, "user_activity"));
                    }
                }
                if (user.getActivities() != null && user.getActivities().getItems() != null && user.getActivities().getItems().size() > 0) {
                    groups.addAll(user.getActivities().getItems());
                }

                populateFeed(groups, list);
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

    }


}
