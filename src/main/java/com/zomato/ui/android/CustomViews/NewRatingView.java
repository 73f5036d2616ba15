/*
 * Draws a rating as five small horizontal progress bars sized from the screen width and tinted
 * with a caller-supplied color. A rating and color can come from XML attributes, which
 * readAttributes loads before init inflates the layout and draws them; afterwards callers redraw
 * with showRating. Whole units of the rating fill bars completely, the fractional part partly
 * fills the next bar, and the remaining bars stay empty.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a bunch of ledges to represent review rating
 *
 */
public class NewRatingView extends LinearLayout {


    /**
     * Kept only to measure the screen width in showRating.
     */
    private Context context;
    private RatingChunkHolder chunkHolder;
    /**
     * Rating and color stay at 0 and null unless XML attributes set them; showRating does not
     * write back to these fields.
     */
    private float rating = 0;
    private String color;

    private class RatingChunkHolder {
        private LinearLayout container;

        RatingChunkHolder(View root) {
            container = (LinearLayout) root.findViewById(AppResources.IdRes.single_section_rating_chunk);
        }
    }

    /**
     * Without attributes the rating is 0 and the color null, so init leaves the bars hidden.
     */
    public NewRatingView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public NewRatingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // readAttributes must come before init, since init draws with the rating and color just
        // read.
        readAttributes(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.new_rating_view_layout, this, true);
        setOrientation(HORIZONTAL);
        // The holder must exist before showRating, which reads its container.
        chunkHolder = new RatingChunkHolder(this);
        showRating(rating,color);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.NewRatingView);
        // A missing attribute keeps the current rating of 0; a missing color attribute yields
        // null.
        rating = a.getFloat(AppResources.StyleableRes.NewRatingView_review_rating_score,rating);
        color = a.getString(AppResources.StyleableRes.NewRatingView_review_rating_color);
        a.recycle();
    }

    public void showRating(float rating, String rating_color) {
        // The negated comparison also hides the bars for NaN, because NaN > 0 is false; a null or
        // blank color hides them as well.
        if (!(rating > 0) || StringUtils.isBlank(rating_color)) {
            // Hide the container
            chunkHolder.container.setVisibility(View.GONE);
            return;
        }

        int containerWidth = UiUtils.getScreenWidth(context);

        // Show the container and all views within it
        LinearLayout container = chunkHolder.container;

        container.setVisibility(VISIBLE);

        List<ProgressBar> chunks = new ArrayList<>(5);
        chunks.add(0, (ProgressBar) container.findViewById(AppResources.IdRes.rating_chunk_1));
        chunks.add(1, (ProgressBar) container.findViewById(AppResources.IdRes.rating_chunk_2));
        chunks.add(2, (ProgressBar) container.findViewById(AppResources.IdRes.rating_chunk_3));
        chunks.add(3, (ProgressBar) container.findViewById(AppResources.IdRes.rating_chunk_4));
        chunks.add(4, (ProgressBar) container.findViewById(AppResources.IdRes.rating_chunk_5));

        // A parse result of 0 falls back to the disabled grey color.
        int unvoted_rating_color = AppIndexMapper.parseColor(rating_color);
        if (unvoted_rating_color == 0) {
            unvoted_rating_color = ResourceUtils.getColor2(AppResources.ColorRes.color_disabled_grey);
        }

        // Example: rating 3.5 gives progress 3 and overflow 0.5, so bars 0 to 2 are filled to 100,
        // bar 3 to 50 and bar 4 to 0. A rating of 5 or more fills all five bars.
        int progress = (int) Math.floor(rating);

        float overflow = rating - progress;

        for (int i = 0; i < chunks.size(); i++){
            if (progress > rating)
                continue;

            // Each bar is one twenty-fifth of the screen width wide and one fortieth tall, for
            // example 43 by 27 pixels on a screen 1080 pixels wide.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(containerWidth / 25, containerWidth / 40);
            ProgressBar progressBar = chunks.get(i);
            progressBar.setLayoutParams(params);

            LayerDrawable mainDrawable = (LayerDrawable) (progressBar.getProgressDrawable());
            ClipDrawable clipDrawable = (ClipDrawable) mainDrawable.findDrawableByLayerId(AppResources.IdRes.progress);
            if (i < progress) {
                clipDrawable.setColorFilter(unvoted_rating_color, PorterDuff.Mode.SRC_IN);
                progressBar.setProgress(100);
            } else {
                if (overflow > 0) {
                    clipDrawable.setColorFilter(unvoted_rating_color, PorterDuff.Mode.SRC_IN);
                    progressBar.setProgress((int) (100 * overflow));
                    // Cleared so that only the first bar past the whole units gets the partial
                    // fill.
                    overflow = 0;
                } else {
                    progressBar.setProgress(0);
                }
            }
        }
    }
}
