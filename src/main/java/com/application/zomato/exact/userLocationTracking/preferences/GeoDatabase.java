/*
 * SQLite store, a file named geo at schema version 2, holding geofences, app logs, unsynced
 * matching data and collection payloads, each saved as a JSON string keyed by an id. A lazily
 * created helper uses the tracker's context, and static nested DAO classes wrap insert, query,
 * count and delete for each table. Inserts go through insertAll in one transaction. Collection
 * rows are flagged as synced rather than removed, while matching rows are deleted by id.
 */
package com.application.zomato.exact.userLocationTracking.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.WorkerThread;

import com.application.zomato.exact.userLocationTracking.AppUtils;
import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.collection.payload.CollectionPayload;
import com.application.zomato.exact.userLocationTracking.events.TimestampedValue;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.FenceData;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.tracking.matching.models.MatchingData;

import java.util.ArrayList;

public class GeoDatabase extends SQLiteOpenHelper {

	private static GeoDatabase instance;
	/**
	 * Created on first use from UserLocationTracker's context, so that tracker must already have
	 * been started.
	 */
	private static GeoDatabase getInstance() {
		if (instance == null) {
			instance = new GeoDatabase(UserLocationTracker.getInstance().getContext());
		}
		return instance;
	}
	private GeoDatabase(Context context) {
		super(context, "geo", null, SCHEMA_VERSION);
	}

