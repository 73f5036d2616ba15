package com.zomato.zmultipleimagelibrary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The device's image store for the picker tests: the images table of the media provider (id, name,
 * file path, album, date added) in SQLite, answering the pickers' queries as the provider does, over
 * small real JPEG pictures.
 */
public class DeviceMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture (an 80x60 JPEG in one colour, written to a folder named after the album) to an album; returns its path. */
    public String addImage(String album, long dateAdded) throws IOException {
        return addImage(album, dateAdded, 80, 60);
    }

    /** As above, a picture of the given size. */
    public String addImage(String album, long dateAdded, int width, int height) throws IOException {
        File folder = new File(java.nio.file.Files.createTempDirectory("media").toFile(), album); // an album is its pictures' folder
        folder.mkdir();
        File file = File.createTempFile("img", ".jpg", folder);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0x204060 + (int) dateAdded * 0x302010);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(picture, "jpg", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        db.insert("images", null, values);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
