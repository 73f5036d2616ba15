/*
 * start builds one multipart POST holding the access token, client id, restaurant id, and a photo
 * part plus a caption part for each pending upload. It sends the request, then parses the JSON
 * reply with a Gson that reads only @Expose fields. On a "success" status it copies the returned
 * photo lists into the result, schedules the pending list to be cleared on the main thread, and
 * deletes the stored upload. Whatever happens, including exceptions, the listener set through
 * setListener then hears onUploadComplete with the same result object it got at the start.
 */
package com.application.zomato.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.FeedFooter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.model.Photo;
import com.zomato.network.ApiClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the photos of one FeedFooter (each upload's file and caption) for its restaurant, on the
 * calling thread. The listener hears the start and the result: the photos the server added, the
 * ones it already had, and whatever is still pending (the whole upload when the request failed).
 */
public class PhotoUploader {

    public interface PhotoUploadListener {
        void onUploadStart(PhotoUploadResult uploadResult);

        void onUploadComplete(PhotoUploadResult uploadResult);
    }

    public static class PhotoUploadResult implements Serializable {
        public FeedFooter uploadObject;
        /**
         * Both lists start empty, so a failed upload or a reply without them still hands the
         * listener non-null lists.
         */
        public ArrayList<Photo> photos = new ArrayList<>();
        public ArrayList<Photo> existingPhotos = new ArrayList<>();
    }

    private static class UploadResponse {
        @Expose
        @SerializedName("response")
        Result response;
    }

    private static class Result {
        @Expose
        @SerializedName("status")
        String status;
        @Expose
        @SerializedName("photos")
        ArrayList<Photo> photos;
        @Expose
        @SerializedName("existing_photos")
        ArrayList<Photo> existingPhotos;
    }

    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final FeedFooter uploadObject;
    private final Context context;
    /**
     * The listener is optional; setListener returns this, so it can be chained after the
     * constructor.
     */
    private PhotoUploadListener listener;

    public PhotoUploader(FeedFooter uploadObject, Context context) {
        this.uploadObject = uploadObject;
        this.context = context;
    }

    public PhotoUploader setListener(PhotoUploadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        PhotoUploadResult result = new PhotoUploadResult();
        result.uploadObject = uploadObject;
        if (listener != null) {
            listener.onUploadStart(result);
        }
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Without a saved token, an empty access_token is sent.
            body.addFormDataPart("access_token", AppPreferences.getString("access_token", ""));
            body.addFormDataPart("client_id", ApiClient.getClientId());
            body.addFormDataPart("res_id", String.valueOf(uploadObject.getRestaurantId()));
            // Photo and caption parts are added in pairs in list order, so three pending uploads
            // give three photo[] parts and three caption[] parts, and the nth caption follows the
            // nth photo.
            for (ActivityResultData upload : uploadObject.getPendingPhotos()) {
                File file = new File(upload.getFilePath());
                body.addFormDataPart("photo[]", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                // A null caption is sent as an empty string, which keeps the caption count equal
                // to the photo count.
                body.addFormDataPart("caption[]", upload.primaryText == null ? "" : upload.primaryText);
            }
            Request request = ApiClient.addDefaultHeaders(new Request.Builder()
                    .url(ApiClient.getBaseUrl() + "uploadphotos.json?" + ApiParams.getCommonParams())
                    .post(body.build())).build();
            Response response = ApiClient.execute(request);
            UploadResponse answer = gson.fromJson(ApiParams.toBody(response), UploadResponse.class);
            // "success".equals is null-safe, so a missing status counts as failure; so do a reply
            // that fails to parse and a missing "response" object.
            if (answer != null && answer.response != null && "success".equals(answer.response.status)) {
                if (answer.response.photos != null) {
                    result.photos = answer.response.photos;
                }
                if (answer.response.existingPhotos != null) {
                    result.existingPhotos = answer.response.existingPhotos;
                }
                // Everything sent was taken (added or already there): nothing is left pending. Emptied on the
                // main thread, after the start handler posted there has read the first upload.
                new Handler(Looper.getMainLooper()).post(uploadObject.getPendingPhotos()::clear);
                // Only a successful upload is removed from UploadStore; a failed one is left
                // there.
                UploadStore.delete(uploadObject.getUploadId());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        if (listener != null) {
            listener.onUploadComplete(result);
        }
    }
}
