/*
 * Shows the page given by the url extra in an ObservableWebView under a toolbar that starts
 * transparent and turns opaque as the page scrolls. onCreate inflates the layout, caches views in
 * ActivityViews, reads url and title, sets up the toolbar, then loads the page if the network is
 * up or shows a no-content view with retry if not. ZomatoWebViewClient swaps the loader and the
 * web view as pages start and finish. onScroll turns the scroll offset into a toolbar alpha and
 * switches the toolbar between its transparent and solid modes.
 */
package com.application.zomato.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.Wrapper.ObservableWebView;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.util.UiUtils;

public class ZomatoObservableWebViewActivity extends ZToolBarActivity implements OnScrollChangedCallback
{
   private String url = "";
   private Toolbar toolbar;
   private ZomatoObservableWebViewActivity.ActivityViews views;
   /**
    * The scroll distance over which the toolbar fades: header height minus toolbar height, set in
    * setUpToolbar.
    */
   private int scrollThreshold;
   private String title = "";

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   private void bindScrollCallback() {
      this.views.webView.setOnScrollChangedCallback(this);
   }

   /**
    * JavaScript is enabled for loaded pages, and file access is turned off.
    */
   private void configureWebSettings() {
      WebSettings settings = this.views.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(false);
   }

   /**
    * True when the left icon has a shadow, which setToolbarTransparent(true) sets. onScroll reads
    * it as transparent mode being active.
    */
   private boolean isToolBarCollapsed() {
      boolean collapsed;
      if(this.getCurrentToolBar() != null && this.getCurrentToolBar().isLeftIconShadow()) {
         collapsed = true;
      } else {
         collapsed = false;
      }

      return collapsed;
   }

   /**
    * A blank url loads nothing here; readIntentExtras already showed the no-content view when
    * extras exist without a url. The request carries ApiClient's default headers.
    */
   private void loadUrlIfOnline() {
      if(ApiParams.isNetworkAvailable(this.getApplicationContext())) {
         if(!StringUtils.isBlank(this.url)) {
            this.views.webView.loadUrl(this.url, ApiClient.getDefaultHeaders());
            this.views.webView.setWebViewClient(new ZomatoObservableWebViewActivity.ZomatoWebViewClient());
         }
      } else {
         this.showNoContentView(0);
      }

   }

