/*
 * List fragment for the account settings rows that listens to its own clicks. It routes rows
 * valued 1, 2 and 3 to the change-email, change-password and delete-account screens of
 * AccountSettingsActivity, matching the values from getAccountItems.
 */
package com.application.zomato.settings.account.page;

import android.os.Bundle;

import com.application.zomato.settings.account.activities.AccountSettingsActivity;
import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.application.zomato.settings.generic.listeners.BaseListener;
import com.application.zomato.settings.generic.listeners.ItemClickListener;
import com.application.zomato.settings.generic.model.IntSetting;

public class AccountSettingsFragment extends GenericListFragment implements ItemClickListener {

    public static AccountSettingsFragment newInstance(Bundle b) {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onItemClick(IntSetting item) {
        // Does nothing for a null item or when the fragment's context is not an
        // AccountSettingsActivity. Values other than 1 to 3 match no case and are ignored.
        if(item == null || !(context instanceof AccountSettingsActivity)) {
            return;
        }
        switch (item.getValue()) {
            case 1: // Change Email
                ((AccountSettingsActivity) context).openChangeEmail();
                break;
            case 2: // Change Password
                ((AccountSettingsActivity) context).openChangePassword();
                break;
            case 3: // Delete Account
                ((AccountSettingsActivity) context).openDeleteAccount();
                break;
        }
    }

    @Override
    protected BaseListener createItemListener() {
        return this;
    }
}
