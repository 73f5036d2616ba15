/*
 * Supplies row lists for the account settings screen. getAccountItems builds three end-to-end
 * label rows valued 1 to 3, which AccountSettingsFragment.onItemClick maps to change email, change
 * password and delete account. getAccountItemsWithListener instead returns a single centered
 * notice. In that notice the help-email address at the end is shown in red and, when tapped, calls
 * the given listener's onCancel.
 */
package com.application.zomato.settings.account;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.app.AppUtils;
import com.application.zomato.settings.callbacks.ConfirmationListener;
import com.application.zomato.settings.generic.model.LabelSetting;
import com.application.zomato.settings.generic.model.SpannableSetting;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;

public class AccountSettingsItems {

    public static ArrayList<BrandPageItem> getAccountItems(String loginProvider) {

        ArrayList<BrandPageItem> items = new ArrayList<>();

        LabelSetting changeEmail = new LabelSetting();
        changeEmail.setValue(1);
        changeEmail.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        changeEmail.setText(ResourceUtils.getString3(R.string.change_email));
        items.add(changeEmail);

        LabelSetting changePassword = new LabelSetting();
        changePassword.setValue(2);
        changePassword.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        // Accounts from a social login provider get the set-password label and all others get the
        // change-password label. Both keep value 2.
        if (AppUtils.isSocialProvider(loginProvider)) {
            changePassword.setText(ResourceUtils.getString3(R.string.set_password));
        } else {
            changePassword.setText(ResourceUtils.getString3(R.string.change_password));
        }
        items.add(changePassword);

        LabelSetting deleteAccount = new LabelSetting();
        deleteAccount.setValue(3);
        deleteAccount.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        deleteAccount.setText(ResourceUtils.getString3(R.string.delete_account));
        items.add(deleteAccount);

        return items;
    }

    public static ArrayList<BrandPageItem> getAccountItemsWithListener(String loginProvider, ConfirmationListener listener) {
        // The result holds only the notice row built around the listener.
        return buildEmailChangeNotice(listener);
    }

    private static ArrayList<BrandPageItem> buildEmailChangeNotice(ConfirmationListener listener) {

        ArrayList<BrandPageItem> items = new ArrayList<>();

        SpannableSetting item = new SpannableSetting(8);

        String emailSubject = ResourceUtils.getString3(R.string.to_change_email_get_in_touch_at);
        String emailAdress = ResourceUtils.getString3(R.string.help_email);

        String fullText = emailSubject + " " + emailAdress;
        SpannableString spannableString = new SpannableString(fullText);

        int colorRed = ResourceUtils.getColor2(R.color.z_red);
        // The email is the suffix of fullText, and this offset picks it out. For a 30-character
        // subject and a 15-character address, fullText has 46 characters, start is 31 and end is
        // 46.
        int start = fullText.length() - emailAdress.length();
        int end = fullText.length();

        // Both spans cover the same range. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge out of them.
        spannableString.setSpan(new ForegroundColorSpan(colorRed),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With a null listener the tap does nothing instead of throwing.
                if(listener != null) {
                    listener.onCancel();
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setLabel(spannableString);
        // setSortOrder here is passed the default text color value, not an ordering number.
        item.setSortOrder(ResourceUtils.getColor2(ZTextView.DEFAULT_TEXT_COLOR));
        item.setFlags(Gravity.CENTER);
        items.add(item);

        return items;
    }
}
