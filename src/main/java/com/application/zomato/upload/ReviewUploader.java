/*
 * Sends one queued review to the server as a multipart form, retrying up to three times, and tells
 * a listener how it went. upload() copies the photo list and drops Instagram photos. On each
 * attempt it calls buildRequest, which re-encodes device photos to JPEG files in app storage, then
 * picks postReview, editReview or deleteReview by action code. Each of those parses the reply into
 * an Object[] whose slot 0 is the status, slot 1 the error message and slot 2 the returned
 * Review2. On success the queued record and the temporary files are deleted; otherwise the shared
 * ExceptionReporter is sent.
 */
package com.application.zomato.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.NonNull;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.crop.ImageDecoder;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ReviewPhoto;
import com.application.zomato.model.ActivityResultData;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zomato.logging.CrashReporter;
import com.zomato.model.Review2;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import twitter4j.JSONObject;

public class ReviewUploader
{
    private Context context;
    private ReviewUploadListener listener;

    /**
     * Same object as result.uploadObject; it is set once in the constructor and is not null
     * afterwards.
     */
    ActivityResultData uploadObject;
    /**
     * Starts as an empty Review2 so listeners get a non-null review even on failure; it is
     * replaced by slot 2 of a successful reply.
     */
    Review2 review = new Review2();

    private ExceptionReporter exceptionReporter;
    private ReviewUploadResult result;

    interface ReviewUploadListener
    {
        void onUploadStart(ReviewUploadResult result);
        void onUploadComplete(ReviewUploadResult result);
    }

