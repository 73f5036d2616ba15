/*
 * Shows a web page under a standard toolbar with an up button, and lets page scripts send
 * analytics through a JavaScript bridge named Android. onCreate reads url, title and
 * purchase_success, sets up the toolbar and loads the url unchanged through shareText. Page
 * callbacks switch between loader, web view and error overlay, and retry or a loaded config
 * reloads the same url. When purchase_success was set, going back first brings Home forward with
 * that flag.
 */
package com.application.zomato.red;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.main.Home;
import com.application.zomato.red.model.RedStatus;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.crashlytics.android.Crashlytics;
import com.zomato.util.KeyboardPaddingHelper;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.Helpers.JsBridge;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.web.WebEventListener;

import org.json.JSONObject;

public class ZRedWebView extends RedBaseActivity implements WebEventListener, RedConfigTask.RedConfigListener
{
    /**
     * Started in onCreate and stopped in onDestroy.
     */
    KeyboardPaddingHelper loaderHelper;
    private ZRedWebViewHolder holder;
    private String title;
    /**
     * Set from the purchase_success extra; decides whether back reopens Home.
     */
    private boolean purchaseSuccess;
    private String url = "";
    /**
     * notifyError sets it and each page start clears it; it blocks the success path in
     * notifyPageFinished.
     */
    private boolean hasError = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_red_webview);

        webViewCallback = this;
        loaderHelper = new KeyboardPaddingHelper(this, findViewById(R.id.z_red_webview_root));
        loaderHelper.startListening();

        // Must follow setContentView because its fields call findViewById. Its constructor also
        // adds the bridge before the first load, so the page can call it.
        holder = new ZRedWebViewHolder();
        // Serves as setup here: hides the error overlay and wires its retry button to reload the
        // url.
        onLoadFailed();

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            if (b.get("url") != null)
            {
                url = b.getString("url");
            }

            if (b.get("title") != null)
            {
                title = b.getString("title");
            }

            if(b.containsKey("purchase_success")) {
                purchaseSuccess =b.getBoolean("purchase_success");
            }
        }
        // Runs after the extras are read so the heading receives the title.
        openChat();

        final WebSettings webSettings = holder.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        resetSession();
        // Loads the url exactly as passed, without the app_version query that RedWebView adds.
        shareText(url);
    }

    @Override
    public void onLoadStart() {
    }

    /** After a sign-in the membership config is loaded again: the page reloads for the signed-in user. */
    @Override
    public void onConfigLoaded(RedStatus redStatus) {
        shareText(url);
    }

    @Override
    public void onLoadFailed() {
        holder.overlayHolder.view.setVisibility(View.GONE);
        holder.overlayHolder.noContentView.setOnRefreshClickListener(new RefreshClickListener()
        {
            @Override
            public void onClick(@Nullable View button)
            {
                onDialogDismissed();
            }
        });
    }

    private void shareText(String url)
    {
        // Every call installs a fresh RedWebViewClient after starting the load.
        holder.webView.loadUrl(url, ApiClient.getDefaultHeaders());
        holder.webView.setWebViewClient(new RedWebViewClient());

    }


    private void openChat()
    {
        try
        {
            setSupportActionBar((Toolbar) findViewById(R.id.red_toolbar));
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
                // Turns on the up button, whose press arrives as android.R.id.home in
                // onOptionsItemSelected.
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                holder.heading.setText(title);
            }
        }
        catch (NoClassDefFoundError e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void showPayment(JSONObject data)
    {

    }

    @Override
    protected void onDialogDismissed() {
        // Retry reloads the same url as the first load.
        shareText(url);
    }

    @Override
    protected void onCloseRequested() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code qualifies; only isCloseResult decides whether this acts like back.
        if (isCloseResult(resultCode, data))
        {
            onBackPressed();
        }

    }

    @Override
    public void notifyPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Hides the web view behind the loader for each new load and clears the error flag.
        holder.progressLoader.setVisibility(View.VISIBLE);
        holder.webView.setVisibility(View.GONE);
        holder.overlayHolder.view.setVisibility(View.GONE);
        hasError = false;
    }

    @Override
    public void notifyPageFinished(WebView view, String url)
    {
        // WebView also reports finish after a failed load, so the error overlay stays when
        // hasError is set.
        if (!hasError)
        {
            holder.progressLoader.setVisibility(View.GONE);
            holder.webView.setVisibility(View.VISIBLE);
            holder.overlayHolder.view.setVisibility(View.GONE);
            trackPurchasePage(url);
        }
    }

    @Override
    public void notifyError(int i, CharSequence charSequence, String s, String s1)
    {
        hasError = true;
        holder.progressLoader.setVisibility(View.GONE);
        holder.overlayHolder.view.setVisibility(View.VISIBLE);
        holder.overlayHolder.noContentView.setVisibility(View.VISIBLE);
        holder.overlayHolder.progressView.setVisibility(View.GONE);

        // The overlay type follows connectivity: 1 with a network, 0 without.
        if (ApiParams.isNetworkAvailable(this))
        {
            holder.overlayHolder.noContentView.setNoContentViewType(1);
        }
        else
        {
            holder.overlayHolder.noContentView.setNoContentViewType(0);
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url)
    {
        return false;
    }

    @Override
    public void onBackPressed() {
        if(purchaseSuccess) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing Home and removes the activities above
            // it. This activity still finishes through super.
            Intent i = new Intent(ZRedWebView.this, Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle b = new Bundle();
            b.putBoolean("purchase_success",true);
            i.putExtras(b);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        holder.webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        holder.webView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        loaderHelper.stopListening();
        holder.webView.destroy();
    }

    class ZRedWebViewHolder
    {
        WebView webView = (WebView) findViewById(R.id.red_webview);
        View progressLoader = findViewById(R.id.red_progress_loader);
        TextView heading = (ZTextView) findViewById(R.id.toolbar_heading);
        ProgressNoContentView overlayHolder = new ProgressNoContentView(findViewById(R.id.red_webview_overlay));

        public ZRedWebViewHolder()
        {
            // Exposes track to page scripts as Android.track; only methods annotated
            // @JavascriptInterface can be called from the page.
            webView.addJavascriptInterface(createBridge(), "Android");
        }

        private JsBridge createBridge()
        {
            return new JsBridge()
            {
                @Override
                @JavascriptInterface
                public void track(String string)
                {
                    // Forwards the string from the page to AnalyticsTracker unchanged.
                    AnalyticsTracker.track(string);
                }
            };
        }
    }
}
