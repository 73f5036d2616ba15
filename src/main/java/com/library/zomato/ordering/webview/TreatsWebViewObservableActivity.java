/*
 * Full-screen web page whose toolbar starts transparent over the page and fades to opaque as the
 * web view scrolls. onCreate reads the same url, title and purchase-success extras as the
 * action-bar screen and runs window setup. It then wires the toolbar before binding and loading
 * the page through WebViewItemViewHolder. Each scroll sends its vertical offset to
 * adjustToolbarAlpha, which sets the alpha of the toolbar, title, status-bar spacer and gradient
 * along with the shadow state. setShadow links the left-icon shadow and toolbar elevation so that
 * one is on exactly when the other is off.
 */
package com.library.zomato.ordering.webview;

import android.content.Intent;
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
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.util.ResourceUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.ScrollView.Scrollable;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.util.UiUtils;

import java.util.Map;

public class TreatsWebViewObservableActivity extends TreatsBaseWebView {

    WebViewItemViewHolder mWebViewItemViewHolder;
    Map<String, String> headers;
    boolean isTreatsPurchaseSuccess = false;
    private WebViewDelegate mWebViewDelegate;

    /**
     * Scroll offset at which the toolbar is held fully opaque: header height minus toolbar height.
     */
    private int mMaxScollY;
    private Toolbar toolbar;
    private int toolbarHeight;
    private ToolbarViewHolder toolbarViewHolder;

