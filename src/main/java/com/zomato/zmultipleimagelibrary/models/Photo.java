package com.zomato.zmultipleimagelibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device photo as the pickers pass it between screens: its media id, thumbnail and file path,
 * whether it is selected, whether it may still be edited, and the album it was picked from.
 */
public class Photo implements Parcelable {

    public long id;
    public String thumbnail;
    public String path;
    public boolean selected;
    public boolean editable;
    public String albumName;
    public String caption;

    public Photo(long id, String thumbnail, String path, boolean selected, boolean editable) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.path = path;
        this.selected = selected;
        this.editable = editable;
    }

    protected Photo(Parcel in) {
        id = in.readLong();
        thumbnail = in.readString();
        path = in.readString();
        selected = in.readByte() != 0;
        editable = in.readByte() != 0;
        albumName = in.readString();
        caption = in.readString();
    }

    /** Its album; for a photo given by its file alone, the file's folder, which the media store names its album by. */
    public String getAlbumName() {
        return albumName != null ? albumName : path == null ? "" : new java.io.File(path).getAbsoluteFile().getParentFile().getName();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(thumbnail);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeString(albumName);
        dest.writeString(caption);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
