package com.application.zomato.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.application.zomato.init.AppPreferences;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * The review drafts kept on the device, one per restaurant and signed-in user (SQLite); a draft's
 * id is its restaurant's id. init runs at the app's start (AppInit).
 */
public class UserDraftStore {

    public static DraftDatabase database;

    public static void init(Context context) {
        database = new DraftDatabase(context);
    }

    public static boolean insertDraft(Draft draft) {
        try {
            return database.getWritableDatabase().insert("DRAFTS", null, toValues(draft)) > 0;
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return false;
    }

    /**
     * Replaces the user's draft for the draft's restaurant; false when there is none.
     */
    public static boolean updateDraft(Draft draft) {
        try {
            return database.getWritableDatabase().update("DRAFTS", toValues(draft), "UserID = ? AND ResID = ?",
                    new String[]{String.valueOf(AppPreferences.getUid()), String.valueOf(draft.getRestaurantId())}) > 0;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    /**
     * Deletes the user's draft for the restaurant.
     */
    public static boolean deleteDraft(long restaurantId) {
        try {
            return database.getWritableDatabase().delete("DRAFTS", "UserID = ? AND ResID = ?",
                    new String[]{String.valueOf(AppPreferences.getUid()), String.valueOf(restaurantId)}) > 0;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    /**
     * Hands the draft kept signed out (user 0) for the restaurant to the user now signed in: the
     * review screen's writer signed in to send that review.
     */
    public static void claimSignedOutDraft(long restaurantId) {
        try {
            ContentValues values = new ContentValues();
            values.put("UserID", AppPreferences.getUid());
            database.getWritableDatabase().update("DRAFTS", values, "UserID = 0 AND ResID = ?", new String[]{String.valueOf(restaurantId)});
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static boolean deleteReviewDraft(long restaurantId) {
        return deleteDraft(restaurantId);
    }

    /**
     * Stores the draft as it now stands (with its review comment); returns it, or null when it was
     * not stored.
     */
    public static Draft publishDraft(Draft draft) {
        return updateDraft(draft) ? draft : null;
    }

    /**
     * The user's draft for the restaurant, or null.
     */
    public static Draft loadDraft(int restaurantId) {
        ArrayList<Draft> drafts = query("UserID = ? AND ResID = ?", String.valueOf(AppPreferences.getUid()), String.valueOf(restaurantId));
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    public static Draft getDraft(int restaurantId) {
        return loadDraft(restaurantId);
    }

    public static boolean isDraftSaved(int restaurantId) {
        return loadDraft(restaurantId) != null;
    }

    public static Draft getDraftById(int id) {
        return loadDraft(id);
    }

    /**
     * The user's drafts, newest first.
     */
    public static Draft[] getAllDrafts() {
        ArrayList<Draft> drafts = query("UserID = ?", String.valueOf(AppPreferences.getUid()));
        return drafts.toArray(new Draft[0]);
    }

    public static long getCount() {
        return getAllDrafts().length;
    }

    private static ContentValues toValues(Draft draft) throws java.io.IOException {
        ContentValues values = new ContentValues();
        values.put("UserID", AppPreferences.getUid());
        values.put("ResID", draft.getRestaurantId());
        values.put("Timestamp", draft.getTimestamp());
        values.put("Bundle", ApiParams.serialize(draft));
        return values;
    }

    private static ArrayList<Draft> query(String selection, String... args) {
        ArrayList<Draft> drafts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().query("DRAFTS", new String[]{"Bundle"}, selection, args,
                    null, null, "Timestamp DESC");
            while (cursor.moveToNext()) {
                drafts.add((Draft) new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return drafts;
    }

    public static class DraftDatabase extends SQLiteOpenHelper {

        DraftDatabase(Context context) {
            super(context, "DRAFTDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE DRAFTS (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UserID INTEGER,"
                    + " ResID INTEGER, Timestamp INTEGER, Bundle BLOB);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
