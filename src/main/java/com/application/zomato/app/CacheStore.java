/*
 * Keeps cache entries in one SQLite table keyed by the request URL, so they outlive the process.
 * SQLiteOpenHelper creates the table on first open and rebuilds it empty when the version changes.
 * get reads one row by key and rebuilds a CacheEntry; any error is logged and gives null. put
 * inserts with replace-on-conflict, so each key keeps one row, and update just calls put. Reads
 * and writes are synchronized on the store.
 */
package com.application.zomato.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zomato.logging.CrashReporter;

/**
 * RequestCache's entries, kept in a SQLite table so that they outlive the process.
 */
public class CacheStore extends SQLiteOpenHelper {

    private static final String TABLE = "CACHE";

    public CacheStore(Context context) {
        // The database name and version 1: raising the version runs onUpgrade, which drops every
        // stored entry instead of migrating it.
        super(context, "REQUESTCACHE", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // KEY is the primary key, so a second put for the same URL has to replace the old row
        // rather than fail.
        db.execSQL("CREATE TABLE " + TABLE + " (KEY TEXT PRIMARY KEY NOT NULL, TYPE TEXT, TTL INTEGER,"
                + " TIME INTEGER, EXPIRY INTEGER, DATA BLOB);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * True once the table can be read.
     */
    public boolean isReady() {
        try {
            // Opening may create the file; any error here is logged and reported as not ready.
            return getReadableDatabase() != null;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    /**
     * The entry stored under the key, or null.
     */
    public synchronized CacheEntry get(String key) {
        Cursor cursor = null;
        try {
            // This column order fixes the cursor indexes 0 to 4 read below.
            cursor = getReadableDatabase().query(TABLE, new String[]{"TYPE", "TTL", "TIME", "EXPIRY", "DATA"},
                    "KEY = ?", new String[]{key}, null, null, null);
            // Only the first row is read; the primary key allows no second.
            if (cursor.moveToFirst()) {
                return new CacheEntry(key, cursor.getString(0), cursor.getInt(1), cursor.getLong(2), cursor.getLong(3), cursor.getBlob(4));
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matches or when the query threw.
        return null;
    }

    /**
     * Stores the entry, replacing one under the same key.
     */
    public synchronized void put(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("KEY", entry.getKey());
        values.put("TYPE", entry.getType());
        values.put("TTL", entry.getTtl());
        values.put("TIME", entry.getTime());
        values.put("EXPIRY", entry.getExpiry());
        values.put("DATA", entry.getData());
        // CONFLICT_REPLACE deletes the old row for the key and inserts this one; unlike get,
        // errors here are not caught.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(CacheEntry entry) {
        put(entry);
    }

    public synchronized void remove(String key) {
        getWritableDatabase().delete(TABLE, "KEY = ?", new String[]{key});
    }

    /**
     * Drops every entry (on sign-out).
     */
    public synchronized void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
