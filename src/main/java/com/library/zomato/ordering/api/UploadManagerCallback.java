package com.library.zomato.ordering.api;

/**
 * Told by UploadManager when one of its uploads starts and when it has finished.
 */
public interface UploadManagerCallback {

    void uploadStarted(int uploadType, int requestId, String url, Object data);

    /**
     * @param result  the parsed reply (a MakeOnlineOrderResponse, the updated ZTab), or null
     * @param success whether the server gave a reply that could be read
     * @param id      the id of what was uploaded (the order tab's id for a favorite)
     */
    void uploadFinished(int uploadType, int requestId, int responseCode, Object result, int reference, boolean success, String id);
}
