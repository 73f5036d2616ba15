/*
 * Shows a web page under a standard action bar, taking the URL and title from the launching
 * intent's url and title extras. onCreate builds a delegate that ignores page events and sends
 * only link clicks to the subclass's overrideUrlAction. It then gives the URL, the delegate and
 * the default API headers to a WebViewItemViewHolder. Later loads go through
 * passDataAndLoadWebView or loadWebView, which need onCreate to have created the holder.
 */
package com.library.zomato.ordering.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.library.zomato.ordering.R;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.Map;

public abstract class ZomatoBaseWebViewActionBarActivity extends ZToolBarActivity {

    protected String mUrl = "";
    private String mActionBarTitle = "";
    private WebViewDelegate mWebViewDelegate;
    Map<String, String> headers;
    WebViewItemViewHolder mWebViewItemViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LayoutInflater li = LayoutInflater.from(ZomatoBaseWebViewActionBarActivity.this);
        View view = li.inflate(R.layout.zomato_webview_actionbar_activity, null);
        setContentView(view);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("url"))
                mUrl = bundle.getString("url");
            if (bundle.containsKey("title"))
                mActionBarTitle = bundle.getString("title");
        }

        mWebViewDelegate = new WebViewDelegate() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished(WebView webChromeClient, String s) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlAction(url);
            }

            @Override
            public void onPageError() {

            }
        };

        headers = ApiClient.getDefaultHeaders();

        mWebViewItemViewHolder = new WebViewItemViewHolder(view);

        // With no URL in the extras nothing loads yet; a subclass can supply one later through
        // passDataAndLoadWebView.
        if(!StringUtils.isBlank(mUrl))
            loadWebView();
    }

    /**
     * Blank arguments keep the values already held, so passing a blank URL reloads the current
     * one.
     */
    protected void passDataAndLoadWebView(String url, String title) {
        if(!StringUtils.isBlank(url))
            mUrl = url;

        if(!StringUtils.isBlank(title))
            mActionBarTitle = title;

        loadWebView();
    }

    protected void loadWebView() {

        // The action bar title is only set when non-blank; the page load below goes ahead
        // regardless.
        if(!StringUtils.isBlank(mActionBarTitle))
            setUpActionBar(mActionBarTitle, true, 0);

        // Binding runs on every load, passing the current URL, delegate and headers before the
        // load is started.
        mWebViewItemViewHolder.bind(mUrl, mWebViewDelegate, headers);
        mWebViewItemViewHolder.loadWebView();
    }

    protected abstract boolean overrideUrlAction(String url);


}
