/*
 * Performs a GET with the default headers and returns the body as an InputStream only for status
 * 200; every other outcome gives null. Unlike HttpFetcher, it does not append the app query to the
 * URL.
 */
package com.zomato.android.book.network;

import android.support.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;

import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.io.InputStream;

/**
 *  Http Client Wrapper to make API calls
 */
public class StreamFetcher {

    @Nullable
    public static InputStream fetchStream(String urlString) {
        try {
            AppUrlBuilder.noOp("RW url", urlString + ".");
            Request.Builder builder = ApiClient.addDefaultHeaders(new Request.Builder().url(urlString));
            Request request = builder.build();
            Response response = ApiClient.execute(request);
            int code = response.code();
            if (code == 200) {
                return ApiParams.getInputStream(response);
            } else {
                AppUrlBuilder.noOp("fetchhttp(); Response Code: ", code + "-------" + urlString);
                // Non-200 responses are closed here because nothing is returned that could release
                // them; on 200 the stream goes to the caller, who must close it.
                response.close();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }
}
