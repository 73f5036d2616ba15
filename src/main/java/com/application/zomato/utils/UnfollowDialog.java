/*
 * Shows a confirm dialog with Unfollow and Cancel buttons and passes each click, along with the
 * dialog, to the matching UnfollowListener callback.
 */
package com.application.zomato.utils;

import android.content.Context;

import com.application.zomato.R;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.dialog.CustomDialog;

public class UnfollowDialog
{
    public static interface UnfollowListener
    {

        public abstract void onUnfollowCancelled(CustomDialog dialog);

        public abstract void onUnfollowConfirmed(CustomDialog dialog);
    }


    public UnfollowDialog()
    {
    }

    public static void showUnfollowDialog(Context context, final UnfollowListener listener)
    {
        (new com.zomato.ui.android.dialog.CustomDialog.Builder(context)).setMessage(ResourceUtils.getString(R.string.dialog_unfollow)).setPositiveButtonText(ResourceUtils.getString(R.string.unfollow_caps)).setNegativeButtonText(ResourceUtils.getString(R.string.cancel_caps)).setDialogClickListener(new com.zomato.ui.android.dialog.CustomDialog.DialogClickListener() {

            public void onNegativeButtonClicked(CustomDialog customdialog)
            {
                // A null listener is allowed, and then neither button calls back.
                if(listener != null)
                    listener.onUnfollowCancelled(customdialog);
            }

            public void onPositiveButtonClicked(CustomDialog customdialog)
            {
                if(listener != null)
                    listener.onUnfollowConfirmed(customdialog);
            }

        }).show();
    }
}
