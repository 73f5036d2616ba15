/*
 * Hosts either the gallery picker (fragment type 101) or the crop screen (102) in a FrameLayout
 * built in code, and turns the fragment's answer into this activity's result. The gallery path
 * returns image paths and the merged Photo list. The crop path returns the cropped image path, or
 * RESULT_CANCELED. Fragments are added only on first creation. Their callbacks are not restored
 * with them, so onRestoreInstanceState attaches new callbacks to the restored instances.
 */
package com.application.zomato.upload.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.zomato.logging.CrashReporter;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.util.ArrayList;

public class GenericPhotoFragmentHolderActivity extends BaseAppCompactActivity {

	private FrameLayout container;

	private ArrayList<Photo> selectedPhotos;
	/**
	 * Read from the extras in onCreate and passed on in the gallery fragment's arguments.
	 */
	private boolean hideGallery  = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		container = new FrameLayout(this);
		// This id is both where the fragments are added and where onBackPressed looks them up.
		container.setId(R.id.content_view_id);
		setContentView(container, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		Bundle extras = getIntent().getExtras();

		if (extras == null) {
			// Without extras the activity finishes at once, with no result set.
			finish();
		} else {
			// getInt returns 0 if the key is missing. No case matches 0, so the container then
			// stays empty.
			int fragmentType = extras.getInt("EXTRA_FRAGMENTTYPE");
			String source = "";
			if (extras.containsKey("photo_upload_source"))
				source = extras.getString("photo_upload_source");
			if(extras.containsKey("EXTRA_HIDEGALLERY"))
				hideGallery = getIntent().getExtras().getBoolean("EXTRA_HIDEGALLERY");

			// After recreation the fragment manager restores the fragments itself; adding them
			// again would stack duplicates.
			if (savedInstanceState == null) {
				//region choose fragmentType
				switch (fragmentType) {
					case 101:
						addGalleryFragment(source);
						break;
					case 102:
						addCropFragment(source);
						break;
				}
				//endregion
			}
		}
	}



	@Override
	public void onBackPressed() {
		BaseFragment fragment = (BaseFragment) (getSupportFragmentManager().findFragmentById(R.id.content_view_id));
		// Back acts when there is no fragment or the current fragment reports no content; a
		// fragment answering true consumes the press.
		if (fragment == null || !fragment.hasContent()) {
			// Pops a back stack entry if there is one; otherwise the default back handling runs.
			if (!getSupportFragmentManager().popBackStackImmediate()) {
				super.onBackPressed();
			}
		}
	}

