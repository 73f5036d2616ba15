/*
 * Callbacks that a press-bounce animation reports to, each given the view and a state code.
 */
package com.zomato.ui.android.c;

import android.view.View;

public interface BounceAnimationListener {
    public void onPressStart(View view, int state);
    public void onPressEnd(View view, int state);
    public void onPressSettled(View view, int state);
}
