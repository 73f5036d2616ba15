/*
 * Builds the row lists for each step of the account-deletion flow. The steps are the reason
 * picker, pages for privacy, notification and app-issue reasons, free-text comment pages, and the
 * final confirmation. Every public getter rebuilds its list from resources on each call. Most
 * getters store the new list in a static field first and return that field, while
 * getDontWantToUseItems returns a new local list. Rows carry int values for click handling. The
 * continue-with-deletion row on the privacy, notification and issues pages uses 15 on all three,
 * so a handler switching on value treats them alike.
 */
package com.application.zomato.settings.account.accountDeletion;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.settings.generic.model.HeaderItem;
import com.application.zomato.settings.generic.model.LabelSetting;
import com.application.zomato.settings.generic.model.MultiFieldSetting;
import com.application.zomato.settings.generic.model.RankSetting;
import com.application.zomato.settings.generic.model.SpannableSetting;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;

import java.util.ArrayList;
import java.util.List;

public class AccountDeletionItems {

    /**
     * Each field holds the list made by the latest call of its getter and is null until then. A
     * later call replaces the field but leaves lists already returned to callers as they were.
     */
    private static List<BrandPageItem> reasonItems;
    private static List<BrandPageItem> privacyItems;
    private static List<BrandPageItem> notificationItems;
    private static List<BrandPageItem> issuesItems;
    private static List<BrandPageItem> anythingElseItems;
    private static List<BrandPageItem> finalDeleteItems;

    public static String allReasonPage = "AllReasonPage";
    public static String dontWantToUseZomato = "DontWantToUseZomato";
    public static String privacyConcerns = "PrivacyConcerns";
    public static String notificationsPage = "Notifications";
    public static String issuesWithApp = "IssuesWithApp";
    public static String anythingElsePage = "AnythingElse";
    public static String finalDeletePage = "FinalDelete";

    /**
     * Rebuilds the reason page: a header row from SpannableSetting(1) with flags 1, then six
     * END_TO_END label rows valued 1 to 6.
     */
    private static void populateReasonItems() {

        reasonItems = new ArrayList<>();

        SpannableSetting headerItem = new SpannableSetting(1);
        headerItem.setText(ResourceUtils.getString3(R.string.why_would_you_like_to_delete_your_account));
        headerItem.setFlags(1);

        reasonItems.add(headerItem);

        // Values 1 to 6 are what a click handler on this page receives. The list order follows the
        // order of the add calls.
        LabelSetting item1 = new LabelSetting();
        item1.setValue(1);
        item1.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item1.setText(ResourceUtils.getString3(R.string.dont_want_to_use_zomato_anymore));
        reasonItems.add(item1);

        LabelSetting item2 = new LabelSetting();
        item2.setValue(2);
        item2.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item2.setText(ResourceUtils.getString3(R.string.i_am_using_different_account));
        reasonItems.add(item2);

        LabelSetting item3 = new LabelSetting();
        item3.setValue(3);
        item3.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item3.setText(ResourceUtils.getString3(R.string.i_am_worried_about_my_privacy));
        reasonItems.add(item3);

        LabelSetting item4 = new LabelSetting();
        item4.setValue(4);
        item4.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item4.setText(ResourceUtils.getString3(R.string.you_are_sending_me_too_many_email_notifications));
        reasonItems.add(item4);

        LabelSetting item5 = new LabelSetting();
        item5.setValue(5);
        item5.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item5.setText(ResourceUtils.getString3(R.string.the_app_is_not_working_properly));
        reasonItems.add(item5);

        LabelSetting item6 = new LabelSetting();
        item6.setValue(6);
        item6.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item6.setText(ResourceUtils.getString3(R.string.other));
        reasonItems.add(item6);

    }