	public void goBack(View view) {
		// Cancels with RESULT_CANCELED and no data intent.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle paramBundle) {
		super.onRestoreInstanceState(paramBundle);

		try {
			// Each restored fragment is cast to BaseFragment. Any other fragment type throws; the
			// error is caught and logged, and the loop stops.
			if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
				for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
					BaseFragment fragment = ((BaseFragment) getSupportFragmentManager().getFragments().get(i));


					if (fragment instanceof GalleryFragment) {
						setGalleryListener((GalleryFragment) fragment);
					}
					// the crop screen's Done and Cancel answer through its callback as well
					if (fragment instanceof CropFragment) {
						setCropListener((CropFragment) fragment);
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes a marker before super saves the rest of the state.
		outState.putBoolean("savedState", true);
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

//region gallery

	private GalleryFragment createGalleryFragment() {

		GalleryFragment fragment = new GalleryFragment();
		Bundle args = new Bundle();
		// Photos picked earlier, sent as "EXTRA_SELECTEDPHOTOS", are passed to the gallery as
		// "EXTRA_SELECTEDIMAGES", or null if absent.
		args.putParcelableArrayList("EXTRA_SELECTEDIMAGES", getIntent().hasExtra("EXTRA_SELECTEDPHOTOS") ? getIntent().getParcelableArrayListExtra("EXTRA_SELECTEDPHOTOS") : null);
		// The picture limit defaults to 10 when "EXTRA_PICTURELIMIT" is missing.
		args.putInt("EXTRA_GALLERYPICTURELIMIT", getIntent().getExtras().getInt("EXTRA_PICTURELIMIT", 10));
		args.putBoolean("EXTRA_HIDEGALLERY", hideGallery);
		fragment.setArguments(args);
		return fragment;
	}

	private void addGalleryFragment(String source) {
		try {
			// The gallery is added only with both storage and camera permission; otherwise the
			// activity stays open with an empty container.
			if (ActivityUtils.hasStoragePermission(this) && ActivityUtils.hasCameraPermission(this)) {
				GalleryFragment fragment = createGalleryFragment();
				setGalleryListener(fragment);
				Bundle args = new Bundle();
				// Adds the source to the arguments built in createGalleryFragment instead of
				// replacing them.
				if (fragment.getArguments() != null) {
					args = fragment.getArguments();
				}
				args.putString("photo_upload_source", source);
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction().add(R.id.content_view_id, fragment).commit();
			}
		} catch (Exception exception) {
			CrashReporter.logException(exception);
		}
	}

	private void setGalleryListener(GalleryFragment fragment) {

		fragment.setCallback(new GalleryFragment.GalleryCallback() {
			@Override
			public void onPhotosSelected(boolean returnResult, final ArrayList<Photo> photos) {
				try {
					getSupportFragmentManager().popBackStack();
				}catch (Exception e){
					CrashReporter.logException(e);
				}
				// When returnResult is false, only the back stack is popped and the activity stays
				// open.
				if (returnResult) {
					if (selectedPhotos == null) {
						selectedPhotos = new ArrayList<Photo>();
					}
					// Merges by id while keeping order: already selected {3,5} plus picks {5,7}
					// gives {3,5,7}.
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

					Intent i = new Intent();
					Bundle extras = new Bundle();
					// The result carries both the path list and the merged Photo list.
					extras.putStringArrayList("EXTRA_IMAGEPATHS", imagePaths);
					extras.putParcelableArrayList("EXTRA_SELECTEDPHOTOS", selectedPhotos);
					i.putExtras(extras);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}
	//endregion

//region crop

	private void addCropFragment(String source) {
		try {
			CropFragment fragment = new CropFragment();
			Bundle args = new Bundle();
			// The input image path is read from "EXTRA_IMAGEPATHS" as a single string.
			args.putString("imagePath", getIntent().getExtras().getString("EXTRA_IMAGEPATHS"));
			args.putString("photo_upload_source", source);
			fragment.setArguments(args);
			fragment.setCallback(new CropFragment.CropCallback() {
				@Override
				public void onCropDone(boolean success, String croppedImagePath, String resizedImagePath) {
					getSupportFragmentManager().popBackStack();
					if (success) {
						Intent i = new Intent();
						Bundle extras = new Bundle();
						// The cropped path goes back under the same key that carried the input
						// path; the resized path is not returned.
						extras.putString("EXTRA_IMAGEPATHS", croppedImagePath);
						i.putExtras(extras);
						setResult(RESULT_OK, i);
						finish();
					} else {
						setResult(RESULT_CANCELED, new Intent());
						finish();
					}
				}
			});
			getSupportFragmentManager().beginTransaction().add(R.id.content_view_id, fragment).commit();
		} catch (Throwable e) {
			CrashReporter.logException(e);
		}
	}
	//endregion

	/** The callback that addCropFragment gives the crop screen, given again to one restored with this screen. */
	private void setCropListener(CropFragment fragment) {
		fragment.setCallback(new CropFragment.CropCallback() {
			@Override
			public void onCropDone(boolean success, String croppedImagePath, String resizedImagePath) {
				// Gives the same outcome as the callback in addCropFragment: the cropped path with
				// RESULT_OK, or an empty intent with RESULT_CANCELED.
				getSupportFragmentManager().popBackStack();
				Intent i = new Intent();
				if (success) {
					i.putExtra("EXTRA_IMAGEPATHS", croppedImagePath);
				}
				setResult(success ? RESULT_OK : RESULT_CANCELED, i);
				finish();
			}
		});
	}

}
