/*
 * Runs the app's background writes for reviews, photos, comments, likes, ratings, follows,
 * bookmarks, collections and the profile, and reports the start and result of each to registered
 * UploadListener objects. A typical public entry point sends the four-argument onUploadStarted
 * notice, then runs an AsyncTask on the shared thread pool. That task's doInBackground posts a
 * form through ApiResponseHandler, and its onPostExecute, on the main thread, calls the
 * seven-argument onUploadFinished with an integer type code and a success flag. Responses are read
 * by position: index 0 is the status, index 1 a message and index 2 the payload, and most tasks
 * build a failure array of that shape when the request throws. Review and photo uploads go through
 * UploadService instead, with in-memory id lists marking which are in flight and result cards that
 * retry or offer deletion. All state is static, and init must run first because the tasks read the
 * shared context and preferences.
 */
package com.application.zomato.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.AppStartConfig;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.FeedItem;
import com.application.zomato.model.ProfilePictureResult;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.model.UserData;
import com.application.zomato.db.CountProvider;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.user.Draft;
import com.application.zomato.user.UserDraftStore;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.model.Comment;
import com.zomato.model.Photo;
import com.zomato.model.Rating;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.aerobar.AeroBarManager;
import com.zomato.ui.android.aerobar.AeroCard;
import com.zomato.ui.android.aerobar.AeroCardListener;
import com.zomato.ui.android.dialog.CustomDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Every field and method is static, so one observer list, one pair of in-flight id lists and one
 * context are shared by all callers in the process.
 */
public class UploadManager2 {
    /**
     * Set by init and read by almost every task for resources, toasts, tracking and as the context
     * handed to ApiResponseHandler; it stays null until init has run.
     */
    public static Context context;
    /**
     * Preferences file opened by init; most onPostExecute methods read the signed-in user's id
     * from its "uid" key, with 0 when the key is absent.
     */
    private static SharedPreferences prefs;
    /**
     * Set only when init receives the application object itself; addObserver checks it for null
     * before touching the image caches.
     */
    private static ZomatoApp zomatoApp;

    /**
     * Upload ids of reviews between startReviewUpload and onReviewUploadFinished, consulted so a
     * review in flight is neither resumed twice nor offered for deletion.
     */
    private static List<Integer> reviewUploadIds = new ArrayList<Integer>();
    /**
     * Upload ids of photo batches between startPhotoUpload and onPhotoUploadFinished, used the
     * same way as the review list.
     */
    private static List<Integer> photoUploadIds = new ArrayList<Integer>();

    /**
     * Listeners are held by weak reference, so a screen that registers and is then collected needs
     * no explicit removal; its cleared entry is pruned on the next add or remove. The
     * copy-on-write list lets notifyObservers iterate a snapshot, so a listener that adds or
     * removes observers inside its callback does not disturb the loop.
     */
    private static CopyOnWriteArrayList<WeakReference<UploadListener>> observers = new CopyOnWriteArrayList<>();

    /**
     * Must run before any entry point that starts a task, since the tasks dereference context and
     * prefs; startPendingUploads and both retry paths call it themselves with the application
     * context.
     */
    public static void init(Context context) {
        UploadManager2.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        prefs = context.getSharedPreferences("application_settings", 0);
        // Only the application object gives access to the image caches; any other context leaves
        // zomatoApp as it was.
        if (context instanceof ZomatoApp) {
            zomatoApp = (ZomatoApp) context;
        }
    }

    /**
     * Drops entries whose listener has been collected and reports whether at least one was
     * dropped.
     */
    private static boolean removeClearedObservers() {
        boolean removedAnyObservers = false;
        // Walking from the last index down means removing entry i shifts only entries already
        // checked, so none is skipped; with entries [A, cleared, B] the loop visits B, removes the
        // cleared one, then visits A.
        int i = observers.size() - 1;
        while (i >= 0) {
            if (observers.get(i).get() == null) {
                observers.remove(i);
                removedAnyObservers = true;
            }
            i--;
        }
        return removedAnyObservers;
    }

    /**
     * Prunes cleared references first and then appends without a duplicate check, so registering
     * the same listener twice makes it receive every notice twice until removeObserver drops both
     * entries.
     */
    public static void addObserver(UploadListener newObserver) {
        removeClearedObservers();
        // A raw WeakReference is used here; it still refers to the listener, so notifyObservers
        // sees it through the typed list.
        observers.add(new WeakReference(newObserver));

        // Free the image caches when the native heap is nearly full
        double availableMemory = ((double) Debug.getNativeHeapAllocatedSize()) / Runtime.getRuntime().maxMemory();
        // The ratio divides the native heap already allocated by the Java heap's maximum; with 150
        // MB allocated and a 192 MB maximum it is about 0.78, above 0.7, so the three caches are
        // emptied when the application object is known.
        if (availableMemory > 0.7 && zomatoApp != null) {
            if (zomatoApp.bitmapCache != null) {
                zomatoApp.bitmapCache.clear();
            }

            if (zomatoApp.thumbnailCache != null) {
                zomatoApp.thumbnailCache.clear();
            }

            if (zomatoApp.markerIconCache != null) {
                zomatoApp.markerIconCache.clear();
            }
        }
    }

