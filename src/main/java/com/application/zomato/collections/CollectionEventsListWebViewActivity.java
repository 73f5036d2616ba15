/*
 * Reads title, url and share_url from the launching intent, with missing extras becoming empty
 * strings, and loads url in a web view under a toolbar with that title. When share_url is not
 * blank, the toolbar also gets a share icon that opens the system chooser with the link as plain
 * text.
 */
package com.application.zomato.collections;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.util.StringUtils;

/**
 * An event collection: its page ("url") in a web view under the collection's title, with a share
 * action for "share_url".
 */
public class CollectionEventsListWebViewActivity extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_events_webview);
        // Without extras an empty Bundle is used, so every lookup below falls back to its default.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final String shareUrl = extras.getString("share_url", "");
        if (StringUtils.isBlank(shareUrl)) {
            setUpActionBar(extras.getString("title", ""));
        } else {
            setUpActionBar(extras.getString("title", ""), getString(R.string.iconfont_actionbar_share), new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    startActivity(Intent.createChooser(share, getString(R.string.share)));
                }
            });
        }
        WebView webView = (WebView) findViewById(R.id.collection_events_webview);
        // Setting a plain WebViewClient keeps link taps inside this web view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(extras.getString("url", ""));
    }
}
