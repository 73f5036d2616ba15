/*
 * Hosts a membership web page in a full-screen activity whose header fades in as the page scrolls.
 * onCreate reads the extras, sizes the toolbar, adds an app_version query to the url and loads it.
 * Page-start, page-finish and error callbacks then switch between the progress loader, the web
 * view and an error overlay. Results from RedConfigTask decide whether to show a showcase dialog,
 * close the screen, or open the cart with a plan kept from an earlier showPayment call. Back
 * presses set a result chosen by the action and screen_action extras.
 */
package com.application.zomato.red;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.app.AppUtils;
import com.application.zomato.red.model.RedStatus;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.application.zomato.red.screens.cart.RedCartActivity;
import com.application.zomato.red.support.BannerCallback;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.upload.UploadManager2;
import com.crashlytics.android.Crashlytics;
import com.zomato.util.KeyboardPaddingHelper;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.ResultsPage;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.Wrapper.ObservableWebView;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.dialog.ShowcaseData;
import com.zomato.ui.android.dialog.ShowcaseDialog;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.ui.android.web.WebEventListener;

import org.json.JSONObject;

public class RedWebView extends RedBaseActivity implements RedConfigTask.RedConfigListener, OnScrollChangedCallback, WebEventListener
{
    private RedWebViewHolder views;
    /**
     * Scroll offset in pixels that bounds the header fade. setupToolbar sets it to the header
     * height minus the action bar height.
     */
    private int scrollThreshold;
    /**
     * Plan picked on the page. It is kept so onConfigLoaded can still open the cart later when
     * planId is above 0.
     */
    private int planId;
    private double planAmount;
    /**
     * Read from the is_user_red extra; only the value 1 selects the red scroll height.
     */
    private int isUserRed;
    private KeyboardPaddingHelper loaderHelper;
    /**
     * Empty defaults let the isBlank and equals checks run when an extra is absent.
     */
    private String title = "";
    private String action = "";
    private String url = "";
    /**
     * notifyError sets it and notifyPageStarted clears it, so notifyPageFinished skips the success
     * path for a load that failed.
     */
    private boolean hasError = false;
    private String primaryColor = "";
    private String primaryColorDark = "";
    private String textColor = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UiUtils.enableSystemBarBackgrounds(this);
        UiUtils.hideSystemUi(this);
        setContentView(R.layout.red_webview);

        // Assigned before any page load below begins.
        webViewCallback = this;

        // The holder's fields call findViewById as they initialise, so it must be built after
        // setContentView.
        views = new RedWebViewHolder();

        loaderHelper = new KeyboardPaddingHelper(this, findViewById(R.id.red_webview_root));
        loaderHelper.startListening();

        setupViews();
        setupListeners();
        openChat();

        Bundle b = getIntent().getExtras();
        if (b != null)
        {

            if (b.get("url") != null) {
                url = b.getString("url");
            }

            if(b.containsKey("is_user_red"))
            {
                isUserRed = b.getInt("is_user_red",0);
            }
            if (b.containsKey("title"))
            {
                title = b.getString("title");
            }

            if (b.containsKey("action"))
            {
                action = b.getString("action");
            }

            if(b.containsKey("screen_action"))
            {
                extraText = b.getString("screen_action");
            }

            if (b.containsKey("primary_color"))
            {
                primaryColor = b.getString("primary_color");
            }
            if (b.containsKey("primary_color_dark"))
            {
                primaryColorDark = b.getString("primary_color_dark");
            }
            if (b.containsKey("text_color"))
            {
                textColor = b.getString("text_color");
            }
        }

        // Runs after the extras are read, so isUserRed can pick the scroll threshold and title can
        // fill the heading.
        setupToolbar();

        final WebSettings webSettings = views.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        resetSession();

        reloadPage();

