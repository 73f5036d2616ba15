package com.zomato.ui.android.tooltip;

/**
 * A screen that shows a one-time tooltip through TooltipManager and hears what became of it.
 */
public class TooltipHost {

    public interface TooltipListener {
        /** The tooltip is on screen. */
        void onTooltipShown();

        /** The user dismissed it: it is not to be shown again. */
        void onTooltipDismissed();

        /** It is gone from the screen, however it went. */
        void onTooltipClosed();

        /** The user left it without acting on it. */
        void onTooltipIgnored();

        /** It is to be shown again. */
        void onTooltipEnabled();
    }
}
