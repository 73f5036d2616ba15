package com.zomato.ui.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * View and screen helpers shared by the screens.
 */
public class UiUtils {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Picks the form of a counted text: {@code one} for 1, {@code few} for counts ending in 2 to 4
     * (not 12 to 14), {@code many} for the rest. A count of 0 gives {@code many} when
     * {@code showZero}, else an empty string.
     */
    public static String pluralize(String one, String few, String many, int count, boolean showZero) {
        if (count == 0) {
            return showZero ? many : "";
        }
        if (count == 1) {
            return one;
        }
        int lastDigit = count % 10;
        int lastTwo = count % 100;
        return lastDigit >= 2 && lastDigit <= 4 && (lastTwo < 12 || lastTwo > 14) ? few : many;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** Shows the view, its parent animating the change over the duration in ms. */
    public static void expandView(View view, int duration) {
        changeVisibility(view, View.VISIBLE, duration);
    }

    /** Hides the view, its parent animating the change over the duration in ms. */
    public static void collapseView(View view, int duration) {
        changeVisibility(view, View.GONE, duration);
    }

    private static void changeVisibility(View view, int visibility, int duration) {
        if (SDK_INT >= 19 && view.getParent() instanceof ViewGroup) {
            TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), new AutoTransition().setDuration(duration));
        }
        view.setVisibility(visibility);
    }

    /** A solid background with rounded corners (radius in px) and a 1 px border. */
    public static void setBorderedBackground(View view, int color, int radius, int borderColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        background.setStroke(1, borderColor);
        setBackgroundCompat(view, background);
    }

    public static void setCornerBackground(View view, int color, float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        setBackgroundCompat(view, background);
    }

    /** A solid background whose corners take the eight radii (x and y per corner, from top left). */
    public static void setRoundedBackground(View view, int color, float[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        setBackgroundCompat(view, background);
    }
}
