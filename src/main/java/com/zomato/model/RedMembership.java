/*
 * Holds membership flags, texts, links, a dialog and two showcase pages decoded from JSON. Flags
 * arrive as ints and the boolean getters treat only the value 1 as true, so 0, 2 or -1 all read as
 * false. Many getters are aliases: isRedRestaurant and isActive both read isRed, getPlanUrl and
 * getPlansUrl both return redPlanLink, and getSubtitle returns the description.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedMembership implements Serializable {
    /**
     * isRed and isUserRed are separate flags, read by isRedMember and isUserRed respectively.
     */
    @Expose @SerializedName("is_red") int isRed = 0;
    @Expose @SerializedName("is_user_red") int isUserRed = 0;
    @Expose @SerializedName("title") String title = "";
    @Expose @SerializedName("description") String description = "";
    @Expose @SerializedName("landing_page") String landingPage = "";
    @Expose @SerializedName("red_logo") String redLogo = "";
    @Expose @SerializedName("red_plan_link") String redPlanLink = "";
    @Expose @SerializedName("red_saving_link") String redSavingLink = "";
    @Expose @SerializedName("red_tag_image") String redTagImage = "";
    @Expose @SerializedName("red_button_text") String redButtonText = "";
    @Expose @SerializedName("ongoing_visit_at_other_restaurant") int ongoingVisitAtOtherRestaurant = 0;
    @Expose @SerializedName("ongoing_visit") int ongoingVisit = 0;
    @Expose @SerializedName("ongoing_visit_text") String ongoingVisitText = "";
    /**
     * Both showcase pages start as empty ResultsPage objects, unlike dialog and redReferralLink,
     * which stay null until something sets them.
     */
    @Expose @SerializedName("showcase") ResultsPage showcase = new ResultsPage();
    @Expose @SerializedName("red_referral_link") private String redReferralLink;
    @Expose @SerializedName("call_showcase") ResultsPage callShowcase = new ResultsPage();

    /**
     * These int fields have no initializer, so they hold 0 if never set, and for showBookingFlag
     * that 0 is what its raw getter returns.
     */
    @Expose @SerializedName("max_visits_allowed") int maxVisitsAllowed ;
    @Expose @SerializedName("visits_left") int visitsLeft ;
    @Expose @SerializedName("dialog_object") Dialog2 dialog ;
    @Expose @SerializedName("show_booking_flag") int showBookingFlag ;
    @Expose @SerializedName("show_menu_flag") int showMenuFlag = 0;
    @Expose @SerializedName("menu_title") String menuTitle = "";
    @Expose @SerializedName("menu_subtitle") String menuSubtitle = "";
    @Expose @SerializedName("deeplink") String deeplink = "";
    @Expose @SerializedName("show_detail_button") int showDetailButton ;

    public int getMaxVisitsAllowed() {
        return maxVisitsAllowed;
    }

    public int getVisitsLeft() {
        return visitsLeft;
    }

    /**
     * True only when ongoing_visit equals 1; it is independent of ongoingVisitAtOtherRestaurant,
     * and nothing stops both from being 1 at once.
     */
    public boolean isOngoingVisit() {
        return ongoingVisit==1;
    }

    public String getOngoingVisitText() {
        return ongoingVisitText;
    }

    public boolean isOngoingVisitAtOtherRestaurant() {
        return ongoingVisitAtOtherRestaurant==1;
    }

    public Dialog2 getDialog(){
        return dialog;
    }

    public ResultsPage getShowcase(){
        return showcase;
    }

    public boolean isRedMember(){
        return isRed==1;
    }
    public boolean isUserRed(){
        return isUserRed==1;
    }


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public String getRedLogo() {
        return redLogo;
    }

    public String getRedSavingLink() {
        return redSavingLink;
    }

    public String getRedPlanLink() {
        return redPlanLink;
    }

    public String getRedTagImage() {
        return redTagImage;
    }

    public String getRedButtonText() {
        return redButtonText;
    }

    public String getRedReferralLink() {
        return redReferralLink;
    }

    public ResultsPage getCallShowcase() {
        return callShowcase;
    }

    public boolean isShowMenuFlag() {
        return showMenuFlag ==1;
    }

    public String getMenuSubtitle() {
        return menuSubtitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    /**
     * Unlike the other flags, this returns the raw int, so callers must do their own comparison.
     */
    public int getShowBookingFlag(){
        return showBookingFlag;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public boolean isShowDetailButton() {
        return showDetailButton==1;
    }

    /**
     * Gives the same result as isRedMember; it does not consult isUserRed.
     */
    public boolean isRedRestaurant() {
        return isRedMember();
    }

    public boolean isActive() {
        return isRedMember();
    }

    /**
     * Reads show_detail_button, the same flag behind isShowDetailButton, not a separate banner
     * field.
     */
    public boolean isPlanBannerEnabled() {
        return isShowDetailButton();
    }

    public String getPlanUrl() {
        return getRedPlanLink();
    }

    public String getPlansUrl() {
        return getRedPlanLink();
    }

    public String getSavingUrl() {
        return getRedSavingLink();
    }

    /**
     * May return null, since redReferralLink has no default value.
     */
    public String getReferralUrl() {
        return getRedReferralLink();
    }

    public String getSubtitle() {
        return getDescription();
    }

    public String getButtonText() {
        return getRedButtonText();
    }

    public String getSearchImageUrl() {
        return getRedTagImage();
    }
}
