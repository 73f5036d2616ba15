/*
 * Shows a restaurant feedback prompt with two server-defined buttons, and returns the user's
 * answer to the hosting activity as a result Intent. Arguments packed by newInstance are read in
 * onCreate. Views are looked up in onViewCreated. onActivityCreated then caches the activity and,
 * only when a UserSeated was passed, installs listeners and binds the prompt, so it relies on
 * onViewCreated having run first. One button action switches to a grid of reasons built from the
 * ReasonPopUp, where taps change the shared reasons list, selectedReasonIds and the button colour,
 * text and copy fields. finishWithResult turns that state into extras and closes through the
 * activity's back press.
 */
package com.zomato.android.book.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zomato.android.book.R;
import com.zomato.android.book.models.FeedbackButton;
import com.zomato.android.book.models.Reason;
import com.zomato.android.book.models.ReasonPopUp;
import com.zomato.android.book.models.SeatedPrompt;
import com.zomato.android.book.models.UserSeated;
import com.zomato.android.book.verification.VerificationBaseFragment;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.android.book.models.Restaurant;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.Buttons.ZOvalButton;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment in the verification flow; goBack overrides the base class hook so that closing routes
 * through closeScreen.
 */
public class RatingFragment2 extends VerificationBaseFragment {

    View rootView;
    private RestaurantSnippet restaurantContainer;
    private ZButton submitButton;
    private ZTextView headerText;
    View ratingContainer;
    private View crystalQuestionLayout;
    RestaurantSnippet restaurantSnippet;
    ZSeparator separator;
    /**
     * Decides which extras finishWithResult writes: reason ids when true, the seated message when
     * false. showReasonPopup sets it and submitNegative clears it.
     */
    boolean reasonPopupShown = false;
    /**
     * Colour string parsed by AppIndexMapper.parseColor for the submit button; first taken from
     * the popup, then replaced by the response of the most recently selected reason.
     */
    String buttonColor;
    /**
     * Colour used for the border and text of selected reason items.
     */
    String selectedColor;
    private String buttonText;
    /**
     * Header text shown by showSubmitState; it stays null until a reason is selected, and a null
     * value hides the header.
     */
    private String responseCopy;
    private UserSeated userSeated;
    private Restaurant restaurant;
    FrameLayout greyContainer;
    private FragmentActivity activity;
    /**
     * True lets taps toggle several reasons; false selects exactly the tapped reason and moves on
     * at once.
     */
    private boolean multipleChoice = false;
    /**
     * Tracks whether the free-text field is expanded, so that rebuilding the grid animates it only
     * when its state actually changes.
     */
    private boolean hintShown = false;
    private String otherPlaceholder = "";
    EditText otherEditText;
    /**
     * Ids of the selected reasons, updated by background tasks in updateSelectedReasons and
     * comma-joined into the result in finishWithResult.
     */
    private ArrayList<Integer> selectedReasonIds = new ArrayList<>(1);
    private String orderId;
    private final int animDuration = 250;
    private boolean medioSupport;
    /**
     * When true, submit starts disabled and unlocks only through updateSubmitState.
     */
    private boolean optionsMandatory = false;
    /**
     * Reasons currently laid out. Their selected flags are changed in place by taps, and view tags
     * hold indexes into this list.
     */
    List<Reason> reasons;

