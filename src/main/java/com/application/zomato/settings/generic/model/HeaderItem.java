/*
 * Adds a subtitle and its colour to SpannableSetting, passing 2 to the parent constructor for new
 * items, and round-trips through a Parcel. The parent's fields go first, then the subtitle, then
 * the colour, and the parcel constructor that CREATOR calls reads them back in that order.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header row with a subtitle under the label. A subtitle colour of Integer.MIN_VALUE keeps the
 * colour the layout defines.
 */
public class HeaderItem extends SpannableSetting implements Parcelable {
    protected String subtitle;
    protected int subtitleColor;
    public static final Parcelable.Creator<HeaderItem> CREATOR = new Parcelable
            .Creator<HeaderItem>() {
		@Override
		public HeaderItem createFromParcel(Parcel parcel) {
			return new HeaderItem(parcel);
		}

		@Override
		public HeaderItem[] newArray(int i) {
			return new HeaderItem[i];
		}
	};

    public HeaderItem() {
        super( 2 );
        this.subtitleColor = Integer.MIN_VALUE;
    }

    /**
     * The read order must match writeToParcel exactly. A parcelled item keeps whatever subtitle
     * colour was written, so the MIN_VALUE default survives the round trip.
     */
    protected HeaderItem(Parcel parcel) {
        super( parcel );
        this.subtitle = parcel.readString();
        this.subtitleColor = parcel.readInt();
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSubtitleColor() {
        return this.subtitleColor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        parcel.writeString( this.subtitle );
        parcel.writeInt( this.subtitleColor );
    }
}
