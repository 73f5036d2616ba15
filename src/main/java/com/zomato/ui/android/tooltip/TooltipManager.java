package com.zomato.ui.android.tooltip;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * A short text shown in a popup next to a view for a while; one at a time per screen. A tap on it
 * closes it.
 */
public class TooltipManager {

    public enum TooltipPosition {
        TOP, BOTTOM, LEFT, RIGHT
    }

    /** One shown tooltip. */
    public static class Tooltip {
        final PopupWindow window;
        final TooltipListener listener;

        Tooltip(PopupWindow window, TooltipListener listener) {
            this.window = window;
            this.listener = listener;
        }
    }

    public interface TooltipListener {
        void onTooltipClose(Tooltip tooltip, boolean fromUser, boolean fromDisplayMethod);

        void onTooltipFailed(Tooltip tooltip);

        void onTooltipShown(Tooltip tooltip);

        void onTooltipHidden(Tooltip tooltip);
    }

    private static final WeakHashMap<Activity, Tooltip> shown = new WeakHashMap<>();

    /** Shows the text under (or over, for TOP) the anchor; it closes after the duration (ms). */
    public static void show(Activity activity, View anchor, long duration, TooltipPosition position,
                            final TooltipListener listener, String text) {
        dismiss(activity);
        TextView textView = new TextView(activity);
        textView.setText(text);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(0xE0212121);
        textView.setTextColor(0xFFFFFFFF);
        final PopupWindow window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Tooltip tooltip = new Tooltip(window, listener);
        try {
            window.showAsDropDown(anchor, 0, position == TooltipPosition.TOP ? -2 * anchor.getHeight() : 0, Gravity.START);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onTooltipFailed(tooltip);
            }
            return;
        }
        shown.put(activity, tooltip);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(tooltip, true);
            }
        });
        if (listener != null) {
            listener.onTooltipShown(tooltip);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                close(tooltip, false);
            }
        }, duration);
    }

    public static void dismiss(Activity activity) {
        Tooltip tooltip = shown.remove(activity);
        if (tooltip != null) {
            close(tooltip, false);
        }
    }

    private static void close(Tooltip tooltip, boolean fromUser) {
        if (tooltip.window.isShowing()) {
            tooltip.window.dismiss();
            if (tooltip.listener != null) {
                tooltip.listener.onTooltipClose(tooltip, fromUser, !fromUser);
                tooltip.listener.onTooltipHidden(tooltip);
            }
        }
    }
}
