/*
 * Runs the multi-step account deletion flow. The first page lists deletion reasons, and each tap
 * reported by the fragment through the listener interfaces records a reason string, clears any
 * earlier comment, logs an analytics event and pushes the next page built from an
 * AccountDeletionItems list. Free text arrives through onResult and is kept in comments.
 * submitDeletion posts reason and comments as a form to the delete API and shows a success or
 * failure result. After a success the user is logged out and the main screen restarts in a fresh
 * task. reason and comments are saved to and restored from instance state, so a recreated activity
 * submits the same values.
 */
package com.application.zomato.settings.account.accountDeletion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.activities.EmailNotifications;
import com.application.zomato.activities.FeedbackPage;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.main.LogoutCallback;
import com.application.zomato.main.LogoutHelper;
import com.application.zomato.model.HiddenState;
import com.application.zomato.settings.account.accountDeletion.AccountDeletionItems;
import com.application.zomato.settings.account.accountDeletion.callbacks.AccountDeletionCallback;
import com.application.zomato.settings.account.accountDeletion.callbacks.AccountDeletionListener;
import com.application.zomato.settings.account.accountDeletion.fragments.AccountDeletionFragment;
import com.application.zomato.settings.account.accountDeletion.network.DeleteAccountApi;
import com.application.zomato.settings.account.accountDeletion.network.DeleteAccountResponse;
import com.application.zomato.settings.generic.activities.ResultDialogListFragmentActivity;
import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.application.zomato.settings.privacy.activities.PrivacySettingsActivity;
import com.zomato.network.ServiceFactory;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.toolbar.ZToolBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class DeleteAccountActivity extends ResultDialogListFragmentActivity implements AccountDeletionCallback, AccountDeletionListener {

    /**
     * Kept in a field so onPause can cancel a deletion request that is still in flight.
     */
    private Call<DeleteAccountResponse> apiCall;
    /**
     * Set by each reason selector from a string resource and sent as the "reason" form field on
     * submit.
     */
    private String reason = "";
    /**
     * Replaced by onResult with the latest text and reset by every reason selector, so text typed
     * for one reason is not sent with another.
     */
    private String comments = "";

    /**
     * Taken from the launching intent when present and forwarded to the privacy settings screen.
     */
    HiddenState privacyPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.track("Account settings delete account", getTriggerPage(), "", "", "");
    }

    @Override
    public void readTriggerPage() {
        super.readTriggerPage();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("PRIVACY_PREFERENCES")) {
                privacyPreferences = intent.getParcelableExtra("PRIVACY_PREFERENCES");
            }
        }
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.delete_account_page_title);
    }

    @Override
    protected GenericListFragment createContentFragment() {
        // Builds the first page from the reason items. Each item's value picks a selector in the
        // fragment's onItemClick, so item value 1 calls onHide and value 6 calls
        // selectOtherReason.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getReasonItems());
        return AccountDeletionFragment.newInstance(bundle);
    }

    @Override
    public void onHide() {
        reason = getString(R.string.dont_want_to_use_zomato_anymore_en);
        comments = "";
        // The tracked value matches the fragment's item value for this reason, so onHide logs 1
        // and selectOtherReason logs 6.
        trackEvent("Delete_reason_tap","Account settings - delete account reasons", "" , 1);
        // The follow-up page uses a toolbar with a "next" action of type 1, which the fragment
        // wires to continueDeletion.
        addAnimatedFragment(AccountDeletionFragment.newInstance(buildNextPageArgs()),AccountDeletionItems.dontWantToUseZomato);
    }

    @Override
    public void selectDifferentAccount() {
        // Unlike the other reasons, this one skips the follow-up page and opens the final delete
        // page directly, using the same arguments and page-load event as continueDeletion.
        comments = "";
        trackEvent("Delete_reason_tap","Account settings - delete account reasons", "" , 2);
        reason = getString(R.string.i_am_using_different_account_en);
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getFinalDeleteItems());
        args.putInt("BACKGROUND_COLOR",ResourceUtils.getColor(R.color.color_white));
        args.putFloat("ELEVATION",5f);
        addAnimatedFragment(AccountDeletionFragment.newInstance(args), AccountDeletionItems.finalDeletePage);
        trackEvent("Delete_page_load","Delete_followup_page","", 0);
    }

    @Override
    public void selectPrivacyConcern() {
        reason = getString(R.string.i_am_worried_about_my_privacy_en);
        comments = "";
        trackEvent("Delete_reason_tap","Account settings - delete account reasons", "" , 3);
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getPrivacyItems());
        addAnimatedFragment(AccountDeletionFragment.newInstance(args),AccountDeletionItems.privacyConcerns);
    }

    @Override
    public void selectTooManyEmails() {
        reason = getString(R.string.you_are_sending_me_too_many_email_notifications_en);
        comments = "";
        trackEvent("Delete_reason_tap","Account settings - delete account reasons", "" , 4);
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getNotificationItems());
        addAnimatedFragment(AccountDeletionFragment.newInstance(args),AccountDeletionItems.notificationsPage);
    }

    @Override
    public void selectAppNotWorking() {
        reason = getString(R.string.the_app_is_not_working_properly_en);
        comments = "";
        trackEvent("Delete_reason_tap","Account settings - delete account reasons", "" , 5);
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getIssuesItems());
        addAnimatedFragment(AccountDeletionFragment.newInstance(args),AccountDeletionItems.issuesWithApp);
    }

    @Override
    public void selectOtherReason() {
        reason = getString(R.string.other_en);
        comments = "";
        trackEvent("Delete_reason_tap","Account settings - delete account reasons", "" , 6);
        addAnimatedFragment(AccountDeletionFragment.newInstance(buildOtherReasonArgs()),AccountDeletionItems.anythingElsePage);
    }

    @Override
    public void showOtherFollowUp() {
        addAnimatedFragment(AccountDeletionFragment.newInstance(buildOtherReasonArgs()),AccountDeletionItems.anythingElsePage);
    }

    @Override
    public void continueDeletion() {
        Bundle args = new Bundle();
        // The label records whether a comment was entered, for example "continue_deletion|no_text"
        // when comments is blank.
        trackEvent("Delete_followup_tap_continuedeletion","Delete_followup_page",StringUtils.isBlank(comments) ? "continue_deletion|no_text" : "continue_deletion|text", 0);
        args.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getFinalDeleteItems());
        // The final page is drawn on a white background with elevation 5, unlike the follow-up
        // pages.
        args.putInt("BACKGROUND_COLOR",ResourceUtils.getColor(R.color.color_white));
        args.putFloat("ELEVATION",5f);
        addAnimatedFragment(AccountDeletionFragment.newInstance(args), AccountDeletionItems.finalDeletePage);
        trackEvent("Delete_page_load","Delete_followup_page","", 0);
    }

    @Override
    public void openPrivacySettings() {
        Intent intent = new Intent(this, PrivacySettingsActivity.class);
        intent.putExtra("trigger_page","Delete_followup_page");
        // The extra is added only when the activity received preferences; the Parcelable cast
        // selects the matching putExtra overload.
        if(privacyPreferences != null){
            intent.putExtra("PRIVACY_PREFERENCES", (Parcelable) privacyPreferences);
        }
        startActivity(intent);
    }

    @Override
    public void openFeedbackPage() {
        Intent intent = new Intent(this, FeedbackPage.class);
        intent.putExtra("trigger_page","Delete_followup_page");
        intent.putExtra("FEEDBACK_TYPE","delete_privacy");
        startActivity(intent);
    }

    @Override
    public void openEmailNotifications() {
        Intent intent = new Intent(this, EmailNotifications.class);
        intent.putExtra("trigger_page","Delete_followup_page");
        startActivity(intent);
    }

    @Override
    public void openBugFeedback() {
        Intent intent = new Intent(this,FeedbackPage.class);
        intent.putExtra("trigger_page","Delete_followup_page");
        intent.putExtra("FEEDBACK_TYPE","delete_bugs");
        startActivity(intent);
    }

    @Override
    public void onResult(String comments) {
        this.comments = comments;
    }

    @Override
    public void submitDeletion() {
        submitAccountDeletion();
    }

    @Override
    public void exitToSettings() {
        trackEvent("Delete_page_tap", "Delete_final_page", "Back to Settings", 0);
        // Returns result code 55 to the caller and closes the flow without deleting anything.
        setResult(55);
        finish();
    }

    /**
     * Both builders differ only in their item list. Each sets a single-title toolbar with a "next"
     * text action of type 1, which the fragment maps to continueDeletion.
     */
    private Bundle buildOtherReasonArgs () {
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getAnythingElseItems());
        args.putSerializable("TOOLBAR_TYPE", ZToolBar.ToolBarType.SINGLE_TITLE_TEXT_ACTION);
        args.putString("TOOLBAR_ACTION_STRING", getString(R.string.next));
        args.putInt("TOOLBAR_ACTION_TYPE",1);
        return args;
    }

    private Bundle buildNextPageArgs() {
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", (ArrayList) AccountDeletionItems.getDontWantToUseItems());
        args.putSerializable("TOOLBAR_TYPE", ZToolBar.ToolBarType.SINGLE_TITLE_TEXT_ACTION);
        args.putString("TOOLBAR_ACTION_STRING", getString(R.string.next));
        args.putInt("TOOLBAR_ACTION_TYPE",1);
        return args;
    }

    /**
     * Shows progress, sends reason and comments as form fields and handles the reply
     * asynchronously. The outcome is shown through the base class's success or failure methods,
     * which later call onSuccessDelayed or onFailureDelayed.
     */
    public void submitAccountDeletion() {
        showProgress();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("reason",reason);
        formBuilder.add("comment",comments);

        apiCall = ServiceFactory.createService(DeleteAccountApi.class).deleteAccount(formBuilder.build(),ApiParams.getDefaultParams());

        apiCall.enqueue(new Callback<DeleteAccountResponse>() {
            @Override
            public void onResponse(Call<DeleteAccountResponse> call, Response<DeleteAccountResponse> response) {
                // Becomes true only when the body's status equals "success", ignoring case.
                boolean isSuccess = false;

                if (response.isSuccessful() && response.body() != null) {
                    DeleteAccountResponse deleteAccountResponse = response.body();
                    String status = deleteAccountResponse.getStatus();

                    // A blank status counts as a failure even when the HTTP response itself
                    // succeeded.
                    if (StringUtils.isBlank(status)) {
                        showFailureAndScheduleCallback();
                    } else {
                        String message = deleteAccountResponse.getMessage();

                        if ("success".equalsIgnoreCase(status)) {
                            isSuccess = true;
                            showSuccessAndScheduleCallback();
                        } else {
                            // For any other non-blank status, the server's message is shown when
                            // it has one, and the failure path follows.
                            if (!StringUtils.isBlank(message)) {
                                showMessage(message);
                            }

                            showFailureAndScheduleCallback();
                        }
                    }
                } else {
                    showFailureAndScheduleCallback();
                }

                // This label is logged only for responses; transport errors go to onFailure, which
                // logs no event.
                String actionLabel = "Delete|Failure";

                if (isSuccess) {
                    actionLabel = "Delete|Success";
                }

                trackEvent("Delete_page_tap", "Delete_final_page", actionLabel, 0);
            }

            @Override
            public void onFailure(Call<DeleteAccountResponse> call, Throwable t) {
                // Network errors and cancelled calls, including the cancel from onPause, end here
                // and show failure.
                showFailureAndScheduleCallback();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling on pause leaves a request started before pausing without a response; Retrofit
        // reports the cancellation through onFailure.
        if(apiCall != null) {
            apiCall.cancel();
        }
    }

    @Override
    protected String getFragmentTag() {
        // Tag for the first, reason-list page; the follow-up pages are added under their own
        // AccountDeletionItems tags.
        return AccountDeletionItems.allReasonPage;
    }

    @Override
    protected void onSuccessDelayed() {
        // The restart runs whatever the logout result is. CLEAR_TASK together with NEW_TASK
        // empties the back stack, so the user cannot navigate back into the deleted account's
        // screens.
        LogoutHelper.logout(this, new LogoutCallback() {
            @Override
            public void onLogoutResult(boolean done) {
                Intent in = new Intent(DeleteAccountActivity.this, ZomatoActivity.class);
                in.putExtra("fromSplash", true);
                in.putExtra("forget_google_default", true);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }
        });

    }

    @Override
    protected void onFailureDelayed() {
        // On failure only the result dialog is dismissed, leaving the user on the final page so
        // they can try again.
        dismissResultDialog();
    }

    private void trackEvent(String category, String action, String label, int value) {
        // The numeric value is sent as a string, and every event from this helper carries the
        // fixed type "button_tap".
        AnalyticsTracker.track(category,action, label, String.valueOf(value), "button_tap");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected reason and comment so that a submit after recreation sends the same
        // values.
        super.onSaveInstanceState(outState);
        outState.putString("REASON",reason);
        outState.putString("COMMENTS",comments);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is checked first, so a missing entry keeps the field's current value.
        if(savedInstanceState.containsKey("REASON"))
        reason = savedInstanceState.getString("REASON");
        if(savedInstanceState.containsKey("COMMENTS"))
        comments = savedInstanceState.getString("COMMENTS");

    }
}
