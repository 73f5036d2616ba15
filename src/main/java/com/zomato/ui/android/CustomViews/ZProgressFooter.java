/*
 * A FrameLayout that fills itself with the progress footer layout and tags itself with a fixed id;
 * every constructor runs the same inflation, so the footer looks the same whether it is built in
 * code or from XML.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zomato.ui.android.AppResources;

public class ZProgressFooter extends FrameLayout {

    public ZProgressFooter(Context context)
    {
        super(context);
        inflateLayout();
    }

    public ZProgressFooter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout();
    }

    public ZProgressFooter(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public ZProgressFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    private void inflateLayout() {
        // The lists find the footer by this id to take it off again.
        setId(com.zomato.ui.android.R.id.progress_footer_view);
        // attachToRoot is true, so the layout's views are added as children of this footer.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.progress_footer, this, true);
    }
}
