/*
 * Holds one integer value on top of a spannable setting and parcels it after the superclass
 * fields. The constructors are protected, so instances come from subclasses or from the creator.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IntSetting extends SpannableSetting implements Parcelable {
    /**
     * createFromParcel and newArray just delegate to create and createArray.
     */
    public static final Parcelable.Creator<IntSetting> CREATOR = new Parcelable
            .Creator<IntSetting>() {
        public IntSetting create(Parcel parcel) {
            return new IntSetting( parcel );
        }

        public IntSetting[] createArray(int size) {
            return new IntSetting[size];
        }

		@Override
		public IntSetting createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public IntSetting[] newArray(int i) {
			return createArray(i);
		}
	};
    protected int value;

    protected IntSetting(int type) {
        super( type );
    }

    /**
     * The value must be read after the superclass has consumed its fields, matching the write
     * order in writeToParcel.
     */
    protected IntSetting(Parcel parcel) {
        super( parcel );
        this.value = parcel.readInt();
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        parcel.writeInt( this.value );
    }
}
