package com.application.zomato.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.application.zomato.model.LocationData;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;

/**
 * The places a user browsed (Home keeps the chosen one), on the device per user (SQLite). init runs
 * at the app's start (AppInit).
 */
public class LocationCache {

    public static LocationDatabase database;

    public static void init(Context context) {
        database = new LocationDatabase(context);
    }

    /**
     * Keeps the place as the user's latest one for that entity; an older row of the same entity is
     * replaced.
     */
    public static void save(LocationData location, int entityId, String entityType, int userId, int timestamp) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            db.delete("LOCATIONS", "EntityID = ? AND EntityType = ? AND UserID = ?",
                    new String[]{String.valueOf(entityId), String.valueOf(entityType), String.valueOf(userId)});
            ContentValues values = new ContentValues();
            values.put("EntityID", entityId);
            values.put("EntityType", String.valueOf(entityType));
            values.put("UserID", userId);
            values.put("Timestamp", timestamp);
            values.put("Location", ApiParams.serialize(location));
            db.insert("LOCATIONS", null, values);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /** Forgets every place (sign-out). */
    public static void clear() {
        try {
            database.getWritableDatabase().delete("LOCATIONS", null, null);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static class LocationDatabase extends SQLiteOpenHelper {

        LocationDatabase(Context context) {
            super(context, "LOCATIONDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE LOCATIONS (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, EntityID INTEGER,"
                    + " EntityType TEXT, UserID INTEGER, Timestamp INTEGER, Location BLOB);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
