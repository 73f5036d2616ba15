/*
 * Draws a full-screen overlay: a dim layer with a see-through circle at the target's centre, and a
 * centred column of title and text. show attaches the overlay to the activity's decor view, and
 * hide detaches it once, guarded by the showing flag. Drawing and the tap test both shift the
 * target's window position by this view's own window offset, so the circle and the touch area
 * match.
 */
package com.library.zomato.ordering.firstRunOverlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A first-run hint over the whole screen: the screen is dimmed except for a circle around the
 * target view, with a title and a line of text. A tap anywhere hides it; a tap inside the circle
 * also reaches the target beneath.
 */
public class ShowcaseView extends FrameLayout {

    private final ViewTarget target;
    private final int radius;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnHideListener onHideListener;
    private boolean showing;

    public interface OnHideListener {
        void onHide(ShowcaseView showcaseView);
    }

    /**
     * @param size the circle's radius in units of 16 dp
     */
    public ShowcaseView(Context context, ViewTarget target, CharSequence title, CharSequence text, int size) {
        super(context);
        this.target = target;
        // Example: size 3 on a density-2 screen gives 3 × 16 × 2 = 96 px. A size of 0 or less is
        // raised to 1, so the circle is never smaller than 16 dp.
        this.radius = (int) (Math.max(size, 1) * 16 * context.getResources().getDisplayMetrics().density);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        // A software layer lets the CLEAR paint cut a see-through hole in the dim fill, rather
        // than draw over the screen.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        int padding = radius / 2;
        texts.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        texts.addView(titleView);
        texts.addView(textView);
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    /** Adds the hint on top of the activity's content. */
    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        if (!showing) {
            return;
        }
        // The flag is cleared before the view is removed and the listener runs, so a later hide
        // from the listener or the posted runnable returns at once.
        showing = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onHideListener != null) {
            onHideListener.onHide(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press inside the circle is not consumed: returning false lets the decor view pass the
        // gesture to the views beneath. The hide is posted so that the view is not removed in the
        // middle of this dispatch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onTarget(event)) {
            post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean onTarget(MotionEvent event) {
        if (target.getView() == null || !target.getView().isShown()) {
            return false;
        }
        int[] own = new int[2];
        getLocationInWindow(own);
        Point point = target.getPoint();
        // Event coordinates are local and the target point is in window coordinates, so this
        // view's window offset is added first. For example, offset (0, 0), centre (100, 200) and
        // press (130, 240) give hypot(30, 40) = 50, inside a 96 px radius.
        return Math.hypot(event.getX() + own[0] - point.x, event.getY() + own[1] - point.y) <= radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order matters: dim first, then clear the circle, then draw the children last so the
        // title and text are not erased.
        canvas.drawColor(Color.argb(200, 0, 0, 0));
        if (target.getView() != null && target.getView().isShown()) {
            int[] own = new int[2];
            getLocationInWindow(own);
            Point point = target.getPoint();
            canvas.drawCircle(point.x - own[0], point.y - own[1], radius, clearPaint);
        }
        super.dispatchDraw(canvas);
    }
}
