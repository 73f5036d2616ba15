/*
 * Writes info-level log lines only while the global debugEnabled switch is on, and drops null
 * messages.
 */
package com.zomato.logging;

import android.util.Log;

public class DebugLog {

    public static boolean debugEnabled = false;

    public static void log(String tag, String message){
        if(debugEnabled && message != null) {
            Log.i(tag, message);
        }
    }
}