    String mUrl = "";
    private String toolbarTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View container = inflater.inflate(R.layout.treats_webview_layout, null);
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
                toolbarTitle = bundle.getString("title");
            }
        }

        // setUpObservableToolbar needs the inflated container, so it follows setContentView. It
        // also computes mMaxScollY, which every scroll callback uses.
        doInitialSetup();
        setUpObservableToolbar(container);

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


    private void doInitialSetup() {
        // Failures in window styling are logged and ignored, so the page still loads.
        try {
            UiUtils.enableImmersiveMode(getWindow(), this);
            UiUtils.setStatusBarColor(this, R.color.color_transparent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    private void setUpObservableToolbar(View root) {
        Scrollable scrollableView = (Scrollable) root.findViewById(R.id.zomato_web_view);
        scrollableView.setOnScrollChangedCallback(new OnScrollChangedCallback() {
            @Override
            public void onScroll(int x, int y) {
                pageOnScroll(y);
            }
        });

        toolbar = (Toolbar) root.findViewById(R.id.toolbar_treats);
        toolbarViewHolder = new ToolbarViewHolder(root);

        if (isInstanceOfZToolBarActivityAndNotNull()) {
            // The title is passed in but hidden right after with title alpha 0, until scrolling
            // raises it.
            setUpActionBarFromXml(toolbar, toolbarTitle, false, 0);
        }

        // Starts from a fully transparent toolbar whose left icon is fully visible and shadowed.
        setToolbarBackgroundAlpha(0);
        ZToolBar currentToolbar = getCurrentToolBar();
        if (currentToolbar != null) {
            currentToolbar.setTitleAlpha(0);
            currentToolbar.setLeftIconAlpha(1);
        }

        setShadow(true);

        toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height_restaurant);
        // For example, a 300 px header and a 100 px toolbar give 200, so the fade spans the first
        // 200 px of scroll.
        mMaxScollY = (int) getResources().getDimension(R.dimen.restaurant_header_height) - toolbarHeight;
        int statusBarHeight;
        // The spacer and gradient views are sized to the status bar height on Lollipop and above,
        // and collapsed to 0 below that.
        if (DeviceUtils.isLollipopOrAbove()) {
            statusBarHeight = UiUtils.getStatusBarHeight(OrderSDK.getInstance().getMainApplicationContext());
        } else {
            statusBarHeight = 0;
        }
        toolbarViewHolder.dummyView.getLayoutParams().height = statusBarHeight;
        toolbarViewHolder.gradientView.getLayoutParams().height = statusBarHeight;
    }

    private void pageOnScroll(int module_scroll_distance) {
        adjustToolbarAlpha(module_scroll_distance);
    }

    private void adjustToolbarAlpha(int scrollY) {
        if (scrollY <= mMaxScollY) { // toolbar transparent if offset is less than the collapsing top part
            if (DeviceUtils.isLollipopOrAbove()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            // mMaxScollY / 2 is integer division, and alpha reaches 1 halfway through the range.
            // With mMaxScollY 200, scrollY 50 gives 0.5 and scrollY 100 gives 1.0, at which point
            // the shadow is turned off.
            float alpha = (float) scrollY / (mMaxScollY / 2);  // change alpha at the rate of (offset / (maxOffset / 2)), capped at 1

            if (alpha >= 1) {
                alpha = 1.0f;
                if (hasShadow())
                    setShadow(false);
            } else {
                if (!hasShadow())
                    setShadow(true);
            }

            setAlphaForToolbarStuff(alpha);
        } else { // toolbar always opaque if offset is more than the collapsing top part
            setAlphaForToolbarStuff(1.0f);
            if (hasShadow())
                setShadow(false);

        }
    }

    /**
     * Applies one alpha to the toolbar background, title and status-bar spacer, and its complement
     * to the gradient, so the gradient fades out as the toolbar fades in.
     */
    private void setAlphaForToolbarStuff(float alpha) {
        ZToolBar zToolBar = getCurrentToolBar();
        if (zToolBar != null) {
            // Below full alpha the toolbar view stays transparent and the spacer is shown. At
            // exactly 1.0 it switches to the solid red background, hides the spacer and, on
            // Lollipop and above, raises the container's elevation.
            if (alpha != 1.0f) {
                zToolBar.setVisibility(View.VISIBLE);
                zToolBar.setBackgroundAlpha(alpha);
                zToolBar.setDummyViewVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));
            } else {
                toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_red));
                zToolBar.setBackgroundAlpha(alpha);
                zToolBar.setDummyViewVisibility(View.GONE);
                if (DeviceUtils.isLollipopOrAbove()) {
                    toolbarViewHolder.dummyLayout.setElevation(ResourceUtils.getDimension(R.dimen.action_bar_offset));
                }
            }
            zToolBar.setTitleAlpha(alpha);
            toolbarViewHolder.dummyView.setAlpha(alpha);
            toolbarViewHolder.gradientView.setAlpha(1 - alpha);
        }
    }

    private boolean hasShadow() {
        // False when there is no current toolbar.
        return (getCurrentToolBar() != null && getCurrentToolBar().isAllShadowEnabled()) ? true : false;
    }

    private boolean isInstanceOfZToolBarActivityAndNotNull() {
        return (this != null && this instanceof ZToolBarActivity);
    }

    /**
     * Passing true shows the left-icon shadow and removes toolbar elevation; false does the
     * reverse. Elevation errors are logged and swallowed.
     */
    private void setShadow(boolean b) {
        ZToolBar zToolBar = getCurrentToolBar();
        if (zToolBar != null) {
            zToolBar.setLeftIconShadow(b);
            if (isInstanceOfZToolBarActivityAndNotNull()) {
                try {
                    setToolbarElevation(!b);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    private void setToolbarBackgroundAlpha(float alpha) {
        ZToolBar zToolBar = getCurrentToolBar();
        if (zToolBar != null) {
            zToolBar.setVisibility(View.VISIBLE);
            // Called once at setup with 0 so the toolbar starts transparent.
            zToolBar.setUpForRestaurantPage(alpha);
        }
    }

    @Override
    public void onBackPressed() {
        // Same purchase-success handling as the action-bar screen: home is launched with the flag,
        // then super finishes this screen.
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the status-bar spacer, its container and the status-bar gradient once, so scroll
     * handling can adjust them without repeated view lookups.
     */
    private class ToolbarViewHolder  {

        View dummyView;
        FrameLayout dummyLayout;
        View gradientView;

        ToolbarViewHolder(View itemView) {
            dummyView = itemView.findViewById(R.id.view_toolbar_dummy);
            gradientView = itemView.findViewById(R.id.view_toolbar_gradient_status_bar);
            dummyLayout = (FrameLayout) itemView.findViewById(R.id.dummy_container);
        }

    }

}
