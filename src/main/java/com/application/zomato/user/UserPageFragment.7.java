package com.application.zomato.user;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.callbacks.UserActionListener;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.views.AdjustableListView;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.models.FollowRequest;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.analytics.EventParams;

import java.util.ArrayList;

/**
 * Profile screen built from a header plus a pager of up to four lists: journey, reviews, photos
 * and blogs. The AsyncTasks below load data in the background and touch views only while the
 * fragment is attached.
 */
public class UserPageFragment extends BaseFragment implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AppListener,
        UserActionListener, UploadListener, Refreshable, EventParams.Builder.Callback{

    private JourneyFeedAdapter activityAdapter;
    private View headerView;
    View footerView;
    public int userId;
    private int loggedInUserId;
    private ZomatoApp app;
    private AppCompatActivity activity;
    UploadListener followingTask;
    UploadListener photoAdapter;
    private int contentHeight;
    private int screenWidth;
    private SharedPreferences prefs;
    public UserData user;
    private UserData cachedProfile;
    private ViewGroup profileView;
    private int tabCount;
    LayoutInflater inflater;
    View headerView2;
    private ViewPager viewPager;
    private boolean expertiseShown;
    public ViewGroup container;
    protected String cacheKey;
    protected String lastName;
    private LinearLayout containerLayout;
    protected String beenThereLabel;
    private boolean isRefreshed;
    boolean loaded;
    String groupId;
    private boolean hasNetworkError;
    private boolean isSharing;
    private FeedGroup pendingItem;
    private ActionCallback callbacks;
    private boolean isStatsPending;
    View leaderboardFooter;
    private boolean isTabsReady;

    /**
     * Loads the first journey page for user, mirrors it into the logged-in user's cached profile,
     * and then lays out the footer, empty state and leaderboard.
     */
    private class JourneyLoadTask extends AsyncTask<Void, Void, Boolean> {
        SocialFeedResponse journey = new SocialFeedResponse();
        UserData journeyData;
        ArrayList<FeedGroup> journeyItems = new ArrayList<FeedGroup>();
        ListView listView = null;
        private View emptyHeader = null;
        private boolean headerAdded = false;

        View progressView;

        public JourneyLoadTask(ListView list, View progress) {
            this.listView = list;
            progressView = progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The footer is taken off before loading. The post-load check re-adds it only when the
            // list has no footer, so it is never duplicated.
            if (listView != null && listView.getFooterViewsCount() > 0 && footerView != null)
                listView.removeFooterView(footerView);
            listView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            // headerAdded belongs to this task instance, so each new task adds its own placeholder
            // header once. The retry handler removes the old header before reloading.
            if(!headerAdded){
                headerAdded = true;
                emptyHeader = inflater.inflate(R.layout.my_reviews_no_content_view, null);
                emptyHeader.findViewById(R.id.review_empty_container).setVisibility(View.GONE);
                emptyHeader.findViewById(R.id.dineline_review_progress_container).setVisibility(View.VISIBLE);
                listView.addHeaderView(emptyHeader);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                journeyData = (UserData) RequestCache.fetchFromNetwork(ApiClient.getDeviceId() + "userdetails.json/" + user.getId() + "?browser_id=" + loggedInUserId + "&type=journey" + ApiParams.getQueryParams(), "activities", 86400);
                journey = journeyData.getSocialFeed();
                // This line runs before any null check. If journeyData is null, the exception is
                // caught below and the task reports false.
                user.setExpertise(journeyData.getExpertise());
                if (journey != null)
                    journeyItems = journey.getNewsfeed();
                if(journeyItems != null) {

                    // keep the cached profile of the logged-in user in step with the fresh journey
                    if (user != null && user.getId() == loggedInUserId) {
                        UserData temp = (UserData) RequestCache.getCachedObject(ApiClient.getDeviceId() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData");
                        // The id check rejects a cached profile with no id, or one belonging to
                        // someone else, before the fresh journey is written into it.
                        if (temp != null && temp.getId() > 0 && temp.getId() == loggedInUserId) {
                            temp.setSocialFeed(journey);
                            temp.getSocialFeed().setMore(journey.getMore());
                            temp.getSocialFeed().setMinScore(journey.getMinScore());
                            temp.getSocialFeed().setMaxScore(journey.getMaxScore());
                            temp.setExpertise(journeyData.getExpertise());

                            RequestCache.putInCache(ApiClient.getDeviceId() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), temp, "UserData", 86400);
                        }
                    }
                    return true;
                }else
                {
                    return false;
                }
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Views are touched only while the fragment is attached, because the task can finish
            // after it leaves.
            if (isAdded()){
                if (emptyHeader != null)
                    emptyHeader.findViewById(R.id.dineline_review_progress_container).setVisibility(View.GONE);
                isStatsPending = false;
                isSharing = true;
                listView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                isTabsReady = false;
                if (result) {
                    if (journey != null && user != null) {
                        user.setSocialFeed(journey);
                        user.getSocialFeed().setMore(journey.getMore());
                        user.getSocialFeed().setMinScore(journey.getMinScore());
                        user.getSocialFeed().setMaxScore(journey.getMaxScore());
                        user.setExpertise(journeyData.getExpertise());
                    }
                    // The "journey start" footer goes on only when this page is non-empty, the
                    // server reports no more pages (getMore() == 0) and the list has no footer
                    // yet. The footer is removed in onPreExecute, so this check keeps it from
                    // stacking.
                    if (journey != null && journey.getNewsfeed() != null && journey.getNewsfeed().size() > 0 && journey.getMore() == 0 && listView.getFooterViewsCount() == 0) {
                        // With screenWidth 1080, left padding is 27 + 13 = 40 (integer division
                        // drops the .5), top and right are 54, and bottom is contentHeight / 10.
                        footerView.setPadding(screenWidth / 40 + screenWidth / 80, screenWidth / 20, screenWidth / 20, contentHeight / 10);
                        footerView.findViewById(R.id.journey_footer_heading).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        ((TextView) footerView.findViewById(R.id.journey_footer_heading)).setText(activity.getResources().getString(R.string.journey_start));
                        footerView.findViewById(R.id.journey_footer_text).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        if(user.getFooterText() != null && user.getFooterText().trim().length() > 0){
                            ((TextView) footerView.findViewById(R.id.journey_footer_text)).setText(user.getFooterText());
                        }
                        // The icon is a square of screenWidth / 12, which is 90px at a width of
                        // 1080.
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().width = screenWidth / 12;
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().height = screenWidth / 12;
                        listView.addFooterView(footerView);
                    }
                } else {
                    // On failure the feed is reset to empty, with more = 0 and both scores "0", so
                    // the user object no longer advertises further pages.
                    if (user != null) {
                        user.setSocialFeed(new SocialFeedResponse());
                        user.getSocialFeed().setMore(0);
                        user.getSocialFeed().setMinScore("0");
                        user.getSocialFeed().setMaxScore("0");
                    }
                    // Only the offline case shows the retry empty state and hides the leaderboard
                    // containers. An online failure just drops the pending row.
                    if (!ApiParams.isOnline(activity)) {
                        hasNetworkError = true;
                        if (activityAdapter != null && activityAdapter.items != null) {
                            activityAdapter.items.remove(pendingItem);
                            activityAdapter.notifyDataSetChanged();
                        }
                        emptyHeader.setVisibility(View.VISIBLE);
                        emptyHeader.findViewById(R.id.review_empty_container).setVisibility(View.VISIBLE);
                        // The empty state is stretched to the content height so it fills the page
                        // below the header.
                        emptyHeader.setMinimumHeight(getContentHeight());
                        ((NoContentView) emptyHeader
                                .findViewById(R.id.review_empty_container)).setNoContentViewType(0);
                        headerView2.findViewById(R.id.container).setVisibility(View.GONE);
                        leaderboardFooter.findViewById(R.id.container).setVisibility(View.GONE);
                        ((NoContentView) emptyHeader
                                .findViewById(R.id.review_empty_container))
                                .setOnRefreshClickListener(new RefreshClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Looks up the tab-0 list id inside the pager's first
                                        // child view, then drops the stale placeholder header
                                        // before loading again.
                                        ListView journeyList = (ListView) viewPager
                                                .getChildAt(0).findViewById(
                                                        getListIdForTab(0));
                                        listView.removeHeaderView(emptyHeader);
                                        loadJourney(journeyList);
                                    }
                                });
                    } else {
                        if (activityAdapter != null && activityAdapter.items != null) {
                            activityAdapter.items.remove(pendingItem);
                            activityAdapter.notifyDataSetChanged();
                        }
                    }
                }
                populateActivityList(listView);

                // Leaderboard headers need a connection, city details with a leaderboard, and the
                // user's own flag. If any of these is missing, both leaderboard views are hidden.
                if (ApiParams.isOnline(activity)
                        && app.getCityDetails(app.cityId) != null
                        && app.getCityDetails(app.cityId)
                        .hasLeaderboard()
                        && user.shouldShowLeaderboard()) {
                    showLeaderboardHeaders();
                } else {
                    headerView2.setVisibility(View.GONE);
                    leaderboardFooter.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Appends the next journey page to the adapter, the user object and, for the logged-in user,
     * the cached profile.
     */
    private class MoreJourneyTask extends
            AsyncTask<String, Void, Boolean> {
        SocialFeedResponse journey = new SocialFeedResponse();
        ArrayList<FeedGroup> journeyItems = new ArrayList<FeedGroup>();
        ListView listView = null;

        public MoreJourneyTask(ListView list) {
            listView = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listView != null && listView.getFooterViewsCount() > 0 && footerView != null)
                listView.removeFooterView(footerView);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String score = params[0];
                // The score passed as the first argument goes into the score parameter of a
                // before=1 request. Further pages are fetched against that score.
                UserData temp = (UserData) RequestCache.fetchFromNetwork(ApiClient.getDeviceId() + "userdetails.json/" + user.getId() + "?browser_id=" + loggedInUserId + "&type=journey&before=1&score=" + score + ApiParams.getQueryParams(), "activities", 86400);
                journey = temp.getSocialFeed();

                if (journey != null)
                    journeyItems = journey.getNewsfeed();
                // An empty page is treated like a failure and returns false. onPostExecute still
                // copies journey.getMore() and removes the pending row.
                if (journeyItems != null && !journeyItems.isEmpty()) {
                    AppUtils.logDebug("userpage : mActivity load more size", journeyItems.size() + ".");
                    if (journeyItems != null && journeyItems.size() > 0
                            && user.getId() == loggedInUserId) {

                        // temp is reused for the cached profile of the logged-in user. The new
                        // items are appended to it so the cached feed grows with each page.
                        temp = (UserData) RequestCache.getCachedObject(ApiClient.getDeviceId() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData");
                        if (temp != null) {
                            // Only "more" and the min score are carried over. The max score stays
                            // as set by the first page.
                            temp.getSocialFeed().setMore(journey.getMore());
                            temp.getSocialFeed().setMinScore(journey.getMinScore());
                            for (int i = 0; i < journeyItems.size(); i++)
                                temp.addFeedGroup(journeyItems.get(i));
                            RequestCache.putInCache(ApiClient.getDeviceId() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), temp, "UserData", 86400);
                        }
                    }
                    return true;
                }else {
                    return false;
                }
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isAdded()) {
                if (activityAdapter != null && activityAdapter.items != null) {

                    if (result && journeyItems != null) {
                        user.getSocialFeed().setMore(journey.getMore());
                        user.getSocialFeed().setMinScore(journey.getMinScore());
                        user.getSocialFeed().setRemoveOld(journey.getRemoveOld());

                        // The new items go into both the user's feed and the adapter's items,
                        // keeping the two lists in step.
                        if (user.getSocialFeed().getNewsfeed() != null && journeyItems != null) {
                            ArrayList<FeedGroup> news = user.getSocialFeed().getNewsfeed();
                            news.addAll(journeyItems);
                            user.getSocialFeed().setNewsfeed(news);
                        }
                        activityAdapter.items.addAll(journeyItems);
                    }
                    // This runs whether or not the page loaded, so getMore() from whatever journey
                    // holds decides the footer.
                    user.getSocialFeed().setMore(journey.getMore());
                    if (journey.getMore() == 0 && listView.getFooterViewsCount() == 0) {
                        // Unlike the first-page footer, the bottom padding here is screenWidth /
                        // 20 rather than contentHeight / 10.
                        footerView.setPadding(screenWidth / 40 + screenWidth / 80, screenWidth / 20, screenWidth / 20, screenWidth / 20);
                        footerView.findViewById(R.id.journey_footer_heading).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        ((TextView) footerView.findViewById(R.id.journey_footer_heading)).setText(activity.getResources().getString(R.string.journey_start));
                        footerView.findViewById(R.id.journey_footer_text).setPadding(screenWidth
                                / 40, 0, 0, 0);
                        if(user.getFooterText() != null && user.getFooterText().trim().length() > 0){
                            ((TextView) footerView.findViewById(R.id.journey_footer_text)).setText(user.getFooterText());
                        }
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().width = screenWidth / 12;
                        footerView.findViewById(R.id.journey_footer_icon).getLayoutParams().height = screenWidth / 12;
                        listView.addFooterView(footerView);
                    }

                    // pendingItem is removed after every load, successful or not, before the list
                    // is refreshed.
                    activityAdapter.items.remove(pendingItem);
                    activityAdapter.notifyDataSetChanged();

                }
                expertiseShown = false;
            }

        }

    }

    /**
     * Each position from 0 to 3 has its own layout; tabs 1 and 3 share the reviews layout.
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout tabContainer = new RelativeLayout(activity);
            switch (position) {
                case 0:

                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(R.layout.dineline_tab,
                                null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
                case 1:

                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(
                                R.layout.dineline_my_reviews, null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
                case 2:
                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(
                                R.layout.dineline_show_photos,
                                null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
                case 3:
                    if (container.findViewWithTag(position) == null) {
                        tabContainer = (RelativeLayout) inflater.inflate(
                                R.layout.dineline_my_reviews, null);
                        tabContainer.setTag(position);
                    } else
                        tabContainer = (RelativeLayout) container.findViewWithTag(position);
                    setupTabList(tabContainer, position);
                    break;
            } // end of switch

            if (container.findViewWithTag(position) == null)
                container.addView(tabContainer);

            UserPageFragment.this.container = container;
            // align the new page's list with the current header offset
            AdjustableListView listView = (AdjustableListView) tabContainer.findViewById(getListIdForTab(position));
            // The header's visible height is its height plus its translationY, which is negative
            // once scrolled. For example, a 600px header at -200 with a 120px tab strip gives 400
            // - 120 = 280 > 0, so the list scrolls to 400. At -500 it gives 100 - 120 = -20, and
            // -20 is passed on unchanged.
            if ((headerView.getHeight() + (int) headerView.getTranslationY()) - (int) getResources().getDimension(R.dimen.tab_height) > 0) {
                listView.adjustScroll(headerView.getHeight() + (int) headerView.getTranslationY());
            } else
                listView.adjustScroll((headerView.getHeight() + (int) headerView.getTranslationY()) - (int) getResources().getDimension(R.dimen.tab_height));

            return tabContainer;
        }

        // Destroy the current view in given container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Once removed, the page has no tag in the container, so instantiateItem inflates it
            // again on the next visit.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, and restoreState ignores whatever it gets.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = "";
            switch (position) {
                case 0:
                    tabTitle = getResources().getString(R.string.food_journey);
                    break;
                case 1:
                    // The count is appended only when positive, for example "Reviews (12)"; zero
                    // shows the bare title.
                    if (user != null && user.getReviewsCount() > 0)
                        tabTitle = getResources().getString(R.string.Reviews) + " ("
                                + user.getReviewsCount() + ")";
                    else
                        tabTitle = getResources().getString(R.string.Reviews);
                    break;
                case 2:
                    if (user != null && user.getPhotosCount() > 0)
                        tabTitle = getResources().getString(R.string.Photos) + " ("
                                + user.getPhotosCount() + ")";
                    else
                        tabTitle = getResources().getString(R.string.Photos);
                    break;
                case 3:
                    if (user != null && user.getBlogsCount() > 0)
                        tabTitle = getResources().getString(R.string.blogs) + " ("
                                + user.getBlogsCount() + ")";
                    else
                        tabTitle = getResources().getString(R.string.blogs);
                    break;
            }
            return tabTitle;
        }
    }
    public interface ActionCallback {
        void onResult2(String data, String reason);
    }

    /**
     * Toggles follow state on user and then redraws the follow icon and follower count.
     */
    private class FollowTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This reads the logged-in user's cached profile, which supplies the follow
                // request when following.
                cachedProfile = (UserData) RequestCache.getCachedObject(ApiClient.getDeviceId() + "userdetails.json/" + loggedInUserId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData");
                // toggle the follow state locally
                if (user.getFollowedByBrowser()) {
                    user.removeFollower(loggedInUserId);
                    user.setFollowedByBrowser(false);
                    // Unfollowing never drives the count below zero.
                    user.setFollowersCount(Math.max(user.getFollowersCount() - 1, 0));
                } else {
                    user.setFollowedByBrowser(true);
                    user.setFollowersCount(user.getFollowersCount() + 1);
                    // Without a cached profile the follower count still rises, but no follow
                    // request is attached.
                    if (cachedProfile != null) {
                        FollowRequest request = cachedProfile.toFollow();
                        user.setFollowRequest(request);
                    }
                }
            } catch (Exception ignored) {
                CrashReporter.logException(ignored);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (isAdded()) {
                    IconFont followOrEditIcon = (IconFont) profileView.findViewById(R.id.infoview_user_follow_or_edit_icon);
                    user.setFollowStatus(false);
                    if (user.getFollowedByBrowser()) {
                        followOrEditIcon.setText(getResources().getString(R.string.iconfont_followed));
                        followOrEditIcon.setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        followOrEditIcon.setText(getResources().getString(R.string.iconfont_follow));
                        followOrEditIcon.setTextColor(getResources().getColor(R.color.color_text_grey));
                    }
                    ((TextView) profileView.findViewById(R.id.user_stat_count_followers))
                            .setText("" + user.getFollowersCount());
                    // Only exactly one uses the singular label; zero and larger counts use the
                    // plural.
                    if (user.getFollowersCount() == 1) {
                        ((TextView) profileView.findViewById(R.id.user_stat_text_followers))
                                .setText(activity.getResources().getString(R.string.follower));
                    } else {
                        ((TextView) profileView.findViewById(R.id.user_stat_text_followers))
                                .setText(activity.getResources().getString(R.string.followers));
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Refreshes user from the network, falling back to the cache, and then shows the content.
     */
    private class UserDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            isRefreshed = false;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (userId == loggedInUserId) {
                    UserData temp = null;
                    // Both request shapes below are cached under the plain info key without
                    // group_id. Later reads therefore find the profile whichever shape fetched it.
                    if (groupId == null || groupId.length() <= 0)
                        temp = (UserData) RequestCache.fetchFromNetwork(ApiClient.getDeviceId() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), "UserData", 86400);
                    else
                        temp = (UserData) RequestCache.fetchFromNetwork(ApiClient.getDeviceId() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&" + ApiParams.getQueryParams() + "&group_id=" + groupId + "&request_type=notification_details", "UserData", 86400);

                    // When the network gives nothing, the cached copy or a fetch through the cache
                    // is used instead.
                    if (temp != null) {
                        RequestCache.putInCache(ApiClient.getDeviceId() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams(), temp, "UserData", 86400);

                        user = temp;
                    } else {
                        String key = ApiClient.getDeviceId() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams();
                        user = (UserData) RequestCache.getCachedOrFetch(key, "UserData", 86400);
                    }
                } else {
                    System.currentTimeMillis();
                    String key = ApiClient.getDeviceId() + "userdetails.json/" + userId + "?browser_id=" + loggedInUserId + "&type=info&&" + ApiParams.getQueryParams();
                    // For other users, the group_id variant is fetched but stored under the plain
                    // key, the same key the fallback reads.
                    if (groupId != null && groupId.length() > 0)
                        user = (UserData) RequestCache.fetchFromNetwork(key + "&group_id=" + groupId + "&request_type=notification_details", "UserData", 86400);
                    else
                        user = (UserData) RequestCache.fetchFromNetwork(key, "UserData", 86400);
                    if (user != null)
                        RequestCache.putInCache(key, user, "UserData", 86400);
                    else
                        user = (UserData) RequestCache.getCachedOrFetch(key, "UserData", 86400);
                }
            } catch (Exception ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // These flags are set even when the fragment has been detached, and updateAppIndex
            // also runs regardless.
            isRefreshed = true;
            loaded = true;
            if (isAdded()) {
                // Preferences are saved only for the user stored under "uid" with a positive id. A
                // missing "uid" reads as 0 and so never matches.
                if (user != null && user.getId() == prefs.getInt("uid", 0) && user.getId() > 0) {
                    saveUserPrefs(user);
                }
                showContent();
            }

            updateAppIndex(true);
        }
    }

}
