/*
 * The activity reads the login type and privacy preferences from its intent, then builds the
 * account list from the login type. It also watches the user profile, so a privacy change saved
 * during the deletion flow replaces the preferences it will pass on. The password form reports
 * each edit through PasswordFormListener into three fields that onSubmit posts. Success or failure
 * runs through the inherited result dialog: success removes the form, or marks it to close on
 * resume if its state is already saved. The deletion screen is started for result 55, and that
 * same result code closes this screen too.
 */
package com.application.zomato.settings.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.model.HiddenState;
import com.application.zomato.model.UserData;
import com.application.zomato.settings.account.AccountSettingsItems;
import com.application.zomato.settings.account.accountDeletion.activities.DeleteAccountActivity;
import com.application.zomato.settings.account.changePassword.listeners.PasswordFormListener;
import com.application.zomato.settings.account.changePassword.network.ChangePasswordApi;
import com.application.zomato.settings.account.changePassword.network.ChangePasswordResponse;
import com.application.zomato.settings.account.changePassword.presenter.ChangePasswordPresenter;
import com.application.zomato.settings.account.page.AccountPlaceholderFragment;
import com.application.zomato.settings.account.page.AccountSettingsFragment;
import com.application.zomato.settings.callbacks.ConfirmationListener;
import com.application.zomato.settings.generic.activities.ResultDialogListFragmentActivity;
import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.application.zomato.settings.generic.model.EditTextTitleItem;
import com.application.zomato.settings.generic.model.RankSetting;
import com.application.zomato.settings.state.UserProfileObservable;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ServiceFactory;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import okhttp3.FormBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account settings: change e-mail (a notice with the support address), change or set the
 * password, and delete the account. Opened from settings with the login type and the privacy
 * preferences, which the deletion flow passes on.
 */
public class AccountSettingsActivity extends ResultDialogListFragmentActivity implements PasswordFormListener, java.util.Observer {

    /**
     * One tag both adds the password fragment and finds it again after a successful change, so the
     * two uses must stay equal.
     */
    private static final String CHANGE_PASSWORD_TAG = "ChangePassword";

    private String loginType;
    private HiddenState privacyPreferences;

    /**
     * These start empty and are filled only by the form's change callbacks, so a field the user
     * never typed in is posted as an empty string.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private String confirmPassword = "";

    /**
     * This is the password request in flight, replaced by each submit and kept so onPause can
     * cancel it.
     */
    private Call<ChangePasswordResponse> request;
    /**
     * Set when success arrives while fragment state is saved, because popping the form then is not
     * allowed; onResumeFragments reads it, clears it and closes the form.
     */
    private boolean closeChangePassword;

