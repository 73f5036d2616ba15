/*
 * Extends TextView with size, font weight and colour chosen by enum. Each enum implements one of
 * three small interfaces, so setTextStyle and its aliases accept any of them. Size goes through
 * setTextViewType in sp, weight through setFontFace and FontLoader, and colour through
 * setColorType, which reads a colour resource or, for a kind whose resource is 0, the value kept
 * by setCustomColor. Badge, underline and shadow setters change background, paint flags and shadow
 * layer on their own.
 */
package com.zomato.ui.android.TextViews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zomato.ui.android.R;
import com.zomato.ui.android.util.FontLoader;

/**
 * The app's text view: a text size, a font weight (the Roboto faces in assets) and a colour kind
 * chosen by name. The callers name these three in several ways (TextSize, TextType, TextViewType,
 * TextStyle or Style for the size; FontWeight, FontFace, FontStyle, FaceType, TextWeight or Weight
 * for the weight; ColorType or TextColor for the colour): each is an enum of the matching kind.
 */
public class ZTextView extends TextView {

    /** Colour resources of the text kinds. */
    public static final int DEFAULT_TEXT_COLOR = R.color.color_textview_primarytext;
    /**
     * All aliases of the same colour resource.
     */
    public static final int DEFAULT_TEXT_COLOR_RES = DEFAULT_TEXT_COLOR;
    public static final int DEFAULT_COLOR_RES = DEFAULT_TEXT_COLOR;
    public static final int defaultTextColor = DEFAULT_TEXT_COLOR;
    public static final int PRIMARY_TEXT_COLOR = DEFAULT_TEXT_COLOR;
    public static final int SECONDARY_TEXT_COLOR = R.color.color_text_grey;
    public static final int LIGHT_TEXT_COLOR = R.color.color_white;
    /** The disabled text colour. */
    public static final int DISABLED_TEXT_COLOR = R.color.color_disabled_grey;
    /** The default text colour. */
    public static final int b = DEFAULT_TEXT_COLOR;

    /** A text size kind; its size in sp. */
    public interface SizeKind {
        /**
         * In sp; setTextViewType applies it with COMPLEX_UNIT_SP.
         */
        float getSize();
    }

    /** A font weight kind; the asset face it is drawn with. */
    public interface WeightKind {
        FontLoader.FontStyle getFontStyle();
    }

    /** A colour kind; its colour resource, or 0 for the custom colour. */
    public interface ColorKind {
        int getColorRes();
    }

    /**
     * Several entries share a size: BODY and SECTION_HEADER are both 14sp.
     */
    public enum TextSize implements SizeKind {
        MICRO(10), TINIER(11), TINY(12), BODY(14), SECTION_HEADER(14), SUBTITLE(16), TITLE(18);
        final float size;
        TextSize(float size) { this.size = size; }
        public float getSize() { return size; }
    }

    public enum TextType implements SizeKind {
        TINY(12), BODY(14), SECTION_HEADER(14), TITLE(18);
        final float size;
        TextType(float size) { this.size = size; }
        public float getSize() { return size; }
    }

    public enum TextViewType implements SizeKind {
        TINIER(11), TINY(12), BODY(14), TITLE(18);
        final float size;
        TextViewType(float size) { this.size = size; }
        public float getSize() { return size; }
    }

    public enum TextStyle implements SizeKind {
        TINY(12), BODY(14), TITLE(18);
        final float size;
        TextStyle(float size) { this.size = size; }
        public float getSize() { return size; }
    }

    public enum Style implements SizeKind {
        WEEK_BADGE_SMALL(10), BODY(14);
        final float size;
        Style(float size) { this.size = size; }
        public float getSize() { return size; }
    }

    /**
     * LIGHT is drawn with FontLoader's Thin face.
     */
    public enum FontWeight implements WeightKind {
        LIGHT(FontLoader.FontStyle.Thin), REGULAR(FontLoader.FontStyle.Regular), BOLD(FontLoader.FontStyle.Bold);
        final FontLoader.FontStyle style;
        FontWeight(FontLoader.FontStyle style) { this.style = style; }
        public FontLoader.FontStyle getFontStyle() { return style; }
    }

    public enum FontFace implements WeightKind {
        LIGHT(FontLoader.FontStyle.Thin), REGULAR(FontLoader.FontStyle.Regular), BOLD(FontLoader.FontStyle.Bold);
        final FontLoader.FontStyle style;
        FontFace(FontLoader.FontStyle style) { this.style = style; }
        public FontLoader.FontStyle getFontStyle() { return style; }
    }

    public enum FontStyle implements WeightKind {
        REGULAR(FontLoader.FontStyle.Regular), BOLD(FontLoader.FontStyle.Bold);
        final FontLoader.FontStyle style;
        FontStyle(FontLoader.FontStyle style) { this.style = style; }
        public FontLoader.FontStyle getFontStyle() { return style; }
    }

    public enum FaceType implements WeightKind {
        REGULAR(FontLoader.FontStyle.Regular), BOLD(FontLoader.FontStyle.Bold);
        final FontLoader.FontStyle style;
        FaceType(FontLoader.FontStyle style) { this.style = style; }
        public FontLoader.FontStyle getFontStyle() { return style; }
    }

