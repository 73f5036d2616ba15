/*
 * Row holder whose only job is to set the height of one inner view.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;

public class DummyViewHolder extends RecyclerView.ViewHolder {

    private View dummyView;

    public DummyViewHolder(View itemView) {
        super(itemView);
        dummyView = itemView.findViewById(R.id.dummy_view);
    }

    /**
     * Reads, changes and reassigns the layout params so the new height, in pixels, takes effect on
     * the next layout. The negative values are the MATCH_PARENT and WRAP_CONTENT constants.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = dummyView.getLayoutParams();
        layoutParams.height = height;
        dummyView.setLayoutParams(layoutParams);
    }
}