        // Custom colours apply only when all three extras are non-blank; otherwise the layout
        // colours stay.
        if(!StringUtils.isBlank(primaryColor) && !StringUtils.isBlank(primaryColorDark) && !StringUtils.isBlank(textColor)){
            applyColors(primaryColor,primaryColorDark,textColor);
        }
    }

    private void openChat()
    {
        // Hides the back icon when closeHidden is set and shows it otherwise.
        if(closeHidden){
            views.backIcon.setVisibility(View.GONE);
        } else{
            views.backIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        views.overlayView.view.setVisibility(View.GONE);
        views.overlayContainer.setVisibility(View.GONE);
        // The retry button on the error overlay reloads the page through onDialogDismissed.
        views.overlayView.noContentView.setOnRefreshClickListener(new RefreshClickListener()
        {
            @Override
            public void onClick(@Nullable View button)
            {
                onDialogDismissed();
            }
        });
    }

    private void reloadPage() {
        // Adds app_version with '?' when the url has no query yet and with '&' otherwise. So
        // "…/plans" becomes "…/plans?app_version=195", while "…/plans?x=1" becomes
        // "…/plans?x=1&app_version=195".
        String appVer = Uri.parse(url).getQuery() == null ? "?" + "app_version=195" : "&" + "app_version=195";
        String pageUrl = url + appVer;

        // Sends the default API headers with the request. Each reload installs a new
        // RedWebViewClient.
        views.webView.loadUrl(pageUrl, ApiClient.getDefaultHeaders());
        views.webView.setWebViewClient(new RedWebViewClient());
    }

    private void setupListeners() {
        views.webView.setOnScrollChangedCallback(this);

        views.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onScroll(int l, int scrollY) {
        // The header stays fully opaque past the threshold, and also within it once scrollY
        // reaches half the threshold.
        float headerAlpha = 1;
        if(scrollY <= scrollThreshold)
        {
            UiUtils.enableSystemBarBackgrounds(this);

            // Alpha reaches 1 at half the threshold. With scrollThreshold 200, scrollY 50 gives
            // 50/100 = 0.5, while scrollY 150 gives 1.5, which keeps headerAlpha at 1 and drops
            // the icon shadow. scrollThreshold/2 is integer division, so a threshold of 201 also
            // divides by 100.
            float alpha = (float) scrollY / (scrollThreshold/2);

            if(alpha >= 1)
            {
                // The shadow is changed only when its current state differs.
                if(views.backIcon.getShadowOnIconFont()) {
                    views.backIcon.setShadowOnIconfont(false);
                }
            }
            else
            {
                // Below full opacity the back icon gets its shadow and the header takes the
                // partial alpha.
                if(!views.backIcon.getShadowOnIconFont()) {
                    views.backIcon.setShadowOnIconfont(true);
                }
                headerAlpha = alpha;
            }
            setHeaderAlpha(headerAlpha);
        } else {
            setHeaderAlpha(1);
        }
    }

    /**
     * Fades the background, heading and status-bar dummy together while the gradient takes the
     * complement; f = 0.3 gives the gradient 0.7.
     */
    private void setHeaderAlpha(float f) {
        views.actionbarBackground.setAlpha(f);
        views.heading.setAlpha(f);
        views.toolbarDummy.setAlpha(f);
        views.toolbarGradient.setAlpha(1-f);
    }

    private void setupToolbar() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.red_toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayShowCustomEnabled(false);
                try
                {
                    // Only this call has its own guard. A failure here is logged and the remaining
                    // settings still apply.
                    actionBar.setDisplayShowTitleEnabled(false);
                }
                catch (Throwable e)
                {
                    Crashlytics.logException(e);
                }
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setHomeButtonEnabled(false);


                // Stays 0 when the device lacks translucent status bar support, which collapses
                // the dummy and gradient views to zero height.
                int statusBarHeight = 0;
                int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_primary_height);

                if(isUserRed==1){
                    // For example, a 300px red_scroll_height and a 56px action bar give a
                    // threshold of 244.
                    scrollThreshold = getResources().getDimensionPixelOffset(R.dimen.red_scroll_height) - (actionBarHeight);
                } else {
                    scrollThreshold =  getResources().getDimensionPixelOffset(R.dimen.restaurant_header_height) - (actionBarHeight);
                }

                UiUtils.setStatusBarColor(this, R.color.color_transparent);
                if (DeviceUtils.supportsTranslucentStatusBar())
                {
                    statusBarHeight = UiUtils.getStatusBarHeight(this);
                }
                // Heading and background start transparent, and onScroll raises them.
                views.heading.setAlpha(0);
                views.actionbarBackground.setAlpha(0);
                views.toolbarDummy.getLayoutParams().height = statusBarHeight;
                views.toolbarGradient.getLayoutParams().height = statusBarHeight;

                if(!StringUtils.isBlank(title))
                {
                    views.heading.setText(title);
                }
            }
        } catch (NoClassDefFoundError e) {
            // A NoClassDefFoundError from toolbar setup is logged and the activity carries on
            // without these settings.
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void showPayment(JSONObject data) {
        try {
            // If either key is missing or unparsable, the error is printed and the earlier values
            // stay (0 and 0.0 on the first call), so openCart may receive 0.
            planId = data.getInt("plan_id");
            planAmount = data.getDouble("plan_amount");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without an access token the flow hands off to AppUtils.openZomatoActivity. planId stays
        // stored, so onConfigLoaded can open the cart afterwards.
        if(AppUtils.hasAccessToken())
        {
            openCart(planId, planAmount);
        }
        else
        {
            AppUtils.openZomatoActivity(true, this);
        }
    }

    void openCart(int planID,double amount)
    {
        // Starts RedCartActivity with the plan id and amount as extras.
        Intent i = new Intent(RedWebView.this, RedCartActivity.class);
        Bundle b = new Bundle();
        b.putInt("plan_id", planID);
        b.putDouble("plan_amount", amount);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    protected void onDialogDismissed() {
        // Dismissing the error dialog reloads the same url, app_version query included.
        reloadPage();
    }

    @Override
    protected void onCloseRequested() {
        // A close request reapplies the back icon visibility from closeHidden.
        openChat();
    }

    @Override
    public void notifyPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Shows the progress loader over a hidden web view and clears the error flag for the new
        // load.
        setLoaderVisible(false);
        views.overlayView.view.setVisibility(View.GONE);
        views.overlayContainer.setVisibility(View.GONE);
        hasError = false;
    }

    @Override
    public void notifyPageFinished(WebView view, String url)
    {
        // WebView also reports finish after a failed load, so the flag keeps the error overlay up
        // instead of showing the page.
        if (!hasError)
        {
            setLoaderVisible(true);
            views.overlayView.view.setVisibility(View.GONE);
            views.overlayContainer.setVisibility(View.GONE);
            trackPurchasePage(url);
            // handleShowClose gets a parsed Uri only when the url is non-blank.
            if (!StringUtils.isBlank(url))
            {
                handleShowClose(Uri.parse(url));
            }
        }
    }

    @Override
    public void notifyError(int i, CharSequence charSequence, String s, String s1)
    {
        hasError = true;
        views.overlayContainer.setVisibility(View.VISIBLE);
        views.overlayView.view.setVisibility(View.VISIBLE);
        views.overlayView.noContentView.setVisibility(View.VISIBLE);
        views.overlayView.progressView.setVisibility(View.GONE);

        // The overlay type follows connectivity: 1 with a network, 0 without.
        if (ApiParams.isNetworkAvailable(this))
        {
            views.overlayView.noContentView.setNoContentViewType(1);
        }
        else
        {
            views.overlayView.noContentView.setNoContentViewType(0);
        }
    }

    private void applyColors(String primaryColor,String primaryColorDark,String textColor)
    {
        // Each hex string goes through AppUtils.colorFromHex. The action bar takes the primary
        // colour, the status-bar dummy takes the dark one, and the icon and heading take the text
        // colour.
        views.actionbarBackground.setBackgroundColor(AppUtils.colorFromHex(primaryColor));
        views.toolbarDummy.setBackgroundColor(AppUtils.colorFromHex(primaryColorDark));
        views.backIcon.setTextColor(AppUtils.colorFromHex(textColor));
        views.heading.setTextColor(AppUtils.colorFromHex(textColor));
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url)
    {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19993 is ignored. For request 3, result 10 is passed up and closes this
        // screen, and a close result acts like back.
        if (requestCode != 19993)
        {
            if (requestCode == 3)
            {
                if (resultCode == 10)
                {
                    setResult(10);
                    finish();
                }
                else if (isCloseResult(resultCode, data))
                {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onLoadStart()
    {
        // Hides the web view behind the progress loader while the config loads.
        setLoaderVisible(false);
    }

    @Override
    public void onConfigLoaded(RedStatus config)
    {
        // config is never null here, because RedConfigTask calls this only on success. All work is
        // skipped once the activity is invalid.
        if (!DeviceUtils.isActivityInvalid(this))
        {
            setLoaderVisible(true);
            if (config.isUserRed())
            {
                final ResultsPage showcase = config.getShowcase();
                if (showcase != null)
                {
                    int actionColor;
                    try
                    {
                        // The hex arrives without '#'. A bad value is logged and the red colour
                        // resource is used instead.
                        actionColor = Color.parseColor("#" + showcase.getColorHex());
                    }
                    catch (Exception ex)
                    {
                        CrashReporter.logException(ex);
                        actionColor = ResourceUtils.getColor2(R.color.color_red);
                    }
                    final ShowcaseData data = new ShowcaseData();
                    data.setTitle(showcase.getTitle());
                    data.setDescription(showcase.getDescription());

                    data.setAction1Listener(new RefreshClickListener()
                    {

                        @Override
                        public void onClick(@Nullable View v)
                        {
                            // The action opens a new RedWebView for the showcase url; with a blank
                            // url the tap does nothing.
                            Intent intent = new Intent(RedWebView.this, RedWebView.class);
                            if (!StringUtils.isBlank(showcase.getUrl()))
                            {
                                intent.putExtra("url", showcase.getUrl());
                                startActivity(intent);
                            }
                        }
                    });
                    data.setAction1Color(actionColor);
                    data.setAction1Text(showcase.getActionText());

                    // The dialog waits for the banner bitmap through this callback.
                    RedSupportChat.showBanner(new BannerCallback()
                    {
                        @Override
                        public void onBannerLoaded(Bitmap logo)
                        {
                            showShareDialog(logo, data);
                        }
                    });
                }
                else
                {
                    // A red user with no showcase closes this screen.
                    finish();
                }
            }
            else
            {
                // For a non-red user the cart opens only if showPayment stored a plan id above 0.
                if(planId>0)
                {
                    openCart(planId,planAmount);
                }
            }

        }
    }

    void showShareDialog(Bitmap logo, ShowcaseData data)
    {
        // Validity is checked again because the bitmap arrives later through a callback. A null
        // logo gives a dialog without a drawable, and dismissing the dialog finishes the activity.
        if (!DeviceUtils.isActivityInvalid(this))
        {
            BitmapDrawable drawable = logo != null ? new BitmapDrawable(ResourceUtils.getAppResources(), logo) : null;
            Dialog dialog = ShowcaseDialog.showShowcase(this, drawable, data);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onLoadFailed()
    {
        // On failure the web view is shown again without any showcase or cart step.
        setLoaderVisible(true);
    }

    private void setLoaderVisible(boolean visible) {
        // true hides the progress loader and shows the web view; false does the reverse.
        views.progressLoader.setVisibility(visible ? View.GONE : View.VISIBLE);
        views.webView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // For unlock_visit this sets result 10, resets the aero bar and notifies upload observers
        // with the current uid, then closes.
        if ("unlock_visit".equals(action))
        {
            setResult(10);
            AeroBarHelper.resetAeroBar();
            UploadManager2.notifyObservers(10, AppPreferences.getUid(), 0, null, 0, true, "");
        }
        else if(!StringUtils.isBlank(extraText) && "close".equalsIgnoreCase(extraText))
        {
            Intent intent = new Intent();
            intent.putExtra("screen_action","close");
            setResult(Activity.RESULT_OK,intent);
        }
        else if(closeHidden)
        {
            // Back is swallowed only when closeHidden is set and neither earlier branch matched;
            // those branches close the screen even when closeHidden is set.
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the keyboard padding listener and destroys the web view after the base teardown.
        loaderHelper.stopListening();
        views.webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause so the web view follows the activity lifecycle.
        views.webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        views.webView.onPause();
    }

    /**
     * Field initialisers look up views in this activity, so an instance is valid only after
     * setContentView.
     */
    class RedWebViewHolder
    {
        ObservableWebView webView = (ObservableWebView) findViewById(R.id.red_webview);
        LinearLayout progressLoader = (LinearLayout) findViewById(R.id.red_progress_loader);
        View toolbarDummy = findViewById(R.id.view_toolbar_dummy);
        View toolbarGradient = findViewById(R.id.view_toolbar_gradient_status_bar);
        TextView heading = (TextView) findViewById(R.id.toolbar_heading);
        IconFont backIcon = (IconFont) findViewById(R.id.back_icon);
        View actionbarBackground = findViewById(R.id.actionbar_background);
        ProgressNoContentView overlayView = new ProgressNoContentView(findViewById(R.id.red_webview_overlay));
        View overlayContainer = findViewById(R.id.overlay_container);

        public RedWebViewHolder()
        {
        }
    }
}
