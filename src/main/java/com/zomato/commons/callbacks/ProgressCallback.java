package com.zomato.commons.callbacks;

/**
 * Follows one background request: onStart before it goes out, then onSuccess with the parsed
 * answer or onFailure, on the main thread.
 */
public interface ProgressCallback {

    void onStart();

    void onSuccess(Object result);

    void onFailure();
}
