/*
 * Persists the location-tracking module's settings and runtime state in one private
 * SharedPreferences file, behind static getters and setters grouped into nested classes by
 * concern. Every nested accessor goes through the outer class's private put and get helpers, which
 * reach the preferences through the eager singleton and the context held by UserLocationTracker's
 * singleton. Primitive values are stored directly, while configs, the dwelling geofence set and
 * the location-mode stack are stored as Gson JSON strings and rebuilt on each read. Getters return
 * a fixed default while a key is unset, and loadConfig and saveConfig move a whole
 * UserLocationConfig out of and into these keys.
 */
package com.application.zomato.exact.userLocationTracking.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.configuration.models.LocationRequestConfig;
import com.application.zomato.exact.userLocationTracking.configuration.models.UserLocationConfig;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.LocationMode;
import com.application.zomato.exact.userLocationTracking.tracking.exact.model.LastLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no per-instance fields; the instance only supplies the context and the preferences object,
 * so all state lives in the preferences file itself.
 */
public class ExactPreferences {

    /**
     * Created at class load and never reassigned, so getInstance does not return null and needs no
     * locking.
     */
    private static ExactPreferences instance = new ExactPreferences();
    /**
     * Single Gson serializer shared by every nested class for the JSON-encoded values.
     */
    private static Gson gson = new Gson();

    public static ExactPreferences getInstance()
    {
        return instance;
    }

    /**
     * Looked up on each call rather than cached, so reads and writes use whatever context the
     * tracker singleton holds at that moment.
     */
    protected Context getContext()
    {
        return UserLocationTracker.getInstance().getContext();
    }

    private ExactPreferences()
    {

    }

