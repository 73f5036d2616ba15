/*
 * Runs UploadManager2 against a local ApiServer with user 11 signed in through AppPreferences.
 * setUp waits for the upload work of the app's start to finish before it registers a listener. The
 * listener records each started and finished event and keeps the data of the last finished one.
 * Each test starts one upload, waits for it to finish, and then checks the events heard and the
 * server's stored state.
 */
package com.application.zomato.upload;

import android.os.Looper;

import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.Restaurant2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import apiserver.ApiServer;
import apiserver.AppApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadManager2Test {

    private ApiServer api;
    /**
     * Holds entries such as "started 600 55" and "finished 600 55 true", in the order they were
     * heard.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Stays null until the first finish, which is what awaitFinished waits on.
     */
    private Object finishedData;

    private final UploadListener listener = new UploadListener() {
        @Override
        public void onUploadStarted(int type, int id, String extra, Object data) {
            heard.add("started " + type + " " + id);
        }

        @Override
        public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
            heard.add("finished " + type + " " + id + " " + success);
            finishedData = data;
        }
    };

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        AppPreferences.putString("access_token", "token-ada-11");
        AppPreferences.putInt("uid", 11);
        UploadManager2.init(ZomatoApp.getInstance());
        // the app's start stores its device id through UploadManager2 (GenerateAppIdTask), which tells
        // its listeners: over before this test listens
        for (int i = 0; i < 250 && AppPreferences.getString("app_id", "").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Runs at least 5 rounds and at most 250 (about 5 s). It keeps going while the AsyncTask
        // pool has active work or the main looper has queued messages, and idles the looper each
        // round so that posted callbacks run.
        for (int i = 0; i < 5 || (i < 250 && (((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())); i++) { // its task done and its word heard
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Added only after setUp's waits, so events from the app's start never reach heard.
        UploadManager2.addObserver(listener);
    }

    @After
    public void tearDown() {
        UploadManager2.removeObserver(listener);
        api.stop();
    }

    /**
     * Polls for up to 250 × 20 ms, idling the main looper so callbacks posted there run. It
     * returns quietly on timeout and leaves the asserts to fail.
     */
    private void awaitFinished() throws InterruptedException {
        for (int i = 0; i < 250 && finishedData == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBookmarkIsRecordedByTheServerAndTheListenerHearsTheRestaurant() throws Exception {
        UploadManager2.toggleBookmark(55, 1);
        awaitFinished();

        assertEquals("[started 600 55, finished 600 55 true]", heard.toString());
        assertTrue(((Restaurant2) finishedData).isUserWishlist());
        // The server keys each bookmark as "uid:restaurantId", so user 11 and restaurant 55 give
        // "11:55".
        assertTrue(((Set<String>) api.state.get(AppApi.BOOKMARKS)).contains("11:55"));
        assertEquals("set", api.calls("wishlist.json").get(0).param("action"));
    }

    @Test
    public void aLikeWithoutASignedInUserIsRefusedAndReportedAsFailed() throws Exception {
        // An empty token leaves no signed-in user.
        AppPreferences.putString("access_token", "");
        UploadManager2.togglePhotoLike("p-9", 203, "");
        awaitFinished();

        // The refused like is reported with id 0 and success false, and no like reaches the
        // server.
        assertEquals("[started 203 0, finished 203 0 false]", heard.toString());
        assertTrue(((Set<?>) api.state.get(AppApi.PHOTO_LIKES)).isEmpty());
    }
}
