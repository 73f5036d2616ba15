/*
 * Receives the page, error and URL-override events that WebClient forwards. The method is empty
 * when the error came from the legacy callback.
 */
package com.zomato.ui.android.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebEventListener
{

	public void notifyPageStarted(WebView view, String url, Bitmap favicon);

	public void notifyPageFinished(WebView view, String url);

	public void notifyError(int errorCode, CharSequence description, String failingUrl, String method);

	public boolean shouldOverrideUrl(WebView view, String url);

}
