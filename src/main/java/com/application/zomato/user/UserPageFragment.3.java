package com.application.zomato.user;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.collections.CollectionActivity;
import com.application.zomato.interfaces.UserActionListener;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.utils.UnfollowDialog;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.util.AppIndexMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class UserPageFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AppListener, UserActionListener, UploadListener, Refreshable, EventParams.Builder.Callback {

    private ActionCallback callbacks;
    private AppCompatActivity activity;
    public int userId;
    private ViewGroup parentView;
    private GoogleApiClient apiClient;
    private View rootView;

    private SharedPreferences prefs;
    private int loggedInUserId;
    public UserData user;
    private boolean isSharing;

    private final String screenName;
    private final int TAB_FIRST;
    boolean pendingRefresh;
    private boolean isLoadingData;
    private FeedGroup feedGroup;
    private View headerView;
    private int collapsedHeight;
    private int expandedHeight;
    private int collapsedOffset;
    private int screenWidth;
    LayoutInflater inflater;
    UploadListener photoAdapter;
    /**
     * Called after the header binds, so the host can use the profile's vanity URL and name.
     */
    public interface ActionCallback {
        void onResult2(String vanityUrl, String name);
    }


    /**
     * Lays out the header using fractions of screenWidth. For example, at 1080px wide the avatar
     * is 270x270, badges are 54px square with a 27px margin, and the top padding is 54px. The user
     * field must be non-null before this is called.
     */
    private void bindUserInfo(ArrayList<FeedGroup> reviews) {
        parentView.findViewById(R.id.infoview_user_info_container).setPadding(0,screenWidth/20,0,0);
        ((LinearLayout.LayoutParams)parentView.findViewById(R.id.infoview_user_info_container).getLayoutParams()).width = screenWidth;

        ImageView userImageView = (ImageView) parentView.findViewById(R.id.infoview_user_image);
        
        userImageView.getLayoutParams().height = (screenWidth/4);
        userImageView.getLayoutParams().width = (screenWidth/4);
        
        // A very large avatar can exhaust memory. OutOfMemoryError is caught and logged separately
        // so the rest of the page still binds, just without the image.
        try {
            loadImage(user.get_large_image(), userImageView, "userlarge", screenWidth/4, screenWidth/4, false);

        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        View verified = parentView.findViewById(R.id.user_verified);
        View celebrity = parentView.findViewById(R.id.user_celebrity);
        View gold = parentView.findViewById(R.id.user_gold);

        if (user.isVerifiedUser()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)verified.getLayoutParams();
            params.setMargins(0,0,screenWidth/40,0);

            verified.setVisibility(View.VISIBLE);
            verified.getLayoutParams().width = screenWidth/20;
            verified.getLayoutParams().height = screenWidth/20;
        } else {
            parentView.findViewById(R.id.user_verified).setVisibility(View.GONE);
        }

        // Celebrity takes precedence and hides the verified badge even if verified was just shown
        // above.
        if (user.isCelebrity()) {
            celebrity.setVisibility(View.VISIBLE);
            verified.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)celebrity.getLayoutParams();
            params.setMargins(0,0,screenWidth/40,0);

            celebrity.getLayoutParams().width = screenWidth/20;
            celebrity.getLayoutParams().height = screenWidth/20;
        } else {
            celebrity.setVisibility(View.GONE);
        }

        // The gold badge is shown only when the user is neither a celebrity nor verified, so at
        // most one badge is visible.
        if (!user.isCelebrity() && !user.isVerifiedUser() && user.isGoldMember()) {
            verified.setVisibility(View.GONE);
            celebrity.setVisibility(View.GONE);
            gold.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)gold.getLayoutParams();
            params.setMargins(0,0,screenWidth/40,0);

            gold.getLayoutParams().width = screenWidth/20;
            gold.getLayoutParams().height = screenWidth/20;
        }
        
        // show share button
        parentView.findViewById(R.id.infoview_user_share).setVisibility(View.VISIBLE);

        // move image in center
        ((LinearLayout.LayoutParams) (parentView.findViewById(R.id.infoview_user_image_container)).getLayoutParams()).setMargins(screenWidth/10, 0, screenWidth/10, 0);
            // Comparing the stored "uid" with the profile's id decides between the edit icon on
            // one's own page and the follow state on anyone else's.
            if(prefs.getInt("uid",0)==user.getId()){
                ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(getResources().getString(R.string.iconfont_edit));
                }else {
                   
                    if (user.getFollowedByBrowser()) {
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(getResources().getString(R.string.iconfont_followed));
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(getResources().getString(R.string.iconfont_follow));
                        ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_darkest_grey));
                        
                    }
                }
            
            parentView.findViewById(R.id.infoview_user_follow_or_edit_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without an access token the tap opens the login activity instead of
                    // following or editing.
                    if (AppUtils.hasAccessToken()) {
                        onFollowClicked(view);
                    } else {
                        AppUtils.openZomatoActivity(false, activity);                    
                    
                    }
                }
            });



        ((TextView) parentView.findViewById(R.id.infoview_user_name)).setText(user.get_name());
        parentView.findViewById(R.id.infoview_user_name).setPadding(screenWidth/20,screenWidth/40,screenWidth/20,0);

        ((TextView) parentView.findViewById(R.id.textViewLevelText)).setAllCaps(true);

        RelativeLayout blogContainer = (RelativeLayout) parentView.findViewById(R.id.blog_url_container);

        // The row shows when either link is present. When both are present, the blog URL wins over
        // the website.
        if ((user.getWebsiteUrl() != null && user.getWebsiteUrl().length() > 0) || (user.getBlogUrl() != null && user.getBlogUrl().length() > 0)) {
            blogContainer.setVisibility(View.VISIBLE);
            blogContainer.setPadding(screenWidth/20, screenWidth/80, screenWidth/20, 0);
            TextView blogUrl = (TextView) parentView.findViewById(R.id.blog_url);
            if(user.getBlogUrl() != null && user.getBlogUrl().length() > 0){
            final SpannableString linkText = new SpannableString(user.getBlogUrl());
            linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
            blogUrl.setText(linkText);
            blogUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the captured span at tap time, and blank values open
                    // nothing.
                    String url = linkText.toString();
                    if (!StringUtils.isBlank(url)) {
                        ActivityLauncher.openUrl(url, activity, null);

                    }
                }
            });
            }  else if(user.getWebsiteUrl() != null && user.getWebsiteUrl().length() > 0){
                    final SpannableString linkText = new SpannableString(user.getWebsiteUrl());
                linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                blogUrl.setText(linkText);
                blogUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = linkText.toString();
                        if (!StringUtils.isBlank(url)) {
                            ActivityLauncher.openUrl(url, activity, null);

                        }
                    }
                });
                }


        } else {
            blogContainer.setVisibility(View.GONE);
        }


        TextView location = (TextView) parentView.findViewById(R.id.user_location);
        // The location is enabled, and so opens the profile editor, only on the viewer's own
        // profile.
        location.setEnabled(user.getId() == prefs.getInt("uid",0));
        location.setVisibility(View.VISIBLE);
        // Starts as a single space so the length checks below treat "no city" as empty. Any city
        // of one character or less is ignored. For example, an empty city on a profile that
        // follows the viewer back shows just "follows you", while "Pune" becomes "Pune / follows
        // you".
        String locName = " ";

        if (user.get_city().length() > 1) {
            locName = user.get_city();
        }

        if(user.getId() != prefs.getInt("uid",0)) {
            if (user.isFollowingBack()) {
                if (locName.length() > 1) {
                    locName += " / " + activity.getString(R.string.follows_you);
                } else {
                    locName = activity.getString(R.string.follows_you);
                }
            }

        }
        // A length of 1 or less means nothing real was added, so the row is hidden instead of
        // showing a blank line.
        if (locName.length() > 1){
            location.setText(locName);
        } else {
            location.setVisibility(View.GONE);
        }

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.getId() == prefs.getInt("uid",0)) {
                  if (AppUtils.hasAccessToken()) {
                    openEditProfile();
                    } else {
                        AppUtils.openZomatoActivity(false, activity);
                    }
                }
            }
        });
        
        // A ColorStateList built from XML lets the text colour follow the enabled state set above.
        // If it fails to load, the failure is logged and the default colour stays.
        try {
            XmlResourceParser parser = getResources().getXml(R.color.z_grey_light_color);
            location.setTextColor(ColorStateList.createFromXml(getResources(), parser));
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        TextView bio = (TextView) parentView.findViewById(R.id.user_bio);

        String bioText = user.getBio();
        if (bioText != null && bioText.length() > 0) {
            bio.setVisibility(View.VISIBLE);
            bio.setText(bioText);
        } else {
            bio.setVisibility(View.GONE);
        }
        
        View expertiseContainerParent = parentView.findViewById(R.id.user_expertise_container_parent);
        View expertiseContainer = parentView.findViewById(R.id.user_expertise_text);
            
       
        expertiseContainer.setPadding(screenWidth/80,0,0,0);
        expertiseContainerParent.setPadding(screenWidth/20,screenWidth/40,screenWidth/20,screenWidth/40);
        ((RelativeLayout.LayoutParams)(parentView.findViewById(R.id.user_expertise_container)).getLayoutParams()).setMargins(0,screenWidth/80,0,0);
        
        if (user.getExpertise() != null && !user.getExpertise().isEmpty()) {
                expertiseContainerParent.setVisibility(View.VISIBLE);
                parentView.findViewById(R.id.expertise_line1).setVisibility(View.VISIBLE);
                showExpertise(user.getExpertise());
            expertiseContainerParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        openUserStats(user.getId());
                        trackTap("tapped_foodie_level", "", "");
                   
                }
            });
        } else {
            expertiseContainerParent.setVisibility(View.GONE);
            parentView.findViewById(R.id.expertise_line1).setVisibility(View.GONE);
        }

        HashMap<String, Integer> levelsPositions = new HashMap<>();

            // This list is created empty just above, so the size check is false and only the
            // network-rank branch below ever runs.
            ArrayList<FeedGroup> groups = new ArrayList<>();
            if(groups.size()>0) {

                pendingTitle = activity.getResources().getString(R.string.position_in, 100, "");
                positionSpan = new SpannableString(pendingTitle);
            } else {
                // The level text stays visible only on the viewer's own page.
                if (userId != loggedInUserId) {
                    ((TextView) parentView.findViewById(R.id.textViewLevelText)).setVisibility(View.GONE);
                }
                pendingTitle = activity.getResources().getString(R.string.position_in, user.getNetworkRank(), activity.getResources().getString(R.string.network));
                positionSpan = new SpannableString(pendingTitle);
            }

            TextView positionTextViewu = ((TextView) parentView.findViewById(R.id.textViewLevelText));
            positionTextViewu.setText(positionSpan);

        updateLevelViews();
        
        View child;
        
        child = parentView.findViewById(R.id.user_stat_container_followers);
        child.getLayoutParams().width = screenWidth/4;
        
        child = parentView.findViewById(R.id.user_stat_container_beenthere);
        child.getLayoutParams().width = screenWidth/4;
        
        child = parentView.findViewById(R.id.user_stat_container_collections);
        child.getLayoutParams().width = screenWidth/4;
        
        updateStatCounts();

        parentView.findViewById(R.id.textViewLevelText).setPadding(screenWidth/20,screenWidth/40,screenWidth/20,screenWidth/40);
        parentView.findViewById(R.id.foodie_level_container).setPadding(0,0,0,screenWidth/40);
        
        // The host receives the vanity URL and name once the header is bound. It is skipped when
        // no callback is set.
        if (callbacks != null) {
            callbacks.onResult2(getUser().getVanityUrl(), getUser().get_name());
        }
        
       

        
        parentView.findViewById(R.id.progress_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserStats(user.getId());
            }
        });


        parentView.findViewById(R.id.stats_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    openUserStats(user.getId());
                    trackTap("tapped_foodie_level", "", "");
                }
            }
        });

        // This replaces the listener set on the same view a few lines above. Only this one, which
        // checks user for null, takes effect.
        parentView.findViewById(R.id.progress_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    openUserStats(user.getId());
                   
                }
            }
        });
        
        
        LinearLayout dineLineHeader = (LinearLayout) rootView.findViewById(R.id.dineline_header_container);

        // The info view is added only when the container is still empty. A second bind would
        // otherwise try to add a view that already has a parent, which ViewGroup rejects with an
        // IllegalStateException.
        if(dineLineHeader != null){
            if(dineLineHeader.getChildCount() == 0){
                dineLineHeader.addView(parentView);
            }
        }

        
        LinearLayout headerContainer = (LinearLayout) rootView.findViewById(R.id.dineline_header_container);
        // Measures the header before layout so its natural height is known. The width is capped at
        // the screen width and the height is left unbounded, so all content is counted.
        headerContainer.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int headerHeight = headerContainer.getMeasuredHeight();

        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.dineline_header_container).getLayoutParams();
        containerParams.width = screenWidth;

        // Collapsed and expanded heights are both the measured header plus one tab height, so
        // collapsedOffset works out to minus the header height. For example, a 600px header and
        // 48px tabs give heights of 648 and an offset of -600.
        collapsedHeight = headerHeight + (int) getResources().getDimension(R.dimen.tab_height);
        expandedHeight = headerHeight + (int) getResources().getDimension(R.dimen.tab_height);
        collapsedOffset = -collapsedHeight + (int) getResources().getDimension(R.dimen.tab_height);
        headerView.getLayoutParams().height = expandedHeight;

    }
    
    /**
     * The level number shown is never below 1. The colour comes back without the leading "#", so
     * one is added. A malformed colour throws and is swallowed, which leaves the views in their
     * default colours.
     */
    private void updateLevelViews() {

        ((TextView) parentView.findViewById(R.id.stat_level_text)).setText(user.getLevel().toUpperCase(Locale.getDefault()));

            ((TextView) parentView.findViewById(R.id.stat_level)).setText(String.valueOf(Math.max(user.getLevelNum(), 1)));
        try {
            ((TextView) parentView.findViewById(R.id.stats_icon)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            ((TextView) parentView.findViewById(R.id.stats_proceed)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            ((TextView) parentView.findViewById(R.id.stat_level)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            ((TextView) parentView.findViewById(R.id.stat_level_text)).setTextColor(Color.parseColor("#"+user.getLevelColor()));
            
        } catch (Exception e) {
            }
    }


    /**
     * Padding is applied before the null check, so parentView must already exist when this is
     * called. Counts and click handlers are set only for a user with a positive id.
     */
    public void updateStatCounts() {
        
        parentView.findViewById(R.id.user_stat_container_followers).setPadding(screenWidth/80,screenWidth/40,screenWidth/80,screenWidth/40);
        parentView.findViewById(R.id.user_stat_container_beenthere).setPadding(screenWidth/80,screenWidth/40,screenWidth/80,screenWidth/40);
        parentView.findViewById(R.id.user_stat_container_collections).setPadding(screenWidth/80,screenWidth/40,screenWidth/80,screenWidth/40);
        
        if (user != null && user.getId() > 0 && parentView != null) {

            int followers = user.getFollowersCount();
            int beenThere = user.getBeenThereCount();
            int collections = user.getCollectionsCount();

            ((TextView) parentView.findViewById(R.id.user_stat_count_followers)).setText(followers + "");
            // Only a count of exactly 1 takes the singular label, so 0 reads as plural.
            if(followers ==1) {
                ((TextView) parentView.findViewById(R.id.user_stat_text_followers)).setText(activity.getResources().getString(R.string.follower).toLowerCase(Locale.getDefault()));
            } else {
                ((TextView) parentView.findViewById(R.id.user_stat_text_followers)).setText(
                        activity.getResources().getString(R.string.followers).toLowerCase(Locale.getDefault()));

            }

            ((TextView) parentView.findViewById(R.id.user_stat_count_beenthere)).setText(beenThere + "");
            ((TextView) parentView.findViewById(R.id.user_stat_text_beenthere)).setText(activity.getResources().getString(R.string.text_beenthere).toLowerCase(Locale.getDefault()));

            ((TextView) parentView.findViewById(R.id.user_stat_count_collections)).setText(collections + "");
            if(collections ==1) {
                ((TextView) parentView.findViewById(R.id.user_stat_text_collections)).setText(activity.getResources().getString(R.string.Collection_singular).toLowerCase(Locale.getDefault()));
            } else {
                ((TextView) parentView.findViewById(R.id.user_stat_text_collections)).setText(activity.getResources().getString(R.string.Collections).toLowerCase(Locale.getDefault()));
            }

            // The fragment itself handles these taps and tells them apart by view id in onClick.
            parentView.findViewById(R.id.user_stat_container_followers).setOnClickListener(this);
            parentView.findViewById(R.id.user_stat_container_beenthere).setOnClickListener(this);
            parentView.findViewById(R.id.user_stat_container_collections).setOnClickListener(this);
           
        }
    }

    String pendingTitle;
    SpannableString positionSpan;
    ColorStateList activeTabColor;

    /**
     * The list's parent must be a RelativeLayout for this cast to hold. The task runs on the
     * shared thread pool rather than the default serial executor, so it does not queue behind
     * other AsyncTasks. Any Throwable from scheduling, such as a rejected execution, is logged
     * instead of thrown.
     */
    public void reloadList(ListView listView) {
        isSharing = false;
        ViewGroup tabContainer = (RelativeLayout) listView.getParent();
        View tabProgressContainer = tabContainer.findViewById(R.id.dineline_tab_progress_container);
        try {
            new FollowListTask(listView, tabProgressContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    protected String cacheKey;

    protected String lastName;
    
    
    /**
     * A stored uid of 0 means nobody is logged in, so the login screen opens with request code 200
     * instead. On another user's page, following happens only while getFollowStatus() is false. On
     * the viewer's own page this opens the profile editor.
     */
    public void onFollowClicked(View v) {
        if (prefs.getInt("uid", 0) == 0) {
            Intent intent = new Intent(activity, ZomatoActivity.class);
            intent.putExtra("REQUEST_CODE", 200);
            activity.startActivityForResult(intent, 200);
        } else if (userId != prefs.getInt("uid", 0)) { // the user is not the logged in user
            if (!user.getFollowStatus()) {
                String followed = "follow_foodie";
                if (user.getFollowedByBrowser()) {
                    followed = "unfollow_foodie";
                }
                // update the view
                if (user.getFollowedByBrowser()) {
                    UnfollowDialog.showUnfollowDialog(activity, new UnfollowDialog.UnfollowListener() {
                        @Override
                        public void onUnfollowConfirmed(CustomDialog dialog) {
                            dialog.dismiss();
                            user.setFollowStatus(false);
                            UploadManager2.followUser(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                            trackTap("unfollow_foodie_dialog_confirm", "", "");
                            ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(activity.getString(R.string.iconfont_follow));
                            ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_text_grey));                        }

                        @Override
                        public void onUnfollowCancelled(CustomDialog dialog) {
                            dialog.cancel();
                            trackTap("unfollow_foodie_dialog_cancel", "", "");
                        }
                    });

                } else {
                    // The icon switches to "followed" straight after the request is queued,
                    // without waiting for a result.
                    UploadManager2.followUser(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                    ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setText(activity.getString(R.string.iconfont_followed));                    ((IconFont) parentView.findViewById(R.id.infoview_user_follow_or_edit_icon)).setTextColor(getResources().getColor(R.color.color_green));
                }
                // This runs right after the dialog is shown, not after it is answered. So an
                // unfollow tap is tracked even if the dialog is later cancelled.
                trackTap(followed, "", "");
            }
        } else if (prefs.getInt("uid", 0) == userId && this.user!= null) {
            openEditProfile();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            String trackAction = "";
            switch (v.getId()) {
                case R.id.user_stat_container_followers:
                    Intent followingActivityIntent = new Intent(activity, UserListsPage.class);
                    followingActivityIntent.putExtra("USERID", userId);
                    followingActivityIntent.putExtra("user_name", user.get_name());
                    followingActivityIntent.putExtra("mType", "network_lists");
                    followingActivityIntent.putExtra("followers_count", user.getFollowersCount());
                    followingActivityIntent.putExtra("following_count", user.getFollowingCount());
                    startActivity(followingActivityIntent);
                    trackAction = "tapped_followers";
                    break;
                case R.id.user_stat_container_beenthere:
                    followingActivityIntent = new Intent(activity, UserBeenThere.class);
                    followingActivityIntent.putExtra("user_id", userId);
                    startActivity(followingActivityIntent);
                    trackAction = "tapped_been_there";
                    break;

                case R.id.user_stat_container_collections:
                    followingActivityIntent = new Intent(activity, CollectionActivity.class);
                    // Viewing one's own collections passes type "me". Any other user gets type
                    // "user". The id is sent as a string in both cases.
                    if (userId == loggedInUserId) {
                        followingActivityIntent.putExtra("COLLECTION_TYPE", "me");
                        followingActivityIntent.putExtra("USER_ID", Integer.toString(userId));
                    } else {
                        followingActivityIntent.putExtra("USER_ID", Integer.toString(userId));
                        followingActivityIntent.putExtra("COLLECTION_TYPE", "user");
                    }
                    followingActivityIntent.putExtra("source", "user_page");
                    startActivity(followingActivityIntent);
                    trackAction = "tapped_collections";
                    break;
            }
            trackTap(trackAction, "", "");
        }
    }

    /**
     * start and end are called with an Action built from the same index data, so the two calls
     * pair up. Nothing happens when there is no user or no index data, and any failure is only
     * logged.
     */
    private void updateAppIndex(boolean isStart) {

        try {
            if(user != null && user.getAppIndexData() !=null) {
                Action viewAction = AppIndexMapper.toViewAction(user.getAppIndexData());
                if (viewAction != null) {
                    if (isStart) {
                        AppIndex.AppIndexApi.start(apiClient, viewAction);
                    } else {
                        AppIndex.AppIndexApi.end(apiClient, viewAction);
                    }
                }

            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

}
