/*
 * Drives a small status area beside a rating: a state label, a progress spinner, a tick and a
 * numeric value, all looked up once under the given root view. setState maps an integer code to
 * which of label, spinner and tick are shown, reusing showProgress and showTick for the first two
 * codes. showRating colours the value and shows or hides it, and showRoot and hideRoot toggle the
 * whole area. The constructor starts in state 5, so only the value can be visible until a caller
 * changes the state.
 */
package com.application.zomato.upload.reviews;

import android.graphics.Color;
import android.view.View;

import com.application.zomato.R;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.TextViews.ZTextView;

public class RatingStateController {
    private View rootView;
    private ZProgressView progressView;
    private ZTextView stateText;
    private ZTextView valueText;
    private View tickView;

    public RatingStateController(View root) {
        rootView = root.findViewById(R.id.rating_state_root);
        progressView = (ZProgressView) root.findViewById(R.id.rating_progress_view);
        stateText = (ZTextView) root.findViewById(R.id.rating_state);
        valueText = (ZTextView) root.findViewById(R.id.rating_value);
        tickView = root.findViewById(R.id.tick_view);
        // Starting in state 5 hides the label, tick and spinner before any save begins.
        setState(5);
    }

    public void showRoot() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * text_hex comes without a leading hash, e.g. "4CAF50" becomes "#4CAF50"; a malformed colour
     * makes Color.parseColor throw, and a non-numeric data makes Float.parseFloat throw.
     */
    public void showRating(String data, String text_hex) {
        valueText.setTextColor(Color.parseColor("#" + text_hex));
        // Only a positive number is shown: "3.5" is displayed, while "0" or "-1" hides the value.
        if (Float.parseFloat(data) > 0) {
            valueText.setText(data);
            valueText.setVisibility(View.VISIBLE);
        } else {
            valueText.setVisibility(View.GONE);
        }
    }

    /**
     * Codes: 1 shows saving text with the spinner, 2 shows saved text with the tick, 4 shows
     * failed text with no indicator, and 3 and 5 hide everything; any other value leaves the views
     * as they were.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.rating_saving);
                showProgress();
                break;
            case 2:
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.saved_collection);
                showTick();
                break;
            case 3:
                stateText.setVisibility(View.GONE);
                tickView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case 4:
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.rating_failed);
                tickView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case 5:
                stateText.setVisibility(View.GONE);
                tickView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    public void showTick() {
        tickView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    public void showProgress() {
        tickView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideRoot() {
        rootView.setVisibility(View.GONE);
    }
}
