package com.zomato.ui.android.ProgressView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning progress indicator the screens show while they load.
 */
public class ZProgressView extends ProgressBar {

    public ZProgressView(Context context) {
        super(context);
    }

    public ZProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An indicator in the colour, of the size (see setSize); the last value is the kind, of which
     * there is one.
     */
    public ZProgressView(Context context, int color, int size, int kind) {
        super(context);
        setIndeterminateTintList(android.content.res.ColorStateList.valueOf(color));
        setSize(size);
    }

    /**
     * 0 for the large indicator (48dp), any other value for the small one (24dp); takes effect
     * with the next layout. A view built in code, with no layout params yet, gets params of that
     * size, which the parent it is added to keeps.
     */
    public void setSize(int size) {
        int side = (int) (getResources().getDisplayMetrics().density * (size == 0 ? 48 : 24));
        if (getLayoutParams() == null) {
            setLayoutParams(new android.view.ViewGroup.LayoutParams(side, side));
        }
        getLayoutParams().width = side;
        getLayoutParams().height = side;
    }
}
