/*
 * LinearLayout that reports its own bounds to a LayoutBoundsListener after every layout pass.
 */
package com.zomato.ui.android.customViewGroups;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MeasurableLinearLayout extends LinearLayout {

    public MeasurableLinearLayout(Context context) {
        super(context);
    }

    public MeasurableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @TargetApi(21)
    public MeasurableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set through setMeasurableLayoutCallBack; while null, no bounds are reported.
     */
    LayoutBoundsListener layoutCallback;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first, so the listener runs once the subtree has its positions. It
        // fires on every pass whether changed is true or not, with bounds relative to the parent.
        super.onLayout(changed, left, top, right, bottom);
        if(layoutCallback!=null){
            layoutCallback.getLayoutBounds(left,top,right,bottom);
        }
    }

    public void setMeasurableLayoutCallBack(LayoutBoundsListener listener){
        layoutCallback = listener;
    }


}