    /**
     * Unlike the populate methods, this builds into a local list and stores nothing, so each call
     * returns an independent list of a header row and a comment row.
     */
    private static ArrayList<BrandPageItem> buildDontWantToUseItems() {

        ArrayList<BrandPageItem> items = new ArrayList<>();

        // Header row uses SpannableSetting(1) with flags 1, the same setup as the headers of the
        // reason and anything-else pages.
        SpannableSetting item1 = new SpannableSetting(1);
        item1.setFlags(1);
        item1.setText(ResourceUtils.getString3(R.string.dont_want_to_use_zomato_anymore));
        items.add(item1);

        // Spacing 5, margin 5 and weight 14 are the same values populateAnythingElseItems uses for
        // its comment row.
        MultiFieldSetting item2 = new MultiFieldSetting();
        item2.setSpacing(5);
        item2.setMargin(5);
        item2.setWeight(14);
        item2.setTitle(ResourceUtils.getString3(R.string.do_you_have_any_additional_comments_we_Would_love_to_hear_it_from_you));

        items.add(item2);

        return items;

    }



    /**
     * Privacy page layout: a HeaderItem with title and subtitle, then rows valued 7 and 8. Next
     * comes a prompt row built like the reason-page header, and last the continue row with value
     * 15.
     */
    private static void populatePrivacyItems() {
        privacyItems = new ArrayList<>();

        HeaderItem headerItem = new HeaderItem();
        headerItem.setText(ResourceUtils.getString3(R.string.privacy_concerns));
        headerItem.setSubtitle(ResourceUtils.getString3(R.string.privacy_concern_subtext));

        privacyItems.add(headerItem);

        LabelSetting item1 = new LabelSetting();
        item1.setValue(7);
        item1.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item1.setText(ResourceUtils.getString3(R.string.edit_privacy_settings));
        privacyItems.add(item1);

        LabelSetting item2 = new LabelSetting();
        item2.setValue(8);
        item2.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item2.setText(ResourceUtils.getString3(R.string.contact_zomato_support));
        privacyItems.add(item2);


        SpannableSetting item3 = new SpannableSetting(1);
        item3.setText(ResourceUtils.getString3(R.string.would_you_rather_delete_your_account));
        item3.setFlags(1);

        privacyItems.add(item3);

        // Value 15 also marks the continue row on the notification and issues pages.
        LabelSetting item4 = new LabelSetting();
        item4.setValue(15);
        item4.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item4.setText(ResourceUtils.getString3(R.string.continue_with_deletion));
        privacyItems.add(item4);

    }

    /**
     * Same layout as the privacy page, with a single row valued 9 between the header and the
     * prompt.
     */
    private static void populateNotificationItems() {

        notificationItems = new ArrayList<>();

        HeaderItem headerItem = new HeaderItem();
        headerItem.setText(ResourceUtils.getString3(R.string.too_many_communications_from_us));
        headerItem.setSubtitle(ResourceUtils.getString3(R.string.notifications_sub_text));
        notificationItems.add(headerItem);

        // Unlike most rows here, no label style is set, so the LabelSetting default applies. The
        // issues row valued 10 does the same.
        LabelSetting item1 = new LabelSetting();
        item1.setValue(9);
        item1.setText(ResourceUtils.getString3(R.string.edit_notification_settings));
        notificationItems.add(item1);

        SpannableSetting item2 = new SpannableSetting(1);
        item2.setText(ResourceUtils.getString3(R.string.would_you_rather_delete_your_account));
        item2.setFlags(1);

        notificationItems.add(item2);

        LabelSetting item3 = new LabelSetting();
        item3.setValue(15);
        item3.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item3.setText(ResourceUtils.getString3(R.string.continue_with_deletion));
        notificationItems.add(item3);

    }


