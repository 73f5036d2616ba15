package com.application.zomato.activities.listicles.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;

public class ListicleSectionHeaderViewHolder extends RecyclerView.ViewHolder {
    ZTextView headerText;

    public ListicleSectionHeaderViewHolder(View v) {
        super(v);
        headerText = (ZTextView) v.findViewById(R.id.listicle_section_header);
    }

    /**
     * A blank header hides the text view. A non-blank header sets the text and shows it.
     */
    public void bindHeader(String item) {
        if (!StringUtils.isBlank(item)) {
            headerText.setText(item);
            headerText.setVisibility(View.VISIBLE);
        } else{
            headerText.setVisibility(View.GONE);
        }
    }
}
