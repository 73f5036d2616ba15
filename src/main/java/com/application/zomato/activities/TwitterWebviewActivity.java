/*
 * Loads the server page in a WebView with JavaScript turned on, along with the common query
 * parameters and default headers. Its WebViewClient lets every URL load except those that start
 * with CONNECTED_URL, which call onConnected.
 */
package com.application.zomato.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.zomato.R;
import com.application.zomato.init.AppPreferences;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * Connects the user's Twitter account on the server's page (twitter_connect.html). The page ends
 * by going to {@link #CONNECTED_URL}: the account is then remembered as connected
 * ("twitter_connected") and the screen closes with RESULT_OK.
 */
public class TwitterWebviewActivity extends ZToolBarActivity {

    static final String CONNECTED_URL = "zomato://twitter/connected";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar(getString(R.string.twitter_connect_title));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the custom-scheme address. The
                // query is never read, so any URL with this prefix counts as connected.
                if (url != null && url.startsWith(CONNECTED_URL)) {
                    onConnected();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(ApiClient.getBaseUrl() + "twitter_connect.html?" + ApiParams.getParams(), ApiClient.getDefaultHeaders());
    }

    void onConnected() {
        // The flag is written in the background by apply(), before the result is set and the
        // screen finishes. No token is stored.
        AppPreferences.getPreferences().edit().putBoolean("twitter_connected", true).apply();
        setResult(RESULT_OK);
        finish();
    }
}
