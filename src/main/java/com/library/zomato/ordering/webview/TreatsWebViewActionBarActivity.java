/*
 * Web screen with a standard action bar. It reads url, title and a purchase-success flag from the
 * launching intent and puts the title on the action bar. It then hands the URL and default API
 * headers to a WebViewItemViewHolder, whose link callback defers to the inherited
 * overRideUrlAction. bind must run before loadWebView, because bind stores the URL that
 * loadWebView loads.
 */
package com.library.zomato.ordering.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.zomato.network.ApiClient;

import java.util.Map;

public class TreatsWebViewActionBarActivity extends TreatsBaseWebView {

    WebViewItemViewHolder mWebViewItemViewHolder;
    Map<String, String> headers;
    /**
     * Stays empty when the intent has no url extra. In that case bind shows the no-content overlay
     * and nothing is loaded.
     */
    String mUrl = "";
    boolean isTreatsPurchaseSuccess = false;
    private String actionBarTitle;
    private WebViewDelegate mWebViewDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View container = inflater.inflate(R.layout.treats_webview_actionbar_activity, null);
        setContentView(container);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                mUrl = bundle.getString("url");
            }

            if (bundle.containsKey("TREATS_PURCHASE_SUCCESS")) {
                isTreatsPurchaseSuccess = bundle.getBoolean("TREATS_PURCHASE_SUCCESS");
            }

            if (bundle.containsKey("title")) {
                actionBarTitle = bundle.getString("title");
            }
        }

        setUpActionBar(actionBarTitle, true, 0);

        // Only link interception is handled here; page start, finish and error are left to the
        // view holder's own overlay handling.
        mWebViewDelegate = new WebViewDelegate() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onPageError() {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overRideUrlAction(url);
            }
        };

        headers = ApiClient.getDefaultHeaders();

        mWebViewItemViewHolder = new WebViewItemViewHolder(container);
        mWebViewItemViewHolder.bind(mUrl, mWebViewDelegate, headers);
        mWebViewItemViewHolder.loadWebView();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened after a successful purchase, back also opens the ordering
        // home with CLEAR_TOP, SINGLE_TOP and the success flag, before super finishes this screen.
        if (isTreatsPurchaseSuccess) {
            Intent i = new Intent(this, ZomatoOrderingHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle extras = new Bundle();
            extras.putBoolean("TREATS_PURCHASE_SUCCESS", true);
            i.putExtras(extras);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the base class, which handles the login request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
