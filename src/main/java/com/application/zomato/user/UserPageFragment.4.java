package com.application.zomato.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.listeners.UserActionListener;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.utils.EmptyStateIcons;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.dialogs.CustomDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.util.ResourceUtils;

import java.util.ArrayList;

public class UserPageFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AppListener, UserActionListener, UploadListener, Refreshable, CustomDialog.Builder.Callback {

    private UserData user;
    public int userId;
    protected String cacheKey;
    protected String beenThereLabel;
    private boolean isSharing;
    LayoutInflater inflater;
    private JourneyFeedAdapter activityAdapter;
    private int collapsedOffset;
    private View headerView;
    private int loggedInUserId;
    private View rootView;
    private SharedPreferences prefs;
    private ViewGroup viewContainer;
    private AppCompatActivity activity;
    private LinearLayout containerLayout;
    private boolean allowEdit;
    private int screenWidth;
    private boolean hasNetworkError;
    private FeedGroup pendingItem;
    boolean loaded;
    ColorStateList inactiveTabColor;

    /**
     * Writes a UserData to RequestCache in the background; params[0] must be the String key and
     * params[1] the UserData, and any failure, including a bad cast, is swallowed so caching fails
     * silently. The entry is stored under the "UserData" type for 86400 seconds, which is one day
     * (24 × 60 × 60).
     */
    private class CacheUserDataTask extends AsyncTask<Object, Void, Void> {
        private String key;

        protected Void doInBackground(Object... params) {
            try {
                this.key = (String) params[0];
                UserData userData = (UserData) params[1];
                RequestCache.putInCache(this.key, userData, "UserData", 86400);
            } catch (Exception e) {
            }
            return null;
        }
    }

    public interface UserPageListener {
        void onEvent(String first, String second);
    }