    /**
     * Every key in every nested class lives in this one file, and SharedPreferences throws
     * ClassCastException when a key is read with a different type than it was written with, so a
     * key name must keep one type.
     */
    public SharedPreferences getPreferences()
    {
        return getContext().getSharedPreferences("exact_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor each time, so each put below is a separate apply and not part of a
     * batch.
     */
    private SharedPreferences.Editor getEditor()
    {
        return getPreferences().edit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after a put already sees the new value.
     */
    public static void putString(String key, String value)
    {
        getInstance().getEditor().putString(key, value).apply();
    }

    private static void putInt(String key, int value)
    {
        getInstance().getEditor().putInt(key, value).apply();
    }

    private static void putLong(String key, long value)
    {
        getInstance().getEditor().putLong(key, value).apply();
    }

    private static void putBoolean(String key, boolean value)
    {
        getInstance().getEditor().putBoolean(key, value).apply();
    }

    /**
     * The default comes back only when the key is absent; each getter below passes its own fixed
     * default, which acts as the setting's initial value.
     */
    private static String getString(String key, String defaultValue)
    {
        return getInstance().getPreferences().getString(key, defaultValue);
    }

    private static int getInt(String key, int defaultValue)
    {
        return getInstance().getPreferences().getInt(key, defaultValue);
    }

    private static long getLong(String key, long defaultValue)
    {
        return getInstance().getPreferences().getLong(key, defaultValue);
    }

    private static boolean getBoolean(String key, boolean defaultValue)
    {
        return getInstance().getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Any setting that was never saved comes back as its getter's default, for example a fence
     * time to live of 2592000000, a minimum activity confidence of 60 and batch sizes of 5.
     */
    public static UserLocationConfig loadConfig() {
        UserLocationConfig config = new UserLocationConfig();
        config.setTrackingEnabled(TrackingEnabled.isTrackingEnabled());
        config.setCollectionEnabled(TrackingEnabled.isCollectionEnabled());
        config.setFenceTtl(GeofenceState.getGeofenceTimeToLive());
        config.setShouldUseDormantLocationMode(TrackingState.shouldUseDormantLocationMode());
        config.setQualifyingCountForUserSettle(ActivityRecognitionState.getQualifyingCountForOnStop());
        config.setQualifyingCountForUserUnsettle(ActivityRecognitionState.getQualifyingCountForNonOnStop());
        config.setMinimumConfidenceOfRecognisedActivity(ActivityRecognitionState.getRecognisedActivityMinimumConfidence());
        config.setActivityRecognitionInterval(ActivityRecognitionState.getActivityRecognitionRequestInterval());
        config.setAggressiveLocationRequestConfig(GeolocationState.getAggressiveConfig());
        config.setDormantLocationRequestConfig(GeolocationState.getDormantConfig());
        config.setCollectionWifiScanInterval(CollectionConfig.getWifiScanInterval());
        config.setCollectionWifiBatchScanCount(CollectionConfig.getWifiScanCountPerBatch());
        config.setCollectionNumOfBatches(CollectionConfig.getNumOfBatches());
        config.setWifiScanTimeout(WifiTracking.getWifiScanTimeout());
        config.setMatchingBatchSize(BatchSizes.getMatchingBatchSize());
        config.setSyncBatchSize(BatchSizes.getSyncBatchSize());
        return config;
    }

    /**
     * Mirrors loadConfig field for field, so a later loadConfig returns the values written here. A
     * null config writes nothing and leaves every stored value as it was. Each setter applies on
     * its own, so the keys are not written as one unit.
     */
    public static void saveConfig(UserLocationConfig config) {
        if (config != null) {
            TrackingEnabled.setTrackingEnabled(config.getTrackingEnabled());
            TrackingEnabled.setCollectionEnabled(config.getCollectionEnabled());
            GeofenceState.setGeofenceTimeToLive(config.getFenceTtl());
            TrackingState.setDormantLocationMode(config.getShouldUseDormantLocationMode());
            ActivityRecognitionState.setQualifyingCountForOnStop(config.getQualifyingCountForUserSettle());
            ActivityRecognitionState.setQualifyingCountForNonOnStop(config.getQualifyingCountForUserUnsettle());
            ActivityRecognitionState.setRecognisedActivityMinimumConfidence(config.getMinimumConfidenceOfRecognisedActivity());
            ActivityRecognitionState.setActivityRecognitionRequestInterval(config.getActivityRecognitionInterval());
            GeolocationState.setAggressiveConfig(config.getAggressiveLocationRequestConfig());
            GeolocationState.setDormantConfig(config.getDormantLocationRequestConfig());
            CollectionConfig.setWifiScanInterval(config.getCollectionWifiScanInterval());
            CollectionConfig.setWifiScanCountPerBatch(config.getCollectionWifiBatchScanCount());
            CollectionConfig.setNumOfBatches(config.getCollectionNumOfBatches());
            WifiTracking.setWifiScanTimeout(config.getWifiScanTimeout());
            BatchSizes.setMatchingBatchSize(config.getMatchingBatchSize());
            BatchSizes.setSyncBatchSize(config.getSyncBatchSize());
        }
    }

    /**
     * Returns a blank config without reading the preferences, unlike loadConfig.
     */
    public static UserLocationConfig newConfig()
    {
        return new UserLocationConfig();
    }

    /**
     * Both flags default to false, so tracking and collection stay off until a saved config or a
     * caller turns them on.
     */
    public static class TrackingEnabled {
        public static void setTrackingEnabled(boolean isEnabled) {
            ExactPreferences.putBoolean("tracking_enabled", isEnabled);
        }

        public static void setCollectionEnabled(boolean isEnabled) {
            ExactPreferences.putBoolean("collection_enabled", isEnabled);
        }

        public static boolean isTrackingEnabled() {
            return ExactPreferences.getBoolean("tracking_enabled", false);
        }

        public static boolean isCollectionEnabled() {
            return ExactPreferences.getBoolean("collection_enabled", false);
        }
    }

    /**
     * Run and subscription flags, the dormant-mode flag written by saveConfig, and the transaction
     * group; every flag defaults to false.
     */
    public static class TrackingState {
        public static void setTrackingRunning(boolean isTrackingRunning)
        {
            ExactPreferences.putBoolean("tracking_is_running", isTrackingRunning);
        }

        public static boolean isTrackingRunning()
        {
            return ExactPreferences.getBoolean("tracking_is_running", false);
        }

        public static void setExactSubscribed(boolean subscribed)
        {
            ExactPreferences.putBoolean("tracking_exact_subscribed", subscribed);
        }

        public static boolean isExactSubscribed()
        {
            return ExactPreferences.getBoolean("tracking_exact_subscribed", false);
        }

        public static void setApproximationSubscribed(boolean subscribed)
        {
            ExactPreferences.putBoolean("tracking_approximation_subscribed", subscribed);
        }

        public static boolean isApproximationSubscribed()
        {
            return ExactPreferences.getBoolean("tracking_approximation_subscribed", false);
        }

        public static void setDormantLocationMode(boolean isDormantLocationMode)
        {
            ExactPreferences.putBoolean("should_use_dormant_location_mode", isDormantLocationMode);
        }

        public static boolean shouldUseDormantLocationMode()
        {
            return ExactPreferences.getBoolean("should_use_dormant_location_mode", false);
        }

        public static void setTransactionGroup(String transactionGroup)
        {
            ExactPreferences.putString("transaction_group", transactionGroup);
        }

        /**
         * An unset key and a stored empty string both read back as null, so callers never get an
         * empty group string.
         */
        public static String getTransactionGroup()
        {
            String transactionGroup = ExactPreferences.getString("transaction_group", "");
            return transactionGroup.equals("") ? null : transactionGroup;
        }

        /**
         * Clears by writing an empty string instead of removing the key; getTransactionGroup then
         * turns it into null.
         */
        public static void clearTransactionGroup()
        {
            setTransactionGroup("");
        }

    }

    /**
     * Run and subscription flags for exact tracking, the last received location and two ids, where
     * the ids follow the same empty-string-means-null rule as the transaction group.
     */
    public static class ExactState {
        public static void setExactRunning(boolean isExactRunning)
        {
            ExactPreferences.putBoolean("exact_is_running", isExactRunning);
        }

        public static boolean isExactRunning()
        {
            return ExactPreferences.getBoolean("exact_is_running", false);
        }

        /**
         * Stored as Gson JSON; a null location is written as the JSON text null, which Gson parses
         * back to null.
         */
        public static void setLastReceivedLocation(LastLocation lastLocation)
        {
            ExactPreferences.putString("exact_last_received_location", gson.toJson(lastLocation));
        }

        /**
         * Returns null when nothing is stored or the stored JSON is null; otherwise builds a new
         * LastLocation from the JSON on each call.
         */
        public static LastLocation getLastReceivedLocation()
        {
            String location = ExactPreferences.getString("exact_last_received_location", "");
            return (location != null && !location.equals("")) ? gson.fromJson(location, LastLocation.class) : null;
        }

        public static void setExactTransactionId(String exactTransactionId)
        {
            ExactPreferences.putString("exact_transaction_id", exactTransactionId);
        }

        /**
         * Unset, empty and cleared ids all come back as null.
         */
        public static String getExactTransactionId()
        {
            String exactTransactionId = ExactPreferences.getString("exact_transaction_id", "");
            return (exactTransactionId == null || exactTransactionId.equals("")) ? null : exactTransactionId;
        }

        public static void clearExactTransactionId()
        {
            setExactTransactionId("");
        }

        public static void setAggressiveTrackingId(String aggressiveTransactionId)
        {
            ExactPreferences.putString("aggressive_tracking_id", aggressiveTransactionId);
        }

        public static String getAggressiveTrackingId()
        {
            String aggressiveTransactionId = ExactPreferences.getString("aggressive_tracking_id", "");
            return (aggressiveTransactionId == null || aggressiveTransactionId.equals("")) ? null : aggressiveTransactionId;
        }

        /**
         * Writes an empty string, which getAggressiveTrackingId reports as null.
         */
        public static void clearAggressiveTrackingId()
        {
            setAggressiveTrackingId("");
        }

        public static void setGeolocationSubscribed(boolean subscribed)
        {
            ExactPreferences.putBoolean("exact_geolocation_subscribed", subscribed);
        }

        public static boolean isGeolocationSubscribed()
        {
            return ExactPreferences.getBoolean("exact_geolocation_subscribed", false);
        }

        public static void setWifiSubscribed(boolean subscribed)
        {
            ExactPreferences.putBoolean("exact_wifi_subscribed", subscribed);
        }

        public static boolean isWifiSubscribed()
        {
            return ExactPreferences.getBoolean("exact_wifi_subscribed", false);
        }
    }

    /**
     * Run and subscription flags for the approximation side, each defaulting to false.
     */
    public static class ApproximationState {
        public static void setApproximationRunning(boolean isApproxRunning)
        {
            ExactPreferences.putBoolean("approximation_is_running", isApproxRunning);
        }

        public static boolean isApproximationRunning()
        {
            return ExactPreferences.getBoolean("approximation_is_running", false);
        }

        public static void setActRecogSubscribed(boolean subscribed)
        {
            ExactPreferences.putBoolean("approximation_act_recog_subscribed", subscribed);
        }

        public static boolean isActRecogSubscribed()
        {
            return ExactPreferences.getBoolean("approximation_act_recog_subscribed", false);
        }

        public static void setGeofenceSubscribed(boolean subscribed)
        {
            ExactPreferences.putBoolean("approximation_geofence_subscribed", subscribed);
        }

        public static boolean isGeofenceSubscribed()
        {
            return ExactPreferences.getBoolean("approximation_geofence_subscribed", false);
        }
    }

    /**
     * Geofence run flags, the fence time to live and, in the nested class, a persisted set of
     * dwelling geofence ids.
     */
    public static class GeofenceState {
        /**
         * Serves both as the default when no dwelling set is stored and as the value written to
         * clear it, so every read below parses valid JSON into a set.
         */
        public static final String emptySetJson = gson.toJson(new HashSet<>());

        public static void setGeofenceMonitoringRunning(boolean isFenceMonitoringRunning)
        {
            ExactPreferences.putBoolean("geofence_monitoring_is_running", isFenceMonitoringRunning);
        }

        public static boolean isGeofenceMonitoringRunning()
        {
            return ExactPreferences.getBoolean("geofence_monitoring_is_running", false);
        }

        public static void setFencesRegistered(boolean areFencesRegistered)
        {
            ExactPreferences.putBoolean("fences_registered", areFencesRegistered);
        }

        /**
         * The default 2592000000 applies until a value is saved, directly or through saveConfig.
         */
        public static long getGeofenceTimeToLive()
        {
            return ExactPreferences.getLong("geofence_time_to_live", 2592000000L);
        }

        public static void setGeofenceTimeToLive(long timeToLive) {
            ExactPreferences.putLong("geofence_time_to_live", timeToLive);
        }

        /**
         * Keeps the id set as one JSON string; each method reads the whole set, changes it and
         * writes the whole set back.
         */
        public static class DwellingGeofences {
            /**
             * Gson builds a Set type as a LinkedHashSet, so adding an id already present leaves
             * the set unchanged and ids keep their insertion order.
             */
            public static void addDwellingGeofence(String geofenceId)
            {
                String dwellingGeofencesJson = ExactPreferences.getString("DWELLING_GEOFENCES", emptySetJson);
                Type setType = new TypeToken<Set<String>>() {}.getType();
                Set<String> dwellingGeofences = gson.fromJson(dwellingGeofencesJson, setType);
                dwellingGeofences.add(geofenceId);
                ExactPreferences.putString("DWELLING_GEOFENCES", gson.toJson(dwellingGeofences));
            }

            /**
             * Removing an id that is not present still rewrites the same set.
             */
            public static void removeDwellingGeofence(String geofenceId)
            {
                String dwellingGeofencesJson = ExactPreferences.getString("DWELLING_GEOFENCES", emptySetJson);
                Type setType = new TypeToken<Set<String>>() {}.getType();
                Set<String> dwellingGeofences = gson.fromJson(dwellingGeofencesJson, setType);
                dwellingGeofences.remove(geofenceId);
                ExactPreferences.putString("DWELLING_GEOFENCES", gson.toJson(dwellingGeofences));
            }

            /**
             * Returns an empty array when no set is stored or after clearDwellingGeofences.
             */
            public static String[] getDwellingGeofences()
            {
                String dwellingGeofencesJson = ExactPreferences.getString("DWELLING_GEOFENCES", emptySetJson);
                Type setType = new TypeToken<Set<String>>() {}.getType();
                Set<String> dwellingGeofences = gson.fromJson(dwellingGeofencesJson, setType);

                // toArray yields Object[], so each element is cast to String into a new array of
                // the same length; with ids a and b stored, the result is a two-element array in
                // insertion order.
                Object[] dwellingGeofenceArray = dwellingGeofences.toArray();
                String[] dwellingGeofenceStringArray = new String[dwellingGeofenceArray.length];
                for (int i = 0; i < dwellingGeofenceArray.length; i++)
                {
                    dwellingGeofenceStringArray[i] = (String) dwellingGeofenceArray[i];
                }

                return dwellingGeofenceStringArray;
            }

            /**
             * Writes the empty-set JSON instead of removing the key, so later reads parse an empty
             * set.
             */
            public static void clearDwellingGeofences()
            {
                ExactPreferences.putString("DWELLING_GEOFENCES", emptySetJson);
            }
        }
    }

    /**
     * Activity recognition run flag, two counters with resets, and four thresholds that saveConfig
     * writes.
     */
    public static class ActivityRecognitionState {
        public static void setActivityRecogRunning(boolean isActivityRecogRunning)
        {
            ExactPreferences.putBoolean("activity_recog_is_running", isActivityRecogRunning);
        }

        public static boolean isActivityRecogRunning()
        {
            return ExactPreferences.getBoolean("activity_recog_is_running", false);
        }

        /**
         * Starts at 0; callers set it directly and resetOnStops puts it back to 0.
         */
        public static int getNumberOfOnStops()
        {
            return ExactPreferences.getInt("number_of_on_stops", 0);
        }

        public static void setNumberOfOnStops(int numberOfOnStops)
        {
            ExactPreferences.putInt("number_of_on_stops", numberOfOnStops);
        }

        public static void resetOnStops()
        {
            setNumberOfOnStops(0);
        }

        public static int getNumberOfNonOnStopCalls()
        {
            return ExactPreferences.getInt("number_of_non_on_stop_calls", 0);
        }

        public static void setNumberOfNonOnStopCalls(int numberOfNonOnStopCalls)
        {
            ExactPreferences.putInt("number_of_non_on_stop_calls", numberOfNonOnStopCalls);
        }

        public static void resetNonOnStopCalls()
        {
            setNumberOfNonOnStopCalls(0);
        }

        /**
         * Default 2 here against 1 for the non-on-stop count below; both are replaced when
         * saveConfig runs.
         */
        public static int getQualifyingCountForOnStop()
        {
            return ExactPreferences.getInt("qualifying_count_for_on_stop", 2);
        }

        public static void setQualifyingCountForOnStop(int minimumCount) {
            ExactPreferences.putInt("qualifying_count_for_on_stop", minimumCount);
        }

        public static int getQualifyingCountForNonOnStop()
        {
            return ExactPreferences.getInt("qualifying_count_for_non_on_stop", 1);
        }

        public static void setQualifyingCountForNonOnStop(int minimumCount) {
            ExactPreferences.putInt("qualifying_count_for_non_on_stop", minimumCount);
        }

        public static int getRecognisedActivityMinimumConfidence() {
            return ExactPreferences.getInt("recognised_activity_minimum_confidence", 60);
        }

        public static void setRecognisedActivityMinimumConfidence(int minimumConfidence) {
            ExactPreferences.putInt("recognised_activity_minimum_confidence", minimumConfidence);
        }

        public static void setActivityRecognitionRequestInterval(long interval) {
            ExactPreferences.putLong("activity_recognition_request_interval", interval);
        }

        /**
         * Default 60000 until a value is saved.
         */
        public static long getActivityRecognitionRequestInterval() {
            return ExactPreferences.getLong("activity_recognition_request_interval", 60000L);
        }
    }

    /**
     * Geolocation run flag, the aggressive and dormant request configs with built-in defaults,
     * per-mode update counters, and the persisted mode stack that picks the active config.
     */
    public static class GeolocationState {
        public static void setGeolocationRunning(boolean isGeolocRunning)
        {
            ExactPreferences.putBoolean("geolocation_is_running", isGeolocRunning);
        }

        public static boolean isGeolocationRunning()
        {
            return ExactPreferences.getBoolean("geolocation_is_running", false);
        }

        public static int getLocationPriorityType()
        {
            return ExactPreferences.getInt("location_priority_type", 102);
        }

        /**
         * Built once in the static block and returned as these same instances by the getters, so a
         * caller that changes a returned default changes it for every later caller.
         */
        public static final LocationRequestConfig defaultAggressiveConfig;
        public static final LocationRequestConfig defaultDormantConfig;

        static {
            // In both defaults the max wait time is twice the request interval, 240000 for 120000
            // here and 600000 for 300000 below, and the accuracy radius is 1000.
            defaultAggressiveConfig = new LocationRequestConfig();
            defaultAggressiveConfig.setLocationRequestInterval(120000L);
            defaultAggressiveConfig.setNumOfLocationRequest(10);
            defaultAggressiveConfig.setLocationRequestMaxWaitTime(240000L);
            defaultAggressiveConfig.setMaxAcceptedAccuracyRadius(1000);
            defaultDormantConfig = new LocationRequestConfig();
            defaultDormantConfig.setLocationRequestInterval(300000L);
            defaultDormantConfig.setNumOfLocationRequest(20);
            defaultDormantConfig.setLocationRequestMaxWaitTime(600000L);
            defaultDormantConfig.setMaxAcceptedAccuracyRadius(1000);
        }

        public static void setAggressiveConfig(LocationRequestConfig config) {
            ExactPreferences.putString("aggressive_mode_config", gson.toJson(config));
        }

        /**
         * Falls back to defaultAggressiveConfig for an unset, blank or null value; otherwise
         * returns a new object parsed from the stored JSON on each call.
         */
        public static LocationRequestConfig getAggressiveConfig() {
            String config = ExactPreferences.getString("aggressive_mode_config", "");
            // A null config is stored by Gson as the text "null"
            return (StringUtils.isBlank(config) || config.equalsIgnoreCase("null")) ? defaultAggressiveConfig : gson.fromJson(config, LocationRequestConfig.class);
        }

        public static void setDormantConfig(LocationRequestConfig config) {
            ExactPreferences.putString("dormant_mode_config", gson.toJson(config));
        }

        /**
         * Same fallback rule as getAggressiveConfig, with defaultDormantConfig.
         */
        public static LocationRequestConfig getDormantConfig() {
            String config = ExactPreferences.getString("dormant_mode_config", "");
            return (StringUtils.isBlank(config) || config.equalsIgnoreCase("null")) ? defaultDormantConfig : gson.fromJson(config, LocationRequestConfig.class);
        }

        /**
         * Separate counters for dormant and aggressive mode, each read with default 0 and reset on
         * its own.
         */
        public static int getDormantUpdateCount() {
            return ExactPreferences.getInt("location_number_of_updates_received_in_dormant_mode", 0);
        }

        public static void setDormantUpdateCount(int count) {
            ExactPreferences.putInt("location_number_of_updates_received_in_dormant_mode", count);
        }

        public static void resetDormantUpdateCount() {
            setDormantUpdateCount(0);
        }

        public static int getAggressiveUpdateCount() {
            return ExactPreferences.getInt("location_number_of_updates_received_in_aggressive_mode", 0);
        }

        public static void setAggressiveUpdateCount(int count) {
            ExactPreferences.putInt("location_number_of_updates_received_in_aggressive_mode", count);
        }

        public static void resetAggressiveUpdateCount() {
            setAggressiveUpdateCount(0);
        }

        /**
         * Picks the config for the mode on top of GeolocationModeStack: AGGRESSIVE reads the
         * stored aggressive config and DORMANT the stored dormant config. For example, after
         * push(AGGRESSIVE) then push(DORMANT) the top is DORMANT, so getDormantConfig is used, and
         * after one pop it is AGGRESSIVE again.
         */
        @NonNull
        public static LocationRequestConfig getActiveConfig() {
            LocationMode mode = GeolocationModeStack.peekCurrent();
            LocationRequestConfig config;
            // An empty stack, or any mode other than the two handled, yields the built-in
            // defaultDormantConfig rather than the stored dormant config, so a saved dormant
            // config applies only while DORMANT is on top.
            if (mode == null) {
                config = defaultDormantConfig;
            } else {
                switch (mode) {
                    case AGGRESSIVE:
                        config = GeolocationState.getAggressiveConfig();
                        break;
                    case DORMANT:
                        config = GeolocationState.getDormantConfig();
                        break;
                    default:
                        config = defaultDormantConfig;
                        break;
                }
            }

            return config;
        }

        // Persisted stack of location mode codes; the last element is the current mode.
        public static class GeolocationModeStack {
            /**
             * Serialized once into emptyStackJson below; clearStack writes this same list, so its
             * contents are what the stored stack becomes after a clear.
             */
            public static final ArrayList<Integer> modeStack = new ArrayList<>();
            /**
             * Default for loadStack while the key is unset, so the first read yields an empty
             * list.
             */
            public static final String emptyStackJson = gson.toJson(modeStack);

            /**
             * Stores the mode's integer code, not the enum; a null mode is ignored and the stored
             * stack stays as it was.
             */
            public static void push(LocationMode mode)
            {
                if (mode == null) {
                    return;
                }

                ArrayList<Integer> modeStack = loadStack();
                modeStack.add(mode.getCode());
                saveStack(modeStack);
            }

            /**
             * Removes and returns the top mode and writes the shorter stack back; on an empty
             * stack it returns null and writes nothing.
             */
            public static LocationMode pop()
            {
                ArrayList<Integer> modeStack = loadStack();
                LocationMode mode;

                if (CollectionUtils.isNullOrEmpty(modeStack)) {
                    mode = null;
                } else {
                    // remove with an int index drops the last element and returns it as an
                    // Integer, unboxed into code; the shortened list is saved before the code is
                    // mapped back through LocationMode.fromCode.
                    int code = modeStack.remove(modeStack.size() - 1);
                    saveStack(modeStack);
                    mode = LocationMode.fromCode(code);
                }

                return mode;
            }

            /**
             * Same lookup as pop but without removing or writing anything.
             */
            public static LocationMode peek()
            {
                ArrayList<Integer> modeStack = loadStack();
                LocationMode mode;

                if (CollectionUtils.isNullOrEmpty(modeStack)) {
                    mode = null;
                } else {
                    mode = LocationMode.fromCode(modeStack.get(modeStack.size() - 1));
                }

                return mode;
            }

            /**
             * Delegates to peek; getActiveConfig reads the current mode through this method.
             */
            public static LocationMode peekCurrent()
            {
                return peek();
            }

            public static void clearStack()
            {
                saveStack(modeStack);
            }

            /**
             * A stored value that parses to null counts as size 0.
             */
            public static Integer size() {
                ArrayList<Integer> stack = loadStack();
                return stack == null ? 0 : stack.size();
            }

            /**
             * Gson parses the stored JSON into a new ArrayList on each call, so changing the
             * returned list affects storage only after it is passed to saveStack.
             */
            @NonNull
            private static ArrayList<Integer> loadStack()
            {
                String modeStackJson = ExactPreferences.getString("GEOLOCATION_REQUEST_MODE_STACK", emptyStackJson);
                Type arrayType = new TypeToken<ArrayList<Integer>>(){}.getType();
                return gson.fromJson(modeStackJson, arrayType);
            }

            /**
             * A null list is ignored, so this method does not replace the stored stack with the
             * JSON text null.
             */
            private static void saveStack(ArrayList<Integer> modeStack)
            {
                if (modeStack == null) {
                    return;
                }

                ExactPreferences.putString("GEOLOCATION_REQUEST_MODE_STACK", gson.toJson(modeStack));
            }
        }
    }

    /**
     * Wi-Fi tracking run flag, last scan timestamp with default 0, and scan timeout with default
     * 15000, which saveConfig writes.
     */
    public static class WifiTracking {
        public static void setRunning(boolean isWifiTrackingRunning)
        {
            ExactPreferences.putBoolean("wifitracking_is_running", isWifiTrackingRunning);
        }

        public static boolean isRunning()
        {
            return ExactPreferences.getBoolean("wifitracking_is_running", false);
        }

        public static void setTimestampOnScan(long timestamp)
        {
            ExactPreferences.putLong("timestamp_on_scan", timestamp);
        }

        public static long getTimestampOnScan()
        {
            return ExactPreferences.getLong("timestamp_on_scan", 0);
        }

        public static long getWifiScanTimeout() {
            return ExactPreferences.getLong("wifi_scan_timeout", 15000L);
        }

        public static void setWifiScanTimeout(long timeout) {
            ExactPreferences.putLong("wifi_scan_timeout", timeout);
        }
    }

    /**
     * Collection run flag, scan interval, scans per batch and number of batches, plus a running
     * scan count; the defaults are 3000, 20, 5 and 0.
     */
    public static class CollectionConfig {
        public static void setRunning(boolean isCollectionRunning)
        {
            ExactPreferences.putBoolean("collection_is_running", isCollectionRunning);
        }

        public static boolean isRunning()
        {
            return ExactPreferences.getBoolean("collection_is_running", false);
        }

        public static long getWifiScanInterval() {
            return ExactPreferences.getLong("collection_wifi_scan_interval", 3000L);
        }

        public static void setWifiScanInterval(long interval) {
            ExactPreferences.putLong("collection_wifi_scan_interval", interval);
        }

        public static int getWifiScanCountPerBatch() {
            return ExactPreferences.getInt("collection_wifi_scan_count_per_batch", 20);
        }

        public static void setWifiScanCountPerBatch(int count) {
            ExactPreferences.putInt("collection_wifi_scan_count_per_batch", count);
        }

        public static int getNumOfBatches() {
            return ExactPreferences.getInt("collection_num_of_batches", 5);
        }

        public static void setNumOfBatches(int numOfBatches) {
            ExactPreferences.putInt("collection_num_of_batches", numOfBatches);
        }

        /**
         * Callers advance this through setCurrentWifiScanCount, and resetCurrentWifiScanCount puts
         * it back to 0.
         */
        public static int getCurrentWifiScanCount() {
            return ExactPreferences.getInt("collection_current_wifi_scan_count", 0);
        }

        public static void setCurrentWifiScanCount(int wifiScanCount) {
            ExactPreferences.putInt("collection_current_wifi_scan_count", wifiScanCount);
        }

        public static void resetCurrentWifiScanCount() {
            setCurrentWifiScanCount(0);
        }
    }

    /**
     * Matching and sync batch sizes, each defaulting to 5 and written by saveConfig.
     */
    public static class BatchSizes {

        public static int getMatchingBatchSize() {
            return ExactPreferences.getInt("matching_batch_size", 5);
        }

        public static void setMatchingBatchSize(int batchSize) {
            ExactPreferences.putInt("matching_batch_size", batchSize);
        }

        public static int getSyncBatchSize() {
            return ExactPreferences.getInt("sync_batch_size", 5);
        }

        public static void setSyncBatchSize(int batchSize) {
            ExactPreferences.putInt("sync_batch_size", batchSize);
        }
    }
}
