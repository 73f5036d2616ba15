/*
 * Runs a booking rating screen. When the "show_first_popup" argument is not false, it first asks
 * whether the user visited the restaurant; otherwise it goes straight to star rating. Each star
 * value has its own grid of feedback reason cards; the not-visited answer shows a separate reason
 * list instead. Booking data is read from the fragment arguments in onActivityCreated, and every
 * later step reads it from the shared bookingDetails field. Taps on reason cards flip selection
 * flags on the FeedbackReasons objects in currentReasons and record their ids in
 * selectedReasonIds. showReasons then redraws the grid and recomputes whether submit is enabled.
 * Layout helpers post work until after a layout pass, because the vertical centring they apply
 * needs measured heights.
 */
package com.zomato.android.book.rating;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zomato.android.book.R;
import com.zomato.android.book.models.FeedbackButton;
import com.zomato.android.book.models.FeedbackReasons;
import com.zomato.android.book.models.PreRatingPopDetails;
import com.zomato.android.book.models.RatingDetails;
import com.zomato.android.book.models.RatingParentModel;
import com.zomato.android.book.models.UnratedBookingDetails;
import com.zomato.android.book.network.RatingSubmitRequest;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.android.book.verification.VerificationBaseFragment;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.Buttons.ZOvalButton;
import com.zomato.ui.android.CustomViews.ZCustomRatingBar;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Handlers share state through fields: bookingDetails, selectedRating, currentReasons,
 * multipleSelection and selectedReasonIds. Most methods assume onActivityCreated has already
 * stored the activity and a non-null booking.
 */
public class RatingFragment extends VerificationBaseFragment {

    View rootView;
    View ratingContainer;
    RestaurantSnippet restaurantSnippet;
    ZSeparator separatorView;
    FrameLayout greyContainer;
    EditText otherEditText;
    /**
     * Not read or written by any method in this class.
     */
    boolean enabledFlag = false;
    private Restaurant2 restaurant;
    private RestaurantSnippet orderRestaurantSnippet;
    /**
     * Deserialized from the arguments under bookingDetailsKey. While it is null, onActivityCreated
     * stops early and no rating views are populated.
     */
    private UnratedBookingDetails bookingDetails;
    private final String bookingDetailsKey = "booking_details";
    /**
     * Set on each rating change that finds matching details. updateSubmitState reads its
     * reason-mandatory flag.
     */
    private RatingDetails selectedRatingDetails;
    private FragmentActivity activity;
    /**
     * Captured in onActivityCreated from the default display. tileSize is one fifth of the width,
     * for example 1080 px gives 216 px; reservedHeight and extraSpace are derived in
     * measureHeaders.
     */
    private int reservedHeight, extraSpace, tileSize, screenWidth, screenHeight;
    private ZCustomRatingBar ratingBar;
    /**
     * One list per star value, filled by loadReasonsByRating with clear and addAll so each list
     * object stays the same. showReasons can point currentReasons at one of them, so selection
     * flags set by taps live on these same FeedbackReasons objects.
     */
    private ArrayList<FeedbackReasons> reasonsRating1 = new ArrayList<>();
    private ArrayList<FeedbackReasons> reasonsRating2 = new ArrayList<>();
    private ArrayList<FeedbackReasons> reasonsRating3 = new ArrayList<>();
    private ArrayList<FeedbackReasons> reasonsRating4 = new ArrayList<>();
    private ArrayList<FeedbackReasons> reasonsRating5 = new ArrayList<>();
    /**
     * The list currently drawn. The reason click listener uses a card's tag as an index into this
     * list, so it must be the list last passed to showReasons.
     */
    private ArrayList<FeedbackReasons> currentReasons = new ArrayList<>();
    private ZTextView ratingExpressionView;
    private LinearLayout lowFeedbackContainer;
    private MeasurableRelativeLayout innerContainer;
    private ZTextView headerText;
    private ZButton submitButton;
    private View crystalQuestionLayout;
    private ScrollView rootScrollView;
    /**
     * Largest height textContainer has reported through its layout callback; it only ever grows.
     */
    private int maxTextHeight = 0;
    /**
     * When true, setScrollHeight also smooth-scrolls the scroll view to its bottom after resizing
     * it.
     */
    private boolean scrollToBottom = false;
    /**
     * Stays -1 until the rating bar reports a value. submitFeedback sends it as a string, so a
     * submit with no star chosen sends "-1".
     */
    private int selectedRating = -1;
    private MeasurableLinearLayout textContainer;
    /**
     * Recorded once from getVerticalOffset in resetPopupViews, only while it is still zero.
     */
    int baseTopMargin = 0;
    /**
     * Holds the selectedRating value from just before the latest rating change.
     */
    int previousRating = 0;
    /**
     * True after the "not visited" answer and false on the rating page; it is passed into the
     * submit request.
     */
    boolean notVisitedMode = false;
    FeedbackReasons selectedReason = null;
    /**
     * Sentinel of -2147483647 meaning no single reason chosen. It is reset on each rating change
     * and set by single-choice taps.
     */
    int selectedReasonId = -Integer.MAX_VALUE;
    /**
     * multipleSelection picks how the reason click listener behaves: toggle the tapped card, or
     * keep exactly one selected. hintShown records whether otherEditText is expanded, so it is not
     * expanded or collapsed twice in a row.
     */
    private boolean multipleSelection = false, hintShown = false;
    /**
     * Hint for otherEditText, taken from the visited or the not-visited rating details, whichever
     * page was opened last.
     */
    private String feedbackPlaceholder = "";
    /**
     * Reason ids sent on submit, in the order they were picked. Adding or removing an id goes
     * through updateReasonSelection, so duplicates are not added.
     */
    private ArrayList<Integer> selectedReasonIds = new ArrayList<>();
    /**
     * The separator joins reason ids for the request and tracking. The two labels name which of
     * the two restaurant flags applies in the tracking event.
     */
    private final String listSeparator = ",", medioLabel = "Medio", mezzoLabel = "Mezzo";
    /**
     * Milliseconds for expanding or collapsing otherEditText.
     */
    private final int hintAnimationDuration = 250;
    private static int smallThreshold = 300, largeThreshold = 600;
    /**
     * Static, so every instance shares it; each onActivityCreated resets it to one fifth of the
     * screen width.
     */
    private static int feedbackImageHeight = 0, feedbackImageWidth = 0;
    /**
     * Defaults to true, which shows the visited or not-visited question first; the
     * "show_first_popup" argument can switch it off.
     */
    private boolean showFirstPopup = true;