    public void showContent() {
        if (isAdded()) {
            // A user id of 0 counts as no user, so the no-content view with a refresh action is
            // shown.
            if (this.user != null && this.user.getId() != 0) {
                this.rootView.findViewById(R.id.activity_list_container).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.user_page_no_content_view).setVisibility(View.GONE);
                this.activity.invalidateOptionsMenu();
                initialize();
            } else {
                this.rootView.findViewById(R.id.user_page_no_content_view).setVisibility(View.VISIBLE);
                ((NoContentView) this.rootView.findViewById(R.id.user_page_no_content_view)).setOnRefreshClickListener(new RefreshClickListener() {
                    public void onClick(View view) {
                        reloadData(view);
                    }
                });
                this.rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.user_logged_out_state).setVisibility(View.GONE);
            }
        }
    }

    private void saveUserPrefs(UserData userData) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // A null or empty value skips the write and leaves any earlier stored value in place; the
        // same holds for thumbUrl, foodieLevel and foodieColor below.
        if (!(userData.getVanityUrl() == null || userData.getVanityUrl().equals("") || userData.getVanityUrl().length() <= 0)) {
            editor.putString("vanity_url", userData.getVanityUrl());
        }
        editor.putBoolean("facebook_post_permission", userData.hasFacebookPostPermission());
        editor.putBoolean("post_to_facebook_flag", userData.getPostToFacebookFlag() != null && userData.getPostToFacebookFlag().equals("1"));
        editor.putBoolean("facebook_connect_flag", userData.getFacebookConnectFlag() != null && userData.getFacebookConnectFlag().equals("1"));
        editor.putBoolean("twitter_connected", (userData.getTwitterHandle() == null || userData.getTwitterHandle().equals("")) ? false : true);
        editor.putBoolean("twitter_status", userData.getTwitterStatus() != 0);
        // The token is stored only when the connected flag is exactly 1 and the token is not blank
        // after trimming.
        if (1 == userData.getInstagramConnected()) {
            if (userData.getInstagramAccessToken().trim().length() > 0) {
                editor.putString("INSTAGRAM_ACCESS_TOKEN", userData.getInstagramAccessToken());
            }
        }
        if (userData.getTwitterHandle() == null || userData.getTwitterHandle().equals("")) {
            editor.putBoolean("twitter_connected", false);
        } else {
            editor.putBoolean("twitter_connected", true);
        }
        editor.putInt("numReviews", userData.getReviewsCount());
        editor.putInt("numFollowers", userData.getFollowersCount());
        if (!(userData.get_thumb_image() == null || userData.get_thumb_image().equals("") || userData.get_thumb_image().length() <= 0)) {
            editor.putString("thumbUrl", userData.get_thumb_image());
        }
        if (!(userData.getLevel() == null || userData.getLevel().equals("") || userData.getLevel().length() <= 0)) {
            editor.putString("foodieLevel", userData.getLevel());
        }
        if (!(userData.getLevelColor() == null || userData.getLevelColor().equals("") || userData.getLevelColor().length() <= 0)) {
            editor.putString("foodieColor", userData.getLevelColor());
        }
        // A false value writes nothing here, so an earlier stored true is left in place.
        if (userData.isVerifiedUser()) {
            editor.putBoolean("verifiedUser", userData.isVerifiedUser());
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void goBack(View view) {
        this.activity.onBackPressed();
    }

    public void reloadData(View view) {
        this.rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        // The thread pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them.
        new UserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    /**
     * There are three paths: a null or empty list shows an empty-state footer, the first non-empty
     * list builds a fresh adapter, and later lists refill the existing adapter.
     */
    public void populateFeed(ArrayList<FeedGroup> activities, final ListView listView) {
        if (activities == null || activities.size() == 0) {
            this.activityAdapter = new JourneyFeedAdapter(this.activity, R.layout.activity_details, activities, "feed_all", true, this, "user_page", this.loggedInUserId == this.user.getId());
            listView.setAdapter(this.activityAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                    UserPageFragment.this.refreshCurrentList();
                }
            });
            // Drop the footer when it no longer matches the current error state
            if (listView.getFooterViewsCount() > 0) {
                // Only the network-error footer carries the "retry_button" tag, so a footer built
                // for the other state is removed here and rebuilt below.
                if (this.hasNetworkError && listView.findViewWithTag("retry_button") == null) {
                    listView.removeFooterView(this.containerLayout);
                } else if (!this.hasNetworkError && listView.findViewWithTag("retry_button") != null) {
                    listView.removeFooterView(this.containerLayout);
                }
            }
            // A footer that already matches the current state is kept rather than rebuilt.
            if (listView.getFooterViewsCount() == 0) {
                this.containerLayout = new LinearLayout(this.activity.getApplicationContext());
                // Gravity 17 is CENTER.
                this.containerLayout.setGravity(17);
                this.containerLayout.setOrientation(LinearLayout.VERTICAL);
                this.containerLayout.setBackgroundResource(R.color.color_white);
                // The top padding is a tenth of the screen width, so 108 px on a 1080 px screen.
                this.containerLayout.setPadding(0, this.screenWidth / 10, 0, 0);
                this.containerLayout.setMinimumHeight(getContentHeight() - 198);
                ImageView noContentImage = new ImageView(this.activity.getApplicationContext());
                // The width -2 is WRAP_CONTENT, and the height is half the screen width, so 540 px
                // at 1080.
                noContentImage.setLayoutParams(new AbsListView.LayoutParams(-2, this.screenWidth / 2));
                ZTextView noContentView = new ZTextView(this.activity.getApplicationContext());
                noContentView.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
                noContentView.setTextViewType(ZTextView.TextType.TITLE, ZTextView.FontWeight.REGULAR, ZTextView.TextColor.CUSTOM);
                noContentView.setCustomColor(this.activity.getResources().getColor(R.color.color_text_grey));
                noContentView.setGravity(1);
                if (this.hasNetworkError) {
                    noContentView.setText(this.activity.getResources().getString(R.string.no_internet_message));
                    LinearLayout retryButton = new LinearLayout(this.activity.getApplicationContext());
                    // The button is a square of screenWidth / 7 using integer division, so 154 px
                    // at 1080.
                    retryButton.setLayoutParams(new AbsListView.LayoutParams(this.screenWidth / 7, this.screenWidth / 7));
                    retryButton.setBackgroundResource(R.drawable.circle_zdhl4_drawable);
                    retryButton.setClickable(true);
                    // This tag is how the footer checks above tell the error footer from the
                    // empty-content footer.
                    retryButton.setTag("retry_button");
                    retryButton.setGravity(17);
                    TextView retryIcon = new IconFont(this.activity.getApplicationContext());
                    retryIcon.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
                    // Unit 0 means pixels, which matches what getDimension returns.
                    retryIcon.setTextSize(0, this.activity.getResources().getDimension(R.dimen.size22));
                    retryIcon.setText(ResourceUtils.getString(R.string.iconfont_emptycases_retry));
                    retryIcon.setTextColor(this.activity.getResources().getColor(R.color.z_grey_light_color));
                    retryButton.addView(retryIcon);
                    // The list's parent must be a LinearLayout, or this cast throws.
                    final View progressContainer = ((LinearLayout) listView.getParent()).findViewById(R.id.dineline_tab_progress_container);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The sharing flag is cleared before the feed is loaded again.
                            UserPageFragment.this.isSharing = false;
                            new JourneyLoadTask(listView, progressContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    });
                    this.containerLayout.addView(retryButton);
                    this.containerLayout.addView(noContentView);
                } else {
                    this.containerLayout.setBackgroundResource(R.color.color_transparent);
                    try {
                        // If decoding runs out of memory, the image stays blank and the text below
                        // is still shown.
                        noContentImage.setImageBitmap(getScaledBitmap(EmptyStateIcons.noContent, this.screenWidth / 2, this.screenWidth / 2));
                    } catch (OutOfMemoryError e) {
                    }
                    // This check compares against the stored "uid", which defaults to 0, instead
                    // of against loggedInUserId.
                    if (this.user.getId() == this.prefs.getInt("uid", 0)) {
                        noContentView.setText(this.activity.getResources().getString(R.string.dineline_no_content_self));
                        noContentView.setTextViewType(ZTextView.TextType.BODY, ZTextView.FontWeight.REGULAR, ZTextView.TextColor.GREY);
                        this.containerLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.color_background));
                        this.containerLayout.addView(noContentImage);
                        this.containerLayout.addView(noContentView);
                    } else {
                        noContentView.setText(this.activity.getResources().getString(R.string.dineline_no_content_others, this.user.get_name()));
                        noContentView.setTextViewType(ZTextView.TextType.BODY, ZTextView.FontWeight.REGULAR, ZTextView.TextColor.GREY);
                        this.containerLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.color_background));
                        this.containerLayout.addView(noContentImage);
                        this.containerLayout.addView(noContentView);
                    }
                    noContentView.setPadding(this.screenWidth / 40, 0, this.screenWidth / 40, this.screenWidth / 40);
                }
                // The width -1 is MATCH_PARENT, so the footer spans the list.
                this.containerLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                listView.addFooterView(this.containerLayout);
            }
            // The error flag lasts for one empty load only; the next empty load shows the
            // no-content message unless the flag is set again.
            this.hasNetworkError = false;
        } else if (this.activityAdapter == null || this.activityAdapter.isEmpty()) {
            this.activityAdapter = new JourneyFeedAdapter(this.activity, R.layout.activity_details, activities, "feed_all", true, this, "user_page", this.loggedInUserId == this.user.getId());
            this.activityAdapter.setShowLoader(Boolean.valueOf(this.allowEdit));
            listView.setAdapter(this.activityAdapter);
            listView.setClipToPadding(false);
            // A lower friction makes flings travel farther.
            listView.setFriction(0.01f);
            if (listView.getFooterViewsCount() > 0) {
                // The empty-state footer is removed as soon as there is content.
                listView.removeFooterView(this.containerLayout);
            }
            listView.setOnScrollListener(ImageLoader.wrapScrollListener(createScrollListener(listView)));
        } else {
            // The same adapter is refilled in place, so the list keeps its adapter and scroll
            // listener.
            this.activityAdapter.clear();
            this.activityAdapter.addAll(activities);
            this.activityAdapter.notifyDataSetChanged();
        }
    }

    private void updateToolbarElevation(AbsListView view) {
        // The header follows the scroll upward but stops at collapsedOffset; with collapsedOffset
        // -200, a scroll offset of 120 gives -120, and 300 gives -200.
        int newY = Math.max(-computeScrollOffset(view), this.collapsedOffset);
        // Elevation is dropped only once the header is fully collapsed and is raised at every
        // other position.
        if (newY == this.collapsedOffset) {
            this.activity.getSupportActionBar().setElevation(0.0f);
        } else {
            this.activity.getSupportActionBar().setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.toolbar_elevation));
        }
        this.headerView.setTranslationY(newY);
    }

    public void handleIntent(Intent data) {
        // An id of 0 means no user was chosen, so the stored uid is used and the page is treated
        // as the signed-in user's own page.
        if (this.userId == 0) {
            this.userId = this.prefs.getInt("uid", 0);
            this.loggedInUserId = this.prefs.getInt("uid", 0);
            this.rootView.findViewById(R.id.activity_list_container).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        }
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            int request_code = bundle.getInt("request_code");
            // Only request code 102 is read; any other code leaves the extras unused.
            if (request_code == 102) {
                ActivityResultData avData = new ActivityResultData();
                avData.requestCode = bundle.getInt("request_code");
                avData.reviewId = bundle.getInt("revId");
                if (avData.requestCode == 102) {
                    avData.position = bundle.getInt("position");
                }
            }
        }
    }

}
