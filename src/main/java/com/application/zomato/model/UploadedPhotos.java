/*
 * Gson reads previously uploaded photos and a total taken from "total"; getCount returns that
 * total as sent, which is not derived from the photos list and can differ from its size.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.Photo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photos a user uploaded before for a restaurant (previouslyuploadedphotos.json).
 */
public class UploadedPhotos implements Serializable {

    @Expose
    @SerializedName("photos")
    ArrayList<Photo> photos = new ArrayList<>();

    @Expose
    @SerializedName("total")
    int count;

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public int getCount() {
        return count;
    }
}
