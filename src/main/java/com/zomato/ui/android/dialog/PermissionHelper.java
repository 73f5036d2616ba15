/*
 * Static helpers that lead a runtime permission request through CustomDialog prompts. Each public
 * entry point checks PermissionRequest.isAlwaysDenied: if it is set, it either shows a dialog that
 * sends the user to this app's system settings page or only reports onPermissionAlwaysDenied;
 * otherwise it shows a rationale dialog whose positive button issues the real request through the
 * API matching the caller, an Activity, a framework Fragment or a support Fragment. The grant
 * result reaches the host's onRequestPermissionsResult, not this class; PermissionCallback hears
 * only which dialog button was used. The callback is optional, and it is null-checked before every
 * call.
 */
package com.zomato.ui.android.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.AppResources;

public class PermissionHelper
{

  /**
   * The activity is used without a null check, so it must be non-null. When the permission is
   * always denied, showSettings is false and the callback is null, nothing happens.
   */
  public static void requestPermission(ActivityUtils.PermissionRequest p, final Activity activity, final int requestCode, boolean showSettings, final PermissionCallback permissionCallback)
  {
    if(p.isAlwaysDenied())
    {
      if(showSettings)
        showSettingsDialog(activity, permissionCallback);
      else if (permissionCallback != null)
        permissionCallback.onPermissionAlwaysDenied();

    } else
    {
      showRationale(activity, p, requestCode, permissionCallback);
    }
  }

  /**
   * If the fragment is null or not attached, so that getActivity returns null, the method returns
   * without any dialog or callback. The settings dialog only needs the host activity, while the
   * rationale path keeps the fragment so that the request is made from it.
   */
  public static void requestPermissionForFragment(ActivityUtils.PermissionRequest p, final Fragment fragment, final int requestCode, boolean showSettings, final PermissionCallback permissionCallback)
  {
    Activity activity = null;
    if(fragment != null)
    {
      activity = fragment.getActivity();
    }

    if(activity != null)
    {
      if (p.isAlwaysDenied())
      {
        if(showSettings)
          showSettingsDialog(activity, permissionCallback);
        else if (permissionCallback != null)
          permissionCallback.onPermissionAlwaysDenied();

      } else
      {
        showRationaleForFragment(fragment, p, requestCode, permissionCallback);
      }
    }
  }


  /**
   * Same flow for support fragments; the rationale path requests through the fragment itself so
   * the result is delivered to that fragment.
   */
  public static void requestPermissionForSupportFragment(ActivityUtils.PermissionRequest p, final android.support.v4.app.Fragment fragment, final int requestCode, boolean showSettings, final PermissionCallback permissionCallback)
  {
    FragmentActivity activity = null;
    if(fragment != null)
    {
      activity = fragment.getActivity();
    }

    if(activity != null)
    {
      if (p.isAlwaysDenied())
      {
        if(showSettings)
          showSettingsDialog(activity, permissionCallback);
        else if (permissionCallback != null)
          permissionCallback.onPermissionAlwaysDenied();

      } else
      {
        showRationaleForSupportFragment(fragment, p, requestCode, permissionCallback);
      }
    }
  }


  /**
   * The dialog is made non-cancelable after show(), so the user has to pick one of the two
   * buttons. onRetryClicked fires as soon as the request has been issued, before the user answers
   * the system prompt.
   */
  private static void showRationaleForSupportFragment(final android.support.v4.app.Fragment fragment, final ActivityUtils.PermissionRequest request, final int requestCode, final PermissionCallback permissionCallback)
  {
    FragmentActivity activity = null;
    if(fragment != null)
    {
      activity = fragment.getActivity();
    }
    if(activity != null)
    {
      createRationaleDialog(activity, request).setDialogClickListener(new CustomDialog.DialogClickListener()
      {
        @Override
        public void onPositiveButtonClicked(CustomDialog dialog)
        {
          dialog.dismiss();
          // Requesting from the support fragment routes the result to its own
          // onRequestPermissionsResult rather than the activity's.
          fragment.requestPermissions(new String[] {request.getPermission()}, requestCode);
          if (permissionCallback != null)
            permissionCallback.onRetryClicked();
        }

        @Override
        public void onNegativeButtonClicked(CustomDialog dialog)
        {
          dialog.dismiss();
          if (permissionCallback != null)
            permissionCallback.onIAmSureClicked();
        }
      }).show().setCancelable(false);
    }
  }


