/*
 * Single text row that shows a SpannableSetting's label with clickable links.
 */
package com.application.zomato.settings.generic.viewholders;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.generic.model.SpannableSetting;
import com.zomato.ui.android.TextViews.ZTextView;

public class TextViewHolder extends RecyclerView.ViewHolder {

    ZTextView textView;
    /**
     * Colors taken from the inflated layout, used to restore the default when a reused holder gets
     * a setting without a color.
     */
    private final ColorStateList defaultTextColors;

    public TextViewHolder(View itemView) {
        super(itemView);
        textView = (ZTextView) itemView.findViewById(R.id.tv_primary);
        defaultTextColors = textView.getTextColors();
    }

    public void bind(SpannableSetting setting){
        // LinkMovementMethod lets clickable spans in the label respond to taps. Integer.MIN_VALUE
        // in getSortOrder means no custom color.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(setting.getLabel());
        if (setting.getSortOrder() == Integer.MIN_VALUE) {
            textView.setTextColor(defaultTextColors);
        } else {
            textView.setTextColor(setting.getSortOrder());
        }
        textView.setGravity(setting.getFlags());
    }
}
