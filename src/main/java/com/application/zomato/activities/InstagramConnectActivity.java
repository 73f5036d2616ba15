/*
 * Runs the connection in a WebView with JavaScript turned on. The WebView loads the server page
 * with the app's common query parameters and default headers. Its WebViewClient checks each
 * navigation. Any URL that starts with CONNECTED_URL is not loaded and goes to onConnected, which
 * checks the token, stores it, sets the result and closes the screen. Every other URL loads
 * normally.
 */
package com.application.zomato.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.zomato.R;
import com.application.zomato.init.AppPreferences;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * Connects the user's Instagram account on the server's page (instagram_connect.html). The page
 * ends by going to {@link #CONNECTED_URL} with the account's access_token: it is kept as
 * "INSTAGRAM_ACCESS_TOKEN" and returned under that name with RESULT_OK.
 */
public class InstagramConnectActivity extends ZToolBarActivity {

    static final String CONNECTED_URL = "zomato://instagram/connected";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar(getString(R.string.instagram_connect_title));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(CONNECTED_URL)) {
                    onConnected(Uri.parse(url).getQueryParameter("access_token"));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(ApiClient.getBaseUrl() + "instagram_connect.html?" + ApiParams.getParams(), ApiClient.getDefaultHeaders());
    }

    void onConnected(String accessToken) {
        // A token that is null, empty or only blanks ends the screen with RESULT_CANCELED and
        // leaves any stored token as it was.
        if (accessToken == null || accessToken.trim().isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // apply() writes the preference in the background, so the result is returned without
        // waiting for the write to finish.
        AppPreferences.getPreferences().edit().putString("INSTAGRAM_ACCESS_TOKEN", accessToken).apply();
        setResult(RESULT_OK, new Intent().putExtra("INSTAGRAM_ACCESS_TOKEN", accessToken));
        finish();
    }
}
