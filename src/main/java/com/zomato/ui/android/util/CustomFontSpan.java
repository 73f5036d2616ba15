/*
 * Extends MetricAffectingSpan so that layout measures the spanned range with the given typeface
 * and size instead of those of the surrounding text.
 */
package com.zomato.ui.android.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Applies a fixed typeface and text size when text is measured and when it is drawn. Color is
 * applied only at draw time.
 */
public class CustomFontSpan extends MetricAffectingSpan
{

    public static String boldFontFileName = "BOLD_FONT_FILENAME";
    public static String regularFontFileName = "REGULAR_FONT_FILENAME";

    private int color;
    private float textSize;
    private Typeface typeface;

    public CustomFontSpan(Typeface type, int color, float textSize)
    {
        super();
        this.typeface = type;
        this.color = color;
        this.textSize = textSize;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint)
    {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);

        // The OR keeps the flags already on the paint and adds subpixel positioning, the same as
        // in the draw pass, so measured widths and drawn widths agree.
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint paint)
    {
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
