/*
 * Shows an alert titled as closed for delivery, with the message passed in or a default text when
 * it is blank, and by default finishes the host activity when the alert goes away. Callers build
 * it with newInstance, may then change two flags kept in the arguments bundle, and onCreateDialog
 * and onDismiss read those flags back.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.library.zomato.ordering.R;
import com.zomato.util.StringUtils;

/**
 * Tells the user that the restaurant does not deliver to their area right now, with the server's
 * message when it sent one. Dismissing it can also end the current ordering screen.
 */
public class DeliveryClosedDialogFragment extends DialogFragment {

    /**
     * The message and flags live in the arguments bundle, which the framework restores with the
     * fragment; the setters below write into this same bundle, so they work only on an instance
     * made here.
     */
    public static DeliveryClosedDialogFragment newInstance(int deliverySubzoneId, int resId, String message) {
        DeliveryClosedDialogFragment fragment = new DeliveryClosedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("delivery_subzone_id", deliverySubzoneId);
        bundle.putInt("res_id", resId);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Kept in the arguments, so that the dialog restored with its screen behaves the same. */
    public void setCancelOnTouchOutsideDialog(boolean cancelOnTouchOutside) {
        getArguments().putBoolean("cancel_on_touch_outside", cancelOnTouchOutside);
    }

    /**
     * When never set, onDismiss reads true, so the activity closes unless a caller passes false.
     */
    public void setFinishThisFlowDialog(boolean finishThisFlow) {
        getArguments().putBoolean("finish_this_flow", finishThisFlow);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments() != null ? getArguments().getString("message") : null;
        if (StringUtils.isBlank(message)) {
            // A null or blank message falls back to the generic closed text.
            message = getActivity().getResources().getString(R.string.restaurant_closed_message);
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.closed_for_delivery)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // False unless set, so a tap outside the box leaves the dialog open.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancel_on_touch_outside", false));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for the OK button and for any other dismissal alike; getActivity is null once the
        // fragment is detached, hence the check before finishing.
        if (getArguments().getBoolean("finish_this_flow", true) && getActivity() != null) {
            getActivity().finish();
        }
    }
}
