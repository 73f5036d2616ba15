/*
 * Singleton dispatcher for the COLLECTION service. It passes each progress and count update on to
 * every listener returned by getListeners and skips null entries. CollectionManager returns this
 * object as its dispatcher and also calls onProgress and onCount on it directly.
 */
package com.application.zomato.exact.userLocationTracking.collection.notifier;

import com.application.zomato.exact.userLocationTracking.collection.contracts.CollectionListener;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;

public class CollectionNotifier extends TypedDispatcher<CollectionListener> implements CollectionListener
{
    private static CollectionNotifier instance = new CollectionNotifier();

    public static CollectionNotifier getInstance()
    {
        return instance;
    }

    private CollectionNotifier()
    { }

    @Override
    public ServiceType getServiceType()
    {
        return ServiceType.COLLECTION;
    }

    @Override
    public void onProgress(float progress)
    {
        // Listeners are called in the order getListeners returns them, on the caller's thread.
        for(CollectionListener listener : getListeners())
        {
            if(listener != null)
            {
                listener.onProgress(progress);
            }
        }
    }

    @Override
    public void onCount(int count)
    {
        for(CollectionListener listener : getListeners())
        {
            if(listener != null)
            {
                listener.onCount(count);
            }
        }
    }
}
