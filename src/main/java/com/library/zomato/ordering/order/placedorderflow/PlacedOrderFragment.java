/*
 * Shows the live status of one placed order inside its host activity and moves the screen between
 * waiting, confirmed, late and rejected layouts as the order changes. onActivityCreated sets up
 * sizes and listeners, then takes the order from saved state or arguments, or fetches it by id
 * through GetTabDetailsAsync. Each freshly loaded order goes through initializeData, which asks
 * the host for a TAB_STATUS and calls one of the screen builders, or skips re-rendering when that
 * status is unchanged. The builders share mTab, mCurrentTabStatus, gifAnimation, a per-minute
 * countdown handler and image sizes derived from the screen width, and mostly animate freshly
 * inflated layouts into fixed containers. A collapsible help panel offers chat or a restaurant
 * call, refund choices run through RefundPaymentAsync, and callbacks from EnterReviewView either
 * post the review, keep it until login, or save a draft.
 */
package com.library.zomato.ordering.order.placedorderflow;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.CommonLib;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.PreferencesManager;
import com.library.zomato.ordering.data.EnterReviewViewData;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.firstRunOverlay.AnimationFactory;
import com.library.zomato.ordering.firstRunOverlay.AnimatorAnimationFactory;
import com.library.zomato.ordering.order.ContactZomato;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.library.zomato.ordering.order.placedorderflow.api.GetTabDetailsAsync;
import com.library.zomato.ordering.order.placedorderflow.api.MarkOrderedDeliveredAsync;
import com.library.zomato.ordering.order.placedorderflow.api.RefundPaymentAsync;
import com.library.zomato.ordering.order.placedorderflow.models.RefundPaymentResponse;
import com.library.zomato.ordering.order.placedorderflow.uiExtensions.RoundedBackgroundSpan;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.DeliveryStatusSnippet;
import com.library.zomato.ordering.views.EnterReviewView;
import com.library.zomato.ordering.views.helper.EnterReviewViewInteractionListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.KeyboardPaddingHelper;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.library.payments.referral.Referral;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.Buttons.ZOvalButton;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.ui.android.calldialog.CallEventListener;
import com.zomato.ui.android.calldialog.PhoneCallDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Besides the fragment lifecycle, this class receives call-permission results, review-view events,
 * login notifications and chat-config progress. The host activity must implement
 * EnterReviewViewInteractionListener, because onActivityCreated casts it to that type and
 * silentPostReview forwards to it. Many paths also check for PlacedOrderActivity before calling
 * host methods, so under another host those steps are skipped.
 */
public class PlacedOrderFragment extends ZomatoFragment implements FragmentCompat.OnRequestPermissionsResultCallback, EnterReviewViewInteractionListener, UserLoggedInCallback, ChatConfigCallback {


    //<editor-fold desc="RootScrollView">
    ScrollView rootScrollView;
    /**
     * The inner container's current height is compared with the scroll view's layout-param height
     * in calculateBufferPaddingForCenter to work out how far down content must be pushed to look
     * centred.
     */
    LinearLayout rootScrollInnerContainer;
    //</editor-fold>

    //<editor-fold desc="PreCrystal views">
    ZImageView ivHowItWorks;
    /**
     * Static, so every instance shares them and each onActivityCreated overwrites them from the
     * current screen width: initial size is a quarter of the width, later size a fifth. With a
     * width of 1080 px they are 270 and 216, and the 54 px difference is the upward shift used by
     * every slide animation here.
     */
    private static int imageHeightLater, imageWidthLater, imageInitHeight, imageInitWidth;
    RoundedImageView gifMovieView1;
    ZTextView tvMainMessage, tvSubtextMessage, tvSubtextExtendedMessage;
    LinearLayout howItWorksContainer;
    /**
     * Created in onActivityCreated; fadeInView and fadeOutView use it, so they can only run after
     * that callback.
     */
    private AnimationFactory animationFactory;
    //</editor-fold>

    //<editor-fold desc="In Crystal mode need help view">
    MeasurableLinearLayout needHelpContainer;
    /**
     * The sub container is the expandable body of the help panel; its visibility is the
     * open/closed state that many flows read before deciding whether to expand it first.
     */
    LinearLayout needHelpSubContainer;
    RelativeLayout needHelpHeaderContainer;
    IconFont iconfontCaret;
    LinearLayout contactButtonsContainer;
    /**
     * btnChatWithUs sits beside btnCallRestaurant inside contactButtonsContainer, while
     * btnChatWithUsSingle is the lone button shown when no restaurant phone is usable; both share
     * one click listener and one label.
     */
    ZButton btnChatWithUs, btnCallRestaurant, btnChatWithUsSingle;
    //</editor-fold>

    View mGetView, confirmView, progressView;
    /**
     * Replaced by each startOrderCountdownTimer call; the countdown runnable reposts itself on it
     * and clicks or late states remove the runnable from it.
     */
    Handler mTimerHandler;
    /**
     * Set to this in onActivityCreated; the async and delayed callbacks treat a null value, like a
     * detached fragment, as a reason to stop.
     */
    private Fragment mFragment;
    /**
     * The host activity seen as a review listener; silentPostReview hands review posting to it.
     */
    EnterReviewViewInteractionListener activityListener;
    /**
     * Captured in onActivityCreated and cleared in onDestroyView, so callbacks that fire later see
     * null here.
     */
    private Activity mActivity;

    /**
     * Built when the call button is tapped; onRequestPermissionsResult reuses it to place the call
     * once the phone permission arrives.
     */
    private PhoneCallDialog zcaller;

    /**
     * Display size in pixels from onActivityCreated. height doubles as the off-screen distance for
     * slide animations and as the temporary minimum height that keeps containers from shrinking
     * while their content slides.
     */
    private int width, height;
    private SharedPreferences prefs;
    /**
     * Ratio of the later image size to the initial one, about 0.8 (216 / 270 for a 1080 px wide
     * screen); performScaleDownAnimation shrinks images by it.
     */
    private float scaleFactor;
    /**
     * The current order; replaced by network refreshes, by tab-details results and by pushes that
     * match mTabId.
     */
    private ZTab mTab;
    LayoutInflater mInflater;
    /**
     * preAcceptanceContainer holds the waiting-for-confirmation screen; its inner container is the
     * part that slides, and btnViewOrderSummary opens the order details.
     */
    LinearLayout preAcceptanceContainer, preAcceptanceInnerContainer, btnViewOrderSummary;

    //<editor-fold desc="Time constants">
    int AUTO_DISMISS_WAITING_FOR_CONFIRMATION_SCREEN_TIME = 60000;
    /**
     * The first value is how long the waiting screen stays before switching to the calling screen;
     * this one and the next are the delays before the share promo appears, the long one after an
     * animated confirmation and the short one when the confirmed screen is shown without
     * animation.
     */
    int SHARE_PROMO_VIEW_ON_ORDER_CONFIRMATION_TIME = 60000;
    int SHARE_PROMO_VIEW_ON_RENTERED_CRYSTAL_FLOW_TIME = 2000;
    private static int SLIDE_UP_ANIMATION_DURATION_IN_MILLIS = 600;
    private static int RATE_US_ON_APP_STORE_POPUP_DELAY_IN_MILLIS = 2000;
    //</editor-fold>

    boolean fromOrderingFlow, mInitiateAnimationFlag = false;
    /**
     * True only while the one-argument animateExpandContainer is running; adjustScrollViewHeight
     * then keeps scrolling to the bottom so the growing help panel stays in view.
     */
    private boolean mScrollHeightChanging = false;
    /**
     * Set when the user answers that the order did not arrive; the TAB_LATE_HELPLESS branch then
     * shows an extra step with the restaurant response button before the delivered question.
     */
    private boolean mShowCallingTheRestaurantState = false;
    /**
     * Shared by the calling and confirmation animations; each getter replaces it with a new
     * drawable, and setOrderConfirmedCrystalScreen stops it.
     */
    AnimationDrawable gifAnimation;
    /**
     * Order id used for every API call, for analytics values and to match incoming pushes; empty
     * until a tab or tabId argument supplies it.
     */
    public String mTabId = "";
    /**
     * Last status rendered; initializeData compares the newly computed status with it to avoid
     * rebuilding an unchanged screen.
     */
    private PlacedOrderActivity.TAB_STATUS mCurrentTabStatus;
    /**
     * Set by initializeData when the restaurant has a positive id and a non-blank phone that is
     * not "NA"; decides whether the call button is shown on the confirmed screen.
     */
    private boolean restaurantContactNumberAvailable = false;
    /**
     * Set after the first confirmed render; afterwards re-renders leave the help panel in whatever
     * state the user chose instead of forcing it open or closed.
     */
    private boolean isConfirmedCrystalStateTraversed = false;
    /**
     * Kept even before the views exist, so setUpClickListenersAndInit can show the count once the
     * buttons are bound.
     */
    private int mKonotorChatCount = 0;
    /**
     * True means onDoLaterClicked also saves a draft. tryToSilentlyPostReview clears it so posting
     * does not also save a draft, and the slide-away animation sets it back to true.
     */
    private boolean shouldSaveDraft = true;
    /**
     * shouldRetryReview and tempReviewDataSave hold a review submitted while logged out;
     * userHasLoggedIn posts it and then clears both.
     */
    private boolean shouldRetryReview = false;
    /**
     * Remembers that the help panel was visible when the review editor took focus, so
     * keyboard-back, submit or do-later can show it again.
     */
    private boolean wasNeedHelpVisible = false;
    private EnterReviewViewData tempReviewDataSave;

    /**
     * Created per confirmed render; it is added to the layout only when the tab carries review
     * data, but the object exists either way.
     */
    EnterReviewView enterReviewView;

    /**
     * The SDK singleton; its cache is cleared to free memory when building a frame animation runs
     * out of memory.
     */
    private OrderSDK zapp;

    /**
     * Refund modes sent with RefundPaymentAsync; setOrderPaymentRefundCrystalScreen compares
     * against the credits value case-insensitively to pick the result image.
     */
    private static String REFUND_SELECTED_MODE_CREDITS = "credits";
    private static String REFUND_SELECTED_MODE_ORIGINAL = "original";

    private static int ANIMATION_DURATION_IN_MILLIS = 300;

    KeyboardPaddingHelper keyboardUtil;

    /**
     * Prefix of a per-order preference key such as "HardPromptTwo123" for tab id "123". The key is
     * created true on the first confirmed render and set false after the review is submitted or
     * postponed; shouldShowReviewPrompt requires it to exist and be true.
     */
    public static final String HARD_PROMPT_TWO = "HardPromptTwo";

