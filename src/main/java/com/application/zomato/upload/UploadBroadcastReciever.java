/*
 * Receives upload start and finish broadcasts and forwards them to UploadManager2, branching on
 * the EXTRA_UPLOAD_TYPE int. Type 3 handles photo uploads carrying a
 * PhotoUploader.PhotoUploadResult. Type 1 handles review uploads carrying a
 * ReviewUploader.ReviewUploadResult. On finish it shows toasts for photos that already exist or a
 * shortened review error. onReceive stores the context and upload type in fields that the handlers
 * read, so it must set them before calling a handler.
 */
package com.application.zomato.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.application.zomato.R;
import com.zomato.util.StringUtils;

import java.io.Serializable;

public class UploadBroadcastReciever extends BroadcastReceiver {

    private int uploadType;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        if (intent != null) {
            // -1 when the extra is missing, which matches no case below, so nothing happens.
            uploadType = intent.getIntExtra("EXTRA_UPLOAD_TYPE", -1);

            switch (intent.getAction()) {
                case "com.application.zomato.ACTION_UPLOAD_START":
                    handleStart(intent);
                    break;

                case "com.application.zomato.ACTION_UPLOAD_FINISH":
                    handleFinish(intent);
                    break;

                default:
                    break;
            }
        }
    }

    private void handleStart(Intent intent) {
        Serializable data = intent.getSerializableExtra("EXTRA_UPLOAD_DATA");
        switch (uploadType) {
            case 3:
                PhotoUploader.PhotoUploadResult photoResultStart = (PhotoUploader.PhotoUploadResult) data;
                UploadManager2.startPhotoUpload(photoResultStart.uploadObject);
                break;

            case 1:
                ReviewUploader.ReviewUploadResult mediaResultStart = (ReviewUploader.ReviewUploadResult) data;
                UploadManager2.startReviewUpload(mediaResultStart.uploadObject);
                break;
        }
    }

    private void handleFinish(Intent intent) {
        Serializable result = intent.getSerializableExtra("EXTRA_UPLOAD_DATA");
        switch (uploadType) {
            case 3:
                PhotoUploader.PhotoUploadResult photoResult = (PhotoUploader.PhotoUploadResult) result;
                boolean showAnyErrorToast = false;
                // More than one existing photo uses the count message; for example, 3 existing
                // photos format n_photos_already_exist with 3. Exactly one uses the singular
                // message.
                if (photoResult.existingPhotos.size() > 1 && !photoResult.existingPhotos.isEmpty()) {
                    String msg = context.getString(R.string.n_photos_already_exist, photoResult.existingPhotos.size());
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    showAnyErrorToast = true;
                } else if (photoResult.existingPhotos.size() == 1 && !photoResult.existingPhotos.isEmpty()) {
                    String msg = context.getString(R.string.photo_already_exists);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    showAnyErrorToast = true;
                }

                if (photoResult.photos != null && !photoResult.photos.isEmpty()) {
                    // Photos that did upload are reported with success true.
                    UploadManager2.onPhotoUploadFinished(photoResult.uploadObject, photoResult.photos, true);
                }

                // A second call with null and false follows whenever photos are still pending or a
                // duplicate toast was shown. One result can therefore report both success and
                // failure.
                if (!photoResult.uploadObject.getPendingPhotos().isEmpty() || showAnyErrorToast) {
                    UploadManager2.onPhotoUploadFinished(photoResult.uploadObject, null, false);
                }
                break;

            case 1:
                ReviewUploader.ReviewUploadResult mediaResult = (ReviewUploader.ReviewUploadResult) result;
                // The review result is forwarded first; any error text is toasted afterwards.
                UploadManager2.onReviewUploadFinished(mediaResult.uploadObject, mediaResult.review, mediaResult.success);

                if (!StringUtils.isBlank(mediaResult.getErrorMessage())) {
                    Toast.makeText(context, truncateMessage(mediaResult.getErrorMessage()), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    /**
     * Keeps the first 90 characters and appends "...". A 120-char message becomes 93 chars, while
     * one of exactly 90 is returned unchanged.
     */
    public static String truncateMessage(String message) {
        return message.length() > 90 ? message.substring(0, 90) + "..." : message;
    }
}
