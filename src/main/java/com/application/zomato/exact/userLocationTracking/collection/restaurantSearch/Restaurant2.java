/*
 * Holds a restaurant search result as Gson fills it from JSON (id, name and a nested location). It
 * can also travel between Android components as a Parcelable, as when the search screen puts one
 * in an Intent extra. Restaurant2 writes its parent's fields first, then its own, then the nested
 * RestaurantLocation. The Parcel constructor reads them back in that same order, and
 * RestaurantLocation does the same for its four fields.
 */
package com.application.zomato.exact.userLocationTracking.collection.restaurantSearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.ui.android.recyclerview.BaseItemData;

public class Restaurant2 extends BaseItemData implements Parcelable {

    /**
     * Used as the Intent extra key under which a selected restaurant is passed on.
     */
    public static final String TAG = Restaurant2.class.getSimpleName();

    @Expose @SerializedName("id")
    int restaurantId;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("location")
    RestaurantLocation location;

    /**
     * Gson uses this no-argument constructor, so items parsed from JSON also get item type 1
     * through setType.
     */
    public Restaurant2(){
        setType(1);
    }

    public int getId() {
        return restaurantId;
    }

    public String getName() {
        return name;
    }

    public RestaurantLocation getLocation() {
        return location;
    }

    public static class RestaurantLocation implements Parcelable {
        @Expose private String address;
        @Expose private String locality;
        @Expose private double latitude;
        @Expose private double longitude;

        /**
         * Reads fields in exactly the order writeToParcel writes them: address, locality,
         * latitude, longitude. Changing one side without the other shifts every later value.
         */
        protected RestaurantLocation(Parcel in) {
            address = in.readString();
            locality = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
        }

        public static final Creator<RestaurantLocation> CREATOR = new Creator<RestaurantLocation>() {
            @Override
            public RestaurantLocation createFromParcel(Parcel in) {
                return new RestaurantLocation(in);
            }

            @Override
            public RestaurantLocation[] newArray(int size) {
                return new RestaurantLocation[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(address);
            parcel.writeString(locality);
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here (parent fields, then id, name and location) must match the reads in
        // the Parcel constructor below.
        super.writeToParcel(parcel, i);
        parcel.writeInt(restaurantId);
        parcel.writeString(name);
        parcel.writeParcelable(location, i);
    }

    public static final Creator<Restaurant2> CREATOR = new Creator<Restaurant2>() {
        @Override
        public Restaurant2 createFromParcel(Parcel in) {
            return new Restaurant2(in);
        }

        @Override
        public Restaurant2[] newArray(int size) {
            return new Restaurant2[size];
        }
    };

    protected Restaurant2(Parcel in) {
        super(in);
        restaurantId = in.readInt();
        name = in.readString();
        // Passes RestaurantLocation's class loader so the nested Parcelable can be rebuilt when
        // unparcelling. A null location written above comes back as null.
        location = in.readParcelable(RestaurantLocation.class.getClassLoader());
    }
}
