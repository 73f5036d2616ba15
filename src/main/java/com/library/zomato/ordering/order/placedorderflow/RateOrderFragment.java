/*
 * Shows the screen where a customer rates a delivered order and, inside the ordering flow, gets
 * help with it. The tab is either passed in directly or loaded by its id; initializeData then
 * fills in the restaurant details. ratingViewFactory picks what to show from an experience string.
 * For the "Unknown" experience it first asks whether delivery was on time, and the yes or no
 * answer re-enters the factory as "Happy" or "Sad". Rating changes drive cross-fades and height
 * animations between the header text and the low-rating feedback chips. Submitting posts the
 * rating in the background, then finishes the activity with the rating as a result or moves on to
 * a review prompt.
 */
package com.library.zomato.ordering.order.placedorderflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.common.CommonLib;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.PreferencesManager;
import com.library.zomato.ordering.data.EnterReviewViewData;
import com.library.zomato.ordering.data.HardPromptOneData;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.order.ContactZomato;
import com.library.zomato.ordering.order.placedorderflow.api.GetTabDetailsAsync;
import com.library.zomato.ordering.order.placedorderflow.api.RatingDismissedAsync;
import com.library.zomato.ordering.order.placedorderflow.api.SendUserDeliveryLateFeedbackAsync;
import com.library.zomato.ordering.order.placedorderflow.uiExtensions.RoundedBackgroundSpan;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.DeliveryStatusSnippet;
import com.library.zomato.ordering.views.EnterReviewView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.Buttons.ZOvalButton;
import com.zomato.ui.android.CustomViews.ZCustomRatingBar;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.calldialog.CallEventListener;
import com.zomato.ui.android.calldialog.PhoneCallDialog;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.images.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the permission callback so the call-restaurant dialog can resume once permission is
 * granted, and ChatConfigCallback so the chat-config load can show progress and then open the
 * conversation.
 */
public class RateOrderFragment extends ZomatoFragment implements FragmentCompat.OnRequestPermissionsResultCallback, ChatConfigCallback {
    /**
     * Key under which finishActivity puts the chosen rating, as a float, into the result intent;
     * CURRENT_TAB is the key for the tab in the same intent.
     */
    public static final String RATING_VALUE = "mRatingValue";
    public static final String CURRENT_TAB = "current_tab";
    private Activity mActivity;
    ZTab mTab;
    private String mTabId;
    private SharedPreferences prefs;
    /**
     * Base duration in milliseconds for the caret, expand, collapse and fade animations; the
     * rating bar animations run for twice this value.
     */
    private static int ANIMATION_DURATION_IN_MILLIS = 300;
    /**
     * Screen size in pixels, read once in onActivityCreated; height is the reference for scroll
     * view sizing and for the off-screen start of translateToTop.
     */
    private int height, width, mImageSize;
    private DeliveryStatusSnippet mDeliveryStatusLayout;
    RoundedImageView restaurantImageView;
    ZTextView tvResName, tvResLocality;
    /**
     * Static, so the on-time question image size is shared by every instance and holds the value
     * set by the most recently created fragment.
     */
    private static int imageWidthLater, imageHeightLater;
    LinearLayout resInfoContainer, needHelpSubContainer, contactButtonsContainer, timeInfoContainer;
    View mOrderingCrystalQuestionLayout, progressView, rateOrderScreen, mDeliveryStatusLayoutSeparator, mGetView;
    RelativeLayout needHelpHeaderContainer;
    MeasurableRelativeLayout rootScrollInnerContainer;
    MeasurableLinearLayout needHelpContainer;
    IconFont iconfontCaret;
    ZButton btnChatWithUs, btnChatWithUsSingle, btnCallRestaurant;
    LinearLayout btnViewOrderSummary;
    /**
     * Measured height of the view-order-summary row, pinned on its layout params while the help
     * section expands or collapses; 0 means not measured yet.
     */
    int btnViewOrderSummaryHeight = 0;
    /**
     * Largest height ever reported by the text container's layout callback; showTextContainer
     * expands back to this height instead of a fresh measurement.
     */
    private int mTextContainerHeight = 0;
    /**
     * Set after the first run of ratingViewFactory, so the instant collapse of the help section
     * only happens on the first pass.
     */
    private boolean isRatingFactoryFunctionTraversed = false;
    ZTextView tvOrderTimeInfo, tvDeliveryTimeText;
    private ScrollView rootScrollView;
    /**
     * Cached result of calculateBufferPaddingForCenter; 0 means not computed yet, and it also caps
     * how far the rating screen is shifted up for low ratings.
     */
    private int mBufferPaddingForCenter = 0;
    // true when the screen is opened from within the ordering flow
    boolean fromOrderingFlow;

    private ZCustomRatingBar orderRatingBar;
    private ZButton btn_feedback_1, btn_feedback_2, btn_feedback_3,
            btn_feedback_4, btn_feedback_5, btn_feedback_6, btnSubmitRating;

    private ZTextView tvPleaseRateHeader, tvPleaseRateSubtext;

    /**
     * Text of the selected low-rating feedback chip; empty means none is chosen, which keeps
     * submit disabled for ratings of 3 or less.
     */
    private String feedbackText = "";
    /**
     * Current whole-star rating; 0 means the user has not rated yet, and the listeners treat 1 to
     * 3 as low and 4 or 5 as high.
     */
    private int mRatingValue = 0;
    /**
     * Read from preferences; when false and the screen is not forced optional or in the ordering
     * flow, back is consumed and the user must rate.
     */
    boolean isRatingOptional = false;

    private LinearLayout ratingLowFeedbackContainer;

    /**
     * True while the help section is expanding, so adjustScrollViewHeight keeps the scroll view
     * pinned to its bottom during that animation.
     */
    private boolean mScrollHeightChanging = false;

    /**
     * Set by initializeData when the restaurant has a usable phone number; it chooses between the
     * two-button contact row and the single chat button.
     */
    private boolean restaurantContactNumberAvailable = false;

