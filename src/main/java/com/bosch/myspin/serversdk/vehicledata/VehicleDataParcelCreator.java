/*
 * Parcelable.Creator for VehicleData; the raw-typed createFromParcel and newArray delegate to
 * typed helpers that build a VehicleData from its Parcel constructor or allocate a VehicleData
 * array.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.os.Parcel;
import android.os.Parcelable;

final class VehicleDataParcelCreator implements Parcelable.Creator {

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public VehicleData[] createArray(int size) {
            return new VehicleData[size];
        }

        public VehicleData fromParcel(Parcel source) {
            return new VehicleData(source);

        }
    }
