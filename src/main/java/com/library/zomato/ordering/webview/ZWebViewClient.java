/*
 * Relays page-load callbacks from the web view to an optional WebViewDelegate and answers HTTP
 * auth challenges. Each lifecycle callback first runs the platform default, then forwards to the
 * delegate if one is set. Whenever a delegate is present, its answer replaces the default
 * URL-override decision.
 */
package com.library.zomato.ordering.webview;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ZWebViewClient extends WebViewClient {

    public static final String USERNAME = "zdev";
    public static final String ZDEV_AUTH = "YOUR_ZDEV_AUTH_PASSWORD";

    /**
     * Null until setWebViewDelegate is called; every forwarding method checks it, so the client
     * works without one.
     */
    private WebViewDelegate webViewDelegate;

    public void setWebViewDelegate(WebViewDelegate webViewDelegate) {
        this.webViewDelegate = webViewDelegate;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(webViewDelegate != null) {
            webViewDelegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(webViewDelegate != null) {
            webViewDelegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The default implementation forwards main-frame errors to the legacy callback, which is
        // already reported below.
        if (!request.isForMainFrame()) {
            super.onReceivedError(view, request, error);
        }
        // Runs for sub-resource errors as well as main-frame ones, so the delegate may get
        // onPageError several times for one page.
        if(webViewDelegate != null) {
            webViewDelegate.onPageError();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if(webViewDelegate != null) {
            webViewDelegate.onPageError();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the String overload is handled here; with a delegate present, its boolean alone
        // decides whether the web view skips loading the URL.
        return  (webViewDelegate != null) ? webViewDelegate.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view,url);
    }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                              String host, String realm) {

            // Credentials are offered only to hosts whose name contains the username text; every
            // other challenge is cancelled rather than left pending.
            if(host != null && host.contains(USERNAME)) {
                handler.proceed(USERNAME, ZDEV_AUTH);
            } else {
                handler.cancel();
            }
        }
}
