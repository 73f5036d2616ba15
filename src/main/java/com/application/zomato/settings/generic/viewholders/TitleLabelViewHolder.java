/*
 * Clickable label cell with a proceed indicator that shows an IntSetting's label and reports taps
 * to an ItemClickListener; LabelSetting adds style, size and font, and LabelTextSetting adds a
 * subtext line.
 */
package com.application.zomato.settings.generic.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.generic.listeners.ItemClickListener;
import com.application.zomato.settings.generic.model.IntSetting;
import com.application.zomato.settings.generic.model.LabelSetting;
import com.application.zomato.settings.generic.model.LabelTextSetting;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;

public class TitleLabelViewHolder extends RecyclerView.ViewHolder {

    ZCustomLabelCell titleLabel;

    public TitleLabelViewHolder(View itemView) {
        super(itemView);
        titleLabel = (ZCustomLabelCell) itemView.findViewById(R.id.title_label);
        // The proceed indicator is set once when the holder is made, since every row shows it.
        titleLabel.setShowProceed(true);
    }

    /**
     * The two subclass checks are independent, so a setting may get both the label styling and the
     * subtext. getMaxLines is applied as the subtext color unless it is Integer.MIN_VALUE.
     * Settings that are not LabelTextSetting get the subtext hidden with GONE.
     */
    public void bind(final IntSetting setting, final ItemClickListener listener){
        titleLabel.setTitleString(setting.getLabel());
        titleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onItemClick(setting);
            }
        });
        if(setting instanceof  LabelSetting) {
            titleLabel.setSeparatorType(((LabelSetting) setting).getLabelStyle());
            titleLabel.setTitleSize(((LabelSetting) setting).getLabelLevel());
            titleLabel.setCustomTitleFontFace(((LabelSetting) setting).getLabelWeight());

        }
        if(setting instanceof LabelTextSetting){
            titleLabel.setSubtextString(((LabelTextSetting) setting).getText());
            if(((LabelTextSetting) setting).getMaxLines() != Integer.MIN_VALUE)
                titleLabel.setCustomSubTitleTextColor(((LabelTextSetting) setting).getMaxLines());
        } else titleLabel.setSubTextVisibility(View.GONE);
    }
}