    /**
     * Resets all six chips to grey, marks the tapped one green, and stores its label as
     * feedbackText so the submit button can turn on for a low rating.
     */
    private View.OnClickListener feedbackButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v != null && v instanceof ZButton) {
                ZButton b = (ZButton) v;
                if (v.getBackground() != mActivity.getResources().getDrawable(R.drawable.ordering_green_button_rounded_with_stroke)) {
                    setFeedbackButtonUIDefaults();
                    setFeedbackButtonUI(b, true);
                    feedbackText = b.getText().toString();
                    setRatingSubmitButtonUI();
                }
            }
        }
    };

    /**
     * Opens in-app chat when CommonLib.isKonotorEnabled is set; otherwise it starts the contact
     * activity with the current tab id.
     */
    private View.OnClickListener chatWithUsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CommonLib.isKonotorEnabled) {
                startChat();
            } else {
                Intent contactZomatoIntent = new Intent(getActivity(), ContactZomato.class);
                contactZomatoIntent.putExtra("tab_id", mTabId);
                startActivity(contactZomatoIntent);
            }
        }
    };
    /**
     * Created when the call button is tapped and kept, so onRequestPermissionsResult can retry the
     * call after the permission is granted.
     */
    private PhoneCallDialog zcaller;

    /**
     * Derived in measureHeights from the header, subtext and rating bar heights.
     */
    private int ratingBarTranslateY;

    /**
     * Half of the extra height that the feedback chips need beyond the header texts; used to shift
     * the rating screen up when a low rating shows the chips.
     */
    private int ratingContainerTranslateY;
    private Fragment mFragment;

    /**
     * True during the rating animation; rating changes are ignored and the bar is made an
     * indicator until a delayed runnable clears this flag.
     */
    private boolean mIsRatingBarAnimating = false;

    private int mKonotorChatCount = 0;

    /**
     * From the arguments; when true, back always closes the screen, the left header button is
     * shown, and the popup-shown event is not tracked.
     */
    private boolean forceOptionalRating = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.ordering_rate_order_fragment, container, false);

        rootScrollView = (ScrollView) viewRoot.findViewById(R.id.root_scroll_view);

        btn_feedback_1 = (ZButton) viewRoot.findViewById(R.id.btn_feedback_1);
        btn_feedback_2 = (ZButton) viewRoot.findViewById(R.id.btn_feedback_2);
        btn_feedback_3 = (ZButton) viewRoot.findViewById(R.id.btn_feedback_3);
        btn_feedback_4 = (ZButton) viewRoot.findViewById(R.id.btn_feedback_4);
        btn_feedback_5 = (ZButton) viewRoot.findViewById(R.id.btn_feedback_5);
        btn_feedback_6 = (ZButton) viewRoot.findViewById(R.id.btn_feedback_6);
        orderRatingBar = (ZCustomRatingBar) viewRoot.findViewById(R.id.order_rating_bar);
        ratingLowFeedbackContainer = (LinearLayout) viewRoot.findViewById(R.id.rating_low_feedback_container);
        btnSubmitRating = (ZButton) viewRoot.findViewById(R.id.btn_rating_submit);
        tvPleaseRateHeader = (ZTextView) viewRoot.findViewById(R.id.tv_please_rate_header);
        tvPleaseRateSubtext = (ZTextView) viewRoot.findViewById(R.id.tv_please_rate_subtext);

        needHelpContainer = (MeasurableLinearLayout) viewRoot.findViewById(R.id.need_help_container);
        needHelpSubContainer = (LinearLayout) viewRoot.findViewById(R.id.need_help_sub_container);
        contactButtonsContainer = (LinearLayout) viewRoot.findViewById(R.id.contact_buttons_container);
        needHelpHeaderContainer = (RelativeLayout) viewRoot.findViewById(R.id.need_help_header_container);
        iconfontCaret = (IconFont) viewRoot.findViewById(R.id.iconfont_caret);
        btnChatWithUs = (ZButton) viewRoot.findViewById(R.id.btn_chat_with_us);
        btnCallRestaurant = (ZButton) viewRoot.findViewById(R.id.btn_call_restaurant);
        btnChatWithUsSingle = (ZButton) viewRoot.findViewById(R.id.btn_chat_with_us_single);
        btnViewOrderSummary = (LinearLayout) viewRoot.findViewById(R.id.btn_view_order_details);

        progressView = viewRoot.findViewById(R.id.progress_layout);
        resInfoContainer = (LinearLayout) viewRoot.findViewById(R.id.restaurant_info_container);
        restaurantImageView = (RoundedImageView) viewRoot.findViewById(R.id.restaurant_image_view);
        tvResLocality = (ZTextView) viewRoot.findViewById(R.id.restaurant_locality);
        tvResName = (ZTextView) viewRoot.findViewById(R.id.restaurant_name);

        mDeliveryStatusLayout = (DeliveryStatusSnippet) viewRoot.findViewById(R.id.delivery_status_layout);
        mOrderingCrystalQuestionLayout = viewRoot.findViewById(R.id.ordering_crystal_question_layout);
        rateOrderScreen = viewRoot.findViewById(R.id.rating_container);
        mDeliveryStatusLayoutSeparator = viewRoot.findViewById(R.id.delivery_status_layout_separator);
        rootScrollInnerContainer = (MeasurableRelativeLayout) viewRoot.findViewById(R.id.root_scroll_inner_container);
        mTextContainer = (MeasurableLinearLayout) viewRoot.findViewById(R.id.text_container);
        tvOrderTimeInfo = (ZTextView) viewRoot.findViewById(R.id.order_time_info);
        tvDeliveryTimeText = (ZTextView) viewRoot.findViewById(R.id.delivery_time_text);
        timeInfoContainer = (LinearLayout) viewRoot.findViewById(R.id.time_info);

        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set initial variables
        this.mActivity = getActivity();
        this.mFragment = this;
        this.mGetView = getView();
        // Same preferences file that adjustScrollViewHeight reads the status bar height from,
        // which is why that method reopens it if this field is null.
        prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        fromOrderingFlow = false;

        isRatingOptional = prefs.getBoolean("orderIsRatingOptional", false);

        // Set Height and Width
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Restaurant thumbnail and question image are a fifth of the screen width; for example, a
        // 1080 px wide screen gives 216 px squares.
        mImageSize = width / 5;
        imageHeightLater = width / 5;
        imageWidthLater = width / 5;

        // After a recreation the fragment is not rebuilt from saved state; it asks
        // PlacedOrderActivity to remove it, since none of its fields were saved.
        if (savedInstanceState != null && savedInstanceState.containsKey("savedState") && mActivity != null) {
            if (mActivity instanceof PlacedOrderActivity)
                ((PlacedOrderActivity) mActivity).removeRateOrderFragment();
        } else {
            // Get tabId OR complete tab depending on what all is sent from activity
            Bundle bundle = getArguments();
            if (bundle.containsKey("tab")) {
                mTab = (ZTab) bundle.getSerializable("tab");
            }
            if (bundle.containsKey("tabId")) {
                mTabId = bundle.getString("tabId", "");
            }
            if (bundle.containsKey("fromOrderingFlow")) {
                fromOrderingFlow = bundle.getBoolean("fromOrderingFlow", false);
            }

            if (bundle.containsKey("forceOptionalRating")) {
                forceOptionalRating = bundle.getBoolean("forceOptionalRating", false);
            }

            if (bundle.containsKey("crystal_experience"))
                userExperience = bundle.getString("crystal_experience");

            // Must run before initializeData or the tab load, because it measures the texts and
            // wires the rating bar that the factory later animates.
            setUpListenersAndUI();

            // A passed tab is used at once; an id alone needs a network load first; with neither,
            // the screen cannot show anything and the activity closes.
            if (mTab != null) {
                // If tab object is passed directly
                mTabId = mTab.getId();
                initializeData();

            } else if (mTabId != null && mTabId.trim().length() > 0) {
                // If tab id has been passed
                mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                if (!ApiParams.isNetworkAvailable(mActivity)) {
                    // Empty-state type 0 is used whenever no network is available;
                    // loadTabDetailsAsync uses type 1 when the network is up but the load failed.
                    showEmptyStateView(0);
                } else {
                    loadTabDetailsAsync();
                }
            } else {
                mActivity.finish();
            }
            setupActionBar();
        }
    }

    private void loadTabDetailsAsync() {
        // Loads the tab by mTabId; the progress layout stays up until a result arrives, and the
        // empty state's refresh button calls this method again.
        GetTabDetailsAsync getTabDetailsAsync = new GetTabDetailsAsync(mActivity) {
            @Override
            protected void asyncStarted() {
                hideNoContentView();
                mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
            }

            @Override
            protected void asyncFinished(ZTab tab) {
                // The result can arrive after the fragment was detached, so views and the activity
                // are only touched while it is still added.
                if (RateOrderFragment.this.isAdded()) {
                    if (tab != null && tab.getId() != null && tab.getId().trim().length() > 0) {
                        mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);

                        mTab = tab;
                        if (mActivity instanceof PlacedOrderActivity)
                            ((PlacedOrderActivity) mActivity).updateTabDetails(tab);

                        // A reload only rebuilds the screen when the experience string differs
                        // from the one already shown, so a second load does not replay the
                        // slide-in.
                        if (hasTabUserExperienceChanged())
                            initializeData();

                    } else {
                        mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                        // If a tab was already on screen, a failed refresh only shows a toast;
                        // without one, the empty state replaces the screen.
                        if (mTab != null && mTab.getId() != null && !mTab.getId().isEmpty()) {
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.something_went_wrong_generic), Toast.LENGTH_SHORT).show();
                        } else {
                            if (!ApiParams.isNetworkAvailable(mActivity.getApplicationContext()))
                                showEmptyStateView(0);
                            else
                                showEmptyStateView(1);
                        }
                    }
                }
            }
        };
        getTabDetailsAsync.startAsync(mTabId);
    }

    /**
     * Sends the on-time answer for mTabId on the thread pool without waiting; askIfOrderOntime
     * passes 0 for yes and 1 for no.
     */
    private void sendUserDeliveryLateFeedbackAsync(int deliveryStatus) {
        SendUserDeliveryLateFeedbackAsync sendUserDeliveryLateFeedbackAsync = new SendUserDeliveryLateFeedbackAsync(mActivity, mTabId, deliveryStatus);
        sendUserDeliveryLateFeedbackAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Experience string driving ratingViewFactory; it may come from the "crystal_experience"
     * argument, and initializeData fills it only while it is blank.
     */
    String userExperience = "";

    /**
     * Returns true while no experience is stored yet, so the first load always initializes. A
     * blank value from the activity counts as "CrystalUserExperienceNeutral", the same default
     * initializeData uses, so blank and neutral compare equal.
     */
    private boolean hasTabUserExperienceChanged() {
        if (StringUtils.isBlank(userExperience))
            return true;
        String userExp = ((PlacedOrderActivity) mActivity).getUserExperience(mTab);
        if (StringUtils.isBlank(userExp)) {
            userExp = "CrystalUserExperienceNeutral";
        }
        return !userExp.equals(userExperience);
    }

    private void initializeData() {
        // The experience is fixed the first time; later calls keep it even when the tab now gives
        // another value, and the yes/no answers pass their own value straight to the factory.
        if (StringUtils.isBlank(userExperience)) {
            userExperience = ((PlacedOrderActivity) mActivity).getUserExperience(mTab);
            if (StringUtils.isBlank(userExperience))
                userExperience = "CrystalUserExperienceNeutral";
        }

        ratingViewFactory(userExperience);
        isRatingFactoryFunctionTraversed = true;

        Restaurant r = mTab.getRestaurant();
        // Restaurant fields are only bound for an id above 0; otherwise the name, image and call
        // button keep their layout defaults.
        if (r != null && r.getId() > 0) {
            ImageLoader.loadSizedImage(restaurantImageView, r.getThumbimage(), mImageSize, mImageSize);
            tvResName.setText(r.getName());
            String locality = r.getLocality();

            if (!StringUtils.isBlank(r.getLocalityVerbose())) {
                locality = r.getLocalityVerbose();
            }
            tvResLocality.setText(locality);

            // A phone counts only when it is non-null, not blank after trimming, and not the
            // literal "NA"; only then does the call button get a listener.
            if (r.getPhone() != null && r.getPhone().trim().length() > 0 && !r.getPhone().equals("NA")) {
                restaurantContactNumberAvailable = true;
                this.btnCallRestaurant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ZUtil.callCapable gates the dialog; the dialog is stored in zcaller so a
                        // later permission grant can call callRestaurant again.
                        if (mActivity != null && ZUtil.callCapable) {
                            zcaller = new PhoneCallDialog(mFragment, r.getPhone(), r.getId());
                            callRestaurant();
                        }
                    }
                });
            }
        }

        // Only the ordering flow shows the help section; with a phone number both call and chat
        // buttons appear, otherwise only the single chat button.
        if (fromOrderingFlow) {
            setUpNeedHelpContainerUIAndListeners();
            needHelpContainer.setVisibility(View.VISIBLE);

            if (restaurantContactNumberAvailable) {
                this.btnChatWithUsSingle.setVisibility(View.GONE);
                this.contactButtonsContainer.setVisibility(View.VISIBLE);

            } else {
                this.btnChatWithUsSingle.setVisibility(View.VISIBLE);
                this.contactButtonsContainer.setVisibility(View.GONE);

            }

        } else {
            needHelpContainer.setVisibility(View.GONE);

            // Tracks that the rating popup was shown, with the tab id as label and whether rating
            // is optional as value, unless the screen was forced optional.
            if (!forceOptionalRating)
                AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName("O2RatingPopupShown").setLabel(mTabId).setValue(String.valueOf(isRatingOptional)).build());
        }
    }

    private void callRestaurant() {
        // Shows the call dialog; the listener logs an event when the dialog reports an action,
        // whatever the action string is.
        zcaller.showWithListener(new CallEventListener() {
            @Override
            public void sendEvents(String action) {
                ZTracker.logGAEvent(mActivity, "RateOrderFragment", "Call", "");
            }
        });
    }

    /**
     * Only changes an action bar that has a custom view; a plain action bar is left alone.
     */
    private void setupActionBar() {
        ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            if (customView != null) {

                // Back is offered whenever leaving without a rating is allowed; the title reads
                // "order delivered" only in the ordering flow. With a mandatory rating the back
                // button is hidden, matching onBackPressed.
                if (forceOptionalRating || isRatingOptional || fromOrderingFlow) {
                    if (!fromOrderingFlow)
                        ((ZTextView) customView.findViewById(R.id.header_text)).setText(ResourceUtils.getString(R.string.ordersdk_order_experience));
                    else
                        ((ZTextView) customView.findViewById(R.id.header_text)).setText(ResourceUtils.getString(R.string.ordersdk_order_delivered));

                    customView.findViewById(R.id.header_button_left).setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.header_button_left).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                } else {
                    ((ZTextView) customView.findViewById(R.id.header_text)).setText(ResourceUtils.getString(R.string.ordersdk_order_experience));
                    customView.findViewById(R.id.header_button_left).setVisibility(View.GONE);
                }
            }
        }
    }

    public void setMinHeightAsZero(View view) {
        view.setMinimumHeight(0);
    }

    public void setMinHeightAsScreenHeight(View view) {
        view.setMinimumHeight(height);
    }

    private static int SLIDE_UP_ANIMATION_DURATION_IN_MILLIS = 600;

    /**
     * Slides a view up from one screen height below its place to 0 with an overshoot over 600 ms.
     * The parent is first made screen-tall, presumably so the moving view has room; this method
     * resets that only when it supplies its own listener, so a caller passing a listener must
     * reset the minimum height itself.
     */
    private void translateToTop(final View animatedLayout, final View parentView, Animator.AnimatorListener listener) {
        setMinHeightAsScreenHeight(parentView);
        animatedLayout.setTranslationY(height);
        try {
            if (listener != null) {
                animatedLayout.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(listener);
            } else {
                animatedLayout.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setMinHeightAsZero(parentView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        } catch (Throwable t) {
            setMinHeightAsZero(parentView);
            CrashReporter.logException(t);
        }
    }

    /**
     * Hides progress and shows the empty state of the given type; its refresh re-checks the
     * network and either shows type 0 again or retries the load.
     */
    private void showEmptyStateView(int type) {
        mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        NoContentView noContentView = ((NoContentView) mGetView.findViewById(R.id.no_content_layout));
        noContentView.setNoContentViewType(type);
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                if (!ApiParams.isNetworkAvailable(mActivity))
                    showEmptyStateView(0);
                else
                    loadTabDetailsAsync();
            }
        });
        noContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when a load starts, so a retry from the empty state removes the error screen before
     * progress shows.
     */
    private void hideNoContentView() {
        if (mGetView.findViewById(R.id.no_content_layout).getVisibility() != View.GONE)
            mGetView.findViewById(R.id.no_content_layout).setVisibility(View.GONE);
    }

    /**
     * Builds the rating or on-time-question state for an experience string. "Unknown" asks the
     * question and does not rate; "Happy", "Neutral", "Sad" and any other value go straight to
     * rating, each with its own header line and subtext. The yes/no buttons call this again with
     * "Happy" or "Sad".
     */
    public void ratingViewFactory(String userExperience) {
        boolean shouldAskForRating = false;

        // The ordering flow shows the delivery status row in place of the restaurant card;
        // otherwise the time row and status row are hidden and the card shown.
        if (fromOrderingFlow) {
            setDeliveryStatusLayout();
            resInfoContainer.setVisibility(View.GONE);

        } else {
            timeInfoContainer.setVisibility(View.GONE);
            mDeliveryStatusLayout.setVisibility(View.GONE);
            mDeliveryStatusLayoutSeparator.setVisibility(View.GONE);
            resInfoContainer.setVisibility(View.VISIBLE);
        }

        String delivRateHeader;
        String delivRateSubtext = mActivity.getResources().getString(R.string.ordersdk_will_help_other_foodies_message);

        if (userExperience.equalsIgnoreCase("CrystalUserExperienceUnknown")) {
            delivRateHeader = "";
            askIfOrderOntime();
        } else if (userExperience.equalsIgnoreCase("CrystalUserExperienceHappy")) {
            delivRateHeader = mActivity.getResources().getString(R.string.ordersdk_awesome, ZUtil.getEmoji(ZUtil.EMOJI.SMILING_FACE_WITH_SMILING_EYES));
            shouldAskForRating = true;
        } else if (userExperience.equalsIgnoreCase("CrystalUserExperienceNeutral")) {
            delivRateHeader = mActivity.getResources().getString(R.string.ordersdk_great);
            delivRateSubtext = mActivity.getResources().getString(R.string.ordersdk_will_affect_overall_rating_message);
            shouldAskForRating = true;
        } else if (userExperience.equalsIgnoreCase("CrystalUserExperienceSad")) {
            delivRateHeader = mActivity.getResources().getString(R.string.ordersdk_sorry_to_hear_that);
            delivRateSubtext = mActivity.getResources().getString(R.string.ordersdk_will_affect_overall_rating_message);
            shouldAskForRating = true;
        } else {
            delivRateHeader = "";
            shouldAskForRating = true;
        }

        String overallRateHeader = mActivity.getResources().getString(R.string.ordersdk_please_rate_overall_experience);
        // A non-blank experience header is put on its own line above the shared "rate your overall
        // experience" prompt; "Unknown" and unmatched values show the prompt alone.
        if (!StringUtils.isBlank(delivRateHeader))
            overallRateHeader = delivRateHeader + "\n" + overallRateHeader;
        tvPleaseRateHeader.setText(overallRateHeader);

        if (!StringUtils.isBlank(delivRateSubtext)) {
            tvPleaseRateSubtext.setText(delivRateSubtext);
            tvPleaseRateSubtext.setVisibility(View.VISIBLE);
            tvPleaseRateHeader.setPadding(0, 0, 0, 0);
        } else {
            tvPleaseRateSubtext.setVisibility(View.GONE);
        }

        if (shouldAskForRating) {
            // On the first pass the help section snaps closed with a zero-duration caret rotation,
            // so the rating screen is not pushed down by it.
            if (!isRatingFactoryFunctionTraversed) {
                animateCarretRotation(iconfontCaret, -180f, 0f, 0, null);
                needHelpSubContainer.setVisibility(View.GONE);
                isRatingFactoryFunctionTraversed = true;
            }
            mOrderingCrystalQuestionLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the rating screen in the layout, so the container
            // height read later for centering still includes it.
            rateOrderScreen.setVisibility(View.INVISIBLE);

            ((RelativeLayout.LayoutParams) rateOrderScreen.getLayoutParams()).setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
            ((RelativeLayout.LayoutParams) mOrderingCrystalQuestionLayout.getLayoutParams()).setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
            // Posted so the centering math runs after layout has measured the containers. If the
            // help section is still open, it collapses first and the rating screen slides in only
            // after that collapse has run for ANIMATION_DURATION_IN_MILLIS.
            rootScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (needHelpContainer.getVisibility() == View.VISIBLE && needHelpSubContainer.getVisibility() == View.VISIBLE) {
                        animateCarretRotation(iconfontCaret, -180f, 0f, ANIMATION_DURATION_IN_MILLIS, null);
                        animateCollapseContainer(needHelpSubContainer);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<View> viewsToMove = new ArrayList<View>();
                                viewsToMove.add(rateOrderScreen);
                                if (mBufferPaddingForCenter == 0)
                                    mBufferPaddingForCenter = calculateBufferPaddingForCenter();
                                bringToCenter(viewsToMove);
                                rateOrderScreen.setVisibility(View.VISIBLE);
                                translateToTop(rateOrderScreen, rootScrollInnerContainer, null);
                            }
                        }, ANIMATION_DURATION_IN_MILLIS);
                    } else {
                        ArrayList<View> viewsToMove = new ArrayList<View>();
                        viewsToMove.add(rateOrderScreen);
                        if (mBufferPaddingForCenter == 0)
                            mBufferPaddingForCenter = calculateBufferPaddingForCenter();
                        bringToCenter(viewsToMove);
                        rateOrderScreen.setVisibility(View.VISIBLE);
                        translateToTop(rateOrderScreen, rootScrollInnerContainer, null);
                    }

                }
            });
        } else {
            // For the on-time question the help section is forced open with a snapped caret, the
            // rating screen is removed, and the question slides in after a 200 ms delay.
            animateCarretRotation(iconfontCaret, 0f, -180f, 0, null);
            needHelpSubContainer.setVisibility(View.VISIBLE);
            rateOrderScreen.setVisibility(View.GONE);

            ((RelativeLayout.LayoutParams) rateOrderScreen.getLayoutParams()).setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
            ((RelativeLayout.LayoutParams) mOrderingCrystalQuestionLayout.getLayoutParams()).setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);

            mOrderingCrystalQuestionLayout.setVisibility(View.INVISIBLE);
            rootScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<View> viewsToMove = new ArrayList<View>();
                    viewsToMove.add(mOrderingCrystalQuestionLayout);
                    bringToCenter(viewsToMove);
                    mOrderingCrystalQuestionLayout.setVisibility(View.VISIBLE);
                    translateToTop(mOrderingCrystalQuestionLayout, rootScrollInnerContainer, null);
                }
            }, 200);
        }
    }

    /**
     * Half the gap between the scroll view's set height and the inner container's height; for
     * example, 1500 and 1100 give 200. It is 0 when either view is missing and negative when the
     * content is taller.
     */
    private int calculateBufferPaddingForCenter() {
        int bufferPadding = 0;
        if (rootScrollView != null && rootScrollInnerContainer != null) {
            bufferPadding = (rootScrollView.getLayoutParams().height - rootScrollInnerContainer.getHeight()) / 2;
        }
        return bufferPadding;
    }

    /**
     * Sets each view's top margin to center it vertically; the buffer is recomputed here rather
     * than read from mBufferPaddingForCenter.
     */
    private void bringToCenter(ArrayList<View> views) {
        int bufferPadding = calculateBufferPaddingForCenter();
        for (View view : views) {
            // Centering applies only when the buffer is larger than padding_bigger; otherwise that
            // padding is used as the top margin so the view never sits tighter than it.
            if (bufferPadding > mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_bigger)) {
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams orderingCrystalQuestionLayoutLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    orderingCrystalQuestionLayoutLayoutParams.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), bufferPadding, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(orderingCrystalQuestionLayoutLayoutParams);

                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams orderingCrystalQuestionLayoutLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    orderingCrystalQuestionLayoutLayoutParams.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), bufferPadding, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(orderingCrystalQuestionLayoutLayoutParams);
                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams orderingCrystalQuestionLayoutLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    orderingCrystalQuestionLayoutLayoutParams.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), bufferPadding, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(orderingCrystalQuestionLayoutLayoutParams);
                }
            } else {

                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams orderingCrystalQuestionLayoutLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    orderingCrystalQuestionLayoutLayoutParams.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_bigger), mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams orderingCrystalQuestionLayoutLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    orderingCrystalQuestionLayoutLayoutParams.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_bigger), mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
                }
            }
            // Layout is requested on the view and its parent now, and again on the inner container
            // in a post, so the new margin is picked up after the current pass.
            view.requestLayout();
            view.getParent().requestLayout();
            view.post(new Runnable() {
                @Override
                public void run() {
                    rootScrollInnerContainer.requestLayout();
                }
            });

        }
    }

    /**
     * May be called before the views exist; the count is stored so
     * setUpNeedHelpContainerUIAndListeners can show it later.
     */
    public void setKonotorMessageCount(int unreadMessageCount) {
        mKonotorChatCount = unreadMessageCount;
        if (btnChatWithUs != null) {
            btnChatWithUs.setText(getChatString(mActivity.getResources().getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
            btnChatWithUsSingle.setText(getChatString(mActivity.getResources().getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
        }
    }

    /**
     * Appends the unread count after two spaces and puts a rounded background span on the count's
     * digits; with 0 or less the label is returned plain. For example, a count of 3 gives the
     * label, two spaces and "3", with the span over that "3".
     */
    private SpannableString getChatString(String assistanceChatText, int unreadMessageCount) {
        SpannableString resultString = new SpannableString(assistanceChatText);
        if (unreadMessageCount > 0) {
            assistanceChatText += "  " + String.valueOf(unreadMessageCount);
            resultString = new SpannableString(assistanceChatText);
            // indexOf takes the first occurrence of the digits, so the span sits on them only when
            // the label text itself has no such digits.
            if (assistanceChatText.indexOf(String.valueOf(unreadMessageCount)) > -1)
                resultString.setSpan(new RoundedBackgroundSpan(mActivity), assistanceChatText.indexOf(String.valueOf(unreadMessageCount)), assistanceChatText.indexOf(String.valueOf(unreadMessageCount)) + String.valueOf(unreadMessageCount).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return resultString;
    }

    /**
     * A valid delivery status shows the delivered state and the status rows while hiding both time
     * texts; askIfOrderOntime shows those texts again for the question.
     */
    public void setDeliveryStatusLayout() {
        if (ZUtil.isTabDeliveryStatusValid(mTab)) {
            mDeliveryStatusLayout.setDeliveredState();
            timeInfoContainer.setVisibility(View.VISIBLE);
            tvOrderTimeInfo.setVisibility(View.GONE);
            tvDeliveryTimeText.setVisibility(View.GONE);
            mDeliveryStatusLayout.setVisibility(View.VISIBLE);
            mDeliveryStatusLayoutSeparator.setVisibility(View.VISIBLE);
        } else {
            timeInfoContainer.setVisibility(View.GONE);
            mDeliveryStatusLayout.setVisibility(View.GONE);
            mDeliveryStatusLayoutSeparator.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the "delivered on time?" question with the estimated delivery time. The help section
     * is opened at once so the user can reach help while answering.
     */
    public void askIfOrderOntime() {
        ImageView questionImage = (ImageView) mOrderingCrystalQuestionLayout.findViewById(R.id.order_question_image);
        ZTextView questionText = (ZTextView) mOrderingCrystalQuestionLayout.findViewById(R.id.order_question);
        ZOvalButton yesButton = (ZOvalButton) mOrderingCrystalQuestionLayout.findViewById(R.id.positive_button);
        ZOvalButton noButton = (ZOvalButton) mOrderingCrystalQuestionLayout.findViewById(R.id.negative_button);
        String positiveButtonText;
        String negativeButtonText;

        animateCarretRotation(iconfontCaret, 0f, -180f, 0, null);
        needHelpSubContainer.setVisibility(View.VISIBLE);
        tvOrderTimeInfo.setVisibility(View.VISIBLE);
        tvDeliveryTimeText.setVisibility(View.VISIBLE);
        mDeliveryStatusLayoutSeparator.setVisibility(View.GONE);
        tvOrderTimeInfo.setText(mActivity.getResources().getString(R.string.ordersdk_estimated_delivery_time_string));
        // The tab's delivery timestamp is turned from seconds into milliseconds; the 1000L literal
        // makes the multiplication long.
        setTimeStringToView(tvDeliveryTimeText, mTab.getDeliveryTimestamp() * 1000L);

        positiveButtonText = mActivity.getResources().getString(R.string.ordersdk_yes_lowercase,
                ZUtil.getEmoji(ZUtil.EMOJI.SMILING_FACE_WITH_SUNGLASSES));
        negativeButtonText = mActivity.getResources().getString(R.string.ordersdk_no_lowercase,
                ZUtil.getEmoji(ZUtil.EMOJI.FLUSHED_FACE));

        yesButton.setOvalButtonText(positiveButtonText);
        noButton.setOvalButtonText(negativeButtonText);

        // Uses the static size set in onActivityCreated; the image is loaded from a drawable
        // resource id.
        questionImage.getLayoutParams().height = imageHeightLater;
        questionImage.getLayoutParams().width = imageWidthLater;
        ImageLoader.loadImage(questionImage, null, "drawable://" + R.drawable.order_on_time);
        questionText.setText(mActivity.getResources().getString(R.string.ordersdk_ask_if_delivered_on_time));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each answer both reports it to the server and rebuilds the screen; yes sends 0
                // and continues as "Happy", no sends 1 and continues as "Sad".
                sendUserDeliveryLateFeedbackAsync(0);
                ratingViewFactory("CrystalUserExperienceHappy");
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendUserDeliveryLateFeedbackAsync(1);

                ratingViewFactory("CrystalUserExperienceSad");
            }
        });
    }

    /**
     * Follows the device's 24-hour setting; for 21:05 it shows the hour and minute joined by ":"
     * in 24-hour form, or the 12-hour form with "PM".
     */
    public void setTimeStringToView(ZTextView timeView, long currentTimestamp) {
        String timeString;

        if (DateFormat.is24HourFormat(mActivity)) {
            timeString = getTimeIn24HourFormat(currentTimestamp);
        } else {
            timeString = getTimeIn12HourFormat(currentTimestamp);
        }
        timeView.setText(timeString);

    }

    /**
     * Hour is 0 to 23 from HOUR_OF_DAY, in the device's default time zone; each part goes through
     * ZUtil.pad before joining.
     */
    public String getTimeIn24HourFormat(long currentTimestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTimestamp);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return ZUtil.pad(hour) + ":" + ZUtil.pad(minute);

    }

    public String getTimeIn12HourFormat(long currentTimestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTimestamp);
        int amOrPm = c.get(Calendar.AM_PM);
        // AM_PM is 0 for AM and 1 for PM, so any other value is shown as PM.
        String timeSuffix = (amOrPm == 0) ? "AM" : "PM";
        int hour = c.get(Calendar.HOUR);
        // Calendar.HOUR runs from 0 to 11. At 12:30 PM it gives 0, which is shown as 12. At 00:30
        // it also gives 0, which is shown as 12 AM.
        hour = (hour == 0) ? 12 : hour;
        int minute = c.get(Calendar.MINUTE);
        return ZUtil.pad(hour) + ":" + ZUtil.pad(minute) + " " + timeSuffix;
    }

    /**
     * Wires listeners and layout callbacks once per screen, before data arrives; it also measures
     * the rating texts, which fixes the translation amounts used by later animations.
     */
    private void setUpListenersAndUI() {
        // Set Correct background states for Feedback Buttons
        setFeedbackButtonUIDefaults();

        // Whenever the inner content lays out while the help section has a height, the scroll view
        // is resized to the screen height minus that section.
        rootScrollInnerContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int left, int top, int right, int bottom) {
                if (needHelpContainer != null && needHelpContainer.getHeight() > 0) {

                    ZUtil.ZLog("test", "calling adjustScrollViewHeight() from rootScrollInnerContainer()");
                    adjustScrollViewHeight(height - needHelpContainer.getHeight(), 0);
                }
            }
        });

        // Keeps only the largest height, so a text container half way through a collapse never
        // lowers the target used to expand it again.
        mTextContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int left, int top, int right, int bottom) {
                if (mTextContainerHeight < bottom - top) {
                    mTextContainerHeight = bottom - top;
                }
            }
        });

        // Set correct View Parameters for restaurantImageView
        restaurantImageView.getLayoutParams().height = mImageSize;
        restaurantImageView.getLayoutParams().width = mImageSize;
        restaurantImageView.setCornerRadius(mActivity.getResources().getDimensionPixelSize(R.dimen.corner_radius_small));
        // Measured here, before any text is bound, so the translation offsets reflect the layout's
        // default texts.
        measureHeights();

        btn_feedback_1.setOnClickListener(feedbackButtonClickListener);
        btn_feedback_2.setOnClickListener(feedbackButtonClickListener);
        btn_feedback_3.setOnClickListener(feedbackButtonClickListener);
        btn_feedback_4.setOnClickListener(feedbackButtonClickListener);
        btn_feedback_5.setOnClickListener(feedbackButtonClickListener);
        btn_feedback_6.setOnClickListener(feedbackButtonClickListener);

        //animate feedback buttons layout in and out on rating-set
        orderRatingBar.setOnRatingBarChangeListener(ratingBarChangeListener);

        // Add Click Listener to SubmitRating button
        btnSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating is copied into the tab before submitting, so the hard-prompt flow
                // reads it from the tab.
                if (mRatingValue > 0) {
                    mTab.setYourDeliveryRating(mRatingValue);
                    submitRating(mTab);
                }
            }
        });
        setRatingSubmitButtonUI();

        mDeliveryStatusLayout.setPadding(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0, mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_side), 0);
    }

    /**
     * Adds a review view below the top container, collapses the rating screen and expands the
     * review view; nothing happens without review data.
     */
    void startHardPromptTwo(ZTab currentTab) {
        EnterReviewView enterReviewView = new EnterReviewView(mActivity);
        EnterReviewViewData enterReviewViewData = currentTab.getEnterReviewViewData();
        if (enterReviewViewData != null) {
            ZTracker.hardPromptTwoShownRateOrder(String.valueOf(enterReviewViewData.getRestaurantId()));
            enterReviewView.initView(enterReviewViewData);
            rootScrollInnerContainer.addView(enterReviewView);

            ((RelativeLayout.LayoutParams) enterReviewView.getLayoutParams()).addRule(RelativeLayout.BELOW, rootScrollInnerContainer.findViewById(R.id.top_container).getId());
            hideContainer(rateOrderScreen);
            showLayout(enterReviewView);
        }
    }

    /**
     * Starts the background submission, then decides the next step at once. Without a running
     * experiment the activity finishes right away. With one, an activity opened from the account
     * screen finishes unless hard prompt two applies, and otherwise hard prompt one opens its
     * dialog.
     */
    void submitRating(ZTab tab) {
        new SubmitRating(tab).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (tab.hasRunningExperiment()) {
            // The experiment branch casts mActivity to PlacedOrderActivity, so it is skipped when
            // the activity is invalid or of another type.
            if (!DeviceUtils.isActivityInvalid(mActivity) && mActivity instanceof PlacedOrderActivity) {
                if (wasStartedFromMyAccountFragment() && !tab.isHardPromptTwo()) {
                    finishActivity(tab);
                } else if (!wasStartedFromMyAccountFragment() && tab.isHardPromptOne()) {
                    openHardPrompt();
                }
            }
        } else {
            finishActivity();
        }
    }

    private boolean wasStartedFromMyAccountFragment() {
        return ((PlacedOrderActivity) mActivity).wasStartedFromMyAccountFragment();
    }

    /**
     * Shows a dialog built from the tab's prompt data. Yes enters the review flow with the given
     * rating and leaves this activity open; no records the answer and finishes with the rating
     * result.
     */
    private void openHardPrompt() {
        //open Hard Prompt
        HardPromptOneData hardPromptOneData = mTab.getHardPromptOneData();
        if (hardPromptOneData != null) {
            new CustomDialog.Builder(mActivity)
                    .setMessage(hardPromptOneData.getTitle())
                    .setPositiveButtonText(hardPromptOneData.getPositiveButton())
                    .setNegativeButtonText(hardPromptOneData.getNegativeButton())
                    .setDialogClickListener(new CustomDialog.DialogClickListener() {
                        @Override
                        public void onPositiveButtonClicked(CustomDialog dialog) {
                            dialog.dismiss();
                            OrderSDK.getInstance().enterReviewFlowFromOrder(mActivity, mTab.getRestaurant(), mTab.getYourDeliveryRating());
                            ZTracker.hardPromptOneResponse("yes", String.valueOf(mTab.getRestaurant().getId()));
                        }

                        @Override
                        public void onNegativeButtonClicked(CustomDialog dialog) {
                            ZTracker.hardPromptOneResponse("no", String.valueOf(mTab.getRestaurant().getId()));
                            dialog.dismiss();
                            finishActivity();
                        }
                    })
                    .show();
            ZTracker.viewedHardPromptOne();
        }
    }

    /**
     * Finishes with a new empty tab as the CURRENT_TAB extra rather than mTab.
     */
    void finishActivity() {
        finishActivity(new ZTab());
    }

    /**
     * Stores the rating as the last order rating, returns it as a float with the tab under
     * RESULT_OK, and closes with a slide-out to the bottom.
     */
    void finishActivity(ZTab tab) {
        storeLastOrderRatinginPrefs();

        Intent intent = new Intent();
        intent.putExtra(RATING_VALUE, (float) mRatingValue);
        intent.putExtra(CURRENT_TAB, tab);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
    }

    private void storeLastOrderRatinginPrefs() {
        PreferencesManager.setLastOrderRating(mRatingValue);
    }

    /**
     * Measures the header, subtext, rating bar and feedback chips, derives the translation
     * offsets, and first sizes the scroll view to the full screen height.
     */
    private void measureHeights() {
        tvPleaseRateHeader.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int heightHeader = tvPleaseRateHeader.getMeasuredHeight();
        tvPleaseRateSubtext.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int headerSubtext = tvPleaseRateSubtext.getMeasuredHeight();
        orderRatingBar.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int ratingBarHeight = orderRatingBar.getMeasuredHeight();

        ratingLowFeedbackContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int ratingLowFeedbackContainerHeight = ratingLowFeedbackContainer.getMeasuredHeight();
        // With a 50 px bar, a 60 px header and a 40 px subtext: 50 * 7 / 10 + 60 + 40 = 135;
        // integer division drops fractions.
        ratingBarTranslateY = ratingBarHeight * 7 / 10 + heightHeader + headerSubtext;
        int ratingHeaderTotalHeight = heightHeader + headerSubtext;
        // With chips 200 px tall and header texts 100 px, the offset is (200 - 100) / 2 = 50; when
        // the chips are not taller it stays 0 and no shift happens.
        if (ratingLowFeedbackContainerHeight > ratingHeaderTotalHeight) {
            ratingContainerTranslateY = (ratingLowFeedbackContainerHeight - ratingHeaderTotalHeight) / 2;
        }

        adjustScrollViewHeight(height, 0);
    }

    /**
     * Opens the tab details screen for result 122; onActivityResult reads an updated tab from it.
     */
    private void navigateToTabDetails() {
        Intent intent = new Intent(mActivity, PlacedOrderActivity.class);
        intent.putExtra("fromOrderingFlow", fromOrderingFlow);
        if (!StringUtils.isBlank(userExperience))
            intent.putExtra("crystal_experience", userExperience);

        // The tab is only attached when it has a non-blank id; if putting the whole tab runs out
        // of memory, only its id is sent.
        if (mTab == null || StringUtils.isBlank(mTab.getId()))
            ;
        else
            try {
                intent.putExtra("tab", mTab);
            } catch (OutOfMemoryError e) {
                intent.putExtra("tabId", mTab.getId());

            }
        intent.putExtra("toBeAnimated", true);
        intent.putExtra("TabDetailsFragment", true);
        startActivityForResult(intent, 122);
        mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
    }

    /**
     * Only called from initializeData in the ordering flow; it styles the call button, keeps the
     * scroll view fitted to the help section and wires the expand/collapse header.
     */
    private void setUpNeedHelpContainerUIAndListeners() {
        btnCallRestaurant.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordering_green_button_rounded_with_stroke));

        // Each layout of the help section resizes the scroll view to the screen height minus the
        // section's current height, so the section stays visible while it animates.
        needHelpContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int left, int top, int right, int bottom) {
                ZUtil.ZLog("test", "calling adjustScrollViewHeight() from needHelpContainer");
                adjustScrollViewHeight(height - (bottom - top), 0);
            }
        });

        // Tapping the header toggles the sub-section, turning the caret between 0 and -180 degrees
        // in step with the height animation.
        needHelpHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (needHelpSubContainer != null) {
                    if (needHelpSubContainer.getVisibility() != View.VISIBLE) {
                        animateCarretRotation(iconfontCaret, 0f, -180f, ANIMATION_DURATION_IN_MILLIS, null);
                        animateExpandContainer(needHelpSubContainer);
                    } else {
                        animateCarretRotation(iconfontCaret, -180f, 0f, ANIMATION_DURATION_IN_MILLIS, null);
                        animateCollapseContainer(needHelpSubContainer);
                    }
                }
            }
        });

        ZTextView proceedTextView = (ZTextView) btnViewOrderSummary.findViewById(R.id.proceedTextView);
        proceedTextView.setText(mActivity.getResources().getString(R.string.ordersdk_view_order_summary));

        btnViewOrderSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToTabDetails();
            }
        });

        // With CommonLib.isKonotorEnabled the chat buttons show the unread count badge; otherwise
        // both show the plain contact label.
        if (CommonLib.isKonotorEnabled) {
            btnChatWithUs.setText(getChatString(mActivity.getResources().getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
            btnChatWithUsSingle.setText(getChatString(mActivity.getResources().getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
        } else {
            btnChatWithUs.setText(mActivity.getResources().getString(R.string.Contact_Zomato));
            btnChatWithUsSingle.setText(mActivity.getResources().getString(R.string.Contact_Zomato));
        }

        btnChatWithUs.setOnClickListener(chatWithUsClickListener);

        btnChatWithUsSingle.setOnClickListener(chatWithUsClickListener);


        // The summary row's natural height is stored now, so expand and collapse can pin it and it
        // does not resize while its sibling animates.
        if (btnViewOrderSummary != null) {
            btnViewOrderSummary.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnViewOrderSummaryHeight = btnViewOrderSummary.getMeasuredHeight();
        }


    }

    /**
     * Reacts only when the rating moves between the low band (1 to 3) and the high band (4 or 5),
     * or on the first rating when it is low. For example, 0 to 2 shows the chips, 0 to 5 keeps the
     * header, 2 to 5 hides the chips and clears the chosen feedback, and 2 to 3 animates nothing.
     */
    private RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float ratings, boolean fromUser) {
            // Changes while an animation runs are dropped; the bar is an indicator then, so the
            // user cannot change it either.
            if (!mIsRatingBarAnimating) {
                // A rating below 1 is raised to 1; setRating calls this listener again, and that
                // second call records the value.
                if (ratings < 1) {
                    ratingBar.setRating(1);
                    return;
                }

                int oldRating = mRatingValue;
                // The float rating is truncated to a whole number; 4.5 would be stored as 4.
                mRatingValue = (int) ratings;

                if (ratings > 3) {
                    // Moving within the high band, or a first rating that is high, needs no
                    // animation because the header already shows.
                    if (oldRating > 3 || oldRating == 0) {
                    } else {
                        animateRatingBar(ratings);
                        feedbackText = "";
                        setFeedbackButtonUIDefaults();
                    }
                } else {
                    if (oldRating > 3 || oldRating == 0) {
                        animateRatingBar(ratings);

                    }
                }
                setRatingSubmitButtonUI();
            }
        }
    };

    /**
     * Locks the bar, cross-fades, and moves the rating screen for twice the base duration, then
     * unlocks it. High ratings return the screen to its place; low ratings lift it by the computed
     * offset.
     */
    private void animateRatingBar(float ratings) {

        if (ratings > 3) {
            mIsRatingBarAnimating = true;
            toggleRatingsBarsIndicatorState(true);
            crossfade(ratings);

            try {
                // The screen is only moved back when a low-rating offset could have been applied.
                if (ratingContainerTranslateY > 0) {
                    rateOrderScreen.animate().translationY(0).setDuration(ANIMATION_DURATION_IN_MILLIS * 2).setInterpolator(new AccelerateDecelerateInterpolator());
                }
            } catch (Throwable t) {
                CrashReporter.logException(t);
            }
            Handler enableStatePropagation = new Handler();
            enableStatePropagation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsRatingBarAnimating = false;
                    toggleRatingsBarsIndicatorState(false);
                }
            }, ANIMATION_DURATION_IN_MILLIS * 2);

        } else {
            mIsRatingBarAnimating = true;
            toggleRatingsBarsIndicatorState(true);

            crossfade(ratings);

            int totalTranslateY = ratingContainerTranslateY;

            if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                totalTranslateY = Math.max(ratingContainerTranslateY, needHelpSubContainer.getHeight());
            }
            // The result ends up as the smaller of ratingContainerTranslateY and the absolute
            // buffer whenever that is positive. For example, an offset of 50, an open help section
            // 300 px tall and a buffer of 200 give max 300, then min 200, then min(50, 200) = 50,
            // so the screen moves up 50 px.
            totalTranslateY = Math.min(totalTranslateY, Math.abs(mBufferPaddingForCenter));
            if (totalTranslateY > 0) {
                totalTranslateY = Math.min(ratingContainerTranslateY, Math.abs(mBufferPaddingForCenter));
            }

            if (totalTranslateY > 0) {
                try {
                    rateOrderScreen.animate().translationY(-totalTranslateY).setDuration(ANIMATION_DURATION_IN_MILLIS * 2).setInterpolator(new AccelerateDecelerateInterpolator());

                } catch (Throwable t) {
                    CrashReporter.logException(t);
                }
            }
            // Unlocks the bar after the same time as the move animation, so a new rating cannot
            // start a second animation over the first.
            Handler enableStatePropagation = new Handler();
            enableStatePropagation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsRatingBarAnimating = false;
                    toggleRatingsBarsIndicatorState(false);
                }
            }, ANIMATION_DURATION_IN_MILLIS * 2);
        }
    }

    private void toggleRatingsBarsIndicatorState(boolean isIndicatorState) {
        if (isIndicatorState) {
            orderRatingBar.setIsIndicator(true);
        } else {
            orderRatingBar.setIsIndicator(false);
        }
    }

    /**
     * For a high rating the header texts fade in and their container expands while the chips
     * collapse and fade out. For a low rating the chips fade in and expand while the text
     * container collapses and the header texts fade out.
     */
    private void crossfade(float ratings) {
        //fade out the ratings container and fade in the feedbacks button container
        try {
            if (ratings > 3) {

                tvPleaseRateHeader.setAlpha(0f);
                tvPleaseRateSubtext.setAlpha(0f);
                tvPleaseRateHeader.setVisibility(View.VISIBLE);
                tvPleaseRateSubtext.setVisibility(View.VISIBLE);
                tvPleaseRateHeader.animate().alpha(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(null);
                tvPleaseRateSubtext.animate().alpha(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(null);

                showTextContainer(mTextContainer);
                hideContainer(ratingLowFeedbackContainer);

                ratingLowFeedbackContainer.animate().alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            } else {

                ratingLowFeedbackContainer.setAlpha(0f);
                ratingLowFeedbackContainer.setVisibility(View.VISIBLE);

                ratingLowFeedbackContainer.animate().alpha(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(null);

                showLayout(ratingLowFeedbackContainer);
                hideContainer(mGetView.findViewById(R.id.text_container));
                tvPleaseRateHeader.animate().alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(ANIMATION_DURATION_IN_MILLIS);
                tvPleaseRateSubtext.animate().alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(ANIMATION_DURATION_IN_MILLIS);
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Submit is enabled for ratings above 3, or for lower ratings once a feedback chip is chosen;
     * otherwise it is grey and disabled.
     */
    private void setRatingSubmitButtonUI() {
        if (mRatingValue > 3) {
            btnSubmitRating.setEnabled(true);
            btnSubmitRating.setButtonColor(mActivity.getResources().getColor(R.color.color_green), true);
        } else {
            if (!StringUtils.isBlank(feedbackText)) {
                btnSubmitRating.setEnabled(true);
                btnSubmitRating.setButtonColor(mActivity.getResources().getColor(R.color.color_green), true);
            } else {
                btnSubmitRating.setEnabled(false);
                btnSubmitRating.setButtonColor(mActivity.getResources().getColor(R.color.color_disabled_grey), true);
            }
        }
    }

    /**
     * Puts all six chips back to a grey border and black text; called before a chip is marked and
     * when the rating returns to the high band.
     */
    private void setFeedbackButtonUIDefaults() {
        btn_feedback_1.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.grey_button_border));
        btn_feedback_1.setTextColor(mActivity.getResources().getColor(R.color.color_black));
        btn_feedback_2.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.grey_button_border));
        btn_feedback_2.setTextColor(mActivity.getResources().getColor(R.color.color_black));
        btn_feedback_3.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.grey_button_border));
        btn_feedback_3.setTextColor(mActivity.getResources().getColor(R.color.color_black));
        btn_feedback_4.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.grey_button_border));
        btn_feedback_4.setTextColor(mActivity.getResources().getColor(R.color.color_black));
        btn_feedback_5.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.grey_button_border));
        btn_feedback_5.setTextColor(mActivity.getResources().getColor(R.color.color_black));
        btn_feedback_6.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.grey_button_border));
        btn_feedback_6.setTextColor(mActivity.getResources().getColor(R.color.color_black));
    }

    private void setFeedbackButtonUI(ZButton button, boolean isGreen) {
        if (isGreen) {
            button.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordering_green_button_rounded_with_stroke));
            button.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        } else {
            button.setCustomBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.grey_button_border));
            button.setTextColor(mActivity.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 9 is the login started by startChat, so a successful login resumes the chat. Code
        // 122 is the tab details screen, whose returned tab replaces mTab.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            startChat();
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("tab")) {
                ZTab tab = (ZTab) data.getExtras().getSerializable("tab");
                // A returned tab without an id is ignored, and the screen rebuilds only when the
                // experience string changed.
                if (tab != null && !StringUtils.isBlank(tab.getId())) {
                    this.mTab = tab;
                    if (hasTabUserExperienceChanged())
                        initializeData();
                }
            }
        }
    }

    /**
     * A logged-in user gets the chat config loaded unless a load is already running. Otherwise
     * login starts for result 9, and onActivityResult calls this method again after it succeeds.
     */
    private void startChat() {
        if (ZUtil.isUserLoggedIn(mActivity)) {
            if (!getKonotorChatSettingsRunning)
                ChatConfigLoader.fetchChatConfig(mActivity, this, ChatType.ORDER);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "RateOrder");
            OrderSDK.getInstance().initiateLoginForResult(mFragment, 9, bundle);
        }
    }

    /**
     * Set by onAPICallStarted and cleared by onAPICallFinished; it stops a second tap from
     * starting another config load.
     */
    boolean getKonotorChatSettingsRunning = false;

    @Override
    public void onAPICallStarted(ChatType chatType) {
        getKonotorChatSettingsRunning = true;
        if (isAdded())
            progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAPICallFinished(ChatType chatType) {
        getKonotorChatSettingsRunning = false;
        if (isAdded()) {
            progressView.setVisibility(View.GONE);
            try {
                ZTracker.logGAEvent(mActivity, "O2_CHAT", "Start", "DetailsPage");
                Hotline.showConversations(mActivity.getApplicationContext(), ZUtil.getOrderConversationOptions());
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onBackPressed() {
        if (fromOrderingFlow || forceOptionalRating) {
        } else {
            if (!isRatingOptional)
                return true;
            new RatingDismissedAsync(mActivity).startAsync(mTabId);
            AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName("O2RatingPopupDismissed").setLabel(mTabId).build());
        }
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
        return false;
    }


    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    /**
     * Calculates the message id given the message
     */
    private int getMessageId(String message) {
        int id = 0;
        if (message != null) {
            if (message.equalsIgnoreCase(
                    mActivity.getResources().getString(R.string.ordersdk_feedback_food_not_delivered))) {
                id = 1;
            } else if (message.equalsIgnoreCase(
                    mActivity.getResources().getString(R.string.ordersdk_feedback_delivered_late))) {
                id = 2;
            } else if (message.equalsIgnoreCase(
                    mActivity.getResources().getString(R.string.ordersdk_feedback_person_rude))) {
                id = 3;
            } else if (message.equalsIgnoreCase(
                    mActivity.getResources().getString(R.string.ordersdk_feedback_item_not_delivered))) {
                id = 4;
            } else if (message.equalsIgnoreCase(
                    mActivity.getResources().getString(R.string.ordersdk_feedback_other))) {
                id = 5;
            } else if (message.equalsIgnoreCase(
                    mActivity.getResources().getString(R.string.ordersdk_feedback_item_food_quality_not_good))) {
                id = 6;
            }
        }
        return id;
    }

    /**
     * Rotates about the view's center; fillAfter keeps the final angle, and a duration of 0 snaps
     * the caret at once.
     */
    private void animateCarretRotation(final View View, float fromAngle, float toAngle, long duration, Animation.AnimationListener listener) {
        if (View != null) {
            RotateAnimation rotate = new RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setFillAfter(true);
            rotate.setDuration(duration);

            if (listener != null)
                rotate.setAnimationListener(listener);
            View.startAnimation(rotate);

        }
    }

    MeasurableLinearLayout mTextContainer;

    /**
     * Expands a view from 0 to its target height; at the last frame the height becomes
     * WRAP_CONTENT so later content changes can resize it.
     */
    private void showTextContainer(final View v) {
        if (v != null) {
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Prefers the largest height recorded by the layout callback, falling back to a fresh
            // measurement when none was recorded yet.
            final int targetHeight = mTextContainerHeight > 0 ? mTextContainerHeight : v.getMeasuredHeight();

            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);


            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(ANIMATION_DURATION_IN_MILLIS);
            v.startAnimation(a);
        }
    }

    /**
     * Same expansion as showTextContainer, but the target always comes from a fresh measurement;
     * the listener attached below does nothing.
     */
    private void showLayout(final View v) {
        if (v != null) {
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = v.getMeasuredHeight();

            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);


            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            a.setDuration(ANIMATION_DURATION_IN_MILLIS);
            v.startAnimation(a);
        }
    }

    /**
     * Expands the help sub-section while the summary row is pinned to its stored height.
     * mScrollHeightChanging is set for the duration, and at the end the scroll view scrolls to its
     * bottom so the opened section is in view.
     */
    private void animateExpandContainer(final View v) {
        if (v != null) {
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = v.getMeasuredHeight();

            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);

            if (btnViewOrderSummary != null) {
                if (btnViewOrderSummaryHeight > 0) {
                    btnViewOrderSummary.getLayoutParams().height = btnViewOrderSummaryHeight;
                } else {
                    btnViewOrderSummary.getLayoutParams().height = btnViewOrderSummary.getMeasuredHeight();
                }
                btnViewOrderSummary.requestLayout();
            }

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mScrollHeightChanging = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    mScrollHeightChanging = false;
                    rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            a.setDuration(ANIMATION_DURATION_IN_MILLIS);
            v.startAnimation(a);
        }
    }

    /**
     * Shrinks a view from its measured height toward 0 without changing its visibility. The final
     * frame is skipped, so the height stays at the last value computed before the end.
     */
    private void hideContainer(final View v) {
        if (v != null) {
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime != 1) {
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(ANIMATION_DURATION_IN_MILLIS);
            v.startAnimation(a);
        }
    }


    /**
     * Collapses the help sub-section to GONE while the summary row keeps its pinned height. At the
     * end it scrolls to the top and moves the rating screen to fit the current rating.
     */
    private void animateCollapseContainer(final View v) {
        if (v != null) {
            if (btnViewOrderSummary != null) {
                if (btnViewOrderSummaryHeight > 0) {
                    btnViewOrderSummary.getLayoutParams().height = btnViewOrderSummaryHeight;
                } else {
                    btnViewOrderSummary.getLayoutParams().height = btnViewOrderSummary.getMeasuredHeight();
                }

                btnViewOrderSummary.requestLayout();
            }
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    rootScrollView.smoothScrollTo(0, 0);
                    try {
                        // For a low rating the same offset rule as animateRatingBar lifts the
                        // rating screen; with no rating or a high one, any lift is undone.
                        if (mRatingValue <= 3 && mRatingValue != 0) {

                            int totalTranslateY = ratingContainerTranslateY;

                            if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                                totalTranslateY = Math.max(ratingContainerTranslateY, needHelpSubContainer.getHeight());
                            }
                            totalTranslateY = Math.min(totalTranslateY, Math.abs(mBufferPaddingForCenter));
                            if (totalTranslateY > 0) {
                                totalTranslateY = Math.min(ratingContainerTranslateY, Math.abs(mBufferPaddingForCenter));
                            }

                            if (totalTranslateY > 0) {
                                rateOrderScreen.animate().translationY(-(totalTranslateY)).setDuration(ANIMATION_DURATION_IN_MILLIS * 2).setInterpolator(new AccelerateDecelerateInterpolator());
                            }
                        } else if (ratingContainerTranslateY > 0) {
                            rateOrderScreen.animate().translationY(0).setDuration(ANIMATION_DURATION_IN_MILLIS * 2).setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                    } catch (Throwable t) {
                        CrashReporter.logException(t);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            a.setDuration(ANIMATION_DURATION_IN_MILLIS);
            v.startAnimation(a);
        }
    }

    /**
     * Sets the scroll view height to the given height minus the action bar and the stored status
     * bar height. For example, 1920 - 400 for the help section, minus 168 and 72, gives 1280. A
     * runnable re-applies the value after the delay if layout changed it meanwhile.
     */
    private void adjustScrollViewHeight(final int heightToLeaveForOtherViews, long delay) {
        ZUtil.ZLog("test", "in adjustScrollViewHeight()");

        if (prefs == null)
            prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        final int heightOfActionBar = (int) getResources().getDimension(R.dimen.actionbar_primary_height);
        final int statusBarCalculatedHeight = prefs.getInt("statusBarHeight", 0);

        if (rootScrollView != null) {
            // The stored status bar height defaults to 0, so only a stored negative value skips
            // the immediate resize.
            if (statusBarCalculatedHeight >= 0) {
                rootScrollView.getLayoutParams().height = heightToLeaveForOtherViews - heightOfActionBar - statusBarCalculatedHeight;
                if (mScrollHeightChanging)
                    rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());
            }
            rootScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable can run after the fragment is detached, so it checks
                    // isAdded before touching the view.
                    if (isAdded()) {
                        int heightFinal = heightToLeaveForOtherViews - heightOfActionBar - statusBarCalculatedHeight;

                        if (rootScrollView.getLayoutParams().height != heightFinal) {
                            rootScrollView.getLayoutParams().height = heightFinal;
                            rootScrollView.requestLayout();

                            if (mScrollHeightChanging)
                                rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());
                        }
                    }
                }
            }, delay);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ZUtil.ZLog("call", "onRequestPermissionsResult in RateOrderFragment: " + requestCode);

        if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ZUtil.ZLog("call", "Granted Call Permission in RateOrderFragment");
                if(zcaller != null)
                    callRestaurant();
            } else {
                if (permissions.length > 0 && mActivity != null) {
                    ActivityUtils.handlePermissionDenied(mActivity, permissions[0], 6, true, false, null);
                    ZUtil.ZLog("call", "Denied Call Permission in RateOrderFragment");
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("savedState", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts the rating in the background and chooses the follow-up screen when done; the
     * constructor's tab is the one onPostExecute inspects.
     */
    private class SubmitRating extends AsyncTask<Void, Void, Boolean> {
        private ZTab currentTab;

        public SubmitRating(ZTab tab) {
            this.currentTab = tab;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FormBody.Builder requestBuilder = new FormBody.Builder();
            requestBuilder.add("rating", mRatingValue + "");
            mTab.setYourDeliveryRating(mRatingValue);
            requestBuilder.add("tab_id", mTab.getId());
            if (mRatingValue < 4) {
                requestBuilder.add("feedback_text", feedbackText);
                requestBuilder.add("feedback_text_id", getMessageId(feedbackText) + "");
            }

            InputStream inputStream;
            try {
                inputStream = ApiParams.getInputStream(PostWrapper.getPostResponse(ApiClient.getBaseUrl() + "order/rating/rate_order.json?" + ApiParams.getQueryParams(), requestBuilder.build(), mActivity));
            } catch (Exception e) {
                CrashReporter.logException(e);
                return false;
            }
            try {
                inputStream.close();
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean updateSuccessful) {
            if (currentTab != null) {
                if (currentTab.hasRunningExperiment()) {
                    if (currentTab.isHardPromptTwo() && currentTab.getEnterReviewViewData() != null) {
                        if (!currentTab.getEnterReviewViewData().isDuringOrderFlow()) {
                            startHardPromptTwo(currentTab);
                        }
                    }
                } else {
                    finishActivity();
                }
            } else {
                finishActivity();
            }


        }
    }
}
