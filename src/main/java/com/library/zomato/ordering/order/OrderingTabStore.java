package com.library.zomato.ordering.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.data.ZTab;

import java.util.ArrayList;

/**
 * The user's open orders (tabs) as last seen on this device, with the status and delivery status
 * the user was last told about, so that a push repeating a known state can be dropped.
 */
public class OrderingTabStore extends SQLiteOpenHelper {

    private static final String TABLE = "tabs";

    public OrderingTabStore(Context context) {
        super(context, "ORDERINGTABS", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, status INTEGER, delivery_status INTEGER, tab TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the tab, its status and delivery status, replacing what was kept for its id. */
    public void setTab(ZTab tab) {
        ContentValues values = new ContentValues();
        values.put("id", tab.getId());
        values.put("status", tab.getStatus());
        values.put("delivery_status", tab.getDeliveryStatus());
        values.put("tab", OrderGsonParser.localGson().toJson(tab));
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ZTab getTab(String id) {
        String json = read(id, "tab");
        return json == null ? null : OrderGsonParser.localGson().fromJson(json, ZTab.class);
    }

    /** The stored status of the tab, 0 when the tab is not stored. */
    public int getTabStatus(String id) {
        String value = read(id, "status");
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getDeliveryStatus(String id) {
        String value = read(id, "delivery_status");
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void updateTabStatus(String id, int status) {
        update(id, "status", status);
    }

    public void updateDeliveryStatus(String id, int deliveryStatus) {
        update(id, "delivery_status", deliveryStatus);
    }

    public ArrayList<String> getAllTabId() {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public void clearTabStore() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Sets one column of the tab's row, adding the row when the tab is not stored yet. */
    private void update(String id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        if (getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id}) == 0) {
            values.put("id", id);
            getWritableDatabase().insert(TABLE, null, values);
        }
    }

    private String read(String id, String column) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "id = ?", new String[]{id}, null, null, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
