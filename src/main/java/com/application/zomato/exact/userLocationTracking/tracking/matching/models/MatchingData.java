/*
 * A plain data holder, filled through setters and turned into JSON by Gson, with each key given by
 * @SerializedName. Several fields have setters but no getters, so only serialization reads them.
 * @Expose matters only when the Gson instance excludes unannotated fields. Every field here
 * carries it, so all of them are written either way.
 */
package com.application.zomato.exact.userLocationTracking.tracking.matching.models;

import com.application.zomato.exact.userLocationTracking.services.wifi.model.WifiApReading;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One location fix with the Wi-Fi readings taken with it, as stored in UnsyncedMatchingData and
 * sent by MatchingManager.
 */
public class MatchingData {

    /**
     * The only field with both a getter and a setter besides the transaction fields.
     */
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    @Expose
    @SerializedName("aggressive_tracking_id")
    private String aggressiveTrackingId;

    @Expose
    @SerializedName("transaction_group")
    private String transactionGroup;

    /**
     * Defaults to false when setApproximation is never called. The other primitives (timestamp,
     * latitude, longitude, accuracy) likewise default to zero.
     */
    @Expose
    @SerializedName("approximation")
    private boolean approximation;

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    @Expose
    @SerializedName("accuracy")
    private int accuracy;

    /**
     * Stays null when never set. Gson leaves null fields out of its output by default.
     */
    @Expose
    @SerializedName("wifi_readings")
    private List<WifiApReading> wifiReadings;

    /**
     * Written through setSource only. Like the other setter-only fields, it reaches the server
     * through serialization.
     */
    @Expose
    @SerializedName("source")
    private String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getAggressiveTrackingId() {
        return aggressiveTrackingId;
    }

    public void setAggressiveTrackingId(String aggressiveTrackingId) {
        this.aggressiveTrackingId = aggressiveTrackingId;
    }

    public String getTransactionGroup() {
        return transactionGroup;
    }

    public void setTransactionGroup(String transactionGroup) {
        this.transactionGroup = transactionGroup;
    }

    public void setApproximation(boolean approximation) {
        this.approximation = approximation;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setWifiReadings(List<WifiApReading> wifiReadings) {
        this.wifiReadings = wifiReadings;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
