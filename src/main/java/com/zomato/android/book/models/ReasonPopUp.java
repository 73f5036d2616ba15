/*
 * Describes a pop-up that asks for reasons: a heading, a sub-heading, a list of Reason entries,
 * colours, button texts and three Integer flags. Gson fills it from JSON, or code builds it with
 * the all-arguments constructor or the setters. Each flag is exposed as a boolean pair. The getter
 * compares with 1 and the setter writes 1 or 0, so a value set in code always reads back the same,
 * while one from JSON reads true only when it is exactly 1.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReasonPopUp implements Serializable {

    @SerializedName("heading")
    @Expose
    private String heading;

    /**
     * Starts null and stays null if the payload omits reasons, so callers must check it before
     * iterating.
     */
    @SerializedName("reasons")
    @Expose
    private List<Reason> reasons = null;

    @SerializedName("sub_heading")
    @Expose
    private String subHeading;

    @SerializedName("reason_selected_color")
    @Expose
    private String reasonSelectedColor;

    @SerializedName("bottom_button_color")
    @Expose
    private String bottomButtonColor;

    @SerializedName("bottom_button_text")
    @Expose
    private String bottomButtonText;

    /**
     * Boxed, so an absent key stays null rather than 0. See isOptionsMandatory for what that means
     * when the flag is read.
     */
    @SerializedName("options_mandatory")
    @Expose
    private Integer optionsMandatory;

    @SerializedName("other_placeholder_text")
    @Expose
    private String otherPlaceholderText;

    @SerializedName("is_multiple")
    @Expose
    private Integer isMultiple;

    @SerializedName("should_show_popup")
    @Expose
    private Integer shouldShowPopup;

    @SerializedName("button_close_text")
    @Expose
    private String buttonCloseText;

    /**
     * Leaves every field null. The boolean getters must not be called until Gson or the setters
     * have given their flags a value.
     */
    public ReasonPopUp() {
    }

    /**
     * Stores each argument as given, including null Integers for the flags.
     */
    public ReasonPopUp(String heading, List<Reason> reasons, String subHeading, String reasonSelectedColor, String bottomButtonColor, String bottomButtonText, Integer optionsMandatory, String otherPlaceholderText, Integer isMultiple, Integer shouldShowPopup, String buttonCloseText) {
        this.heading = heading;
        this.reasons = reasons;
        this.subHeading = subHeading;
        this.reasonSelectedColor = reasonSelectedColor;
        this.bottomButtonColor = bottomButtonColor;
        this.bottomButtonText = bottomButtonText;
        this.optionsMandatory = optionsMandatory;
        this.otherPlaceholderText = otherPlaceholderText;
        this.isMultiple = isMultiple;
        this.shouldShowPopup = shouldShowPopup;
        this.buttonCloseText = buttonCloseText;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public List<Reason> getReasons() {
        return reasons;
    }

    public void setReasons(List<Reason> reasons) {
        this.reasons = reasons;
    }

    public String getSubHeading() {
        return subHeading;
    }

    public void setSubHeading(String subHeading) {
        this.subHeading = subHeading;
    }

    public String getReasonSelectedColor() {
        return reasonSelectedColor;
    }

    public void setReasonSelectedColor(String reasonSelectedColor) {
        this.reasonSelectedColor = reasonSelectedColor;
    }

    public String getBottomButtonColor() {
        return bottomButtonColor;
    }

    public void setBottomButtonColor(String bottomButtonColor) {
        this.bottomButtonColor = bottomButtonColor;
    }

    public String getBottomButtonText() {
        return bottomButtonText;
    }

    public void setBottomButtonText(String bottomButtonText) {
        this.bottomButtonText = bottomButtonText;
    }

    /**
     * Unboxes the Integer to compare it with 1, so a null value throws NullPointerException. A
     * stored 1 gives true, and 0 or any other number gives false.
     */
    public boolean isOptionsMandatory() {
        return optionsMandatory == 1;
    }

    /**
     * Writes 1 for true and 0 for false, which is the encoding the getter reads back.
     */
    public void setOptionsMandatory(boolean optionsMandatory) {
        this.optionsMandatory = optionsMandatory ? 1 : 0;
    }

    public String getOtherPlaceholderText() {
        return otherPlaceholderText;
    }

    public void setOtherPlaceholderText(String otherPlaceholderText) {
        this.otherPlaceholderText = otherPlaceholderText;
    }

    public boolean isMultiple() {
        return isMultiple == 1;
    }

    public void setIsMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple ? 1 : 0;
    }

    /**
     * Follows the same rule as isOptionsMandatory: unboxing a null throws, and only 1 is true.
     */
    public boolean shouldShowPopup() {
        return shouldShowPopup == 1;
    }

    public void setShouldShowPopup(boolean shouldShowPopup) {
        this.shouldShowPopup = shouldShowPopup ? 1 : 0;
    }

    public String getButtonCloseText() {
        return buttonCloseText;
    }

    public void setButtonCloseText(String buttonCloseText) {
        this.buttonCloseText = buttonCloseText;
    }
}
