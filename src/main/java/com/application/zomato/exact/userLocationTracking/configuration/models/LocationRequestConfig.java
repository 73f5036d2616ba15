/*
 * Holds the tuning values for one kind of location request. Gson reads them from JSON, and they
 * travel between Android components as a Parcelable. Two instances count as equal when all four
 * numeric values match, and UserLocationConfig relies on this when it compares its nested
 * aggressive and dormant request settings.
 */
package com.application.zomato.exact.userLocationTracking.configuration.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Configuration parameters for location requests
 */

public class LocationRequestConfig implements Parcelable {

    @SerializedName ("location_request_interval")
    @Expose
    long locationRequestInterval;

    @SerializedName ("num_of_location_request")
    @Expose
    int numOfLocationRequest;

    @SerializedName ("max_accepted_accuracy_radius")
    @Expose
    int maxAcceptedAccuracyRadius;

    @SerializedName ("location_request_max_wait_time")
    @Expose
    long locationRequestMaxWaitTime;

    public long getLocationRequestInterval () {
        return locationRequestInterval;
    }

    public void setLocationRequestInterval (long locationRequestInterval) {
        this.locationRequestInterval = locationRequestInterval;
    }

    public int getNumOfLocationRequest () {
        return numOfLocationRequest;
    }

    public void setNumOfLocationRequest (int numOfLocationRequest) {
        this.numOfLocationRequest = numOfLocationRequest;
    }

    public int getMaxAcceptedAccuracyRadius () {
        return maxAcceptedAccuracyRadius;
    }

    public void setMaxAcceptedAccuracyRadius (int maxAcceptedAccuracyRadius) {
        this.maxAcceptedAccuracyRadius = maxAcceptedAccuracyRadius;
    }

    public long getLocationRequestMaxWaitTime () {
        return locationRequestMaxWaitTime;
    }

    public void setLocationRequestMaxWaitTime (long locationRequestMaxWaitTime) {
        this.locationRequestMaxWaitTime = locationRequestMaxWaitTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: a long, two ints, then a long.
     * Changing either method without the other would shift every following value.
     */
    protected LocationRequestConfig (Parcel in) {
        locationRequestInterval = in.readLong();
        numOfLocationRequest = in.readInt();
        maxAcceptedAccuracyRadius = in.readInt();
        locationRequestMaxWaitTime = in.readLong();
    }

    /**
     * Leaves every value at zero. Gson also goes through this constructor, so keys missing from
     * the JSON stay zero.
     */
    public LocationRequestConfig () {

    }

    /**
     * Zero because nothing written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeLong(locationRequestInterval);
        dest.writeInt(numOfLocationRequest);
        dest.writeInt(maxAcceptedAccuracyRadius);
        dest.writeLong(locationRequestMaxWaitTime);
    }

    /**
     * Android looks up this static field by name to rebuild instances, including when
     * UserLocationConfig reads its nested configs with readParcelable.
     */
    public static final Creator<LocationRequestConfig> CREATOR = new Creator<LocationRequestConfig>() {
        @Override
        public LocationRequestConfig createFromParcel (Parcel in) {
            return new LocationRequestConfig(in);
        }

        @Override
        public LocationRequestConfig[] newArray (int size) {
            return new LocationRequestConfig[size];
        }
    };

    /**
     * Returns false for null or any other type. Otherwise it compares interval, request count,
     * accuracy radius and max wait time one by one.
     */
    @Override
    public boolean equals (Object obj) {
        if (obj != null && obj instanceof LocationRequestConfig) {
            LocationRequestConfig config = (LocationRequestConfig) obj;
            return locationRequestInterval == config.locationRequestInterval &&
                    numOfLocationRequest == config.numOfLocationRequest &&
                    maxAcceptedAccuracyRadius == config.maxAcceptedAccuracyRadius &&
                    locationRequestMaxWaitTime == config.locationRequestMaxWaitTime;
        }

        return false;
    }
}
