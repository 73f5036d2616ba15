/*
 * Shows a grid of selectable reasons taken from a serialized CancelReasons argument, inside a
 * layout that also holds rating views, and hands the picks back to the host activity. The
 * arguments are read in onCreate and the views are found in onViewCreated. onActivityCreated then
 * wires the clicks and binds the reasons, and it must come last because binding needs both the
 * activity and those views. Each tap on a reason changes the Reason objects' selected flags,
 * queues an update of selectedReasonIds on AsyncTask's serial executor, and redraws the whole
 * grid, which also recomputes whether submit is enabled. Submitting writes the order id,
 * isMedioSupport, the comma-joined ids and the trimmed free text into a RESULT_OK Intent, then
 * leaves through the activity's back handling.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zomato.android.book.R;
import com.zomato.android.book.models.CancelReasons;
import com.zomato.android.book.models.Reason;
import com.zomato.android.book.verification.VerificationBaseFragment;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection is kept in two places: the selected flag on each Reason, which drives how the grid is
 * drawn, and selectedReasonIds, which is the only source for the submitted reason_id string.
 */
public class RateReasonFragment extends VerificationBaseFragment {

    private String orderId;
    private boolean isMedioSupport;
    View rootView;
    private ZTextView headerText;
    private EditText otherEditText;
    private ZButton submitButton;
    private FragmentActivity activity;

    /**
     * Stays null when the argument is missing, and then onActivityCreated skips all setup.
     */
    private CancelReasons cancelReasons;

    private boolean isMultiple = false;
    private boolean optionsMandatory = false;
    /**
     * Starts as an empty list and is replaced only when cancelReasons supplies a non-null item
     * list, so a null item list draws no reason rows.
     */
    List<Reason> reasons = new ArrayList<>();
    private String heading;
    private String otherPlaceholderText;
    private String bottomButtonText;
    String bottomButtonColor;
    /**
     * Records whether the free-text field is expanded, so a redraw after every tap expands or
     * collapses the field only when that state actually changes.
     */
    private boolean hintShown = false;
    /**
     * Ids are kept in the order they were selected, and joinIds writes them in that order, so [20,
     * 5] is sent as "20,5".
     */
    private ArrayList<Integer> selectedReasonIds = new ArrayList<>();
    String selectedColor;
    private FrameLayout greyContainer;
    private View ratingContainer;
    /**
     * Passed to UiUtils for both expanding and collapsing the free-text field.
     */
    private final int animationDuration = 250;