    /**
     * Left empty, so a goBack call on this fragment changes nothing.
     */
    @Override
    public void goBack() {

    }

    /**
     * Inflates without attaching (attachToRoot false); the fragment manager adds the returned view
     * to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_book_fragment, container, false);
    }

    /**
     * Only looks up views and wires the submit button here. The activity and booking are read
     * later in onActivityCreated, so the submit click path depends on that having run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ratingBar = (ZCustomRatingBar) view.findViewById(R.id.order_rating_bar);
        lowFeedbackContainer = (LinearLayout) view.findViewById(R.id.rating_low_feedback_container);
        submitButton = (ZButton) view.findViewById(R.id.btn_rating_submit);
        headerText = (ZTextView) view.findViewById(R.id.tv_please_rate_header);
        rootScrollView = (ScrollView) view.findViewById(R.id.root_scroll_view);
        ratingContainer = view.findViewById(R.id.rating_container);
        innerContainer = (MeasurableRelativeLayout) view.findViewById(R.id.root_scroll_inner_container);
        textContainer = (MeasurableLinearLayout) view.findViewById(R.id.text_container);
        crystalQuestionLayout = view.findViewById(R.id.ordering_crystal_question_layout);
        ratingExpressionView = (ZTextView) view.findViewById(R.id.rating_expression);
        restaurantSnippet = (RestaurantSnippet) view.findViewById(R.id.restaurant_container);
        separatorView = (ZSeparator) view.findViewById(R.id.separator);
        greyContainer = (FrameLayout) view.findViewById(R.id.grey_container);
        otherEditText = (EditText) view.findViewById(R.id.other_edittext);
        // Starts submit disabled; it is enabled only by reason selection logic in showReasons and
        // updateSubmitState.
        setupSubmitButton();
    }

    /**
     * Guards submission on connectivity: with no network it blocks the form and shows a snackbar;
     * with a network it submits directly.
     */
    private void setupSubmitButton() {
        setSubmitEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ApiParams.isNetworkAvailable(activity)) {
                    // The translucent overlay is made visible and clickable so it takes taps meant
                    // for the form underneath while the no-network snackbar is up.
                    rootView.findViewById(R.id.translucent_view).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.translucent_view).setClickable(true);
                    showNoInternetSnackbar();
                } else {
                    submitFeedback();
                }
            }
        });
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar until its action is tapped. That action closes the
     * fragment without sending the rating.
     */
    private void showNoInternetSnackbar() {
        Snackbar.make(rootView, ResourceUtils.getString(R.string.crystal_no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(ResourceUtils.getString(R.string.ok_caps), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeFragment();
                    }
                }).show();
    }

    /**
     * Order matters here: the arguments come first, then the screen size, then measureHeaders
     * (which needs screenHeight), and only then the first page is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        UiUtils.setStatusBarColor(activity, R.color.color_black_trans_seventy);

        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments bundle.
        bookingDetails = (UnratedBookingDetails) getArguments().getSerializable(bookingDetailsKey);
        // With the key absent, showFirstPopup keeps its default of true.
        if (getArguments().containsKey("show_first_popup"))
            showFirstPopup = getArguments().getBoolean("show_first_popup");

        // With no booking, the method returns before sizes, callbacks and pages are set up,
        // leaving the form as inflated with submit disabled.
        if (bookingDetails == null)
            return;
        restaurant = bookingDetails.getRestaurant();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // For a 1080 px wide screen, this and the two image sizes below all become 216 px.
        tileSize = screenWidth / 5;
        feedbackImageHeight = screenWidth / 5;
        feedbackImageWidth = screenWidth / 5;

        setupMeasurableCallbacks();
        // measureHeaders ends in setScrollHeight(screenHeight, 0), so screenHeight must already be
        // set above.
        measureHeaders();
        // The question layout has its own restaurant snippet. When the question is skipped, the
        // rating area's snippet and separator are filled and shown instead.
        if (showFirstPopup)
            showOrderQuestion();
        else {
            showRatingPage();
            restaurantSnippet.setRestaurant(restaurant);
            restaurantSnippet.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The inner container's bounds callback does nothing; only the text container's height is
     * recorded.
     */
    private void setupMeasurableCallbacks() {
        innerContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int left, int top, int right, int bottom) {
            }
        });
        textContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int left, int top, int right, int bottom) {
                // Keeps the maximum seen across layout passes; reports of 120 then 90 leave
                // maxTextHeight at 120.
                if (maxTextHeight < (bottom - top)) {
                    maxTextHeight = (bottom - top);
                }
            }
        });
    }

    /**
     * Fills the visited or not-visited question from the booking's pre-rating popup details. If
     * those details are null, this method changes no visibility after binding the restaurant
     * snippet.
     */
    public void showOrderQuestion() {
        orderRestaurantSnippet = (RestaurantSnippet) crystalQuestionLayout.findViewById(R.id.restaurant_container);
        if (orderRestaurantSnippet != null)
            orderRestaurantSnippet.setRestaurant(restaurant);
        ImageView orderQuestionImage = (ImageView) crystalQuestionLayout.findViewById(R.id.order_question_image);
        TextView postPaymentEmoji = (TextView) crystalQuestionLayout.findViewById(R.id.image_textview);
        ZTextView promptQuestion = (ZTextView) crystalQuestionLayout.findViewById(R.id.order_question);

        ZOvalButton positiveButton = (ZOvalButton) crystalQuestionLayout.findViewById(R.id.positive_button);
        ZOvalButton negativeButton = (ZOvalButton) crystalQuestionLayout.findViewById(R.id.negative_button);

        PreRatingPopDetails preRatingPopDetails = bookingDetails.getPreRatingPopDetails();
        if (preRatingPopDetails != null) {
            ArrayList<FeedbackButton> feedbackButtons = preRatingPopDetails.getFeedbackButtons();
            // Buttons are bound only when exactly two are supplied. Entry 0 goes to the negative
            // button and entry 1 to the positive one; each button's action becomes its tag, which
            // the shared listener switches on.
            if (feedbackButtons != null && feedbackButtons.size() == 2) {
                setupPopupButton(feedbackButtons.get(0), negativeButton, createFeedbackButtonListener());
                setupPopupButton(feedbackButtons.get(1), positiveButton, createFeedbackButtonListener());
            }
            // A non-blank emoji takes precedence and hides the image. Otherwise the image is sized
            // to one fifth of the screen width and loaded.
            if (!StringUtils.isBlank(preRatingPopDetails.getFeedbackEmoji())) {
                postPaymentEmoji.setVisibility(View.VISIBLE);
                postPaymentEmoji.setText(preRatingPopDetails.getFeedbackEmoji());
                orderQuestionImage.setVisibility(View.GONE);
            } else {
                orderQuestionImage.getLayoutParams().height = feedbackImageHeight;
                orderQuestionImage.getLayoutParams().width = feedbackImageWidth;
                ImageLoader.load(orderQuestionImage, null, (StringUtils.isBlank(bookingDetails.getPreRatingPopDetails().getFeedbackImageUrl())) ? "drawable://" + R.drawable.rate_logo : bookingDetails.getPreRatingPopDetails().getFeedbackImageUrl());
                orderQuestionImage.setVisibility(View.VISIBLE);
                postPaymentEmoji.setVisibility(View.GONE);
            }
            // A blank description falls back to the visit_the_restaurant string resource.
            promptQuestion.setText((StringUtils.isBlank(bookingDetails.getPreRatingPopDetails().getFeedbackDescription())) ? ResourceUtils.getString(R.string.visit_the_restaurant) : bookingDetails.getPreRatingPopDetails().getFeedbackDescription());
            // Hides the rating area while the question is shown, and resets both containers to
            // side padding with a zero top margin before they are centred.
            ratingContainer.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) ratingContainer.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
            ((RelativeLayout.LayoutParams) crystalQuestionLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
            // INVISIBLE rather than GONE keeps the question in the layout so it gets measured. The
            // delayed runnable then sets its top margin from the measured heights before showing
            // it.
            crystalQuestionLayout.setVisibility(View.INVISIBLE);
            rootScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList views = new ArrayList<>();
                    views.add(crystalQuestionLayout);
                    applyViewMargins(views);
                    crystalQuestionLayout.setVisibility(View.VISIBLE);

                }
            }, 200);
        }
    }

    /**
     * Each popup button gets a new instance of this listener. The int cast reads the action set as
     * the tag in setupPopupButton: 0 opens the not-visited reasons, 1 opens star rating, and any
     * other value is ignored.
     */
    private View.OnClickListener createFeedbackButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null && view instanceof ZOvalButton) {
                    switch ((int) view.getTag()) {
                        case 0: // not visited
                            showNotVisitedState();
                            break;
                        case 1: // visited
                            showRatingPage();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Wires the rating bar before the page becomes visible, then loads the per-star reason lists.
     * The header shows the visited details' description when visited details exist.
     */
    private void showRatingPage() {
        notVisitedMode = false;
        setRatingChangeListener();
        resetPopupViews();
        loadReasonsByRating();
        if (bookingDetails != null && hasVisitedRatingDetails())
            setHeaderText(bookingDetails.getVisitedRatingDetails().getFeedbackDescription());
    }

    /**
     * Switches to the not-visited flow: the rating bar is hidden and the not-visited details
     * supply selection mode, texts, placeholder and reasons.
     */
    private void showNotVisitedState() {
        notVisitedMode = true;
        resetPopupViews();
        ratingBar.setVisibility(View.GONE);
        if (greyContainer != null)
            greyContainer.setBackground(ResourceUtils.getDrawable(R.drawable.ordersdk_rounded_background_solid_grey));
        if (bookingDetails != null) {
            RatingDetails notVisitedRatingDetails = bookingDetails.getNotVisitedRatingDetails();
            if (notVisitedRatingDetails != null) {
                multipleSelection = notVisitedRatingDetails.getMultipleSelection();
                setHeaderText(notVisitedRatingDetails.getRatingFeedbackDescription());
                setFeedbackHeader(notVisitedRatingDetails.getRatingFeedbackQuestion());
                feedbackPlaceholder = notVisitedRatingDetails.getFeedbackPlaceholder();
                if (notVisitedRatingDetails != null) {
                    ArrayList<FeedbackReasons> feedbackReasons = notVisitedRatingDetails.getFeedbackReasons();
                    if (feedbackReasons != null && feedbackReasons.size() > 0) {
                        // currentReasons is set here as well as inside showReasons, so taps index
                        // into this list.
                        currentReasons = feedbackReasons;
                        showReasons(feedbackReasons);
                    }
                }
            }
            // Forces submit off after showReasons. Even reasons that arrive already flagged as
            // selected leave submit disabled until a card is tapped.
            setSubmitEnabled(false);
        }
    }

    /**
     * Every call with a bound header view shows it, replacing any earlier text.
     */
    private void setHeaderText(String text) {
        if (headerText != null) {
            headerText.setText(text);
            headerText.setVisibility(View.VISIBLE);
        } else
            headerText.setVisibility(View.GONE);
    }

    /**
     * Binds one popup button: its text, its colour (only when a colour string is given), the
     * action as the tag, and the shared click listener. Null arguments leave the button untouched.
     */
    private void setupPopupButton(FeedbackButton feedbackButton, ZOvalButton tableButton, View.OnClickListener listener) {
        if (feedbackButton != null && tableButton != null) {
            tableButton.setOvalButtonText(feedbackButton.getButtonText());
            if (!StringUtils.isBlank(feedbackButton.getButtonColor()))
                tableButton.setOvalButtonCustomColor(AppIndexMapper.parseColor(feedbackButton.getButtonColor()));
            tableButton.setTag(feedbackButton.getButtonAction());
            tableButton.setOnClickListener(listener);
        }
    }

    /**
     * Half of the free space between the scroll view's layout-param height and the inner
     * container's laid-out height. For example, 1600 and 1000 give 300; a taller container gives a
     * negative value. Before layout, getHeight() is 0, which is why the callers post this work.
     */
    private int getVerticalOffset() {
        if (rootScrollView != null && innerContainer != null)
            return (rootScrollView.getLayoutParams().height - innerContainer.getHeight()) / 2;
        else
            return 0;
    }

    /**
     * Sets the top margin of each view in the list. The centring offset is used when it is larger
     * than padding_bigger; otherwise padding_bigger is the floor. With padding_bigger at 24 px, an
     * offset of 300 gives 300 and an offset of 10 gives 24.
     */
    private void applyViewMargins(ArrayList<View> views) {
        int verticalOffset = getVerticalOffset();
        for (View view : views) {
            if (verticalOffset > ResourceUtils.getDimensionPixelOffset(R.dimen.padding_bigger)) {
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), verticalOffset, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(params);
                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), verticalOffset, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(params);

                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), verticalOffset, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                    view.setLayoutParams(params);
                }
            } else {
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_bigger), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_bigger), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
                }
            }
            // The margins above take effect only after a new layout, so the view and its parent
            // are invalidated here. A posted runnable then re-lays out innerContainer once the
            // current pass has finished.
            view.requestLayout();
            view.getParent().requestLayout();
            view.post(new Runnable() {
                @Override
                public void run() {
                    innerContainer.requestLayout();
                }
            });
        }
    }

    /**
     * Leaves the question layout for the rating container. The container is kept INVISIBLE with
     * zero top margin until the next layout pass, when it is centred and shown.
     */
    public void resetPopupViews() {
        crystalQuestionLayout.setVisibility(View.GONE);
        ratingContainer.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) ratingContainer.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
        ((RelativeLayout.LayoutParams) crystalQuestionLayout.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
        rootScrollView.post(new Runnable() {
            @Override
            public void run() {
                // In the popup flow only the rating container is offset. When the popup was
                // skipped, the whole inner container gets the margin instead.
                if (showFirstPopup) {
                    ArrayList views = new ArrayList<>();
                    views.add(ratingContainer);
                    if (baseTopMargin == 0)
                        baseTopMargin = getVerticalOffset();
                    applyViewMargins(views);
                } else
                    applyContainerMargin();
                ratingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Moves the whole inner container down by the centring offset. The cast requires
     * innerContainer's parent to supply FrameLayout.LayoutParams.
     */
    private void applyContainerMargin() {
        int verticalOffset = getVerticalOffset();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) innerContainer.getLayoutParams();
        params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), verticalOffset, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
        innerContainer.setLayoutParams(params);
    }

    /**
     * Measures the header, rating bar and low-feedback container to derive reservedHeight and
     * extraSpace. For example, a bar of 100 and a header of 60 give 70 + 60 = 130. A low-feedback
     * height of 50 gives |50 - 90| * 4 = 160.
     */
    private void measureHeaders() {
        headerText.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int headersHeight = headerText.getMeasuredHeight();
        ratingBar.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int ratingBarHeight = ratingBar.getMeasuredHeight();
        lowFeedbackContainer.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int lowFeedbackHeight = lowFeedbackContainer.getMeasuredHeight();
        reservedHeight = ((ratingBarHeight * 7) / 10) + headersHeight;
        extraSpace = Math.abs(lowFeedbackHeight - (headersHeight + headersHeight / 2)) * 4;
        // Sizes the scroll view right away with no delay.
        setScrollHeight(screenHeight, 0);
    }

    /**
     * Sets the scroll view's height to the given height minus the toolbar and status bar; 1920 -
     * 168 - 72 gives 1680. A delayed runnable re-applies that height only if it has changed since.
     * The isAdded check keeps it from touching views after the fragment is removed.
     */
    private void setScrollHeight(final int height, long delay) {
        final int toolbarHeight = (int) ResourceUtils.getDimension(R.dimen.actionbar_primary_height);
        final int statusBarHeight = getStatusBarHeight();
        if (rootScrollView != null) {
            if (statusBarHeight >= 0) {
                rootScrollView.getLayoutParams().height = height - toolbarHeight - statusBarHeight;
                if (scrollToBottom)
                    rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());
            }
            rootScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RatingFragment.this.isAdded()) {
                        int actualHeight = (height - toolbarHeight - statusBarHeight);
                        if (rootScrollView.getLayoutParams().height != actualHeight) {
                            rootScrollView.getLayoutParams().height = actualHeight;
                            rootScrollView.requestLayout();
                            if (scrollToBottom)
                                rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());
                        }
                    }
                }
            }, delay);
        }
    }

    /**
     * Reads the platform's "status_bar_height" dimension and returns 0 when the identifier is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = ResourceUtils.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ResourceUtils.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Each rating change resets the single-reason id and grey background, then looks up the
     * details for the new star value. If there are none, nothing else changes. Any exception, or a
     * StackOverflowError, is logged and swallowed, so one bad update does not stop later ones.
     */
    private void setRatingChangeListener() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                try {
                    if (greyContainer != null)
                        greyContainer.setBackground(ResourceUtils.getDrawable(R.drawable.ordersdk_rounded_background_solid_grey));
                    selectedReasonId = -Integer.MAX_VALUE;
                    previousRating = selectedRating;
                    // Truncates the float rating, so 3.5 becomes 3 and picks the three-star
                    // details and reasons.
                    selectedRating = (int) rating;
                    RatingDetails ratingDetails = getRatingDetails(selectedRating);
                    if (ratingDetails != null) {
                        setHeaderText(ratingDetails.getRatingFeedbackDescription());
                        setFeedbackHeader(ratingDetails.getRatingFeedbackQuestion());
                        selectedRatingDetails = ratingDetails;
                        switch (selectedRating) {
                            case 0:
                                ratingBar.setSecondaryProgress(9);
                                setSubmitEnabled(false);
                                break;
                            case 1:
                                // The index passed here is rating - 1. isMultipleSelection
                                // matches index + 1 on getRating(), as getRatingDetails does,
                                // whatever the order or length of the list.
                                multipleSelection = isMultipleSelection(0);
                                // Unselects the reasons of the list that was on screen and empties
                                // selectedReasonIds. Going from 2 to 4 stars drops the picks made
                                // at 2; coming back to 2 shows those cards unselected.
                                clearSelections(currentReasons);
                                showReasons(reasonsRating1);
                                setSubmitEnabled(false);
                                break;
                            case 2:
                                multipleSelection = isMultipleSelection(1);
                                clearSelections(currentReasons);
                                showReasons(reasonsRating2);
                                setSubmitEnabled(false);
                                break;
                            case 3:
                                multipleSelection = isMultipleSelection(2);
                                clearSelections(currentReasons);
                                showReasons(reasonsRating3);
                                setSubmitEnabled(false);
                                break;
                            case 4:
                                multipleSelection = isMultipleSelection(3);
                                clearSelections(currentReasons);
                                showReasons(reasonsRating4);
                                setSubmitEnabled(false);
                                break;
                            case 5:
                                multipleSelection = isMultipleSelection(4);
                                clearSelections(currentReasons);
                                showReasons(reasonsRating5);
                                setSubmitEnabled(false);
                                break;
                        }
                        ratingBar.setSecondaryProgress(0);
                        float ratingFinal = 1 + ((rating - 1) / 2);
                        final NumberFormat CURRENCY_FORMAT = NumberFormat.getInstance();
                        if (CURRENCY_FORMAT instanceof DecimalFormat) {
                            ((DecimalFormat) CURRENCY_FORMAT).setDecimalSeparatorAlwaysShown(true);
                            CURRENCY_FORMAT.setMinimumFractionDigits(1);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                } catch (StackOverflowError overflowError) {
                    CrashReporter.logException(overflowError);
                }
            }
        });
    }

    /**
     * Defaults to false when the rating details are missing
     *
     * @param index the rating minus one, used to find the correct ratingDetails
     */
    private boolean isMultipleSelection(int index) {
        // Returns false when the booking, the visited details or the list is missing, or when no
        // entry has the rating index + 1.
        RatingDetails details = bookingDetails != null ? getRatingDetails(index + 1) : null;
        // Both a missing entry and a false flag give single-choice mode.
        return details != null && details.getMultipleSelection();
    }

    /**
     * Looks up the view on each call, so the layout must contain tv_feedback_header.
     */
    private void setFeedbackHeader(String header) {
        ZTextView headerTextView = (ZTextView) rootView.findViewById(R.id.tv_feedback_header);
        headerTextView.setText(header);
    }

    /**
     * Linear scan for the first entry whose getRating equals the given value, so the first of any
     * duplicates wins. Returns null when the visited details, the list or a match is missing.
     * bookingDetails must be non-null because hasVisitedRatingDetails dereferences it.
     */
    @Nullable
    private RatingDetails getRatingDetails(int selectedRating) {
        if (hasVisitedRatingDetails()) {
            ArrayList<RatingDetails> detailsArrayList = bookingDetails.getVisitedRatingDetails().getRatingDetailsArrayList();
            if (!CollectionUtils.isNullOrEmpty(detailsArrayList)) {
                for (int i = 0; i < detailsArrayList.size(); i++) {
                    RatingDetails ratingDetails = detailsArrayList.get(i);
                    if (ratingDetails.getRating() == selectedRating)
                        return ratingDetails;
                }
            }
        }
        return null;
    }

    private void clearSelections(ArrayList<FeedbackReasons> reasons) {
        if (reasons != null && reasons.size() > 0) {
            for (FeedbackReasons reason : reasons) {
                reason.setSelection(false);
            }
        }
        selectedReasonIds.clear(); // the ids picked for the earlier rating go with its marks
    }

    /**
     * Throws if bookingDetails is null; callers either check it first or run only after
     * onActivityCreated has found a booking.
     */
    private boolean hasVisitedRatingDetails() {
        return bookingDetails.getVisitedRatingDetails() != null;
    }

    /**
     * Copies each visited entry's reasons into the list for its star value. Values outside 1 to 5
     * are ignored, and a later entry with the same value replaces an earlier one. An entry with no
     * reasons leaves that star's list as it was.
     */
    private void loadReasonsByRating() {
        if (hasVisitedRatingDetails()) {
            RatingParentModel ratingParentModel = bookingDetails.getVisitedRatingDetails();
            feedbackPlaceholder = ratingParentModel.getFeedbackPlaceholder();
            ArrayList<RatingDetails> detailsArrayList = ratingParentModel.getRatingDetailsArrayList();
            if (!CollectionUtils.isNullOrEmpty(detailsArrayList)) {
                for (int i = 0; i < detailsArrayList.size(); i++) {
                    RatingDetails details = detailsArrayList.get(i);
                    ArrayList<FeedbackReasons> reasons = details.getFeedbackReasons();
                    if (reasons != null && reasons.size() > 0) {
                        switch (details.getRating()) {
                            case 1:
                                reasonsRating1.clear();
                                reasonsRating1.addAll(reasons);
                                break;
                            case 2:
                                reasonsRating2.clear();
                                reasonsRating2.addAll(reasons);
                                break;
                            case 3:
                                reasonsRating3.clear();
                                reasonsRating3.addAll(reasons);
                                break;
                            case 4:
                                reasonsRating4.clear();
                                reasonsRating4.addAll(reasons);
                                break;
                            case 5:
                                reasonsRating5.clear();
                                reasonsRating5.addAll(reasons);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the grid two cards per row; an empty or null list changes nothing. Five reasons
     * give rows (0,1) and (2,3), since i stops below 4, and then a single row for 4. Four reasons
     * give rows (0,1) and (2,3).
     */
    private void showReasons(ArrayList<FeedbackReasons> feedbackReasons) {
        if (feedbackReasons != null && feedbackReasons.size() > 0) {
            currentReasons = feedbackReasons;
            LinearLayout reasonsLayout = (LinearLayout) rootView.findViewById(R.id.reasons_layout);
            reasonsLayout.removeAllViews();
            if (feedbackReasons.size() % 2 != 0) {
                for (int i = 0; i < feedbackReasons.size() - 1; i = i + 2)
                    addReasonRow(feedbackReasons, i, reasonsLayout);
                //adding last card in the list
                addSingleReason(feedbackReasons.get(feedbackReasons.size() - 1), reasonsLayout, feedbackReasons.size() - 1);
            } else {
                for (int i = 0; i < feedbackReasons.size(); i = i + 2)
                    addReasonRow(feedbackReasons, i, reasonsLayout);
            }
            // This final pass overrides what updateSubmitState set per row. Submit ends up enabled
            // exactly when at least one shown reason is selected.
            setSubmitEnabled(false);
            for (FeedbackReasons reasons : feedbackReasons) {
                if (reasons.isSelection())
                    setSubmitEnabled(true);
            }
        }
    }

    /**
     * Each row shows reasons i and i+1, so the caller must ensure i + 1 is a valid index.
     */
    private void addReasonRow(ArrayList<FeedbackReasons> feedbackReasons, int i, LinearLayout layout) {
        View row = activity.getLayoutInflater().inflate(R.layout.book_rate_reason_item, null);
        bindReasonRow(row, feedbackReasons, i);
        layout.addView(row);
    }

    /**
     * Adds the last card of an odd-sized list. The right slot is INVISIBLE rather than GONE, so it
     * keeps its space in the row. The tag is the card's index in currentReasons.
     */
    private void addSingleReason(FeedbackReasons feedbackReason, LinearLayout layout, int index) {
        View row = activity.getLayoutInflater().inflate(R.layout.book_rate_reason_item, null);
        ZTextView singleCard = (ZTextView) row.findViewById(R.id.left_view);
        ZTextView dummyCard = (ZTextView) row.findViewById(R.id.right_view);
        dummyCard.setVisibility(View.INVISIBLE);
        singleCard.setText(feedbackReason.getReasonDescription());
        singleCard.setOnClickListener(reasonClickListener);
        singleCard.setTag(index);
        if (feedbackReason.isSelection()) {
            singleCard.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_green_stroke_rect_feedback));
            singleCard.setCustomColor(ResourceUtils.getColor(R.color.color_green));
            // A selected reason that is not of the normal type expands the free-text box with the
            // placeholder as its hint. An unselected one collapses the box; hintShown keeps each
            // animation from repeating.
            if (!feedbackReason.isReasonTypeNormal() && !hintShown) {
                otherEditText.setHint(feedbackPlaceholder);
                UiUtils.expandView(otherEditText, hintAnimationDuration);
                hintShown = true;
            }
        } else {
            singleCard.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
            singleCard.setColorType(ZTextView.ColorType.BLACK);
            if (!feedbackReason.isReasonTypeNormal() && hintShown) {
                UiUtils.collapseView(otherEditText, hintAnimationDuration);
                hintShown = false;
            }
        }
        layout.addView(row);
    }

    /**
     * Fills both cards of a row, tagging each with its list index for the click listener. If
     * either reason is null, both cards keep their inflated defaults. The submit state is
     * recomputed for the whole list either way.
     */
    private void bindReasonRow(View row, ArrayList<FeedbackReasons> feedbackReasons, int i) {
        ZTextView reasonLeft = (ZTextView) row.findViewById(R.id.left_view);
        ZTextView reasonRight = (ZTextView) row.findViewById(R.id.right_view);

        FeedbackReasons reason1 = feedbackReasons.get(i);
        FeedbackReasons reason2 = feedbackReasons.get(i + 1);
        if (reason1 != null && reason2 != null) {
            reasonLeft.setText(reason1.getReasonDescription());
            reasonRight.setText(reason2.getReasonDescription());

            reasonLeft.setOnClickListener(reasonClickListener);
            reasonLeft.setTag(i);
            reasonRight.setOnClickListener(reasonClickListener);
            reasonRight.setTag(i + 1);

            if (reason1.isSelection()) {
                reasonLeft.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_green_stroke_rect_feedback));
                reasonLeft.setCustomColor(ResourceUtils.getColor(R.color.color_green));
                if (!reason1.isReasonTypeNormal() && !hintShown) {
                    otherEditText.setHint(feedbackPlaceholder);
                    UiUtils.expandView(otherEditText, hintAnimationDuration);
                    hintShown = true;
                }
            } else {
                reasonLeft.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
                reasonLeft.setColorType(ZTextView.ColorType.BLACK);
                if (!reason1.isReasonTypeNormal() && hintShown) {
                    UiUtils.collapseView(otherEditText, hintAnimationDuration);
                    hintShown = false;
                }
            }
            if (reason2.isSelection()) {
                reasonRight.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_green_stroke_rect_feedback));
                reasonRight.setCustomColor(ResourceUtils.getColor(R.color.color_green));
                if (!reason2.isReasonTypeNormal() && !hintShown) {
                    otherEditText.setHint(feedbackPlaceholder);
                    UiUtils.expandView(otherEditText, hintAnimationDuration);
                    hintShown = true;
                }
            } else {
                reasonRight.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
                reasonRight.setColorType(ZTextView.ColorType.BLACK);
                if (!reason2.isReasonTypeNormal() && hintShown) {
                    UiUtils.collapseView(otherEditText, hintAnimationDuration);
                    hintShown = false;
                }
            }
        }
        updateSubmitState(feedbackReasons);
    }

    /**
     * Submit stays enabled unless the current rating's details make a reason mandatory. In that
     * case at least one selected reason is needed; with three shown and none picked it is
     * disabled, and with one picked it is enabled.
     */
    private void updateSubmitState(ArrayList<FeedbackReasons> feedbackReasons) {
        boolean newState = true;
        if (selectedRatingDetails != null && selectedRatingDetails.isReasonMandatory()) {
            newState = false;
            for (FeedbackReasons reason : feedbackReasons) {
                newState = (reason.isSelection()) ? true : newState;
            }
        }
        setSubmitEnabled(newState);
    }

    /**
     * Adds or removes one reason id in selectedReasonIds on the calling (main) thread.
     * Adding an id already present does nothing, and so does removing an absent id.
     */
    private void updateReasonSelection(final int reasonId, final boolean selected) {
        if (selectedReasonIds != null) {
            if (selected) {
                if (!selectedReasonIds.contains(reasonId))
                    selectedReasonIds.add(reasonId);
            } else
                selectedReasonIds.remove(Integer.valueOf(reasonId));
        }
    }

    /**
     * Keeps the colour and the enabled state in step: green when enabled, grey when disabled.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled)
            submitButton.setButtonColor(ResourceUtils.getColor(R.color.color_green), true);
        else
            submitButton.setButtonColor(ResourceUtils.getColor(R.color.color_disabled_grey), true);
        submitButton.setEnabled(enabled);
    }

    /* Listeners */

    private View.OnClickListener reasonClickListener = new View.OnClickListener() {
        // Handles taps on reason cards, reading the tapped index from the view's tag. In multiple
        // mode only the tapped reason is toggled and its id added or removed. In single mode the
        // tapped reason becomes the only selected one; tapping index 2 of 4 leaves
        // selectedReasonIds as [id of 2]. The grid is then redrawn from the flags.
        @Override
        public void onClick(View v) {
            if (v != null && v instanceof ZTextView) {
                ZTextView reasonTextView = (ZTextView) v;
                if (currentReasons != null && currentReasons.size() > 0) {
                    for (int i = 0; i < currentReasons.size(); i++) {
                        FeedbackReasons reason = currentReasons.get(i);
                        if (reason != null) {
                            if (multipleSelection) {
                                if (i == (int) reasonTextView.getTag()) {
                                    reason.setSelection(!reason.isSelection());
                                    updateReasonSelection(reason.getReasonId(), reason.isSelection());
                                }
                            } else {
                                if (i == (int) reasonTextView.getTag()) {
                                    // Colours the tapped view at once, though showReasons right
                                    // after rebuilds every card from the selection flags.
                                    reasonTextView.setCustomColor(ResourceUtils.getColor(R.color.color_green));
                                    currentReasons.get(i).setSelection(true);
                                    selectedReason = currentReasons.get(i);
                                    selectedReasonId = selectedReason.getReasonId();
                                    selectedReasonIds.clear(); // one reason only: the one picked before it is let go
                                    updateReasonSelection(selectedReason.getReasonId(), true);
                                } else
                                    currentReasons.get(i).setSelection(false);
                            }
                        }
                    }
                    showReasons(currentReasons);
                }
            }
        }
    };

    /**
     * Gathers the star value, mode, joined reason ids, the restaurant flag and the free text, then
     * sends and tracks them. The fragment is closed afterwards, and also when anything throws,
     * after the exception is logged.
     */
    private void submitFeedback() {
        try {
            double feedback = ratingBar.getRating();
            boolean isMedio = true;
            String reasonArray = "";
            // isMedio becomes false only when the restaurant supports Mezzo but not Medio; every
            // other combination keeps it true.
            if (restaurant.isMezzoSupport() && !restaurant.isMedioSupport()) {
                isMedio = false;
            }
            // Joins ids with commas in pick order; [4, 7, 9] gives "4,7,9", and no picks give "".
            if (selectedReasonIds != null && selectedReasonIds.size() > 0) {
                int i = 0;
                for (int reason : selectedReasonIds) {
                    if (i == 0)
                        reasonArray += reason;
                    else
                        reasonArray += listSeparator + reason;
                    i = i + 1;
                }
            }
            String otherFeedback = "";
            if (otherEditText != null && otherEditText.getText().toString() != null)
                otherFeedback = otherEditText.getText().toString();
            // Argument order: order id, not-visited flag, the star value as text, joined reason
            // ids, the restaurant flag and free text.
            new RatingSubmitRequest(bookingDetails.getOrderId(), notVisitedMode, String.valueOf(selectedRating), reasonArray, isMedio, otherFeedback);
            // The tracking event carries the restaurant id, order id, the joined reason ids and
            // the matching label string.
            TrackingUtils.trackTableRes(activity.getBaseContext(), "book_rating_submit", String.valueOf(bookingDetails.getRestaurant().getId()), bookingDetails.getOrderId(), reasonArray, (isMedio) ? medioLabel : mezzoLabel);
            closeFragment();
        } catch (Exception e) {
            CrashReporter.logException(e);
            closeFragment();
        }
    }

    /**
     * Without a booking this reports false; otherwise it passes through the booking's own blocker
     * flag.
     */
    public boolean isBlocked() {
        return (bookingDetails != null) ? bookingDetails.isBlocker() : false;
    }

    /**
     * Removes this fragment with a slide-out animation, but only when the back stack has at least
     * one entry. An IllegalStateException from commit, such as one thrown after the activity state
     * is saved, is logged instead of propagated.
     */
    public void closeFragment() {
        if (activity != null && activity.getSupportFragmentManager() != null && activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            try {
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom).remove(this).commit();
            } catch (IllegalStateException e) {
                CrashReporter.logException(e);
            }
        }
    }
}
