/*
 * Hosts a booking form web page in a WebView and connects the page's JavaScript to shared
 * preferences, analytics and app navigation. onCreate reads the url and title extras, binds the
 * views, configures the WebView with a JavaScript interface named "Android" and a WebClient
 * callback, and then loads the url with the network headers. Page events switch between the
 * loader, the web view and a retry view, and each navigation the client passes on goes through
 * handleUrl. Keys the page stores are recorded in BookingManager and removed from preferences once
 * the last registered web view is destroyed outside a configuration change.
 */
package com.zomato.android.book.webviews;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zomato.android.book.R;
import com.zomato.android.book.activities.ZBaseBackActivity;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.utils.JsBridge;
import com.zomato.android.book.utils.PrefsUtils;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.NetworkConfig;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.web.WebClient;
import com.zomato.ui.android.web.WebEventListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BookingFormWebViewActivity extends ZBaseBackActivity {
    private SharedPreferences prefs;
    /**
     * Set to true in finishWithResult and back to false in onDestroy when the cached keys are
     * kept.
     */
    private boolean closing = false;
    private String title;
    private String url;
    private NoContentView emptyView;
    WebView webView;
    ViewGroup loader;
    JsBridge jsBridge;
    /**
     * Returned by readData for an empty key or a key that is not in preferences.
     */
    private String defaultValue = "";
    private DeepLinkHandler deepLinkHandler;
    /**
     * Passed to startActivityForResult for nested forms and matched again in onActivityResult.
     */
    private int requestCode = 911;
    /**
     * Set when a nested form returns result 119, and consumed by the next onResume.
     */
    private boolean formNeedsRefresh = false;

    public BookingFormWebViewActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.webview_layout);
        // Extras must be read first, because the title fallback below and startLoading both use
        // the fields they set.
        this.readIntentExtras();
        this.bindViews();
        this.setActionBarTitle(StringUtils.isEmpty(this.title) ? ResourceUtils.getString(R.string.book_table) : this.title);
        this.configureWebView();
        this.configureWebViewClient();
        this.startLoading();
        // Preferences are assigned only after loading has started, and the bridge callbacks read
        // this field.
        this.prefs = PrefsUtils.getPreferences();
        // The cast requires the application object to implement DeepLinkHandler, or onCreate
        // throws ClassCastException.
        this.deepLinkHandler = (DeepLinkHandler)this.getApplicationContext();
    }

    private void configureWebViewClient() {
        this.webView.setWebViewClient(new WebClient(this.createWebViewCallback()));
    }

    private void bindViews() {
        this.webView = (WebView)this.findViewById(R.id.webView);
        if(this.webView != null) {
            // Registering the view lets onDestroy count how many booking web views are still
            // alive.
            BookingManager.addWebView(this.webView);
        }

        this.loader = (LinearLayout)this.findViewById(R.id.loader);
        this.emptyView = (NoContentView)this.findViewById(R.id.webview_empty_view);
    }

    private void startLoading() {
        // The loader stays visible until notifyPageFinished calls setContentVisible(true).
        this.loader.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);
        this.webView.loadUrl(this.url, NetworkConfig.getHeaders());
    }

    private void configureWebView() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page script reaches this callback through the window object named "Android" that is
        // registered below.
        this.jsBridge = new JsBridge(this.createBridgeCallback(), this.webView);
        if(this.jsBridge != null) {
            this.webView.addJavascriptInterface(this.jsBridge, "Android");
        }

        // Remote debugging of web contents is turned on only when the app is built as debuggable.
        if((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        NetworkConfig.refreshConfig();
        if(Build.VERSION.SDK_INT <= 18) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private JsBridge.WebDataCallback createBridgeCallback() {
        return new JsBridge.WebDataCallback() {
            @Override
            public void storeData(String key, String value) {
                BookingFormWebViewActivity.this.saveCachedValue(key, value);
            }

            @Override
            public String readData(String key) {
                // An empty or unknown key yields defaultValue, so readData("x") with no stored "x"
                // returns "".
                return !StringUtils.isEmpty(key) && BookingFormWebViewActivity.this.prefs.contains(key)?BookingFormWebViewActivity.this.prefs.getString(key, BookingFormWebViewActivity.this.defaultValue):BookingFormWebViewActivity.this.defaultValue;
            }

            @Override
            public void removeData(String key) {
                BookingFormWebViewActivity.this.removeCachedKey(key);
            }

            @Override
            public void trackBookForm(String data) {
                if(!TextUtils.isEmpty(data)) {
                    // A null map means the text could not be parsed, and then no event is sent.
                    Map trackingData = BookingFormWebViewActivity.this.parseEventData(data);
                    if(trackingData != null) {
                        AnalyticsTracker.track("jevent", trackingData, "", "");
                    }
                }

            }
        };
    }

    /**
     * Parses a flat JSON-like object of quoted keys and values into a map;
     * returns null when the text cannot be parsed.
     */
    private Map<String, String> parseEventData(String data) {
        Object trackingData = null;

        try {
            // The first and last characters are dropped, so for {"a":"1","b":"x,y"} the body is
            // "a":"1","b":"x,y".
            String body = data.substring(1, data.length() - 1);
            // The lookahead splits only at commas followed by an even number of quotes, which are
            // commas outside quoted text, giving "a":"1" and "b":"x,y".
            String[] parts = body.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
            trackingData = new LinkedHashMap(parts.length);
            int count = parts.length;

            for(int index = 0; index < count; ++index) {
                String part = parts[index];
                // The limit of 2 splits at the first colon outside quotes, so any later colons
                // stay in the value.
                String[] pairs = part.split(":(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", 2);
                String key = pairs[0].trim();
                // A part without a colon, including the single empty part produced by "{}", makes
                // this index throw, and the whole result becomes null.
                String value = pairs[1].trim();
                ((Map)trackingData).put(key.substring(1, key.length() - 1), value.substring(1, value.length() - 1));
            }
        } catch (Exception e) {
            // Any parse failure, such as a number value whose outer characters cannot be stripped,
            // is logged and discards every pair.
            CrashReporter.logException(e);
            trackingData = null;
        }

        return (Map)trackingData;
    }

    private void removeCachedKey(String key) {
        // Preferences are fetched here if onCreate has not set them yet.
        if(this.prefs == null) {
            this.prefs = PrefsUtils.getPreferences();
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        if(this.prefs.contains(key)) {
            editor.remove(key).apply();
        }

    }

    /**
     * Only extras that are present override the fields, so a missing title leaves it null and the
     * book_table string is shown.
     */
    private void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            if(extras.get("title") != null) {
                this.title = extras.getString("title");
            }

            if(extras.get("url") != null) {
                this.url = extras.getString("url");
            }
        }

    }

    @NonNull
    private WebEventListener createWebViewCallback() {
        return new WebEventListener() {
            @Override
            public void notifyPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load hides any earlier error view and shows the loader.
                BookingFormWebViewActivity.this.emptyView.setVisibility(View.GONE);
                BookingFormWebViewActivity.this.setContentVisible(false);
                AnalyticsTracker.track(AnalyticsEventBuilder.builder().setEventName("BookWebViewLoadStarted").setParam1(url).build());
            }

            @Override
            public void notifyPageFinished(WebView view, String url) {
                BookingFormWebViewActivity.this.setContentVisible(true);
                AnalyticsTracker.track(AnalyticsEventBuilder.builder().setEventName("BookWebViewLoadFinished").setParam1(url).build());
            }

            @Override
            public void notifyError(int errorCode, CharSequence description, String failingUrl, String tag) {
                // The loader is hidden so that only the retry view is visible.
                BookingFormWebViewActivity.this.loader.setVisibility(View.GONE);
                BookingFormWebViewActivity.this.showErrorView();
                AnalyticsTracker.track(AnalyticsEventBuilder.builder().setEventName("BookWebViewError").setParam1(String.valueOf(errorCode)).setParam2(description.toString()).setParam3(failingUrl.toString()).setParam4(tag).build());
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // Returning true from handleUrl stops the WebView from loading the URL itself.
                BookingFormWebViewActivity.this.loader.setVisibility(View.GONE);
                return BookingFormWebViewActivity.this.handleUrl(url);
            }
        };
    }

    private void showErrorView() {
        // Retry reloads the activity's starting url, not the URL that failed.
        this.emptyView.setNoContentViewType(1);
        this.emptyView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                if(BookingFormWebViewActivity.this.webView != null && !StringUtils.isEmpty(BookingFormWebViewActivity.this.url)) {
                    BookingFormWebViewActivity.this.webView.loadUrl(BookingFormWebViewActivity.this.url, NetworkConfig.getHeaders());
                }

            }
        });
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void setContentVisible(boolean visible) {
        if(this.webView != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so the web view and the loader are always in
            // opposite states.
            this.webView.setVisibility(visible?0:8);
        }

        if(this.loader != null) {
            this.loader.setVisibility(visible?8:0);
        }

    }

    /**
     * Handles dialer links and in-app links on the allowed hosts; any other
     * allowed-host URL is reloaded with the request headers.
     */
    private boolean handleUrl(String url) {
        boolean handled = false;

        try {
            Uri uri = Uri.parse(url);
            // A scheme other than http, https or tel leaves handled false, and the WebView loads
            // the URL itself.
            if(!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                if("tel".equals(uri.getScheme())) {
                    // If this throws, for example when no dialer exists, handled is still false
                    // when the exception is caught.
                    this.startActivity(new Intent("android.intent.action.DIAL", uri));
                    handled = true;
                }
            } else {
                String host = uri.getHost();

                if(this.isAllowedHost(host)) {
                    // getBooleanQueryParameter treats any value except "false" or "0" as true, so
                    // deeplink=0 falls through to the next branches.
                    if(uri.getBooleanQueryParameter("deeplink", false)) {
                        String nwLinkUrl = uri.getQueryParameter("deeplink");
                        if(!StringUtils.isEmpty(nwLinkUrl)) {
                            // Encoding to UTF-8 and decoding again yields the same text, which is
                            // then handed to the application's handler.
                            byte[] bytes = nwLinkUrl.getBytes("UTF-8");
                            String deeplink = new String(bytes, "UTF-8");
                            this.deepLinkHandler.openDeepLink(this, deeplink);
                        }

                        handled = true;
                    } else {
                        if(uri.getBooleanQueryParameter("landing_page", false)) {
                            String landingPage = uri.getQueryParameter("landing_page");
                            String titleParam = uri.getQueryParameter("title");
                            String pageTitle = "";
                            if(!StringUtils.isEmpty(landingPage)) {
                                byte[] formPageUrlBytes = landingPage.getBytes("UTF-8");
                                String pageUrl = new String(formPageUrlBytes, "UTF-8");
                                if(!StringUtils.isEmpty(titleParam)) {
                                    byte[] formPageTitleBytes = titleParam.getBytes("UTF-8");
                                    pageTitle = new String(formPageTitleBytes, "UTF-8");
                                }

                                // A landing page is opened only when it is itself an http or https
                                // URL on an allowed host, but the navigation counts as handled
                                // either way.
                                if(this.isAllowedFormUrl(pageUrl)) {
                                    this.openInNewForm(pageUrl, pageTitle);
                                }
                            }

                            handled = true;
                        } else if(uri.getBooleanQueryParameter("action", false)) {
                            String action = uri.getQueryParameter("action");
                            // Only the go_back action closes the form, and any other action value
                            // is swallowed.
                            if(!StringUtils.isEmpty(action) && "go_back".equals(action)) {
                                this.finishWithResult();
                            }

                            handled = true;
                        } else {
                            // Any other allowed-host link is loaded again in this view with the
                            // network headers attached.
                            this.webView.loadUrl(url, NetworkConfig.getHeaders());
                            handled = true;
                        }
                    }
                } else {
                    // Links to other hosts are sent to an outside app; if that startActivity
                    // throws, handled is already true.
                    handled = true;
                    this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return handled;
    }

    private boolean isAllowedHost(String host) {
        // The two fixed hosts match case-insensitively, and the configured list is consulted only
        // when custom hosts are enabled.
        return "www.tablebooking.example".equalsIgnoreCase(host) || "tablebooking.example".equalsIgnoreCase(host) || NetworkConfig.isCustomHostEnabled() && NetworkConfig.getAllowedHosts().contains(host);
    }

    private boolean isAllowedFormUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equals(scheme) || "https".equals(scheme)) && this.isAllowedHost(uri.getHost());
    }

    private void finishWithResult() {
        // The caller's onActivityResult checks for 119, so closing a nested form sets
        // formNeedsRefresh in the parent.
        this.setResult(119);
        BookingManager.removeWebView(this.webView);
        this.closing = true;
        // Calling the superclass method finishes the activity without the history check in the
        // overridden onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and only an empty history closes the form.
        if(this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.finishWithResult();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(this.requestCode == requestCode && resultCode == 119) {
            this.formNeedsRefresh = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.formNeedsRefresh && this.jsBridge != null) {
            // Runs getData('formAppeared','1') in the page so it can refresh its data after a
            // nested form has closed.
            JsBridge.runScript("getData(\'formAppeared\',\'1\')");
            this.formNeedsRefresh = false;
        }

    }

    private void openInNewForm(String url, String title) {
        // Each nested form is a new instance of this activity, started for result with the same
        // request code.
        Intent intent = new Intent(this, BookingFormWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        this.startActivityForResult(intent, this.requestCode);
    }

    private void saveCachedValue(String key, String value) {
        if(!StringUtils.isEmpty(key) && value != null) {
            // The key is recorded before writing, so onDestroy can later remove it from
            // preferences; a null value or an empty key stores nothing.
            BookingManager.addRecentUrl(key);
            SharedPreferences.Editor editor = this.prefs.edit();
            if(this.prefs.contains(key)) {
                editor.remove(key);
            }

            editor.putString(key, value);
            editor.apply();
        }

    }

    @Override
    protected void onDestroy() {
        if(this.webView != null) {
            // Removing this view first means the count below reaches zero only when this is the
            // last open booking form.
            BookingManager.removeWebView(this.webView);
        }

        // Cached keys are cleared only when no booking web views remain, the activity is not being
        // recreated for a configuration change, and some keys were recorded.
        if(BookingManager.getWebViews().size() == 0 && !this.isChangingConfigurations() && !CollectionUtils.isNullOrEmpty(BookingManager.getRecentUrls())) {
            SharedPreferences.Editor editor = this.prefs.edit();
            Iterator keyIterator = BookingManager.getRecentUrls().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                // Each recorded key is removed if it is present, and the list is then cleared so
                // that later forms start empty.
                if(this.prefs.contains(key)) {
                    editor.remove(key).apply();
                }
            }

            BookingManager.clearRecentUrls();
        } else {
            this.closing = false;
        }

        super.onDestroy();
    }

    /**
     * Implemented by the application object, which onCreate casts, to open deep links taken from
     * allowed-host URLs.
     */
    public interface DeepLinkHandler {
        void openDeepLink(Activity activity, String deeplink);
    }
}
