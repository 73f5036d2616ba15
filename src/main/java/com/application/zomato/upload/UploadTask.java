package com.application.zomato.upload;

/**
 * A row of UploadDatabase: an upload kept until it is done, with its user, time (seconds), type
 * and the serialized FeedGroup that describes it.
 */
public class UploadTask {

    public int id;
    public int userId;
    public long timestamp;
    public int type;
    public byte[] bundle;

    public UploadTask() {
    }

    public UploadTask(int id, int userId, long timestamp, int type, byte[] bundle) {
        this.id = id;
        this.userId = userId;
        this.timestamp = timestamp;
        this.type = type;
        this.bundle = bundle;
    }
}
