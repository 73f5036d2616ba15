/*
 * Binds a list of feed groups to rows of a user's journey feed. The adapter's feed type and each
 * group's action string choose how a row is filled: a review, one photo or a photo set, a visited
 * place, an area expertise story, a rating, or a bare row. Every choice fills one shared inflated
 * layout by showing or hiding its parts. A null group, or one with an empty action, becomes a
 * loading row instead. Click handlers built in getView call the private helpers below, which open
 * screens through the held activity, send likes through UploadManager2 and report events through
 * the fragment's callback with a one-based row label. The restaurant picked for a photo upload is
 * remembered so that refresh() can launch the upload again, and clearReferences() drops the
 * activity, context, inflater and preferences.
 */
package com.application.zomato.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.activities.ExpertStoryActivity;
import com.application.zomato.activities.ExpertStoryDetails;
import com.application.zomato.activities.RecommendationsPage;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserData;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.review.individual.IndividualReview;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.views.review.AddReviewView;
import com.application.zomato.views.review.RatingReviewView;
import com.zomato.resources.listeners.ActionListener;
import com.zomato.resources.listeners.ImageClickListener;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.data.user.Expertise;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.Snippets.ReviewTextSnippetForList;
import com.zomato.ui.android.Snippets.SocialActionSnippet;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Also implements Refreshable so the host can call refresh() to retry a photo upload for the last
 * restaurant whose add-photo action was tapped.
 */
public class JourneyFeedAdapter extends ArrayAdapter<FeedGroup> implements Refreshable {
    /**
     * Feed type value that enables every branch in getView; the photo branch also accepts
     * feedPhotoType, and all other branches need this value.
     */
    private final String feedAllType = "feed_all";
    ZomatoApp app;
    private final String feedPhotoType = "feed_photo";
    int screenWidth;

    LayoutInflater inflater;
    public ArrayList<FeedGroup> items;
    /**
     * Compared with feedAllType and feedPhotoType in getView; any other value sends every row to
     * the bare branch.
     */
    String feedType;
    /**
     * Kept apart from context because launching screens, startActivityForResult, login prompts and
     * resource lookups for colors go through the activity, while inflation and string lookups use
     * the application context.
     */
    Activity activity;
    Context context;
    /**
     * Receives every tracked event as (action, "", label); trackEvent and several handlers
     * dereference it directly.
     */
    private EventParams.Builder.Callback listener;
    private SharedPreferences preferences;
    /**
     * Forwarded to the gallery as the "navigate" extra only when it is longer than one character.
     */
    private String navigateTo;
    /**
     * Set just before launchPhotoUpload from a row's add-photo action, and read by refresh() to
     * retry that upload.
     */
    private Restaurant2 pendingRestaurant;
    /**
     * Side length in pixels of the story and expert icons, one twentieth of the screen width.
     */
    private int photoSize;
    private final String reviewType = "REVIEW";
    private final String blogPostType = "BLOG_POST";
    private boolean compact;

    private boolean showLoader = false;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * The fragment must implement EventParams.Builder.Callback, because it is cast to that type
     * here, and the activity must have a window manager so that the screen width can be read. The
     * selected flag is accepted but not stored.
     */
    public JourneyFeedAdapter(Activity context, int resource, ArrayList<FeedGroup> objects,
                              String feedType, boolean selected, Fragment frag, String navigateTo, boolean compact) {
        // The same objects list is handed to ArrayAdapter and kept in items, and getCount and
        // getView read items.
        super(context.getApplicationContext(), resource, objects);
        this.items = objects;
        this.feedType = feedType;
        this.activity = context;
        // The application context is stored so the adapter does not hold the activity through this
        // field; the activity is kept separately in the field above.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context.getApplicationContext());
        this.preferences = AppPreferences.getPreferences();
        // Screen width in pixels drives every size in this adapter: icon size, divider padding,
        // time-text padding and loader height.
        this.screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        this.app = ZomatoApp.getInstance();
        this.navigateTo = navigateTo;
        // A fragment that does not implement the callback throws ClassCastException here, at
        // construction time rather than at the first click.
        listener = (EventParams.Builder.Callback) frag;
        // For example, a 1080 px wide screen gives 54 px icons.
        this.photoSize = this.screenWidth / 20;
        this.compact = compact;
    }

    /**
     * Call only once the list is no longer shown: getView and the click handlers dereference
     * activity, context, inflater and preferences, so binding or clicking after this point reaches
     * null fields.
     */
    public void clearReferences() {
        pendingRestaurant = null;
        activity = null;
        context = null;
        inflater = null;
        preferences = null;
    }

    public void setShowLoader(Boolean showLoader) {
        this.showLoader = showLoader;
    }

    @Override
    public int getCount() {
        return ((items != null) ? items.size() : 0);
    }

