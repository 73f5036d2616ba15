package com.zomato.ui.android.util;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.google.android.gms.appindexing.Action;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.util.StringUtils;

import java.io.Serializable;
import java.util.List;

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

    /** What the app-indexing service is told a screen shows: its title and its web and app links. */
    public static class AppIndexData implements Serializable {

        @Expose
        @SerializedName("title")
        String title;

        @Expose
        @SerializedName("web_url")
        String webUrl;

        @Expose
        @SerializedName("app_uri")
        String appUri;
    }

    /** The "view" action of the indexed screen, or null without its links. */
    public static Action toViewAction(AppIndexData data) {
        if (data == null || data.webUrl == null || data.appUri == null) {
            return null;
        }
        return Action.newAction(Action.TYPE_VIEW,
                data.title, Uri.parse(data.webUrl), Uri.parse(data.appUri));
    }

    /**
     * The text of a review or draft as it is shown in a list; what it names (its pictures, the
     * tagged users) is left to the review screen, so the text comes back as it is.
     */
    public static SpannableStringBuilder buildSpannableText(String text, List<?> attached, boolean clickable,
                                                           ReviewActionListener listener, Context context) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    /**
     * A review text with its tagged users ("{{id}}", or their names as the server writes them out)
     * written as their names in bold (tags: user id to name); a tag of a user not in the map stays as it is.
     */
    public static SpannableStringBuilder toSpannable(String text, java.util.Map<Integer, String> tags, boolean clickable,
                                                     ReviewActionListener listener, Context context) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (text == null) {
            return result;
        }
        for (java.util.Map.Entry<Integer, String> tag : tags == null ? java.util.Collections.<Integer, String>emptyMap().entrySet() : tags.entrySet()) {
            if (tag.getValue() != null && !tag.getValue().isEmpty() && !text.contains("{{" + tag.getKey() + "}}")) {
                text = text.replace(tag.getValue(), "{{" + tag.getKey() + "}}"); // a server's text has the tagged names written out
            }
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\{\\{(\\d+)\\}\\}").matcher(text);
        int last = 0;
        while (matcher.find()) {
            String name = tags == null ? null : tags.get(Integer.valueOf(matcher.group(1)));
            result.append(text, last, matcher.start());
            if (name == null) {
                result.append(matcher.group());
            } else {
                int start = result.length();
                result.append(name);
                result.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, result.length(),
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = matcher.end();
        }
        result.append(text, last, text.length());
        return result;
    }
}
