package com.zomato.ui.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import com.zomato.ui.android.R;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.zomato.ui.android.tooltip.Tooltip;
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

    /** The height of the status bar, 0 when the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the screen draw under the status bar (the screen then colours or pads it itself). */
    public static void enableImmersiveMode(Window window, Activity activity) {
        if (SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /** Colours the status bar with the colour resource, keeping the screen under it as it is. */
    public static void setStatusBarColor2(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** True for a colour text Color.parseColor reads, e.g. "#CB202D". */
    public static boolean isValidColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Sets the title of the screen's action bar. */
    public static void setActionBarTitle(String title, Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** Turns the view from one angle to another in duration ms. */
    public static void rotateView(View view, float from, float to, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void setElevationCompat(View view, int elevation, boolean clipToOutline) {
        if (SDK_INT >= 21) {
            view.setElevation(elevation);
            view.setClipToOutline(clipToOutline);
        }
    }

    /** A solid background with the same radius on every corner. */
    public static void setCornerBackground(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        setBackgroundCompat(view, drawable);
    }

    /** A solid background with a one-pixel border and per-corner radii. */
    public static void setBorderedRoundedBackground(View view, int color, float[] radii, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        drawable.setStroke(1, borderColor);
        setBackgroundCompat(view, drawable);
    }

    /** A solid background with a one-pixel border and the same radius on every corner. */
    public static void setBorderedBackground(View view, int color, float radius, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, borderColor);
        setBackgroundCompat(view, drawable);
    }

    /** Shows a tooltip with text next to the anchor for duration ms. */
    public static void showToolTip(Context context, View anchor, long duration, boolean closeOnTouch, Tooltip.Position position,
                                   Tooltip.TooltipListener listener, String text, boolean withOverlay) {
        Tooltip.show(context, anchor, duration, closeOnTouch, position, listener, text);
    }

    /** The rating view takes the colour the rating comes with. */
    public static void setRatingBackground(com.zomato.data.user.Rate rate, com.zomato.ui.android.CustomViews.ZRatingView ratingView) {
        if (rate != null && rate.getRatingColor() != null && !rate.getRatingColor().trim().isEmpty()) {
            ratingView.setBackgroundColor(rate.getRatingColor());
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void enableSystemBarBackgrounds(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** Lays the screen out under the status bar (the page draws behind it). */
    public static void hideSystemUi(Activity activity) {
        enableImmersiveMode(activity.getWindow(), activity);
    }

    public static void setChildrenAlpha(ViewGroup group, float alpha) {
        setChildrenAlphaExcept(group, alpha, null);
    }

    public static void setChildrenAlphaExcept(ViewGroup group, float alpha, View except) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) != except) {
                group.getChildAt(i).setAlpha(alpha);
            }
        }
    }

    /** The bitmap with its corners rounded by the radius (in pixels). */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Shows a heart icon, filled and red when liked. */
    public static void setHeartIcon(boolean liked, Context context, TextView icon, boolean animate) {
        icon.setText(context.getString(liked ? R.string.iconfont_heart_filled : R.string.iconfont_heart_empty));
        icon.setTextColor(context.getResources().getColor(liked ? R.color.color_red : R.color.color_text_grey));
    }

    public static void setLikeIcon(boolean liked, Context context, TextView icon, boolean animate) {
        setHeartIcon(liked, context, icon, animate);
    }

    /** Tab titles in capitals. */
    public static void styleTabsUpper(PagerSlidingTabStrip tabs, Context context) {
        tabs.setAllCaps(true);
    }

    /**
     * The text followed by an icon (of the icon font) of the given size and colour, for a button.
     */
    public static CharSequence createClickableIconText(Context context, String icon, int iconSize, int iconColor,
                                                      int padding, String text, boolean iconFirst, boolean spaced) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String gap = spaced ? "  " : "";
        if (iconFirst) {
            appendIcon(builder, icon, iconSize, iconColor);
            builder.append(gap).append(text);
        } else {
            builder.append(text).append(gap);
            appendIcon(builder, icon, iconSize, iconColor);
        }
        return builder;
    }

    private static void appendIcon(SpannableStringBuilder builder, String icon, int iconSize, int iconColor) {
        int start = builder.length();
        builder.append(icon);
        builder.setSpan(new AbsoluteSizeSpan(iconSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(iconColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
