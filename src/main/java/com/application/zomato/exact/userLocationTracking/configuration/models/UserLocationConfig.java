/*
 * Complete set of user location tracking and Wi-Fi collection settings, filled from server JSON by
 * Gson, moved between Android components as a Parcelable and compared field by field with equals.
 * Every field starts at a local default, and Gson builds through the public no-argument
 * constructor, so a response that omits keys still yields usable values. The two nested
 * LocationRequestConfig objects follow their own equality rules, and a null one equals only
 * another null. Parcel reading and writing must keep one fixed field order.
 */
package com.application.zomato.exact.userLocationTracking.configuration.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLocationConfig implements Parcelable {

    /**
     * Both switches default to off, so a response lacking them leaves tracking and collection
     * disabled.
     */
    @SerializedName ("tracking_enabled")
    @Expose
    boolean trackingEnabled = false;

    @SerializedName ("collection_enabled")
    @Expose
    boolean collectionEnabled = false;

    /**
     * Thirty days in milliseconds: 86,400,000 times 30 gives 2,592,000,000. This fits because
     * DAY_IN_MILLIS is a long, so the product is computed in long arithmetic.
     */
    @SerializedName ("fence_ttl")
    @Expose
    long fenceTtl = DateUtils.DAY_IN_MILLIS * 30;

    @SerializedName ("should_use_dormant_location_mode")
    @Expose
    boolean shouldUseDormantLocationMode = false;

    /**
     * Plain counts with defaults of 2 and 1, stored without any range check.
     */
    @SerializedName ("qualifying_count_for_user_settle")
    @Expose
    int qualifyingCountForUserSettle = 2;

    @SerializedName ("qualifying_count_for_user_unsettle")
    @Expose
    int qualifyingCountForUserUnsettle = 1;

    /**
     * Default of 60. No bound is applied here, so any int from the server is kept as is.
     */
    @SerializedName ("minimum_confidence_of_recognised_activity")
    @Expose
    int minimumConfidenceOfRecognisedActivity = 60;

    /**
     * One minute, 60,000 ms, by default.
     */
    @SerializedName ("activity_recognition_interval")
    @Expose
    long activityRecognitionInterval = DateUtils.MINUTE_IN_MILLIS;

    /**
     * Starts as a reference to the shared default held in ExactPreferences.GeolocationState, not a
     * new object. Every instance made without a parcel points at that same default until a setter,
     * Gson or the parcel constructor replaces it.
     */
    @SerializedName ("aggressive_location_request_config")
    @Expose
    LocationRequestConfig aggressiveLocationRequestConfig = ExactPreferences.GeolocationState.defaultAggressiveConfig;

    @SerializedName ("dormant_location_request_config")
    @Expose
    LocationRequestConfig dormantLocationRequestConfig = ExactPreferences.GeolocationState.defaultDormantConfig;

    /**
     * Default spacing of 3,000 ms.
     */
    @SerializedName ("collection_wifi_scan_interval")
    @Expose
    long collectionWifiScanInterval = 3000L;

    /**
     * Defaults of 20 scans per batch and 5 batches, neither range-checked here.
     */
    @SerializedName ("collection_wifi_batch_scan_count")
    @Expose
    int collectionWifiBatchScanCount = 20;

    @SerializedName ("collection_num_of_batches")
    @Expose
    int collectionNumOfBatches = 5;

    /**
     * Default of 15,000 ms.
     */
    @SerializedName ("wifi_scan_timeout")
    @Expose
    long wifiScanTimeout = 15000L;

    /**
     * Both batch sizes default to 5 and are stored unvalidated, so zero or negative values from
     * JSON pass through.
     */
    @SerializedName ("matching_batch_size")
    @Expose
    int matchingBatchSize = 5;

    @SerializedName ("sync_batch_size")
    @Expose
    int syncBatchSize = 5;

    public boolean getTrackingEnabled () {
        return trackingEnabled;
    }

    public void setTrackingEnabled (boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public boolean getCollectionEnabled () {
        return collectionEnabled;
    }

    public void setCollectionEnabled (boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    public long getFenceTtl () {
        return fenceTtl;
    }

    public void setFenceTtl (long fenceTtl) {
        this.fenceTtl = fenceTtl;
    }

    public boolean getShouldUseDormantLocationMode () {
        return shouldUseDormantLocationMode;
    }

    public void setShouldUseDormantLocationMode (boolean shouldUseDormantLocationMode) {
        this.shouldUseDormantLocationMode = shouldUseDormantLocationMode;
    }

    public int getQualifyingCountForUserSettle () {
        return qualifyingCountForUserSettle;
    }

    public void setQualifyingCountForUserSettle (int qualifyingCountForUserSettle) {
        this.qualifyingCountForUserSettle = qualifyingCountForUserSettle;
    }

    public int getQualifyingCountForUserUnsettle () {
        return qualifyingCountForUserUnsettle;
    }

    public void setQualifyingCountForUserUnsettle (int qualifyingCountForUserUnsettle) {
        this.qualifyingCountForUserUnsettle = qualifyingCountForUserUnsettle;
    }

    public int getMinimumConfidenceOfRecognisedActivity () {
        return minimumConfidenceOfRecognisedActivity;
    }

    public void setMinimumConfidenceOfRecognisedActivity (int minimumConfidenceOfRecognisedActivity) {
        this.minimumConfidenceOfRecognisedActivity = minimumConfidenceOfRecognisedActivity;
    }

    public long getActivityRecognitionInterval () {
        return activityRecognitionInterval;
    }

    public void setActivityRecognitionInterval (long activityRecognitionInterval) {
        this.activityRecognitionInterval = activityRecognitionInterval;
    }

    /**
     * Returns the held object itself, so changes made through its setters alter this config, and
     * also every config still holding the same shared default.
     */
    public LocationRequestConfig getAggressiveLocationRequestConfig () {
        return aggressiveLocationRequestConfig;
    }

    public void setAggressiveLocationRequestConfig (LocationRequestConfig aggressiveLocationRequestConfig) {
        this.aggressiveLocationRequestConfig = aggressiveLocationRequestConfig;
    }

    public LocationRequestConfig getDormantLocationRequestConfig () {
        return dormantLocationRequestConfig;
    }

    public void setDormantLocationRequestConfig (LocationRequestConfig dormantLocationRequestConfig) {
        this.dormantLocationRequestConfig = dormantLocationRequestConfig;
    }

    public long getCollectionWifiScanInterval () {
        return collectionWifiScanInterval;
    }

    public void setCollectionWifiScanInterval (long collectionWifiScanInterval) {
        this.collectionWifiScanInterval = collectionWifiScanInterval;
    }

    public int getCollectionWifiBatchScanCount () {
        return collectionWifiBatchScanCount;
    }

    public void setCollectionWifiBatchScanCount (int collectionWifiBatchScanCount) {
        this.collectionWifiBatchScanCount = collectionWifiBatchScanCount;
    }

    public int getCollectionNumOfBatches () {
        return collectionNumOfBatches;
    }

    public void setCollectionNumOfBatches (int collectionNumOfBatches) {
        this.collectionNumOfBatches = collectionNumOfBatches;
    }

    public long getWifiScanTimeout () {
        return wifiScanTimeout;
    }

    public void setWifiScanTimeout (long wifiScanTimeout) {
        this.wifiScanTimeout = wifiScanTimeout;
    }

    public int getMatchingBatchSize () {
        return matchingBatchSize;
    }

    public void setMatchingBatchSize (int matchingBatchSize) {
        this.matchingBatchSize = matchingBatchSize;
    }

    public int getSyncBatchSize () {
        return syncBatchSize;
    }

    public void setSyncBatchSize (int syncBatchSize) {
        this.syncBatchSize = syncBatchSize;
    }

    /**
     * Must read in exactly the order writeToParcel writes: two boolean bytes, the TTL, a boolean
     * byte, three ints, the activity interval, the two nested configs, then the Wi-Fi and batch
     * values. Any nonzero byte becomes true.
     */
    protected UserLocationConfig (Parcel in) {
        trackingEnabled = in.readByte() != 0;
        collectionEnabled = in.readByte() != 0;
        fenceTtl = in.readLong();
        shouldUseDormantLocationMode = in.readByte() != 0;
        qualifyingCountForUserSettle = in.readInt();
        qualifyingCountForUserUnsettle = in.readInt();
        minimumConfidenceOfRecognisedActivity = in.readInt();
        activityRecognitionInterval = in.readLong();
        // Uses LocationRequestConfig's class loader so its CREATOR can be found; a null written by
        // writeParcelable comes back as null.
        aggressiveLocationRequestConfig = in.readParcelable(LocationRequestConfig.class.getClassLoader());
        dormantLocationRequestConfig = in.readParcelable(LocationRequestConfig.class.getClassLoader());
        collectionWifiScanInterval = in.readLong();
        collectionWifiBatchScanCount = in.readInt();
        collectionNumOfBatches = in.readInt();
        wifiScanTimeout = in.readLong();
        matchingBatchSize = in.readInt();
        syncBatchSize = in.readInt();
    }

    /**
     * Keeps all field defaults. Gson constructs through here and then overwrites only the keys
     * present in the JSON.
     */
    public UserLocationConfig () {

    }

    /**
     * Zero because nothing written, nested configs included, is a file descriptor.
     */
    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // Each boolean becomes a single byte, 1 or 0, matching the != 0 test on read.
        dest.writeByte((byte) (trackingEnabled ? 1 : 0));
        dest.writeByte((byte) (collectionEnabled ? 1 : 0));
        dest.writeLong(fenceTtl);
        dest.writeByte((byte) (shouldUseDormantLocationMode ? 1 : 0));
        dest.writeInt(qualifyingCountForUserSettle);
        dest.writeInt(qualifyingCountForUserUnsettle);
        dest.writeInt(minimumConfidenceOfRecognisedActivity);
        dest.writeLong(activityRecognitionInterval);
        // Writes a class marker followed by the nested fields, or a null marker when the config is
        // null, which readParcelable turns back into null.
        dest.writeParcelable(aggressiveLocationRequestConfig, flags);
        dest.writeParcelable(dormantLocationRequestConfig, flags);
        dest.writeLong(collectionWifiScanInterval);
        dest.writeInt(collectionWifiBatchScanCount);
        dest.writeInt(collectionNumOfBatches);
        dest.writeLong(wifiScanTimeout);
        dest.writeInt(matchingBatchSize);
        dest.writeInt(syncBatchSize);
    }

    /**
     * Null and other types give false. Primitive fields compare with ==. Each nested config is
     * equal when both sides are null or its own equals matches, so a null on one side and an
     * object on the other are unequal.
     */
    @Override
    public boolean equals (Object obj) {
        if (obj instanceof UserLocationConfig) {
            UserLocationConfig config = (UserLocationConfig) obj;
            return trackingEnabled == config.trackingEnabled &&
                    collectionEnabled == config.collectionEnabled &&
                    fenceTtl == config.fenceTtl &&
                    shouldUseDormantLocationMode == config.shouldUseDormantLocationMode &&
                    qualifyingCountForUserSettle == config.qualifyingCountForUserSettle &&
                    qualifyingCountForUserUnsettle == config.qualifyingCountForUserUnsettle &&
                    minimumConfidenceOfRecognisedActivity == config.minimumConfidenceOfRecognisedActivity &&
                    activityRecognitionInterval == config.activityRecognitionInterval &&
                    (aggressiveLocationRequestConfig == null ? config.aggressiveLocationRequestConfig == null : aggressiveLocationRequestConfig.equals(config.aggressiveLocationRequestConfig)) &&
                    (dormantLocationRequestConfig == null ? config.dormantLocationRequestConfig == null : dormantLocationRequestConfig.equals(config.dormantLocationRequestConfig)) &&
                    collectionWifiScanInterval == config.collectionWifiScanInterval &&
                    collectionWifiBatchScanCount == config.collectionWifiBatchScanCount &&
                    collectionNumOfBatches == config.collectionNumOfBatches &&
                    wifiScanTimeout == config.wifiScanTimeout &&
                    matchingBatchSize == config.matchingBatchSize &&
                    syncBatchSize == config.syncBatchSize;
        }

        return false;
    }

    /**
     * Mixes every primitive field with the usual multiply-by-31 chain, and int overflow simply
     * wraps.
     */
    @Override
    public int hashCode () {
        // Nested request configs are left out, so equal configs always hash alike.
        int result = trackingEnabled ? 1 : 0;
        result = 31 * result + (collectionEnabled ? 1 : 0);
        // A long is folded by XORing its high half into its low half. For example, the default TTL
        // of 2,592,000,000 has a zero high half, so it contributes its low 32 bits, which as an
        // int read as -1,702,967,296.
        result = 31 * result + (int) (fenceTtl ^ (fenceTtl >>> 32));
        result = 31 * result + (shouldUseDormantLocationMode ? 1 : 0);
        result = 31 * result + qualifyingCountForUserSettle;
        result = 31 * result + qualifyingCountForUserUnsettle;
        result = 31 * result + minimumConfidenceOfRecognisedActivity;
        result = 31 * result + (int) (activityRecognitionInterval ^ (activityRecognitionInterval >>> 32));
        result = 31 * result + (int) (collectionWifiScanInterval ^ (collectionWifiScanInterval >>> 32));
        result = 31 * result + collectionWifiBatchScanCount;
        result = 31 * result + collectionNumOfBatches;
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        result = 31 * result + matchingBatchSize;
        result = 31 * result + syncBatchSize;
        return result;
    }

    /**
     * Android looks this field up by name when unparcelling, including through readParcelable on
     * this type.
     */
    public static final Creator<UserLocationConfig> CREATOR = new Creator<UserLocationConfig>() {
        @Override
        public UserLocationConfig createFromParcel (Parcel in) {
            return new UserLocationConfig(in);
        }

        @Override
        public UserLocationConfig[] newArray (int size) {
            return new UserLocationConfig[size];
        }
    };

}
