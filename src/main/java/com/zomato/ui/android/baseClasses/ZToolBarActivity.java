/*
 * Builds a custom ZToolBar and installs it as the custom view of the activity's support action
 * bar, with many overloads for one-line or two-line titles and text, icon or dual-icon actions.
 * Each public setup method gets the support action bar (the FromXml forms first install the given
 * Toolbar as that bar), turns off the standard up arrow, has a private builder create and
 * configure a ZToolBar of the matching ToolBarType, and then attaches it with
 * setCustomViewAndDisplay. Most setup methods then zero the parent Toolbar's content insets, which
 * only works after the bar is attached. In most paths a null left-icon listener is replaced by one
 * that calls onBackPressed, and getCurrentToolBar reads the attached bar back.
 */
package com.zomato.ui.android.baseClasses;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;

import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.toolbar.ZToolBar;

/**
 * Each setup call builds a new ZToolBar, and setCustomView replaces whatever custom view the
 * action bar held before, so calling a setup method again swaps the whole bar rather than updating
 * the old one.
 */
public class ZToolBarActivity extends BaseAppCompactActivity {

    /**
     * The given Toolbar is made the support action bar first, so the getSupportActionBar lookup
     * below returns a bar backed by it. The result is a single title with left indent on, left
     * icon type 0, a visible left icon that calls onBackPressed, and no action; the content insets
     * are left as they are.
     */
    public void setUpActionBarFromXml(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ZToolBar zToolBar = getSingleTitleNoActionToolBar(title, true, 0, getOnBackPressedListener(), true);
            setCustomViewAndDisplay(actionBar, zToolBar);
        }
    }

    /**
     * Same as the two-argument form but lets the caller choose the title indent and left icon
     * type; the left icon still calls onBackPressed.
     */
    public void setUpActionBarFromXml(Toolbar toolbar, String title, boolean leftIndent, int leftIconType) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ZToolBar zToolBar = getSingleTitleNoActionToolBar(title, leftIndent, leftIconType, getOnBackPressedListener(), true);
            setCustomViewAndDisplay(actionBar, zToolBar);
        }
    }

    /**
     * Single title with an icon action: the font name and listener go into the ZToolBar's second
     * action slot, with indent on, left icon type 0 and a visible left icon that calls
     * onBackPressed.
     */
    public void setUpActionBarFromXml(Toolbar toolbar, String title, String actionIconFontName, OnClickListener onActionClickListener) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ZToolBar zToolBar = getSingleTitleIconActionToolBar(title, actionIconFontName, onActionClickListener, true, 0, true, getOnBackPressedListener());
            setCustomViewAndDisplay(actionBar, zToolBar);
        }
    }

    /**
     * The third argument is set as the action text through the text-action builder, and
     * indicatorType and onIndicatorClickListener reach the left icon exactly as passed, with no
     * back-press fallback, so a null listener stays null.
     */
    public void setUpActionBarFromXml(Toolbar toolbar, String title, String actionIconFontName, OnClickListener onActionClickListener, int indicatorType, OnClickListener onIndicatorClickListener) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ZToolBar zToolBar = getSingleTitleTextActionToolBar(title, actionIconFontName, onActionClickListener, true, indicatorType, true, onIndicatorClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
        }
    }

    /**
     * Convenience form with indent on, left icon type 0, a visible indicator and the back-press
     * listener.
     */
    public void setUpActionBarFromXmlWithStringAction(Toolbar toolbar, String title, String actionTitle, OnClickListener onActionClickListener) {
        setUpActionBarFromXmlWithStringAction(toolbar, title, actionTitle, onActionClickListener, true, 0, true, getOnBackPressedListener());
    }

    /**
     * The only FromXml form that also zeroes the Toolbar content insets.
     */
    public void setUpActionBarFromXmlWithStringAction(Toolbar toolbar, String title, String actionTitle, OnClickListener onActionClickListener, boolean isTitleLeftIndentEnabled, int indicatorType, boolean isIndicatorVisible, @Nullable OnClickListener onIndicatorClickListener) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // The fallback is applied here because getSingleTitleTextActionToolBar sets the
            // listener as given.
            onIndicatorClickListener = onIndicatorClickListener == null ? getOnBackPressedListener() : onIndicatorClickListener;
            actionBar.setDisplayHomeAsUpEnabled(false);
            ZToolBar zToolBar = getSingleTitleTextActionToolBar(title, actionTitle, onActionClickListener, isTitleLeftIndentEnabled, indicatorType, isIndicatorVisible, onIndicatorClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
            // Must come after setCustomViewAndDisplay, since fixToolBarPadding reads
            // zToolBar.getParent(), which is the Toolbar only once the custom view is attached.
            fixToolBarPadding(zToolBar);
        }
    }

    /**
     * Uses the action bar the activity already has (no Toolbar argument), with indent on, left
     * icon type 0 and a back-press left icon.
     */
    public void setUpActionBar(String title) {
        setUpActionBar(title, true, 0, null);
    }

    public void setUpActionBar(String title, boolean isTitleLeftIndentEnabled, int indicatorType) {
        setUpActionBar(title, isTitleLeftIndentEnabled, indicatorType, null);
    }

    /**
     * Does nothing when the activity has no support action bar, for example under a theme without
     * one and with no Toolbar installed.
     */
    public void setUpActionBar(String title, boolean isTitleLeftIndentEnabled, int indicatorType, @Nullable OnClickListener onIndicatorClickListener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            onIndicatorClickListener = (onIndicatorClickListener == null) ? getOnBackPressedListener() : onIndicatorClickListener;
            // The standard up arrow is turned off because the left icon and its click handling are
            // set on the ZToolBar itself.
            actionBar.setDisplayHomeAsUpEnabled(false);
            // getSingleTitleNoActionToolBar repeats the null check, so the listener resolves to
            // back press either way.
            ZToolBar zToolBar = getSingleTitleNoActionToolBar(title, isTitleLeftIndentEnabled, indicatorType, onIndicatorClickListener, true);
            setCustomViewAndDisplay(actionBar, zToolBar);
            fixToolBarPadding(zToolBar);
        }
    }

    /**
     * Routes to the text-action builder, so the second argument is shown as text; defaults are
     * indent on, type 0, a visible indicator and a null indicator listener that the callee turns
     * into back press.
     */
    public void setUpActionBarWithStringAction(String title, String actionIconFontName, View.OnClickListener onActionClickListener) {
        setUpActionBarWithStringAction(title, actionIconFontName, onActionClickListener, true, 0, true, null);
    }

    /**
     * Icon-action counterpart of the three-argument setUpActionBarWithStringAction, with the same
     * defaults.
     */
    public void setUpActionBar(String title, String actionIconFontName, View.OnClickListener onActionClickListener) {
        setUpActionBar(title, actionIconFontName, onActionClickListener, true, 0, true, null);
    }

    public void setUpActionBar(String title, String actionIconFontName, View.OnClickListener onActionClickListener, boolean isTitleLeftIndentEnabled, int indicatorType, boolean isIndicatorVisible, @Nullable OnClickListener onIndicatorClickListener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            onIndicatorClickListener = onIndicatorClickListener == null ? getOnBackPressedListener() : onIndicatorClickListener;
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The icon and its listener fill the ZToolBar's second action slot; a null action
            // listener is passed through unchanged.
            ZToolBar zToolBar = getSingleTitleIconActionToolBar(title, actionIconFontName, onActionClickListener, isTitleLeftIndentEnabled, indicatorType, isIndicatorVisible, onIndicatorClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
            fixToolBarPadding(zToolBar);
        }
    }

    public void setUpActionBarWithStringAction(String title, String actionIconFontName, View.OnClickListener onActionClickListener, boolean isTitleLeftIndentEnabled, int indicatorType, boolean isIndicatorVisible, @Nullable OnClickListener onIndicatorClickListener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            onIndicatorClickListener = onIndicatorClickListener == null ? getOnBackPressedListener() : onIndicatorClickListener;
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Same flow as the icon form above, but the string becomes the action text instead of
            // an icon font source.
            ZToolBar zToolBar = getSingleTitleTextActionToolBar(title, actionIconFontName, onActionClickListener, isTitleLeftIndentEnabled, indicatorType, isIndicatorVisible, onIndicatorClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
            fixToolBarPadding(zToolBar);
        }
    }

    /**
     * The builder always enables title indent; either icon listener may be null, in which case
     * that icon gets no listener from here.
     */
    public void setUpActionBarWithDualIconMenuItem(String titleName, String firstIcon, @Nullable View.OnClickListener firstIconListener, String secondIcon, @Nullable View.OnClickListener secondIconListener, int indicatorType, boolean isIndicatorVisible, @Nullable OnClickListener onIndicatorClickListener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            onIndicatorClickListener = onIndicatorClickListener == null ? getOnBackPressedListener() : onIndicatorClickListener;
            actionBar.setDisplayHomeAsUpEnabled(false);
            ZToolBar zToolBar = getSingleTitleDualIconMenuToolBar(titleName, firstIcon, firstIconListener, secondIcon, secondIconListener, indicatorType, isIndicatorVisible, onIndicatorClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
            fixToolBarPadding(zToolBar);
        }
    }

    /**
     * Two-line title with a text action, defaulting to left icon type 2 and a left icon that calls
     * onBackPressed.
     */
    public void setUpActionBarWithStringMenu(String title, String subTitle, String actionString, @Nullable OnClickListener actionStringClickListener, OnClickListener onDualTitleContainerClickListener){
        setUpActionBarWithStringMenu(title,subTitle,actionString,actionStringClickListener, 2,getOnBackPressedListener(),onDualTitleContainerClickListener);
    }

    /**
     * A null left-icon listener falls back to back press; a blank action string is not set, and
     * null action or container listeners are skipped by the builder, so those stay unset here.
     */
    public void setUpActionBarWithStringMenu(String title, String subTitle, String actionString, @Nullable OnClickListener actionStringClickListener, int leftIconType, OnClickListener onLeftIconClickListener, OnClickListener onDualTitleContainerClickListener){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            onLeftIconClickListener = onLeftIconClickListener == null ? getOnBackPressedListener() : onLeftIconClickListener;
            actionBar.setDisplayHomeAsUpEnabled(false);
            ZToolBar zToolBar = getDualTitleWithTextMenuItem(title, subTitle, actionString, actionStringClickListener, leftIconType, onLeftIconClickListener, onDualTitleContainerClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
            fixToolBarPadding(zToolBar);
        }
    }

    /**
     * Two-line title with one icon action, defaulting to left icon type 2 and the back-press left
     * icon.
     */
    public void setUpActionBar(String title, String subTitle, String actionIconFontName, @Nullable OnClickListener onActionClickListener, OnClickListener onDualTitleContainerClickListener){
        setUpActionBar(title,subTitle,actionIconFontName,onActionClickListener, 2,getOnBackPressedListener(),onDualTitleContainerClickListener);
    }

    public void setUpActionBar(String title, String subTitle, String actionIconFontName, @Nullable OnClickListener onActionClickListener, int leftIconType, OnClickListener onLeftIconClickListener, OnClickListener onDualTitleContainerClickListener){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            onLeftIconClickListener = onLeftIconClickListener == null ? getOnBackPressedListener() : onLeftIconClickListener;
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The dual-title builders set no left-icon visibility or title indent, so those keep
            // the ZToolBar's own settings.
            ZToolBar zToolBar = getDualTitleWithIconMenuItem(title, subTitle, actionIconFontName, onActionClickListener, leftIconType, onLeftIconClickListener, onDualTitleContainerClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
            fixToolBarPadding(zToolBar);
        }
    }

    /**
     * Two-line title with two icon actions, using the same left-icon defaults as the other
     * dual-title forms.
     */
    public void setUpActionBar(String title, String subTitle, String firstActionIconFontName, String secondActionIconFontName, @Nullable OnClickListener onFirstActionClickListener, @Nullable OnClickListener onSecondActionClickListener, OnClickListener onDualTitleContainerClickListener){
        setUpActionBar(title, subTitle, firstActionIconFontName, secondActionIconFontName, onFirstActionClickListener, onSecondActionClickListener, 2,getOnBackPressedListener(),onDualTitleContainerClickListener);
    }

    public void setUpActionBar(String title, String subTitle, String firstActionIconFontName, String secondActionIconFontName, @Nullable OnClickListener onFirstActionClickListener, @Nullable OnClickListener onSecondActionClickListener, int leftIconType, OnClickListener onLeftIconClickListener, OnClickListener onDualTitleContainerClickListener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            onLeftIconClickListener = onLeftIconClickListener == null ? getOnBackPressedListener() : onLeftIconClickListener;
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The first and second font names fill the first and second action slots, and each
            // listener is attached only when non-null.
            ZToolBar zToolBar = getDualTitleWithDuaIconMenuItem(title, subTitle, firstActionIconFontName, onFirstActionClickListener, secondActionIconFontName, onSecondActionClickListener, leftIconType, onLeftIconClickListener, onDualTitleContainerClickListener);
            setCustomViewAndDisplay(actionBar, zToolBar);
            fixToolBarPadding(zToolBar);
        }
    }

    /**
     * Builds a SINGLE_TITLE_NO_ACTION bar; unlike the icon and text builders, it resolves a null
     * indicator listener to back press itself.
     */
    @NonNull
    private ZToolBar getSingleTitleNoActionToolBar(String title, boolean isTitleLeftIndentEnabled, int indicatorType, @Nullable OnClickListener onIndicatorClickListener, boolean isIndicatorVisible) {
        ZToolBar zToolBar = getSingleTitleToolBar(ZToolBar.ToolBarType.SINGLE_TITLE_NO_ACTION, title);
        zToolBar.setTitleLeftIndent(isTitleLeftIndentEnabled);
        zToolBar.setLeftIconVisible(isIndicatorVisible);
        zToolBar.setLeftIconType(indicatorType);
        zToolBar.setOnLeftIconClickListener(onIndicatorClickListener == null ? getOnBackPressedListener() : onIndicatorClickListener);
        return zToolBar;
    }

    /**
     * Sets the icon in the second action slot and assigns its listener even when null; the
     * indicator listener is used as passed, so callers supply the back-press fallback.
     */
    @NonNull
    private ZToolBar getSingleTitleIconActionToolBar(String title, String actionIconFontName, @Nullable View.OnClickListener onActionClickListener, boolean isTitleLeftIndentEnabled, int indicatorType, boolean isIndicatorVisible, OnClickListener onIndicatorClickListener) {
        ZToolBar zToolBar = getSingleTitleToolBar(ZToolBar.ToolBarType.SINGLE_TITLE_ICON_ACTION, title);
        zToolBar.setTitleLeftIndent(isTitleLeftIndentEnabled);
        zToolBar.setLeftIconType(indicatorType);
        zToolBar.setLeftIconVisible(isIndicatorVisible);
        zToolBar.setOnLeftIconClickListener(onIndicatorClickListener);
        zToolBar.setSecondActionIconFontSource(actionIconFontName);
        zToolBar.setOnSecondActionClickListener(onActionClickListener);
        return zToolBar;
    }

    /**
     * Sets the action text and its listener unconditionally, even when blank or null, whereas the
     * dual-title text builder skips a blank string.
     */
    @NonNull
    private ZToolBar getSingleTitleTextActionToolBar(String title, String actionTitle, @Nullable View.OnClickListener onActionClickListener, boolean isTitleLeftIndentEnabled, int indicatorType, boolean isIndicatorVisible, OnClickListener onIndicatorClickListener) {
        ZToolBar zToolBar = getSingleTitleToolBar(ZToolBar.ToolBarType.SINGLE_TITLE_TEXT_ACTION, title);
        zToolBar.setTitleLeftIndent(isTitleLeftIndentEnabled);
        zToolBar.setLeftIconType(indicatorType);
        zToolBar.setLeftIconVisible(isIndicatorVisible);
        zToolBar.setOnLeftIconClickListener(onIndicatorClickListener);
        zToolBar.setActionString(actionTitle);
        zToolBar.setActionStringClickListener(onActionClickListener);
        return zToolBar;
    }

    /**
     * Listeners are set only when non-null, and title indent is always on.
     */
    @NonNull
    private ZToolBar getSingleTitleDualIconMenuToolBar(String titleName, String firstIcon, @Nullable View.OnClickListener firstIconListener, String secondIcon, @Nullable View.OnClickListener secondIconListener, int indicatorType, boolean isIndicatorVisible, @Nullable OnClickListener onIndicatorClickListener) {
        ZToolBar zToolBar = getSingleTitleToolBar(ZToolBar.ToolBarType.SINGLE_TITLE_DUAL_ICON_ACTION, titleName);
        if (zToolBar != null) {
            zToolBar.setLeftIconType(indicatorType);
            zToolBar.setOnLeftIconClickListener(onIndicatorClickListener);
            zToolBar.setLeftIconVisible(isIndicatorVisible);
            zToolBar.setTitleLeftIndent(true);
            zToolBar.setFirstActionIconFontSource(firstIcon);
            zToolBar.setSecondActionIconFontSource(secondIcon);
            if (firstIconListener != null)
                zToolBar.setOnFirstActionClickListener(firstIconListener);
            if (secondIconListener != null)
                zToolBar.setOnSecondActionClickListener(secondIconListener);
        }
        return zToolBar;
    }

    /**
     * Shared construction for one-line types; the title is set only when isStringValid passes, so
     * a blank title leaves the ZToolBar's title as constructed.
     */
    private ZToolBar getSingleTitleToolBar(ZToolBar.ToolBarType toolBarTitleType, String titleName) {
        ZToolBar zToolBar = new ZToolBar(this, toolBarTitleType);
        if (zToolBar != null && isStringValid(titleName))
            zToolBar.setTitleString(titleName);
        return zToolBar;
    }

    /**
     * The icon goes in the second action slot; the action and container listeners are attached
     * only when non-null.
     */
    @NonNull
    private ZToolBar getDualTitleWithIconMenuItem(String titleName, String subTitleName, String actionIconFontName, @Nullable View.OnClickListener actionIconClickListener, int indicatorType, OnClickListener onIndicatorClickListener, @Nullable OnClickListener containerClickListener) {
        ZToolBar zToolBar = getDualTitleToolBar(ZToolBar.ToolBarType.DUAL_TITLE_ICON_ACTION, titleName, subTitleName);
        zToolBar.setLeftIconType(indicatorType);
        zToolBar.setOnLeftIconClickListener(onIndicatorClickListener);
        zToolBar.setSecondActionIconFontSource(actionIconFontName);
        if (actionIconClickListener != null) {
            zToolBar.setOnSecondActionClickListener(actionIconClickListener);
        }
        if (containerClickListener != null) {
            zToolBar.setOnDualTitleContainerClickListener(containerClickListener);
        }
        return zToolBar;
    }

    @NonNull
    private ZToolBar getDualTitleWithTextMenuItem(String titleName, String subTitleName, String actionTitle, @Nullable View.OnClickListener actionTextClickListener, int indicatorType, OnClickListener onIndicatorClickListener, OnClickListener containerClickListener) {
        // Builder for a two-line title with a text action; it sets the left icon, the action
        // string when non-blank, and the container and action listeners when non-null.
        ZToolBar zToolBar = getDualTitleToolBar(ZToolBar.ToolBarType.DUAL_TITLE_TEXT_ACTION, titleName, subTitleName);
        if (zToolBar != null) {
            zToolBar.setLeftIconType(indicatorType);
            zToolBar.setOnLeftIconClickListener(onIndicatorClickListener);
            if (isStringValid(actionTitle)) {
                zToolBar.setActionString(actionTitle);
            }
            if (containerClickListener != null) {
                zToolBar.setOnDualTitleContainerClickListener(containerClickListener);
            }
            if (actionTextClickListener != null) {
                zToolBar.setActionStringClickListener(actionTextClickListener);
            }
        }
        return zToolBar;
    }

    @NonNull
    private ZToolBar getDualTitleWithDuaIconMenuItem(String titleName, String subTitleName, String firstActionIconFontName, @Nullable View.OnClickListener firstIconClickListener, String secondActionIconFontName, @Nullable OnClickListener secondIconClickListener, int indicatorType, OnClickListener onIndicatorClickListener, OnClickListener containerClickListener) {
        // Builder for a two-line title with two icons; both font sources are set as given, while
        // each listener is attached only when non-null.
        ZToolBar zToolBar = getDualTitleToolBar(ZToolBar.ToolBarType.DUAL_TITLE_DUAL_ICON_ACTION, titleName, subTitleName);
        if (zToolBar != null) {
            zToolBar.setLeftIconType(indicatorType);
            zToolBar.setOnLeftIconClickListener(onIndicatorClickListener);
            zToolBar.setFirstActionIconFontSource(firstActionIconFontName);
            zToolBar.setSecondActionIconFontSource(secondActionIconFontName);
            if (containerClickListener != null) {
                zToolBar.setOnDualTitleContainerClickListener(containerClickListener);
            }
            if (firstIconClickListener != null) {
                zToolBar.setOnFirstActionClickListener(firstIconClickListener);
            }
            if (secondIconClickListener != null) {
                zToolBar.setOnSecondActionClickListener(secondIconClickListener);
            }
        }
        return zToolBar;
    }

    /**
     * Title and subtitle are checked separately, so a valid title with a blank subtitle sets only
     * the title.
     */
    private ZToolBar getDualTitleToolBar(ZToolBar.ToolBarType toolBarTitleType, String titleName, String subTitleName) {
        ZToolBar zToolBar = new ZToolBar(this, toolBarTitleType);
        if (zToolBar != null) {
            if (isStringValid(titleName)) {
                zToolBar.setTitleString(titleName);
            }
            if (isStringValid(subTitleName)) {
                zToolBar.setSubtitleString(subTitleName);
            }
        }
        return zToolBar;
    }

    /**
     * Both steps are needed: setCustomView stores the view, and the action bar displays it only
     * once setDisplayShowCustomEnabled(true) is on.
     */
    private void setCustomViewAndDisplay(ActionBar actionBar, ZToolBar zToolBar2) {
        actionBar.setCustomView(zToolBar2);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Removes the Toolbar's start and end content insets so the ZToolBar can use the full width.
     * The cast relies on the ZToolBar already being attached with a Toolbar as its parent, which
     * holds after setCustomViewAndDisplay on a Toolbar-backed action bar.
     */
    private void fixToolBarPadding(ZToolBar zToolBar) {
        ((Toolbar) zToolBar.getParent()).setContentInsetsAbsolute(0, 0);
    }

    /**
     * Returns the attached ZToolBar, or null when there is no support action bar, no custom view,
     * or a custom view of another type, so callers must check for null.
     */
    @Nullable
    public ZToolBar getCurrentToolBar() {
        ActionBar actionBar = getSupportActionBar();
        ZToolBar zToolBar = null;
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            if (view != null && view instanceof ZToolBar) {
                zToolBar = (ZToolBar) view;
            }
        }
        return zToolBar;
    }

    /**
     * Only API 21 and above get an elevation change; older versions are left untouched. Enabled
     * uses the elevation_regular dimension as a pixel offset and disabled uses 0, and any
     * exception from the lookup or the call is sent to CrashReporter and swallowed so the caller
     * goes on.
     */
    public void setToolbarElevation(boolean isEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.setElevation(isEnabled ? ResourceUtils.getDimensionPixelOffset(AppResources.DimenIds.elevation_regular) : 0);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Used to skip titles, subtitles and action strings that StringUtils treats as blank.
     */
    private boolean isStringValid(String str) {
        return !StringUtils.isBlank((CharSequence) str);
    }

    /**
     * Each call returns a new listener that calls this activity's onBackPressed, so a left icon
     * acts like the back key, including any subclass override of onBackPressed.
     */
    @NonNull
    private View.OnClickListener getOnBackPressedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZToolBarActivity.this.onBackPressed();
            }
        };
    }

}