    /**
     * Packs arguments under the keys onCreate reads back; "order_id" and "is_medio_support"
     * reappear as result extras in finishWithResult.
     */
    public static RatingFragment2 newInstance(String orderId, boolean isMedioSupport, UserSeated userSeated) {
        RatingFragment2 rateFragment2 = new RatingFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_seated", userSeated);
        bundle.putBoolean("is_medio_support", isMedioSupport);
        bundle.putString("order_id", orderId);
        rateFragment2.setArguments(bundle);
        return rateFragment2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked separately, so a missing one leaves its field at its default, null
        // or false.
        if (this.getArguments() != null) {
            if (this.getArguments().containsKey("user_seated")) {
                this.userSeated = (UserSeated) this.getArguments().getSerializable("user_seated");
            }
            if (this.getArguments().containsKey("is_medio_support")) {
                this.medioSupport = this.getArguments().getBoolean("is_medio_support");
            }
            if (this.getArguments().containsKey("order_id")) {
                this.orderId = this.getArguments().getString("order_id");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.rate_book_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // rootView is kept for later lookups of views that are not cached in fields, such as the
        // translucent view, rating bar, reasons layout and root layout.
        rootView = view;
        restaurantContainer = (RestaurantSnippet) view.findViewById(R.id.restaurant_container);
        submitButton = (ZButton) view.findViewById(R.id.btn_rating_submit);
        headerText = (ZTextView) view.findViewById(R.id.tv_please_rate_header);
        ratingContainer = view.findViewById(R.id.rating_container);
        crystalQuestionLayout = view.findViewById(R.id.ordering_crystal_question_layout);
        // Same id as restaurantContainer, so both fields refer to the same view.
        restaurantSnippet = (RestaurantSnippet) view.findViewById(R.id.restaurant_container);
        separator = (ZSeparator) view.findViewById(R.id.separator);
        greyContainer = (FrameLayout) view.findViewById(R.id.grey_container);
        otherEditText = (EditText) view.findViewById(R.id.other_edittext);
    }

    private void setupSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, a clickable translucent view blocks the screen and an
                // indefinite snackbar offers only a close action, so no result is set.
                if (!ApiParams.isNetworkAvailable(activity)) {
                    rootView.findViewById(R.id.translucent_view).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.translucent_view).setClickable(true);
                    showNoInternetSnackbar();
                    return;
                }
                finishWithResult();
            }
        });
    }

    private void showNoInternetSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar up until dismissed; its OK action closes the screen
        // without setting a result.
        Snackbar.make(rootView, ResourceUtils.getString(R.string.crystal_no_internet),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(ResourceUtils.getString(R.string.ok_caps),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeScreen();
                            }
                        }).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The activity is cached because listeners, inflation and finishWithResult use it. Without
        // a UserSeated, no listeners are installed and the layout stays as inflated.
        activity = getActivity();
        if (userSeated != null) {
            restaurant = userSeated.getRestaurant();
            // setupViews runs before bindPrompt, so the default submit listener, which finishes,
            // is in place until setupSubmitButton replaces it.
            setupViews();
            bindPrompt();
        }
    }

    private void setupViews() {
        setupBackgrounds();
        setupSubmitListener();
        setupRootClick();
    }

    private void setupBackgrounds() {
        int backgroundColor = ResourceUtils.getColor(R.color.color_white);
        float radius = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small);
        // The two radius arrays fill complementary halves: the first four entries for the
        // restaurant snippet, the last four for the rating and question containers.
        float[] rectRadii = {radius, radius, radius, radius, 0, 0, 0, 0};
        float[] rectRadii2 = {0, 0, 0, 0, radius, radius, radius, radius};
        UiUtils.setRoundedBackground(rootView.findViewById(R.id.restaurant_container), backgroundColor, rectRadii);
        UiUtils.setRoundedBackground(ratingContainer, backgroundColor, rectRadii2);
        UiUtils.setRoundedBackground(crystalQuestionLayout, backgroundColor, rectRadii2);
    }

    public void bindPrompt() {
        // The restaurant_container inside the question layout is hidden, and restaurantContainer,
        // found from the root, is bound and shown instead.
        crystalQuestionLayout.findViewById(R.id.restaurant_container).setVisibility(View.GONE);
        if (restaurantContainer != null) {
            restaurantContainer.setRestaurant(restaurant);
            restaurantContainer.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }
        int side = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
        crystalQuestionLayout.findViewById(R.id.image_frame).setPadding(side, 0, side, 0);
        crystalQuestionLayout.findViewById(R.id.order_question).setPadding(side, 0, side, 0);

        ImageView orderQuestionImage = (ImageView) crystalQuestionLayout.findViewById(R.id.order_question_image);
        TextView imageTextView = (TextView) crystalQuestionLayout.findViewById(R.id.image_textview);
        ZTextView orderQuestion = (ZTextView) crystalQuestionLayout.findViewById(R.id.order_question);
        ZOvalButton positiveButton = (ZOvalButton) crystalQuestionLayout.findViewById(R.id.positive_button);
        ZOvalButton negativeButton = (ZOvalButton) crystalQuestionLayout.findViewById(R.id.negative_button);

        SeatedPrompt seatedPrompt = userSeated.getSeatedPrompt();
        if (seatedPrompt != null) {
            List<FeedbackButton> buttonList = seatedPrompt.getFeedbackButtons();
            // Buttons are bound only when exactly two are given: index 0 goes to the negative view
            // and index 1 to the positive view. Any other count leaves both unbound.
            if (buttonList != null && buttonList.size() == 2) {
                bindFeedbackButton(buttonList.get(0), negativeButton, createFeedbackButtonListener());
                bindFeedbackButton(buttonList.get(1), positiveButton, createFeedbackButtonListener());
            }
            // A non-blank emoji replaces the question image with text.
            if (!StringUtils.isBlank(seatedPrompt.getFeedbackEmoji())) {
                imageTextView.setVisibility(View.VISIBLE);
                imageTextView.setText(seatedPrompt.getFeedbackEmoji());
                orderQuestionImage.setVisibility(View.GONE);
            }
            orderQuestion.setText(seatedPrompt.getFeedbackDescription());
            // ratingContainer stays hidden until showRatingBar. Both containers get padding_side
            // margins on the left and right. A null prompt binds nothing here.
            ratingContainer.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) ratingContainer.getLayoutParams()).setMargins(
                    ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                    0,
                    ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                    0);
            ((RelativeLayout.LayoutParams) crystalQuestionLayout.getLayoutParams()).setMargins(
                    ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                    0,
                    ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                    0);
            crystalQuestionLayout.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener createFeedbackButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the button action stored as the tag: 0 opens the reason list, 1
                // finishes at once, and any other value does nothing.
                if (view != null && view instanceof ZOvalButton) {
                    // the tag holds the button action set in bindFeedbackButton
                    switch ((int) view.getTag()) {
                        case 0:
                            showReasonPopup();
                            break;
                        case 1:
                            submitNegative();
                            break;
                    }
                }
            }
        };

    }

    private void submitNegative() {
        // Clearing the flag makes the result carry the seated message instead of reason ids.
        reasonPopupShown = false;
        finishWithResult();
    }

    private void showReasonPopup() {
        // The flag is set before anything else, so an early finish still reports reason ids. For
        // example, when shouldShowPopup is false and nothing is selected, reason_id is "" and
        // reason_text is false.
        reasonPopupShown = true;
        showRatingBar();

        if (greyContainer != null) {
            greyContainer.setBackground(ResourceUtils.getDrawable(R.drawable.ordersdk_rounded_background_solid_grey));
        }

        // With no UserSeated or no popup, the rating container is shown with no reasons and the
        // submit button stays hidden.
        if (userSeated != null) {
            ReasonPopUp reasonPopUp = userSeated.getReasonPopUp();
            if (reasonPopUp != null) {
                if (!reasonPopUp.shouldShowPopup()) {
                    finishWithResult();
                    return;
                }
                // Popup settings are copied into fields before populateReasons, because binding
                // reads selectedColor and otherPlaceholder, and updateSubmitState reads
                // optionsMandatory.
                multipleChoice = reasonPopUp.isMultiple();
                optionsMandatory = reasonPopUp.isOptionsMandatory();
                buttonColor = reasonPopUp.getBottomButtonColor();
                selectedColor = reasonPopUp.getReasonSelectedColor();
                buttonText = reasonPopUp.getBottomButtonText();
                otherPlaceholder = reasonPopUp.getOtherPlaceholderText();
                List<Reason> reasons = reasonPopUp.getReasons();
                // A null or empty list leaves the reasons layout untouched.
                if (reasons != null && reasons.size() > 0) {
                    this.reasons = reasons;
                    populateReasons(this.reasons);
                }
                setHeaderText(reasonPopUp.getHeading());
                // setupSubmitButton runs after populateReasons, so its initial state (enabled
                // unless options are mandatory) stands until the next tap or text change.
                setupSubmitButton();
                addOtherTextWatcher();
            }
        }
    }

    private void addOtherTextWatcher() {
        // The watcher is added only for mandatory options, where typed text can decide whether
        // submit unlocks; each edit re-runs updateSubmitState over the whole list.
        if (optionsMandatory) {
            otherEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState(reasons);
                }
            });
        }
    }

    private void setupSubmitButton() {
        //this is the submit for multiple choice
        submitButton.setVisibility(multipleChoice ? View.VISIBLE : View.GONE);
        setSubmitEnabled(!optionsMandatory);
        submitButton.setButtonCustomColor(AppIndexMapper.parseColor(buttonColor));
        submitButton.setText(buttonText);

        // Replaces the finishing listener: in this phase a tap moves on to the response form, and
        // showSubmitState reinstalls finishWithResult.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingForm();
            }
        });
    }

    private void showRatingForm() {
        // Hiding the grey reasons container leaves only the header and submit button of the
        // response step.
        greyContainer.setVisibility(View.GONE);
        showSubmitState();
    }

    private void setHeaderText(String headerText1) {
        // A null text hides the header; in multiple-choice mode, for example, responseCopy stays
        // null if the user only deselected.
        if (headerText != null && headerText1 != null) {
            headerText.setText(headerText1);
            headerText.setVisibility(View.VISIBLE);
        } else if (headerText != null) {
            headerText.setVisibility(View.GONE);
        }
    }

    private void bindFeedbackButton(FeedbackButton positiveFeedbackButton, ZOvalButton button, View.OnClickListener listener) {
        // A null model or view leaves the button unbound. A blank colour keeps the button's
        // default colour. The action becomes the tag read by the shared listener.
        if (positiveFeedbackButton != null && button != null) {
            button.setOvalButtonText(positiveFeedbackButton.getButtonText());
            if (!StringUtils.isBlank(positiveFeedbackButton.getButtonColor())) {
                button.setOvalButtonCustomColor(AppIndexMapper.parseColor(positiveFeedbackButton.getButtonColor()));
            }
            button.setTag(positiveFeedbackButton.getButtonAction());
            button.setOnClickListener(listener);
        }
    }

    public void showRatingBar() {
        // Switches from the question view to the reason view by hiding the question layout, rating
        // bar, feedback header and expression, and showing ratingContainer with side margins.
        crystalQuestionLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.order_rating_bar).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_feedback_header).setVisibility(View.GONE);
        rootView.findViewById(R.id.rating_expression).setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) ratingContainer.getLayoutParams()).setMargins(
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                0,
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                0);
        ratingContainer.setVisibility(View.VISIBLE);
        otherEditText.setMinHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.reason_item_height));
        // Submit stays hidden here until setupSubmitButton decides, based on multipleChoice.
        submitButton.setVisibility(View.GONE);
    }

    private void populateReasons(List<Reason> reasons) {
        // Rebuilds the grid two reasons per row from the current selection flags, and runs again
        // after every multiple-choice tap. With 5 reasons, rows (0,1) and (2,3) are built, then
        // index 4 goes alone; with 4, the loop builds (0,1) and (2,3).
        if (reasons != null && reasons.size() > 0) {
            this.reasons = reasons;
            LinearLayout reasonsLayout = (LinearLayout) rootView.findViewById(R.id.reasons_layout);
            reasonsLayout.removeAllViews();
            if (reasons.size() % 2 != 0) {
                int i;
                for (i = 0; i < reasons.size() - 1; i += 2) {
                    addReasonRow(reasons, i, reasonsLayout);
                }
                addSingleReason(reasons.get(reasons.size() - 1), reasonsLayout, reasons.size() - 1);
            } else {
                for (int i = 0; i < reasons.size(); i += 2) {
                    addReasonRow(reasons, i, reasonsLayout);
                }
            }
            // Recomputes whether submit is enabled once the rebuild is done.
            updateSubmitState(reasons);
        }
    }

    private void addReasonRow(List<Reason> reasons, int i, LinearLayout reasonsLayout) {
        // Inflated with a null parent and then added to reasonsLayout by the caller.
        View reasonPair = activity.getLayoutInflater().inflate(R.layout.book_rate_reason_item, null);
        bindReasonPair(reasonPair, reasons, i);
        reasonsLayout.addView(reasonPair);
    }

    /**
     * position is the reason's index in the list, stored as the tag so the click listener can
     * match it.
     */
    private void addSingleReason(Reason lastItem, LinearLayout reasonsLayout, int position) {
        View singleReason = activity.getLayoutInflater().inflate(R.layout.book_rate_reason_item, null);
        ZTextView leftView = (ZTextView) singleReason.findViewById(R.id.left_view);
        ZTextView rightView = (ZTextView) singleReason.findViewById(R.id.right_view);
        // INVISIBLE rather than GONE keeps the right slot's space in the row.
        rightView.setVisibility(View.INVISIBLE);
        leftView.setText(lastItem.getDescription());
        leftView.setOnClickListener(reasonClickListener);
        leftView.setTag(position);
        if (lastItem.isSelected()) {
            UiUtils.setBorderedBackground(leftView, ResourceUtils.getColor(R.color.color_white), ResourceUtils.getDimensionPixelOffset(R.dimen.zbutton_corner_radius_small), AppIndexMapper.parseColor(selectedColor));
            leftView.setCustomColor(AppIndexMapper.parseColor(selectedColor));
            // A non-normal reason controls the free-text field: selecting it expands the field
            // with the placeholder hint, deselecting collapses it. hintShown prevents repeated
            // animation across rebuilds.
            if (!lastItem.isReasonTypeNormal() && !hintShown) {
                otherEditText.setHint(otherPlaceholder);
                UiUtils.expandView(otherEditText, animDuration);
                hintShown = true;
            }
        } else {
            leftView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
            leftView.setColorType(ZTextView.ColorType.BLACK);
            if (!lastItem.isReasonTypeNormal() && hintShown) {
                UiUtils.collapseView(otherEditText, animDuration);
                hintShown = false;
            }
        }
        reasonsLayout.addView(singleReason);
    }

    /**
     * The caller keeps i + 1 in range. If either reason is null, the row is still added, but both
     * of its views stay unbound.
     */
    private void bindReasonPair(View reasonPair, List<Reason> reasons, int i) {
        ZTextView leftView = (ZTextView) reasonPair.findViewById(R.id.left_view);
        ZTextView rightView = (ZTextView) reasonPair.findViewById(R.id.right_view);
        Reason leftReason = reasons.get(i);
        Reason rightReason = reasons.get(i + 1);

        if (leftReason != null && rightReason != null) {
            //bind
            leftView.setText(leftReason.getDescription());
            rightView.setText(rightReason.getDescription());
            leftView.setOnClickListener(reasonClickListener);
            leftView.setTag(i);
            rightView.setOnClickListener(reasonClickListener);
            rightView.setTag(i + 1);
            if (leftReason.isSelected()) {
                UiUtils.setBorderedBackground(leftView, ResourceUtils.getColor(R.color.color_white), ResourceUtils.getDimensionPixelOffset(R.dimen.zbutton_corner_radius_small), AppIndexMapper.parseColor(selectedColor));
                leftView.setCustomColor(AppIndexMapper.parseColor(selectedColor));
                if (!leftReason.isReasonTypeNormal() && !hintShown) {
                    otherEditText.setHint(otherPlaceholder);
                    UiUtils.expandView(otherEditText, animDuration);
                    hintShown = true;
                }
            } else {
                leftView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
                leftView.setColorType(ZTextView.ColorType.BLACK);
                if (!leftReason.isReasonTypeNormal() && hintShown) {
                    UiUtils.collapseView(otherEditText, animDuration);
                    hintShown = false;
                }
            }
            if (rightReason.isSelected()) {
                UiUtils.setBorderedBackground(rightView, ResourceUtils.getColor(R.color.color_white), ResourceUtils.getDimensionPixelOffset(R.dimen.zbutton_corner_radius_small), AppIndexMapper.parseColor(selectedColor));
                rightView.setCustomColor(AppIndexMapper.parseColor(selectedColor));
                if (!rightReason.isReasonTypeNormal() && !hintShown) {
                    otherEditText.setHint(otherPlaceholder);
                    UiUtils.expandView(otherEditText, animDuration);
                    hintShown = true;
                }
            } else {
                rightView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
                rightView.setColorType(ZTextView.ColorType.BLACK);
                if (!rightReason.isReasonTypeNormal() && hintShown) {
                    UiUtils.collapseView(otherEditText, animDuration);
                    hintShown = false;
                }
            }
        }
        // Run after each row as well; the outcome depends only on the whole list and the text
        // field.
        updateSubmitState(reasons);
    }

    /**
     * Submit unlocks unless a popup exists, options are mandatory and reasons are non-empty. In
     * that case it needs a selected normal reason, or a selected non-normal one with non-empty
     * text. For example, "other" selected with empty text disables submit, and typing one
     * character enables it through afterTextChanged.
     */
    private void updateSubmitState(List<Reason> reasons) {
        boolean shouldUnlock = true;

        if (userSeated.getReasonPopUp() != null) {
            if (optionsMandatory && !CollectionUtils.isNullOrEmpty(reasons)) {
                shouldUnlock = false;
                for (Reason reason : reasons) {
                    if (reason.isSelected()) {
                        if (reason.isReasonTypeNormal()) {
                            shouldUnlock = true;
                            break;
                        } else if (!reason.isReasonTypeNormal() && !TextUtils.isEmpty(otherEditText.getText().toString())) {
                            shouldUnlock = true;
                            break;
                        }
                    }
                }
            }
        }
        setSubmitEnabled(shouldUnlock);
    }

    /**
     * Response step: the header becomes the selected reason's copy, submit is enabled no matter
     * what, its colour and text come from that reason's response, and its listener finishes again.
     */
    private void showSubmitState() {
        setHeaderText(responseCopy);
        setSubmitEnabled(true);
        submitButton.setText(buttonText);
        submitButton.setButtonCustomColor(AppIndexMapper.parseColor(buttonColor));
        setupSubmitListener();
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Matches the tapped view's tag index against list positions. Multiple choice toggles that
     * reason, takes its response only if it is now selected, then rebuilds the grid. Single choice
     * marks the tapped reason and clears the rest; for example, tapping index 2 of 3 clears 0 and
     * 1 and sets 2, recording all three, then opens the form.
     */
    private View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null && v instanceof ZTextView) {
                ZTextView zTextView = (ZTextView) v;

                if (reasons != null && reasons.size() > 0) {
                    for (int i = 0; i < reasons.size(); i++) {
                        Reason reason = reasons.get(i);
                        if (reason != null) {
                            if (multipleChoice) {
                                if (i == (int) zTextView.getTag()) {
                                    reason.setSelected(!reason.isSelected());
                                    updateSelectedReasons(reason.getReasonId(), reason.isSelected());
                                    if (reason.isSelected()) {
                                        buttonColor = reason.getResponse().getButtonColor();
                                        buttonText = reason.getResponse().getButtonText();
                                        responseCopy = reason.getResponse().getCopy();
                                    }
                                }
                            } else {
                                if (i == (int) zTextView.getTag()) {
                                    reason.setSelected(true);
                                    updateSelectedReasons(reason.getReasonId(), true);
                                    buttonColor = reason.getResponse().getButtonColor();
                                    buttonText = reason.getResponse().getButtonText();
                                    responseCopy = reason.getResponse().getCopy();
                                } else {
                                    reason.setSelected(false);
                                    updateSelectedReasons(reason.getReasonId(), false);
                                }
                            }
                        }
                    }
                    if (!multipleChoice) {
                        showRatingForm();
                    } else {
                        populateReasons(reasons);
                    }
                }
            }
        }
    };

    /**
     * Each call starts a thread-pool task that adds the id if absent or removes it if present.
     * Tasks from quick taps can finish in any order, but each touches only its own id.
     */
    private void updateSelectedReasons(final int reasonId, final boolean selected) {
        if (selectedReasonIds == null) {
            return;
        }
        new AsyncTask<ArrayList<Integer>, Void, ArrayList<Integer>>() {

            private ArrayList<Integer> selectedIds;

            @Override
            protected ArrayList<Integer> doInBackground(ArrayList<Integer>... ids) {
                return updateIds(ids);
            }

            @Override
            protected void onPostExecute(ArrayList<Integer> o) {
                applyIds(o);
            }

            protected ArrayList<Integer> updateIds(ArrayList<Integer>... ids) {
                // ids[0] is the same list object as selectedReasonIds, so the change is made in
                // place and applyIds assigns back the same reference.
                selectedIds = ids[0];
                if (selectedIds != null) {
                    // Locks the list because several tasks may change it at once, and
                    // joinReasonIds locks it as well.
                    synchronized (selectedIds) {
                        if (selected) {
                            if (!selectedIds.contains(reasonId)) {
                                selectedIds.add(reasonId);
                            }
                        } else {
                            if (selectedIds.contains(reasonId)) {
                                // Removal goes through indexOf, because remove(reasonId) with an
                                // int would call the index overload and drop the wrong element.
                                int removeIndex = selectedIds.indexOf(reasonId);
                                selectedIds.remove(removeIndex);
                            }
                        }
                    }
                }
                return selectedIds;
            }

            protected void applyIds(ArrayList<Integer> ids) {
                super.onPostExecute(ids);
                selectedReasonIds = ids;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedReasonIds);
    }

    private void setSubmitEnabled(boolean enabled) {
        // Disabled uses the grey colour; enabled parses the current buttonColor.
        if (enabled) {
            submitButton.setButtonColor(AppIndexMapper.parseColor(buttonColor), true);
        } else {
            submitButton.setButtonColor(ResourceUtils.getColor(R.color.color_disabled_grey), true);
        }
        submitButton.setEnabled(enabled);
    }

    private void finishWithResult() {
        // Builds the result from the order id, the medio flag, reason_text (true when no reason
        // popup was shown), and either the joined reason ids or the seated message. For example,
        // selected ids 3 and 7 give reason_id "3,7". Null or empty values become "".
        Intent intent = new Intent();
        intent.putExtra("order_id", orderId);
        intent.putExtra("is_medio_support", medioSupport);
        intent.putExtra("reason_text", !reasonPopupShown);
        if (reasonPopupShown) {
            intent.putExtra("reason_id", TextUtils.isEmpty(joinReasonIds(selectedReasonIds))
                    ? "" : joinReasonIds(selectedReasonIds));
        } else {
            intent.putExtra("seated_message", TextUtils.isEmpty(userSeated.getSeatedMessage())
                    ? "" : userSeated.getSeatedMessage());
        }
        // RESULT_OK is set before closing so the activity returns it when it finishes.
        activity.setResult(Activity.RESULT_OK, intent);
        closeScreen();
    }

    public void closeScreen() {
        // Closes by delegating to the activity's back press, and does nothing before
        // onActivityCreated has cached the activity.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void goBack() {
        // Only closes while the fragment is attached.
        if (isAdded()) {
            closeScreen();
        }
    }

    private String joinReasonIds(ArrayList<Integer> reasonIds) {
        // The prefix starts empty and turns into a comma after the first element, so [3, 7] gives
        // "3,7" and an empty list gives "". A null entry leaves an empty slot between commas.
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        synchronized (reasonIds) {
            for (Integer i : reasonIds) {
                sb.append(prefix);
                prefix = ",";
                sb.append(i != null ? i.toString() : "");
            }
        }
        return sb.toString();
    }

    private void setupRootClick() {
        // Tapping the root layout closes the screen without setting a result.
        rootView.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
    }
}
