package com.zomato.android.book.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message with one button; a null listener just closes the dialog.
 */
public class AlertHelper {

    public static void showAlert(Activity activity, String message, String buttonText, DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .show();
    }
}
