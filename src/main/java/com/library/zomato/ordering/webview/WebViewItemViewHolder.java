/*
 * Connects a web view to its loading overlay. bind chooses the request headers, then either shows
 * the no-content state for a blank URL or installs an internal delegate; loadWebView then performs
 * the first load. The internal delegate swaps the web view and overlay as pages start, finish or
 * fail, and forwards each event to the caller's delegate. The caller's headers are kept only for
 * URLs on recognised hosts, and they are reused for retries and injected JavaScript.
 */
package com.library.zomato.ordering.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.placedorderflow.CrystalWebInterface;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;

import java.util.HashMap;
import java.util.Map;

public class WebViewItemViewHolder {

    private View root;
    private ZomatoWebView zomatoWebView;
    private OverlayViewHolder overLayViewHolder;
    /**
     * Guards loadWebView so the page loads at most once per holder; later loads come from retries
     * or page navigation.
     */
    private boolean hasLoadedBefore = false;
    private String mWebViewURL = "";

    Map<String, String> httpHeaders = new HashMap<>();

    public WebViewItemViewHolder(View root) {
        this.root = root;
        zomatoWebView = (ZomatoWebView) root.findViewById(R.id.zomato_web_view);

        View overLay = root.findViewById(R.id.item_overlay);
        overLayViewHolder = new OverlayViewHolder(overLay);
    }

    public void bind(String url, final WebViewDelegate webViewDelegate, Map<String, String> headers) {
        // Headers go only to http(s) URLs on the two fixed hosts or, when auth is enabled, a host
        // found in the API base URL. Any other URL gets an empty map.
        httpHeaders = isZomatoUrl(url) ? headers : new HashMap<String, String>();
        if (!StringUtils.isBlank(url)) {
            overLayViewHolder.setOverlayVisibility(false);
            setUpContent(url, webViewDelegate, httpHeaders);
        } else {
            // A blank URL shows the no-content state and skips setUpContent, so mWebViewURL stays
            // empty and loadWebView does nothing.
            overLayViewHolder.setOverlayVisibility(true);
            overLayViewHolder.showProgressView(false);
            overLayViewHolder.showNoContentView(true);
        }
    }

    private static boolean isZomatoUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equals(scheme) || "https".equals(scheme))) {
            return false;
        }
        return "www.zomato.com".equalsIgnoreCase(host)
                || "zomato.com".equalsIgnoreCase(host)
                || (ApiClient.isAuthEnabled() && ApiClient.getBaseUrl().contains(host));
    }

    void setUpContent(final String url, final WebViewDelegate webViewDelegate, final Map<String, String> httpHeaders) {
        mWebViewURL = url;

        // Retry reloads the URL given to bind with the same headers, not whatever page the user
        // last navigated to.
        overLayViewHolder.setUpRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                zomatoWebView.loadUrl(url, httpHeaders);
            }
        });

        // Remote debugging of web contents is switched on only when auth is enabled and the device
        // runs KitKat or newer, where the method exists.
        if (ApiClient.isAuthEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            zomatoWebView.setWebContentsDebuggingEnabled(true);
        }

        zomatoWebView.setWebViewDelegate(new WebViewDelegate() {

            // Set by onPageError and cleared at each page start. A finish event that follows an
            // error therefore keeps the no-content overlay instead of revealing the web view.
            boolean isError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                zomatoWebView.setVisibility(View.GONE);
                overLayViewHolder.setOverlayVisibility(true);
                overLayViewHolder.showNoContentView(false);
                overLayViewHolder.showProgressView(true);
                isError = false;

                if (webViewDelegate != null) {
                    webViewDelegate.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isError) {
                    zomatoWebView.setVisibility(View.VISIBLE);
                    overLayViewHolder.setOverlayVisibility(false);
                }

                if (webViewDelegate != null) {
                    webViewDelegate.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageError() {
                isError = true;
                zomatoWebView.setVisibility(View.GONE);
                overLayViewHolder.setOverlayVisibility(true);
                overLayViewHolder.showProgressView(false);
                overLayViewHolder.showNoContentView(true);

                if (webViewDelegate != null) {
                    webViewDelegate.onPageError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no caller delegate every link is reported as overridden.
                boolean shouldOverride = true;

                if (webViewDelegate != null) {
                    shouldOverride = webViewDelegate.shouldOverrideUrlLoading(view, url);
                }

                return shouldOverride;
            }
        });
    }

    public void loadWebView() {
        // Needs bind to have run with a non-blank URL first.
        if (!hasLoadedBefore && !StringUtils.isBlank(mWebViewURL)) {
            zomatoWebView.loadUrl(mWebViewURL, httpHeaders);
            hasLoadedBefore = true;
        }
    }

    public boolean hasWebViewLoadedBefore() {
        return hasLoadedBefore;
    }

    public void addJSInterface(CrystalWebInterface mJSInterface) {
        zomatoWebView.addJavascriptInterface(mJSInterface, "Android");
    }

    public void triggerJS(String js) {
        try {
            // The script runs by loading a javascript: URL; errors are logged rather than thrown.
            String callbackURL = "javascript:" + js;
            zomatoWebView.loadUrl(callbackURL, httpHeaders);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

}
