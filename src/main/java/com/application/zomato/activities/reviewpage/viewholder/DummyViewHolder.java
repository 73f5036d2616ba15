/*
 * Holds a list row whose inner view's height can be changed at runtime: setHeight rewrites that
 * view's layout params, so the row takes whatever height the caller gives.
 */
package com.application.zomato.activities.reviewpage.viewholder;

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

    public void setHeight(int height) {

        ViewGroup.LayoutParams layoutParams = dummyView.getLayoutParams();
        layoutParams.height = height;
        dummyView.setLayoutParams(layoutParams);
    }

}
