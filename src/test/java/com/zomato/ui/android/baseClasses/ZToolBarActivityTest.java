/*
 * Builds the album-selection screen with the "camera" extra before each test and checks its
 * toolbar and camera-permission handling. refuseCamera feeds denials straight into
 * onRequestPermissionsResult. The package manager shadow's rationale flag decides which dialog
 * appears. With the flag set, a rationale dialog appears whose allow button requests CAMERA again;
 * without it, a dialog offers the app's system settings page.
 */
package com.zomato.ui.android.baseClasses;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.zomato.ui.android.R;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album screen is a toolbar activity: its ZToolBar and the permission dialogs it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ZToolBarActivityTest {

    private ZMultipleImagePhotoAlbumSelectActivity screen;

    @Before
    public void openScreen() {
        // setup drives the activity through create, start and resume, so the toolbar and its views
        // exist before any test touches them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZMultipleImagePhotoAlbumSelectActivity.class)
                .putExtra("camera", true);
        screen = Robolectric.buildActivity(ZMultipleImagePhotoAlbumSelectActivity.class, intent).setup().get();
    }

    @Test
    public void showsItsTitleInTheToolbarAndTheBackIconLeavesTheScreen() {
        assertEquals("Albums", text(screen.getCurrentToolBar().findViewById(R.id.single_title)));

        screen.getCurrentToolBar().findViewById(R.id.left_icon_container).performClick();

        assertTrue(screen.isFinishing());
        // RESULT_CANCELED is what an activity reports when it finishes without an explicit success
        // result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRefusedCameraShowsTheRationaleDialogWhoseAllowButtonAsksAgain() {
        // This must be set before the denial, because the screen picks between the rationale and
        // the settings dialog when the result arrives.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        refuseCamera();

        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Camera", text(dialog.findViewById(R.id.zcustomdialog_title)));
        assertEquals("The camera is needed to take photos for your reviews.", text(dialog.findViewById(R.id.zcustomdialog_message)));
        dialog.findViewById(R.id.zcustomdialog_positive_button).performClick();

        assertFalse(dialog.isShowing());
        // The shadow's last recorded permission request must be for CAMERA, showing that the allow
        // button asked again after closing the dialog.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aCameraRefusedForGoodOffersTheAppSettings() {
        // No rationale flag is set here, so the shadow answers false and the settings dialog is
        // expected instead.
        refuseCamera();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Go to settings", text(dialog.findViewById(R.id.zcustomdialog_positive_button)));
        dialog.findViewById(R.id.zcustomdialog_positive_button).performClick();

        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The app-details settings action takes a data URI of "package:" followed by the package
        // name.
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
    }

    private void refuseCamera() {
        // Hands the screen a CAMERA denial directly, as if the system had answered request code 4,
        // with no real permission prompt.
        screen.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static String text(Object view) {
        // Throws ClassCastException if the given view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