    /**
     * A null items list counts as zero rows, so an adapter built without data shows nothing rather
     * than failing.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final FeedGroup feedGroup = items.get(position);
        // A plain empty view, used as the row if inflating the snippet layout throws.
        View returnView = new View(context);

        // A null group or an empty action falls through to the loading row at the bottom of this
        // method.
        if (feedGroup != null && !feedGroup.getAction().equals("")) {

            // Loading rows are bare LinearLayouts without the snippet root, so a recycled loading
            // row is thrown away and the full snippet layout is inflated instead.
            if (convertView == null || convertView.findViewById(R.id.feed_photo_snippet_root) == null) {
                try {
                    convertView = (LinearLayout) inflater.inflate(R.layout.journey_photo_snippet, null);
                } catch (Throwable t) {
                    CrashReporter.logException(t);
                    convertView = returnView;
                }

            }
            // The holder is stored as the view's tag, so child views are looked up only once per
            // inflated layout.
            holder = (ViewHolder) convertView.getTag();

            // A null tag means the view was just inflated; the lookups and icon sizing below run
            // once and then every later bind reuses them.
            if (holder == null) {

                holder = new ViewHolder();
                holder.rootView = convertView.findViewById(R.id.feed_photo_snippet_root);
                holder.timeText = (TextView) convertView.findViewById(R.id.feed_action_time);
                holder.restaurantSnippet = (RestaurantSnippet) convertView
                        .findViewById(R.id.user_dinline_restaurant_snippet);
                holder.bottomLine = convertView
                        .findViewById(R.id.dineline_restaurant_bottom_line);

                holder.restaurantContainer = (RelativeLayout) convertView
                        .findViewById(R.id.feed_restaurant_container);
                holder.reviewSnippet = (ReviewTextSnippetForList) convertView
                        .findViewById(R.id.user_dinline_review_text_snippet);

                holder.socialSnippet = (SocialActionSnippet) convertView
                        .findViewById(R.id.user_dinline_social_snippet);
                // These two helpers are built from the whole row view and show or hide their own
                // parts through show() and hide().
                holder.photoActions = new AddReviewView(convertView);
                holder.reviewActions = new RatingReviewView(convertView);
                holder.divider = convertView.findViewById(R.id.list_divider);
                holder.storyIcon = (TextView) convertView.findViewById(R.id.journey_story_icon);
                holder.storyAction = (TextView) convertView.findViewById(R.id.journey_story_action);
                holder.expertiseContainer = convertView.findViewById(R.id.journey_expertise_text_container);
                holder.expertIcon = (TextView) convertView.findViewById(R.id.journey_expert_story_icon);
                // Icon sizes are fixed here from photoSize, so with a 1080 px screen both icons
                // are 54 by 54 px for the life of this view.
                holder.storyIcon.getLayoutParams().height = photoSize;
                holder.storyIcon.getLayoutParams().width = photoSize;
                holder.expertIcon.getLayoutParams().height = photoSize;
                holder.expertIcon.getLayoutParams().width = photoSize;
                convertView.setTag(holder);

            }

            // Reset on every bind because the visited and rating branches hide the bottom line,
            // and a recycled view would otherwise keep it hidden.
            holder.bottomLine.setVisibility(View.VISIBLE);

            // Review branch: only in the all-activity feed, for a review action or a user-tagged
            // action, and only when the first subject has a restaurant. The review itself comes
            // from the first object.
            if (feedType.equals(feedAllType) && (feedGroup.getAction().equals(AppUtils.reviewType) || feedGroup.getAction().equals(AppUtils.userTaggedType)) && feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0 && feedGroup.getSubjects().get(0).getRestaurant() != null) {

                final Review2 review;
                review = feedGroup.getObjects().get(0).getReview();
                final Restaurant2 restaurant = feedGroup.getSubjects().get(0).getRestaurant();
                holder.photoActions.hide();
                holder.reviewActions.hide();
                holder.expertiseContainer.setVisibility(View.GONE);
                holder.restaurantContainer.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.reviewSnippet.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
                holder.socialSnippet.setVisibility(View.VISIBLE);
                holder.divider.setPadding(0, 0, 0, 0);
                holder.restaurantContainer.setVisibility(View.VISIBLE);

                // Tagged-user taps open that user's page with source "Tagging", and the
                // tagged-users summary opens a list keyed by review id.
                holder.reviewSnippet.setReview(review, new ReviewActionListener() {
                    @Override
                    public void onUserClick(int id) {
                        Intent in = new Intent(activity, UserPage.class);
                        in.putExtra("Source", "Tagging");
                        in.putExtra("USERID", id);
                        activity.startActivity(in);
                        // Labels are one-based row positions, so the row at position 0 is reported
                        // as "1".
                        JourneyFeedAdapter.this.listener.onEvent("visited_user_profile", "", position + 1 + "");
                    }

                    @Override
                    public void onTaggedUsersClick(Object id) {
                        Intent intent = new Intent(activity, RecommendationsPage.class);
                        intent.putExtra("type", "tagged_users");
                        intent.putExtra("source", "review");
                        // Here the id from the review snippet must be an Integer; the photo
                        // branches cast the same callback argument to String.
                        intent.putExtra("reviewId", (int) id);
                        activity.startActivity(intent);
                    }
                });

                holder.storyIcon.setText(activity.getResources().getString(R.string.iconfont_review_filled));
                // The action label says review or blog depending on the review's type string; for
                // any other type this bind does not set the label.
                if (reviewType.equals(review.getType()))
                    holder.storyAction.setText(context.getString(R.string.Review));
                else if (blogPostType.equals(review.getType()))
                    holder.storyAction.setText(context.getString(R.string.blog));

                holder.storyIcon.setTextColor(activity.getResources().getColor(R.color.journey_review_color));

                // Tapping the review text opens the review detail without comment focus, while the
                // social and comment taps below pass true to focus on comments.
                holder.reviewSnippet.setReviewTextClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReviewDetail(review.getId(), position, false);
                    }
                });

                // Opens the review's full post URL in the app's URL viewer, which needs the
                // activity to be an AppCompatActivity.
                holder.reviewSnippet.setOnFullPostClick(new RefreshClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String url = review.getFullPostUrl();

                        // A blank or missing URL makes the tap do nothing.
                        if (!StringUtils.isBlank((CharSequence) url)) {
                            ActivityLauncher.openUrl(url, (AppCompatActivity) activity, null);
                        }
                    }
                });

                holder.socialSnippet.setOnLikeAndCommentViewClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReviewDetail(review.getId(), position, true);
                    }
                });


                // The image listeners are set only when the review has at least one photo;
                // photoIds keeps the photos in the review's order so a tapped index maps straight
                // to a gallery position.
                if (feedGroup.getObjects().get(0).getReview().getPhotos().size() >= 1) {
                    final ArrayList<String> photoIds = new ArrayList<>();

                    for (Photo photo : feedGroup.getObjects().get(0).getReview().getPhotos()) {
                        photoIds.add(photo.getId());
                    }
                    // Like taps on a review image choose code 204 when that photo is already liked
                    // and 203 otherwise, and image taps open the gallery at the tapped index.
                    holder.reviewSnippet.setOnReviewImageClickListeners(new ImageClickListener() {
                        @Override
                        public void onLikeClick(int index, View v) {
                            String eventAction = "like_photo";
                            // When logged out, only the login prompt appears and the event still
                            // goes out as "like_photo", because eventAction keeps its starting
                            // value.
                            if (AppUtils.isUserLoggedIn()) {
                                int likeType;

                                if (review.getPhotos().get(index).isLiked()) {
                                    likeType = 204;
                                    eventAction = "unlike_photo";
                                } else {
                                    likeType = 203;
                                    eventAction = "like_photo";
                                }

                                UploadManager2.likePhoto(review.getPhotos().get(index).getId(), likeType, null);

                            } else {
                                AppUtils.showLoginPrompt(false, activity);
                            }
                            // Tracked whether or not the user is logged in.
                            trackEvent(eventAction, (position + 1) + "");

                        }

                        @Override
                        public void onImageClick(int index, View v) {
                            openPhotoList(photoIds, index);
                        }
                    });
                }
                // The restaurant card opens that restaurant's page and reports the row position.
                holder.restaurantSnippet.setRestaurant(restaurant);
                holder.restaurantSnippet.setOnSnippetClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRestaurantPage(restaurant.getId(), position);
                    }
                });

                // The counts and recent comments are read from the review each time the row is
                // bound, so they show the model's state at bind time.
                holder.socialSnippet.setSocialInfo(review.getLikeCount(), review.getCommentCount(), review.getRecentComments());

                holder.socialSnippet.setLiked(review.isLiked());

                holder.socialSnippet.setOnShareButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the review with a "name, locality" text; see shareReview.
                        final UserData userData = feedGroup.getActors().get(0).getUser();
                        shareReview(review, restaurant, position);
                    }
                });


                // Review likes use code 104 when the review is already liked and 103 otherwise;
                // the group id goes along with the toggle request.
                holder.socialSnippet.setOnLikeButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        int likeType;
                        String eventAction = "like_review";
                        if (AppUtils.isUserLoggedIn()) {

                            if (review.isLiked()) {
                                likeType = 104;
                                eventAction = "unlike_review";
                            } else {
                                likeType = 103;
                                eventAction = "like_review";
                            }
                            // Marked pending before the request is sent, so other code that reads
                            // this review can see that a like is in flight.
                            review.setLikePending(true);
                            UploadManager2.toggleReviewLike(review.getId(), likeType, feedGroup.getGroupId());
                        } else {
                            AppUtils.showLoginPrompt(false, activity);
                            review.setLiked(review.isLiked());
                        }
                        // As with photo likes, the event is sent even for logged-out users, with
                        // the default "like_review" action.
                        trackEvent(eventAction, (position + 1) + "");
                    }
                });

                holder.socialSnippet.setOnCommentButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReviewDetail(review.getId(), position, true);
                    }
                });

            } else if ((feedType.equals(feedPhotoType) || feedType.equals(feedAllType))
                    && (feedGroup.getAction().equals(AppUtils.photoAddedType) || feedGroup.getAction().equals(AppUtils.userTaggedPhotoType))
                    && feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0 && feedGroup.getSubjects().get(0) != null && feedGroup.getSubjects().get(0).getRestaurant() != null) {
                // Photo branch: in the photo feed or the all-activity feed, for a photo-added or
                // user-tagged-photo action, when the first subject has a restaurant. The first
                // object's photo drives the social bar, and the group's object count chooses
                // between a single-photo layout and a photo-set layout.
                holder.photoActions.hide();
                holder.reviewActions.hide();
                holder.expertiseContainer.setVisibility(View.GONE);
                holder.restaurantContainer.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);

                final Photo photo;
                // Always the first object's photo, even in the photo-set case; the remaining
                // photos are handled further down.
                photo = feedGroup.getObjects().get(0).getPhoto();

                holder.socialSnippet.setVisibility(View.VISIBLE);
                holder.divider.setPadding(0, 0, 0, 0);

                holder.reviewSnippet.setVisibility(View.VISIBLE);

                holder.timeText.setVisibility(View.GONE);
                holder.storyAction.setText(context.getString(R.string.Photo));
                holder.storyIcon.setText(activity.getResources().getString(R.string.iconfont_photo));

                holder.storyIcon.setTextColor(activity.getResources().getColor(R.color.journey_photo_color));


                // Opens the single-photo gallery with comments shown and source code 201.
                holder.socialSnippet.setOnLikeAndCommentViewClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View v) {

                        openPhotoGallery(photo.getId(), true, 201, position);

                    }
                });

                // Exactly one object gives a single photo with its own like and comment controls;
                // more than one gives a lead photo plus a strip of the rest. With zero objects
                // neither inner branch runs, although the photo read above still uses index 0.
                if (feedGroup.getObjects().size() == 1) {

                    // The group's timestamp goes to the snippet as relative text from
                    // AppUtils.timeAgo.
                    holder.reviewSnippet.setPhoto(photo, AppUtils.timeAgo(feedGroup.getTimestamp()), new ReviewActionListener() {
                        @Override
                        public void onUserClick(int id) {
                            Intent in = new Intent(activity, UserPage.class);
                            in.putExtra("Source", "Tagging");
                            in.putExtra("USERID", id);
                            activity.startActivity(in);
                        }

                        @Override
                        public void onTaggedUsersClick(Object id) {
                            Intent intent = new Intent(activity, RecommendationsPage.class);
                            intent.putExtra("type", "tagged_users");
                            intent.putExtra("source", "photo");
                            intent.putExtra("photoId", (String) id);
                            activity.startActivity(intent);
                        }
                    }, new ActionListener() {
                        @Override
                        public void onPhotoClick(View v) {

                            // A tap on the lone photo opens it in single-photo mode with comments
                            // hidden and source 0.
                            openPhotoGallery(photo.getId(), false, 0, position);
                            JourneyFeedAdapter.this.listener.onEvent("opened_photo", "", position + 1 + "");

                        }

                        @Override
                        public void onLikeClick(View v) {
                            String eventAction = "like_photo";
                            if (AppUtils.isUserLoggedIn()) {
                                // A second tap is ignored while a like request for this photo is
                                // still in progress.
                                if (!photo.isLikeInProgress()) {
                                    int likeType;
                                    final String photoId = photo.getId();

                                    if (photo.isLiked()) {
                                        likeType = 204;
                                        eventAction = "unlike_photo";
                                    } else {
                                        likeType = 203;
                                        eventAction = "like_photo";
                                    }
                                    UploadManager2.likePhoto(photoId, likeType, null);
                                }
                            } else {
                                AppUtils.showLoginPrompt(false, activity);
                                // For a logged-out user the heart icon is redrawn from the photo's
                                // current liked state, so the icon goes back to how it was before
                                // the tap.
                                UiUtils.setHeartIcon(photo.isLiked(), getContext(), (IconFont) v, false);

                            }
                            trackEvent(eventAction, (position + 1) + "");

                        }
                    });


                } else if (feedGroup.getObjects().size() > 1) {
                    // A photo set hides the shared social bar and pushes the divider down by the
                    // medium padding instead.
                    holder.socialSnippet.setVisibility(View.GONE);
                    holder.divider.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.padding_medium), 0, 0);


                    final ArrayList<String> photoIds = new ArrayList<>();
                    final ArrayList<Photo> photoArray = new ArrayList<>();

                    // photoIds collects every object's photo id, including the first, for the
                    // gallery, while photoArray skips index 0 because the lead photo is shown
                    // separately. If any object has no photo, the loop stops there, the exception
                    // is logged and both lists hold only what came before it.
                    try {
                        for (int i = 0; i < feedGroup.getObjectCount(); i++) {
                            photoIds.add(feedGroup.getObjects().get(i).getPhoto().getId());
                            if (i != 0) {
                                photoArray.add(feedGroup.getObjects().get(i).getPhoto());
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }

                    // In a photo set, tapping the lead photo opens the whole set in the gallery at
                    // index 0 rather than in single-photo mode.
                    holder.reviewSnippet.setPhoto(photo, AppUtils.timeAgo(feedGroup.getTimestamp()), new ReviewActionListener() {
                        @Override
                        public void onUserClick(int id) {
                            Intent in = new Intent(activity, UserPage.class);
                            in.putExtra("Source", "Tagging");
                            in.putExtra("USERID", id);
                            activity.startActivity(in);
                        }

                        @Override
                        public void onTaggedUsersClick(Object id) {
                            Intent intent = new Intent(activity, RecommendationsPage.class);
                            intent.putExtra("type", "tagged_users");
                            intent.putExtra("source", "photo");
                            intent.putExtra("photoId", (String) id);
                            activity.startActivity(intent);
                        }
                    }, new ActionListener() {

                        @Override
                        public void onPhotoClick(View v) {

                            openPhotoList(photoIds, 0);

                        }

                        @Override
                        public void onLikeClick(View v) {

                            String eventAction = "like_photo";
                            if (AppUtils.isUserLoggedIn()) {
                                if (!photo.isLikeInProgress()) {
                                    int likeType;
                                    final String photoId = photo.getId();

                                    if (photo.isLiked()) {
                                        likeType = 204;
                                        eventAction = "unlike_photo";
                                    } else {
                                        likeType = 203;
                                        eventAction = "like_photo";
                                    }
                                    UploadManager2.likePhoto(photoId, likeType, null);
                                }
                            } else {
                                AppUtils.showLoginPrompt(false, activity);
                                UiUtils.setHeartIcon(photo.isLiked(), getContext(), (IconFont) v, false);

                            }

                            trackEvent(eventAction, (position + 1) + "");

                        }
                    });

                    // The snippet's own like and comment controls are turned off for photo sets;
                    // likes on the extra photos go through the strip's listener below.
                    holder.reviewSnippet.setLikeEnabled(false);
                    holder.reviewSnippet.setCommentEnabled(false);

                    // the first photo is shown on its own, so indexes here are offset by one
                    holder.reviewSnippet.setMorePhotos(photoArray,
                            feedGroup.getObjects().size(),
                            new ImageClickListener() {


                                @Override
                                public void onImageClick(int index, View v) {

                                    // With four objects the strip shows objects 1 to 3, so tapping
                                    // strip index 1 opens the gallery at index 2, which is the
                                    // third id in photoIds.
                                    openPhotoList(photoIds, (index + 1));


                                }

                                @Override
                                public void onLikeClick(int index, View v) {

                                    String eventAction = "like_photo";
                                    // Shifted the same way as the gallery index, so strip index 0
                                    // likes object 1; the shifted index is then used to read
                                    // feedGroup's objects directly.
                                    index += 1;
                                    if (AppUtils.isUserLoggedIn()) {
                                        // Skipped while that photo's like request is still
                                        // running, just as for the lead photo.
                                        if (!feedGroup.getObjects().get(index).getPhoto().isLikeInProgress()) {
                                            int likeType;
                                            final String photoId = feedGroup.getObjects().get(index).getPhoto().getId();

                                            if (feedGroup.getObjects().get(index).getPhoto().isLiked()) {

                                                likeType = 204;
                                                eventAction = "unlike_photo";
                                            } else {
                                                likeType = 203;
                                                eventAction = "like_photo";
                                            }

                                            UploadManager2.likePhoto(photoId, likeType, null);
                                        }
                                    } else {
                                        AppUtils.showLoginPrompt(false, activity);
                                        UiUtils.setHeartIcon(feedGroup.getObjects().get(index).getPhoto().isLiked(), getContext(), (IconFont) v, false);
                                    }
                                    trackEvent(eventAction, (position + 1) + "");

                                }

                            }

                    );


                }

                // Shared by both photo layouts: the restaurant card, the social counts and the
                // share, like and comment handlers all use the first subject's restaurant and the
                // lead photo.
                final Restaurant2 subRestaurant = feedGroup.getSubjects().get(0).getRestaurant();
                holder.restaurantContainer.setVisibility(View.VISIBLE);
                holder.restaurantSnippet.setVisibility(View.VISIBLE);
                holder.restaurantSnippet.setRestaurant(subRestaurant);
                holder.restaurantSnippet.setOnSnippetClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRestaurantPage(subRestaurant.getId(), position);
                    }
                });

                holder.socialSnippet.setSocialInfo(photo.getLikeCount(), photo.getCommentCount(), photo.getRecentComments());
                holder.socialSnippet.setLiked(photo.isLiked());
                // The subject checks are run again at tap time, so a restaurant that has gone by
                // then gives the plain photo share text.
                holder.socialSnippet.setOnShareButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        Restaurant2 restaurant = null;
                        if (feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0 && feedGroup.getSubjects().get(0) != null && feedGroup.getSubjects().get(0).getRestaurant() != null) {
                            restaurant = feedGroup.getSubjects().get(0).getRestaurant();
                        }
                        sharePhoto(photo, restaurant, position);
                    }
                });

                // Unlike the snippet's like handler, this one does not check for a like already in
                // progress, and it passes an empty string instead of null as the third argument.
                holder.socialSnippet.setOnLikeButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        int likeType;
                        String eventAction = "like_photo";
                        if (AppUtils.isUserLoggedIn()) {

                            if (photo.isLiked()) {
                                likeType = 204;
                                eventAction = "unlike_photo";
                            } else {
                                likeType = 203;
                                eventAction = "like_photo";
                            }

                            // Code 204 when the photo is already liked, 203 otherwise, the same
                            // choice as every other photo like in this adapter.
                            UploadManager2.likePhoto(photo.getId(), likeType, "");

                        } else {

                            AppUtils.showLoginPrompt(false, activity);
                            photo.setLiked(photo.isLiked());
                        }

                        trackEvent(eventAction, (position + 1) + "");
                    }
                });

                holder.socialSnippet.setOnCommentButtonClickListener(
                        new RefreshClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Photo-added groups comment on the first object's photo, and
                                // tagged-photo groups comment on the first subject's photo; both
                                // open with source code 200.
                                if (feedGroup.getAction().equals(AppUtils.photoAddedType)) {
                                    openPhotoGallery(feedGroup.getObjects().get(0).getPhoto().getId(), true, 200, position);
                                } else {
                                    openPhotoGallery(feedGroup.getSubjects().get(0).getPhoto().getId(), true, 200, position);
                                }
                                JourneyFeedAdapter.this.listener.onEvent("start_review_comment", "", position + 1 + "");
                            }
                        }

                );


            } else if (feedType.equals(feedAllType) && feedGroup.getAction().equals(AppUtils.visitedType)) {
                // Visited branch, all-activity feed only. Index and lookup failures inside this
                // block are caught and logged, and the row is returned with whatever state it
                // already had.
                try {
                    final Restaurant2 restaurant = feedGroup.getSubjects().get(0)
                            .getRestaurant();
                    final UserData userData = feedGroup.getActors().get(0).getUser();
                    // Nothing in this row is updated when either the restaurant or the acting user
                    // is missing.
                    if ((restaurant != null) && userData != null) {

                        holder.photoActions.setListener(new AddReviewView.AddReviewListener() {

                            @Override
                            public void onAddPhotoClicked() {
                                pendingRestaurant = restaurant;
                                launchPhotoUpload(restaurant);
                            }

                            @Override
                            public void onAddReviewClicked() {
                                // The edit flow is asked for only when the restaurant says the
                                // viewer already has a review; launchReviewFlow still falls back
                                // to a new review if no review object is attached.
                                if (restaurant.isHasMyReview())
                                    launchReviewFlow(restaurant, true);
                                else
                                    launchReviewFlow(restaurant, false);
                            }
                        });

                        // The review and photo buttons are tinted by AppUtils.isRestaurantOpenFor
                        // with codes 32 and 33, the same codes launchReviewFlow and
                        // launchPhotoUpload check before launching.
                        holder.photoActions.setReviewColor(AppUtils.isRestaurantOpenFor(32, restaurant));
                        holder.photoActions.setPhotoColor(AppUtils.isRestaurantOpenFor(33, restaurant));
                        holder.reviewActions.hide();

                        // The viewer's id comes from preferences, with 0 when none is stored.
                        int uid = preferences.getInt("uid", 0);

                        // Switches the add-review header to its edit form when the viewer already
                        // reviewed this restaurant.
                        if (restaurant.isHasMyReview())
                            holder.photoActions.setEditHeader();

                        // The add-review and add-photo actions appear only on the viewer's own
                        // entries; other users' entries get extra divider padding instead.
                        if (uid == userData.getId()) {
                            holder.photoActions.show();
                            holder.divider.setPadding(0, 0, 0, 0);
                        } else {
                            holder.photoActions.hide();
                            // One fortieth of the screen width, for example 27 px on a 1080 px
                            // screen.
                            holder.divider.setPadding(0, screenWidth / 40, 0, 0);
                        }

                        holder.expertiseContainer.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.restaurantContainer.setVisibility(View.VISIBLE);
                        holder.reviewSnippet.setVisibility(View.GONE);
                        holder.socialSnippet.setVisibility(View.GONE);
                        holder.timeText.setVisibility(View.GONE);

                        holder.storyAction.setText(context.getString(R.string.been_there_camelcase));
                        holder.storyIcon.setText(context.getString(R.string.iconfont_been_there));
                        holder.storyIcon.setTextColor(activity.getResources().getColor(R.color.journey_beenthere_color));

                        // Hidden here, which is why the top of getView sets it visible again on
                        // every bind.
                        holder.bottomLine.setVisibility(View.GONE);
                        // The time text is padded and filled even though it was hidden a few lines
                        // above, so it appears only if other code makes it visible.
                        holder.timeText.setPadding(screenWidth / 40, 0, 0, 0);
                        holder.timeText.setText(AppUtils.timeAgo(feedGroup.getTimestamp()));
                        holder.restaurantContainer.setVisibility(View.VISIBLE);
                        holder.restaurantSnippet.setVisibility(View.VISIBLE);
                        holder.restaurantSnippet.setRestaurant(restaurant);
                        holder.restaurantSnippet.setOnSnippetClickListener(new RefreshClickListener() {
                            @Override
                            public void onClick(View view) {
                                openRestaurantPage(restaurant.getId(), position);
                            }
                        });


                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }

            } else if (feedGroup.getAction().equals(AppUtils.subzoneExpertType) && feedType.equals(feedAllType)
                    && feedGroup.getObjects() != null && !feedGroup.getObjects().isEmpty() && feedGroup.getObjects().get(0).getSubzone() != null
                    && feedGroup.getActors() != null && !feedGroup.getActors().isEmpty() && feedGroup.getActors().get(0).getUser() != null) {

                // Expertise branch: an actor was recognized as an expert in an area. It needs an
                // object with a subzone and an actor with a user, and it shows the expertise
                // header instead of a restaurant card.
                holder.photoActions.hide();
                holder.reviewActions.hide();
                holder.divider.setVisibility(View.VISIBLE);
                holder.expertiseContainer.setVisibility(View.VISIBLE);
                holder.restaurantContainer.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.socialSnippet.setVisibility(View.VISIBLE);
                holder.divider.setPadding(0, 0, 0, 0);
                holder.reviewSnippet.setVisibility(View.VISIBLE);
                // The subzone expertise object carries the story's photos, counts, like state and
                // hash used by every handler in this branch.
                final Expertise expertise = feedGroup.getObjects().get(0).getSubzone();

                holder.reviewSnippet.setExpertise(expertise);
                holder.reviewSnippet.setReviewTextClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text, the header and the comment button all open the same expert
                        // story details screen for the first actor.
                        openExpertStoryDetails(expertise, feedGroup.getActors().get(0).getUser());
                    }
                });

                holder.socialSnippet.setOnLikeAndCommentViewClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the like and comment counts opens the story by hash instead of
                        // the details screen; openExpertStory does nothing when the hash is blank.
                        openExpertStory(expertise);
                    }
                });

                holder.expertiseContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openExpertStoryDetails(expertise, feedGroup.getActors().get(0).getUser());
                    }
                });

                holder.socialSnippet.setOnCommentButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        openExpertStoryDetails(expertise, feedGroup.getActors().get(0).getUser());
                    }
                });

                // Photo likes here use the same 204 and 203 choice as review photos, reading the
                // photo at the tapped index of the expertise's photo list.
                holder.reviewSnippet.setOnReviewImageClickListeners(new ImageClickListener() {
                    @Override
                    public void onLikeClick(int index, View v) {
                        String eventAction = "like_photo";
                        if (AppUtils.isUserLoggedIn()) {
                            int likeType;

                            if (expertise.getPhotos().get(index).isLiked()) {
                                likeType = 204;
                                eventAction = "unlike_photo";
                            } else {
                                likeType = 203;
                                eventAction = "like_photo";
                            }

                            UploadManager2.likePhoto(expertise.getPhotos().get(index).getId(), likeType, null);

                        } else {
                            AppUtils.showLoginPrompt(false, activity);
                        }
                        trackEvent(eventAction, (position + 1) + "");
                    }

                    @Override
                    public void onImageClick(int index, View v) {
                        // Passes the subzone id and the actor's user id with the loaded photos and
                        // the story's total photo count, so the gallery can tell how many more
                        // photos exist beyond those passed.
                        openExpertPhotos(expertise.getSubzoneId(), feedGroup.getActors().get(0).getUser().getId(), expertise.getPhotos(), expertise.getPhotoCount(), index);
                    }
                });

                TextView expertiseText = (TextView) holder.expertiseContainer.findViewById(R.id.journey_expertise_desc);
                // The expertise text is set as spannable so that the colored span built in
                // buildExpertiseText shows.
                expertiseText.setText(buildExpertiseText(expertise.getSubzoneName()), TextView.BufferType.SPANNABLE);

                holder.socialSnippet.setLiked(expertise.isLiked());

                holder.socialSnippet.setSocialInfo(expertise.getLikeCount(), expertise.getCommentCount(), expertise.getRecentComments());

                // Story likes use code 151 when already liked and 150 otherwise, and the id is
                // sent as a string; this handler sends no tracking event.
                holder.socialSnippet.setOnLikeButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isUserLoggedIn()) {

                            int likeType;
                            if (expertise.isLiked()) {
                                likeType = 151;
                            } else {
                                likeType = 150;
                            }

                            UploadManager2.toggleExpertStoryLike(String.valueOf(expertise.getId()), likeType);

                        } else {

                            AppUtils.showLoginPrompt(false, activity);
                            expertise.setLiked(expertise.isLiked());

                        }
                    }
                });

            } else if (feedGroup.getAction().equals("RATE") && feedType.equals(feedAllType)
                    && feedGroup.getSubjects() != null && !feedGroup.getSubjects().isEmpty() && feedGroup.getSubjects().get(0).getRestaurant() != null
                    && feedGroup.getObjects() != null && !feedGroup.getObjects().isEmpty() && feedGroup.getObjects().get(0).getRate() != null
                    && feedGroup.getActors() != null && !feedGroup.getActors().isEmpty() && feedGroup.getActors().get(0).getUser() != null) {
                // Rating branch: a "RATE" action with a restaurant subject, a rate object and a
                // user actor. Errors inside are caught and logged, like in the visited branch.
                try {
                    final Restaurant2 restaurant = feedGroup.getSubjects().get(0).getRestaurant();

                    holder.photoActions.setListener(new AddReviewView.AddReviewListener() {

                        @Override
                        public void onAddPhotoClicked() {
                            pendingRestaurant = restaurant;
                            launchPhotoUpload(restaurant);
                        }

                        @Override
                        public void onAddReviewClicked() {
                            // Here the review button always opens the write flow, never the edit
                            // flow.
                            launchReviewFlow(restaurant, false);
                        }
                    });
                    holder.photoActions.setReviewColor(AppUtils.isRestaurantOpenFor(32, restaurant));
                    holder.photoActions.setPhotoColor(AppUtils.isRestaurantOpenFor(33, restaurant));


                    final UserData userData = feedGroup.getActors().get(0).getUser();

                    int uid = preferences.getInt("uid", 0);

                    // The viewer's rating badge is shown only when the numeric rating is nonzero,
                    // its color string is not blank and the rating text exists; otherwise the
                    // whole rating view is hidden.
                    if (restaurant.getRating_user() != 0 && !StringUtils.isBlank((CharSequence) restaurant.getRatingColor_user()) && restaurant.getUserRating() != null) {
                        holder.reviewActions.setRating(restaurant.getRating_user(), restaurant.getRatingColor_user(),
                                restaurant.getUserRating());
                    } else {
                        holder.reviewActions.hide();
                    }


                    // Same rule as the visited branch: add actions only on the viewer's own
                    // entries, otherwise extra divider padding.
                    if (userData.getId() == uid) {
                        holder.photoActions.show();
                        holder.divider.setPadding(0, 0, 0, 0);
                    } else {
                        holder.photoActions.hide();
                        holder.divider.setPadding(0, screenWidth / 40, 0, 0);
                    }

                    holder.expertiseContainer.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.restaurantContainer.setVisibility(View.VISIBLE);
                    holder.reviewSnippet.setVisibility(View.GONE);
                    holder.socialSnippet.setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.GONE);

                    holder.storyAction.setText(context.getString(R.string.review));
                    holder.storyIcon.setText(context.getString(R.string.iconfont_review));
                    holder.storyIcon.setTextColor(activity.getResources().getColor(R.color.journey_review_color));

                    holder.bottomLine.setVisibility(View.GONE);
                    holder.timeText.setPadding(screenWidth / 40, 0, 0, 0);
                    holder.timeText.setText(AppUtils.timeAgo(feedGroup.getTimestamp()));
                    holder.restaurantContainer.setVisibility(View.VISIBLE);
                    holder.restaurantSnippet.setVisibility(View.VISIBLE);
                    holder.restaurantSnippet.setRestaurant(restaurant);
                    holder.restaurantSnippet.setOnSnippetClickListener(new RefreshClickListener() {
                        @Override
                        public void onClick(View view) {
                            openRestaurantPage(restaurant.getId(), position);
                        }
                    });

                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            } else {
                // Fallback for any action or feed type not matched above: every content part is
                // hidden, leaving only the story header, and the divider gets medium top padding.
                holder.reviewActions.hide();
                holder.restaurantContainer.setVisibility(View.GONE);
                holder.photoActions.hide();
                holder.reviewSnippet.setVisibility(View.GONE);
                holder.expertiseContainer.setVisibility(View.GONE);
                holder.socialSnippet.setVisibility(View.GONE);
                holder.reviewSnippet.setVisibility(View.GONE);

                // This is the same view as holder.divider, found again through convertView.
                convertView.findViewById(R.id.list_divider).setVisibility(View.GONE);
                holder.divider.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.padding_medium), 0, 0);


            }

        } else {
            // placeholder rows show a loading indicator
            LinearLayout loaderContainer = new LinearLayout(activity.getApplicationContext());
            loaderContainer.setBackgroundResource(R.color.color_background);
            // The row is one fifth of the screen width tall, for example 216 px on a 1080 px
            // screen, with one fortieth of the width as bottom padding.
            loaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, screenWidth / 5));
            loaderContainer.setGravity(Gravity.CENTER);
            loaderContainer.setPadding(0, 0, 0, screenWidth / 40);
            ProgressBar progressBar = new ProgressBar(activity.getApplicationContext(), null,
                    android.R.attr.progressBarStyleSmallInverse);
            loaderContainer.addView(progressBar);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // This container has no tag and no snippet root, so the reuse check at the top of
            // getView will not recycle it as a content row.
            convertView = loaderContainer;


        }
        return convertView;
    }

    /**
     * Launches the photo upload screen for a restaurant if it accepts photos (check code 33). On
     * low-memory devices, or without storage, a camera or more than low screen density, nothing
     * happens and no message is shown. A restaurant that does not accept photos gets a toast with
     * its unavailable message.
     */
    private void launchPhotoUpload(Restaurant2 restaurant) {
        if (AppUtils.isRestaurantOpenFor(33, restaurant)) {

            if (!DeviceUtils.isLowMemoryDevice(activity)
                    && ActivityUtils.isStorageAvailable(activity)
                    && ActivityUtils.isCameraAvailable(activity) && activity.getResources()
                    .getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_LOW) {
                Intent in = new Intent(activity,
                        PhotoUploadActivity.class);
                in.putExtra("EXTRA_RES_ID",
                        restaurant.getId());
                in.putExtra(
                        "EXTRA_RES_NAME",
                        restaurant.getName());
                in.putExtra(
                        "photo_upload_source",
                        PhotoUploadActivity.DEFAULT_SOURCE);
                // Started for a result with request code 2331, so the activity's onActivityResult
                // gets the outcome.
                activity.startActivityForResult(in, 2331);
            }

        } else if (restaurant != null) {
            // A null restaurant that fails the open check gets no toast.
            Toast.makeText(activity.getApplicationContext(), restaurant.getUnavailableMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the "became an expert in" string with the area name and colors the area name with a
     * clickable span that does nothing on click, has no underline and uses the verified blue
     * color.
     */
    private SpannableString buildExpertiseText(String expertiseText) {
        // The area name is placed into the formatted string resource, so its position depends on
        // the translation in use.
        String remainingText = activity.getResources().getString(R.string.became_an_expert_in, expertiseText);
        SpannableString expertiseTextSpannable = null;
        expertiseTextSpannable = new SpannableString(remainingText);
        ClickableSpan stampHint = new ClickableSpan() {
            public void onClick(View v) {
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(activity.getResources().getColor(R.color.color_zomato_verified_blue));
            }
        };

        // Only the first occurrence is colored; if the formatted text places the name at index 20
        // and the name is 10 characters long, the span covers characters 20 to 30. If the name is
        // not found, the text is returned without a span.
        if (remainingText.indexOf(expertiseText) > -1)
            expertiseTextSpannable.setSpan(stampHint, remainingText.indexOf(expertiseText), remainingText.indexOf(expertiseText) + expertiseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return expertiseTextSpannable;
    }

    /**
     * Opens the review screen for a restaurant that accepts reviews (check code 32), or shows the
     * restaurant's unavailable message otherwise. The same intent carries the restaurant id, name
     * and object, and the extras that follow depend on whether this is an edit.
     */
    private void launchReviewFlow(Restaurant2 restaurant, boolean isEdit) {
        if (AppUtils.isRestaurantOpenFor(32, restaurant)) {

            Intent addReviewIntent = new Intent(context,
                    ReviewRestaurant.class);

            addReviewIntent.putExtra("res_id", restaurant.getId());
            addReviewIntent.putExtra("res_name", restaurant.getName());
            addReviewIntent.putExtra("restaurant", restaurant);
            addReviewIntent.putExtra("trigger_identifier", "user_page");
            String action;
            // An edit needs both the flag and an attached review object; a true flag without a
            // review falls through to the write flow.
            if (isEdit && restaurant.getMyReview() != null) {
                action = "started_edit_review_flow";
                // The edit flow sends request code 101, the existing review and its rating, and
                // the viewer's id under both "uid" and "USERID", read from preferences with 0 as
                // default.
                addReviewIntent
                        .putExtra("REQUEST_CODE",
                                101);
                addReviewIntent.putExtra("user_review",
                        restaurant.getMyReview());
                addReviewIntent
                        .putExtra("user_rating", restaurant.getMyReview().getRating());
                addReviewIntent.putExtra("uid",
                        preferences.getInt("uid", 0));
                addReviewIntent.putExtra("USERID",
                        preferences.getInt("uid", 0));
                addReviewIntent.putExtra("review_text",
                        restaurant.getMyReview().getReviewText());
                addReviewIntent.putExtra("resultCode",
                        "RESULT_OK");

                activity.startActivityForResult(addReviewIntent, 101);
            } else {
                // The write flow sends request code 2333 and prefills the rating with the viewer's
                // rating of this restaurant.
                action = "started_write_review_flow";
                addReviewIntent.putExtra("REQUEST_CODE", 2333);
                addReviewIntent.putExtra("user_rating", restaurant.getRating_user());
                activity.startActivityForResult(addReviewIntent, 2333);
            }

            // Tracked with an empty label, not a row position, because this helper does not get
            // the position.
            trackEvent(action, "");

        } else if (restaurant != null) {
            Toast.makeText(activity.getApplicationContext(), restaurant.getUnavailableMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The restaurant page reads its arguments from a bundle stored under the "Init" extra, not
     * from top-level extras.
     */
    private void openRestaurantPage(int restaurantId, int position) {
        Intent intent = new Intent(context.getApplicationContext(), RestaurantPage.class);
        Bundle extras = new Bundle();
        extras.putString("Source", "mContext");
        extras.putInt("res_id", restaurantId);
        intent.putExtra("Init", extras);
        activity.startActivity(intent);
        trackEvent("visited_restaurant_page", position + 1 + "");
    }

    /**
     * Every event goes to the fragment callback with an empty second argument and the given label.
     */
    private void trackEvent(String action, String label) {
        listener.onEvent(action, "", label);
    }

    /**
     * focusOnComment is passed to the review screen, and the event label is the one-based row
     * position.
     */
    private void openReviewDetail(int reviewId, int position, boolean focusOnComment) {
        activity.startActivity(IndividualReview.newIntent(context.getApplicationContext(), reviewId, focusOnComment));
        trackEvent("opened_review_detail_page", (position + 1) + "");
    }

    /**
     * Opens the gallery in single-photo mode with a count of 1; callers in getView pass source 201
     * for the like and comment counts, 200 for the comment button and 0 for a plain photo tap,
     * with showComments false only for the plain tap.
     */
    private void openPhotoGallery(String photoId, boolean showComments, int source, int position) {
        Intent intent = new Intent(context.getApplicationContext(), ZGallery.class);
        intent.putExtra("source", "feed_adapter");
        intent.putExtra("single_photo", "true");
        intent.putExtra("photo_id", photoId);
        intent.putExtra("total_photo_count", 1);
        intent.putExtra("showComments", showComments);
        intent.putExtra("showCommentsSource", source);
        // A navigateTo of null or of a single character is not forwarded.
        if (this.navigateTo != null && this.navigateTo.length() > 1) {
            intent.putExtra("navigate", this.navigateTo);
        }

        activity.startActivity(intent);
    }

    /**
     * Opens the gallery on a list of photo ids at the given index, with the list size as total
     * count.
     */
    private void openPhotoList(ArrayList<String> photoIds, int position) {
        Intent intent = new Intent(context, ZGallery.class);
        intent.putExtra("source", "feed_adapter");
        intent.putExtra("photo_id_array", photoIds);
        intent.putExtra("position", position);
        intent.putExtra("total_photo_count", photoIds.size());
        if (this.navigateTo != null && this.navigateTo.length() > 1) {
            intent.putExtra("navigate", this.navigateTo);
        }
        activity.startActivity(intent);
        // The label here is the one-based photo index, not the row position: opening at index 2
        // reports "3".
        this.listener.onEvent("opened_photo", "", position + 1 + "");
    }

    /**
     * Does nothing when photoArray is null. Otherwise the gallery gets the loaded photos, the area
     * and user ids, and the starting index.
     */
    private void openExpertPhotos(int expertiseId, int userId, final ArrayList<Photo> photoArray, int photoCount, int position) {
        //open the photos
        if (photoArray != null) {
            Intent intent = new Intent(context, ZGallery.class);
            intent.putExtra("source", "expert_story_page");
            intent.putExtra("expert_subzone_id", expertiseId);
            intent.putExtra("expert_user_id", userId);
            try {
                intent.putExtra("photos", photoArray);
                // Counts the photos not passed along: a story with 12 photos of which 5 are loaded
                // gives 7.
                intent.putExtra("total_photo_count", photoCount - photoArray.size());
            } catch (OutOfMemoryError oom) {
                // If building the extras runs out of memory, only the first photo is sent and the
                // remaining count becomes photoCount minus one; this needs at least one photo in
                // the list.
                CrashReporter.logException(oom);
                intent.putExtra("photos", new ArrayList<Photo>() {{
                    this.add(photoArray.get(0));
                }});
                intent.putExtra("total_photo_count", photoCount - 1);
            }
            intent.putExtra("position", position);
            activity.startActivity(intent);
            this.listener.onEvent("opened_photo", "", position + 1 + "");
        }
    }

    /**
     * Opens the expert story only when its hash has non-whitespace characters; otherwise the tap
     * does nothing.
     */
    private void openExpertStory(Expertise expertise) {
        if (expertise.getHash() != null && expertise.getHash().trim().length() > 0) {
            Intent i = new Intent(context, ExpertStoryActivity.class);
            i.putExtra("expertise_hash", expertise.getHash());
            activity.startActivity(i);
        }
    }

    /**
     * Opens the expert story details screen with the area's name, id, hash, reviews, stats and
     * photos and the user's id, name, thumb, verified flag and counts.
     */
    private void openExpertStoryDetails(final Expertise expertise, UserData userData) {

        Intent i = new Intent(context, ExpertStoryDetails.class);

        i.putExtra("expertise_subzone_name", expertise.getSubzoneName());
        i.putExtra("expertise_subzone_id", expertise.getSubzoneId());
        i.putExtra("expertise_user_id", userData.getId());
        i.putExtra("expertise_user_name", userData.get_name());
        i.putExtra("exprtise_user_thumb", userData.get_thumb_image());
        i.putExtra("expertise_user_verified", userData.isVerifiedUser());
        // The review and follower counts are sent as strings, while the photo count is sent as a
        // number.
        i.putExtra("expertise_num_reviews", String.valueOf(userData.getReviewsCount()));
        i.putExtra("expertise_hash", expertise.getHash());
        i.putExtra("expertise_subzone_reviews", expertise.getSubzoneReviews());
        i.putExtra("expertise_num_followers", String.valueOf(userData.getFollowersCount()));
        i.putExtra("expertise_stats_string", expertise.getStatsString());
        // Photos are attached only when the list exists; if attaching them runs out of memory,
        // only the first photo is sent.
        if (expertise.getPhotos() != null) {
            try {
                i.putExtra("expertise_photos", expertise.getPhotos());
            } catch (OutOfMemoryError oom) {
                CrashReporter.logException(oom);
                i.putExtra("expertise_photos", new ArrayList<Photo>() {{
                    this.add(expertise.getPhotos().get(0));
                }});
            }
        }
        i.putExtra("expertise_photos_count", expertise.getPhotoCount());
        activity.startActivity(i);
    }

    /**
     * Shares a review as plain text through the system chooser and records the share with
     * EventTracker, AnalyticsTracker and the fragment callback.
     */
    public void shareReview(Review2 review, Restaurant2 restaurant, int position) {
        EventTracker.trackEvent(activity, "Share", "Review", "");

        // The restaurant name and locality are joined with a comma and placed into the
        // share_review string.
        String text = restaurant.getName() + ", " + restaurant.getLocality();
        // The leading space separates the link from the text it is appended to.
        String url = " http://links.example/review/" + review.getId();

        String shareText = context.getResources().getString(R.string.share_review, text) + url;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // The chooser title comes from the toast_share_longpress string.
        activity.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.toast_share_longpress)));

        AnalyticsTracker.track("share", "review", url, "", "");
        trackEvent("share_review", (position + 1) + "");
    }

    /**
     * Shares a photo as plain text; the restaurant may be null, in which case the generic photo
     * text is used.
     */
    private void sharePhoto(Photo photo, Restaurant2 restaurant, int position) {

        EventTracker.trackEvent(activity, "Share", "Photo", "");

        String photoID = photo.getId();

        // Stays empty when there is no restaurant, which selects the generic text below.
        String text = "";
        if (restaurant != null)
            text = restaurant.getName() + ", " + restaurant.getLocality();

        String url = " http://links.example/pv/" + photoID;


        String shareText;

        // Any restaurant gives at least ", " here, so the restaurant template is chosen whenever a
        // restaurant was passed.
        if (text.length() > 1)
            shareText = context.getResources().getString(R.string.share_other_photo_restaurant, text) + url;
        else
            shareText = context.getResources().getString(R.string.share_other_photo) + url;


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        activity.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.toast_share_longpress)));

        AnalyticsTracker.track("share", "photo", url, "", "");
        trackEvent("share_photo", (position + 1) + "");
    }

    /**
     * Retries launchPhotoUpload for the restaurant last chosen through an add-photo action; it
     * does nothing until one has been chosen.
     */
    @Override
    public void refresh() {
        if (pendingRestaurant != null)
            launchPhotoUpload(pendingRestaurant);


    }

    /**
     * Child views of the snippet layout looked up once per inflated row and kept as the row view's
     * tag; photoActions and reviewActions wrap the whole row view rather than a single child.
     */
    public class ViewHolder {
        View rootView;
        TextView timeText;
        RelativeLayout restaurantContainer;
        TextView storyIcon, storyAction;

        TextView expertIcon;
        View expertiseContainer, divider, bottomLine;
        RestaurantSnippet restaurantSnippet;
        ReviewTextSnippetForList reviewSnippet;
        SocialActionSnippet socialSnippet;
        AddReviewView photoActions;
        RatingReviewView reviewActions;
    }

}