    /**
     * This listener is handed to the change-email items. onCancel opens a mail draft to the help
     * address, with the change_email string as subject and an empty body; onConfirm does nothing.
     */
    private ConfirmationListener emailListener = new ConfirmationListener() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
            AppUtils.sendEmail(AccountSettingsActivity.this, new String[]{ResourceUtils.getString(R.string.help_email)},
                    getString(R.string.change_email), "", 0);
        }
    };

    @Override
    public void readTriggerPage() {
        super.readTriggerPage();
        Intent intent = getIntent();
        // Both the intent and its extras are checked. Without extras, loginType and
        // privacyPreferences stay null, and openDeleteAccount then sends no privacy extra.
        if (intent != null && intent.getExtras() != null) {
            loginType = intent.getStringExtra("LOGIN_TYPE");
            if (intent.getExtras().containsKey("PRIVACY_PREFERENCES")) {
                privacyPreferences = intent.getParcelableExtra("PRIVACY_PREFERENCES");
            }
        }
        // The observer added here is removed in onDestroy, so update receives profile changes for
        // as long as this screen exists.
        UserProfileObservable.getInstance().addObserver(this);
        // the e-mail notice rebuilt (the process ended, the phone turned): its address is tappable again, as openChangeEmail builds it (a saved listener is not kept)
        Fragment changeEmail = getSupportFragmentManager().findFragmentByTag("ChangeEmail");
        if (changeEmail != null && changeEmail.getArguments() != null) {
            changeEmail.getArguments().putParcelableArrayList("UI_DATA", AccountSettingsItems.getAccountItemsWithListener(loginType, emailListener));
        }
    }

    /** Her privacy as her profile now has it (a change saved meanwhile on the deletion flow's privacy page), as the settings page keeps it. */
    @Override
    public void update(java.util.Observable observable, Object o) {
        if (o instanceof UserData) {
            // A fresh HiddenState is built that carries only the hidden flag: 1 when the profile
            // is hidden, 0 otherwise.
            privacyPreferences = new HiddenState();
            privacyPreferences.setHidden(((UserData) o).isHidden() ? 1 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserProfileObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.account_settings_title);
    }

    @Override
    protected GenericListFragment createContentFragment() {
        Bundle args = new Bundle();
        // Which rows appear depends on loginType, so the list reflects whatever readTriggerPage
        // read from the intent.
        args.putParcelableArrayList("UI_DATA", AccountSettingsItems.getAccountItems(loginType));
        return AccountSettingsFragment.newInstance(args);
    }

    @Override
    protected String getFragmentTag() {
        return "AccountSettings";
    }

    public void openChangeEmail() {
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", AccountSettingsItems.getAccountItemsWithListener(loginType, emailListener));
        // "ChangeEmail" is the tag readTriggerPage looks up to put the listener back after the
        // fragment is rebuilt.
        addAnimatedFragment(AccountPlaceholderFragment.newInstance(args), "ChangeEmail");
    }

    public void openChangePassword() {
        // The fields are cleared so that a form opened again does not post passwords typed into an
        // earlier one.
        oldPassword = newPassword = confirmPassword = "";
        Bundle args = new Bundle();
        // A social sign-in has no password yet, so the old password is not asked for.
        args.putBoolean("SHOW_OLD_PASSWORD", !AppUtils.isSocialProvider(loginType));
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        addAnimatedFragment(fragment, CHANGE_PASSWORD_TAG);
    }

    public void openDeleteAccount() {
        Intent intent = new Intent(this, DeleteAccountActivity.class);
        intent.putExtra("trigger_page", "Account_settings_page");
        if (privacyPreferences != null) {
            // Casting to Parcelable selects the Parcelable overload of putExtra, matching how this
            // screen itself reads the extra with getParcelableExtra.
            intent.putExtra("PRIVACY_PREFERENCES", (Parcelable) privacyPreferences);
        }
        // Request code 55 is the value onActivityResult checks before closing this screen.
        startActivityForResult(intent, 55);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "Back to Settings" on the last deletion page returns 55: this page closes as well.
        if (requestCode == 55 && resultCode == 55) {
            finish();
        }
    }

    @Override
    public void onOldPasswordChanged(String text) {
        oldPassword = text;
    }

    @Override
    public void onNewPasswordChanged(String text) {
        newPassword = text;
    }

    @Override
    public void onConfirmPasswordChanged(String text) {
        confirmPassword = text;
    }

    /**
     * Posts the passwords; the server checks the old one. The outcome drives the success or failure
     * dialog like the other settings pages.
     */
    @Override
    public void onSubmit() {
        // FormBody url-encodes each value, so passwords with symbols such as & or = arrive intact.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("old_password", oldPassword);
        builder.add("new_password", newPassword);
        builder.add("confirm_password", confirmPassword);

        // The default API params go with the call alongside the form.
        request = ServiceFactory.createService(ChangePasswordApi.class).changePassword(builder.build(), ApiParams.getDefaultParams());

        showMessage(""); // the result dialog keeps an earlier try's refusal text until it is set again
        // The progress indicator is shown before enqueue, so the result dialog replaces it when
        // either callback fires.
        showProgress();
        request.enqueue(new Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                ChangePasswordResponse data = response.body();
                // Null body is checked first, because getStatus on a null body would throw; a
                // non-2xx response or a blank status counts as plain failure, with no server
                // message.
                if (data == null || !response.isSuccessful() || StringUtils.isBlank(data.getStatus())) {
                    showFailureAndScheduleCallback();
                } else if (data.getStatus().equalsIgnoreCase("success")) {
                    showSuccessAndScheduleCallback();
                } else {
                    // Any other non-blank status, for example "failed", puts the server's message
                    // into the failure dialog before it shows.
                    showMessage(data.getMessage());
                    showFailureAndScheduleCallback();
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                showFailureAndScheduleCallback();
            }
        });
    }

    @Override
    protected void onSuccessDelayed() {
        // The dismissal and the fragment pop are posted to the UI thread, because views and
        // fragment transactions must change there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissResultDialog();
                // Back to the account settings list once the password is changed.
                if (getSupportFragmentManager().findFragmentByTag(CHANGE_PASSWORD_TAG) != null) {
                    // sent to the background meanwhile (its state saved): the page goes when the user is back
                    if (getSupportFragmentManager().isStateSaved()) {
                        closeChangePassword = true;
                        return;
                    }
                    // onBackPressed pops the password fragment and returns to the account list.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared before popping, so a later resume does not pop a second time.
        if (closeChangePassword) {
            closeChangePassword = false;
            onBackPressed();
        }
    }

    @Override
    protected void onFailureDelayed() {
        // On failure only the dialog closes; the form stays open with what was typed, so the user
        // can try again.
        dismissResultDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (request != null) {
            // Cancelling stops the request when the screen leaves the foreground; the next submit
            // builds a new one.
            request.cancel();
        }
    }

    /**
     * The password form: old, new and confirm fields (weights 1, 2 and 3) and the submit button
     * (value 4), wired by ChangePasswordPresenter to the activity.
     */
    public static class ChangePasswordFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
            // The old-password field defaults to shown when the fragment has no arguments or lacks
            // the flag, so only an explicit false hides it.
            boolean showOldPassword = getArguments() == null || getArguments().getBoolean("SHOW_OLD_PASSWORD", true);
            // The host activity must implement PasswordFormListener; the cast ties the presenter's
            // field callbacks to AccountSettingsActivity.
            ChangePasswordPresenter presenter = new ChangePasswordPresenter(rootView, (PasswordFormListener) getActivity(), showOldPassword);
            presenter.bindFields(passwordItem(1, R.string.old_password), passwordItem(2, R.string.new_password),
                    passwordItem(3, R.string.confirm_password), submitItem(showOldPassword));
            return rootView;
        }

        private EditTextTitleItem passwordItem(int weight, int title) {
            EditTextTitleItem item = new EditTextTitleItem();
            item.setWeight(weight);
            // The same string is set as both the field's title text and its setting title.
            item.setTitleText(getString(title));
            item.setTitle(getString(title));
            return item;
        }

        private RankSetting submitItem(boolean showOldPassword) {
            RankSetting submit = new RankSetting();
            submit.setValue(4);
            // The label reads "change password" when an old password exists, and "set password"
            // for social sign-ins that never had one.
            submit.setText(getString(showOldPassword ? R.string.change_password : R.string.set_password));
            return submit;
        }
    }
}
