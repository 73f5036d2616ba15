/*
 * Static text helpers for blank and empty checks, URL decoding, converting HTML with raw newlines
 * to plain text, marking labels as required, and joining a set with a delimiter. htmlToPlainText
 * absorbs any throwable and returns an empty string. urlDecode returns its input unchanged only
 * when the charset is unsupported.
 */
package com.zomato.util;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    private static final Random random = new Random();

    /**
     * Matches a run of line-break characters containing at least two of them, with spaces or
     * further breaks between and spaces at either end; each run becomes a paragraph break. A
     * single "\r\n" contains two characters, so it also matches.
     */
    private static final Pattern multiNewlinePattern = Pattern.compile("[ ]*[\r\n]+[ \r\n]*[\r\n]+[ ]*");
    /**
     * Runs after the multi-newline pass, so it only sees single breaks left over; each becomes one
     * <br/>, with the spaces around it removed.
     */
    private static final Pattern newlinePattern = Pattern.compile("[ ]*[\r\n]+[ ]*");

    /**
     * This method returns {@code true} if the specified {@code CharSequence} is
     * {@code null} or contains only whitespace.
     *
     * @param chars the string to be validated
     * @return {@code true} if {@code chars} is {@code null} or made up of blank characters
     * @example <pre>
     *         StringUtils.isBlank(null)      = true
     *         StringUtils.isBlank("")        = true
     *         StringUtils.isBlank(" ")       = true
     *         StringUtils.isBlank("\r\n  \t") = true
     *         StringUtils.isBlank("abc")     = false
     *         </pre>
     */
    public static boolean isBlank(@Nullable final CharSequence chars) {
        return (chars == null) || chars.toString().trim().isEmpty();
    }

    public static boolean isEmpty(@Nullable final CharSequence chars) {
        // Unlike isBlank, whitespace counts as content here, so " " is not empty.
        return chars == null || chars.length() == 0;
    }

    public static String urlDecode(String input){
        try {
            // Decodes percent escapes as UTF-8 and turns + into a space. Exceptions from null
            // input or malformed escapes are not caught here.
            input = URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return input;
    }

    public static String htmlToPlainText(String input) {
        try {
            if (!isBlank(input)) {
                Matcher matcher = multiNewlinePattern.matcher(input);
                input = matcher.replaceAll("<br/><br/>");
                matcher = newlinePattern.matcher(input);
                input = matcher.replaceAll("<br/>");
                // For example, "a\n\nb" becomes "a<br/><br/>b", and Html.fromHtml then turns the
                // br tags into line breaks and drops other markup.
                return Html.fromHtml(input).toString();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        // Reached for blank input and after any caught failure.
        return "";
    }

    public static String appendRequiredMarker(String label) {
        SpannableStringBuilder requiredLabel = new SpannableStringBuilder();
        if(!StringUtils.isBlank(label)) {
            requiredLabel.append(label.trim());
        }
        // The asterisk is added even when the label is blank, giving just "*". A label of "  Name
        // " gives "Name*".
        requiredLabel.append("*");
        return requiredLabel.toString();

    }

    public static String join(Set<String> set, String delimiter) {
        // A null set gives null and an empty set gives an empty string. Element order follows the
        // set's iterator, so {"a","b"} with ", " gives "a, b" only if the set yields them in that
        // order.
        String output = null;
        if (set != null) {
            StringBuilder builder = new StringBuilder();
            Iterator<String> it = set.iterator();
            // Appending the first element before the loop puts the delimiter only between
            // elements.
            if (it.hasNext())
                builder.append(it.next());

            while (it.hasNext())
                builder.append(delimiter).append(it.next());

            output = builder.toString();
        }
        return output;
    }

}