    /**
     * Visibility becomes VISIBLE only when the fade starts, so a GONE view does not pop in fully
     * opaque before the animation begins.
     */
    private void fadeInView(final View view) {
        animationFactory.fadeInView(view, ANIMATION_DURATION_IN_MILLIS, new AnimationFactory.AnimationStartListener() {
            @Override
            public void onAnimationStart() {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Measures the view to get its starting height, then shrinks its layout height linearly to
     * zero over ANIMATION_DURATION_IN_MILLIS; a 300 px view is 150 px at the halfway frame.
     */
    private void scaleIntoOblivion(final View view) {
        if (view != null) {
            view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int initialHeight = view.getMeasuredHeight();

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the final frame the view is removed from layout with GONE instead of
                    // being given a zero height.
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                // Declaring that bounds change makes the framework re-layout on each frame while
                // the height shrinks.
                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setAnimationListener(new Animation.AnimationListener() {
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

            animation.setDuration(ANIMATION_DURATION_IN_MILLIS);
            view.startAnimation(animation);
        }
    }

    /**
     * Visibility becomes GONE only after the fade ends, so the view keeps its space until it is
     * fully transparent.
     */
    private void fadeOutView(final View view) {
        animationFactory.fadeOutView(view, ANIMATION_DURATION_IN_MILLIS, new AnimationFactory.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only inflates the layout and binds views; setup that needs the activity, screen size or
     * order data waits for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ordering_placed_order_fragment, container, false);

        rootScrollView = (ScrollView) view.findViewById(R.id.root_scroll_view);
        rootScrollInnerContainer = (LinearLayout) view.findViewById(R.id.scroll_view_inner_container);

        ivHowItWorks = (ZImageView) view.findViewById(R.id.iv_how_it_works);
        gifMovieView1 = (RoundedImageView) view.findViewById(R.id.gifView1);

        tvMainMessage = (ZTextView) view.findViewById(R.id.tv_main_message);
        tvSubtextMessage = (ZTextView) view.findViewById(R.id.tv_subtext_message);
        tvSubtextExtendedMessage = (ZTextView) view.findViewById(R.id.tv_subtext_extended_message);

        howItWorksContainer = (LinearLayout) view.findViewById(R.id.how_it_works_container);

        needHelpContainer = (MeasurableLinearLayout) view.findViewById(R.id.need_help_container);
        needHelpSubContainer = (LinearLayout) view.findViewById(R.id.need_help_sub_container);
        contactButtonsContainer = (LinearLayout) view.findViewById(R.id.contact_buttons_container);
        needHelpHeaderContainer = (RelativeLayout) view.findViewById(R.id.need_help_header_container);
        iconfontCaret = (IconFont) view.findViewById(R.id.iconfont_caret);

        btnChatWithUs = (ZButton) view.findViewById(R.id.btn_chat_with_us);
        btnCallRestaurant = (ZButton) view.findViewById(R.id.btn_call_restaurant);
        btnChatWithUsSingle = (ZButton) view.findViewById(R.id.btn_chat_with_us_single);

        btnViewOrderSummary = (LinearLayout) view.findViewById(R.id.btn_view_order_details);

        progressView = view.findViewById(R.id.progress_layout);

        preAcceptanceContainer = (LinearLayout) view.findViewById(R.id.pre_acceptance_container);
        preAcceptanceInnerContainer = (LinearLayout) view.findViewById(R.id.pre_acceptance_inner_container);
        return view;
    }

    /**
     * Setup order matters here: activity, animation factory, SDK and listener references first,
     * then screen size and image sizes, then action bar and click listeners, and only then the
     * order data that renders a screen using all of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mFragment = this;
        mGetView = getView();
        animationFactory = new AnimatorAnimationFactory();
        zapp = OrderSDK.getInstance();
        // Throws ClassCastException if the host does not implement
        // EnterReviewViewInteractionListener.
        activityListener = (EnterReviewViewInteractionListener) mActivity;

        // Full display size in pixels, read once; later layout maths does not follow rotation or
        // window changes.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Registers for login events so a review typed while logged out can be posted afterwards;
        // onDestroy unregisters.
        UserLoginNotifier.register(this);

        fromOrderingFlow = false;

        // Integer division: a 1080 px wide screen gives 270 px initially and 216 px later, so
        // scaleFactor is 0.8.
        imageInitHeight = width / 4;
        imageInitWidth = width / 4;
        imageHeightLater = width / 5;
        imageWidthLater = width / 5;
        scaleFactor = (float) imageHeightLater / (float) imageInitHeight;

        // Same preferences file that holds the status bar height, share-promo markers and cached
        // credit balance.
        prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        // The animation view starts at the larger size; screens that begin already settled use the
        // later size on their own images instead.
        gifMovieView1.getLayoutParams().height = imageInitHeight;
        gifMovieView1.getLayoutParams().width = imageInitWidth;
        gifMovieView1.requestLayout();

        UiUtils.setBackgroundCompat(gifMovieView1, ResourceUtils.getDrawable(R.drawable.user_img_bg_grey));

        mInflater = LayoutInflater.from(mActivity);

        // onSaveInstanceState always stores this flag, so a fragment rebuilt from saved state asks
        // a PlacedOrderActivity host to remove it and stops here, before any order data is read.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("savedState")) {

            if (mActivity != null) {
                if (mActivity instanceof PlacedOrderActivity) {
                    ((PlacedOrderActivity) mActivity).removePlacedOrderFragment();
                }
            }
            return;
        }

        // Arguments may carry a full serialized tab or only its id, plus whether the screen was
        // opened right after ordering.
        Bundle mBundle = getArguments();

        // The action bar cast requires an AppCompatActivity host.
        setupActionBar();

        // Must run before any screen builder, because it installs the help-panel toggle and the
        // chat labels those screens rely on.
        setUpClickListenersAndInit();

        // Restores a tab stored under "tab" in the saved bundle, renders it at once and then
        // refreshes it from the network.
        if (savedInstanceState != null && savedInstanceState.containsKey("tab")) {
            mTab = (ZTab) savedInstanceState.getSerializable("tab");
            if (mTab != null) {
                mTabId = mTab.getId();
                initializeData();
                loadTabDetailsAsync();
            }
        }

        // A tab restored from saved state takes precedence; arguments are used only when none was
        // restored.
        if (mBundle != null) {
            if (mBundle.containsKey("fromOrderingFlow")) {
                fromOrderingFlow = mBundle.getBoolean("fromOrderingFlow", false);
            }

            if (mTab == null) {
                if (mBundle.containsKey("tab")) {

                    // A full tab renders immediately through initializeData, and
                    // loadTabDetailsAsync then refreshes it; an unchanged status on refresh only
                    // updates the delivery timeline.
                    mTab = (ZTab) mBundle.get("tab");
                    if (mTab != null) {
                        mTabId = mTab.getId();
                        initializeData();
                        loadTabDetailsAsync();
                    }

                } else if (mBundle.containsKey("tabId")) {
                    // With only an id nothing can be drawn yet, so the progress layout is shown
                    // until the fetch answers; offline, the empty state of type 0 with a retry is
                    // shown instead.
                    mTabId = mBundle.getString("tabId", "");

                    mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                    if (!ApiParams.isNetworkAvailable(mActivity)) {
                        //network not available, no need to try loadTabDetailsAsync
                        showEmptyStateView(0);
                    } else {
                        loadTabDetailsAsync();
                    }
                }
            }
        }

        // Shows the SDK rating dialog two seconds later, only when the SDK reports it is the
        // default app; the callback does not re-check the activity, so it runs even if the user
        // has left by then.
        if (!DeviceUtils.isActivityFinishing(mActivity) && OrderSDK.getInstance().isDefaultApp()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OrderSDK.getInstance().showRatingDialog(mActivity);
                }
            }, RATE_US_ON_APP_STORE_POPUP_DELAY_IN_MILLIS);
        }

    }

    /**
     * With a count above zero, two spaces and the count are appended and a RoundedBackgroundSpan
     * covers the digits: hint "Chat" with count 3 gives "Chat  3" with the span from index 6 to 7.
     * A count of zero or less returns the hint unchanged.
     */
    private SpannableString getChatString(String hintText, int count) {

        SpannableString ss = new SpannableString(hintText);
        if (count > 0) {
            hintText += "  " + String.valueOf(count);

            ss = new SpannableString(hintText);

            if (hintText.indexOf(String.valueOf(count)) > -1)
                ss.setSpan(new RoundedBackgroundSpan(mActivity), hintText.indexOf(String.valueOf(count)), hintText.indexOf(String.valueOf(count)) + String.valueOf(count).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    public void setKonotorMessageCount(int messageCount) {
        mKonotorChatCount = messageCount;
        // The buttons are null before onCreateView; in that case only the count is stored and
        // setUpClickListenersAndInit applies it later.
        if (btnChatWithUs != null) {
            btnChatWithUs.setText(getChatString(ResourceUtils.getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
            btnChatWithUsSingle.setText(getChatString(ResourceUtils.getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
        }
    }

    /**
     * Type 0 is shown when the network is unavailable and type 1 when it is available but no order
     * could be loaded. The retry listener repeats the same network check, so an offline retry
     * simply shows type 0 again.
     */
    private void showEmptyStateView(int emptyViewType) {
        mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        NoContentView emptyStateView = (NoContentView) mGetView.findViewById(R.id.no_content_layout);
        emptyStateView.setNoContentViewType(emptyViewType);
        emptyStateView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                if (!ApiParams.isNetworkAvailable(mActivity))
                    showEmptyStateView(0);
                else
                    loadTabDetailsAsync();
            }
        });
        emptyStateView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when a fetch starts so a retried load hides any earlier empty state.
     */
    private void hideNoContentView() {
        if (mGetView.findViewById(R.id.no_content_layout).getVisibility() != View.GONE)
            mGetView.findViewById(R.id.no_content_layout).setVisibility(View.GONE);
    }

    /**
     * Reached for status 7: opens a new PlacedOrderActivity straight on the tab details without
     * animation and finishes this one with RESULT_OK, so back does not return here.
     */
    private void navigateToTabDetailsAndKillActivity() {
        Intent intent = new Intent(mActivity, PlacedOrderActivity.class);

        intent.putExtra("fromOrderingFlow", fromOrderingFlow);
        // Prefers the full serialized tab; if that throws OutOfMemoryError, only the id is sent
        // and the new screen must fetch the rest.
        if (mTab != null && !StringUtils.isBlank(mTab.getId())) {
            try {

                intent.putExtra("tab", mTab);
            } catch (OutOfMemoryError e) {

                intent.putExtra("tabId", mTab.getId());
            }
        }

        intent.putExtra("toBeAnimated", false);
        intent.putExtra("TabDetailsFragment", true);

        startActivity(intent);
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * Opens tab details over this screen with a slide-in animation and request code 122;
     * onActivityResult adopts the tab returned under that code.
     */
    private void navigateToTabDetails() {
        Intent intent = new Intent(mActivity, PlacedOrderActivity.class);
        intent.putExtra("fromOrderingFlow", fromOrderingFlow);
        if (mTab != null && !StringUtils.isBlank(mTab.getId())) {
            try {

                intent.putExtra("tab", mTab);
            } catch (OutOfMemoryError e) {

                intent.putExtra("tabId", mTab.getId());
            }
        }

        intent.putExtra("toBeAnimated", true);
        intent.putExtra("TabDetailsFragment", true);
        startActivityForResult(intent, 122);
        mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
    }

    /**
     * Binds the help-panel behaviour and button labels once per view; the per-order call button
     * listener is set later by initializeData.
     */
    private void setUpClickListenersAndInit() {

        btnCallRestaurant.setCustomBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.ordering_green_button_rounded_with_stroke));

        // Each time the help panel is laid out, the scroll view is resized to the screen height
        // minus the panel's height: on a 1920 px screen a 300 px panel passes 1620, from which
        // adjustScrollViewHeight subtracts the bars.
        needHelpContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int width, int top, int right, int bottom) {
                adjustScrollViewHeight(height - (bottom - top), 0);
            }
        });

        // The caret convention throughout: rotated to -180 means the panel is open, 0 means
        // closed.
        needHelpHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needHelpSubContainer != null) {
                    if (needHelpSubContainer.getVisibility() != View.VISIBLE) {
                        animateCarretRotation(iconfontCaret, 0, -180, ANIMATION_DURATION_IN_MILLIS, null);
                        animateExpandContainer(needHelpSubContainer);
                    } else {
                        animateCarretRotation(iconfontCaret, -180, 0, ANIMATION_DURATION_IN_MILLIS, null);
                        animateCollapseContainer(needHelpSubContainer);
                    }
                }
            }
        });

        ZTextView textViewProceed = (ZTextView) btnViewOrderSummary.findViewById(R.id.proceedTextView);
        textViewProceed.setText(ResourceUtils.getString(R.string.ordersdk_view_order_summary));

        btnViewOrderSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToTabDetails();
            }
        });

        // With chat enabled both buttons show the chat label plus unread count; otherwise they
        // show the contact label. The shared listener checks the same flag again at click time.
        if (CommonLib.isKonotorEnabled) {
            btnChatWithUs.setText(getChatString(ResourceUtils.getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
            btnChatWithUsSingle.setText(getChatString(ResourceUtils.getString(R.string.ordersdk_chat_with_us), mKonotorChatCount));
        } else {
            btnChatWithUs.setText(ResourceUtils.getString(R.string.Contact_Zomato));
            btnChatWithUsSingle.setText(ResourceUtils.getString(R.string.Contact_Zomato));
        }
        btnChatWithUs.setOnClickListener(chatWithUsClickListener);

        btnChatWithUsSingle.setOnClickListener(chatWithUsClickListener);

        // Pre-measured so the expand and collapse animations can pin its height to
        // getMeasuredHeight and stop it resizing while the panel changes.
        if (btnViewOrderSummary != null) {
            btnViewOrderSummary.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

    }


    /**
     * Sets the header title and wires the custom back button; without a custom view the system bar
     * is left as it is.
     */
    private void setupActionBar() {

        ActionBar mActionBarToolbar = ((AppCompatActivity) mActivity).getSupportActionBar();
        if (mActionBarToolbar != null) {
            View customView = mActionBarToolbar.getCustomView();
            if (customView != null) {
                ((ZTextView) customView.findViewById(R.id.header_text)).setText(ResourceUtils.getString(R.string.order_status_2));

                View backButton = customView.findViewById(R.id.header_button_left);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity != null) {
                            // After a plan purchase made in the ordering flow, the home screen is
                            // brought forward with a success flag before this activity finishes.
                            if (fromOrderingFlow
                                    && mTab != null
                                    && mTab.isPlanPurchased()) {
                                Intent homeScreenIntet = new Intent(mActivity, ZomatoOrderingHome.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean("TREATS_PURCHASE_SUCCESS", true);
                                homeScreenIntet.putExtras(mBundle);
                                startActivity(homeScreenIntet);
                            }
                            onBackPressed();
                        }
                    }
                });
            }
        }
    }

    /*
     * Input - text to be changed, the portion of text to be converted to colored text, color of the text portion to be converterd
     * Output - SpannableString of thr converted text
     */
    private SpannableString getColoredSpannableText(String text, String coloredText, String colorHex) {

        SpannableString spannedString = new SpannableString(text);
        if (text.indexOf(coloredText) > -1)
            spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#" + colorHex)),
                    text.indexOf(coloredText),
                    text.indexOf(coloredText) + coloredText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannedString;

    }

    /*
     * To dynamically add padding to Children of RootScrollViewInnerContainer
     */
    private int calculateBufferPaddingForCenter() {
        if (rootScrollView != null && rootScrollInnerContainer != null) {
            int rootScrollViewHeight = rootScrollView.getLayoutParams().height;
            int rootScrollViewInnerContainerHeight = rootScrollInnerContainer.getHeight();

            // Half of the spare height: a 1500 px scroll view around a 900 px container gives 300
            // px. The result is negative when content is taller, and 0 if either view is missing.
            return (rootScrollViewHeight - rootScrollViewInnerContainerHeight) / 2;
        } else
            return 0;
    }

