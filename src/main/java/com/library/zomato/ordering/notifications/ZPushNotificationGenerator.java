/*
 * Builds and posts delivery push notifications from a parsed TabNotification. generateNotification
 * stores the model and, when an image URL is set, loads the image first; each load outcome then
 * calls showNotification. showNotification reports receipt when a group id is set, and it posts a
 * notification only for tab type "delivery". It always posts under the fixed
 * ONLINE_ORDERING_NOTIFICATION_ID, so each notification replaces the last. Tapping opens
 * DeepLinkRouter with the target URI. Two order states are made sticky and get an alarm that
 * cancels them later. notificationObject, mNotificationImage and retryCount are per-instance state
 * shared by these steps.
 */
package com.library.zomato.ordering.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

public class ZPushNotificationGenerator {

    Context context;
    public static final String NOTIFICATION_IS_DELIVERED_ACTION_TEXT = "DELIVERY_CRYSTAL_ORDER_UPDATE";
    /**
     * The same id is cancelled by DeepLinkRouter and passed to the self-cancel alarm.
     */
    public static final int ONLINE_ORDERING_NOTIFICATION_ID = 300;
    /**
     * Stays null unless the image load completes, and the big-picture style is used only when it
     * is set.
     */
    Bitmap mNotificationImage;
    Notification mNotification;
    int width;

    /**
     * Counts tracking retries across this instance and is reset to 0 on a successful report.
     */
    int retryCount = 0;
    TabNotification notificationObject;
    private SharedPreferences prefs;

    public ZPushNotificationGenerator(Context context) {
        this.context = context;
    }

    public void generateNotification(TabNotification notification) {
        prefs = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        notificationObject = notification;
        if (!StringUtils.isBlank(notification.getImageUrl())) {
            // showNotification runs after failure, cancellation or success, so a broken image only
            // costs the picture, never the notification.
            ImageLoader.loadImage(notification.getImageUrl(), new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(View view) {
                    mNotificationImage = null;
                }

                @Override
                public void onLoadingFailed(View view, FailReason failReason) {
                    showNotification();
                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {
                    mNotificationImage = bitmap;
                    showNotification();
                }

                @Override
                public void onLoadingCancelled(View view) {
                    showNotification();
                }
            });
        } else {
            showNotification();
        }
    }

