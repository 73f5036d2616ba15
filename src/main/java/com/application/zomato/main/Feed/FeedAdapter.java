/*
 * Adapts a list of FeedGroup entries for a ListView, building one of five row kinds from each
 * entry: a recycled story row for entries with an action, a break line, a pending photo upload, a
 * pending review draft, or a loading spinner. getView picks the kind from the group's action,
 * timestamp and score. For story rows it then dispatches on the action string to a bind method,
 * which first sets the visibility of every section held in a FeedViewHolder and then fills the
 * sections that stay visible. Click handlers created during binding start other activities, send
 * like, follow and bookmark requests through UploadManager2, and report to the fragment's
 * analytics callback. Per-row collection pager pages persist in a map, and upload deletions and
 * break-line clicks go to a FeedActionListener taken from the host fragment.
 */
package com.application.zomato.main.Feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.zomato.ui.android.util.UiUtils;
import com.application.zomato.model.ReviewPhoto;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.activities.ExpertStoryActivity;
import com.application.zomato.activities.ExpertStoryDetails;
import com.application.zomato.activities.RecommendationsPage;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.collections.detail.CollectionDetailsActivity;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.MenuItem2;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.model.UserData;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.Menu2;
import com.application.zomato.model.FeedItem;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.review.individual.IndividualReview;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.tracking.ReviewTracker;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.actions.UserActionListener;
import com.application.zomato.useractions.UserActionHelper;
import com.application.zomato.user.UserPage;
import com.application.zomato.utils.UnfollowDialog;
import com.application.zomato.views.review.MerchantStoryView;
import com.library.zomato.ordering.views.NoSwipeBannerViewPager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.listeners.ImageClickListener;
import com.zomato.resources.listeners.ActionListener;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Event;
import com.zomato.model.Photo;
import com.zomato.data.models.RestaurantSummary;
import com.zomato.model.Review2;
import com.zomato.data.user.Expertise;
import com.zomato.data.user.FollowableUser;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.CollectionViews.ZPhotoRow;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.Snippets.ReviewTextSnippetForList;
import com.zomato.ui.android.Snippets.SocialActionSnippet;
import com.zomato.ui.android.Snippets.UserSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.calldialog.PhoneCallDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Extends the raw ArrayAdapter but keeps its own items reference; getItem, getCount and getView
 * read that reference, while inherited methods such as getPosition still search the list first
 * handed to super.
 */
public class FeedAdapter extends ArrayAdapter {
    /**
     * True when the adapter lives inside a fragment; only then is the fragment field assigned, so
     * fragment stays null otherwise even though the constructor's casts still use the fragment
     * argument.
     */
    boolean fragmentMode = false;
    Context context;
    Activity activity;
    Fragment fragment;
    /**
     * Backing list for every row; each position maps to one FeedGroup whose action, timestamp and
     * score decide the row kind built in getView.
     */
    private ArrayList<FeedGroup> items;
    private LayoutInflater inflater;
    /**
     * The host fragment seen as a FeedActionListener, or null when that cast throws; the
     * break-line click checks for null before using it.
     */
    private FeedActionListener listener;
    /**
     * Receives onEvent(action, label, value) from many click handlers; the value is usually the
     * one-based row number, so a tap on the row at position 4 reports "5".
     */
    private EventParams.Builder.Callback analyticsTracker;
    /**
     * Most recent call dialog built by createCallListener, kept so disposeCall can reach it; stays
     * null until the first call click.
     */
    private PhoneCallDialog callHelper;
    private SharedPreferences preferences;
    private UserActionHelper photoUploadHelper;
    /**
     * Last selected page of each collection pager, keyed by row position plus one, so a recycled
     * row that scrolls back into view restores its page; for example, row 3 swiped to page 2
     * stores the pair 4 -> 2.
     */
    private HashMap<Integer, Integer> collectionPagePositions = new HashMap<>();
    /**
     * Forwarded to the photo gallery as the "navigate" extra, but only when it is longer than one
     * character.
     */
    private String navigateSource;

    ZomatoApp app;
    /**
     * Pixel width of the default display, read once in the constructor; break-line height,
     * thumbnail sizes, pager heights and the spinner row are all fractions of it.
     */
    int screenWidth;

    @Override
    public Object getItem(int i) {
        // Reads from this adapter's own items list rather than ArrayAdapter's copy of the
        // reference, so it follows setItems.
        return getItemAt(i);
    }

    /**
     * The fragment must implement EventParams.Builder.Callback and UserActionCallback, since those casts
     * run outside the try and would throw. It is stored in this.fragment only in fragment mode.
     */
    public FeedAdapter(Activity activity, int resource, ArrayList<FeedGroup> objects, boolean fragmentMode,
                       Fragment fragment, String navigateSource) {
        // Both super and this class receive the same list object here, so the two views of the
        // data agree until setItems replaces only this class's reference.
        super(activity.getApplicationContext(), resource, objects);
        this.items = objects;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // Rows are inflated with an inflater bound to the application context rather than the
        // activity.
        inflater = LayoutInflater.from(context.getApplicationContext());
        analyticsTracker = (EventParams.Builder.Callback) fragment;
        photoUploadHelper = new UserActionHelper((UserActionListener) fragment);
        this.fragmentMode = fragmentMode;
        if (fragmentMode) {
            this.fragment = fragment;
        }
        preferences = AppPreferences.getPreferences();
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        // Display.getWidth gives the width in pixels at construction time; a later rotation does
        // not update screenWidth.
        screenWidth = display.getWidth();
        app = ZomatoApp.getInstance();
        this.navigateSource = navigateSource;
        try {
            // This cast sits inside the try so a fragment that does not implement
            // FeedActionListener only leaves listener null, logging the stack trace.
            listener = (FeedActionListener) fragment;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callers must pass a position below getCount(); unlike getCount, this method does not handle
     * a null items list.
     */
    public FeedGroup getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Replaces only the reference read by getItem, getCount and getView; callers still need
     * notifyDataSetChanged for the list to redraw.
     */
    public void setItems(ArrayList<FeedGroup> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView shows nothing instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup adapterParent) {
        // Row kinds are tried in order: a non-empty action gives a story row, otherwise timestamp
        // -1 gives a break line, score -1 a photo upload footer, score -2 a review draft, and
        // anything else, including a null group, a loading spinner; only the story row reuses
        // convertView.
        FeedGroup feedGroup = items.get(position);
        // Blank placeholder; it is returned as the row when inflating the story layout fails
        // twice, so the list still receives a view.
        View row = new View(context);

        if (feedGroup != null && !feedGroup.getAction().equals("")) {
            // A recycled view is reused only if it was built from the story layout, detected by
            // the presence of feed_photo_snippet_root; a break line, upload row or spinner passed
            // back as convertView is ignored and a fresh layout inflated.
            if (convertView != null && convertView.findViewById(R.id.feed_photo_snippet_root) != null) {
                // The recycled view's R.id.root becomes the row; its tag already carries the
                // FeedViewHolder built when it was first inflated.
                row = convertView.findViewById(R.id.root);
            } else {
                // On OutOfMemoryError the error is logged, AppUtils.releaseAppResources is called
                // and inflation is retried once; a second failure of either kind returns the blank
                // placeholder.
                try {
                    row = inflater.inflate(R.layout.feed_photo_snippet2, adapterParent, false);
                } catch (OutOfMemoryError error) {
                    try {
                        CrashReporter.logException(error);
                        AppUtils.releaseAppResources(activity);
                        row = inflater.inflate(R.layout.feed_photo_snippet2, adapterParent, false);
                    } catch (Exception ex) {
                        CrashReporter.logException(ex);
                        return row;
                    } catch (OutOfMemoryError error2) {
                        CrashReporter.logException(error2);
                        return row;
                    }
                } catch (Exception ex) {
                    // Any other exception follows the same pattern: log it, release resources,
                    // retry once, and fall back to the blank placeholder if the retry fails.
                    try {
                        CrashReporter.logException(ex);
                        AppUtils.releaseAppResources(activity);
                        row = inflater.inflate(R.layout.feed_photo_snippet2, adapterParent, false);
                    } catch (Exception ex2) {
                        CrashReporter.logException(ex2);
                        return row;
                    } catch (OutOfMemoryError error2) {
                        CrashReporter.logException(error2);
                        return row;
                    }
                }
            }

            // A freshly inflated row has no tag yet, so its holder is built here and stored as the
            // tag for later reuse.
            FeedViewHolder viewHolder = (FeedViewHolder) row.getTag();
            if (viewHolder == null) {
                viewHolder = createViewHolder(row);
            }

            // Turned on before dispatch because the unknown-action branch below hides it, and a
            // recycled row may arrive with it hidden.
            row.findViewById(R.id.separator_feed).setVisibility(View.VISIBLE);

            // Review and user-tagged actions share one binder, tagged-photo and photo-added share
            // another; every later action binds only when the objects its binder dereferences are
            // present, and otherwise the row falls through to the hide-all branch.
            if (feedGroup.getAction().equals(AppUtils.reviewType) || feedGroup.getAction().equals(AppUtils.userTaggedType)) {
                bindReviewFeed(feedGroup, row, viewHolder, position);
            } else if (feedGroup.getAction().equals(AppUtils.userTaggedPhotoType) || feedGroup.getAction().equals(AppUtils.photoAddedType)) {
                bindUserPhotoFeed(feedGroup, row, viewHolder, position);
            } else if (feedGroup.getAction().equals(AppUtils.subzoneExpertType)
                    && feedGroup.getObjects() != null && !feedGroup.getObjects().isEmpty()
                    && feedGroup.getObjects().get(0) != null && feedGroup.getObjects().get(0).getSubzone() != null
                    && feedGroup.getActors() != null && !feedGroup.getActors().isEmpty() && feedGroup.getActors().get(0) != null
                    && feedGroup.getActors().get(0).getUser() != null) {
                // The expert binder reads objects[0].getSubzone() and actors[0].getUser() without
                // further checks, which is why the condition tests each of them first.
                bindExpertSubzone(feedGroup, row, viewHolder, position);
            } else if (feedGroup.getAction().equals(AppUtils.merchantSpecialMenuType) && feedGroup.getSubjects() != null && !feedGroup.getSubjects().isEmpty()
                    && feedGroup.getSubjects().get(0) != null && feedGroup.getSubjects().get(0).getMenu() != null && feedGroup.getActors() != null
                    && !feedGroup.getActors().isEmpty() && feedGroup.getActors().get(0) != null && feedGroup.getActors().get(0).getRestaurant() != null) {
                // A special-menu row needs subjects[0].getMenu() and actors[0].getRestaurant();
                // the promo and event branches below apply the same pattern to getPromo() and
                // getEvent().
                bindSpecialMenu(row, feedGroup, viewHolder, position);
            } else if (feedGroup.getAction().equals(AppUtils.merchantPromoType) && feedGroup.getSubjects() != null && !feedGroup.getSubjects().isEmpty()
                    && feedGroup.getSubjects().get(0) != null && feedGroup.getSubjects().get(0).getPromo() != null && feedGroup.getActors() != null
                    && !feedGroup.getActors().isEmpty() && feedGroup.getActors().get(0) != null && feedGroup.getActors().get(0).getRestaurant() != null) {
                bindPromo(row, feedGroup, viewHolder, position);
            } else if (feedGroup.getAction().equals(AppUtils.merchantEventType) && feedGroup.getSubjects() != null && !feedGroup.getSubjects().isEmpty()
                    && feedGroup.getSubjects().get(0) != null && feedGroup.getSubjects().get(0).getEvent() != null && feedGroup.getActors() != null
                    && !feedGroup.getActors().isEmpty() && feedGroup.getActors().get(0) != null && feedGroup.getActors().get(0).getRestaurant() != null) {
                bindEvent(row, feedGroup, viewHolder, position);
            } else if (feedGroup.getAction().equals(AppUtils.addedUserCollectionType) && feedGroup.getObjects() != null && !feedGroup.getObjects().isEmpty()
                    && feedGroup.getActors() != null && !feedGroup.getActors().isEmpty() && feedGroup.getActors().get(0) != null && feedGroup.getActors().get(0).getUser() != null) {
                // Collections need a non-empty object list and an actor user; unlike the other
                // binders this one does not take the row view.
                bindCollection(feedGroup, viewHolder, position);
            } else {
                // let's hide all here
                viewHolder.specialMenuLayout.setVisibility(View.GONE);
                viewHolder.promoLayout.setVisibility(View.GONE);
                viewHolder.timestamp.setVisibility(View.GONE);
                viewHolder.eventLayout.setVisibility(View.GONE);
                viewHolder.collectionPager.setVisibility(View.GONE);
                viewHolder.restaurantSnippet.setVisibility(View.GONE);
                if (viewHolder.restaurantBottomLine.getVisibility() != View.GONE) {
                    viewHolder.restaurantBottomLine.setVisibility(View.GONE);
                }
                viewHolder.userSnippet.setVisibility(View.GONE);
                viewHolder.merchantStoryView.setVisibility(View.GONE);
                viewHolder.socialActionSnippet.setVisibility(View.GONE);
                // This is the only place getView hides the separator; the unconditional show
                // before the dispatch undoes it when the view is reused for a recognised action.
                row.findViewById(R.id.separator_feed).setVisibility(View.GONE);
                viewHolder.reviewTextSnippet.setVisibility(View.GONE);
                viewHolder.expertLayout.setVisibility(View.GONE);
                // Unrecognised actions are logged with their action string so an empty row can be
                // traced.
                AppUtils.log("Feed action", feedGroup.getAction());
            }

            // When neither the social bar nor the merchant call/share bar is showing, the
            // separator gets a top margin of padding_side so it does not touch the content;
            // otherwise the margin is reset to zero, which recycled rows need because layout
            // params persist between bindings.
            if (viewHolder.socialActionSnippet.getVisibility() == View.GONE && viewHolder.merchantStoryView.getVisibility() == View.GONE) {
                ((LinearLayout.LayoutParams) viewHolder.separator.getLayoutParams()).setMargins(0,
                        activity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0, 0);
            } else {
                ((LinearLayout.LayoutParams) viewHolder.separator.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        } else if (feedGroup != null && feedGroup.getTimestamp() == -1) {
            // Break-line rows are built in code each time and never recycled; the row is a
            // LinearLayout holding one full-size ImageView.
            row = new LinearLayout(activity.getApplicationContext());
            // Height is a tenth of the screen width, so a 1080-pixel-wide screen gives a 108-pixel
            // break line.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 10);
            row.setLayoutParams(params);
            ImageView line = new ImageView(activity.getApplicationContext());
            line.setImageResource(R.drawable.feedbreakline);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            line.setLayoutParams(imgParams);
            ((LinearLayout) row).addView(line);

            // Tapping the line passes the group's score as a decimal string, via Long.toString,
            // together with the row position, and only when a listener exists.
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onBreakLineClick(Long.toString(feedGroup.getScore()), position);
                }
            });
        } else if (feedGroup != null && feedGroup.getScore() == -1) {
            // Inflated with a null parent, so layout params from the XML root are not applied;
            // every size that matters is set in code below.
            row = inflater.inflate(R.layout.feed_upload_row, null);
            final int horizontalPadding = activity.getResources().getDimensionPixelOffset(R.dimen.padding_side);
            // The footer describes the pending photo upload; this branch reads it without a null
            // check, so a score of -1 requires footer to be set.
            final FeedFooter footer = feedGroup.footer;

            final ImageView image = (ImageView) row.findViewById(R.id.image);
            row.findViewById(R.id.icon).setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // The thumbnail is a square a tenth of the screen wide with a right margin of
            // padding_side, e.g. 108 by 108 pixels on a 1080-pixel screen.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth / 10, screenWidth / 10);
            params2.setMargins(0, 0, horizontalPadding, 0);
            image.setLayoutParams(params2);
            // Thumbnail setup is wrapped so that a loading failure is logged while the buttons
            // below are still wired.
            try {
                image.setBackgroundResource(R.color.color_background);
                image.getLayoutParams().height = screenWidth / 10;
                image.getLayoutParams().width = screenWidth / 10;
                // Only the first queued photo is shown; with no photos the view keeps the plain
                // background colour.
                if (footer.getPhotos().size() > 0) {
                    ImageLoader.load(image, null, footer.getPhotos().get(0).getPath());
                }
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
            final View retry = row.findViewById(R.id.retry);
            final View photoFor = row.findViewById(R.id.photo_for);
            final View delete = row.findViewById(R.id.delete);
            final ProgressBar progress = (ProgressBar) row.findViewById(R.id.download_progressbar);
            delete.setPadding(horizontalPadding, 0, 0, 0);
            retry.setPadding(horizontalPadding, 0, 0, 0);
            photoFor.getLayoutParams().height = screenWidth / 10;
            TextView resName = (TextView) row.findViewById(R.id.res_name);
            TextView timestamp = (TextView) row.findViewById(R.id.timestamp);

            // Wire up buttons
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppUtils.hasAccessToken()) {
                        if (!UploadManager2.isPhotoUploading(footer.getUploadId())) {
                            listener.onPhotoUploadDelete(footer.getUploadId());
                        }
                    } else {
                        AppUtils.openZomatoActivity(false, activity);
                    }
                }
            });

