/*
 * A square action tile with an icon-font glyph above a label, sized to one fifth of the screen
 * width minus side padding. In XML, the icon name and label come from styled attributes read
 * before inflation. applyValues copies the stored name, text and click listener onto the views,
 * and the setters run it again after changing a stored value. Optional overlapping text can take
 * the icon's place.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.attrs.StyleableAttrs;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

public class RestaurantActionView extends LinearLayout {
    private IconFont iconFont;
    private String iconFontName;
    private ZTextView actionTextView;
    private String actionText;
    private OnClickListener actionClickListener;
    private Context context;
    private FrameLayout iconFontContainer;
    private ZTextView overlappingTextView;

    public RestaurantActionView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public RestaurantActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read before initView so applyValues sees the XML values.
        readAttributes(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.restaurant_action_view, this, true);
        // Example with a 1080px screen and a 16px side padding: (1080 - 32) / 5 gives a 209px
        // square tile.
        int screenwidth = UiUtils.getScreenWidth(context) - 2 * ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
        int width = screenwidth / 5;
        int height = screenwidth / 5;
        setLayoutParams(new LayoutParams(width, height));

        int padding = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium);

        iconFontContainer = (FrameLayout) findViewById(R.id.iconFontContainer);
        // each tile styles its own circle (the layout's drawable shares its state otherwise)
        iconFontContainer.getBackground().mutate();
        overlappingTextView = (ZTextView) findViewById(R.id.overlapping_textview);

        // The icon circle is the tile width minus the medium padding on both sides, and 10px
        // smaller on densities above 2.0. With a 12px padding, 209 gives 185, or 175 at density 3.
        int w = width - 2 * padding;
        float density = UiUtils.getDensity(context);
        if (density > 2.0f) {
            w -= 10;
        }
        iconFontContainer.setLayoutParams(new LayoutParams(w, w));
        ((LayoutParams)iconFontContainer.getLayoutParams()).setMargins(padding, 0, padding, 0);

        iconFont = (IconFont) findViewById(R.id.iconfont);
        // Densities above 2.0 use the very-small icon size; others use the small size.
        iconFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, (density > 2.0f) ? (float) ResourceUtils.getDimensionPixelOffset(R.dimen.iconfont_size_very_small) :
                ResourceUtils.getDimensionPixelSize(R.dimen.iconfont_size_small));
        actionTextView = (ZTextView) findViewById(R.id.actionTypeText);

        applyValues();
    }

    /**
     * Blank values are skipped, so the existing glyph and text stay. A listener is applied only
     * once one has been stored.
     */
    private void applyValues() {
        if (!StringUtils.isBlank(iconFontName)) {
            iconFont.setText(iconFontName);
        }
        if (!StringUtils.isBlank(actionText)) {
            actionTextView.setText(actionText);
        }

        if (actionClickListener != null) {
            setOnClickListener(actionClickListener);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.RestaurantActionView);
        // Index 0 is read as the icon name and index 1 as the label. The array is recycled
        // afterward.
        iconFontName = typedArray.getString(0);
        actionText = typedArray.getString(1);
        typedArray.recycle();
    }

    public void setActionClickListener(OnClickListener onClickListener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (onClickListener != null) {
            this.actionClickListener = onClickListener;
        }
        applyValues();
    }

    public FrameLayout getIconFontContainer() {
        return iconFontContainer;
    }

    public IconFont getIconFont() {
        return iconFont;
    }

    /**
     * Applies the new name through applyValues. Size and layout params are left as they are.
     */
    public void setIconFont(String iconFontName) {
        this.iconFontName = iconFontName;
        applyValues();
    }

    public ZTextView getActionTextView() {
        return actionTextView;
    }

    public void setActionText(String actionText) {
        if (actionTextView != null && actionText != null) {
            actionTextView.setText(actionText);
        }
    }

    public ZTextView getOverlappingTextView() {
        return overlappingTextView;
    }

    public void setOverlappingTextView(String overlappingText) {
        // Blank text is ignored. Once text is shown the icon is hidden, and nothing in this class
        // shows it again.
        if (!StringUtils.isBlank(overlappingText) && overlappingTextView != null) {
            overlappingTextView.setText(overlappingText);
            overlappingTextView.setVisibility(VISIBLE);
            iconFont.setVisibility(GONE);
        }
    }
}
