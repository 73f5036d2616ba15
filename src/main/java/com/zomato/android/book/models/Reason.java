package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one reason card of the cancel and "are you seated?" popups. The selection flag
 * is kept on the client only.
 */
public class Reason implements Serializable {

    @SerializedName("reason_id")
    @Expose
    private int reasonId;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("reason_type")
    @Expose
    private int reasonType;

    @SerializedName("response")
    @Expose
    private Response response;

    private boolean selected;

    public int getReasonId() {
        return reasonId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Type 0 is a plain reason; any other type asks for the free text as well.
     */
    public boolean isReasonTypeNormal() {
        return reasonType == 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * What the submit button turns into when this reason is picked.
     */
    public static class Response implements Serializable {

        @SerializedName("button_color")
        @Expose
        private String buttonColor;

        @SerializedName("button_text")
        @Expose
        private String buttonText;

        @SerializedName("copy")
        @Expose
        private String copy;

        public String getButtonColor() {
            return buttonColor;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getCopy() {
            return copy;
        }
    }
}