    /**
     * These three keys must match the ones onCreate reads back; any mismatch leaves the field at
     * its default.
     */
    public static RateReasonFragment newInstance(String orderId, boolean isMedioSupport, CancelReasons cancelReasons) {
        RateReasonFragment fragment = new RateReasonFragment();
        Bundle args = new Bundle();
        args.putSerializable("cancel_reasons", cancelReasons);
        args.putBoolean("is_medio_support", isMedioSupport);
        args.putString("order_id", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked separately, so an absent key leaves null cancelReasons, false
        // isMedioSupport or a null orderId.
        if (getArguments() != null) {
            if (getArguments().containsKey("cancel_reasons")) {
                cancelReasons = (CancelReasons) getArguments().getSerializable("cancel_reasons");
            }
            if (getArguments().containsKey("is_medio_support")) {
                isMedioSupport = getArguments().getBoolean("is_medio_support");
            }
            if (getArguments().containsKey("order_id")) {
                orderId = getArguments().getString("order_id");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout also contains rating-only views, and resetLayout hides them before
        // the reasons are drawn.
        return inflater.inflate(R.layout.rate_book_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because showReasons, resetLayout and the click handlers look up more views by id on
        // it later.
        rootView = view;
        ratingContainer = view.findViewById(R.id.rating_container);
        submitButton = (ZButton) view.findViewById(R.id.btn_rating_submit);
        headerText = (ZTextView) view.findViewById(R.id.tv_please_rate_header);
        otherEditText = (EditText) view.findViewById(R.id.other_edittext);
        greyContainer = (FrameLayout) view.findViewById(R.id.grey_container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be captured before setupCallbacks and bindCancelReasons, because rows are inflated
        // through it and submit, back and close all go through it.
        activity = getActivity();
        if (cancelReasons != null) {
            setupCallbacks();
            bindCancelReasons();
            // rebuilt (the phone turned, or the app's process ended in the background): the reasons in the arguments keep their picks, drawn and enabling submit, which sends selectedReasonIds
            for (int i = 0; savedInstanceState != null && reasons != null && i < reasons.size(); i++) {
                // The contains check adds each id at most once, so with reasons 4 and 9 flagged
                // the list becomes [4, 9] even if an id was already there.
                if (reasons.get(i).isSelected() && !selectedReasonIds.contains(reasons.get(i).getReasonId())) {
                    selectedReasonIds.add(reasons.get(i).getReasonId());
                }
            }
        }

    }

    /**
     * Needs rootView, submitButton and ratingContainer, which are all set in onViewCreated.
     */
    private void setupCallbacks() {
        setupSubmitClick();
        setupRootClick();
        applyCornerStyle();
    }

    /**
     * Gives ratingContainer a white background with the small corner radius through
     * UiUtils.setCornerBackground.
     */
    private void applyCornerStyle() {
        int color = ResourceUtils.getColor(R.color.color_white);
        float radius = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small);
        float[] corners = {radius, radius, radius, radius, 0, 0, 0, 0};
        float[] bottomCorners = {0, 0, 0, 0, radius, radius, radius, radius};
        UiUtils.setCornerBackground(ratingContainer, color, radius);
    }


    /**
     * Copies the display settings out of cancelReasons before populateViews, because drawing the
     * rows and the submit state reads these fields.
     */
    public void bindCancelReasons() {
        if (cancelReasons != null) {
            isMultiple = cancelReasons.isMultiple();
            optionsMandatory = cancelReasons.isOptionsMandatory();
            heading = cancelReasons.getHeading();
            otherPlaceholderText = cancelReasons.getOtherPlaceholderText();
            bottomButtonText = cancelReasons.getBottomButtonText();
            bottomButtonColor = cancelReasons.getBottomButtonColor();
            selectedColor = cancelReasons.getReasonSelectedColor();
            if (cancelReasons.getCancelReasonItems() != null) {

                reasons = cancelReasons.getCancelReasonItems();
            }
            //rebind the current layout
            populateViews();
        } else {
            // With nothing to show, the screen closes; goBack does nothing if the activity has not
            // been captured yet.
            goBack();
        }

    }

    /**
     * resetLayout runs first so the rating views are hidden before the header, button text and
     * reason rows are filled in.
     */
    private void populateViews() {
        //hide the rating-only views and adjust the container
        resetLayout();
        if (greyContainer != null) {
            greyContainer.setBackground(ResourceUtils.getDrawable(R.drawable.ordersdk_rounded_background_solid_grey));
        }
        setHeader(heading);
        setSubmitText();
        if (reasons != null) {
            showReasons(reasons);
        }
        // The watcher is attached only when options are mandatory, since only then can the typed
        // text change whether submit is enabled.
        addOtherTextWatcher();

    }

    private void addOtherTextWatcher() {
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
                    // For example, with only the non-normal reason selected, clearing the field
                    // disables submit and typing one character enables it again.
                    updateSubmitState(reasons);
                }
            });
        }
    }


    private void setSubmitText() {
        submitButton.setText(bottomButtonText);
    }

    //lays out the reasons two per row; an odd last reason gets a row of its own
    private void showReasons(List<Reason> reasons) {

        // A null or empty list leaves the existing rows and the submit state untouched.
        if (reasons != null && reasons.size() > 0) {
            LinearLayout reasonsLayout = (LinearLayout) rootView.findViewById(R.id.reasons_layout);
            // Old rows are cleared because every tap redraws the whole grid from the Reason flags.
            reasonsLayout.removeAllViews();
            // With 5 reasons the loop runs for i = 0 and 2, giving rows (0,1) and (2,3), and index
            // 4 gets its own row.
            if (reasons.size() % 2 != 0) {
                for (int i = 0; i < reasons.size() - 1; i += 2) {
                    addReasonPair(reasons, i, reasonsLayout);
                }
                addSingleReason(reasons.get(reasons.size() - 1), reasonsLayout, reasons.size() - 1);
            } else {
                // With 4 reasons, i = 0 and 2 give rows (0,1) and (2,3), so no single row is
                // needed.
                for (int i = 0; i < reasons.size(); i += 2) {
                    addReasonPair(reasons, i, reasonsLayout);
                }
            }
            // This final call sets the submit state after the single row too, because only
            // bindReasonPair updates it per row.
            updateSubmitState(reasons);
        }
    }

