// Stand-in for the car-display SDK's vehicle data filter entry (com.bosch.myspin.serversdk.vehicledata.VehicleData):
// the key of one kind of vehicle data, sent across in a Parcel (VehicleDataParcelCreator reads it).
package com.bosch.myspin.serversdk.vehicledata;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleData implements Parcelable {

    public static final Parcelable.Creator CREATOR = new VehicleDataParcelCreator();

    private final long key;

    VehicleData(Parcel source) {
        this.key = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(key);
    }
}
