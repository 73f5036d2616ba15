package com.application.zomato.utils.animation;

import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Builds the app's view animations.
 */
public class AnimatorFactory {

    /**
     * A circle around (centerX, centerY) growing (or shrinking) from startRadius to endRadius that
     * shows the view; the view is made visible when it starts.
     */
    public static AnimatorBuilder createCircularReveal(final View view, int centerX, int centerY, float startRadius, float endRadius) {
        view.setVisibility(View.VISIBLE);
        return new AnimatorBuilder(ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
    }
}
