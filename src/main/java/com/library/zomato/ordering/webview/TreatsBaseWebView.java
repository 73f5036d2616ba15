/*
 * Base activity for web screens. It intercepts http(s) links to known hosts and turns their query
 * parameters into app actions: opening a deeplink, opening another web screen for a landing page,
 * or starting a plan purchase. Subclasses route their web view's link callback into
 * overRideUrlAction. A purchase needs positive plan and duration IDs, kept in fields. When the
 * user is logged out, login starts with request code 10, and onActivityResult retries the purchase
 * with the stored IDs after RESULT_OK.
 */
package com.library.zomato.ordering.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.treats.TreatsPaymentsActivity;
import com.library.zomato.ordering.treats.TreatsPaymentsFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

public class TreatsBaseWebView extends ZToolBarActivity {

    static final String WEBVIEW_TREATS_ACTION_BUY_PLAN = "buy_treats_plan";
    static final String WEBVIEW_TREATS_QUERY_PLAN_ID = "plan_id";
    static final String WEBVIEW_TREATS_QUERY_DURATION_ID = "duration_id";

    /**
     * Set only from buy-plan links and kept across the login round trip. Both default to 0, which
     * blocks purchase until a link supplies positive values.
     */
    int planId, durationId;

    /**
     * Copies the URI's url and navigation-bar title query values into the url and title extras
     * that the web activities read in onCreate. ZUtil chooses the target class from the URI.
     */
    public static void startTreatsWebViewActivity(@NonNull Uri uri, @NonNull Activity activity) {
        Intent intent = new Intent(activity, ZUtil.getClassForWebViewNavigationType(uri));

        intent.putExtra("url", uri.getQueryParameter("url"));
        intent.putExtra("title", uri.getQueryParameter(TreatConstants.QUERY_PARAMETER_WEBVIEW_TITLE));
        activity.startActivity(intent);

    }

    /**
     * Returns true when the app consumed the link and false otherwise. Non-http(s) schemes, other
     * hosts and links with no handled parameter give false. So does any exception, such as a
     * non-numeric plan_id reaching Integer.parseInt.
     */
    public boolean overRideUrlAction(String url) {
        try {
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                String host = uri.getHost();
                if ("www.zomato.com".equalsIgnoreCase(host)
                        || "zomato.com".equalsIgnoreCase(host)
                        || (ApiClient.isAuthEnabled()
                        && ApiClient.getBaseUrl().contains(host))) {

                    // Checks run in a fixed order: deeplink, then landing_page, then action.
                    // getBooleanQueryParameter treats a parameter as absent when it is missing or
                    // equals false or 0, so deeplink=0 skips this branch.
                    boolean isDeeplink = uri.getBooleanQueryParameter("deeplink", false);
                    if (isDeeplink) {
                        String deeplinkUri = uri.getQueryParameter("deeplink");
                        if (!StringUtils.isBlank(deeplinkUri)) {
                            byte[] utf8 = deeplinkUri.getBytes("UTF-8");
                            deeplinkUri = new String(utf8, "UTF-8");
                            Activity activity = this;
                            DeviceUtils.openDeeplink(activity, deeplinkUri);
                        }

                        // Returns true even when the deeplink value is blank, so such a link is
                        // consumed without opening anything.
                        return true;
                    }

                    boolean isLandingPage = uri.getBooleanQueryParameter("landing_page", false);
                    if (isLandingPage) {
                        String landing_page = uri.getQueryParameter("landing_page");
                        String title = "";
                        boolean isTitle = uri.getBooleanQueryParameter(TreatConstants.QUERY_PARAMETER_WEBVIEW_TITLE, false);
                        // The title is read only when its parameter is present and not false or 0,
                        // and it is URL-decoded like the landing page.
                        if (isTitle)
                            title = StringUtils.urlDecode(uri.getQueryParameter(TreatConstants.QUERY_PARAMETER_WEBVIEW_TITLE));

                        if (!StringUtils.isBlank(landing_page)) {
                            landing_page = StringUtils.urlDecode(landing_page);
                            Intent intent = new Intent(TreatsBaseWebView.this, ZUtil.getClassForWebViewNavigationType(uri));
                            intent.putExtra("url", landing_page);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        }

                        return true;
                    }

                    boolean hasActionSet = uri.getBooleanQueryParameter("action", false);
                    if (hasActionSet) {
                        String action = uri.getQueryParameter("action");
                        if (!StringUtils.isBlank(action)) {
                            // For example, action=buy_treats_plan&plan_id=3&duration_id=2 sets
                            // planId 3 and durationId 2 and starts the purchase. A missing ID
                            // keeps its earlier value, and any other non-blank action is consumed
                            // with no effect.
                            if (WEBVIEW_TREATS_ACTION_BUY_PLAN.equalsIgnoreCase(action)) {
                                if (uri.getBooleanQueryParameter(WEBVIEW_TREATS_QUERY_PLAN_ID, false))
                                    planId = Integer.parseInt(uri.getQueryParameter(WEBVIEW_TREATS_QUERY_PLAN_ID));

                                if (uri.getBooleanQueryParameter(WEBVIEW_TREATS_QUERY_DURATION_ID, false))
                                    durationId = Integer.parseInt(uri.getQueryParameter(WEBVIEW_TREATS_QUERY_DURATION_ID));

                                purchaseTreatsPlan();
                            }

                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code passed to initiateLoginForResult below, so a successful login
        // resumes the pending purchase.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                purchaseTreatsPlan();
            }
        }
    }

    private void purchaseTreatsPlan() {
        // Does nothing unless both IDs are positive.
        if (planId > 0 && durationId > 0) {
            if (ZUtil.isUserLoggedIn(this)) {
                Intent intent = new Intent(TreatsBaseWebView.this, TreatsPaymentsActivity.class);
                intent.putExtra(TreatsPaymentsFragment.PLAN_ID, planId);
                intent.putExtra(TreatsPaymentsFragment.DURATION_ID, durationId);
                startActivity(intent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("source", "TreatsWebView");
                OrderSDK.getInstance().initiateLoginForResult(this, 10, bundle);
            }
        }
    }
}
