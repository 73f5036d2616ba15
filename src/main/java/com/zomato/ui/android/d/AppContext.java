/*
 * Holds the process-wide Application in a static field so code without a Context can reach it.
 */
package com.zomato.ui.android.d;

import android.app.Application;
import android.content.Context;

public class AppContext {

    private static Application application;

    /**
     * Accepts any Context: an Application is stored directly, and anything else is replaced by its
     * application context. A null context throws NullPointerException.
     */
    public static void setApplication(final Context context){
        if(context instanceof Application){
            application= (Application) context;
        }else {
            application= (Application) context.getApplicationContext();
        }
    }

    /**
     * Returns null until setApplication has been called.
     */
    public static Application getApplication(){
        return application;
    }
}
