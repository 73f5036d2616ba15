/*
 * Draws the spanned characters inside a filled oval, in their own colour and at a smaller text
 * size, instead of the normal text rendering. The constructor loads the colours, paddings and
 * target text size from resources. draw then shrinks the paint, builds the oval's bounds from the
 * measured text plus the paddings, and paints the oval before the text.
 */
package com.library.zomato.ordering.order.placedorderflow.uiExtensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.library.zomato.ordering.R;
import com.zomato.util.ResourceUtils;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private int backgroundColor = 0;
    private int textColor = 0;
    private int horizontalPadding = 0;
    private int verticalPadding = 0;

    /**
     * Target text size. draw compares the incoming paint's size with it to work out how far to
     * shift the oval and the baseline.
     */
    private float newTextSize = 0;

    private Context context;

    public RoundedBackgroundSpan(Context context) {
        super();
        this.context = context;
        init();
    }

    public void init() {
        backgroundColor = ResourceUtils.getColor(R.color.color_white);
        textColor = ResourceUtils.getColor(R.color.color_green);
        horizontalPadding = (int) ResourceUtils.getDimension(R.dimen.padding_bit_small);
        verticalPadding = (int) ResourceUtils.getDimension(R.dimen.padding_bit_small);
        newTextSize = ResourceUtils.getDimension(R.dimen.internal_textview_eight);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float shiftY = ResourceUtils.getDimension(R.dimen.height1);
        // diff is how much larger the layout's text is than the target size. For example, a paint
        // at 40 with a target of 24 gives diff 16, so the oval moves down by 4 and the baseline
        // moves up by 4.
        float diff = paint.getTextSize() - newTextSize;
        // This changes the caller's paint, so the width measured below, and all later drawing with
        // this paint, use the smaller size.
        paint.setTextSize(ResourceUtils.getDimension(R.dimen.internal_textview_eight));
        RectF rect = new RectF(
                x - this.horizontalPadding,
                this.verticalPadding + top + diff / 4,
                measureText(paint, text, start, end) + x + horizontalPadding,
                bottom - this.verticalPadding + diff / 4
        );
        // The same paint is recoloured twice: once for the oval, then for the text drawn on top of
        // it.
        paint.setColor(backgroundColor);
        canvas.drawOval(rect, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y - diff / 4 + shiftY, paint);

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The reserved width is measured with the paint as passed in, before draw shrinks it, and
        // does not include the horizontal padding.
        return Math.round(paint.measureText(text, start, end));
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