   private void readIntentExtras() {
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         // A missing or blank url shows the no-content view. The title is optional and stays empty
         // without it.
         if(extras.containsKey("url") && !StringUtils.isBlank(extras.getString("url"))) {
            this.url = extras.getString("url");
         } else {
            this.showNoContentView(2);
         }

         if(extras.containsKey("title") && extras.getString("title") != null) {
            this.title = extras.getString("title");
         }
      }

   }

   /**
    * 8 and 0 are View.GONE and View.VISIBLE. While loading only the loader shows, and once loaded
    * only the web view shows.
    */
   private void setLoadingState(boolean loaded) {
      LinearLayout progressLoader = this.views.progressLoader;
      byte loaderVisibility;
      if(loaded) {
         loaderVisibility = 8;
      } else {
         loaderVisibility = 0;
      }

      progressLoader.setVisibility(loaderVisibility);
      ObservableWebView webView = this.views.webView;
      byte webViewVisibility;
      if(loaded) {
         webViewVisibility = 0;
      } else {
         webViewVisibility = 8;
      }

      webView.setVisibility(webViewVisibility);
   }

   /**
    * The left-icon shadow follows the flag, while elevation gets the inverse: transparent means no
    * elevation, solid means elevated. Does nothing without a current toolbar.
    */
   private void setToolbarTransparent(boolean transparent) {
      ZToolBar currentToolBar = this.getCurrentToolBar();
      if(currentToolBar != null) {
         currentToolBar.setLeftIconShadow(transparent);
         if(!transparent) {
            transparent = true;
         } else {
            transparent = false;
         }

         try {
            this.setToolbarElevation(transparent);
         } catch (Exception exception) {
            CrashReporter.logException(exception);
         }
      }

   }

   /**
    * A blank title falls back to the app name. The toolbar starts with its title hidden and its
    * left icon fully visible. The two status-bar spacers get the status bar height on Lollipop and
    * above, and 0 below. A failure is logged and skips the rest of the setup.
    */
   private void setUpToolbar() {
      try {
         this.toolbar = (Toolbar)this.findViewById(R.id.zobservable_toolbar);
         String toolbarTitle = this.title;
         if(StringUtils.isBlank(this.title)) {
            toolbarTitle = ResourceUtils.getString(R.string.app_name);
         }

         this.setUpActionBarFromXml(this.toolbar, toolbarTitle);
         ZToolBar currentToolBar = this.getCurrentToolBar();
         if(currentToolBar != null) {
            currentToolBar.setVisibility(View.VISIBLE);
            currentToolBar.setUpForRestaurantPage(0.0F);
            currentToolBar.setTitleAlpha(0.0F);
            currentToolBar.setLeftIconAlpha(1.0F);
         }

         int toolbarHeight = this.getResources().getDimensionPixelOffset(R.dimen.toolbar_height_restaurant);
         // For example, a 300 px header and a 100 px toolbar give a threshold of 200.
         this.scrollThreshold = (int)this.getResources().getDimension(R.dimen.restaurant_header_height) - toolbarHeight;
         int statusBarHeight;
         if(DeviceUtils.isLollipopOrAbove()) {
            statusBarHeight = UiUtils.getStatusBarHeight(ZomatoApp.getInstance().getApplicationContext());
         } else {
            statusBarHeight = 0;
         }

         this.views.toolbarDummy.getLayoutParams().height = statusBarHeight;
         this.views.statusBarGradient.getLayoutParams().height = statusBarHeight;
         this.setToolbarTransparent(true);
      } catch (Exception exception) {
         CrashReporter.logException(exception);
      }
   }

   /**
    * Retry reloads only when the network is up. The view is hidden again by onPageStarted, not
    * here.
    */
   private void showNoContentView(int type) {
      this.views.noContentView.setNoContentViewType(type);
      this.views.noContentView.setOnRefreshClickListener(new RefreshClickListener() {
         public void onClick(@Nullable View view) {
            if(ApiParams.isNetworkAvailable(ZomatoObservableWebViewActivity.this.getApplicationContext())) {
               ZomatoObservableWebViewActivity.this.views.webView.loadUrl(ZomatoObservableWebViewActivity.this.url, ApiClient.getDefaultHeaders());
               ZomatoObservableWebViewActivity.this.views.webView.setWebViewClient(new ZomatoObservableWebViewActivity.ZomatoWebViewClient());
            }

         }
      });
      this.views.noContentView.setVisibility(View.VISIBLE);
   }

   /**
    * Below 1, the toolbar's own background is transparent and the ZToolBar background fades with
    * alpha. At exactly 1 the toolbar turns solid red, hides the dummy view and, on Lollipop and
    * above, raises the status bar spacer. The status bar gradient always fades opposite to alpha.
    */
   private void updateToolbarAlpha(float alpha) {
      ZToolBar currentToolBar = this.getCurrentToolBar();
      if(currentToolBar != null) {
         if(alpha != 1.0F) {
            currentToolBar.setVisibility(View.VISIBLE);
            currentToolBar.setBackgroundAlpha(alpha);
            currentToolBar.setDummyViewVisibility(View.VISIBLE);
            this.toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));
         } else {
            this.toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_red));
            currentToolBar.setBackgroundAlpha(alpha);
            currentToolBar.setDummyViewVisibility(View.GONE);
            if(DeviceUtils.isLollipopOrAbove()) {
               this.views.statusBarDummy.setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.action_bar_offset));
            }
         }

         currentToolBar.setTitleAlpha(alpha);
         this.views.toolbarDummy.setAlpha(alpha);
         this.views.statusBarGradient.setAlpha(1.0F - alpha);
      }

   }

   public void onBackPressed() {
      try {
         // If hiding the keyboard fails, the error is logged and back navigation still proceeds.
         AppUtils.hideKeyboard(this, this.views.webView);
      } catch (Exception exception) {
         CrashReporter.logException(exception);
      }

      super.onBackPressed();
   }

   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      UiUtils.enableImmersiveMode(this.getWindow(), this);
      UiUtils.setStatusBarColor(this, R.color.color_transparent);

      this.setContentView(R.layout.activity_zomato_web_view);
      // ActivityViews looks up its views in field initialisers, so it must be built after
      // setContentView and before any helper that reads them.
      this.views = this.new ActivityViews();
      this.bindScrollCallback();
      // Read before toolbar setup and loading, because those use title and url.
      this.readIntentExtras();
      this.setUpToolbar();
      this.configureWebSettings();
      this.loadUrlIfOnline();
   }

   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Within the threshold, alpha is scrollY divided by half the threshold (integer half). With
    * threshold 400, scrollY 100 gives 0.5 and keeps transparent mode, while 250 gives 1.25, so
    * alpha stays 1 and solid mode is switched on. Beyond the threshold, alpha is simply 1.
    */
   public void onScroll(int scrollX, int scrollY) {
      if(scrollY <= this.scrollThreshold) {
          if(DeviceUtils.isLollipopOrAbove()) {
              getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          }
         float alpha = 1.0F;
         float ratio = (float)scrollY / (float)(this.scrollThreshold / 2);
         if(ratio >= 1.0F) {
            // The mode is switched only on a change, so repeated scroll events in the same band do
            // not reapply elevation.
            if(this.isToolBarCollapsed()) {
               this.setToolbarTransparent(false);
            }
         } else {
            if(!this.isToolBarCollapsed()) {
               this.setToolbarTransparent(true);
            }

            alpha = ratio;
         }
         this.updateToolbarAlpha(alpha);
      } else {
         this.updateToolbarAlpha(1.0F);
      }

   }

   /**
    * Each field calls findViewById on the enclosing activity when an instance is created.
    */
   class ActivityViews {
      ObservableWebView webView = (ObservableWebView)ZomatoObservableWebViewActivity.this.findViewById(R.id.observable_webview);
      LinearLayout progressLoader = (LinearLayout)ZomatoObservableWebViewActivity.this.findViewById(R.id.red_progress_loader);
      View toolbarDummy = ZomatoObservableWebViewActivity.this.findViewById(R.id.view_toolbar_dummy);
      View statusBarGradient = ZomatoObservableWebViewActivity.this.findViewById(R.id.view_toolbar_gradient_status_bar);
      FrameLayout statusBarDummy = (FrameLayout)ZomatoObservableWebViewActivity.this.findViewById(R.id.status_bar_dummy);
      NoContentView noContentView = (NoContentView)ZomatoObservableWebViewActivity.this.findViewById(R.id.observable_webview_nocontentview);
   }

   protected class ZomatoWebViewClient extends WebViewClient {
      public void onFormResubmission(WebView view, Message dontResend, Message resend) {
         super.onFormResubmission(view, dontResend, resend);
      }

      /**
       * Every finished page, including later navigations, reveals the web view and hides the
       * loader.
       */
      public void onPageFinished(WebView view, String pageUrl) {
         ZomatoObservableWebViewActivity.this.setLoadingState(true);
      }

      /**
       * A new page hides any no-content view and shows the loader until onPageFinished.
       */
      public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
         ZomatoObservableWebViewActivity.this.views.noContentView.setVisibility(View.GONE);
         ZomatoObservableWebViewActivity.this.setLoadingState(false);
      }

      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      }

      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
         return super.shouldInterceptRequest(view, request);
      }

      /**
       * Returning false keeps every link navigation inside this WebView.
       */
      public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
         return false;
      }
   }
}