            if (UploadManager2.isPhotoUploading(footer.getUploadId()) && ApiParams.isNetworkAvailable(context)) {
            }

            // The footer is drawn in its idle state: progress hidden, retry, delete and timestamp
            // showing, delete clickable.
            progress.setVisibility(View.GONE);
            retry.setVisibility(View.VISIBLE);
            delete.setClickable(true);
            delete.setVisibility(View.VISIBLE);
            timestamp.setVisibility(View.VISIBLE);

            // The count shown in the text comes from the footer's photo list, while the choice
            // between the singular and plural strings uses getUploadCount().
            final int numUploads = footer.getPhotos().size();
            // With a restaurant name and an upload count of 3 the text is uploading_photos_for
            // filled with 3 and that name; an upload count of 1 picks uploading_photo_for; a null
            // or empty name uses the name-free strings.
            if (footer.getResName() != null && !footer.getResName().equals("")) {
                if (footer.getUploadCount() == 1) {
                    resName.setText(activity.getResources().getString(R.string.uploading_photo_for, footer.getResName()));
                } else
                    resName.setText(activity.getResources().getString(R.string.uploading_photos_for, numUploads, footer.getResName()));
            } else {
                if (footer.getUploadCount() == 1) {
                    resName.setText(activity.getResources().getString(R.string.uploading_photo));
                } else {
                    resName.setText(activity.getString(R.string.uploading_multiple_photos, numUploads));
                }
            }

            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry needs both an access token and a network connection; with a token but
                    // no network the tap does nothing.
                    if (AppUtils.hasAccessToken()) {
                        if (ApiParams.isNetworkAvailable(context)) {
                            UploadManager2.init(activity.getApplicationContext());
                            // The footer is re-stamped in seconds, current milliseconds divided by
                            // 1000, and marked "retry" before the photo service starts so the
                            // service sees the updated state.
                            footer.setTimestamp(System.currentTimeMillis() / 1000);
                            footer.setStatus("retry");
                            UploadManager2.startPhotoService(footer, activity);
                            // Once the service is started the row swaps retry, delete and
                            // timestamp for the progress bar without waiting for a rebind.
                            retry.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                            delete.setVisibility(View.GONE);
                            timestamp.setVisibility(View.GONE);
                            // analyticsTracker is the fragment cast in the constructor, so that
                            // fragment must implement EventParams.Builder.Callback.
                            analyticsTracker.onEvent("retry_photo_upload", "", "");
                        }
                    } else {
                        AppUtils.openZomatoActivity(false, activity);
                    }

                }
            });
        } else if (feedGroup != null && feedGroup.getScore() == -2) {
            // Review-draft row: same upload layout as the photo footer, but with the icon instead
            // of a thumbnail and an extra edit button.
            row = inflater.inflate(R.layout.feed_upload_row, null);
            final int paddingSide = activity.getResources().getDimensionPixelOffset(R.dimen.padding_side);
            // The group's header holds the draft; this branch reads it without a null check, so a
            // score of -2 requires header to be set.
            final ActivityResultData reviewDraft = feedGroup.header;

            final ImageView image = (ImageView) row.findViewById(R.id.image);
            IconFont icon = (IconFont) row.findViewById(R.id.icon);
            image.setVisibility(View.GONE);
            row.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            final View editbtn = row.findViewById(R.id.edit);
            final View retry = row.findViewById(R.id.retry);
            final View photoFor = row.findViewById(R.id.photo_for);
            final View delete = row.findViewById(R.id.delete);
            final View progress = row.findViewById(R.id.download_progressbar);
            editbtn.setPadding(paddingSide, 0, 0, 0);
            delete.setPadding(paddingSide, 0, 0, 0);
            retry.setPadding(paddingSide, 0, 0, 0);
            photoFor.getLayoutParams().height = screenWidth / 10;
            TextView resName = (TextView) row.findViewById(R.id.res_name);
            TextView timestamp = (TextView) row.findViewById(R.id.timestamp);
            // The label is the review_for string filled with the draft's restaurant name.
            resName.setText(activity.getResources().getString(R.string.review_for, reviewDraft.resName));

            // Wire up buttons
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.hasAccessToken()) {
                        if (!UploadManager2.isReviewUploading(reviewDraft.uploadId)) {
                            listener.onReviewUploadDelete(reviewDraft.uploadId);
                        }
                    } else {
                        AppUtils.openZomatoActivity(false, activity);
                    }
                    ReviewTracker.sendDeleteClicked(context);
                }
            });
            // Retry needs a token and network, restarts the review service, then shows only the
            // progress bar and icon.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.hasAccessToken()) {
                        if (ApiParams.isNetworkAvailable(context)) {
                            UploadManager2.init(activity.getApplicationContext());
                            UploadManager2.startReviewService(reviewDraft, activity);

                            retry.setVisibility(View.GONE);
                            delete.setVisibility(View.GONE);
                            editbtn.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                            timestamp.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                            ReviewTracker.retry(context, reviewDraft, "feed_tab");
                        }
                    } else {
                        AppUtils.openZomatoActivity(false, activity);
                    }
                }

            });
            editbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.hasAccessToken()) {
                        // A positive reviewId means an existing review is being edited: a Review2
                        // is rebuilt from the draft and sent with request code 101; otherwise the
                        // draft opens as a new review with request code 2333.
                        if (reviewDraft.reviewId > 0) {
                            Review2 review = new Review2();
                            review.setReviewTime(reviewDraft.reviewTime);
                            review.setRating(reviewDraft.rating);
                            review.setId(reviewDraft.reviewId);
                            review.setReviewText(reviewDraft.reviewText);
                                                        // Draft photos are converted one by one to Photo
                                                        // objects carrying id, URL and thumbnail; a null
                                                        // photo list gives an empty list rather than null.
                                                        ArrayList<Photo> draftPhotos = new ArrayList<Photo>();
                            if (reviewDraft.photos != null) {
                                for (ReviewPhoto reviewPhoto : reviewDraft.photos) {
                                    Photo photo = new Photo();
                                    photo.setId(reviewPhoto.getPhotoId());
                                    photo.setUrl(reviewPhoto.getUrl());
                                    photo.setThumbUrl(reviewPhoto.getThumbnail());
                                    draftPhotos.add(photo);
                                }
                            }
                            review.setPhotos(draftPhotos);
                            Intent intent = new Intent(activity.getApplicationContext(), ReviewRestaurant.class);
                            intent.putExtra("user_review", review);
                            intent.putExtra("res_id", reviewDraft.resId);
                            intent.putExtra("res_name", reviewDraft.resName);
                            intent.putExtra("restaurant", reviewDraft.restaurant);
                            intent.putExtra("REQUEST_CODE", 101);
                            intent.putExtra("trigger_identifier", "feed_tab");
                            intent.putExtra("user_rating", reviewDraft.rating);
                            // The stored user id, 0 when none is saved, is sent under both "uid"
                            // and "USERID".
                            intent.putExtra("uid", preferences.getInt("uid", 0));
                            intent.putExtra("USERID", preferences.getInt("uid", 0));
                            intent.putExtra("review_text", reviewDraft.reviewText);
                            intent.putExtra("source", "fromHome");
                            intent.putExtra("from_feed", true);
                            activity.startActivityForResult(intent, 101);
                        } else {
                            Intent intent = new Intent(activity.getApplicationContext(), ReviewRestaurant.class);
                            intent.putExtra("res_id", reviewDraft.resId);
                            intent.putExtra("REQUEST_CODE", 2333);
                            intent.putExtra("res_name", reviewDraft.resName);
                            intent.putExtra("restaurant", reviewDraft.restaurant);
                            intent.putExtra("user_rating", reviewDraft.rating);
                            intent.putExtra("source", "fromHome");
                            intent.putExtra("from_feed", true);
                            intent.putExtra("trigger_identifier", "feed_tab");
                            activity.startActivityForResult(intent, 2333);
                        }
                    } else {
                        AppUtils.openZomatoActivity(false, activity);
                    }

                }
            });

            // The uploading layout shows only when the review service reports this upload running
            // and the device is online; offline, a running upload still shows the edit, retry and
            // delete buttons.
            if (UploadManager2.isReviewUploading(reviewDraft.uploadId) && ApiParams.isNetworkAvailable(context)) { // show the review uploading
                progress.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                editbtn.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                timestamp.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
            } else { // show the restore buttons by default
                icon.setVisibility(View.GONE);
                editbtn.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                timestamp.setVisibility(View.VISIBLE);
            }
        } else {
            // Fallback loading row: a centred small spinner in a row a fifth of the screen tall
            // with a bottom padding of a fortieth, e.g. 216 and 27 pixels on a 1080-pixel screen.
            row = new LinearLayout(activity.getApplicationContext());
            row.setBackgroundResource(R.color.color_background);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 5);
            row.setLayoutParams(params);
            ((LinearLayout) row).setGravity(Gravity.CENTER);
            row.setPadding(0, 0, 0, screenWidth / 40);
            ProgressBar progressbar = new ProgressBar(activity.getApplicationContext(), null, android.R.attr.progressBarStyleSmallInverse);
            ((LinearLayout) row).addView(progressbar);
            progressbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    @NonNull
    private FeedViewHolder createViewHolder(View row) {
        FeedViewHolder holder = new FeedViewHolder();
        holder.root = row.findViewById(R.id.feed_photo_snippet_root);
        holder.userSnippet = (UserSnippet) row.findViewById(R.id.feed_user_snippet);
        // Vertical padding of padding_medium on the user and restaurant snippets is applied once
        // at creation, since the bind methods never change it.
        holder.userSnippet.setPadding(0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium), 0,
                ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium));
        holder.restaurantBottomLine = row.findViewById(R.id.feed_restaurant_bottom_line);
        holder.userBottomLine = row.findViewById(R.id.feed_user_bottom_line);
        holder.reviewTextSnippet = (ReviewTextSnippetForList) row.findViewById(R.id.feed_review_text_snippet);
        holder.socialActionSnippet = (SocialActionSnippet) row.findViewById(R.id.feed_social_snippet);
        holder.restaurantSnippet = (RestaurantSnippet) row.findViewById(R.id.feed_restaurant_snippet);
        holder.restaurantSnippet.setPadding(0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium), 0,
                ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium));
        holder.separator = row.findViewById(R.id.separator_feed);
        holder.menuPhotos = (ZPhotoRow) row.findViewById(R.id.menu_photos);
        holder.expertSubzoneName = (TextView) row.findViewById(R.id.user_expert_subzone_name);
        holder.expertLayout = (RelativeLayout) row.findViewById(R.id.user_expert_layout);
        holder.timestamp = (TextView) row.findViewById(R.id.timestamp_feed);
        // MerchantStoryView wraps the call/share container and owns its visibility and button
        // wiring for merchant rows.
        holder.merchantStoryView = new MerchantStoryView(row.findViewById(R.id.call_share_container));
        holder.promoLayout = row.findViewById(R.id.feed_promo);
        holder.specialMenuLayout = row.findViewById(R.id.feed_special_menu);
        holder.eventLayout = row.findViewById(R.id.feed_event);
        holder.collectionPager = (NoSwipeViewPager) row.findViewById(R.id.collection_items_pager);
        holder.advertisementsLayout = row.findViewById(R.id.restaurant_advertisements);
        holder.specialMenuHeader = (TextView) holder.specialMenuLayout.findViewById(R.id.special_menu_header);
        holder.specialMenuValidity = (TextView) holder.specialMenuLayout.findViewById(R.id.special_menu_validity);
        holder.specialMenuUploadedBy = (TextView) holder.specialMenuLayout.findViewById(R.id.special_menu_uploaded_by);
        // The page-width ratio of 0.4 is set only when the advertisements container is present in
        // the layout.
        if (holder.advertisementsLayout != null) {
            holder.adPager = (NoSwipeBannerViewPager) holder.advertisementsLayout.findViewById(R.id.ad_pager);
            holder.adPager.setPageWidthRatio(0.4f);
        }

        // setting for promotions
        row.findViewById(R.id.sponsored_text).setPadding((int) getContext().getResources().
                        getDimension(R.dimen.padding_side),
                (int) getContext().getResources().getDimension(R.dimen.padding_small),
                0, (int) getContext().getResources().getDimension(R.dimen.padding_small));

        // Side padding plus setClipToPadding(false) lets neighbouring ad pages show at the edges,
        // with half the side padding between pages.
        holder.adPager.setPadding((int) getContext().getResources().getDimension(R.dimen.padding_side),
                0, (int) getContext().getResources().getDimension(R.dimen.padding_side), 0);
        holder.adPager.setPageMargin((int) getContext().getResources().getDimension(R.dimen.padding_side) / 2);
        holder.adPager.setOffscreenPageLimit(1);
        holder.adPager.setClipToPadding(false);
        holder.adPager.getLayoutParams().width = screenWidth;
        // The ad pager spans the screen width at a 48:19 ratio, so 1080 pixels wide gives 1080 *
        // 19 / 48 = 427 pixels tall after integer division.
        holder.adPager.getLayoutParams().height = screenWidth * 19 / 48;

        holder.promoHeader = (TextView) holder.promoLayout.findViewById(R.id.promo_header);
        holder.promoDescription = (TextView) holder.promoLayout.findViewById(R.id.promo_desc);
        holder.promoValidity = (TextView) holder.promoLayout.findViewById(R.id.promo_validity);
        holder.promoDisclaimer = (TextView) holder.promoLayout.findViewById(R.id.promo_disclaimer);

        // events
        holder.eventDate = (TextView) holder.eventLayout.findViewById(R.id.event_date);
        holder.eventTime = (TextView) holder.eventLayout.findViewById(R.id.event_time);
        holder.eventTitle = (TextView) holder.eventLayout.findViewById(R.id.event_title);
        holder.eventDescription = (TextView) holder.eventLayout.findViewById(R.id.event_description);
        holder.eventDisclaimer = (TextView) holder.eventLayout.findViewById(R.id.event_disclaimer);
        holder.eventImageProgress = (ProgressBar) holder.eventLayout.findViewById(R.id.event_image_progressbar);
        holder.eventImageOverflow = (ZTextView) holder.eventLayout.findViewById(R.id.event_image_overflow);
        holder.eventImageFrame = (FrameLayout) holder.eventLayout.findViewById(R.id.event_image);

        // Storing the holder as the tag is what lets getView reuse it for recycled rows.
        row.setTag(holder);
        return holder;
    }

    /**
     * Binds a merchant event: restaurant snippet on top, event details and up to four thumbnails,
     * then the call/share bar; user, review, collection, social and timestamp sections are hidden.
     */
    private void bindEvent(final View row, final FeedGroup feedGroup, FeedViewHolder viewHolder, int position) {
        // Visibility is changed only when it differs, here and in the other binders, so repeated
        // binds of a recycled row do not touch views needlessly.
        if (viewHolder.merchantStoryView.getVisibility() != View.VISIBLE)
            viewHolder.merchantStoryView.setVisibility(View.VISIBLE);

        if (viewHolder.reviewTextSnippet.getVisibility() != View.GONE)
            viewHolder.reviewTextSnippet.setVisibility(View.GONE);

        if (viewHolder.userBottomLine.getVisibility() != View.GONE)
            viewHolder.userBottomLine.setVisibility(View.GONE);

        if (viewHolder.collectionPager.getVisibility() != View.GONE)
            viewHolder.collectionPager.setVisibility(View.GONE);

        if (viewHolder.userSnippet.getVisibility() != View.GONE)
            viewHolder.userSnippet.setVisibility(View.GONE);

        if (viewHolder.restaurantSnippet.getVisibility() != View.VISIBLE)
            viewHolder.restaurantSnippet.setVisibility(View.VISIBLE);

        // The three merchant layouts are exclusive: switching to the event layout hides promo and
        // special menu in the same step, and when the event layout is already visible the other
        // two are left as they are.
        if (viewHolder.eventLayout.getVisibility() != View.VISIBLE) {
            viewHolder.promoLayout.setVisibility(View.GONE);
            viewHolder.specialMenuLayout.setVisibility(View.GONE);
            viewHolder.eventLayout.setVisibility(View.VISIBLE);
        }

        if (viewHolder.socialActionSnippet.getVisibility() != View.GONE)
            viewHolder.socialActionSnippet.setVisibility(View.GONE);

        if (viewHolder.timestamp.getVisibility() != View.GONE)
            viewHolder.timestamp.setVisibility(View.GONE);

        // Passing false hides the expert block and returns the social bar to its three-button
        // layout if the expert binder left it with two.
        setSocialVisible(viewHolder, false);

        final Restaurant2 restaurant = feedGroup.getActors().get(0).getRestaurant();
        bindRestaurant(viewHolder.restaurantSnippet, restaurant, position);

        Event event = feedGroup.getSubjects().get(0).getEvent();
        // Each event field is shown only when it has non-blank text; otherwise it is set to GONE
        // so a recycled row does not keep text from another event.
        if (event.getDate() != null && event.getDate().trim().length() > 0) {
            if (viewHolder.eventDate.getVisibility() != View.VISIBLE)
                viewHolder.eventDate.setVisibility(View.VISIBLE);
            viewHolder.eventDate.setText(event.getDate());
        } else {
            viewHolder.eventDate.setVisibility(View.GONE);
        }

        if (event.getTime() != null && event.getTime().trim().length() > 0) {
            if (viewHolder.eventTime.getVisibility() != View.VISIBLE)
                viewHolder.eventTime.setVisibility(View.VISIBLE);
            viewHolder.eventTime.setText(event.getTime());
        } else {
            viewHolder.eventTime.setVisibility(View.GONE);
        }

        if (event.getTitle() != null && event.getTitle().trim().length() > 0) {
            if (viewHolder.eventTitle.getVisibility() != View.VISIBLE)
                viewHolder.eventTitle.setVisibility(View.VISIBLE);
            viewHolder.eventTitle.setText(event.getTitle());
        } else {
            viewHolder.eventTitle.setVisibility(View.GONE);
        }

        if (event.getDescription() != null && event.getDescription().trim().length() > 0) {
            if (viewHolder.eventDescription.getVisibility() != View.VISIBLE)
                viewHolder.eventDescription.setVisibility(View.VISIBLE);
            String desc = event.getDescription();
            viewHolder.eventDescription.setText(desc);
        } else {
            viewHolder.eventDescription.setVisibility(View.GONE);
        }


        if (event.getDisclaimer() != null && event.getDisclaimer().trim().length() > 0) {
            if (viewHolder.eventDisclaimer.getVisibility() != View.VISIBLE)
                viewHolder.eventDisclaimer.setVisibility(View.VISIBLE);
            viewHolder.eventDisclaimer.setText(event.getDisclaimer());
        } else {
            viewHolder.eventDisclaimer.setVisibility(View.GONE);
        }

        // All four image slots and the overflow label are cleared first, so an event with fewer
        // photos does not show leftovers from the previous binding.
        viewHolder.eventLayout.findViewById(R.id.event_imageview_first).setVisibility(View.GONE);
        viewHolder.eventLayout.findViewById(R.id.event_imageview_second).setVisibility(View.GONE);
        viewHolder.eventLayout.findViewById(R.id.event_imageview_third).setVisibility(View.GONE);
        viewHolder.eventImageFrame.setVisibility(View.GONE);
        if (viewHolder.eventImageOverflow != null)
            viewHolder.eventImageOverflow.setVisibility(View.GONE);

        // Map the images
        if (event.getPhotos() != null && !event.getPhotos().isEmpty()) {

            // The gallery list is built from full photo URLs, not ids, because openMenuGallery
            // passes strings straight to ZMenuGallery.
            ArrayList<String> photoIds = new ArrayList<String>();

            for (Photo photo : event.getPhotos()) {
                photoIds.add(photo.getUrl());
            }

            // A shallow copy held in a final local so the click listeners created in the loop can
            // capture it.
            final ArrayList<String> imageUrls = (ArrayList<String>) photoIds.clone();

            // Photo index selects a slot: 0, 1 and 2 map to the first three image views and 3 to
            // the image inside the framed fourth slot; photos beyond the fourth get no slot.
            for (int i = 0; i < event.getPhotos().size(); i++) {
                int id = 0;
                switch (i) {
                    case 0:
                        id = R.id.event_imageview_first;
                        break;
                    case 1:
                        id = R.id.event_imageview_second;
                        break;
                    case 2:
                        id = R.id.event_imageview_third;
                        break;
                    case 3:
                        id = R.id.event_imageview;
                        break;
                }

                // The fourth slot lives inside eventImageFrame, so its visibility is switched on
                // the frame rather than on the image itself.
                if (i < 4) { // only four image slots in the layout
                    viewHolder.eventImage = (RoundedImageView) viewHolder.eventLayout.findViewById(id);
                    String url = event.getPhotos().get(i).getThumbUrl();

                    // A photo with an empty thumbnail URL leaves its slot hidden while the
                    // remaining photos still bind.
                    if (StringUtils.isEmpty(url)) {
                        if (i == 3)
                            viewHolder.eventImageFrame.setVisibility(View.GONE);
                        else
                            viewHolder.eventImage.setVisibility(View.GONE);
                    } else {
                        final int imagePosition = i;
                        // Thumbnails are square at a sixth of the screen width, e.g. 180 pixels on
                        // a 1080-pixel screen, with small rounded corners.
                        viewHolder.eventImage.getLayoutParams().height = screenWidth / 6;
                        viewHolder.eventImage.getLayoutParams().width = screenWidth / 6;
                        viewHolder.eventImage.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));

                        try {
                            // All slots share one progress bar, and a failed load is logged
                            // without stopping the loop.
                            ImageLoader.load(viewHolder.eventImage, viewHolder.eventImageProgress, url);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                        if (i == 3) {
                            viewHolder.eventImageFrame.setVisibility(View.VISIBLE);
                            // The fourth slot shows how many photos did not fit: six photos fill
                            // all four slots and set the overflow label to "+2".
                            if (event.getPhotos().size() > 4) {
                                int extra = event.getPhotos().size() - 4;
                                if (viewHolder.eventImageOverflow != null) {
                                    viewHolder.eventImageOverflow.setText("+" + extra);
                                    viewHolder.eventImageOverflow.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            viewHolder.eventImage.setVisibility(View.VISIBLE);
                        }

                        // Each slot opens the menu gallery over the full URL list at its own
                        // index, so tapping the fourth slot of a six-photo event opens at index 3.
                        viewHolder.eventImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMenuGallery(imageUrls, imagePosition);
                            }
                        });
                    }
                }
            }

        }

        // The share text is built from the share_event string with the restaurant name, event
        // title and the restaurant's share URL; MerchantStoryView.bind receives the position, id
        // and phone for calling plus the share and call listeners made below.
        String shareUrl = AppUtils.getShareUrl(restaurant.getId());
        viewHolder.merchantStoryView.bind(position, restaurant.getId(), restaurant.getPhone(), AppUtils.getFormattedString(R.string.share_event, false, null, AppUtils.getRestaurantName(restaurant), event.getTitle(), shareUrl), createShareListener(shareUrl, "Event", "event"), createCallListener());
    }

    /**
     * Binds a merchant promo; the section layout matches bindEvent, with the promo layout as the
     * visible merchant block.
     */
    private void bindPromo(View row, final FeedGroup feedGroup, FeedViewHolder viewHolder, int position) {
        if (viewHolder.merchantStoryView.getVisibility() != View.VISIBLE)
            viewHolder.merchantStoryView.setVisibility(View.VISIBLE);

        if (viewHolder.userBottomLine.getVisibility() != View.GONE)
            viewHolder.userBottomLine.setVisibility(View.GONE);

        if (viewHolder.collectionPager.getVisibility() != View.GONE)
            viewHolder.collectionPager.setVisibility(View.GONE);

        if (viewHolder.reviewTextSnippet.getVisibility() != View.GONE)
            viewHolder.reviewTextSnippet.setVisibility(View.GONE);

        if (viewHolder.userSnippet.getVisibility() != View.GONE)
            viewHolder.userSnippet.setVisibility(View.GONE);

        if (viewHolder.restaurantSnippet.getVisibility() != View.VISIBLE)
            viewHolder.restaurantSnippet.setVisibility(View.VISIBLE);

        if (viewHolder.promoLayout.getVisibility() != View.VISIBLE) {
            viewHolder.eventLayout.setVisibility(View.GONE);
            viewHolder.specialMenuLayout.setVisibility(View.GONE);
            viewHolder.promoLayout.setVisibility(View.VISIBLE);
        }
        if (viewHolder.socialActionSnippet.getVisibility() != View.GONE)
            viewHolder.socialActionSnippet.setVisibility(View.GONE);

        if (viewHolder.timestamp.getVisibility() != View.GONE)
            viewHolder.timestamp.setVisibility(View.GONE);

        setSocialVisible(viewHolder, false);

        final Restaurant2 restaurant = feedGroup.getActors().get(0).getRestaurant();
        bindRestaurant(viewHolder.restaurantSnippet, restaurant, position);

        DeliveryOffer offer = feedGroup.getSubjects().get(0).getPromo();
        // Promo fields are set only when non-null; validity needs both start and end dates
        // non-blank and is formatted as start_date_to_end_date.
        if (offer.getTitle() != null) viewHolder.promoHeader.setText(offer.getTitle());
        if (offer.getDescription() != null) viewHolder.promoDescription.setText(offer.getDescription());
        if (offer.getStartDate() != null && offer.getStartDate().trim().length() > 0 && offer.getEndDate() != null && offer.getEndDate().trim().length() > 0) {
            viewHolder.promoValidity.setText(context.getResources().getString(R.string.start_date_to_end_date, offer.getStartDate(), offer.getEndDate()));
        }
        if (offer.getDisclaimer() != null) viewHolder.promoDisclaimer.setText(offer.getDisclaimer());

        String shareUrl = AppUtils.getShareUrl(restaurant.getId());
        // The promo share text combines the promo title, the trimmed restaurant name and the
        // restaurant share URL.
        viewHolder.merchantStoryView.bind(position, restaurant.getId(), restaurant.getPhone(), AppUtils.getFormattedString(R.string.share_promo, true, shareUrl, offer.getTitle(), AppUtils.getRestaurantName(restaurant).trim()), createShareListener(shareUrl, "Promo", "promo"), createCallListener());
    }

    // Bind data from menu object
    private void bindSpecialMenu(View row, final FeedGroup feedGroup, FeedViewHolder viewHolder, int position) {
        // Binds a merchant special menu; the layout follows bindEvent and bindPromo with the
        // special menu as the visible merchant block and a row of menu photos.
        if (viewHolder.merchantStoryView.getVisibility() != View.VISIBLE)
            viewHolder.merchantStoryView.setVisibility(View.VISIBLE);

        if (viewHolder.userBottomLine.getVisibility() != View.GONE)
            viewHolder.userBottomLine.setVisibility(View.GONE);

        if (viewHolder.collectionPager.getVisibility() != View.GONE)
            viewHolder.collectionPager.setVisibility(View.GONE);

        if (viewHolder.reviewTextSnippet.getVisibility() != View.GONE)
            viewHolder.reviewTextSnippet.setVisibility(View.GONE);

        if (viewHolder.userSnippet.getVisibility() != View.GONE)
            viewHolder.userSnippet.setVisibility(View.GONE);

        if (viewHolder.restaurantSnippet.getVisibility() != View.VISIBLE)
            viewHolder.restaurantSnippet.setVisibility(View.VISIBLE);

        if (viewHolder.specialMenuLayout.getVisibility() != View.VISIBLE) {
            viewHolder.eventLayout.setVisibility(View.GONE);
            viewHolder.promoLayout.setVisibility(View.GONE);
            viewHolder.specialMenuLayout.setVisibility(View.VISIBLE);
        }

        if (viewHolder.socialActionSnippet.getVisibility() != View.GONE)
            viewHolder.socialActionSnippet.setVisibility(View.GONE);

        if (viewHolder.timestamp.getVisibility() != View.GONE)
            viewHolder.timestamp.setVisibility(View.GONE);

        setSocialVisible(viewHolder, false);

        Menu2 menu2 = feedGroup.getSubjects().get(0).getMenu();

        // The menu's name fills the header; it is set without a null check, so a null name simply
        // clears it.
        viewHolder.specialMenuHeader.setText(menu2.getName()); //bind name
        final Restaurant2 restaurant = feedGroup.getActors().get(0).getRestaurant();
        bindRestaurant(viewHolder.restaurantSnippet, restaurant, position); //bind restaurant

        // Menu photos are shown through the ZPhotoRow, which is hidden when the menu has none.
        bindMenuPhotos(viewHolder, menu2); //bind photos

        // details
        if (menu2.getStartDate() != null && menu2.getStartDate().trim().length() > 0 && menu2.getEndDate() != null && menu2.getEndDate().trim().length() > 0) {
            // Validity is written only when both dates are non-blank, using the same
            // start_date_to_end_date format as promos.
            viewHolder.specialMenuValidity.setText(context.getResources().getString(R.string.start_date_to_end_date, menu2.getStartDate(), menu2.getEndDate()));
        }

        if (restaurant.getName() != null && restaurant.getName().trim().length() > 0) {
            viewHolder.specialMenuUploadedBy.setText(context.getResources().getString(R.string.uploaded_by, restaurant.getName()));
        }

        // The "uploaded by" line opens the restaurant page, just as the restaurant snippet does.
        viewHolder.specialMenuUploadedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRestaurant(restaurant, position);
            }
        });

        String shareUrl = AppUtils.getShareUrl(restaurant.getId());
        viewHolder.merchantStoryView.bind(position, restaurant.getId(), restaurant.getPhone(), AppUtils.getFormattedString(R.string.share_special_menu, true, shareUrl, AppUtils.getRestaurantName(restaurant).trim()), createShareListener(shareUrl, "SpecialMenu", "special menu"), createCallListener());
    }

    /**
     * Binds a user's collection story: user snippet and timestamp above a swipeable pager of
     * collection cards.
     */
    private void bindCollection(FeedGroup feedGroup, FeedViewHolder viewHolder, int position) {
        // resetViewHolder shows the collection pager, user snippet, user bottom line and timestamp
        // and hides every other section before binding.
        resetViewHolder(viewHolder);

        bindUserSnippet(feedGroup.getActors().get(0).getUser(), viewHolder.userSnippet, position);
        // Collections are the only story kind that shows the timestamp; every other binder hides
        // it.
        viewHolder.timestamp.setText(AppUtils.timeAgo(feedGroup.getTimestamp()));
        setupCollectionPager(feedGroup, viewHolder, position);
        setSocialVisible(viewHolder, false);
    }

    /**
     * Builds a fresh CollectionPagerAdapter per bind, fed by the userCollection of each object,
     * and restores the page the row was last left on.
     */
    private void setupCollectionPager(FeedGroup feedGroup, FeedViewHolder viewHolder, final int position) {
        ArrayList<CollectionItem> collectionItems = new ArrayList<CollectionItem>();
        for (FeedItem item : feedGroup.getObjects()) {
            collectionItems.add(item.getUserCollection());
        }
        // The signed-in user's id, 0 when none is saved, is passed next to the collection owner's
        // id.
        int userId = AppPreferences.getPreferences().getInt("uid", 0);
        CollectionPagerAdapter adapter = new CollectionPagerAdapter(context, collectionItems, feedGroup.getActors().get(0).getUser().getId(), userId, new CollectionPagerAdapter.CollectionClickListener() {
            @Override
            public void onBookmarkClick(IconFont view, CollectionItem collection) {
                if (AppUtils.hasAccessToken()) {
                    // Sends 2302 when the collection is bookmarked and 2301 when not, then flips
                    // the icon right away using the inverse of the current bookmarked flag.
                    UploadManager2.toggleCollectionBookmark(collection.getId(), collection.isBookmarked() ? 2302 : 2301);
                    UiUtils.setWishlistIcon(!collection.isBookmarked(), context, view, false);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            @Override
            public void onCollectionClick(CollectionItem collection, int position) {
                // Opening a collection starts its details screen with request code 3002, sending
                // its id, city, restaurant count and title.
                Intent intent = new Intent(activity, CollectionDetailsActivity.class);
                intent.putExtra("id", collection.getId());
                intent.putExtra("city_id", ZomatoApp.getInstance().cityId);
                intent.putExtra("res_count", collection.getResCount());
                intent.putExtra("title", collection.getTitle());
                // Spaces in the title become hyphens for the analytics title, so "Best Cafes" is
                // sent as "Best-Cafes".
                intent.putExtra("ga_title", collection.getTitle().replace(" ", "-"));
                intent.putExtra("source", "feed_tab");
                activity.startActivityForResult(intent, 3002);
                // Here position is the pager page index, shadowing the row position, so the first
                // card reports "1".
                analyticsTracker.onEvent("opened_collection", "", "" + (position + 1));
                EventTracker.trackEvent(activity, "collections", "homeview_to_collectionview", collection.getTitle().replace(" ", "-") + "_" + (long) ZomatoApp.getInstance().cityId);

            }
        });

        viewHolder.collectionPager.setSwipeable(true);
        // The pager is half the screen width tall, with padding_side on each side and half of it
        // between pages so neighbouring cards peek in.
        viewHolder.collectionPager.getLayoutParams().height = UiUtils.getScreenWidth(context) / 2;
        int pagePadding = context.getResources().getDimensionPixelOffset(R.dimen.padding_side);
        viewHolder.collectionPager.setPadding(pagePadding, 0, pagePadding, 0);
        viewHolder.collectionPager.setClipToPadding(false);
        viewHolder.collectionPager.setPageMargin(pagePadding / 2);
        // The previous listener, bound to whatever row this holder showed before, is removed
        // before the adapter and page change, so it cannot record this row's page under the old
        // row's key.
        if (viewHolder.collectionPageListener != null) {
            viewHolder.collectionPager.removeOnPageChangeListener(viewHolder.collectionPageListener);
        }
        viewHolder.collectionPager.setAdapter(adapter);

        // Only a stored non-zero page is restored, since page 0 is where a new adapter starts
        // anyway.
        if (collectionPagePositions.get(position + 1) != null && collectionPagePositions.get(position + 1) != 0) {
            viewHolder.collectionPager.setCurrentItem(collectionPagePositions.get(position + 1));
        }

        // The new listener captures this row's position and records each selected page under
        // position plus one.
        viewHolder.collectionPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    collectionPagePositions.put(position + 1, i);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewHolder.collectionPager.addOnPageChangeListener(viewHolder.collectionPageListener);

        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the holder in the collection layout: collection pager, user snippet, user bottom line
     * and timestamp visible, every other section gone.
     */
    private void resetViewHolder(FeedViewHolder viewHolder) {
        if (viewHolder.collectionPager.getVisibility() != View.VISIBLE)
            viewHolder.collectionPager.setVisibility(View.VISIBLE);
        if (viewHolder.advertisementsLayout.getVisibility() != View.GONE)
            viewHolder.advertisementsLayout.setVisibility(View.GONE);
        if (viewHolder.userBottomLine.getVisibility() != View.VISIBLE)
            viewHolder.userBottomLine.setVisibility(View.VISIBLE);
        if (viewHolder.userSnippet.getVisibility() != View.VISIBLE)
            viewHolder.userSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.timestamp.getVisibility() != View.VISIBLE)
            viewHolder.timestamp.setVisibility(View.VISIBLE);
        if (viewHolder.restaurantSnippet.getVisibility() != View.GONE)
            viewHolder.restaurantSnippet.setVisibility(View.GONE);
        if (viewHolder.restaurantBottomLine.getVisibility() != View.GONE)
            viewHolder.restaurantBottomLine.setVisibility(View.GONE);
        if (viewHolder.expertLayout.getVisibility() != View.GONE)
            viewHolder.expertLayout.setVisibility(View.GONE);
        if (viewHolder.reviewTextSnippet.getVisibility() != View.GONE)
            viewHolder.reviewTextSnippet.setVisibility(View.GONE);
        if (viewHolder.eventLayout.getVisibility() != View.GONE)
            viewHolder.eventLayout.setVisibility(View.GONE);
        if (viewHolder.promoLayout.getVisibility() != View.GONE)
            viewHolder.promoLayout.setVisibility(View.GONE);
        if (viewHolder.specialMenuLayout.getVisibility() != View.GONE)
            viewHolder.specialMenuLayout.setVisibility(View.GONE);
        if (viewHolder.merchantStoryView.getVisibility() != View.GONE)
            viewHolder.merchantStoryView.setVisibility(View.GONE);
        if (viewHolder.socialActionSnippet.getVisibility() != View.GONE)
            viewHolder.socialActionSnippet.setVisibility(View.GONE);
    }

    /**
     * Builds the listener MerchantStoryView calls on a call tap; each tap creates a new
     * PhoneCallDialog for the number and restaurant id, replacing the one in callHelper.
     */
    public MerchantStoryView.CallClickListener createCallListener() {
        return new MerchantStoryView.CallClickListener() {
            @Override
            public void onCallClicked(int resId, String phoneNum, int position) {
                callHelper = new PhoneCallDialog(activity, phoneNum, resId, AppUtils.createCallAction(context, "Feed", "Call"));
                callHelper.show();
                // The call is reported with the one-based row position given by MerchantStoryView.
                analyticsTracker.onEvent("called_restaurant", "", String.valueOf(position + 1));
            }
        };
    }

    /**
     * The returned listener only records the share, to EventTracker under source and to
     * AnalyticsTracker under medium with the share URL.
     */
    public MerchantStoryView.ShareListener createShareListener(final String shareUrl, final String source, final String medium) {
        return new MerchantStoryView.ShareListener() {
            @Override
            public void onShare() {
                EventTracker.trackEvent(activity, "Share", source, null);
                AnalyticsTracker.track(AnalyticsEventBuilder.build("share", medium), shareUrl, "");
            }
        };
    }

    /**
     * Assumes the menu's photo list is non-null; an empty list hides the photo row, otherwise its
     * URLs fill the row and a tap opens the menu gallery at that index.
     */
    private void bindMenuPhotos(FeedViewHolder viewHolder, Menu2 menu) {
        final int photoCount = menu.getPhotos().size();
        if (photoCount >= 1) {
            viewHolder.menuPhotos.setVisibility(View.VISIBLE);
            final ArrayList<String> photoIds = new ArrayList<String>();
            for (Photo item : menu.getPhotos()) {
                photoIds.add(item.getUrl());
            }

            viewHolder.menuPhotos.setPhotos(photoIds, photoCount);
            viewHolder.menuPhotos.setOnImageClickListener(new ImageClickListener() {
                @Override
                public void onImageClick(final int position, View view) {
                    openMenuGallery(photoIds, position);
                }

                @Override
                public void onLikeClick(int position, View view) {

                }
            });
        } else {
            viewHolder.menuPhotos.setVisibility(View.GONE);
        }

    }

    /**
     * Binds a user's neighbourhood expertise: user snippet, expert block with the subzone name,
     * review-text snippet showing the expertise, and a two-button social bar.
     */
    private void bindExpertSubzone(FeedGroup feedGroup, View row, FeedViewHolder viewHolder, final int position) {
        // The merchant layouts are hidden only while the merchant bar is still visible, since the
        // binders that show them also show that bar.
        if (viewHolder.merchantStoryView.getVisibility() != View.GONE) {
            viewHolder.merchantStoryView.setVisibility(View.GONE);
            viewHolder.promoLayout.setVisibility(View.GONE);
            viewHolder.specialMenuLayout.setVisibility(View.GONE);
            viewHolder.eventLayout.setVisibility(View.GONE);
        }
        if (viewHolder.advertisementsLayout.getVisibility() != View.GONE)
            viewHolder.advertisementsLayout.setVisibility(View.GONE);
        if (viewHolder.userBottomLine.getVisibility() != View.GONE)
            viewHolder.userBottomLine.setVisibility(View.GONE);
        if (viewHolder.collectionPager.getVisibility() != View.GONE)
            viewHolder.collectionPager.setVisibility(View.GONE);
        if (viewHolder.userSnippet.getVisibility() != View.VISIBLE)
            viewHolder.userSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.socialActionSnippet.getVisibility() != View.VISIBLE)
            viewHolder.socialActionSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.restaurantSnippet.getVisibility() != View.GONE)
            viewHolder.restaurantSnippet.setVisibility(View.GONE);
        if (viewHolder.restaurantBottomLine.getVisibility() != View.GONE)
            viewHolder.restaurantBottomLine.setVisibility(View.GONE);
        if (viewHolder.reviewTextSnippet.getVisibility() != View.VISIBLE)
            viewHolder.reviewTextSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.timestamp.getVisibility() != View.GONE)
            viewHolder.timestamp.setVisibility(View.GONE);

        // Set the photo and the text in it
        final Expertise subzoneExpertise = feedGroup.getObjects().get(0).getSubzone();
        AppUtils.log("FeedAdapter", "SettingExpert subzone");
        final UserData user = feedGroup.getActors().get(0).getUser();

        bindUserSnippet(user, viewHolder.userSnippet, position);

        // True switches on the expert block and the two-action social layout, so this call must
        // follow the visibility changes above.
        setSocialVisible(viewHolder, true);
        viewHolder.expertSubzoneName.setText(subzoneExpertise.getSubzoneName());
        // Text and photos are bound before the social actions; both read the same Expertise
        // object.
        bindExpertReviewText(row, feedGroup, viewHolder, subzoneExpertise);// bind
        bindExpertActions(feedGroup, row, viewHolder, subzoneExpertise);
    }

    /**
     * Hands the expertise to the review-text snippet and wires three tap targets (the text, the
     * subzone name and the expert description) to the same details screen.
     */
    private void bindExpertReviewText(View view, final FeedGroup feedGroup, final FeedViewHolder viewHolder, final Expertise subzoneExpertise) {
        viewHolder.reviewTextSnippet.setExpertise(subzoneExpertise);
        viewHolder.reviewTextSnippet.setReviewTextClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                openExpertStoryDetails(subzoneExpertise, feedGroup.getActors().get(0).getUser());
            }
        });

        viewHolder.expertSubzoneName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpertStoryDetails(subzoneExpertise, feedGroup.getActors().get(0).getUser());
            }
        });

        view.findViewById(R.id.user_expert_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExpertStoryDetails(subzoneExpertise, feedGroup.getActors().get(0).getUser());
            }
        });

        // The gallery list uses photo ids, unlike the event and menu galleries which use URLs.
        final ArrayList<String> photoIds = new ArrayList<String>();
        for (Photo p : subzoneExpertise.getPhotos()) {
            photoIds.add(p.getId());
        }
        viewHolder.reviewTextSnippet.setOnReviewImageClickListeners(new ImageClickListener() {
            @Override
            public void onLikeClick(int position, View view) {
                // The like request and analytics action come from the photo's current liked flag;
                // a tap while that photo's like is still in progress sends nothing.
                int type = 0;

                String action = "like_photo";
                if (AppUtils.hasAccessToken()) {
                    if (!subzoneExpertise.getPhotos().get(position).isLikeInProgress()) {
                        // Sends 204 for an already liked photo and 203 otherwise; trackLike runs
                        // only when liking.
                        type = subzoneExpertise.getPhotos().get(position).isLiked() ? 204 : 203;

                        action = subzoneExpertise.getPhotos().get(position).isLiked() ? "unlike_photo" : "like_photo";
                        if (!subzoneExpertise.getPhotos().get(position).isLiked())
                            trackLike(null, "FeedSubzoneExpertStory", "Photo", subzoneExpertise.getPhotos().get(position).getId(), subzoneExpertise.getPhotos().get(position).getLikeCount());

                        UploadManager2.togglePhotoLike(subzoneExpertise.getPhotos().get(position).getId(), type, null);
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                    // Without a token the like icon is set back to the photo's real state, undoing
                    // the toggle the tap drew.
                    UiUtils.setLikeIcon(subzoneExpertise.getPhotos().get(position).isLiked(), getContext(), (IconFont) view, false);
                }

                // The analytics event fires even when the request was skipped, reporting the
                // default "like_photo"; the row number comes from getPosition on feedGroup.
                analyticsTracker.onEvent(action, "", "" + (getPosition(feedGroup) + 1));
            }

            @Override
            public void onImageClick(int position, View view) {
                // open the zgallery
                openPhotoGalleryList(photoIds, position);
            }
        });
    }

    /**
     * Wires the expert social bar: counts and liked state from the expertise, comment and count
     * taps opening the expert story, share building a text message, and like sending a user
     * action.
     */
    private void bindExpertActions(final FeedGroup feedGroup, View view, final FeedViewHolder viewHolder, final Expertise subzoneExpertise) {
        // Bind social actions
        viewHolder.socialActionSnippet.setCounts(subzoneExpertise.getLikeCount(), subzoneExpertise.getCommentCount(), subzoneExpertise.getLikeCommentText());
        viewHolder.socialActionSnippet.setLiked(subzoneExpertise.isLiked());
        viewHolder.socialActionSnippet.setOnCommentButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                openExpertStory(subzoneExpertise);
            }
        });

        viewHolder.socialActionSnippet.setOnLikeAndCommentViewClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                openExpertStory(subzoneExpertise);
            }
        });
        viewHolder.socialActionSnippet.setOnShareButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                shareExpertStory(feedGroup.getActors().get(0).getUser().get_name(), subzoneExpertise.getSubzoneName(), subzoneExpertise.getShareUrl());
            }
        });

        viewHolder.socialActionSnippet.setOnLikeButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.hasAccessToken()) {
                    int type;
                    // Sends 151 when the expertise is already liked and 150 otherwise.
                    if (subzoneExpertise.isLiked())
                        type = 151;
                    else
                        type = 150;

                    UploadManager2.sendUserAction(subzoneExpertise.getId(), type);
                    // The displayed count is adjusted locally: liking 5 shows 6, unliking 5 shows
                    // 4, and unliking at 0 stays 0; the expertise object itself is not updated
                    // here.
                    int likes = subzoneExpertise.getLikeCount();

                    if (type == 150)
                        likes += 1;

                    else if (type == 151 && likes > 0)
                        likes -= 1;
                    viewHolder.socialActionSnippet.setCounts(likes, subzoneExpertise.getCommentCount(), subzoneExpertise.getLikeCommentText());
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                    // Without a token the like button is reset to the expertise's real liked
                    // state.
                    viewHolder.socialActionSnippet.setLiked(subzoneExpertise.isLiked());
                }
            }
        });
    }

    /**
     * Binds a photo story; the whole body is inside a try, so a missing field logs the exception
     * and leaves the row partly bound instead of failing getView.
     */
    private void bindUserPhotoFeed(FeedGroup feedGroup, final View row, final FeedViewHolder viewHolder, final int position) {
        try {
            if (viewHolder.merchantStoryView.getVisibility() != View.GONE) {
                viewHolder.merchantStoryView.setVisibility(View.GONE);
                viewHolder.promoLayout.setVisibility(View.GONE);
                viewHolder.specialMenuLayout.setVisibility(View.GONE);
                viewHolder.eventLayout.setVisibility(View.GONE);
            }
            if (viewHolder.advertisementsLayout.getVisibility() != View.GONE)
                viewHolder.advertisementsLayout.setVisibility(View.GONE);
            if (viewHolder.userBottomLine.getVisibility() != View.GONE)
                viewHolder.userBottomLine.setVisibility(View.GONE);
            if (viewHolder.collectionPager.getVisibility() != View.GONE)
                viewHolder.collectionPager.setVisibility(View.GONE);
            if (viewHolder.userSnippet.getVisibility() != View.VISIBLE)
                viewHolder.userSnippet.setVisibility(View.VISIBLE);
            if (viewHolder.reviewTextSnippet.getVisibility() != View.VISIBLE)
                viewHolder.reviewTextSnippet.setVisibility(View.VISIBLE);
            if (viewHolder.timestamp.getVisibility() != View.GONE)
                viewHolder.timestamp.setVisibility(View.GONE);

            Photo photo = null;
            // The first object's photo drives the main image and the social bar, even when the
            // group holds several photos.
            photo = feedGroup.getObjects().get(0).getPhoto();

            // Bind user snippet
            final UserData user = feedGroup.getActors().get(0).getUser();
            bindUserSnippet(user, viewHolder.userSnippet, position);
            setSocialVisible(viewHolder, false);

            // Bind restaurant info
            final Restaurant2 taggedRestaurant;
            // The tagged restaurant is optional: present, it shows with its bottom line; absent,
            // both are hidden.
            if (feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0
                    && feedGroup.getSubjects().get(0) != null && feedGroup.getSubjects().get(0).getRestaurant() != null) {
                taggedRestaurant = feedGroup.getSubjects().get(0).getRestaurant();
                if (viewHolder.restaurantSnippet.getVisibility() != View.VISIBLE)
                    viewHolder.restaurantSnippet.setVisibility(View.VISIBLE);
                if (viewHolder.restaurantBottomLine.getVisibility() != View.VISIBLE)
                    viewHolder.restaurantBottomLine.setVisibility(View.VISIBLE);

                bindRestaurant(viewHolder.restaurantSnippet, taggedRestaurant, position);
            } else {
                if (viewHolder.restaurantSnippet.getVisibility() != View.GONE)
                    viewHolder.restaurantSnippet.setVisibility(View.GONE);
                if (viewHolder.restaurantBottomLine.getVisibility() != View.GONE)
                    viewHolder.restaurantBottomLine.setVisibility(View.GONE);
            }

            // Bind photo snippet
            final String reviewedTime = AppUtils.timeAgo(feedGroup.getTimestamp());
            // One photo shows the social bar and a single-photo gallery on tap; several photos
            // hide the social bar and show a strip of the other photos.
            if (feedGroup.getObjects().size() == 1) {
                if (viewHolder.socialActionSnippet.getVisibility() != View.VISIBLE)
                    viewHolder.socialActionSnippet.setVisibility(View.VISIBLE);
                bindPhotoSnippet(viewHolder, photo, null, reviewedTime, position, feedGroup);

            } else if (feedGroup.getObjects().size() > 1) {
                // Show the multiple photos row view and configure it
                if (viewHolder.socialActionSnippet.getVisibility() != View.GONE)
                    viewHolder.socialActionSnippet.setVisibility(View.GONE);

                // photoIds holds every photo's id for the gallery, while otherPhotos skips the
                // first, which is already the main image.
                final ArrayList<String> photoIds = new ArrayList<String>();
                final ArrayList<Photo> otherPhotos = new ArrayList<Photo>();
                // Each photo is read inside its own try, so one bad object is logged and skipped;
                // the loop bound is getObjectCount() rather than the list size.
                for (int i = 0; i < feedGroup.getObjectCount(); i++) {
                    try {
                        photoIds.add(feedGroup.getObjects().get(i).getPhoto().getId());
                        if (i != 0) {
                            otherPhotos.add(feedGroup.getObjects().get(i).getPhoto());
                        }
                    } catch (Throwable t) {
                        CrashReporter.logException(t);
                    }
                }
                bindPhotoSnippet(viewHolder, photo, photoIds, reviewedTime, position, feedGroup);
                // Multi-photo stories show only images, so the review text and rating parts of the
                // snippet are hidden.
                viewHolder.reviewTextSnippet.setReviewTextVisible(false);
                viewHolder.reviewTextSnippet.setRatingVisible(false);
                // The strip receives the other photos plus the total object count, and its own
                // click listener.
                viewHolder.reviewTextSnippet.setMorePhotos(otherPhotos, feedGroup.getObjects().size(), new ImageClickListener() {
                    @Override
                    public void onImageClick(int position, View view) {
                        // Strip indexes start at the second photo, so tapping strip item 0 opens
                        // the gallery at position 1.
                        openPhotoGalleryList(photoIds, position + 1);
                    }

                    @Override
                    public void onLikeClick(int position, View view) {
                        String action = "like_photo";
                        // The same +1 offset maps the strip index back to the group's objects
                        // before reading the photo.
                        position += 1;
                        if (AppUtils.hasAccessToken()) {
                            if (!feedGroup.getObjects().get(position).getPhoto().isLikeInProgress()) {
                                Photo photo = feedGroup.getObjects().get(position).getPhoto();
                                String photoId = photo.getId();
                                int type = photo.isLiked() ? 204 : 203;
                                action = photo.isLiked() ? "unlike_photo" : "like_photo";
                                if (!photo.isLiked())
                                    trackLike(null, feedGroup.getAction().equals(AppUtils.reviewType) ? "FeedReviewStoryThumbnail" : "FeedPhotoStoryThumbnail", "Photo", photo.getId(), photo.getLikeCount());

                                UploadManager2.togglePhotoLike(photoId, type, null);
                            }
                        } else {
                            AppUtils.openZomatoActivity(false, activity);
                            UiUtils.setLikeIcon(feedGroup.getObjects().get(position).getPhoto().isLiked(), getContext(), (IconFont) view, false);
                        }

                        analyticsTracker.onEvent(action, "", "" + (getPosition(feedGroup) + 1));
                    }
                });
            }

            // Social actions are wired for the first photo in both cases, though for multi-photo
            // stories the bar is hidden above.
            bindPhotoActions(feedGroup, viewHolder, photo);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Shows one photo with its time text in the review-text snippet; photoIds null means a single
     * photo, otherwise the list is used for the gallery.
     */
    private void bindPhotoSnippet(final FeedViewHolder viewHolder, final Photo photo,
                                  final ArrayList<String> photoIds, String reviewedTime, final int position, final FeedGroup feedGroup) {
        viewHolder.reviewTextSnippet.setPhoto(photo, reviewedTime, new ReviewActionListener() {
            @Override
            public void onUserClick(int id) {
                //open user page for this id.
                Intent intent = new Intent(activity, UserPage.class);
                intent.putExtra("Source", "Tagging");
                intent.putExtra("USERID", id);
                activity.startActivity(intent);
            }

            @Override
            public void onTaggedUsersClick(Object photoId) {
                Intent intent = new Intent(activity, RecommendationsPage.class);
                intent.putExtra("type", "tagged_users");
                intent.putExtra("source", "photo");
                // The tagged-users callback hands an Object; for photos it must be the photo id as
                // a String.
                intent.putExtra("photoId", (String) photoId);
                activity.startActivity(intent);
            }
        }, new ActionListener() {
            @Override
            public void onPhotoClick(View view) {
                // Single photos open through openPhotoGallery without comments, while lists open
                // at index 0.
                if (photoIds == null)
                    openPhotoGallery(photo.getId(), false, 0);
                else {
                    openPhotoGalleryList(photoIds, 0);
                }
            }

            @Override
            public void onLikeClick(View view) {
                String action = "like_photo";
                if (AppUtils.hasAccessToken()) {
                    if (!photo.isLikeInProgress()) {
                        int type = photo.isLiked() ? 204 : 203;
                        action = photo.isLiked() ? "unlike_photo" : "like_photo";
                        if (!photo.isLiked()) {
                            RestaurantSummary restaurant = null;
                            // Only the first subject's restaurant summary is attached to the like
                            // event, when subjects exist.
                            if (feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0) restaurant = feedGroup.getSubjects().get(0).getRestaurantSummary();
                            trackLike(restaurant, "FeedPhotoStory", "Photo", photo.getId(), photo.getLikeCount());
                        }

                        UploadManager2.togglePhotoLike(photo.getId(), type, "");
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                    UiUtils.setLikeIcon(photo.isLiked(), getContext(), (IconFont) view, false);
                }
                // The analytics value here uses the position passed in rather than getPosition on
                // the group.
                analyticsTracker.onEvent(action, "", "" + (position + 1));
            }
        });
    }

    /**
     * Wires the photo social bar: liked state and counts from the photo, share with the tagged
     * restaurant, like with the group id, and two comment entry points into the gallery.
     */
    private void bindPhotoActions(final FeedGroup feedGroup, final FeedViewHolder viewHolder, final Photo photo) {
        viewHolder.socialActionSnippet.setLiked(photo.isLiked());
        viewHolder.socialActionSnippet.setCounts(photo.getLikeCount(), photo.getCommentCount(), photo.getLikeCommentText());
        viewHolder.socialActionSnippet.setOnShareButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                Restaurant2 restaurant = null;
                if (feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0 && feedGroup.getSubjects().get(0) != null
                        && feedGroup.getSubjects().get(0).getRestaurant() != null) {
                    restaurant = feedGroup.getSubjects().get(0).getRestaurant();
                }

                sharePhoto(photo, restaurant, feedGroup);
            }
        });

        viewHolder.socialActionSnippet.setOnLikeButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                String action = "like_photo";
                if (AppUtils.hasAccessToken()) {
                    // The like is marked in progress before the request is built, and the first
                    // object's photo is flipped to liked when the request type is 203.
                    photo.setLikeInProgress(true);
                    int type = photo.isLiked() ? 204 : 203;
                    action = photo.isLiked() ? "unlike_photo" : "like_photo";
                    if (!photo.isLiked())
                        trackLike(null, "FeedPhotoStory", "Photo", photo.getId(), photo.getLikeCount());

                    feedGroup.getObjects().get(0).getPhoto().setLiked(type == 203);
                    // Unlike the snippet like handlers, this request carries the group id.
                    UploadManager2.togglePhotoLike(photo.getId(), type, feedGroup.getGroupId());
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                    viewHolder.socialActionSnippet.setLiked(photo.isLiked());
                }

                analyticsTracker.onEvent(action, "", "" + (getPosition(feedGroup) + 1));
            }
        });

        viewHolder.socialActionSnippet.setOnCommentButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                // The comment button and the like/comment count area open the same photo with
                // comments on, differing only in the result id, 200 or 201, sent as
                // showCommentsSource.
                openPhotoGallery(feedGroup.getObjects().get(0).getPhoto().getId(), true, 200);
            }
        });

        viewHolder.socialActionSnippet.setOnLikeAndCommentViewClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoGallery(feedGroup.getObjects().get(0).getPhoto().getId(), true, 201);
            }
        });
    }

    /**
     * Binds a review story: user snippet, optional restaurant snippet, review text with photos,
     * and the three-button social bar.
     */
    private void bindReviewFeed(final FeedGroup feedGroup, final View row, final FeedViewHolder viewHolder, final int position) {
        // The first object's review is used; the action checks in getView do not test objects, so
        // review groups must carry at least one.
        final Review2 review = feedGroup.getObjects().get(0).getReview();

        // resets
        resetForReview(viewHolder);

        //bind the actor
        final UserData reviewActor = feedGroup.getActors().get(0).getUser();
        bindUserSnippet(reviewActor, viewHolder.userSnippet, position);

        setSocialVisible(viewHolder, false);

        Restaurant2 restaurant = null;
        // Without a restaurant only the snippet is hidden; resetForReview has already shown the
        // restaurant bottom line.
        if (feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0 && feedGroup.getSubjects().get(0).getRestaurant() != null) {
            restaurant = feedGroup.getSubjects().get(0).getRestaurant();
            bindRestaurant(viewHolder.restaurantSnippet, restaurant, position);
        } else {
            viewHolder.restaurantSnippet.setVisibility(View.GONE);
        }

        // Bind review snippet
        bindReviewSnippet(viewHolder.reviewTextSnippet, review,
                position, restaurant);

        // bind social actions
        bindReviewActions(feedGroup, viewHolder, review);
    }

    /**
     * Puts the holder in the review layout: user snippet, restaurant snippet and bottom line,
     * review text and social bar visible; merchant, collection, ad and timestamp sections gone.
     */
    private void resetForReview(FeedViewHolder viewHolder) {
        if (viewHolder.merchantStoryView.getVisibility() != View.GONE) {
            viewHolder.merchantStoryView.setVisibility(View.GONE);
            viewHolder.promoLayout.setVisibility(View.GONE);
            viewHolder.specialMenuLayout.setVisibility(View.GONE);
            viewHolder.eventLayout.setVisibility(View.GONE);
        }
        if (viewHolder.advertisementsLayout.getVisibility() != View.GONE)
            viewHolder.advertisementsLayout.setVisibility(View.GONE);
        if (viewHolder.userBottomLine.getVisibility() != View.GONE)
            viewHolder.userBottomLine.setVisibility(View.GONE);
        if (viewHolder.collectionPager.getVisibility() != View.GONE)
            viewHolder.collectionPager.setVisibility(View.GONE);
        if (viewHolder.restaurantBottomLine.getVisibility() != View.VISIBLE)
            viewHolder.restaurantBottomLine.setVisibility(View.VISIBLE);
        if (viewHolder.reviewTextSnippet.getVisibility() != View.VISIBLE)
            viewHolder.reviewTextSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.socialActionSnippet.getVisibility() != View.VISIBLE)
            viewHolder.socialActionSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.userSnippet.getVisibility() != View.VISIBLE)
            viewHolder.userSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.restaurantSnippet.getVisibility() != View.VISIBLE)
            viewHolder.restaurantSnippet.setVisibility(View.VISIBLE);
        if (viewHolder.timestamp.getVisibility() != View.GONE)
            viewHolder.timestamp.setVisibility(View.GONE);
    }

    /**
     * Wires the review social bar; the liked state is set last, after all listeners are in place.
     */
    private void bindReviewActions(final FeedGroup feedGroup, final FeedViewHolder viewHolder, final Review2 review) {
        viewHolder.socialActionSnippet.setCounts(review.getLikeCount(), review.getCommentCount(), review.getLikeCommentText());
        viewHolder.socialActionSnippet.setOnShareButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing reads the first subject's restaurant without a check, while shareReview
                // itself accepts a null restaurant.
                Restaurant2 restaurant = feedGroup.getSubjects().get(0).getRestaurant();
                UserData user = feedGroup.getActors().get(0).getUser();
                shareReview(review, restaurant, user);
                analyticsTracker.onEvent("share_review", "", "" + (getPosition(feedGroup) + 1));
            }
        });

        viewHolder.socialActionSnippet.setOnCommentButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                // Comment and count taps open the review with the flag set, which
                // openIndividualReview only allows with an access token.
                openIndividualReview(review.getId(), true);
            }
        });

        viewHolder.socialActionSnippet.setOnLikeAndCommentViewClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                openIndividualReview(review.getId(), true);
            }
        });

        viewHolder.socialActionSnippet.setOnLikeButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                String action = "like_review";
                if (AppUtils.hasAccessToken()) {
                    // A tap while the review's like is in progress sends nothing; otherwise 104 is
                    // sent for a liked review and 103 for an unliked one.
                    if (!review.isLikeInProgress()) {
                        review.setLikeInProgress(true);
                        int type = review.isLiked() ? 104 : 103;
                        action = review.isLiked() ? "unlike_review" : "like_review";
                        if (!review.isLiked()) {
                            Restaurant2 restaurant = null;
                            if (feedGroup.getSubjects() != null && feedGroup.getSubjects().size() > 0) {
                                restaurant = feedGroup.getSubjects().get(0).getRestaurant();
                            }
                            trackLike(restaurant, "FeedReviewStory", "Review", String.valueOf(review.getId()), review.getLikeCount());
                        }

                        UploadManager2.toggleReviewLike(review.getId(), type, feedGroup.getGroupId());
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                    viewHolder.socialActionSnippet.setLiked(review.isLiked());
                }

                analyticsTracker.onEvent(action, "", "" + (getPosition(feedGroup) + 1));
            }
        });

        viewHolder.socialActionSnippet.setLiked(review.isLiked());
    }

    /**
     * Sends one "Liked" analytics event with the current like count, source, entity id and entity
     * type, plus restaurant parameters when a restaurant is given.
     */
    private void trackLike(RestaurantSummary restaurant, String source, String entityType, String entityId, int currentLikeCount) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (restaurant != null) {
            // The summary is cast to Restaurant2 for the restaurant parameters, so callers must
            // pass a Restaurant2 or null.
            params.putAll(Analytics.getRestaurantParams((Restaurant2) restaurant));
        }
        params.put("NoOfCurrentLikes", currentLikeCount);
        params.put("source", source);
        params.put("EntityID", entityId);
        params.put("Entitytype", entityType);
        Analytics.trackEvent("Liked", params);
    }

    /**
     * Fills the review-text snippet and wires user, tagged-user, full-post, text and photo taps;
     * restaurant may be null and is used only for like tracking.
     */
    private void bindReviewSnippet(ReviewTextSnippetForList reviewTextSnippet, final Review2 review,
                                   final int position, final RestaurantSummary restaurant) {
        reviewTextSnippet.setReview(review, new ReviewActionListener() {
            @Override
            public void onUserClick(int id) {
                //open user page for this id.
                Intent intent = new Intent(activity, UserPage.class);
                intent.putExtra("Source", "Tagging");
                intent.putExtra("USERID", id);
                activity.startActivity(intent);
            }

            @Override
            public void onTaggedUsersClick(Object reviewId) {
                Intent intent = new Intent(activity, RecommendationsPage.class);
                intent.putExtra("type", "tagged_users");
                intent.putExtra("source", "review");
                // For reviews the tagged-users callback must hand an Integer review id.
                intent.putExtra("reviewId", ((Integer) reviewId).intValue());
                activity.startActivity(intent);
            }
        });

        // Add view full review
        reviewTextSnippet.setOnFullPostClick(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                String link = review.getFullPostLink();
                if (!StringUtils.isEmpty(link)) {
                    // The full-post link opens only when non-empty, and the activity must be an
                    // AppCompatActivity for the cast to succeed.
                    ActivityLauncher.openUrl(link, (AppCompatActivity) activity, null);
                }
            }
        });

        reviewTextSnippet.setReviewTextClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text opens the review without the flag, so it works without a token.
                openIndividualReview(review.getId(), false);
            }
        });

        // Add images
        final ArrayList<String> photoIds = new ArrayList<String>();
        // Assumes the review's photo list is non-null; the gallery receives photo ids in review
        // order.
        for (Photo p : review.getPhotos()) {
            photoIds.add(p.getId());
        }
        reviewTextSnippet.setOnReviewImageClickListeners(new ImageClickListener() {
            @Override
            public void onImageClick(final int position, View view) {
                openPhotoGalleryList(photoIds, position);
            }

            @Override
            public void onLikeClick(final int imagePosition, View view) {
                // Handle like
                String action = "like_photo";
                if (AppUtils.hasAccessToken()) {
                    // Photo likes follow the review-like pattern: skip while in progress,
                    // otherwise mark in progress and send 204 or 203 from the liked flag.
                    if (!review.getPhotos().get(imagePosition).isLikeInProgress()) {
                        review.getPhotos().get(imagePosition).setLikeInProgress(true);
                        int type = review.getPhotos().get(imagePosition).isLiked() ? 204 : 203;
                        action = review.getPhotos().get(imagePosition).isLiked() ? "unlike_photo" : "like_photo";
                        if (!review.getPhotos().get(imagePosition).isLiked())
                            trackLike(restaurant, "FeedReviewStory", "Photo", review.getPhotos().get(imagePosition).getId(), review.getPhotos().get(imagePosition).getLikeCount());

                        UploadManager2.togglePhotoLike(review.getPhotos().get(imagePosition).getId(), type, null);
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                    UiUtils.setLikeIcon(review.getPhotos().get(imagePosition).isLiked(), getContext(), (IconFont) view, false);
                }
                // The analytics value comes from the bound row position, not getPosition.
                analyticsTracker.onEvent(action, "", "" + (position + 1));
            }
        });
    }

    /**
     * true shows the expert block and switches the social bar to two actions; false hides the
     * block and, if the bar has a weight sum of 2, returns it to three actions.
     */
    private void setSocialVisible(FeedViewHolder viewHolder, boolean expertInfoVisible) {
        if (expertInfoVisible) {
            if (viewHolder.expertLayout.getVisibility() != View.VISIBLE)
                viewHolder.expertLayout.setVisibility(View.VISIBLE);
            viewHolder.socialActionSnippet.setTwoActionLayout();
        } else {
            if (viewHolder.expertLayout.getVisibility() != View.GONE)
                viewHolder.expertLayout.setVisibility(View.GONE);
            if (viewHolder.socialActionSnippet.getWeightSum() == 2) {
                viewHolder.socialActionSnippet.setThreeActionLayout();
            }
        }
    }


    /**
     * Sets the user on the snippet, opens the profile on user tap and delegates the follow button
     * to toggleFollow; the user id is read once at bind time.
     */
    private void bindUserSnippet(final FollowableUser user, final UserSnippet userSnippet, final int position) {
        userSnippet.setUser(user);
        final int userId = user.getId();
        userSnippet.setOnUserClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                //Show profile of this user
                navigateToUser(userId);
                analyticsTracker.onEvent("visited_user_profile", "", "" + (position + 1));
            }
        });
        userSnippet.setOnFollowButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                // Handle follow
                toggleFollow(user, userSnippet, position);
            }
        });
    }

    /**
     * Follows or unfollows a user from a snippet; following happens at once, while unfollowing
     * waits for a confirmation dialog.
     */
    public void toggleFollow(final FollowableUser user, final UserSnippet userSnippet, final int position) {
        String action = "follow_foodie";
        if (AppUtils.hasAccessToken()) {
            // A token without a saved user id opens ZomatoActivity with request code 200 instead
            // of following.
            if (preferences.getInt("uid", 0) == 0) {
                Intent intent = new Intent(activity, ZomatoActivity.class);
                intent.putExtra("REQUEST_CODE", 200);
                activity.startActivityForResult(intent, 200);
            } else {
                // Tapping follow on your own snippet does nothing apart from the analytics event
                // below.
                if (user.getId() != preferences.getInt("uid", 0)) {
                    action = user.getFollowedByBrowser() ? "unfollow_foodie" : "follow_foodie";

                    // Following marks the user followed, sends the action and updates the snippet
                    // immediately, without waiting for the server.
                    if (!user.getFollowedByBrowser()) {
                        user.setFollowStatus(true);
                        UploadManager2.sendUserAction(user.getId(), !user.getFollowedByBrowser() ? 1 : 0);
                        userSnippet.setFollow(true);
                    } else {
                        // The dialog's confirm branch marks the user unfollowed, sends the action
                        // and resets the snippet; cancel only reports the cancellation.
                        UnfollowDialog.showUnfollowDialog(activity, new UnfollowDialog.UnfollowListener() {
                            @Override
                            public void onUnfollowConfirmed(CustomDialog dialog) {
                                dialog.dismiss();

                                user.setFollowStatus(false); //Mark the status not followed

                                // call the service to unfollow this user
                                UploadManager2.sendUserAction(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                                analyticsTracker.onEvent("unfollow_foodie_dialog_confirm", "", "" + (position + 1));
                                userSnippet.setFollow(false);
                            }

                            @Override
                            public void onUnfollowCancelled(CustomDialog dialog) {
                                dialog.cancel();
                                analyticsTracker.onEvent("unfollow_foodie_dialog_cancel", "", "" + (position + 1));
                            }
                        });

                    }

                }

            }
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
        // Fires on every path, including no token, no user id and self taps; the action stays
        // "follow_foodie" except when an already followed user was tapped.
        analyticsTracker.onEvent(action, "", "" + (position + 1));
    }

    /**
     * Sets the restaurant on the snippet, opens its page on tap and handles the bookmark icon on
     * the right.
     */
    private void bindRestaurant(final RestaurantSnippet restaurantSnippet, final Restaurant2 restaurant, final int position) {
        restaurantSnippet.setRestaurant(restaurant);
        restaurantSnippet.setOnSnippetClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                openRestaurant(restaurant, position);
            }
        });
        restaurantSnippet.setOnClickListenerOnRightIcon(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches toggle the bookmark only when AppUtils.isRestaurantOpenFor(35,
                // restaurant) holds, the device is online and a token exists; otherwise they show
                // a toast or call AppUtils.openZomatoActivity and reset the icon.
                String action = "bookmarked_restaurant";
                if (!restaurant.isUserWishlist()) {
                    if (AppUtils.isRestaurantOpenFor(35, restaurant)) {
                        if (ApiParams.isNetworkAvailable(activity)) {
                            // request a bookmark,
                            if (AppUtils.hasAccessToken()) {
                                restaurant.setWishlistRunning(true);
                                action = restaurant.isUserWishlist() ? "unbookmark_restaurant" : "bookmarked_restaurant";
                                // Sends 1 to add when not wishlisted and 0 to remove, after
                                // marking the wishlist request as running.
                                UploadManager2.toggleBookmark(restaurant.getId(), !restaurant.isUserWishlist() ? 1 : 0);
                            } else {
                                AppUtils.openZomatoActivity(false, activity);
                                restaurantSnippet.setWishList(restaurant.isUserWishlist());
                            }
                        } else {
                            Toast.makeText(activity, ResourceUtils.getString3(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // When the check fails the restaurant's own bookmark-disabled text is
                        // shown as a toast.
                        Toast.makeText(activity, restaurant.getBookmarkDisabledText(), Toast.LENGTH_SHORT).show();
                    }
                } else if (AppUtils.isRestaurantOpenFor(35, restaurant)) {    // restaurant is currently in wishlist
                    if (ApiParams.isNetworkAvailable(activity)) {
                        if (AppUtils.hasAccessToken()) {
                            restaurant.setWishlistRunning(true);
                            action = restaurant.isUserWishlist() ? "unbookmark_restaurant" : "bookmarked_restaurant";
                            UploadManager2.toggleBookmark(restaurant.getId(), !restaurant.isUserWishlist() ? 1 : 0);
                        } else {
                            AppUtils.openZomatoActivity(false, activity);
                            restaurantSnippet.setWishList(restaurant.isUserWishlist());
                        }
                    } else {
                        Toast.makeText(activity, ResourceUtils.getString3(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, restaurant.getBookmarkDisabledText(), Toast.LENGTH_SHORT).show();
                }
                // The event fires on every path; the action stays "bookmarked_restaurant" unless a
                // wishlisted restaurant went through the toggle.
                analyticsTracker.onEvent(action, "", "" + (position + 1));
            }
        });
    }

    /**
     * Opens a user's profile with source "NewsFeed", unlike snippet tag taps which send "Tagging".
     */
    private void navigateToUser(int id) {
        // Navigate to user
        Intent intent = new Intent(context.getApplicationContext(), UserPage.class);
        intent.putExtra("Source", "NewsFeed");
        intent.putExtra("USERID", id);
        activity.startActivity(intent);
    }

    /**
     * Opens the restaurant page with every argument packed into one bundle under "Init", including
     * the id and the restaurant object itself, then reports the visit with the row number.
     */
    private void openRestaurant(Restaurant2 restaurant, int position) {
        Intent RDIntent = new Intent(context.getApplicationContext(), RestaurantPage.class);
        Bundle args = new Bundle();
        args.putString("Source", "mContext");
        args.putInt("res_id", restaurant.getId());
        // The restaurant goes inside the "Init" bundle along with its id.
        args.putSerializable("Restaurant", restaurant);
        args.putString("trigger_identifier", "feed_tab");
        RDIntent.putExtra("Init", args);
        activity.startActivity(RDIntent);
        analyticsTracker.onEvent("visited_restaurant_page", "", "" + (position + 1));
    }

    private void openIndividualReview(int reviewId, boolean directoryChange) {
        // The condition reduces to: open the review when the flag is false or a token exists; only
        // a flagged open without a token calls AppUtils.openZomatoActivity.
        if (!directoryChange || (directoryChange && AppUtils.hasAccessToken())) {
            Intent intent = IndividualReview.newIntent(context.getApplicationContext(), reviewId, directoryChange);
            activity.startActivity(intent);
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
    }

    private void openPhotoGallery(String photoId, boolean directoryChange, int resultId) {
        // The condition reduces to directoryChange and no token: a comment-opening request without
        // a token goes to AppUtils.openZomatoActivity, while plain photo taps always reach the
        // gallery.
        if (directoryChange && (!directoryChange || !AppUtils.hasAccessToken())) {
            AppUtils.openZomatoActivity(false, activity);
        } else {
            Intent i = new Intent(context.getApplicationContext(), ZGallery.class);
            i.putExtra("source", "feed_adapter");
            i.putExtra("single_photo", "true");
            i.putExtra("photo_id", photoId);
            // Single-photo mode sends the id with a total count of 1, and the flag and result id
            // decide whether comments are shown.
            i.putExtra("total_photo_count", 1);
            i.putExtra("showComments", directoryChange);
            i.putExtra("showCommentsSource", resultId);
            // The navigate extra is added only for a source longer than one character, so null,
            // empty or one-character sources are left out.
            if (navigateSource != null && navigateSource.length() > 1)
                i.putExtra("navigate", navigateSource);
            activity.startActivity(i);
        }


    }

    /**
     * Opens the gallery over a list of photo ids at the given index, with the total count taken
     * from the list size.
     */
    private void openPhotoGalleryList(ArrayList<String> photoIds, int position) {
        Intent i = new Intent(context, ZGallery.class);
        i.putExtra("source", "feed_adapter");
        i.putExtra("photo_id_array", photoIds);
        i.putExtra("position", position);
        i.putExtra("total_photo_count", photoIds.size());
        if (navigateSource != null && navigateSource.length() > 1)
            i.putExtra("navigate", navigateSource);
        activity.startActivity(i);
    }

    /**
     * Converts the URL list to a String array for ZMenuGallery; a null or empty list opens
     * nothing.
     */
    private void openMenuGallery(ArrayList<String> photoIds, int position) {
        if (photoIds != null) {
            Object[] array = photoIds.toArray();
            // Arrays.copyOf with String[].class requires every element to be a String.
            String[] stringArray = Arrays.copyOf(array, array.length, String[].class);

            if (stringArray != null && stringArray.length > 0) {
                Intent intentGallery = new Intent(context, ZMenuGallery.class);
                intentGallery.putExtra("photos", stringArray);
                intentGallery.putExtra("position", position);
                intentGallery.putExtra("type", "menu");
                intentGallery.putExtra("trigger_identifier", "feed_tab");
                activity.startActivity(intentGallery);
            }
        }

    }

    /**
     * The expert story opens only when the expertise has a non-blank hash; otherwise the tap does
     * nothing.
     */
    private void openExpertStory(Expertise expertise) {
        if (expertise.getHash() != null && expertise.getHash().trim().length() > 0) {
            // open the expert story
            Intent i = new Intent(context, ExpertStoryActivity.class);
            i.putExtra("expertise_hash", expertise.getHash());
            activity.startActivity(i);
        }
    }

    /**
     * Packs the subzone and user details into extras for ExpertStoryDetails; the keys are spelled
     * exactly as written, including "exprtise_user_thumb".
     */
    private void openExpertStoryDetails(final Expertise subzoneExpertise, UserData user) {
        Intent intent = new Intent(context, ExpertStoryDetails.class);
        intent.putExtra("expertise_subzone_name", subzoneExpertise.getSubzoneName());
        intent.putExtra("expertise_subzone_id", subzoneExpertise.getSubzoneId());

        intent.putExtra("expertise_user_id", user.getId());
        intent.putExtra("expertise_user_name", user.get_name());
        intent.putExtra("exprtise_user_thumb", user.get_thumb_image());
        intent.putExtra("expertise_user_verified", user.isVerifiedUser());
        intent.putExtra("expertise_num_reviews", user.getReviewsCount());
        intent.putExtra("expertise_hash", subzoneExpertise.getHash());
        intent.putExtra("expertise_num_followers", user.getFollowersCount());
        intent.putExtra("expertise_stats_string", subzoneExpertise.getStatsString());
        // If adding the full photo list runs out of memory, the error is logged and a list with
        // only the first photo is sent instead.
        if (subzoneExpertise.getPhotos() != null) {
            try {
                intent.putExtra("expertise_photos", subzoneExpertise.getPhotos());
            } catch (OutOfMemoryError ex) {
                CrashReporter.logException(ex);
                intent.putExtra("expertise_photos", new ArrayList<Photo>() {{
                    add(subzoneExpertise.getPhotos().get(0));
                }});
            }
        }
        intent.putExtra("expertise_photos_count", subzoneExpertise.getPhotoCount());
        activity.startActivity(intent);
    }

    /**
     * The share text is share_expert_story filled with the user and subzone, with the third
     * argument appended directly; the caller passes the expertise share URL there.
     */
    private void shareExpertStory(String userName, String subzone, String hash) {
        EventTracker.trackEvent(activity, "Share", "ExpertStory", "");
        String message = context.getString(R.string.share_expert_story, userName, subzone);
        message = message + hash;

        // share this
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.toast_share_longpress)));
        AnalyticsTracker.track(AnalyticsEventBuilder.build("share", "expert story"), "", "");
    }

    /**
     * Shares a review as plain text through the system chooser and records the share with
     * EventTracker and AnalyticsTracker.
     */
    public void shareReview(Review2 review, Restaurant2 restaurant, UserData user) {
        EventTracker.trackEvent(activity, "Share", "Review", null);
        String name;
        // Gives "name, locality", or an empty string without a restaurant, used in the formatted share text.
        name = restaurant != null ? restaurant.getName() + ", " + restaurant.getLocality() : "";
        // The review URL begins with a space so it stays separated from the message text it is
        // appended to.
        String url = " http://short.example/review/" + review.getId();
        String message = context.getResources().getString(R.string.share_review, name) + url;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.toast_share_longpress)));
        AnalyticsTracker.track(AnalyticsEventBuilder.build("share", "review"), url, "");

    }

    /**
     * Shares a photo as plain text through the chooser, naming the restaurant and locality when
     * one is tagged.
     */
    private void sharePhoto(Photo photo, Restaurant2 restaurant, FeedGroup group) {
        // share this
        EventTracker.trackEvent(activity, "Share", "Photo", null);
        String photoId = photo.getId();

        String resString = "";
        if (restaurant != null) {
            resString = restaurant.getName() + ", " + restaurant.getLocality();
        }

        String url = " http://short.example/pv/" + photoId;
        String message = "";

        // A restaurant string longer than one character picks the restaurant variant; with no
        // restaurant the string is empty and the generic photo text is used.
        if (resString.length() > 1)
            message = context.getResources().getString(R.string.share_other_photo_restaurant, resString) + url;
        else
            message = context.getResources().getString(R.string.share_other_photo) + url;

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.toast_share_longpress)));
        AnalyticsTracker.track(AnalyticsEventBuilder.build("share", "photo"), url, "");
        // The row number comes from getPosition on the group, plus one.
        analyticsTracker.onEvent("share_photo", "", "" + (getPosition(group) + 1));

    }

    /**
     * Shows the last call dialog again if one exists; before any call tap it does nothing.
     */
    public void disposeCall() {
        if (callHelper != null)
            callHelper.show();
    }

    /**
     * Implemented by the host fragment: receives deletion of queued photo and review uploads by
     * id, and break-line taps with the group's score string and row position.
     */
    public interface FeedActionListener {
        void onPhotoUploadDelete(int uniqueKey);

        void onReviewUploadDelete(int uniqueKey);

        void onBreakLineClick(String timeStamp, int position);
    }

    /**
     * Cached section views of the story layout, stored as the row's tag; the bind methods decide
     * which sections are visible each time the row is reused.
     */
    public class FeedViewHolder {
        TextView eventTime;
        TextView eventTitle;
        TextView eventDescription;
        TextView eventDisclaimer;
        ZTextView eventImageOverflow;
        FrameLayout eventImageFrame;
        /**
         * Reassigned for each slot in bindEvent, so after binding it refers to the last slot that
         * was processed.
         */
        RoundedImageView eventImage;
        ProgressBar eventImageProgress;
        NoSwipeViewPager collectionPager;
        /**
         * Kept so setupCollectionPager can remove the previous listener before binding a new row
         * to this holder.
         */
        ViewPager.OnPageChangeListener collectionPageListener;
        View root;
        ReviewTextSnippetForList reviewTextSnippet;
        SocialActionSnippet socialActionSnippet;
        RestaurantSnippet restaurantSnippet;
        UserSnippet userSnippet;
        View restaurantBottomLine;
        View userBottomLine;
        TextView expertSubzoneName;
        RelativeLayout expertLayout;
        View specialMenuLayout;
        View promoLayout;
        View eventLayout;
        TextView timestamp;
        ZPhotoRow menuPhotos;
        View separator;
        View advertisementsLayout;
        NoSwipeBannerViewPager adPager;
        MerchantStoryView merchantStoryView;
        TextView specialMenuHeader;
        TextView specialMenuValidity;
        TextView specialMenuUploadedBy;
        TextView promoHeader;
        TextView promoDescription;
        TextView promoValidity;
        TextView promoDisclaimer;
        TextView eventDate;
    }
}
