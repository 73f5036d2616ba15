/*
 * Caches the toolbar and the views around it (dummy container, status-bar gradient, app bar,
 * background and title) found under one root, as public fields that callers use directly.
 */
package com.application.zomato.views.review;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.application.zomato.R;

public class ToolbarHolder {
    public View rootView;
    public Toolbar toolbar;
    public FrameLayout dummyContainer;
    public View toolbarDummy;
    public View statusBarGradient;
    public View appBar;
    public View backgroundView;
    public View titleView;

    /**
     * Each field is looked up once here. An id missing from the root leaves that field null.
     */
    public ToolbarHolder(View root) {
        this.rootView = root;
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        dummyContainer = (FrameLayout) root.findViewById(R.id.dummy_container);
        toolbarDummy = root.findViewById(R.id.view_toolbar_dummy);
        statusBarGradient = root.findViewById(R.id.view_toolbar_gradient_status_bar);
        appBar = root.findViewById(R.id.app_bar);
        backgroundView = root.findViewById(R.id.toolbar_background);
        titleView = root.findViewById(R.id.toolbar_title);
    }
}
