/*
 * Draws one histogram row: an optional title, and a progress bar whose fill layer is tinted with
 * the entry's colour and filled according to the entry's value.
 */
package com.application.zomato.activities.reviewpage.controller;

import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.model.RatingHistogramEntry;
import com.zomato.ui.android.TextViews.ZTextView;

public class RatingHistogramRowHolder {

    private ZTextView ratingText;
    private ProgressBar progressBar;

    public RatingHistogramRowHolder(View view) {
        ratingText = (ZTextView) view.findViewById(R.id.rating_text);
        progressBar = (ProgressBar) view.findViewById(R.id.rating_progressbar);
    }

    /**
     * A blank title leaves the text the view already had.
     */
    public void bind(RatingHistogramEntry entry) {
        if (!StringUtils.isBlank(entry.getTitle()))
            ratingText.setText(entry.getTitle());
        setBarProgress(entry.getValue(),
                entry.getColorHex());
    }

    private void setBarProgress(float barProgress, String colour) {
        // The resources keep the first bar's drawable state and copy its layers' levels into every
        // bar made later; a bar of its own keeps a later list's empty row empty.
        progressBar.getProgressDrawable().mutate();
        // A zero or negative value leaves both progress and tint unchanged. The value is
        // multiplied by 20 and truncated: 2.5 gives 50 and 3.14 gives 62.
        if (barProgress > 0) {
            int color = AppUtils.colorFromHex(colour);
            // A zero result, which as an ARGB int is fully transparent, falls back to the disabled
            // grey.
            if (color == 0) {
                color = ResourceUtils.getColor(R.color.color_disabled_grey);
            }
            LayerDrawable drawable = (LayerDrawable) progressBar.getProgressDrawable();
            ClipDrawable progressDrawable = (ClipDrawable) drawable.findDrawableByLayerId(R.id
                    .progress);
            // SRC_IN keeps the clip layer's shape and replaces its colours with the tint.
            progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progressBar.setProgress((int) (barProgress * 20));
        }
    }
}
