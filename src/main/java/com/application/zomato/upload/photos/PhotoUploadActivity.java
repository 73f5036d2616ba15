/*
 * Runs a short chain of screens. It asks ChooseRestaurant for a restaurant when the extras give
 * none, then AddPhotoActivity for photos, and shows one row per picked photo with a thumbnail and
 * a caption box. addPhotoRow appends to photoPaths and photosContainer together, so path i always
 * belongs to child i; upload and the caption save and restore depend on that. Upload stores the
 * request with UploadStore before starting UploadManager2's photo service.
 */
package com.application.zomato.upload.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.activities.ChooseRestaurant;
import com.application.zomato.crop.ZDialog;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.model.ReviewPhoto;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.UploadStore;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * Adds photos to a restaurant (picked with ChooseRestaurant when none is given): picks them
 * (AddPhotoActivity), takes a caption for each, and hands them to UploadService as one upload.
 * Extras: EXTRA_RES_ID, EXTRA_RES_NAME, photo_upload_source.
 * Finishes with RESULT_OK once the upload is queued.
 */
public class PhotoUploadActivity extends ZToolBarActivity {

    public static final String DEFAULT_SOURCE = "default";

    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private static final int PICK_PHOTOS = 4000;
    private static final int PICK_RESTAURANT = 4001;

    private int restaurantId;
    private String restaurantName = "";
    private String source = DEFAULT_SOURCE;
    private final ArrayList<String> photoPaths = new ArrayList<>();
    private LinearLayout photosContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_upload_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            restaurantId = extras.getInt("EXTRA_RES_ID", 0);
            restaurantName = extras.getString("EXTRA_RES_NAME", "");
            source = extras.getString("photo_upload_source", DEFAULT_SOURCE);
        }
        if (savedInstanceState != null) {
            // the restaurant picked here (ChooseRestaurant) when none was given
            restaurantId = savedInstanceState.getInt("res_id", restaurantId);
            restaurantName = savedInstanceState.getString("res_name", restaurantName);
        }
        setUpActionBar(restaurantName);
        photosContainer = (LinearLayout) findViewById(R.id.photo_upload_list);
        findViewById(R.id.photo_upload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        // An id of 0 stands for no restaurant.
        if (restaurantId == 0) {
            // Photos are always added to a restaurant: without one (links, Home, the profile) the
            // user picks it first.
            if (savedInstanceState == null) {
                // On a rebuild the earlier request is not repeated; the screen waits for its
                // result.
                startActivityForResult(new Intent(this, ChooseRestaurant.class).putExtra("source", source), PICK_RESTAURANT);
            }
            return;
        }
        // The picker opens only on first creation. After a rebuild the rows come back from the
        // saved paths, and onRestoreInstanceState, which runs after onCreate, fills in their
        // captions.
        if (savedInstanceState == null) {
            pickPhotos();
        } else if (savedInstanceState.getStringArrayList("photo_paths") != null) {
            for (String path : savedInstanceState.getStringArrayList("photo_paths")) {
                addPhotoRow(path);
            }
        }
    }

    private void pickPhotos() {
        Intent intent = new Intent(this, AddPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("REST_ID", restaurantId);
        bundle.putString("REST_NAME", restaurantName);
        bundle.putString("photo_upload_source", source);
        intent.putExtra("BUNDLE", bundle);
        startActivityForResult(intent, PICK_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_RESTAURANT) {
            // Backing out of ChooseRestaurant ends this screen, since there is no restaurant to
            // add photos to.
            if (resultCode != RESULT_OK || data == null) {
                finish();
                return;
            }
            restaurantId = data.getIntExtra("res_id", 0);
            restaurantName = data.getStringExtra("res_name");
            setUpActionBar(restaurantName);
            pickPhotos();
        } else if (requestCode == PICK_PHOTOS) {
            // Picked photos are appended after any rows already shown.
            ArrayList<Photo> picked = data == null ? null : data.<Photo>getParcelableArrayListExtra("photos");
            if (picked != null) {
                for (Photo photo : picked) {
                    addPhotoRow(photo.path);
                }
            }
            // Nothing picked and nothing picked before: there is nothing to add.
            if (photoPaths.isEmpty()) {
                finish();
            }
        }
    }

    private void addPhotoRow(String path) {
        // The path and its row are added together, so the row ends up at the same index as its
        // path.
        photoPaths.add(path);
        View row = LayoutInflater.from(this).inflate(R.layout.photo_upload_item, photosContainer, false);
        ((ImageView) row.findViewById(R.id.photo_upload_thumb)).setImageBitmap(ZDialog.decodeScaled(Uri.fromFile(new File(path)), this, 144, null, true));
        photosContainer.addView(row);
    }

    private void upload() {
        // The button does nothing until at least one photo is listed.
        if (photoPaths.isEmpty()) {
            return;
        }
        FeedFooter footer = new FeedFooter();
        // The new record's id names the upload and its notification; an id of 7 gives notification
        // 1007.
        int uploadId = UploadStore.insertEmptyRecord();
        footer.setUploadId(uploadId);
        footer.setNotificationId(1000 + uploadId); // as a review upload's, clear of the pushes' notifications (1, 100, 300, 911)
        footer.setRestaurantId(restaurantId);
        footer.setResName(restaurantName);
        footer.setTitle(restaurantName);
        footer.setSource(source);
        // Seconds since the epoch.
        footer.setTimestamp(System.currentTimeMillis() / 1000);
        ArrayList<ActivityResultData> uploads = new ArrayList<>();
        // Child i of the container is the row built for photoPaths.get(i). Captions are trimmed,
        // so a caption of only spaces becomes empty.
        for (int i = 0; i < photoPaths.size(); i++) {
            ActivityResultData upload = new ActivityResultData();
            upload.setFilePath(photoPaths.get(i));
            upload.restaurantId = restaurantId;
            upload.resName = restaurantName;
            upload.primaryText = ((EditText) photosContainer.getChildAt(i).findViewById(R.id.photo_upload_caption)).getText().toString().trim();
            uploads.add(upload);
            footer.getPhotos().add(new ReviewPhoto(photoPaths.get(i), "TYPE_DEVICE", "", "")); // the feed's upload card (FeedAdapter) shows these
        }
        footer.setUploads(uploads);
        // The request is stored before the service starts, and the screen closes right after with
        // RESULT_OK without waiting for the upload.
        UploadStore.saveRequest(footer);
        UploadManager2.startPhotoService(footer, this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paths, the restaurant and untrimmed captions are saved in row order, so caption i
        // belongs to the row that onCreate rebuilds from path i.
        outState.putStringArrayList("photo_paths", photoPaths);
        outState.putInt("res_id", restaurantId);
        outState.putString("res_name", restaurantName);
        ArrayList<String> captions = new ArrayList<>();
        for (int i = 0; i < photosContainer.getChildCount(); i++) {
            captions.add(((EditText) photosContainer.getChildAt(i).findViewById(R.id.photo_upload_caption)).getText().toString());
        }
        outState.putStringArrayList("photo_captions", captions);
    }

    /**
     * Each row's caption as it was typed: the rows' caption boxes share one id, so the views' own
     * saved state would give every row the last row's caption.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Row i gets caption i; the rows already exist because onCreate rebuilt them from the same
        // saved paths.
        ArrayList<String> captions = savedInstanceState.getStringArrayList("photo_captions");
        for (int i = 0; i < photosContainer.getChildCount(); i++) {
            ((EditText) photosContainer.getChildAt(i).findViewById(R.id.photo_upload_caption)).setText(captions.get(i));
        }
    }
}
