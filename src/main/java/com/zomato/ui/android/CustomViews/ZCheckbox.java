/*
 * A clickable row that pairs a font icon with a text label; the icon's glyph and color follow a
 * checked flag. State comes from XML attributes or from the setters. Every change to checked goes
 * through updateIcon, which keeps the icon in step with the flag.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

public class ZCheckbox extends RelativeLayout {

    ZTextView textView;
    /**
     * Starts false unless the checked attribute sets it; callers read it through isChecked.
     */
    boolean checked;
    String text;
    IconFont iconView;

    /**
     * Without attributes the text is null and the box starts unchecked.
     */
    public ZCheckbox(Context context) {
        super(context);
        init(context);
    }

    public ZCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so the inflated views show the XML text and state.
        readAttributes(attrs, context);
        init(context);
    }

    public ZCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
        init(context);
    }

    public void init(Context context){
        inflate(context, AppResources.LayoutRes.customview_zcheckbox,this);
        textView = (ZTextView)findViewById(AppResources.IdRes.checkbox_text);
        // The icon and text views must be found before updateIcon and setText use them.
        iconView = (IconFont)findViewById(AppResources.IdRes.checkbox_icon);
        updateIcon();
        textView.setText(text);
        setBackgroundColor(getResources().getColor(AppResources.ColorRes.color_white));
        // This only makes the view clickable. Nothing in this class toggles on a click, so callers
        // must call toggle or setIsChecked themselves.
        setClickable(true);
    }

    private void updateIcon(){
        if(checked){
            iconView.setText(getResources().getString(AppResources.DialogStringIds.iconfont_selected_checkbox));
            iconView.setTextColor(getResources().getColor(AppResources.ColorRes.color_zbutton_submit));
        }else{
            iconView.setText(getResources().getString(AppResources.DialogStringIds.iconfont_unselected_checkbox));
            iconView.setTextColor(getResources().getColor(AppResources.ColorRes.color_text_grey));
        }
    }

    public boolean isChecked(){
        return checked;
    }

    public void setIsChecked(boolean checked){
        this.checked = checked;
        updateIcon();
    }

    public String getText(){
        return text;
    }

    public void setText(String text){
        // Updates the field and the label together, so getText returns the text that is shown.
        this.text = text;
        textView.setText(text);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.StyleableRes.ZCheckbox);
        text = a.getString(AppResources.StyleableRes.ZCheckbox_android_text);
        checked = a.getBoolean(AppResources.StyleableRes.ZCheckbox_checked,false);
        a.recycle();
    }

    public void toggle(){
        if(!checked)
            checked = true;
        else checked = false;

        // The icon is refreshed after the flip; changing checked without calling updateIcon would
        // leave the old glyph showing.
        updateIcon();
    }

}