    /**
     * Outcome handed to onUploadComplete; success stays false and errorMessage stays null unless
     * they are set.
     */
    static class ReviewUploadResult implements Serializable
    {
        boolean success;
        String errorMessage;
        Review2 review;
        ActivityResultData uploadObject;

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /**
     * A null uploadObject is rejected at once; context and app go to an ExceptionReporter that
     * copies the upload details now.
     */
    ReviewUploader(ActivityResultData uploadObject, Context context, ZomatoApp app)
    {
        if(uploadObject == null)
        {
            throw new NullPointerException("UploadObject cannot be Null");
        }

        this.context = context;
        exceptionReporter = new ExceptionReporter(uploadObject, context, app);

        this.result = new ReviewUploadResult();
        this.result.uploadObject = uploadObject;
        this.uploadObject = this.result.uploadObject;
    }
    /**
     * Returns this so calls chain, e.g. new ReviewUploader(data, ctx,
     * app).setListener(l).upload().
     */
    public  ReviewUploader setListener(ReviewUploadListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void upload()
    {
        // onUploadStart fires before any work, so it runs even when the upload later fails.
        if(listener != null)
        {
            listener.onUploadStart(result);
        }

        if(uploadObject == null)
        {
            return;
        }

        // Seconds-based start time, read back by the reporter to compute time_taken.
        exceptionReporter.setStartTime(System.currentTimeMillis() / 1000);
        ArrayList<ReviewPhoto> photos = new ArrayList<>();

        String instagramJson;
        if(uploadObject.photos != null)
        {
            // Shallow clone, so removing Instagram entries below leaves uploadObject.photos
            // intact.
            photos = (ArrayList<ReviewPhoto>) uploadObject.photos.clone();
        }

        if(uploadObject.instagramJson != null && !uploadObject.instagramJson.trim().isEmpty())
        {
            instagramJson = uploadObject.instagramJson;
        }
        else
        {
            instagramJson = "";
        }

        if(photos != null)
        {
            // Removal goes through the iterator to avoid ConcurrentModificationException;
            // Instagram photos are never sent as photo parts or listed in data or photo_ids.
            for(Iterator<ReviewPhoto> iterator = photos.iterator(); iterator.hasNext();)
            {
                if(iterator.next().getType().equals("TYPE_INSTAGRAM"))
                {
                    iterator.remove();
                }
            }
        }

        // Count after filtering. buildRequest and the cleanup loop both index photos by
        // 0..photoCount-1, and the temporary JPEGs are named by that index.
        int photoCount=0;
        if(photos != null)
        {
            photoCount = photos.size();
        }

        // Default failure result: status "0", the localized could-not-upload message and an empty
        // slot 2. It stays in place if every attempt throws.
        Object[] resultArray = {"0", context.getResources().getString(R.string.could_not_upload_review), ""};
        int retry = 0;

        // Repeats only while slot 0 is "0", at most three times. E.g. attempt 1 throws
        // IOException, retry becomes 1 and the default result remains, so attempt 2 runs; if the
        // server then answers with any other status, success or not, the loop stops.
        while(retry < 3 && resultArray[0].equals("0"))
        {
            AppUtils.logDebug("UploadManager", "Review Upload Attempt " + (retry + 1));
            try
            {
                // The form is rebuilt on every attempt, so device photos are decoded and saved
                // again each time.
                MultipartBody.Builder requestBody = buildRequest(photos, instagramJson, photoCount);
                requestBody.setType(MultipartBody.FORM);

                int reviewId = uploadObject.reviewId;

                // 101 edits an existing review, 102 deletes it, anything else posts a new one
                if (uploadObject.action == 101)
                {
                    resultArray = editReview(requestBody, reviewId);
                }
                else if (uploadObject.action == 102)
                {
                    resultArray = deleteReview(requestBody, reviewId);
                }
                else
                {
                    resultArray = postReview(requestBody);
                }
                // Counted here too, so a reply of "0" still uses up one of the three attempts.
                retry++;
            }
            catch(Exception ex)
            {
                retry++;
                CrashReporter.logException(ex);
                exceptionReporter.reportException(ex);
            }
            catch(OutOfMemoryError ex)
            {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                // buildRequest rethrows it after logging, so it ends up here.
                retry++;
                CrashReporter.logException(ex);
                exceptionReporter.reportError(ex);
            }
        }

        // Comparing from the literal side keeps a null slot 0 from throwing; anything but
        // "success" counts as failure.
        Boolean status = "success".equals(resultArray[0]);

        AppUtils.logDebug("Test", "result:" + resultArray);
        AppUtils.logDebug("Test", "before status");
        if(status)
        {
            AppUtils.logDebug("Test", "before deleting");
            // The persisted record is removed only after the server accepted the review, so a
            // failed upload stays queued.
            UploadStore.delete(uploadObject.uploadId);
            AppUtils.logDebug("Test", "After deleting");
            // Deletes the temporary JPEG named by the index and a file in app storage named after
            // the last path segment of the photo, e.g. "/a/b/pic.jpg" gives "pic.jpg".
            for (int i = 0 ; i < photoCount ; i++)
            {
                try
                {
                    if (photos.get(i).getType().equals("TYPE_DEVICE"))
                    {
                        File file = context.getFileStreamPath("" + i);
                        file.delete();
                        File cropFile = context.getFileStreamPath(photos.get(i).getPath().substring(photos.get(i).getPath().lastIndexOf("/") + 1));
                        cropFile.delete();
                    }
                }
                catch (Exception ex)
                {
                    CrashReporter.logException(ex);
                }
            }
        }
        else
        {
            // Sends whatever the reporter holds at this point; if no exception or HTTP error was
            // recorded, the exception and response fields still read "NA".
            exceptionReporter.send();
        }

        if(listener != null)
        {
            // A fresh result is built rather than reusing the one given to onUploadStart.
            ReviewUploadResult uploadResult =new ReviewUploadResult();
            uploadResult.review = this.review;
            uploadResult.uploadObject = this.uploadObject;
            uploadResult.success =status;

            if(!status)
            {
                // Slot 1 is cast to String; on failure it is either the message parsed from the
                // reply or the default set above.
                uploadResult.setErrorMessage((String) resultArray[1]);
            }

            this.listener.onUploadComplete(uploadResult);
        }
    }

    @NonNull
    private Object[] postReview(MultipartBody.Builder requestBody) throws IOException
    {
        // The user agent string is appended straight after "?", e.g. restaurant 42 gives the base
        // URL + "reviews.json/42?" + user agent.
        String url = ApiClient.getBaseUrl() + "reviews.json/" + uploadObject.restaurantId + "?" + ApiParams.getUserAgent();
        Request.Builder postRequest = new Request.Builder().url(url).post(requestBody.build());
        Request resquestToExecute = ApiClient.addDefaultHeaders(postRequest).build();
        Response localResponse = ApiClient.execute(resquestToExecute);

        // A non-200 status is reported at once, yet the body is still parsed; if the final status
        // is not success, upload() sends the reporter a second time.
        if(localResponse.code() != 200)
        {
            // response.toString() gives OkHttp's summary line (protocol, code, message, URL), not
            // the body.
            try{ exceptionReporter.reportHttpError("" + localResponse.code(), localResponse.toString(), url); }
            catch (Exception ex){}
        }
        String body = ApiParams.toBody(localResponse);

        Object[] resultArray =  ApiResponseHandler.parseStream(new ByteArrayInputStream(body.getBytes("UTF-8")), context);

        if ("success".equals(resultArray[0]))
        {
            SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
            // Bumps the locally stored review count; commit() writes synchronously.
            int numReviews = AppPreferences.getPreferences().getInt("numReviews", 0);
            numReviews++;
            editor.putInt("numReviews", numReviews);
            editor.commit();
            review = ((Review2)resultArray[2]);
        }
        else
        {
            try {
                // Failures are tallied as an Answers custom event tagged with the restaurant id;
                // errors from the analytics call are only logged.
                Answers.getInstance().logCustom(new CustomEvent("Upload New Review Failed").putCustomAttribute("res_id", uploadObject.restaurantId));
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
        }

        return resultArray;
    }

    @NonNull
    private Object[] deleteReview(MultipartBody.Builder requestBody, int reviewId) throws IOException
    {
        // The review id appears both in the path and as review_id, with the user agent appended
        // straight after it.
        String url = ApiClient.getBaseUrl() + "delete_review.json/" + reviewId + "?review_id=" + reviewId + ApiParams.getUserAgent();
        Request.Builder delRequest = new Request.Builder().url(url).post(requestBody.build());
        Request requestToExecute = ApiClient.addDefaultHeaders(delRequest).build();
        Response response = ApiClient.execute(requestToExecute);
        // No HTTP status check here; the outcome comes only from the parsed body.
        String result = ApiParams.toBody(response);

        Object[] resultArray = ApiResponseHandler.parseStream(new ByteArrayInputStream(result.getBytes("UTF-8")), context);

        if ("success".equals(resultArray[0]))
        {
            SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
            // Decrements the stored review count on a successful delete.
            int numReviews = AppPreferences.getInt("numReviews", 0);
            numReviews--;
            editor.putInt("numReviews", numReviews);
            editor.commit();
            review = ((Review2)resultArray[2]);
        }
        else
        {
            try {
                Answers.getInstance().logCustom(new CustomEvent("Delete Review Failed").putCustomAttribute("res_id", uploadObject.restaurantId));
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
        }

        return resultArray;
    }

    @NonNull
    private Object[] editReview(MultipartBody.Builder requestBody, int reviewId) throws IOException
    {
        // removed_photos is always sent empty, and the user agent string follows it directly.
        String editUrlPath = ApiClient.getBaseUrl() + "editreview.json/" + reviewId + "?&review_id=" + reviewId + "&removed_photos=";
        String url = editUrlPath + ApiParams.getUserAgent();
        Request.Builder editRequest = new Request.Builder().url(url).post(requestBody.build());
        Request requesttoExeute = ApiClient.addDefaultHeaders(editRequest).build();
        Response response = ApiClient.execute(requesttoExeute);

        // Same non-200 reporting as postReview; the body is still parsed afterwards.
        if(response.code() != 200)
        {
            try { exceptionReporter.reportHttpError("" + response.code(), response.toString(), url); }
            catch (Exception ex){}
        }

        String result = ApiParams.toBody(response);
        Object []resultArray = ApiResponseHandler.parseStream(new ByteArrayInputStream(result.getBytes("UTF-8")), context);

        if ("success".equals(resultArray[0]))
        {
            // Edits replace the review but leave the stored review count alone.
            review = ((Review2)resultArray[2]);
        }
        else
        {
            try
            {
                Answers.getInstance().logCustom(new CustomEvent("Edit Review Failed").putCustomAttribute("res_id", uploadObject.restaurantId));
            }
            catch (Exception ex)
            {
                CrashReporter.logException(ex);
            }
        }

        return resultArray;
    }

    /**
     * Assembles the shared form parts: device photos become JPEG file parts, and other photos
     * contribute only their ids. It throws UnsupportedEncodingException from URL-encoding and
     * rethrows OutOfMemoryError from decoding.
     */
    private MultipartBody.Builder buildRequest(ArrayList<ReviewPhoto> photos, String instagramJson, int photoCount) throws UnsupportedEncodingException
    {
        MultipartBody.Builder requestBody = new MultipartBody.Builder();

        requestBody.setType(MultipartBody.FORM);
        requestBody.addFormDataPart("access_token", AppPreferences.getString("access_token",""));
        requestBody.addFormDataPart("client_id", ApiClient.getClientId());
        // The review is URL-encoded inside a multipart part; a null review makes URLEncoder throw,
        // which upload() counts as a failed attempt.
        requestBody.addFormDataPart("review", URLEncoder.encode(uploadObject.review, "UTF-8"));

        if (uploadObject.requestUniqueId != null && !uploadObject.requestUniqueId.equals(""))
        {
            requestBody.addFormDataPart("request_unique_id", uploadObject.requestUniqueId);
            AppUtils.logDebug("ReviewUUID-", "" + uploadObject.requestUniqueId);
        }
        else
        {
            AppUtils.logDebug("ReviewUUID", "Empty or null UploadManager");
        }

        requestBody.addFormDataPart("rating", String.valueOf(uploadObject.rating));

        if (uploadObject.withUserString != null)
        {
            requestBody.addFormDataPart("with_user_string", uploadObject.withUserString);
        }

        requestBody.addFormDataPart("twitter_flag", "" + uploadObject.twitterFlag);
        requestBody.addFormDataPart("facebook_flag", "" + uploadObject.facebookFlag);
        requestBody.addFormDataPart("res_id", "" + uploadObject.restaurantId);

        // Hand-built JSON array of device photos, e.g. two photos give {"data":[{...},{...}]} and
        // none give {"data":[]}.
        String data = "{\"data\":[";
        // Comma-separated ids of the non-device photos, e.g. "11,12"; it stays "" when there are
        // none.
        String previousPhotosIds = "";

        for (int i = 0; i < photoCount; i++)
        {
            if(photos.get(i).getType().equals("TYPE_DEVICE"))
            {
                try
                {
                    // Decoded within AppUtils.maxImageSizeKb; a null result skips the file part.
                    Bitmap decodedBitmap =  ImageDecoder.decodeBitmap(Uri.fromFile(new File(photos.get(i).getPath())),
                            context, AppUtils.maxImageSizeKb, null, false);

                    if(decodedBitmap != null)
                    {
                        // The EXIF rotation, e.g. 90, is applied to the pixels before saving.
                        int rotation = AppUtils.getExifRotation(photos.get(i).getPath());
                        if(rotation != 0)
                        {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(),decodedBitmap.getHeight(), matrix, true);
                        }

                        if(decodedBitmap != null)
                        {
                            // Saved to app storage under the index as its name, e.g. "0"; upload()
                            // deletes these files after a successful upload.
                            AppUtils.saveBitmapToFiles("" + i, decodedBitmap, context, Bitmap.CompressFormat.JPEG);
                            File bitmapFile = context.getFileStreamPath("" + i);
                            requestBody.addFormDataPart("photo[]", bitmapFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), bitmapFile));
                            // The part reads from the saved file, so the bitmap can be recycled
                            // right away.
                            decodedBitmap.recycle();
                        }
                    }
                }
                catch(OutOfMemoryError err)
                {
                    CrashReporter.logException(err);
                    throw err;
                }
                
                // The first entry goes in without a leading comma. Entries are added even when
                // decoding produced no file part.
                if (data.endsWith("["))
                {
                    data += new JSONObject(photos.get(i)).toString();
                }
                else
                {
                    data += "," + new JSONObject(photos.get(i)).toString();
                }
            }
            else
            {
                if (previousPhotosIds.isEmpty())
                {
                    previousPhotosIds += photos.get(i).getId();
                }
                else
                {
                    previousPhotosIds += "," + photos.get(i).getId();
                }
            }
        }

        data += "]}";

        requestBody.addFormDataPart("data", data);
        requestBody.addFormDataPart("photo_ids", previousPhotosIds);

        // instagram_json is added only when non-blank.
        if(instagramJson!=null && instagramJson.trim().length()>0){
            requestBody.addFormDataPart("instagram_json", instagramJson);
        }

        return requestBody;
    }
}
