/*
 * Activity screen where the user either types feedback and posts it to the feedback endpoint or
 * taps a support address to send the same details by e-mail. onCreate reads the trigger page and
 * feedback type from the intent, builds the tappable address span, sizes the text box and wires
 * the submit button. configureForFeedbackType needs both the feedback type and emailView, so it
 * runs only after readIntentExtras and the view lookup. Both paths attach the plain-text report
 * from buildDeviceInfo, which reads the app singleton and preferences set up in onCreate.
 * Submitting starts a background task that closes the screen at once when a network is reported.
 */
package com.application.zomato.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.EntityInfo;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

public class FeedbackPage extends ZToolBarActivityWithAeroBar {

    // Request code for the e-mail chooser
    private final int requestCode = 1500;
    /**
     * Kept so the inner FeedbackSubmitTask can check the network and show toasts against this
     * activity.
     */
    final Context context = this;
    int screenWidth;
    int screenHeight;
    String triggerPage;
    String feedbackType;
    private ZomatoApp app;
    private SharedPreferences preferences;
    private TextView emailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_page);
        readIntentExtras();

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        emailView = (TextView) findViewById(R.id.feedback_email);
        emailView.setText(makeEmailLinkText(), TextView.BufferType.SPANNABLE);
        emailView.setMovementMethod(LinkMovementMethod.getInstance());

        app = ZomatoApp.getInstance();
        preferences = AppPreferences.getPreferences();

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // screenHeight must be set before setupContentInput, which gives the text box a third of
        // it.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        setupToolbar();
        configureForFeedbackType();
        setupContentInput();
        AnalyticsTracker.trackEvent("Feedback_pageload", triggerPage, "", "", "passive");
    }

    /**
     * The keyboard is shown for every type, even a blank one. Only "delete_bugs" and
     * "delete_privacy" change the screen: each swaps in its own hint and hides the e-mail link.
     * Any other value keeps the layout defaults.
     */
    public void configureForFeedbackType() {
        UiUtils.showKeyboard(this, (EditText) findViewById(R.id.feedback_content));
        if (StringUtils.isBlank(feedbackType))
            return;
        switch (feedbackType) {
            case "delete_bugs":
                ((EditText) findViewById(R.id.feedback_content)).setHint(ResourceUtils.getString(R.string.feedback_type_delete_bug_hint));
                emailView.setVisibility(View.GONE);
                break;
            case "delete_privacy":
                ((EditText) findViewById(R.id.feedback_content)).setHint(ResourceUtils.getString(R.string.feedback_type_delete_privacy_hint));
                emailView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * With no extras, both fields stay null, and a null triggerPage is what reaches the page-load
     * analytics event.
     */
    private void readIntentExtras() {

        if (getIntent() == null || getIntent().getExtras() == null)
            return;

        if (getIntent().getExtras().containsKey("trigger_page")) {
            triggerPage = getIntent().getStringExtra("trigger_page");
        }

        if (getIntent().getExtras().containsKey("FEEDBACK_TYPE")) {
            feedbackType = getIntent().getStringExtra("FEEDBACK_TYPE");
        }
    }

    private void setupToolbar() {
        // The back control goes through goBack to onBackPressed, so the keyboard is hidden before
        // the screen closes.
        setUpActionBar(ResourceUtils.getString(R.string.feedback_title), false, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(view);
            }
        });
    }

    public void actionBarSelected(View v) {
        switch (v.getId()) {
            case R.id.home_icon_container:
                onBackPressed();
                break;
        }
    }

    private SpannableString makeEmailLinkText() {
        String str = getResources().getString(R.string.feedback_email);
        SpannableString s = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The link stays disabled until onActivityResult sees the chooser's request code,
                // so repeated taps can't open several choosers.
                FeedbackPage.this.emailView.setEnabled(false);
                FeedbackPage.this.sendFeedbackEmail();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.z_red_feedback));
            }

        };
        if (str.indexOf("support@feedback.example") > -1)
            s.setSpan(clickableSpan, str.indexOf("support@feedback.example"), str.indexOf("support@feedback.example") + "support@feedback.example".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private void sendFeedbackEmail() {
        // The address, subject and device report go in as extras. The chooser is started for a
        // result so its return can re-enable the link.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceUtils.getString(R.string.feedback_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo());

        try {
            startActivityForResult(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)), requestCode);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result code for this request, including a cancel, deletes "log.txt" from the app's
        // private files and re-enables the link.
        if (requestCode == this.requestCode) {
            deleteFile("log.txt");
            emailView.setEnabled(true);
        }
    }


    private void setupContentInput() {

        EditText feedbackContent = (EditText) findViewById(R.id.feedback_content);
        // This fixed height is one third of the screen height read in onCreate.
        feedbackContent.getLayoutParams().height = (screenHeight / 3);
        feedbackContent.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                // The trimmed-length check hides the button for empty text and for text of only
                // whitespace, such as "   ". Any visible character shows it.
                if (s.toString().equals("") || s.toString().trim().length() < 1)
                    findViewById(R.id.feedback_button).setVisibility(View.GONE);
                else
                    findViewById(R.id.feedback_button).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /**
     * When no current entity is set, the selected entity stands in for the geo entry. The result
     * is one "label : value" line per field. A missing user id prints 0 and a missing app id
     * prints nothing.
     */
    private String buildDeviceInfo() {
        // Without a position found (location refused, place picked by hand) the chosen place stands.
        EntityInfo geoEntity = app.getCurrentEntity() != null ? app.getCurrentEntity() : app.getSelectedEntity();

        return new String(
                "App Version      : " + getAppVersionName() + "\n" +
                        "Selected City    : " + app.cityId + "\n" +
                        "Selected Entity  : " + app.getSelectedEntity().getEntityType() + " : " + app.getSelectedEntity().getEntityId() + "\n" +
                        "Geo City         : " + app.currentCityId + "\n" +
                        "Geo Entity       : " + geoEntity.getEntityType() + " : " + geoEntity.getEntityId() + "\n" +
                        "Location         : " + app.latitude + " , " + app.longitude + "\n" +
                        "User Id          : " + preferences.getInt("uid", 0) + "\n" +
                        "User Agent       : " + ApiParams.getAppUserAgent() + ApiParams.getDeviceUserAgent() + "\n" +
                        "Device Info      : " + android.os.Build.MANUFACTURER + ", " + android.os.Build.BRAND + ", " + android.os.Build.MODEL + "\n" +
                        "Identifier(uuid) : " + preferences.getString("app_id", "") + "\n" +
                        "Connection       : " + ApiParams.getConnectionType(this) + "\n");
    }

    /**
     * Gives an empty string if the package lookup fails, so the report still builds.
     */
    private String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        //Hide Keyboard before activity closes
        UiUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    public void submit() {

        // This only rejects the exact empty string, and the message is sent untrimmed.
        // Whitespace-only text can't get here through the button, since the watcher hides it.
        if (!((EditText) findViewById(R.id.feedback_content)).getText().toString().equals("")) {
            String message = ((EditText) findViewById(R.id.feedback_content)).getText().toString();
            new FeedbackSubmitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        }
    }

    public void goBack(View view) {
        onBackPressed();
    }


    /**
     * onPreExecute runs on the UI thread, postFeedback on a pool thread, and onPostExecute back on
     * the UI thread. When a network is reported, the activity is closed before the post is made.
     * Without one, a toast is shown, and the background post still runs either way.
     */
    private class FeedbackSubmitTask extends AsyncTask<String, Void, Object[]> {

        @Override
        protected Object[] doInBackground(String... params) {
            return postFeedback(params);
        }

        @Override
        protected void onPostExecute(Object[] o) {
            onFeedbackSent(o);
        }

        @Override
        protected void onPreExecute() {
            if (ApiParams.isNetworkAvailable(context))
                onBackPressed();
            else
                Toast.makeText(context, getResources().getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
            super.onPreExecute();
        }

        /**
         * Sends a form with "message", "attachment" (the device report) and, only when a type is
         * set, "type" to the base URL plus "feedback.json?". Any exception is logged and turned
         * into a null result.
         */
        protected Object[] postFeedback(String... params) {

            try {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("message", params[0]);
                builder.add("attachment", buildDeviceInfo());
                if (!StringUtils.isBlank(feedbackType))
                    builder.add("type", feedbackType);
                return ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl()
                        + "feedback.json?", builder.build(), "feedback", getApplicationContext());

            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return null;
        }

        /**
         * The result from dispatchAction is handed here and ignored.
         */
        @SuppressWarnings("UnusedParameters")
        protected void onFeedbackSent(Object[] result) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item takes the same path as the back key, which hides the
            // keyboard first.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
