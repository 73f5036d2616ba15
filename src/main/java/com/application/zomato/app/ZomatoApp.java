package com.application.zomato.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.zomato.bridge.BridgeHandler;
import com.zomato.bridge.BridgeManager;
import com.zomato.bridge.BridgeMessage;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.network.ApiConfig;
import com.zomato.network.ApiInitializer;
import com.zomato.util.Prefs;
import com.zomato.util.ResourceUtils;

/**
 * The program's start: the Application named by the manifest. It wires what the libraries expect
 * from the app and holds the app-wide state that the screens read.
 */
public class ZomatoApp extends Application implements BridgeHandler {

    private static ZomatoApp instance;

    public static ZomatoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Prefs.Initialize(this);
        ResourceUtils.setContext(this);
        AppApiSettings apiSettings = new AppApiSettings(this);
        CrashReporter.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0, String.valueOf(apiSettings.getAppVersion()));
        ApiInitializer.initialize(new ApiConfig(apiSettings), this);
        BridgeManager.getInstance().attach(this);
        AppInit.init();
    }

    /** The library's bridge messages (analytics events) go to the usage-event log. */
    @Override
    public void send(BridgeMessage message) {
        CrashReporter.logEventWithAttribute(message.name, "extras", String.valueOf(message.extras));
    }

    /** The application as analytics names it: package and version. */
    @Override
    public String readPayload() {
        return getPackageName() + " " + ApiClient.getAppVersion();
    }
}
