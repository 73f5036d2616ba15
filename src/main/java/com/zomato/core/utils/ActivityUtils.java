package com.zomato.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zomato.ui.android.R;

/**
 * Checks on screens and runtime permissions.
 */
public class ActivityUtils {

    /** The request code of the camera permission asked by {@link #canUseCamera(Activity)}. */
    public static final int REQUEST_CODE_CAMERA = 4;

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && isActivityAlive(fragment.getActivity());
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

    /**
     * The fine location permission's state: PackageManager.PERMISSION_GRANTED (0) when granted.
     */
    public static int checkPermission(android.content.Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
