package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo upload waiting or running: what it uploads (each ActivityResultData with its file), for
 * which restaurant, and how the upload card titles it.
 */
public class FeedFooter implements Serializable {

    @Expose
    @SerializedName("upload_id")
    int uploadId;

    @Expose
    @SerializedName("res_id")
    int restaurantId;

    @Expose
    @SerializedName("res_name")
    String resName;

    @Expose
    @SerializedName("title")
    String title;


    ArrayList<ActivityResultData> uploads = new ArrayList<>();

    ArrayList<ReviewPhoto> photos = new ArrayList<>();

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("timestamp")
    long timestamp;

    @Expose
    @SerializedName("source")
    String source;

    int notificationId;

    String uniqueKey;

    public int getUploadId() {
        return uploadId;
    }

    public int getId() {
        return uploadId;
    }

    public void setUploadId(int uploadId) {
        this.uploadId = uploadId;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    public ArrayList<ActivityResultData> getUploads() {
        return uploads;
    }

    /**
     * The uploads still to send: PhotoUploader sends these and empties the list once the server
     * has taken them.
     */
    public ArrayList<ActivityResultData> getPendingPhotos() {
        return uploads;
    }

    public ArrayList<ActivityResultData> getItems() {
        return uploads;
    }

    public void setUploads(ArrayList<ActivityResultData> uploads) {
        this.uploads = uploads;
    }

    public ArrayList<ReviewPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<ReviewPhoto> photos) {
        this.photos = photos;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /**
     * The queued uploads that are not done yet (the uploader removes each one it finishes).
     */
    public int getUploadCount() {
        return uploads == null ? 0 : uploads.size();
    }

    /**
     * The number the upload card's subtitle shows ("Uploading 3 photos").
     */
    public int getSubtitle() {
        return getUploadCount();
    }
}
