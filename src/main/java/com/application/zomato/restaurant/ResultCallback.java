/*
 * Receives a ResultData on success or an ErrorInfo on failure.
 */
package com.application.zomato.restaurant;

public interface ResultCallback {
    void onSuccess(ResultData data);

    void onFailure(ErrorInfo error);
}
