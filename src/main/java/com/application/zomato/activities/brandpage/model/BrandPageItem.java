/*
 * Base list item for the brand page. Each subclass fixes an integer viewType in its constructor,
 * and that value is the only state kept here. It is also the only value written to or read back
 * from a Parcel.
 */
package com.application.zomato.activities.brandpage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BrandPageItem implements Parcelable {

    protected int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public BrandPageItem() {
        super();
    }

    public BrandPageItem(int viewType) {
        this.viewType = viewType;
    }

    protected BrandPageItem(Parcel in) {
        this.viewType = in.readInt();
    }

    /**
     * Rebuilds a plain BrandPageItem from the parcelled viewType alone, so a subclass's own fields
     * are not carried across a parcel.
     */
    public static final Parcelable.Creator<BrandPageItem> CREATOR = new Parcelable.Creator<BrandPageItem>() {
        @Override
        public BrandPageItem createFromParcel(Parcel source) {
            return new BrandPageItem(source);
        }

        @Override
        public BrandPageItem[] newArray(int size) {
            return new BrandPageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.viewType);
    }
}
