/*
 * Turns a push payload (TabNotification) into an Android status-bar notification, or for silent
 * pushes applies a location-tracking configuration without posting anything. showWithImage stores
 * the payload, optionally loads an image, and then runs display(). display() reports receipt,
 * picks a builder method by notification type and posts under a fixed id: 300 for delivery, 100
 * for action buttons, 911 for other tab notifications and 1 for the rest. The rest are counted in
 * ZomatoService's static pending list and merged into one notification. The build methods hand
 * their result back through the notification field and extend the stackBuilder that display()
 * creates. dismissNotification and cancelNotification use the same ids and static ZomatoService
 * fields to remove or rebuild what was posted.
 */
package com.application.zomato.push;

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
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.exact.userLocationTracking.configuration.models.ConfigurationEnvelope;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.NotificationEventType;
import com.application.zomato.main.Home;
import com.application.zomato.user.ShowNotification;
import com.application.zomato.user.UserPage;
import com.library.zomato.ordering.notifications.NotificationCancelBroadcastReceiver;
import com.library.zomato.ordering.notifications.NotificationReceivedAsync;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.models.NotificationAction;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;

public class PushNotificationHelper {

    /**
     * Counts receipt resends for this instance. Each sendReceipt callback on the instance shares
     * it, and a success resets it to 0.
     */
    int retryCount = 0;
    Context context;
    private SharedPreferences prefs;
    private int displayWidth;
    /**
     * Holds the payload from showWithImage so display(), which may run later from an image-loader
     * callback, can read it.
     */
    private TabNotification pendingData;
    /**
     * Bitmap from the most recent image load. Only buildBigText reads it, and only when the
     * payload also has a non-blank image URL.
     */
    private Bitmap bigPicture;
    /**
     * Each build method writes the built notification here. The caller then adds flags to it and
     * posts it under the id for its type.
     */
    Notification notification;
    /**
     * Created by display() or dismissNotification with Home at its base. setStackedIntent appends
     * the target activity to it, so pressing back from the target leads to Home.
     */
    private TaskStackBuilder stackBuilder;

    public PushNotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Splits the summary on '|' and joins the pieces with no separator. A piece with a number
     * before "#$" is replaced by the template text for "template_text" or by the subject's name for "name".
     * A piece that starts with "#$" loses those two characters. Example: "2#$name| liked your
     * photo" gives name + " liked your photo", and "#$Hi" gives "Hi". Null data gives "".
     */
    public static String buildTickerText(TabNotification data) {
        String message = "";
        if (data != null) {
            AppUtils.logDebug("NotificationSummary", data.getSummary());
            String[] msgArray = data.getSummary().split("\\|");
            for (int i = 0; i < msgArray.length; i++) {
                // A piece with no "#$" is appended unchanged. Only the first "#$" in a piece is
                // looked at.
                if (msgArray[i].indexOf("#$") > -1) {
                    String replaceStringPrefix = msgArray[i].substring(0, msgArray[i].indexOf("#$"));
                    if (replaceStringPrefix.length() > 0) {
                        // The parsed value is discarded, but a non-numeric prefix such as
                        // "x#$name" makes parseInt throw NumberFormatException out of this method.
                        Integer.parseInt(replaceStringPrefix);
                        String constant = msgArray[i].substring(
                                msgArray[i].indexOf("#$") + 2,
                                msgArray[i].length());
                        // Any constant other than template_text or name, including "follow",
                        // leaves the whole piece as it was, so "3#$follow" is appended literally.
                        if (constant.equalsIgnoreCase("template_text")) {
                            msgArray[i] = data.getTemplateText();
                        } else if (constant.equalsIgnoreCase("name")) {
                            msgArray[i] = data.getSubjectName();
                        } else if (constant.equalsIgnoreCase("follow")) {

                        }
                    } else {
                        // The prefix is empty only when "#$" starts the piece, so dropping the
                        // first two characters removes exactly that marker.
                        msgArray[i] = msgArray[i].substring(2);
                    }
                }

                // String concatenation turns a null getter result into the text "null" here.
                message += msgArray[i];
            }
        }

        return message;
    }

