package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star bar of the rating prompts. Laid out with nine stars of step 1 (the review screen and the
 * rating panel), it counts the nine half-star steps from one star to five, as their code reads and
 * sets it (0 unrated, 1 is one star, 9 is five stars), and shows them as five stars in halves.
 */
public class ZCustomRatingBar extends AppCompatRatingBar {

    private boolean nineSteps;

    public ZCustomRatingBar(Context context) {
        super(context);
    }

    public ZCustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getNumStars() == 9) {
            nineSteps = true;
            setNumStars(5);
            setMax(10);
        }
    }

    @Override
    public float getRating() {
        return nineSteps ? Math.max(0, super.getRating() * 2 - 1) : super.getRating();
    }

    @Override
    public void setRating(float rating) {
        super.setRating(nineSteps && rating > 0 ? (rating + 1) / 2 : rating);
    }

    /**
     * A touch on the first star's left half leaves the bar at half a star, a step that the nine
     * have not (it reads as unrated while half a star shows): it takes the first step, one star.
     */
    @Override
    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener) {
        super.setOnRatingBarChangeListener(!nineSteps || listener == null ? listener : new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser && getProgress() == 1) {
                    setProgress(2); // told to this listener again, as one star
                } else {
                    listener.onRatingChanged(ratingBar, rating, fromUser);
                }
            }
        });
    }

    /**
     * Their code sets the secondary progress to 9 (all nine steps) for the unrated look and to 0
     * once rated; drawn in halves, the unrated bar is its plain stars, not the half-star layer
     * over four and a half of them.
     */
    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        super.setSecondaryProgress(nineSteps ? 0 : secondaryProgress);
    }
}
