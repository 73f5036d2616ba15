/*
 * Runs on the IntentService's worker thread, one start request at a time. It reads up to a batch
 * of unsynced scans from GeoDatabase, posts them to the collection endpoint, and only then marks
 * those same rows synced. Every outcome is written to EventLogger, and failures also go to
 * CrashReporter. Nothing retries inside the service, so rows from a failed send stay unmarked
 * until a later start.
 */
package com.application.zomato.exact.userLocationTracking.collection.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.collection.payload.CollectionPayload;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.CollectionEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.response.ResponseChecker;
import com.application.zomato.exact.userLocationTracking.response.ResponseException;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ServiceFactory;
import com.zomato.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sends one batch (BatchSizes.getSyncBatchSize()) of unsynced collection scans and marks them
 * synced once the server accepted them. Started by CollectionManager.requestDataSync.
 */
public class CollectionDataSyncIntentService extends IntentService {

    /**
     * Also names the IntentService worker thread, through the constructor.
     */
    private static final String TAG = CollectionDataSyncIntentService.class.getSimpleName();

    public interface CollectionApi {
        @POST("exact/submit_collection_data.json")
        Call<Void> submit(@Body ArrayList<CollectionPayload> collectionData);
    }

    public CollectionDataSyncIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Only one batch is sent per intent, so a backlog larger than the batch size needs further
        // starts.
        ArrayList<CollectionPayload> batch = GeoDatabase.CollectionDataDao.getUnsyncedCollectionData(ExactPreferences.BatchSizes.getSyncBatchSize());
        // With an empty batch, no request is made and no event is logged.
        if (CollectionUtils.isNullOrEmpty(batch)) {
            return;
        }
        try {
            Response<Void> response = ServiceFactory.createService(CollectionApi.class).submit(batch).execute();
            // ResponseChecker may throw ResponseException, which the catch below handles like the
            // other failures.
            ResponseChecker.check(response);
            // Non-2xx codes become a RuntimeException so that they share the catch path.
            if (!response.isSuccessful()) {
                throw new RuntimeException("Response code = " + response.code());
            }
            // Marks exactly the list that was sent, so rows added after the read stay unsynced.
            GeoDatabase.CollectionDataDao.markSynced(batch);
            EventLogger.logEvent(new CollectionEvent("CollectionDataSynced", "count = " + batch.size()));
        } catch (IOException | RuntimeException | ResponseException e) {
            CrashReporter.logException(e);
            EventLogger.logEvent(new CollectionEvent("CollectionDataSyncFailed", e.getMessage()));
        }
    }
}
