package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One pre-order time slot from the reply: id, title, subtitle, description and availability.
 * setSlotId is the only setter, so the id is the one field the app can change.
 */
public class PreOrderSlot implements Serializable {
    @Expose
    @SerializedName("slot_id")
    int slotId;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("subtitle")
    String subtitle;

    /**
     * Availability stays the raw int sent, not a boolean, so callers choose which values count as
     * available.
     */
    @Expose
    @SerializedName("is_available")
    int isAvailable;

    @Expose
    @SerializedName("description")
    String description;

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIsAvailable() {
        return isAvailable;
    }

    public String getDescription() {
        return description;
    }
}
