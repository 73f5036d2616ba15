/*
 * Turns an OkHttp response body into a DhResponse or an AsdfResponse using one shared Gson. Both
 * methods get the stream from ApiParams.getResponseStream, parse it, and close a non-null stream
 * in a finally block. Any exception during reading or parsing is printed and makes the method
 * return null.
 */
package com.zomato.network;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zomato.commons.network.model.AsdfResponse;
import com.zomato.commons.network.model.DhResponse;
import com.zomato.commons.network.params.ApiParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class ResponseParser {

	protected static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static Gson getGson() {
        return gson;
    }

    public static DhResponse checkDhResponse(Response response) {

        InputStream in = null;
        Hashtable<String, String> headers = new Hashtable<String, String>();
        Object[] failedResponse = {"failed", "", null};
        DhResponse dhResponse;

        try {
            in = ApiParams.getResponseStream(response);

            // An InputStreamReader built without a charset decodes the body with the platform
            // default charset.
            InputStreamReader dhReader = new InputStreamReader(in);
            dhResponse = getGson().fromJson(dhReader, DhResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            dhResponse = null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dhResponse;

    }

    public static AsdfResponse getAsdfResponse(Response response) {
        // This initial empty object is always replaced, by the parsed result on success or by null
        // on any exception.
        AsdfResponse asdfResponse = new AsdfResponse();
        InputStream in = null;

        try {

            in = ApiParams.getResponseStream(response);

            InputStreamReader asdfReader = new InputStreamReader(in);
            asdfResponse = getGson().fromJson(asdfReader, AsdfResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
            asdfResponse = null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return asdfResponse;
    }
}
