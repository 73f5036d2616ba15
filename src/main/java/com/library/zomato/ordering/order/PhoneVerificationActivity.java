/*
 * Collects a phone number, asks the server to send a code to it, then asks the server to check the
 * code the user types, with the task last started kept in verifying. The check step posts the
 * number in phone, the last one sent, whatever the number field shows by then. A screen rebuilt
 * for a configuration change takes over the unfinished task and the saved number. Only a
 * successful check writes the preferences and closes the screen with its result.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.PostWrapper;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.util.StringUtils;

import okhttp3.FormBody;

/**
 * Verifies the phone number an order goes out with: the number is sent to the server, which sends
 * a code to it; the code the user types back is checked by the server. A verified number is stored
 * (is_phone_verified, phone) and the screen returns phone_verification_complete to the cart.
 */
public class PhoneVerificationActivity extends BaseAppCompactActivity {

    /**
     * The app's "application_settings" preferences: the stored phone prefills the number field,
     * and verificationComplete writes the verified number back.
     */
    private SharedPreferences prefs;
    /**
     * Read from the "country_id" extra, 1 when there are no extras or no such key; it is posted
     * with every request and stored with the verified number.
     */
    private int countryId;
    private String phone = "";
    private VerificationTask verifying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_phone_verification);
        prefs = getApplicationContext().getSharedPreferences("application_settings", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        countryId = extras != null ? extras.getInt("country_id", 1) : 1;
        ((EditText) findViewById(R.id.phone_verification_number)).setText(prefs.getString("phone", ""));
        // rebuilt (the window resized, the phone turned): the number the code went to, and its code step if it was shown
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone", "");
            if (savedInstanceState.getBoolean("code_sent", false)) {
                findViewById(R.id.phone_verification_code_container).setVisibility(View.VISIBLE);
            }
        }
        // a send or check still waiting when the screen was built again (its window resized, the phone turned) answers here
        verifying = (VerificationTask) getLastCustomNonConfigurationInstance();
        // The retained task's screen field is pointed at this new instance, so its onPostExecute
        // updates these views rather than those of the old screen; the spinner is shown again
        // because the task is still running.
        if (verifying != null) {
            verifying.screen = this;
            findViewById(R.id.phone_verification_progress).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.phone_verification_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = ((EditText) findViewById(R.id.phone_verification_number)).getText().toString().trim();
                if (!StringUtils.isBlank(phone)) {
                    // The send step passes an empty code, which doInBackground leaves out because
                    // checkingCode is false.
                    verifying = new VerificationTask("order/verify_phone.json", false);
                    verifying.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, "");
                }
            }
        });
        findViewById(R.id.phone_verification_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText) findViewById(R.id.phone_verification_code)).getText().toString().trim();
                // The check uses phone, the number last sent, not the text now in the field; both
                // it and the code must be non-blank or the tap does nothing.
                if (!StringUtils.isBlank(phone) && !StringUtils.isBlank(code)) {
                    verifying = new VerificationTask("order/verify_phone_code.json", true);
                    verifying.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, code);
                }
            }
        });
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only an unfinished task is handed to the next instance; a finished one gives null, so
        // the rebuilt screen shows no spinner for it.
        return verifying != null && verifying.getStatus() != AsyncTask.Status.FINISHED ? verifying : null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone", phone);
        outState.putBoolean("code_sent", findViewById(R.id.phone_verification_code_container).getVisibility() == View.VISIBLE);
    }

    private void verificationComplete(String verified) {
        // The number the checking task posted, not the field's text, is stored along with the
        // country it was sent with.
        prefs.edit().putBoolean("is_phone_verified", true).putString("phone", verified).putInt("phone_country_id", countryId).apply();
        Intent result = new Intent();
        result.putExtra("phone_verification_complete", true);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /** Posts the number (and code) to the path; {status, message} come back. */
    private class VerificationTask extends AsyncTask<String, Void, Object[]> {

        private final String path;
        private final boolean checkingCode;
        private PhoneVerificationActivity screen = PhoneVerificationActivity.this;
        /** The number this task sent: a check's answer is for it, not for a number sent since. */
        private String number;

        VerificationTask(String path, boolean checkingCode) {
            this.path = path;
            this.checkingCode = checkingCode;
        }

        @Override
        protected void onPreExecute() {
            findViewById(R.id.phone_verification_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Object[] doInBackground(String... params) {
            number = params[0];
            try {
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("phone", params[0]);
                formBuilder.add("country_id", String.valueOf(countryId));
                if (checkingCode) {
                    formBuilder.add("verification_code", params[1]);
                }
                return PostWrapper.postGsonRequest(ApiClient.getBaseUrl() + path + "?" + ApiParams.getQueryParams(),
                        formBuilder.build(), PostWrapper.REGISTER, PhoneVerificationActivity.this);
            } catch (Exception e) {
                // Any exception while building or posting the request is logged and becomes null,
                // which onPostExecute treats as a failed step.
                CrashReporter.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // A screen that is already closing is left alone: no spinner change, message or next
            // step.
            if (screen.isFinishing()) {
                return;
            }
            screen.findViewById(R.id.phone_verification_progress).setVisibility(View.GONE);
            // The first element decides: "success" in any letter case; a null result, or a null
            // first element read as the string "null", counts as failure.
            boolean success = result != null && "success".equalsIgnoreCase(String.valueOf(result[0]));
            // A present, non-blank second element is shown as a toast whether or not the step
            // succeeded; for example {"Success", "Code sent"} after a send shows "Code sent" and
            // then the code field.
            if (result != null && result.length > 1 && result[1] != null && !StringUtils.isBlank(String.valueOf(result[1]))) {
                Toast.makeText(getApplicationContext(), String.valueOf(result[1]), Toast.LENGTH_SHORT).show();
            }
            // A successful check completes with the number this task posted; a successful send
            // only reveals the code step; a failure changes nothing beyond the spinner and
            // message.
            if (success && checkingCode) {
                screen.verificationComplete(number);
            } else if (success) {
                screen.findViewById(R.id.phone_verification_code_container).setVisibility(View.VISIBLE);
            }
        }
    }
}
