/*
 * Base class for screens that show a web page and turn its link taps into native actions.
 * RedWebViewClient sends each link navigation to handleUrl. handleUrl acts only on http(s) links
 * to the two listed site hosts, or to the API host while auth is on. It then branches on the first
 * flag present: deeplink hands the link to the router, landing_page opens another web screen for a
 * result, and action runs one of several named actions such as dialogs, payment, clipboard copy,
 * chat or sharing. Subclasses supply payment display, dialog-dismiss and close handling. Config is
 * reloaded after login.
 */
package com.application.zomato.red;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.application.zomato.R;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.app.AppUtils;
import com.application.zomato.main.Home;
import com.application.zomato.red.screens.partners.RedPartnerRestaurantsActivity;
import com.application.zomato.red.support.BannerCallback;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.tracking.EventTracker;
import com.freshdesk.hotline.Hotline;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.payments.ManagePayments;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.ShowcaseData;
import com.zomato.ui.android.dialog.ShowcaseDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.ui.android.web.WebEventListener;

import org.json.JSONObject;

public abstract class RedBaseActivity extends BaseAppCompactActivity implements UserLoggedInCallback, ChatConfigCallback {

    /**
     * Read from the launching intent in onCreate and passed on to child web screens and to every
     * trackEvent call; stays "" when the extra is absent.
     */
    protected String triggerIdentifier = "";
    /**
     * Set and cleared by the chat config callbacks; openChat skips a new fetch while it is true,
     * so repeated taps start only one request.
     */
    protected boolean apiCallInProgress = false;
    /**
     * Holds the last non-flag action value seen by handleUrl; it is overwritten on each action
     * link.
     */
    protected String actionName;
    protected String extraText = "";
    /**
     * RedWebViewClient calls this directly on every page start, finish and error, so it has to be
     * assigned before a page loads.
     */
    protected WebEventListener webViewCallback;
    /**
     * Only ever set to true, by handleShowClose; nothing in this class resets it.
     */
    protected boolean closeHidden = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration makes userHasLoggedIn fire after a login; onDestroy undoes it, so the two
        // must stay paired.
        UserLoginNotifier.register(this);
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("trigger_identifier")) {
            triggerIdentifier = extras.getString("trigger_identifier");
        }
    }

    protected void resetSession() {
        ApiClient.setCookies();
    }

    /**
     * Returns true on every path, including after a caught exception, so the WebView never loads
     * any URL itself. Links that are not acted on are simply dropped. Only one of the deeplink,
     * landing_page and action branches runs, tested in that order.
     */
    protected boolean handleUrl(String url) {
        try {
            Uri uri = Uri.parse(url);

            /*
            Rules: Check for www.zomato.com host for any handling
            case 1 : Open a webview screen: handle basic parameters
            case 2 : Open a particular screen: CTA form the webpage
             */

            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                String host = uri.getHost();

                // && binds tighter than ||, so the API server's host is accepted only while auth
                // is enabled. Any other host stops here and the navigation is dropped.
                if (!("www.zomato.com".equalsIgnoreCase(host)
                        || "zomato.com".equalsIgnoreCase(host)
                        || ApiClient.isAuthEnabled() && Uri.parse(ApiClient.getBaseUrl()).getHost().equalsIgnoreCase(host))) {
                    return true;
                }

                if (uri.getBooleanQueryParameter("deeplink", false)) {
                    String param = uri.getQueryParameter("deeplink");

                    if (!StringUtils.isBlank(param)) {
                        byte[] decode = param.getBytes("UTF-8");
                        String text = new String(decode, "UTF-8");

                        // The router receives the parameter text unchanged as its "uri" extra,
                        // with isSourceInApp marking it as started from inside the app.
                        Intent openExternalScreen = new Intent(this, DeepLinkRouter.class);
                        openExternalScreen.putExtra("isSourceInApp", true);
                        openExternalScreen.putExtra("uri", text);
                        startActivity(openExternalScreen);
                    }

                } else if (uri.getBooleanQueryParameter("landing_page", false)) {

                    // Holds the encoded address of the page to open; it is URL-decoded only at the
                    // point of use below.
                    String param = uri.getQueryParameter("landing_page");
                    String title = "";
                    String action = "";
                    String primaryColor = "";
                    String primaryColorDark = "";
                    String textColor = "";
                    String navigationBarType = "";

                    if (uri.getBooleanQueryParameter("title", false)) {
                        title = StringUtils.urlDecode(uri.getQueryParameter("title"));
                    }

                    if (uri.getBooleanQueryParameter("type", false)) {
                        action = uri.getQueryParameter("type");
                    }

                    if (uri.getBooleanQueryParameter("navigation_bar_type", false)) {
                        navigationBarType = uri.getQueryParameter("navigation_bar_type");
                    }

                    // The type value is both tracked here and passed on as the "action" extra.
                    if (!StringUtils.isBlank(action)) {
                        trackEvent(action);
                    }

                    String screenAction = getScreenAction(uri, "");

                    // Each colour is copied only when non-blank, so the child screen gets "" for a
                    // missing or empty colour rather than null.
                    String color = uri.getQueryParameter("primary_color");
                    if (!StringUtils.isBlank(color)) {
                        primaryColor = color;
                    }

                    color = uri.getQueryParameter("primary_color_dark");
                    if (!StringUtils.isBlank(color)) {
                        primaryColorDark = color;
                    }

                    color = uri.getQueryParameter("text_color");
                    if (!StringUtils.isBlank(color)) {
                        textColor = color;
                    }

                    if (!StringUtils.isBlank(param)) {

                        String finalUrl = StringUtils.urlDecode(param);
                        // Only the exact value "transparent" picks RedWebView; a missing or other
                        // navigation_bar_type opens ZRedWebView.
                        Class<?> clazz = "transparent".equals(navigationBarType) ? RedWebView.class : ZRedWebView.class;
                        Intent openExternalScreen = new Intent(this, clazz);
                        openExternalScreen.putExtra("url", finalUrl);
                        openExternalScreen.putExtra("action", action);
                        openExternalScreen.putExtra("title", title);
                        openExternalScreen.putExtra("primary_color", primaryColor);
                        openExternalScreen.putExtra("primary_color_dark", primaryColorDark);
                        openExternalScreen.putExtra("text_color", textColor);
                        // Only "close", in any case, is forwarded; other screen_action values are
                        // dropped.
                        if (!StringUtils.isBlank(screenAction) && screenAction.equalsIgnoreCase("close")) {
                            openExternalScreen.putExtra("screen_action", "close");
                        }
                        openExternalScreen.putExtra("trigger_identifier", triggerIdentifier);
                        // The child is started for a result under request code 3; isCloseResult
                        // can read a "close" screen_action from what it returns.
                        startActivityForResult(openExternalScreen, 3);
                    }
                } else if (uri.getBooleanQueryParameter("action", false)) {

                    actionName = uri.getQueryParameter("action");
                    String title;
                    String message;
                    String status;
                    // Every non-blank action is tracked before matching. Names are compared
                    // ignoring case, and a name with no matching branch is only tracked.
                    if (!StringUtils.isBlank(actionName)) {
                        trackEvent(actionName);
                        // Filled only by the show_payment branch; the other actions ignore it.
                        JSONObject jsonObject = new JSONObject();

                        if ("cancel_membership_with_reason".equalsIgnoreCase(actionName)) {
                            title = "";
                            message = "";

                            if (uri.getBooleanQueryParameter("message", false)) {
                                message = StringUtils.urlDecode(uri.getQueryParameter("message"));
                            }
                            if (uri.getBooleanQueryParameter("title", false)) {
                                title = StringUtils.urlDecode(uri.getQueryParameter("title"));
                            }
                            String key = "status";
                            // Unlike the other branches, status is read without a presence check,
                            // so it can be null here. showCancelMembershipDialog then treats it as
                            // not "success".
                            status = uri.getQueryParameter(key);

                            showCancelMembershipDialog(title, message, status);
                        } else if ("show_payment".equalsIgnoreCase(actionName)) {

                            if (uri.getBooleanQueryParameter("plan_id", false)) {
                                // Values are stored as strings exactly as they appear in the
                                // query; a missing plan_id or plan_amount leaves that key out.
                                jsonObject.put("plan_id", uri.getQueryParameter("plan_id"));
                            }

                            if (uri.getBooleanQueryParameter("plan_amount", false)) {
                                jsonObject.put("plan_amount", uri.getQueryParameter("plan_amount"));
                            }
                            showPayment(jsonObject);

                        } else if ("copy_text".equalsIgnoreCase(actionName)) {

                            if (uri.getBooleanQueryParameter("text", false)) {
                                // The text is copied raw. Unlike title and message, it is not
                                // URL-decoded here.
                                String text = uri.getQueryParameter("text");

                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", text);
                                clipboard.setPrimaryClip(clip);
                            }

                        } else if ("visit_locked".equalsIgnoreCase(actionName)) {

                            message = "";
                            title = "";
                            status = "";

                            if (uri.getBooleanQueryParameter("status", false)) {
                                status = uri.getQueryParameter("status");
                            }

                            if (uri.getBooleanQueryParameter("message", false)) {
                                message = StringUtils.urlDecode(uri.getQueryParameter("message"));
                            }

                            if (uri.getBooleanQueryParameter("title", false)) {
                                title = StringUtils.urlDecode(uri.getQueryParameter("title"));
                            }

                            // The dialog appears only for the exact lowercase status "failure";
                            // any other status shows nothing. Because of this check, the OK
                            // handler below always finishes the screen after dismissing.
                            if ("failure".equals(status)) {
                                new CustomDialog.Builder(this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButtonText(ResourceUtils.getString(R.string.ok))
                                    .setDialogClickListener(new CustomDialog.DialogClickListener() {

                                        @Override
                                        public void onPositiveButtonClicked(CustomDialog dialog) {
                                            dialog.dismiss();
                                            if ("failure".equalsIgnoreCase(uri.getQueryParameter("status"))) {
                                                RedBaseActivity.this.finish();
                                            }
                                        }

                                        @Override
                                        public void onNegativeButtonClicked(CustomDialog dialog) {
                                        }
                                    })
                                    .show()
                                    .setCancelable(false);
                            }

                        } else if ("red_chat".equalsIgnoreCase(actionName)) {
                            // Needs an access token. Without one it opens login instead of chat.
                            openChat();
                        } else if ("show_partners".equalsIgnoreCase(actionName)) {

                            String title1 = "";
                            if (uri.getBooleanQueryParameter("title", false)) {
                                title1 = StringUtils.urlDecode(uri.getQueryParameter("title"));
                            }
                            showPartners(title1);


                        } else if ("custom_tab".equalsIgnoreCase(actionName)) {
                            ActivityLauncher.openCustomTab(StringUtils.urlDecode(uri.getQueryParameter("url")), this, null);

                        } else if ("go_back".equalsIgnoreCase(actionName)) {
                            finish();

                        } else if ("update_payment_method".equalsIgnoreCase(actionName)) {
                            // The service type is set to DELIVERY before the payments screen
                            // opens, so that screen starts in that mode.
                            ServiceTypeManager.getInstance().setServiceType("DELIVERY");
                            Intent intent = new Intent(this, ManagePayments.class);
                            startActivity(intent);

                        } else if ("start_renewal".equalsIgnoreCase(actionName)) {

                            status = "";
                            title = "";
                            message = "";

                            if (uri.getBooleanQueryParameter("status", false)) {
                                status = uri.getQueryParameter("status");
                            }

                            // A renewal banner is shown only for status "success" (any case) with
                            // both a decoded title and message non-blank; in every other case
                            // nothing is shown.
                            if (!StringUtils.isBlank(status) && "success".equalsIgnoreCase(status)) {
                                if (uri.getBooleanQueryParameter("title", false)) {
                                    title = StringUtils.urlDecode(uri.getQueryParameter("title"));
                                }

                                if (uri.getBooleanQueryParameter("message", false)) {
                                    message = StringUtils.urlDecode(uri.getQueryParameter("message"));
                                }

                                if (!StringUtils.isBlank(title) && !StringUtils.isBlank(message)) {
                                    final ShowcaseData showcaseData = new ShowcaseData();
                                    showcaseData.setTitle(title);
                                    showcaseData.setDescription(message);
                                    showcaseData.setAction1Text(ResourceUtils.getString(R.string.ok));
                                    showcaseData.setAction1Color(ResourceUtils.getColor(R.color.color_red));
                                    // Both the OK tap here and the dismiss listener below call
                                    // onDialogDismissed.
                                    showcaseData.setAction1Listener(new RefreshClickListener() {
                                        @Override
                                        public void onClick(@Nullable View next) {
                                            RedBaseActivity.this.onDialogDismissed();
                                        }
                                    });

                                    RedSupportChat.showBanner(new BannerCallback() {
                                        @Override
                                        public void onBannerLoaded(Bitmap bitmap) {
                                            // The banner can arrive after the screen has closed,
                                            // so the dialog is skipped when the activity is no
                                            // longer valid. A null bitmap still shows the dialog,
                                            // without an image.
                                            if (!DeviceUtils.isActivityInvalid(RedBaseActivity.this)) {
                                                Drawable drawable = null;
                                                if (bitmap != null) {
                                                    drawable = new BitmapDrawable(ResourceUtils.getResources(), bitmap);
                                                }

                                                Dialog dialog = ShowcaseDialog.showShowcase(RedBaseActivity.this, drawable, showcaseData);
                                                dialog.show();

                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        RedBaseActivity.this.onDialogDismissed();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        } else if ("red_referral".equalsIgnoreCase(actionName)) {
                            if (uri.getBooleanQueryParameter("text", false)) {
                                String text = uri.getQueryParameter("text");
                                // Shares the raw text through the system chooser; a link without
                                // text does nothing.
                                shareText(text);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while handling, such as a JSONException from put or an encoding
            // error, are logged, and the method still returns true.
            CrashReporter.logException(e);
        }
        return true;
    }

    /**
     * Only "false" in any case hides the close control and calls onCloseRequested; a missing or
     * other value leaves closeHidden as it was.
     */
    protected void handleShowClose(Uri uri) {
        String showCloseParam = uri.getQueryParameter("show_close");

        if (!StringUtils.isBlank(showCloseParam) && showCloseParam.equalsIgnoreCase("false")) {
            closeHidden = true;
            onCloseRequested();
        }
    }

    private void shareText(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, ResourceUtils.getString(R.string.share_via)));
    }

    /**
     * Because of getBooleanQueryParameter, screen_action=0 or screen_action=false also yields the
     * default.
     */
    private String getScreenAction(Uri uri, String defaultValue) {
        if (uri.getBooleanQueryParameter("screen_action", false)) {
            return uri.getQueryParameter("screen_action");
        }
        return defaultValue;
    }

    private void showPartners(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        Intent intent = new Intent(this, RedPartnerRestaurantsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * With status "success" (any case), OK tracks the close, restarts Home as the only task and
     * finishes this screen; for any other status OK does nothing here. Dismissal of the same
     * dialog is handled in createDialog.
     */
    public void showCancelMembershipDialog(final String title, String message, final String status) {
        final RefreshClickListener listener = new RefreshClickListener() {
            @Override
            public void onClick(View next) {
                if ("success".equalsIgnoreCase(status)) {
                    RedBaseActivity.this.trackEvent("red_cancel_membership_dialog_closed");
                    RedBaseActivity.this.startActivity(new Intent(RedBaseActivity.this, Home.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    RedBaseActivity.this.finish();
                }
            }
        };

        final ShowcaseData showcaseData = new ShowcaseData();
        showcaseData.setTitle(title);
        showcaseData.setDescription(message);
        showcaseData.setAction1Text(ResourceUtils.getString(R.string.ok));
        showcaseData.setAction1Color(ResourceUtils.getColor(R.color.color_red));
        showcaseData.setAction1Listener(listener);

        showBannerDialog(status, showcaseData);
    }

    /**
     * Loads the banner at full screen width with height in a 513:960 ratio; for example, a width
     * of 1080 gives (int) 577.125 = 577. The dialog is shown whether or not the bitmap loads.
     */
    void showBannerDialog(final String action, final ShowcaseData showcaseData) {
        new ImageLoader.BitmapLoadListener() {
            @Override
            protected void onBitmapLoaded(Bitmap bitmap, int imageId) {
                Drawable bannerDrawable = new BitmapDrawable(ResourceUtils.getResources(), bitmap);
                RedBaseActivity.this.createDialog(action, showcaseData, bannerDrawable).show();
            }

            @Override
            protected void onBitmapFailed(int imageId) {
                RedBaseActivity.this.createDialog(action, showcaseData, null).show();
            }
        }.load(this, R.drawable.red_banner,
                UiUtils.getScreenWidth(this),
                (int) (UiUtils.getScreenWidth(this) * 513f / 960f), 0);
    }

    /**
     * On dismissal with action "success" (any case), the screen tracks the dismiss, opens Home on
     * a cleared task and finishes; other actions dismiss silently.
     */
    @NonNull
    Dialog createDialog(final String action, ShowcaseData showcaseData, Drawable bannerDrawable) {
        Dialog dialog = ShowcaseDialog.showShowcase(RedBaseActivity.this, ResourceUtils.getDrawable(R.drawable.red_banner), showcaseData);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if ("success".equalsIgnoreCase(action)) {
                    RedBaseActivity.this.trackEvent("red_cancel_membership_dialog_dismiss");
                    RedBaseActivity.this.startActivity(new Intent(RedBaseActivity.this, Home.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    RedBaseActivity.this.finish();
                }
            }
        });
        return dialog;
    }

    /**
     * Forwards page events to webViewCallback and records them in analytics. Link navigations go
     * through handleUrl, which always returns true, so the WebView never follows a link on its
     * own.
     */
    protected class RedWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Does not call super, so the request is not cancelled.
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start is logged with the URL as its label.
            webViewCallback.notifyPageStarted(view, url, favicon);
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setEvent("RedWebViewLoadStarted")
                    .setLabel(url)
                    .build());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webViewCallback.notifyPageFinished(view, url);
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setEvent("RedWebViewLoadFinished")
                    .setLabel(url)
                    .build());
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The default implementation hands main-frame errors to the older callback below, which
            // reports them too.
            if (!request.isForMainFrame()) {
                super.onReceivedError(view, request, error);
            }
            // The error code goes into the analytics label as a decimal string, for example -2
            // becomes "-2".
            int errorCode = error.getErrorCode();
            CharSequence description = error.getDescription();
            Uri failingUri = request.getUrl();
            String method = request.getMethod();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webViewCallback.notifyError(errorCode, description, failingUri.toString(), method);
            }
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setEvent("RedWebViewError")
                    .setLabel(String.valueOf(errorCode))
                    .setDescription(description.toString())
                    .setUrl(failingUri.toString())
                    .setMethod(method)
                    .build());
        }

        /**
         * Older error callback. It has no request method, so "" is sent to both the listener and
         * analytics.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webViewCallback.notifyError(errorCode, description, failingUrl, "");
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .setEvent("RedWebViewError")
                    .setLabel(String.valueOf(errorCode))
                    .setDescription(description)
                    .setUrl(failingUrl)
                    .setMethod("")
                    .build());
        }
    }

    /**
     * Every event is sent with the same page name and "button_tap" type, plus this screen's
     * trigger identifier.
     */
    protected void trackEvent(String event) {
        AnalyticsTracker.track(event, "red_webview_page", triggerIdentifier, "", "button_tap");
    }

    @Override
    protected void onDestroy() {
        UserLoginNotifier.unregister(this);
        super.onDestroy();
    }

    /**
     * Receives plan_id and plan_amount as strings, each present only when the link carried it.
     */
    protected abstract void showPayment(JSONObject jsonObject);

    /**
     * Called by the renewal banner's OK action and by its dismissal.
     */
    protected abstract void onDialogDismissed();

    /**
     * Called by handleShowClose right after closeHidden is set to true.
     */
    protected abstract void onCloseRequested();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void userHasLoggedIn() {
        loadConfig();
    }

    private void loadConfig() {
        new RedConfigTask(this);
    }

    /**
     * Fires only for URLs containing one of the two purchase paths; for example,
     * .../webview/red/subscription?x=1 sends both events, and a blank URL sends none.
     */
    protected void trackPurchasePage(String url) {
        if (!StringUtils.isBlank(url) && (url.contains("webview/gold/coming_soon") || url.contains("webview/red/subscription"))) {
            EventTracker.trackAppEventDefault("RedPurchasePageLoaded");
            Analytics.trackEvent("RedPlanPageLoaded");
        }
    }

    /**
     * With a token and no fetch in flight, it requests the chat config; onAPICallFinished then
     * opens the conversation screen. Without a token it opens login, and the chat is not resumed
     * after login here.
     */
    private void openChat() {
        if (AppUtils.hasAccessToken()) {
            if (!apiCallInProgress) {
                ChatConfigLoader.fetchChatConfig(getApplicationContext(), RedBaseActivity.this, ChatType.RED);
            }
        } else {
            AppUtils.openLoginScreen(false, this);
        }
    }

    @Override
    public void onAPICallStarted(ChatType chatType) {
        apiCallInProgress = true;
    }

    @Override
    public void onAPICallFinished(ChatType chatType) {
        apiCallInProgress = false;
        // Clears the in-flight flag first, so a later tap can fetch again even if the activity has
        // become invalid and the conversations are not shown.
        if (!DeviceUtils.isActivityInvalid(this)) {
            try {
                Hotline.showConversations(getApplicationContext(), RedSupportChat.getConversationOptions());
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * True only for RESULT_OK with a non-null intent whose screen_action extra equals "close" in
     * any case. For example, RESULT_CANCELED with "close" is false.
     */
    protected boolean isCloseResult(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK
                && data != null
                && data.hasExtra("screen_action")
                && !StringUtils.isBlank(data.getStringExtra("screen_action"))
                && data.getStringExtra("screen_action").equalsIgnoreCase("close");
    }
}
