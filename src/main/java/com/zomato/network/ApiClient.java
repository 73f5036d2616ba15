/*
 * Holds the app's shared HTTP state. initialize builds two OkHttp clients once: one whose TLS
 * sockets come from a LenientTrustManager-backed context, and one that keeps default trust but
 * gets a TLS 1.2 socket factory on older Android versions. execute sends a request on whichever
 * client sslEnabled selects. On a TLS handshake failure it blocks until an SslFallbackCallback
 * check reports, and may then turn sslEnabled off and resend on the plain client. The header
 * helpers build the standard request headers from the stored ApiConfig, the "application_settings"
 * preferences and Prefs, caching screen metrics and loading installer and version code lazily.
 * initialize must run before the other members, since most of them read config or context.
 */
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

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class ApiClient {

    /**
     * Client built with the LenientTrustManager socket factory; execute uses it while sslEnabled
     * is true.
     */
    private static OkHttpClient sslClient;
    /**
     * Client with default trust; execute uses it when sslEnabled is false, and
     * executeWithoutFallback uses it on every call.
     */
    private static OkHttpClient plainClient;
    /**
     * One interceptor is shared by every builder passed to applyLoggingInterceptor, so the level
     * set by the latest call applies to all of them.
     */
    private final static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    /**
     * Picks between the two clients in execute and in ServiceFactory.createService. It is public
     * and unsynchronized, and setSslEnabled writes it, including from inside the fallback
     * callback.
     */
    public static boolean sslEnabled = true;
    /**
     * Installer name as the package manager reports it; it is null until loaded, and it is looked
     * up again whenever it is still blank.
     */
    private static String installerPackage;
    /**
     * 0 means not loaded yet; ensureVersionCode retries the lookup on each use while it stays 0.
     */
    private static int versionCode = 0;
    private static ApiConfig config;
    /**
     * Used for preferences, package lookups and display metrics; it is set only by initialize.
     */
    private static Context context;
    /** The API host that the app talks to, unless the "api.base.url" setting names another. */
    private static final String DEFAULT_BASE_URL = "https://www.service.example/";

    /**
     * Builds both clients with 30-second connect, read and write timeouts. Each builder's steps
     * sit in a try that only logs, and build runs afterwards anyway. A step that throws therefore
     * leaves a client with only the steps before it; for example, if logging setup threw,
     * sslClient would keep the lenient socket factory but get no cookie jar.
     */
    protected static void initialize(ApiConfig settings, Context context) {

        ApiClient.config = settings;
        ApiClient.context = context;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        try {
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);

            // Lenient trust goes on first for the SSL client; the plain builder below skips it and
            // instead gets the TLS 1.2 factory as its last step.
            clientBuilder = applyLenientTrust(clientBuilder);
            clientBuilder = applyLoggingInterceptor(clientBuilder);

            if (ApiClient.config.cookieEnabled) {
                clientBuilder = addCookieJar(clientBuilder);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        sslClient = clientBuilder.build();

        clientBuilder = new OkHttpClient.Builder();
        try {
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);

            clientBuilder = applyLoggingInterceptor(clientBuilder);

            if (ApiClient.config.cookieEnabled) {
                clientBuilder = addCookieJar(clientBuilder);
            }

            clientBuilder = addTls12Support(clientBuilder);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

            // Built outside the try, so it runs even when a configuration step above threw.
            plainClient = clientBuilder.build();

        // Both package values are loaded now, and the header helpers retry each one later while it
        // is still missing.
        loadInstallerPackage();

        loadVersionCode();
    }

    /**
     * Any failure is only logged, and installerPackage keeps its previous value.
     */
    private static void loadInstallerPackage() {
        try {
            PackageManager packageManager = context.getPackageManager();
            installerPackage = packageManager.getInstallerPackageName(context.getPackageName());
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    /**
     * If the package is not found, versionCode keeps its previous value (0 at start) and only a
     * stack trace is printed.
     */
    private static void loadVersionCode() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Installs Tls12SocketFactory only on API levels from JELLY_BEAN up to but not including
     * KITKAT_WATCH, that is 16 to 19. Other levels get the builder back untouched, and a failure
     * is logged while the default socket factory stays in place.
     */
    private static OkHttpClient.Builder addTls12Support(OkHttpClient.Builder clientBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                clientBuilder.sslSocketFactory(new Tls12SocketFactory());
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return clientBuilder;
    }

    /**
     * Uses a TLS SSLContext initialised with one LenientTrustManager and default key managers and
     * random source. On any failure the builder comes back unchanged, with the platform's default
     * trust.
     */
    private static OkHttpClient.Builder applyLenientTrust(OkHttpClient.Builder clientBuilder) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new LenientTrustManager()}, null);
            clientBuilder.sslSocketFactory(sc.getSocketFactory());
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        return clientBuilder;
    }

    /**
     * Sends the request synchronously. With sslEnabled set, the SSL client is tried first: a
     * handshake failure goes to the fallback retry below, other IOExceptions reach the caller, and
     * any other exception is logged and the method returns null. With sslEnabled false, the plain
     * client is used directly.
     */
    @Nullable
    public static Response execute(final Request request) throws IOException {
        Response response = null;
        Request outgoing = request;
        // The "zdev" test matches anywhere in the URL text, path and query included. header()
        // replaces any Authorization already on the request with config.authToken.
        if(config.authEnabled && request.url().toString().contains("zdev")) {
            outgoing = request.newBuilder().header("Authorization", getAuthToken()).build();
        }

        if (sslEnabled) {
            try {
                response = sslClient.newCall(outgoing).execute();
            } catch (SSLHandshakeException e) {
                // Retry the request once the SSL fallback check reports back, and answer with the
                // retry's response; when the check finds SSL failing, the retry goes on the plain
                // client
                final Response[] retried = new Response[1];
                // The latch holds this thread until onResult has run. countDown sits in finally,
                // so the wait ends even when the retry throws.
                final CountDownLatch reported = new CountDownLatch(1);
                new SslFallbackCallback() {
                    @Override
                    protected void onResult(final boolean isSslSuccessful) {
                        try {
                            if (isSslSuccessful) {
                                // After a successful check, the retry happens only when
                                // ApiParams.canRetrySsl allows it; otherwise retried[0] stays
                                // null.
                                if (ApiParams.canRetrySsl()) {
                                    // Recursive call with the original request, so the auth header
                                    // is applied again and sslEnabled is read afresh; another
                                    // handshake failure would start another check.
                                    retried[0] = execute(request);
                                }
                            } else {
                                // Switches every later execute call to plainClient, so this retry
                                // already goes out plain.
                                setSslEnabled(false);
                                retried[0] = execute(request);
                            }
                        } catch (IOException e1) {
                            CrashReporter.logException(e1);
                        } finally {
                            reported.countDown();
                        }
                    }
                }.check();
                try {
                    // If the thread is interrupted, the interrupt flag is restored and whatever
                    // retried[0] holds is used.
                    reported.await();
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                response = retried[0];
                // There is no retry response when no retry ran, the retry failed or the wait was
                // interrupted first; in each case the original handshake exception is rethrown.
                if (response == null) {
                    throw e;
                }
            } catch (IOException e) {
                // Other IO failures, such as timeouts, reach the caller unchanged.
                // SSLHandshakeException is caught above first because it is a subclass of
                // IOException.
                throw e;
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        } else {
            response = plainClient.newCall(outgoing).execute();
        }

        return response;
    }

    /**
     * Always uses plainClient, with no auth header and no handshake fallback; ServiceFactory's SSL
     * interceptor resends through it.
     */
    public static Response executeWithoutFallback(final Request request) throws IOException {
        Response response;
        response = plainClient.newCall(request).execute();

        return response;
    }


    /**
     * Builds one fixed cookie from config.cookieName and cookieValue, for domain "service.example"
     * and path "/". Every request whose URL matches that cookie carries it. saveFromResponse
     * stores this same cookie under the URL instead of the cookies the server sent.
     */
    @NonNull
    private static OkHttpClient.Builder addCookieJar(OkHttpClient.Builder clientBuilder) {
        final Cookie cookie = new Cookie.Builder().domain("service.example").path("/").value(config.cookieValue).name(config.cookieName).build();

        clientBuilder.cookieJar(new CookieJar() {
            private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                List<Cookie> list = new ArrayList<>();
                list.add(cookie);
                cookieStore.put(url, list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<>();
                if (cookie.matches(url)) {
                    cookies.add(cookie);
                }
                return cookies;
            }
        });
        return clientBuilder;
    }

    /**
     * Returns a new builder set up like sslClient (timeouts, lenient trust, logging, optional
     * cookie jar) for callers to extend. Unlike initialize, it returns null when any step throws.
     */
    @Nullable
    public static OkHttpClient.Builder createSslClientBuilder() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        try {
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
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

    /**
     * Same as createSslClientBuilder, but set up like plainClient: default trust, plus the TLS 1.2
     * factory on API 16 to 19.
     */
    @Nullable
    public static OkHttpClient.Builder createPlainClientBuilder() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        try {
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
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

    /**
     * When DebugLog.debugEnabled is set, the flag is forced to false whatever is passed, so every
     * request uses the plain client.
     */
    public static void setSslEnabled(boolean isSslEnabled) {

        if (DebugLog.debugEnabled) {
            sslEnabled = false;
        } else {
            sslEnabled = isSslEnabled;
        }
    }

    /**
     * Appends the full standard header set and returns the same builder. Screen metrics come from
     * the preferences; when the stored width is 0 they are read from the default display and
     * committed, so only the first call does that lookup. Headers added with addHeader are
     * duplicated if this runs twice on one builder; those set with header() replace.
     */
    public static Request.Builder addDefaultHeaders(Request.Builder requestBuilder) {

        SharedPreferences prefs = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        int widthPixels = prefs.getInt("screenWidth", 0);
        int heightPixels = prefs.getInt("screenHeight", 0);
        float density = prefs.getFloat("screenDensity", 0);
        // A stored width of 0 means the metrics were never saved, or the display reported 0, and
        // it triggers the lookup.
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
            // commit writes synchronously, so later calls read the cached values.
            editor.commit();
        }

        // OkHttp's addHeader rejects null values, so a null apiKey, clientId or userAgent in
        // config makes this throw. Missing preferences fall back to "" for strings and -1 for city
        // ids, so those headers are always sent. The second city id comes from Prefs, not from the
        // "application_settings" file.
        requestBuilder.addHeader("X-Zomato-API-Key", config.apiKey)
                .addHeader("X-App-Language", ApiParams.getAppLanguage())
                .addHeader("X-Access-Token", prefs.getString("access_token", ""))
                .addHeader("X-Client-Id", config.clientId)
                .addHeader("User-Agent", config.userAgent)
                .addHeader("X-Zomato-App-Version", Integer.toString(config.appVersion))
                .addHeader("X-Zomato-UUID", prefs.getString("app_id", ""))
                .addHeader("X-Network-Type", (context != null) ? ApiParams.getNetworkType(context) : "")
                .addHeader("X-Device-Width", Integer.toString(widthPixels))
                .addHeader("X-Device-Height", Integer.toString(heightPixels))
                .addHeader("X-Device-Pixel-Ratio", Float.toString(density))
                .addHeader("X-City-Id", "" + prefs.getInt("city_id", -1))
                .addHeader("X-O2-City-Id", "" + Prefs.getInt("o2_city_id", -1))
                .addHeader("X-Jumbo-Session-Id", prefs.getString("jumbo_session_id", ""));

        // header() replaces any earlier value, and a blank stored value adds nothing.
        if (Prefs.containsKey("city_details_is_metric")) {
            String metric = Prefs.getString("city_details_is_metric", "");
            if (!StringUtils.isBlank(metric))
                requestBuilder.header("X-Zomato-Is-Metric", metric);
        }

        if (!StringUtils.isBlank(config.accessUuid)) {
            requestBuilder.addHeader("X-Access-UUID", config.accessUuid);
        }

        if (config.authEnabled) {
            requestBuilder.header("Authorization", getAuthToken());
        }

        // The webp Accept header is added only from API 17 (JELLY_BEAN_MR1) up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // tell the server we can handle webp images
            requestBuilder.addHeader("Accept", "image/webp");
        }

        addInstallerHeader(requestBuilder);

        addVersionCodeHeader(requestBuilder);

        return requestBuilder;
    }

    /**
     * The version-code header is added only when a positive code could be loaded.
     */
    static void addVersionCodeHeader(Request.Builder requestBuilder) {
        ensureVersionCode();

        if (versionCode > 0) {
            requestBuilder.addHeader("X-Zomato-App-Version-Code", String.valueOf(versionCode));
        }
    }

    private static void ensureVersionCode() {
        if(versionCode == 0) {
            loadVersionCode();
        }
    }

    /**
     * The installer header is added only when a non-blank installer name is known; a null name
     * sends nothing.
     */
    static void addInstallerHeader(Request.Builder requestBuilder) {
        ensureInstallerPackage();

        if (!StringUtils.isBlank(installerPackage)) {
            requestBuilder.addHeader("X-Installer-Package-Name", installerPackage);
        }
    }

    private static void ensureInstallerPackage() {
        if (StringUtils.isBlank(installerPackage)) {
            loadInstallerPackage();
        }
    }

    /**
     * Returns the headers as a map, so each name appears once. It differs from addDefaultHeaders:
     * User-Agent comes from ApiParams.getUserAgent, the second city id and the access UUID are
     * absent, and Accept-Encoding gzip is set only when auth is off. Any exception is logged and
     * null is returned.
     */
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
                // gzip is requested only on the branch that adds no Authorization header.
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
            CrashReporter.logException(e);
            defaultHeaders = null;
        }

        return defaultHeaders;
    }

    /**
     * A smaller set than addDefaultHeaders: key, token, language, client, agent, version and UUID,
     * plus optional Authorization, version code and installer. It has no screen, network, city or
     * session values.
     */
    public static Request.Builder addBasicHeaders(Request.Builder requestBuilder) {
        SharedPreferences prefs = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        requestBuilder.addHeader("X-Zomato-API-Key", config.apiKey)
                .addHeader("X-Access-Token", prefs.getString("access_token", ""))
                .addHeader("X-App-Language", ApiParams.getAppLanguage())
                .addHeader("X-Client-Id", config.clientId)
                .addHeader("User-Agent", config.userAgent)
                .addHeader("X-Zomato-App-Version", Integer.toString(config.appVersion))
                .addHeader("X-Zomato-UUID", prefs.getString("app_id", ""));

        if(config.authEnabled) {
            requestBuilder.header("Authorization", getAuthToken());
        }

        addVersionCodeHeader(requestBuilder);
        addInstallerHeader(requestBuilder);
        return requestBuilder;
    }

    /**
     * Adds the shared interceptor only when logging is enabled. Levels 0 to 3 map to NONE, BASIC,
     * HEADERS and BODY. Any other value keeps the interceptor's current level (NONE unless set
     * earlier), but the interceptor is still added.
     */
    public static OkHttpClient.Builder applyLoggingInterceptor(OkHttpClient.Builder clientBuilder) {
        if (config.loggingEnabled) {
            switch (config.loggingLevel) {
                case 0:
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    break;
                case 1:
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    break;
                case 2:
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                    break;
                case 3:
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                    break;
            }

            clientBuilder.addInterceptor(loggingInterceptor);
        }

        return clientBuilder;
    }

    /** The API base URL, from the "api.base.url" setting (read on each call). */
    public static String getBaseUrl() {
        // This is a JVM system property, not a preference; when it is unset, DEFAULT_BASE_URL is
        // returned. ServiceFactory compares its cached Retrofit against this value each time it
        // creates a service.
        return System.getProperty("api.base.url", DEFAULT_BASE_URL);
    }

    public static String getApiBaseUrl() {
        return getBaseUrl();
    }

    public static Request.Builder prepareRequest(Request.Builder requestBuilder) {
        return addDefaultHeaders(requestBuilder);
    }

    public static String getDeviceId() {
        return config.deviceId;
    }

    /**
     * Writes into the shared config, so later addDefaultHeaders calls send the access UUID header
     * while the value is non-blank.
     */
    public static void setAccessUuid(String accessUuid) {
        config.accessUuid = accessUuid;
    }

    public static boolean isAuthEnabled() {
        return config.authEnabled;
    }

    public static String getUserAgent() {
        return config.userAgent;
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

    public static String getCookieName() {
        return config.cookieName;
    }

    /**
     * Only when cookies are enabled, sets the configured name=value pair in the WebView
     * CookieManager for the default host.
     */
    public static void setCookies() {

        if (isCookieEnabled()) {
            CookieManager.getInstance().setCookie("https://www.service.example/", config.cookieName + "=" + config.cookieValue );
        }
    }

    /**
     * The token is fixed when the ApiConfig is built; nothing here refreshes it.
     */
    private static String getAuthToken() {
        return config.authToken;
    }

}
