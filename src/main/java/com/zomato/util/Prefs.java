/*
 * Static facade over one SharedPreferences file named application_settings, which Initialize must
 * open before any read. The boolean, string, int and long put methods skip the write if Initialize
 * has not run. They write synchronously with commit and report a ConcurrentModificationException
 * to CrashReporter instead of throwing it. The getters, putStringSet, remove, containsKey and
 * getEditor have no null check, and those that write use apply.
 */
package com.zomato.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zomato.logging.CrashReporter;

import java.util.ConcurrentModificationException;
import java.util.Set;

public class Prefs {
	public static final String APP_FIRST_RUN = "APP_FIRST_RUN";
	private static SharedPreferences prefs;
	public static final String CITY_DETAILS_IS_METRIC = "city_details_is_metric";
	public static final String JUMBO_PREF_SESSION_ID_KEY = "jumbo_session_id";
	public static final String O2_CITY_ID = "o2_city_id";

	public static void Initialize(Context ctx){
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		prefs = ctx.getSharedPreferences("application_settings", 0);
	}

	public static SharedPreferences getPreferences(){
		return prefs;
	}

	public static String getString(String key, String defaultValue){
		return prefs.getString(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue){
		return prefs.getInt(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue){
		return prefs.getBoolean(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue){
		return prefs.getLong(key, defaultValue);
	}

	/**
	 * Android expects a returned string set not to be modified, so copy it before changing and
	 * storing it.
	 */
	public static Set<String> getStringSet(String key, Set<String> defaultValue){
		return prefs.getStringSet(key,defaultValue);
	}

	public static void putStringSet(String key, Set<String> value){
		// apply writes to disk in the background, unlike the commit used by the other put methods.
		prefs.edit().putStringSet(key,value).apply();
	}

	public static void putBoolean(String key, boolean value){
		try{
			// commit blocks until the write finishes. If Initialize has not run, the value is
			// dropped without notice.
			if(prefs != null) prefs.edit().putBoolean(key, value).commit();
		}
		catch (ConcurrentModificationException e) {
			CrashReporter.logException(e);
		}
	}

	public static void putString(String key, String value){
		try {
			if(prefs != null) prefs.edit().putString(key, value).commit();
		} catch (ConcurrentModificationException e) {
			CrashReporter.logException(e);
		}
	}

	public static void putInt(String key, int value){
		try{
			if(prefs != null) prefs.edit().putInt(key, value).commit();
		} catch (ConcurrentModificationException e) {
			CrashReporter.logException(e);
		}
	}

	public static void putLong(String key, long value){
		try{
			if(prefs != null) prefs.edit().putLong(key, value).commit();
		} catch (ConcurrentModificationException e) {
			CrashReporter.logException(e);
		}
	}

	/**
	 * Changes made on the returned editor take effect only after the caller calls commit or apply.
	 */
	public static SharedPreferences.Editor getEditor(){
		return prefs.edit();
	}

	public static boolean containsKey(String key){
		return prefs.contains(key);
	}

	public static void remove(String key){
		prefs.edit().remove(key).apply();
	}
	
	/**
	 * Reads the key city_id and returns -1 when no city has been stored.
	 */
	public static int getCurrentCityId(){
		return getInt("city_id",-1);
	}
}
