/*
 * Configures one Animator through chained calls, each forwarding to the Animator and returning
 * this; start runs it last. Listener reduces the platform's four animation callbacks to ones
 * without the Animator argument.
 */
package com.application.zomato.utils.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;

/**
 * Wraps one Animator: duration, interpolator and a listener set before start.
 */
public class AnimatorBuilder {

    public interface Listener {
        void onStart();

        void onEnd();

        void onCancel();

        void onRepeat();
    }

    private final Animator animator;

    public AnimatorBuilder(Animator animator) {
        this.animator = animator;
    }

    public AnimatorBuilder setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public AnimatorBuilder setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /**
     * Each call adds another adapter to the Animator, so several listeners all get every callback;
     * the Animator argument is dropped.
     */
    public AnimatorBuilder addListener(final Listener listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onRepeat();
            }
        });
        return this;
    }

    public void start() {
        animator.start();
    }
}
