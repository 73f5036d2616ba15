/*
 * A plain serializable carrier: screens fill its public fields directly and pass it on, and only
 * four package-private fields go through getters and setters. Nothing here checks or links the
 * fields, so look-alike pairs such as restaurantId and resId or review and reviewText are separate
 * values that stay as each writer left them.
 */
package com.application.zomato.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a write-a-review or add-photo screen hands back: the review (or photo) to upload, its
 * restaurant, the photos, tags and sharing flags, and the ids that track the upload.
 */
public class ActivityResultData implements Serializable {

    /**
     * Numeric fields stay 0 and booleans false when a writer leaves them unset.
     */
    public int uploadId;

    public int uploadType;

    public int type;

    public int action;

    public int requestCode;

    public int requestType;

    public int position;

    public int reviewId;

    public int resultId;

    public int draftId;

    public int restaurantId;

    public int resId;

    public int photoCount;

    public int selectedPhotosCount;

    public int notificationId;

    public int uniqueId;

    public double rating;

    public double ratingValue;

    public String restaurantName;

    public String resName;

    public Restaurant2 restaurant;

    public String review;

    public String reviewText;

    public String primaryText;

    public String secondaryText;

    public String reviewTime;

    public long timestamp;

    public int requestId;

    public String requestUniqueId;

    public String reviewUuid;

    public String uniqueKey;

    public String withUserString;

    public boolean withUserReview;

    public String facebookFlag;

    public String twitterFlag;

    public boolean facebookShare;

    public boolean twitterShare;

    public boolean isH2;

    public boolean isO2;

    public String instagramJson;

    /**
     * Each photo list is null until a writer sets it.
     */
    public ArrayList<ReviewPhoto> photos;

    public ArrayList<ReviewPhoto> selectedPhotos;

    public ArrayList<ReviewPhoto> removedPhotos;

    public ArrayList<ReviewPhoto> instagramPhotos;

    /**
     * The maps are null until set.
     */
    public HashMap<Integer,String> taggedReviewMap;

    public HashMap<Integer,String> taggedUserMap;

    public HashMap<Integer,String> withUserMap;

    public HashMap<Integer,String> reviewTagMap;

    /**
     * Package-private, so code outside this package reaches it only through the accessors below.
     */
    String filePath;

    String source;

    String retryStatus;

    String triggerIdentifier;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRetryStatus() {
        return retryStatus;
    }

    public void setRetryStatus(String retryStatus) {
        this.retryStatus = retryStatus;
    }

    public String getTriggerIdentifier() {
        return triggerIdentifier;
    }

    public void setTriggerIdentifier(String triggerIdentifier) {
        this.triggerIdentifier = triggerIdentifier;
    }
}
