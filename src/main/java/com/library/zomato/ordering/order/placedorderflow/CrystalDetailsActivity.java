/*
 * Shows the placed-order web page for one tab id and turns special links from that page into
 * native actions. onCreate reads the tabId and fromRatingFlow extras, registers the JavaScript
 * bridge and builds the page URL. overrideUrlAction then inspects each navigation and, for allowed
 * hosts, opens deep links, the order details screen or the support chat. onResume and onPause
 * start and stop the page's polling once it has loaded, and finish always reports a result asking
 * the parent to close.
 */
package com.library.zomato.ordering.order.placedorderflow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineMessage;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.webview.ZomatoBaseWebViewObservableToolBarActivity;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.resources.utils.DeviceUtils;

/**
 * Placed order queries activity.
 * Crystal WebView Experience
 * Only web view specific functionality here
 */

public class CrystalDetailsActivity extends ZomatoBaseWebViewObservableToolBarActivity {

    static final String WEBVIEW_CRYSTAL_QUERY_TAB_ID = "tab_id";

    static final String WEBVIEW_ACTION_VIEW_ORDER_DETAILS = "order_details";
    static final String WEBVIEW_ACTION_OPEN_CHAT = "open_chat";
    static final String WEBVIEW_ACTION_OPEN_CHAT_WITH_MESSAGE = "open_chat_with_message";
    static final String WEBVIEW_QUERY_OPEN_CHAT_TAG = "chat_tag";
    static final String WEBVIEW_QUERY_OPEN_CHAT_MESSAGE = "chat_message";

