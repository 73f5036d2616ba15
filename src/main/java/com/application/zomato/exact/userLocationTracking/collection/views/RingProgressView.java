/*
 * onDraw draws two arcs over the shared bounds: a full grey track, then a coloured arc whose sweep
 * follows the progress field. setProgress either sets that field at once or animates it from the
 * value currently shown, invalidating on each frame. Both paths end in a redraw.
 */
package com.application.zomato.exact.userLocationTracking.collection.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the collection progress, 0 to 100 percent.
 */
public class RingProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Percent as currently drawn. During an animation it holds the in-between value.
     */
    private float progress;
    private ValueAnimator animator;

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 8 density-independent pixels, so on a screen with density 2 it is 16 px.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
    }

    public void setProgress(float progress, boolean animate) {
        // Stops any animation in flight so that a new target does not race an old one. The new
        // animation starts from the value the old one had reached.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(this.progress, progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RingProgressView.this.progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is pulled in by half the stroke to stay
        // inside the view. For example, a 16 px stroke on a 200 px view gives bounds from 8 to
        // 192.
        float inset = trackPaint.getStrokeWidth() / 2;
        // The ring uses the smaller side and sits at the top-left of a view that is not square.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 degrees is twelve o'clock and a positive sweep runs clockwise, so 25 percent sweeps
        // 90 degrees to three o'clock.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, progressPaint);
    }
}
