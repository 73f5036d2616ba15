/*
 * Holds at most one ProgressDialog for the whole app through a singleton. show first dismisses any
 * visible dialog, then shows a new one bound to the given context. dismiss and isShowing act on
 * the latest one.
 */
package com.application.zomato.exact.userLocationTracking;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
	private static LoadingDialog instance = new LoadingDialog();
	public static LoadingDialog getInstance() { return instance; }

	private LoadingDialog() {}

	private ProgressDialog dialog;

	public void show(Context context, String message, boolean cancelable) {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void dismiss() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return (dialog != null) && dialog.isShowing();
	}

}
