/*
 * Keeps the suggestions a user picked in a SQLite table, RECENT_SEARCHES. Each row stores six key
 * columns (entity id and type, user, suggestion type, id and name), a timestamp and the whole
 * Suggestion as a serialized blob. saveRecentSearch deletes any row with the same six key values
 * and then inserts a fresh one. getRecentSearches reads back at most MAX_RECENT blobs for one
 * entity and user and turns them into Suggestion objects. All three methods go through the static
 * database, so init must run first, and each one catches its own exceptions and logs them to
 * CrashReporter instead of throwing.
 */
package com.application.zomato.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.application.zomato.model.Suggestion;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * The suggestions a user picked in the search overlay, kept on the device per location (entity)
 * and user (SQLite), newest first. init runs at the app's start (AppInit).
 */
public class SearchCache {

    /** How many recent searches a location keeps. */
    private static final int MAX_RECENT = 5;

    /**
     * Shared by every caller and null until init runs; a call made before that fails inside its
     * try block, is logged, and getRecentSearches then returns an empty list.
     */
    public static SearchDatabase database;

    public static void init(Context context) {
        database = new SearchDatabase(context);
    }

    public static ArrayList<Suggestion> getRecentSearches(int entityId, String entityType, int userId) {
        ArrayList<Suggestion> searches = new ArrayList<>();
        Cursor cursor = null;
        try {
            // entityType goes through String.valueOf here just as it does when saving, so a null
            // type matches rows stored with the text "null". Sorting by ID after Timestamp breaks
            // ties between saves with equal timestamps in favour of the later insert. Rows beyond
            // the first MAX_RECENT stay in the table; the limit only hides them.
            cursor = database.getReadableDatabase().query("RECENT_SEARCHES", new String[]{"Suggestion"},
                    "EntityID = ? AND EntityType = ? AND UserID = ?",
                    new String[]{String.valueOf(entityId), String.valueOf(entityType), String.valueOf(userId)},
                    null, null, "Timestamp DESC, ID DESC", String.valueOf(MAX_RECENT));
            while (cursor.moveToNext()) {
                // A blob that fails to deserialize throws out of the loop. The catch logs it, the
                // rows read before it are returned and the rest are dropped.
                searches.add((Suggestion) new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return searches;
    }

    /**
     * Stores the picked suggestion as the newest one of the location; picking it again moves it to
     * the front instead of adding it twice.
     */
    public static void saveRecentSearch(Suggestion suggestion, int entityId, String entityType, int userId, long timestamp) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            String[] key = {String.valueOf(entityId), String.valueOf(entityType), String.valueOf(userId),
                    String.valueOf(suggestion.getType()), String.valueOf(suggestion.getSuggestionId()), String.valueOf(suggestion.getName())};
            // Deleting the earlier copy first keeps each suggestion at most once per entity and
            // user. The match uses the same String.valueOf forms that are written below, so a null
            // type or name compares as the text "null".
            db.delete("RECENT_SEARCHES", "EntityID = ? AND EntityType = ? AND UserID = ? AND Type = ? AND SuggestionID = ? AND Name = ?", key);
            ContentValues values = new ContentValues();
            values.put("EntityID", entityId);
            values.put("EntityType", String.valueOf(entityType));
            values.put("UserID", userId);
            values.put("Type", String.valueOf(suggestion.getType()));
            values.put("SuggestionID", suggestion.getSuggestionId());
            values.put("Name", String.valueOf(suggestion.getName()));
            values.put("Timestamp", timestamp);
            values.put("Suggestion", ApiParams.serialize(suggestion));
            // AUTOINCREMENT gives the new row a higher ID than any existing row, so even with an
            // equal timestamp it sorts first in getRecentSearches.
            db.insert("RECENT_SEARCHES", null, values);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /** Forgets every recent search (sign-out). */
    public static void clear() {
        try {
            // With no where clause, the rows of every entity and user are removed.
            database.getWritableDatabase().delete("RECENT_SEARCHES", null, null);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static class SearchDatabase extends SQLiteOpenHelper {

        SearchDatabase(Context context) {
            // Database file name and schema version 1; onCreate builds the table the first time
            // the file is opened.
            super(context, "SEARCHDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE RECENT_SEARCHES (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, EntityID INTEGER,"
                    + " EntityType TEXT, UserID INTEGER, Type TEXT, SuggestionID INTEGER, Name TEXT, Timestamp INTEGER,"
                    + " Suggestion BLOB);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
