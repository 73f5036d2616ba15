/*
 * Row with a label and a ZToggleButtonIcon bound to a BooleanSetting; a tap anywhere on the parent
 * layout flips the setting, redraws the toggle and tells a ToggleListener.
 */
package com.application.zomato.settings.generic.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.settings.generic.listeners.ToggleListener;
import com.application.zomato.settings.generic.model.BooleanSetting;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.Buttons.ZToggleButtonIcon;
import com.zomato.ui.android.TextViews.ZTextView;

public class ToggleViewHolder extends RecyclerView.ViewHolder {

    public  ZToggleButtonIcon toggleButton;
    public ZTextView labelView;
    public LinearLayout parentLayout;

    public ToggleViewHolder(View itemView) {
        super(itemView);
        labelView = (ZTextView)itemView.findViewById(R.id.tv_toggle);
        toggleButton = (ZToggleButtonIcon)itemView.findViewById(R.id.bt_toggle);
        parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
    }

    /**
     * The label gravity comes from getFlags and the toggle starts from the stored checked state.
     */
    public void bind(final BooleanSetting setting, final ToggleListener listener){
        labelView.setText(setting.getLabel());
        labelView.setGravity(setting.getFlags());
        setToggleState(setting.getChecked());

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is redrawn from the negated value first, then the setting is flipped,
                // so the listener receives the value now shown. For example, a setting that is
                // false shows checked and reports true.
                setToggleState(!setting.getChecked());
                setting.setChecked(!setting.getChecked());
                listener.onToggle(setting, setting.getChecked());
            }
        });
    }

    /**
     * Checked uses the submit color for the toggle text and unchecked uses grey.
     */
    public void setToggleState(boolean state){
        toggleButton.setChecked(state);
        if(state){
            toggleButton.setTextColor(ResourceUtils.getColor(R.color.color_zbutton_submit));
        } else {
            toggleButton.setTextColor(ResourceUtils.getColor(R.color.color_text_grey));
        }
    }


}
