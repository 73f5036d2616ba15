package com.application.zomato.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.model.UserProfile;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

import okhttp3.FormBody;

/**
 * The sign-in screen: the user's e-mail and password are checked by the server (login.json). On
 * success the session (access token, user id, e-mail, name, picture) is kept in the settings, the
 * screens waiting for a sign-in are told, and the app goes on: to Home when the start screen sent
 * the user here (extra fromSplash), else back to the screen that asked (result 1432 when it sent a REQUEST_CODE, else result OK).
 */
public class ZomatoActivity extends BaseAppCompactActivity {

    private EditText emailView;
    private EditText passwordView;
    private TextView errorView;
    private View progress;
    private SignInTask signing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        emailView = (EditText) findViewById(R.id.sign_in_email);
        passwordView = (EditText) findViewById(R.id.sign_in_password);
        errorView = (TextView) findViewById(R.id.sign_in_error);
        progress = findViewById(R.id.sign_in_progress);
        // the refusal told before the screen was built again (the phone turned, or the process ended in the background) is told again
        if (savedInstanceState != null && savedInstanceState.getString("sign_in_error") != null) {
            showError(savedInstanceState.getString("sign_in_error"));
        }
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        // a sign-in still waiting when the screen was built again (its window resized, the phone turned) answers here
        signing = (SignInTask) getLastCustomNonConfigurationInstance();
        if (signing != null) {
            signing.screen = this;
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (errorView.getVisibility() == View.VISIBLE) {
            outState.putString("sign_in_error", errorView.getText().toString());
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return signing != null && signing.getStatus() != AsyncTask.Status.FINISHED ? signing : null;
    }

    /**
     * Back in front with a user signed in meanwhile on another sign-in screen (one that a screen
     * opened over this one asked for): the start's sign-in goes on to Home, as after its own.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (getIntent().getBooleanExtra("fromSplash", false) && AppPreferences.getUid() != 0 && !isFinishing()) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void signIn() {
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.sign_in_empty));
            return;
        }
        errorView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        signing = new SignInTask(email);
        signing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
    }

    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void onSignedIn(UserProfile profile, String email) {
        SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
        editor.putString("access_token", profile.getAccessToken());
        editor.putInt("uid", profile.getUserId());
        editor.putString("email", email);
        editor.putString("username", profile.getName());
        editor.putString("thumbUrl", profile.getThumb());
        editor.commit();
        ZomatoApp.getInstance().getUserLocationTracker().setTrackingEnabled(true);
        // the device registers for her pushes now, as Splash does for a signed-in start (a sign-out registered it as no user's)
        new com.application.zomato.push.RegistrationSyncTask();
        UserLoginNotifier.userHasLoggedIn();

        if (getIntent().getBooleanExtra("fromSplash", false)) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK);
            // The app's screens that ask with a REQUEST_CODE extra (the review screen's 200) read a sign-in as 1432, 1433 or 1434.
            if (getIntent().hasExtra("REQUEST_CODE")) {
                setResult(1432);
            }
        }
        finish();
    }

    private class SignInTask extends AsyncTask<String, Void, Object[]> {

        private final String email;
        private ZomatoActivity screen = ZomatoActivity.this;

        SignInTask(String email) {
            this.email = email;
        }

        @Override
        protected Object[] doInBackground(String... params) {
            FormBody body = new FormBody.Builder()
                    .add("email", params[0])
                    .add("password", params[1])
                    .add("client_id", ApiClient.getClientId())
                    .build();
            return ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "login.json", body, "login", ZomatoActivity.this);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // a sign-in the user has sent again since (other details typed) leaves the answer to the latest one
            if (screen.isFinishing() || screen.signing != this) {
                return;
            }
            screen.progress.setVisibility(View.GONE);
            UserProfile profile = result[1] instanceof UserProfile ? (UserProfile) result[1] : null;
            if (profile != null && "success".equals(profile.getStatus()) && profile.getAccessToken() != null) {
                screen.onSignedIn(profile, email);
            } else {
                // A request that never got an answer comes back as dispatchAction's fallback, its message the reason.
                screen.showError(profile != null && !TextUtils.isEmpty(profile.getMessage()) ? profile.getMessage()
                        : result[1] instanceof String ? (String) result[1] : screen.getString(R.string.sign_in_failed));
            }
        }
    }
}