    private void showNotification() {
        TabNotification notification = notificationObject;
        if (notification != null) {
            // Receipt is reported before the tab type check, so notifications of other tab types
            // are tracked even though none is shown.
            if (notification.getGroupId() != null && !"".equals(notification.getGroupId())) {
                trackNotification(notification.getGroupId());
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setSmallIcon(OrderSDK.getInstance().getNotification_icon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        OrderSDK.getInstance().getApp_icon()))
                .setContentTitle(StringUtils.isBlank(notification.getTitle()) ?
                        ResourceUtils.getString(R.string.ordersdk_zomato) :
                        notification.getTitle())
                .setOnlyAlertOnce(true).setTicker(parseStringForNotification(notification));
        // The match is exact and case-sensitive, and any other tab type posts nothing.
        if (notification.getTabType() != null && notification.getTabType().trim().length() > 0
                && notification.getTabType().equals("delivery")) {
            builder.setContentText(parseStringForNotification(notification));
            // Without a target, no tap action is attached.
            if (notification.getTarget() != null && notification.getTarget().trim().length() > 0) {
                Intent intent = getPushNotificationIntentToDeeplinkRouter(notification);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setContentIntent(contentIntent);
            }

            // Expanded styles, priority and defaults are set only on API 16 and above. Older
            // devices get just the title, text and ticker.
            if (Build.VERSION.SDK_INT >= 16) {
                if (mNotificationImage != null && notification.getImage() != null &&
                        notification.getImage().trim().length() > 0) {
                    // The picture style needs both a loaded bitmap and a non-blank image field.
                    // Otherwise the full summary is shown as expandable text.
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(mNotificationImage)
                            .setSummaryText(parseStringForNotification(notification)));
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(parseStringForNotification(notification)));
                }
                builder.setPriority(Notification.PRIORITY_MAX);
                // DEFAULT_ALL turns on the system sound, vibration and lights.
                builder.setDefaults(Notification.DEFAULT_ALL);
            }

            mNotification = builder.build();

            // A null getAction() matches neither. These two actions (compared case-insensitively)
            // give a sticky notification that cannot be swiped away, and an alarm clears it after
            // 5 * 60 * 1000 = 300000 ms. All others clear on tap.
            if (!"WAITING_FOR_RESTAURANT".equalsIgnoreCase(notification.getAction()) &&
                    !"DELIVERY_ORDER_PLACED".equalsIgnoreCase(notification.getAction())) {
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                thisNotificationWillSelfDistructIn(5 * 60 * 1000, ONLINE_ORDERING_NOTIFICATION_ID);
            }

            // Posting under one fixed id replaces any earlier ordering notification instead of
            // stacking them.
            manager.notify(ONLINE_ORDERING_NOTIFICATION_ID, mNotification);
        }
    }

    private void trackNotification(String notification_id) {
        fireNotificationTrackingAsync(notification_id, NotificationReceivedAsync.ACTION_RECEIVED);
    }

    /**
     * On failure the task fires itself again until retryCount reaches 3. If every attempt fails,
     * the count goes 0, 1, 2 and then 3, so at most four requests are sent. A result of "success"
     * in any case stops the retries and resets the count. The default {""} from a thrown request
     * counts as a failure.
     */
    private void fireNotificationTrackingAsync(final String groupID, final String actionString) {
        new NotificationReceivedAsync(groupID, actionString) {

            @Override
            protected void onFinish(Object[] results) {
                if (results != null && results.length > 0 && ((String) results[0]).equalsIgnoreCase(SUCCESS)) {
                    retryCount = 0;
                } else if (retryCount < 3) {
                    fireNotificationTrackingAsync(groupID, actionString);
                    retryCount++;
                }
            }
        }.startAsync();
    }

    /**
     * Joins the summary with every "|" removed: "Order|placed" gives "Orderplaced". The summary
     * may be null. A null notification or summary gives "".
     */
    public static String parseStringForNotification(TabNotification notification) {
        String str = "";
        if (notification != null && notification.getSummary() != null) {
            ZUtil.ZLog("NotificationSummary", notification.getSummary());
            // The pipe is escaped because split takes a regex, in which a bare "|" means
            // alternation. Trailing empty pieces are dropped, which changes nothing because they
            // are empty.
            String[] split = notification.getSummary().split("\\|");
            for (int i = 0; i < split.length; i++) {
                str += split[i];
            }
        }
        return str;
    }

    /**
     * The extras match those DeepLinkRouter reads: "uri" for routing, "group_id" for tracking and
     * "zpush" to mark a push launch.
     */
    public Intent getPushNotificationIntentToDeeplinkRouter(TabNotification notification) {
        Intent detailsIntent = new Intent(context, DeepLinkRouter.class);
        detailsIntent.putExtra("isSourceInApp", true);
        detailsIntent.putExtra("uri", notification.getTarget());
        detailsIntent.putExtra("group_id", notification.getGroupId());
        detailsIntent.putExtra("zpush", true);
        return detailsIntent;
    }

    public void removeNotification(int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Uses the wall-clock RTC type, so the alarm does not wake the device and fires at the next
     * wake after the deadline. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent,
     * and setting an alarm for the same PendingIntent replaces the earlier alarm. Each sticky
     * notification therefore moves the deadline to 300000 ms after its own post. The id reaches
     * the receiver as the "type" extra.
     */
    public void thisNotificationWillSelfDistructIn(long waitInterval, int uniqueAlarmID) {

        Intent intent = new Intent(context, NotificationCancelBroadcastReceiver.class);
        intent.putExtra("type", uniqueAlarmID);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + waitInterval, sender);

    }
}