    public enum TextWeight implements WeightKind {
        REGULAR(FontLoader.FontStyle.Regular), BOLD(FontLoader.FontStyle.Bold);
        final FontLoader.FontStyle style;
        TextWeight(FontLoader.FontStyle style) { this.style = style; }
        public FontLoader.FontStyle getFontStyle() { return style; }
    }

    public enum Weight implements WeightKind {
        REGULAR(FontLoader.FontStyle.Regular), BOLD(FontLoader.FontStyle.Bold);
        final FontLoader.FontStyle style;
        Weight(FontLoader.FontStyle style) { this.style = style; }
        public FontLoader.FontStyle getFontStyle() { return style; }
    }

    /**
     * CUSTOM carries 0, which setColorType reads as the custom colour instead of a resource.
     */
    public enum ColorType implements ColorKind {
        BLACK(DEFAULT_TEXT_COLOR), GREY(SECONDARY_TEXT_COLOR), WHITE(LIGHT_TEXT_COLOR), CUSTOM(0);
        final int colorRes;
        ColorType(int colorRes) { this.colorRes = colorRes; }
        public int getColorRes() { return colorRes; }
    }

    public enum TextColor implements ColorKind {
        BLACK(DEFAULT_TEXT_COLOR), GREY(SECONDARY_TEXT_COLOR), WHITE(LIGHT_TEXT_COLOR), CUSTOM(0);
        final int colorRes;
        TextColor(int colorRes) { this.colorRes = colorRes; }
        public int getColorRes() { return colorRes; }
    }

    /**
     * The last kind given to setColorType; starts as BLACK.
     */
    private ColorKind colorKind = ColorType.BLACK;
    /**
     * Kept by setCustomColor; the int default 0 until it is first called.
     */
    private int customColor;

    /**
     * In code a new view is 14sp, regular and black.
     */
    public ZTextView(Context context) {
        super(context);
        setTextStyle(TextType.BODY, FontWeight.REGULAR, ColorType.BLACK);
    }

    public ZTextView(Context context, SizeKind size) {
        super(context);
        setTextStyle(size, FontWeight.REGULAR, ColorType.BLACK);
    }

    /**
     * From XML only the face is set here, so size and colour come from the attributes.
     */
    public ZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontFace(FontWeight.REGULAR);
    }

    public ZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFontFace(FontWeight.REGULAR);
    }

    public ZTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFontFace(FontWeight.REGULAR);
    }

    public void setTextStyle(SizeKind size, WeightKind weight) {
        setTextViewType(size);
        setFontFace(weight);
    }

    public void setTextStyle(SizeKind size, WeightKind weight, ColorKind color) {
        // Size, then face, then colour; the three setters do not depend on each other.
        setTextStyle(size, weight);
        setColorType(color);
    }

    public void setTextViewType(SizeKind size, WeightKind weight, ColorKind color) {
        // Same as the three-argument setTextStyle.
        setTextStyle(size, weight, color);
    }

    public void applyStyle(SizeKind size, WeightKind weight, ColorKind color) {
        // Same as the three-argument setTextStyle.
        setTextStyle(size, weight, color);
    }

    public void setTextViewType(SizeKind size) {
        // Scaled by the system font size: BODY at a font scale of 1.3 draws as 18.2dp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size.getSize());
    }

    public void setFontFace(WeightKind weight) {
        // The face is looked up from the kind's FontLoader style.
        setTypeface(FontLoader.loadTypeface(getContext(), weight.getFontStyle()));
    }

    /**
     * A custom kind shows the colour last given to {@link #setCustomColor}.
     */
    public void setColorType(ColorKind color) {
        colorKind = color;
        // A resource kind is looked up each call; GREY gives color_text_grey, CUSTOM gives
        // customColor.
        setTextColor(color.getColorRes() == 0 ? customColor : getResources().getColor(color.getColorRes()));
    }

    /**
     * Keeps the colour for the custom kind and shows it.
     */
    public void setCustomColor(int color) {
        // Kept so a later setColorType with a custom kind shows it again; colorKind is left
        // unchanged.
        customColor = color;
        setTextColor(color);
    }

    /**
     * Shows the text as a badge: on a rounded fill of the colour.
     */
    public void setBadgeColor(int color) {
        GradientDrawable badge = new GradientDrawable();
        // getDimension returns the corner radius already in pixels.
        badge.setCornerRadius(getResources().getDimension(R.dimen.corner_radius_small));
        badge.setColor(color);
        // Replaces any background the view had.
        setBackgroundDrawable(badge);
    }

    public void setUnderlined(boolean underlined) {
        // OR adds the underline bit and AND with its complement clears it, leaving the other paint
        // flags as they were.
        setPaintFlags(underlined ? getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG : getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * A soft dark shadow behind the text, to keep it readable over images.
     */
    public void setShadowEnabled(boolean enabled) {
        // On: blur radius 4, shifted 1 pixel down, black at half alpha; off: radius 0 removes the
        // shadow layer.
        setShadowLayer(enabled ? 4 : 0, 0, enabled ? 1 : 0, enabled ? 0x80000000 : 0);
    }
}
