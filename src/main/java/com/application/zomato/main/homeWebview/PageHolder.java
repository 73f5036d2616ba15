package com.application.zomato.main.homeWebview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.application.zomato.R;
import com.application.zomato.main.homeWebview.data.HomeWebViewTab;
import com.zomato.ui.android.web.WebEventListener;

/**
 * One page of the home pager: the tab's web page, loaded when the page is first shown. The web
 * view carries its tab's id as its tag. A page deactivated and hidden for a pull to refresh loads
 * again behind the spinner and shows once it has loaded.
 */
public class PageHolder implements WebEventListener {

    private final HomeWebView webView;
    private HomeWebViewTab tab;
    private boolean active = true;
    private boolean loaded;
    private WebEventListener listener;

    public PageHolder(View view) {
        webView = (HomeWebView) view.findViewById(R.id.home_webview);
    }

    public void bind(HomeWebViewTab tab, WebEventListener listener) {
        this.tab = tab;
        webView.setTag(String.valueOf(tab.getId()));
        this.listener = listener;
        webView.setWebViewDelegate(this);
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
        if (!active && tab != null) {
            webView.loadUrl(tab.getUrl());
        }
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

    @Override
    public void notifyPageStarted(WebView view, String url, Bitmap favicon) {
        listener.notifyPageStarted(view, url, favicon);
    }

    @Override
    public void notifyPageFinished(WebView view, String url) {
        if (!active) {
            active = true;
            webView.setVisibility(View.VISIBLE);
        }
        listener.notifyPageFinished(view, url);
    }

    @Override
    public void notifyError(int errorCode, CharSequence description, String failingUrl, String method) {
        listener.notifyError(errorCode, description, failingUrl, method);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        return listener.shouldOverrideUrl(view, url);
    }
}