    /**
     * Same layout as the notification page, with a single row valued 10.
     */
    private static void populateIssuesItems() {

        issuesItems = new ArrayList<>();

        HeaderItem headerItem = new HeaderItem();
        headerItem.setText(ResourceUtils.getString3(R.string.facing_issues_with_the_app));
        headerItem.setSubtitle(ResourceUtils.getString3(R.string.issues_with_app_sub_text));
        issuesItems.add(headerItem);

        LabelSetting item1 = new LabelSetting();
        item1.setValue(10);
        item1.setText(ResourceUtils.getString3(R.string.report_issues));
        issuesItems.add(item1);

        SpannableSetting item2 = new SpannableSetting(1);
        item2.setFlags(1);
        item2.setText(ResourceUtils.getString3(R.string.would_you_rather_delete_your_account));

        issuesItems.add(item2);

        LabelSetting item3 = new LabelSetting();
        item3.setValue(15);
        item3.setLabelStyle(ZCustomLabelCell.LabelStyle.END_TO_END);
        item3.setText(ResourceUtils.getString3(R.string.continue_with_deletion));
        issuesItems.add(item3);


    }

    /**
     * Builds a header row, set up as on the reason page, and one MultiFieldSetting comment row.
     */
    private static void populateAnythingElseItems() {

        anythingElseItems = new ArrayList<>();

        SpannableSetting headerItem = new SpannableSetting(1);
        headerItem.setFlags(1);
        headerItem.setText(ResourceUtils.getString3(R.string.anything_else_you_would_add));

        anythingElseItems.add(headerItem);

        // The setter order differs from buildDontWantToUseItems, but the values set are the same.
        MultiFieldSetting item1 = new MultiFieldSetting();
        item1.setWeight(14);
        item1.setSpacing(5);
        item1.setMargin(5);
        item1.setTitle(ResourceUtils.getString3(R.string.do_you_have_additional_comments));
        anythingElseItems.add(item1);

    }

    /**
     * Final page: a HeaderItem given a black color through setSortOrder, then two RankSetting
     * rows. Value 12 deletes the account now and value 13 goes back.
     */
    private static void populateFinalDeleteItems() {

        finalDeleteItems = new ArrayList<>();
        HeaderItem deleteHeader = new HeaderItem();
        deleteHeader.setText(ResourceUtils.getString3(R.string.you_are_about_to_delete_your_account));
        deleteHeader.setSubtitle(ResourceUtils.getString3(R.string.final_delete_page_subtext));
        deleteHeader.setSortOrder(ResourceUtils.getColor2(R.color.color_black));
        finalDeleteItems.add(deleteHeader);

        RankSetting item1 = new RankSetting();
        item1.setValue(12);
        item1.setText(ResourceUtils.getString3(R.string.delete_my_account_now));
        // setRank receives a color here. The delete row gets dark red and the back row gets
        // transparent, and the back row's setSortOrder gets a disabled grey.
        item1.setRank(ResourceUtils.getColor2(R.color.color_red_dark));
        finalDeleteItems.add(item1);

        RankSetting item2 = new RankSetting();
        item2.setValue(13);
        item2.setText(ResourceUtils.getString3(R.string.back_to_Settings));
        item2.setSortOrder(ResourceUtils.getColor2(R.color.color_disabled_grey));
        item2.setRank(ResourceUtils.getColor2(android.R.color.transparent));
        finalDeleteItems.add(item2);

    }

    /**
     * Calling a getter twice gives two different list objects, because the populate call replaces
     * the field before it is returned.
     */
    public static List<BrandPageItem> getAnythingElseItems() {
        populateAnythingElseItems();
        return anythingElseItems;
    }

    public static List<BrandPageItem> getReasonItems() {
        populateReasonItems();
        return reasonItems;
    }

    public static List<BrandPageItem> getPrivacyItems() {
        populatePrivacyItems();
        return privacyItems;
    }

    public static List<BrandPageItem> getNotificationItems() {
        populateNotificationItems();
        return notificationItems;
    }

    public static List<BrandPageItem> getIssuesItems() {
        populateIssuesItems();
        return issuesItems;
    }


    /**
     * Delegates to buildDontWantToUseItems, which keeps no static copy.
     */
    public static List<BrandPageItem> getDontWantToUseItems() {
        return buildDontWantToUseItems();
    }

    public static List<BrandPageItem> getFinalDeleteItems() {
        populateFinalDeleteItems();
        return finalDeleteItems;
    }

}
