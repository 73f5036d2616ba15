package com.library.zomato.ordering.firstRunOverlay;

import android.view.View;

/**
 * Fades views in and out, telling the caller when the fade starts or ends.
 */
public interface AnimationFactory {

    void fadeInView(View target, long duration, AnimationStartListener listener);

    void fadeOutView(View target, long duration, AnimationEndListener listener);

    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }
}
