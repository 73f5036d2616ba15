/*
 * An ImageSpan that draws its drawable vertically centred against the font's height. It holds the
 * drawable only through a weak reference and fetches it again from getDrawable after it has been
 * collected. Both getSize and draw go through that cache.
 */
package com.application.zomato.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class WeakDrawableSpan extends ImageSpan
{

    /**
     * Weak so the span does not keep the drawable alive; it is null until first use.
     */
    private WeakReference<Drawable> drawableRef;

    public WeakDrawableSpan(Drawable drawable, int i)
    {
        super(drawable, i);
    }

    public void draw(Canvas canvas, CharSequence charsequence, int start, int end, float x, int top, int y, int bottom, 
            Paint paint)
    {
        Drawable drawable = getCachedDrawable();
        canvas.save();
        int drawableBottom = drawable.getBounds().bottom;
        int ascent = paint.getFontMetricsInt().ascent;
        int descent = paint.getFontMetricsInt().descent;
        int offset = bottom - drawable.getBounds().bottom;
        // The drawable's top is bottom - h/2 - (descent - ascent)/2, where h is its bounds bottom.
        // For example, bottom 100, h 40, ascent -30 and descent 8 give 60 + 1 = 61, so the
        // drawable's middle sits at 81, half the font height above the line bottom.
        canvas.translate(x, ((drawableBottom - descent + ascent) / 2 + offset));
        drawable.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable()
    {
        Drawable drawable;
        if (drawableRef == null)
            drawable = null;
        else
            drawable = drawableRef.get();
        if (drawable == null)
        {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

    public int getSize(Paint paint, CharSequence charsequence, int start, int end, android.graphics.Paint.FontMetricsInt fontmetricsint)
    {
        Drawable drawable = getCachedDrawable();
        Rect rect = drawable.getBounds();
        if (fontmetricsint != null)
        {
            android.graphics.Paint.FontMetricsInt fontmetricsint1 = paint.getFontMetricsInt();
            fontmetricsint.ascent = fontmetricsint1.ascent;
            fontmetricsint.descent = fontmetricsint1.descent;
            fontmetricsint.top = fontmetricsint1.top;
            fontmetricsint.bottom = fontmetricsint1.bottom;
        }
        // The width is the bounds' right edge. Copying the paint's own metrics means a tall
        // drawable does not enlarge the line.
        return rect.right;
    }
}
