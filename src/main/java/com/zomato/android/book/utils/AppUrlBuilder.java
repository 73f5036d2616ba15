/*
 * Builds the query-string suffix added to app requests. It holds fixed source and OS version
 * parameters, an optional install id read from shared preferences, and language fields taken from
 * the default locale. The preferences handle is fetched from PrefsUtils once and cached in a
 * static field, so PrefsUtils.init must have run for the id to appear.
 */
package com.zomato.android.book.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

public class AppUrlBuilder {

    private static SharedPreferences prefs = null;

    /**
     * Evaluated once at class load from the device's OS release string.
     */
    public final static String versionParams = "&source=android_market"
        + "&version="
        + Build.VERSION.RELEASE;

    public static String restaurantDeepLink(int restaurantId){
        // Returns the scheme link with the id appended, and the empty string for zero or negative
        // ids.
        return (restaurantId >0)?"zomato://r/"+restaurantId:"";
    }

    public static String buildAppQuery(Context ctx){
        String lang = Locale.getDefault().getLanguage();
        String androidLang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // Add UUID for public apis
        String uuidparams = "";
        // ctx is only checked for null and is never read.
        if(prefs == null && ctx != null){
            prefs = PrefsUtils.getPreferences();
        }
        // Only the uuid assignment is guarded, so the language mapping below runs in every case. A
        // missing "app_id" yields "&uuid=" with no value.
        if(prefs != null)
            uuidparams = "&uuid="+prefs.getString("app_id", "");
            /*
             * FOR SPECIFIC LANG REQUESTS
             */
            if(lang.equalsIgnoreCase("pt") && country.equalsIgnoreCase("PT")){
                lang = "pt";
            }
            else if(lang.equalsIgnoreCase("pt") && country.equalsIgnoreCase("BR")){
                // Example: locale pt_BR gives "&lang=por&android_language=pt&android_country=BR".
                // The codes cs, sk, pl and it keep their own values, and unmatched languages pass
                // through unchanged.
                lang = "por";
            }
            else if(lang.equalsIgnoreCase("in")){
                lang = "id";
            }
            else if(lang.equalsIgnoreCase("es") && country.equalsIgnoreCase("CL")){
                lang = "es_cl";
            }
            else if(lang.equalsIgnoreCase("cs")){
                lang = "cs";
            }
            else if(lang.equalsIgnoreCase("sk")){
                lang = "sk";
            }
            else if(lang.equalsIgnoreCase("pl")){
                lang = "pl";
            }
            else if(lang.equalsIgnoreCase("it")){
                lang = "it";
            }

        return versionParams
            +uuidparams
            +"&lang="
            +lang
            +"&android_language="
            +androidLang
            +"&android_country="
            +country;
    }

    public static void noOp(String url, String requestType){

    }
}
