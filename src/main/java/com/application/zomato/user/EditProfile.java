/*
 * Lets the user edit their profile's name, phone, bio, city and handle, and add, change or remove
 * the profile photo. Intent extras fill the fields and the stored originals. The toolbar's Done
 * runs proceed, which validates, compares with the originals and hands changed values to
 * UploadManager2. Results come back through onUploadFinished, which is registered as a listener in
 * onCreate and removed in onDestroy: operation 1001 is the edit and 1002 is the photo removal. On
 * success the cached user data is rewritten and published, and after an edit the screen finishes
 * two seconds later with result 601. Photos go from the picker (request 850) to cropping (request
 * 750), and a crop result of 701 refreshes the avatar.
 */
package com.application.zomato.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.activities.CropPicture;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.UserData;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.settings.state.UserProfileObservable;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.photos.GenericPhotoFragmentHolderActivity;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.CollectionViews.ZBottomSheetHouse;
import com.zomato.ui.android.EditTexts.ZEditText;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EditProfile extends ZToolBarActivityWithAeroBar implements UploadListener {

	/**
	 * Runs the two-second delayed dismiss and finish tasks; onDestroy calls shutdownNow on it,
	 * which drops any task still pending.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	/**
	 * The city id sent with an edit; it starts from the intent extra (0 when absent) and is
	 * replaced by the SelectCity result.
	 */
	private int cityId;
	private String city;
	private int screenWidth;
	/**
	 * thumbExists and mThumbUrl drive updateAvatar: the URL chooses between the remote image and
	 * the default drawable, and the flag chooses the add or edit label that performAction reads
	 * back.
	 */
	private boolean thumbExists;
	private String mThumbUrl;
	private boolean finishOnSuccess = true;
	private LinearLayout loadingLayout, failureLayout, successLayout;
	private ZBottomSheetHouse mBottomSheet;
	/**
	 * The plain fields hold the last saved values that hasChanges compares against; the new*
	 * fields are read in saveChanges and copied over the plain ones only when the upload succeeds.
	 */
	private String newHandle = "";
	private String originalName, phone, bio, newName, newPhone, newBio, editSuccessMessage, vanityUrl, newCity;
	String triggerPage;
	private String removedMessage;
	private TextView successSubtitle;
	SharedPreferences preferences;
	/**
	 * Set after a successful edit, so hasChanges then reports nothing and a later Done simply
	 * closes the screen.
	 */
	private boolean saved = false;
	/**
	 * One dialog is shared by the edit and removal flows; its loading, success and failure panels
	 * are shown or hidden for each operation.
	 */
	private Dialog resultDialog;
	private ZTextView actionText;
	private ZImageView userImage;
	private View photoMask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated first, because loadIntentData and setupLayout look up its
		// views.
		setContentView(R.layout.edit_profile);

		// SET SCREEN WIDTH
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		removedMessage = getResources().getString(R.string.profile_picture_successful_removed);

		preferences = AppPreferences.getPreferences();

		// GET USER INFORMATION
		loadIntentData();


		editSuccessMessage = getResources().getString(R.string.edit_profile_successful);

		// INIT PROGRESS DIALOG
		resultDialog = new Dialog(this, R.style.Dialog);
		resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resultDialog.setContentView(R.layout.resultdialog);
		successLayout = (LinearLayout) resultDialog
				.findViewById(R.id.Success);
		loadingLayout = (LinearLayout) resultDialog
				.findViewById(R.id.Loading);
		failureLayout = (LinearLayout) resultDialog
				.findViewById(R.id.Failure);
		successSubtitle = (TextView) resultDialog
				.findViewById(R.id.Success_Subtitle);

		// Only the failure panel is hidden here; removePicture and saveChanges reveal the loading
		// panel before showing the dialog.
		failureLayout.setVisibility(View.GONE);


		// SETUP TOOLBAR
		setUpToolbar();

		// SETUP LAYOUT
		setupLayout();

		// Tapping the success or failure panel closes the dialog without waiting for the delayed
		// dismiss.
		successLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});

		failureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});

		// Without this registration the upload results for this screen would never reach
		// onUploadFinished.
		UploadManager2.addListener(this);

        AnalyticsTracker.track("Edit Profile load", triggerPage, "", "", "passive");
	}

	public void openPhotoPickerIfPermitted() {
		if (ActivityUtils.hasCameraPermission(this) && ActivityUtils.hasStoragePermission(this)) {
			openPhotoPicker();
		} else {
			// The missing ones are asked for here; the answer comes back under code 4, whose first refusal is explained.
			ActivityCompat.requestPermissions(this, ActivityUtils.hasCameraPermission(this) ? new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}
					: new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
		}
	}

	/**
	 * Asks for at most one picture; the chosen path comes back under request 850 and goes on to
	 * cropping.
	 */
	private void openPhotoPicker() {
		Intent intent= new Intent(EditProfile.this, GenericPhotoFragmentHolderActivity.class);
		intent.putExtra("EXTRA_PICTURELIMIT", 1);
		intent.putExtra("photo_upload_source", "edit_profile_page");
		intent.putExtra("EXTRA_FRAGMENTTYPE", 101);
		startActivityForResult(intent, 850);
	}

	public void editCity(View v) {
		// Passes the current cityId to the city picker, and its answer is handled under the same
		// request code in onActivityResult.
		Intent i = new Intent(this, SelectCity.class);
		i.putExtra("REQUEST_CODE", SelectCity.REQUEST_CODE);
		i.putExtra("city_id", cityId);
		startActivityForResult(i, SelectCity.REQUEST_CODE);
	}


	public void showRemovePictureDialog() {
		// Asks for confirmation; only the positive button starts the removal, and cancel just
		// closes the dialog.
		new CustomDialog.Builder(this)
				.setTitle(R.string.remove_picture)
				.setMessage(R.string.logout_confirm)
				.setPositiveButtonText(R.string.remove_picture)
				.setNegativeButtonText(R.string.dialog_cancel)
				.setDialogClickListener(new CustomDialog.DialogClickListener() {
					@Override
					public void onPositiveButtonClicked(CustomDialog dialog) {
						dialog.dismiss();
						removePicture();
					}

					@Override
					public void onNegativeButtonClicked(CustomDialog dialog) {
						dialog.dismiss();
					}
				})
				.show();
	}

	public void removePicture() {

		// The loading panel is shown and the removal started; its outcome arrives as operation
		// 1002 in onUploadFinished.
		loadingLayout.setVisibility(View.VISIBLE);
		UploadManager2.removeProfilePicture();

		resultDialog.show();
	}



	private void loadIntentData() {
		// Missing city or phone extras become empty strings, so they match empty fields in
		// hasChanges; name and bio are kept exactly as the intent gives them.
		Intent intent = getIntent();
		originalName = intent.getStringExtra("name");

		city = intent.getStringExtra("city") != null ? intent.getStringExtra("city") : "";
		phone = intent.getStringExtra("phone") != null ? intent.getStringExtra("phone") : "";
		bio = intent.getStringExtra("bio");
		thumbExists = intent.getBooleanExtra("thumb_exists", false);
		mThumbUrl = intent.getStringExtra("thumb_url");
		cityId = intent.getIntExtra("city_id", 0);
		// A missing vanity_url or trigger_page key is stored as an empty string.
		if (intent.getExtras().containsKey("vanity_url")) {
			vanityUrl = intent.getStringExtra("vanity_url");
		} else
			vanityUrl = "";

		if (intent.getExtras().containsKey("trigger_page")) {
			triggerPage = intent.getStringExtra("trigger_page");
		} else
			triggerPage = "";


		EditText mNameView = (EditText) findViewById(R.id.edit_username);
		mNameView.setText(originalName);
		// Places the cursor after the last character of the name.
		mNameView.setSelection(mNameView.getText().length());
		((ZEditText) findViewById(R.id.edit_phonenumber)).setText(phone);
		((ZEditText) findViewById(R.id.edit_bio)).setText(bio);
		((ZTextView) findViewById(R.id.edit_city)).setText(city);
		((ZEditText) findViewById(R.id.edit_handle)).setText(vanityUrl);

		actionText = (ZTextView)findViewById(R.id.tv_action_text);

		userImage = (ZImageView) findViewById(R.id.user_snippet_image);
		// actionText must be found first, because updateAvatar sets its label.
		updateAvatar();

		photoMask = findViewById(R.id.user_photo_mask);
		// Gives the mask the same square size as the avatar width dimension, so it covers the
		// image.
		photoMask.getLayoutParams().height = (int)getResources().getDimension(R.dimen.zimageview_user_width);
		photoMask.getLayoutParams().width = (int)getResources().getDimension(R.dimen.zimageview_user_width);

		SpannableString ss1=  new SpannableString(getResources().getString(R.string.edit_name_uppercase));
		SpannableString ss2=  new SpannableString("*");
		// The label text is followed by a space and a "*" coloured with the feedback red, which
		// marks the name as required.
		ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.z_red_feedback)), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharSequence cs = TextUtils.concat(ss1, " ", ss2);

		((ZTextView) findViewById(R.id.tv_edit_name)).setText(cs);
	}

	private void updateAvatar() {
		// A non-blank URL is loaded, and otherwise the default avatar drawable is shown. The label
		// is chosen on its own from thumbExists.
		if (!StringUtils.isBlank((CharSequence) mThumbUrl)) {
			loadImageUrl(mThumbUrl);
		} else {
			loadDrawable(R.drawable.zavatar);
		}
		if (thumbExists) {
			actionText.setText(getResources().getString(R.string.edit_photo));
		} else {
			actionText.setText(getResources().getString(R.string.add_photo));
		}
	}

	private void setupLayout() {
		mBottomSheet = (ZBottomSheetHouse) findViewById(R.id.root_bottom_sheet_layout);

		// SETS PADDING ON MESSAGE IN RESULT DIALOG
		successSubtitle.setPadding(screenWidth / 20, 0, screenWidth / 20, 0);
		failureLayout.findViewById(R.id.Failure_Subtitle)
				.setPadding(screenWidth / 20, 0, screenWidth / 20, 0);

	}

	// THIS CHECKS FOR CHANGES AND PROCEEDS TO SAVE THEM. IF NO CHANGES IT
	// CLOSES THE SCREEN
	private void proceed() {
		// The keyboard is hidden first. An invalid name stops here after its toast, and a valid
		// but unchanged form closes the screen.
		hideKeyboard();
		if (isNameValid()) {
			if (hasChanges())
				saveChanges();
			else
				onBackPressed();
		}
	}


	public boolean isNameValid() {
		boolean isNameValid = true;
		ZEditText mNameEdit = (ZEditText) findViewById(R.id.edit_username);
		String error = "";
		// Only an exactly empty string is rejected, so a name of spaces passes.
		if (mNameEdit.getText().toString().equals("")) {
			error = getResources().getString(R.string.name_cant_blank);
			isNameValid = false;
		}

		if (!error.equals("")) {
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		}

		return isNameValid;
	}

	// SAVES CHANGES MADE (CALLED FROM PROCEED())
	public void saveChanges() {
		// Each field is read into the new* fields, so onUploadFinished can adopt them once the
		// server accepts them.
		loadingLayout.setVisibility(View.VISIBLE);

		newName = ((ZEditText) findViewById(R.id.edit_username)).getText().toString();
		newPhone = ((ZEditText) findViewById(R.id.edit_phonenumber)).getText().toString();
		newBio = ((ZEditText) findViewById(R.id.edit_bio)).getText().toString();
		newCity = ((ZTextView) findViewById(R.id.edit_city)).getText().toString();
		newHandle = ((ZEditText) findViewById(R.id.edit_handle)).getText().toString();

		// The name is stored only once the upload reports success.

		int mCityId = cityId;

		AppUtils.logDebug("editprofile", "bio in saveChangesApiCall is " + newBio);
		AppUtils.logDebug("editprofile", "city in saveChangesApiCall is " + newCity + ", " + cityId);
		// The values are passed by position: name, phone, bio, city name, city id as text, then
		// handle.
		UploadManager2.editProfile(new String [] {newName, newPhone, newBio, newCity, Integer.toString(mCityId), newHandle});

		resultDialog.show();

	}

	// CHECKS FOR CHANGES TO BE SAVED. CALLED FROM PROCEED()
	public boolean hasChanges() {
		// Returns true at the first field whose text differs from its stored original. The city is
		// compared by its displayed name, not by cityId.
		if (saved)
			return false;
		if (!((ZEditText) findViewById(R.id.edit_username)).getText().toString()
				.equals(originalName)) {
			return true;
		}

		if (!((ZEditText) findViewById(R.id.edit_phonenumber)).getText().toString()
				.equals(phone)) {
			return true;
		}

		if (!((ZEditText) findViewById(R.id.edit_bio)).getText().toString().equals(bio)) {
			return true;
		}

		if (!((ZTextView) findViewById(R.id.edit_city)).getText().toString()
				.equals(city)) {
			return true;
		}
		if (!((ZEditText) findViewById(R.id.edit_handle)).getText().toString()
				.equals(vanityUrl)) {
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.logDebug("editprofile oAr", requestCode + ".");
		if (requestCode == SelectCity.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// A result without extras leaves both the city id and the shown name unchanged.
				if(data!=null && data.getExtras()!=null) {
					Bundle bundle = data.getExtras();
					cityId = bundle.getInt("city_id");
					((ZTextView) findViewById(R.id.edit_city)).setText(bundle.getString("city_name"));
				}
			}
		} else if (requestCode == 850) {
			if (resultCode == Activity.RESULT_OK) {
				// Only the first picked path is cropped, and an empty or missing list ends the
				// flow.
				final ArrayList<String> imagePaths = data.getStringArrayListExtra("EXTRA_IMAGEPATHS");

				if (imagePaths != null && imagePaths.size() > 0) {
					Intent cropIntent = new Intent(this, CropPicture.class);
					cropIntent.putExtra("imagePath", imagePaths.get(0));
					startActivityForResult(cropIntent, 750);
				}
			}
		} else if (requestCode == 750) {
			// Crop result 701 carries the new thumbnail URL and flag. The avatar is refreshed, the
			// cached user is rewritten, and the same data is set as this screen's result for its
			// caller.
			if (resultCode == 701) {
				Bundle bundle = data.getExtras();
				mThumbUrl = bundle.getString("thumbUrl");
				thumbExists = bundle.getBoolean("thumbExists");
				updateAvatar();

				saveUserData();
				setResult(701, data);
			}
		}
	}

	public void performAction(View view) {
		// When the label reads as the add-photo text (ignoring case), the picker opens directly;
		// an edit label or an empty label opens the options sheet.
		if (actionText != null && actionText.getText().toString().trim().length() > 0) {
			if (actionText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.add_photo))) {
				openPhotoPickerIfPermitted();
			} else {
				showBottomSheet();
			}
		} else {
			showBottomSheet();
		}
	}

	private void showBottomSheet() {
		hideKeyboard();

		try {
			Handler handler = new Handler();
			// The sheet is built 200 ms after the keyboard is hidden. Any open sheet is closed
			// first and the status bar turns black while the new one shows.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideBottomSheet();
					UiUtils.setStatusBarColor(EditProfile.this, R.color.color_absolute_black);
					mBottomSheet.setActive(true);
					final View bottomSheetView = LayoutInflater.from(EditProfile.this).inflate(R.layout.user_profile_bottom_sheet_layout, mBottomSheet, false);
					View blankView = bottomSheetView.findViewById(R.id.blank_view);
					if (bottomSheetView != null) {
						blankView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								hideBottomSheet();
							};
						});
					}
					mBottomSheet.showSheet(bottomSheetView);

					// Delete opens the removal confirmation, closes the sheet and restores the
					// dark primary status bar colour.
					bottomSheetView.findViewById(R.id.bottom_delete_photo).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showRemovePictureDialog();
							mBottomSheet.hideSheet();
							UiUtils.setStatusBarColor(EditProfile.this, R.color.color_primary_dark);
						}
					});
					// Change goes through the permission check before the picker opens.
					bottomSheetView.findViewById(R.id.bottom_change_photo).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openPhotoPickerIfPermitted();
							mBottomSheet.hideSheet();
							UiUtils.setStatusBarColor(EditProfile.this, R.color.color_primary_dark);
						}
					});
					bottomSheetView.findViewById(R.id.bottom_cancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mBottomSheet.hideSheet();
							UiUtils.setStatusBarColor(EditProfile.this, R.color.color_primary_dark);
						}
					});
				}
			}, 200);
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}

	private void hideBottomSheet() {
		// Does nothing when no sheet is showing, so it is safe to call before every new sheet.
		if (mBottomSheet.isSheetShowing()) {
			mBottomSheet.hideSheet();
			UiUtils.setStatusBarColor(this, R.color.color_primary_dark);
		}
	}

	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		// Closes without saving; the caller receives whatever result was set last, such as 701
		// after a crop.
		finish();
	}


	void finishAfterDelay() {
		// Two seconds after a successful edit the dialog is closed and, when finishOnSuccess is
		// set, the screen finishes with result 601.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				resultDialog.dismiss();
				if(finishOnSuccess) {
					// Copies every launch extra and then overwrites name and phone with the values
					// just saved in onUploadFinished.
					setResult(601, new Intent().putExtras(getIntent()).putExtra("name", originalName).putExtra("phone", phone));
					finish();
				}
			}
		};
		executor.schedule(r, 2, TimeUnit.SECONDS);
	}



	void dismissResultAfterDelay() {
		// Only closes the dialog and leaves the screen open; it is used after a failed edit and
		// after a successful removal.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				resultDialog.dismiss();
			}
		};
		executor.schedule(r, 2000, TimeUnit.MILLISECONDS);
	}

	// SETUP TOOL BAR LAYOUT
	private void setUpToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		String title = ResourceUtils.getString3(R.string.settings_edit_profile);
		String action = ResourceUtils.getString3(R.string.done);
		// The toolbar's action text runs proceed, which is the only path to saving.
		setUpActionBarFromXmlWithStringAction(toolbar, title, action, new OnClickListener() {
			@Override
			public void onClick(View view) {
				proceed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before teardown so later upload callbacks don't reach this
		// screen, and pending delayed tasks are cancelled.
		UploadManager2.removeListener(this);
		executor.shutdownNow();
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The toolbar's up arrow behaves exactly like back.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;

		}
		return result;
	}

	@Override
	public void onUploadFinished(int operation, int entityId, int entityRowID, Object entity,
			int entityCount, boolean status, String message) {
		switch (operation) {
			case 1001:
				try {
					AppUtils.logDebug("editprofile", "uploadFinished, status = " + status);
					// On success the originals take the submitted values, so hasChanges compares
					// against what was saved. The name also goes into preferences under
					// "username", the cached user is updated and the screen finishes after two
					// seconds.
					if(status == true) {
						finishOnSuccess = true;
						loadingLayout.setVisibility(View.GONE);
						failureLayout.setVisibility(View.GONE);
						successLayout.setVisibility(View.VISIBLE);
						successSubtitle.setText(editSuccessMessage);
						originalName = newName;
						preferences.edit().putString("username", newName).commit();
						phone = newPhone;
						bio = newBio;
						vanityUrl = newHandle;
						city = newCity;
						AppUtils.logDebug("editprofile", "status - true, callback, mBio is " + newBio);
						saveUserData();
						finishAfterDelay();
						saved = true;
					} else {
						// On failure the entity is read as an Intent whose "message" extra fills
						// the failure subtitle. The originals stay unchanged, so a retry still
						// sees the edits as changes.
						Intent result = (Intent) entity;
						finishOnSuccess = true;
						loadingLayout.setVisibility(View.GONE);
						successLayout.setVisibility(View.GONE);
						failureLayout.setVisibility(View.VISIBLE);
						((TextView) failureLayout.findViewById(R.id.Failure_Title))
								.setTag(R.string.ERROR);
						((TextView) failureLayout.findViewById(R.id.Failure_Subtitle))
								.setText(result.getStringExtra("message"));
						dismissResultAfterDelay();
					}
				} catch (Exception e) {
				}
				break;

			// A successful removal clears the URL and the flag, so updateAvatar shows the default
			// drawable and the add-photo label; the screen stays open.
			case 1002:

				try {
					if(status) {
						finishOnSuccess = true;
						loadingLayout.setVisibility(View.GONE);
						successLayout.setVisibility(View.VISIBLE);
						successSubtitle.setText(removedMessage);
						dismissResultAfterDelay();
						mThumbUrl = "";
						thumbExists = false;
						updateAvatar();
					} else {
						// A failed removal leaves the failure panel up until the user taps it.
						loadingLayout.setVisibility(View.GONE);
						successLayout.setVisibility(View.GONE);
						failureLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
				break;

			default:
				break;
		}
	}

	// STORES THE EDITED DETAILS IN THE CACHED USER DATA
	private void saveUserData() {
		// Fetches the current user, overwrites its fields from this screen's state and caches it
		// under the fetcher's URL for 86400 seconds, which is one day, then publishes it to
		// observers. A null user or a failed load changes nothing.
		new UserDetailsFetcher(new UserDetailsFetcher.UserDetailsCallback() {
			@Override
			public void onUserLoaded(UserData user) {
				if (user != null) {
					user.setName(originalName);
					user.setBio(bio);
					user.setVanityUrl(vanityUrl);
					user.setPhone(phone);
					user.setCity(city);
					user.setCityId(cityId);
					user.setThumbExists(thumbExists);
					user.setThumbImage(mThumbUrl);
					RequestCache.putInCache(UserDetailsFetcher.getUrl(), user, "UserData", 86400);
					UserProfileObservable.getInstance().publishUserProfile(user);
				}
			}

			@Override
			public void onLoadFailed() {
			}
		}).execute();
	}

	@Override
	public void onUploadStarted(int operation, int entityId, String statusMessage, Object entity) {

	}

	private void loadImageUrl(String imageUrl) {
		ImageLoader.loadImage(userImage, null, imageUrl);
	}

	private void loadDrawable(int resourceId) {
		String url = "drawable://" + resourceId;
		ImageLoader.loadImage(userImage, null, url);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 4) {
			// When every requested permission is granted, both are checked again before the picker
			// opens. Otherwise the first denied one is handed to PermissionHelper, and an empty
			// result list falls back to index 0. For example, results of [GRANTED, DENIED] pick
			// index 1, the storage permission.
			if (grantResults.length > 0 && firstDeniedIndex(grantResults) < 0) {
				if (ActivityUtils.hasCameraPermission(this) && ActivityUtils.hasStoragePermission(this)) {
					openPhotoPicker();
				}
			} else {
				if(permissions.length >0) {
					ActivityUtils.PermissionRequest permissionRequest = new ActivityUtils.PermissionRequest(permissions[Math.max(firstDeniedIndex(grantResults), 0)], this);
					PermissionHelper.requestPermission(permissionRequest, this, requestCode, true, null);
				}
			}
		} else if (requestCode == 5) {
			// Request 5 looks only at the first result and the first permission.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (ActivityUtils.hasCameraPermission(this) && ActivityUtils.hasStoragePermission(this)) {
					openPhotoPicker();
				}
			} else {
				if(permissions.length >0) {
					ActivityUtils.PermissionRequest permissionRequest = new ActivityUtils.PermissionRequest(permissions[0], this);
					PermissionHelper.requestPermission(permissionRequest, this, requestCode, true, null);
				}
			}
		}
	}

	/**
	 * Returns -1 when every entry is granted, and also for an empty array.
	 */
	private int firstDeniedIndex(int[] grantResults) {
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				return i;
			}
		}
		return -1;
	}

	private void hideKeyboard() {
		// Any error while hiding the keyboard is logged and not thrown, so callers go on with
		// their flow.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}
}
