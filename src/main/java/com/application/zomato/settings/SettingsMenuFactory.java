/*
 * Builds the top-level settings menu as five label rows, each with a title string, a subtitle
 * string and an int value from 1 to 5. SettingsFragment.onItemClick maps the same numbers to
 * profile, notifications, connected accounts, privacy and account settings, so a value changed
 * here must change there as well.
 */
package com.application.zomato.settings;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.settings.generic.model.LabelTextSetting;
import com.zomato.util.ResourceUtils;

import java.util.ArrayList;

public class SettingsMenuFactory {

    public static String title = "Settings";

    /**
     * Returns a new list on each call, with strings looked up from resources at call time. List
     * order is the order in which the rows are added below.
     */
    public static ArrayList<BrandPageItem> getSettingsItems() {

        ArrayList<BrandPageItem> items = new ArrayList<>();

        LabelTextSetting editProfileItem = new LabelTextSetting();
        // Value 1 is the number SettingsFragment treats as the profile row.
        editProfileItem.setValue(1);
        editProfileItem.setText(ResourceUtils.getString3(R.string.edit_profile_title));
        editProfileItem.setText2(ResourceUtils.getString3(R.string.edit_profile_subtitle));
        items.add(editProfileItem);

        LabelTextSetting notificationSettings = new LabelTextSetting();
        notificationSettings.setValue(2);
        notificationSettings.setText(ResourceUtils.getString3(R.string.notification_settings_title));
        notificationSettings.setText2(ResourceUtils.getString3(R.string.notification_settings_subtitle));
        items.add(notificationSettings);

        LabelTextSetting connectedAccounts = new LabelTextSetting();
        connectedAccounts.setValue(3);
        connectedAccounts.setText(ResourceUtils.getString3(R.string.connected_accounts_title));
        connectedAccounts.setText2(ResourceUtils.getString3(R.string.connected_accounts_subtitle));
        items.add(connectedAccounts);

        LabelTextSetting privacySettings = new LabelTextSetting();
        privacySettings.setValue(4);
        privacySettings.setText(ResourceUtils.getString3(R.string.privacy_title));
        privacySettings.setText2(ResourceUtils.getString3(R.string.privacy_subtitle));
        items.add(privacySettings);

        // Last row, value 5, is the one SettingsFragment routes to account settings.
        LabelTextSetting accountSettings = new LabelTextSetting();
        accountSettings.setValue(5);
        accountSettings.setText(ResourceUtils.getString3(R.string.account_settings_title));
        accountSettings.setText2(ResourceUtils.getString3(R.string.account_settings_subtitle));
        items.add(accountSettings);

        return items;
    }

}
