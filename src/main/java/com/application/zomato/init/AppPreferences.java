/*
 * Typed getters and setters over the shared settings store for the app's counters and flags, each
 * read falling back to 0 or false when its key was never written. Several pairs are aliases: the
 * photos and reviews count methods read and write the same keys as the upload count ones, so
 * either name changes one stored value.
 */
package com.application.zomato.init;

import com.zomato.util.Prefs;

/**
 * The app's settings: the same store as the library's Prefs ("application_settings", set up in
 * ZomatoApp.onCreate), with the app's own keys.
 */
public class AppPreferences extends Prefs {

    /**
     * These strings are the stored key names; renaming one loses values already saved under it.
     */
    public static final String UID = "uid";
    public static final String APP_RUNS = "app_runs";
    public static final String BOOKMARKS_COUNT = "bookmarks_count";
    public static final String PHOTO_UPLOAD_COUNT = "photo_upload_count";
    public static final String REVIEW_UPLOAD_COUNT = "review_upload_count";
    public static final String APP_RATING_VALIDITY = "app_rating_validity";
    public static final String RATING_FEEDBACK_GIVEN = "rating_feedback_given";
    /**
     * Upper-case unlike the other keys, and holds an int.
     */
    public static final String HARDWARE_REGISTERED = "HARDWARE_REGISTERED";

    /**
     * The signed-in user's id, 0 when nobody is signed in.
     */
    public static int getUid() {
        return getInt(UID, 0);
    }

    /**
     * How often the app was opened (AppUtils.incrementAppRuns).
     */
    public static int getAppRuns() {
        return getInt(APP_RUNS, 0);
    }

    public static int getBookmarksCount() {
        return getInt(BOOKMARKS_COUNT, 0);
    }

    public static void setBookmarksCount(int count) {
        putInt(BOOKMARKS_COUNT, count);
    }

    public static int getPhotoUploadCount() {
        return getInt(PHOTO_UPLOAD_COUNT, 0);
    }

    public static void setPhotoUploadCount(int count) {
        putInt(PHOTO_UPLOAD_COUNT, count);
    }

    /**
     * Same stored value as getPhotoUploadCount.
     */
    public static int getPhotosCount() {
        return getPhotoUploadCount();
    }

    public static void setPhotosCount(int count) {
        setPhotoUploadCount(count);
    }

    public static int getReviewUploadCount() {
        return getInt(REVIEW_UPLOAD_COUNT, 0);
    }

    public static void setReviewUploadCount(int count) {
        putInt(REVIEW_UPLOAD_COUNT, count);
    }

    /**
     * Same stored value as getReviewUploadCount.
     */
    public static int getReviewsCount() {
        return getReviewUploadCount();
    }

    public static void setReviewsCount(int count) {
        setReviewUploadCount(count);
    }

    /**
     * 0 when never set.
     */
    public static long getAppRatingValidity() {
        return getLong(APP_RATING_VALIDITY, 0);
    }

    public static void setAppRatingValidity(long time) {
        putLong(APP_RATING_VALIDITY, time);
    }

    public static boolean isRatingFeedbackGiven() {
        return getBoolean(RATING_FEEDBACK_GIVEN, false);
    }

    public static void setRatingFeedbackGiven(boolean given) {
        putBoolean(RATING_FEEDBACK_GIVEN, given);
    }

    /**
     * Makes the next registration sync report the device again.
     */
    public static void resetHardwareRegistered() {
        // Writes 0 rather than removing the key.
        putInt(HARDWARE_REGISTERED, 0);
    }
}
