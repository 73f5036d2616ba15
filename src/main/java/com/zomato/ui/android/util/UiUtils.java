package com.zomato.ui.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

    /** The height of the status bar, 0 when the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(android.app.Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** A background of the colour with every corner rounded by the radius. */
    public static void setCornerBackground(View view, int color, int radius) {
        android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        setBackgroundCompat(view, shape);
    }

    /** A background of the colour with each corner rounded as the eight radii (x, y per corner) say. */
    public static void setRoundedBackground(View view, int color, float[] radii) {
        android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadii(radii);
        setBackgroundCompat(view, shape);
    }

    /** The rating view takes the colour the rating comes with. */
    public static void setRatingBackground(com.zomato.data.user.Rate rate, com.zomato.ui.android.CustomViews.ZRatingView ratingView) {
        if (rate != null && rate.getRatingColor() != null && !rate.getRatingColor().trim().isEmpty()) {
            ratingView.setBackgroundColor(rate.getRatingColor());
        }
    }
}
