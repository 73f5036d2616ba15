package com.application.zomato.upload;

/**
 * What UploadManager2 tells its observers about a write action: that it started (before the
 * server answers) and how it finished. The type is the action's code (e.g. 300/301 follow and
 * unfollow, 600/601 bookmark, 700/701 been there), data the object the action concerns.
 */
public interface UploadListener {

    void onUploadStarted(int type, int id, String extra, Object data);

    void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra);
}
