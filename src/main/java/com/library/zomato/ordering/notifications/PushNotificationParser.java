/*
 * Turns the "notification" object of a push JSON payload into a TabNotification. Each known field
 * is copied only when its key is present and not JSON null, so absent fields keep the model's
 * defaults. Two rules apply after copying: a non-blank tab_type forces the notification to be
 * ungrouped, and res_id is read only for DELIVERY_UNAVAILABLE actions. The result is held in a
 * static field, which parseJSON rewrites on every call and then returns.
 */
package com.library.zomato.ordering.notifications;

import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.resources.models.TabNotification;

import org.json.JSONObject;

public class PushNotificationParser {

    JSONObject response;

    private static final String FRIEND_JOINED = "FRIEND_JOINED";
    private static final String FOLLOW = "FOLLOW";

    private static final String REVIEW = "REVIEW";
    private static final String REVIEW_LIKE = "REVIEW_LIKE";
    private static final String REVIEW_COMMENT = "REVIEW_COMMENT";
    private static final String REVIEW_TAGGED_LIKE = "REVIEW_TAGGED_LIKE";
    private static final String REVIEW_TAGGED_COMMENT = "REVIEW_TAGGED_COMMENT";

    private static final String PHOTO_ADDED = "PHOTO_ADDED";
    private static final String PHOTO_LIKE = "PHOTO_LIKE";
    private static final String PHOTO_COMMENT = "PHOTO_COMMENT";
    private static final String PHOTO_TAGGED_LIKE = "PHOTO_TAGGED_LIKE";
    private static final String PHOTO_TAGGED_COMMENT = "PHOTO_TAGGED_COMMENT";

    private static final String CHECKIN_LIKE = "CHECKIN_LIKE";
    private static final String CHECKIN_COMMENT = "CHECKIN_COMMENT";
    private static final String CHECKIN_TAGGED_LIKE = "CHECKIN_TAGGED_LIKE";
    private static final String CHECKIN_TAGGED_COMMENT = "CHECKIN_TAGGED_COMMENT";
    private static final String CHECKIN_COMMENT_COMMENT = "CHECKIN_COMMENT_COMMENT";
    private static final String COMMENT_LIKE = "COMMENT_LIKE";
    private static final String WISHLIST_SOURCE = "WISHLIST_SOURCE";
    private static final String VISITED_SOURCE = "VISITED_SOURCE";

    private static final String CHECKIN_TAGGED = "CHECKIN_TAGGED";
    private static final String USER_TAGGED_REVIEW = "USER_TAGGED";
    private static final String USER_TAGGED_PHOTO = "USER_TAGGED_PHOTO";
    private static final String USER_TAGGED_COMMENT = "USER_TAGGED_COMMENT";
    private static final String DELIVERY_UNAVAILABLE = "DELIVERY_UNAVAILABLE";
    private static final String BOOKING_ALERT = "BOOKING_ALERT";

    static TabNotification notification;

    public static TabNotification parseJSON(JSONObject response, String tabId) {
        // Cleared first so that a payload without "notification" returns null rather than the
        // previous call's result.
        notification = null;
        try {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (!response.isNull("notification")) {
                notification = new TabNotification();
                JSONObject n = response.getJSONObject("notification");
                ZUtil.ZLog("notification", n.toString());


                if (!response.getJSONObject("notification").isNull("groupId")) {
                    notification.setGroupId(response.getJSONObject("notification").getString("groupId"));
                }

                if (!n.isNull("target")) {
                    notification.setTarget(n.getString("target"));
                }

                if (!n.isNull("summary")) {
                    // HTML entities in the summary are unescaped here, before the generator strips
                    // its "|" separators.
                    String summary = ZUtil.unescapeHTML(n.getString("summary"), 0);
                    notification.setSummary(summary);
                }

                if (!n.isNull("title")) {
                    notification.setTitle(n.getString("title"));
                }

                if (!n.isNull("timestamp")) {
                    notification.setTimestamp(n.getString("timestamp"));
                }

                if (!n.isNull("action")) {
                    notification.setAction(n.getString("action"));
                }

                if (!n.isNull("not_to_be_grouped")) {
                    // getBoolean accepts true/false or the strings "true"/"false". Any other value
                    // throws and ends parsing through the catch below.
                    notification.setNotToBeGrouped(n.getBoolean("not_to_be_grouped"));
                }

                if (!n.isNull("tab_type")) {
                    notification.setTabType(n.getString("tab_type"));
                }

                if (!n.isNull("image")) {
                    notification.setImage(n.getString("image"));
                }


                // For example, tab_type "delivery" with not_to_be_grouped false still ends up not
                // grouped.
                if (notification.getTabType() != null && notification.getTabType().trim().length() > 0)
                    notification.setNotToBeGrouped(true);

                // res_id is ignored for every other action.
                if (notification.getAction() != null && notification.getAction().equals(DELIVERY_UNAVAILABLE)) {
                    if (!n.isNull("res_id"))
                        notification.setResId(n.getString("res_id"));
                }
            }
        } catch (Exception e) {
            // The object is created before its fields are parsed, so a failure part way through
            // returns a partly filled notification rather than null.
            CrashReporter.logException(e);
        }
        return notification;
    }

}