    /**
     * Starts again the uploads of the signed-in user that are still stored (UploadStore): each
     * stored FeedGroup holds a review (header) or photos (footer) that are not uploading now.
     */
    public static void startPendingUploads(Context context) {
        // The application context is stored, so the static field does not keep the calling
        // activity alive.
        init(context.getApplicationContext());
        // Only uploads stored for the current uid are considered, and each entry's bundle holds a
        // Java-serialized FeedGroup.
        for (UploadTask task : UploadStore.getUploads(AppPreferences.getUid())) {
            try {
                // A bundle that is missing, cannot be read or is not a FeedGroup throws here and
                // lands in the catch below, so one bad entry does not stop the rest from resuming.
                FeedGroup group = (FeedGroup) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(task.bundle)).readObject();
                // Photos take precedence: a group with a footer whose batch is not in flight
                // resumes only its photos; the header review is resumed only when there is no
                // footer or that footer's batch is already uploading.
                if (group.footer != null && !isPhotoUploading(group.footer.getUploadId())) {
                    startPhotoService(group.footer, context);
                } else if (group.header != null && !isReviewUploading(group.header.uploadId)) {
                    startReviewService(group.header, context);
                }
            } catch (Exception e) {
                // a placeholder row (no stored group yet) has nothing to resume
            }
        }
    }

    /**
     * Same as init; kept as a second entry point with identical behaviour.
     */
    public static void initialize(Context context) {
        init(context);
    }

    /**
     * Same as addObserver, including its duplicate and cache-clearing behaviour.
     */
    public static void addListener(UploadListener newObserver) {
        addObserver(newObserver);
    }

    /**
     * Same as removeObserver.
     */
    public static void removeListener(UploadListener observer) {
        removeObserver(observer);
    }

    /**
     * Removes every entry whose listener equals the given one, so repeated registrations all go;
     * pruning first clears collected entries before get() is called on them.
     */
    public static void removeObserver(UploadListener observer) {
        removeClearedObservers();
        int i = observers.size() - 1;
        while (i >= 0) {
            // equals is called on the stored listener with the argument as its parameter, so
            // passing null removes nothing.
            if (observers.get(i).get().equals(observer)) {
                observers.remove(i);
            }
            i--;
        }
    }

    /**
     * Result notice: listeners receive the action code as type, the user id, an entity id, a
     * payload, a mapping id that lets them match the request they made, the outcome and an extra
     * string. It runs on the calling thread, which is the main thread when called from
     * onPostExecute.
     */
    public static void notifyObservers(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        for (WeakReference<UploadListener> weakRef : observers) {
            UploadListener observer = weakRef.get();
            if (observer != null) {
                observer.onUploadFinished(type, userId, id, data, mappingId, success, extra);
            }
        }
    }

    /**
     * Start notice, told apart from the result form only by its parameter list; many entry points
     * send it before their request so screens can update at once.
     */
    public static void notifyObservers(int type, int id, String extra, Object data) {
        for (WeakReference<UploadListener> weakRef : observers) {
            UploadListener observer = weakRef.get();
            if (observer != null) {
                observer.onUploadStarted(type, id, extra, data);
            }
        }
    }

    // ----------------- Review Start --------------------------------------

    public static boolean isReviewUploading(int reviewIdToCheck) {
        // The int is boxed and compared with equals against each stored id, a linear scan of the
        // in-flight list.
        return reviewUploadIds.contains(reviewIdToCheck);
    }

    /**
     * Marks the review as in flight, sends start notice 100 with the user id as id and the upload
     * data as payload, and shows an uploading card keyed by the upload id text.
     */
    protected static void startReviewUpload(ActivityResultData data) {
        reviewUploadIds.add(Integer.valueOf(data.uploadId));
        // Reads the uid through prefs, so init must already have run in this process.
        UploadManager2.notifyObservers(100, prefs.getInt("uid", 0), "", data);
        AeroBarHelper.showReviewUploading(String.valueOf(data.uploadId), data.restaurantName, getThumbnailUrl(data));
    }

    /**
     * Gives the restaurant's thumbnail image for the cards, or an empty string when either the
     * upload data or its restaurant is null.
     */
    private static String getThumbnailUrl(ActivityResultData data) {
        return data != null && data.restaurant != null ? data.restaurant.getThumbimage() : "";
    }

    /**
     * On success the restaurant is marked as reviewed in the cached recently viewed list, its
     * stored draft is deleted, and a ReviewActionTask of type 1523 clears the review draft by
     * restaurant id. On failure a draft is saved, but only for upload types 100 and 101; other
     * types keep nothing.
     */
    protected static void onReviewUploadFinished(final ActivityResultData data, Object reviewResponse, Boolean success) {
        // success is a Boolean and is unboxed here, so callers must pass a non-null value.
        if (success) {
            new UpdateRecentlyViewedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{data.restaurantId, 1});
            UserDraftStore.deleteDraft((long) data.restaurantId);
            handleReviewDraftAction(data.restaurantId, null, 1523);
        } else if (data.uploadType == 101 || data.uploadType == 100) {
            new SaveDraftTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ActivityResultData[]{data});
        }

        // remove is given an Integer so the list removes that id by value; remove with a bare int
        // would treat it as a position and remove a different entry or throw.
        if (reviewUploadIds.contains(data.uploadId)) {
            reviewUploadIds.remove(Integer.valueOf(data.uploadId));
        }

        // The result notice carries the upload type as its type, the restaurant id as id and the
        // upload id as mapping id. The card call after it reads the id of reviewResponse as a
        // Review2, so callers must pass a non-null Review2 in both outcomes.
        notifyObservers(data.uploadType, AppPreferences.getPreferences().getInt("uid", 0), data.restaurantId, reviewResponse, data.uploadId, success.booleanValue(), "");
        // showing AeroCard for Upload Result
        AeroBarHelper.showReviewResult(success.booleanValue(), String.valueOf(data.uploadId), data.restaurantName, ((Review2) reviewResponse).getId(), getThumbnailUrl(data), createReviewListener(data));
    }

    /**
     * Builds the card callbacks for a review result: removing the card starts the upload again
     * through retryReviewUpload, and selecting it opens the delete confirmation.
     */
    @NonNull
    public static AeroCardListener createReviewListener(final ActivityResultData data) {
        return new AeroCardListener() {

            @Override
            public void onCardAdded(final AeroCard card) {

            }

            @Override
            public void onCardRemoved(final AeroCard card) {
                retryReviewUpload(data);
            }

            @Override
            public void onCardSelected(final AeroCard card) {
                confirmReviewDelete(data, card);
            }
        };
    }

    /**
     * Re-initialises with the application context before starting the service, so this works when
     * the static fields were never set in the current process, such as after a restart.
     */
    static void retryReviewUpload(final ActivityResultData data) {
        UploadManager2.init(ZomatoApp.getInstance().getApplicationContext());
        UploadManager2.startReviewService(data, ZomatoApp.getInstance().getApplicationContext());
    }

    /**
     * Offers to discard a review upload, doing nothing while the review is still in flight.
     */
    static void confirmReviewDelete(final ActivityResultData data, final AeroCard card) {

        if (UploadManager2.isReviewUploading(data.uploadId)) { // return if Review still uploading
            return;
        }

        // The dialog needs a live activity window; with no top activity, or one that is finishing,
        // the method returns without asking.
        Activity activeActivity = AeroBarManager.getInstance().getTopActivity();

        if (activeActivity == null || DeviceUtils.isActivityFinishing(activeActivity)) { // return if activity finishing
            return;
        }

        // The positive button removes the stored upload so startPendingUploads will not resume it,
        // cancels its notification, calls notifyCityChanged with the upload id, and removes the
        // card; the negative button only closes the dialog.
        new CustomDialog.Builder(activeActivity)
                .setMessage(R.string.review_delete_ask)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.dialog_cancel)
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(final CustomDialog dialog) {
                        // Deleting from UploadStore before the card is removed means a resume
                        // triggered in between no longer finds the entry.
                        UploadStore.delete(data.uploadId);
                        // its failure notice goes with it (as at sign-out), not left with a Retry that would post it
                        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(data.notificationId);
                        ZomatoApp.getInstance().notifyCityChanged(data.uploadId);
                        dialog.dismiss();
                        AeroBarManager.getInstance().removeCard(card);
                    }

                    @Override
                    public void onNegativeButtonClicked(final CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Hands the review to UploadService as a serializable extra with upload type 1 (photos use 3),
     * then records an "Add/ReviewAdd" tracking event.
     */
    public static void startReviewService(ActivityResultData data, Context context) {
        Intent intent = new Intent(context, UploadService.class);
        Bundle bundle = new Bundle();
        // The data is serialized into the Bundle, so changes made to the object after this call do
        // not reach the service.
        bundle.putSerializable("EXTRA_UPLOAD_OBJECT", data);
        bundle.putInt("EXTRA_UPLOAD_TYPE", 1);
        intent.putExtras(bundle);
        context.startService(intent);
        EventTracker.trackEvent(UploadManager2.context, "Add", "ReviewAdd", "");
    }

    /**
     * Sends the start notice with the action as type and the review id as id before the request
     * runs, then posts the like in the background. Action 103 tracks "ReviewThank" and 104
     * "ReviewUnthank"; any other action tracks an empty label.
     */
    public static void toggleReviewLike(int reviewId, int action, String trackingString) {
        // The four-argument notice is sent first, so listeners can change the like state before
        // the server answers.
        notifyObservers(action, reviewId, "", null);
        new LikeReviewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewId, action, trackingString);

        try {
            String destination;
            if (action == 103) {
                destination = "ReviewThank";
            } else if (action == 104) {
                destination = "ReviewUnthank";
            } else {
                destination = "";
            }
            // Tracking errors are swallowed so they cannot undo the like already queued above.
            EventTracker.trackEvent(context, "Engage", destination, "");
        } catch (Exception e) {

        }
    }

    /**
     * Posts a review like or unlike; parameters are the review id, the action code and a tracking
     * string, in that order.
     */
    private static class LikeReviewTask extends AsyncTask<Object, Void, Object[]> {
        private int reviewId;
        private int action;
        private String trackingString;

        @Override
        protected Object[] doInBackground(Object... params) {
            reviewId = (Integer) params[0];
            action = (Integer) params[1];
            trackingString = (String) params[2];
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("review_id", Integer.toString(reviewId));
            // 103 sends action "set" and 104 sends "unset"; any other code sends only the review
            // id.
            if (action == 103) {
                headersBuilder.add("action", "set");
            } else if (action == 104) {
                headersBuilder.add("action", "unset");
            }
            Object[] responseObjects;
            try {
                // dispatchAction returns the response array whose status and payload are read in
                // onPostExecute.
                responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "likereview.json?",
                        headersBuilder.build(), "like review", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
                // The failure array keeps the usual shape, status "failed", a could-not-connect
                // message and a null payload, so onPostExecute can index it as it would a real
                // response.
                responseObjects = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), null};
            }
            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // Success means the status is anything other than "failed"; the payload at index 2 is
            // passed on and may be null.
            notifyObservers(action, prefs.getInt("uid", 0), reviewId, responseObjects[2], 0, !responseObjects[0].equals("failed"), "");
        }
    }

    // ----------------- Review End --------------------------------------

    // ----------------- Photo Start --------------------------------------

    public static boolean isPhotoUploading(int photoIdToCheck) {
        // Same linear scan as isReviewUploading, over the photo list.
        return photoUploadIds.contains(photoIdToCheck);
    }

    /**
     * Marks the batch as in flight, sends start notice 200, and shows an uploading card only when
     * the footer lists at least one upload, using the first file as its preview.
     */
    protected static void startPhotoUpload(FeedFooter data) {
        photoUploadIds.add(Integer.valueOf(data.getUploadId()));
        UploadManager2.notifyObservers(200, prefs.getInt("uid", 0), "", data);
        if (!CollectionUtils.isNullOrEmpty(data.getUploads())) {
            ActivityResultData photoData = data.getUploads().get(0);
            AeroBarHelper.showPhotoUploading(String.valueOf(data.getUploadId()), data.getTitle(), toFileUri(photoData.getFilePath()), data.getSubtitle());
        }
    }

    private static String toFileUri(String filePath) {
        return Uri.decode(Uri.fromFile(new File(filePath)).toString());
    }

    /**
     * Clears the in-flight mark, sends result notice 200 with the restaurant id as id, the photos
     * as payload and the upload id as mapping id, then shows a result card.
     */
    protected static void onPhotoUploadFinished(FeedFooter data, ArrayList<Photo> photos, Boolean success) {

        if (photoUploadIds.contains(data.getUploadId())) {
            photoUploadIds.remove(Integer.valueOf(data.getUploadId()));
        }
        // data is dereferenced here, before the null check further down, so callers must pass a
        // non-null footer.
        notifyObservers(200, prefs.getInt("uid", 0), data.getRestaurantId(), photos, data.getUploadId(), success.booleanValue(), "");
        // showing AeroCard for Upload Result
        final ArrayList<String> urlsList = toStringList(photos);

        // The preview is the first server photo's thumbnail when the upload succeeded and returned
        // photos; otherwise it is the first local file, or an empty path when the footer lists no
        // uploads.
        if (data != null) {
            AeroBarHelper.showPhotoResult(success.booleanValue(), data.getTitle(), String.valueOf(data.getUploadId()),
                    urlsList, createPhotoListener(data),
                    success.booleanValue() && !CollectionUtils.isNullOrEmpty(photos) ? photos.get(0).getThumbUrl()
                            : toFileUri(CollectionUtils.isNullOrEmpty(data.getUploads()) ? "" : data.getUploads().get(0).getFilePath()),
                    data.getSubtitle());
        }
    }

    /**
     * Same pattern as createReviewListener: removing the card retries the photo upload and
     * selecting it offers deletion.
     */
    @NonNull
    public static AeroCardListener createPhotoListener(final FeedFooter data) {
        return new AeroCardListener() {

            @Override
            public void onCardAdded(final AeroCard card) {

            }

            @Override
            public void onCardRemoved(final AeroCard card) {
                retryPhotoUpload(data);
            }

            @Override
            public void onCardSelected(final AeroCard card) {
                confirmPhotoDelete(data, card);
            }
        };
    }

    /**
     * Offers to discard a photo upload, returning early while the batch is still in flight.
     */
    static void confirmPhotoDelete(final FeedFooter data, final AeroCard card) {

        if (UploadManager2.isPhotoUploading(data.getUploadId())) {
            return;
        }

        // The dialog is built on whatever activity AeroBarManager reports as on top.
        Activity activity = AeroBarManager.getInstance().getTopActivity();
        new CustomDialog.Builder(activity)
                .setMessage(R.string.photo_delete_ask)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.dialog_cancel)
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(final CustomDialog dialog) {
                        // Removes the stored batch, calls notifyCityChanged on the stored
                        // application object with the upload id, and then drops the card.
                        UploadStore.delete(data.getUploadId());
                        zomatoApp.notifyCityChanged(data.getUploadId());
                        dialog.dismiss();
                        AeroBarManager.getInstance().removeCard(card);
                    }

                    @Override
                    public void onNegativeButtonClicked(final CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Before resending, the footer's timestamp is reset to the current Unix time in seconds and
     * its source becomes "retry", so the service sees the retry time rather than the original one.
     */
    static void retryPhotoUpload(final FeedFooter data) {
        UploadManager2.init(ZomatoApp.getInstance().getApplicationContext());
        // Dividing by 1000 turns milliseconds into whole seconds; 1700000000123 ms becomes
        // 1700000000.
        data.setTimestamp(System.currentTimeMillis() / 1000L);
        data.setSource("retry");
        UploadManager2.startPhotoService(data, ZomatoApp.getInstance());
    }

    /**
     * Collects each photo's id, not a URL, into a new list; a null list gives an empty result.
     */
    @NonNull
    private static ArrayList<String> toStringList(final ArrayList<Photo> photos) {
        final ArrayList<String> urlsList = new ArrayList<>();
        if (photos != null) {
            for (Photo photo : photos) {
                urlsList.add(photo.getId());
            }
        }
        return urlsList;
    }

    /**
     * Hands the footer to UploadService with upload type 3 and records an "Add/PhotoAdd" event;
     * the event uses the static context, so init must have run.
     */
    public static void startPhotoService(FeedFooter data, Context context) {
        Intent intent = new Intent(context, UploadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_UPLOAD_OBJECT", data);
        bundle.putInt("EXTRA_UPLOAD_TYPE", 3);
        intent.putExtras(bundle);
        context.startService(intent);
        EventTracker.trackEvent(UploadManager2.context, "Add", "PhotoAdd", "");
    }

    // ----------------- Photo End --------------------------------------

    public static void togglePhotoLike(String photoId, int type, String imagePath) {
        // The start notice carries id 0 and the photo id as its extra string, since photo ids are
        // strings here.
        UploadManager2.notifyObservers(type, 0, photoId, null);
        // Parameters are photo id, action code and image path; 203 tracks "PhotoLike" and 204
        // "PhotoUnlike" below.
        new LikePhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoId, type, imagePath);

        try {
            String destination;
            if (type == 203) {
                destination = "PhotoLike";
            } else if (type == 204) {
                destination = "PhotoUnlike";
            } else {
                destination = "";
            }
            EventTracker.trackEvent(context, "Engage", destination, "");
        } catch (Exception e) {

        }
    }

    /**
     * Same as togglePhotoLike.
     */
    public static void likePhoto(String photoId, int type, String imagePath) {
        togglePhotoLike(photoId, type, imagePath);
    }

    public static void updatePhotoLike(String photoId, int type, String imagePath) {
        togglePhotoLike(photoId, type, imagePath);
    }

    /**
     * Posts a photo like or unlike: 203 sends "set", 204 sends "unset", and other codes send only
     * the photo id.
     */
    private static class LikePhotoTask extends AsyncTask<Object, Void, Object[]> {
        private String photoId;
        private int type;
        private String imagePath;

        @Override
        protected Object[] doInBackground(Object... params) {
            photoId = (String) params[0];
            type = (Integer) params[1];
            imagePath = (String) params[2];
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("photo_id", photoId);
            if (type == 203) {
                headersBuilder.add("action", "set");
            } else if (type == 204) {
                headersBuilder.add("action", "unset");
            }
            Object[] responseObjects;
            try {
                responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "likephoto.json?",
                        headersBuilder.build(), "like photo", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
                responseObjects = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), null};
            }
            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // The photo id is passed as the extra string so listeners can find which photo the
            // result belongs to; id and mapping id are 0.
            notifyObservers(type, prefs.getInt("uid", 0), 0, responseObjects[2], 0, !responseObjects[0].equals("failed"), photoId);
        }
    }

    // ----------------- Expert Stories Start --------------------------------------

    public static void toggleExpertStoryLike(String expertStoryId, int type) {
        // Start notice with the story id as extra, then the request; 150 tracks "ExpertStoryLike"
        // and 151 "ExpertStoryUnlike".
        UploadManager2.notifyObservers(type, 0, expertStoryId, null);
        new LikeExpertStoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, expertStoryId, type);

        try {
            String destination;
            if (type == 150) {
                destination = "ExpertStoryLike";
            } else if (type == 151) {
                destination = "ExpertStoryUnlike";
            } else {
                destination = "";
            }
            EventTracker.trackEvent(context, "Engage", destination, "");
        } catch (Exception e) {

        }
    }

    /**
     * Posts a like or unlike on an expert story, sent with entity type "SUBZONEEXPERT"; 150 sends
     * "LIKE" and 151 "UNLIKE".
     */
    private static class LikeExpertStoryTask extends AsyncTask<Object, Void, Object[]> {
        private String expertStoryId;
        private int type;

        @Override
        protected Object[] doInBackground(Object... params) {
            // The failure array is built before the request, so when dispatchAction throws it is
            // returned as is, with a false flag and a zero at indexes 2 and 3.
            Object[] responseObjects = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), false, 0};
            expertStoryId = (String) params[0];
            type = (Integer) params[1];
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("entity_id", expertStoryId);
            headersBuilder.add("entity_type", "SUBZONEEXPERT");
            if (type == 150) {
                headersBuilder.add("action", "LIKE");
            } else if (type == 151) {
                headersBuilder.add("action", "UNLIKE");
            }
            try {
                responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "like.json?",
                        headersBuilder.build(), "like expert story", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            if (responseObjects[0].equals("failed")) {
                Toast.makeText(context, (String) responseObjects[1], Toast.LENGTH_SHORT).show();
            }
            // A failure shows the message from index 1; unlike most tasks, the whole response
            // array is passed as payload, with the story id as extra.
            notifyObservers(type, prefs.getInt("uid", 0), 0, responseObjects, 0, !responseObjects[0].equals("failed"), expertStoryId);
        }
    }

    /**
     * Asks the server to remove the profile picture; the result arrives as notice 1002, the same
     * code used for an upload.
     */
    public static void removeProfilePicture() {
        new RemoveProfilePictureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        EventTracker.trackEvent(context, "update", "RemoveProfilePicture", "");
    }

    /**
     * large and thumb start empty and thumb_exists false, so a failed request still delivers those
     * defaults.
     */
    private static class RemoveProfilePictureTask extends AsyncTask<Void, Void, Boolean> {

        String large, thumb;
        boolean thumb_exists;

        public RemoveProfilePictureTask() {
            large = "";
            thumb = "";
            thumb_exists = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FormBody.Builder headersBuilder = new FormBody.Builder();
                Object[] responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "removeprofilepicture.json?", headersBuilder.build(), "remove_profile_pic", context);
                // Only the exact status "success" counts; anything else, or an exception, returns
                // false.
                if (responseObjects.length > 0 && responseObjects[0].equals("success")) {
                    // URLs are copied only when index 2 is a ProfilePictureResult; otherwise
                    // success stays true and the empty defaults are sent.
                    if (responseObjects.length > 2 && responseObjects[2] != null && responseObjects[2] instanceof ProfilePictureResult) {
                        large = ((ProfilePictureResult) responseObjects[2]).getLargeUrl();
                        thumb = ((ProfilePictureResult) responseObjects[2]).getThumbUrl();
                        thumb_exists = ((ProfilePictureResult) responseObjects[2]).isThumbExists();
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                CrashReporter.logException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The Intent is used only as a carrier of extras for listeners, keyed "thumbExists",
            // "thumbUrl" and "largeUrl".
            Intent resultIntent = new Intent();
            resultIntent.putExtra("thumbExists", thumb_exists);
            resultIntent.putExtra("thumbUrl", thumb);
            resultIntent.putExtra("largeUrl", large);
            // The user id is passed both as the user id and as the entity id.
            UploadManager2.notifyObservers(1002, prefs.getInt("uid", 0), prefs.getInt("uid", 0), resultIntent, 0, success.booleanValue(), "");
        }
    }

    /**
     * params must hold six strings in this order: name, phone, bio, city, city id, vanity URL;
     * fewer throws in the background task.
     */
    public static void editProfile(String[] params) {
        new EditProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        EventTracker.trackEvent(context, "update", "Profile", "");
    }

    /**
     * city is kept for the result and for preferences but is not sent to the server; the city id
     * is sent instead.
     */
    private static class EditProfileTask extends AsyncTask<String, Void, Object[]> {

        String name, phone, bio, city, city_id, vanity_url;

        @Override
        public Object[] doInBackground(String... params) {
            name = params[0];
            phone = params[1];
            bio = params[2];
            city = params[3];
            city_id = params[4];
            vanity_url = params[5];
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("name", name);
            headersBuilder.add("mobile", phone);
            headersBuilder.add("bio", bio);
            headersBuilder.add("city_id", city_id);
            headersBuilder.add("vanity_url", vanity_url);
            // An exception leaves this two-entry failure array in place without logging it.
            Object[] resultList = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect)};
            try {
                resultList = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "edituser.json?", headersBuilder.build(), "edit profile", context);
            } catch (Exception e) {

            }
            return resultList;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("name", name);
            resultIntent.putExtra("phone", phone);
            resultIntent.putExtra("bio", bio);
            resultIntent.putExtra("city", city);
            resultIntent.putExtra("city_id", city_id);
            resultIntent.putExtra("vanity_url", vanity_url);
            AppUtils.logDebug("editprofile uploadmanager", "bio in EditProfile is " + bio);
            AppUtils.logDebug("editprofile uploadmanager", "city in EditProfile is " + city);

            resultIntent.putExtra("message", (String) responseObjects[1]);
            // Only on "success" are the new values written to preferences; the city id is not
            // stored, and commit writes them synchronously on the main thread.
            if (responseObjects[0].equals("success")) {
                AppUtils.logDebug("UploadManager EDIT_PROFILE", "name : " + name);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", name);
                editor.putString("bio", bio);
                editor.putString("phone", phone);
                editor.putString("city", city);
                editor.putString("vanity_url", vanity_url);
                editor.commit();
            }
            AppUtils.logDebug("UploadManager EDIT_PROFILE", "status : " + responseObjects[0]);
            // Notice 1001 carries the Intent of submitted values plus the server message, with the
            // user id as both user id and entity id.
            UploadManager2.notifyObservers(1001, prefs.getInt("uid", 0), prefs.getInt("uid", 0), resultIntent, 0, responseObjects[0].equals("success"), "");
        }
    }

    /**
     * Uploads the file as the profile picture; the result arrives as notice 1002.
     */
    public static void uploadProfilePicture(String filePath) {
        new UploadProfilePictureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filePath});
        EventTracker.trackEvent(context, "update", "ProfilePicture", "");
    }

    /**
     * Fields stay null or false unless a ProfilePictureResult is returned; a failure therefore
     * puts null URLs into the result extras.
     */
    private static class UploadProfilePictureTask extends AsyncTask<String, Void, Boolean> {

        String large, thumb;
        boolean thumb_exists;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Unlike the form-based calls, the common parameters go on the query string of
                // this URL.
                String url = ApiClient.getBaseUrl() + "uploadprofilepicture.json?" + ApiParams.getCommonParams();
                MultipartBody.Builder requestBody = new MultipartBody.Builder();
                requestBody.setType(MultipartBody.FORM);

                File tempFile = new File(params[0]);
                requestBody.addFormDataPart("photo", tempFile.getName(), RequestBody.create(MediaType.parse("image/*"), tempFile));
                Object[] responseObjects = ApiResponseHandler.sendAndParseByAction(url, requestBody.build(), new Headers.Builder(), "upload_profile_pic", context);
                if (responseObjects.length > 0 && responseObjects[0].equals("success")) {
                    if (responseObjects.length > 2 && responseObjects[2] != null && responseObjects[2] instanceof ProfilePictureResult) {
                        large = ((ProfilePictureResult) responseObjects[2]).getLargeUrl();
                        thumb = ((ProfilePictureResult) responseObjects[2]).getThumbUrl();
                        thumb_exists = ((ProfilePictureResult) responseObjects[2]).isThumbExists();
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                CrashReporter.logException(e);
                return false;
            } catch (OutOfMemoryError err) {
                CrashReporter.logException(err);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            AppUtils.logDebug("UploadManager PROFILE_PIC_UPLOAD", "onPostExecute");
            Intent intent = new Intent();
            intent.putExtra("thumbExists", thumb_exists);
            intent.putExtra("thumbUrl", thumb);
            intent.putExtra("largeUrl", large);
            UploadManager2.notifyObservers(1002, prefs.getInt("uid", 0), prefs.getInt("uid", 0), intent, 0, success.booleanValue(), "");
        }
    }

    /**
     * The third argument travels as the task's mapping id and comes back in the result's extra
     * string.
     */
    public static void commentOnReview(int reviewId, String comment, int type) {
        new AddReviewCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewId, comment, type);
        EventTracker.trackEvent(context, "Engage", "ReviewComment", "");
    }

    /**
     * Posts a comment on a review and, on success, fills in the returned comment with source, time
     * and author before passing it on.
     */
    private static class AddReviewCommentTask extends AsyncTask<Object, Void, Object[]> {

        String review_comment;
        ReviewComment comment_object;
        int reviewId;
        private int mappingId;
        Object[] result = null;

        @Override
        public Object[] doInBackground(Object... params) {
            // Parameter order: review id, comment text, mapping id.
            reviewId = (Integer) params[0];
            review_comment = (String) params[1];
            mappingId = (Integer) params[2];

            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("review_id", "" + reviewId);
            headersBuilder.add("comment", review_comment);

            // comment_object is never assigned in the shown code, so the failure payload at index
            // 2 is null.
            result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), comment_object};
            try {
                result = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "addreviewcomment.json?", headersBuilder.build(), "add comment", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
                return result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // onPostExecute reads the result field rather than its parameter; both point to the
            // array returned from doInBackground.
            if (responseObjects[0].toString().equals("success")) {
                ReviewComment comment = (ReviewComment) result[2];
                comment.setSource("android");
                comment.setTimestamp(System.currentTimeMillis() / 1000L);
                // The author comes from the cached user details response, whose key is built from
                // the uid used twice; if it is missing or has no positive id, a UserData is built
                // from the uid, stored name and thumbnail in preferences.
                UserData user = (UserData) RequestCache.getCachedObject(
                        ApiClient.getBaseUrl() + "userdetails.json/" + prefs.getInt("uid", 0)
                                + "?browser_id=" + prefs.getInt("uid", 0) + ApiParams.getCommonParams(), "UserData");
                // Setting FakeUser info
                if (user != null && user.getId() > 0) {
                    comment.setUser(user);
                } else {
                    UserData fakeUser = new UserData();
                    fakeUser.setId(prefs.getInt("uid", 0));
                    fakeUser.setName(prefs.getString("username", ""));
                    fakeUser.setThumbExists(true);
                    fakeUser.setThumbImage(prefs.getString("thumbUrl", ""));

                    comment.setUser(fakeUser);
                }

                // Success notice 800 carries the comment's own id as id, the review id as mapping
                // id, and the caller's mapping id as the extra string.
                UploadManager2.notifyObservers(800, prefs.getInt("uid", 0),
                        comment.getId(), comment, reviewId, true, "" + mappingId);
            } else {
                if (responseObjects[1] != null && responseObjects[1].toString().length() > 0) {
                    Toast.makeText(context, responseObjects[1].toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                }

                // On failure the typed text is sent back as payload, so the listener can restore
                // it.
                UploadManager2.notifyObservers(800, prefs.getInt("uid", 0), 0,
                        review_comment, reviewId, false, "" + mappingId);
            }

        }
    }

    /**
     * thread is the reply text and position becomes the mapping id.
     */
    public static void replyToReviewComment(int reviewId, String thread, int position) {
        new ReplyCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewId, thread, position);
    }

    /**
     * Posts a reply on a review's management comment.
     */
    private static class ReplyCommentTask extends AsyncTask<Object, Void, Object[]> {

        String comment_text;
        int review_id;
        Object[] result = null;
        private int mappingId;

        @Override
        public Object[] doInBackground(Object... params) {
            review_id = (Integer) params[0];
            comment_text = (String) params[1];
            mappingId = (Integer) params[2];
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("review_id", "" + review_id);
            headersBuilder.add("comment", comment_text);
            // The failure payload at index 2 is the form builder, not a comment.
            result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), headersBuilder};
            try {
                result = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "replytomanagementcomment.json?", headersBuilder.build(), "add reply", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
                return result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            if (responseObjects[0].toString().equals("success")) {

                // On success a Comment is built locally from the stored user name, the reply text
                // and the uid; the server payload is not used.
                Comment c = new Comment(prefs.getString("username", ""),
                        comment_text, prefs.getInt("uid", 0));
                // Success passes the review id as mapping id with an empty extra, while failure
                // below passes mapping id 0 and the caller's mapping id as extra.
                UploadManager2.notifyObservers(803, prefs.getInt("uid", 0), 0,
                        c, review_id, true, "");
            } else {
                if (responseObjects[1] != null && responseObjects[1].toString().length() > 0) {
                    Toast.makeText(context, responseObjects[1].toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                }

                UploadManager2.notifyObservers(803, prefs.getInt("uid", 0), 0,
                        null, 0, false, "" + mappingId);

            }
        }
    }

    /**
     * The mapping id is turned into text here and parsed back in the task, and the photo id goes
     * third.
     */
    public static void commentOnPhoto(ReviewComment comment, int mappingId, String photoId) {
        new AddPhotoCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, comment, "" + mappingId, photoId);
        EventTracker.trackEvent(context, "Engage", "PhotoComment", "");
    }

    /**
     * Posts a comment on a photo and rebuilds it locally from the returned id.
     */
    private static class AddPhotoCommentTask extends AsyncTask<Object, Void, Object[]> {
        String photo_id;
        ReviewComment comment = new ReviewComment();
        private int mappingId;

        @Override
        public Object[] doInBackground(Object... params) {
            comment = (ReviewComment) params[0];
            photo_id = (String) params[2];
            // The text came from Integer formatting in commentOnPhoto, so parsing it back cannot
            // fail.
            mappingId = Integer.parseInt((String) params[1]);
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("photo_id", photo_id);
            headersBuilder.add("comment", comment.getText());

            Object[] resultList = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), ""};
            try {
                resultList = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "addphotocomment.json?", headersBuilder.build(), "like photo", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            if (responseObjects.length > 0 && responseObjects[0].equals("success")) {
                // The new comment id is taken from index 2 as text, or "0" when it is missing; it
                // must be numeric, since parseInt below throws on anything else.
                String id = (responseObjects.length > 2 && responseObjects[2] != null) ? responseObjects[2].toString() : "0";

                ReviewComment c = new ReviewComment();
                c.setText(comment.getText());
                c.setSource("android");
                c.setTimestamp(System.currentTimeMillis() / 1000L);
                c.setId(Integer.parseInt(id));
                // Tagged users are copied from the submitted comment, since the server response
                // holds only the id.
                c.setTaggedUsers(comment.getTaggedUsers());

                UserData user = (UserData) RequestCache.getCachedObject(
                        ApiClient.getBaseUrl() + "userdetails.json/" + prefs.getInt("uid", 0)
                                + "?browser_id=" + prefs.getInt("uid", 0) + ApiParams.getCommonParams(), "UserData");
                // Setting FakeUser info
                if (user != null && user.getId() > 0) {
                    c.setUser(user);
                } else {
                    UserData fakeUser = new UserData();
                    fakeUser.setId(prefs.getInt("uid", 0));
                    fakeUser.setName(prefs.getString("username", ""));
                    fakeUser.setThumbExists(true);
                    fakeUser.setThumbImage(prefs.getString("thumbUrl", ""));

                    c.setUser(fakeUser);
                }

                // Notice 900 carries the comment id as id, the caller's mapping id, and the photo
                // id as extra.
                UploadManager2.notifyObservers(900, prefs.getInt("uid", 0),
                        c.getId(), c, mappingId, true, photo_id);
            } else {
                // Failure always shows the generic retry message and sends back the submitted
                // comment.
                Toast.makeText(context, context.getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                UploadManager2.notifyObservers(900, prefs.getInt("uid", 0), 0,
                        comment, mappingId, false, photo_id);
            }
        }
    }

    /**
     * The tagged-user map is not sent to the server; it is reattached to the returned comment on
     * success.
     */
    public static void commentOnExpertStory(String entityId, String commentText, HashMap<Integer, String> taggedUserWithLocationMap) {
        new AddExpertCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entityId, commentText, taggedUserWithLocationMap);
        EventTracker.trackEvent(context, "Engage", "ExpertComment", "");
    }

    /**
     * Posts a comment on an expert story with entity type "SUBZONEEXPERT".
     */
    private static class AddExpertCommentTask extends AsyncTask<Object, Void, Object[]> {

        String comment_text;
        ReviewComment comment_object;
        String entityId;
        Object[] result = null;
        HashMap<Integer, String> taggedUsersWithLocMap = new HashMap<>();

        @Override
        public Object[] doInBackground(Object... params) {
            entityId = (String) params[0];
            comment_text = (String) params[1];
            taggedUsersWithLocMap = (HashMap<Integer, String>) params[2];

            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("entity_id", entityId);
            headersBuilder.add("entity_type", "SUBZONEEXPERT");
            headersBuilder.add("comment", comment_text);

            result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), comment_object};
            try {
                result = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "addcomment.json?",
                        headersBuilder.build(), "add expert story comment", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
                return result;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            if (responseObjects[0].toString().equals("success")) {
                // The returned payload must be a ReviewComment; its text and tags are overwritten
                // with the values submitted from this device.
                ReviewComment comment = (ReviewComment) result[2];
                comment.setSource("android");
                comment.setTimestamp(System.currentTimeMillis() / 1000L);
                comment.setText(comment_text);
                comment.setTaggedUsers(taggedUsersWithLocMap);
                UserData user = (UserData) RequestCache.getCachedObject(
                        ApiClient.getBaseUrl() + "userdetails.json/" + prefs.getInt("uid", 0)
                                + "?browser_id=" + prefs.getInt("uid", 0) + ApiParams.getCommonParams(), "UserData");
                // Setting FakeUser info
                if (user != null && user.getId() > 0) {
                    comment.setUser(user);
                } else {
                    UserData fakeUser = new UserData();
                    fakeUser.setId(prefs.getInt("uid", 0));
                    fakeUser.setName(prefs.getString("username", ""));
                    fakeUser.setThumbExists(true);
                    fakeUser.setThumbImage(prefs.getString("thumbUrl", ""));

                    comment.setUser(fakeUser);
                }

                // Notice 850 carries the comment id as id and the story id as extra, with mapping
                // id 0.
                UploadManager2.notifyObservers(850, prefs.getInt("uid", 0),
                        comment.getId(), comment, 0, true, entityId);
            } else {
                if (responseObjects[1] != null && responseObjects[1].toString().length() > 0) {
                    Toast.makeText(context, responseObjects[1].toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                }

                // On failure the story id itself is the payload and the extra is empty.
                UploadManager2.notifyObservers(850, prefs.getInt("uid", 0), 0,
                        entityId, 0, false, "");
            }
        }
    }

    /**
     * The tagged restaurant id is sent as text; the four values go in the order photo id, caption,
     * restaurant id, tags.
     */
    public static void editPhoto(String photoId, String caption, int taggedResId, String withTags) {
        new EditPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{photoId, caption, String.valueOf(taggedResId), withTags});
    }

    /**
     * Edits a photo's caption, tagged restaurant and tags in one request.
     */
    private static class EditPhotoTask extends AsyncTask<String, Void, Object[]> {

        private String photoId;

        @Override
        protected Object[] doInBackground(String... params) {
            Object[] resultList = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), null};
            photoId = params[0];

            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("photo_id", photoId);
            headersBuilder.add("caption", params[1]);
            headersBuilder.add("res_id", params[2]);
            headersBuilder.add("with_tags", params[3]);
            AppUtils.logDebug("UploadManager", params[3]);

            try {
                resultList = ApiResponseHandler.dispatchAction(
                        ApiClient.getBaseUrl() + "editphoto.json?" + ApiParams.getCommonParams(),
                        headersBuilder.build(), "edit photo", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {

            // A "failed" status shows the message from index 1.
            if (responseObjects[0] != null && responseObjects[0].equals("failed")) {
                Toast.makeText(context, (String) responseObjects[1], Toast.LENGTH_SHORT).show();
            }
            // Notice 201 carries the payload at index 2 and the photo id as extra.
            UploadManager2.notifyObservers(201, prefs.getInt("uid", 0), 0, responseObjects[2], 0, !(responseObjects[0].equals("failed")), photoId);
        }
    }

    /**
     * All five values go to the task as strings, the mapping id included.
     */
    public static void editComment(String commentText, String commentId, String entityId, String commentType, int mappingId) {
        new EditCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{commentText, commentId, entityId, commentType, Integer.toString(mappingId)});
        EventTracker.trackEvent(context, "Engage", "EditComment", "");
    }

    /**
     * Edits a comment; the endpoint and notice code depend on the comment type string.
     */
    private static class EditCommentTask extends AsyncTask<String, Void, Object[]> {
        String commentText, commentId, entityId, commentType;
        int action, mappingId;

        @Override
        public Object[] doInBackground(String... params) {
            commentText = params[0];
            commentId = params[1];
            entityId = params[2];
            commentType = params[3];
            mappingId = Integer.parseInt(params[4]);
            // The type maps to an action: "photo_comment" 901, "review_comment" 801,
            // "checkin_comment" 1504, "expert_story_comment" 851; an unknown type leaves action at
            // 0, no request is sent, and the failure array is returned.
            if (commentType.equals("photo_comment")) {
                action = 901;
            } else if (commentType.equals("review_comment")) {
                action = 801;
            } else if (commentType.equals("checkin_comment")) {
                action = 1504;
            } else if (commentType.equals("expert_story_comment")) {
                action = 851;
            }
            FormBody.Builder headersBuilder = new FormBody.Builder();

            // Every edit sends the client id, the new text and the comment id.
            headersBuilder.add("client_id", ApiClient.getClientId());
            headersBuilder.add("comment", commentText);
            headersBuilder.add("comment_id", commentId);

            Object[] resultList = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new ReviewComment()};
            // Each case adds its own id field before posting; the expert story case adds none and
            // sends only the common fields.
            switch (action) {
                case 801:
                    headersBuilder.add("review_id", "" + entityId);
                    try {
                        resultList = ApiResponseHandler.dispatchAction(
                                ApiClient.getBaseUrl() + "edit_review_comment.json?",
                                headersBuilder.build(), "edit comment", context
                        );
                        AppUtils.logDebug("UplaodManager", "url : " + ApiClient.getBaseUrl() + "edit_review_comment.json?");
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                    break;
                case 901:
                    headersBuilder.add("photo_id", "" + entityId);
                    try {
                        resultList = ApiResponseHandler.dispatchAction(
                                ApiClient.getBaseUrl() + "edit_photo_comment.json?",
                                headersBuilder.build(), "edit comment", context
                        );
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                    break;
                case 1504:
                    headersBuilder.add("checkin_id", "" + entityId);
                    try {
                        resultList = ApiResponseHandler.dispatchAction(
                                ApiClient.getBaseUrl() + "edit_checkin_comment.json?",
                                headersBuilder.build(), "edit comment", context);
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                    break;
                case 851:
                    try {
                        resultList = ApiResponseHandler.dispatchAction(
                                ApiClient.getBaseUrl() + "editcomment.json?",
                                headersBuilder.build(), "edit comment", context);
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }

                    break;
                default:
                    break;
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // The notice type follows the comment type string; any type not listed, an unknown one
            // included, falls to 851, even though no request was sent for it.
            int notificationType;
            if (commentType.equals("review_comment")) {
                commentType = action + "";
                notificationType = 801;
            } else if (commentType.equals("photo_comment")) {
                commentType = action + "";
                notificationType = 901;
            } else if (commentType.equals("checkin_comment")) {
                commentType = action + "";
                notificationType = 1504;
            } else {
                commentType = action + "";
                notificationType = 851;
            }

            // Here the id slot carries the mapping id and the mapping slot carries the parsed
            // comment id, so commentId must be numeric text; the extra is the entity id.
            UploadManager2.notifyObservers(notificationType, prefs.getInt("uid", 0), mappingId, responseObjects[2], Integer.parseInt(commentId), !(responseObjects[0].equals("failed")), entityId);
        }
    }

    /**
     * The comment type is also sent as the tracking label.
     */
    public static void deleteComment(String entityId, String commentId, String commentType, String mappingId) {
        new DeleteCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{entityId, commentId, commentType, mappingId});
        EventTracker.trackEvent(context, "Engage", "CommentDelete", commentType);
    }

    /**
     * Deletes a comment; the type string chooses the endpoint and notice code.
     */
    private static class DeleteCommentTask extends AsyncTask<String, Void, Object[]> {
        String entityId, commentId, commentType, mappingId;
        int action;

        @Override
        public Object[] doInBackground(String... params) {
            entityId = params[0];
            commentId = params[1];
            commentType = params[2];
            mappingId = params[3];
            // Mapping: "photo_comment" 902, "review_comment" 802, "checkin_comment" 1505,
            // "expert_story_comment" 852; an unknown type leaves action 0 and no request is sent.
            if (commentType.equals("photo_comment")) {
                action = 902;
            } else if (commentType.equals("review_comment")) {
                action = 802;
            } else if (commentType.equals("checkin_comment")) {
                action = 1505;
            } else if (commentType.equals("expert_story_comment")) {
                action = 852;
            }

            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("comment_id", commentId);

            // The failure payload at index 2 is the text "EDIT"; only index 0 is passed on.
            Object[] resultList = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), "EDIT"};
            // Each known action posts the comment id plus, except for 852, the id of the parent
            // photo, review or check-in.
            if (action == 902) {
                headersBuilder.add("photo_id", "" + entityId);
                try {
                    AppUtils.logDebug("zphoto", "in delete photo comment");
                    resultList = ApiResponseHandler.dispatchAction(
                            ApiClient.getBaseUrl() + "delete_photo_comment.json?",
                            headersBuilder.build(), "delete comment", context
                    );
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            } else if (action == 802) {
                headersBuilder.add("review_id", "" + entityId);
                try {
                    resultList = ApiResponseHandler.dispatchAction(
                            ApiClient.getBaseUrl() + "delete_review_comment.json?",
                            headersBuilder.build(), "delete comment", context
                    );
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            } else if (action == 1505) {
                headersBuilder.add("checkin_id", "" + entityId);
                try {
                    resultList = ApiResponseHandler.dispatchAction(
                            ApiClient.getBaseUrl() + "delete_checkin_comment.json?",
                            headersBuilder.build(), "delete comment", context
                    );
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            } else if (action == 852) {
                try {
                    resultList = ApiResponseHandler.dispatchAction(
                            ApiClient.getBaseUrl() + "deletecomment.json?",
                            headersBuilder.build(), "delete comment", context);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {

            if (action == 802) {
                commentType = action + "";
            } else if (action == 902) {
                commentType = action + "";
            } else if (action == 1505) {
                commentType = action + "";
            } else if (action == 852) {
                commentType = action + "";
            } else {
                commentType = action + "";
            }
            // The notice uses action as type, the parsed comment id as id, the status as payload
            // and the parsed mapping id, so both ids must be numeric text; an unknown type
            // notifies with type 0.
            UploadManager2.notifyObservers(action, prefs.getInt("uid", 0), Integer.parseInt(commentId), responseObjects[0], Integer.parseInt(mappingId), !(responseObjects[0].equals("failed")), entityId);
        }
    }

    /**
     * Sends start notice 102 with the restaurant id as id and the review id text as extra before
     * the request.
     */
    public static void deleteReview(int reviewIdToDelete, int restaurantId, int mappingId, Review2 reviewPlaceholder) {
        UploadManager2.notifyObservers(102, restaurantId, Integer.toString(reviewIdToDelete), reviewPlaceholder);
        new DeleteReviewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewIdToDelete, restaurantId, mappingId, reviewPlaceholder);
        EventTracker.trackEvent(context, "Add", "ReviewDelete", "");
    }

    /**
     * Deletes a review, then removes it from the cached news feed.
     */
    private static class DeleteReviewTask extends AsyncTask<Object, Void, Object[]> {
        int reviewId;
        int restaurantId;
        int mappingId;
        Review2 tempPlaceholder = null;

        @Override
        public Object[] doInBackground(Object... params) {
            reviewId = (Integer) params[0];
            restaurantId = (Integer) params[1];
            mappingId = (Integer) params[2];
            tempPlaceholder = (Review2) params[3];
            // The review id goes into the URL path, the query and the form body.
            String link = ApiClient.getBaseUrl() + "delete_review.json/" + reviewId + "?review_id=" + reviewId;
            Object[] returnedObjects;
            try {
                returnedObjects = ApiResponseHandler.dispatchAction(link, new FormBody.Builder().add("review_id", "" + reviewId).build(), "delete review", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
                // An exception yields null, which onPostExecute turns into a failure with the
                // generic error message.
                returnedObjects = null;
            }

            return returnedObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // Only the status and message go to the result handler; the feed cache is pruned only
            // on this branch.
            if (responseObjects != null && responseObjects[0] != null && responseObjects[1] != null) {
                handleDeleteReviewResult(reviewId, new Object[]{responseObjects[0], responseObjects[1]}, restaurantId, tempPlaceholder, mappingId);
                try {
                    // The cache key is the news feed URL for the current uid, so only that user's
                    // cached feed is edited.
                    String param = ApiClient.getBaseUrl() + "newsfeed.json?user_id=" + prefs.getInt("uid", 0) + ApiParams.getCommonParams();
                    SocialFeedResponse socialFeed = (SocialFeedResponse) RequestCache.getCachedObject(param, "feed");
                    FeedGroup feedItemToDelete = null;
                    Iterator<FeedGroup> iterator = socialFeed.getNewsfeed().iterator();
                    while (iterator.hasNext()) {
                        FeedGroup feedItem = iterator.next();
                        // A group matches when its action is "REVIEW" and its first object's
                        // review id equals the placeholder's id; only the first match is removed.
                        if (feedItem.getAction().equals("REVIEW") && tempPlaceholder.getId() == feedItem.getObjects().get(0).getReview().getId()) {
                            feedItemToDelete = feedItem;
                            break;
                        }
                    }
                    if (feedItemToDelete != null) {
                        ArrayList<FeedGroup> feedItems = socialFeed.getNewsfeed();
                        feedItems.remove(feedItemToDelete);
                        socialFeed.setNewsfeed(feedItems);
                        // The pruned feed is cached again for 86400 seconds, one day; any
                        // exception, such as no cached feed, is swallowed after the notice has
                        // already gone out.
                        RequestCache.putInCache(param, socialFeed, "feed", 86400);
                    }

                } catch (Exception e) {

                }
            } else {
                handleDeleteReviewResult(reviewId, new Object[]{"failed", context.getString(R.string.err_occurred), ""}, restaurantId, tempPlaceholder, mappingId);
            }
        }
    }

    /**
     * Shows the server message, sends result notice 102, and on success clears the reviewed flag
     * for the restaurant.
     */
    private static void handleDeleteReviewResult(int reviewId, Object[] responseObjects, int resId, Review2 reviewPlaceholder, int mappingId) {
        // responseObjects[1] must be a String, or this cast throws on the main thread.
        Toast.makeText(context, (String) responseObjects[1], Toast.LENGTH_SHORT).show();
        // Here the uid is the user id, the restaurant id the id, the review id the mapping id and
        // the caller's mapping id the extra string.
        UploadManager2.notifyObservers(102, prefs.getInt("uid", 0), resId, reviewPlaceholder, reviewId, (responseObjects[0].equals("success")), "" + mappingId);
        // If delete successful, update the cached recently viewed restaurants
        if (responseObjects[0].equals("success")) {
            // The flag 0 marks the restaurant as not reviewed in the cached recently viewed list.
            new UpdateRecentlyViewedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{resId, 0});
        }
    }

    /**
     * Updates the hasMyReview flag of one restaurant in the cached recently viewed list; params
     * are the restaurant id and a flag.
     */
    public static class UpdateRecentlyViewedTask extends AsyncTask<Integer, Void, Void> {

        int resId;
        boolean reviewed;

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                resId = params[0];
                // Any value above 0 means reviewed; [42, 1] sets restaurant 42 to reviewed and
                // [42, 0] clears it.
                reviewed = params[1].intValue() <= 0 ? false : true;
                String url = ApiClient.getBaseUrl() + "lastviewedrestaurants.json?" + ApiParams.getCommonParams();
                ArrayList<Restaurant2> recentRests = (ArrayList<Restaurant2>) RequestCache.getCachedObject(url, "RECENTLY_VIEWED_RESTAURANTS");
                // Nothing is written when the id is not positive or the cached list is missing or
                // empty.
                if (resId > 0 && recentRests != null && recentRests.size() > 0) {
                    for (Restaurant2 rest : recentRests) {
                        if (rest.getId() == resId) {
                            recentRests.get(recentRests.indexOf(rest)).setHasMyReview(reviewed);
                            break;
                        }
                    }
                    // The list is cached again for 604800 seconds, seven days, whether or not the
                    // restaurant was found.
                    RequestCache.putInCache(url, recentRests, "RECENTLY_VIEWED_RESTAURANTS", 604800);
                    return null;
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            return null;
        }
    }

    /**
     * Sends start notice 202 with the restaurant id as id and the photo id as extra; the
     * restaurant id goes to the task as text.
     */
    public static void deletePhoto(String photoUrl, String photoId, int restaurantId) {
        UploadManager2.notifyObservers(202, restaurantId, photoId, null);
        new DeletePhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{photoUrl, photoId, "" + restaurantId});
        EventTracker.trackEvent(context, "Add", "PhotoDelete", "");
    }

    /**
     * Deletes a photo, then updates the cached news feed to drop it.
     */
    private static class DeletePhotoTask extends AsyncTask<String, Void, Object[]> {
        private String photoUrl;
        private String photoId;
        private String restaurantId;

        @Override
        protected Object[] doInBackground(String... params) {
            photoUrl = params[0];
            photoId = params[1];
            restaurantId = params[2];
            FormBody formBody = new FormBody.Builder().add("photo_id", "" + photoId).build();
            // The failure array is a String array, so casting index 1 to String in onPostExecute
            // holds for it too.
            Object[] responseObjects = new String[]{"failed", context.getResources().getString(R.string.could_not_connect)};
            try {
                responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "deletephoto.json?", formBody, "like photo", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // The server message must be a String, or this cast throws before any notice is sent.
            Toast.makeText(context, (String) responseObjects[1], Toast.LENGTH_SHORT).show();
            int userId = prefs.getInt("uid", 0);
            int resId = Integer.parseInt(restaurantId);
            Object status = responseObjects[0];
            boolean success = !responseObjects[0].equals("failed");
            UploadManager2.notifyObservers(202, userId, resId, status, 0, success, photoId);
            // The feed edit happens after the notice and inside a catch that swallows every
            // exception, so a missing cached feed only skips the edit.
            try {
                String param = ApiClient.getBaseUrl() + "newsfeed.json?user_id=" + prefs.getInt("uid", 0) + ApiParams.getCommonParams();
                SocialFeedResponse socialFeed = (SocialFeedResponse) RequestCache.getCachedObject(param, "feed");
                Iterator<FeedGroup> iterator = socialFeed.getNewsfeed().iterator();
                FeedGroup updatedGroup = null;
                FeedGroup emptiedGroup = null;
                FeedGroup groupToRemove = null;
                // Only "PHOTO_ADDED" groups are inspected; scanning stops at the first
                // single-photo group that holds the photo.
                while (iterator.hasNext()) {
                    FeedGroup group = iterator.next();
                    if (group.getAction().equals("PHOTO_ADDED")) {
                        // A group of one photo is removed whole; a larger group loses just that
                        // photo, and scanning goes on with the next group.
                        if (group.getObjects().size() == 1) {
                            // a group holding only this photo is removed entirely
                            if (photoId.equals(group.getObjects().get(0).getPhoto().getId())) {
                                groupToRemove = group;
                                break;
                            }
                        } else if (group.getObjects().size() > 1) {
                            // At most one item per group is removed, and updatedGroup ends up as
                            // the last multi-photo group that held the photo.
                            for (int index = 0; index < group.getObjects().size(); index++) {
                                if (photoId.equals(group.getObjects().get(index).getPhoto().getId())) {
                                    ArrayList<FeedItem> items = group.getObjects();
                                    items.remove(index);
                                    group.setObjects(items);
                                    if (group.getObjects().size() == 0) {
                                        emptiedGroup = group;
                                    }
                                    updatedGroup = group;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Removing a whole group takes precedence over updating one; only one of the two
                // cache writes happens.
                if (groupToRemove == null) {
                    groupToRemove = emptiedGroup;
                }
                // The shortened feed is cached for 86400 seconds, one day.
                if (groupToRemove != null) {
                    ArrayList<FeedGroup> feedItems = socialFeed.getNewsfeed();
                    feedItems.remove(groupToRemove);
                    socialFeed.setNewsfeed(feedItems);
                    RequestCache.putInCache(param, socialFeed, "feed", 86400);
                    return;
                }
                if (updatedGroup != null) {
                    ArrayList<FeedGroup> feedItems = socialFeed.getNewsfeed();
                    // The group was changed in place, so setting it at its own index keeps the
                    // list as it is and the write stores the change.
                    feedItems.set(feedItems.indexOf(updatedGroup), updatedGroup);
                    socialFeed.setNewsfeed(feedItems);
                    RequestCache.putInCache(param, socialFeed, "feed", 86400);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Start and result notices both use 1450; the start one carries no id.
     */
    public static void markNotificationsRead() {
        notifyObservers(1450, 0, "", null);
        new MarkNotificationsReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1450);
    }

    /**
     * Tells the server the notifications were read; the parameter passed to the task is not read.
     */
    private static class MarkNotificationsReadTask extends AsyncTask<Object, Void, Object[]> {

        @Override
        protected Object[] doInBackground(Object... params) {

            // A one-entry failure array, enough for the status check in onPostExecute.
            Object[] responseObjects = new Object[]{"failed"};
            try {
                FormBody.Builder headersBuilder = new FormBody.Builder();
                responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl()
                        + "updatenotificationlastread.json?", headersBuilder.build(), "notifications_read", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            UploadManager2.notifyObservers(1450, prefs.getInt("uid", 0), 0, null, 0, !(responseObjects[0].equals("failed")), "");
        }
    }

    /**
     * Runs the draft action off the main thread; see the type rules in ReviewActionTask.
     */
    public static void handleReviewDraftAction(int resId, Draft draft, int type) {
        new ReviewActionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resId, draft, type);
    }

    /**
     * Parameters are the restaurant id, the draft (may be null) and the action type.
     */
    private static class ReviewActionTask extends AsyncTask<Object, Void, Boolean> {

        private int resId;
        private Draft draft;
        private int type;

        @Override
        protected Boolean doInBackground(Object... params) {

            resId = (Integer) params[0];
            draft = (Draft) params[1];
            type = (Integer) params[2];

            Boolean success = false;

            // 1520 updates, 1521 deletes and 1522 publishes a draft that must already have a
            // positive id. 1523 deletes the review draft by restaurant id, which must be positive.
            // Any other combination reports false.
            // (1521 is the review screen's save of a draft it keeps: CountProvider.deleteDraft replaces it.)
            if (type == 1520 && draft != null && draft.getId() > 0L) {
                success = CountProvider.updateDraft(draft);
            } else if (type == 1521 && draft != null && draft.getId() > 0L) {
                if (CountProvider.deleteDraft(draft) != null)
                    success = true;
            } else if (type == 1522 && draft != null && draft.getId() > 0L) {
                if (CountProvider.publishDraft(draft) != null)
                    success = true;
            } else if (type == 1523 && resId > 0) {
                success = CountProvider.deleteReviewDraft((long) resId);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result notice uses the action type as type and the restaurant id as both id and
            // mapping id, with the draft as payload.
            UploadManager2.notifyObservers(type, prefs.getInt("uid", 0), resId, draft, resId, result.booleanValue(), "");
        }
    }

    /**
     * Stores a failed review upload as a local draft; it reports only to the debug log and sends
     * no notice.
     */
    private static class SaveDraftTask extends AsyncTask<ActivityResultData, Void, Boolean> {

        @Override
        protected Boolean doInBackground(ActivityResultData... params) {

            ActivityResultData data;
            Boolean success;

            try {
                data = params[0];
                Draft draft = new Draft();
                draft.setRestaurantId((long) data.restaurantId);
                draft.setReviewText(data.reviewText);
                draft.setRating((float) data.rating);
                draft.setReviewId(data.reviewId);
                draft.setRestaurantName(data.restaurantName);
                // The photo list is cloned so later changes to the upload data do not change the
                // draft; a null list throws and the save reports false.
                draft.setPhotos((ArrayList) data.photos.clone());
                // The rating text is the numeric value as text, so 3.5 becomes "3.5".
                draft.setRatingText(Double.toString(data.ratingValue));
                draft.setRatingValue(data.ratingValue);

                if (data.taggedReviewMap != null) {
                    draft.setTaggedReviewMap(data.taggedReviewMap);
                } else {
                    AppUtils.logDebug("UploadManager", "Upload Object Tag Review Map Null");
                }
                if (data.taggedUserMap != null) {
                    draft.setTaggedUserMap(data.taggedUserMap);
                } else {
                    AppUtils.logDebug("UploadManager", "Upload Object Tag With User Map Null");
                }
                // The colour input is (rating - 1) / 2 + 1: rating 5 gives 3.0, rating 3 gives 2.0
                // and rating 1 gives 1.0.
                draft.setRatingColor(AppUtils.ratingColor((draft.getRating() - 1.0F) / 2.0F + 1.0F));
                draft.setTimestamp(System.currentTimeMillis() / 1000L);
                // An update is tried first and an insert only when the update reports false.
                success = UserDraftStore.updateDraft(draft);
                if (!success) {
                    success = UserDraftStore.insertDraft(draft);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                AppUtils.logDebug("debg", "draft saved successfully...");
            } else {
                AppUtils.logDebug("debg", "draft save failed");
            }
        }
    }

    /**
     * rateRestaurant's rating 0 means clear; mResId and ratingType are set before execution
     * because onPreExecute runs on this thread before doInBackground and reads them.
     */
    public static void rateRestaurant(int resId, int rating, double ratinng_value, String facebookFlag, String twitterFlag, boolean launchRatingChatFlag) {
        RateRestaurantTask rateTask = new RateRestaurantTask();
        rateTask.mResId = resId;
        // Any non-zero rating counts as rate, so negative values rate as well.
        rateTask.ratingType = rating == 0 ? "clear" : "rate";
        rateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resId, rating, ratinng_value, facebookFlag, twitterFlag, launchRatingChatFlag);
        EventTracker.trackEvent(context, "Add", "Rating", "");
    }

    /**
     * Rates or clears a restaurant rating, sending start notice 400 or 401 before the request and
     * the result notice after it.
     */
    private static class RateRestaurantTask extends AsyncTask<Object, Void, Integer> {

        /**
         * 1000 marks an exception, kept apart from the server status values 0 and 1.
         */
        private final int NO_RESPONSE = 1000;
        private String ratingType = ""; // "rate" or "clear"

        private int mResId;
        private double mRatingValue;
        private Rating mRating;
        private boolean mIsLaunchRatingChat;

        /**
         * The start notice is sent with mRating still null, since it is filled in only after the
         * request.
         */
        @Override
        protected void onPreExecute() {
            int action = ratingType.equals("clear") ? 401 : 400;
            notifyObservers(action, mResId, "", mRating);
        }

        @Override
        protected Integer doInBackground(Object... params) {

            int ratingStatus;
            try {
                int status = 0;
                mResId = (Integer) params[0];
                ratingType = ((Integer) params[1]).intValue() == 0 ? "clear" : "rate";
                mRatingValue = (Double) params[2];
                mIsLaunchRatingChat = (Boolean) params[5];
                // Default flags of "0" apply when fewer values are passed; rateRestaurant always
                // passes six.
                String facebookFlag = params.length > 3 ? (String) params[3] : "0";
                String twitterFlag = params.length > 4 ? (String) params[4] : "0";

                FormBody.Builder headersBuilder = new FormBody.Builder();
                if (ratingType.equals("rate")) {
                    headersBuilder.add("rating", String.valueOf(mRatingValue));
                    headersBuilder.add("res_id", String.valueOf(mResId));
                    headersBuilder.add("type", "rate");
                    headersBuilder.add("facebook_flag", facebookFlag);
                    headersBuilder.add("twitter_flag", twitterFlag);
                } else {
                    headersBuilder.add("res_id", String.valueOf(mResId));
                    headersBuilder.add("type", "clear");
                }
                Object[] responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl()
                        + "raterestaurant.json?", headersBuilder.build(), "rate", context);

                // This endpoint's status at index 0 is an Integer, not the "success"/"failed" text
                // used elsewhere; anything else leaves the status at 0.
                if (responseObjects.length > 0 && responseObjects[0] instanceof Integer) {
                    status = (Integer) responseObjects[0];
                }
                // The Rating payload is kept only when the status is 1.
                if (status == 1 && responseObjects.length > 2) {
                    mRating = (Rating) responseObjects[2];
                }
                ratingStatus = status;
            } catch (Exception e) {
                CrashReporter.logException(e);
                ratingStatus = NO_RESPONSE;
            }
            return ratingStatus;
        }

        /**
         * Chooses the message and success flag from the status and kind of request, then sends
         * notice 400 for rate or 401 for clear.
         */
        @Override
        protected void onPostExecute(Integer ratingStatus) {

            boolean success = true;

            // 1000 means the request threw; the message depends on whether it was a rate or a
            // clear.
            if (ratingStatus.intValue() == NO_RESPONSE) {
                if (ratingType.equals("rate")) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_uploading_rating), Toast.LENGTH_SHORT).show();
                } else if (ratingType.equals("clear")) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_removing_rating), Toast.LENGTH_SHORT).show();
                }
                success = false;
            } else if (ratingType.equals("rate")) {
                // For a rate, status 0 is a failure, with a different message depending on whether
                // the network is available.
                if (ratingStatus.intValue() == 0) {
                    if (!ApiParams.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                    success = false;
                } else {
                    // success
                    mRating.setRating(Double.valueOf(mRatingValue));
                    // The success branch writes the submitted value into mRating, which is set
                    // only for status 1; the tracking event fires only when the launch-chat flag
                    // was set.
                    if (mIsLaunchRatingChat) {
                        EventTracker.trackRatingSuccessful(String.valueOf(mResId));
                    }
                }
            } else if (ratingType.equals("clear")) {
                // For a clear, status 0 fails and any other value succeeds.
                if (ratingStatus.intValue() == 0) {
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.could_not_clear_rating), Toast.LENGTH_SHORT).show();
                    success = false;
                }
            } else {
                success = false;
            }

            // The restaurant id and mRating, null on failure, are passed on with mapping id 0.
            notifyObservers(ratingType.equals("clear") ? 401 : 400,
                    prefs.getInt("uid", 0), mResId, mRating, 0, success, "");
        }
    }

    /**
     * Sends the start notice with the comment id as id, then the request; 1400 tracks "LIKE" and
     * 1401 "UNLIKE".
     */
    public static void toggleCommentLike(int commentId, int action, int mappingId, String entityType, String likeCount) {
        UploadManager2.notifyObservers(action, commentId, "", null);
        new LikeCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commentId, action, mappingId, entityType, likeCount);

        try {
            String destination = "";
            if (action == 1400) {
                destination = "LIKE";
            } else if (action == 1401) {
                destination = "UNLIKE";
            }

            // The label joins the entity type and the destination with an underscore, and no event
            // is sent when the entity type is null.
            if (entityType != null) {
                EventTracker.trackEvent(context, "Engage", entityType + "_" + destination, "");
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Posts a like or unlike on a comment; the entity type decides what kind of comment the id
     * refers to.
     */
    private static class LikeCommentTask extends AsyncTask<Object, Void, Object[]> {

        private String entityType;
        private int commentId;
        private int action;
        private int mappingId;
        private String likeCount;

        @Override
        protected Object[] doInBackground(Object... params) {

            // The failure array has four entries so onPostExecute can read indexes 2 and 3 in both
            // cases.
            Object[] responseObjects = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), 0, false};
            commentId = (Integer) params[0];
            action = (Integer) params[1];
            mappingId = (Integer) params[2];
            entityType = (String) params[3];
            likeCount = (String) params[4];
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("entity_id", Integer.toString(commentId));
            headersBuilder.add("entity_type", entityType);
            if (action == 1400) {
                headersBuilder.add("action", "LIKE");
            } else if (action == 1401) {
                headersBuilder.add("action", "UNLIKE");
            }

            try {
                responseObjects = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl()
                        + "like.json?", headersBuilder.build(), "like a comment", context);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            if (responseObjects[0].equals("failed")) {
                Toast.makeText(context, (String) responseObjects[1], Toast.LENGTH_SHORT).show();
            }

            // The payload is a five-item array: server index 2, entity type, like count, comment
            // id and server index 3, so a real response needs at least four entries.
            notifyObservers(action, prefs.getInt("uid", 0), mappingId, new Object[]{responseObjects[2], entityType, likeCount, Integer.valueOf(commentId), responseObjects[3]},
                    0, !(responseObjects[0].equals("failed")), "");
        }
    }

    /**
     * Passes the response code through as the start notice type, then ensures an app id exists.
     */
    public static void generateAppIdIfRequired(int responseCode) {
        notifyObservers(responseCode, 0, "", null);
        try {
            // A full thread pool rejects the task; this is logged and no result notice follows.
            new GenerateAppIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException err) {
            CrashReporter.logException(err);
        }
    }

    /**
     * Creates and stores an app id only when none is stored yet; the result notice is 2102.
     */
    public static class GenerateAppIdTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // An empty stored value, or no value, means no id has been created.
            String appId = prefs.getString("app_id", "");
            try {
                if (appId.equals("")) {
                    appId = DeviceUtils.createAppId(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("app_id", appId);
                    editor.commit();
                    return true;
                }

            } catch (Exception e) {
                // If creating the id throws, a random UUID is stored instead, so the call still
                // ends with an id.
                appId = String.valueOf(UUID.randomUUID());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("app_id", appId);
                editor.commit();
                return true;
            }
            // false means an id already existed and nothing was written.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            notifyObservers(2102, prefs.getInt("uid", 0), 0, null, 0, success.booleanValue(), "");
        }
    }

    /**
     * params hold name, description, tags and restaurant id list in that order; the start notice
     * uses the given type while the result always uses 2305.
     */
    public static void createCollection(final String[] params, final int notificationType) {
        notifyObservers(notificationType, 0, "", null);
        new CreateCollectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        EventTracker.trackEvent(context, "Add", "Collection", "Create");
    }

    /**
     * Creates a user collection; the response is kept in a field because doInBackground returns
     * null.
     */
    public static class CreateCollectionTask extends AsyncTask {

        String name, tags, resIdList, descp;
        Object[] myResponse = null;

        @Override
        protected Object doInBackground(Object[] params) {
            String url, link;
            FormBody.Builder headersBuilder;
            name = (String) params[0];
            descp = (String) params[1];
            tags = (String) params[2];
            resIdList = (String) params[3];
            link = ApiClient.getBaseUrl();
            // This failure array stays in place unless the request is made and returns.
            myResponse = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect)};
            try {
                url = link + "add_user_collection.json?" + ApiParams.getCommonParams();
                headersBuilder = new FormBody.Builder();

                headersBuilder.add("name", name);
                if (descp != null) {
                    headersBuilder.add("description", descp);
                }
                if (tags != null) {
                    headersBuilder.add("tags", tags);
                }
                // The request is sent only when a restaurant list is given; with a null list,
                // nothing is posted and failure is reported.
                if (resIdList != null) {
                    headersBuilder.add("res_id_list", resIdList);
                    myResponse = ApiResponseHandler.dispatchAction(url, headersBuilder.build(), "create_collection", context);
                }

            } catch (Exception | Error e) {
                CrashReporter.logException(e);
            }
            // AsyncTask makes the field written here visible to onPostExecute on the main thread.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The whole response array is the payload.
            notifyObservers(2305, prefs.getInt("uid", 0), 0, myResponse, 0, !(myResponse[0].equals("failed")), "");
        }
    }

    /**
     * The start notice carries the collection id; start stores the id and type on the task and
     * executes it.
     */
    public static void deleteCollection(int collectionId, int notificationType) {
        notifyObservers(notificationType, collectionId, "", null);
        DeleteCollectionTask deleteTask = new DeleteCollectionTask();
        deleteTask.start(collectionId, notificationType);
        EventTracker.trackEvent(context, "Add", "Collection", "Delete");
    }

    /**
     * Deletes a user collection and reports with the notice type given by the caller.
     */
    public static class DeleteCollectionTask extends AsyncTask<Void, Void, Object[]> {

        int collectionId, notificationType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(Void[] params) {

            Object[] myResponse = {"failed", context.getResources().getString(R.string.could_not_connect)};
            FormBody.Builder headersBuilder;

            String url = ApiClient.getBaseUrl() + "delete_user_collection.json?" + ApiParams.getCommonParams();
            try {
                headersBuilder = new FormBody.Builder();
                headersBuilder.add("user_collection_id", Integer.toString(collectionId));

                myResponse = ApiResponseHandler.dispatchAction(url, headersBuilder.build(), "delete_user_collections", context);
            } catch (Exception | Error e) {
                CrashReporter.logException(e);
            }

            return myResponse;
        }

        @Override
        protected void onPostExecute(Object[] myResponse) {
            super.onPostExecute(myResponse);

            if (myResponse[0].equals("failed")) {
                Toast.makeText(context, (String) myResponse[1], Toast.LENGTH_SHORT).show();
            }

            try {
                // The payload is the message at index 1; any error while notifying is logged
                // rather than thrown.
                notifyObservers(notificationType, prefs.getInt("uid", 0), collectionId, myResponse[1], 0, !(myResponse[0].equals("failed")), "");

            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        /**
         * Fields must be set before execution, which is why this method, not executeOnExecutor, is
         * the way to start the task.
         */
        public void start(int collectionId, int notificationType) {
            this.collectionId = collectionId;
            this.notificationType = notificationType;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Name, description and tags are trimmed in start, so all three must be non-null.
     */
    public static void editCollection(int collectionId, String collName, String collectionDescp, String collectionTags, int notificationType) {
        notifyObservers(notificationType, collectionId, "", null);
        new EditCollectionTask().start(collectionId, collName, collectionDescp, collectionTags, notificationType);
        EventTracker.trackEvent(context, "Add", "Collection", "Edit");
    }

    /**
     * Edits a collection's name, description and tags.
     */
    private static class EditCollectionTask extends AsyncTask<Void, Void, Object[]> {

        private int collectionId, notificationType;
        private String name, descp, collTags;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(Void[] params) {
            String url;
            // This failure array has three entries, so index 2 read in onPostExecute exists for
            // it.
            Object[] myResponse = {"failed", context.getResources().getString(R.string.could_not_connect), null};
            FormBody.Builder headersBuilder;
            url = ApiClient.getBaseUrl() + "edit_user_collection.json?" + ApiParams.getCommonParams();

            AppUtils.logDebug("post", url + " " + collectionId + " " + name);

            try {
                headersBuilder = new FormBody.Builder();

                headersBuilder.add("user_collection_id", Integer.toString(collectionId));
                headersBuilder.add("name", name);
                if (descp != null) {
                    headersBuilder.add("description", descp);
                }
                if (collTags != null) {
                    headersBuilder.add("tags", collTags);
                }

                myResponse = ApiResponseHandler.dispatchAction(url, headersBuilder.build(), "edit_collection", context);
            } catch (Exception | Error e) {
                CrashReporter.logException(e);
            }

            return myResponse;
        }

        @Override
        protected void onPostExecute(Object[] myResponse) {
            super.onPostExecute(myResponse);

            if (myResponse[0].equals("failed")) {
                Toast.makeText(context, (String) myResponse[1], Toast.LENGTH_SHORT).show();
            }

            try {
                // The payload is index 2, so a real response with fewer entries throws here; that
                // is caught and logged, and no notice is sent.
                notifyObservers(notificationType, prefs.getInt("uid", 0), collectionId, myResponse[2], 0, !(myResponse[0].equals("failed")), "");

            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        /**
         * Trimming happens on the calling thread before execution.
         */
        public void start(int collectionId, String collName, String collectionDescp, String collectionTags, int noti) {
            this.collectionId = collectionId;
            this.name = collName.trim();
            this.descp = collectionDescp.trim();
            this.collTags = collectionTags.trim();
            notificationType = noti;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * The start notice carries the collection id; 3001 sends the list also as the added list.
     */
    public static void addRestaurantsToCollection(int collectionId, String resIdList, int notificationType) {
        notifyObservers(notificationType, collectionId, "", null);
        new AddRestaurantToCollectionTask().start(collectionId, resIdList, notificationType);
    }

    /**
     * With type 3002 the task also sends the removed list.
     */
    public static void updateCollectionRestaurants(int collectionId, String addResList, String removeResList, int notificationType) {
        notifyObservers(notificationType, collectionId, "", null);
        new AddRestaurantToCollectionTask().start(collectionId, addResList, removeResList, notificationType);
    }

    /**
     * Adds restaurants to a collection or replaces its contents; the field named resId holds the
     * collection id.
     */
    public static class AddRestaurantToCollectionTask extends AsyncTask<Object, Void, Object[]> {

        private int resId;
        private int notificationType;
        private String resIdList;
        private String removedResIdList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(Object... params) {

            String url;
            FormBody.Builder headersBuilder;
            Object[] myResponse;
            try {
                url = ApiClient.getBaseUrl() + "manage_user_collection_restaurants.json?" + ApiParams.getCommonParams();
                headersBuilder = new FormBody.Builder();

                // The collection id is sent from resId, which both start methods set to the
                // collection id.
                headersBuilder.add("user_collection_id", Integer.toString(resId));
                headersBuilder.add("res_id_list", resIdList);
                // 3001 repeats the list as added, 3002 also sends the removed list, and any other
                // type sends only res_id_list.
                if (notificationType == 3001) {
                    headersBuilder.add("added_res_id_list", resIdList);
                } else if (notificationType == 3002) {
                    headersBuilder.add("added_res_id_list", resIdList);
                    headersBuilder.add("removed_res_id_list", removedResIdList);
                }

                myResponse = ApiResponseHandler.dispatchAction(url, headersBuilder.build(), "add_restaurant_to_user_collection", context);

            } catch (Exception | Error e) {
                CrashReporter.logException(e);
                myResponse = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect)};
            }

            return myResponse;
        }

        @Override
        protected void onPostExecute(Object[] myResponse) {
            super.onPostExecute(myResponse);

            boolean success = !(myResponse[0].equals("failed"));

            // The uid is read through AppPreferences here rather than prefs, and no payload is
            // sent.
            notifyObservers(notificationType, AppPreferences.getPreferences().getInt("uid", 0), resId, null, 0, success, "");
        }

        /**
         * Leaves removedResIdList unset, so this form suits types other than 3002.
         */
        public void start(int collectionId, String resList, int notificationType) {
            this.resId = collectionId;
            this.resIdList = resList;
            this.notificationType = notificationType;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void start(int collectionId, String addResList, String removeResList, int notificationType) {
            this.resId = collectionId;
            this.resIdList = addResList;
            this.removedResIdList = removeResList;
            this.notificationType = notificationType;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * action selects add (2301) or remove (2302) and is also the result notice type.
     */
    public static void toggleCollectionBookmark(int collectionId, int action) {
        notifyObservers(action, collectionId, "", null);
        new BookmarkCollectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, collectionId, action);
        EventTracker.trackEvent(context, "Add", "Collection", "Bookmark");
    }

    /**
     * Bookmarks or unbookmarks a collection; the field named mappingId holds the action code.
     */
    private static class BookmarkCollectionTask extends AsyncTask<Object, Void, Object[]> {

        int collId;
        int mappingId;
        Object[] myResponse;

        @Override
        protected Object[] doInBackground(Object[] params) {
            String url;

            String link = ApiClient.getBaseUrl();
            collId = (Integer) params[0];
            // Parameter order: collection id, then action code.
            mappingId = (Integer) params[1];
            try {
                url = link + "bookmark_user_collection.json?" + ApiParams.getCommonParams();

                FormBody.Builder headersBuilder = new FormBody.Builder();
                headersBuilder.add("user_collection_id", Integer.toString(collId));

                // Other codes send no action field.
                if (mappingId == 2301) {
                    headersBuilder.add("action", "add");
                } else if (mappingId == 2302) {
                    headersBuilder.add("action", "remove");
                }

                myResponse = ApiResponseHandler.dispatchAction(
                        url, headersBuilder.build(), "bookmark_collections", context);

            } catch (Exception | Error e) {
                CrashReporter.logException(e);
                myResponse = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect)};
                return myResponse;
            }
            return myResponse;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            // The field myResponse is read instead of the parameter; both hold the same array.
            if (myResponse[0].equals("failed")) {
                Toast.makeText(context, (String) myResponse[1], Toast.LENGTH_LONG).show();
            }
            notifyObservers(mappingId, prefs.getInt("uid", 0), collId, myResponse[1], 0, !(myResponse[0].equals("failed")), "");
        }
    }

    /**
     * Sends a start-style notice about a user, with the caller's type and id and the user as
     * payload.
     */
    public static void notifyUserChange(int id, UserData user, int type) {
        notifyObservers(type, id, "", user);
    }

    public static void sendUserAction(int followedId, int followingFlag) {
        // the feed's expert-story card sends its like (150) or unlike (151) with the story's id
        if (followingFlag == 150 || followingFlag == 151) {
            toggleExpertStoryLike(String.valueOf(followedId), followingFlag);
            return;
        }
        // Every flag other than 150 and 151 is handled as follow or unfollow.
        followUser(followedId, followingFlag);
    }

    /**
     * followingFlag 1 means follow (notice 300); any other value means unfollow (301).
     */
    public static void followUser(int followedId, int followingFlag) {
        // The start notice goes out even if the task is rejected below.
        notifyObservers((followingFlag == 1 ? 300 : 301), followedId, "", null);
        try {
            new FollowUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{followedId, followingFlag});
        } catch (RejectedExecutionException err) {
            CrashReporter.logException(err);
        }

        try {
            String action = (followingFlag == 1 ? "UserFollow" : "UserUnfollow");
            EventTracker.trackEvent(context, "Network", action, "");
        } catch (Exception err) {
            CrashReporter.logException(err);
        }
    }

    /**
     * Follows or unfollows a user and reports the server's user payload.
     */
    private static class FollowUserTask extends AsyncTask<Integer, Void, Object[]> {

        int followedId;
        int followingFlag;

        @Override
        public Object[] doInBackground(Integer... params) {
            // The failure array carries an empty UserData so listeners always get a user object;
            // exceptions are swallowed without logging.
            Object[] responseObjects = {"failed", context.getResources().getString(R.string.could_not_connect), new UserData()};
            followedId = params[0];
            // The flag is turned into the notice code here, 1 into 300 and anything else into 301.
            followingFlag = (params[1].intValue() == 1 ? 300 : 301);
            try {
                final String link = ApiClient.getBaseUrl() + "follow.json?";

                FormBody.Builder builder = new FormBody.Builder()
                        .add("followed_id", Integer.toString(followedId));
                if (followingFlag == 300) {
                    builder.add("action", "follow");
                } else {
                    builder.add("action", "unfollow");
                }

                responseObjects = ApiResponseHandler.dispatchAction(link, builder.build(), "follow user", context);

            } catch (Exception err) {

            }
            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            try {
                if (responseObjects != null && responseObjects.length > 0 && responseObjects[0].equals("failed")) {
                    Toast.makeText(context, (String) responseObjects[1], Toast.LENGTH_SHORT).show();
                }

                // A notice is sent only when the response has at least three entries; runtime
                // errors here, such as a non-String message, are logged.
                if (responseObjects != null && responseObjects.length > 2) {
                    notifyObservers(followingFlag, prefs.getInt("uid", 0), this.followedId, responseObjects[2], 0, !(responseObjects[0].equals("failed")), "");
                }
            } catch (RuntimeException err) {
                CrashReporter.logException(err);
            }
        }
    }

    /**
     * mappingId 1 adds (600) and anything else removes (601); it shares WishlistTask, called with
     * two parameters.
     */
    public static void toggleBookmark(int restaurantId, int mappingId) {
        notifyObservers((mappingId == 1 ? 600 : 601), restaurantId, "", null);
        try {
            new WishlistTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restaurantId, mappingId);
        } catch (RejectedExecutionException err) {
            CrashReporter.logException(err);
        }

        try {
            String action = (mappingId == 1 ? "BookmarkAdd" : "BookmarkRemove");
            EventTracker.trackEvent(context, "Engage", action, "");
        } catch (Exception err) {
            CrashReporter.logException(err);
        }
    }

    /**
     * Same as toggleBookmark.
     */
    public static void updateBookmark(int restaurantId, int mappingId) {
        toggleBookmark(restaurantId, mappingId);
    }

    /**
     * Same request as toggleBookmark with a source id and type, which are sent only when the
     * source id is non-empty; the tracking label is the source type.
     */
    public static void toggleWishlist(int resId, int mappingId, String sourceId, String sourceType) {
        int actionType = mappingId == 1 ? 600 : 601;
        notifyObservers(actionType, resId, "", null);
        new WishlistTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resId, mappingId, sourceId, sourceType);

        String action = (mappingId == 1 ? "WishlistAdd" : "WishlistRemove");
        try {
            EventTracker.trackEvent(context, "Engage", action, sourceType);
        } catch (Exception err) {
            // do nothing
        }
    }

    /**
     * No start notice is sent here; 1 marks "been there" and anything else clears it.
     */
    public static void toggleBeenThere(int restId, int action) {
        try {
            new BeenThereTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{restId, action});
        } catch (Exception err) {
            CrashReporter.logException(err);
        }

        try {
            String destination = action == 1 ? "BeenThereAdd" : "BeenThereRemove";
            EventTracker.trackEvent(context, "Engage", destination, "");
        } catch (Exception err) {
            CrashReporter.logException(err);
        }
    }

    /**
     * Sets or clears the "been there" mark on a restaurant.
     */
    private static class BeenThereTask extends AsyncTask<Integer, Void, Object[]> {

        int restId;
        int notificationType;

        @Override
        protected Object[] doInBackground(Integer... params) {

            Object[] responseObjects = {"failed", context.getResources().getString(R.string.could_not_connect), new Restaurant2()};
            restId = params[0];
            // 1 becomes notice 700 with action "set"; other values become 701 with "unset".
            notificationType = (params[1].intValue() == 1 ? 700 : 701);
            String action = params[1].intValue() == 1 ? "set" : "unset";

            try {
                String link = ApiClient.getBaseUrl() + "beenthere.json?";
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("res_id", Integer.toString(restId));
                builder.add("action", action);
                responseObjects = ApiResponseHandler.dispatchAction(link, builder.build(), "Been There", context);
            } catch (Exception err) {
                // do nothing
            }
            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // The notice is sent only when the response has at least three entries, carrying the
            // restaurant payload at index 2.
            if (responseObjects.length > 2) {
                Object res = responseObjects[2];
                notifyObservers(notificationType, prefs.getInt("uid", 0), restId, res, 0, !(responseObjects[0].equals("failed")), "");
            }
        }
    }

    /**
     * Sets or clears a restaurant on the wishlist; params are restaurant id, mapping flag, and an
     * optional source id and type.
     */
    private static class WishlistTask extends AsyncTask<Object, Void, Object[]> {

        int restaurantId;
        int notificationType;

        @Override
        protected Object[] doInBackground(Object... params) {

            Object[] responseObjects = {"failed", context.getResources().getString(R.string.could_not_connect), new Restaurant2()};

            restaurantId = (Integer) params[0];
            notificationType = (((Integer) params[1]).intValue() == 1 ? 600 : 601);
            String action = ((Integer) params[1]).intValue() == 1 ? "set" : "unset";
            // Missing source values default to empty strings, so the two-parameter call from
            // toggleBookmark sends neither field.
            String sourceId = params.length >= 3 ? (String) params[2] : "";
            String sourceType = params.length >= 4 ? (String) params[3] : "";

            try {
                String link = ApiClient.getBaseUrl() + "wishlist.json?";
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("res_id", Integer.toString(restaurantId));
                builder.add("action", action);
                if (!sourceId.equals("")) {
                    builder.add("source_id", sourceId);
                }
                // source_type is added under the same condition as source_id, a non-empty source
                // id.
                if (!sourceId.equals("")) {
                    builder.add("source_type", sourceType);
                }
                responseObjects = ApiResponseHandler.dispatchAction(link, builder.build(), "Fav Restaurant", context);
            } catch (Exception err) {
                CrashReporter.logException(err);
            }
            return responseObjects;
        }

        @Override
        protected void onPostExecute(Object[] responseObjects) {
            // The payload is index 2, the empty Restaurant2 when the request failed.
            notifyObservers(notificationType, prefs.getInt("uid", 0), restaurantId, responseObjects[2], 0, !(responseObjects[0].equals("failed")), "");
        }
    }

    /**
     * Loads the app start configuration; if the pool rejects the task, that is logged and no
     * notice follows.
     */
    public static void fetchAppStart(Context context) {
        try {
            new AppStartTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException err) {
            CrashReporter.logException(err);
        }
    }

    /**
     * Fetches the start configuration through RequestCache and reports it as notice 4091.
     */
    public static class AppStartTask extends AsyncTask<Void, Integer, Boolean> {

        private static final int RUNNING = 1;
        private static final int FINISHED = 2;

        AppStartConfig appStartObject;
        /**
         * 0 before execution, RUNNING after onPreExecute and FINISHED in onPostExecute.
         */
        private int containerTaskStatus = 0;
        Context context;

        public AppStartTask(Context mContext) {
            super();
            this.context = mContext;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final String url = ApiClient.getBaseUrl();
            try {
                // The response is fetched from the network and cached under "APP_START" for 86400
                // seconds, one day; an exception leaves appStartObject null.
                appStartObject = (AppStartConfig) RequestCache.fetchFromNetwork(
                        url + "start.json?" + ApiParams.getCommonParams(),
                        "APP_START",
                        86400);
            } catch (Exception err) {
                CrashReporter.logException(err);
            }

            // The result is carried in appStartObject, so the Boolean returned here is always
            // null.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            containerTaskStatus = FINISHED;
            // No notice is sent when nothing was loaded; otherwise success is taken from the
            // configuration itself.
            if (appStartObject != null) {
                UploadManager2.notifyObservers(
                        4091,
                        AppPreferences.getPreferences().getInt("uid", 0),
                        0,
                        appStartObject,
                        0,
                        appStartObject.isSuccess(),
                        "");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            containerTaskStatus = RUNNING;
        }
    }

}
