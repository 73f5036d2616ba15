package com.zomato.ui.android.util;

import android.graphics.Color;

import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.util.StringUtils;

/**
 * Maps what the server and the views hand over (colour strings, tapped icons) to what the screens
 * use.
 */
public class AppIndexMapper {

    /**
     * The colour of a "#RRGGBB" / "#AARRGGBB" string (the '#' may be left out), or 0 when the
     * string is blank or no colour.
     */
    public static int parseColor(String color) {
        if (StringUtils.isBlank(color)) {
            return 0;
        }
        String value = color.trim();
        try {
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static int getColor(String color) {
        return parseColor(color);
    }

    /**
     * Reports a tap on a toolbar icon (its glyph) as a button tap.
     */
    public static void onIconClicked(IconFont icon) {
        if (icon != null) {
            AnalyticsTracker.track("toolbar_icon_click", String.valueOf(icon.getText()), "", "", "button_tap");
        }
    }
}
