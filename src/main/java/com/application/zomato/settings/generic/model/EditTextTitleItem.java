/*
 * Adds a title string and a title colour to the fields of MultiFieldSetting, and carries all of
 * them through a Parcel. writeToParcel writes the parent's fields first, then the title, then the
 * colour. The parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text field with a title above it. A title colour of Integer.MIN_VALUE keeps the field's default.
 */
public class EditTextTitleItem extends MultiFieldSetting implements Parcelable {
    protected String titleText;
    protected int titleColor;
    public static final Parcelable.Creator<EditTextTitleItem> CREATOR = new Parcelable
            .Creator<EditTextTitleItem>() {
		@Override
		public EditTextTitleItem createFromParcel(Parcel parcel) {
			return new EditTextTitleItem(parcel);
		}

		@Override
		public EditTextTitleItem[] newArray(int i) {
			return new EditTextTitleItem[i];
		}
	};

    public EditTextTitleItem() {
        super();
        // New items start with the sentinel colour; items rebuilt from a parcel keep the colour
        // that was written.
        this.titleColor = Integer.MIN_VALUE;
    }

    /**
     * The reads must mirror writeToParcel step for step; reading the colour before the title would
     * shift every value after it.
     */
    protected EditTextTitleItem(Parcel parcel) {
        super( parcel );
        this.titleText = parcel.readString();
        this.titleColor = parcel.readInt();
    }

    public String getTitleText() {
        return this.titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public int getTitleColor() {
        return this.titleColor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        parcel.writeString( this.titleText );
        parcel.writeInt( this.titleColor );
    }
}
