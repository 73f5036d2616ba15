/*
 * Row holding a single ZButton that shows a RankSetting's label and reports clicks to an
 * ItemClickListener.
 */
package com.application.zomato.settings.generic.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.generic.listeners.ItemClickListener;
import com.application.zomato.settings.generic.model.RankSetting;
import com.zomato.ui.android.Buttons.ZButton;

public class ButtonViewHolder extends RecyclerView.ViewHolder {

    ZButton button;

    public ButtonViewHolder(View itemView) {
        super(itemView);
        button = (ZButton)itemView.findViewById(R.id.b_primary);
    }

    /**
     * Gravity comes from getFlags. Integer.MIN_VALUE in getSortOrder or getRank leaves the text
     * color or the button color unchanged. A null listener makes the click do nothing.
     */
    public void bind(final RankSetting setting, final ItemClickListener listener){
        button.setText(setting.getLabel());
        button.setGravity(setting.getFlags());
        if(setting.getSortOrder() != Integer.MIN_VALUE)  button.setTextColor(setting.getSortOrder());
        if(setting.getRank() != Integer.MIN_VALUE)  button.setButtonCustomColor(setting.getRank());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(setting);
                }
            }
        });

    }
}
