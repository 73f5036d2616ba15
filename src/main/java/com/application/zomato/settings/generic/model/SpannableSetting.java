/*
 * Base of the settings models: it adds a spannable label, an integer flags field and a sort order
 * to a BrandPageItem and defines the parcel layout every subclass extends. Each subclass calls
 * super.writeToParcel first and reads through super(parcel) first. The stream therefore holds the
 * BrandPageItem part, then label, sortOrder and flags, then the subclass fields.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.application.zomato.activities.brandpage.model.BrandPageItem;

public class SpannableSetting extends BrandPageItem implements Parcelable {
    protected SpannableString label;
    protected int flags;
    protected int sortOrder;
    public static final Parcelable.Creator<SpannableSetting> CREATOR = new Parcelable
            .Creator<SpannableSetting>() {
        public SpannableSetting create(Parcel parcel) {
            return new SpannableSetting( parcel );
        }

        public SpannableSetting[] createArray(int size) {
            return new SpannableSetting[size];
        }

		@Override
		public SpannableSetting createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public SpannableSetting[] newArray(int i) {
			return createArray(i);
		}
	};

    public SpannableSetting(int type) {
        super( type );
        // The label starts as an empty SpannableString and sortOrder starts at Integer.MIN_VALUE.
        this.label = new SpannableString( "" );
        this.sortOrder = Integer.MIN_VALUE;
        this.flags = 0;
    }

    protected SpannableSetting(Parcel parcel) {
        super( parcel );
        // The cast expects the spanned form that TextUtils.writeToParcel produces for a
        // SpannableString label.
        this.label = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel( parcel );
        this.sortOrder = parcel.readInt();
        this.flags = parcel.readInt();
    }

    public SpannableString getLabel() {
        return this.label;
    }

    public void setText(String text) {
        // A null text becomes an empty label, so getLabel stays non-null after this call; setLabel
        // stores whatever it is given, including null.
        text = text == null ? "" : text;
        this.label = new SpannableString( text );
    }

    public void setLabel(SpannableString label) {
        this.label = label;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        TextUtils.writeToParcel( this.label, parcel, parcelFlags );
        parcel.writeInt( this.sortOrder );
        parcel.writeInt( this.flags );
    }
}
