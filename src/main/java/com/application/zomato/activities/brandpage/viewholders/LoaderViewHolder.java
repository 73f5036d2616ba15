/*
 * Row holder that only keeps a reference to the loader view inside its item layout, with no
 * binding logic.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;

public class LoaderViewHolder extends RecyclerView.ViewHolder {

    View loaderView;

    public LoaderViewHolder(View itemView) {
        super(itemView);
        loaderView = itemView.findViewById(R.id.loader_view);
    }
}
