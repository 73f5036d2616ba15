/*
 * Static helpers for the tracking code: JSON conversion through one Gson instance taken from
 * ResponseParser, a great-circle distance in kilometres, and the current battery level read from
 * the sticky battery broadcast.
 */
package com.application.zomato.exact.userLocationTracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.gson.Gson;
import com.zomato.network.ResponseParser;

public class AppUtils {
	private static Gson gson = ResponseParser.getGson();

	public static <T> boolean isInstanceOf(Class<T> classType, Object object) {
		return classType.isInstance(object);
	}

	public static <T> String toJson(T data) {
		return gson.toJson(data);
	}

	public static <T> T fromJson(String jsonData, Class<T> classType) {
		return gson.fromJson(jsonData, classType);
	}

	/**
	 * Uses the haversine formula on a sphere of radius 6371 km. For example, two points one degree
	 * of latitude apart on the same meridian give a ≈ 7.6e-5 and c ≈ 0.017453, so the result is
	 * about 111.2 km.
	 */
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 6371;//kms
		double dLat = Math.toRadians(lat2-lat1);
		double dLng = Math.toRadians(lng2-lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
				* Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		double c = 2 * Math.asin(Math.sqrt(a));
		return earthRadius * c;
	}

	public static float getBatteryPercent(Context context) {
		if (context == null) {
			return -1;
		}
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED intent returns the
		// last broadcast without subscribing. Level 45 with scale 100 gives 45.0.
		Intent batteryStatus = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		return 100 * level / ((float)scale);
	}
}
