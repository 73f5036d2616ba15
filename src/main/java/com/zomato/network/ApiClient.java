package com.zomato.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;

import b.aa;
import b.ac;
import b.l;
import b.m;
import b.t;
import b.x;

import com.zomato.util.Prefs;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.logging.DebugLog;
import com.zomato.commons.network.ssl.LenientTrustManager;
import com.zomato.commons.network.ssl.SslFallbackCallback;
import com.zomato.commons.network.tls.Tls12SocketFactory;
import com.zomato.commons.network.params.ApiParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class ApiClient {

    private static x sslClient;
    private static x plainClient;
    private final static b.b.a_2 loggingInterceptor = new b.b.a_2();
    public static boolean sslEnabled = true;
    private static String installerPackage;
    private static int versionCode = 0;
    private static ApiConfig config;
    private static Context context;

    protected static void initialize(ApiConfig settings, Context context) {

        ApiClient.config = settings;
        ApiClient.context = context;

        x.a_2 clientBuilder = new x.a_2();

        try {
            clientBuilder.a(30L, TimeUnit.SECONDS);
            clientBuilder.b(30L, TimeUnit.SECONDS);
            clientBuilder.c(30L, TimeUnit.SECONDS);

            clientBuilder = applyLenientTrust(clientBuilder);
            clientBuilder = applyLoggingInterceptor(clientBuilder);

            if (ApiClient.config.cookieEnabled) {
                clientBuilder = addCookieJar(clientBuilder);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        sslClient = clientBuilder.a();

        clientBuilder = new x.a_2();
        try {
            clientBuilder.a(30L, TimeUnit.SECONDS);
            clientBuilder.b(30L, TimeUnit.SECONDS);
            clientBuilder.c(30L, TimeUnit.SECONDS);

            clientBuilder = applyLoggingInterceptor(clientBuilder);

            if (ApiClient.config.cookieEnabled) {
                clientBuilder = addCookieJar(clientBuilder);
            }

            clientBuilder = addTls12Support(clientBuilder);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

            plainClient = clientBuilder.a();

        loadInstallerPackage();

        loadVersionCode();
    }

    private static void loadInstallerPackage() {
        try {
            PackageManager packageManager = context.getPackageManager();
            installerPackage = packageManager.getInstallerPackageName(context.getPackageName());
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    private static void loadVersionCode() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private static x.a_2 addTls12Support(x.a_2 clientBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                clientBuilder.a(new Tls12SocketFactory());
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return clientBuilder;
    }

    private static x.a_2 applyLenientTrust(x.a_2 clientBuilder) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new LenientTrustManager()}, null);
            clientBuilder.a(sc.getSocketFactory());
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        return clientBuilder;
    }

    @Nullable
    public static ac execute(final aa request) throws IOException {
        ac response = null;
        if(config.authEnabled && request.a().toString().contains("zdev")) {
            request.e().b("Authorization", getAuthToken());
        }

        if (sslEnabled) {
            try {
                response = sslClient.a(request).a();
            } catch (SSLHandshakeException e) {
                // Retry the request once the SSL fallback check reports back
                new SslFallbackCallback() {
                    @Override
                    protected void onResult(final boolean isSslSuccessful) {
                        try {
                            if (isSslSuccessful) {
                                if (ApiParams.canRetrySsl()) {
                                    execute(request);
                                }
                            } else {
                                execute(request);
                            }
                        } catch (IOException e1) {
                            CrashReporter.logException(e1);
                        }
                    }
                }.check();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        } else {
            response = plainClient.a(request).a();
        }

        return response;
    }

    public static ac executeWithoutFallback(final aa request) throws IOException {
        ac response;
        response = plainClient.a(request).a();

        return response;
    }


    @NonNull
    private static x.a_2 addCookieJar(x.a_2 clientBuilder) {
        final l cookie = new l.a_2().c("service.example").d("/").b(config.cookieValue).a(config.cookieName).a();

        clientBuilder.a(new m() {
            private final HashMap<t, List<l>> cookieStore = new HashMap<>();

            @Override
            public void a(t url, List<l> cookies) {
                List<l> list = new ArrayList<>();
                list.add(cookie);
                cookieStore.put(url, list);
            }

            @Override
            public List<l> a(t url) {
                List<l> cookies = new ArrayList<>();
                cookies.add(cookie);
                return cookies;
            }
        });
        return clientBuilder;
    }

    @Nullable
    public static x.a_2 createSslClientBuilder() {
        x.a_2 clientBuilder = new x.a_2();

        try {
            clientBuilder.a(30L, TimeUnit.SECONDS);
            clientBuilder.b(30L, TimeUnit.SECONDS);
            clientBuilder.c(30L, TimeUnit.SECONDS);
            clientBuilder = applyLoggingInterceptor(applyLenientTrust(clientBuilder));

            if (config.cookieEnabled) {
                clientBuilder = addCookieJar(clientBuilder);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
            clientBuilder = null;
        }

        return clientBuilder;
    }

    @Nullable
    public static x.a_2 createPlainClientBuilder() {
        x.a_2 clientBuilder = new x.a_2();

        try {
            clientBuilder.a(30L, TimeUnit.SECONDS);
            clientBuilder.b(30L, TimeUnit.SECONDS);
            clientBuilder.c(30L, TimeUnit.SECONDS);
            clientBuilder = applyLoggingInterceptor(clientBuilder);

            if (config.cookieEnabled) {
                clientBuilder = addCookieJar(clientBuilder);
            }

            clientBuilder = addTls12Support(clientBuilder);
        } catch (Throwable e) {
            CrashReporter.logException(e);
            clientBuilder = null;
        }

        return clientBuilder;
    }

    public static void setSslEnabled(boolean isSslEnabled) {

        if (DebugLog.debugEnabled) {
            sslEnabled = false;
        } else {
            sslEnabled = isSslEnabled;
        }
    }

    public static aa.a_2 addDefaultHeaders(aa.a_2 requestBuilder) {

        SharedPreferences prefs = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        int widthPixels = prefs.getInt("screenWidth", 0);
        int heightPixels = prefs.getInt("screenHeight", 0);
        float density = prefs.getFloat("screenDensity", 0);
        if ((widthPixels == 0) && (context != null)) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
            density = displayMetrics.density;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("screenWidth", widthPixels);
            editor.putInt("screenHeight", heightPixels);
            editor.putFloat("screenDensity", density);
            editor.commit();
        }

        requestBuilder.a("X-Zomato-API-Key", config.apiKey)
                .a("X-App-Language", ApiParams.getAppLanguage())
                .a("X-Access-Token", prefs.getString("access_token", ""))
                .a("X-Client-Id", config.clientId)
                .a("User-Agent", config.userAgent)
                .a("X-Zomato-App-Version", Integer.toString(config.appVersion))
                .a("X-Zomato-UUID", prefs.getString("app_id", ""))
                .a("X-Network-Type", (context != null) ? ApiParams.getNetworkType(context) : "")
                .a("X-Device-Width", Integer.toString(widthPixels))
                .a("X-Device-Height", Integer.toString(heightPixels))
                .a("X-Device-Pixel-Ratio", Float.toString(density))
                .a("X-City-Id", "" + prefs.getInt("city_id", -1))
                .a("X-O2-City-Id", "" + Prefs.getInt("o2_city_id", -1))
                .a("X-Jumbo-Session-Id", prefs.getString("jumbo_session_id", ""));

        if (Prefs.containsKey("city_details_is_metric")) {
            String metric = Prefs.getString("city_details_is_metric", "");
            if (!StringUtils.isBlank(metric))
                requestBuilder.b("X-Zomato-Is-Metric", metric);
        }

        if (!StringUtils.isBlank(config.accessUuid)) {
            requestBuilder.a("X-Access-UUID", config.accessUuid);
        }

        if (config.authEnabled) {
            requestBuilder.b("Authorization", getAuthToken());
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // tell the server we can handle webp images
            requestBuilder.a("Accept", "image/webp");
        }

        addInstallerHeader(requestBuilder);

        addVersionCodeHeader(requestBuilder);

        return requestBuilder;
    }

    static void addVersionCodeHeader(aa.a_2 requestBuilder) {
        ensureVersionCode();

        if (versionCode > 0) {
            requestBuilder.a("X-Zomato-App-Version-Code", String.valueOf(versionCode));
        }
    }

    private static void ensureVersionCode() {
        if(versionCode == 0) {
            loadVersionCode();
        }
    }

    static void addInstallerHeader(aa.a_2 requestBuilder) {
        ensureInstallerPackage();

        if (!StringUtils.isBlank(installerPackage)) {
            requestBuilder.a("X-Installer-Package-Name", installerPackage);
        }
    }

    private static void ensureInstallerPackage() {
        if (StringUtils.isBlank(installerPackage)) {
            loadInstallerPackage();
        }
    }

    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> defaultHeaders = null;

        try {
            SharedPreferences prefs = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

            int widthPixels = prefs.getInt("screenWidth", 0);
            int heightPixels = prefs.getInt("screenHeight", 0);
            float density = prefs.getFloat("screenDensity", 0);
            if ((widthPixels == 0) && (context != null)) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                widthPixels = displayMetrics.widthPixels;
                heightPixels = displayMetrics.heightPixels;
                density = displayMetrics.density;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("screenWidth", widthPixels);
                editor.putInt("screenHeight", heightPixels);
                editor.putFloat("screenDensity", density);
                editor.commit();
            }

            defaultHeaders = new HashMap<>();
            defaultHeaders.put("X-Zomato-API-Key", config.apiKey);
            defaultHeaders.put("X-App-Language", ApiParams.getAppLanguage());
            defaultHeaders.put("X-Access-Token", prefs.getString("access_token", ""));
            defaultHeaders.put("X-Client-Id", config.clientId);
            defaultHeaders.put("User-Agent", ApiParams.getUserAgent());
            defaultHeaders.put("X-Zomato-App-Version", Integer.toString(config.appVersion));
            defaultHeaders.put("X-Zomato-UUID", prefs.getString("app_id", ""));
            defaultHeaders.put("X-Network-Type", ApiParams.getNetworkType(context));
            defaultHeaders.put("X-Device-Width", Integer.toString(widthPixels));
            defaultHeaders.put("X-Device-Height", Integer.toString(heightPixels));
            defaultHeaders.put("X-Device-Pixel-Ratio", Float.toString(density));
            defaultHeaders.put("X-City-Id", "" + prefs.getInt("city_id", -1));
            defaultHeaders.put("X-Jumbo-Session-Id", prefs.getString("jumbo_session_id", ""));

            if (Prefs.containsKey("city_details_is_metric")) {
                String metric = Prefs.getString("city_details_is_metric", "");
                if (!StringUtils.isBlank(metric)) {
                    defaultHeaders.put("X-Zomato-Is-Metric", metric);
                }
            }


            if (config.authEnabled) {
                defaultHeaders.put("Authorization", getAuthToken());
            } else {
                defaultHeaders.put("Accept-Encoding", "gzip");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                defaultHeaders.put("Accept", "image/webp"); // tell the server we can handle webp images
            }

            ensureVersionCode();
            if (versionCode > 0) {
                defaultHeaders.put("X-Zomato-App-Version-Code", String.valueOf(versionCode));
            }

            ensureInstallerPackage();
            if (!StringUtils.isBlank(installerPackage)) {
                defaultHeaders.put("X-Installer-Package-Name", installerPackage);
            }
        } catch (Exception e) {
            defaultHeaders = null;
        }

        return defaultHeaders;
    }

    public static aa.a_2 addBasicHeaders(aa.a_2 requestBuilder) {
        SharedPreferences prefs = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        requestBuilder.a("X-Zomato-API-Key", config.apiKey)
                .a("X-Access-Token", prefs.getString("access_token", ""))
                .a("X-App-Language", ApiParams.getAppLanguage())
                .a("X-Client-Id", config.clientId)
                .a("User-Agent", config.userAgent)
                .a("X-Zomato-App-Version", Integer.toString(config.appVersion))
                .a("X-Zomato-UUID", prefs.getString("app_id", ""));

        if(config.authEnabled) {
            requestBuilder.b("Authorization", getAuthToken());
        }

        addVersionCodeHeader(requestBuilder);
        addInstallerHeader(requestBuilder);
        return requestBuilder;
    }

    public static x.a_2 applyLoggingInterceptor(x.a_2 clientBuilder) {
        if (config.loggingEnabled) {
            switch (config.loggingLevel) {
                case 0:
                    loggingInterceptor.a(b.b.a_2.a_3.NONE);
                    break;
                case 1:
                    loggingInterceptor.a(b.b.a_2.a_3.BASIC);
                    break;
                case 2:
                    loggingInterceptor.a(b.b.a_2.a_3.HEADERS);
                    break;
                case 3:
                    loggingInterceptor.a(b.b.a_2.a_3.BODY);
                    break;
            }

            clientBuilder.a(loggingInterceptor);
        }

        return clientBuilder;
    }

    public static String getDeviceId() {
        return config.deviceId;
    }

    public static void setAccessUuid(String accessUuid) {
        config.accessUuid = accessUuid;
    }

    public static boolean isAuthEnabled() {
        return config.authEnabled;
    }

    public static String getClientId() {
        return config.clientId;
    }

    public static int getAppVersion() {
        return config.appVersion;
    }

    public static String getAppSecret() {
        return config.appSecret;
    }

    public static String getAccessUuid() {
        return config.accessUuid;
    }

    public static boolean isCookieEnabled() {
        return config.cookieEnabled;
    }

    public static String getCookieValue() {
        return config.cookieValue;
    }

    public static void setCookies() {

        if (isCookieEnabled()) {
            CookieManager.getInstance().setCookie("https://www.service.example/", config.cookieName + "=" + config.cookieValue );
        }
    }

    private static String getAuthToken() {
        return config.authToken;
    }

}
