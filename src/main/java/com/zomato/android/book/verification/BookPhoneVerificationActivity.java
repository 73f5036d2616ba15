/*
 * Runs the phone-verification flow inside one fragment container. It starts with
 * PhoneVerificationFragment, built from the launch extras, and acts as the host callback for
 * CheckPhoneVerificationFragment. When that fragment asks for SMS listening, a local-broadcast
 * receiver is registered (after the SMS permission check) and forwards 4-character codes to it
 * while it is attached. completeVerification saves the verified phone to preferences and returns
 * RESULT_OK with the phone and country id. Back presses are routed to the current fragment's
 * goBack, and the receiver is unregistered in onDestroy.
 */
package com.zomato.android.book.verification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.zomato.android.book.R;
import com.zomato.android.book.activities.ZBaseBackActivity;
import com.zomato.android.book.utils.PrefsUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.dialog.PermissionHelper;

public class BookPhoneVerificationActivity extends ZBaseBackActivity implements CheckPhoneVerificationFragment.VerificationCallback {

    /**
     * Assigned in onCreate from PrefsUtils; completeVerification writes to it, so it must not be
     * called before onCreate has run.
     */
    SharedPreferences preferences;
    /**
     * Recreated on every startSmsListening call and handed to ensureSmsPermission;
     * onSmsListeningStopped dismisses whichever instance was created last.
     */
    private Snackbar snackbar;

    /**
     * Codes that arrive while the check-code fragment is not attached are dropped here, not
     * queued.
     */
    private SmsReceivedBroadcastReceiver smsReceiver = new SmsReceivedBroadcastReceiver() {
        @Override
        void onSmsCodeReceived(boolean autoFill, String code) {
            // The lookup and cast below have no null check of their own, so this guard is what
            // keeps a missing or detached fragment from being dereferenced.
            if (!isPhoneVerificationShown()) return;

            CheckPhoneVerificationFragment verificationFragment =
                    (CheckPhoneVerificationFragment) getSupportFragmentManager().findFragmentByTag(CheckPhoneVerificationFragment.FRAGMENT_TAG);
            verificationFragment.fillCodeFromSms(autoFill, code);
        }
    };

    /**
     * True only when the activity is not finishing, a fragment manager exists, and a fragment
     * tagged CheckPhoneVerificationFragment.FRAGMENT_TAG is found and added.
     */
    private boolean isPhoneVerificationShown() {
        if (DeviceUtils.isActivityFinishing(this)) return false;

        if (getSupportFragmentManager() == null) return false;

        if (getSupportFragmentManager().findFragmentByTag(CheckPhoneVerificationFragment.FRAGMENT_TAG) == null) {
            return false;
        }

        return getSupportFragmentManager().findFragmentByTag(CheckPhoneVerificationFragment.FRAGMENT_TAG).isAdded();
    }

    /**
     * Called when the activity is first created
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain R.id.fragment, the container targeted by every fragment
        // transaction here and in CheckPhoneVerificationFragment.
        setContentView(R.layout.fragment_container_layout);

        String title = getResources().getString(R.string.title_activity_booking_verification_summary);
        setActionBarTitle(title);

        preferences = PrefsUtils.getPreferences();

        // The extras go unchanged to the first fragment as its arguments.
        Bundle startParams = getIntent().getExtras();

        if (startParams == null) {
            this.finish();
        }

        // Replace, rather than add, leaves exactly one fragment in the container, which
        // onBackPressed relies on when it looks up the current fragment by container id.
        PhoneVerificationFragment phoneiverificationFragment = new PhoneVerificationFragment();
        phoneiverificationFragment.setArguments(startParams);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, phoneiverificationFragment, "PhoneVerification").commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("n", 1);
    }

    @Override
    public void onBackPressed() {
        // The cast assumes that every fragment placed in R.id.fragment extends
        // VerificationBaseFragment; when the container is empty, normal back handling applies.
        VerificationBaseFragment frag = (VerificationBaseFragment) getSupportFragmentManager().findFragmentById(R.id
                .fragment);
        if (frag != null) {
            frag.goBack();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Marks the phone as verified in preferences, then finishes with the result. For example,
     * country_id "91" stores the int 91. For "" or a non-numeric string, parseInt throws, the
     * exception is logged, and phone_country_id keeps its previous value, while the verified flag
     * and phone are still saved.
     */
    public void completeVerification(String phone, String country_id) {
        Bundle args = new Bundle();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("book_user_phone_verified", true);
        editor.putString("book_user_phone", phone);
        try {
            editor.putInt("phone_country_id", Integer.parseInt(country_id));
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the values are readable right after this call.
        editor.apply();

        args.putBoolean("phone_verification_complete", true);
        args.putString("book_user_phone", phone);
        args.putString("country_id", country_id);
        // The caller receives phone_verification_complete, book_user_phone and the raw country_id
        // string, not the parsed int.
        Intent returnValue = new Intent();
        returnValue.putExtras(args);
        this.setResult(Activity.RESULT_OK, returnValue);
        this.finish();
    }

    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard(IBinder token) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Called by CheckPhoneVerificationFragment once its views exist, so a code arriving from SMS
     * has an input field to fill.
     */
    @Override
    public void onSmsListeningNeeded() {
        startSmsListening();
    }

    @Override
    public void onSmsListeningStopped() {
        // Only the snackbar is dismissed; the SMS receiver stays registered until onDestroy.
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
    }

    private void startSmsListening() {
        // On devices without SMS support nothing is registered, and the user must type the code.
        if (!DeviceUtils.isSmsSupported()) {
            return;
        }

        // Get the root view
        ViewGroup layout = (ViewGroup) findViewById(android.R.id.content);
        // The first child of the content view is the root of fragment_container_layout; the
        // snackbar is anchored there.
        ViewGroup rootView = (ViewGroup) layout.getChildAt(0);
        if (rootView != null) {
            // Create the snackbar
            snackbar = Snackbar.make(rootView, null, Snackbar.LENGTH_INDEFINITE);
            if (ActivityUtils.ensureSmsPermission(this, snackbar)) {
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(smsReceiver,
                        new IntentFilter("sms-phone-verification-message"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is unconditional, even when the permission was refused or SMS is
        // unsupported and the receiver was never registered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(smsReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled here; any other code gets just the superclass handling
        // above.
        if (requestCode == 1) {
            // On a grant, the receiver is registered with the same action string that
            // startSmsListening uses.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(smsReceiver,
                        new IntentFilter("sms-phone-verification-message"));
            } else if (permissions.length > 0) {

                // Show a permission rationale.
                PermissionHelper.requestPermission(new ActivityUtils.PermissionRequest(permissions[0], this), this, requestCode, true, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRetryClicked() {
                        // Do nothing.
                    }

                    @Override
                    public void onIAmSureClicked() {
                        // Do nothing.
                    }

                    @Override
                    public void onSettingsClicked() {
                        // Do nothing.
                    }

                    @Override
                    public void onSettingsDialogDismissed() {
                        //Do nothing.
                    }

                    @Override
                    public void onPermissionAlwaysDenied() {
                        // Do nothing.
                    }
                });
            }
        }
    }
}
