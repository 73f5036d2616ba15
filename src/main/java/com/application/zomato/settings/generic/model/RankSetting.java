/*
 * Adds a rank to the integer setting, starting at Integer.MIN_VALUE, and parcels it after the
 * superclass fields.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RankSetting extends IntSetting implements Parcelable {
    /**
     * Declared here so that unparceling produces a RankSetting, not the type of an inherited
     * creator.
     */
    public static final Parcelable.Creator<RankSetting> CREATOR = new Parcelable
            .Creator<RankSetting>() {
        public RankSetting create(Parcel parcel) {
            return new RankSetting(parcel);
        }

        public RankSetting[] createArray(int size) {
            return new RankSetting[size];
        }

		@Override
		public RankSetting createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public RankSetting[] newArray(int i) {
			return createArray(i);
		}
	};
    protected int rank;

    public RankSetting() {
        // Type code 5; flags is set to 17 in place of the 0 that the SpannableSetting constructor
        // leaves.
        super( 5 );
        this.flags = 17;
        rank = Integer.MIN_VALUE;
    }

    /**
     * Reads rank last because writeToParcel writes it after the IntSetting fields.
     */
    protected RankSetting(Parcel parcel) {
        super( parcel );
        this.rank = parcel.readInt();
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        parcel.writeInt( rank );
    }
}
