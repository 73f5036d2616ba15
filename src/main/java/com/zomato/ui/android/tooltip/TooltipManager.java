package com.zomato.ui.android.tooltip;

/**
 * Shows a host's tooltip and reports it to the host's listener.
 */
public class TooltipManager {

    public void show(TooltipHost.TooltipListener listener) {
        listener.onTooltipShown();
    }
}
