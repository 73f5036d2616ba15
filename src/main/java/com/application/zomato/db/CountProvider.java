package com.application.zomato.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.application.zomato.app.ZomatoApp;
import com.application.zomato.user.Draft;
import com.zomato.logging.CrashReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The review drafts kept on the device, in one DRAFTS table: one row per restaurant, keyed by the
 * restaurant id (a draft's id), holding the time in seconds and the serialized draft. The database
 * opens on first use.
 */
public class CountProvider {

    public static DraftDatabase database;

    private static synchronized SQLiteDatabase db() {
        if (database == null) {
            database = new DraftDatabase(ZomatoApp.getInstance());
        }
        return database.getWritableDatabase();
    }

    /**
     * Saves the draft, replacing the one stored for its restaurant. Returns false when it could not
     * be written.
     */
    public static synchronized boolean updateDraft(Draft draft) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID", draft.getId());
            values.put("Timestamp", draft.getTimestamp());
            values.put("Data", serialize(draft));
            return db().insertWithOnConflict("DRAFTS", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    /**
     * Stores the draft as it now stands (with its review comment) and returns it, or null when it
     * could not be written.
     */
    public static synchronized Draft publishDraft(Draft draft) {
        return updateDraft(draft) ? draft : null;
    }

    /**
     * Removes the draft; returns it, or null when none was stored for its restaurant.
     */
    public static synchronized Draft deleteDraft(Draft draft) {
        return deleteReviewDraft(draft.getId()) ? draft : null;
    }

    public static synchronized boolean deleteReviewDraft(long restaurantId) {
        try {
            return db().delete("DRAFTS", "ID = ?", new String[]{String.valueOf(restaurantId)}) > 0;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    public static synchronized Draft getDraft(int restaurantId) {
        return getDraftById(restaurantId);
    }

    public static synchronized Draft getDraftById(int id) {
        Cursor cursor = null;
        try {
            cursor = db().query("DRAFTS", new String[]{"Data"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null);
            return cursor.moveToFirst() ? deserialize(cursor.getBlob(0)) : null;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isDraftSaved(int restaurantId) {
        return getDraftById(restaurantId) != null;
    }

    /**
     * Every stored draft, the newest first; an empty array when there are none.
     */
    public static synchronized Draft[] getAllDrafts() {
        ArrayList<Draft> drafts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().query("DRAFTS", new String[]{"Data"}, null, null, null, null, "Timestamp DESC");
            while (cursor.moveToNext()) {
                Draft draft = deserialize(cursor.getBlob(0));
                if (draft != null) {
                    drafts.add(draft);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return drafts.toArray(new Draft[drafts.size()]);
    }

    public static synchronized long getCount() {
        try {
            return DatabaseUtils.queryNumEntries(db(), "DRAFTS");
        } catch (Exception e) {
            CrashReporter.logException(e);
            return 0;
        }
    }

    private static byte[] serialize(Draft draft) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(draft);
        out.close();
        return bytes.toByteArray();
    }

    private static Draft deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return (Draft) in.readObject();
        } finally {
            in.close();
        }
    }

    public static class DraftDatabase extends SQLiteOpenHelper {

        DraftDatabase(Context context) {
            super(context, "DRAFTDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE DRAFTS (ID INTEGER PRIMARY KEY NOT NULL, Timestamp INTEGER, Data BLOB);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
