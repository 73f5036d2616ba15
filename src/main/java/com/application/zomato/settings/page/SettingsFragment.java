/*
 * Settings list fragment that reloads the user's details each time it resumes and routes row
 * clicks to its host. Each load on resume starts with the loader shown. Success shows the content
 * and passes the user on when the host implements UserDetailsCallback, while failure shows the
 * no-content panel, whose retry starts a new fetch. Rows valued 1 to 5, the values
 * SettingsMenuFactory assigns, go to the matching SettingsItemListener method on the host.
 */
package com.application.zomato.settings.page;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.application.zomato.model.UserData;
import com.application.zomato.settings.callbacks.SettingsItemListener;
import com.application.zomato.settings.generic.fragments.NoContentListFragment;
import com.application.zomato.settings.generic.listeners.BaseListener;
import com.application.zomato.settings.generic.listeners.ItemClickListener;
import com.application.zomato.settings.generic.model.IntSetting;
import com.application.zomato.user.UserDetailsFetcher;

public class SettingsFragment extends NoContentListFragment implements ItemClickListener, UserDetailsFetcher.UserDetailsCallback {

    public static SettingsFragment newInstance(Bundle b) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoader();
        hideNoContent(); // a failed load's panel goes too (as Retry's does), so a load that works on return shows the list
        // A fetch starts on every resume, including returns from the screens the rows open.
        new UserDetailsFetcher(this).execute();
    }

    @Override
    public void onItemClick(IntSetting item) {
        // Clicks are ignored for a null item or when the host does not implement
        // SettingsItemListener. Unknown values match no case.
        if(item == null || !(context instanceof SettingsItemListener)) {
            return;
        }
        switch (item.getValue()) {
            case 1: // Profile
                ((SettingsItemListener) context).openProfile();
                break;
            case 2: // Notifications
                ((SettingsItemListener) context).openEmailNotifications();
                break;
            case 3: // Connected Accounts
                ((SettingsItemListener) context).openConnectedAccounts();
                break;
            case 4: // Privacy Settings
                ((SettingsItemListener) context).openPrivacySettings();
                break;
            case 5: // Account Settings
                ((SettingsItemListener) context).openAccountSettings();
                break;
        }
    }

    @Override
    public void onUserLoaded(UserData result) {
        // Content is shown before forwarding, so the list appears even when the host does not
        // implement the callback.
        showContent();
        if(context instanceof UserDetailsFetcher.UserDetailsCallback) {
            ((UserDetailsFetcher.UserDetailsCallback) context).onUserLoaded(result);
        }
    }

    @Override
    public void onLoadFailed() {
        showNoContent(1);
    }

    @Override
    protected BaseListener createItemListener() {
        return this;
    }

    @Override
    protected void onRetry() {
        // Clears the failure panel and fetches again with this fragment as callback, so the
        // outcome lands in onUserLoaded or onLoadFailed.
        hideNoContent();
        new UserDetailsFetcher(this).execute();
    }

}