    private void addReasonPair(List<Reason> reasons, int i, LinearLayout reasonsLayout) {
        View bookInfoItem = activity.getLayoutInflater().inflate(R.layout.book_rate_reason_item, null);
        bindReasonPair(bookInfoItem, reasons, i);
        reasonsLayout.addView(bookInfoItem);
    }

    /**
     * The reason's list index is passed in as i and stored as the tag, because the click listener
     * matches taps to reasons by that index.
     */
    private void addSingleReason(Reason reason, LinearLayout reasonsLayout, int i) {
        View bookInfoItem = activity.getLayoutInflater().inflate(R.layout.book_rate_reason_item, null);
        final ZTextView leftView = (ZTextView) bookInfoItem.findViewById(R.id.left_view);
        final ZTextView rightView = (ZTextView) bookInfoItem.findViewById(R.id.right_view);
        // The right cell is hidden and the left cell's margins are zeroed, leaving one cell in the
        // row.
        rightView.setVisibility(View.GONE);
        leftView.setText(reason.getDescription());
        leftView.setOnClickListener(reasonClickListener);
        leftView.setTag(i);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        leftView.setLayoutParams(params);
        if (reason.isSelected()) {
            UiUtils.setBorderedBackground(leftView, ResourceUtils.getColor(R.color.color_white), ResourceUtils.getDimensionPixelOffset(R.dimen.zbutton_corner_radius_small), AppIndexMapper.parseColor(selectedColor));
            leftView.setCustomColor(AppIndexMapper.parseColor(selectedColor));
            // A selected non-normal reason opens the free-text field with the placeholder hint; an
            // unselected one closes it if it was open.
            if (!reason.isReasonTypeNormal()) {
                if (!hintShown) {
                    otherEditText.setHint(otherPlaceholderText);
                    UiUtils.expandView(otherEditText, animationDuration);
                    hintShown = true;

                }
            }
        } else {
            leftView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
            leftView.setColorType(ZTextView.ColorType.BLACK);
            if (!reason.isReasonTypeNormal()) {
                if (hintShown) {
                    UiUtils.collapseView(otherEditText, animationDuration);
                    hintShown = false;
                }
            }
        }
        reasonsLayout.addView(bookInfoItem);
    }


