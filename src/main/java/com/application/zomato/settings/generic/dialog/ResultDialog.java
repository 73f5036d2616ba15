/*
 * Shows an undimmed, translucent status dialog that swaps between success, loading and failure
 * panels. Each show method makes exactly one panel visible and then calls show, so later calls
 * just switch panels on the same window. Back press and outside touches cannot cancel it; only
 * close dismisses it.
 */
package com.application.zomato.settings.generic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.R;

public class ResultDialog extends Dialog {
	LinearLayout successLayout;
	LinearLayout loadingLayout;
	LinearLayout failureLayout;

	TextView successSubtitle;
	TextView failureSubtitle;

	public ResultDialog(@NonNull Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// The content view must be set before the lookups below, or findViewById would return
		// null.
		setContentView(R.layout.dialog_result);
		getWindow().setDimAmount(0.0f);

		successLayout = (LinearLayout) findViewById(R.id.Success);
		loadingLayout = (LinearLayout) findViewById(R.id.Loading);
		failureLayout = (LinearLayout) findViewById(R.id.Failure);
		successSubtitle = (TextView) findViewById(R.id.Success_Subtitle);
		failureSubtitle = (TextView) findViewById(R.id.Failure_Subtitle);

		// Only the failure panel is hidden here; success and loading keep the layout's own
		// visibility until a show method runs.
		failureLayout.setVisibility(View.GONE);

		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public void setFailureSubtitleText(String error) {
		failureSubtitle.setText(error);
	}

	public void showSuccess() {
		successLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		failureLayout.setVisibility(View.GONE);

		show();
	}

	public void showLoading() {
		successLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		failureLayout.setVisibility(View.GONE);

		show();
	}

	public void showFailure() {
		successLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		failureLayout.setVisibility(View.VISIBLE);

		show();
	}

	public void close() {
        dismiss();
	}

}
