package com.library.zomato.ordering.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.application.zomato.app.ZomatoApp;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.ZGeo;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the device position that OrderSDK asked the location providers for, keeps it in
 * OrderSDK (lat, lon), looks up its delivery area when asked to (getZone) and tells the
 * registered screens the outcome.
 */
public class ZomatoLocationListener implements LocationListener {

    /** Set by a screen that asked for the position itself, so that the answer is given even if it repeats the last one. */
    public boolean forced = false;
    /** Set when the screen wants to know the position's delivery area as well as its coordinates. */
    public boolean getZone = false;

    private final CopyOnWriteArrayList<ZomatoLocationCallback> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(ZomatoLocationCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ZomatoLocationCallback callback) {
        callbacks.remove(callback);
    }

    /** The position comes from the platform's providers, which the fused location is built on here. */
    public void getFusedLocation(OrderSDK orderSDK) {
        orderSDK.getAndroidLocation();
    }

    /**
     * With the location providers off the user is asked to turn them on (request 999, which the
     * screens' onActivityResult answers); otherwise the position is asked for.
     */
    public void checkLocationSettings(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            activity.startActivityForResult(new Intent(activity, ZomatoApp.LocationSettingsPrompt.class), 999);
        } else {
            getZone = true; // a screen checking the settings is finding the user (permission given, location turned on, the detect button): its area is wanted
            getFusedLocation(OrderSDK.getInstance());
        }
    }

    public void locationNotEnabled() {
        for (ZomatoLocationCallback callback : callbacks) {
            callback.locationNotEnabled();
        }
    }

    /** No position came in time: the updates stop and the screens are told. */
    public void interruptProcess() {
        stopUpdates();
        for (ZomatoLocationCallback callback : callbacks) {
            callback.onLocationTimedOut();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        OrderSDK orderSDK = OrderSDK.getInstance();
        if (!forced && location.getLatitude() == orderSDK.lat && location.getLongitude() == orderSDK.lon) {
            return;
        }
        ZUtil.ZLog("zll", "location " + location.getLatitude() + "," + location.getLongitude());
        orderSDK.interruptLocationTimeout();
        stopUpdates();
        orderSDK.lat = location.getLatitude();
        orderSDK.lon = location.getLongitude();
        orderSDK.updateLatLonFromOrder(orderSDK.lat, orderSDK.lon);
        boolean zoneWanted = getZone;
        forced = false;
        getZone = false;
        for (ZomatoLocationCallback callback : callbacks) {
            callback.onCoordinatesIdentified(location);
        }
        if (zoneWanted) {
            new ZoneLookup().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderSDK.lat, orderSDK.lon);
        }
    }

    /** Asks the server for the delivery area at the position; the screens hear what was found. */
    private class ZoneLookup extends AsyncTask<Double, Void, ZGeo> {

        @Override
        protected ZGeo doInBackground(Double... position) {
            return (ZGeo) RequestWrapper.requestHttpThenCache(ApiClient.getBaseUrl() + "order/get_delivery_subzone.json?lat="
                    + position[0] + "&lon=" + position[1] + ApiParams.getCommonParams(), "GEO", -1);
        }

        @Override
        protected void onPostExecute(ZGeo geo) {
            OrderSDK orderSDK = OrderSDK.getInstance();
            if (geo != null && geo.getDeliverySubzoneId() > 0) {
                orderSDK.currentCity = geo.getCityId();
                orderSDK.deliverySubzoneId = geo.getDeliverySubzoneId();
                orderSDK.deliverySubzoneName = geo.getDeliverySubzoneName();
            }
            for (ZomatoLocationCallback callback : callbacks) {
                if (geo == null) {
                    callback.onNetworkError();
                } else if (geo.getDeliverySubzoneId() > 0) {
                    callback.onLocationIdentified(geo);
                } else {
                    callback.onLocationNotIdentified();
                }
            }
        }
    }

    private void stopUpdates() {
        LocationManager manager = OrderSDK.getInstance().locationManager;
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
