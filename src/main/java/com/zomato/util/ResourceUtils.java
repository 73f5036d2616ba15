/*
 * Resolves strings, drawables, colours, dimensions and other resources through one static Context.
 * setContext must supply it before any other call, and until then each lookup throws
 * NullPointerException. Many methods are aliases that forward to another method here without
 * changing the result, for example getColor2 to getColor and getAppResources to getResources.
 */
package com.zomato.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ResourceUtils {

    /**
     * Only the most recent context passed to setContext is used, so lookups follow its
     * configuration, such as its locale.
     */
    private static Context context;

    public static void setContext(Context context) {
        ResourceUtils.context = context;
    }

    public static String getString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Format arguments are applied by String.format rules. For example, a resource of "%1$d items"
     * with 3 gives "3 items".
     */
    public static String getString(int id, Object... formatArgs) {
        return context.getResources().getString(id, formatArgs);
    }

    public static Drawable getDrawable(int id) {
        // Uses the getDrawable and getColor calls that take no theme, so theme attributes in the
        // resource are not resolved against any theme.
        return context.getResources().getDrawable(id);
    }

    /**
     * Java picks this overload when exactly one int is passed; the value is boxed into the format
     * arguments just as with the varargs form.
     */
    public static String getFormattedString(int id, int value) {
        return context.getResources().getString(id, value);
    }

    public static String getFormattedString(int id, Object... args) {
        return context.getResources().getString(id, args);
    }

    public static boolean getBoolean(int id) {
        return context.getResources().getBoolean(id);
    }

    public static int getColor(int id) {
        return context.getResources().getColor(id);
    }

    public static int getDimensionPixelOffset(int id) {
        // getDimensionPixelOffset truncates the pixel value, while getDimensionPixelSize rounds it
        // and makes any non-zero size at least one pixel. For example, 10.6 px gives 10 and 11.
        return context.getResources().getDimensionPixelOffset(id);
    }

    public static int getDimensionPixelSize(int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDimension(int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Returns 0 when no resource matches the given name, type and package.
     */
    public static int getIdentifier(String name, String defType, String defPackage){
        return context.getResources().getIdentifier(name, defType, defPackage);
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getString3(int id) {
        return getString(id);
    }

    public static int getColor2(int id) {
        return getColor(id);
    }

    public static Drawable getDrawable2(int id) {
        return getDrawable(id);
    }

    public static float getDimension2(int id) {
        return getDimension(id);
    }

    public static int getDimensionPixelOffset2(int id) {
        return getDimensionPixelOffset(id);
    }

    public static int getDimensionPixelSize2(int id) {
        return getDimensionPixelSize(id);
    }

    /**
     * Formats rather than choosing a plural form; the count only fills the format placeholder of
     * the string resource.
     */
    public static String getCountString(int id, int count) {
        return getFormattedString(id, count);
    }

    public static String getStringWithNumber(int id, int number) {
        return getFormattedString(id, number);
    }

    public static Resources getAppResources() {
        return getResources();
    }

}
