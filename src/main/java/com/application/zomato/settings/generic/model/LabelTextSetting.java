/*
 * Extends the label setting with a text string and a maximum line count, defaulting to an
 * end-to-end bold title style. Both fields are appended to the parcel after the label fields.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zomato.ui.android.CustomViews.ZCustomLabelCell;

public class LabelTextSetting extends LabelSetting implements Parcelable {
    int maxLines;
    String text;
    public static final Parcelable.Creator<LabelTextSetting> CREATOR = new Parcelable
            .Creator<LabelTextSetting>() {
        public LabelTextSetting create(Parcel parcel) {
            return new LabelTextSetting( parcel );
        }

        public LabelTextSetting[] createArray(int size) {
            return new LabelTextSetting[size];
        }

		@Override
		public LabelTextSetting createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public LabelTextSetting[] newArray(int i) {
			return createArray(i);
		}
	};

    public LabelTextSetting() {
        // Type code 6; maxLines starts at Integer.MIN_VALUE and has no setter, so it changes only
        // through unparceling.
        super( 6 );
        this.maxLines = Integer.MIN_VALUE;
        this.labelStyle = ZCustomLabelCell.LabelStyle.END_TO_END;
        this.labelWeight = ZCustomLabelCell.LabelWeight.BOLD;
        this.labelLevel = ZCustomLabelCell.LabelLevel.TITLE;
    }

    /**
     * The enums set by the superclass parcel constructor come from the parcel, so the END_TO_END,
     * BOLD and TITLE defaults apply only to new instances.
     */
    protected LabelTextSetting(Parcel parcel) {
        super( parcel );
        this.text = parcel.readString();
        this.maxLines = parcel.readInt();
    }

    public String getText() {
        return this.text;
    }

    /**
     * Stores the plain text field, whereas setText from SpannableSetting replaces the label.
     */
    public void setText2(String text) {
        this.text = text;
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        parcel.writeString( this.text );
        parcel.writeInt( this.maxLines );
    }
}
