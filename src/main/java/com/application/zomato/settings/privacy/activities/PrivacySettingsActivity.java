/*
 * Hosts the privacy settings screen. It reads the current HiddenState from the launching intent
 * and hands it, with the rows from PrivacyItems, to a PrivacyFragment. It slides a submit button
 * in or out whenever the fragment calls onShow or onHide. Submitting takes the switch state from
 * the fragment and posts it as se_hidden. A "success" status shows the success dialog, updates the
 * cached user data and publishes it to UserProfileObservable. The pending request is cancelled in
 * onPause.
 */
package com.application.zomato.settings.privacy.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.model.HiddenState;
import com.application.zomato.model.UserData;
import com.application.zomato.settings.callbacks.ConfirmationListener;
import com.application.zomato.settings.generic.activities.ResultDialogListFragmentActivity;
import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.application.zomato.settings.privacy.PrivacyItems;
import com.application.zomato.settings.privacy.PrivacyListener;
import com.application.zomato.settings.privacy.api.PrivacyApi;
import com.application.zomato.settings.privacy.api.PrivacyResponse;
import com.application.zomato.settings.privacy.fragments.PrivacyFragment;
import com.application.zomato.settings.state.UserProfileObservable;
import com.application.zomato.user.UserDetailsFetcher;
import com.zomato.network.ServiceFactory;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacySettingsActivity extends ResultDialogListFragmentActivity implements PrivacyListener {

    /**
     * State as loaded from the intent; stays null when the extra is missing.
     */
    HiddenState preferences;

    ZButton submitButton;

    /**
     * Kept so onPause can cancel an upload that is still in flight.
     */
    Call<PrivacyResponse> request;

    /**
     * Last visibility requested through onShow or onHide; the layout starts with the button
     * treated as hidden.
     */
    Visibility bottomState = Visibility.HIDDEN;

    /**
     * Opens a mail composer with the same neutrality_email address shown in the list row, the
     * privacy concern subject and an empty body; cancelling does nothing.
     */
    ConfirmationListener emailListener = new ConfirmationListener() {
        @Override
        public void onConfirm() {
            trackEvent("email_click");
            AppUtils.sendEmail(PrivacySettingsActivity.this, new String[]{ResourceUtils.getString(R.string.neutrality_email)},
                    getString(R.string.privacy_concern_email_subject), "", 0);
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.track("Privacy load", getTriggerPage(), "", "", "");

        // The view must exist in the layout returned by getLayoutResId.
        submitButton = (ZButton) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPreferences();
            }
        });
    }

    @Override
    public void readTriggerPage() {
        super.readTriggerPage();
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("PRIVACY_PREFERENCES")) {
            preferences = getIntent().getParcelableExtra("PRIVACY_PREFERENCES");
        }
    }

    @Override
    protected void onSuccessDelayed() {
        // After success the dialog is closed and the screen finishes. The failure handler below
        // only closes the dialog, so the user can submit again.
        dismissResultDialog();
        finish();
    }

    @Override
    protected void onFailureDelayed() {
        dismissResultDialog();
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.privacy_title);
    }

    @Override
    protected GenericListFragment createContentFragment() {
        // createContentFragment copies preferences into the arguments. If preferences is null, the
        // key is still stored, so the fragment reads null instead of creating a new HiddenState.
        Bundle args = new Bundle();
        args.putParcelableArrayList("UI_DATA", PrivacyItems.buildItems(emailListener));
        args.putParcelable("PRIVACY_PREFERENCES", preferences);

        return PrivacyFragment.newInstance(args);
    }

    @Override
    protected String getFragmentTag() {
        // submitPreferences looks the fragment up by this same literal, so the two strings must
        // match.
        return "Privacy";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_list_fragment_with_bottom_button;
    }

    public enum Visibility {
        SHOWN,
        HIDDEN
    }

    @Override
    public void onShow() {
        setBottomButtonState(Visibility.SHOWN);
    }

    @Override
    public void onHide() {
        setBottomButtonState(Visibility.HIDDEN);
    }

    /**
     * Hiding plays the slide-out first and sets the views to GONE only when it ends, so the button
     * stays visible while it slides. Showing sets the views visible before the slide-in, because
     * an animation on a GONE view would not be seen.
     */
    private void setBottomButtonState(Visibility state) {
        bottomState = state;

        if (bottomState == Visibility.HIDDEN) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.submit_button).setVisibility(View.GONE);
                    findViewById(R.id.extra_bottom_space).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.submit_button).startAnimation(animation);
        } else {
            findViewById(R.id.submit_button).setVisibility(View.VISIBLE);
            findViewById(R.id.extra_bottom_space).setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            findViewById(R.id.submit_button).startAnimation(animation);
        }
    }

    private void submitPreferences() {
        // If no PrivacyFragment is found under the tag, nothing is sent and no progress is shown.
        Fragment contentFragment = getSupportFragmentManager().findFragmentByTag("Privacy");
        if (contentFragment instanceof PrivacyFragment) {
            final HiddenState state = ((PrivacyFragment) contentFragment).collectPreferences();

            PrivacyApi api = ServiceFactory.createService(PrivacyApi.class);

            FormBody.Builder builder = new FormBody.Builder();
            // The flag is sent as 1 or 0.
            builder.add("se_hidden", String.valueOf(state.isHidden() ? 1 : 0));

            request = api.updatePrivacySettings(builder.build(), ApiParams.defaultParams());

            showProgress();
            request.enqueue(new Callback<PrivacyResponse>() {
                @Override
                public void onResponse(Call<PrivacyResponse> call, Response<PrivacyResponse> response) {
                    PrivacyResponse data = response.body();
                    // A null body, a non-2xx reply or a blank status all count as failure. The
                    // blank check also keeps the equalsIgnoreCase call below from running on a
                    // null status.
                    if (data == null || !response.isSuccessful() || StringUtils.isBlank(data.getStatus())) {
                        showFailureAndScheduleCallback();
                    } else if (data.getStatus().equalsIgnoreCase("success")) {
                        showSuccessAndScheduleCallback();

                        // Local data is updated only after the server has confirmed the change.
                        savePreferences(state);
                        trackEvent(state.isHidden() ? "Hide_profile" : "Show_profile");
                    } else {
                        // Any other status shows the server's message and then takes the failure
                        // path.
                        showMessage(data.getMessage());
                        showFailureAndScheduleCallback();
                    }
                }

                @Override
                public void onFailure(Call<PrivacyResponse> call, Throwable t) {
                    showFailureAndScheduleCallback();
                }
            });
        }
    }

    /**
     * Loads user data from cache only and sets its hidden flag. It stores the data back under the
     * user details URL with lifetime 60*60*24 = 86400, then publishes it to profile observers. If
     * the cache load fails, nothing changes locally.
     */
    private void savePreferences(final HiddenState state) {
        new UserDetailsFetcher(new UserDetailsFetcher.UserDetailsCallback() {
            @Override
            public void onUserLoaded(UserData userData) {
                userData.setHidden(state.isHidden() ? 1 : 0);
                RequestCache.putInCache(UserDetailsFetcher.getUrl(), userData, "UserData", 60 * 60 * 24);
                UserProfileObservable.getInstance().publishUserProfile(userData);
            }

            @Override
            public void onLoadFailed() {

            }
        }, UserDetailsFetcher.CachePolicy.CACHE_ONLY).execute();
    }

    private void trackEvent(String action) {
        AnalyticsTracker.track("Privacy_links", "Privacy_page", action, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the call when the screen leaves the foreground so its callback does not drive
        // dialogs on a paused activity.
        if (request != null) {
            request.cancel();
        }
    }
}
