package com.library.zomato.ordering.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the ordering server's replies and keeps them in the "CACHE" database, keyed by URL. A
 * reply is stored as its JSON text and parsed by OrderGsonParser under the key (the kind of
 * object) the caller names.
 */
public class RequestWrapper {

    public static SQLiteOpenHelper helper;

    public static void Initialize(Context context) {
        helper = new SQLiteOpenHelper(context, "CACHE", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, type TEXT, json TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS cache");
                onCreate(db);
            }
        };
    }

    /**
     * The reply body for a GET of url when the server answers 200, else null. The caller closes
     * the stream.
     */
    public static InputStream fetchhttp(String url) {
        try {
            Response response = ApiClient.execute(ApiClient.prepareRequest(new Request.Builder().url(url)).build());
            if (response.code() == 200) {
                return ApiParams.getResponseStream(response);
            }
            ZUtil.ZLog("fetchhttp(); Response Code: ", response.code() + "-------" + url);
            response.close();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * The fetched object, which is then stored; when the fetch fails, the one stored for url if it
     * is younger than maxAgeSeconds (-1: the cache is not read). Callers that want the stored copy
     * first ask RequestFromCache themselves.
     */
    public static Object RequestHttp(String url, String key, int maxAgeSeconds) {
        Object fetched = requestHttpThenCache(url, key, maxAgeSeconds);
        if (fetched != null || maxAgeSeconds == -1) {
            return fetched;
        }
        return RequestFromCache(url, key, maxAgeSeconds);
    }

    /** Always fetches; a parsed reply is stored for later reads. Null when the fetch fails. */
    public static Object requestHttpThenCache(String url, String key, int maxAgeSeconds) {
        String json = fetchString(url);
        if (json == null) {
            return null;
        }
        Object result = null;
        try {
            result = OrderGsonParser.parse(key, json);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        if (result != null) {
            store(url, key, json);
        }
        return result;
    }

    /** The stored object for url, or null when none is stored or it is older than maxAgeSeconds. */
    public static Object RequestFromCache(String url, String key, int maxAgeSeconds) {
        if (helper == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery("SELECT json, time FROM cache WHERE url = ? AND type = ?", new String[]{url, key});
            if (cursor.moveToFirst()) {
                long age = System.currentTimeMillis() - cursor.getLong(1);
                if (maxAgeSeconds == -1 || age < maxAgeSeconds * 1000L) {
                    return OrderGsonParser.parse(key, cursor.getString(0));
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Empties the cache, as on sign-out. */
    public static void clear_cache() {
        if (helper != null) {
            helper.getWritableDatabase().delete("cache", null, null);
        }
    }

    /** Stores a JSON text of the given type under a key of the caller's own. */
    public static void storeString(String id, String type, String json) {
        store(id, type, json);
    }

    /** The JSON text stored under the caller's key, or null. */
    public static String readString(String id, String type) {
        if (helper == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT json FROM cache WHERE url = ? AND type = ?", new String[]{id, type});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void remove(String id) {
        if (helper != null) {
            helper.getWritableDatabase().delete("cache", "url = ?", new String[]{id});
        }
    }

    private static void store(String url, String key, String json) {
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("type", key);
        values.put("json", json);
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The body at the URL as text, or null when it can't be fetched. */
    public static String fetchString(String url) {
        InputStream in = fetchhttp(url);
        if (in == null) {
            return null;
        }
        try {
            return ApiParams.readStream(in);
        } catch (Exception e) {
            CrashReporter.logException(e);
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }
}
