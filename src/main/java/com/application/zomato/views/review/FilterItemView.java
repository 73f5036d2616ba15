/*
 * Holds one filter entry, an image with a label, and binds an ImageText to it. The row view is
 * exposed through getView so a parent can add it.
 */
package com.application.zomato.views.review;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.model.ImageText;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;

public class FilterItemView {
    private View view;
    private ZTextView text;
    private ImageView image;

    public FilterItemView(View view) {
        this.view = view;
        image = (ImageView) view.findViewById(R.id.filter_image);
        text = (ZTextView) view.findViewById(R.id.filter_text);
    }

    public void setBottomMargin(int bottom) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is divided by 100 with integer division, so 1650 becomes a 16-pixel bottom
        // margin and values below 100 give none. Any earlier layout params are replaced.
        layoutParams.setMargins(0, 0, 0, bottom / 100);
        view.setLayoutParams(layoutParams);
    }

    public View getView() {
        return view;
    }

    public void bind(ImageText filter) {
        // Both the text and the image URL are required. Otherwise the views keep their earlier
        // content.
        if(filter == null || StringUtils.isBlank(filter.getText()) || StringUtils.isBlank(filter.getImageUrl())) {
            return;
        }
        ImageLoader.loadImage(image, null, filter.getImageUrl(), 6);
        text.setText(filter.getText());
    }
}
