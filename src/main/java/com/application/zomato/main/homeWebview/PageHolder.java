package com.application.zomato.main.homeWebview;

import android.view.View;

import com.application.zomato.R;
import com.application.zomato.main.homeWebview.data.HomeWebViewTab;
import com.zomato.ui.android.web.WebEventListener;

/**
 * One page of the home pager: the tab's web page, loaded when the page is first shown. The web
 * view carries its tab's id as its tag.
 */
public class PageHolder {

    private final HomeWebView webView;
    private HomeWebViewTab tab;
    private boolean active = true;
    private boolean loaded;

    public PageHolder(View view) {
        webView = (HomeWebView) view.findViewById(R.id.home_webview);
    }

    public void bind(HomeWebViewTab tab, WebEventListener listener) {
        this.tab = tab;
        webView.setTag(String.valueOf(tab.getId()));
        webView.setWebViewDelegate(listener);
    }

    /**
     * Shows the page, loading its URL the first time (or again after release).
     */
    public void show() {
        webView.setVisibility(View.VISIBLE);
        if (active && !loaded && tab != null) {
            loaded = true;
            webView.loadUrl(tab.getUrl());
        }
    }

    public void hide() {
        webView.setVisibility(View.INVISIBLE);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Loads the page again (pull to refresh).
     */
    public void release() {
        loaded = false;
        show();
    }
}
