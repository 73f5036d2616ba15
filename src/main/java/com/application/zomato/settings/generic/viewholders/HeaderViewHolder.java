/*
 * Header row with a title from any SpannableSetting and a subtitle shown only for HeaderItem.
 */
package com.application.zomato.settings.generic.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.settings.generic.model.HeaderItem;
import com.application.zomato.settings.generic.model.SpannableSetting;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView subtitleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_header);
        subtitleView = (TextView) itemView.findViewById(R.id.tv_subheader);
    }

    /**
     * Title gravity comes from getFlags and its color from getSortOrder unless that is
     * Integer.MIN_VALUE. For a plain SpannableSetting the subtitle is hidden with GONE, so it
     * takes no space; a HeaderItem shows it with its own optional color.
     */
    public void bind(SpannableSetting setting){
        titleView.setText(setting.getLabel());
        titleView.setGravity(setting.getFlags());
        if(setting.getSortOrder() != Integer.MIN_VALUE) titleView.setTextColor(setting.getSortOrder());

        if(setting instanceof HeaderItem){
            subtitleView.setVisibility(View.VISIBLE);
            HeaderItem headerItem = (HeaderItem) setting;
            subtitleView.setText(headerItem.getSubtitle());
            if(headerItem.getSubtitleColor() != Integer.MIN_VALUE) subtitleView.setTextColor(headerItem.getSubtitleColor());
        } else subtitleView.setVisibility(View.GONE);
    }

}
