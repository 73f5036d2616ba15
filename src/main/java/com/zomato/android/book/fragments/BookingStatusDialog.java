/*
 * Builds a one-button alert from the fragment's arguments, so a dialog that the fragment manager
 * rebuilds shows the same text again.
 */
package com.zomato.android.book.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zomato.android.book.R;

/**
 * Tells the user the status of the booking just made, with the server's description.
 */
public class BookingStatusDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or keys leave the title and message empty, and OK with a null listener
        // only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args == null ? null : args.getString("bookingStatus"))
                .setMessage(args == null ? null : args.getString("bookingDescription"))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
