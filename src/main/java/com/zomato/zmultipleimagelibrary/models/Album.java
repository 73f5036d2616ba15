package com.zomato.zmultipleimagelibrary.models;

/**
 * A device photo album: its name, the path of its cover image and its number of photos.
 * {@code selectedCount} is the number of already selected photos in it, set by the album screen.
 */
public class Album {

    public String name;
    public String coverPath;
    public int photoCount;
    public int selectedCount;

    public Album(String name, String coverPath, int photoCount) {
        this.name = name;
        this.coverPath = coverPath;
        this.photoCount = photoCount;
    }
}
