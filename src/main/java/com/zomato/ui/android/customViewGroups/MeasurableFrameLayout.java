/*
 * FrameLayout that reports its own bounds to a LayoutBoundsListener after every layout pass.
 */
package com.zomato.ui.android.customViewGroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MeasurableFrameLayout extends FrameLayout {
    /**
     * Set through setMeasurableLayoutCallBack; while null, no bounds are reported.
     */
    LayoutBoundsListener layoutCallback;

    public MeasurableFrameLayout(Context context) {
        super(context);
    }

    public MeasurableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first, so the listener runs once the whole subtree has its
        // positions. It fires on every pass whether changed is true or not, with bounds relative
        // to the parent.
        super.onLayout(changed, left, top, right, bottom);
        if(layoutCallback!=null){
            layoutCallback.getLayoutBounds(left,top,right,bottom);
        }
    }

    public void setMeasurableLayoutCallBack(LayoutBoundsListener listener){
        layoutCallback = listener;
    }
}
