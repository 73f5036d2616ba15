/*
 * Gson model for the server's reply to a photo upload: the JSON's "response" object is read into
 * an UploadResponseWrapper, and toUploadedItem unwraps it into the uploaded photo's id, full URL
 * and thumbnail URL.
 */
package com.application.zomato.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The answer to a photo upload.
 */
public class UploadResponse implements Serializable {


    public static class UploadedItem implements Serializable {

        @Expose
        @SerializedName("photo_id")
        String photoId;

        @Expose
        @SerializedName("url")
        String url;

        @Expose
        @SerializedName("thumb_url")
        String thumbUrl;

        public String getPhotoId() {
            return photoId;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }
    }

    public static class UploadResponseWrapper implements Serializable {

        @Expose
        @SerializedName("response")
        UploadedItem response;

        /**
         * Returns the parsed object as it is, or null when the reply had no "response" key; keys
         * missing inside it leave the matching getters returning null.
         */
        public UploadedItem toUploadedItem() {
            return response;
        }
    }
}
