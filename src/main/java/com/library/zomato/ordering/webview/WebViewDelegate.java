/*
 * Callbacks for page start, finish and error, plus link interception, whose boolean result reports
 * whether the link is overridden.
 */
package com.library.zomato.ordering.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewDelegate {
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view, String url);
    void onPageError();
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
