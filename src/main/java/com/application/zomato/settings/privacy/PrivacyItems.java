/*
 * Builds the two rows of the privacy settings list. The first is a switch for hiding the profile
 * from search engines. The second is a text row whose trailing e-mail address is coloured and
 * clickable. A tap on the address is passed to the given ConfirmationListener's onConfirm, so the
 * caller decides what it does.
 */
package com.application.zomato.settings.privacy;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.settings.callbacks.ConfirmationListener;
import com.application.zomato.settings.generic.model.BooleanSetting;
import com.application.zomato.settings.generic.model.SpannableSetting;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;

public class PrivacyItems {

    public static ArrayList<BrandPageItem> buildItems(final ConfirmationListener listener) {
        ArrayList<BrandPageItem> items = new ArrayList<>();

        BooleanSetting privateProfileSwitch = new BooleanSetting();
        // Value 1 is the key PrivacyFragment matches in its switch statements to tie this row to
        // HiddenState's hidden flag, so changing it here breaks loading and collecting the
        // preference.
        privateProfileSwitch.setValue(1);
        privateProfileSwitch.setText(ResourceUtils.getString(R.string.hide_my_profile_from_search_engines));
        items.add(privateProfileSwitch);

        // Bottom text row ending with a clickable e-mail address
        SpannableSetting privacyEmailRow = new SpannableSetting(8);
        String privacyTextPart = ResourceUtils.getString(R.string.privacy_page_bottom_text);
        String emailAddressPart = ResourceUtils.getString(R.string.neutrality_email);

        String fullText = privacyTextPart +  " " + emailAddressPart;
        SpannableString privacyRowText = new SpannableString(fullText);

        // The address is the suffix of fullText, so it starts at total length minus address
        // length. For example, a 20-char text, one space and a 10-char address give length 31 and
        // the span 21 to 31.
        int emailStart = fullText.length() - emailAddressPart.length();
        int emailEnd = fullText.length();

        privacyRowText.setSpan(new ForegroundColorSpan(ResourceUtils.getColor2(R.color.z_red)), emailStart, emailEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan emailClickListener = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onConfirm();
            }
        };

        // The click span covers the same range as the colour span, so only the coloured address
        // reacts to taps.
        privacyRowText.setSpan(emailClickListener, emailStart, emailEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyEmailRow.setLabel(privacyRowText);
        privacyEmailRow.setSortOrder(ResourceUtils.getColor2(ZTextView.DEFAULT_TEXT_COLOR));
        items.add(privacyEmailRow);

        return items;
    }
}
