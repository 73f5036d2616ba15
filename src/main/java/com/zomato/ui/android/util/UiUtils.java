package com.zomato.ui.android.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.R;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.tooltip.Tooltip;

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

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The status bar's height in pixels, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The distance from the top of the ancestor with the given id to the bottom of the view, or
     * the view's bottom in its parent when no such ancestor holds it.
     */
    public static int getBottomOffsetToParent(View view, int parentId) {
        int offset = view.getBottom();
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        while (parent != null && parent.getId() != parentId) {
            offset += parent.getTop();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return parent == null ? view.getBottom() : offset;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity != null && editText != null) {
            editText.requestFocus();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setSoftInputModeAdjustResize(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Colours the status bar (Lollipop and later) with a colour resource. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (SDK_INT >= 21 && activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    public static void setStatusBarColor2(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    /** Lets the window draw behind the system bars (Lollipop and later). */
    public static void enableSystemBarBackgrounds(Activity activity) {
        if (SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /** Lays the content out under a transparent status bar. */
    public static void enableImmersiveMode(Window window, Activity activity) {
        if (SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void setActionBarTitle(String title, Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
                return;
            }
        }
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    public static void setElevationCompat(View view, float elevation, boolean enabled) {
        if (SDK_INT >= 21 && view != null) {
            view.setElevation(enabled ? elevation : 0);
        }
    }

    /** A filled rectangle with the corner radius. */
    public static void setCornerBackground(View view, int color, float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        setBackgroundCompat(view, background);
    }

    /** A filled rectangle with its own radius per corner (8 values, x/y per corner from top left). */
    public static void setRoundedBackground(View view, int color, float[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        setBackgroundCompat(view, background);
    }

    /** A filled rectangle with a 1dp border of the border colour. */
    public static void setBorderedBackground(View view, int color, float radius, int borderColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        background.setStroke(Math.max(1, Math.round(getDensity(view.getContext()))), borderColor);
        setBackgroundCompat(view, background);
    }

    public static void setBorderedRoundedBackground(View view, int color, float[] radii, int borderColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        background.setStroke(Math.max(1, Math.round(getDensity(view.getContext()))), borderColor);
        setBackgroundCompat(view, background);
    }

    /** A rounded fill that shows the pressed colour while touched. */
    public static void setTwoStateBackground(View view, int color, float radius, int pressedColor) {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        normal.setCornerRadius(radius);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(pressedColor);
        pressed.setCornerRadius(radius);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        setBackgroundCompat(view, states);
    }

    /**
     * A rounded fill of the colour at the given opacity with a stroke around it; with
     * {@code dashed} the stroke is dashed.
     */
    public static void setRoundedStrokeBackground(View view, int color, float alpha, boolean dashed, Context context, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        background.setCornerRadius(radius);
        if (dashed) {
            background.setStroke(strokeWidth, strokeColor, 4 * getDensity(context), 2 * getDensity(context));
        } else {
            background.setStroke(strokeWidth, strokeColor);
        }
        setBackgroundCompat(view, background);
    }

    public static void setChildrenAlpha(ViewGroup group, float alpha) {
        setChildrenAlphaExcept(group, alpha, null);
    }

    public static void setChildrenAlphaExcept(ViewGroup group, float alpha, View except) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child != except) {
                child.setAlpha(alpha);
            }
        }
    }

    /** True for a colour string that parses ("#RRGGBB", "#AARRGGBB", or a colour name). */
    public static boolean isValidColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return false;
        }
        try {
            Color.parseColor(color.trim());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Turns the view from one angle to another over the duration (0 turns at once). */
    public static void rotateView(View view, float from, float to, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", from, to);
        rotation.setDuration(duration);
        if (listener != null) {
            rotation.addListener(listener);
        }
        rotation.start();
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

    /** The bitmap with its corners rounded to the radius (in pixels). */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A text with an icon-font glyph before it ({@code iconFirst}) and/or after it
     * ({@code iconLast}), the glyph in its own size and colour, {@code gap} spaces between them.
     */
    public static SpannableString createClickableIconText(Context context, String icon, int iconSize, int iconColor, int gap, String text, boolean iconFirst, boolean iconLast) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < gap; i++) {
            spaces.append(' ');
        }
        String before = iconFirst ? icon + spaces : "";
        String after = iconLast ? spaces + icon : "";
        SpannableString span = new SpannableString(before + text + after);
        if (iconFirst) {
            span.setSpan(new CustomFontSpan(FontLoader.loadTypeface(context, FontLoader.FontStyle.IconFont), iconColor, iconSize), 0, icon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (iconLast) {
            span.setSpan(new CustomFontSpan(FontLoader.loadTypeface(context, FontLoader.FontStyle.IconFont), iconColor, iconSize), span.length() - icon.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The heart of a like control: filled and red when liked, hollow and grey when not. */
    public static void setHeartIcon(boolean liked, Context context, TextView icon, boolean white) {
        icon.setText(context.getString(liked ? R.string.iconfont_heart_filled : R.string.iconfont_heart_empty));
        icon.setTextColor(context.getResources().getColor(liked ? R.color.color_red : white ? R.color.color_white : R.color.color_text_grey));
    }

    public static void setLikeIcon(boolean liked, Context context, TextView icon, boolean white) {
        setHeartIcon(liked, context, icon, white);
    }

    /** The bookmark of a wishlist control: filled and red when bookmarked. */
    public static void setWishlistIcon(boolean bookmarked, Context context, IconFont icon, boolean white) {
        icon.setText(context.getString(bookmarked ? R.string.iconfont_bookmark_filled : R.string.iconfont_bookmark_empty));
        icon.setTextColor(context.getResources().getColor(bookmarked ? R.color.color_red : white ? R.color.color_white : R.color.color_text_grey));
    }

    /** Flips a follow icon between "follow" and "following" (the tick, in green). */
    public static void toggleFollowIcon(Context context, IconFont icon) {
        boolean following = context.getString(R.string.iconfont_following).contentEquals(icon.getText());
        icon.setText(context.getString(following ? R.string.iconfont_follow : R.string.iconfont_following));
        icon.setTextColor(context.getResources().getColor(following ? R.color.color_text_grey : R.color.color_green));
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

    /** Tab titles in capitals. */
    public static void styleTabsUpper(PagerSlidingTabStrip tabs, Context context) {
        tabs.setAllCaps(true);
    }

    /** Tab titles as written. */
    public static void styleTabsNormal(PagerSlidingTabStrip tabs, Context context) {
        tabs.setAllCaps(false);
    }

    /** The app's tab strip style (titles in capitals). */
    public static void setupTabStrip(PagerSlidingTabStrip tabs, Context context) {
        styleTabsUpper(tabs, context);
    }
}