    /**
     * Sets up display() to run exactly once per call. It runs at once when there is no image URL,
     * and otherwise from whichever of the failed, cancelled or complete callbacks the loader
     * fires.
     */
    public void showWithImage(TabNotification data) {
        this.prefs = context.getSharedPreferences("application_settings", 0);
        // "window" is the value of Context.WINDOW_SERVICE.
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        this.displayWidth = display.getWidth();

        this.pendingData = data;

        if ((data.getImageUrl() != null) && (data.getImageUrl().trim().length() > 0)) {
            ImageLoader.loadImage(data.getImageUrl(), new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(View view) {
                    // Clears any bitmap left from an earlier load on this instance, so a failed or
                    // cancelled load falls back to big-text style.
                    bigPicture = null;
                }

                @Override
                public void onLoadingFailed(View view, FailReason failReason) {
                    display();
                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {
                    // Set before display() runs so buildBigText can use the bitmap as big-picture
                    // content.
                    bigPicture = bitmap;
                    display();
                }

                @Override
                public void onLoadingCancelled(View view) {
                    display();
                }
            });
        } else
            display();
    }

    private void display() {

        TabNotification data = this.pendingData;

        // The receipt and analytics event are sent before the duplicate check below. A repeated
        // zpush group is therefore reported again even though it is not shown again.
        if (data != null && !"".equals(data.getGroupId())) {
            reportReceived(data.getGroupId());
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Rebuilt on every display() so intents stacked for an earlier notification do not carry
        // over into this one.
        stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Home.class);
        stackBuilder.addNextIntent(new Intent(context, Home.class)); // Home itself (addParentStack adds only the parents the manifest gives it, none)

        // Silent pushes post nothing. Only the "exact_configuration" subtype is acted on, and any
        // other subtype or null extra data is ignored.
        if (!StringUtils.isBlank(data.getNotificationType()) && data.getNotificationType().equals("silent")) {
            if (data.getSilentPushData() != null && !StringUtils.isBlank(data.getSilentPushData().getType())) {
                Object silentPushExtraData = data.getSilentPushData().getData();

                if (silentPushExtraData != null) {
                    switch (data.getSilentPushData().getType()) {
                        case "exact_configuration": {
                            try {
                                // The extra data is expected to already be a
                                // ConfigurationEnvelope. A payload of another type is caught below
                                // and reported instead of crashing the push handling.
                                ConfigurationEnvelope configurationEnvelope = (ConfigurationEnvelope) data.getSilentPushData().getData();
                                ZomatoApp.getInstance().getUserLocationTracker().applyConfiguration(configurationEnvelope.getExactConfiguration(), configurationEnvelope.getForceServer());
                            } catch (ClassCastException e) {
                                // User location tracking configuration did not come in correctly
                                CrashReporter.logException(e);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // Action-button and tab notifications each have their own id, so they skip the shared
            // pending list and counter used for the merged id-1 notification.
            if (isActionButtons(data) || data.isTabNotification()) {

            } else {

                // A zpush whose group id is already pending is dropped without posting, so a
                // repeated push does not raise the count.
                for (int i = 0; i < ZomatoService.pendingNotifications.size(); i++) {
                    if (ZomatoService.pendingNotifications.get(i).getGroupId().equals(data.getGroupId())) {
                        return;
                    }
                }

                // The counter and the list grow together, and dismissNotification shrinks them
                // together, so notificationCount normally equals pendingNotifications.size().
                // Clearing initialized lets dismissNotification rebuild the merged notification.
                ZomatoService.notificationCount++;
                ZomatoService.pendingNotifications.add(data);
                ZomatoService.initialized = false;

                mBuilder.setNumber(ZomatoService.notificationCount);

            }

            // A blank payload title falls back to the app name. setOnlyAlertOnce keeps a re-post
            // under the same id from sounding again.
            mBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(StringUtils.isBlank(data.getTitle()) ? context.getString(R.string.app_name) : data.getTitle())
                    .setOnlyAlertOnce(true).setTicker(PushNotificationHelper.buildTickerText(data));

            // addActions builds the notification only when there are no actions. Every branch
            // below builds it again after setting its own content, so that value is replaced.
            addActions(data, mBuilder);

            // Delivery is tested first, so a delivery tab notification goes to id 300 even if its
            // type is also action_buttons.
            if (data.getCategory() != null && data.getCategory().trim().length() > 0 && data.getCategory().equals("delivery") && data.isTabNotification()) {
                buildDeliveryNotification(data, mBuilder);
                notificationManager.notify(300, notification);
            } else if (isActionButtons(data)) {
                EventLogger.logEvent(new NotificationEventType("ExactNotificationReceived"));
                // Build the notification for exact notifications
                buildExactNotification(data, mBuilder);
                notificationManager.notify(100, notification);

            } else if (data.isTabNotification()) {
                buildBigText(data, mBuilder);
                notificationManager.notify(911, notification);
            } else { // All other notifications are of type zpush

                // With one pending zpush the notification shows that item in full. With more, the
                // id-1 notification is replaced by an inbox summary of the newest items.
                if (ZomatoService.notificationCount == 1) {
                    buildSingleNotification(data, mBuilder);
                } else {
                    buildSummaryNotification(mBuilder);
                }

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notificationManager.notify(1, notification);

            }


        }
    }

    private boolean isActionButtons(TabNotification data) {
        // The type is compared without regard to case, so "ACTION_BUTTONS" also matches.
        return !TextUtils.isEmpty(data.getNotificationType()) && data.getNotificationType().equalsIgnoreCase("action_buttons");
    }

    private void addActions(TabNotification data, NotificationCompat.Builder mBuilder) {
        if (data != null) {
            if (CollectionUtils.isNullOrEmpty(data.getActions())) {
                notification = mBuilder.build();
            } else {
                // Each action gets request code i + 100, so the PendingIntents differ and
                // FLAG_CANCEL_CURRENT replaces only an older one with the same code. For example,
                // the second action uses code 101.
                for (int i = 0; i < data.getActions().size(); i++) {
                    // The cast assumes the actions list holds NotificationAction items; any other
                    // element type throws ClassCastException here.
                    NotificationAction action = (NotificationAction) data.getActions().get(i);
                    Intent deepLinkIntent = createDeepLinkIntent(data, action.getDeepLink());
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, i + 100, deepLinkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.addAction(new NotificationCompat.Action.Builder(iconForAction(action.getIcon()), action.getTitle(), pendingIntent).build());
                }
            }
        }
    }

    /**
     * Sends the server receipt and the analytics event for the same group id; the two calls do not
     * depend on each other.
     */
    private void reportReceived(final String groupId) {
        sendReceipt(groupId, NotificationReceivedAsync.ACTION_RECEIVED);
        trackReceived(groupId);
    }

    private void sendReceipt(final String id, final String action) {

        NotificationReceivedAsync async = new NotificationReceivedAsync(id, action) {
            @Override
            protected void onFinish(Object[] result) {

                // Only a first result equal to "success", ignoring case, counts as delivered; a
                // null or empty result array counts as a failure.
                if (result != null && result.length > 0 && ((String) result[0]).equalsIgnoreCase("success")) {
                    retryCount = 0;
                } else {
                    // Trace with every attempt failing: retryCount goes 0 to 1 to 2 to 3 across
                    // three resends, and the fourth failure stops. That makes at most four sends
                    // per receipt until a success resets the counter.
                    if (retryCount < 3) {
                        sendReceipt(id, action);
                        retryCount++;
                    }
                }
            }
        };
        async.startAsync();
    }

    private void trackReceived(final String groupId) {
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                .setCategory("ConsumerPushNotification")
                .setAction("PushNotificationReceived")
                .setLabel(groupId)
                .build());
    }

    private void buildBigText(TabNotification data, NotificationCompat.Builder mBuilder) {
        // Kept so dismissNotification can match this group id and cancel id 911, and
        // cancelNotification(911) can clear it.
        ZomatoService.tabNotification = data;

        mBuilder.setContentText(PushNotificationHelper.buildTickerText(data));

        if (data.getTarget() != null && data.getTarget().trim().length() > 0) {
            Intent resultsIntent = new Intent(context, DeepLinkRouter.class);
            resultsIntent.putExtra("isSourceInApp", true);
            resultsIntent.putExtra("uri", data.getTarget());
            resultsIntent.putExtra("group_id", data.getGroupId());
            resultsIntent.putExtra("zpush", true);
            // Request code 911 keeps this content intent apart from the code-0 intents used by the
            // zpush and delivery notifications. Without a target, tapping does nothing.
            setStackedIntent(mBuilder, 911, resultsIntent);
        }

        // Expanded styles are set only on API 16 and above; older devices show just the content
        // text.
        if (Build.VERSION.SDK_INT >= 16) {

            // Big-picture style needs both a loaded bitmap and a non-blank URL in this payload.
            // Otherwise the same ticker text is shown as big text.
            if ((bigPicture != null) && (data.getImageUrl() != null) && (data.getImageUrl().trim().length() > 0)) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(PushNotificationHelper.buildTickerText(data));
                mBuilder.setStyle(bigPictureStyle);
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(PushNotificationHelper.buildTickerText(data));
                mBuilder.setStyle(bigTextStyle);
            }
        }

        notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    private void buildDeliveryNotification(TabNotification deliveryData,
                                           NotificationCompat.Builder mBuilder) {

        // Kept so dismissNotification can match this group id and cancel id 300.
        ZomatoService.orderNotification = deliveryData;

        mBuilder.setContentText(PushNotificationHelper.buildTickerText(deliveryData));

        if (deliveryData.getTarget() != null && deliveryData.getTarget().trim().length() > 0) {

            Intent resultIntent = new Intent(context,
                    com.library.zomato.ordering.notifications.DeepLinkRouter.class);
            resultIntent.putExtra("isSourceInApp", true);
            resultIntent.putExtra("uri", deliveryData.getTarget());
            resultIntent.putExtra("group_id", deliveryData.getGroupId());
            resultIntent.putExtra("zpush", true);
            setStackedIntent(mBuilder, 0, resultIntent);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(PushNotificationHelper
                            .buildTickerText(deliveryData));
            mBuilder.setStyle(bigTextStyle);
            // On API 16+, maximum priority plus DEFAULT_ALL makes the delivery notification use
            // the default sound, vibration and lights.
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        notification = mBuilder.build();

        // getType() is dereferenced without a null check, so a delivery payload must carry a type.
        if ((deliveryData.getType().equalsIgnoreCase("WAITING_FOR_RESTAURANT"))
                || (deliveryData.getType().equalsIgnoreCase("DELIVERY_ORDER_PLACED")))
        {
            // These two early order states are marked ongoing, so the user cannot swipe them away.
            notification.flags |= (Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_ONGOING_EVENT);
            // 1000*60*5 = 300000 ms, so a broadcast to NotificationCancelBroadcastReceiver is
            // scheduled five minutes from now. The 300 passed as its type equals the id this
            // notification is posted under.
            scheduleAlarm(1000*60*5, 300);
        } else {

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
    }

    private void buildExactNotification(TabNotification deliveryData,
                                           NotificationCompat.Builder mBuilder) {

        // Kept so dismissNotification can match this group id and cancel id 100.
        ZomatoService.deliveryNotification = deliveryData;

        mBuilder.setContentText(PushNotificationHelper.buildTickerText(deliveryData));

        // The content intent wraps an Intent with no component; the deep links for this type are
        // on the action buttons added by addActions.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(intent);

        notification = mBuilder.build();
    }

    private void buildSummaryNotification(
            NotificationCompat.Builder mBuilder) {

        // Tapping the summary opens ShowNotification above Home. Swiping it away starts
        // NotificationDismissCallbackService through the delete intent.
        setStackedIntent(mBuilder, 0, new Intent(context,
                ShowNotification.class).putExtra("source", "zpush"));
        PendingIntent dismissIntent = PendingIntent.getService(context, 0, new Intent(context,
                NotificationDismissCallbackService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setDeleteIntent(dismissIntent);
        mBuilder.setContentText(context.getResources().getString(
                R.string.notification_n_count,
                ZomatoService.notificationCount));

        int i = 0;
        if (Build.VERSION.SDK_INT >= 16) {
            // Passing the builder attaches the style to it, so inboxStyle.build() below builds
            // that same builder with the inbox layout.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);
            // Moves the latest events (up to three) into the big view
            for (i = 0; i < ZomatoService.pendingNotifications.size(); i++) {
                if (i < 3) {
                    // Reads from the end of the list, newest first. With five pending items,
                    // indexes 4, 3 and 2 are shown.
                    inboxStyle.addLine(buildTickerText(ZomatoService.pendingNotifications.get(ZomatoService.pendingNotifications.size() - i - 1)));
                } else {
                    break;
                }

            }

            // i is 3 only when at least three lines were added. Example: count 5 gives "n more"
            // with 2, count 4 gives the "one more" string, and count 2 gives an empty summary.
            if (i == 3
                    && (ZomatoService.notificationCount - i) > 0) {
                if ((ZomatoService.notificationCount - i) == 1) {
                    inboxStyle.setSummaryText(context.getResources().getString(
                            R.string.notification_one_more));
                } else {
                    inboxStyle.setSummaryText(context.getResources().getString(
                            R.string.notification_n_more,
                            ZomatoService.notificationCount - i));
                }

            } else {
                inboxStyle.setSummaryText("");
            }

            // Moves the expanded layout object into the notification object.
            notification = inboxStyle.build();
        } else {
            NotificationCompat.Builder builder = mBuilder;
            notification = builder.build();
        }
    }

    private void buildSingleNotification(TabNotification data,
                                         NotificationCompat.Builder mBuilder) {

        // The text falls through to the tap target chosen below: the payload target, the user page
        // for FOLLOW and FRIEND_JOINED, or ShowNotification.
        mBuilder.setContentText(PushNotificationHelper.buildTickerText(data));

        if (data.getTarget() != null && data.getTarget().trim().length() > 0) {
            Intent resultIntent = new Intent(context, DeepLinkRouter.class);

            resultIntent.putExtra("isSourceInApp", true);
            resultIntent.putExtra("uri", data.getTarget());
            resultIntent.putExtra("group_id", data.getGroupId());
            resultIntent.putExtra("zpush", true);

            setStackedIntent(mBuilder, 0, resultIntent);
        } else {
            if (data.getType().equals("FOLLOW")
                    || data.getType().equals("FRIEND_JOINED")) {

                Intent resultIntent = new Intent(context, UserPage.class);
                resultIntent.putExtra("source", "zpush");
                resultIntent.putExtra("group_id", data.getGroupId());
                // The entity id must parse as an integer for these two types, or parseInt throws
                // NumberFormatException.
                resultIntent.putExtra("USERID", Integer.parseInt(data.getEntityId()));

                if (data.getType().equals("FOLLOW")) {
                    // The follow-back action is added only to the wearable extender, so it appears
                    // on a paired wearable and not in the phone notification.
                    if (!data.isFollowing()) {
                        Intent intent = new Intent(context, NotificationActionService.class);
                        intent.putExtra("USERID", Integer.parseInt(data.getEntityId()));
                        intent.putExtra("action", "FOLLOW");
                        // FLAG_ONE_SHOT makes this follow PendingIntent usable only once.
                        PendingIntent followPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
                        wearableExtender.addAction(new NotificationCompat.Action(R.drawable.follow, context.getResources().getString(R.string.follow_back), followPendingIntent));
                        mBuilder.extend(wearableExtender);
                    }
                }
                setStackedIntent(mBuilder, 0, resultIntent);

            } else {
                Intent resultIntent = new Intent(context, ShowNotification.class);
                resultIntent.putExtra("source", "zpush");
                setStackedIntent(mBuilder, 0, resultIntent);
            }

        }

        if (Build.VERSION.SDK_INT >= 16) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(PushNotificationHelper
                            .buildTickerText(data));
            mBuilder.setStyle(bigTextStyle);
        }

        notification = mBuilder.build();
    }

    /**
     * display() must have run on this instance first, because calls append to the stackBuilder it
     * created. The request code id with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the
     * same code and intent.
     */
    private void setStackedIntent(NotificationCompat.Builder mBuilder, int id, Intent intent) {
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
    }

    public void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if(id == 911) {
            // Replacing the stored tab payload with an empty one stops dismissNotification from
            // matching its old group id to the cancelled notification.
            ZomatoService.tabNotification = new TabNotification();
        }
        notificationManager.cancel(id);
    }

    public void scheduleAlarm(long time, int timetype) {
        Intent i = new Intent(context, NotificationCancelBroadcastReceiver.class);
        i.putExtra("type", timetype);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // time is a delay in milliseconds added to the current wall-clock time. RTC does not wake
        // a sleeping device, so the broadcast may arrive late.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + time, pi);
    }

    public void dismissNotification(String groupID) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);



        // The stored order, tab and exact payloads are checked in that order, and the first match
        // cancels its id and returns. Only when none match is the group id looked up in the
        // pending zpush list.
        if(ZomatoService.orderNotification != null && ZomatoService.orderNotification.getGroupId() != null
                && ZomatoService.orderNotification.getGroupId().equals(groupID)) {
            ZomatoService.orderNotification = new TabNotification();
            notificationManager.cancel(300);
            return;

        }

        else if(ZomatoService.tabNotification != null && ZomatoService.tabNotification.getGroupId() != null
                && ZomatoService.tabNotification.getGroupId().equals(groupID)) {
            ZomatoService.tabNotification = new TabNotification();
            notificationManager.cancel(911);
            return;

        }
        else if(ZomatoService.deliveryNotification != null && ZomatoService.deliveryNotification.getGroupId() != null
                && ZomatoService.deliveryNotification.getGroupId().equals(groupID)) {
            ZomatoService.deliveryNotification = new TabNotification();
            notificationManager.cancel(100);
            return;

        }

        else {

            // Only the first pending entry with this group id is removed. An unknown group id
            // leaves the count unchanged, so the notification is still rebuilt below.
            for (int i = 0; i < ZomatoService.pendingNotifications.size(); i++) {
                if (ZomatoService.pendingNotifications.get(i).getGroupId().equals(groupID)) {
                    ZomatoService.pendingNotifications.remove(i);
                    ZomatoService.notificationCount--;
                    break;
                }
            }

            // Once the last pending zpush is dismissed, the merged id-1 notification is removed.
            if(ZomatoService.notificationCount == 0) {
                notificationManager.cancel(1);
                return;
            }

            // Rebuilds the id-1 notification from what is still pending, mirroring the single and
            // summary paths in display(). Example: with two pending and one dismissed, the count
            // drops to 1 and the remaining item is shown in full.
            if (ZomatoService.notificationCount > 0
                    && !ZomatoService.initialized) {
                // the intents below are stacked as display() stacks them (this helper is new for each push)
                stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(Home.class);
                stackBuilder.addNextIntent(new Intent(context, Home.class));
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        context);

                // The title here is a fixed string rather than the payload title or app name that
                // display() uses, so a rebuilt notification may show a different title.
                mBuilder.setNumber(ZomatoService.notificationCount)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(
                                BitmapFactory.decodeResource(
                                        context.getResources(),
                                        R.drawable.ic_launcher))
                        .setContentTitle("Mealbox")
                        .setOnlyAlertOnce(true);

                if (ZomatoService.notificationCount == 1) {
                    TabNotification data = ZomatoService.pendingNotifications.get(0);


                    mBuilder.setContentText(PushNotificationHelper.buildTickerText(data));

                    if (data.getTarget() != null && data.getTarget().trim().length() > 0) {
                        Intent resultsIntent = new Intent(context,
                                DeepLinkRouter.class);
                        resultsIntent.putExtra("isSourceInApp", true);
                        resultsIntent.putExtra("uri", data.getTarget());
                        resultsIntent.putExtra("group_id", data.getGroupId());
                        resultsIntent.putExtra("zpush", true);
                        setStackedIntent(mBuilder, 0, resultsIntent);
                        mBuilder.setOnlyAlertOnce(true);
                    } else {
                        if (data.getType().equals("FOLLOW")
                                || data.getType().equals("FRIEND_JOINED")) {

                            Intent resultIntent = new Intent(context, UserPage.class);
                            resultIntent.putExtra("source", "zpush");
                            resultIntent.putExtra("group_id", data.getGroupId());
                            resultIntent.putExtra("USERID", Integer.parseInt(data.getEntityId()));

                            if (data.getType().equals("FOLLOW")) {
                                if (!data.isFollowing()) {
                                    Intent intent = new Intent(context, NotificationActionService.class);
                                    intent.putExtra("USERID", Integer.parseInt(data.getEntityId()));
                                    intent.putExtra("action", "FOLLOW");
                                    PendingIntent followPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                                    NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
                                    wearableExtender.addAction(new NotificationCompat.Action(R.drawable.follow, context.getResources().getString(R.string.follow_back), followPendingIntent));
                                    mBuilder.extend(wearableExtender);
                                }
                            }
                            setStackedIntent(mBuilder, 0, resultIntent);
                            mBuilder.setOnlyAlertOnce(true);


                        } else {
                            Intent resultIntent = new Intent(context,
                                    ShowNotification.class);
                            resultIntent.putExtra("source", "zpush");
                            setStackedIntent(mBuilder, 0, resultIntent);
                            mBuilder.setOnlyAlertOnce(true);
                        }

                    }



                    if (Build.VERSION.SDK_INT >= 16) {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                                .bigText(PushNotificationHelper
                                        .buildTickerText(data));
                        mBuilder.setStyle(bigTextStyle);
                    }

                    notification = mBuilder.build();

                } else if (ZomatoService.notificationCount > 1) {
                    // The summary path posts the same inbox layout as display(), built from the
                    // shortened list and count.
                    buildSummaryNotification(mBuilder);
                }


                NotificationManager notificationManager1 = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Re-posting under id 1 replaces the visible notification, and setOnlyAlertOnce
                // stops it from sounding again.
                notificationManager1.notify(1, notification);
            }
        }

    }

    public Intent createDeepLinkIntent(TabNotification data, String deepLink) {
        Intent resultIntent = new Intent(context, DeepLinkRouter.class);
        resultIntent.putExtra("isSourceInApp", true);
        // fromShowNotification is set only on these action-button intents; the content intents
        // built elsewhere in this class do not carry it.
        resultIntent.putExtra("fromShowNotification", true);
        resultIntent.putExtra("uri", deepLink);
        resultIntent.putExtra("group_id", data.getGroupId());
        resultIntent.putExtra("zpush", true);
        // NOTIFICATION_TYPE is added only when the payload has a non-empty type, so receivers must
        // allow it to be absent.
        if (!TextUtils.isEmpty(data.getNotificationType())) {
            resultIntent.putExtra("NOTIFICATION_TYPE", data.getNotificationType());
        }
        return resultIntent;
    }

    public static int iconForAction(@SuppressWarnings("NullableProblems") String actionText) {
        if (actionText == null) return 0;

        // Matching is case-sensitive: only "TICK" and "CROSS" map to drawables, and any other
        // text, like null, gives 0.
        switch (actionText) {
            case "TICK":
                return R.drawable.yes;
            case "CROSS":
                return R.drawable.no;
            default:
                return 0;
        }
    }

}
