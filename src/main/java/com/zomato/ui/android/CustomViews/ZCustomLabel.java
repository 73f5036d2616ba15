/*
 * A clickable label that shows an optional icon, title, subtitle and proceed marker over a light
 * or dark background drawable. readAttributes turns XML attributes into fields; initViews then
 * inflates the layout, shows each part only when its value is set, and applies the background.
 * initViews is public and clears existing children first, so it can be run again to rebuild the
 * label from the current fields.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.util.UiUtils;

public class ZCustomLabel extends RelativeLayout {

    public enum ForegroundType{
        LIGHT,DARK
    }

    public enum BackgroundType{
        LIGHT,DARK
    }

    private static final BackgroundType defaultBackgroundType = BackgroundType.LIGHT;
    private static final ForegroundType defaultForegroundType = ForegroundType.DARK;
    /**
     * Resource ids that applyBackground passes to getDrawable, one for each background type.
     */
    private int lightBackgroundRes = AppResources.StringIds.customlabel_zcustomlabel_background_light;
    private int darkBackgroundRes = AppResources.StringIds.customlabel_zcustomlabel_background_dark;

    private String mainTitle;
    private String subTitle;
    private String iconString;
    private boolean showProceed;
    /**
     * Defaults to LIGHT, so the constructor without attributes gets the light background.
     */
    private BackgroundType backgroundType = BackgroundType.LIGHT;
    /**
     * Set only by readAttributes; it stays null when the label is built without attributes.
     */
    private ForegroundType foregroundType;
    private TextView iconView;
    private TextView titleView;
    private TextView subtextView;
    private TextView proceedView;

    public ZCustomLabel(Context mContext){
        super(mContext);
        initViews();
    }

    public ZCustomLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, context);
        initViews();
    }

    public ZCustomLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
        initViews();
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.StyleableRes.ZCustomLabel);
        mainTitle = a.getString(AppResources.StyleableRes.ZCustomLabel_main_title);
        subTitle = a.getString(AppResources.StyleableRes.ZCustomLabel_sub_title);
        iconString = a.getString(AppResources.StyleableRes.ZCustomLabel_font_icon_string);
        showProceed = a.getBoolean(AppResources.StyleableRes.ZCustomLabel_show_proceed,false);
        // -1 stands for a missing attribute, so an absent or unknown value falls back to the
        // default type.
        int temp = a.getInt(AppResources.StyleableRes.ZCustomLabel_background_type,-1);
        if(temp == 0)
            backgroundType = BackgroundType.LIGHT;
        else if(temp == 1)
            backgroundType = BackgroundType.DARK;
        else backgroundType = defaultBackgroundType;
        int temp2 = a.getInteger(AppResources.StyleableRes.ZCustomLabel_foreground_type,-1);
        if(temp2 == 0)
            foregroundType = ZCustomLabel.ForegroundType.LIGHT;
        else if(temp2 == 1)
            foregroundType = ZCustomLabel.ForegroundType.DARK;
        else foregroundType = defaultForegroundType;

        a.recycle();
    }

    public void initViews(){
        // Removing the children first keeps a second call from stacking another inflated copy of
        // the layout.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(AppResources.LayoutRes.customview_customlabel,this, true);
        titleView = (TextView)findViewById(AppResources.IdRes.customview_customlabel_title);
        subtextView = (TextView)findViewById(AppResources.IdRes.customview_customlabel_subtext);
        iconView = (TextView)findViewById(AppResources.IdRes.customview_customlabel_icon);
        proceedView = (TextView)findViewById(AppResources.IdRes.customview_customlabel_proceed);

        // Only null hides a part; an empty string leaves the view visible with no text.
        if(mainTitle == null)
            titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(mainTitle);
        }

        if(subTitle == null)
            subtextView.setVisibility(View.GONE);
        else {
            subtextView.setVisibility(View.VISIBLE);
            subtextView.setText(subTitle);
        }

        if(iconString == null)
            iconView.setVisibility(View.GONE);
        else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setText(iconString);
        }

        proceedView.setVisibility(showProceed ? View.VISIBLE : View.GONE);

        applyBackground();
        setClickable(true);
    }

    private void applyBackground(){
        // The switch replaces this initial dark id for both enum values.
        int backgroundColorId = darkBackgroundRes;

        switch (backgroundType) {
            case LIGHT:
                backgroundColorId = lightBackgroundRes;
                break;
            case DARK:
                backgroundColorId = darkBackgroundRes;
                break;
            default:
                break;
        }

        Drawable background = getResources()
                .getDrawable(backgroundColorId);

        // setBackground exists only from API level 16 on, so older devices use
        // setBackgroundDrawable.
        if (UiUtils.SDK_INT < 16) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }
    }

}
