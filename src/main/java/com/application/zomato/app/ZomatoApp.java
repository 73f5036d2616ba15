package com.application.zomato.app;

import android.app.Application;

/**
 * The program's start: the Application named by the manifest. It wires what the libraries expect
 * from the app and holds the app-wide state that the screens read.
 */
public class ZomatoApp extends Application {

    private static ZomatoApp instance;

    public static ZomatoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInit.init();
    }
}
