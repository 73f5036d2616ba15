/*
 * Runs the app's startup setup: it takes the ZomatoApp singleton and passes it, in this order, to
 * the request cache, the upload store and upload manager, the user draft store, and the location,
 * feed, review and search caches.
 */
package com.application.zomato.app;

import com.application.zomato.cache.FeedCache;
import com.application.zomato.cache.LocationCache;
import com.application.zomato.cache.ReviewCache;
import com.application.zomato.cache.SearchCache;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.UploadStore;
import com.application.zomato.user.UserDraftStore;

public class AppInit {
    /**
     * All initializations go here
     */
    public static void init() {
        ZomatoApp app = ZomatoApp.getInstance();
        RequestCache.initCache(app);
        UploadStore.init(app);
        UploadManager2.init(app);
        UserDraftStore.init(app);
        LocationCache.init(app);
        FeedCache.init(app);
        ReviewCache.init(app);
        SearchCache.init(app);
    }
}
