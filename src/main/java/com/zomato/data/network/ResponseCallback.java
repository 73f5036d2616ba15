package com.zomato.data.network;

/**
 * What a request tells its caller: that it started, its response, or that it failed.
 */
public interface ResponseCallback {

    void onStarted();

    void onSuccess(Object response);

    void onFailure();
}
