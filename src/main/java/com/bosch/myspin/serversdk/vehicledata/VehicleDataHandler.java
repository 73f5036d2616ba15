/*
 * Receives vehicle data messages and caches the latest JSON string for each integer key. It fans
 * each update out to two groups: listeners registered for specific keys, and typed state listeners
 * that get parsed callbacks. Message code 65347 carries one key's update in arg1 plus the data
 * Bundle. Code 65348 carries the installed filter list. The add and remove methods change the same
 * collections that handleMessage iterates.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.VehicleStateListener;
import com.bosch.myspin.serversdk.vehicledata.nmea.NmeaParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDataHandler extends Handler {
    /**
     * Each listener maps to the set of keys it wants, and its entry is removed once that set
     * becomes empty.
     */
    private Map<VehicleDataListener, Set<Integer>> listenerKeys = new HashMap<>();
    private ArrayList<VehicleStateListener> typedListeners = new ArrayList<>();
    /**
     * Latest raw JSON per key; each update overwrites the previous value and entries are never
     * cleared.
     */
    private SparseArray<String> values = new SparseArray<>();
    /**
     * Replaced as a whole by each filter message rather than merged.
     */
    private ArrayList<VehicleData> filters = new ArrayList<VehicleData>();


    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            Log.w("MySpin:VehicleDataHandler", "Message is null and is not being handled!!");
        } else if (msg.what == 65347) {
            // vehicle data update for the key in arg1
            Bundle bundle = msg.getData();
            int key = msg.arg1;
            String jsonData = bundle.getString("com.bosch.myspin.KEY_VEHICLE_DATA");
            // Caching before notifying means a getValue call made from inside a callback already
            // sees the new value.
            values.put(key, jsonData);
            for (VehicleDataListener listener : listenerKeys.keySet()) {
                // Listeners registered only for other keys get a log line instead of a callback.
                if (listenerKeys.get(listener).contains(key)) {
                    listener.onVehicleDataUpdate(key, jsonData);
                } else {
                    Log.i("MySpin:VehicleDataHandler", "IVehicleDataListener not registered for key: " + key);
                }
            }
            // Every typed listener sees every update, and notifyTypedListener decides by key which
            // callback, if any, fires.
            for (VehicleStateListener typedListener : typedListeners) {
                notifyTypedListener(typedListener, key, jsonData);
            }
        } else if (msg.what == 65348) {
            // installed vehicle data filters
            Bundle bundle = msg.getData();
            // Sets the loader needed to unmarshal the VehicleData parcelables inside the Bundle
            // before the list is read.
            bundle.setClassLoader(VehicleData.class.getClassLoader());
            if (bundle.containsKey("com.bosch.myspin.KEY_VEHICLE_DATA_FILTER")) {
                filters = msg.getData().getParcelableArrayList("com.bosch.myspin.KEY_VEHICLE_DATA_FILTER");
            } else {
                Log.e("MySpin:VehicleDataHandler", "No key for vehicle data filter found!");
            }


        } else {
            Log.i("MySpin:VehicleDataHandler", "Unknown message type!");
        }
    }

    public void addKeyListener(VehicleDataListener listener, int key) {
        Log.i("MySpin:VehicleDataHandler", "Add IVehicleDataListener for key: " + key);
        if (listenerKeys.containsKey(listener)) {
            listenerKeys.get(listener).add(key);
        } else {
            Set<Integer> keys = new HashSet<>();
            keys.add(key);
            listenerKeys.put(listener, keys);
        }
        // A new registration immediately receives the cached value, for example
        // onVehicleDataUpdate(3, "") if key 3 has not arrived yet.
        listener.onVehicleDataUpdate(key, getValue(key));
    }

    public String getValue(int key) {
        String value = values.get(key);
        // Missing keys yield "" rather than null.
        return value == null ? "" : value;
    }

    public void removeKeyListener(VehicleDataListener listener, int key) {
        if (listenerKeys.containsKey(listener)) {
            // When the last key goes, the listener's entry is dropped so hasListeners stops
            // counting it.
            listenerKeys.get(listener).remove(key);
            if (listenerKeys.get(listener).isEmpty()) {
                listenerKeys.remove(listener);
            }
        } else {
            Log.w("MySpin:VehicleDataHandler", "No such Listener!");
        }
    }

    public void removeListener(VehicleDataListener listener) {
        // Removes the listener with all of its keys at once.
        if (listenerKeys.remove(listener) == null) {
            Log.w("MySpin:VehicleDataHandler", "No such listener!");
        }
    }

    /**
     * Registers a listener for the typed callbacks (standstill, night mode, location). Adding the
     * same listener twice is harmless.
     */
    public void addVehicleStateListener(VehicleStateListener listener) {
        if (!typedListeners.contains(listener)) {
            typedListeners.add(listener);
        }
    }

    public void removeVehicleStateListener(VehicleStateListener listener) {
        typedListeners.remove(listener);
    }

    /**
     * True while either a key listener or a typed listener remains.
     */
    public boolean hasListeners() {
        return !listenerKeys.isEmpty() || (!typedListeners.isEmpty());
    }

    private void notifyTypedListener(VehicleStateListener listener, int key, String jsonData) {

        // Keys 2, 3 and 1 map to standstill, night mode and location, and any other key triggers
        // no typed callback.
        if (key == 2) {
            // moving state
            try {
                // The flag is inverted, so "moving": true becomes onStandstillChanged(false);
                // unparsable JSON or a missing field only logs and skips the callback.
                listener.onStandstillChanged(!new JSONObject(jsonData).getBoolean("moving"));
            } catch (JSONException e) {
                Log.e("MySpin:VehicleDataHandler", "Could not parse vehicle data [moving]");
            }
        } else if (key == 3) {
            // day/night state
            try {
                listener.onNightModeChanged(new JSONObject(jsonData).getBoolean("night"));
            } catch (JSONException e) {
                Log.e("MySpin:VehicleDataHandler", "Could not parse vehicle data [night]");
            }
        } else if (key == 1) {
            // location as NMEA sentence
            Location location = null;
            try {
                // A null or empty payload leaves location null, so no location callback fires.
                if (jsonData != null && !jsonData.isEmpty()) {
                    String nmeaSentence = new JSONObject(jsonData).getString("nmea");
                    // Any of the four caught parse failures also leaves location null and is
                    // logged.
                    location = NmeaParser.parse(nmeaSentence);
                }
            } catch (ParseException e) {
                Log.e("MySpin:VehicleDataHandler", "Could not parse vehicle data [nmea]", e);
            } catch (JSONException e) {
                Log.e("MySpin:VehicleDataHandler", "Could not parse vehicle data [nmea]", e);
            } catch (IndexOutOfBoundsException e) {
                Log.e("MySpin:VehicleDataHandler", "Could not parse vehicle data [nmea]", e);
            } catch (NumberFormatException e) {
                Log.e("MySpin:VehicleDataHandler", "Could not parse vehicle data [nmea]", e);
            }
            if (location != null) {
                listener.onLocationUpdate(location);
            }
        }
    }
}
