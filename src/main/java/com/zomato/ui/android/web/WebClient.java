/*
 * Forwards WebView page-start, page-finish, error and URL-override callbacks to an optional
 * WebEventListener. With no listener set, each callback keeps the WebViewClient default behavior.
 * Errors arrive through both the request-based overload and the legacy one, and each drops the -11
 * code on the filtered host before notifying.
 */
package com.zomato.ui.android.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zomato.util.StringUtils;

public class WebClient extends WebViewClient
{
    private WebEventListener listener;

    public WebClient()
    {
    }

    public WebClient(WebEventListener listener)
    {
        setListener(listener);
    }

    public void setListener(WebEventListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        if (this.listener != null)
        {
            this.listener.notifyPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        if (this.listener != null)
        {
            this.listener.notifyPageFinished(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        // The default implementation forwards main-frame errors to the legacy callback, which is
        // already reported below.
        if (!request.isForMainFrame())
        {
            super.onReceivedError(view, request, error);
        }
        // This overload passes both main-frame and sub-frame errors to the listener, together with
        // the request's HTTP method.
        int errorCode = error.getErrorCode();
        String description = error.getDescription().toString();
        String failingUrl = request.getUrl().toString();
        String method = request.getMethod();

        // The platform invokes this overload only on M and later. The host check therefore applies
        // there, and the else branch notifies without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            // SSL handshake failures (-11) on New Relic hosts are not reported
            if ((error.getErrorCode() == -11 &&
                    request.getUrl() != null &&
                    !StringUtils.isBlank((CharSequence) request.getUrl().getHost()) && request.getUrl().getHost().contains(".newrelic.com")))
            {
                // ignored
            }
            else
            {
                if (this.listener != null)
                {
                    this.listener.notifyError(errorCode, description, failingUrl, method);
                }
            }
        }
        else
        {
            if (this.listener != null)
            {
                this.listener.notifyError(errorCode, description, failingUrl, method);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Unlike the request-based overload, the filter below matches anywhere in the failing URL,
        // not just the host. A URL that names the filtered domain only in its path is reported by
        // the other overload but dropped here.
        super.onReceivedError(view, errorCode, description, failingUrl);

        // SSL handshake failures (-11) on New Relic hosts are not reported
        if ((errorCode == -11 && !StringUtils.isBlank((CharSequence) failingUrl) && failingUrl.contains(".newrelic.com")))
        {
            // ignored
        }
        else
        {
            if (this.listener != null)
            {
                // This callback carries no request method, so the listener receives an empty
                // string.
                this.listener.notifyError(errorCode, description, failingUrl, "");
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (this.listener != null)
        {
            // The listener's answer is returned as is; true stops the WebView from loading the URL
            // itself.
            return this.listener.shouldOverrideUrl(view, url);
        }
        else
        {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        // Defers to WebViewClient, whose default cancels the authentication request.
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
}
