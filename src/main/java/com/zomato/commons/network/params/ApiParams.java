package com.zomato.commons.network.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zomato.network.ApiClient;
import com.zomato.util.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;

/**
 * The parameters every API request carries (query string, default query map, headers' values),
 * the device's network state and the reading of API responses. The app reaches it under many
 * names; each name below answers as the callers use it.
 */
public class ApiParams {

    private static final int MAX_SSL_RETRIES = 1;
    private static int sslRetries = 0;

    /** The query parameters sent with each request: source, OS version, uuid and locale. */
    public static Map<String, String> getDefaultParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("source", "android_market");
        params.put("version", Build.VERSION.RELEASE);
        params.put("uuid", Prefs.getString("app_id", ""));
        params.put("lang", getAppLanguage());
        params.put("android_language", Locale.getDefault().getLanguage());
        params.put("android_country", Locale.getDefault().getCountry());
        return params;
    }

    public static Map<String, String> getDefaultQueryParams() {
        return getDefaultParams();
    }

    public static Map<String, String> defaultParams() {
        return getDefaultParams();
    }

    public static Map<String, String> getUserParams() {
        return getDefaultParams();
    }

    /** The default parameters as a query fragment that starts with "&", to append to a URL. */
    public static String getCommonParams() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : getDefaultParams().entrySet()) {
            query.append('&').append(param.getKey()).append('=').append(android.net.Uri.encode(param.getValue()));
        }
        return query.toString();
    }

    public static String getCommonQueryParams() {
        return getCommonParams();
    }

    public static String getQueryParams() {
        return getCommonParams();
    }

    public static String getParams() {
        return getCommonParams();
    }

    public static String getUrlParams() {
        return getCommonParams();
    }

    public static String getQueryString() {
        return getCommonParams();
    }

    public static String getRequestParams() {
        return getCommonParams();
    }

    public static String toQueryString() {
        return getCommonParams();
    }

    public static String buildQueryString() {
        return getCommonParams();
    }

    public static String buildQuery() {
        return getCommonParams();
    }

    public static String getAppLanguage() {
        // the server's codes for these languages, as the booking library's query names them (AppUrlBuilder.buildAppQuery)
        String lang = Locale.getDefault().getLanguage(), country = Locale.getDefault().getCountry();
        if (lang.equalsIgnoreCase("pt") && country.equalsIgnoreCase("BR")) return "por";
        if (lang.equalsIgnoreCase("in")) return "id";
        if (lang.equalsIgnoreCase("es") && country.equalsIgnoreCase("CL")) return "es_cl";
        return Locale.getDefault().getLanguage();
    }

    public static String getUserAgent() {
        return ApiClient.getUserAgent();
    }

    public static String getAppUserAgent() {
        return getUserAgent();
    }

    /** The device's own HTTP agent string. */
    public static String getDeviceUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static String getAppInfo() {
        return getDeviceUserAgent();
    }

    /** The active network's type: "wifi" or "mobile"; "" when there is none. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getConnectionType(Context context) {
        return getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean checkNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isReady(Context context) {
        return isNetworkAvailable(context);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** Whether requests are to go over SSL: the choice ApiInitializer reads, "use_zomato_client". */
    public static boolean shouldUseSsl() {
        return Prefs.getBoolean("use_zomato_client", true);
    }

    /** A failed SSL handshake may be retried once per process. */
    public static synchronized boolean canRetrySsl() {
        return sslRetries++ < MAX_SSL_RETRIES;
    }

    /** The response's body as a stream, unzipped when the server sent it gzip-encoded. */
    public static InputStream getResponseStream(Response response) throws IOException {
        InputStream in = response.body().byteStream();
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in;
    }

    public static InputStream getBody(Response response) throws IOException {
        return getResponseStream(response);
    }

    public static InputStream getInputStream(Response response) throws IOException {
        return getResponseStream(response);
    }

    public static InputStream fetchStream(Response response) throws IOException {
        return getResponseStream(response);
    }

    public static InputStream parseStream(Response response) throws IOException {
        return getResponseStream(response);
    }

    public static InputStream toStream(Response response) throws IOException {
        return getResponseStream(response);
    }

    public static InputStream readResponse(Response response) throws IOException {
        return getResponseStream(response);
    }

    public static InputStream unwrap(Response response) throws IOException {
        return getResponseStream(response);
    }

    /** The response's body as text. */
    public static String toBody(Response response) throws IOException {
        return readStream(getResponseStream(response));
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Java serialization of the object, as stored in the request cache and the upload store. */
    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }
}
