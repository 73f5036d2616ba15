package com.library.zomato.ordering.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The "ORDERUPLOADDB" database: the uploads UploadManager has started and not yet seen finish
 * (a file of its own: the app's UploadDatabase keeps "UPLOADDB" at version 2 with its own UPLOADS table).
 */
public class UploadDBWrapper {

    public static SQLiteOpenHelper helper;

    public static void Initialize(Context context) {
        helper = new SQLiteOpenHelper(context, "ORDERUPLOADDB", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE uploads (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, url TEXT, started INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS uploads");
                onCreate(db);
            }
        };
    }
}
