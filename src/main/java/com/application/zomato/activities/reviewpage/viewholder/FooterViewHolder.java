/*
 * Shows a ReviewTextItem's text in one text view that the constructor finds once.
 */
package com.application.zomato.activities.reviewpage.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.reviewpage.model.item.ReviewTextItem;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    ZTextView footerText;

    public FooterViewHolder(View itemView) {
        super(itemView);

        footerText = (ZTextView) itemView.findViewById(R.id.footer_message_text);
    }

    /**
     * Blank text skips setText, so a recycled row keeps the text it showed before.
     */
    public void bind(ReviewTextItem item) {

        if (!StringUtils.isBlank((CharSequence) item.getText())) {
            footerText.setText(item.getText());
        }

    }

}
