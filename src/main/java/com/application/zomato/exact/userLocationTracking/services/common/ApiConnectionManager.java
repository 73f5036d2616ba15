package com.application.zomato.exact.userLocationTracking.services.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.structure.EnabledDispatcher;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Wraps a {@see GoogleApiClient} for a single {@see Api} and forwards its connection callbacks to the registered
 * dispatchers.
 */
public class ApiConnectionManager {

    private Context context;
    private GoogleApiClient client;
    private GoogleApiClient.Builder builder;
    private Api<? extends Api.ApiOptions.NotRequiredOptions> api;

    /**
     * Each callback may stay null, and then that event is dropped. The forwarders below read these
     * fields when an event fires, so a setter called after connect() still takes effect.
     */
    private EnabledDispatcher<Integer> suspendedCallback;
    private EnabledDispatcher<ConnectionResult> failedCallback;
    private EnabledDispatcher<Bundle> connectedCallback;

    public ApiConnectionManager(Context context, Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
        this.context = context;
        this.api = api;
    }

    /**
     * Builds a new client and connects it, only if not already connected.
     */
    public void connect() {
        // While connected this is a no-op. Otherwise any earlier client, even one that is still
        // connecting, is disconnected and replaced by a new builder and client.
        if (!this.isConnected()) {
            if (this.client != null) {
                this.client.disconnect();
            }
            this.builder = new GoogleApiClient.Builder(this.context).addApi(this.api);
            this.client = this.builder
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            if (connectedCallback != null) {
                                connectedCallback.dispatch(bundle);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            if (suspendedCallback != null) {
                                suspendedCallback.dispatch(i);
                            }
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            if (failedCallback != null) {
                                failedCallback.dispatch(connectionResult);
                            }
                        }
                    }).build();
            this.client.connect();
        }

    }

    /**
     * Query the connection status.
     * @return true if currently connected
     */
    public boolean isConnected() {
        // False before the first connect(), when no client exists yet.
        return this.client == null ? false : this.client.isConnected();
    }

    // Setter methods

    public void setConnectedCallback(EnabledDispatcher<Bundle> connectedCallback) {
        this.connectedCallback = connectedCallback;
    }

    public void setFailedCallback(EnabledDispatcher<ConnectionResult> failedCallback) {
        this.failedCallback = failedCallback;
    }

    public void setSuspendedCallback(EnabledDispatcher<Integer> suspendedCallback) {
        this.suspendedCallback = suspendedCallback;
    }

    /**
     * Null until connect() first builds a client.
     */
    public GoogleApiClient getClient() {
        return this.client;
    }

}
