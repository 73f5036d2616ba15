/*
 * Runs the screen where a user rates a restaurant and writes, edits or saves a review with tagged
 * friends and attached photos. onCreate binds the layout, reads the intent extras, restores a
 * stored draft or builds a new one, then restores the rating bar and the tagged text, while a
 * timer saves the draft every five seconds while the screen is in the foreground. Changes on the
 * rating bar are uploaded at once through UploadManager2, and this activity, registered as an
 * observer, updates the rating display from the upload callbacks. Photos arrive from the picker,
 * the camera and the photo editor through onActivityResult, which merges them into the shared
 * photos list and redraws the thumbnail strip, where background tasks load each thumbnail and flag
 * device photos that are too small or too narrow. proceed checks the text length, the rating and
 * the photos before submitReview either hands a new review to TagShare or uploads an edited one,
 * and leaving with text or photos stores a draft instead.
 */
package com.application.zomato.upload.reviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.crop.ZDialog;
import com.application.zomato.db.CountProvider;
import com.application.zomato.databinding.ReviewRestaurantBinding;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ReviewLimit;
import com.application.zomato.model.ReviewPhoto;
import com.application.zomato.model.UserData;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.TagShare;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.photos.GenericPhotoFragmentHolderActivity;
import com.application.zomato.user.Draft;
import com.application.zomato.user.UserDraftStore;
import com.application.zomato.views.TagEditTextRegular;
import com.zomato.model.Rating;
import com.application.zomato.model.Restaurant2;
import com.zomato.model.Review2;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.CustomViews.ZCustomRatingBar;
import com.zomato.ui.android.EditTexts.EditTextRegular;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewRestaurant extends ZToolBarActivity implements ActivityCompat.OnRequestPermissionsResultCallback, UploadListener, ReviewLimitMessage.ReadMoreListener {
    public static final String TAG = ReviewRestaurant.class.getSimpleName();
    private final String defaultSource = "fromHome";
    /**
     * Length of the review text after collapseWhitespace, so runs of spaces or blank lines count
     * once; proceed requires at least 140, and updateActionVisibility shows the toolbar action
     * once it is above 1.
     */
    int charCount = 0;
    ReviewRestaurantBinding binding;
    private boolean fromExperimentalFlow;
    /**
     * Set from the "hard_prompt" extra; when true, the open, too-short, submit, close and camera
     * events are also reported through the hard-prompt tracker calls.
     */
    private boolean hardPrompt;
    /**
     * Replaced rather than reused in onResume, because a java.util.Timer that has been cancelled
     * cannot schedule again; it is cancelled in onPause, onStop and after a draft is saved on
     * leaving.
     */
    private Timer autoSaveTimer;
    /**
     * Identifier carried by the draft and passed on submit; loadOrCreateReview takes it from the
     * stored draft or generates a random UUID, so every save of one review shares it.
     */
    private String reviewUuid = "";
    private String reviewText;
    /**
     * Holds the raw rating-bar value after proceed, goBack, onBackPressed and the autosave task,
     * and a value on the displayed scale after submitReview or a successful rating response; code
     * reading the raw value converts it with (rating - 1) / 2 + 1, so bar value 8 gives 4.5.
     */
    private double rating;
    private Restaurant2 restaurant = new Restaurant2();
    private AutoSaveTask autoSaveTask;
    private String restaurantName = "";
    private SharedPreferences preferences;
    private Review2 userReview;
    private ZomatoApp app;
    private Context appContext;
    /**
     * Rating passed in the "user_rating" extra on the displayed scale; a positive value seeds a
     * new draft and, when no prefill is given, the rating bar.
     */
    private float userRating;
    private int restaurantId;
    private int cityId;
    /**
     * Maps each StyleSpan that marks a tagged friend in the text to that friend's id; built by
     * AppUtils.matchSpans from the draft's tags and handed to the text field as its tag map.
     */
    private HashMap<StyleSpan, Integer> tagSpans;
    private String source = "";
    /**
     * Whether the toolbar currently shows the proceed action, so updateActionVisibility does not
     * reinstall the action on every keystroke.
     */
    private boolean actionEnabled;
    /**
     * Becomes true after proceed rejects a short review; until then updateCharCounter keeps the
     * N/140 counter hidden.
     */
    private boolean helperVisible;
    /**
     * Attached photos in display order. The strip's child views, PhotoThumbnailTask positions and
     * PhotoActionListener positions all index into this list, so a change to it must be followed
     * by a strip refresh or a listener rebind to keep those indexes aligned.
     */
    private ArrayList<ReviewPhoto> photos = new ArrayList<>();
    /**
     * Paths of device photos that a thumbnail task found too small or too narrow; proceed refuses
     * to submit while it is non-empty, and refreshPhotoStrip empties it before its tasks refill
     * it.
     */
    private ArrayList<String> unacceptablePhotos = new ArrayList<>();
    private Set<String> removedPhotos = new HashSet<>();
    private LinearLayout selectedPhotosContainer;
    /**
     * Index of the photo sent to the editor with request code 135; -1 means no edit was started,
     * and an editor result is then ignored.
     */
    private int editingPhotoIndex = -1;
    /**
     * Tagged friends keyed by user id; recomputed from the text spans on every draft save and sent
     * on submit as "with_user_map".
     */
    private Map<Integer, String> userMap;
    /**
     * Rating from the "prefill_key" extra; when non-zero it takes priority over userRating and the
     * draft's rating in restoreRatingState.
     */
    private float prefillRating = 0;
    private boolean hasPhotoStrip = false;
    /**
     * Display width in pixels, the basis for the strip, thumbnail, suggestion-list and decode
     * sizes.
     */
    private int screenWidth;
    private int requestCode;
    /**
     * Last value from the rating bar on the displayed scale, e.g. bar 7 gives 4.0; sent with
     * analytics events and shown by the rating presenter.
     */
    private float ratingValue;
    /**
     * Records that the user tapped add-photos, so the picker opens once the storage permission
     * requested for it is granted.
     */
    private boolean pendingAddMore = false;
    private RatingStateController ratingPresenter;
    /**
     * Placeholder message model bound in bindViews before any review limit is known;
     * bindReviewLimit replaces it with one built from the fetched limit.
     */
    private ReviewLimitMessage reviewListener = new ReviewLimitMessage();

    private String triggerIdentifier = "";
    /**
     * Draft that seeds the text, tags, rating and photos; loadOrCreateReview sets it before
     * restoreRatingState reads it, and saveReviewDraft takes its restaurant id when deleting an
     * emptied draft.
     */
    private Draft draftReview;
    @Nullable
    private ReviewLimit reviewLimit;
    private boolean fromFeed = false;

    /**
     * Patterns collapsed by collapseWhitespace, plus the suffix shown after the character count by
     * updateCharCounter.
     */
    private final String doubleSpace = "  ";
    private final String space = " ";
    private final String doubleNewline = "\n\n";
    private final String newline = "\n";
    private final String limitSuffix = "/140";
    View resetViewContainer;
    /**
     * Text of the toolbar action; fetchRestaurantDetails and the limit fetcher set it to Next or
     * Save before showProceedAction installs it.
     */
    private String actionLabel = ResourceUtils.getString(R.string.next);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters: bindViews must run first because readIntentExtras
        // may change a header view, readIntentExtras fills restaurantId and the edited review
        // before loadOrCreateReview looks up the draft, and the draft must exist before
        // restoreRatingState reads it.
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getPreferences();
        app = ZomatoApp.getInstance();
        appContext = getApplicationContext();
        UiUtils.setStatusBarColor(this, R.color.color_red_dark);

        // If the initial bind fails, release app resources and bind again.
        try {
            // If the first data-binding inflation throws, app resources are released and the
            // layout is bound once more; an exception from the second attempt is not caught.
            bindViews();
        } catch (Exception e) {
            AppUtils.releaseAppResources(this);
            bindViews();
        } catch (Throwable throwable) {
            AppUtils.releaseAppResources(this);
            bindViews();
        }


        // Registers for upload callbacks; onUploadStarted and onUploadFinished react to the rating
        // uploads that the rating bar triggers, and onDestroy removes the registration.
        UploadManager2.addObserver(this);

        readIntentExtras();
        loadOrCreateReview();

        // Measured before setupLayout and restoreRatingState, which size the photo strip and the
        // suggestion list from it.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        autoSaveTimer = new Timer();
        autoSaveTask = new AutoSaveTask();
        // First autosave after 5 seconds, then every 5 seconds; onResume, which always follows
        // onCreate, cancels this timer and schedules a fresh one.
        autoSaveTimer.schedule(autoSaveTask, 5000, 5 * 1000);

        // setupLayout assigns selectedPhotosContainer, which the later steps and the photo tasks
        // rely on; setupResetView runs before restoreRatingState so that a restored rating can
        // show or hide the reset control.
        setupLayout();
        initActionBar();
        setupResetView();
        restoreRatingState();

        // Fetches the user's details off the main thread and copies the social-sharing flags into
        // preferences; any failure is swallowed, leaving the stored flags unchanged. The same uid
        // is used both in the path and as the browser_id query value.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = ApiClient.getBaseUrl() + "userdetails.json/" + preferences.getInt("uid", 0) + "?browser_id=" + preferences.getInt("uid", 0) + "&type=info&&" + ApiParams.buildQuery();
                    UserData details = (UserData) RequestCache.fetchFromNetwork(url, "UserData", 86400);

                    if (details != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("facebook_post_permission", details.hasFacebookPostPermission());
                        // String flags count as set only when equal to "1"; a null flag is stored
                        // as false.
                        editor.putBoolean("post_to_facebook_flag", details.getFacebookPostFlag() != null && details.getFacebookPostFlag().equals("1"));
                        editor.putBoolean("facebook_connect_flag", details.getFacebookConnectFlag() != null && details.getFacebookConnectFlag().equals("1"));
                        editor.putBoolean("twitter_connected", details.getTwitterConnected());
                        editor.putBoolean("twitter_status", details.getTwitterStatus() != 0);
                        // commit writes synchronously, which here blocks only this background
                        // thread, not the main one.
                        editor.commit();
                    }
                } catch (Exception ex) {
                }
            }
        }).start();

        // Looked up again as a local view; the local name shadows the reviewText string field
        // within onCreate.
        TagEditTextRegular reviewText = (TagEditTextRegular) findViewById(R.id.ReviewText);
        reviewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On tapping into the text, the tag button is shown only when a photo strip exists
                // and both the horizontal scroller and the attach button are visible; the
                // selected-photos strip is then hidden and the bottom padding enlarged.
                if (hasPhotoStrip && findViewById(R.id.horiz_scroll) != null && findViewById(R.id.horiz_scroll).getVisibility() == View.VISIBLE && findViewById(R.id.attach_photo).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.tag_at).setVisibility(View.VISIBLE);
                }
                selectedPhotosContainer.setVisibility(View.GONE);

                int padding_side = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
                findViewById(R.id.ReviewTextContainer).setPadding(padding_side, 0, padding_side, padding_side * 3);


                if (reviewLimit != null && reviewLimit.hasMessage()) {
                    int headerHeight = findViewById(R.id.RatingContainer).getMeasuredHeight();
                    int staticTextContainerHeight = findViewById(R.id.rate_and_review_text).getMeasuredHeight();
                    int reviewHeight = findViewById(R.id.review_limit_container).getMeasuredHeight();
                    int reviewTextHeight = findViewById(R.id.ReviewText).getMeasuredHeight();
                    // Share of the measured height taken by the header, the static text and the
                    // limit message; e.g. 200, 100 and 100 pixels above a 600-pixel text box give
                    // 400 / 1000 * 100 = 40, above the 20 threshold, so the limit message is
                    // hidden to leave room for typing.
                    double headerHeightPercentage = (double) (headerHeight + staticTextContainerHeight + reviewHeight) / (double) (reviewTextHeight + headerHeight + staticTextContainerHeight+reviewHeight) * 100;
                    if (headerHeightPercentage > 20) {
                        findViewById(R.id.review_limit_container).setVisibility(View.GONE);
                    }
                }
            }
        });

        reviewText.setOnBackActionListener(new EditTextRegular.OnBackActionListener() {
            @Override
            public void onBackAction() {
                // Back from the keyboard shows the limit message again when one exists.
                if (reviewLimit != null && reviewLimit.hasMessage()) {
                    findViewById(R.id.review_limit_container).setVisibility(View.VISIBLE);
                }
                // After a 200 ms delay the selected-photos strip returns when photos exist, and
                // the tag row is reset to just the add-photos entry when the scroller is visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (photos.size() > 0) {
                            selectedPhotosContainer.setVisibility(View.VISIBLE);
                            int padding_side = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
                            findViewById(R.id.ReviewTextContainer).setPadding(padding_side, 0, padding_side, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_big));
                        }
                        if (hasPhotoStrip && findViewById(R.id.horiz_scroll) != null && findViewById(R.id.horiz_scroll).getVisibility() == View.VISIBLE) {
                            LinearLayout tagContainer = (LinearLayout) findViewById(R.id.tag_container);
                            for (int i = 0; i < tagContainer.getChildCount(); i++) {
                                tagContainer.getChildAt(i).setVisibility(View.GONE);
                            }
                            tagContainer.findViewById(R.id.photo_count).setVisibility(View.VISIBLE);
                            ((TextView) tagContainer.findViewById(R.id.photo_count)).setText(" " + ResourceUtils.getString(R.string.add_photos));
                            tagContainer.findViewById(R.id.attach_photo).setVisibility(View.VISIBLE);
                            tagContainer.findViewById(R.id.photoCountContainer).setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            }
        });
        // Page-load tracking runs only on first creation, not when recreated from saved state,
        // while the screen-start event is logged every time.
        if (savedInstanceState == null) {
            trackPageLoaded("review_restaurant_page_loaded");
        }
        trackScreenStarted();
    }

    /**
     * Every branch sets showTitle to false, so configureActionBar receives type 1 when opened from
     * the feed and 0 otherwise, in both cases with no title.
     */
    private void initActionBar() {
        boolean showTitle;

        if (fromFeed) {
            showTitle = false;
        } else {
            if (source != null && source.equals(defaultSource)) {
                showTitle = false;
            } else {
                showTitle = false;
            }
        }
        configureActionBar(fromFeed ? 1 : showTitle ? 0 : 0, showTitle);
    }

    /**
     * Inflates the layout through data binding, binds the placeholder limit message and wraps the
     * root view in the rating presenter; onCreate may call it twice, the second time after
     * resources are released.
     */
    private void bindViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_review_restaurant);
        binding.setReview(reviewListener);
        ratingPresenter = new RatingStateController(binding.getRoot());
    }

    /**
     * Shows the reset control only for request codes other than 101 and only when rating is above
     * zero; otherwise it is invisible but keeps its space.
     */
    private void setupResetView() {
        resetViewContainer = binding.getRoot().findViewById(R.id.reset_view_container);
        if (requestCode != 101) {
            if (rating > 0.0) {
                resetViewContainer.setVisibility(View.VISIBLE);
            } else {
                resetViewContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            resetViewContainer.setVisibility(View.INVISIBLE);
        }
        final ZCustomRatingBar ratingBar = (ZCustomRatingBar) findViewById(R.id.reviewRatingbar);
        resetViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting sends a zero rating through UploadManager2 and clears the bar locally,
                // pairing rating 0 with secondary progress 9 as the other empty-bar paths do.
                UploadManager2.rateRestaurant(restaurantId, 0, 0.0, "0", "0", false);
                ratingBar.setSecondaryProgress(9);
                ratingBar.setRating(0.0f);
            }
        });
    }

    /**
     * Runs on every resume. For request code 2333 it loads the review limit for the restaurant's
     * city, falling back to the "restaurant_city_id" extra, and otherwise hides the limit message;
     * any exception is logged and the message hidden.
     */
    private void fetchRestaurantDetails() {
        try {
            if (requestCode == 2333) {
                if (restaurant != null) {
                    createReviewLimitFetcher().load(restaurant.getCityId());
                } else if (cityId != 0) {
                    createReviewLimitFetcher().load(cityId);
                } else {
                    applyReviewLimit(null);
                }
            } else {
                actionLabel = ResourceUtils.getString(R.string.next);
                applyReviewLimit(null);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            applyReviewLimit(null);
        }
    }

    /**
     * Switches the toolbar to its title-with-action form using the current label and the proceed
     * listener; nothing changes when no toolbar exists, so actionEnabled stays false.
     */
    public void showProceedAction() {
        ZToolBar bar = getCurrentToolBar();
        if (bar != null) {
            bar.setToolBarType(ZToolBar.ToolBarType.SINGLE_TITLE_TEXT_ACTION);
            bar.setActionString(actionLabel);
            bar.setActionStringClickListener(createProceedClickListener());
            actionEnabled = true;
        }
    }

    /**
     * When the fetch completes, showLimit sets Save if the limit is reached and Next otherwise,
     * binds the limit, and only then sets input focus, because focusReviewInput decides on the
     * keyboard from whether a limit message is present.
     */
    private ReviewLimitTask createReviewLimitFetcher() {
        return new ReviewLimitTask(getApplicationContext()) {
            @Override
            void showLimit(ReviewLimit reviewLimit) {
                if (reviewLimit != null) {
                    if (reviewLimit.isLimitReached()) {
                        actionLabel = ResourceUtils.getString(R.string.save);
                    } else {
                        actionLabel = ResourceUtils.getString(R.string.next);
                    }
                } else {
                    actionLabel = ResourceUtils.getString(R.string.next);
                }
                applyReviewLimit(reviewLimit);
                focusReviewInput();
            }
        };
    }

    /**
     * A non-null limit is bound to the layout and stored for proceed and the keyboard logic; null
     * only hides the message, leaving any previously stored limit in place.
     */
    private void applyReviewLimit(@Nullable ReviewLimit reviewLimit) {
        if (reviewLimit != null) {
            bindReviewLimit(reviewLimit);
            this.reviewLimit = reviewLimit;
        } else {
            binding.getReview().setVisible(false);
        }

    }

    /**
     * Replaces the bound message model with one built from the limit, with this activity as its
     * read-more listener.
     */
    private void bindReviewLimit(ReviewLimit reviewLimit) {
        if (binding != null) {
            binding.setReview(new ReviewLimitMessage(this, reviewLimit));
        }
    }

    /**
     * Looks for a stored draft in CountProvider first and then in UserDraftStore, and uses it only
     * when its restaurant id matches this screen's; otherwise it builds a new draft from the
     * intent extras.
     */
    private void loadOrCreateReview() {
        draftReview = CountProvider.getDraft(restaurantId);
        if (draftReview == null) {
            draftReview = UserDraftStore.loadDraft(restaurantId);
        }
        // restore from local
        if (draftReview != null && draftReview.getRestaurantId() == restaurantId) {
            AppUtils.logDebug("ReviewRestaurant", "Stored in DB");
            reviewUuid = draftReview.getUuid();
            // A stored draft with a null or empty UUID gets a new one so that saves and submission
            // carry an identifier; its display time is reset to now.
            if ((reviewUuid == null) || (reviewUuid != null && reviewUuid.equals(""))) {
                reviewUuid = String.valueOf(UUID.randomUUID());
            }
            draftReview.setUuid(reviewUuid);
            draftReview.setDisplayTime(AppUtils.timeAgo(System.currentTimeMillis() / 1000));
            photos = draftReview.getPhotos() != null ? draftReview.getPhotos() : new ArrayList<ReviewPhoto>();

            // Drops photos lacking an id or type, since the merge code in onActivityResult and the
            // strip code call methods on both without null checks.
            for (Iterator<ReviewPhoto> iterator = photos.iterator(); iterator.hasNext(); ) {
                ReviewPhoto photo = iterator.next();
                if (photo.getId() == null || (photo.getType() == null) || (photo.getType().isEmpty()))
                    iterator.remove();
            }
            userMap = draftReview.getUserMap();

            // Checks on a background thread whether device photos still exist on disk; its results
            // are applied on the main thread, which cannot happen before onCreate returns, so the
            // strip container is set up by then.
            new MissingPhotoCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // A null draft text is replaced with an empty string because restoreRatingState builds
            // the spannable text from it.
            if (draftReview.getText() == null)
                draftReview.setText("");
        }
        // set default
        else {
            AppUtils.logDebug("ReviewRestaurant", "New Review");
            String uuid = String.valueOf(UUID.randomUUID());
            reviewUuid = uuid;
            draftReview = new Draft();
            draftReview.setUuid(uuid);
            draftReview.setDisplayTime(AppUtils.timeAgo(System.currentTimeMillis() / 1000));
            draftReview.setRestaurantId((long) restaurantId);
            draftReview.setRestaurantName(restaurantName);
            // The passed rating seeds the new draft only when positive; for an edited review with
            // a positive id, the review's text, id, rating and tags then override these defaults.
            if (userRating > 0) {
                draftReview.setRating(userRating);
            }
            // Override with actual Review in case we are coming here from edit review
            if (userReview != null && userReview.getReviewId() > 0) {
                draftReview.setText(userReview.getReviewText());
                draftReview.setReviewId(userReview.getReviewId());
                draftReview.setRating((float) userReview.getRating());
                // The edited review's user map serves both as the draft's user map and as its
                // tags, which restoreRatingState turns into tagged spans.
                if (userReview.getUserMap() != null)
                    draftReview.setUserMap(userReview.getUserMap());
                if (userReview.getUserMap() != null)
                    draftReview.setTags(userReview.getUserMap());

                userMap = draftReview.getUserMap();
            } else {
                draftReview.setText("");
            }
        }
    }

    /**
     * Absent keys leave the defaults: getInt and getDouble return 0 for a missing key, so
     * restaurantId, requestCode and userRating are 0 when not supplied.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            restaurantId = extras.getInt("res_id");
            requestCode = extras.getInt("REQUEST_CODE");
            restaurantName = extras.getString("res_name");
            restaurant = (Restaurant2) extras.getSerializable("restaurant");
            userRating = (float) extras.getDouble("user_rating");

            if (extras.containsKey("prefill_key")) {
                prefillRating = extras.getFloat("prefill_key");
            }
            fromFeed = extras.getBoolean("from_feed");
            if (extras.containsKey("restaurant_city_id")) {
                cityId = extras.getInt("restaurant_city_id");
            }


            if (extras.getString("source") != null) {
                source = extras.getString("source");
            }
            if (extras.containsKey("trigger_identifier")) {
                triggerIdentifier = extras.getString("trigger_identifier");
            }

            // The experimental flow swaps the header text, which is why bindViews must have run
            // before this method.
            if (extras.containsKey("from_experimental_flow")) {
                if (extras.getBoolean("from_experimental_flow", false)) {
                    ((TextView) findViewById(R.id.rate_and_review_text)).setText(R.string.experiment_write_review_text);
                    EventTracker.trackExperimentalFlowOpened(String.valueOf(restaurantId));
                    fromExperimentalFlow = true;
                }
            }

            if (extras.containsKey("hard_prompt") && extras.getBoolean("hard_prompt")) {
                hardPrompt = true;
                EventTracker.trackHardPromptOpened(String.valueOf(restaurantId));
            }
        }

        // The review being edited is read only for request code 101.
        if (requestCode == 101) {
            userReview = (Review2) extras.getSerializable("user_review");
        }
    }

    /**
     * With photos attached, the keyboard is kept hidden and the window resizes; without photos,
     * the strip is hidden, the text field takes focus, and the keyboard opens unless a limit
     * message is showing.
     */
    private void focusReviewInput() {
        if (photos != null && photos.size() > 0) {

            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            selectedPhotosContainer.setVisibility(View.GONE);
            final View reviewTextInput = findViewById(R.id.ReviewText);
            if (reviewTextInput != null) {
                reviewTextInput.requestFocus();
            }
            if (reviewLimit != null && reviewLimit.hasMessage()) {
                hideKeyboard();
            } else {
                showSoftKeyboard(findViewById(R.id.ReviewText));
            }

        }
    }

    /**
     * Logs WriteReviewStarted for request code 2333 and EditReviewStarted for any other, with
     * restaurant parameters and the trigger source when present.
     */
    private void trackScreenStarted() {

        HashMap<String, Object> eventData = new HashMap<>();
        if (restaurant != null) {
            eventData.putAll(Analytics.getRestaurantParams(restaurant));
        }

        if (!StringUtils.isBlank(triggerIdentifier)) {
            eventData.put("source", triggerIdentifier);
        }

        String eventName = (requestCode == 2333) ? "WriteReviewStarted" : "EditReviewStarted";
        Analytics.logScreen(eventName, eventData);
    }

    /**
     * Payload: restaurant parameters, the non-blank trigger source, the raw text length when the
     * text is non-blank, the current ratingValue, the number of tagged friends, the given photo
     * count and the photo type when non-blank.
     */
    private void trackReviewEvent(String id, String type, int photo) {


        HashMap<String, Object> eventData = new HashMap<>();
        if (restaurant != null) {
            eventData.putAll(Analytics.getRestaurantParams(restaurant));
        }

        if (!StringUtils.isBlank(triggerIdentifier)) {
            eventData.put("source", triggerIdentifier);
        }

        String reviewText = ((EditText) findViewById(R.id.ReviewText)).getText().toString();
        if (!StringUtils.isBlank(reviewText)) {
            // This is the uncollapsed text length, so it can exceed charCount when the text holds
            // repeated spaces or blank lines.
            eventData.put("Length", reviewText.length());
        }

        eventData.put("Rating", ratingValue);


        eventData.put("NoOfFriendsTagged", ((TagEditTextRegular) findViewById(R.id.ReviewText)).getTagMapping().size());


        if (photos != null) {
            eventData.put("NoOfPhotosAttached", photo);
        }
        if (!StringUtils.isBlank(type)) {

            eventData.put("Phototype", type);

        }
        Analytics.logScreen(id, eventData);
    }

    /**
     * Gives the text container weight 1 with zero height so it fills the space left over by the
     * other views, shows the add-photos row, and sizes the strip from the screen width.
     */
    private void setupLayout() {

        LinearLayout reviewContainer = (LinearLayout) findViewById(R.id.ReviewTextContainer);
        // Begin of code to stretch the review box
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parms.weight = 1;
        reviewContainer.setLayoutParams(parms);
        int padding_side = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
        findViewById(R.id.attach_photo).setVisibility(View.VISIBLE);
        findViewById(R.id.photo_count).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.photo_count)).setText(" " + ResourceUtils.getString(R.string.add_photos));
        findViewById(R.id.photoCountContainer).setVisibility(View.VISIBLE);
        reviewContainer.setPadding(padding_side, 0, padding_side, padding_side * 3);

        selectedPhotosContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
        // On a 1080-pixel-wide screen the strip is 360 pixels wide and 360 pixels plus two size3
        // gaps tall.
        selectedPhotosContainer.getLayoutParams().height = (screenWidth / 3) + ((int) getResources().getDimension(R.dimen.size3) * 2);
        selectedPhotosContainer.getLayoutParams().width = screenWidth / 3;
    }

    /**
     * Passes an empty title with the chosen toolbar type to the base class.
     */
    private void configureActionBar(int actionBarType, boolean hasTitle) {
        setUpActionBar("", hasTitle, actionBarType);


    }

    @NonNull
    private View.OnClickListener createProceedClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceed(view);
            }
        };
    }

    /**
     * Takes the rating from the first available source: the prefill extra, then the passed user
     * rating, then a draft with non-blank text. Each path shows the value with one decimal, e.g. 4
     * as 4.0, colours it from AppUtils.ratingColor, and moves the bar to 1 + (r - 1) * 2, so 3.5
     * becomes bar value 6.
     */
    private void restoreRatingState() {

        // The restaurant name becomes the toolbar title only for request codes 2333 and 101.
        if (requestCode == 2333 || requestCode == 101) {
            ZToolBar bar = getCurrentToolBar();
            if (bar != null) {
                bar.setTitleString(restaurantName);
            }
        }
        final ZCustomRatingBar b = (ZCustomRatingBar) findViewById(R.id.reviewRatingbar);
        final TextView a = (TextView) findViewById(R.id.rating_value);
        if (prefillRating != 0) {

            NumberFormat f = NumberFormat.getInstance();
            if (f instanceof DecimalFormat) {
                ((DecimalFormat) f).setDecimalSeparatorAlwaysShown(true);
                ((DecimalFormat) f).setMinimumFractionDigits(1);
            }
            a.setText(f.format(prefillRating));
            if (resetViewContainer != null) {
                resetViewContainer.setVisibility(View.VISIBLE);
            }
            // Request code 101 puts the presenter in state 3 and hides the reset control; other
            // codes use state 2 and leave the reset control visible.
            if (requestCode == 101) {
                ratingPresenter.setState(3);
                if (resetViewContainer != null) {
                    resetViewContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                ratingPresenter.setState(2);
            }
            a.setTextColor(Color.parseColor("#" + AppUtils.ratingColor(prefillRating)));
            // Secondary progress 0 goes with a set rating and 9 with an empty bar, the pairing
            // used throughout this method and in the change listener.
            b.setSecondaryProgress(0);
            b.setRating(1 + (prefillRating - 1) * 2);
        } else if (userRating > 0) {

            NumberFormat f = NumberFormat.getInstance();
            if (f instanceof DecimalFormat) {
                ((DecimalFormat) f).setDecimalSeparatorAlwaysShown(true);
                ((DecimalFormat) f).setMinimumFractionDigits(1);
            }
            a.setText(f.format(userRating));
            if (resetViewContainer != null) {
                resetViewContainer.setVisibility(View.VISIBLE);
            }
            if (requestCode == 101) {
                ratingPresenter.setState(3);
                if (resetViewContainer != null) {
                    resetViewContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                ratingPresenter.setState(2);
            }
            a.setTextColor(Color.parseColor("#" + AppUtils.ratingColor(userRating)));
            b.setSecondaryProgress(0);
            b.setRating(1 + (userRating - 1) * 2);
        } else {
            // A draft with text but a rating below 1 hides the rating presenter and clears the
            // bar; a draft with blank text leaves the bar untouched.
            if (draftReview != null && !StringUtils.isBlank(draftReview.getText())) {
                if (draftReview.getRating() < 1) {
                    ratingPresenter.hideRoot();
                    b.setSecondaryProgress(9);
                    b.setRating(0);
                    if (resetViewContainer != null) {
                        resetViewContainer.setVisibility(View.INVISIBLE);
                    }
                } else {
                    NumberFormat f = NumberFormat.getInstance();
                    if (f instanceof DecimalFormat) {
                        ((DecimalFormat) f).setDecimalSeparatorAlwaysShown(true);
                        ((DecimalFormat) f).setMinimumFractionDigits(1);
                    }
                    a.setText(f.format(draftReview.getRating()));
                    if (requestCode == 101) {
                        ratingPresenter.setState(3);
                        if (resetViewContainer != null) {
                            resetViewContainer.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ratingPresenter.setState(2);
                    }
                    a.setTextColor(Color.parseColor("#" + AppUtils.ratingColor(draftReview.getRating())));
                    b.setSecondaryProgress(0);
                    b.setRating(1 + (draftReview.getRating() - 1) * 2);
                }
                // Counts the restored draft text so the action and counter reflect it before any
                // typing.
                charCount = collapseWhitespace(draftReview.getText()).length();
            }
        }

        b.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A bar value below 1 shows "-" instead of a number.
                if (rating < 1) {
                    a.setText("-");
                    b.setSecondaryProgress(9);
                } else {
                    // Converts the bar value to the displayed rating: 9 gives 5.0 and 4 gives 2.5.
                    rating = (rating - 1) / 2 + 1;

                    NumberFormat f = NumberFormat.getInstance();
                    if (f instanceof DecimalFormat) {
                        ((DecimalFormat) f).setDecimalSeparatorAlwaysShown(true);
                        ((DecimalFormat) f).setMinimumFractionDigits(1);
                    }
                    a.setText(f.format(rating));
                    b.setSecondaryProgress(0);
                }

                // Values below 1 are stored unconverted, so clearing the bar leaves ratingValue at
                // the bar's raw value, e.g. 0.
                ratingValue = rating;
                int photoCount = 0;
                if (photos != null && photos.size() > 0) {
                    photoCount = photos.size();
                }

                trackReviewEvent(requestCode == 2333 ? "WriteReviewRatinggiven" : "EditReviewRatinggiven", "", photoCount);
                // On the edit path, or when cleared, only the presenter is updated; otherwise the
                // rating is uploaded at once as rating * 2, so 4.5 is sent as 9, and the upload
                // callbacks update the screen.
                if (requestCode == 101 || rating < 1) {
                    updateRatingFeedback();
                } else {
                    UploadManager2.rateRestaurant(restaurantId, 1, rating * 2, "0", "0", false);
                }
            }
        });

        // Load tagged friends
        tagSpans = new HashMap<>();

        // Rebuilds the draft text with tagged friends as styled spans; charCount is recomputed
        // from it, so a tagged name counts as its displayed text.
        SpannableStringBuilder span = AppIndexMapper.toSpannable(draftReview.getText(), draftReview.getTags(), false, null, getApplicationContext());
        if (span != null) {
            charCount = collapseWhitespace(span).length();
        }
        // Calculate all StyleSpans in this (review) text and their
        // tagged user's id
        tagSpans = AppUtils.matchSpans(span, draftReview.getTags());

        final TagEditTextRegular reviewText = (TagEditTextRegular) findViewById(R.id.ReviewText);
        reviewText.setOverrideEnterButton(false);
        if (tagSpans != null) {
            reviewText.setTagMap(tagSpans);
        }
        // The text is set as SPANNABLE so the tag spans survive and can be read back as a
        // SpannableStringBuilder when saving or proceeding.
        reviewText.setText(span, TextView.BufferType.SPANNABLE);
        // Places the cursor after the restored text.
        reviewText.setSelection(span.length());
        // Attaches friend suggestions to the root view, with an offset of a tenth of the screen
        // width minus the small padding.
        reviewText.attachSuggestions(getWindow().getDecorView().findViewById(android.R.id.content).getRootView(), AppUtils.typeTwo, screenWidth / 10 - ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small));
        reviewText.setPadding(0, screenWidth / 40, 0, 0);
        reviewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reviewText.setCursorVisible(true);
            }
        });

        // Tapping add-photos opens the picker at once when storage can be read; otherwise it
        // requests the permission with code 5 and onRequestPermissionsResult opens the picker
        // after a grant.
        findViewById(R.id.photoCountContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAddMore = true;
                if (ActivityUtils.hasStoragePermission(ReviewRestaurant.this)) {
                    addMore(view);
                    pendingAddMore = false;
                } else {
                    ActivityCompat.requestPermissions(ReviewRestaurant.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                }
            }
        });

        setupHelperCount();
        ((EditText) findViewById(R.id.ReviewText)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit recounts the collapsed text, then refreshes the counter and the toolbar
            // action.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputText = collapseWhitespace(s);
                charCount = inputText.length();
                updateCharCounter();
                updateActionVisibility();
            }
        });
        // Run once now so that restored text longer than one character shows the action right
        // away.
        updateActionVisibility();
    }

    /**
     * Above one character the action appears if missing, and at zero it is removed; exactly one
     * character leaves the action as it was, e.g. deleting from 2 to 1 keeps it shown.
     */
    private void updateActionVisibility() {
        if (charCount > 1 && !actionEnabled) {
            showProceedAction();
        } else if (charCount == 0) {
            hideProceedAction();
        }

    }

    private void setupHelperCount() {
        TextView helperCount = getHelperCountView();
        applyHelperPadding(helperCount);

    }

    /**
     * Removes the action from the toolbar; with no toolbar, actionEnabled keeps its value.
     */
    private void hideProceedAction() {
        ZToolBar bar = getCurrentToolBar();
        if (bar != null) {
            bar.setToolBarType(ZToolBar.ToolBarType.SINGLE_TITLE_NO_ACTION);
            actionEnabled = false;
        }
    }

    private void updateRatingFeedback() {
        // Shows ratingValue as text together with its colour code in the rating presenter.
        ratingPresenter.showRating(String.valueOf(ratingValue), AppUtils.ratingColor(ratingValue));
    }

    /**
     * Handles every sub-screen result; a picker result (4000) and a camera result (129) are
     * checked independently, the remaining cases form one chain, and all paths except the early
     * return end by redrawing the strip and the photo count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // photo picker result
        if (requestCode == 4000 && resultCode == RESULT_OK && data != null) {
            // The picker either returns chosen photos or signals that the camera was picked, in
            // which case the camera screen is opened instead.
            boolean camera = data.getBooleanExtra("camera", false);
            int newPhotoCount = 0;
            if (!camera) {
                ArrayList<ReviewPhoto> newPhotos;

                if (data.getParcelableArrayListExtra("photos") != null) {

                    if (photos == null) {
                        photos = new ArrayList<>();
                    }

                    ArrayList<Photo> returnedPhotos = data.getParcelableArrayListExtra("photos");
                    newPhotoCount = returnedPhotos.size();

                    // For each returned photo already attached from the device, the stored path is
                    // copied over the picker's path, keeping an edited file path for the same id.
                    for (Photo p : returnedPhotos) {
                        for (ReviewPhoto rp : photos) {
                            if (rp.getType().equals("TYPE_DEVICE") && p.id == Long.valueOf(rp.getId())) {
                                p.path = rp.getPath();
                                break;
                            }
                        }
                    }

                    //Remove all old TYPE_DEVICE entries and add new ones back in bulk. this makes sure
                    //that the order of photos is same as what was returned from picker.
                    for (Iterator<ReviewPhoto> iterator = photos.iterator(); iterator.hasNext(); ) {
                        ReviewPhoto photo = iterator.next();
                        if (photo.getType().equalsIgnoreCase("TYPE_DEVICE"))
                            iterator.remove();
                    }

                    // Rebuilt device photos go after any non-device photos, so the list ends up
                    // ordered: other types, device photos in picker order, then social photos.
                    newPhotos = new ArrayList<>();
                    for (Photo p : returnedPhotos) {
                        ReviewPhoto photo = new ReviewPhoto(p.path, "TYPE_DEVICE", String.valueOf(p.id), p.getThumbnail());
                        photo.setCaption(p.getCaption());
                        photo.setSelected(true);
                        newPhotos.add(photo);
                    }

                    photos.addAll(newPhotos);
                }
                Bundle extras = data.getExtras();
                String photoSource = "Gallery";
                // Social photos replace all earlier site and Instagram photos, and the type of the
                // first one names the event source: TYPE_ZOMATO gives Foodsite and TYPE_INSTAGRAM
                // gives Instagram.
                if (extras.containsKey("EXTRA_SOCIAL_IMAGES")) {
                    ArrayList<ReviewPhoto> photos2 = (ArrayList<ReviewPhoto>) extras.getSerializable("EXTRA_SOCIAL_IMAGES");
                    if (photos == null) {
                        photos = new ArrayList<>();
                    }

                    //Remove all old social photos and add new ones back. this makes sure
                    //that the order of photos is same as what was returned from picker.
                    for (Iterator<ReviewPhoto> iterator = photos.iterator(); iterator.hasNext(); ) {
                        ReviewPhoto photo = iterator.next();
                        if (photo.getType().equals("TYPE_ZOMATO") || photo.getType().equals("TYPE_INSTAGRAM"))
                            iterator.remove();
                    }

                    if (photos2.size() > 0) {
                        if (photos2.get(0).getType().equals("TYPE_ZOMATO")) {
                            photoSource = "Foodsite";
                        } else if (photos2.get(0).getType().equals("TYPE_INSTAGRAM")) {
                            photoSource = "Instagram";
                        } else {
                            photoSource = "Gallery";
                        }
                    }
                    // When social images come back, their count replaces the device count reported
                    // in the event.
                    newPhotoCount = photos2.size();
                    photos.addAll(photos2);
                }
                trackReviewEvent(this.requestCode == 2333 ? "WriteReviewPhotoadded" : "EditReviewPhotoadded", photoSource, newPhotoCount);
            } else {
                // Opening the camera needs both camera and storage permission; without them
                // nothing happens. The current device photos are passed along with a limit of 25
                // and the gallery hidden.
                if (ActivityUtils.hasCameraPermission(this) && ActivityUtils.hasStoragePermission(this)) {
                    Intent myIntent = new Intent(ReviewRestaurant.this, GenericPhotoFragmentHolderActivity.class);
                    ArrayList<Photo> photoss = new ArrayList<>();
                    for (ReviewPhoto p : photos) {
                        if (p.getType().equals("TYPE_DEVICE")) {
                            photoss.add(new Photo(Long.valueOf(p.getId()), p.getThumbnail(), p.getPath(), true, p.isEditable()));
                        }
                    }
                    myIntent.putExtra("photo_upload_source", "write_review");
                    myIntent.putParcelableArrayListExtra("EXTRA_SELECTEDPHOTOS", photoss);
                    myIntent.putExtra("EXTRA_HIDEGALLERY", true);
                    myIntent.putExtra("EXTRA_PICTURELIMIT", 25);
                    myIntent.putExtra("EXTRA_FRAGMENTTYPE", 101);
                    EventTracker.trackCameraOpened(String.valueOf(restaurantId));
                    if (hardPrompt) {
                        EventTracker.trackHardPromptCameraOpened(String.valueOf(restaurantId));
                    }
                    startActivityForResult(myIntent, 129);
                }
            }

        }

        // camera result
        if (requestCode == 129) {
            // add more one photo
            if (resultCode == RESULT_OK) {
                // A camera result merges device photos exactly as the picker branch does, keeping
                // stored paths for known ids and appending the returned photos in order.
                ArrayList<Photo> returnedPhotos = data.getParcelableArrayListExtra("EXTRA_SELECTEDPHOTOS");
                if (photos == null) {
                    photos = new ArrayList<>();
                }

                for (Photo p : returnedPhotos) {
                    for (ReviewPhoto rp : photos) {
                        if (rp.getType().equals("TYPE_DEVICE") && p.id == Long.valueOf(rp.getId())) {
                            p.path = rp.getPath();
                            break;
                        }
                    }
                }
                //Remove all old TYPE_DEVICE entries and add new ones back in bulk. this makes sure
                //that the order of photos is same as what was returned from picker.
                for (Iterator<ReviewPhoto> iterator = photos.iterator(); iterator.hasNext(); ) {
                    ReviewPhoto photo = iterator.next();
                    if (photo.getType().equalsIgnoreCase("TYPE_DEVICE"))
                        iterator.remove();
                }

                ArrayList<ReviewPhoto> newPhotos = new ArrayList<>();
                for (Photo p : returnedPhotos) {
                    ReviewPhoto photo = new ReviewPhoto(p.path, "TYPE_DEVICE", String.valueOf(p.id), p.getThumbnail());
                    photo.setCaption(p.getCaption());
                    photo.setSelected(true);
                    newPhotos.add(photo);
                }

                photos.addAll(newPhotos);


                trackReviewEvent(this.requestCode == 2333 ? "WriteReviewPhotoadded" : "EditReviewPhotoadded", "Camera", 1);
            }
            // add more cancelled
            else {
                // Cancelling the camera returns the user to the picker.
                addMore(null);
            }
        }

        // login result
        if (requestCode == 200) {
            // Only these three result codes from the sign-in screen continue to submitReview,
            // which reuses the text and rating captured by proceed.
            if (resultCode == 1433 || resultCode == 1432 || resultCode == 1434) {
                // the draft saved while signed out is the review now sent as the signed-in user's
                UserDraftStore.claimSignedOutDraft(restaurantId);
                submitReview();
            }
        } else if (resultCode == RESULT_OK && requestCode == 2333) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == 1100 && requestCode == 2333) {
            // Result 1100 from TagShare is passed upward with the request code added to its data;
            // without data, the screen closes without setting that result.
            if (data != null) {
                data.putExtra("request_code", 2333);
                setResult(1100, data);
            }
            finish();
        } else if (resultCode == RESULT_CANCELED && requestCode == 2333) {
            // Returning early skips the strip refresh; only an updated user map sent back from
            // TagShare is kept.
            if (data == null || data.getExtras() == null)
                return;
            Bundle extras = data.getExtras();
            if (extras.containsKey("new_with_user_map") && extras.get("new_with_user_map") != null) {
                if (extras.get("new_with_user_map") instanceof HashMap)
                    userMap = (HashMap<Integer, String>) extras.get("new_with_user_map");
            }
        }
        else if (requestCode == 135 && resultCode == RESULT_OK && editingPhotoIndex != -1) {
            // Replaces the edited photo's path with the editor's output; the strip refresh below
            // reloads its thumbnail.
            String imgPath = data.getExtras().getString("EXTRA_IMAGEPATHS");
            photos.get(editingPhotoIndex).setPath(imgPath);
        }

        refreshPhotoStrip();
        // The label shows the count in brackets, e.g. " (3) " before the add-photos text, and the
        // bare text when no photo is attached.
        if (photos.size() > 0) {
            ((TextView) findViewById(R.id.photo_count)).setText(" (" + photos.size() + ") " + getString(R.string.add_photos));
        } else {
            ((TextView) findViewById(R.id.photo_count)).setText(" " + getString(R.string.add_photos));
        }
    }

    /**
     * Rebuilds every thumbnail view from photos and starts one PhotoThumbnailTask per position;
     * the unacceptable list is cleared first because those tasks refill it.
     */
    private void refreshPhotoStrip() {
        selectedPhotosContainer.removeAllViews();

        unacceptablePhotos.clear();
        if (photos.size() > 0) {
            selectedPhotosContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < photos.size(); i++) {
                ReviewPhoto photo = photos.get(i);

                int left = (int) getResources().getDimension(R.dimen.size3);
                int right = (int) getResources().getDimension(R.dimen.size3);
                int top = (int) getResources().getDimension(R.dimen.size3) * 2;
                int bottom = 0;


                // Inflated with the strip as parent but attached only by addView below, so the
                // layout parameters match the strip while the child index equals the photo index.
                View item = getLayoutInflater().inflate(R.layout.item_chosen_photo, selectedPhotosContainer, false);
                View thumbnail = item.findViewById(R.id.image_view);
                View gradient = item.findViewById(R.id.edit_gradient);
                View editBadge = item.findViewById(R.id.edit_badge);

                View unacceptableBadge = item.findViewById(R.id.unacceptable_photo);

                int height = item.findViewById(R.id.progress_bar).getLayoutParams().height;
                // Offsets scale with the screen: on a 1080-pixel screen the progress bar sits at
                // 67 pixels minus twice its height, and thumbnails are 270 pixels square.
                item.findViewById(R.id.progress_bar).setY((screenWidth / 16) - (height * 2));
                editBadge.setY((screenWidth / 4) - (top * 4));
                editBadge.setX(top * 2);


                thumbnail.getLayoutParams().height = screenWidth / 4;
                thumbnail.getLayoutParams().width = screenWidth / 4;
                gradient.getLayoutParams().height = screenWidth / 4;
                gradient.getLayoutParams().width = screenWidth / 4;
                unacceptableBadge.getLayoutParams().height = screenWidth / 4;
                unacceptableBadge.getLayoutParams().width = screenWidth / 4;

                thumbnail.setPadding(left, top, right, bottom);
                gradient.setPadding(left, top, right, bottom);
                unacceptableBadge.setPadding(left, top, right, bottom);
                unacceptableBadge.setVisibility(View.GONE);

                selectedPhotosContainer.addView(item);

                // Instagram and site photos cannot be edited, so their edit controls are hidden
                // and they load on the default serial executor.
                if (photo.getType().equals("TYPE_INSTAGRAM")) {
                    item.findViewById(R.id.edit_photo).setVisibility(View.GONE);
                    item.findViewById(R.id.edit_gradient).setVisibility(View.GONE);
                    editBadge.setVisibility(View.GONE);
                    new PhotoThumbnailTask(i).execute();
                } else if (photo.getType().equals("TYPE_ZOMATO")) {
                    item.findViewById(R.id.edit_photo).setVisibility(View.GONE);
                    item.findViewById(R.id.edit_gradient).setVisibility(View.GONE);
                    editBadge.setVisibility(View.GONE);
                    new PhotoThumbnailTask(i).execute();
                } else {

                    item.findViewById(R.id.edit_photo).getLayoutParams().width = screenWidth / 4 - (int) getResources().getDimension(R.dimen.size22);
                    item.findViewById(R.id.edit_photo).getLayoutParams().height = screenWidth / 4 - ((int) getResources().getDimension(R.dimen.size3) * 2);
                    item.findViewById(R.id.edit_photo).setTranslationX(getResources().getDimension(R.dimen.size22) / 5);
                    item.findViewById(R.id.edit_photo).setTranslationY(((int) getResources().getDimension(R.dimen.size3) * 2));

                    // Device photos decode on the thread pool so that several load in parallel; if
                    // the executor rejects the task, that item gets no thumbnail.
                    try {
                        new PhotoThumbnailTask(i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (RejectedExecutionException exception) {

                    }
                }
            }
            // Binds remove and edit handlers to every child using its current index.
            bindPhotoClickListeners(-1);

        } else {
            selectedPhotosContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the multi-image picker with the current device photos as Photo objects and the current
     * site and Instagram photos as they are, allowing up to 25 and enabling the camera, Instagram
     * and site sources; the result returns with request code 4000.
     */
    public void addMore(View view) {
        EventTracker.trackEvent(ReviewRestaurant.this, "PhotoUploadFlow", "ReviewRestaurantAddMore", "enter");
        Intent intent = new Intent(ReviewRestaurant.this, ZMultipleImagePhotoAlbumSelectActivity.class);
        ArrayList<Photo> photos2 = new ArrayList<>();
        ArrayList<ReviewPhoto> photos3 = new ArrayList<>();
        for (ReviewPhoto p : photos) {
            if (p.getType().equals("TYPE_DEVICE")) {
                photos2.add(new Photo(Long.valueOf(p.getId()), p.getThumbnail(), p.getPath(), true, p.isEditable()));
            } else if (p.getType().equals("TYPE_ZOMATO") || p.getType().equals("TYPE_INSTAGRAM")) {
                photos3.add(p);
            }
        }
        if (!photos2.isEmpty()) {
            intent.putExtra("selected_photos", photos2);
        }

        if (!photos3.isEmpty()) {
            intent.putExtra("selected_zomato_photos", photos3);
        }
        intent.putExtra("photo_upload_source", "write_review");
        intent.putExtra("photo_limit", 25);
        intent.putExtra("camera", true);
        intent.putExtra("instagram", true);
        intent.putExtra("zomato", true);
        startActivityForResult(intent, 4000);
    }

    /**
     * Updates the review character counter.
     */
    private void updateCharCounter() {
        // A zero count is recomputed from the field first. Below 140 the counter reads e.g.
        // "87/140" and becomes visible only once helperVisible is set; at 140 or more a visible
        // counter is hidden and helperVisible cleared.
        TextView helperCount = getHelperCountView();
        if (charCount < 1) {
            String reviewText = ((EditText) findViewById(R.id.ReviewText)).getText().toString();
            reviewText = collapseWhitespace(reviewText);
            charCount = reviewText.length();
        }
        helperCount.setText(charCount + limitSuffix);
        if (charCount < 140) {
            helperCount.setText(charCount + limitSuffix);
            if (helperVisible)
                helperCount.setVisibility(View.VISIBLE);
        } else {
            if (helperCount.getVisibility() == View.VISIBLE) {
                helperCount.setVisibility(View.GONE);
                helperVisible = false;
            }
        }

    }

    /**
     * Adds the medium padding below the counter.
     */
    private void applyHelperPadding(TextView helperCount) {
        int padding = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium);
        helperCount.setPadding(0, 0, 0, padding);
    }

    private TextView getHelperCountView() {
        return (TextView) findViewById(R.id.helper_count);
    }

    /**
     * Collapse duplicates in a CharSequence to smaller string without modifying the original string
     *
     * @param input String or other CharSequence to remove whitespace from
     * @return String with single instances of newline and space
     */
    private String collapseWhitespace(CharSequence input) {
        // Replaces pairs repeatedly until none remain: four spaces become two and then one, and
        // three newlines become two and then one, so "a    b" yields "a b".
        String filtered = input.toString();
        if ((input != null) && input.length() > 0) {
            while (filtered.indexOf(doubleSpace) != -1) {
                filtered = filtered.replace(doubleSpace, space);
            }
            while (filtered.indexOf(doubleNewline) != -1) {
                filtered = filtered.replace(doubleNewline, newline);
            }
        }
        return filtered;
    }


    /**
     * Validates the review and rating before the review is submitted.
     */
    public void proceed(View view) {
        // Captures the collapsed length for validation and converts the tagged spans to their text
        // form before any check.
        EventTracker.trackEvent(getApplicationContext(), "Review_upload_flow", "write_review_page_click", "click");
        String reviewTextEditable = ((EditText) findViewById(R.id.ReviewText)).getText().toString();
        if (reviewTextEditable != null) {
            reviewTextEditable = collapseWhitespace(reviewTextEditable);
            charCount = reviewTextEditable.length();
        }
        SpannableStringBuilder span = (SpannableStringBuilder) ((TagEditTextRegular) findViewById(R.id.ReviewText)).getText();

        reviewText = AppUtils.replaceSpansWithTags(span, ((TagEditTextRegular) findViewById(R.id.ReviewText)).getTagMapping());
        // The rating is the raw bar value; submitReview converts it to the displayed scale.
        rating = ((ZCustomRatingBar) findViewById(R.id.reviewRatingbar)).getRating();

        // Checks run in this order and stop at the first failure: limit reached saves a draft and
        // leaves, then empty text, text under 140 collapsed characters, no rating, and finally
        // photos marked unacceptable.
        if (reviewLimit != null && reviewLimit.isLimitReached()) {
            goBack(view);
        } else if (reviewTextEditable.trim().length() == 0) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.review_write_hint, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            trackPageLoaded("review_count_error_0");
        } else if (charCount < 140) {
            EventTracker.trackReviewTooShort(String.valueOf(restaurantId));
            Toast toast = Toast.makeText(getApplicationContext(), R.string.review_not_long_enough, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (hardPrompt) {
                EventTracker.trackHardPromptReviewTooShort(String.valueOf(restaurantId));
            }
            // Reveals the N/140 counter from now on so the user can see how far the text falls
            // short.
            helperVisible = true;
            updateCharCounter();
            trackPageLoaded("review_count_error_140");
        } else if (rating == 0) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.review_provide_rating, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            trackPageLoaded("rating_not_selected");
        } else if (unacceptablePhotos.size() > 0) {
            Toast toast;
            // One flagged photo gets the singular message, more than one the plural.
            if (unacceptablePhotos.size() == 1) {
                toast = Toast.makeText(getApplicationContext(), R.string.please_edit_unacceptable_photo, Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getApplicationContext(), R.string.please_edit_unacceptable_photos, Toast.LENGTH_SHORT);
            }

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.ReviewText).getWindowToken(), 0);

            // A positive stored uid means the user is signed in; otherwise the sign-in screen
            // opens with request code 200, and its result resumes submission in onActivityResult.
            if (preferences.getInt("uid", 0) > 0) {
                EventTracker.trackEvent(getApplicationContext(), "Review_upload_flow", "write_review_page_success_click", "click");
                EventTracker.trackRatingSubmitted(String.valueOf(rating), String.valueOf(restaurantId));
                EventTracker.trackReviewSubmitted(String.valueOf(restaurantId));
                if (hardPrompt) {
                    EventTracker.trackHardPromptReviewSubmitted(String.valueOf(restaurantId));
                }
                submitReview();
            } else {
                Intent intentt = new Intent(ReviewRestaurant.this, ZomatoActivity.class);
                intentt.putExtra("REQUEST_CODE", 200);
                startActivityForResult(intentt, 200);
            }
        }

    }

    /**
     * Button-tap events are sent only on the write path, request code 2333.
     */
    private void trackPageLoaded(String button) {
        if (requestCode == 2333) {
            trackButtonTap(button, triggerIdentifier);
        }
    }

    /**
     * Analytics failures are logged rather than thrown, so tracking cannot interrupt the flow.
     */
    private void trackButtonTap(String button, String source) {
        try {
            AnalyticsTracker.trackClick(button, "review_restaurant_page", source, "", "button_tap");
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * Converts the raw bar value to the displayed scale, e.g. 8 becomes 4.5, and stores it on the
     * restaurant before passing the review on.
     */
    public void submitReview() {
        rating = (rating - 1) / 2 + 1;
        if (restaurant != null) {
            restaurant.setRating_user(rating);
        }
        String eventName = "";
        // The write path hands everything to TagShare and waits for its result with request code
        // 2333; the review UUID is passed only when non-empty.
        if (requestCode == 2333) {
            Intent i = new Intent(ReviewRestaurant.this, TagShare.class);
            i.putExtra("review", reviewText);
            i.putExtra("rating", rating);
            i.putExtra("res_id", restaurantId);
            i.putExtra("selected_photos_count", photos.size());
            i.putExtra("selected_photos", photos);
            i.putExtra("removed_photos", new ArrayList<String>(removedPhotos));
            i.putExtra("request_code", requestCode);
            i.putExtra("res_name", restaurantName);
            i.putExtra("hard_prompt", hardPrompt);
            i.putExtra("trigger_identifier", triggerIdentifier);
            i.putExtra("restaurant", restaurant);
            if (!reviewUuid.equals(""))
                i.putExtra("review_uuid", reviewUuid);
            else
                AppUtils.logDebug("ReviewUUID", "Review uuid null ReviewRestaurant");
            if (userMap instanceof Serializable)
                i.putExtra("with_user_map", (Serializable) userMap);
            i.putExtra("instagramPhotos", buildInstagramPhotosJson());
            i.putExtra("source", "ReviewRestaurantProceed");
            if (source.equals("fromDrafts"))
                i.putExtra("from_drafts", true);
            if (reviewLimit != null) {
                i.putExtra("review_limit_object", reviewLimit);
            }
            // The result is set before launching, so the screen already reports OK with these
            // extras if it finishes while TagShare is open.
            setResult(RESULT_OK, i);
            startActivityForResult(i, 2333);
            eventName = "proceed_write_review";
        } else if (requestCode == 101) {
            // The edit path uploads directly from the collected extras and closes with OK.
            Intent i = new Intent();
            i.putExtra("revId", userReview.getReviewId());
            i.putExtra("review", reviewText);
            i.putExtra("rating", rating);
            i.putExtra("res_id", restaurantId);
            i.putExtra("selected_photos_count", photos.size());
            i.putExtra("selected_photos", photos);
            i.putExtra("removed_photos", new ArrayList<String>(removedPhotos));
            i.putExtra("request_code", 101);
            i.putExtra("res_name", restaurantName);
            i.putExtra("restaurant", restaurant);
            i.putExtra("review_uuid", reviewUuid);
            i.putExtra("instagramPhotos", buildInstagramPhotosJson());
            i.putExtra("trigger_identifier", triggerIdentifier);
            if (userMap instanceof Serializable) {
                i.putExtra("with_user_map", (Serializable) userMap);
                // Builds a comma-terminated list of tagged ids, e.g. keys 12 and 7 give "12,7," in
                // the map's iteration order.
                String rev = "";
                for (int uuid : userMap.keySet()) {
                    rev += uuid;
                    rev += ",";
                }
                i.putExtra("with_user_review", rev);
            }
            setResult(RESULT_OK);
            AppUtils.uploadReviewFromBundle(i.getExtras());
            finish();
            eventName = "proceed_edit_review";
        }
        trackButtonTap(eventName, triggerIdentifier);
    }

    @Override
    protected void onStop() {
        // The field's async flag is set to true whenever the screen leaves the foreground and back
        // to false on resume; autosave stops here as well.
        final TagEditTextRegular reviewText = (TagEditTextRegular) findViewById(R.id.ReviewText);
        if (reviewText != null) {
            AppUtils.logDebug("ReviewRestaurant", "onStop");
            reviewText.setAsyncFlag(true);
        }
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from upload callbacks and detaches the text field listeners before the
        // activity is destroyed.
        UploadManager2.removeObserver(this);
        final TagEditTextRegular reviewText = (TagEditTextRegular) findViewById(R.id.ReviewText);
        if (reviewText != null) {
            reviewText.setAsyncFlag(true);
            reviewText.setOnClickListener(null);
            reviewText.setOnFocusChangeListener(null);
            AppUtils.logDebug("ReviewRestaurant", "onDestroy");
        }
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer.purge();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Autosave stops while the screen is paused; onResume starts a fresh timer.
        TagEditTextRegular reviewText = (TagEditTextRegular) findViewById(R.id.ReviewText);
        if (reviewText != null) {
            reviewText.setAsyncFlag(true);
        }
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        View reviewBox = findViewById(R.id.ReviewText);
        if (reviewBox != null) {
            if (reviewBox instanceof TagEditTextRegular)
                ((TagEditTextRegular) reviewBox).setAsyncFlag(false);
        }

        // A new Timer and task are created because a cancelled Timer cannot schedule again and a
        // TimerTask cannot be scheduled twice; the first save comes after 5 seconds.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            if (autoSaveTask != null) {
                autoSaveTimer = new Timer();
                autoSaveTask = new AutoSaveTask();
                autoSaveTimer.schedule(autoSaveTask, 5000, 5000);
            }
        }
        // The review limit is fetched again on each resume, which updates the action label and the
        // input focus.
        fetchRestaurantDetails();

        updateActionVisibility();
        super.onResume();
    }

    /**
     * Builds {"data":[...]} from the stored JSON of each Instagram photo; a photo whose JSON fails
     * to parse is logged and left out, and with no Instagram photos the result is {"data":[]}.
     */
    private String buildInstagramPhotosJson() {
        JSONObject json = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            for (ReviewPhoto rp : photos) {
                if (rp.getType().equals("TYPE_INSTAGRAM")) {
                    try {
                        JSONObject obj = new JSONObject(rp.getJson());
                        data.put(obj);
                    } catch (Throwable throwable) {
                        CrashReporter.logException(throwable);
                    }
                }
            }
            json.put("data", data);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return json.toString();
    }

    /**
     * Setting the bar to zero goes through its change listener, which shows "-" and updates the
     * rating feedback.
     */
    public void clearRating(View view) {
        ZCustomRatingBar b = (ZCustomRatingBar) findViewById(R.id.reviewRatingbar);
        b.setRating(0);
    }

    /**
     * With any text or photo, saves the draft, stops autosave, closes with CANCELED and shows a
     * saved message unless opened from drafts; with neither, falls back to onBackPressed.
     */
    public void goBack(View view) {
        String reviewTextEditable = ((EditText) findViewById(R.id.ReviewText)).getText().toString();
        reviewText = reviewTextEditable;

        rating = ((ZCustomRatingBar) findViewById(R.id.reviewRatingbar)).getRating();

        // This check uses the raw field text; the tag-converted text is computed only when
        // something is to be saved.
        if (((reviewText != null) && reviewText.length() > 0) || photos.size() > 0) {
            SpannableStringBuilder span = (SpannableStringBuilder) ((TagEditTextRegular) findViewById(R.id.ReviewText)).getText();

            reviewText = AppUtils.replaceSpansWithTags(span, ((TagEditTextRegular) findViewById(R.id.ReviewText)).getTagMapping());

            saveReviewDraft(true);
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer.purge();
            }

            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                findViewById(R.id.tag_container).setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(findViewById(R.id.ReviewText).getWindowToken(), 0);
            } catch (Exception e) {
            }
            setResult(RESULT_CANCELED);
            finish();
            // The toast is shown after finish, using this activity as context.
            if (!source.equals("fromDrafts"))
                Toast.makeText(this, R.string.review_saved_message, Toast.LENGTH_LONG).show();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Restores the limit message and hides the keyboard before deciding whether to save.
        if (reviewLimit != null && reviewLimit.hasMessage()) {
            findViewById(R.id.review_limit_container).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ReviewText).clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.ReviewText).getWindowToken(), 0);

        String reviewTextEditable = ((EditText) findViewById(R.id.ReviewText)).getText().toString();
        reviewText = reviewTextEditable;

        rating = ((ZCustomRatingBar) findViewById(R.id.reviewRatingbar)).getRating();

        // Text or photos are saved as a draft and the close is tracked; otherwise request codes
        // 2333 and 101 close with CANCELED and other codes fall back to the default back handling.
        if (((reviewText != null) && reviewText.length() > 0) || photos.size() > 0) {
            SpannableStringBuilder span = (SpannableStringBuilder) ((TagEditTextRegular) findViewById(R.id.ReviewText)).getText();

            reviewText = AppUtils.replaceSpansWithTags(span, ((TagEditTextRegular) findViewById(R.id.ReviewText)).getTagMapping());
            saveReviewDraft(true);
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer.purge();
            }
            if (!source.equals("fromDrafts")) {
                Toast.makeText(this, R.string.review_saved_message, Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_CANCELED);

            //Back tracking
            EventTracker.trackReviewClosed(String.valueOf(restaurantId));
            if (hardPrompt) {
                EventTracker.trackHardPromptReviewClosed(String.valueOf(restaurantId));
            }
            finish();
        } else {

            if (requestCode == 2333 || requestCode == 101) {
                setResult(RESULT_CANCELED);
                EventTracker.trackReviewClosed(String.valueOf(restaurantId));
                if (hardPrompt) {
                    EventTracker.trackHardPromptReviewClosed(String.valueOf(restaurantId));
                }
                finish();
                if (!fromFeed && source != null && source.equals("fromHome")) {
                }
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Saves whenever there is text or at least one photo; when both are empty it asks
     * UploadManager2 to delete the stored draft for the draft's restaurant instead.
     */
    private void saveReviewDraft(boolean finish) {
        if (((reviewText != null) && reviewText.length() > 0) || photos.size() > 0) {
            Draft review = new Draft();

            // The restaurant id is taken from the edited review, then overridden by the restaurant
            // object when its id is positive, else by the intent extras.
            if (userReview != null && userReview.getReviewId() > 0) {
                review.setReviewId(userReview.getReviewId());
                review.setRestaurantId(userReview.getRestaurantId());
            }
            review.setTimeMillis(Calendar.getInstance().getTimeInMillis());
            if (restaurant != null && restaurant.getId() > 0) {
                review.setRestaurantId(restaurant.getId());
                review.setRestaurantName(restaurant.getName());
                review.setCityId(restaurant.getCityId());
            } else {
                review.setRestaurantId(restaurantId);
                review.setRestaurantName(restaurantName);
                review.setCityId(cityId);
            }
            review.setUuid(reviewUuid);
            review.setText(reviewText);
            // Stores the raw bar value converted to the displayed scale, e.g. bar 6 gives 3.5.
            review.setRating((float) ((rating - 1) / 2 + 1));
            review.setPhotos(photos);
            if (userReview != null && userReview.getUserMap() != null) {
                review.setUserMap(userReview.getUserMap());
            }
            SpannableStringBuilder span = (SpannableStringBuilder) ((TagEditTextRegular) findViewById(R.id.ReviewText)).getText();

            // The user map is recomputed from the current spans and, when non-null, replaces the
            // edited review's map set above.
            userMap = AppUtils.spanTextById(span, ((TagEditTextRegular) findViewById(R.id.ReviewText)).getTagMapping());
            if (userMap != null) {
                review.setUserMap(userMap);
            }
            // update the stored draft, else save a new one
            if (CountProvider.isDraftSaved(restaurantId)) {
                // Action code 1521 is sent when a draft for this restaurant is already stored and
                // 1520 otherwise.
                UploadManager2.handleReviewDraftAction(restaurantId, review, 1521);
            } else {
                UploadManager2.handleReviewDraftAction(restaurantId, review, 1520);
            }

            int photoCount = 0;
            if (photos != null && photos.size() > 0) {
                photoCount = photos.size();
            }

            // The saved-as-draft event is sent only for explicit saves on the write path, not for
            // autosaves.
            if (finish && requestCode == 2333) {
                trackReviewEvent("ReviewSavedasdraft", "", photoCount);
            }
        }
        //when user has removed all text and photos delete the review draft
        else
            UploadManager2.handleReviewDraftAction((int) draftReview.getRestaurantId(), (Draft) null, 1523);
    }

    /**
     * With -1 it rebinds every child to its current index; any other value rebinds that one child.
     * A full rebind after a removal keeps positions matched to the shifted list.
     */
    private void bindPhotoClickListeners(int i) {
        if (i == -1) {
            for (int child = 0; child < selectedPhotosContainer.getChildCount(); child++) {
                View close = selectedPhotosContainer.getChildAt(child).findViewById(R.id.remove_photo);
                View edit = selectedPhotosContainer.getChildAt(child).findViewById(R.id.edit_photo);
                close.setOnClickListener(new PhotoActionListener(child, 2));
                edit.setOnClickListener(new PhotoActionListener(child, 1));
            }
        } else {
            View close = selectedPhotosContainer.getChildAt(i).findViewById(R.id.remove_photo);
            View edit = selectedPhotosContainer.getChildAt(i).findViewById(R.id.edit_photo);
            close.setOnClickListener(new PhotoActionListener(i, 2));
            edit.setOnClickListener(new PhotoActionListener(i, 1));
        }
    }

    /**
     * A photo counts as too small when either dimension is below the thumbnail size.
     */
    private boolean isTooSmall(BitmapFactory.Options options) {
        return options.outHeight < AppUtils.thumbnailSize || options.outWidth < AppUtils.thumbnailSize;
    }

    /**
     * Ratio of the short to the long side: a square photo gives 1.0 and a 4000 by 1000 photo gives
     * 0.25; the photo passes when this ratio times (maxImageSizeKb - 500) exceeds the thumbnail
     * size.
     */
    private boolean isAspectAcceptable(BitmapFactory.Options options) {
        float aspect = (float) Math.min(options.outWidth, options.outHeight) / (float) Math.max(options.outWidth, options.outHeight);
        return (aspect * (AppUtils.maxImageSizeKb - 500)) > AppUtils.thumbnailSize;
    }

    /**
     * Adds a path only once, so a thumbnail reload does not count the same photo twice.
     */
    private void markUnacceptablePhoto(String path) {
        if (!unacceptablePhotos.contains(path)) {
            unacceptablePhotos.add(path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // storage permission
        if (requestCode == 5) {
            // Code 5 is the storage request from the add-photos tap; a grant opens the picker only
            // if that tap is still pending, and a denial is passed to PermissionHelper with the
            // first permission.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingAddMore && ActivityUtils.hasStoragePermission(this)) {
                    addMore(null);
                    pendingAddMore = false;
                }
            } else if (permissions.length > 0) {

                PermissionHelper.requestPermission(new ActivityUtils.PermissionRequest(permissions[0], this), this, requestCode, true, null);
            }
        }
    }

    /**
     * Read-more callback from the limit message; a blank deep link is ignored.
     */
    @Override
    public void onActionClicked(String deeplink) {
        if (!StringUtils.isBlank(deeplink)) {
            ActivityLauncher.launchDeepLink(deeplink, this, null);
        }
    }

    /**
     * Click handler for one strip item: action 1 opens the photo editor and action 2 removes the
     * photo.
     */
    private class PhotoActionListener implements View.OnClickListener {
        int action = -1;
        int position = -1;

        public PhotoActionListener(int i, int action) {
            position = i;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 1:
                    // The index is recorded before the editor opens so that the result with
                    // request code 135 knows which photo to update; without camera and storage
                    // permission nothing opens.
                    editingPhotoIndex = position;
                    if (ActivityUtils.hasCameraPermission(ReviewRestaurant.this) && ActivityUtils.hasStoragePermission(ReviewRestaurant.this)) {
                        Intent myIntent = new Intent(ReviewRestaurant.this, GenericPhotoFragmentHolderActivity.class);
                        myIntent.putExtra("photo_upload_source", "edit_review");
                        myIntent.putExtra("EXTRA_IMAGEPATHS", photos.get(position).getPath());
                        myIntent.putExtra("EXTRA_FRAGMENTTYPE", 102);
                        startActivityForResult(myIntent, 135);
                    }
                    break;
                case 2:
                    // Removal clears the photo's flag, its view and its list entry together so
                    // that view indexes stay aligned; e.g. removing index 1 of three shifts the
                    // last photo to index 1 before the rebind below.
                    unacceptablePhotos.remove(photos.get(position).getPath());
                    selectedPhotosContainer.removeViewAt(position);
                    photos.remove(position);
                    if (photos.size() <= 0) {
                        selectedPhotosContainer.setVisibility(View.GONE);
                        int padding_side = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
                        findViewById(R.id.ReviewTextContainer).setPadding(padding_side, 0, padding_side, padding_side * 3);
                    }
                    ((TextView) findViewById(R.id.photo_count)).setText(" (" + photos.size() + ") " + getString(R.string.add_photos));
                    bindPhotoClickListeners(-1);
            }


        }
    }

    /**
     * Loads one thumbnail for a strip position: device files are decoded and checked for size and
     * aspect in the background, site and Instagram photos return their path for ImageLoader, and
     * the result is applied to the item view on the main thread.
     */
    private class PhotoThumbnailTask extends AsyncTask<Object, Void, Object> {
        private int position = -1;
        private View itemView;
        private int rotation = 0;
        private boolean tooSmall = false;
        private boolean badAspect = false;

        public PhotoThumbnailTask(int i) {
            position = i;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The item view is captured on the main thread before the background work, so the
            // result lands on the view that existed when the task started.
            itemView = ReviewRestaurant.this.selectedPhotosContainer.getChildAt(position);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                // If the photo was removed meanwhile, the index lookup throws
                // IndexOutOfBoundsException, which is caught below and yields null.
                File photoPath = new File(photos.get(position).getPath());
                if (photos.get(position).getType().equals("TYPE_DEVICE") && photoPath.exists()) {
                    rotation = AppUtils.getExifRotation(photos.get(position).getPath());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Bounds-only decoding fills in the dimensions without allocating pixels,
                    // which is enough for both checks.
                    BitmapFactory.decodeFile(photoPath.getAbsolutePath(), options);
                    if (isTooSmall(options)) {
                        tooSmall = true;
                    }
                    if (!isAspectAcceptable(options)) {
                        badAspect = true;
                    }


                    Object photoObject = null;
                    try {
                        // Decodes at a quarter of the screen width; on running out of memory it
                        // clears the app's bitmap cache and retries at a sixth, e.g. 270 then 180
                        // pixels on a 1080-pixel screen, returning null if that fails too.
                        photoObject = ZDialog.decodeScaled(Uri.fromFile(photoPath), appContext, screenWidth / 4, null, false);
                    } catch (OutOfMemoryError e1) {
                        app.bitmapCache.clear();
                        try {
                            photoObject = ZDialog.decodeScaled(Uri.fromFile(photoPath), appContext, screenWidth / 6, null, false);
                        } catch (OutOfMemoryError e2) {
                        }

                    }
                    return photoObject;
                } else if (photos.get(position).getType().equals("TYPE_INSTAGRAM")
                        || photos.get(position).getType().equals("TYPE_ZOMATO")) {
                    // Site and Instagram photos return their path so that onPostExecute loads them
                    // through ImageLoader.
                    return photos.get(position).getPath();
                }
            } catch (IndexOutOfBoundsException ex) {
                AppUtils.logDebug(TAG, "Must have removed the thumbnail before async completed");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object photoObject) {
            super.onPostExecute(photoObject);
            try {
                // The progress bar is hidden even when nothing was loaded.
                itemView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                ImageView thumbnail = (ImageView) itemView.findViewById(R.id.image_view);
                if (photoObject != null) {
                    if (photoObject instanceof Bitmap) {
                        Matrix matrix = new Matrix();
                        // Applies the EXIF rotation read in the background by copying the bitmap
                        // through a rotation matrix.
                        matrix.postRotate(rotation);
                        try {
                            thumbnail.setImageBitmap(Bitmap.createBitmap((Bitmap) photoObject, 0, 0, ((Bitmap) photoObject).getWidth(), ((Bitmap) photoObject).getHeight(), matrix, true));
                        } catch (OutOfMemoryError | IllegalArgumentException e) {
                            CrashReporter.logException(e);
                        }
                    } else if (photoObject instanceof String) {
                        ImageLoader.load(thumbnail, (ProgressBar) itemView.findViewById(R.id.progress_bar), (String) photoObject);
                    }
                    // The acceptability badge is updated only if the position still holds a device
                    // photo whose file exists, since the list may have changed while the task ran.
                    if (photos.size() > position && photos.get(position).getType().equals("TYPE_DEVICE") && (new File(photos.get(position).getPath()).exists())) {
                        if (tooSmall || badAspect) {
                            itemView.findViewById(R.id.unacceptable_photo).setVisibility(View.VISIBLE);
                            itemView.findViewById(R.id.edit_badge).setVisibility(View.GONE);
                            itemView.findViewById(R.id.edit_gradient).setVisibility(View.GONE);
                            markUnacceptablePhoto(photos.get(position).getPath());
                            AppUtils.logDebug(TAG, photos.get(position).getPath() + " is unacceptable");
                        } else {
                            itemView.findViewById(R.id.unacceptable_photo).setVisibility(View.GONE);
                            itemView.findViewById(R.id.edit_badge).setVisibility(View.VISIBLE);
                            itemView.findViewById(R.id.edit_gradient).setVisibility(View.VISIBLE);
                            unacceptablePhotos.remove(photos.get(position).getPath());
                            AppUtils.logDebug(TAG, photos.get(position).getPath() + " is acceptable");
                        }

                    }
                }
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }

        }
    }

    /**
     * Every tick hops to the main thread to read the text and the bar and save the draft without
     * the saved-as-draft event.
     */
    private class AutoSaveTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SpannableStringBuilder span = (SpannableStringBuilder) ((TagEditTextRegular) findViewById(R.id.ReviewText)).getText();
                    reviewText = AppUtils.replaceSpansWithTags(span, ((TagEditTextRegular) findViewById(R.id.ReviewText)).getTagMapping());

                    rating = ((ZCustomRatingBar) findViewById(R.id.reviewRatingbar)).getRating();

                    saveReviewDraft(false);
                }

            });
        }
    }

    /**
     * Removes device photos whose files no longer exist, then redraws the strip and the
     * photo-count label.
     */
    private class MissingPhotoCleanupTask extends AsyncTask<Void, Void, Void> {
        /**
         * The copy is taken when the task is constructed on the main thread, so the background
         * scan does not read the live list.
         */
        private final ArrayList<ReviewPhoto> snapshot = new ArrayList<>(photos);
        private final ArrayList<ReviewPhoto> missing = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Missing files are collected from a copy here and removed from photos on the
                // main thread.
                for (ReviewPhoto photo : snapshot) {
                    if (photo.getType().equals("TYPE_DEVICE")) {
                        File photoPath = new File(photo.getPath());
                        if (!photoPath.exists()) {
                            missing.add(photo);
                        }
                    }
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Applied on the main thread; photos removed from the list in the meantime are
            // skipped, since removeAll ignores absent entries.
            photos.removeAll(missing);
            if (photos.size() > 0) {
                ((TextView) findViewById(R.id.photo_count)).setText(" (" + photos.size() + ") " + getString(R.string.add_photos));
            } else {
                ((TextView) findViewById(R.id.photo_count)).setText(" " + getString(R.string.add_photos));
            }
            refreshPhotoStrip();
        }
    }

    @Override
    public void onUploadStarted(int resID, int value, String description, Object object) {
        // Upload ids 400 and 401 are rating uploads, and their start locks the rating display;
        // other ids are ignored.
        switch (resID) {
            case 400:
                onRatingFailedAction();
                break;
            case 401:
                onRatingFailedAction();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the presenter with the current value in state 1 and makes the bar unclickable until
     * handleRatingResponse runs.
     */
    private void onRatingFailedAction() {
        ratingPresenter.showRoot();
        ZCustomRatingBar bar = (ZCustomRatingBar) findViewById(R.id.reviewRatingbar);
        bar.setClickable(false);
        ratingPresenter.showRating(String.valueOf(ratingValue), AppUtils.ratingColor(ratingValue));
        ratingPresenter.setState(1);
    }


    @Override
    public void onUploadFinished(int resID, int value, int review_id, Object object, int resultCode, boolean isSuccessFul, String message) {
        // Both rating upload ids route their result to handleRatingResponse; other ids are
        // ignored.
        switch (resID) {
            case 400:
                handleRatingResponse(isSuccessFul, object);
                break;

            case 401:
                handleRatingResponse(isSuccessFul, object);
                break;

            default:
                break;
        }

    }

    /**
     * Reads the server rating, halves it for display and shows the reset control only when the
     * halved value is positive; a null result changes nothing, so the bar stays unclickable.
     */
    private void handleRatingResponse(boolean isSuccessFul, Object object) {
        if (object != null) {
            if ((((Rating) object).getRatingValue() / 2.0) > 0 && ((((Rating) object).getRatingValue()) / 2.0) > 0) {
                resetViewContainer.setVisibility(View.VISIBLE);
            } else {
                resetViewContainer.setVisibility(View.INVISIBLE);
            }
            ZCustomRatingBar reviewRatingbar = (ZCustomRatingBar) findViewById(R.id.reviewRatingbar);
            reviewRatingbar.setClickable(true);
            if (isSuccessFul) {
                // On success the server value is halved, e.g. 9 gives 4.5, and stored as both
                // rating and ratingValue; on failure the bar returns to the restaurant's stored
                // user rating.
                rating = (((Rating) object).getRatingValue() / 2.0);
                ratingValue = (float) rating;
                ratingPresenter.showRating(String.valueOf(ratingValue), AppUtils.ratingColor(ratingValue));
                ratingPresenter.setState(2);
                Toast.makeText(ReviewRestaurant.this, ResourceUtils.getString(R.string.rating_successful), Toast.LENGTH_SHORT).show();
            } else {
                ratingPresenter.setState(4);
                Toast.makeText(ReviewRestaurant.this, ResourceUtils.getString(R.string.rating_unseccessful), Toast.LENGTH_SHORT).show();
                resetRatingBar();
            }
        }
    }

    /**
     * Moves the bar back to the restaurant's user rating converted to bar units, e.g. 3.5 gives 6;
     * with no restaurant object the bar is left as it is.
     */
    private void resetRatingBar() {
        ZCustomRatingBar b = (ZCustomRatingBar) findViewById(R.id.reviewRatingbar);
        if (restaurant != null) {
            b.setRating(Double.valueOf(1 + (restaurant.getRating_user() - 1) * 2).floatValue());
        }
    }

    /**
     * Hides the keyboard only when some view has focus, since the window token comes from the
     * focused view.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view before asking for the keyboard, because the input manager shows it for the
     * focused view.
     */
    public void showSoftKeyboard(@Nullable View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            view.requestFocus();
        }
        imm.showSoftInput(view, 0);
    }
}
