/*
 * IntentService that performs one upload per intent, chosen by EXTRA_UPLOAD_TYPE. Type 3 runs a
 * PhotoUploader on a FeedFooter; type 1 runs a ReviewUploader on an ActivityResultData. During an
 * upload the service runs in the foreground with an UploadNotification and records analytics for
 * retries and results. Start and finish updates to UploadManager2 and any toasts are posted to the
 * main looper. Each handled intent overwrites the uploadType and notifier fields.
 */
package com.application.zomato.upload;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.tracking.ReviewTracker;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

public class UploadService extends IntentService {

    private int uploadType;
    private UploadNotification notifier;

    public UploadService() {
        super("Uploader Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppUtils.logDebug("Test", "onhandle called");

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getInt yields 0 when the key is missing, which matches no case, so the intent is
                // ignored.
                uploadType = extras.getInt("EXTRA_UPLOAD_TYPE");

                switch (uploadType) {
                    case 3:
                        startPhotoUpload(extras);
                        break;

                    case 1:
                        startMediaUpload(extras);
                        break;
                }
            }
        }
    }

    private void startPhotoUpload(Bundle extras) {
        final FeedFooter photoUpload = (FeedFooter) extras.getSerializable("EXTRA_UPLOAD_OBJECT");

        // Built before the uploader starts because both listener callbacks use it.
        notifier = new UploadNotification(this, uploadType, photoUpload);

        // A retry marks the footer with status "retry" and sends a retry analytics event.
        if (extras.getBoolean("EXTRA_UPLOAD_RETRY")) {
            photoUpload.setStatus("retry");
            AnalyticsTracker.sendEvent("retry_photo_upload", "photo_upload_page", "notification_bar", "", "button_tap");
        }

        new PhotoUploader(photoUpload, this).setListener(new PhotoUploader.PhotoUploadListener() {
            @Override
            public void onUploadStart(PhotoUploader.PhotoUploadResult uploadResult) {
                updatePhotoStatus(uploadResult);

                Notification notification = notifier.build();
                // Uses the footer's own notification id, so each upload keeps its own foreground
                // notification.
                startForeground(photoUpload.getNotificationId(), notification);
            }

            @Override
            public void onUploadComplete(PhotoUploader.PhotoUploadResult uploadResult) {
                postPhotoResult(uploadResult);
                // stopForeground(true) removes the foreground notification before the notifier is
                // dismissed.
                stopForeground(true);
                notifier.dismiss();
            }
        }).start();
    }

    void postPhotoResult(final PhotoUploader.PhotoUploadResult result) {
        // onHandleIntent runs on a worker thread, so toasts and UploadManager2 updates are posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showPhotoResult(result);
            }
        });
    }

    void showPhotoResult(PhotoUploader.PhotoUploadResult result) {
        // Uses the same duplicate-photo and success or failure reporting as
        // UploadBroadcastReciever.handleFinish, but builds strings through ResourceUtils and the
        // application context.
        boolean showAnyErrorToast = false;
        if (result.existingPhotos.size() > 1 && !result.existingPhotos.isEmpty()) {
            String msg = ResourceUtils.getFormattedString(R.string.n_photos_already_exist, result.existingPhotos.size());
            Toast.makeText(ZomatoApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            showAnyErrorToast = true;
        } else if (result.existingPhotos.size() == 1 && !result.existingPhotos.isEmpty()) {
            String msg = ResourceUtils.getString(R.string.photo_already_exists);
            Toast.makeText(ZomatoApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            showAnyErrorToast = true;
        }

        if (result.photos != null && !result.photos.isEmpty()) {
            UploadManager2.onPhotoUploadFinished(result.uploadObject, result.photos, true);
        }

        // A pending photo or a duplicate toast also reports a failure call with null and false,
        // after any success call above.
        if (!result.uploadObject.getPendingPhotos().isEmpty() || showAnyErrorToast) {
            UploadManager2.onPhotoUploadFinished(result.uploadObject, null, false);
        }
    }

    void updatePhotoStatus(final PhotoUploader.PhotoUploadResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UploadManager2.startPhotoUpload(result.uploadObject);
            }
        });
    }

    private void startMediaUpload(Bundle extras) {
        final ActivityResultData mediaUpload = (ActivityResultData) extras.getSerializable("EXTRA_UPLOAD_OBJECT");

        notifier = new UploadNotification(this, uploadType, mediaUpload);

        if (extras.getBoolean("EXTRA_UPLOAD_RETRY")) {
            ReviewTracker.retry(this, mediaUpload, "notification_bar");
        }

        new ReviewUploader(mediaUpload, this, ZomatoApp.getInstance())
                .setListener(new ReviewUploader.ReviewUploadListener() {

                    // Set when the upload starts and used for the submit duration; for example, a
                    // start at 1000 ms and a completion at 2500 ms report 1500.
                    private long startTime;

                    @Override
                    public void onUploadStart(ReviewUploader.ReviewUploadResult uploadResult) {
                        startTime = System.currentTimeMillis();

                        Notification notification = notifier.build();
                        // The foreground notification starts before the main-thread status update
                        // is posted.
                        startForeground(mediaUpload.notificationId, notification);

                        updateMediaStatus(uploadResult);

                    }

                    @Override
                    public void onUploadComplete(final ReviewUploader.ReviewUploadResult result) {
                        stopForeground(true);

                        // The notifier gets the final upload object before dismiss or showError,
                        // so it reflects the result.
                        notifier.setUploadObject(result.uploadObject);
                        if (result.success) {
                            notifier.dismiss();

                            if (result != null && result.review != null && result.review.getRestaurant() != null) {
                                // The photo branch depends on the original request having a photo
                                // list. Within it, events are tracked only if the returned upload
                                // object holds at least one photo. isO2 and isH2 each add one more
                                // event.
                                if (mediaUpload.photos != null) {
                                    if (result.uploadObject.photos.size() > 0) {
                                        EventTracker.trackReviewSuccessfulWithPhoto(String.valueOf(result.review.getRestaurant().getId()));
                                        if (result.uploadObject.isO2) {
                                            EventTracker.trackO2ReviewSuccessfulWithPhoto(String.valueOf(result.review.getRestaurant().getId()));
                                        }
                                        if (result.uploadObject.isH2) {
                                            EventTracker.trackO2H2ReviewSuccessfulWithPhoto(String.valueOf(result.review.getRestaurant().getId()));
                                        }
                                    }
                                } else {
                                    EventTracker.trackReviewSuccessfulNoPhoto(String.valueOf(result.review.getRestaurant().getId()));
                                    if (result.uploadObject.isO2) {
                                        EventTracker.trackO2ReviewSuccessfulNoPhoto(String.valueOf(result.review.getRestaurant().getId()));
                                    }
                                    if (result.uploadObject.isH2) {
                                        EventTracker.trackO2H2ReviewSuccessfulNoPhoto(String.valueOf(result.review.getRestaurant().getId()));
                                    }
                                }
                            }
                        } else {
                            // On failure the notification switches to an error state instead of
                            // being dismissed.
                            notifier.showError();
                        }

                        // Results are posted before submit tracking, so the UI update does not
                        // wait for it.
                        postMediaResult(result);

                        if (result.success) {
                            ReviewTracker.sendSubmitSuccess(UploadService.this, System.currentTimeMillis() - startTime, mediaUpload);
                        } else {
                            ReviewTracker.sendSubmitFailed(UploadService.this, mediaUpload);

                        }
                    }

                }).upload();
    }

    /**
     * On the main thread, UploadManager2 is updated first. Then any non-blank error is toasted,
     * shortened to 90 characters plus "..." by truncateMessage.
     */
    void postMediaResult(final ReviewUploader.ReviewUploadResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UploadManager2.onReviewUploadFinished(result.uploadObject, result.review, result.success);

                if (!StringUtils.isBlank(result.getErrorMessage())) {
                    Toast.makeText(ZomatoApp.getInstance().getApplicationContext(),
                            UploadBroadcastReciever.truncateMessage(result.getErrorMessage()), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Posts the start of a review upload to UploadManager2 on the main thread.
     */
    void updateMediaStatus(final ReviewUploader.ReviewUploadResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UploadManager2.startReviewUpload(result.uploadObject);
            }
        });
    }
}
