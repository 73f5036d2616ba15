/*
 * A snapshot of one access point (signal level, BSSID and age in seconds) that can be sent through
 * a Parcel or serialized with Gson. It is built either from a ScanResult or from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: int, then String, then
 * long.
 */
package com.application.zomato.exact.userLocationTracking.services.wifi.model;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiApReading implements Parcelable {

    public static final Creator<WifiApReading> CREATOR = new Creator<WifiApReading>() {
        @Override
        public WifiApReading createFromParcel(Parcel source) {
            return new WifiApReading(source);
        }

        @Override
        public WifiApReading[] newArray(int size) {
            return new WifiApReading[size];
        }
    };

    @Expose
    @SerializedName("rssi")
    private int rssi;

    @Expose
    @SerializedName("mac")
    private String mac;

    @Expose
    @SerializedName("age")
    private long age; //age is approximate. Based on device elapsedtime at the time of scan

    /**
     * The no-argument constructor gives Gson a way to instantiate the class when it deserializes.
     */
    private WifiApReading() {

    }

    public WifiApReading(ScanResult scanResult) {
        this.rssi = scanResult.level;
        this.mac = scanResult.BSSID;

        //Timestamp is based on elapsedtime, which is since system boot.
        age = SystemClock.elapsedRealtime() - (scanResult.timestamp / 1000);
        // Integer division truncates, so 5000 ms becomes 5 s and 5999 ms also becomes 5 s.
        age /= 1000; //Convert from milliseconds to seconds.
    }

    /**
     * The fields are read in the same order writeToParcel writes them, which is required because a
     * Parcel has no field names.
     */
    protected WifiApReading(Parcel in) {
        this.rssi = in.readInt();
        this.mac = in.readString();
        this.age = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rssi);
        dest.writeString(this.mac);
        dest.writeLong(this.age);
    }

    @Override
    public String toString() {
        return "rssi = " + rssi  + " mac = " + mac + " age = " + age;
    }
}