    /**
     * i is the left reason's index and i + 1 the right one's; showReasons only calls this while i
     * + 1 is inside the list.
     */
    private void bindReasonPair(View bookInfoItem, List<Reason> reasons, int i) {
        final ZTextView leftView = (ZTextView) bookInfoItem.findViewById(R.id.left_view);
        final ZTextView rightView = (ZTextView) bookInfoItem.findViewById(R.id.right_view);
        Reason left = reasons.get(i);
        Reason right = reasons.get(i + 1);
        // If either reason is null the row is still added by the caller, but with no text or click
        // handling.
        if (left != null && right != null) {
            leftView.setText(left.getDescription());
            rightView.setText(right.getDescription());
            leftView.setOnClickListener(reasonClickListener);
            // Tags hold list indexes, which reasonClickListener casts back to int and compares
            // with its loop counter.
            leftView.setTag(i);
            rightView.setOnClickListener(reasonClickListener);
            rightView.setTag(i + 1);
            if (left.isSelected()) {
                UiUtils.setBorderedBackground(leftView, ResourceUtils.getColor(R.color.color_white), ResourceUtils.getDimensionPixelOffset(R.dimen.zbutton_corner_radius_small), AppIndexMapper.parseColor(selectedColor));
                leftView.setCustomColor(AppIndexMapper.parseColor(selectedColor));
                // hintShown keeps the expand call from repeating when several rows are redrawn
                // with the field already open.
                if (!left.isReasonTypeNormal()) {
                    if (!hintShown) {
                        otherEditText.setHint(otherPlaceholderText);
                        UiUtils.expandView(otherEditText, animationDuration);
                        hintShown = true;

                    }
                }
            } else {
                leftView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
                leftView.setColorType(ZTextView.ColorType.BLACK);
                // An unselected non-normal reason collapses the field only if it is open, so
                // repeated redraws do not run the animation again.
                if (!left.isReasonTypeNormal()) {
                    if (hintShown) {
                        UiUtils.collapseView(otherEditText, animationDuration);
                        hintShown = false;
                    }
                }
            }
            if (right.isSelected()) {
                UiUtils.setBorderedBackground(rightView, ResourceUtils.getColor(R.color.color_white), ResourceUtils.getDimensionPixelOffset(R.dimen.zbutton_corner_radius_small), AppIndexMapper.parseColor(selectedColor));
                rightView.setCustomColor(AppIndexMapper.parseColor(selectedColor));
                if (!right.isReasonTypeNormal()) {
                    if (!hintShown) {
                        otherEditText.setHint(otherPlaceholderText);
                        UiUtils.expandView(otherEditText, animationDuration);
                        hintShown = true;
                    }
                }
            } else {
                rightView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rounded_grey_stroke_rect));
                rightView.setColorType(ZTextView.ColorType.BLACK);
                if (!right.isReasonTypeNormal()) {
                    if (hintShown) {
                        UiUtils.collapseView(otherEditText, animationDuration);
                        hintShown = false;
                    }
                }
            }

        }
        // Runs after every pair; the call at the end of showReasons gives the state that finally
        // shows.
        updateSubmitState(reasons);
    }

    /**
     * In multiple mode only the tapped reason is toggled. In single mode the tapped reason is set
     * and every other one is cleared, each change queuing its own id update. Example: ids [10, 20,
     * 30], tap index 1: the tasks remove 10, add 20, remove 30, leaving [20].
     */
    private View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                if (v instanceof ZTextView) {
                    ZTextView selectedView = (ZTextView) v;
                    if (reasons != null && reasons.size() > 0) {
                        for (int i = 0; i < reasons.size(); i++) {
                            Reason reason = reasons.get(i);
                            if (reasons != null) {
                                if (isMultiple) {
                                    if (i == (int) selectedView.getTag()) {
                                        reason.setSelected(!reason.isSelected());
                                        updateSelectedReason(reason.getReasonId(), reason.isSelected());
                                    }
                                } else {
                                    // Tapping the reason that is already selected in single mode
                                    // keeps it selected, because this branch always sets true.
                                    if (i == (int) selectedView.getTag()) {
                                        selectedView.setCustomColor(AppIndexMapper.parseColor(selectedColor));
                                        reasons.get(i).setSelected(true);
                                        updateSelectedReason(reasons.get(i).getReasonId(), true);
                                    } else {
                                        reasons.get(i).setSelected(false);
                                        updateSelectedReason(reasons.get(i).getReasonId(), false);
                                    }
                                }
                            }
                        }
                        // Redraws every row from the flags just changed, which also recomputes the
                        // submit state.
                        showReasons(reasons);
                    }
                }
            }
        }
    };

    /**
     * A null or empty list, or options that are not mandatory, keeps submit enabled. Otherwise
     * submit needs a selected normal reason, or a selected non-normal reason with text in the
     * field. Text made only of spaces counts as filled, because the length is checked before
     * trimming.
     */
    private void updateSubmitState(List<Reason> reasons) {

        boolean enabled = true;
        if (!CollectionUtils.isNullOrEmpty(reasons)) {
            if (optionsMandatory) {
                //If mandatory is set true then make sure the reason is selected . If not disable the btn
                enabled = false;
                for (Reason reason : reasons) {
                    if (reason.isSelected()) {
                        if (reason.isReasonTypeNormal()) {
                            //if the user chose a normal reason then allow
                            enabled = true;
                            break;
                        }
                        if (!reason.isReasonTypeNormal()) {
                            //user choose other, make sure that edittext is filled properly
                            if (!TextUtils.isEmpty(otherEditText.getText().toString())) {
                                enabled = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        setSubmitEnabled(enabled);
    }

    /**
     * When enabled, the button uses the colour parsed from bottomButtonColor; when disabled, it
     * uses the grey colour resource.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setButtonColor(AppIndexMapper.parseColor(bottomButtonColor), true);
        } else {
            submitButton.setButtonColor(ResourceUtils.getColor(R.color.color_disabled_grey), true);
        }
        submitButton.setEnabled(enabled);
    }

    private void setHeader(String header) {

        if (headerText != null) {
            headerText.setText(header);
            // Side padding goes left and right and the edit-text padding top and bottom, so the
            // header lines up with the fields below it.
            int left = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
            int right = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
            int top = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_edit_text_top_bottom);
            int bottom = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_edit_text_top_bottom);

            headerText.setPadding(left, top, right, bottom);
            headerText.setVisibility(View.VISIBLE);

        } else {
            headerText.setVisibility(View.GONE);
        }

    }

    /**
     * Requires onViewCreated to have run, since it uses rootView, ratingContainer and
     * otherEditText.
     */
    public void resetLayout() {
        rootView.findViewById(R.id.ordering_crystal_question_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.order_rating_bar).setVisibility(View.GONE);
        rootView.findViewById(R.id.separator).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_feedback_header).setVisibility(View.GONE);
        rootView.findViewById(R.id.rating_expression).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.root_layout)).setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ratingContainer.getLayoutParams();
        params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
        ratingContainer.setVisibility(View.VISIBLE);
        // Gives the free-text field at least the height of one reason item.
        otherEditText.setMinHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.reason_item_height));
    }

    private void setupSubmitClick() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, the translucent overlay is shown and made clickable so it
                // takes the touches meant for the form, and nothing is submitted.
                if (!ApiParams.isNetworkAvailable(activity)) {
                    rootView.findViewById(R.id.translucent_view).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.translucent_view).setClickable(true);
                    showNoInternetSnackbar();
                } else {
                    submitResult();
                }
            }
        });
    }

    /**
     * With no ids selected, reason_id is an empty string; reason_text is the field's text with
     * surrounding whitespace trimmed.
     */
    private void submitResult() {
        final Intent data = new Intent();
        data.putExtra("order_id", orderId);
        data.putExtra("is_medio_support", isMedioSupport);
        data.putExtra("reason_id", joinIds(selectedReasonIds));
        data.putExtra("reason_text", otherEditText.getText()
                .toString().trim());
        // The result is set before goBack hands control to the activity's back handling.
        activity.setResult(Activity.RESULT_OK, data);
        goBack();

    }

    private void showNoInternetSnackbar() {
        // The snackbar stays up until the user acts on it, and its OK action closes the screen.
        Snackbar snackbar = Snackbar.make(rootView, ResourceUtils.getString(R.string.crystal_no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(ResourceUtils.getString(R.string.ok_caps), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });

        snackbar.show();
    }

    /**
     * activity is assigned only in onActivityCreated, so calls made earlier do nothing.
     */
    public void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * The isAdded check makes a dismissal that arrives after the fragment is detached do nothing.
     */
    public void onDismissRequested() {
        if (isAdded()) {
            goBack();
        }
    }

    /**
     * The serial executor runs the queued tasks one at a time in the order they were submitted, so
     * the changes from one tap apply in the listener's loop order.
     */
    private void updateSelectedReason(final int reason_id, final boolean isSelected) {
        if (selectedReasonIds != null) {
            new AsyncTask() {
                ArrayList<Integer> result;

                @Override
                protected Object doInBackground(Object[] params) {
                    return updateSelection((ArrayList<Integer>[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onResult((ArrayList<Integer>) o);
                }

                protected ArrayList<Integer> updateSelection(ArrayList<Integer>... params) {
                    // params[0] is the selectedReasonIds list itself, so the list is changed in
                    // place and onResult assigns back that same object.
                    result = params[0];
                    if (result != null) {
                        synchronized (result) {
                            if (isSelected) {
                                if (!result.contains(reason_id)) {
                                    result.add(reason_id);
                                }
                            } else {
                                if (result.contains(reason_id)) {
                                    // The element is removed by index because remove(reason_id)
                                    // with an int argument would be read as an index instead of a
                                    // value.
                                    int index = result.indexOf(reason_id);
                                    result.remove(index);
                                }
                            }
                        }
                    }
                    return result;
                }

                protected void onResult(ArrayList<Integer> incomingList) {
                    super.onPostExecute(incomingList);
                    selectedReasonIds = incomingList;
                }

            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new ArrayList[]{selectedReasonIds});
        }
    }

    /**
     * The separator is empty before the first id and a comma after it; a null entry becomes empty
     * text, so [3, null, 8] becomes "3,,8". The lock is the same list object that updateSelection
     * locks.
     */
    private String joinIds(ArrayList<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        String sep = "";
        synchronized (ids) {
            for (Integer id : ids) {
                builder.append(sep)
                        .append(id != null ? id.toString() : "");
                sep = ",";
            }
        }
        return builder.toString();
    }

    /**
     * A tap that reaches root_layout closes the screen through goBack, and this path sets no
     * result.
     */
    private void setupRootClick() {
        rootView.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }
}
