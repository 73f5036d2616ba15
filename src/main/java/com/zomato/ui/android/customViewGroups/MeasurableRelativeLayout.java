/*
 * RelativeLayout that reports its own bounds to a LayoutBoundsListener after every layout pass.
 */
package com.zomato.ui.android.customViewGroups;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MeasurableRelativeLayout extends RelativeLayout {
    public MeasurableRelativeLayout(Context context) {
        super(context);
    }

    public MeasurableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MeasurableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are positioned first, so the listener sees final bounds for this pass. It fires
        // on every pass whether changed is true or not, with coordinates relative to the parent.
        super.onLayout(changed, left, top, right, bottom);
        if(layoutCallback!=null){
            layoutCallback.getLayoutBounds(left,top,right,bottom);
        }
    }

    /**
     * Set through setMeasurableLayoutCallBack; while null, no bounds are reported.
     */
    LayoutBoundsListener layoutCallback;
    public void setMeasurableLayoutCallBack(LayoutBoundsListener listener){
        layoutCallback = listener;
    }
}
