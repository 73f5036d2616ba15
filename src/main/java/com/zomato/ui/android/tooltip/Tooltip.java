package com.zomato.ui.android.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * A short hint shown next to a view for a while (e.g. "Please select a delivery address" under the
 * address row). One tooltip is shown per screen; a listener hears when it shows and closes.
 */
public class Tooltip {

    /** Where the hint sits relative to its view. */
    public enum Position {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** The tooltip an event is about. */
    public static class TooltipEvent {
        private final View anchor;

        TooltipEvent(View anchor) {
            this.anchor = anchor;
        }

        public View getAnchor() {
            return anchor;
        }
    }

    /** Told when a tooltip shows, hides, closes (by the user or by its time running out) or fails to show. */
    public interface TooltipListener {
        void onTooltipClose(TooltipEvent tooltipEvent, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipEvent tooltipEvent);

        void onTooltipShown(TooltipEvent tooltipEvent);

        void onTooltipHidden(TooltipEvent tooltipEvent);
    }

    private static final WeakHashMap<Context, PopupWindow> shown = new WeakHashMap<>();

    /**
     * Shows text next to the anchor for duration ms (0: until dismissed); with closeOnTouch a touch
     * on it closes it.
     */
    public static void show(Context context, final View anchor, long duration, boolean closeOnTouch, Position position,
                            final TooltipListener listener, String text) {
        final TooltipEvent event = new TooltipEvent(anchor);
        if (anchor == null || anchor.getWindowToken() == null) {
            if (listener != null) {
                listener.onTooltipFailed(event);
            }
            return;
        }
        dismiss(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#DD212121"));
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        final PopupWindow popup = new PopupWindow(textView, View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(closeOnTouch);
        final boolean[] touched = new boolean[2]; // [0]: closed by the user, [1]: touch on the tooltip itself
        if (closeOnTouch) {
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touched[0] = true;
                    touched[1] = true;
                    popup.dismiss();
                }
            });
        }
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    touched[0] = true;
                }
                return false;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shown.get(context) == popup) {
                    shown.remove(context);
                }
                if (listener != null) {
                    listener.onTooltipHidden(event);
                    listener.onTooltipClose(event, touched[0], touched[1]);
                }
            }
        });
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int sideY = -(anchor.getHeight() + textView.getMeasuredHeight()) / 2;
        if (position == Position.TOP) {
            popup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2, Gravity.START);
        } else if (position == Position.LEFT) {
            popup.showAsDropDown(anchor, -textView.getMeasuredWidth(), sideY, Gravity.START);
        } else if (position == Position.RIGHT) {
            popup.showAsDropDown(anchor, anchor.getWidth(), sideY, Gravity.START);
        } else if (position == Position.CENTER) {
            popup.showAsDropDown(anchor, (anchor.getWidth() - textView.getMeasuredWidth()) / 2, sideY, Gravity.START);
        } else {
            popup.showAsDropDown(anchor);
        }
        shown.put(context, popup);
        if (listener != null) {
            listener.onTooltipShown(event);
        }
        if (duration > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, duration);
        }
    }

    /** Closes the tooltip shown on this screen, if any. */
    public static void dismiss(Context context) {
        PopupWindow popup = shown.remove(context);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
