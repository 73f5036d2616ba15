/*
 * Lets the user pick photos in a gallery screen and returns them to the caller as an activity
 * result. onCreate reads a bundle from the "BUNDLE" extra, and that same bundle becomes the
 * gallery fragment's arguments. When the fragment reports a selection, the picks are merged into
 * selectedPhotos without duplicate ids. The list is then returned under "photos", and the activity
 * finishes.
 */
package com.application.zomato.upload.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.application.zomato.R;
import com.application.zomato.tracking.EventTracker;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.util.ArrayList;

public class AddPhotoActivity extends AppCompatActivity {

	/**
	 * Null until the first selection arrives; getSelectedPhotos returns a fresh empty list in that
	 * case.
	 */
	private ArrayList<Photo> selectedPhotos;
	Bundle intentBundle = null;
	int restId;
	String restName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_photo_activity_layout);

		// The caller must put a bundle under "BUNDLE"; the next two lines read from it without a
		// null check.
		intentBundle = getIntent().getBundleExtra("BUNDLE");
		restId = intentBundle.getInt("REST_ID");
		restName = intentBundle.getString("REST_NAME");

		setupFragment();
		UiUtils.setStatusBarColor(this, R.color.color_darkest_grey);
	}

	private void setupFragment() {
		showGalleryFragment();
	}

	private GalleryFragment createGalleryFragment() {

		GalleryFragment fragment = new GalleryFragment();
		if (intentBundle != null) {
			// The bundle passed to the gallery still carries REST_ID and REST_NAME, with the
			// picture limit of 10 added.
			intentBundle.putInt("EXTRA_GALLERYPICTURELIMIT", 10);
		}

		fragment.setArguments(intentBundle);
		setGalleryListener(fragment);
		return fragment;
	}

	private void showGalleryFragment() {
		GalleryFragment fragment = createGalleryFragment();
		setGalleryListener(fragment);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_view_id, fragment, GalleryFragment.class.getSimpleName()).commit();
		getSupportActionBar().hide();
	}

	@Override
	public void onBackPressed() {
		// Back still reports RESULT_OK but with no data intent, so the caller finds no "photos"
		// extra.
		setResult(RESULT_OK, null);
		finish();
	}

	private void setGalleryListener(GalleryFragment fragment) {

		fragment.setCallback(new GalleryFragment.GalleryCallback() {
			@Override
			public void onPhotosSelected(boolean returnResult, final ArrayList<Photo> photos) {
				getSupportFragmentManager().popBackStack();
				// If returnResult is false or photos is null, only the back stack is popped and
				// the activity stays open.
				if (returnResult && photos != null) {
					if (selectedPhotos == null) {
						selectedPhotos = new ArrayList<>();
					}
					// Merges by id while keeping order: selected {3,5} plus picks {5,7} gives
					// {3,5,7}.
					for (Photo img : photos) {
						Boolean alreadyExists = false;
						for (Photo preSelectedImg : selectedPhotos) {
							if (img.id == preSelectedImg.id) {
								alreadyExists = true;
								break;
							}
						}
						if (!alreadyExists) {
							selectedPhotos.add(img);
						}
					}
					ArrayList<String> imagePaths = new ArrayList<>();
					for (Photo photo : selectedPhotos) {
						imagePaths.add(photo.path);
					}
					EventTracker.trackEvent(AddPhotoActivity.this, "PhotoUploadFlow", "TookPhoto", "show a list of photos");

					returnPhotos(selectedPhotos);
					finish();
				}
			}
		});
	}

	private void returnPhotos(ArrayList<Photo> photos) {

		Intent returnIntent = new Intent();
		// The caller reads the list under "photos" and tells this screen apart by "ActivityName".
		returnIntent.putParcelableArrayListExtra("photos", photos);
		returnIntent.putExtra("ActivityName", AddPhotoActivity.class.getSimpleName());
		setResult(RESULT_OK, returnIntent);
		finish();
	}


	public ArrayList<Photo> getSelectedPhotos() {
		if (selectedPhotos == null) {
			return new ArrayList<>();
		}
		// Returns the live list itself, not a copy.
		return selectedPhotos;
	}
}
