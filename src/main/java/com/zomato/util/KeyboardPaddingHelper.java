/*
 * Keeps a content view clear of the on-screen keyboard by padding its bottom by the keyboard's
 * height. The height is measured on each global layout of the activity's window. The constructor
 * already registers the listener on API 19 and later, startListening re-registers it without
 * stacking a duplicate, and stopListening removes it; on older versions all three do nothing. A
 * static helper hides the keyboard for the focused view.
 */
package com.zomato.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardPaddingHelper {

    private View decorView;
    private View contentView;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);

            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // The keyboard height is the gap between the screen height and the bottom of the
            // visible window frame. For example, a 1920-pixel screen whose frame ends at 1200
            // gives 720 pixels of padding.
            int keypadHeight = screenHeight - rect.bottom;
            if (keypadHeight != 0) {
                // Comparing first skips redundant setPadding calls. Any call made here also resets
                // the left, top and right padding to zero.
                if (contentView.getPaddingBottom() != keypadHeight)
                    contentView.setPadding(0, 0, 0, keypadHeight);
            }
            else {
                if (contentView.getPaddingBottom() != 0)
                    contentView.setPadding(0, 0, 0, 0);
            }
        }
    };

    public KeyboardPaddingHelper(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void startListening() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Removing before adding keeps a second registration from stacking on the one made in
            // the constructor.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void stopListening() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing if there is no activity or no focused view, because the window token comes
        // from the focused view.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