  /**
   * Activity variant of the rationale dialog; ActivityCompat delivers the result to the activity's
   * onRequestPermissionsResult.
   */
  private static void showRationale(final Activity activity, final ActivityUtils.PermissionRequest request, final int requestCode, final PermissionCallback permissionCallback)
  {
    createRationaleDialog(activity, request).setDialogClickListener(new CustomDialog.DialogClickListener()
    {
      @Override
      public void onPositiveButtonClicked(CustomDialog dialog)
      {
        dialog.dismiss();
        ActivityCompat.requestPermissions(activity, new String[]{request.getPermission()}, requestCode);
        if (permissionCallback != null)
          permissionCallback.onRetryClicked();
      }

      @Override
      public void onNegativeButtonClicked(CustomDialog dialog)
      {
          dialog.dismiss();
          if (permissionCallback != null)
            permissionCallback.onIAmSureClicked();
      }
    }).show().setCancelable(false);
  }

  private static void showRationaleForFragment(final Fragment fragment, final ActivityUtils.PermissionRequest request, final int requestCode, final PermissionCallback permissionCallback)
  {
    Activity activity = null;
    if(fragment != null)
    {
      activity = fragment.getActivity();
    }
    if(activity != null)
    {
      createRationaleDialog(activity, request).setDialogClickListener(new CustomDialog.DialogClickListener()
      {
        @Override
        public void onPositiveButtonClicked(CustomDialog dialog)
        {
          dialog.dismiss();
          // FragmentCompat issues the request for a framework fragment so the result is delivered
          // to that fragment.
          FragmentCompat.requestPermissions(fragment, new String[] {request.getPermission()}, requestCode);
          if (permissionCallback != null)
            permissionCallback.onRetryClicked();
        }

        @Override
        public void onNegativeButtonClicked(CustomDialog dialog)
        {
          dialog.dismiss();
          if (permissionCallback != null)
            permissionCallback.onIAmSureClicked();
        }
      }).show().setCancelable(false);
    }
  }

  /**
   * Only a positive button is given text and the negative handler is empty. The dialog stays
   * cancelable: back or an outside tap cancels it and reports onSettingsDialogDismissed, whereas
   * dismiss() from the positive button does not run the cancel listener.
   */
  private static void showSettingsDialog(final Activity activity, final PermissionCallback permissionCallback)
  {
    new CustomDialog.Builder(activity)
      .setMessage(AppResources.DialogStringIds.permission_dialog_neveragain_message)
      .setPositiveButtonText(AppResources.DialogStringIds.permission_dialog_gotosettings)
      .setDialogClickListener(new CustomDialog.DialogClickListener()
      {
        @Override
        public void onPositiveButtonClicked(CustomDialog activityUtilsZDialog)
        {
          activityUtilsZDialog.dismiss();

          // Open app's settings activity.
          final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          // A "package" URI carrying this app's package name makes the settings intent open this
          // app's details page.
          Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
          intent.setData(uri);
          activity.startActivity(intent);

          if (permissionCallback != null)
            permissionCallback.onSettingsClicked();
        }

        @Override
        public void onNegativeButtonClicked(CustomDialog activityUtilsZDialog)
        {

        }
      })
      .setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          if (permissionCallback != null)
            permissionCallback.onSettingsDialogDismissed();
        }
      })
      .show();
  }

  /**
   * The cast is needed because setNegativeButtonText returns the DialogBuilder interface, not
   * CustomDialog.Builder.
   */
  private static CustomDialog.Builder createRationaleDialog(Activity activity, ActivityUtils.PermissionRequest request)
  {
    // The title and message come from the request; the button labels are fixed string resources.
    return (CustomDialog.Builder) new CustomDialog.Builder(activity)
      .setTitle(request.getTitle())
      .setMessage(request.getMessage())
      .setPositiveButtonText(AppResources.DialogStringIds.permission_dialog_positive)
      .setNegativeButtonText(AppResources.DialogStringIds.permission_dialog_negative);
  }


  /**
   * Each method matches one dialog outcome, and every one of the five must be implemented even if
   * it is unused.
   */
  public interface PermissionCallback
  {

    public void onSettingsDialogDismissed();

    public void onRetryClicked();

    public void onSettingsClicked();

    public void onIAmSureClicked();

    public void onPermissionAlwaysDenied();

  }

}
