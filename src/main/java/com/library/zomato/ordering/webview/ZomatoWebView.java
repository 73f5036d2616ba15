/*
 * Sets up a web view that, on construction, enables JavaScript, turns off file access, installs a
 * ZWebViewClient and sets cookies through ApiClient. Plain loadUrl calls get the default API
 * headers attached. A delegate given later reaches the same client because init runs again.
 */
package com.library.zomato.ordering.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.zomato.network.ApiClient;
import com.zomato.ui.android.Wrapper.ObservableWebView;

public class ZomatoWebView extends ObservableWebView {

    private WebViewDelegate webViewDelegate;
    private ZWebViewClient zWebViewClient;

    public ZomatoWebView(Context context) {
        super(context);
        init();
    }

    public ZomatoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZomatoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ZomatoWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ZomatoWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        setWebViewClient();
        setWebViewCookie();


    }

    private void setWebViewClient() {

        // Created once and reused, so running init again keeps the same client instead of
        // replacing it.
        if(this.zWebViewClient == null) {
            this.zWebViewClient = new ZWebViewClient();
        }

        setWebViewDelegateToClient();

        setWebViewClient(zWebViewClient);

    }

    protected void setWebViewCookie(){
        ApiClient.setCookies();
    }

    private void setWebViewDelegateToClient() {
        if(webViewDelegate !=  null) {
                // A null delegate is skipped, so the client keeps whatever delegate it had before.
                zWebViewClient.setWebViewDelegate(webViewDelegate);
        }
    }

    public void setWebViewDelegate(WebViewDelegate webViewDelegate) {
        this.webViewDelegate = webViewDelegate;
        // Running init again also reapplies the settings and cookies, not just the delegate.
        init();
    }

    @Override
    public void loadUrl(String url) {
        // Goes to the two-argument overload, which this class does not override, so it does not
        // loop back here.
        loadUrl(url, ApiClient.getDefaultHeaders());
    }
}
