/*
 * A text view drawn as a filled circle for showing a count; XML attributes set its background
 * color, text color, text size and diameter. readAttributes fills the fields and applyStyle then
 * applies them. applyStyle is public, so it can be run again after the fields change.
 * getCountviewHeight reports the same diameter that applyStyle uses for each count type.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

public class ZCountView extends ZTextView {
    public enum CountType {
        BIG, SMALL,CUSTOM
    }

    private CountType countType = CountType.BIG;
    private int bgColor;
    private int textColor;
    private float textSize;
    /**
     * Read only when count_type is CUSTOM; otherwise it stays 0.
     */
    private int customSize;

    /**
     * Without attributes the colors and text size keep their field default of 0, and the type
     * stays BIG.
     */
    public ZCountView(Context context) {
        super(context);
        applyStyle();
    }

    public ZCountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, context);
        applyStyle();
    }

    public ZCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs, context);
        applyStyle();
    }

    public ZCountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(attrs, context);
        applyStyle();
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.StyleableRes.ZCountView);
        bgColor = a.getColor(AppResources.StyleableRes.ZCountView_zcountView_bg_color,getResources().getColor(AppResources.ColorRes.color_primary));
        textColor = a.getColor(AppResources.StyleableRes.ZCountView_zcountView_text_color,getResources().getColor(AppResources.ColorRes.color_white));
        textSize = a.getDimension(AppResources.StyleableRes.ZCountView_zcountview_text_size,getResources().getDimension(AppResources.DimenIds.textview_count));
        // Attribute value 0 maps to BIG, 2 maps to CUSTOM, and any other value maps to SMALL; a
        // missing attribute reads as 0 and so gives BIG.
        int temp = a.getInt(AppResources.StyleableRes.ZCountView_count_type,0);
        if(temp == 0)
            countType = CountType.BIG;
        else if(temp == 2){
            countType = CountType.CUSTOM;
            // A CUSTOM type without a custom size gets a diameter of 0.
            customSize = (int)a.getDimension(AppResources.StyleableRes.ZCountView_zcountView_custom_size,0);
        }
        else
            countType = CountType.SMALL;

        a.recycle();
    }

    public void applyStyle(){
        setBackgroundCustomColor(bgColor);
        setTextStyle(ZTextView.TextSize.MICRO, ZTextView.FontWeight.REGULAR);
        // Pixels match the pixel value from getDimension. Only CUSTOM honours
        // the attribute text size; the other types use the shared count size.
        if(countType == CountType.CUSTOM)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        else setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension2(AppResources.DimenIds.textview_count));
        setColorType(ZTextView.ColorType.WHITE);
        setMaxLines(1);
        // setTextColor runs after setColorType, so the attribute text color is the one left
        // applied.
        setTextColor(textColor);
        setGravity(Gravity.CENTER);

        // Width and height get the same value, so the oval background is drawn as a circle.
        switch (countType){
            case BIG:
                setCountViewDimentions(getResources().getDimensionPixelOffset(AppResources.DimenIds.iconfont_size_big));
                break;
            case SMALL:
                setCountViewDimentions(getResources().getDimensionPixelOffset(AppResources.DimenIds.internal_textview_eight));
                break;
            case CUSTOM:
                setCountViewDimentions(customSize);
                break;
        }
    }

    public void setCountViewDimentions(int dimension) {
        setHeight(dimension);
        setWidth(dimension);
    }

    public void setBackgroundCustomColor(int color){

        // A new oval drawable painted in the given color is built on every call.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        UiUtils.setBackgroundCompat(this, shapeDrawable);
    }

    public int getCountviewHeight(){
        switch (countType){
            case BIG:
                return ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.iconfont_size_big);
            case SMALL:
                return ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.internal_textview_eight);
            case CUSTOM:
                return customSize;
        }
        // The compiler requires this return, because a switch over an enum is not treated as
        // exhaustive.
        return 0;
    }
}
