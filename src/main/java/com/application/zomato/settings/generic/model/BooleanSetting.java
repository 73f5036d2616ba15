/*
 * Adds a checked flag to the integer setting and carries it through parceling after the fields of
 * its superclasses.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BooleanSetting extends IntSetting implements Parcelable {
    boolean checked;
    /**
     * Declared here so that unparceling yields a BooleanSetting rather than the type of the
     * inherited IntSetting creator.
     */
    public static final Parcelable.Creator<BooleanSetting> CREATOR = new Parcelable
            .Creator<BooleanSetting>() {
        public BooleanSetting create(Parcel parcel) {
            return new BooleanSetting( parcel );
        }

        public BooleanSetting[] createArray(int size) {
            return new BooleanSetting[size];
        }

		@Override
		public BooleanSetting createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public BooleanSetting[] newArray(int i) {
			return createArray(i);
		}
	};

    /**
     * Passes type code 7 to the superclass; checked starts false.
     */
    public BooleanSetting() {
        super( 7 );
    }

    /**
     * Reads in the same order writeToParcel writes: superclass fields first, then checked as one
     * byte, where any nonzero value means true.
     */
    protected BooleanSetting(Parcel parcel) {
        super( parcel );
        this.checked = parcel.readByte() != 0;
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        parcel.writeByte( (byte) (this.checked ? 1 : 0) );
    }
}
