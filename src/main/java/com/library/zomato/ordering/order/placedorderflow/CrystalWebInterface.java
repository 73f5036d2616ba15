/*
 * Exposes methods to the crystal page's JavaScript; each does nothing when the context is null.
 * The page uses them to show toasts, report order status and ratings, close the host screen and
 * signal a plan status change. A status report is both broadcast locally as a tab notification and
 * saved to the tab store.
 */
package com.library.zomato.ordering.order.placedorderflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.library.zomato.ordering.api.UploadManager;
import com.library.zomato.ordering.order.OrderingTabStore;
import com.zomato.resources.models.TabNotification;

public class CrystalWebInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    CrystalWebInterface(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        if (mContext != null) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }


    @JavascriptInterface
    public void orderStatusUpdated(String orderTab, int status, int deliveryStatus) {
        if (mContext != null) {
            TabNotification tabNotification = new TabNotification();
            tabNotification.setTab("delivery");
            tabNotification.setUrl("ordering://delivery/" + orderTab);
            // Statuses 7 and 8 mark the notification as declined, and 1 marks it as placed. Any
            // other status leaves the type unset, but the notification is still broadcast and the
            // status still saved.
            if (status == 8 || status == 7) {
                tabNotification.setNotificationType("DELIVERY_ORDER_DECLINED");
            }
            if (status == 1) {
                tabNotification.setNotificationType("DELIVERY_ORDER_PLACED");
            }


            Intent intent = new Intent("gcm-push-tab-notification");
            intent.putExtra("tabNotification", tabNotification);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


            // The broadcast goes out before the status and the delivery status are stored.
            OrderingTabStore tabStore = new OrderingTabStore(mContext);
            tabStore.updateTabStatus(orderTab, status);

            tabStore.updateDeliveryStatus(orderTab, deliveryStatus);
        }
    }


    @JavascriptInterface
    public void orderRated(String orderTab, int rating) {
        if (mContext != null) {
            // The tab and rating arguments are not used; only the fixed callback code is sent.
            UploadManager.sendCallbacks(2401);
        }
    }

    /** Closes the activity hosting the web view */
    @JavascriptInterface
    public void closeWebView() {
        // The cast requires the context to be an Activity, which holds because the crystal
        // activity passes itself.
        if (mContext != null) {
            ((Activity) mContext).finish();
        }
    }

    /** Currently does nothing */
    @JavascriptInterface
    public void updateZomatoCredits() {
        if (mContext != null) {
        }

    }

    /** Broadcasts that the plan purchase status changed */
    @JavascriptInterface
    public void refreshPlanStatus() {
        if (mContext != null) {

            Intent intent = new Intent("LOCAL_BROADCAST_PLAN_PURCHASE_STATUS_CHANGED");
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        }

    }
}
