package com.zomato.zmultipleimagelibrary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.util.ResourceUtils;
import com.zomato.zmultipleimagelibrary.R;
import com.zomato.zmultipleimagelibrary.ZMultipleImageConfig;
import com.zomato.zmultipleimagelibrary.adapters.ImageSelectAdapter;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.util.ArrayList;

/**
 * Photo select screen: the photos of one album (or of all albums) in a grid. Taps select and
 * unselect them up to the photo limit, counting the social photos already chosen; "done" returns
 * the whole selection (the photos chosen earlier in other albums, then this album's, newest first)
 * as the "photos" extra.
 */
public class ZMultipleImageSelectActivity extends ZToolBarActivity {

    private final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private ArrayList<Photo> photos = new ArrayList<>();
    private ArrayList<Photo> otherSelectedPhotos = new ArrayList<>();
    private ImageSelectAdapter adapter;
    private int socialCount;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        String album = getIntent().getStringExtra("photo_album");
        socialCount = getIntent().getIntExtra("INTENT_EXTRA_SELECTED_SOCIAL_PHOTOS_COUNT", 0);
        limit = getIntent().getIntExtra("photo_limit", ZMultipleImageConfig.photoLimit);
        setUpActionBarWithStringAction(album, ResourceUtils.getString(R.string.done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        ArrayList<Photo> selectedPhotos = getIntent().getParcelableArrayListExtra("selected_photos");
        // rebuilt from saved state (rotation, or the process ended while the app waited): the ticks made here
        if (savedInstanceState != null && savedInstanceState.containsKey("ticked_photos")) {
            selectedPhotos = savedInstanceState.getParcelableArrayList("ticked_photos");
        }
        loadPhotos(album, selectedPhotos);

        GridView gridView = (GridView) findViewById(R.id.grid_view_image_select);
        adapter = new ImageSelectAdapter(this, photos);
        adapter.setItemWidth(getResources().getDisplayMetrics().widthPixels / 3);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Photo photo = photos.get(position);
                if (!photo.selected && getSelectedCount() + socialCount >= limit) {
                    Toast.makeText(getApplicationContext(), getString(R.string.limit_exceeded, limit), Toast.LENGTH_SHORT).show();
                    return;
                }
                photo.selected = !photo.selected;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Back on the grid after the app waited (a photo taken meanwhile with the camera app): the
     * album's photos as they are now, as the screen opened afresh lists them, as the album screen
     * before it reads its albums again; the ticks stay (kept by media id).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ArrayList<Photo> ticked = new ArrayList<>(otherSelectedPhotos);
        for (Photo photo : photos) {
            if (photo.selected) {
                ticked.add(photo);
            }
        }
        photos.clear();
        otherSelectedPhotos.clear();
        loadPhotos(getIntent().getStringExtra("photo_album"), ticked);
        adapter.notifyDataSetChanged();
    }

    /** Keeps the ticks (this album's and the other albums' ones) for the screen rebuilt from saved state. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Photo> ticked = new ArrayList<>(otherSelectedPhotos);
        for (Photo photo : photos) {
            if (photo.selected) {
                ticked.add(photo);
            }
        }
        outState.putParcelableArrayList("ticked_photos", ticked);
    }

    /**
     * Reads the album's photos from the media store, newest first, marking the ones the caller
     * had selected (by media id). Selected photos of other albums are kept aside for the result.
     */
    private void loadPhotos(String album, ArrayList<Photo> selectedPhotos) {
        boolean allPhotos = album == null || album.equals(getString(R.string.all_photos));
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                allPhotos ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                allPhotos ? null : new String[]{album}, MediaStore.Images.Media.DATE_ADDED);
        ArrayList<Long> inAlbum = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToLast()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    String path = cursor.getString(cursor.getColumnIndex(projection[1]));
                    Photo photo = new Photo(id, path, path, isSelected(id, selectedPhotos), true);
                    photo.albumName = cursor.getString(cursor.getColumnIndex(projection[2]));
                    photos.add(photo);
                    inAlbum.add(id);
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        if (selectedPhotos != null) {
            for (Photo photo : selectedPhotos) {
                if (photo != null && !inAlbum.contains(photo.id)) {
                    otherSelectedPhotos.add(photo);
                }
            }
        }
    }

    private boolean isSelected(long id, ArrayList<Photo> selectedPhotos) {
        if (selectedPhotos != null) {
            for (Photo photo : selectedPhotos) {
                if (photo != null && photo.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getSelectedCount() {
        int count = otherSelectedPhotos.size();
        for (Photo photo : photos) {
            if (photo.selected) {
                count++;
            }
        }
        return count;
    }

    private void returnSelection() {
        ArrayList<Photo> result = new ArrayList<>(otherSelectedPhotos);
        for (Photo photo : photos) {
            if (photo.selected) {
                result.add(photo);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("photos", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
