/*
 * Holds the user's notifications page with its unread count, as Gson reads it.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's notifications page.
 */
public class NotificationsResponse implements Serializable {

    /**
     * Reads 0 when the unread_count key is absent.
     */
    @Expose
    @SerializedName("unread_count")
    int unreadCount;

    @Expose
    @SerializedName("notifications")
    ArrayList<FeedGroup.FeedGroupWrapper> notifications = new ArrayList<>();

    public int getUnreadCount() {
        return unreadCount;
    }
}
