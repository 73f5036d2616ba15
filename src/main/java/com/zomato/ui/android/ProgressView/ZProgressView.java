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
}
