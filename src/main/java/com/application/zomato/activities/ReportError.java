/*
 * Builds its form in code: a text box and a send button. Sending trims the text, disables the
 * button, and posts res_id and message from an AsyncTask. The answer is delivered to whichever
 * ReportError is current, through a one-element array that is handed across configuration changes
 * while a report is running.
 */
package com.application.zomato.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import okhttp3.FormBody;

/**
 * Tells the server what is wrong on a restaurant's page ("res_id", "res_name"). The report goes
 * to reporterror.json; on success the screen closes with RESULT_OK, on failure it stays with the
 * server's message. An empty report is not sent.
 */
public class ReportError extends ZToolBarActivity {

    private int resId;
    private EditText message;
    private Button send;
    /** The screen that the running report's answer goes to: handed on to the screen rebuilt meanwhile (turned, resized). */
    private ReportError[] answerTo = {this};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resId = getIntent().getIntExtra("res_id", 0);
        String resName = getIntent().getStringExtra("res_name");
        setUpActionBar(getString(R.string.report_error_title));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        column.setPadding(padding, padding, padding, padding);
        message = new EditText(this);
        message.setId(R.id.report_error_text);
        message.setHint(getString(R.string.report_error_hint, resName == null ? "" : resName));
        message.setMinLines(4);
        message.setMaxLines(8);
        column.addView(message);
        send = new Button(this);
        send.setId(R.id.report_error_send);
        send.setText(R.string.report_error_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
        column.addView(send);
        setContentView(column);
        // The old screen's AsyncTask reads answerTo[0] from that same array object. Setting slot 0
        // to this sends the pending answer to the rebuilt screen rather than the destroyed one.
        ReportError[] running = (ReportError[]) getLastCustomNonConfigurationInstance();
        if (running != null) {
            answerTo = running;
            answerTo[0] = this;
            // Stays disabled while the earlier report runs, so a second report can't be started.
            // This also lets onRetain pass the array on again if the screen is rebuilt once more.
            send.setEnabled(false);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands on the array only while a report is running, which is when send is disabled.
        // Otherwise it returns null, so a rebuilt idle screen keeps its own new array.
        return send.isEnabled() ? null : answerTo;
    }

    private void sendReport() {
        final String text = message.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.report_error_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before the request starts, so repeated taps send only one report.
        send.setEnabled(false);
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                FormBody body = new FormBody.Builder()
                        .add("res_id", String.valueOf(resId))
                        .add("message", text)
                        .build();
                // The result is read as an Object[]: slot 0 is compared with "success", and slot 1
                // is shown as the message on failure.
                return ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "reporterror.json?", body,
                        "report error", getApplicationContext());
            }

            @Override
            protected void onPostExecute(Object[] result) {
                ReportError screen = answerTo[0];
                // If the screen the answer belongs to is already closing, nothing is shown and the
                // button is left as it is.
                if (screen.isFinishing()) {
                    return;
                }
                // A null result means no answer came back, and the toast shows could_not_connect.
                // Any other result that isn't "success" shows the server's text from slot 1.
                if (result != null && "success".equals(result[0])) {
                    Toast.makeText(screen, R.string.report_error_thanks, Toast.LENGTH_SHORT).show();
                    screen.setResult(RESULT_OK);
                    screen.finish();
                } else {
                    screen.send.setEnabled(true);
                    Toast.makeText(screen, result == null ? getString(R.string.could_not_connect) : String.valueOf(result[1]),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
