/*
 * Bridges the booking form's JavaScript to native storage and tracking. The page calls the
 * annotated methods, which forward to a WebDataCallback. Replies go back by running script in the
 * most recent web view held by BookingManager.
 */
package com.zomato.android.book.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zomato.android.book.manager.BookingManager;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;

public class JsBridge {

    private WebDataCallback callback = null;
    /**
     * The field is static, so each new bridge replaces the web view stored by the one before.
     */
    private static WebView webView;
    /** Stores the callback and the web view. */
    public JsBridge(WebDataCallback callback, WebView webView) {
        this.webView = webView;
        this.callback = callback;
    }

    @JavascriptInterface
    public void getData(final String key){
        String  js;
        // A blank stored value, including a missing one, answers the page with getData(null,null).
        if(StringUtils.isBlank(callback.readData(key))){
            js = "getData(null,null)";
        } else {
            // The key and value are escaped so that quotes or newlines can't end the single-quoted
            // literal. Example: it's becomes it\'s.
            js = "getData('"+escapeJs(key)+"','"+escapeJs(callback.readData(key))+"');";
        }
        runScript(js);

    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; doing it later would also double the backslashes just
        // added before quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @JavascriptInterface
    public void saveData(final String key, final String val){
        if(callback !=null)
            callback.storeData(key, val);
    }

    @JavascriptInterface
    public void clearData(final String key){
        if(callback != null) {
            callback.removeData(key);
        }
    }

    @JavascriptInterface
    public void bookFormTracking(String tracker){
        if(callback != null){
            callback.trackBookForm(tracker);
        }
    }
    public static void runScript(final String js){
        try {
            if(!CollectionUtils.isNullOrEmpty(BookingManager.getWebViews())){
                // Always targets the last web view in the list, not the one passed to the
                // constructor.
                final WebView webView = (WebView) BookingManager.getWebViews().get(BookingManager.getWebViews().size()-1);
                if (webView != null) {
                    final String javascript = "javascript:" + js;
                    // Bridge methods run off the UI thread, so loadUrl is posted to the web view's
                    // own thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(javascript);
                        }
                    });
                }

            } } catch (Exception e) {
            // Any failure is logged and the script is dropped.
            CrashReporter.logException(e);
        }
    }

    /**
     * The storage and tracking backend that the bridge forwards page calls to.
     */
    public interface WebDataCallback {
        String readData(String stringKey);
        void storeData(String key, String value);
        void removeData(String key);
        void trackBookForm(String trackData);
    }
}
