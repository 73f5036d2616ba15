package com.application.zomato.exact.userLocationTracking.collection.contracts;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

/**
 * Collection callbacks. Progress arrives as a whole percent from 0 to 100, and a count of 0 marks
 * a completed batch.
 */
public interface CollectionListener extends ServiceListener
{
    /**
     * Will keep on being called repeatedly during collection
     * with incremental updates
     *
     * @param progress float corresponding to percent progress
     */
    void onProgress(float progress);

    /**
     * Will be called with a count of scans
     */
    void onCount(int count);
}
