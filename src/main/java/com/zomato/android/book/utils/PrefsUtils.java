/*
 * Wraps one private preferences file in a static handle. init must run before the getters are
 * used, while the setters initialise from the application context when needed.
 */
package com.zomato.android.book.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zomato.ui.android.d.AppContext;

public class PrefsUtils {
    private static SharedPreferences prefs = null;

    public static void init(Context context){
        prefs = context.getSharedPreferences("application_settings",
            Context.MODE_PRIVATE);
    }

    /**
     * Returns null until init or one of the setters has run.
     */
    public static SharedPreferences getPreferences(){
        return prefs;
    }

    public static String getStringValue(String key, String defaultValue){
        // Fails if prefs was never initialised, because the getters do not initialise lazily.
        return prefs.getString(key, defaultValue);
    }

    public static void setStringValue(String key, String value){
        if(prefs == null){
            init(AppContext.getApplication());
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but the new value is visible in memory at once.
        editor.apply();
    }

    public static int getIntValue(String key, int defaultValue){
        return prefs.getInt(key, defaultValue);
    }

    public static boolean getBooleanValue(String key, boolean defaultValue){
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(String key, boolean value){
        if(prefs == null){
            init(AppContext.getApplication());
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
