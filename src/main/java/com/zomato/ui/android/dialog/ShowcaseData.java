/*
 * Mutable holder for what a showcase dialog shows: title, subtitle, description, up to two action
 * buttons each with text, color and click listener, a separator flag, and an image given by URL or
 * resource id. The text fields start as empty strings, and ShowcaseDialog treats empty or null
 * action text as having no button for that action.
 */
package com.zomato.ui.android.dialog;

import com.zomato.resources.listeners.RefreshClickListener;

public class ShowcaseData {
    private String title = "";
    private String subTitle = "";
    /**
     * Held as a CharSequence so styled text keeps its spans when handed to the view.
     */
    private CharSequence description = "";
    private String action1Text = "";
    private String action2Text = "";
    /**
     * Colors default to 0, which as an ARGB value is fully transparent text.
     */
    private int action1Color;
    private int action2Color;
    /**
     * Null listeners are allowed; ShowcaseDialog then only dismisses on click.
     */
    private RefreshClickListener action1Listener = null;
    private RefreshClickListener action2Listener = null;
    private boolean separatorVisible = false;
    private String imageUrl;
    /**
     * ShowcaseDialog acts on this only when it is greater than zero; it defaults to 0.
     */
    private int imageResId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public String getAction1Text() {
        return action1Text;
    }

    public void setAction1Text(String action1Text) {
        this.action1Text = action1Text;
    }

    public int getAction1Color() {
        return action1Color;
    }

    public void setAction1Color(int action1Color) {
        this.action1Color = action1Color;
    }

    public RefreshClickListener getAction1Listener() {
        return action1Listener;
    }

    public void setAction1Listener(RefreshClickListener action1Listener) {
        this.action1Listener = action1Listener;
    }

    public String getAction2Text() {
        return action2Text;
    }

    public int getAction2Color() {
        return action2Color;
    }

    public RefreshClickListener getAction2Listener() {
        return action2Listener;
    }

    public boolean isSeparatorVisible() {
        return separatorVisible;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

}