    /**
     * Stays empty when no tabId extra is given, and then no page is loaded.
     */
    String mTabId = "";
    boolean mCrystalRatingFlow = false;
    String mURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("tabId")) {
                mTabId = bundle.getString("tabId", "");
            }

            if (bundle.containsKey("fromRatingFlow")) {
                mCrystalRatingFlow = bundle.getBoolean("fromRatingFlow", false);
            }
        }

        addJSInterface(new CrystalWebInterface(this));


        // With auth enabled the URL starts with no host, so only the path and query remain.
        // Otherwise the fixed web host is prefixed.
        if (ApiClient.isAuthEnabled()) {
            mURL = "";
        } else {
            mURL = "https://www.ordering.example/";
        }

        // The tab id is appended as given. Tab ABC in the rating flow yields
        // webview/o2/crystal?tab_id=ABC&rating_flow=1 after the host part.
        mURL += "webview/o2/crystal?tab_id=" + mTabId;
        if (mCrystalRatingFlow) {
            mURL += "&rating_flow=1";
        }

        if (!StringUtils.isBlank(mTabId)) {
            passDataAndLoadWebView(mURL, ResourceUtils.getString(R.string.order_details));
        }
    }

    @Override
    protected boolean overrideUrlAction(String url) {
        // Returns true only when a deeplink or a non-blank action is handled. Any other URL, and
        // any exception (logged to the crash reporter), returns false.
        try {
            Uri response = Uri.parse(url);
            if ("http".equals(response.getScheme()) || "https".equals(response.getScheme())) {

                String host = response.getHost();

                // Only the two fixed hosts are accepted, or the host of the base URL when auth is
                // enabled.
                if ("www.ordering.example".equalsIgnoreCase(host) || "ordering.example".equalsIgnoreCase(host) || (ApiClient.isAuthEnabled() && host != null && host.equalsIgnoreCase(Uri.parse(ApiClient.getBaseUrl()).getHost()))) {

                    // getBooleanQueryParameter is false when the parameter is missing or its value
                    // is false or 0, so here it acts as a presence test. A deeplink is checked
                    // before action and wins when both are present.
                    if (response.getBooleanQueryParameter("deeplink", false)) {
                        String deepLink = response.getQueryParameter("deeplink");
                        if (!StringUtils.isBlank(deepLink)) {

                            byte[] deepLinkBytes = deepLink.getBytes("UTF-8");
                            DeviceUtils.openDeepLink(this, new String(deepLinkBytes, "UTF-8"));
                        }
                        // A deeplink parameter that is present but blank is still reported as
                        // handled.
                        return true;

                    } else if (response.getBooleanQueryParameter("action", false)) {
                        String action = response.getQueryParameter("action");
                        if (!StringUtils.isBlank(action)) {
                            if (WEBVIEW_ACTION_VIEW_ORDER_DETAILS.equalsIgnoreCase(action)) { //view order details
                                if (response.getBooleanQueryParameter(WEBVIEW_CRYSTAL_QUERY_TAB_ID, false)) {
                                    String tabId = response.getQueryParameter(WEBVIEW_CRYSTAL_QUERY_TAB_ID);
                                    if (!StringUtils.isBlank(tabId)) {

                                        // The order screen receives the tab id, a webview source
                                        // tag and hideStatus set to true.
                                        Intent i = new Intent(CrystalDetailsActivity.this, PlacedOrderActivity.class);
                                        i.putExtra("tabId", tabId);
                                        i.putExtra("source", "webview");
                                        i.putExtra("hideStatus", true);
                                        startActivity(i);
                                    }
                                }
                            } else if (WEBVIEW_ACTION_OPEN_CHAT.equalsIgnoreCase(action)) { //open chat with orderTag

                                String orderTag = StringUtils.urlDecode(response.getQueryParameter(WEBVIEW_QUERY_OPEN_CHAT_TAG));
                                openChat(orderTag);
                            } else if (WEBVIEW_ACTION_OPEN_CHAT_WITH_MESSAGE.equalsIgnoreCase(action)) { //send the message, then open chat with its tag

                                String cannedReasonTag = response.getQueryParameter(WEBVIEW_QUERY_OPEN_CHAT_TAG);
                                String cannedMessage = response.getQueryParameter(WEBVIEW_QUERY_OPEN_CHAT_MESSAGE);
                                // The canned message is sent with its tag only when both are
                                // non-blank. The chat opens in either case, and openChat falls
                                // back to the general order options when the tag is blank.
                                if (!StringUtils.isBlank(cannedMessage) && !StringUtils.isBlank(cannedReasonTag)) {
                                    String message = StringUtils.urlDecode(cannedMessage);
                                    Hotline.sendMessage(this, new HotlineMessage().setTag(cannedReasonTag).setMessage(message));

                                    openChat(cannedReasonTag);
                                } else {
                                    openChat(cannedReasonTag);
                                }
                            }
                            // Any non-blank action counts as handled, including one that matches
                            // none of the three known names.
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }

        return false;
    }

    private void openChat(String orderTag) {
        if (!StringUtils.isBlank(orderTag)) {
            Hotline.showConversations(this, ZUtil.getConversationOptions(orderTag));
        } else {
            Hotline.showConversations(this, ZUtil.getOrderConversationOptions());
        }
    }

    @Override
    public void finish() {
        // Every close, including back navigation, sets RESULT_OK with killParent true for the
        // calling activity.
        Bundle bundle = new Bundle();
        bundle.putBoolean("killParent", true);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling calls go out only after the page has loaded at least once.
        if (hasWebViewLoadedBefore()) {
            triggerJS("startPolling();");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasWebViewLoadedBefore()) {
            triggerJS("stopPolling();");
        }
    }

    /**
     * Opens a new crystal screen when launched with a different tab id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("tabId") && !StringUtils.isBlank(bundle.getString("tabId", ""))) {
            String tabId = bundle.getString("tabId", "");
            // Only a different, non-blank tab id starts a fresh instance, carrying the new tab id
            // and any group_id. This instance's mTabId is not changed, and the same tab id does
            // nothing.
            if (!mTabId.equals(tabId)) {
                Intent crystalIntent = new Intent(getApplicationContext(), CrystalDetailsActivity.class);
                crystalIntent.putExtra("tabId", tabId);


                if (bundle.containsKey("group_id") && bundle.get("group_id") != null) {
                    crystalIntent.putExtra("group_id", bundle.getString("group_id", ""));
                }
                startActivity(crystalIntent);
            }

        }
        super.onNewIntent(intent);
    }
}
