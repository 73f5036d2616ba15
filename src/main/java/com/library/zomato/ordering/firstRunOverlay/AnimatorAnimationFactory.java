/*
 * Implements both fades with an ObjectAnimator on the view's "alpha" property, sharing one
 * accelerate-decelerate interpolator. Each call builds and starts a new animator, so the caller
 * hears back only through the listener it passes.
 */
package com.library.zomato.ordering.firstRunOverlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * AnimationFactory on property animators: the view's alpha goes from 0 to 1 or from 1 to 0.
 */
public class AnimatorAnimationFactory implements AnimationFactory {

    /**
     * Keeps no per-animation state, so both fades and every call can share this one instance.
     */
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    @Override
    public void fadeInView(View target, long duration, final AnimationStartListener listener) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        oa.setDuration(duration).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Called without a null check, so a caller must pass a listener.
                listener.onAnimationStart();
            }
        });
        oa.setInterpolator(interpolator);
        oa.start();
    }

    @Override
    public void fadeOutView(View target, long duration, final AnimationEndListener listener) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        oa.setDuration(duration).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs when the fade finishes, and also after the animator is cancelled, since
                // Animator reports an end after a cancel.
                listener.onAnimationEnd();
            }
        });
        oa.setInterpolator(interpolator);
        oa.start();
    }
}
