/*
 * Shows a review prompt with a rating, a help line, a text box with a character counter and two
 * buttons, and reports user actions to an EnterReviewViewInteractionListener. initView needs the
 * prompt layout already among the children: the Context-only and listener constructors inflate it,
 * while the XML constructors do not. initView then looks up the child views, fills them from
 * EnterReviewViewData and only afterwards attaches listeners. Typed text is written back into the
 * same data object that the submit and later buttons pass to the listener.
 */
package com.library.zomato.ordering.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.EnterReviewViewData;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.views.helper.EnterReviewViewInteractionListener;
import com.zomato.logging.CrashReporter;
import com.zomato.logging.DebugLog;
import com.zomato.ui.android.CustomViews.ZRatingBar;
import com.zomato.ui.android.EditTexts.EditTextRegular;

public class EnterReviewView extends LinearLayout implements EditTextRegular.OnBackPressedListener {

    ZRatingBar ratingBar;
    TextView copyHelpText;
    EditTextRegular reviewTextbox;
    TextView characterLimitTextView;
    TextView positiveTextView;
    TextView negativeTextView;
    EnterReviewViewInteractionListener listener;
    /**
     * Holds the trimmed length of the current text, kept up to date by addDataToViews and the text
     * watcher.
     */
    int currentCharacterCount;
    /**
     * Acts as a minimum: submit is refused while the trimmed text is shorter than this.
     */
    final int totalCharacterCount = 140;

    public EnterReviewView(Context context) {
        super(context);
        instantiateListener(context);
        // Clears any existing children before inflating, so only the prompt layout is inside.
        removeAllViews();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.enter_review_prompt_view, this, true);
    }

    public EnterReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instantiateListener(context);
    }

    public EnterReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        instantiateListener(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EnterReviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        instantiateListener(context);
    }

    /**
     * Takes the listener directly instead of casting the context, so the activity need not
     * implement the interface.
     */
    public EnterReviewView(EnterReviewViewInteractionListener listener, Activity activity) {
        super(activity);
        this.listener = listener;
        removeAllViews();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(activity).inflate(R.layout.enter_review_prompt_view, this, true);
    }

    /**
     * If the context does not implement the interface, the cast throws, the error is logged and
     * listener stays null. Every callback site checks for null, so the view then works without
     * reporting anything.
     */
    private void instantiateListener(Context context) {
        try {
            listener = (EnterReviewViewInteractionListener) context;
        } catch (Exception ex) {
            CrashReporter.logException(ex);
            DebugLog.log("EnterReviewView", "Please Implement EnterReviewViewInteractionListener");
        }
    }

    public void initView(final EnterReviewViewData data) {
        initializeViews();
        addDataToViews(data);
        setUpListeners(data);
    }

    private void setUpListeners(final EnterReviewViewData data) {

        reviewTextbox.setOnBackPressedTextBoxHelper(this);

        // Gaining focus triggers a click, so focusing the box by any means reaches
        // onClickReviewView just as a tap does.
        reviewTextbox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    v.performClick();
            }
        });

        reviewTextbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickReviewView();
                }
            }
        });

        reviewTextbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The data gets the raw text while the counter uses the trimmed length; for
                // example, "  tasty  " is stored with its spaces but counts as 5. The counter
                // label refreshes only once a failed submit has made it visible.
                data.setReviewText(s.toString());
                currentCharacterCount = s.toString().trim().length();
                if(characterLimitTextView.getVisibility() == VISIBLE) {
                    characterLimitTextView.setText(getCharacterLimitString());
                }
            }
        });

        positiveTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, with 9 trimmed characters, 9 < 140, so the listener gets
                // onCharacterLimitError and the counter shows "9 / 140". At 140 or more, the
                // submit is tracked and passed on. Tracking happens whether or not a listener is
                // set.
                if(currentCharacterCount < totalCharacterCount) {
                    if(listener != null) {
                        listener.onCharacterLimitError();
                    }

                    characterLimitTextView.setText(getCharacterLimitString());
                    characterLimitTextView.setVisibility(VISIBLE);
                    ZTracker.reviewCharacterErrorFromHardPromptTwo(String.valueOf(data.getRestaurantId()));
                }
                else {
                    ZTracker.reviewSubmitFromHardPromptTwo(String.valueOf(data.getRestaurantId()));
                    if(listener != null) {
                        listener.onSubmitClicked(data);
                    }
                }
                
            }
        });

        negativeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ZTracker.reviewDraftFromHardPromptTwo(String.valueOf(data.getRestaurantId()));
                if (listener != null) {
                    listener.onDoLaterClicked(data);
                }
            }
        });
    }

    private void addDataToViews(EnterReviewViewData data) {
        if(data == null) {
            return;
        }

        ratingBar.setRating((float)data.getRating(), true);
        copyHelpText.setText(data.getCopyHelpString());
        // Set before the text watcher is attached, so prefilled text does not update data.
        // currentCharacterCount is taken from the prefilled text here.
        reviewTextbox.setText(data.getReviewText());
        currentCharacterCount = reviewTextbox.getText().toString().trim().length();
        characterLimitTextView.setText(getCharacterLimitString());
        positiveTextView.setText(data.getPositiveButtonText());
        negativeTextView.setText(data.getNegativeButtonText());
    }

    /**
     * Formats the counter as current and total, e.g. "37 / 140".
     */
    String getCharacterLimitString() {
        return currentCharacterCount + " / " + totalCharacterCount;
    }

    /**
     * Must run before the other two steps of initView, which read these fields.
     */
    private void initializeViews() {
        ratingBar = (ZRatingBar) findViewById(R.id.prompt_rating_bar);
        copyHelpText = (TextView) findViewById(R.id.copy_help_text);
        reviewTextbox = (EditTextRegular) findViewById(R.id.review_text);
        characterLimitTextView = (TextView) findViewById(R.id.helper_count);
        positiveTextView = (TextView) findViewById(R.id.positive_textview);
        negativeTextView = (TextView) findViewById(R.id.negative_textview);
    }

    /**
     * Called by EditTextRegular through the helper registered in setUpListeners; it forwards the
     * keyboard back press to the listener.
     */
    @Override
    public void onBackPressedOnEditText() {
        if (listener != null) {
            listener.onBackPressedKeyboard();
        }
    }
}
