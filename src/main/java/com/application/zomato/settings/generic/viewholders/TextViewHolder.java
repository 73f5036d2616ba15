package com.application.zomato.settings.generic.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.generic.model.SpannableSetting;
import com.zomato.ui.android.TextViews.ZTextView;

public class TextViewHolder extends RecyclerView.ViewHolder {

    ZTextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
        textView = (ZTextView) itemView.findViewById(R.id.tv_primary);
    }

    /**
     * LinkMovementMethod makes clickable spans in the label respond to taps.
     */
    public void bind(SpannableSetting setting){
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(setting.getLabel());
        textView.setTextColor(setting.getSortOrder());
        textView.setGravity(setting.getFlags());
    }
}
