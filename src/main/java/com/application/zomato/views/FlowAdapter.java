package com.application.zomato.views;

import android.view.View;

/**
 * Makes the children of a FlowLayout (FlowLayout.setAdapter).
 */
public abstract class FlowAdapter {

    public abstract int getItemCount();

    public abstract View createView(int position);
}
