/*
 * A WebView that reports its scroll offsets to one registered callback and exposes a JavaScript
 * object named "Android" whose track method forwards a string to AnalyticsTracker. Every
 * constructor ends in init, so the bridge is registered whichever constructor layout inflation or
 * code uses. When mDisableEdgeEffects is set, top and bottom fading edges are drawn at zero
 * strength on API levels below 11.
 */
package com.zomato.ui.android.Wrapper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zomato.ui.android.Helpers.JsBridge;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.ScrollView.Scrollable;
import com.zomato.ui.android.analytics.AnalyticsTracker;

public class ObservableWebView extends WebView implements Scrollable
{
    /**
     * Receives the new scroll offsets; while null, scroll changes are not reported.
     */
    private OnScrollChangedCallback mOnScrollChangedListener;
    /**
     * Only consulted on API levels below 11; on later levels the WebView default fading edge
     * strength is used regardless.
     */
    private boolean mDisableEdgeEffects = true;

    public ObservableWebView(Context context)
    {
        super(context);
        init();
    }

    public ObservableWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing)
    {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }


    /**
     * Page scripts reach the bridge as window.Android, so a call to Android.track("x") in the page
     * ends up in AnalyticsTracker.track("x").
     */
    private void init()
    {
        addJavascriptInterface(getJavaScriptInterface(), "Android");
    }

    private JsBridge getJavaScriptInterface()
    {
         return new JsBridge()
         {
             // The @JavascriptInterface annotation is what exposes this method to page JavaScript
             // on API 17 and later; calls arrive on the WebView's JavaScript bridge thread, not
             // the UI thread.
             @Override
             @JavascriptInterface
             public void track(String s)
             {
                 AnalyticsTracker.track(s);
             }
         };
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The WebView's own handling runs first; only the new left and top offsets are passed on,
        // the old ones are dropped.
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangedListener != null)
            mOnScrollChangedListener.onScroll(l, t);
    }

    @Override
    protected float getTopFadingEdgeStrength()
    {
        // Returning 0.0f removes the top fade; the bottom override below follows the same rule.
        return mDisableEdgeEffects && Build.VERSION.SDK_INT < 11 ? 0.0f : super.getTopFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength()
    {
        return mDisableEdgeEffects && Build.VERSION.SDK_INT < 11 ? 0.0f : super.getBottomFadingEdgeStrength();
    }

    @Override
    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedListener)
    {
        // Replaces any earlier callback; passing null stops scroll reports.
        this.mOnScrollChangedListener = onScrollChangedListener;
    }
}
