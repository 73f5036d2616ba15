/*
 * Shows a tooltip next to an anchor once a delay has passed on the main thread, over an optional
 * overlay, and reports to the Callback. The delayed task reads the callback field when it runs, so
 * a callback set or cleared during the delay is the one used. Tapping the overlay closes the
 * tooltip through Tooltip.dismiss on the same activity. That close runs onTooltipHidden, which
 * hides the overlay again.
 */
package com.zomato.ui.android.tooltip;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zomato.ui.android.toolbar.ZToolBar;

/**
 * Shows a hint next to the drawer's toolbar icon after a delay, over a dimming overlay that a tap
 * closes, and tells the screen (Callback) when the hint shows and when it is closed.
 */
public class TooltipHelper {

    /**
     * The screen's side of the drawer hint.
     */
    public interface Callback {

        void onDrawerOpenedCallback();

        void hideDrawerTooltip();

        void showDrawerTooltipA();

        void showDrawerTooltipB();

        void disableDrawerTooltip();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show(final Activity activity, final View anchor, final Tooltip.Position position, final String text, long delay,
                     final View overlay, ZToolBar toolBar) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen that starts finishing during the delay gets neither the overlay nor the
                // tooltip.
                if (activity.isFinishing()) {
                    return;
                }
                // The overlay is made visible before Tooltip.show, so a show that fails (an anchor
                // with no window token) hides it again at once through onTooltipFailed.
                if (overlay != null) {
                    overlay.setVisibility(View.VISIBLE);
                    overlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tooltip.dismiss(activity);
                        }
                    });
                }
                // Duration 0 keeps the tooltip up until it is dismissed; with closeOnTouch a tap
                // on it closes it too.
                Tooltip.show(activity, anchor, 0, true, position, new Tooltip.TooltipListener() {
                    @Override
                    public void onTooltipClose(Tooltip.TooltipEvent tooltipEvent, boolean fromUser, boolean containsTouch) {
                    }

                    @Override
                    public void onTooltipFailed(Tooltip.TooltipEvent tooltipEvent) {
                        // A failed show only hides the overlay; the callback is not told.
                        hideOverlay(overlay);
                    }

                    @Override
                    public void onTooltipShown(Tooltip.TooltipEvent tooltipEvent) {
                        if (callback != null) {
                            callback.showDrawerTooltipA();
                        }
                    }

                    @Override
                    public void onTooltipHidden(Tooltip.TooltipEvent tooltipEvent) {
                        hideOverlay(overlay);
                        if (callback != null) {
                            callback.hideDrawerTooltip();
                        }
                    }
                }, text);
            }
        }, delay);
    }

    private static void hideOverlay(View overlay) {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }
}
