/*
 * Describes one photo for a review being written: where it lives on the device or which uploaded
 * photo it is, plus its caption, URL and picker state. Only photoId, type, url and caption carry
 * @Expose, so a Gson built to require @Expose reads and writes those four alone, while filePath,
 * thumbnail, selected, editable and json stay local to the app. Some accessors share a field:
 * getId and getPhotoId both read photoId, and getPath and getFilePath both read filePath.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A photo attached to a review being written: a local file or an uploaded photo's id.
 */
public class ReviewPhoto implements Serializable {

    @Expose
    @SerializedName("photo_id")
    String photoId;

    String filePath;

    /**
     * "TYPE_DEVICE" for a photo from the device, "TYPE_INSTAGRAM" for one from Instagram, or an
     * uploaded photo's type.
     */
    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("url")
    String url;

    @Expose
    @SerializedName("caption")
    String caption;

    String thumbnail;

    boolean selected;

    boolean editable = true;

    /** The social photo's own JSON, for "TYPE_INSTAGRAM". */
    String json;

    /**
     * Leaves editable true and every other field null or false; this is the state Gson starts from
     * before it fills the exposed keys.
     */
    public ReviewPhoto() {
    }

    /**
     * Arguments go path, type, id, thumbnail in that order; url, caption and json stay null, and
     * editable stays true.
     */
    public ReviewPhoto(String path, String type, String id, String thumbnail) {
        this.filePath = path;
        this.type = type;
        this.photoId = id;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return photoId;
    }

    public String getPath() {
        return filePath;
    }

    public void setPath(String path) {
        this.filePath = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
