/*
 * Sets up a nested-scrolling web view for the home screen. Each constructor runs initSettings,
 * which turns JavaScript on and file access off, exposes an analytics bridge to page scripts,
 * installs one WebClient and sets the session cookie when the API client has cookies enabled.
 * loadUrl then sends every request with the API client's default headers.
 */
package com.application.zomato.main.homeWebview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.application.zomato.config.ConfigStore;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.Helpers.JsBridge;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.web.WebClient;
import com.zomato.ui.android.web.WebEventListener;

public class HomeWebView extends NestedScrollWebView {

  private WebEventListener delegate;
  private WebClient webViewClient;

  public HomeWebView(final Context context) {
    super(context);
    initSettings();
  }

  public HomeWebView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initSettings();
  }

  public HomeWebView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initSettings();
  }

  private void initSettings() {
    WebSettings browserSettings = getSettings();
    browserSettings.setJavaScriptEnabled(true);
    browserSettings.setAllowFileAccess(false);
    // Page scripts reach the bridge under the name Android, and its track method passes each event
    // string to AnalyticsTracker.
    addJavascriptInterface(getJavaScriptInterface(), "Android");
    initWebViewClient();
    init();
  }

  @NonNull
  private JsBridge getJavaScriptInterface() {
    return new JsBridge() {
      @Override
      @JavascriptInterface
      public void track(String event) {
        AnalyticsTracker.track(event);
      }
    };
  }

  private void initWebViewClient() {
    // The client is built once and kept, so a later initSettings from setWebViewDelegate reuses it
    // and only swaps in the listener.
    if (webViewClient == null) {
      webViewClient = new WebClient();
    }
    applyDelegate();
    setWebViewClient(webViewClient);
  }

  protected void init() {
    if (ApiClient.isCookieEnabled()) {
      CookieManager.getInstance().setCookie("https://www.app.example/", ConfigStore.getConfig()
          .getCookieName() + "=" + ConfigStore.getConfig().getCookieValue());
    }
  }


  private void applyDelegate() {
    // With no delegate set, setListener is skipped and the client keeps whatever listener it
    // already had.
    if (delegate != null) {
      webViewClient.setListener(delegate);
    }
  }

  public void setWebViewDelegate(WebEventListener delegate) {
    this.delegate = delegate;
    // Re-running the full setup is what hands the delegate to the WebClient; it also re-adds the
    // bridge and sets the cookie again.
    initSettings();
  }

  @Override
  public void loadUrl(String url) {
    loadUrl(url, ApiClient.getDefaultHeaders());
  }
}
