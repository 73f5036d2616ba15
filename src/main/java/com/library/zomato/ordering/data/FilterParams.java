package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One selectable filter option: key, value and label text as sent, plus a selected flag that
 * starts from "is_selected" and is false when that key is absent.
 */
public class FilterParams implements Serializable {
    @Expose
    @SerializedName("key")
    String filterKey;

    @Expose
    @SerializedName("value")
    String filterValue;

    @Expose
    @SerializedName("text")
    String filterText;

    @Expose
    @SerializedName("is_selected")
    boolean selected;

    public String getFilterKey() {
        return filterKey;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public String getFilterText() {
        return filterText;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * This is the only setter, so selection is the one part the app changes after parsing.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }
}
