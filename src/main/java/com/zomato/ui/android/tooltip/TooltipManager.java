package com.zomato.ui.android.tooltip;

/**
 * Shows a host's tooltip and reports it to the host's listener. This build draws no such tooltip,
 * so nothing is reported shown: a host that hides its toolbar while the tooltip covers the screen
 * keeps it.
 */
public class TooltipManager {

    public void show(TooltipHost.TooltipListener listener) {
    }
}
