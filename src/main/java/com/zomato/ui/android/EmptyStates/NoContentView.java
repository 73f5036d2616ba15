package com.zomato.ui.android.EmptyStates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.R;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.ErrorStrings;

/**
 * The empty state of a list or page: a message for the kind of emptiness and, where trying again
 * can help, a retry action.
 * Kinds: 0 no connection, 1 loading failed, 2 nothing to show, 3 no location, 4 no favourite
 * orders, 5 no bookings.
 */
public class NoContentView extends LinearLayout {

    private final ImageView imageView;
    private final IconFont iconView;
    private final ZTextView messageView;
    private final ZTextView actionView;
    private RefreshClickListener refreshClickListener;

    public NoContentView(Context context) {
        this(context, null);
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iconView = new IconFont(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new ZTextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionView = new ZTextView(context);
        actionView.setText(R.string.retry);
        actionView.setTextColor(getResources().getColor(R.color.color_red));
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshClickListener != null) {
                    refreshClickListener.onClick(view);
                }
            }
        });
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setNoContentViewType(2);
    }

    public void setNoContentViewType(int type) {
        int message;
        switch (type) {
            case 0:
                message = ErrorStrings.NO_INTERNET;
                break;
            case 3:
                message = ErrorStrings.NO_LOCATION;
                break;
            case 4:
                message = ErrorStrings.NO_FAVORITE_ORDERS;
                break;
            case 5:
                message = ErrorStrings.NO_TABLE_FINDER_RESULT;
                break;
            default:
                message = ErrorStrings.NO_CONTENT;
                break;
        }
        messageView.setText(message);
        actionView.setVisibility(type == 0 || type == 1 ? VISIBLE : GONE);
    }

    public void setOnRefreshClickListener(RefreshClickListener listener) {
        this.refreshClickListener = listener;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** A glyph of the icon font above the message, in place of an image. */
    public void setIconFont(String glyph) {
        iconView.setText(glyph);
        iconView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }

    /** A picture above the message, in place of the icon. */
    public void setImageDrawable(int drawableId) {
        imageView.setImageResource(drawableId);
        imageView.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    /** Shows the action with this text and colour, which calls listener. */
    public void setButton(String text, int color, RefreshClickListener listener) {
        actionView.setText(text);
        actionView.setTextColor(color);
        actionView.setVisibility(VISIBLE);
        this.refreshClickListener = listener;
    }

    /** The "nothing to show" state the view starts in. */
    public void setDefaultContentType() {
        setNoContentViewType(2);
    }

    /** Back to the state the view starts in: no picture, no icon, the retry action. */
    public void reset() {
        imageView.setVisibility(GONE);
        iconView.setVisibility(GONE);
        actionView.setText(R.string.retry);
        actionView.setTextColor(getResources().getColor(R.color.color_red));
        setDefaultContentType();
    }
    /** Draws the view again after its message, picture or action changed. */
    public void refreshViews() {
        invalidate();
    }
}
