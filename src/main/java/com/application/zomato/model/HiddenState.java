/*
 * Wraps a single int read from the JSON key "se_hidden" as a hidden flag. It can travel both as a
 * Java Serializable and as an Android Parcelable, and the parcel form is that one int. equals
 * compares only that int.
 */
package com.application.zomato.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HiddenState implements Parcelable, Serializable {

    /**
     * Android rebuilds instances from a parcel through this creator. The creator delegates to the
     * Parcel constructor, which must read fields in the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<HiddenState> CREATOR = new Parcelable.Creator<HiddenState>() {
        @Override
        public HiddenState createFromParcel(Parcel source) {
            return new HiddenState(source);
        }

        @Override
        public HiddenState[] newArray(int size) {
            return new HiddenState[size];
        }
    };
    @Expose
    @SerializedName("se_hidden")
    private int hidden;

    public HiddenState() {
        hidden = 0;
    }

    protected HiddenState(Parcel in) {
        this.hidden = in.readInt();
    }

    public boolean isHidden() {
        // Only the exact value 1 counts as hidden, so 0, 2 or -1 all read as not hidden.
        return hidden == 1;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof HiddenState) {
            if (hidden == ((HiddenState) obj).hidden) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hidden);
    }
}
