/*
 * A ViewPager made vertical by swapping the X and Y of touch events before the stock horizontal
 * logic sees them, and by a page transformer that cancels the horizontal slide and moves pages
 * along Y instead. On construction it also swaps ViewPager's private scroller, through reflection,
 * for a DurationScroller so that setScrollDurationFactor can stretch or shorten page-change
 * animations.
 */
package com.zomato.ui.android.ZViewPager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class VerticalViewPager extends ViewPager
{
    public boolean swipeEnabled = true;
    public boolean edgeEffectsEnabled = false;
    private Rect hitRect = new Rect();
    private boolean tracking = false;
    private float lastOffset = 0;
    private DurationScroller scroller = null;

    public VerticalViewPager(Context context)
    {
        super(context);
        initialize();
    }

    public VerticalViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        setPageTransformer(true, new SlidePageTransformer());
        setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        replaceScroller();
    }

    /**
     * Mutates the event in place, mapping Y onto the X axis scaled by width/height and X onto Y.
     * On a 1080x1920 view a touch at (0, 1920) becomes (1080, 0), so a vertical drag reads as a
     * horizontal one; applying it again gives back (0, 1920).
     */
    private MotionEvent swapCoordinates(MotionEvent ev)
    {
        float width = getWidth();
        float height = getHeight();

        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The second swap restores the event, because the same MotionEvent object is still
        // delivered onward after interception and would otherwise carry swapped coordinates.
        boolean flip = super.onInterceptTouchEvent(swapCoordinates(ev));
        swapCoordinates(ev);
        return flip;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The hit rect is in parent coordinates, so the event's local position is offset by this
        // view's getX/getY before the test. A touch that has left the pager's bounds is rewritten
        // to ACTION_UP, which ends the drag there.
        getHitRect(hitRect);
        if(hitRect.contains(Math.round(getX() + ev.getX()), Math.round(getY() + ev.getY())))
        {
            return super.onTouchEvent(swapCoordinates(ev));
        }
        else
        {
            ev.setAction(MotionEvent.ACTION_UP);
            return super.onTouchEvent(swapCoordinates(ev));
        }
    }

    private class SlidePageTransformer implements ViewPager.PageTransformer
    {
        @Override
        public void transformPage(View page, float position)
        {
            // Position is the page's offset in page widths from the current one. Within -1..1 the
            // translationX of -width*position cancels ViewPager's own horizontal offset and
            // translationY places the page above or below: at 0.5 the page moves left by half a
            // width and down by half a height. Pages further away are hidden with alpha 0.
            if (position < -1)
            {
                page.setAlpha(0);
            }
            else if (position <= 1)
            {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
            else
            {
                page.setAlpha(0);
            }
        }
    }


    /**
     * Reads ViewPager's private mScroller and sInterpolator fields and installs a DurationScroller
     * with the same interpolator. Any exception is swallowed, leaving the scroller field null so
     * that setScrollDurationFactor does nothing.
     */
    private void replaceScroller()
    {
        try
        {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            this.scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scroller.set(this, this.scroller);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Affects only animations started after the call.
     */
    public void setScrollDurationFactor(double scrollFactor)
    {
        if (scroller != null)
        {
            scroller.setDurationFactor(scrollFactor);
        }
    }

    public class DurationScroller extends Scroller
    {

        /**
         * A factor of 1 keeps ViewPager's own durations.
         */
        private double durationFactor = 1;

        public DurationScroller(Context context, Interpolator interpolator)
        {
            super(context, interpolator);
        }

        public void setDurationFactor(double durationFactor)
        {

            this.durationFactor = durationFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            // A requested duration of 600 ms with factor 2.5 becomes 1500 ms; the int cast
            // truncates any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
}
