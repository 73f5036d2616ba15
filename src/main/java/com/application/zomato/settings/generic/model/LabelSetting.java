/*
 * Describes a label row by adding a style, weight and level from ZCustomLabelCell to the integer
 * setting. The three enums default to NONE, REGULAR and BODY, and subclasses may override them in
 * their constructors. They are parceled by enum name after the superclass fields, so the read
 * order in the parcel constructor must track writeToParcel exactly.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zomato.ui.android.CustomViews.ZCustomLabelCell;

public class LabelSetting extends IntSetting implements Parcelable {
    protected ZCustomLabelCell.LabelStyle labelStyle;
    protected ZCustomLabelCell.LabelWeight labelWeight;
    protected ZCustomLabelCell.LabelLevel labelLevel;
    public static final Parcelable.Creator<LabelSetting> CREATOR = new Parcelable
            .Creator<LabelSetting>() {
        public LabelSetting create(Parcel parcel) {
            return new LabelSetting( parcel );
        }

        public LabelSetting[] createArray(int size) {
            return new LabelSetting[size];
        }

		@Override
		public LabelSetting createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public LabelSetting[] newArray(int i) {
			return createArray(i);
		}
	};

    /**
     * The public constructor fixes type code 3; the protected one lets subclasses supply their own
     * code with the same defaults.
     */
    public LabelSetting() {
        super( 3 );
        this.labelStyle = ZCustomLabelCell.LabelStyle.NONE;
        this.labelWeight = ZCustomLabelCell.LabelWeight.REGULAR;
        this.labelLevel = ZCustomLabelCell.LabelLevel.BODY;
    }

    protected LabelSetting(int type) {
        super( type );
        this.labelStyle = ZCustomLabelCell.LabelStyle.NONE;
        this.labelWeight = ZCustomLabelCell.LabelWeight.REGULAR;
        this.labelLevel = ZCustomLabelCell.LabelLevel.BODY;
    }

    protected LabelSetting(Parcel parcel) {
        super( parcel );
        this.labelStyle = ZCustomLabelCell.LabelStyle.NONE;
        this.labelWeight = ZCustomLabelCell.LabelWeight.REGULAR;
        this.labelLevel = ZCustomLabelCell.LabelLevel.BODY;
        // valueOf throws IllegalArgumentException if a stored name no longer matches an enum
        // constant, for example after a constant is renamed.
        this.labelStyle = ZCustomLabelCell.LabelStyle.valueOf( parcel.readString() );
        this.labelWeight = ZCustomLabelCell.LabelWeight.valueOf( parcel.readString() );
        this.labelLevel = ZCustomLabelCell.LabelLevel.valueOf( parcel.readString() );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        // Each of the three fields must be non-null here, since name() is called on it; a null
        // passed to setLabelStyle would throw NullPointerException.
        parcel.writeString( this.labelStyle.name() );
        parcel.writeString( this.labelWeight.name() );
        parcel.writeString( this.labelLevel.name() );
    }

    public ZCustomLabelCell.LabelStyle getLabelStyle() {
        return this.labelStyle;
    }

    public void setLabelStyle(ZCustomLabelCell.LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public ZCustomLabelCell.LabelWeight getLabelWeight() {
        return this.labelWeight;
    }

    public ZCustomLabelCell.LabelLevel getLabelLevel() {
        return this.labelLevel;
    }
}
