/*
 * Shows a web page full screen under a toolbar that fades in as the page scrolls. onCreate reads
 * the url and title extras, turns on immersive mode and hooks the web view's scroll callback to
 * the toolbar fade. It then binds the URL, the default API headers and a delegate that sends only
 * link clicks to overrideUrlAction into a WebViewItemViewHolder. Each scroll offset goes to
 * adjustToolbarAlpha, which sets the toolbar's transparency, back-icon shadow and elevation
 * together.
 */
package com.library.zomato.ordering.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.order.placedorderflow.CrystalWebInterface;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.ScrollView.Scrollable;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.util.UiUtils;

import java.util.Map;

public abstract class ZomatoBaseWebViewObservableToolBarActivity extends ZToolBarActivity {

    String mUrl = "";
    private String mToolbarTitle = "";
    private WebViewDelegate mWebViewDelegate;
    Map<String, String> headers;
    WebViewItemViewHolder mWebViewItemViewHolder;
    private ToolbarViewHolder toolbarViewHolder;
    private Toolbar toolbar;
    /**
     * Toolbar height in pixels, used to shorten the fade distance.
     */
    private int toolbarHeight;
    /**
     * Scroll offset beyond which the toolbar stays fully opaque: header height minus toolbar
     * height.
     */
    private int mMaxScollY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater li = LayoutInflater.from(ZomatoBaseWebViewObservableToolBarActivity.this);
        View view = li.inflate(R.layout.zomato_webview_observable_toolbar_activity, null);
        setContentView(view);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("url"))
                mUrl = bundle.getString("url");
            if (bundle.containsKey("title"))
                mToolbarTitle = bundle.getString("title");
        }

        // Failures in window setup are logged and do not stop the page from loading.
        doInitialSetup();

        setUpObservableToolbar(view);

        mWebViewDelegate = new WebViewDelegate() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished(WebView webChromeClient, String s) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlAction(url);
            }

            @Override
            public void onPageError() {

            }
        };

        headers = ApiClient.getDefaultHeaders();

        mWebViewItemViewHolder = new WebViewItemViewHolder(view);

        if(!StringUtils.isBlank(mUrl))
            loadWebView();

    }

    private void doInitialSetup() {
        try {
            UiUtils.enableImmersiveMode(getWindow(), this);
            UiUtils.setStatusBarColor(this, R.color.color_transparent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Requires onCreate to have run, since the holder is created there.
     */
    protected void addJSInterface(CrystalWebInterface crystalWebInterface) {
        mWebViewItemViewHolder.addJSInterface(crystalWebInterface);
    }

    /**
     * Blank arguments keep the current URL or title, and the page is reloaded either way.
     */
    protected void passDataAndLoadWebView(String url, String title) {
        if(!StringUtils.isBlank(url))
            mUrl = url;

        if(!StringUtils.isBlank(title))
            mToolbarTitle = title;

        loadWebView();
    }

    protected void loadWebView() {

        // The title is set only when non-blank and a toolbar exists; the load itself goes ahead
        // regardless.
        if(!StringUtils.isBlank(mToolbarTitle) && getCurrentToolBar() != null)
            getCurrentToolBar().setTitleString(mToolbarTitle);

        mWebViewItemViewHolder.bind(mUrl, mWebViewDelegate, headers);
        mWebViewItemViewHolder.loadWebView();
    }

    private void setUpObservableToolbar(View view) {
        Scrollable scrollable = (Scrollable) view.findViewById(R.id.zomato_web_view);
        scrollable.setOnScrollChangedCallback(new OnScrollChangedCallback() {

            @Override
            public void onScroll(int x, int y) {
                    pageOnScroll(y);
            }
        });

        toolbar = (Toolbar) view.findViewById(R.id.toolbar_webview);
        toolbarViewHolder = new ToolbarViewHolder(view);
        // Runs before the toolbar is looked up below, which then starts fully transparent with its
        // back icon visible.
        setToolbarText();
        setToolbarBackgroundAlpha(0);
        ZToolBar zToolBar = getCurrentToolBar();
        if (zToolBar != null) {
            zToolBar.setTitleAlpha(0);
            zToolBar.setLeftIconAlpha(1);
        }
        // Shadow on and, through setShadow, elevation off matches the transparent state at scroll
        // position zero.
        setShadow(true);

        toolbarHeight = ResourceUtils.getDimensionPixelOffset(R.dimen.toolbar_height_restaurant);
        // For example, a 300 px header and a 56 px toolbar give 244, and adjustToolbarAlpha
        // reaches full opacity at half that, 122.
        mMaxScollY = ResourceUtils.getDimensionPixelOffset(R.dimen.restaurant_header_height) - toolbarHeight;

        // Stays 0 below Lollipop, collapsing the status-bar spacer and gradient views.
        int statusBarHeight = 0;
        if (DeviceUtils.isLollipopOrAbove()) {
            statusBarHeight = UiUtils.getStatusBarHeight(OrderSDK.getInstance().getMainApplicationContext());
        }
        toolbarViewHolder.dummyView.getLayoutParams().height = statusBarHeight;
        toolbarViewHolder.gradientView.getLayoutParams().height = statusBarHeight;
    }

    private void setToolbarText() {
        if (isInstanceOfZToolBarActivityAndNotNull()) {
            setUpActionBarFromXml(toolbar, mToolbarTitle, false, 0);
        }
    }

    private void pageOnScroll( int y) {
        adjustToolbarAlpha(y);
    }

    private void adjustToolbarAlpha(int y) {
        // Offsets up to mMaxScollY fade the toolbar; anything past it pins full opacity with the
        // shadow off.
        if (y <= mMaxScollY) {
            if (DeviceUtils.isLollipopOrAbove()) {
                // Lets the window draw the status bar area behind the toolbar; the flag is added
                // again on each scroll event in range.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            float alphaValue;

            // Integer division, so the fade completes at half of mMaxScollY: with 244, divisionVal
            // is 122 and y = 61 gives alpha 0.5.
            float divisionVal = mMaxScollY / 2;
            float calculatedAlpha = y / divisionVal;
            if (calculatedAlpha >= 1f) {
                // The shadow is only toggled when its state differs, so repeated scroll events do
                // not reset it each time.
                if (hasShadow()) {
                    setShadow(false);
                }
                alphaValue = 1;
            } else {
                if (!hasShadow()) {
                    setShadow(true);
                }
                alphaValue =  calculatedAlpha;
            }

            setAlphaForToolbarStuff(alphaValue);
        } else {
            setAlphaForToolbarStuff(1);
            if (hasShadow()) {
                setShadow(false);
            }
        }
    }

    private void setAlphaForToolbarStuff(float alphaValue) {
        ZToolBar zToolBar = getCurrentToolBar();
        if (zToolBar != null) {
            // Any alpha below 1 keeps the native toolbar transparent and shows the spacer; only
            // exactly 1 switches to the color_red background, hides the spacer and raises the
            // container.
            if (alphaValue != 1) {
                zToolBar.setVisibility(View.VISIBLE);
                zToolBar.setBackgroundAlpha(alphaValue);
                zToolBar.setDummyViewVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));
            } else {
                toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_red));
                zToolBar.setBackgroundAlpha(alphaValue);
                zToolBar.setDummyViewVisibility(View.GONE);
                if (DeviceUtils.isLollipopOrAbove()) {
                    toolbarViewHolder.dummyLayout.setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.action_bar_offset));
                }
            }

            zToolBar.setTitleAlpha(alphaValue);

            // Spacer and gradient cross-fade: at alpha 0.3 the spacer shows at 0.3 and the
            // gradient at 0.7.
            toolbarViewHolder.dummyView.setAlpha(alphaValue);
            toolbarViewHolder.gradientView.setAlpha(1 - alphaValue);
        }
    }

    /**
     * False when no toolbar exists, so adjustToolbarAlpha then calls setShadow(true), which does
     * nothing without a toolbar.
     */
    private boolean hasShadow() {
        return getCurrentToolBar() != null && getCurrentToolBar().isLeftIconShadow();
    }

    private boolean isInstanceOfZToolBarActivityAndNotNull() {
        return this != null && this instanceof ZToolBarActivity;
    }

    /**
     * Shadow and elevation are kept opposite: a shadowed back icon goes with no toolbar elevation,
     * and the reverse; elevation errors are logged, not thrown.
     */
    private void setShadow(boolean shadow) {
        ZToolBar zToolbar = getCurrentToolBar();
        if(zToolbar != null) {
            zToolbar.setLeftIconShadow(shadow);
            if(isInstanceOfZToolBarActivityAndNotNull()) {
                try {
                    setToolbarElevation(!shadow);
                } catch(Exception e){
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Called once at setup with 0, giving a visible but fully transparent toolbar.
     */
    private void setToolbarBackgroundAlpha(float alphaVal) {
        ZToolBar zToolbar = getCurrentToolBar();
        if (zToolbar != null) {
            zToolbar.setVisibility(View.VISIBLE);
            zToolbar.setUpForRestaurantPage(alphaVal);
        }
    }

    /**
     * Keeps the status-bar spacer, gradient and container views from the layout so scroll updates
     * avoid repeated lookups.
     */
    private class ToolbarViewHolder {
        View dummyView;
        View gradientView;
        FrameLayout dummyLayout;

        ToolbarViewHolder(View parent) {
            dummyView = parent.findViewById(R.id.view_toolbar_dummy);
            gradientView = parent.findViewById(R.id.view_toolbar_gradient_status_bar);
            dummyLayout = (FrameLayout) parent.findViewById(R.id.dummy_container);
        }
    }

    protected abstract boolean overrideUrlAction(String url);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requires the holder built in onCreate.
     */
    protected void triggerJS(String evaluate) {
        mWebViewItemViewHolder.triggerJS(evaluate);
    }

    protected boolean hasWebViewLoadedBefore() {
        // Answers false before onCreate has created the holder.
        return mWebViewItemViewHolder != null ? mWebViewItemViewHolder.hasWebViewLoadedBefore() : false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Exceptions from hiding the keyboard are ignored so resuming still completes.
            ZUtil.hideKeyBoardOnResume(this);
        } catch (Exception e) {
        }

    }

}
