package com.application.zomato.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device database of the feed cache, opened at the app's start (AppInit) and closed with the
 * home screen.
 */
public class FeedCache {

    public static FeedDatabase database;

    public static void init(Context context) {
        database = new FeedDatabase(context);
    }

    public static class FeedDatabase extends SQLiteOpenHelper {

        FeedDatabase(Context context) {
            super(context, "FEEDDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