    /**
     * Pushes each view down by the spare-height buffer so the content sits mid-screen, but never
     * by less than padding_bigger; side margins are always padding_side. Must run after layout so
     * the container's measured height is real.
     */
    private void bringToCenter(ArrayList<View> listOfViews) {
        int bufferPaddingRequired = calculateBufferPaddingForCenter();

        for (View view : listOfViews) {
            // Above the floor, the buffer becomes the top margin for linear, relative or frame
            // layout params; otherwise padding_bigger is used as the top margin.
            if (bufferPaddingRequired > ResourceUtils.getDimensionPixelOffset(R.dimen.padding_bigger)) {
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), bufferPaddingRequired, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(params);
                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), bufferPaddingRequired, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(params);
                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), bufferPaddingRequired, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(params);
                }
            } else {
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_bigger), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_bigger), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                }
            }

            // Both the view and its parent are asked to re-layout so the new margins apply in this
            // pass.
            view.requestLayout();
            view.getParent().requestLayout();

            // A further re-layout of the inner container is posted so it runs after the current
            // layout pass and picks up the moved children.
            view.post(new Runnable() {
                @Override
                public void run() {
                    rootScrollInnerContainer.requestLayout();
                }
            });
        }
    }

    /**
     * Final height is the given height minus action bar and status bar heights: 1620 - 168 - 72 =
     * 1380 px. The status bar height comes from preferences with default 0. The value is applied
     * at once and checked again after the delay, in case another change overwrote it in between.
     */
    private void adjustScrollViewHeight(final int extraHeightOfOtherContainer, long delay) {
        if (prefs == null) {
            prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        }

        final int actionBarHeight = (int) ResourceUtils.getDimension(R.dimen.actionbar_primary_height);
        final int statusBarHeight = prefs.getInt("statusBarHeight", 0);

        if (rootScrollView != null) {

            // A stored negative status bar height skips the immediate change; the delayed check
            // still applies the computed height.
            if (statusBarHeight >= 0) {
                rootScrollView.getLayoutParams().height = extraHeightOfOtherContainer - actionBarHeight - statusBarHeight;
                if (mScrollHeightChanging) {
                    rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());
                }
            }

            // The delayed check exits if the fragment has detached, and only re-lays-out and
            // scrolls when the height differs from what is required.
            rootScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
                        return;
                    }
                    int requiredRootScrollViewHeight = extraHeightOfOtherContainer - actionBarHeight - statusBarHeight;
                    if (rootScrollView.getLayoutParams().height != requiredRootScrollViewHeight) {
                        rootScrollView.getLayoutParams().height = requiredRootScrollViewHeight;
                        rootScrollView.requestLayout();

                        if (mScrollHeightChanging) {
                            rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());
                        }
                    }
                }
            }, delay);

        }
    }

    /**
     * The positive question buttons send 1 and the negative one sends 0. When the call finishes,
     * the aero bar is reset. It runs on the thread pool executor so it is not queued behind other
     * AsyncTasks.
     */
    private void markOrderedAsDeliveredAsync(final int isOrderDelivered) {
        new MarkOrderedDeliveredAsync(mActivity, mTabId, isOrderDelivered) {
            @Override
            protected void asyncStarted() {

            }

            @Override
            protected void asyncFinished() {
                AeroBarHelper.resetAeroBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A usable reply replaces mTab, is passed to a PlacedOrderActivity host and is rendered. On
     * failure with no earlier order, an empty state appears; when an earlier order is already
     * shown, it stays on screen and only a toast is shown.
     */
    private void loadTabDetailsAsync() {

        new GetTabDetailsAsync(mActivity) {
            @Override
            protected void asyncStarted() {
                hideNoContentView();
            }

            @Override
            protected void asyncFinished(ZTab tab) {
                // The reply may arrive after the user left; without this check the view lookups
                // below would act on a detached fragment.
                if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
                    return;
                }
                // A tab counts as loaded only when its id is non-blank after trimming.
                if (tab != null && tab.getId() != null && tab.getId().trim().length() > 0) {
                    mTab = tab;
                    if (mActivity instanceof PlacedOrderActivity) {
                        ((PlacedOrderActivity) mActivity).updateTabDetails(mTab);
                    }
                    initializeData();
                } else {
                    // handle the UI error here
                    mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                    if (mTab == null || mTab.getId() == null || mTab.getId().isEmpty()) {
                        if (!ApiParams.isNetworkAvailable(mActivity.getApplicationContext())) {
                            showEmptyStateView(0);
                        } else {
                            showEmptyStateView(1);
                        }
                    } else {
                        Toast.makeText(mActivity, ResourceUtils.getString(R.string.something_went_wrong_generic), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.startAsync(mTabId);
    }

    /**
     * Decides what to show for mTab. First the call button is wired if the restaurant has a usable
     * phone. Then the status computed by a PlacedOrderActivity host (TAB_DEFAULT otherwise) is
     * compared with the last one rendered, and a screen is chosen from the order's numeric status.
     */
    private void initializeData() {
        if (mTab != null) {
            final Restaurant restaurant = mTab.getRestaurant();

            if (restaurant != null) {
                // "NA" and blank phones count as no number, and restaurant id must be positive;
                // otherwise the listener is never set and the flag stays false.
                if (restaurant.getId() > 0 && restaurant.getPhone() != null && restaurant.getPhone().trim().length() > 0 && !restaurant.getPhone().equals("NA")) {
                    restaurantContactNumberAvailable = true;
                    btnCallRestaurant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!DeviceUtils.isActivityFinishing(mActivity)) {
                                // Nothing happens on tap when ZUtil.callCapable is false.
                                boolean callingEnabled = ZUtil.callCapable;
                                if (callingEnabled) {
                                    zcaller = new PhoneCallDialog(mFragment, restaurant.getPhone(), restaurant.getId());
                                    callRestaurant();
                                }
                            }
                        }
                    });
                }
            }


            PlacedOrderActivity.TAB_STATUS mNewTabStatus;
            if (mActivity instanceof PlacedOrderActivity) {
                mNewTabStatus = ((PlacedOrderActivity) mActivity).getTabState(mTab);
            } else {
                mNewTabStatus = PlacedOrderActivity.TAB_STATUS.TAB_DEFAULT;
            }

            // An unchanged status skips rebuilding layouts; only the delivery timeline is
            // refreshed for status 2.
            if (mCurrentTabStatus != null && mCurrentTabStatus == mNewTabStatus) {
                /* Only set delivery time if in next refresh call to tab details, nothing chages except delivery timestamp
                 * In such cases we do not want to again render the layout. We just want to update the delivery time status.
                 */
                if (mTab.getStatus() == 2) {
                    updateDeliveryTimeline();
                }
            } else {
                // Stored before building so a re-entrant refresh sees the new status.
                mCurrentTabStatus = mNewTabStatus;
                // Status 8 builds the rejected screen, 2 the confirmed one, 1 the waiting one, 7
                // jumps to tab details and closes this activity; any other value is handed to a
                // PlacedOrderActivity host to route elsewhere.
                if (mTab.getStatus() == 8) {
                    setOrderRejectedCrystalScreen(mNewTabStatus);
                } else if (mTab.getStatus() == 2) {
                    setOrderConfirmedCrystalScreen(mNewTabStatus);
                    isConfirmedCrystalStateTraversed = true;
                } else if (mTab.getStatus() == 1) {
                    setOrderPlacedCrystalScreen();
                } else if (mTab.getStatus() == 7) {
                    navigateToTabDetailsAndKillActivity();
                } else {
                    if (mActivity instanceof PlacedOrderActivity) {
                        ((PlacedOrderActivity) mActivity).navigateToRequiredScreen(mTab, true);
                    }
                }
            }
        }
    }


    /**
     * Requires zcaller to be set; the listener logs one analytics event whenever the dialog
     * reports an action.
     */
    private void callRestaurant() {
        zcaller.showWithListener(new CallEventListener() {
            @Override
            public void sendEvents(String action) {
                ZTracker.logGAEvent(mActivity, "PlacedOrderFragment", "Call", "");
            }
        });
    }




    /**
     * time_info only exists once a confirmed layout has been inflated, so before that this does
     * nothing. The snippet gets the tab when ZUtil.isTabDeliveryStatusValid accepts it and is
     * hidden otherwise.
     */
    private void updateDeliveryTimeline() {
        final View timeInfoLayout = mGetView.findViewById(R.id.time_info);
        if (timeInfoLayout != null) {
            DeliveryStatusSnippet deliveryStatusSnippet = (DeliveryStatusSnippet) timeInfoLayout.findViewById(R.id.delivery_status_layout);
            if (ZUtil.isTabDeliveryStatusValid(mTab)) {
                deliveryStatusSnippet.setTab(mTab);
            } else {
                deliveryStatusSnippet.setVisibility(View.GONE);
            }
            // Any failure while refreshing the status text is reported to CrashReporter instead of
            // crashing the refresh.
            try {
                ZTextView confirmedText = ((ZTextView) mGetView.findViewById(R.id.confirmed_message_textview));
                if (confirmedText != null && mTab != null && !StringUtils.isBlank(mTab.getStatusText())) {
                    confirmedText.setText(mTab.getStatusText());
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

        }
    }

    /**
     * The pivot is the top centre, so images shrink towards their top edge and leave the gap that
     * the sliding views then close. Each view gets the same listener, so with several views it
     * would fire once per view.
     */
    public void performScaleDownAnimation(ArrayList<View> viewList, final Animator.AnimatorListener animListener) {
        if (viewList != null && !viewList.isEmpty()) {
            for (int i = 0; i < viewList.size(); i++) {
                // Pivot X uses the current width, so the view must already be laid out for the
                // shrink to stay centred.
                viewList.get(i).setPivotY(0);
                viewList.get(i).setPivotX(viewList.get(i).getWidth() / 2);
                try {
                    if (animListener != null) {
                        viewList.get(i).animate().scaleX(scaleFactor).scaleY(scaleFactor).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(animListener);
                    } else {
                        // Passing null clears any listener left from an earlier run, since a
                        // view's property animator keeps its listener between animations.
                        viewList.get(i).animate().scaleX(scaleFactor).scaleY(scaleFactor).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(null);
                    }
                } catch (Throwable ex) {
                    CrashReporter.logException(ex);
                }
            }
        }
    }

    /**
     * Slides every key view up by the difference between the two image sizes (54 px on a 1080 px
     * wide screen), making it visible first and attaching its value as listener when present.
     */
    public void performTranslateAnimation(HashMap<View, Animator.AnimatorListener> viewList) {
        if (viewList != null) {
            // Entries are removed as they are processed, so the caller's map is empty afterwards.
            Iterator<Map.Entry<View, Animator.AnimatorListener>> i = viewList.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<View, Animator.AnimatorListener> entry = i.next();

                View view = entry.getKey();
                Animator.AnimatorListener animListener = entry.getValue();

                try {
                    if (animListener != null) {
                        view.setVisibility(View.VISIBLE);
                        view.animate().translationY(-(imageInitHeight - imageHeightLater)).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(animListener).start();
                    } else {
                        view.setVisibility(View.VISIBLE);
                        view.animate().translationY(-(imageInitHeight - imageHeightLater)).setDuration(ANIMATION_DURATION_IN_MILLIS).start();
                    }
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }

                i.remove(); // avoids a ConcurrentModificationException

            }

        }
    }

    /**
     * With a listener, each view also fades in from alpha 0 and becomes visible; without one, it
     * only slides and keeps its current alpha and visibility.
     */
    public void performTranslateAnimation(ArrayList<View> viewList, final Animator.AnimatorListener animListener) {
        if (viewList != null && !viewList.isEmpty()) {
            for (int i = 0; i < viewList.size(); i++) {
                try {
                    if (animListener != null) {
                        viewList.get(i).setAlpha(0);
                        viewList.get(i).setVisibility(View.VISIBLE);
                        viewList.get(i).animate().alpha(1).translationY(-(imageInitHeight - imageHeightLater)).setDuration(ANIMATION_DURATION_IN_MILLIS).setListener(animListener).start();
                    } else {
                        viewList.get(i).animate().translationY(-(imageInitHeight - imageHeightLater)).setDuration(ANIMATION_DURATION_IN_MILLIS).start();
                    }
                } catch (Throwable ex) {
                    CrashReporter.logException(ex);
                }
            }
        }
    }

    /**
     * Removing the runnable from the old handler before creating a new one keeps only one
     * countdown chain alive; the first tick comes after 60 seconds.
     */
    public void startOrderCountdownTimer() {

        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacks(runnable);
        }
        mTimerHandler = new Handler();
        mTimerHandler.postDelayed(runnable, 60000);

    }

    /**
     * One tick of the countdown: stops if the fragment is gone, otherwise refreshes the minutes
     * and reposts itself a minute later until updateTimeLeft returns -1.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
                if (mTimerHandler != null) {
                    mTimerHandler.removeCallbacks(this);
                }
                return;
            }

            int result = updateTimeLeft();

            if (mTimerHandler != null) {
                if (result == -1) {
                    //result -1 means there is no remaining time to show. No need to do further updation
                    mTimerHandler.removeCallbacks(this);
                } else {
                    mTimerHandler.postDelayed(this, 60000);
                }
            }
        }
    };

    public int updateTimeLeft() {
        if (mTab != null && !StringUtils.isBlank(mTab.getId())) {
            // Delivery timestamps are in seconds, so the current time is converted from
            // milliseconds to seconds before subtracting.
            long currentDate = new Date().getTime() / 1000;

            long timeInSeconds = mTab.getDeliveryTimestamp() - currentDate;

            // Rounded up: 125 seconds left becomes 3 minutes, 30 seconds overdue gives ceil(-0.5)
            // which casts to 0, and 61 seconds overdue gives -1, which ends the countdown.
            int minutes = (int) Math.ceil((double) timeInSeconds / 60); // round up

            View timeInfoLayout = mGetView.findViewById(R.id.time_info);

            if (timeInfoLayout != null) {
                ZTextView deliveryTimeText = (ZTextView) timeInfoLayout.findViewById(R.id.delivery_time_text);
                // Returns 1 to keep ticking only while minutes are non-negative and the time
                // layout exists; every other case returns -1.
                if (minutes >= 0) {
                    if (minutes == 1) {
                        deliveryTimeText.setText(ResourceUtils.getFormattedString(R.string.ordersdk_one_min, minutes));
                    } else if (minutes == 10) {
                        // At exactly 10 minutes the text is updated and the screen is re-evaluated
                        // through initializeData with the animation flag set, so a changed host
                        // status rebuilds the confirmed screen.
                        deliveryTimeText.setText(ResourceUtils.getFormattedString(R.string.ordersdk_time_in_min, minutes));

                        mInitiateAnimationFlag = true;
                        initializeData();

                    } else if (minutes == 0) {
                        // At 0 minutes the text is not changed; the screen is re-evaluated
                        // instead, which can move it into a late state.
                        mInitiateAnimationFlag = true;
                        initializeData();

                    } else {
                        deliveryTimeText.setText(ResourceUtils.getFormattedString(R.string.ordersdk_time_in_min, minutes));
                    }
                    return 1;
                }
            }
        }
        return -1;
    }

    private void clearCache() {
        if (zapp != null && zapp.cache != null) {
            zapp.cache.clear();
        }
    }

    /**
     * Up to three attempts after OutOfMemoryError: four frames, then four frames after clearing
     * the SDK cache, then a single frame after clearing again. Frames last 500 ms and loop. If the
     * fragment has detached, no frames are added and an empty drawable is returned.
     */
    private AnimationDrawable getCallingDrawable() {
        try {
            gifAnimation = new AnimationDrawable();
            setCallingDrawableFrames();
        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
            try {
                clearCache();
                gifAnimation = new AnimationDrawable();
                setCallingDrawableFrames();
            } catch (OutOfMemoryError ex) {
                CrashReporter.logException(ex);

                // The last fallback adds only the final frame, so the view shows a still image
                // instead of an animation.
                try {
                    clearCache();
                    gifAnimation = new AnimationDrawable();
                    if (!DeviceUtils.isActivityFinishing(mActivity) && mFragment != null && isAdded()) {
                        gifAnimation.addFrame(getResources().getDrawable(R.drawable.calling_3), 500);
                    }
                } catch (OutOfMemoryError o) {
                    CrashReporter.logException(o);
                }
            }
        }
        // If every attempt threw, this is the drawable left from the last successful construction.
        gifAnimation.setOneShot(false);
        return gifAnimation;
    }

    /**
     * Skips adding frames when the fragment is not attached, since drawable lookups then have no
     * usable context.
     */
    private void setCallingDrawableFrames() {
        if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
            return;
        }
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.calling_0), 500);
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.calling_1), 500);
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.calling_2), 500);
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.calling_3), 500);
    }

    /**
     * Same three-step OutOfMemoryError fallback as getCallingDrawable, using the confirmation
     * frames.
     */
    private AnimationDrawable getConfirmationDrawable() {
        try {
            gifAnimation = new AnimationDrawable();
            setConfimationDrawableFrames();
        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
            try {
                clearCache();
                gifAnimation = new AnimationDrawable();
                setConfimationDrawableFrames();
            } catch (OutOfMemoryError ex) {
                CrashReporter.logException(ex);

                try {
                    clearCache();
                    gifAnimation = new AnimationDrawable();
                    if (!DeviceUtils.isActivityFinishing(mActivity) && mFragment != null && isAdded()) {
                        gifAnimation.addFrame(getResources().getDrawable(R.drawable.confirmation_3), 500);
                    }
                } catch (OutOfMemoryError o) {
                    CrashReporter.logException(o);
                }
            }
        }
        gifAnimation.setOneShot(false);
        return gifAnimation;
    }

    /**
     * Unlike the calling variant, only attachment is checked here.
     */
    private void setConfimationDrawableFrames() {
        if (!isAdded()) return;
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.confirmation_0), 500);
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.confirmation_1), 500);
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.confirmation_2), 500);
        gifAnimation.addFrame(ResourceUtils.getDrawable(R.drawable.confirmation_3), 500);
    }

    /**
     * Switches the waiting screen to the message that the restaurant is being called, hiding the
     * acceptance-rate line and how-it-works. After ordering, this is done by sliding the old
     * content down, swapping it, and sliding it back in from above; otherwise the content is
     * swapped in place.
     */
    public void setOrderPlacedNoConfirmationScreen() {
        if (mTab != null) {

            contactButtonsContainer.setVisibility(View.GONE);
            tvSubtextExtendedMessage.setVisibility(View.GONE);
            howItWorksContainer.setVisibility(View.GONE);

            if (fromOrderingFlow) {

                // The content is slid off the bottom and rebuilt in the end callback, so the user
                // never sees the texts change.
                translateToBottom(preAcceptanceInnerContainer, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The parent is pinned to screen height so the page does not collapse
                        // while its content is off screen.
                        preAcceptanceInnerContainer.setTranslationY(height);
                        setMinHeightAsScreenHeight(preAcceptanceContainer);
                    }

                    // The end callback resets the top margin that setOrderPlacedCrystalScreen
                    // added for the image shift, installs the calling animation and texts, then
                    // re-enters from above.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ((LinearLayout.LayoutParams) preAcceptanceInnerContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
                        gifMovieView1.setBackgroundDrawable(getCallingDrawable());
                        gifMovieView1.post(new Runnable() {
                            @Override
                            public void run() {
                                gifAnimation.start();
                            }
                        });
                        animator.start();

                        tvMainMessage.setText(ResourceUtils.getFormattedString(R.string.ordersdk_calling_restaurant_to_convey_order, mTab.getRestaurant().getName()));
                        tvSubtextMessage.setText(ResourceUtils.getString(R.string.ordersdk_calling_restaurant_to_convey_order_subtext));
                        tvSubtextMessage.setVisibility(View.VISIBLE);

                        needHelpContainer.setVisibility(View.VISIBLE);
                        btnChatWithUsSingle.setVisibility(View.VISIBLE);

                        // Starting one screen height above makes the content drop back into place
                        // from the top.
                        preAcceptanceInnerContainer.setTranslationY(-height);
                        translateToOriginalPosition(preAcceptanceInnerContainer, preAcceptanceContainer, null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

            } else {
                // Without the ordering-flow animation, content is swapped immediately and the
                // animation starts on the next frame once the view is attached.
                gifMovieView1.setBackgroundDrawable(getCallingDrawable());
                gifMovieView1.post(new Runnable() {
                    @Override
                    public void run() {
                        gifAnimation.start();
                    }
                });

                tvMainMessage.setText(ResourceUtils.getFormattedString(R.string.ordersdk_calling_restaurant_to_convey_order, mTab.getRestaurant().getName()));
                tvSubtextMessage.setText(ResourceUtils.getString(R.string.ordersdk_calling_restaurant_to_convey_order_subtext));
                tvSubtextMessage.setVisibility(View.VISIBLE);

                needHelpContainer.setVisibility(View.VISIBLE);

                btnChatWithUsSingle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts the view one screen height below, then after the delay springs it up to the shifted
     * position used by the other slid views. The default listener releases the parent's minimum
     * height at the end; a custom listener must do that itself.
     */
    private void translateHowItWorksContainerToTop(final View viewToTranslate, final View parentView, Animator.AnimatorListener listener, long delay) {

        setMinHeightAsScreenHeight(parentView);

        viewToTranslate.setTranslationY(height);

        try {
            if (listener != null) {
                // OvershootInterpolator(1) makes the view go slightly past its target before
                // settling.
                viewToTranslate.animate().setStartDelay(delay).translationY(-(imageInitHeight - imageHeightLater)).setInterpolator(new OvershootInterpolator(1)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(listener);
            } else {
                viewToTranslate.animate().setStartDelay(delay).translationY(-(imageInitHeight - imageHeightLater)).setInterpolator(new OvershootInterpolator(1)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(new Animator.AnimatorListener() {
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
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Same as translateHowItWorksContainerToTop but without delay and ending at translation 0, so
     * the view lands exactly where layout placed it.
     */
    private void translateToTop(final View viewToTranslate, final View parentView, Animator.AnimatorListener listener) {

        setMinHeightAsScreenHeight(parentView);

        // The start position is forced below the screen, whatever the view's current translation.
        viewToTranslate.setTranslationY(height);

        try {
            if (listener != null) {
                viewToTranslate.animate().translationY(0).setInterpolator(new OvershootInterpolator(1)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(listener);
            } else {
                viewToTranslate.animate().translationY(0).setInterpolator(new OvershootInterpolator(1)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(new Animator.AnimatorListener() {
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
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Slides the view one screen height down; the animator starts by itself on the next frame.
     * Minimum height is not touched here, so callers pin and release it in their listener.
     */
    private void translateToBottom(final View viewToTranslate, Animator.AnimatorListener listener) {
        try {
            ViewPropertyAnimator animator = viewToTranslate.animate().translationY(height).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS);
            if (listener != null)
                animator.setListener(listener);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Unlike translateToTop, the start position is not reset; the view animates from wherever its
     * current translation puts it.
     */
    private void translateToOriginalPosition(final View viewToTranslate, final View parentView, Animator.AnimatorListener listener) {

        setMinHeightAsScreenHeight(parentView);
        try {
            if (listener != null) {
                viewToTranslate.animate().translationY(0).setInterpolator(new OvershootInterpolator(1)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(listener);
            } else {
                viewToTranslate.animate().translationY(0).setInterpolator(new OvershootInterpolator(1)).setDuration(SLIDE_UP_ANIMATION_DURATION_IN_MILLIS).setListener(new Animator.AnimatorListener() {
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
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Without the ordering flow, the calling screen is shown straight away. After ordering, the
     * confirmation animation and acceptance details appear, the content slides up after one
     * second, and a timer posted below switches to the calling screen a minute later.
     */
    public void setOrderPlacedCrystalScreen() {
        if (fromOrderingFlow) {
            // Extra top margin equal to the image-size difference balances the upward slide that
            // follows, so content ends where it started.
            if (mTab != null) {
                ((LinearLayout.LayoutParams) preAcceptanceInnerContainer.getLayoutParams()).setMargins(0, imageInitHeight - imageHeightLater, 0, 0);
                gifMovieView1.setBackgroundDrawable(getConfirmationDrawable());
                gifMovieView1.post(new Runnable() {
                    @Override
                    public void run() {
                        gifAnimation.start();
                    }
                });


                String message = ResourceUtils.getFormattedString(R.string.ordersdk_order_sent_waiting_for_confirmation, mTab.getRestaurant().getName());
                tvMainMessage.setText(message);

                // Without an acceptance-rate string both subtext lines are hidden; with one, both
                // lines are filled and shown.
                if (StringUtils.isBlank(mTab.getAcceptanceRateString())) {
                    tvSubtextMessage.setVisibility(View.GONE);
                    tvSubtextExtendedMessage.setVisibility(View.GONE);
                } else {

                    tvSubtextMessage.setText(ResourceUtils.getFormattedString(R.string.ordersdk_order_confirmation_rate_message, mTab.getRestaurant().getName()));
                    tvSubtextMessage.setVisibility(View.VISIBLE);

                    tvSubtextExtendedMessage.setText(ResourceUtils.getFormattedString(R.string.ordersdk_order_confirmation_rate, mTab.getAcceptanceRate(), mTab.getAcceptanceRateString()));
                    // The tab supplies the colour as hex without '#'; invalid values fall back to
                    // black instead of reaching Color.parseColor.
                    if (ZUtil.isValidColor("#" + mTab.getAcceptanceRateStringColor())) {
                        tvSubtextExtendedMessage.setTextColor(Color.parseColor("#" + mTab.getAcceptanceRateStringColor()));
                    } else {
                        tvSubtextExtendedMessage.setTextColor(ResourceUtils.getColor(R.color.color_black));
                    }
                    tvSubtextExtendedMessage.setVisibility(View.VISIBLE);
                }

                howItWorksContainer.setVisibility(View.GONE);

                // The how-it-works image is loaded while its container is still hidden, so it is
                // ready when the container slides in.
                ImageLoader.load(ivHowItWorks, null, "drawable://" + R.drawable.how_it_works);

                // Starting fully transparent and visible lets the half-second fade-in below reveal
                // the whole container.
                preAcceptanceContainer.setAlpha(0);
                preAcceptanceContainer.setVisibility(View.VISIBLE);

                try {
                    preAcceptanceContainer.animate().
                            alpha(1).setDuration(500).setListener(null);
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }


                // After one second the inner container and how-it-works start moving together, and
                // how-it-works then gets its own slide up from below the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        HashMap viewList = new HashMap<View, Animator.AnimatorListener>();
                        viewList.put(preAcceptanceInnerContainer, null);
                        viewList.put(howItWorksContainer, null);

                        performTranslateAnimation(viewList);

                        int duration = ANIMATION_DURATION_IN_MILLIS;


                        // The delay equals ANIMATION_DURATION_IN_MILLIS; the custom listener shows
                        // the container at start and releases the parent's minimum height at the
                        // end.
                        translateHowItWorksContainerToTop(howItWorksContainer, preAcceptanceContainer, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                howItWorksContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                setMinHeightAsZero(preAcceptanceContainer);

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }, duration);
                    }
                }, 1000);


            }

            // Nothing removes this callback, so the check inside decides whether the switch still
            // applies when it fires; it is posted even when mTab is null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Switches after the 60 s wait only while attached and the tab is still
                        // waiting for acceptance; any exception while switching is swallowed.
                        if (isAdded() && mTab != null && mTab.getStatus() == 1) {
                            setOrderPlacedNoConfirmationScreen();
                        }
                    } catch (Exception e) {
                        // do nothing
                    }

                }
            }, AUTO_DISMISS_WAITING_FOR_CONFIRMATION_SCREEN_TIME);
        } else {
            setOrderPlacedNoConfirmationScreen();
        }
    }

    /*
     * This method will be called if status of tab is STATUS_ORDER_CONFIRMED.
     */
    public void setPreEstimatedTimeScreen(PlacedOrderActivity.TAB_STATUS tabType) {
        // Looks up views inside the inflated confirmed layout, which must already be present.
        // Before-crystal mode shows the clock time of delivery; otherwise remaining minutes are
        // shown and the countdown starts, and the status decides whether the delivered question
        // also appears.
        View confirmScreenLayout = mGetView.findViewById(R.id.confirm_screen_layout);
        View singleButtonLayout = confirmScreenLayout.findViewById(R.id.single_button_layout);
        View timeInfoLayout = confirmScreenLayout.findViewById(R.id.time_info);


        ZTextView refundedCreditsText = (ZTextView) singleButtonLayout.findViewById(R.id.refunded_credits_text_message);

        ZTextView restaurantsMessage = (ZTextView) singleButtonLayout.findViewById(R.id.restaurants_message);
        ZTextView restaurantsMessageSubtext = (ZTextView) singleButtonLayout.findViewById(R.id.restaurants_message_subtext);
        ZOvalButton restaurantsButton = (ZOvalButton) singleButtonLayout.findViewById(R.id.restaurants_button);

        ZTextView orderTimeInfoText = (ZTextView) timeInfoLayout.findViewById(R.id.order_time_info);
        ZTextView deliveryTimeText = (ZTextView) timeInfoLayout.findViewById(R.id.delivery_time_text);

        fadeInView(timeInfoLayout);

        if (CommonLib.isPreCrystal) {
            orderTimeInfoText.setText(ResourceUtils.getString(R.string.ordersdk_estimated_delivery_time_string));
            // Timestamps are stored in seconds and multiplied by 1000 to get the milliseconds
            // Calendar expects.
            setTimeStringToView(deliveryTimeText, mTab.getDeliveryTimestamp() * 1000L);
        } else {
            orderTimeInfoText.setText(ResourceUtils.getString(R.string.ordersdk_time_remaining_string));

            long currentDate = new Date().getTime() / 1000;
            long timeInSeconds = mTab.getDeliveryTimestamp() - currentDate;

            // Same round-up as updateTimeLeft: 90 seconds left shows 2 minutes.
            int minutes = (int) Math.ceil((double) timeInSeconds / 60); // round up
            String timeLeftString = String.valueOf(minutes);

            // Only exactly "1" uses the singular string; zero and negative values use the plural
            // one.
            if (timeLeftString.equalsIgnoreCase("1")) {
                deliveryTimeText.setText(ResourceUtils.getFormattedString(R.string.ordersdk_one_min, timeLeftString));
            } else {
                deliveryTimeText.setText(ResourceUtils.getFormattedString(R.string.ordersdk_time_in_min, timeLeftString));
            }

            // Started on every call, replacing any earlier countdown chain.
            startOrderCountdownTimer();

            // More than ten minutes left shows only the time; under ten minutes also asks whether
            // the order has arrived.
            if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_MORE_THAN_10_BEFORE_TIME_UP) {
                singleButtonLayout.setVisibility(View.GONE);
            } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_LESS_THAN_10_BEFORE_TIME_UP) {

                // The help panel is closed so the question has room.
                if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                    animateCarretRotation(iconfontCaret, -180, 0, ANIMATION_DURATION_IN_MILLIS, null);
                    animateCollapseContainer(needHelpSubContainer);
                }

                refundedCreditsText.setVisibility(View.GONE);
                restaurantsMessage.setText(ResourceUtils.getString(R.string.ordersdk_ask_if_order_delivered));
                restaurantsButton.setOvalButtonText(ResourceUtils.getString(R.string.ordersdk_ans_if_order_delivered));

                restaurantsMessage.setVisibility(View.VISIBLE);
                restaurantsMessageSubtext.setVisibility(View.GONE);

                restaurantsButton.setVisibility(View.VISIBLE);
                restaurantsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The answer is sent and the countdown stopped before navigating away.
                        markOrderedAsDeliveredAsync(1);
                        if (mTimerHandler != null) {
                            mTimerHandler.removeCallbacks(runnable);
                        }

                        // When the panel is open, navigation to the rating screen waits for its
                        // collapse to finish; otherwise it happens at once. Both paths pass the
                        // happy experience flag.
                        if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                            Animation.AnimationListener listener = new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (mActivity instanceof PlacedOrderActivity) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("crystal_experience", "CrystalUserExperienceHappy");
                                        bundle.putBoolean("fromOrderingFlow", true);
                                        ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            };

                            animateCarretRotation(iconfontCaret, -180, 0, ANIMATION_DURATION_IN_MILLIS, listener);
                            animateCollapseContainer(needHelpSubContainer);
                        } else {
                            if (mActivity instanceof PlacedOrderActivity) {
                                Bundle bundle = new Bundle();
                                bundle.putString("crystal_experience", "CrystalUserExperienceHappy");
                                bundle.putBoolean("fromOrderingFlow", true);
                                ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                            }
                        }
                    }
                });

                ((RelativeLayout.LayoutParams) singleButtonLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), (int) ResourceUtils.getDimension(R.dimen.padding_big), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);

                // The layout is shown with a fade rather than appearing abruptly.
                fadeInView(singleButtonLayout);
            }
        }
    }

    /**
     * Follows the device's 24-hour setting; does nothing once the fragment is detached, and skips
     * the text if the view is null.
     */
    public void setTimeStringToView(final ZTextView zTextView, long timeStamp) {
        if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
            return;
        }
        boolean is24HourFormat = DateFormat.is24HourFormat(mActivity);
        String timeString;
        if (is24HourFormat) {
            timeString = getTimeIn24HourFormat(timeStamp);
        } else {
            timeString = getTimeIn12HourFormat(timeStamp);
        }
        if (zTextView != null) {
            zTextView.setText(timeString);
        }
    }

    /**
     * Hour of day and minute in the device's default time zone, each passed through ZUtil.pad and
     * joined by ':'.
     */
    public String getTimeIn24HourFormat(long timeStamp) {
        String result;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        result = ZUtil.pad(c.get(Calendar.HOUR_OF_DAY)) + ":" + ZUtil.pad(c.get(Calendar.MINUTE));
        return result;
    }

    /**
     * Calendar.HOUR runs 0 to 11, so noon reads as hour 0 PM and is turned into 12. Hour 0 in the
     * AM is turned into 12 as well.
     */
    public String getTimeIn12HourFormat(long timeStamp) {
        String result;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        // Calendar.AM_PM gives the suffix and Calendar.HOUR the 0-11 hour, so 21:05 becomes hour 9
        // with "PM".
        String AM_or_PM = c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        int hourInformat = c.get(Calendar.HOUR);
        if (hourInformat == 0)
            hourInformat = 12;
        result = ZUtil.pad(hourInformat) + ":" + ZUtil.pad(c.get(Calendar.MINUTE)) + " " + AM_or_PM;
        return result;
    }


    /**
     * Builds the confirmed screen from a fresh layout each call, replacing any earlier one.
     * On-time states, and every state in before-crystal mode, show the confirmation and may add
     * the share promo, review prompt or treats view; late states show the estimated time plus a
     * delivered question or restaurant-response steps.
     */
    public void setOrderConfirmedCrystalScreen(final PlacedOrderActivity.TAB_STATUS tabType) {

        // Stored here as well, because the negative answer calls this directly with
        // TAB_LATE_HELPLESS without going through initializeData.
        mCurrentTabStatus = tabType;

        // Scrolled to the top so the new layout is seen from its start.
        rootScrollView.smoothScrollTo(0, 0);
        if (mTab != null) {
            // The waiting animation would keep running on a hidden view otherwise.
            if (gifAnimation != null)
                gifAnimation.stop();
            preAcceptanceContainer.setVisibility(View.GONE);

            View rejectContainer = mGetView.findViewById(R.id.reject_screen_container);
            rejectContainer.setVisibility(View.GONE);

            // Inflated without a parent; it gets its layout params when added to the container
            // below.
            confirmView = mInflater.inflate(R.layout.ordering_crystal_confirmed_screen, null);
            needHelpContainer.setVisibility(View.VISIBLE);

            // With a usable restaurant phone, the pair of chat and call buttons is shown;
            // otherwise the lone chat button.
            if (restaurantContactNumberAvailable) {
                btnChatWithUsSingle.setVisibility(View.GONE);
                contactButtonsContainer.setVisibility(View.VISIBLE);
            } else {
                btnChatWithUsSingle.setVisibility(View.VISIBLE);
                contactButtonsContainer.setVisibility(View.GONE);
            }

            final ViewGroup confirmedContainer = (ViewGroup) mGetView.findViewById(R.id.confirmed_order_container);

            // Clearing first keeps exactly one confirmed layout in the container even when this
            // runs repeatedly.
            confirmedContainer.removeAllViews();
            confirmedContainer.addView(confirmView);
            confirmedContainer.setVisibility(View.VISIBLE);

            final ViewGroup confirmScreenLayout = (ViewGroup) confirmedContainer.findViewById(R.id.confirm_screen_layout);

            // The review view reports its events back to this fragment through the listener
            // methods at the end of the class.
            enterReviewView = new EnterReviewView(this, mActivity);
            EnterReviewViewData enterReviewViewData = mTab.getEnterReviewViewData();
            if (enterReviewViewData != null) {
                enterReviewView.initView(enterReviewViewData);
                enterReviewView.setVisibility(View.GONE);
                // Added hidden under the time row; showHardPromptTwo reveals it. The params cast
                // relies on the confirm layout being a RelativeLayout.
                confirmScreenLayout.addView(enterReviewView);

                ((RelativeLayout.LayoutParams) enterReviewView.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, confirmView.findViewById(R.id.time_info).getId());
            }

            // Every lookup below targets the freshly inflated layout, so listeners set here die
            // with it on the next render.
            final View confirmedMessageLayout = confirmView.findViewById(R.id.confirmed_message_layout);
            final View orderingCrystalQuestionLayout = confirmView.findViewById(R.id.ordering_crystal_question_layout);
            final View singleButtonLayout = confirmView.findViewById(R.id.single_button_layout);
            final View timeInfoLayout = confirmView.findViewById(R.id.time_info);
            final View sharePromoView = confirmView.findViewById(R.id.ordering_crystal_share_promo_container);
            final View treatsMembershipConfirmedLayout = confirmView.findViewById(R.id.treats_membership_confirmed_layout);

            final ImageView confirmedOrderImage = (ImageView) confirmedMessageLayout.findViewById(R.id.confirmed_order_image);
            final ZTextView confirmedMessageTextView = (ZTextView) confirmedMessageLayout.findViewById(R.id.confirmed_message_textview);
            final ZSeparator confirmSeperator = (ZSeparator) confirmedMessageLayout.findViewById(R.id.confirm_seperator);

            final ImageView treatsHeaderImage = (ImageView) treatsMembershipConfirmedLayout.findViewById(R.id.iv_message_header_image);
            final ZTextView treatsMainMessage = (ZTextView) treatsMembershipConfirmedLayout.findViewById(R.id.tv_main_message);
            final ZTextView treatsSubtextMessage = (ZTextView) treatsMembershipConfirmedLayout.findViewById(R.id.tv_subtext_message);
            final ZTextView treatsSubtextExtendedMessage = (ZTextView) treatsMembershipConfirmedLayout.findViewById(R.id.tv_subtext_extended_message);

            final ImageView orderQuestionImage = (ImageView) orderingCrystalQuestionLayout.findViewById(R.id.order_question_image);
            // The question image is always shown at the later, smaller size.
            orderQuestionImage.getLayoutParams().height = imageHeightLater;
            orderQuestionImage.getLayoutParams().width = imageWidthLater;
            final ZTextView orderQuestionText = (ZTextView) orderingCrystalQuestionLayout.findViewById(R.id.order_question);
            final ZOvalButton positiveButton = (ZOvalButton) orderingCrystalQuestionLayout.findViewById(R.id.positive_button);
            final ZOvalButton negativeButton = (ZOvalButton) orderingCrystalQuestionLayout.findViewById(R.id.negative_button);

            if (positiveButton != null) {
                positiveButton.setOvalButtonText(ResourceUtils.getFormattedString(R.string.ordersdk_yes_lowercase, ZUtil.getEmoji(ZUtil.EMOJI.SMILING_FACE_WITH_SUNGLASSES)));
            }
            if (negativeButton != null) {
                negativeButton.setOvalButtonText(ResourceUtils.getFormattedString(R.string.ordersdk_no_lowercase, ZUtil.getEmoji(ZUtil.EMOJI.FLUSHED_FACE)));
            }

            final ZTextView refundedCreditsText = (ZTextView) singleButtonLayout.findViewById(R.id.refunded_credits_text_message);
            final ZTextView restaurantsMessage = (ZTextView) singleButtonLayout.findViewById(R.id.restaurants_message);
            final ZTextView restaurantsMessageSubtext = (ZTextView) singleButtonLayout.findViewById(R.id.restaurants_message_subtext);
            final ZOvalButton restaurantsButton = (ZOvalButton) singleButtonLayout.findViewById(R.id.restaurants_button);

            final ZTextView orderTimeInfoText = (ZTextView) timeInfoLayout.findViewById(R.id.order_time_info);
            ZTextView deliveryTimeText = (ZTextView) timeInfoLayout.findViewById(R.id.delivery_time_text);

            // Runs after the layout is added, because it finds time_info through the fragment's
            // root view.
            updateDeliveryTimeline();
            // Before-crystal mode always takes this on-time branch, whatever the status.
            if (CommonLib.isPreCrystal || tabType == PlacedOrderActivity.TAB_STATUS.TAB_MORE_THAN_10_BEFORE_TIME_UP || tabType == PlacedOrderActivity.TAB_STATUS.TAB_LESS_THAN_10_BEFORE_TIME_UP) {

                if (mTab.getStatusText() != null && mTab.getStatusText().trim().length() > 0) {
                    confirmedMessageTextView.setText(mTab.getStatusText());
                }

                // On the first confirmed render the panel is closed instantly (duration 0); later
                // renders keep the user's choice.
                if (!isConfirmedCrystalStateTraversed) {
                    animateCarretRotation(iconfontCaret, -180, 0, 0, null);
                    needHelpSubContainer.setVisibility(View.GONE);
                }

                // Everything but the confirmation message starts hidden; setPreEstimatedTimeScreen
                // and the promo or prompt flows reveal the rest.
                singleButtonLayout.setVisibility(View.GONE);
                timeInfoLayout.setVisibility(View.GONE);
                orderingCrystalQuestionLayout.setVisibility(View.GONE);
                sharePromoView.setVisibility(View.GONE);

                confirmedContainer.setVisibility(View.VISIBLE);

                fadeInView(confirmedMessageLayout);

                // A plan counts only when the tab says one was purchased and has non-blank dish
                // text.
                boolean hasTreatsPlan = mTab.isPlanPurchased() && !StringUtils.isBlank(mTab.getTreatDishDisplayText()) ? true : false;

                boolean canShowSharePromoView = true;
                // Under ten minutes the promo is not offered, and the treats and review views are
                // hidden; a visible promo is retracted through setUpSharePromoView.
                if (!CommonLib.isPreCrystal &&
                        tabType == PlacedOrderActivity.TAB_STATUS.TAB_LESS_THAN_10_BEFORE_TIME_UP) {
                    canShowSharePromoView = false;
                    if (treatsMembershipConfirmedLayout.getVisibility() == View.VISIBLE) {
                        treatsMembershipConfirmedLayout.setVisibility(View.GONE);
                    }
                    if (enterReviewView.getVisibility() == View.VISIBLE) {
                        enterReviewView.setVisibility(View.GONE);
                    }
                    if (sharePromoView.getVisibility() == View.VISIBLE) {
                        setUpSharePromoView(tabType, true);
                    }
                }

                long sharePromoAnimationWaitingTime;
                // Animated when opened from the ordering flow or when updateTimeLeft triggered the
                // re-render; otherwise the settled layout appears immediately.
                boolean configChanged = fromOrderingFlow || mInitiateAnimationFlag ? true : false;
                if (!configChanged) {

                    // Settled path: the image is shown at its final smaller size and the time
                    // section is filled at once.
                    confirmedOrderImage.getLayoutParams().height = imageHeightLater;
                    confirmedOrderImage.getLayoutParams().width = imageWidthLater;
                    ImageLoader.load(confirmedOrderImage, null, "drawable://" + R.drawable.order_confirmed);

                    setPreEstimatedTimeScreen(tabType);
                    sharePromoAnimationWaitingTime = SHARE_PROMO_VIEW_ON_RENTERED_CRYSTAL_FLOW_TIME;
                } else {

                    // Animated path: the image starts large; a second later it shrinks while the
                    // message, separator and sections slide up to close the gap.
                    confirmedOrderImage.getLayoutParams().height = imageInitHeight;
                    confirmedOrderImage.getLayoutParams().width = imageInitWidth;
                    ImageLoader.load(confirmedOrderImage, null, "drawable://" + R.drawable.order_confirmed);

                    // The time section is filled only when the image shrink ends, after the layout
                    // has moved.
                    final AnimatorListener animListener = new AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            setPreEstimatedTimeScreen(tabType);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    };

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<View> imageViewList = new ArrayList<>();
                            imageViewList.add(confirmedOrderImage);
                            performScaleDownAnimation(imageViewList, animListener);

                            ArrayList<View> slidingViewList = new ArrayList<>();
                            slidingViewList.add(confirmedMessageTextView);
                            slidingViewList.add(confirmSeperator);
                            slidingViewList.add(orderingCrystalQuestionLayout);
                            slidingViewList.add(singleButtonLayout);
                            slidingViewList.add(timeInfoLayout);
                            slidingViewList.add(sharePromoView);
                            slidingViewList.add(enterReviewView);
                            slidingViewList.add(treatsMembershipConfirmedLayout);

                            // No listener here, so only the image's listener triggers
                            // setPreEstimatedTimeScreen.
                            performTranslateAnimation(slidingViewList, null);
                        }
                    }, 1000);

                    // The promo waits a full minute after an animated confirmation, but only two
                    // seconds on the settled path.
                    sharePromoAnimationWaitingTime = SHARE_PROMO_VIEW_ON_ORDER_CONFIRMATION_TIME;
                }

                // The promo is skipped when the review prompt applies, when a plan was bought, or
                // under ten minutes.
                boolean isConditionForSharePromoSatisfied = !hasReviewExperimentAndisConsumerApp() && !hasTreatsPlan && canShowSharePromoView;

                // Before-crystal mode never schedules the promo; the delayed call still re-checks
                // the order and preferences when it fires.
                if (!CommonLib.isPreCrystal &&
                        isConditionForSharePromoSatisfied) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUpSharePromoView(tabType, false);
                        }
                    }, sharePromoAnimationWaitingTime);
                }

                // Created only once per order, so a false stored after submitting or postponing is
                // not turned back to true on later renders.
                if (!PreferencesManager.containsKey(HARD_PROMPT_TWO + mTab.getId())) {
                    PreferencesManager.putBoolean(String.format("%s%s", HARD_PROMPT_TWO, mTab.getId()), true);
                }

                // The prompt replaces the promo, question and button sections and appears after
                // the delay in showHardPromptTwo.
                if (shouldShowReviewPrompt(tabType) && !hasTreatsPlan) {
                    ZTracker.hardPromptTwoShownPlaceOrder(String.valueOf(mTab.getRestaurant().getId()));

                    singleButtonLayout.setVisibility(View.GONE);
                    orderingCrystalQuestionLayout.setVisibility(View.GONE);
                    sharePromoView.setVisibility(View.GONE);

                    confirmedContainer.setVisibility(View.VISIBLE);

                    fadeInView(confirmedMessageLayout);
                    showHardPromptTwo(fromOrderingFlow);
                }

                // A purchased plan shows its own confirmation instead of the promo, question and
                // button sections.
                if (hasTreatsPlan) {
                    singleButtonLayout.setVisibility(View.GONE);
                    orderingCrystalQuestionLayout.setVisibility(View.GONE);
                    sharePromoView.setVisibility(View.GONE);

                    confirmedContainer.setVisibility(View.VISIBLE);
                    fadeInView(confirmedMessageLayout);
                    showTreatsPlanPurchasedView();
                }

            } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_LATE_IF_DELIVERED || tabType == PlacedOrderActivity.TAB_STATUS.TAB_LATE_HELPLESS) {

                // Late states do not count down, so any running countdown is stopped.
                if (mTimerHandler != null) {
                    mTimerHandler.removeCallbacks(runnable);
                }

                boolean configChanged = fromOrderingFlow || mInitiateAnimationFlag ? true : false;
                // Settled path hides the confirmation message at once; the animated path shows it,
                // then fades and shrinks it away so the time row moves up.
                if (!configChanged) {
                    confirmedMessageLayout.setVisibility(View.GONE);

                    timeInfoLayout.setVisibility(View.VISIBLE);
                    fadeInView(timeInfoLayout);
                } else {
                    // The status text replaces the default confirmation message only when
                    // non-blank.
                    if (mTab.getStatusText() != null && mTab.getStatusText().trim().length() > 0) {
                        confirmedMessageTextView.setText(mTab.getStatusText());
                    }

                    ImageLoader.load(confirmedOrderImage, null, "drawable://" + R.drawable.order_confirmed);

                    confirmedMessageLayout.setVisibility(View.VISIBLE);
                    timeInfoLayout.setVisibility(View.VISIBLE);
                    fadeOutView(confirmedMessageLayout);
                    scaleIntoOblivion(confirmedMessageLayout);
                }

                // The first late render opens the help panel instantly so help is offered straight
                // away.
                if (!isConfirmedCrystalStateTraversed) {
                    animateCarretRotation(iconfontCaret, 0, -180, 0, null);
                    needHelpSubContainer.setVisibility(View.VISIBLE);
                }

                // TAB_LATE_IF_DELIVERED asks whether the order arrived: yes sends 1 and goes to
                // rating; no sends 0 and rebuilds the screen as TAB_LATE_HELPLESS.
                if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_LATE_IF_DELIVERED) {

                    singleButtonLayout.setVisibility(View.GONE);

                    orderQuestionText.setText(ResourceUtils.getString(R.string.ordersdk_ask_if_received_order));
                    ImageLoader.load(orderQuestionImage, null, "drawable://" + R.drawable.your_ordered_delivered);
                    orderTimeInfoText.setText(ResourceUtils.getString(R.string.ordersdk_estimated_delivery_time_string));
                    setTimeStringToView(deliveryTimeText, mTab.getDeliveryTimestamp() * 1000L);

                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markOrderedAsDeliveredAsync(1);

                            fadeOutView(orderingCrystalQuestionLayout);
                            // Yes opens the help panel if it is closed and navigates when that
                            // expansion ends, otherwise at once, with the unknown experience flag.
                            if (needHelpSubContainer.getVisibility() == View.GONE) {
                                Animation.AnimationListener listener = new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (!DeviceUtils.isActivityFinishing(mActivity)) {
                                            if (mActivity instanceof PlacedOrderActivity) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("crystal_experience", "CrystalUserExperienceUnknown");
                                                bundle.putBoolean("fromOrderingFlow", true);
                                                ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                };

                                animateCarretRotation(iconfontCaret, 0, -180, ANIMATION_DURATION_IN_MILLIS, listener);
                                animateExpandContainer(needHelpSubContainer);
                            } else {
                                if (!DeviceUtils.isActivityFinishing(mActivity)) {
                                    if (mActivity instanceof PlacedOrderActivity) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("crystal_experience", "CrystalUserExperienceUnknown");
                                        bundle.putBoolean("fromOrderingFlow", true);
                                        ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                                    }
                                }
                            }
                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markOrderedAsDeliveredAsync(0);

                            fadeOutView(orderingCrystalQuestionLayout);
                            mShowCallingTheRestaurantState = true;
                            // The flag makes the rebuilt TAB_LATE_HELPLESS screen begin with the
                            // restaurant-response step.
                            setOrderConfirmedCrystalScreen(PlacedOrderActivity.TAB_STATUS.TAB_LATE_HELPLESS);
                        }
                    });
                    ((RelativeLayout.LayoutParams) singleButtonLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                    ((RelativeLayout.LayoutParams) orderingCrystalQuestionLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);

                    // INVISIBLE keeps the question's space in layout, so centring measures it
                    // before it slides in.
                    orderingCrystalQuestionLayout.setVisibility(View.INVISIBLE);

                    // Posted so the measurement happens after layout. If the panel is open the
                    // question is centred and slid up now; otherwise the panel expands first and
                    // the same steps run when it finishes.
                    rootScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                                ArrayList<View> viewContainer = new ArrayList<View>();
                                if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                    viewContainer.add(rootScrollView.findViewById(R.id.single_button_layout));
                                if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                    viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                bringToCenter(viewContainer);
                                orderingCrystalQuestionLayout.setVisibility(View.VISIBLE);
                                translateToTop(orderingCrystalQuestionLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                            } else {
                                Animation.AnimationListener listener = new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ArrayList<View> viewContainer = new ArrayList<View>();
                                        if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                            viewContainer.add(rootScrollView.findViewById(R.id.single_button_layout));
                                        if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                            viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                        bringToCenter(viewContainer);
                                        orderingCrystalQuestionLayout.setVisibility(View.VISIBLE);
                                        translateToTop(orderingCrystalQuestionLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                };

                                animateCarretRotation(iconfontCaret, 0, -180, ANIMATION_DURATION_IN_MILLIS, listener);
                                animateExpandContainer(needHelpSubContainer);
                            }
                        }
                    });

                } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_LATE_HELPLESS) {

                    // TAB_LATE_HELPLESS shows the estimated clock time and the single-button
                    // section instead of the question.
                    orderTimeInfoText.setText(ResourceUtils.getString(R.string.ordersdk_estimated_delivery_time_string));
                    setTimeStringToView(deliveryTimeText, mTab.getDeliveryTimestamp() * 1000L);

                    orderingCrystalQuestionLayout.setVisibility(View.GONE);

                    refundedCreditsText.setVisibility(View.GONE);

                    // Two-step variant: first the not-delivered text and a response button;
                    // tapping it swaps in the late-delivery title, subtitle and a delivered
                    // button.
                    if (mShowCallingTheRestaurantState) {

                        if (!StringUtils.isBlank(mTab.getCrystalNotDeliveredText())) {
                            restaurantsMessage.setText(mTab.getCrystalNotDeliveredText());
                        }

                        restaurantsMessage.setVisibility(View.VISIBLE);
                        restaurantsMessageSubtext.setVisibility(View.GONE);
                        restaurantsButton.setOvalButtonText(ResourceUtils.getString(R.string.ordersdk_calling_restaurant_response_button));
                        // Second step built inside the slide-out end callback, so the texts change
                        // while the section is off screen.
                        restaurantsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The page is pinned to screen height while the section is away,
                                // then released once it has been swapped.
                                setMinHeightAsScreenHeight(mGetView.findViewById(R.id.confirm_screen_layout));
                                translateToBottom(singleButtonLayout, new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        mGetView.findViewById(R.id.confirm_screen_layout).setMinimumHeight(height);
                                        singleButtonLayout.setTranslationY(height);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                        setMinHeightAsZero(mGetView.findViewById(R.id.confirm_screen_layout));

                                        if (!StringUtils.isBlank(mTab.getCrystalDeliveredLateTitle())) {
                                            restaurantsMessage.setText(mTab.getCrystalDeliveredLateTitle());
                                        }
                                        if (!StringUtils.isBlank(mTab.getCrystalDeliveredLateSubtitle())) {
                                            restaurantsMessageSubtext.setText(mTab.getCrystalDeliveredLateSubtitle());
                                        }
                                        restaurantsMessageSubtext.setVisibility(View.VISIBLE);
                                        restaurantsButton.setOvalButtonText(ResourceUtils.getString(R.string.ordersdk_ans_if_order_delivered));

                                        ((RelativeLayout.LayoutParams) orderingCrystalQuestionLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                                        ((RelativeLayout.LayoutParams) singleButtonLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);

                                        rootScrollInnerContainer.requestLayout();
                                        singleButtonLayout.requestLayout();

                                        // Hidden but kept in layout so it can be centred before it
                                        // slides back up.
                                        singleButtonLayout.setVisibility(View.INVISIBLE);

                                        rootScrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                                                    ArrayList<View> viewContainer = new ArrayList<View>();
                                                    if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                                        viewContainer.add(singleButtonLayout);
                                                    if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                                        viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                                    bringToCenter(viewContainer);
                                                    singleButtonLayout.setVisibility(View.VISIBLE);
                                                    translateToTop(singleButtonLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                                                } else {
                                                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            ArrayList<View> viewContainer = new ArrayList<View>();
                                                            if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                                                viewContainer.add(singleButtonLayout);
                                                            if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                                                viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                                            bringToCenter(viewContainer);
                                                            singleButtonLayout.setVisibility(View.VISIBLE);
                                                            translateToTop(singleButtonLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }
                                                    };

                                                    animateCarretRotation(iconfontCaret, 0, -180, ANIMATION_DURATION_IN_MILLIS, listener);
                                                    animateExpandContainer(needHelpSubContainer);
                                                }
                                            }
                                        });

                                        // The delivered button sends 1, fades the section and goes
                                        // to rating with the neutral experience flag, after
                                        // closing the help panel if it is open.
                                        restaurantsButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                markOrderedAsDeliveredAsync(1);

                                                fadeOutView(singleButtonLayout);
                                                if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                                                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            if (!DeviceUtils.isActivityFinishing(mActivity)) {
                                                                if (mActivity instanceof PlacedOrderActivity) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("crystal_experience", "CrystalUserExperienceNeutral");
                                                                    bundle.putBoolean("fromOrderingFlow", true);
                                                                    ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }
                                                    };

                                                    animateCarretRotation(iconfontCaret, -180, 0, ANIMATION_DURATION_IN_MILLIS, listener);
                                                    animateCollapseContainer(needHelpSubContainer);
                                                } else {
                                                    if (!DeviceUtils.isActivityFinishing(mActivity)) {
                                                        if (mActivity instanceof PlacedOrderActivity) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("crystal_experience", "CrystalUserExperienceNeutral");
                                                            bundle.putBoolean("fromOrderingFlow", true);
                                                            ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                setMinHeightAsZero(mGetView.findViewById(R.id.confirm_screen_layout));
                            }
                        });

                        ((RelativeLayout.LayoutParams) orderingCrystalQuestionLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                        ((RelativeLayout.LayoutParams) singleButtonLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                        // First step: the section is kept in layout but invisible, then centred
                        // and slid in once layout has run.
                        singleButtonLayout.setVisibility(View.INVISIBLE);

                        rootScrollView.post(new Runnable() {
                            @Override
                            public void run() {

                                if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                                    ArrayList<View> viewContainer = new ArrayList<View>();
                                    if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                        viewContainer.add(singleButtonLayout);
                                    if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                        viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                    bringToCenter(viewContainer);
                                    singleButtonLayout.setVisibility(View.VISIBLE);
                                    translateToTop(singleButtonLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                                } else {
                                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ArrayList<View> viewContainer = new ArrayList<View>();
                                            if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                                viewContainer.add(singleButtonLayout);
                                            if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                                viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                            bringToCenter(viewContainer);
                                            singleButtonLayout.setVisibility(View.VISIBLE);
                                            translateToTop(singleButtonLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    };

                                    animateCarretRotation(iconfontCaret, 0, -180, ANIMATION_DURATION_IN_MILLIS, listener);
                                    animateExpandContainer(needHelpSubContainer);
                                }
                            }
                        });

                    } else {

                        // Without the response step, the late-delivery title, subtitle and
                        // delivered button are shown directly; blank tab texts leave the layout
                        // defaults.
                        setMinHeightAsZero(mGetView.findViewById(R.id.confirm_screen_layout));

                        if (!StringUtils.isBlank(mTab.getCrystalDeliveredLateTitle())) {
                            restaurantsMessage.setText(mTab.getCrystalDeliveredLateTitle());
                        }
                        if (!StringUtils.isBlank(mTab.getCrystalDeliveredLateSubtitle())) {
                            restaurantsMessageSubtext.setText(mTab.getCrystalDeliveredLateSubtitle());
                        }
                        restaurantsMessageSubtext.setVisibility(View.VISIBLE);
                        restaurantsButton.setOvalButtonText(ResourceUtils.getString(R.string.ordersdk_ans_if_order_delivered));

                        ((RelativeLayout.LayoutParams) orderingCrystalQuestionLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                        ((RelativeLayout.LayoutParams) singleButtonLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);

                        rootScrollInnerContainer.requestLayout();
                        singleButtonLayout.requestLayout();

                        singleButtonLayout.setVisibility(View.INVISIBLE);

                        rootScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                                    ArrayList<View> viewContainer = new ArrayList<View>();
                                    if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                        viewContainer.add(singleButtonLayout);
                                    if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                        viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                    bringToCenter(viewContainer);
                                    singleButtonLayout.setVisibility(View.VISIBLE);
                                    translateToTop(singleButtonLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                                } else {
                                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ArrayList<View> viewContainer = new ArrayList<View>();
                                            if (rootScrollView.findViewById(R.id.single_button_layout) != null)
                                                viewContainer.add(singleButtonLayout);
                                            if (rootScrollView.findViewById(R.id.ordering_crystal_question_layout) != null)
                                                viewContainer.add(rootScrollView.findViewById(R.id.ordering_crystal_question_layout));

                                            bringToCenter(viewContainer);
                                            singleButtonLayout.setVisibility(View.VISIBLE);
                                            translateToTop(singleButtonLayout, mGetView.findViewById(R.id.confirm_screen_layout), null);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    };

                                    animateCarretRotation(iconfontCaret, 0, -180, ANIMATION_DURATION_IN_MILLIS, listener);
                                    animateExpandContainer(needHelpSubContainer);
                                }
                            }
                        });

                        // Same delivered action as in the two-step variant: send 1, fade out,
                        // close an open help panel, then open rating with the neutral flag.
                        restaurantsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                markOrderedAsDeliveredAsync(1);

                                fadeOutView(singleButtonLayout);
                                if (needHelpSubContainer.getVisibility() == View.VISIBLE) {
                                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            if (!DeviceUtils.isActivityFinishing(mActivity)) {
                                                if (mActivity instanceof PlacedOrderActivity) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("crystal_experience", "CrystalUserExperienceNeutral");
                                                    bundle.putBoolean("fromOrderingFlow", true);
                                                    ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    };

                                    animateCarretRotation(iconfontCaret, -180, 0, ANIMATION_DURATION_IN_MILLIS, listener);
                                    animateCollapseContainer(needHelpSubContainer);
                                } else {
                                    if (!DeviceUtils.isActivityFinishing(mActivity)) {
                                        if (mActivity instanceof PlacedOrderActivity) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("crystal_experience", "CrystalUserExperienceNeutral");
                                            bundle.putBoolean("fromOrderingFlow", true);
                                            ((PlacedOrderActivity) mActivity).navigateToRateOrderFragment(bundle);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * True only for more than ten minutes left, when the review flag applies, the tab has review
     * data meant for the order flow, and the per-order prompt key exists and is true.
     */
    private boolean shouldShowReviewPrompt(PlacedOrderActivity.TAB_STATUS tabType) {
        return mTab != null &&
                hasReviewExperimentAndisConsumerApp() &&
                tabType == PlacedOrderActivity.TAB_STATUS.TAB_MORE_THAN_10_BEFORE_TIME_UP &&
                mTab.getEnterReviewViewData() != null &&
                mTab.getEnterReviewViewData().isDuringOrderFlow() &&
                PreferencesManager.containsKey(HARD_PROMPT_TWO + mTab.getId()) &&
                PreferencesManager.getBoolean(HARD_PROMPT_TWO + mTab.getId(), true);
    }

    /**
     * Reads mTab without a null check, so callers must have a tab.
     */
    private boolean hasReviewExperimentAndisConsumerApp() {
        return mTab.isHardPromptTwo() && !OrderSDK.getInstance().isDefaultApp();
    }

    /**
     * After the delay the confirmation message collapses; when it is gone the review view slides
     * up from below and is centred. The parameter receives fromOrderingFlow.
     */
    private void showHardPromptTwo(boolean configChanged) {
        final View confirmedMessageLayout = confirmView.findViewById(R.id.confirmed_message_layout);
        final View timeInfoLayout = confirmView.findViewById(R.id.time_info);

        // wait longer before showing the prompt when coming from the ordering flow
        final long delay = configChanged ? 10000L : 2000L;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The time row's upward shift is dropped as the message above it collapses, so the
                // row follows the new layout.
                animateCollapseContainer(confirmedMessageLayout, 0, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        timeInfoLayout.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        enterReviewView.setVisibility(View.VISIBLE);
                        translateToTop(enterReviewView, confirmView, null);

                        rootScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<View> viewContainer = new ArrayList<View>();

                                viewContainer.add(enterReviewView);
                                bringToCenter(viewContainer);
                                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) enterReviewView.getLayoutParams();
                                // bringToCenter sets padding_side as side margins; they are zeroed
                                // here so the review view spans the full width while keeping the
                                // computed top margin.
                                layoutParams.setMargins(0, layoutParams.topMargin, 0, layoutParams.bottomMargin);
                                enterReviewView.setLayoutParams(layoutParams);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, delay);
    }

    /**
     * Either retracts the promo if it is on screen or shows it for the first time. Any click, the
     * status moving on, or a marker from an earlier showing leads to retraction on the next call.
     */
    private void setUpSharePromoView(final PlacedOrderActivity.TAB_STATUS tabType, boolean isAfterButtonClick) {
        if (mGetView == null) {
            return;
        }

        final View confirmScreenLayout = mGetView.findViewById(R.id.confirm_screen_layout);
        final View sharePromoView = confirmScreenLayout.findViewById(R.id.ordering_crystal_share_promo_container);
        final ZOvalButton positiveButton = (ZOvalButton) sharePromoView.findViewById(R.id.positive_button);
        ZOvalButton negativeButton = (ZOvalButton) sharePromoView.findViewById(R.id.negative_button);

        final View confirmedMessageLayout = confirmScreenLayout.findViewById(R.id.confirmed_message_layout);
        final View timeInfoLayout = confirmScreenLayout.findViewById(R.id.time_info);

        // For tab id "77" the marker value is "share_promo_already_shown_for_tab_77". It is stored
        // under one fixed key, so only the latest order shown is remembered.
        final String uuid = "share_promo_already_shown_for_tab_" + mTab.getId();
        final boolean isSharePromoViewAlreadyShown = uuid.equals(prefs.getString("share_promo_already_shown_for_tab", ""));

        // Retract when called after a click, already shown for this order, the order has no
        // referral, a share was ever clicked on this device, or the status is not more than ten
        // minutes left.
        if(isAfterButtonClick || isSharePromoViewAlreadyShown || !mTab.isShouldShowReferral() || mTab.getReferralData() == null ||
                prefs.getBoolean("share_promo_button_already_clicked", false) || tabType != PlacedOrderActivity.TAB_STATUS.TAB_MORE_THAN_10_BEFORE_TIME_UP) {
            // An invisible promo needs no retraction, so nothing happens then.
            if (sharePromoView.getVisibility() == View.VISIBLE) {
                translateToBottom(sharePromoView, new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                        setMinHeightAsScreenHeight(confirmScreenLayout);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        setMinHeightAsZero(confirmScreenLayout);

                        animateExpandContainer(confirmedMessageLayout, 0, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the message re-expands, the time row gets back its upward
                                // shift of the image-size difference.
                                timeInfoLayout.setTranslationY(-(imageInitHeight - imageHeightLater));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        sharePromoView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
            }
        } else {       //  first time show of sharePromo view.
            final Referral referral = mTab.getReferralData();
            assignValuesToReferralViews(sharePromoView, referral);
            // commit writes synchronously, so the marker is stored before the promo appears.
            prefs.edit().putString("share_promo_already_shown_for_tab", uuid).commit();

            // A share click is remembered for every order, opens the system share chooser with the
            // referral text, then retracts the promo.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("share_promo_button_already_clicked", true).commit();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, referral.getShareText());
                    startActivity(Intent.createChooser(sendIntent, ResourceUtils.getString(R.string.share_via)));

                    setUpSharePromoView(tabType, true);
                }
            });


            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUpSharePromoView(tabType, true);
                }
            });

            // Posted so the height is reduced after the current layout pass, by the image-size
            // difference.
            confirmedMessageLayout.post(new Runnable() {
                @Override
                public void run() {
                    confirmedMessageLayout.getLayoutParams().height = confirmedMessageLayout.getLayoutParams().height - (imageInitHeight - imageHeightLater);
                }
            });

            // The message collapses to make room; when it finishes, the promo slides up from below
            // and is centred.
            animateCollapseContainer(confirmedMessageLayout, 0, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    timeInfoLayout.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sharePromoView.setVisibility(View.VISIBLE);
                    translateToTop(sharePromoView, confirmView, null);

                    rootScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<View> viewContainer = new ArrayList<View>();

                            viewContainer.add(sharePromoView);
                            bringToCenter(viewContainer);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Fills the treats confirmation from the tab and fades it in half a second later. Needs the
     * confirmed layout to exist, because it searches confirmView.
     */
    private void showTreatsPlanPurchasedView() {
        final View treatsMembershipConfirmedLayout = confirmView.findViewById(R.id.treats_membership_confirmed_layout);
        final ImageView treatsHeaderImage = (ImageView) treatsMembershipConfirmedLayout.findViewById(R.id.iv_message_header_image);
        final ZTextView treatsMainMessage = (ZTextView) treatsMembershipConfirmedLayout.findViewById(R.id.tv_main_message);
        final ZTextView treatsSubtextMessage = (ZTextView) treatsMembershipConfirmedLayout.findViewById(R.id.tv_subtext_message);
        final ZTextView treatsSubtextExtendedMessage = (ZTextView) treatsMembershipConfirmedLayout.findViewById(R.id.tv_subtext_extended_message);


        ImageLoader.load(treatsHeaderImage, null, "drawable://" + R.drawable.treats_subscription_purchase_confirmed_icon);

        treatsMainMessage.setText(ResourceUtils.getString(R.string.ordersdk_treats_membership_confirmed_message));
        if (!StringUtils.isBlank(mTab.getTreatDishDisplayText())) {
            treatsSubtextMessage.setText(mTab.getTreatDishDisplayText());
            treatsSubtextMessage.setVisibility(View.VISIBLE);
        } else {
            treatsSubtextMessage.setVisibility(View.GONE);
        }

        // The details link appears only with a subscription URL; otherwise the extra line is
        // hidden.
        if (!StringUtils.isBlank(mTab.getTreatsSubscriptionUrl())) {
            final Uri uri = Uri.parse(mTab.getTreatsSubscriptionUrl());

            treatsSubtextExtendedMessage.setVisibility(View.VISIBLE);
            treatsSubtextExtendedMessage.setTextColor(ResourceUtils.getColor(R.color.color_red));
            treatsSubtextExtendedMessage.setText(ResourceUtils.getString(R.string.ordersdk_treats_see_membership_details));

            treatsSubtextExtendedMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded() && !DeviceUtils.isActivityFinishing(mActivity)) {
                        // The target screen class depends on the URI; the title comes URL-decoded
                        // from its navigation_bar_title query parameter.
                        Intent webViewnentent = new Intent(mActivity, ZUtil.getClassForWebViewNavigationType(uri));
                        webViewnentent.putExtra("url", mTab.getTreatsSubscriptionUrl());
                        webViewnentent.putExtra("title", StringUtils.urlDecode(uri.getQueryParameter("navigation_bar_title")));
                        startActivity(webViewnentent);

                        AnalyticsTracker.track(AnalyticsEventBuilder.newEvent()
                                .setName("O2CrystalSeeMembershipDetails")
                                .setValue1(String.valueOf(mTabId))
                                .build());
                    }
                }
            });

        } else {
            treatsSubtextExtendedMessage.setVisibility(View.GONE);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInView(treatsMembershipConfirmedLayout);
            }
        }, 500);
    }

    /**
     * Blank referral fields leave the layout's default texts in place; the description gets a
     * smiling emoji appended.
     */
    private void assignValuesToReferralViews(View referralView, final Referral data) {
        if (referralView != null) {
            ZTextView titleTextView = (ZTextView) referralView.findViewById(R.id.free_meal_title);
            ZTextView descriptionTextView = (ZTextView) referralView.findViewById(R.id.free_meal_desc);
            ZTextView promocodeTextView = (ZTextView) referralView.findViewById(R.id.free_meal_promocode_text);
            RoundedImageView promocodeImageView = (RoundedImageView) referralView.findViewById(R.id.free_meal_promocode_image);
            View promocodeContainer = referralView.findViewById(R.id.free_meal_promocode_text_container);

            if (!StringUtils.isBlank(data.getTitle())) {
                titleTextView.setText(data.getTitle());
            }

            if (!StringUtils.isBlank(data.getDescription())) {
                descriptionTextView.setText(data.getDescription() + " " + ZUtil.getEmoji(ZUtil.EMOJI.SMILING_FACE_WITH_SMILING_EYES));
            }

            if (!StringUtils.isBlank(data.getPromoCode())) {
                promocodeTextView.setText(data.getPromoCode());
                // Tapping the code copies it to the clipboard and confirms with a toast.
                promocodeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(ResourceUtils.getString(R.string.payment_toast_copy_promocode), data.getPromoCode()));
                        Toast.makeText(mActivity, ResourceUtils.getString(R.string.payment_toast_copy_promocode), Toast.LENGTH_LONG).show();
                    }
                });
            }

            ImageLoader.load(promocodeImageView, null, "drawable://" + R.drawable.share_promocode_image_icon);
        }
    }

    private String getOrderStatusString() {
        String status = "";
        if (mTab.getDeliveryMessage() != null)
            status = mTab.getDeliveryMessage();
        return status;
    }

    /**
     * Fills the reject layout for the given status: cash and credit rejections offer to browse
     * other restaurants, a treats-plan rejection offers full or partial refund, and every other
     * status offers refund to credits or to the original payment method.
     */
    public void setRejectScreenLayout(final View rejectView, final PlacedOrderActivity.TAB_STATUS tabType) {
        if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_CASH) {

            rejectView.findViewById(R.id.ordering_crystal_refund_option_layout).setVisibility(View.GONE);
            rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout).setVisibility(View.VISIBLE);

            translateToTop(rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout), rejectView, null);

            rejectView.findViewById(R.id.refunded_credits_text_message).setVisibility(View.GONE);

            rejectView.findViewById(R.id.restaurants_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle mBundle = new Bundle();
                    OrderSDK.startOnlineOrdering(mActivity, mBundle);
                }
            });

        } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_TREATS_PLAN) {
            // Null when the order has no item of type "plan"; the keep-plan option depends on it.
            final OrderItem plan = getTreatsPlanFromOrder();
            final int cornerRadius = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small);

            rejectView.findViewById(R.id.ordering_crystal_refund_option_layout).setVisibility(View.GONE);
            rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout).setVisibility(View.GONE);
            rejectView.findViewById(R.id.ordering_treats_refund_option_layout).setVisibility(View.VISIBLE);

            final ZCustomLabelCell refundFullAmountCell = (ZCustomLabelCell) rejectView.findViewById(R.id.zclc_refund_to_source);
            ZCustomLabelCell keepPlanAndRefundRestCell = (ZCustomLabelCell) rejectView.findViewById(R.id.zclc_keep_treats);

            UiUtils.setBackgroundCompat(refundFullAmountCell, ResourceUtils.getDrawable(R.drawable.ordersdk_rounded_rectangle_grey_stroke_grey_empty));
            UiUtils.setBackgroundCompat(keepPlanAndRefundRestCell, ResourceUtils.getDrawable(R.drawable.ordersdk_rounded_rectangle_grey_stroke_treats_fill));

            ZTextView refundAmountTextView = (ZTextView) rejectView.findViewById(R.id.treats_refund_amount_text);
            // The headline shows the full refundable amount in the order's currency format.
            refundAmountTextView.setText(ResourceUtils.getFormattedString(R.string.ordersdk_refund_owed_text, ZUtil.getPriceString(mTab.getCurrency(), mTab.getRefundAmount(), mTab.isCurrencySuffix())));

            refundFullAmountCell.setTitleString(ResourceUtils.getFormattedString(R.string.ordersdk_refund_full_amount, ZUtil.getPriceString(mTab.getCurrency(), mTab.getRefundAmount(), mTab.isCurrencySuffix())));

            // Keeping the plan needs a plan line with a display cost; the rest is the refund minus
            // its total cost, so 500 minus 199 refunds 301.
            if (plan == null || StringUtils.isBlank(plan.getDisplay_cost())) {

                // no treats plan was included in the order. So we will not show keep and refund option
                keepPlanAndRefundRestCell.setVisibility(View.GONE);
            } else {
                // a treats plan was included in the order. So we will show keep and refund option
                keepPlanAndRefundRestCell.setVisibility(View.VISIBLE);
                keepPlanAndRefundRestCell.setTitleString(ResourceUtils.getFormattedString(R.string.ordersdk_keep_treats_and_refund_rest, plan.getDisplay_cost(), ZUtil.getPriceString(mTab.getCurrency(), mTab.getRefundAmount() - plan.getTotal_cost(), mTab.isCurrencySuffix())));
            }

            // Full refund to the original method; only a response whose status is "success" (any
            // case) shows the refund result, and anything else shows a toast.
            refundFullAmountCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RefundPaymentAsync refundPaymentAsync = new RefundPaymentAsync(mActivity) {
                        @Override
                        protected void asyncStarted() {
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void asyncFinished(RefundPaymentResponse refundPaymentResponse) {
                            if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
                                return;
                            }
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                            if (refundPaymentResponse != null && "success".equalsIgnoreCase(refundPaymentResponse.getStatus())) {
                                rootScrollView.smoothScrollTo(0, 0);
                                setOrderPaymentRefundCrystalScreen(refundPaymentResponse, REFUND_SELECTED_MODE_ORIGINAL);
                            } else {
                                Toast.makeText(mActivity, ResourceUtils.getString(R.string.something_went_wrong_generic), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The third argument is false here and true for the keep-plan request.
                    refundPaymentAsync.startAsync(mTabId, REFUND_SELECTED_MODE_ORIGINAL, false);

                    sendRefundTrackingToJumbo(plan, "O2CrystalFullRefundClicked");
                }
            });

            // Keeping the plan opens the subscription page returned by the server and closes this
            // screen; without a URL only the progress view is hidden and the page scrolls up.
            keepPlanAndRefundRestCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RefundPaymentAsync refundPaymentAsync = new RefundPaymentAsync(mActivity) {
                        @Override
                        protected void asyncStarted() {
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void asyncFinished(RefundPaymentResponse refundPaymentResponse) {
                            if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
                                return;
                            }
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                            rootScrollView.smoothScrollTo(0, 0);
                            if (refundPaymentResponse != null && !StringUtils.isBlank(refundPaymentResponse.getTreatsSubscriptionUrl())) {
                                final Uri uri = Uri.parse(refundPaymentResponse.getTreatsSubscriptionUrl());
                                Intent webViewnentent = new Intent(mActivity, ZUtil.getClassForWebViewNavigationType(uri));
                                webViewnentent.putExtra("url", refundPaymentResponse.getTreatsSubscriptionUrl());
                                webViewnentent.putExtra("title", uri.getQueryParameter("navigation_bar_title"));
                                startActivity(webViewnentent);

                                onBackPressed();
                            }
                        }
                    };
                    refundPaymentAsync.startAsync(mTabId, REFUND_SELECTED_MODE_ORIGINAL, true);

                    sendRefundTrackingToJumbo(plan, "O2CrystalKeepPlanInRefundClicked");
                }
            });

        } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_CREDITS) {

            // For a wallet of type "self" the new balance is cached as text under "zCreditBalance"
            // for other screens.
            if (mTab.getWallet() != null && mTab.getWallet().getType().equals("self")) {
                if (prefs == null) {
                    prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                }
                prefs.edit().putString("zCreditBalance", String.valueOf(mTab.getWallet().getBalance())).apply();
            }

            // Credits were returned automatically, so only the browse option and the refunded
            // amount are shown.
            rejectView.findViewById(R.id.ordering_crystal_refund_option_layout).setVisibility(View.GONE);
            rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout).setVisibility(View.VISIBLE);

            translateToTop(rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout), rejectView, null);

            ((ZTextView) rejectView.findViewById(R.id.refunded_credits_text_message)).setText(ResourceUtils.getFormattedString(R.string.ordersdk_credits_refunded_amount_text, ZUtil.getPriceString(mTab.getCurrency(), mTab.getZomatoCreditsUsedAmount(), mTab.isCurrencySuffix())));
            rejectView.findViewById(R.id.refunded_credits_text_message).setVisibility(View.VISIBLE);

            rejectView.findViewById(R.id.restaurants_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle mBundle = new Bundle();
                    OrderSDK.startOnlineOrdering(mActivity, mBundle);
                }
            });
        } else {

            // Same balance caching as the credits case before offering refund choices.
            if (mTab.getWallet() != null && mTab.getWallet().getType().equals("self")) {
                if (prefs == null) {
                    prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                }
                prefs.edit().putString("zCreditBalance", String.valueOf(mTab.getWallet().getBalance())).apply();
            }

            rejectView.findViewById(R.id.ordering_crystal_refund_option_layout).setVisibility(View.VISIBLE);
            rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout).setVisibility(View.GONE);

            ((ZOvalButton) rejectView.findViewById(R.id.refund_via_choosen_payment_option_button)).setOvalButtonText(ResourceUtils.getFormattedString(R.string.ordersdk_refund_to_original, mTab.getRefundOriginalPaymentModeString()));

            // Refund to credits: the response goes straight to setOrderPaymentRefundCrystalScreen,
            // which does nothing when it is null.
            rejectView.findViewById(R.id.refund_credits_option_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RefundPaymentAsync refundPaymentAsync = new RefundPaymentAsync(mActivity) {
                        @Override
                        protected void asyncStarted() {
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void asyncFinished(RefundPaymentResponse refundPaymentResponse) {
                            if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
                                return;
                            }
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                            rootScrollView.smoothScrollTo(0, 0);
                            setOrderPaymentRefundCrystalScreen(refundPaymentResponse, REFUND_SELECTED_MODE_CREDITS);
                        }
                    };
                    refundPaymentAsync.startAsync(mTabId, REFUND_SELECTED_MODE_CREDITS);
                }
            });

            rejectView.findViewById(R.id.refund_via_choosen_payment_option_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RefundPaymentAsync refundPaymentAsync = new RefundPaymentAsync(mActivity) {
                        @Override
                        protected void asyncStarted() {
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void asyncFinished(RefundPaymentResponse refundPaymentResponse) {
                            if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
                                return;
                            }
                            mGetView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                            rootScrollView.smoothScrollTo(0, 0);
                            setOrderPaymentRefundCrystalScreen(refundPaymentResponse, REFUND_SELECTED_MODE_ORIGINAL);
                        }
                    };
                    refundPaymentAsync.startAsync(mTabId, REFUND_SELECTED_MODE_ORIGINAL);
                }
            });

            // Wallet payments and bank payments get different explanation texts; mixed payments
            // also state the credits part and the remaining refund.
            if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_THIRD_PARTY_WALLET || tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_THIRD_PARTY_WALLET_AND_CREDITS) {

                if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_THIRD_PARTY_WALLET_AND_CREDITS) {
                    ((ZTextView) rejectView.findViewById(R.id.refund_amount_text)).setText(ResourceUtils.getFormattedString(R.string.ordersdk_refund_remaining_amount_text, ZUtil.getPriceString(mTab.getCurrency(), mTab.getZomatoCreditsUsedAmount(), mTab.isCurrencySuffix()), ZUtil.getPriceString(mTab.getCurrency(), mTab.getRefundAmount(), mTab.isCurrencySuffix())));
                } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_THIRD_PARTY_WALLET) {
                    ((ZTextView) rejectView.findViewById(R.id.refund_amount_text)).setText(ResourceUtils.getFormattedString(R.string.ordersdk_refund_amount_text, ZUtil.getPriceString(mTab.getCurrency(), mTab.getRefundAmount(), mTab.isCurrencySuffix())));
                }

                ((ZTextView) rejectView.findViewById(R.id.choosen_payment_option_education)).setText(ResourceUtils.getFormattedString(R.string.ordersdk_wallet_user_education, mTab.getRefundOriginalPaymentModeString()));

            } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_CARD_OR_NETBANKING || tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_ZCREDITS_AND_BANK) {
                ((ZTextView) rejectView.findViewById(R.id.choosen_payment_option_education)).setText(ResourceUtils.getString(R.string.ordersdk_bank_user_education));
                if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_ZCREDITS_AND_BANK) {
                    ((ZTextView) rejectView.findViewById(R.id.refund_amount_text)).setText(ResourceUtils.getFormattedString(R.string.ordersdk_refund_remaining_amount_text, ZUtil.getPriceString(mTab.getCurrency(), mTab.getZomatoCreditsUsedAmount(), mTab.isCurrencySuffix()), ZUtil.getPriceString(mTab.getCurrency(), mTab.getRefundAmount(), mTab.isCurrencySuffix())));
                } else if (tabType == PlacedOrderActivity.TAB_STATUS.TAB_REJECTED_CARD_OR_NETBANKING) {
                    ((ZTextView) rejectView.findViewById(R.id.refund_amount_text)).setText(ResourceUtils.getFormattedString(R.string.ordersdk_refund_amount_text, ZUtil.getPriceString(mTab.getCurrency(), mTab.getRefundAmount(), mTab.isCurrencySuffix())));
                }
            }
        }
    }

    /**
     * Sends the given event with the order total, the plan cost and the tab id; a missing or
     * non-positive plan cost reports 0.
     */
    private void sendRefundTrackingToJumbo(OrderItem plan, String trackingEventName) {
        double treatsCost = (plan != null && plan.getTotal_cost() > 0) ? plan.getTotal_cost() : 0;
        // The total is the cost of the first entry in the order's totals, or 0 when the tab,
        // order, totals or that entry is missing.
        double totalAmount = (mTab != null
                && mTab.getOrder() != null
                && mTab.getOrder().getTotal() != null
                && mTab.getOrder().getTotal().get(0) != null)
                ? mTab.getOrder().getTotal().get(0).getTotal_cost() : 0;
        AnalyticsTracker.track(AnalyticsEventBuilder.newEvent()
                .setName(trackingEventName)
                .setValue1(String.valueOf(totalAmount))
                .setValue2(String.valueOf(treatsCost))
                .setValue3(String.valueOf(mTabId))
                .build());
    }

    private OrderItem getTreatsPlanFromOrder() {
        OrderItem plan = null;

        if (mTab != null &&
                mTab.getOrder() != null &&
                mTab.getOrder().getDishes() != null &&
                !mTab.getOrder().getDishes().isEmpty()) {
            for (OrderItem dish : mTab.getOrder().getDishes()) {
                // The first item whose type is exactly "plan" wins; later plan items are ignored.
                if ("plan".equals(dish.getType())) {
                    plan = dish;
                    break;
                }
            }
        }

        return plan;
    }

    /**
     * Releases a minimum height set during a slide, letting the container shrink back to its
     * content.
     */
    public void setMinHeightAsZero(View viewToChangeMinHeight) {
        viewToChangeMinHeight.setMinimumHeight(0);
    }

    /**
     * Holds a container at screen height while its content is translated away, so the scroll page
     * does not collapse and jump.
     */
    public void setMinHeightAsScreenHeight(View viewToChangeMinHeight) {
        viewToChangeMinHeight.setMinimumHeight(height);
    }

    /**
     * Stores the status, then builds the reject screen unless the status is TAB_DEFAULT or no tab
     * is loaded. After ordering, a large image shrinks a second later and setRejectScreenLayout
     * runs when it finishes; otherwise the small image and options appear at once.
     */
    public void setOrderRejectedCrystalScreen(final PlacedOrderActivity.TAB_STATUS tabType) {

        mCurrentTabStatus = tabType;

        if (mTab != null && tabType != PlacedOrderActivity.TAB_STATUS.TAB_DEFAULT) {

            preAcceptanceContainer.setVisibility(View.GONE);

            // Inflated fresh and replaces whatever the reject container held, including an earlier
            // refund result.
            final View rejectView = mInflater.inflate(R.layout.ordering_crystal_reject_screen, null);
            needHelpContainer.setVisibility(View.VISIBLE);
            btnChatWithUsSingle.setVisibility(View.VISIBLE);
            contactButtonsContainer.setVisibility(View.GONE);
            final ViewGroup rejectContainer = (ViewGroup) mGetView.findViewById(R.id.reject_screen_container);
            rejectContainer.removeAllViews();
            rejectContainer.addView(rejectView);

            fadeInView(rejectView.findViewById(R.id.ordering_reject_screen_layout));

            if (mTab.getStatusText() != null && mTab.getStatusText().trim().length() > 0) {
                ((ZTextView) rejectView.findViewById(R.id.rejected_message_textview)).setText(mTab.getStatusText());
            }
            // Both option sections start hidden; setRejectScreenLayout reveals the one matching
            // the status.
            rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout).setVisibility(View.GONE);
            rejectView.findViewById(R.id.ordering_crystal_refund_option_layout).setVisibility(View.GONE);
            rejectContainer.setVisibility(View.VISIBLE);

            if (fromOrderingFlow) {
                ((ImageView) rejectView.findViewById(R.id.rejected_order_image)).getLayoutParams().height = imageInitHeight;
                ((ImageView) rejectView.findViewById(R.id.rejected_order_image)).getLayoutParams().width = imageInitWidth;
                ImageLoader.load((ImageView) rejectView.findViewById(R.id.rejected_order_image), null, "drawable://" + R.drawable.order_rejected);

                final AnimatorListener animListener = new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setRejectScreenLayout(rejectView, tabType);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                };


                // One second later the image shrinks and the texts, separator and option sections
                // slide up into the freed space.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<View> imageViewList = new ArrayList<>();
                        imageViewList.add(rejectView.findViewById(R.id.rejected_order_image));
                        performScaleDownAnimation(imageViewList, animListener);


                        ArrayList<View> slidingViewList = new ArrayList<>();
                        slidingViewList.add(rejectView.findViewById(R.id.rejected_message_textview));
                        slidingViewList.add(rejectView.findViewById(R.id.rejected_message_consolation));
                        slidingViewList.add(rejectView.findViewById(R.id.reject_seperator));
                        slidingViewList.add(rejectView.findViewById(R.id.ordering_crystal_refund_option_layout));
                        slidingViewList.add(rejectView.findViewById(R.id.ordering_crystal_see_other_res_layout));

                        performTranslateAnimation(slidingViewList, null);

                    }
                }, 1000);
            } else {
                ((ImageView) rejectView.findViewById(R.id.rejected_order_image)).getLayoutParams().height = imageHeightLater;
                ((ImageView) rejectView.findViewById(R.id.rejected_order_image)).getLayoutParams().width = imageWidthLater;
                ImageLoader.load((ImageView) rejectView.findViewById(R.id.rejected_order_image), null, "drawable://" + R.drawable.order_rejected);
                // Settled path: no animation, so the options are set up immediately.
                setRejectScreenLayout(rejectView, tabType);
            }

        }
    }

    /**
     * Shows the refund result in place of the reject screen and hides the help panel; does nothing
     * when no order is loaded or the response is null.
     */
    public void setOrderPaymentRefundCrystalScreen(RefundPaymentResponse refundPaymentResponse, String refundedCreditsType) {
        if (mTab != null && refundPaymentResponse != null) {

            // A wallet of type "self" in the response updates the cached credit balance.
            if (refundPaymentResponse != null && refundPaymentResponse.getWallet() != null && refundPaymentResponse.getWallet().getType().equals("self")) {
                if (prefs == null) {
                    prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
                }
                prefs.edit().putString("zCreditBalance", String.valueOf(refundPaymentResponse.getWallet().getBalance())).apply();
            }

            // Added to the same container as the reject screen, replacing it.
            View refundView = mInflater.inflate(R.layout.ordering_crystal_post_refund_screen, null);
            refundView.findViewById(R.id.ordering_crystal_single_button_container).setVisibility(View.VISIBLE);

            translateToTop(refundView.findViewById(R.id.ordering_crystal_single_button_container), refundView, null);

            final ViewGroup rejectContainer = (ViewGroup) mGetView.findViewById(R.id.reject_screen_container);
            rejectContainer.removeAllViews();
            rejectContainer.addView(refundView);

            ((ImageView) refundView.findViewById(R.id.refund_image)).getLayoutParams().height = imageHeightLater;
            ((ImageView) refundView.findViewById(R.id.refund_image)).getLayoutParams().width = imageWidthLater;
            // Credits mode shows the completed image, any other mode the initiated image; both
            // show the server's title.
            if (refundedCreditsType.equalsIgnoreCase(REFUND_SELECTED_MODE_CREDITS)) {
                ImageLoader.load((ImageView) refundView.findViewById(R.id.refund_image), null, "drawable://" + R.drawable.order_refund_completed);
                ((ZTextView) refundView.findViewById(R.id.refund_status)).setText(refundPaymentResponse.getTitle());
            } else {
                ImageLoader.load((ImageView) refundView.findViewById(R.id.refund_image), null, "drawable://" + R.drawable.order_refund_initiated);
                ((ZTextView) refundView.findViewById(R.id.refund_status)).setText(refundPaymentResponse.getTitle());
            }


            ((ZTextView) refundView.findViewById(R.id.refund_status_description)).setText(refundPaymentResponse.getSubtitle());

            refundView.findViewById(R.id.restaurants_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle mBundle = new Bundle();
                    OrderSDK.startOnlineOrdering(mActivity, mBundle);
                }
            });


            if (needHelpContainer != null) {
                needHelpContainer.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Reloads the order when a push link's first path segment equals mTabId, provided its scheme
     * matches and its host is "delivery" or "t". Exceptions while parsing are printed and ignored.
     */
    public void pushReceived(TabNotification restaurantCompact) {

        try {
            if (restaurantCompact != null && restaurantCompact.getUrl() != null && restaurantCompact.getUrl().trim().length() > 0) {
                Uri uri = Uri.parse(restaurantCompact.getUrl());
                if (uri != null && uri.getScheme().equals("zomato")
                        && (uri.getHost().equals("delivery") || uri.getHost().equals("t"))) {

                    List<String> paths = uri.getPathSegments();
                    if (paths != null && paths.size() > 0) {
                        String tabId = paths.get(0);

                        if (tabId != null && tabId.trim().length() > 0) {
                            // Pushes for other orders are ignored.
                            if (tabId.equals(mTabId)) {

                                loadTabDetailsAsync();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * @param view             rotating view
     * @param start            starting degree of rotation
     * @param end              ending degree of rotation
     * @param duration         it can be 0
     * @param animationListner
     */
    private void animateCarretRotation(View view, float start, float end, long duration, Animation.AnimationListener animationListner) {
        if (view != null) {
            RotateAnimation rotateAnimation = new RotateAnimation(start, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // Keeps the end angle after finishing, so the caret stays flipped; a duration of 0
            // flips it instantly.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(duration);
            if (animationListner != null) {
                rotateAnimation.setAnimationListener(animationListner);
            }
            view.startAnimation(rotateAnimation);
        }
    }

    /**
     * Measures the full height, starts at 0 and grows linearly, setting WRAP_CONTENT on the last
     * frame; a 400 px target is 100 px at a quarter of the way. While it runs,
     * mScrollHeightChanging makes scroll-height changes follow the bottom, and at the end the page
     * scrolls to the bottom.
     */
    private void animateExpandContainer(final View container) {

        if (container != null) {
            container.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int targtetHeight = container.getMeasuredHeight();

            // Height 0 before VISIBLE, so the first frame does not flash the full panel.
            container.getLayoutParams().height = 0;
            container.setVisibility(View.VISIBLE);

            // The summary button is pinned to its measured height so it keeps its size while the
            // panel above it changes.
            if (btnViewOrderSummary != null) {
                btnViewOrderSummary.getLayoutParams().height = btnViewOrderSummary.getMeasuredHeight();
                btnViewOrderSummary.requestLayout();
            }

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    // Switching to WRAP_CONTENT on the final frame lets later content changes
                    // resize the panel naturally.
                    container.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                    container.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setAnimationListener(new Animation.AnimationListener() {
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

            animation.setDuration(ANIMATION_DURATION_IN_MILLIS);
            container.startAnimation(animation);
        }
    }

    /**
     * Variant with extra target height and a caller listener; it neither touches the summary
     * button nor manages scrolling.
     */
    private void animateExpandContainer(final View container, final int additionHeight, Animation.AnimationListener animListener) {

        if (container != null) {
            container.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A positive additionHeight makes the container grow beyond its content before
            // WRAP_CONTENT takes over on the final frame.
            final int targtetHeight = container.getMeasuredHeight() + additionHeight;

            container.getLayoutParams().height = 0;
            container.setVisibility(View.VISIBLE);

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    container.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                    container.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            if (animListener != null) {
                animation.setAnimationListener(animListener);
            }

            animation.setDuration(ANIMATION_DURATION_IN_MILLIS);
            container.startAnimation(animation);
        }
    }

    /**
     * Uses the last measured height without measuring again, so the container must already be laid
     * out; it shrinks linearly, goes GONE at the end and the page scrolls to the top.
     */
    private void animateCollapseContainer(final View container) {

        if (container != null) {
            if (btnViewOrderSummary != null) {
                btnViewOrderSummary.getLayoutParams().height = btnViewOrderSummary.getMeasuredHeight();
                btnViewOrderSummary.requestLayout();
            }

            final int initialHeight = container.getMeasuredHeight();

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // GONE on the final frame removes the container instead of leaving a
                    // zero-height layout entry.
                    if (interpolatedTime == 1) {
                        container.setVisibility(View.GONE);
                    } else {
                        container.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        container.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootScrollView.smoothScrollTo(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animation.setDuration(ANIMATION_DURATION_IN_MILLIS);
            container.startAnimation(animation);
        }
    }

    /**
     * Variant that re-measures first, adds lessHeight to the starting height and reports to the
     * caller's listener instead of scrolling.
     */
    private void animateCollapseContainer(final View container, final int lessHeight, Animation.AnimationListener animListener) {

        if (container != null) {
            container.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int initialHeight = container.getMeasuredHeight() + lessHeight;

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        container.setVisibility(View.GONE);
                    } else {
                        container.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        container.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            if (animListener != null) {
                animation.setAnimationListener(animListener);
            }

            animation.setDuration(ANIMATION_DURATION_IN_MILLIS);
            container.startAnimation(animation);
        }
    }


    /**
     * Later async or delayed callbacks see a null activity after this.
     */
    @Override
    public void onDestroyView() {
        mActivity = null;
        super.onDestroyView();
    }

    /**
     * Matches the registration in onActivityCreated so login events stop reaching a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        UserLoginNotifier.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9 is the request code used when login is started for chat; on success chat opens.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            startChat();
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
            Bundle bundle;
            // 122 is the code used when opening tab details; a returned tab with a non-blank id
            // replaces mTab and is re-rendered.
            if (data != null && (bundle = data.getExtras()) != null && bundle.containsKey("tab")) {
                ZTab tab = (ZTab) bundle.getSerializable("tab");
                if (tab != null && !StringUtils.isBlank(tab.getId())) {
                    mTab = tab;
                    initializeData();
                }
            }
        }
    }

    /**
     * Shared by both chat buttons; the chat flag is checked when tapped, and without it a contact
     * screen opens for this order.
     */
    private View.OnClickListener chatWithUsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CommonLib.isKonotorEnabled)
                startChat();
            else {
                Intent intent = new Intent(getActivity(), ContactZomato.class);
                intent.putExtra("tab_id", mTabId);
                startActivity(intent);
            }
        }
    };

    /**
     * Set by onAPICallStarted and cleared by onAPICallFinished; startChat skips a new fetch while
     * one is running.
     */
    boolean getKonotorChatSettingsRunning = false;

    /**
     * A logged-in user triggers a chat config fetch whose completion opens the conversation;
     * others are sent to login with request code 9 and come back through onActivityResult.
     */
    private void startChat() {

        if (ZUtil.isUserLoggedIn(mActivity)) {
            if (!getKonotorChatSettingsRunning) {
                ChatConfigLoader.fetchChatConfig(mActivity, this, ChatType.ORDER);
            }

        } else {
            Bundle langArgs = new Bundle();
            langArgs.putString("source", "O2_DRAWER");
            OrderSDK.getInstance().initiateLoginForResult(this, 9, langArgs);
        }
    }

    /**
     * The running flag is set even when the fragment has detached; only the progress view depends
     * on attachment.
     */
    @Override
    public void onAPICallStarted(ChatType reason) {
        getKonotorChatSettingsRunning = true;
        if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Once config is ready, the order conversation opens through Hotline.showConversations;
     * failures are printed and ignored.
     */
    @Override
    public void onAPICallFinished(ChatType reason) {
        getKonotorChatSettingsRunning = false;
        if (DeviceUtils.isActivityFinishing(mActivity) || mFragment == null || !isAdded()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        try {

            ZTracker.logGAEvent(mActivity, "O2_CHAT", "Start", "DetailsPage");
            Hotline.showConversations(mActivity.getApplicationContext(), ZUtil.getOrderConversationOptions());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Finishes the host with RESULT_OK and reports the press as handled; needs mActivity, so it
     * only works before onDestroyView.
     */
    @Override
    public boolean onBackPressed() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
        return true;
    }

    @Override
    public boolean onFragmentResult(Bundle data) {
        return false;
    }

    /**
     * Always marks the bundle, which makes onActivityCreated remove a recreated fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("savedState", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles only request code 6. Granted places the pending call if a dialog exists; denied asks
     * ActivityUtils to request the permission again with its flags.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZUtil.ZLog("call", "onRequestPermissionsResult in PlacedOrderFragment: " + requestCode);
        switch (requestCode) {
            case 6: // call phone permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ZUtil.ZLog("call", "Granted Call Permission in PlacedOrderFragment");
                    if (zcaller != null) {
                        callRestaurant();
                    }
                } else { // permission denied
                    // Re-requests only when the result names a permission and the activity is
                    // still running.
                    if (permissions.length > 0 && !DeviceUtils.isActivityFinishing(mActivity)) {
                        ActivityUtils.requestPermission(mActivity, permissions[0], 6, true, false, null);
                        ZUtil.ZLog("call", "Denied Call Permission in PlacedOrderFragment");
                    }
                }
                break;

        }
    }

    /**
     * Posts a review kept from a logged-out submit and clears the saved copy, so it is sent at
     * most once.
     */
    @Override
    public void userHasLoggedIn() {
        if (shouldRetryReview && tempReviewDataSave != null) {
            shouldRetryReview = false;
            tryToSilentlyPostReview(tempReviewDataSave);
            tempReviewDataSave = null;
        }
    }

    /**
     * Scrolls the review view's top into view half a second later, once the keyboard has appeared,
     * and hides the help panel but keeps its space.
     */
    @Override
    public void onClickReviewView() {
        if (enterReviewView != null) {
            rootScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootScrollView.smoothScrollTo(0, enterReviewView.getTop());

                }
            }, 500);
        }
        // Remembered so that keyboard-back, submit or do-later can restore the panel.
        wasNeedHelpVisible = needHelpContainer.getVisibility() == View.VISIBLE;
        if (wasNeedHelpVisible) {
            needHelpContainer.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Restores the help panel only if this fragment hid it.
     */
    @Override
    public void onBackPressedKeyboard() {
        if (wasNeedHelpVisible && needHelpContainer.getVisibility() != View.VISIBLE) {
            needHelpContainer.setVisibility(View.VISIBLE);
            wasNeedHelpVisible = false;
        }
    }

    @Override
    public void onSubmitClicked(final EnterReviewViewData data) {
        if (wasNeedHelpVisible && needHelpContainer.getVisibility() != View.VISIBLE) {
            needHelpContainer.setVisibility(View.VISIBLE);
            wasNeedHelpVisible = false;
        }

        // Logged-in users post at once and the prompt is marked done for this order; otherwise the
        // data waits for userHasLoggedIn.
        if (ZUtil.isUserLoggedIn(mActivity)) {
            tryToSilentlyPostReview(data);

            PreferencesManager.putBoolean(HARD_PROMPT_TWO + mTab.getId(), false);

        } else {
            shouldRetryReview = true;
            tempReviewDataSave = data;
        }

    }

    /**
     * Dismisses the review view without saving a draft, then builds the post request with a fresh
     * random UUID per attempt and hands it to the host.
     */
    private void tryToSilentlyPostReview(EnterReviewViewData data) {
        // Must be cleared before onDoLaterClicked, which reads it when called to decide whether to
        // save a draft.
        shouldSaveDraft = false;
        onDoLaterClicked(data);
        final Bundle bundle = new Bundle();
        bundle.putInt("request_code", 2333);
        bundle.putString("review", data.getReviewText());
        bundle.putDouble("rating", data.getRating());
        bundle.putString("review_uuid", String.valueOf(UUID.randomUUID()));
        bundle.putString("res_name", data.getRestaurantName());
        bundle.putInt("res_id", data.getRestaurantId());
        bundle.putBoolean("hard_prompt_two", true);
        bundle.putSerializable("restaurant", data.getRestaurantCompact());
        silentPostReview(mActivity, bundle);
    }

    /**
     * Marks the prompt done for this order, slides the review view away, re-expands the
     * confirmation message, restores the time-row shift after ordering, and saves a draft if
     * shouldSaveDraft was set when called.
     */
    @Override
    public void onDoLaterClicked(final EnterReviewViewData data) {
        if (enterReviewView != null && confirmView != null) {
            // Read now because the slide's end callback sets shouldSaveDraft back to true before
            // the expansion ends.
            final boolean saveDraftAfterExpand = shouldSaveDraft;
            final View confirmedMessageLayout = confirmView.findViewById(R.id.confirmed_message_layout);
            final View timeInfoLayout = confirmView.findViewById(R.id.time_info);

            if (wasNeedHelpVisible && needHelpContainer.getVisibility() != View.VISIBLE) {
                needHelpContainer.setVisibility(View.VISIBLE);
                wasNeedHelpVisible = false;
            }
            // Uses mTab without a null check, so a tab must be loaded.
            PreferencesManager.putBoolean(HARD_PROMPT_TWO + mTab.getId(), false);
            translateToBottom(enterReviewView, new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setMinHeightAsScreenHeight(confirmView);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setMinHeightAsZero(confirmView);
                    animateExpandContainer(confirmedMessageLayout, 0, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (fromOrderingFlow) {
                                timeInfoLayout.setTranslationY(-(imageInitHeight - imageHeightLater));
                            }

                            if (saveDraftAfterExpand) {
                                saveDraft(data);
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    enterReviewView.setVisibility(View.GONE);
                    // Reset here so a later plain do-later saves a draft again.
                    shouldSaveDraft = true;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
        }

    }

    @Override
    public void onCharacterLimitError() {
        Toast.makeText(mActivity, ResourceUtils.getString(R.string.review_not_long_enough), Toast.LENGTH_SHORT).show();
    }

    /**
     * The draft is kept by the SDK singleton, not by this fragment.
     */
    @Override
    public void saveDraft(EnterReviewViewData data) {
        OrderSDK.getInstance().saveDraftFromPlacedOrderFragment(data);
    }

    /**
     * Delegates posting to the host activity captured in onActivityCreated.
     */
    @Override
    public void silentPostReview(Activity activity, Bundle bundle) {
        activityListener.silentPostReview(activity, bundle);
    }
}
