package com.library.zomato.ordering.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.library.zomato.ordering.views.ZAnimationInterface;

/**
 * Small view animations that report their progress to a ZAnimationInterface listener.
 */
public class AnimationUtil {

    public static final int BOUNCE = 1;

    private final ZAnimationInterface listener;

    public AnimationUtil(ZAnimationInterface listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener as the view starts to shrink (so a glyph it swaps is swapped before an
     * answer to the tap can come back), then grows it back past its size and settles.
     */
    public void bounceAnimation(final View view) {
        if (view == null) {
            return;
        }
        listener.beforeAnimation(view, BOUNCE);
        listener.duringAnimation(view, BOUNCE);
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.6f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.6f));
        shrink.setDuration(150);
        final AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1.2f, 1f));
        grow.setDuration(300);
        shrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                grow.start();
            }
        });
        grow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.afterAnimation(view, BOUNCE);
            }
        });
        shrink.start();
    }
}
