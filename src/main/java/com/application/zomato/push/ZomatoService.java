/*
 * Handles GCM intents on the IntentService worker thread. Data messages with a "Notification" or
 * "NewsFeed" key carry a base64, zlib-compressed payload, with its uncompressed length in
 * "length". They are decoded and parsed, then shown, passed to the ordering SDK or broadcast
 * locally. Other data messages go to Hotline when Hotline recognises them. pendingNotifications
 * and notificationCount are static, so they last across intents within the process, and an
 * UPDATE_NOTIFICATION_STATUS push resets them.
 */
package com.application.zomato.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.application.zomato.app.AppUtils;
import com.application.zomato.model.SocialFeedResponse;
import com.freshdesk.hotline.Hotline;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.resources.models.TabNotification;

import java.util.ArrayList;
import java.util.zip.Inflater;

import org.json.JSONObject;

/**
 * This class is used to start IntentService on the basis of GCM intents. We check the type of message filter them accordingly.
 * Notification and news feed messages are handled here, other messages are passed on to Hotline.
 */
public class ZomatoService extends IntentService {
    private static final String TAG = ZomatoService.class.getSimpleName();
    /**
     * Shared by all service instances in the process; in this class it is only cleared.
     */
    public static ArrayList<TabNotification> pendingNotifications = new ArrayList<>();
    /**
     * Sent with every gcm-push-notification broadcast; in this class it is only reset to 0.
     */
    public static int notificationCount = 0;
    public static TabNotification tabNotification = new TabNotification();
    public static TabNotification orderNotification = new TabNotification();
    public static TabNotification deliveryNotification = new TabNotification();
    public static boolean initialized = false;
    private SharedPreferences preferences;
    public Context context = this;
    public ZomatoService() {
        super("GcmIntentService");
    }

