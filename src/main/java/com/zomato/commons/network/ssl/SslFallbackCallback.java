package com.zomato.commons.network.ssl;

import com.zomato.network.ApiClient;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Checks, off the calling thread, whether an SSL connection to the API host can be made, and
 * reports the outcome to onResult on that background thread.
 */
public abstract class SslFallbackCallback {

    protected abstract void onResult(boolean isSslSuccessful);

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sslSuccessful = true;
                try {
                    URLConnection connection = new URL(ApiClient.getBaseUrl()).openConnection();
                    if (connection instanceof HttpsURLConnection) {
                        connection.setConnectTimeout(30000);
                        connection.connect();
                        ((HttpsURLConnection) connection).disconnect();
                    }
                } catch (SSLException e) {
                    sslSuccessful = false;
                } catch (IOException e) {
                    // not an SSL failure: the host could not be reached at all
                }
                onResult(sslSuccessful);
            }
        }, "SslFallbackCheck").start();
    }
}
