/*
 * Shows one highlight block made of a title, a five-chunk rating bar and a description, inflated
 * from full_width_review_section. When the view is created from XML, readAttributes copies the
 * styled attributes into fields before init runs. init then inflates the layout, builds the
 * RatingSectionHolder and passes those fields through the three public setters. The code-only
 * constructor skips attributes, so the title, description and rating start hidden until the
 * setters are called. The setters can be called again at any time to rebind.
 */
package com.application.zomato.views.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.application.zomato.AppResources;
import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.views.FlowLayout;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HighlightView extends LinearLayout {

    /**
     * Created in init, and every setter dereferences it.
     */
    private RatingSectionHolder section;

    /**
     * These values are read from XML attributes and applied once in init. The setters do not
     * update them.
     */
    private String typeText;
    private String highlightDescription;
    private float rating;
    private String ratingColor;

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context);
    }

    public HighlightView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.full_width_review_section, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        section = new RatingSectionHolder(this);
        setHighlightDescription(highlightDescription);
        setTypeText(typeText);
        setRating(rating, ratingColor);
    }

    public void setReviewSectionWidth(int width) {
        // Replaces the current layout params with FlowLayout params of the given width and a
        // wrapped height.
        setLayoutParams(new FlowLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Indexes follow the styleable's order: 0 is the title, 1 the rating, 2 the description
        // and 3 the colour. The rating default is the field's current value, which is still 0 at
        // this point.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.HighlightView);
        typeText = typedArray.getString(0);
        highlightDescription = typedArray.getString(2);
        rating = typedArray.getFloat(1, rating);
        ratingColor = typedArray.getString(3);
        typedArray.recycle();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    public void setHighlightDescription(String highlightDescription) {
        if(!StringUtils.isBlank(highlightDescription)) {
            section.description.setVisibility(VISIBLE);
            section.description.setText(highlightDescription);
        } else {
            section.description.setVisibility(GONE);
        }
    }


    /**
     * A positive rating tints the whole chunks and fills at most one partial chunk. Zero or a
     * negative rating hides the chunk row.
     */
    public void setRating(float rating, String ratingColor) {
        if(rating > 0) {
            int screenWidth = UiUtils.getScreenWidth(ZomatoApp.getInstance().getApplicationContext());
            View ratingContainer = section.ratingChunks;
            ratingContainer.setVisibility(View.VISIBLE);
            List<ProgressBar> stars = new ArrayList<ProgressBar>(5);
            stars.add(0, (ProgressBar) ratingContainer.findViewById(R.id.rating_chunk_1));
            stars.add(1, (ProgressBar) ratingContainer.findViewById(R.id.rating_chunk_2));
            stars.add(2, (ProgressBar) ratingContainer.findViewById(R.id.rating_chunk_3));
            stars.add(3, (ProgressBar) ratingContainer.findViewById(R.id.rating_chunk_4));
            stars.add(4, (ProgressBar) ratingContainer.findViewById(R.id.rating_chunk_5));

            // A colour that converts to 0 falls back to the disabled grey.
            int color = AppUtils.colorFromHex(ratingColor);
            if(color == 0) {
                color = ResourceUtils.getColor(R.color.color_disabled_grey);
            }

            // full rating
            int completeRatingCount = (int) Math.floor(rating);
            // For example, 2.5 gives two complete chunks and a partial of 0.5.
            float partialRating = rating - completeRatingCount;


            for(int i = 0; i < stars.size(); ++i) {
                if(completeRatingCount > rating) {
                    return;
                }

                // Layout Params
                LayoutParams lp =
                        new LayoutParams(
                                screenWidth / 25,
                                screenWidth / 40
                        );

                ProgressBar progressBar = stars.get(i);
                // Each chunk is sized from the screen width, 1/25 wide by 1/40 tall. On a
                // 1080-pixel screen that is 43 by 27 pixels.
                progressBar.setLayoutParams(lp);


                // The progress drawable must be a layer list whose R.id.progress layer is a
                // ClipDrawable, or these casts fail.
                LayerDrawable progress = (LayerDrawable) progressBar.getProgressDrawable();
                ClipDrawable d = (ClipDrawable) progress.findDrawableByLayerId(R.id.progress);

                // Tracing 2.5: chunks 0 and 1 get progress 100, chunk 2 gets 50, and chunks 3 and
                // 4 get 0.
                if(i < completeRatingCount) {
                    d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    progressBar.setProgress(100);
                } else if(partialRating > 0){
                    d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    progressBar.setProgress((int) (partialRating * 100));
                    // Cleared so that only the first chunk after the full ones is partial.
                    partialRating = 0;
                } else {
                    progressBar.setProgress(0);
                }
            }
        } else {
            section.ratingChunks.setVisibility(View.GONE);
        }
    }

    public void setTypeText(String typeText) {
        if(!StringUtils.isBlank(typeText)) {
            section.title.setVisibility(VISIBLE);
            section.title.setText(typeText);
        } else {
            section.title.setVisibility(GONE);
        }
    }


    /**
     * Caches the title, the rating-chunk row and the description found under the inflated root.
     */
    private class RatingSectionHolder {
        private ZTextView title;
        private LinearLayout ratingChunks;
        private ZTextView description;

        RatingSectionHolder(View root) {
            title = (ZTextView) root.findViewById(R.id.single_section_title);
            ratingChunks = (LinearLayout) root.findViewById(R.id.single_section_rating_chunk);
            description = (ZTextView) root.findViewById(R.id.single_section_description);
        }
    }


}
