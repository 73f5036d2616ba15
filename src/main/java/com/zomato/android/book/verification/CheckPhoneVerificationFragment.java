/*
 * Second verification step: the user enters a 4-character code, and the fragment checks it with
 * the server, calling BookPhoneVerificationActivity.completeVerification on success.
 * onActivityCreated reads the request id, an optional expected code, the "red" endpoint flag and
 * an optional reservation from the arguments, builds the views and asks the host to start SMS
 * listening. Reaching 4 characters in the input, by typing or by fillCodeFromSms, leads to
 * verifyEnteredCode and then VerifyCodeTask. The resend button runs ResendCodeTask, which can
 * replace requestId and expectedCode, and is gated by a once-per-second Timer countdown. The host
 * activity must be a BookPhoneVerificationActivity that implements VerificationCallback, since
 * both casts are made unchecked.
 */
package com.zomato.android.book.verification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.zomato.android.book.R;
import com.zomato.android.book.network.HttpFetcher;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.EditTexts.EditTextStandard;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckPhoneVerificationFragment extends VerificationBaseFragment {

    /**
     * Argument keys read in onActivityCreated; FRAGMENT_TAG is also the tag the host activity uses
     * to find this fragment when an SMS code arrives.
     */
    public static final String CODE = "verification_code";
    public static final String ID = "verification_request_id";
    public static final String FRAGMENT_TAG = "CheckPhoneVerificationFragment";
    public static final String VERFIFICATION_PHONE = "verfication_phone";
    public static final String VERFIFICATION_COUNTRY_ID = "verification_country_id";
    /**
     * Posted as request_id by VerifyCodeTask; a resend response carrying request_id replaces it.
     */
    int requestId;
    /**
     * When empty, the server alone judges the code. When set, from the arguments or a resend
     * response, a typed code must first match it, ignoring case, before any request is made.
     */
    String expectedCode = "";
    /**
     * The value VerifyCodeTask posts; verifyEnteredCode sets it just before starting the task.
     */
    String enteredCode = "";
    /**
     * Set on the UI thread in ResendCodeTask.onPreExecute and cleared in handleSendResult, so a
     * click during a running resend is ignored.
     */
    boolean resending = false;
    /**
     * Set by fillCodeFromSms; it makes VerifyCodeTask show its loader even when the code was
     * matched locally.
     */
    boolean autoVerified = false;
    /**
     * Countdown value shared by the timer ticks. The first tick fires immediately, so the button
     * shows 60 and then 59, and becomes usable about 59 seconds later, when the value is reset to
     * 60 for the next countdown.
     */
    int secondsLeft = 60;
    EditText codeInput;
    Timer resendTimer;
    private View rootView;
    private AppCompatActivity activity;
    private Bundle arguments;
    private ZButton resendButton, editNumberButton;
    private VerificationCallback callback;
    /**
     * Set when the view or the fragment is destroyed; the timer's UI-thread tick reads it to
     * cancel itself instead of touching released views.
     */
    private boolean destroyed = false;

    Restaurant2 reservation;
    private String analyticsTag = "otp verification";
    /**
     * Selects which pair of endpoints getVerifyPhoneUrl and getCheckCodeUrl return.
     */
    private boolean redVerification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_phone_verification, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These cached references are used by the background tasks and the timer after this point;
        // every later method assumes this method has already run.
        rootView = getView();
        arguments = getArguments();
        activity = (AppCompatActivity) getActivity();
        callback = (VerificationCallback) activity;

        // Missing arguments fall back to request id 0 and an empty expected code, which means the
        // server does the check.
        requestId = arguments.getInt(ID, 0);
        expectedCode = arguments.getString(CODE, "");
        redVerification = arguments.getBoolean("RED_PHONE_VERIFICATION", false);
        reservation = (Restaurant2) arguments.getSerializable("res");

        setupViews();

        // Runs after setupViews, so codeInput exists before any SMS code can be delivered to
        // fillCodeFromSms.
        onSmsListeningNeeded();
    }

    private void onSmsListeningNeeded() {
        if (callback != null)
            callback.onSmsListeningNeeded();
    }

    private void setupViews() {
        ((TextView) rootView.findViewById(R.id.verify_phone_text)).setText(activity.getResources().getString(R.string.verification_code_message, arguments.getString
                (VERFIFICATION_PHONE, "")));

        codeInput = (EditTextStandard) rootView.findViewById(R.id.et_verification_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the trimmed text is exactly 4 characters. "1234" and " 1234 " trigger
                // a check; "123" and "12345" do not. Text set by fillCodeFromSms also passes
                // through here.
                if (s.toString().trim().length() == 4) {
                    verifyEnteredCode(s);
                }
            }
        });

        resendButton = (ZButton) rootView.findViewById(R.id.tv_resend_code);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!resending) {
                    // The phone and country id from the arguments become args[0] and args[1] of
                    // the task.
                    new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arguments.getString(VERFIFICATION_PHONE, ""), arguments.getString
                            (VERFIFICATION_COUNTRY_ID, ""));
                    startResendCountdown();
                }
            }
        });

        editNumberButton = (ZButton) rootView.findViewById(R.id.tv_edit_number);
        editNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BookPhoneVerificationActivity) activity).hideKeyboard(rootView.getRootView().getWindowToken());
                // Returns to phone entry with the same arguments; unlike goBack, it does not tell
                // the host to stop SMS listening.
                PhoneVerificationFragment phoneVerificationFragment = new PhoneVerificationFragment();
                phoneVerificationFragment.setArguments(arguments);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, phoneVerificationFragment).commit();
            }
        });

        resendButton.setCustomBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_button_border));
        editNumberButton.setCustomBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_button_border));

        // Starts the first countdown, so resending stays unavailable for about a minute after this
        // screen appears.
        startResendCountdown();
        codeInput.requestFocus();
    }

    /**
     * Two paths lead to a server check. With no expected code, the trimmed input is posted as is.
     * With an expected code such as "AB12", an input of "ab12" matches without regard to case and
     * the stored "AB12" is posted. A mismatch only shows a toast and makes no request; that
     * comparison uses the untrimmed text.
     */
    void verifyEnteredCode(Editable enteredCode) {
        if (expectedCode == null || expectedCode.trim().isEmpty()) {
            this.enteredCode = enteredCode.toString().trim();
            new VerifyCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ((BookPhoneVerificationActivity) activity).hideKeyboard(rootView.getRootView().getWindowToken());
        } else if (enteredCode.toString().equalsIgnoreCase(expectedCode)) {
            this.enteredCode = expectedCode;
            new VerifyCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ((BookPhoneVerificationActivity) activity).hideKeyboard(rootView.getRootView().getWindowToken());
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.incorrect_verification_code), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    /**
     * Invoked from the host's onBackPressed: it stops SMS listening on the host, then swaps back
     * to phone entry with the same arguments.
     */
    @Override
    public void goBack() {
        if (callback != null)
            callback.onSmsListeningStopped();

        PhoneVerificationFragment phoneVerificationFragment = new PhoneVerificationFragment();
        phoneVerificationFragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, phoneVerificationFragment).commit();
    }

    /**
     * Asks the server to send a new code. Its fields are written in doInBackground and read in
     * onPostExecute, where AsyncTask makes the background writes visible.
     */
    private class ResendCodeTask extends AsyncTask<String, Void, String[]> {
        int errorCode;
        String phone = "", countryId = "";

        @Override
        protected void onPreExecute() {
            resending = true;
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... args) {
            return sendVerificationCode(args);
        }

        @Override
        public void onPostExecute(String[] result) {
            handleSendResult(result);
        }

        protected String[] sendVerificationCode(String... args) {
            // Starts as "failed" with an empty message. Any exception, including a missing status
            // element, leaves it that way, so the user sees an error toast.
            String[] result = new String[]{"failed", "", ""};

            try {
                InputStream stream = null;

                // Each endpoint string ends in "?", so the app query from AppUrlBuilder is
                // appended directly as the query string.
                String strUrl = ApiClient.getBaseUrl() + getVerifyPhoneUrl() + AppUrlBuilder.buildAppQuery(activity.getApplicationContext());

                FormBody.Builder paramsBuilder = new FormBody.Builder();
                paramsBuilder.add("phone", args[0]);
                paramsBuilder.add("country_id", args[1]);
                // res_id is sent only when the arguments carried a reservation.
                if (reservation != null) {
                    paramsBuilder.add("res_id", String.valueOf(reservation.getId()));
                }
                // Kept so that handleSendResult can complete verification with the same values if
                // the server reports code 1.
                phone = args[0];
                countryId = args[1];
                stream = ApiParams.parseStream(HttpFetcher.execute(strUrl, paramsBuilder.build(), getActivity()));

                Document doc;
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    doc = builder.parse(stream);
                } finally {
                    if (stream != null) {
                        // The stream is closed in finally, whether or not parsing succeeds.
                        stream.close();
                    }
                }

                Element root = doc.getDocumentElement();

                Element node1 = (Element) root.getElementsByTagName("status").item(0);
                result[0] = node1.getFirstChild().getNodeValue();

                node1 = (Element) root.getElementsByTagName("message").item(0);
                if (node1 != null && node1.hasChildNodes())
                    result[1] = node1.getFirstChild().getNodeValue();

                if (root.getElementsByTagName("request_id") != null) {
                    // item(0) is null when the tag is absent, and in that case requestId keeps its
                    // previous value. A non-numeric value throws, which skips the
                    // verification_code and code parsing below.
                    node1 = (Element) root.getElementsByTagName("request_id").item(0);
                    if (node1 != null && node1.hasChildNodes())
                        requestId = Integer.parseInt(node1.getFirstChild().getNodeValue());
                }

                if (root.getElementsByTagName("verification_code") != null) {
                    node1 = (Element) root.getElementsByTagName("verification_code").item(0);
                    if (node1 != null && node1.hasChildNodes())
                        expectedCode = node1.getFirstChild().getNodeValue();
                }

                if (root.getElementsByTagName("code") != null) {
                    node1 = (Element) root.getElementsByTagName("code").item(0);
                    if (node1 != null && node1.hasChildNodes())
                        errorCode = Integer.parseInt(node1.getFirstChild().getNodeValue());
                }
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }

            return result;
        }

        public void handleSendResult(String[] response) {
            // Cleared before the isAdded check, so the flag resets even when the result is
            // dropped.
            resending = false;
            if (isAdded()) {
                if (response[0].equals("success")) {
                    // A success with code 1 completes verification straight away, without any code
                    // being entered. Other successes only mean that a new code was sent.
                    if (errorCode == 1) {
                        ((BookPhoneVerificationActivity) activity).completeVerification(phone, countryId);
                    }
                } else {
                    // The server's non-blank message is preferred; otherwise a generic retry
                    // message is shown.
                    String message = activity.getResources().getString(R.string.error_try_again);
                    if (response[1] != null && response[1].trim().length() > 0) {
                        message = response[1];
                    }

                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @NonNull
    private String getVerifyPhoneUrl() {
        return redVerification ? "red/number_verification/verify_phone.xml?" : "bookings/verifyphone.xml?";
    }

    @NonNull
    private String getCheckCodeUrl() {
        return redVerification ? "red/number_verification/check_phone_verification.xml?" :
                "bookings/checkphoneverification.xml?";
    }

    /**
     * Posts enteredCode and requestId to the check endpoint and completes verification on a
     * "success" status.
     */
    private class VerifyCodeTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader appears only when the server does the matching (no expected code) or the
            // code came from SMS; a typed code that matched locally runs without it.
            if (expectedCode == null || expectedCode.trim().length() < 1 || autoVerified)
                rootView.findViewById(R.id.verification_code_loader).setVisibility(View.VISIBLE);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return verifyCode(params);
        }

        @Override
        public void onPostExecute(String[] response) {
            handleVerifyResult(response);
        }

        protected String[] verifyCode(Void... params) {
            // A default retry message is kept so that a failure whose response carries no message
            // still shows text in the toast.
            String[] result = new String[]{"failed", activity.getResources().getString(R.string.error_try_again), ""};

            try {
                InputStream stream = null;

                String strUrl = ApiClient.getBaseUrl() + getCheckCodeUrl() +
                        AppUrlBuilder.buildAppQuery(activity.getApplicationContext());

                FormBody.Builder paramsBuilder = new FormBody.Builder();
                paramsBuilder.add("verification_code", "" + enteredCode);
                paramsBuilder.add("request_id", "" + requestId);

                stream = ApiParams.parseStream(HttpFetcher.execute(strUrl, paramsBuilder.build(), getActivity()));

                Document doc;
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    doc = builder.parse(stream);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }

                Element root = doc.getDocumentElement();

                Element node1 = (Element) root.getElementsByTagName("status").item(0);
                result[0] = node1.getFirstChild().getNodeValue();

                node1 = (Element) root.getElementsByTagName("message").item(0);
                if (node1 != null && node1.hasChildNodes()) {
                    result[1] = node1.getFirstChild().getNodeValue();
                }

            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
            return result;
        }

        public void handleVerifyResult(String[] response) {
            // Results arriving after the fragment is detached are ignored.
            if (isAdded()) {
                if (rootView.findViewById(R.id.verification_code_loader).getVisibility() != View.GONE)
                    rootView.findViewById(R.id.verification_code_loader).setVisibility(View.GONE);

                // On success, the phone and country id from the arguments, not from the response,
                // are passed to completeVerification, which finishes the activity.
                if (response[0].equals("success")) {
                    if (reservation != null)
                        TrackingUtils.trackTableResEvent(activity, reservation, "otpVerificationSuccess", analyticsTag);

                    ((BookPhoneVerificationActivity) activity).completeVerification(arguments.getString(VERFIFICATION_PHONE, ""), arguments.getString(VERFIFICATION_COUNTRY_ID, ""));
                } else {
                    Toast.makeText(activity, response[1], Toast.LENGTH_LONG).show();
                    if (reservation != null)
                        TrackingUtils.trackTableResEvent(activity, reservation, "OptVerificationFailure", analyticsTag);
                }
            }
        }
    }

    private void startResendCountdown() {
        // Does nothing until setupViews has run, because the button and activity are needed.
        if (activity == null || rootView == null || resendButton == null) {
            return;
        }

        resendButton.setTextColor(activity.getResources().getColor(R.color.color_text_grey));
        resendButton.setText(activity.getResources().getString(R.string.retry_in, secondsLeft));
        resendButton.setClickable(false);

        resendTimer = new Timer();
        // Fires at once and then every 1000 ms on the Timer's own thread; all view changes are
        // posted to the UI thread.
        resendTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Do not proceed if the fragment is destroyed.
                            if (destroyed) {
                                resendTimer.cancel();
                                return;
                            }
                            // Example: starting at 60, ticks give 59, 58 and so on; on the tick
                            // that reaches 0, the value is reset to 60, the button becomes
                            // clickable, and the timer stops.
                            secondsLeft--;
                            if (secondsLeft <= 0) {
                                secondsLeft = 60;
                                resendButton.setText(activity.getResources().getString(R.string.resend_code));
                                resendButton.setClickable(true);
                                resendButton.setTextColor(getResources().getColor(R.color.color_textview_bodytext));
                                resendTimer.cancel();
                            } else {
                                resendButton.setText(activity.getResources().getString(R.string.retry_in, secondsLeft));
                            }
                        }
                    });
                } else {
                    resendTimer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Blank codes are ignored. autoVerified is set before setText so that, when the text change
     * triggers verifyEnteredCode, VerifyCodeTask already shows the loader. Only a 4-character code
     * leads to a server request.
     */
    public void fillCodeFromSms(boolean autoFill, String code) {
        if (StringUtils.isBlank((CharSequence) code)) {
            return;
        }

        autoVerified = autoFill;
        enteredCode = code;
        codeInput.setText(String.valueOf(code).trim());
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(codeInput.getRootView().getWindowToken(), 0);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * The host activity must implement this interface, since onActivityCreated casts it unchecked;
     * these calls start and stop its SMS listening.
     */
    public interface VerificationCallback {
        void onSmsListeningNeeded();
        void onSmsListeningStopped();
    }
}
