/*
 * Models one field in a multi-field setting, with a title, hint, weight, priority, spacing, margin
 * and enabled switch on top of the spannable setting. Both constructors give the same defaults:
 * flags 51, priority Integer.MIN_VALUE, and spacing and margin 1, while weight stays 0, enabled
 * stays false and title and hint stay null. The fields are parceled after the superclass part in a
 * fixed order that the parcel constructor mirrors.
 */
package com.application.zomato.settings.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiFieldSetting extends SpannableSetting implements Parcelable {
    protected int weight;
    protected String title;
    protected int priority;
    protected int spacing;
    protected int margin;
    protected boolean enabled;
    protected String hint;
    public static final Parcelable.Creator<MultiFieldSetting> CREATOR = new Parcelable
            .Creator<MultiFieldSetting>() {
        public MultiFieldSetting create(Parcel parcel) {
            return new MultiFieldSetting( parcel );
        }

        public MultiFieldSetting[] createArray(int size) {
            return new MultiFieldSetting[size];
        }

		@Override
		public MultiFieldSetting createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public MultiFieldSetting[] newArray(int i) {
			return createArray(i);
		}
	};

    public MultiFieldSetting() {
        super( 4 );
        // Overrides the flags value of 0 set by the SpannableSetting constructor.
        this.flags = 51;
        this.priority = Integer.MIN_VALUE;
        this.spacing = this.margin = 1;
    }

    /**
     * Lets subclasses pick the type code while keeping the defaults of the public constructor,
     * which uses 4.
     */
    protected MultiFieldSetting(int type) {
        super( type );
        this.flags = 51;
        this.priority = Integer.MIN_VALUE;
        this.spacing = this.margin = 1;
    }

    protected MultiFieldSetting(Parcel parcel) {
        super( parcel );
        this.weight = parcel.readInt();
        this.title = parcel.readString();
        this.priority = parcel.readInt();
        this.spacing = parcel.readInt();
        this.margin = parcel.readInt();
        // Enabled travels as an int, 1 for true and 0 for false; any other value reads back as
        // false.
        this.enabled = parcel.readInt() == 1;
        this.hint = parcel.readString();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getMargin() {
        return this.margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHint() {
        return this.hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel( parcel, parcelFlags );
        // The order must stay weight, title, priority, spacing, margin, enabled, hint to match the
        // parcel constructor; title and hint may be null because writeString accepts null.
        parcel.writeInt( this.weight );
        parcel.writeString( this.title );
        parcel.writeInt( this.priority );
        parcel.writeInt( this.spacing );
        parcel.writeInt( this.margin );
        parcel.writeInt( this.enabled ? 1 : 0 );
        parcel.writeString( this.hint );
    }
}
