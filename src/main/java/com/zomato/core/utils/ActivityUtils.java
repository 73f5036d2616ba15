package com.zomato.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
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

    /** The location permission's state: PackageManager.PERMISSION_GRANTED (0) or DENIED. */
    public static int checkLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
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
