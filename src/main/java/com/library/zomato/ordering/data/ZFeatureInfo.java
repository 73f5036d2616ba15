/*
 * Data model for a feature info block, read by Gson: a header image and text plus an ordered list
 * of ZInstruction steps.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class ZFeatureInfo implements Serializable {
    @Expose
    @SerializedName("header_image")
    String headerImage;

    @Expose
    @SerializedName("header_text")
    String headerText;

    /**
     * Starts as an empty list, so getInstructionSet returns an empty list rather than null when
     * the response has no "instructions" key.
     */
    @Expose
    @SerializedName("instructions")
    ArrayList<ZInstruction> instructionSet = new ArrayList<>();

    public String getHeaderImage() {
        return headerImage;
    }

    public String getHeaderText() {
        return headerText;
    }

    public ArrayList<ZInstruction> getInstructionSet() {
        return instructionSet;
    }
}
