/*
 * Models the user's notification switches read by Gson as "response" → "settings" →
 * "Email"/"Device" → upper-case keys such as "USER_FOLLOW". Every getter and setter reaches
 * through the same nested chain, so writes land in the objects that get serialized. For example,
 * setEmailUserFollow(1) sets response.settings.email.userFollow, which serializes as
 * "USER_FOLLOW": 1 under "Email". Each level is created by a field initializer, so a freshly built
 * instance can be read and written without any parse.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationSettings implements Serializable {
    /**
     * The accessors dereference response, settings and email or device with no null checks. They
     * depend on these initializers, and on Gson keeping them when a key is absent.
     */
    @Expose
    @SerializedName("response")
    SettingsResponse response = new SettingsResponse();

    /**
     * The values are stored as ints, and nothing here gives particular values a meaning.
     */
    public int getEmailWeeklyNewsletter() {
        return response.settings.email.weeklyNewsletter;
    }

    public void setEmailWeeklyNewsletter(int weeklyNewsletter) {
        response.settings.email.weeklyNewsletter = weeklyNewsletter;
    }

    public int getEmailReviewActivity() {
        return response.settings.email.reviewActivity;
    }

    public void setEmailReviewActivity(int reviewActivity) {
        response.settings.email.reviewActivity = reviewActivity;
    }

    public int getEmailPhotoActivity() {
        return response.settings.email.photoActivity;
    }

    public void setEmailPhotoActivity(int photoActivity) {
        response.settings.email.photoActivity = photoActivity;
    }

    public int getEmailUserFollow() {
        return response.settings.email.userFollow;
    }

    public void setEmailUserFollow(int userFollow) {
        response.settings.email.userFollow = userFollow;
    }

    public int getEmailFriendJoined() {
        return response.settings.email.friendJoined;
    }

    public void setEmailFriendJoined(int friendJoined) {
        response.settings.email.friendJoined = friendJoined;
    }

    public int getEmailZomatoUpdates() {
        return response.settings.email.zomatoUpdates;
    }

    public void setEmailZomatoUpdates(int zomatoUpdates) {
        response.settings.email.zomatoUpdates = zomatoUpdates;
    }

    public int getEmailActivityActivity() {
        return response.settings.email.activityActivity;
    }

    public void setEmailActivityActivity(int activityActivity) {
        response.settings.email.activityActivity = activityActivity;
    }

    /**
     * The device accessors mirror the email ones but write into DeviceSettings, a separate object.
     * Changing an email setting never changes the device setting with the same key.
     */
    public int getDeviceReviewActivity() {
        return response.settings.device.reviewActivity;
    }

    public void setDeviceReviewActivity(int reviewActivity) {
        response.settings.device.reviewActivity = reviewActivity;
    }

    public int getDevicePhotoActivity() {
        return response.settings.device.photoActivity;
    }

    public void setDevicePhotoActivity(int photoActivity) {
        response.settings.device.photoActivity = photoActivity;
    }

    public int getDeviceUserFollow() {
        return response.settings.device.userFollow;
    }

    public void setDeviceUserFollow(int userFollow) {
        response.settings.device.userFollow = userFollow;
    }

    public int getDeviceFriendJoined() {
        return response.settings.device.friendJoined;
    }

    public void setDeviceFriendJoined(int friendJoined) {
        response.settings.device.friendJoined = friendJoined;
    }

    public int getDeviceZomatoUpdates() {
        return response.settings.device.zomatoUpdates;
    }

    public void setDeviceZomatoUpdates(int zomatoUpdates) {
        response.settings.device.zomatoUpdates = zomatoUpdates;
    }

    public int getDeviceActivityActivity() {
        return response.settings.device.activityActivity;
    }

    public void setDeviceActivityActivity(int activityActivity) {
        response.settings.device.activityActivity = activityActivity;
    }

    /**
     * Carries the "status" and "message" strings beside the settings; there are no accessors for
     * them.
     */
    public static class SettingsResponse implements Serializable {

        @Expose
        @SerializedName("status")
        String status = "";

        @Expose
        @SerializedName("message")
        String message = "";

        @Expose
        @SerializedName("settings")
        SettingsContainer settings = new SettingsContainer();
    }

    public static class SettingsContainer implements Serializable {

        @Expose
        @SerializedName("Email")
        EmailSettings email = new EmailSettings();

        @Expose
        @SerializedName("Device")
        DeviceSettings device = new DeviceSettings();
    }

    public static class EmailSettings implements Serializable {

        @Expose
        @SerializedName("REVIEW_ACTIVITY")
        int reviewActivity = 0;
        @Expose
        @SerializedName("PHOTO_ACTIVITY")
        int photoActivity = 0;
        @Expose
        @SerializedName("USER_FOLLOW")
        int userFollow = 0;
        /**
         * Has no initializer, but as an int field it still starts at 0 like its neighbours.
         */
        @Expose
        @SerializedName("FRIEND_JOINED")
        int friendJoined;
        @Expose
        @SerializedName("ZOMATO_UPDATES")
        int zomatoUpdates = 0;
        @Expose
        @SerializedName("ACTIVITY_ACTIVITY")
        int activityActivity = 0;
        @Expose
        @SerializedName("WEEKLY_NEWSLETTER")
        int weeklyNewsletter = 0;

    }

    public static class DeviceSettings implements Serializable {

        @Expose
        @SerializedName("REVIEW_ACTIVITY")
        int reviewActivity = 0;
        @Expose
        @SerializedName("PHOTO_ACTIVITY")
        int photoActivity = 0;
        @Expose
        @SerializedName("USER_FOLLOW")
        int userFollow = 0;
        @Expose
        @SerializedName("FRIEND_JOINED")
        int friendJoined = 0;
        @Expose
        @SerializedName("ZOMATO_UPDATES")
        int zomatoUpdates = 0;
        @Expose
        @SerializedName("ACTIVITY_ACTIVITY")
        int activityActivity = 0;
        @Expose
        @SerializedName("WEEKLY_NEWSLETTER")
        int weeklyNewsletter = 0;
    }
}
