/*
 * Implemented by screens that can repeat a failed load.
 */
package com.application.zomato.main;

public interface Retryable {
    void retry();
}
