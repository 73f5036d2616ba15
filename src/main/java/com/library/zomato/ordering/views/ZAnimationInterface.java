package com.library.zomato.ordering.views;

import android.view.View;

/**
 * Hooks that an animation calls on its listener: before it starts, at its midpoint and after it
 * ends. The int tells which animation it is.
 */
public interface ZAnimationInterface {

    void beforeAnimation(View view, int animationType);

    void duringAnimation(View view, int animationType);

    void afterAnimation(View view, int animationType);
}
