/*
 * Dialog whose builder can show a list of order items in place of the message text. Builder
 * gathers settings through the base builder plus setOrderItemsItems. Its show() creates the dialog
 * and shows it, then applies colours, button texts, title, message and listeners, and finally
 * swaps in the list when items were given. The list uses TaxInfoDialogListAdapter with the
 * dialog's stored Activity, which is set only when the dialog was created from an Activity.
 */
package com.library.zomato.ordering.treats;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.views.TaxInfoDialogListAdapter;
import com.library.zomato.ordering.views.helper.OrderDialogInterface;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.DialogBuilder;

import java.util.ArrayList;

public class ZTreatsCustomDialog extends CustomDialog {
    /**
     * Set only by the constructors; it stays null when the dialog is built from a Context that is
     * not an Activity, and the adapter then receives null.
     */
    private Activity mActivity;

    public static class Builder extends com.zomato.ui.android.dialog.CustomDialog.Builder implements OrderDialogInterface {
        private ArrayList<OrderItem> orderItems;

        public Builder(Context context) {
            super(context);
        }

        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public ZTreatsCustomDialog show() {
            // The Activity is used when one was given. The list adapter receives mActivity, which
            // the Context constructor stores only when that context is an Activity.
            ZTreatsCustomDialog dialog = this.mActivity != null ? new ZTreatsCustomDialog(this.mActivity) : new ZTreatsCustomDialog(this.context);
            dialog.show();
            dialog.setPositiveTextColor(this.positiveTextColor);
            dialog.setNegativeTextColor(this.negativeTextColor);
            dialog.setPositiveButtonText(this.positiveButtonText);
            dialog.setPositiveTextColor(this.positiveTextColor);
            dialog.setNegativeButtonText(this.negativeButtonText);
            dialog.setNegativeTextColor(this.negativeTextColor);
            dialog.setTitleText(this.title);
            dialog.setMessageText(this.message);
            if (this.dialogClickListener != null) {
                dialog.setDialogClickListener(this.dialogClickListener);
            } else {
                // With no caller-supplied click listener, the base builder's
                // setDefaultClickListener is applied to the dialog instead.
                setDefaultClickListener(dialog);
            }
            if (this.onCancelListener != null) {
                dialog.setOnCancelListener(this.onCancelListener);
            }
            // A null or empty list leaves the message view as is; only a non-empty list replaces
            // it.
            if (!(this.orderItems == null || this.orderItems.isEmpty())) {
                dialog.setSingleChoiceItemsList(this.orderItems);
            }
            return dialog;
        }

        @Override
        public DialogBuilder setOrderItemsItems(ArrayList<OrderItem> orderItems) {
            // The list is kept by reference, so changes made to it before show() are what the
            // dialog displays.
            this.orderItems = orderItems;
            return this;
        }
    }

    /**
     * Both constructors are private, so dialogs are only created through Builder.show().
     */
    private ZTreatsCustomDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    private ZTreatsCustomDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    /**
     * A non-null list replaces the message view.
     */
    protected void setSingleChoiceItemsList(ArrayList<OrderItem> orderItems) {
        if (orderItems != null) {
            this.viewHolder.listView.setVisibility(View.VISIBLE);
            this.viewHolder.messageView.setVisibility(View.GONE);
            TaxInfoDialogListAdapter taxInfoDialogListAdapter = new TaxInfoDialogListAdapter(this.mActivity, orderItems);
            // Adds small top and bottom padding around the list and none at the sides.
            this.viewHolder.listView.setPadding(0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small), 0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small));
            // Disabling the list makes it display-only, so taps on rows are ignored.
            this.viewHolder.listView.setEnabled(false);
            this.viewHolder.listView.setAdapter(taxInfoDialogListAdapter);
            return;
        }
        // With null, only the list is hidden; the message view keeps whatever visibility it had.
        this.viewHolder.listView.setVisibility(View.GONE);
    }
}
