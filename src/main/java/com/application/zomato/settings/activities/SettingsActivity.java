/*
 * Hosts the settings menu list and opens the screen behind each entry. It keeps the latest user
 * profile, which arrives either through the UserDetailsCallback or from UserProfileObservable. The
 * activity observes that singleton from onCreate until onDestroy. Entries that need the profile
 * build their Intent from it, and they only log the tap while no profile has arrived yet. Each tap
 * is logged with the entry's fixed position before any navigation.
 */
package com.application.zomato.settings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.application.zomato.R;
import com.application.zomato.activities.ConnectedAccounts;
import com.application.zomato.activities.EmailNotifications;
import com.application.zomato.model.HiddenState;
import com.application.zomato.model.UserData;
import com.application.zomato.settings.SettingsMenuFactory;
import com.application.zomato.settings.account.activities.AccountSettingsActivity;
import com.application.zomato.settings.callbacks.SettingsItemListener;
import com.application.zomato.settings.generic.activities.ListFragmentActivity;
import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.application.zomato.settings.page.SettingsFragment;
import com.application.zomato.settings.privacy.activities.PrivacySettingsActivity;
import com.application.zomato.settings.state.UserProfileObservable;
import com.application.zomato.user.EditProfile;
import com.application.zomato.user.UserDetailsFetcher;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import java.util.Observable;
import java.util.Observer;

public class SettingsActivity extends ListFragmentActivity implements SettingsItemListener,
        UserDetailsFetcher.UserDetailsCallback, Observer {

    /**
     * Null until onUserLoaded or update delivers a profile; each later delivery replaces it
     * wholesale.
     */
    private UserData userProfile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getTriggerPage already holds the caller's trigger page here, because super.onCreate
        // reads it from the Intent.
        AnalyticsTracker.track("Settings Load", getTriggerPage(), "", "", "");

        // The singleton keeps a reference to every observer, so this registration is undone in
        // onDestroy.
        UserProfileObservable.getInstance().addObserver(this);
    }

    @Override
    @NonNull
    protected String getScreenTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    protected GenericListFragment createContentFragment() {
        Bundle arguments = new Bundle();
        // The fragment reads the menu entries from its arguments under the "UI_DATA" key.
        arguments.putParcelableArrayList("UI_DATA", SettingsMenuFactory.getSettingsItems());
        return SettingsFragment.newInstance(arguments);
    }

    @Override
    protected String getFragmentTag() {
        // ListFragmentActivity.addFragment uses this as both the fragment tag and its back stack
        // name.
        return SettingsMenuFactory.title;
    }

    @Override
    public void openProfile() {
        logSettingsTap(1);
        Intent intent = buildProfileIntent();
        // A null Intent means no profile is loaded yet, so the tap is logged but nothing opens.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void openEmailNotifications() {
        logSettingsTap(2);
        // These two screens need no profile data, so they open unconditionally.
        Intent intent = new Intent(this, EmailNotifications.class);
        intent.putExtra("trigger_page", "Settings_page");
        startActivity(intent);
    }

    @Override
    public void openConnectedAccounts() {
        logSettingsTap(3);
        Intent intent = new Intent(this, ConnectedAccounts.class);
        intent.putExtra("trigger_page", "Settings_page");
        startActivity(intent);
    }

    @Override
    public void openPrivacySettings() {
        logSettingsTap(4);
        Intent intent = buildPrivacyIntent();
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void openAccountSettings() {
        logSettingsTap(5);
        Intent intent = buildAccountIntent();
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onUserLoaded(UserData userData) {
        userProfile = userData;
    }

    @Override
    public void onLoadFailed() {

    }

    private Intent buildProfileIntent() {
        Intent intent = null;
        // The editor is pre-filled from the cached profile, one extra per profile field.
        if (userProfile != null) {
            intent = new Intent(this, EditProfile.class);
            intent.putExtra("name", userProfile.get_name());
            intent.putExtra("city", userProfile.get_city());
            intent.putExtra("phone", userProfile.get_phone());
            intent.putExtra("bio", userProfile.getBio());
            intent.putExtra("thumb_exists", userProfile.isThumbExists());
            intent.putExtra("thumb_url", userProfile.get_thumb_image());
            intent.putExtra("city_id", userProfile.getCityId());
            intent.putExtra("vanity_url", userProfile.getVanityUrl());
            intent.putExtra("trigger_page", "Settings_page");
        }
        return intent;
    }

    private Intent buildPrivacyIntent() {
        Intent intent = null;
        if (userProfile != null) {
            intent = new Intent(this, PrivacySettingsActivity.class);
            HiddenState hidden = new HiddenState();
            // The boolean hidden flag is stored as 1 for hidden and 0 for visible.
            hidden.setHidden(userProfile.isHidden() ? 1 : 0);
            // The cast picks the Parcelable overload of putExtra.
            intent.putExtra("PRIVACY_PREFERENCES", (Parcelable) hidden);
            intent.putExtra("trigger_page", "Settings_page");
        }
        return intent;
    }

    private Intent buildAccountIntent() {
        Intent intent = null;
        if (userProfile != null) {
            intent = new Intent(this, AccountSettingsActivity.class);
            intent.putExtra("trigger_page", "Settings_page");
            // Account settings get the login type as well as the same privacy state that the
            // privacy screen receives.
            intent.putExtra("LOGIN_TYPE", userProfile.getLoginType());
            HiddenState hidden = new HiddenState();
            hidden.setHidden(userProfile.isHidden() ? 1 : 0);
            intent.putExtra("PRIVACY_PREFERENCES", (Parcelable) hidden);
        }
        return intent;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications that carry any other argument type are ignored.
        if(o instanceof UserData) {
            userProfile = (UserData)o;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the singleton would keep referencing the destroyed activity and keep
        // updating it.
        UserProfileObservable.getInstance().deleteObserver(this);
    }

    public void logSettingsTap(int position){
        // The position goes in as a string; for example, 3 becomes "3" for the connected accounts
        // entry.
        AnalyticsTracker.track("Settings_tab", "Settings_page", "", String.valueOf(position), "button_tap");
    }
}
