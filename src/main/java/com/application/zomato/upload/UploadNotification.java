/*
 * Keeps a context, an upload type and the current upload object, and builds notifications through
 * one helper. That helper creates the low-importance "uploads" channel on Android O and later when
 * it is missing. A type of 3 selects the photo strings and any other type selects the review
 * strings. The notification's text and id come from the upload object: FeedFooter and
 * ActivityResultData are read, and any other object gives an empty name and id 0. build, showError
 * and dismiss all use that same id, so each call replaces or removes the earlier notification.
 */
package com.application.zomato.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.application.zomato.R;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.FeedFooter;

/**
 * The notification an upload shows: ongoing while UploadService runs it in the foreground, an
 * error with a Retry button when it fails (UploadService takes it as EXTRA_UPLOAD_RETRY), gone
 * when it succeeds. Its id is the one the upload object carries.
 */
public class UploadNotification {

    private static final String CHANNEL_ID = "uploads";

    private final Context context;
    private final int uploadType;
    private Object uploadObject;

    public UploadNotification(Context context, int uploadType, Object uploadObject) {
        this.context = context;
        this.uploadType = uploadType;
        this.uploadObject = uploadObject;
    }

    public void setUploadObject(Object uploadObject) {
        this.uploadObject = uploadObject;
    }

    /** The ongoing notification for startForeground. */
    public Notification build() {
        // setProgress(0, 0, true) shows an indeterminate bar, since no byte count is tracked.
        return builder(uploadType == 3 ? R.string.uploading_photos : R.string.uploading_review)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setOngoing(true)
                .setProgress(0, 0, true)
                .build();
    }

    /**
     * Replaces the ongoing notification with one saying the upload failed; its Retry starts the
     * upload object set last (the failed upload) again.
     */
    public void showError() {
        // The retry intent carries the object, its type and the retry flag back to UploadService,
        // so the same upload runs again.
        Intent retry = new Intent(context, UploadService.class)
                .putExtra("EXTRA_UPLOAD_OBJECT", (java.io.Serializable) uploadObject)
                .putExtra("EXTRA_UPLOAD_TYPE", uploadType)
                .putExtra("EXTRA_UPLOAD_RETRY", true);
        Notification notification = builder(uploadType == 3 ? R.string.photo_upload_failed : R.string.review_upload_failed)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setAutoCancel(true)
                .addAction(android.R.drawable.stat_notify_sync, context.getString(R.string.retry),
                        PendingIntent.getService(context, getNotificationId(), retry, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        getManager().notify(getNotificationId(), notification);
    }

    public void dismiss() {
        getManager().cancel(getNotificationId());
    }

    private NotificationCompat.Builder builder(int titleId) {
        NotificationManager manager = getManager();
        // The channel is created only if getNotificationChannel finds none, so repeat calls reuse
        // it; versions before O have no channels and skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.uploads_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(titleId))
                .setContentText(getRestaurantName());
    }

    private String getRestaurantName() {
        if (uploadObject instanceof FeedFooter) {
            return ((FeedFooter) uploadObject).getResName();
        } else if (uploadObject instanceof ActivityResultData) {
            return ((ActivityResultData) uploadObject).restaurantName;
        }
        // An object of another type yields an empty text line instead of null.
        return "";
    }

    private int getNotificationId() {
        if (uploadObject instanceof FeedFooter) {
            return ((FeedFooter) uploadObject).getNotificationId();
        } else if (uploadObject instanceof ActivityResultData) {
            return ((ActivityResultData) uploadObject).notificationId;
        }
        // An object of another type falls back to id 0, which then is shared by every such upload.
        return 0;
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
