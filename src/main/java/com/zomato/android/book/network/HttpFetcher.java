/*
 * Builds and runs one HTTP request through ApiClient, adding the default headers and the app query
 * parameters, and returns the raw Response, or null if execution throws.
 */
package com.zomato.android.book.network;

import android.content.Context;
import android.support.annotation.Nullable;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;

/**
 *  Http Client Wrapper to make API calls
 */
public class HttpFetcher {

    public static String registerEvent = "register";
    public static String logExceptionEvent = "log_exception";
    private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Nullable
    public static Response execute(String urlString, FormBody payload, Context context) {
        // A URL that already carries "&uuid=" is taken to hold the app query already, so the query
        // is not appended a second time.
        urlString = urlString.contains("&uuid=") ? urlString : urlString + AppUrlBuilder.buildAppQuery(context);
        Request.Builder builder = ApiClient.addDefaultHeaders(new Request.Builder().url(urlString));
        // With a payload the request is a form POST; without one the builder's default GET is
        // used.
        if (payload != null) {
            builder.post(payload);
        }
        Request request = builder.build();
        Response response = null;
        try {
            response = ApiClient.execute(request);
        } catch (Exception e) {
            AppUrlBuilder.noOp("Error fetching http url", e.toString());
            // Errors are logged rather than thrown, so callers must handle a null Response.
            CrashReporter.logException(e);
        }
        return response;
    }
}
