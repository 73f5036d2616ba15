package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reads only "unread_count" from a reply; a missing key leaves the count at 0, the same as no
 * unread notifications.
 */
public class GsonGenericUnreadNotificationsResponseObject implements Serializable {
    @Expose
    @SerializedName("unread_count")
    int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
