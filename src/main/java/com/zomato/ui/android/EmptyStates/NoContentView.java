package com.zomato.ui.android.EmptyStates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.R;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.ErrorStrings;

/**
 * The empty state of a list or page: an image or icon, a title, a message for the kind of
 * emptiness and an action (by default "retry" where trying again can help).
 * Kinds: 0 no connection, 1 loading failed, 2 nothing to show (the default), 3 no location, 4 no
 * favourite orders, 5 no bookings. A title, message or action set by the caller replaces the
 * kind's own until {@link #reset()}.
 */
public class NoContentView extends LinearLayout {

    private static final int DEFAULT_TYPE = 2;

    private final ImageView imageView;
    private final IconFont iconView;
    private final ZTextView titleView;
    private final ZTextView messageView;
    private final ZTextView actionView;
    private RefreshClickListener refreshClickListener;
    private RefreshClickListener actionListener;
    private int type = DEFAULT_TYPE;

    public NoContentView(Context context) {
        this(context, null);
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iconView = new IconFont(context);
        iconView.setTextSize(48);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new ZTextView(context, ZTextView.TextSize.TITLE);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new ZTextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionView = new ZTextView(context);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RefreshClickListener listener = actionListener != null ? actionListener : refreshClickListener;
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    /** Shows the kind's message, and the retry action for kinds 0 and 1. */
    public void setNoContentViewType(int type) {
        this.type = type;
        int message;
        switch (type) {
            case 0:
                message = ErrorStrings.NO_INTERNET;
                break;
            case 1:
                message = R.string.error_generic;
                break;
            case 3:
                message = ErrorStrings.NO_LOCATION;
                break;
            case 4:
                message = ErrorStrings.NO_FAVORITE_ORDERS;
                break;
            case 5:
                message = R.string.no_bookings;
                break;
            default:
                message = ErrorStrings.NO_CONTENT;
                break;
        }
        messageView.setText(message);
        actionListener = null;
        actionView.setText(R.string.retry);
        actionView.setTextColor(getResources().getColor(R.color.color_red));
        actionView.setVisibility(type == 0 || type == 1 ? VISIBLE : GONE);
    }

    /** The default kind; an action the caller set before stays (the ordering home sets its "select another location" first). */
    public void setDefaultContentType() {
        RefreshClickListener action = actionListener;
        CharSequence text = actionView.getText();
        int color = actionView.getCurrentTextColor();
        setNoContentViewType(DEFAULT_TYPE);
        if (action != null) {
            showActionButton(text.toString(), color, action);
        }
    }

    /** Back to the default kind with no title, image or icon. */
    public void reset() {
        titleView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        iconView.setVisibility(GONE);
        setNoContentViewType(DEFAULT_TYPE);
    }

    public void setOnRefreshClickListener(RefreshClickListener listener) {
        this.refreshClickListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setImageDrawable(int drawableRes) {
        imageView.setImageResource(drawableRes);
        imageView.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    public void setImageVisible(boolean visible) {
        imageView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows an icon-font glyph in place of the image. */
    public void setIconFont(String glyph) {
        iconView.setText(glyph);
        iconView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }

    /** An action of the caller's own (its word, colour and listener) in place of retry. */
    public void showActionButton(String text, int color, RefreshClickListener listener) {
        actionView.setText(text);
        actionView.setTextColor(color);
        actionListener = listener;
        actionView.setVisibility(VISIBLE);
    }

    public void setButton(String text, int color, RefreshClickListener listener) {
        showActionButton(text, color, listener);
    }

    public void setActionButtonVisible(boolean visible) {
        actionView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideActionButton() {
        setActionButtonVisible(false);
    }

    public void showEmptyStateLayout() {
        setVisibility(VISIBLE);
    }

    /** Lays the view out again after its contents changed. */
    public void refreshViews() {
        requestLayout();
        invalidate();
    }

    public void updateView() {
        refreshViews();
    }

    public void updateContent() {
        refreshViews();
    }

    public void bindViews() {
        refreshViews();
    }

    /** Drops the listeners when the screen goes away. */
    public void destroy() {
        refreshClickListener = null;
        actionListener = null;
    }
}
