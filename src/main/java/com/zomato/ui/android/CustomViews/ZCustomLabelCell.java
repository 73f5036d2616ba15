package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zomato.ui.android.TextViews.ZTextView;

/**
 * A tappable row with a title and an optional line of subtext below it.
 */
public class ZCustomLabelCell extends LinearLayout {

    private final ZTextView title;
    private final TextView subtext;

    public ZCustomLabelCell(Context context) {
        this(context, null);
    }

    public ZCustomLabelCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = new ZTextView(context);
        subtext = new TextView(context);
        subtext.setVisibility(View.GONE);
        addView(title);
        addView(subtext);
        setClickable(true);
        if (attrs != null) {
            // A layout may give the title as android:text.
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            title.setText(a.getText(0));
            a.recycle();
        }
    }

    public ZTextView getTitleTextView() {
        return title;
    }

    public void setSubtextString(CharSequence text) {
        subtext.setText(text);
        subtext.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setSubTextVisibility(int visibility) {
        subtext.setVisibility(visibility);
    }

    /** How the row's bottom separator runs. */
    public enum LabelStyle {
        NONE, END_TO_END
    }

    public enum LabelWeight {
        REGULAR, BOLD
    }

    /** The size of the title: body text or a title. */
    public enum LabelLevel {
        BODY, TITLE
    }

    public void setTitleString(CharSequence text) {
        title.setText(text);
    }

    /** A proceed arrow at the end of the row (the row opens something). */
    public void setShowProceed(boolean showProceed) {
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, showProceed ? android.R.drawable.ic_media_play : 0, 0);
    }

    public void setCustomSubTitleTextColor(int color) {
        subtext.setTextColor(color);
    }

    /** An end-to-end line along the cell's bottom, drawn over its background (which setBackgroundType keeps). */
    public void setSeparatorType(LabelStyle style) {
        separatorLine = style == LabelStyle.END_TO_END;
        invalidate();
    }

    private boolean separatorLine;

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        if (separatorLine) {
            android.graphics.Paint line = new android.graphics.Paint();
            line.setColor(getResources().getColor(com.zomato.ui.android.R.color.color_separator_background_light));
            canvas.drawRect(0, getHeight() - Math.max(1, getResources().getDisplayMetrics().density), getWidth(), getHeight(), line);
        }
    }

    public void setTitleSize(LabelLevel level) {
        title.setTextSize(level == LabelLevel.TITLE ? 16 : 14);
    }

    public void setCustomTitleFontFace(LabelWeight weight) {
        title.setTypeface(Typeface.DEFAULT, weight == LabelWeight.BOLD ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** The row's background: light (a pale chip) or none. */
    public enum BackgroundType {
        NONE, LIGHT
    }

    /** The row's height: a tiny chip or a regular row. */
    public enum CellSize {
        TINY, REGULAR
    }

    public void setBackgroundType(BackgroundType type) {
        setBackgroundColor(type == BackgroundType.LIGHT ? 0xFFF4F4F2 : 0);
    }

    public void setSize(CellSize size) {
        int padding = (int) ((size == CellSize.TINY ? 6 : 12) * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
