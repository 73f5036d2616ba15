/*
 * Three entry points lead to one upload routine. submit stores a row and then queues an upload on
 * BackgroundHandler, start queues an upload alone, and retry runs one inline on the caller's
 * thread. Each upload reads one batch, posts it, deletes those rows on success and records the
 * outcome in the static MatchingState. That status is shared across the process, not kept per
 * call.
 */
package com.application.zomato.exact.userLocationTracking.tracking.matching;

import android.support.annotation.WorkerThread;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.MatchingEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.response.ResponseChecker;
import com.application.zomato.exact.userLocationTracking.response.ResponseException;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.tracking.matching.models.MatchingData;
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
 * Singleton that stores matching data in UnsyncedMatchingData and uploads it in batches of
 * BatchSizes.getMatchingBatchSize(). Rows are deleted only after the server accepted them, so a
 * failed upload is sent again by the next start, submit or retry.
 */
public class MatchingManager {

    /**
     * Created when the class loads and shared by every caller.
     */
    private static MatchingManager instance = new MatchingManager();

    public static MatchingManager getInstance() {
        return instance;
    }

    private MatchingManager() {
    }

    /**
     * Retrofit interface for the matching upload. The batch is sent as the JSON request body.
     */
    public interface MatchingApi {
        @POST("exact/submit_matching_data.json")
        Call<Void> submit(@Body ArrayList<MatchingData> matchingData);
    }

    /**
     * The outcome of the last upload. Null until one has run in this process.
     */
    public static class MatchingState {
        public enum MatchStatus {
            SUCCESS,
            FAILED_RETRY,
            FAILED_DONT_RETRY
        }

        /**
         * Only upload writes this, and only after a request has been attempted.
         */
        private static MatchStatus matchStatus;

        public static MatchStatus getMatchStatus() {
            return matchStatus;
        }
    }

    /**
     * One Runnable is reused for every post, and each post queues a fresh run of upload.
     */
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            upload();
        }
    };

    /**
     * Uploads what earlier runs left unsent.
     */
    public void start() {
        BackgroundHandler.post(uploadTask);
    }

    /**
     * The row is stored before the upload is queued, so the data is kept if the upload fails.
     */
    public void submit(MatchingData matchingData) {
        GeoDatabase.MatchingDataDao.insertMatchingData(matchingData);
        BackgroundHandler.post(uploadTask);
    }

    /**
     * Runs the upload on the calling thread, unlike start and submit.
     */
    @WorkerThread
    public void retry() {
        upload();
    }

    @WorkerThread
    private void upload() {
        // At most one batch is sent per run. With 250 stored rows and a batch size of 100, three
        // successful runs are needed to empty the table.
        ArrayList<MatchingData> batch = GeoDatabase.MatchingDataDao.getMatchingData(ExactPreferences.BatchSizes.getMatchingBatchSize());
        // When there is nothing to send, there is no request and no event, and matchStatus keeps
        // its previous value.
        if (CollectionUtils.isNullOrEmpty(batch)) {
            return;
        }
        EventLogger.logEvent(new MatchingEvent("MatchingCallInitiated", "count = " + batch.size()));
        try {
            Response<Void> response = ServiceFactory.createService(MatchingApi.class).submit(batch).execute();
            // A ResponseException from this check goes to its own branch below.
            ResponseChecker.check(response);
            if (!response.isSuccessful()) {
                throw new RuntimeException("Response code = " + response.code());
            }
            // Deletes only the rows just sent, so rows inserted while the request ran wait for a
            // later run.
            GeoDatabase.MatchingDataDao.deleteMatchingData(batch);
            MatchingState.matchStatus = MatchingState.MatchStatus.SUCCESS;
            EventLogger.logEvent(new MatchingEvent("MatchingCallSuccessful"));
        } catch (IOException | RuntimeException e) {
            CrashReporter.logException(e);
            MatchingState.matchStatus = MatchingState.MatchStatus.FAILED_RETRY;
            EventLogger.logEvent(new MatchingEvent("MatchingCallFailed", e.getMessage()));
        } catch (ResponseException e) {
            // The server has turned tracking off, so the retry services do not try again.
            MatchingState.matchStatus = MatchingState.MatchStatus.FAILED_DONT_RETRY;
            EventLogger.logEvent(new MatchingEvent("MatchingCallFailed", e.getMessage()));
        }
    }
}
