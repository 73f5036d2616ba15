package com.zomato.ui.android.EmptyStates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.R;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.ErrorStrings;

/**
 * The empty state of a list or page: a message for the kind of emptiness and, where trying again
 * can help, a retry action.
 * Kinds: 0 no connection, 1 loading failed, 2 nothing to show, 3 no location, 4 no favourite
 * orders, 5 no bookings.
 */
public class NoContentView extends LinearLayout {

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
}
