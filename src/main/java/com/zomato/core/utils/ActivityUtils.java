package com.zomato.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zomato.ui.android.R;
import com.zomato.ui.android.dialog.PermissionHelper;

/**
 * Checks on screens and runtime permissions.
 */
public class ActivityUtils {

    /** The request code of the camera permission asked by {@link #canUseCamera(Activity)}. */
    public static final int REQUEST_CODE_CAMERA = 4;

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && isActivityAlive(fragment.getActivity());
    }

    public static boolean isFragmentActive(android.support.v4.app.Fragment fragment) {
        return fragment != null && fragment.isAdded() && isActivityAlive(fragment.getActivity());
    }

    /** The fragment is still on a live screen, so results may be acted on. */
    public static boolean isSettingsReady(android.support.v4.app.Fragment fragment) {
        return isFragmentActive(fragment);
    }

    private static boolean granted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Activity activity) {
        return granted(activity, Manifest.permission.CAMERA);
    }

    public static boolean hasStoragePermission(Activity activity) {
        return granted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraAccess(Activity activity) {
        return hasCameraPermission(activity);
    }

    public static boolean hasStorageAccess(Activity activity) {
        return hasStoragePermission(activity);
    }

    /** Camera and storage are both granted (what a photo upload needs). */
    public static boolean hasPermissions(android.support.v4.app.Fragment fragment) {
        return hasCameraPermission(fragment.getActivity()) && hasStoragePermission(fragment.getActivity());
    }

    public static boolean isPermissionGranted(android.support.v4.app.Fragment fragment) {
        return hasPermissions(fragment);
    }

    public static boolean isCameraAvailable(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isStorageAvailable(Activity activity) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when a location permission is granted; otherwise asks for it (request code 3, which the
     * ordering screens' onRequestPermissionsResult answers) and returns false.
     */
    public static boolean checkLocationPermission(Activity activity) {
        if (checkLocationPermission((Context) activity) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        return false;
    }

    /** PackageManager.PERMISSION_GRANTED (0) when a location permission is granted, else PERMISSION_DENIED. */
    public static int checkLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    public static int checkPermission(Context context) {
        return checkLocationPermission(context);
    }

    /**
     * True when received text messages may be read; otherwise asks for the permission (request
     * code 1), first explaining why on the snackbar when the system suggests it, and returns false.
     */
    public static boolean ensureSmsPermission(final Activity activity, Snackbar snackbar) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
            snackbar.setText(R.string.permission_sms_message).setAction(android.R.string.ok, new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
        return false;
    }

    /**
     * True when the log file that goes with a support e-mail may be written; otherwise asks for
     * the storage permission (request code 5) and returns false.
     */
    public static boolean canSendEmail(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        return false;
    }

    /** The device services' status code (0 = available). */
    public static int getPlayServicesStatus(Activity activity) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    }

    /**
     * After a refusal: explains the permission and asks again, or offers the app's settings when
     * it was refused for good ({@link PermissionHelper#requestPermission}). The callers pass false
     * for {@code fromFragment}: the request is the activity's.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode, boolean showSettings, boolean fromFragment, PermissionHelper.PermissionCallback callback) {
        PermissionHelper.requestPermission(new PermissionRequest(permission, activity), activity, requestCode, showSettings, callback);
    }

    public static void handlePermissionDenied(Activity activity, String permission, int requestCode, boolean showSettings, boolean fromFragment, PermissionHelper.PermissionCallback callback) {
        requestPermission(activity, permission, requestCode, showSettings, fromFragment, callback);
    }

    /** Told when a screen asks the user for a permission, and of the snackbar that explains it. */
    public interface PermissionEventListener {
        void onPermissionAsked();

        void onSnackbarShown();

        void onSnackbarActionButtonClicked();
    }

    /** A screen that can open the location picker. */
    public interface LocationSelectionListener {
        void startLocationSelectionFragment(String source, String callSource);
    }

    /** Told of the location snackbar (shown while the location is off) and its action. */
    public interface LocationCallbacks {
        void onSnackbarActionButtonClicked();

        void onSnackbarShown();
    }

    /**
     * True when the camera permission is granted; otherwise asks for it (request code
     * {@link #REQUEST_CODE_CAMERA}) and returns false.
     */
    public static boolean canUseCamera(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        return false;
    }

    /**
     * A runtime permission the user refused, with the texts that explain why the app needs it.
     */
    public static class PermissionRequest {

        private final String permission;
        private final Activity activity;

        public PermissionRequest(String permission, Activity activity) {
            this.permission = permission;
            this.activity = activity;
        }

        public String getPermission() {
            return permission;
        }

        /**
         * Refused with "don't ask again": not granted, and the system no longer shows its prompt.
         */
        public boolean isAlwaysDenied() {
            return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        public String getTitle() {
            return activity.getString(texts()[0]);
        }

        public String getMessage() {
            return activity.getString(texts()[1]);
        }

        private int[] texts() {
            if (Manifest.permission.CAMERA.equals(permission)) {
                return new int[]{R.string.permission_camera_title, R.string.permission_camera_message};
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                return new int[]{R.string.permission_storage_title, R.string.permission_storage_message};
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                return new int[]{R.string.permission_location_title, R.string.permission_location_message};
            } else if (Manifest.permission.CALL_PHONE.equals(permission) || Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                return new int[]{R.string.permission_phone_title, R.string.permission_phone_message};
            } else if (Manifest.permission.READ_SMS.equals(permission) || Manifest.permission.RECEIVE_SMS.equals(permission)) {
                return new int[]{R.string.permission_sms_title, R.string.permission_sms_message};
            }
            return new int[]{R.string.permission_contacts_title, R.string.permission_contacts_message};
        }
    }
}
