package com.application.zomato.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device database of the review cache, opened at the app's start (AppInit) and closed with the
 * home screen.
 */
public class ReviewCache {

    public static ReviewDatabase database;

    public static void init(Context context) {
        database = new ReviewDatabase(context);
    }

    public static class ReviewDatabase extends SQLiteOpenHelper {

        ReviewDatabase(Context context) {
            super(context, "REVIEWDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
