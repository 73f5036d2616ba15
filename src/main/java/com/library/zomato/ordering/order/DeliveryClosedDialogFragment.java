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

    private boolean cancelOnTouchOutside = false;
    private boolean finishThisFlow = true;

    public static DeliveryClosedDialogFragment newInstance(int deliverySubzoneId, int resId, String message) {
        DeliveryClosedDialogFragment fragment = new DeliveryClosedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("delivery_subzone_id", deliverySubzoneId);
        bundle.putInt("res_id", resId);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCancelOnTouchOutsideDialog(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setFinishThisFlowDialog(boolean finishThisFlow) {
        this.finishThisFlow = finishThisFlow;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments() != null ? getArguments().getString("message") : null;
        if (StringUtils.isBlank(message)) {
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
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (finishThisFlow && getActivity() != null) {
            getActivity().finish();
        }
    }
}