    /**
     * Inflates at most outputLength bytes, so a longer payload is cut off at that length; corrupt
     * input is logged and gives null. end() in finally frees the inflater's native memory on every
     * path.
     */
    public static String decompress(byte[] input, int outputLength) {
        // Decompress the bytes
        Inflater decompresser = new Inflater();
        try {
            decompresser.setInput(input, 0, input.length);
            byte[] result = new byte[outputLength];
            int resultLength = decompresser.inflate(result);

            // Decode the bytes into a String
            String outputString = new String(result, 0, resultLength, "UTF-8");
            return outputString;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return null;
        } finally {
            decompresser.end();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        AppUtils.logDebug(TAG, "Intent Recieved");
        String messageType = gcm.getMessageType(intent);
        preferences = this.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        // Intents with no extras are not dispatched but still reach the wakeful-intent completion
        // below.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                AppUtils.logDebug("Send error:",
                        extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                AppUtils.logDebug(
                        "Deleted messages on server:", extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // A message with both keys is treated as a notification, because "Notification" is
                // checked first.
                if (extras.containsKey("Notification")) {
                    sendNotification(extras);
                } else if (extras.containsKey("NewsFeed")) {
                    sendNewsFeedNotification(extras);
                } else {
                    /* If it's Hotline notification, pass it to Hotline SDK to process */
                    try {
                        final Hotline hotline = Hotline.getInstance(getApplicationContext());
                        // Only messages that Hotline recognises are handed over; anything else is
                        // dropped without a log.
                        if (hotline != null && Hotline.isHotlineNotification(intent)) {
                            hotline.handleGcmMessage(intent);
                        }
                    } catch (Throwable ex) {
                        CrashReporter.logException(ex);
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNewsFeedNotification(Bundle extras) {
        String NewsFeed = extras.getString("NewsFeed");
        String lengthString = extras.getString("length");
        AppUtils.logDebug("sendNotificationToNewsFeed", NewsFeed);
        try {
            // A missing or non-numeric length throws here and is logged, and no broadcast is sent.
            int length = Integer.parseInt(lengthString);

            // payload comes in base64 encoded after compression.
            byte[] dataBase64Decoded = Base64.decode(NewsFeed, Base64.DEFAULT);
            // A null from decompress makes the JSONObject constructor throw, and the catch below
            // logs it.
            String data = decompress(dataBase64Decoded, length);
            AppUtils.logDebug("GCM sendNotificationToNewsFeed after g unzip ", data);
            JSONObject jsonObject = new JSONObject(data);
            SocialFeedResponse newsFeedCollection = NewsFeedParser.parseNewsFeed(jsonObject);
            // Notify local listeners that a news feed update has been received
            Intent intent = new Intent("gcm-push-newsfeed");
            intent.putExtra("newsFeedCollection", newsFeedCollection);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            AppUtils.logDebug("gcm - broadcast", "broadcast sent");
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Parses a notification push, shows or dispatches it and broadcasts the notification count.
     */
    private void sendNotification(Bundle extras) {
        String notificationJsonString = extras.getString("Notification");
        String lengthString = extras.getString("length");
        String command = extras.getString("command");
        AppUtils.logDebug(TAG, "sendNotification " + notificationJsonString);
        try {
            // As for news feeds, a missing or bad length ends handling here, so no count broadcast
            // is sent.
            int length = Integer.parseInt(lengthString);
            String data = "";
            // payload comes in base64 encoded after compression.
            byte[] dataBase64Decoded = Base64.decode(notificationJsonString, Base64.DEFAULT);
            data = decompress(dataBase64Decoded, length);
            AppUtils.logDebug(TAG, "GCM sendNotification after g unzip " + data);
            AppUtils.logDebug(TAG, "command " + command);
            PushNotificationHelper pnh = new PushNotificationHelper(context);
            // send notification object to the helper and display the notification
            if (command.equals("push")) {

                /*    This is to prevent notifications with "null" content.
                 */
                if (data != null && !data.equals("null")) {
                    // The status marker is accepted with or without surrounding quotes and only
                    // clears the shared state; no notification is parsed.
                    if (data.equalsIgnoreCase("\"UPDATE_NOTIFICATION_STATUS\"")
                            || data.equalsIgnoreCase("UPDATE_NOTIFICATION_STATUS")) {
                        clearPendingNotifications();
                    } else {
                        JSONObject json = null;
                        json = new JSONObject(data);
                        TabNotification tab_notification = null;
                        if (json != null) {
                            tab_notification = NotificationParser.parse(json, command);
                        }
                        // Delivery unavailability notifications are not shown
                        if (tab_notification != null && tab_notification.getTemplateText() != null
                                && tab_notification.getTemplateText().trim().length() > 0
                                && (tab_notification.getType() == null
                                || !tab_notification.getType().equals("DELIVERY_UNAVAILABLE"))) {
                            if (tab_notification.getTabType() != null
                                    && tab_notification.getTabType().trim().length() > 0
                                    && tab_notification.getTabType().equals(
                                    "delivery")) {
                                // An order-placed delivery push neither vibrates nor raises a
                                // notification, but it still reaches pushReceived below.
                                if (!"DELIVERY_ORDER_PLACED".equals(
                                        tab_notification.getType())) {
                                    try {
                                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(300);
                                    } catch (Exception ex) {
                                        CrashReporter.logException(ex);
                                    }
                                    OrderSDK.getInstance().generateNotification(tab_notification);
                                }
                            } else {
                                pnh.showWithImage(tab_notification);
                            }
                        }
                        // Every delivery notification goes to the ordering SDK here, including
                        // ones filtered out above.
                        if (tab_notification != null && tab_notification.getTabType() != null
                                && tab_notification.getTabType().trim().length() > 0
                                && tab_notification.getTabType().equals("delivery")) {
                            boolean isFragmentShowing = OrderSDK.getInstance().pushReceived(tab_notification,
                                    this);

                            AppUtils.logDebug("gcm - broadcast check",
                                    "sendBroadcast " + isFragmentShowing);
                            if (isFragmentShowing) {
                                ZUtil.sendTabBroadcast(this, tab_notification);
                                AppUtils.logDebug("gcm - broadcast", "tab broadcast sent");
                            }
                        }
                    }
                }
            } else if (command.equals("pop")) {
                String id = extras.getString("group_id");
                // pop dismisses the notification whose id comes from the group_id extra.
                pnh.dismissNotification(id);
            }
            // Notify local listeners that a notification has been received
            Intent intent = new Intent("gcm-push-notification");
            // The count broadcast goes out after push, pop or any other command, as long as
            // nothing above threw.
            intent.putExtra("notification_count", notificationCount);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    private void clearPendingNotifications() {
        // Clears the list and the count together so the count broadcast after this push reports 0.
        pendingNotifications.clear();
        notificationCount = 0;
    }
}