	private static final int SCHEMA_VERSION = 2;
	private static final String[] schema = {
			"CREATE TABLE geofences (id TEXT PRIMARY KEY NOT NULL,geofence_data_json TEXT);",
			"CREATE TABLE AppLogs (id INTEGER NOT NULL,log_data TEXT);",
			"CREATE TABLE UnsyncedMatchingData (id TEXT PRIMARY KEY NOT NULL, matching_data TEXT);",
			"CREATE TABLE UnsyncedCollectionData (id TEXT PRIMARY KEY NOT NULL, collection_data TEXT,is_synced TINYINT DEFAULT 0);",
			"CREATE TABLE CollectionDataCache (id TEXT PRIMARY KEY NOT NULL, collection_data TEXT);"
	};

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String command : schema) {
			db.execSQL(command);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Upgrading from version 1 creates the cache table and adds is_synced, with existing rows
		// defaulting to 0, which matches what onCreate builds. Any other old version changes
		// nothing.
		switch (oldVersion) {
			case 1:
				database.execSQL("CREATE TABLE CollectionDataCache (id TEXT PRIMARY KEY NOT NULL, collection_data TEXT);");
				database.execSQL("ALTER TABLE UnsyncedCollectionData ADD COLUMN is_synced TINYINT DEFAULT 0;");
				break;
		}
	}

	/**
	 * A null table or value array does nothing. All rows go in one transaction under the helper's
	 * lock. SQLiteDatabase.insert returns -1 instead of throwing on a conflict, so a row whose
	 * primary key already exists is skipped and the rest still commit.
	 */
	private void insertAll(String table_name, ContentValues[] values) {
		if (values == null || table_name == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			return;
		}
		synchronized (this) {
			db.beginTransaction();
			for (ContentValues value : values) {
				db.insert(table_name, null, value);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	// Wraps the value in single quotes, escaping embedded quotes for SQL.
	private static String quote(String str) {
		return "'" + (str == null ? null : str.replace("'", "''")) + "'";
	}

	/**
	 * Builds an SQL IN list. For example, {"a","b'c"} gives 'a','b''c'. A null or empty array
	 * gives an empty string, and null entries before the last are skipped.
	 */
	private static String joinQuoted(String[] arr) {
		String str = "";
		if (arr == null || arr.length == 0) {
			return str;
		}
		for (int i = 0; i < arr.length - 1; i++) {
			String elem = arr[i];
			if (elem == null) {
				continue;
			}
			elem = quote(elem);
			str += elem + ",";
		}
		str += quote(arr[arr.length - 1]);
		return str;
	}

	public static class LogDao {
		public static void insertLog(final String log_data) {
			BackgroundHandler.postToDb(new Runnable() {
				@Override
				public void run() {
					// The millisecond timestamp is the row id, so ordering by id is chronological.
					// AppLogs has no primary key, so logs from the same millisecond are all kept.
					long timeStamp = System.currentTimeMillis();
					ContentValues[] values = new ContentValues[]{
							new ContentValues()
					};
					values[0].put("id", timeStamp);
					values[0].put("log_data", log_data);
					getInstance().insertAll("AppLogs", values);
				}
			});

		}

		/**
		 * Returns logs oldest first, or null when no database is available.
		 */
		public static ArrayList<TimestampedValue> getLogs() {
			ArrayList<TimestampedValue> logs = null;
			SQLiteDatabase db = getInstance().getReadableDatabase();
			if (db != null) {
				Cursor cr = db.rawQuery("SELECT * FROM AppLogs ORDER BY id ASC;", null, null);
				logs = new ArrayList<>();
				if (cr.moveToFirst()) {
					do {
						TimestampedValue value = new TimestampedValue(
								cr.getLong(cr.getColumnIndex("id")),
								cr.getString(cr.getColumnIndex("log_data"))
						);
						logs.add(value);
					} while (cr.moveToNext());
				}
				cr.close();
			}
			return logs;
		}

		public static void clearLogs() {
			SQLiteDatabase db = getInstance().getReadableDatabase();
			if (db != null) {
				db.delete("AppLogs", null, null);
			}
		}
	}

	public static class GeofenceDao {
		/**
		 * Each fence is keyed by its unique id and stored with its full JSON. A fence whose id is
		 * already stored keeps the old row, because insertAll skips conflicting inserts.
		 */
		public static void saveGeofences(ArrayList<FenceData> geofences) {
			if (geofences == null) {
				return;
			}
			ContentValues[] values = new ContentValues[geofences.size()];
			for (int i = 0; i < geofences.size(); i++) {
				FenceData fenceData = geofences.get(i);
				ContentValues value  = new ContentValues();
				value.put("id", fenceData.getUniqueId());
				value.put("geofence_data_json", AppUtils.toJson(fenceData));
				values[i] = value;
			}
			getInstance().insertAll("geofences", values);
		}

		/**
		 * The cursor is closed in finally, even when a read throws.
		 */
		public static ArrayList<FenceData> getAllGeofences() {
			SQLiteDatabase db = getInstance().getReadableDatabase();
			ArrayList<FenceData> geofences = null;
			if (db != null) {
				Cursor cr = db.rawQuery("SELECT * FROM geofences", null);
				try {
					geofences = new ArrayList<>();
					if (cr.moveToFirst()) {
						do {
							// Rows with null JSON are skipped rather than returned as null
							// entries.
							String geoDataJson = cr.getString(cr.getColumnIndex("geofence_data_json"));
							if (geoDataJson != null) {
								FenceData geofenceData = AppUtils.fromJson(geoDataJson, FenceData.class);
								geofences.add(geofenceData);
							}
						} while (cr.moveToNext());
					}
				} finally {
					cr.close();
				}
			}
			return geofences;
		}

		/**
		 * A null id array yields an empty list and a missing database yields null. Ids not found
		 * in the table are simply absent from the result.
		 */
		public static ArrayList<FenceData> getGeofencesByIds(String[] geofenceIds) {
			ArrayList<FenceData> geofences = null;
			if (geofenceIds == null) {
				geofences = new ArrayList<>();
			} else {
				SQLiteDatabase db = getInstance().getReadableDatabase();
				ArrayList<FenceData> geofenceDatas = new ArrayList<>();
				if(db != null) {
					Cursor cr = db.rawQuery("SELECT * FROM geofences WHERE ID IN (" + joinQuoted(geofenceIds) + ")", null);
					geofences = new ArrayList<>();
					if (cr.moveToFirst()) {
						do {
							String geoDataJson = cr.getString(cr.getColumnIndex("geofence_data_json"));
							if (geoDataJson != null) {
								FenceData geofenceData = AppUtils.fromJson(geoDataJson, FenceData.class);
								geofences.add(geofenceData);
							}
						} while (cr.moveToNext());
					}
					cr.close();
				}
			}
			return geofences;
		}

		public static void clearGeofences() {
			SQLiteDatabase db = getInstance().getWritableDatabase();
			if (db != null) {
				db.delete("geofences", null, null);
			}
		}
	}

	public static class UnsyncedCollectionCounter {
		/**
		 * Counts rows still flagged 0; markSynced changes that flag to 1.
		 */
		public static int countUnsyncedCollections() {
			int count = 0;
			SQLiteDatabase db = getInstance().getReadableDatabase();
			if (db != null) {
				Cursor cr = db.rawQuery("SELECT * FROM UnsyncedCollectionData where is_synced = 0;", null);
				count = cr.getCount();
				cr.close();
			}
			return count;
		}
	}

	public static class CollectionDataDao {
		/**
		 * Rows are keyed by the payload's scan id and start unsynced.
		 */
		public static void insertCollectionData(CollectionPayload payload) {
			if (payload == null) {
				return;
			}
			ContentValues[] values = new ContentValues[]{
					new ContentValues()
			};
			values[0].put("id", payload.getScanId());
			values[0].put("collection_data", AppUtils.toJson(payload));
			// A payload whose scan id is already stored is not replaced, because insertAll skips
			// conflicting rows.
			getInstance().insertAll("UnsyncedCollectionData", values);
		}

		/**
		 * Reads up to limit unsynced payloads, with the limit bound as a query argument. Passing
		 * the result to markSynced excludes those rows from the next call and from
		 * countUnsyncedCollections.
		 */
		public static ArrayList<CollectionPayload> getUnsyncedCollectionData(int limit) {
			ArrayList<CollectionPayload> list = new ArrayList<>();
			Cursor cr = getInstance().getReadableDatabase().rawQuery("SELECT * FROM UnsyncedCollectionData WHERE is_synced = 0 LIMIT ?", new String[]{String.valueOf(limit)});
			try {
				while (cr.moveToNext()) {
					list.add(AppUtils.fromJson(cr.getString(cr.getColumnIndex("collection_data")), CollectionPayload.class));
				}
			} finally {
				cr.close();
			}
			return list;
		}

		/**
		 * Rows stay in the table with is_synced set to 1. A scan id with no matching row updates
		 * nothing.
		 */
		public static void markSynced(ArrayList<CollectionPayload> payloads) {
			SQLiteDatabase db = getInstance().getWritableDatabase();
			ContentValues synced = new ContentValues();
			synced.put("is_synced", 1);
			for (CollectionPayload payload : payloads) {
				db.update("UnsyncedCollectionData", synced, "id = ?", new String[]{payload.getScanId()});
			}
		}
	}

	public static class MatchingDataDao {
		/**
		 * Serializes insert, clear and delete of matching data; reads and counts do not take this
		 * lock.
		 */
		private static Object lock = new Object();
		public static void insertMatchingData(MatchingData matchingData) {
			synchronized (lock) {
				if (matchingData == null) {
					return;
				}
				ContentValues[] values = new ContentValues[]{
						new ContentValues()
				};
				values[0].put("id", matchingData.getId());
				values[0].put("matching_data", AppUtils.toJson(matchingData));
				getInstance().insertAll("UnsyncedMatchingData", values);
			}
		}

		public static void clearMatchingData() {
			synchronized (lock) {
				SQLiteDatabase db = getInstance().getReadableDatabase();
				db.delete("UnsyncedMatchingData", null, null);
			}
		}

		@WorkerThread
		public static ArrayList<MatchingData> getMatchingData(int limit) {
			ArrayList<MatchingData> list = null;
			SQLiteDatabase db = getInstance().getReadableDatabase();
			if (db != null) {
				// The limit is concatenated into the SQL. Rows with null JSON are skipped, and
				// null is returned when no database is available.
				Cursor cr = db.rawQuery("SELECT * FROM UnsyncedMatchingData limit " + limit , null);
				list = new ArrayList<>();
				if (cr.moveToFirst()) {
					do {
						String data = cr.getString(cr.getColumnIndex("matching_data"));
						if (data != null) {
							MatchingData matchingData = AppUtils.fromJson(data, MatchingData.class);
							list.add(matchingData);
						}
					} while (cr.moveToNext());
				}
				cr.close();
			}
			return list;
		}

		public static void deleteMatchingData(ArrayList<MatchingData> matchingDataList) {
			synchronized (lock) {
				if (matchingDataList == null) {
					return;
				}
				SQLiteDatabase database = getInstance().getWritableDatabase();
				if (database != null) {
					String[] ids = new String[matchingDataList.size()];
					for (int i = 0; i < matchingDataList.size(); i++) {
						ids[i] = matchingDataList.get(i).getId();
					}
					// For example, ids {"m1","m2"} produce the clause id in ('m1','m2').
					database.delete("UnsyncedMatchingData", "id in (" + joinQuoted(ids) + ")", null);
				}
			}
		}

		public static int countMatchingData() {
			int count = 0;
			SQLiteDatabase db = getInstance().getReadableDatabase();
			if (db != null) {
				// The count is the cursor size over all rows.
				Cursor cr = db.rawQuery("SELECT * FROM UnsyncedMatchingData", null);
				count = cr.getCount();
				cr.close();
			}
			return count;
		}
	}
}
