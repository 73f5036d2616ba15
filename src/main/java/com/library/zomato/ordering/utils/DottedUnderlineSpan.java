/*
 * Text span that draws its text unchanged and then a dashed line below it with its own stroke
 * paint. getSize reports the plain text width, so layout matches unstyled text. draw paints the
 * text with the layout's paint before adding the line. The line length is measured from the
 * separate mSpan string rather than the drawn range.
 */
package com.library.zomato.ordering.utils;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.style.ReplacementSpan;

import com.library.zomato.ordering.R;
import com.zomato.util.ResourceUtils;

public class DottedUnderlineSpan extends ReplacementSpan {
    private float mSpanLength;
    private int mWidth;
    private boolean mLengthIsCached = false;
    private Paint strokePaint = new Paint();
    private String mSpan;

    public DottedUnderlineSpan(int color, String span) {
        this.strokePaint.setColor(color);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Dashes are 10 pixels on and 5 pixels off, repeating from phase 0.
        this.strokePaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 5.0f}, 0.0f));
        this.strokePaint.setStrokeWidth(ResourceUtils.getDimensionPixelOffset2(R.dimen.order_dashed_line_stroke_width));
        this.mSpan = span;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left untouched, so the span does not change line height.
        this.mWidth = (int) paint.measureText(text, start, end);
        return this.mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
        if (!this.mLengthIsCached) {
            this.mSpanLength = paint.measureText(this.mSpan);
        }
        // dashed line drawn a fixed offset below the text baseline
        Path path = new Path();
        // The line starts at the span's x and runs the measured length of mSpan, so a longer mSpan
        // extends past the drawn text.
        path.moveTo(x, ResourceUtils.getDimensionPixelOffset2(R.dimen.order_dashed_path_y_offset) + y);
        path.lineTo(this.mSpanLength + x, ResourceUtils.getDimensionPixelOffset2(R.dimen.order_dashed_path_y_offset) + y);
        canvas.drawPath(path, this.strokePaint);
    }
}
