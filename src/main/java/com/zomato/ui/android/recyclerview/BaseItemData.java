package com.zomato.ui.android.recyclerview;

import android.os.Parcel;

/**
 * An item of a BaseRecyclerViewAdapter list; its type is the row's view type.
 */
public class BaseItemData {

    private int type;

    public BaseItemData() {
    }

    protected BaseItemData(Parcel in) {
        type = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }
}
